/*
 * Shows a static information screen. It inflates its layout, titles the support bar, and fills one
 * text view with a string resource rendered as HTML markup.
 */
package com.quavozo.landlord.ui;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.quavozo.landlord.R;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

public class AboutRentBankActivity extends SupportActivity {

    private SupportBar mSupportBar;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.about_rent_bank_activity);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("关于租房银行");
        TextView textView = findViewByID(R.id.text2P2);
        String strUrl = getResources().getString(
                R.string.text_content_1_2);
        // Html.fromHtml turns the markup in the resource into styled text, so tags in the string
        // show as formatting rather than as literal text.
        textView.setText(Html.fromHtml(strUrl));
    }
}
