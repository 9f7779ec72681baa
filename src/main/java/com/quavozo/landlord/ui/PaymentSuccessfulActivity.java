/*
 * Shows the payment result page under a title bar with a single OK button. The button opens
 * UserDemandActivity and finishes this screen, so going back from the demand list does not return
 * to the success page.
 */
package com.quavozo.landlord.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quavozo.landlord.R;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

/**
 * 支付成功: 购房需求的诚意金已支付, 可查看我的需求
 */
public class PaymentSuccessfulActivity extends SupportActivity {
    private SupportBar mSupportBar;
    private View mOkBtn;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_payment_successful);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("支付成功");

        mOkBtn = findViewById(R.id.okBtn);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PaymentSuccessfulActivity.this, UserDemandActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
