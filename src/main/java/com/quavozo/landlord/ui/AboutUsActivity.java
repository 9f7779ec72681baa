/*
 * Shows a static about-us screen: it inflates its layout and sets the support bar title, with
 * nothing loaded or handled beyond that.
 */
package com.quavozo.landlord.ui;

import android.os.Bundle;

import com.quavozo.landlord.R;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

public class AboutUsActivity extends SupportActivity {

    private SupportBar mSupportBar;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.about_us_activity);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("关于我们");
    }
}
