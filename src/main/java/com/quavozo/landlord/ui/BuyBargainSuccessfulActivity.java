/*
 * Shows the confirmation screen after a bargain purchase. The adviser name and phone arrive as
 * intent extras and are rendered as colored HTML into the info text. The screen also offers a
 * button that goes on to ServiceActivity, and a phone link that asks for confirmation before
 * opening the dialer.
 */
package com.quavozo.landlord.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.quavozo.landlord.R;
import com.quavozo.landlord.util.SimpleTextDialog;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

/**
 * 砍价成功界面
 */
public class BuyBargainSuccessfulActivity extends SupportActivity {

    private SupportBar mSupportBar;

    private String mName;
    private String mPhone;

    private TextView mInfoText;
    private View mInfoView;
    private View mOkBtn;
    private View mCallPhoneText;
    private SimpleTextDialog mDialog;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_buy_bargain_successful);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("成功购买服务");

        // Either extra may be absent. getContent then leaves out the value for a null name and
        // shows a fixed hotline for a null phone.
        mName = this.getIntent().getStringExtra("extra_buy_bargain_agent_name");
        mPhone = this.getIntent().getStringExtra("extra_buy_bargain_agent_phone");

        mInfoText = findViewByID(R.id.info);
        mInfoView = findViewById(R.id.infoView);
        mOkBtn = findViewById(R.id.okBtn);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(BuyBargainSuccessfulActivity.this, ServiceActivity.class);
                startActivity(mIntent);
                // finish() removes this screen, so Back from ServiceActivity does not return here.
                finish();
            }
        });

        // The info block is made visible whatever the extras contain.
        mInfoView.setVisibility(View.VISIBLE);

        mCallPhoneText = findViewById(R.id.callPhoneText);
        mCallPhoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhone();//拨打电话
            }
        });

        // getContent reads mName and mPhone, so it has to run after they are taken from the intent
        // above.
        getContent();
    }

    private void getContent() {

        String mName1 = "<font color='#666666'>姓名：</font>" ;
        // The full-width spaces before the phone label keep it apart from the name, because both
        // parts are joined into one string.
        String mPhone1 = "<font color='#666666'>　　联系方式：</font>";

        //设置顾问姓名
        if (mName != null) {
            mName1 += "<font color='#999999'>" + mName + "</font>";
        }
        //设置拨打电话
        if (mPhone != null) {
            mPhone1 += "<font color='#999999'>" + mPhone + "</font>";
        } else {
            mPhone1 += "<font color='#999999'>400-000-0000</font>";
        }

        // Html.fromHtml turns the font tags into colored spans: darker gray #666666 for the labels
        // and lighter #999999 for the values.
        mInfoText.setText(Html.fromHtml(mName1 + mPhone1));
    }

    //拨打电话
    private void callPhone() {
        // Dialing waits for the user to confirm; mDialog is kept in a field so mOkListener can
        // dismiss it.
        mDialog = new SimpleTextDialog(getContext(), "提示", "是否立即联系示例平台？", mOkListener);
        mDialog.show();
    }

    //确认拨打电话事件
    View.OnClickListener mOkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mDialog.dismiss();
            Intent mIntent = new Intent(Intent.ACTION_DIAL);
            mIntent.setData(Uri.parse("tel:4000000000"));
            startActivity(mIntent);
        }
    };
}
