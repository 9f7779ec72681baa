/*
 * Shows the screen that follows a successful service purchase: a title bar, a view that opens
 * ServiceActivity and closes this screen, and a view that asks for confirmation before starting
 * the phone dialer with a fixed tel: number.
 */
package com.quavozo.landlord.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavozo.landlord.R;
import com.quavozo.landlord.util.SimpleTextDialog;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

public class LongRangeSuccessfulActivity extends SupportActivity {
    private SupportBar mSupportBar;
    private View mOkBtn;
    private TextView mLookService;
    private View mCallPhoneText;

    /**
     * Assigned only in callPhone, so mOkListener can rely on it because that listener is handed
     * only to the dialog created there.
     */
    private SimpleTextDialog mDialog;
    View.OnClickListener mOkListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mDialog.dismiss();
            // ACTION_DIAL opens the dialer with the number already filled in and leaves the user
            // to place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:4000000000"));
            startActivity(intent);
        }
    };

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_long_rang_house_successful);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("成功购买服务");

        mOkBtn = findViewById(R.id.okBtn);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        mLookService = (TextView) findViewByID(R.id.lookService);
        mLookService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LongRangeSuccessfulActivity.this, ServiceActivity.class);
                startActivity(intent);
                // Finishing here removes this screen from the back stack, so Back from
                // ServiceActivity does not return to it.
                LongRangeSuccessfulActivity.this.finish();
            }
        });
        mCallPhoneText = findViewById(R.id.callPhoneText);
        mCallPhoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callPhone();
            }
        });
    }

    private void callPhone(){
        // Each tap builds a new dialog and replaces the earlier reference, so mOkListener always
        // dismisses the most recent one.
        mDialog = new SimpleTextDialog(getContext(), "提示", "是否立即联系示范公司？", mOkListener);
        mDialog.show();
    }
}
