/*
 * Exposes the inherited scanner screen under this activity name, adding nothing.
 */
package com.quavozo.landlord.ui;

import com.quavozo.landlord.zxing.ZxingScannerActivity;

public class CodeScannerActivity extends ZxingScannerActivity {

}
