/*
 * Confirms a successful helper application. Tapping the call image opens a confirm dialog, and the
 * dialog's OK listener closes it and opens the phone dialer with a fixed number.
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

/** 申请房东小帮手,成功 */
public class HousingSecretarySuccessActivity extends SupportActivity {

    private ImageView mCall;
    private SimpleTextDialog mDialog;

    private SupportBar mSupportBar;
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_housing_secretary_success);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("房东小帮手申请成功");
        mCall = (ImageView) findViewByID(R.id.openSecurity);
        mCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone();
            }
        });
    }

    /**
     * A new dialog is built on each tap and kept in mDialog so that mOkListener can dismiss it.
     */
    private void callPhone(){
        mDialog = new SimpleTextDialog(getContext(),"提示","是否立即联系示例公司？",mOkListener);
        mDialog.show();
    }

    View.OnClickListener mOkListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mDialog.dismiss();
            // ACTION_DIAL only fills in the dialer; the user still has to place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:4000000000"));
            startActivity(intent);
        }
    };

}
