/*
 * Shows the logged-in user's account balance and opens the recharge, withdraw and statement
 * screens. The balance is fetched through UserAccountInfoGetApi on every resume, and the result
 * reaches the screen through a callback that holds the activity only weakly. Each fetch installs a
 * fresh tag object on the activity, and the request's availability check compares against that
 * tag, so only the most recently started request counts as available.
 */
package com.quavozo.landlord.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.UserAccountInfoGetApi;
import com.quavozo.landlord.api.impl.entity.UserAccountInfo;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;

public class UserAccountActivity extends SupportActivity {

	private SupportBar mSupportBar;
	private View mRechargeView, mWithdrawView, mAccountStatementsView;
	private TextView mAccountMoney, mUserName;
	private MainData mData = (MainData) MainData.getInstance();

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_account);

		mSupportBar = new SupportBar(this);
		mSupportBar.getTitle().setText(getResources().getString(R.string.support_bar_user_account_title_text));

		mAccountMoney = (TextView) findViewByID(R.id.accountMoney);
		mUserName = (TextView) findViewByID(R.id.userName);
		// The label is the user name followed by a fixed balance caption; the amount itself is
		// filled into mAccountMoney later, when the fetch returns.
		mUserName.setText(mData.getUserData().getLoginUser(false).userName + "：账户余额");

		mRechargeView = findViewById(R.id.rechargeView);
		mRechargeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserAccountActivity.this, UserRechargeActivity.class);
				startActivity(intent);
			}
		});

		mWithdrawView = findViewById(R.id.withdrawView);
		mWithdrawView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserAccountActivity.this, UserWithdrawActivity.class);
				startActivity(intent);
			}
		});

		mAccountStatementsView = findViewById(R.id.accountStatementsView);
		mAccountStatementsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserAccountActivity.this, UserAccountStatementsActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading in onResume rather than in onCreateSupport means the balance is refreshed
		// whenever the activity comes back to the foreground, including on return from the
		// recharge or withdraw screens.
		selectAccountMoney();
	}

	/**
	 * Identity token of the newest fetch. Every UserAccountInfoGetApiAvailable constructor
	 * replaces it, and isAvailable compares against it by reference.
	 */
	private Object mUserAccountInfoGetTag;

	public void selectAccountMoney() {
		String userId = mData.getUserData().getLoginUser(true).userId;
		// Constructing the Available before execute swaps in its new tag, so any earlier in-flight
		// request stops reporting itself available.
		UserAccountInfoGetApi api = new UserAccountInfoGetApi(new UserAccountInfoGetApiAvailable(this));
		api.setUserId(userId);
		api.execute(new UserAccountInfoGetApiCallback(this));
	}

	/**
	 * Static nested so it carries no implicit reference to the activity; the WeakObject is its
	 * only link back.
	 */
	private static class UserAccountInfoGetApiCallback extends ApiRequestSocketUiCallback.UiCallback<UserAccountInfo> {
		private WeakObject<UserAccountActivity> mActivity;

		public UserAccountInfoGetApiCallback(UserAccountActivity activity) {
			mActivity = WeakObject.create(activity);
			setFlagShow(7);
		}

		private UserAccountActivity getUserAccountActivity() {
			return mActivity == null ? null : mActivity.get();
		}

		@Override
		protected void onShowLoading(ApiResponse<UserAccountInfo> t, Exception e, SocketApiResponse.SARespFrom from) {

		}

		@Override
		protected void onShowProgress(ApiResponse<UserAccountInfo> t, ProgressInfo pi, Exception e, SocketApiResponse.SARespFrom from) {

		}

		@Override
		protected void onShowEnd(ApiResponse<UserAccountInfo> t, Exception e, SocketApiResponse.SARespFrom from) {
			UserAccountActivity activity = getUserAccountActivity();
			if (activity != null) {
				// A status code of 0 is taken as success; any other code, or a null response,
				// falls through to the error toasts.
				if (t != null && t.getStatusCode() == 0) {
					String currentMoney = t.getEntity().result.currentMoney;
					// An empty balance leaves the previous text on screen instead of clearing it.
					if (!EmptyUtil.isEmpty(currentMoney)) {
						activity.mAccountMoney.setText(currentMoney);
					}
				} else {
					// A non-null exception shows the "exception" toast, while a failure status
					// without one shows the "failure" toast.
					if (e != null) {
						Toast.makeText(activity, "获取账户余额异常~", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(activity, "获取账户余额失败~", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	private static class UserAccountInfoGetApiAvailable extends WeakAvailable {

		private Object mUserAccountInfoGetTag = new Object();

		public UserAccountInfoGetApiAvailable(UserAccountActivity activity) {
			super(activity);
			activity.mUserAccountInfoGetTag = mUserAccountInfoGetTag;
		}

		@Override
		public boolean isAvailable() {
			// True only while the weakly held activity is still reachable and its tag is still
			// this instance's. For example, after two calls to selectAccountMoney, the first
			// request's tag no longer matches, so it returns false.
			if (super.isAvailable()) {
				UserAccountActivity activity = (UserAccountActivity) getObject();
				if (activity != null) {
					return mUserAccountInfoGetTag == activity.mUserAccountInfoGetTag;
				}
			}
			return false;
		}
	}
}
