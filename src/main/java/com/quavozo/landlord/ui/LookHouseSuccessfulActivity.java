/*
 * Shows the screen after a service purchase. The phone link asks for confirmation in a dialog
 * before opening the dialer. The service link opens ServiceActivity and closes this screen.
 * callPhone creates the dialog and stores it in mDialog, and the confirm listener later dismisses
 * it, so that listener only works after callPhone has run.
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

/**
 * 看房成功
 */
public class LookHouseSuccessfulActivity extends SupportActivity {
	private SupportBar mSupportBar;
	private View mOkBtn;
	private View mCallPhoneText;
	private TextView mLookService;
	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_look_house_successful);
		
		
		mSupportBar = new SupportBar(this);
		mSupportBar.getTitle().setText("成功购买服务");
		mOkBtn = findViewById(R.id.okBtn);
		mOkBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		mCallPhoneText =  findViewById(R.id.callPhoneText);
		mCallPhoneText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callPhone();	
			}
		});
		mLookService = (TextView) findViewByID(R.id.lookService);
		mLookService.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Calling finish() after startActivity removes this screen, so going back from
				// ServiceActivity skips it.
				Intent intent = new Intent(LookHouseSuccessfulActivity.this, ServiceActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
	private void callPhone(){
		// A new dialog is built on every tap, replacing the previous reference in mDialog.
		mDialog = new SimpleTextDialog(getContext(), "提示", "是否立即联系示例公司？", mOkListener);
		mDialog.show();		
	}
	/**
	 * 提示框确定监听
	 */
	View.OnClickListener mOkListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mDialog.dismiss();
			// ACTION_DIAL only fills the number into the dialer; the user still has to place the
			// call.
			Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:4000000000");
            intent.setData(data);
            startActivity(intent);
		}
	};

	private SimpleTextDialog mDialog;

}
