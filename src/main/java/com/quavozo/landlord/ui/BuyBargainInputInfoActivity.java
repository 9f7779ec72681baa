/*
 * Collects a name and a mobile number, checks them, and opens the bargain-agent list. The list is
 * started for a result and gets both values as extras. When it returns OK with data, the chosen
 * agent's name and phone go to the success screen. This form then finishes, so the flow ends on
 * the success screen.
 */
package com.quavozo.landlord.ui;

import android.content.Context;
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

public class BuyBargainInputInfoActivity extends SupportActivity {

    private SupportBar mSupportBar;
    private EditText mNameEdit;
    private EditText mPhoneEdit;
    private View mOkBtn;
    /**
     * Hold the text from the latest submit and are overwritten on each tap.
     */
    private String mName;
    private String mPhone;
    private Context mContext;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        setContentView(R.layout.activity_buy_bargain_input_info);

        mContext = this;

        //顶部标题栏
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("购买砍价师服务-完善需求");

        //姓名输入框
        mNameEdit = (EditText) findViewByID(R.id.nameEdit);
        //手机号输入框
        mPhoneEdit = (EditText) findViewByID(R.id.phoneEdit);
        //提交按钮
        mOkBtn = findViewById(R.id.okBtn);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }


    /**
     * 校验姓名和手机号，通过后进入砍价师列表
     */
    private void submit() {
        mName = mNameEdit.getText().toString();
        mPhone = mPhoneEdit.getText().toString();

        // The checks run in order and stop at the first failure, so only one toast shows; for
        // example, an empty name and an empty phone show only the name prompt.
        if(EmptyUtil.isEmpty(mName)){
            Toast.makeText(mContext, "请填写姓名", Toast.LENGTH_SHORT).show();
        }else if(EmptyUtil.isEmpty(mPhone)){
            Toast.makeText(mContext, "请填写手机号", Toast.LENGTH_SHORT).show();
        }else if(!RegexUtil.isChineseMobilePhoneNumber(mPhone)){
            Toast.makeText(mContext, "手机号格式输入有误", Toast.LENGTH_SHORT).show();
        }else{
            Intent intent = new Intent(this, BuyBargainAgentListActivity.class);
            intent.putExtra("extra_apply_service_name", mName);
            intent.putExtra("extra_apply_service_phone", mPhone);
            // It is started for a result so the chosen agent comes back here. Request code 0 is
            // not checked when the result arrives.
            startActivityForResult(intent, 0);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with data goes on; a cancel or a null intent leaves the form open for
        // editing.
        if( resultCode == RESULT_OK && data != null) {
            String name = data.getStringExtra("extra_buy_bargain_agent_name");
            String mobile = data.getStringExtra("extra_buy_bargain_agent_phone");

            Intent intent = new Intent(this, BuyBargainSuccessfulActivity.class);
            intent.putExtra("extra_buy_bargain_agent_name", name);
            intent.putExtra("extra_buy_bargain_agent_phone", mobile);
            startActivity(intent);
            // Finishing here keeps Back on the success screen from returning to this form.
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
