/*
 * Shows three buttons for choosing an ad placement. Each click returns RESULT_OK with KEY_AD set
 * to AD_MAIN, AD_LIST or AD_SEARCH and closes the screen.
 */
package com.quavozo.landlord.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quavozo.landlord.R;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

public class AdManualActivity extends SupportActivity {

    /**
     * The caller reads the int extra under KEY_AD from the result intent and compares it to these
     * three values.
     */
    public static final String KEY_AD = "ad";
    public static final int AD_MAIN = 1;
    public static final int AD_LIST = 2;
    public static final int AD_SEARCH = 3;
    private SupportBar mSupportBar;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        setContentView(R.layout.ad_manual_activity);

        // title
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("购买广告位");

        findViewByID(R.id.btnAdMain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectAdMain();
            }
        });

        findViewByID(R.id.btnAdList).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectAdList();
            }
        });

        findViewByID(R.id.btnAdSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectAdSearch();
            }
        });

    }

    /**
     * The three select methods differ only in the value they put under KEY_AD. Each one finishes
     * right after setting the result.
     */
    private void onSelectAdMain() {
        Intent data = new Intent();
        data.putExtra(KEY_AD, AD_MAIN);
        setResult(RESULT_OK, data);
        finish();
    }

    private void onSelectAdList() {
        Intent data = new Intent();
        data.putExtra(KEY_AD, AD_LIST);
        setResult(RESULT_OK, data);
        finish();
    }

    private void onSelectAdSearch() {
        Intent data = new Intent();
        data.putExtra(KEY_AD, AD_SEARCH);
        setResult(RESULT_OK, data);
        finish();
    }
}
