/*
 * Confirms a completed signing-service purchase and offers a call shortcut. Tapping the call text
 * runs callPhone, which opens a SimpleTextDialog; its confirm listener, mOkListener, closes that
 * dialog and opens the phone dialer with a fixed tel: number.
 */
package com.quavozo.landlord.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.quavozo.landlord.R;
import com.quavozo.landlord.util.SimpleTextDialog;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

public class SigningServiceSuccessActivity extends SupportActivity {
    private View mOkBtn, mCallPhoneText;
    private SupportBar mSupportBar;
    /**
     * Assigned in callPhone; mOkListener dismisses it, so that listener relies on callPhone having
     * run first.
     */
    private SimpleTextDialog mDialog;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_signing_service_success);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("成功购买服务");
        mOkBtn = findViewById(R.id.okBtn);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mCallPhoneText = findViewById(R.id.callPhoneText);
        mCallPhoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone();
            }
        });
    }

    View.OnClickListener mOkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mDialog.dismiss();
            // ACTION_DIAL only opens the dialer with the number filled in and places no call, so
            // it needs no call permission.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:4000000000");
            intent.setData(data);
            startActivity(intent);
        }
    };

    private void callPhone() {
        // Each tap builds a new dialog and replaces the stored reference, which mOkListener then
        // dismisses.
        mDialog = new SimpleTextDialog(getContext(), "提示", "是否立即联系示例公司？", mOkListener);
        mDialog.show();
    }
}
