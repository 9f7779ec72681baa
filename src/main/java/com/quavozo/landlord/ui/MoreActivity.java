/*
 * Builds the settings screen. Each row opens another screen, opens a download link, or shows a
 * dialog built from a FreeDialog subclass inside the method that shows it. Shared app state comes
 * from the MainData singleton fetched at construction. Login state drives the logout row:
 * resetUserInfo shows it only while a user is logged in, and when none is, it disconnects the
 * RongIM client. resetUserInfo runs on every resume and after logout is confirmed.
 */
package com.quavozo.landlord.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.impl.entity.User;
import com.quavozo.landlord.extdata.UserData;

import io.rong.imkit.RongIM;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.widget.FreeDialog;

public class MoreActivity extends SupportActivity {
	private MainData mData;
	private SupportBar mSupportBar;
	private View mLoginOutView;

	public MoreActivity() {
		// Fetched in the constructor, so mData is set before onCreateSupport or any click handler
		// uses it.
		mData = (MainData) MainData.getInstance();
	}

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.more_activity);

		mSupportBar = new SupportBar(this);
		mSupportBar.getTitle().setText("更多");

		View appUpgrade = findViewByID(R.id.checkAppUpgrade);
		// The version label is looked up inside the upgrade row, not in the whole layout.
		TextView text = findViewByID(appUpgrade, R.id.appVersionText);
		// 设置版本号
		text.setText("当前版本V" + mData.getVersionName());
		appUpgrade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkAppUpgrade();
			}
		});

		findViewByID(R.id.messageSettings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				directToMessageSettings();
			}
		});

		findViewByID(R.id.servicePhone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callPhone();
			}
		});

		findViewByID(R.id.feedback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				directToFeedback();
			}
		});
		
		findViewByID(R.id.downloadApp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // ACTION_VIEW with a web address hands the download to whichever installed app
				 // handles that link.
				 Intent it = new Intent(Intent.ACTION_VIEW);
				 it.setData(Uri.parse("http://download.example/apk/tenant.apk"));
				 startActivity(it);
			}
		});

		findViewByID(R.id.aboutUs).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				directToAboutUs();
			}
		});

		// Kept as a field because resetUserInfo toggles its visibility after creation.
		mLoginOutView = findViewById(R.id.loginOut);
		mLoginOutView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginOut();
			}
		});

	}

	/**
	 * 退出登录
	 */
	private void loginOut() {
		FreeDialog dialog = new FreeDialog(this, R.layout.dialog_exit_login) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);

				findViewByID(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
				findViewByID(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The order is: close the dialog, log out through the user data, drop the
						// chat connection if RongIM has an instance, then refresh the row to match
						// the new login state.
						dismiss();
						mData.getUserData().logout();
						if (RongIM.getInstance() != null) {
							RongIM.getInstance().disconnect(false);
						}
						resetUserInfo();
					}
				});
			}
		};
		// Touching outside the dialog closes it, with the same effect as Cancel.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * 意见反馈
	 */
	private void directToFeedback() {
		// The feedback screen opens only when getLoginUser returns a user; on null this tap does
		// nothing.
		User user = mData.getUserData().getLoginUser(true);
		if (user != null) {
			Intent intent = new Intent(this, FeedbackActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 关于我们
	 */
	private void directToAboutUs() {
		Intent intent = new Intent(this, AboutUsActivity.class);
		startActivity(intent);
	}

	/**
	 * 消息设置
	 */
	private void directToMessageSettings() {
		Intent intent = new Intent(this, UserMessageSettingActivity.class);
		startActivity(intent);
	}

	/**
	 * 检查版本更新
	 */
	private void checkAppUpgrade() {
		// Shows the upgrade dialog; its single OK button just dismisses it.
		FreeDialog dialog = new FreeDialog(this, R.layout.more_activity_upgrade_dialog) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);

				findViewByID(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
			}
		};
		dialog.show();
	}

	/**
	 * 呼叫电话
	 */
	private void callPhone() {
		FreeDialog dialog = new FreeDialog(this, R.layout.main_activity_phone_dialog) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);

				findViewByID(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
				findViewByID(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						// This is the same dial flow as in LookHouseSuccessfulActivity: the dialer
						// opens with the number filled in, and the call is not placed.
						Intent intent = new Intent(Intent.ACTION_DIAL);
						Uri data = Uri.parse("tel:4000000000");
						intent.setData(data);
						startActivity(intent);
					}
				});
			}
		};
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	protected void onResume() {
		// Refreshing on each resume keeps the logout row in step with logins or logouts made on
		// other screens.
		super.onResume();
		resetUserInfo();
	}

	private void resetUserInfo() {
		UserData loginUserData = mData.getUserData();
		if (loginUserData.isUserLogin()) {
			mLoginOutView.setVisibility(View.VISIBLE);
		} else {
			mLoginOutView.setVisibility(View.GONE);
			if (RongIM.getInstance() != null) {
				RongIM.getInstance().disconnect(false);
			}
		}
	}
}
