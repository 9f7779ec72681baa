/*
 * Confirms a submitted withdrawal and offers one button that opens the account statements screen.
 */
package com.quavozo.landlord.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quavozo.landlord.R;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

/**
 * 提现成功: 提现申请已提交, 可查看账户收支明细
 */
public class WithdrawSuccessfulActivity extends SupportActivity {
    private SupportBar mSupportBar;
    private View mUserAccountInfoView;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_withdraw_successful);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("提现成功");

        // Uses Android's own findViewById rather than the findViewByID helper used elsewhere; if
        // the view is not in this layout it returns null and the next line throws.
        mUserAccountInfoView = findViewById(R.id.userAccountInfoBtn);
        mUserAccountInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WithdrawSuccessfulActivity.this, UserAccountStatementsActivity.class);
                startActivity(intent);
                // Because this screen finishes, Back from the statements screen skips this
                // confirmation.
                finish();
            }
        });
    }
}
