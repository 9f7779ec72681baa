/*
 * Collects a name and a mobile number for remote house viewing, validates them, and hands them to
 * the time-selection screen. An OK result from that screen opens the success screen and closes
 * this form.
 */
package com.quavozo.landlord.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quavozo.landlord.R;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.util.EmptyUtil;
import support.vx.util.RegexUtil;

public class LongRangeServiceAloneActivity extends SupportActivity {

    private SupportBar mSupportBar;
    private EditText mName;
    private EditText mPhone;
    private View mSumit;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_signing_service_alone);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("远程看房-完善需求");
        mName  = (EditText) findViewByID(R.id.nameEdit);
        mPhone = (EditText) findViewByID(R.id.phoneEdit);
        mSumit = findViewById(R.id.okBtn);
        mSumit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initDate();
            }
        });
    }

    /**
     * The checks run in order and stop at the first failure with a toast: empty name, name longer
     * than 10 characters, empty phone, then a phone that fails
     * RegexUtil.isChineseMobilePhoneNumber. Only when every check passes are both values sent as
     * extras.
     */
    private void initDate() {
        String name = mName.getText().toString();
        String phone = mPhone.getText().toString();
        if (EmptyUtil.isEmpty(name)) {
            Toast.makeText(getContext(), "您还未填写姓名", Toast.LENGTH_SHORT).show();
        }else if (name.length()>10) {
            Toast.makeText(getContext(), "请填入正确的姓名", Toast.LENGTH_SHORT).show();
        }else if (EmptyUtil.isEmpty(phone)) {
            Toast.makeText(getContext(), "您还未填写手机号", Toast.LENGTH_SHORT).show();
        }else if (!RegexUtil.isChineseMobilePhoneNumber(phone)) {
            Toast.makeText(getContext(), "手机号码格式不正确", Toast.LENGTH_LONG).show();
        }else {
            Intent intent = new Intent(this, LongRangeSelectTimeActivity.class);
            intent.putExtra("extra_buy_bargain_agent_name", name);
            intent.putExtra("extra_buy_bargain_agent_phone", phone);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is ignored, so any RESULT_OK opens the success screen; finishing keeps
        // back navigation from returning to this form.
        if (resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(LongRangeServiceAloneActivity.this, LongRangeSuccessfulActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
