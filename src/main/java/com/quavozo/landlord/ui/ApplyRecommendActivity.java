/*
 * Sets up the screen for choosing the dates an ad runs in an ad exchange. It inflates its layout
 * and titles the support bar with that purpose.
 */
package com.quavozo.landlord.ui;

import android.os.Bundle;

import com.quavozo.landlord.R;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

public class ApplyRecommendActivity extends SupportActivity {

    private SupportBar mSupportBar;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        setContentView(R.layout.activity_appley_recommend);

        // The bar is built only after setContentView, once the layout exists.
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("广告置换-选择广告投放日期");
    }
}
