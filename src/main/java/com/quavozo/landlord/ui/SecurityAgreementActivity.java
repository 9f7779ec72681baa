/*
 * Shows the deposit-protection agreement page titled "押金保障协议", whose submit button simply closes
 * the screen.
 */
package com.quavozo.landlord.ui;

import android.os.Bundle;
import android.view.View;

import com.quavozo.landlord.R;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

public class SecurityAgreementActivity extends SupportActivity{
    private SupportBar mSupportBar;
    private View mSumbit;
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_security_agreement);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("押金保障协议");
        mSumbit=findViewById(R.id.submit);
        // The submit button records no acceptance; it only finishes this activity and returns to
        // whatever screen opened it.
        mSumbit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                SecurityAgreementActivity.this.finish();
			}
		});
    }
}
