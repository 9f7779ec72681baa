/*
 * Declares an activity with no behaviour beyond its SupportActivity base.
 */
package com.quavozo.landlord.ui;

import support.vx.app.SupportActivity;

public class MainActivity extends SupportActivity {
}
