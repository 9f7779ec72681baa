/*
 * Shows the confirmation screen after an exclusive-commission request succeeds. Tapping its icon
 * opens a yes/no text dialog, and confirming dismisses that dialog and opens the phone dialer with
 * a fixed number filled in.
 */
package com.quavozo.landlord.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.quavozo.landlord.R;
import com.quavozo.landlord.util.SimpleTextDialog;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

/**
 * 申请独家完成
 */
public class ServiceExclusiveSuccessActivity extends SupportActivity {
    private SupportBar mSupportBar;
    private ImageView mCall;
    private SimpleTextDialog mDialog;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_service_exclusive_success);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("独家委托申请成功");
        mCall = (ImageView) findViewByID(R.id.openSecurity);
        mCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callPhone();
            }
        });

    }

    private void callPhone() {
        // Each tap creates a new dialog, and mDialog holds the latest one so the confirm listener
        // dismisses the one on screen.
        mDialog = new SimpleTextDialog(getContext(), "提示", "是否立即联系示例之家？", mOkListener);
        mDialog.show();
    }

    /**
     * Field initializer runs at construction but reads mDialog only when clicked, after callPhone
     * has set it.
     */
    View.OnClickListener mOkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mDialog.dismiss();
            // ACTION_DIAL opens the dialer with the number filled in and places no call itself.
            Intent mIntent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + "4000000000");
            mIntent.setData(data);
            startActivity(mIntent);
        }
    };
}
