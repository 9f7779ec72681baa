/*
 * Collects a name and a mobile number, checks them, and passes both to
 * LookHouseSelectorTimeActivity; a RESULT_OK return opens LookHouseSuccessfulActivity and closes
 * this screen.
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

/**
 * 带看服务--完善意向信息
 * */
public class LookHouseServiceAloneActivity extends SupportActivity {

	private SupportBar mSupportBar;
	private EditText mName;
	private EditText mPhone;

	private View mSumit;

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_signing_service_alone);
		mSupportBar = new SupportBar(this);
		mSupportBar.getTitle().setText("带看房源-完善需求");

		mName = findViewByID(R.id.nameEdit);
		mPhone = findViewByID(R.id.phoneEdit);

		mSumit = findViewById(R.id.okBtn);
		mSumit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initDate();
			}
		});

	}

	/**
	 * The checks run in order and stop at the first failure, so only one toast is shown for each
	 * tap; the next screen opens only when all four pass.
	 */
	private void initDate() {

		String agentName = mName.getText().toString();
		String agentPhone = mPhone.getText().toString();
		
		if (EmptyUtil.isEmpty(agentName)) {
			Toast.makeText(getContext(), "您还未填写姓名", Toast.LENGTH_SHORT).show();
		} else if (agentName.length() > 10) {
			Toast.makeText(getContext(), "请填入正确的姓名", Toast.LENGTH_SHORT).show();
		} else if (EmptyUtil.isEmpty(agentPhone)) {
			Toast.makeText(getContext(), "您还未填写手机号", Toast.LENGTH_SHORT).show();
		} else if (!RegexUtil.isChineseMobilePhoneNumber(agentPhone)) {
			Toast.makeText(getContext(), "手机号码格式不正确", Toast.LENGTH_LONG)
					.show();
		} else {
			Intent intent = new Intent(LookHouseServiceAloneActivity.this,
					LookHouseSelectorTimeActivity.class);
			intent.putExtra("extra_buy_bargain_agent_name",
					agentName);
			intent.putExtra("extra_buy_bargain_agent_phone",
					agentPhone);
			// The name and phone travel as intent extras; nothing is stored on this screen.
			startActivityForResult(intent, 1);
		}

	}
	
	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked; any other result leaves the form open with its entered
		// values.
		if (resultCode == Activity.RESULT_OK) {
			Intent intent = new Intent(LookHouseServiceAloneActivity.this, LookHouseSuccessfulActivity.class);
			startActivity(intent);
			finish();
		}
	 }

}
