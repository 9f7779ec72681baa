/*
 * Shows the service options for one demand and marks each one as bought once it is done. The
 * demand id and a display-type flag are read from the launching intent. Four options open their
 * own screens for a result, and onActivityResult turns each successful result into a visible
 * marker and status text. The signing option runs its request here, through OnlineLoader, inside a
 * modal dialog whose callbacks update the dialog and then this activity.
 */
package com.quavozo.landlord.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.SigningServiceApi;
import com.quavozo.landlord.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

public class UserSelectServiceActivity extends SupportActivity {

	/**
	 * Clickable entry rows, one per service; each listener is wired in onCreateSupport.
	 */
	private View mServiceBuyBargainAgent, mServiceLongRange, mServiceLookHouse, mServiceSecurity, mServiceSigning;

	/**
	 * Per-service markers that are made visible only after that service succeeds, in
	 * onActivityResult or, for signing, in OnlineLoader.onShowEnd.
	 */
	private View mDisplayServiceBuyBargainAgent, mDisplayServiceLongRange, mDisplayServiceLookHouse,
			mDisplayServiceSecurity, mDisplayServiceSigning;

	private TextView mLookService;

	/**
	 * The four request codes must stay distinct, since onActivityResult picks its branch by code
	 * alone; signing has no code because it never leaves this screen.
	 */
	private int BUYBARGAINAGENT_REQUSETCODE = 1;

	private int LONGRANGE_REQUSETCODE = 2;

	private int LOOKHOUSE_REQUSETCODE = 3;

	private int SECURITY_REQUSETCODE = 4;

	private TextView mServiceBuyBargainAgentStr, mServiceLongRangeStr, mServiceLookHouseStr;

	private SupportBar mSupportBar;

	/**
	 * Demand id taken from the intent extra; it is forwarded to every sub-screen and to the
	 * signing request, and is null if the extra is absent.
	 */
	private String Id;

	/**
	 * Selects the header variant in initContent; null or empty leaves the layout as inflated.
	 */
	private String mType;

	private View mDisplayLayout;

	private TextView mContentStr;

	/**
	 * Shared app data, read by OnlineLoader to get the logged-in user's id.
	 */
	private MainData mData = (MainData) MainData.getInstance();

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);

		Id = getIntent().getStringExtra("extra_buy_service_demand_id");

		mType = getIntent().getStringExtra("extra_service_flag_demend");

		setContentView(R.layout.activity_select_service);

		mSupportBar = new SupportBar(this);

		mSupportBar.getTitle().setText("选择服务");

		mServiceBuyBargainAgent = findViewByID(R.id.serviceBuyBargainAgent);

		mServiceLongRange = findViewByID(R.id.serviceLongRange);

		mServiceLookHouse = findViewByID(R.id.serviceLookHouse);

		mServiceBuyBargainAgentStr = (TextView) findViewByID(R.id.serviceBuyBargainAgentStr);

		mServiceLongRangeStr = (TextView) findViewByID(R.id.serviceLongRangeStr);

		mServiceLookHouseStr = (TextView) findViewByID(R.id.serviceLookHouseStr);

		mServiceSecurity = findViewByID(R.id.serviceSecurity);

		mServiceSigning = findViewByID(R.id.serviceSigning);

		mDisplayServiceBuyBargainAgent = findViewByID(R.id.displayServiceBuyBargainAgent);

		mDisplayServiceLongRange = findViewByID(R.id.displayServiceLongRange);

		mDisplayServiceLookHouse = findViewByID(R.id.displayServiceLookHouse);

		mDisplayServiceSecurity = findViewByID(R.id.displayServiceSecurity);

		mDisplayServiceSigning = findViewByID(R.id.displayServiceSigning);

		mDisplayLayout = findViewByID(R.id.displayLayout);

		mContentStr = (TextView) findViewByID(R.id.contentStr);

		mLookService = (TextView) findViewByID(R.id.lookService);

		// Must run after the lookups above, because it touches mDisplayLayout and mContentStr.
		initContent();

		mLookService.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserSelectServiceActivity.this, UserDemandActivity.class);

				startActivity(intent);

				// Finishing removes this screen from the back stack, so back from the demand
				// screen does not return here.
				finish();
			}
		});

		mServiceBuyBargainAgent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserSelectServiceActivity.this, BuyBargainAgentListActivity.class);
				intent.putExtra("extra_buy_service_demand_id", Id);
				intent.putExtra("extra_buy_service_flag", "extra_buy_service_flag_demend");
				// The result comes back to onActivityResult under code 1, where the returned agent
				// name fills the status text.
				UserSelectServiceActivity.this.startActivityForResult(intent, BUYBARGAINAGENT_REQUSETCODE);
			}
		});

		mServiceLongRange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserSelectServiceActivity.this, LongRangeSelectTimeActivity.class);

				intent.putExtra("extra_buy_service_demand_id", Id);

				UserSelectServiceActivity.this.startActivityForResult(intent, LONGRANGE_REQUSETCODE);
			}
		});

		mServiceLookHouse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserSelectServiceActivity.this, LookHouseSelectorTimeActivity.class);
				intent.putExtra("extra_buy_service_demand_id", Id);
				UserSelectServiceActivity.this.startActivityForResult(intent, LOOKHOUSE_REQUSETCODE);
			}
		});

		mServiceSecurity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserSelectServiceActivity.this, SecurityAloneActivity.class);

				intent.putExtra("extra_buy_service_demand_id", Id);

				UserSelectServiceActivity.this.startActivityForResult(intent, SECURITY_REQUSETCODE);

			}
		});

		mServiceSigning.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new loader per click means the busy and success flags of an earlier attempt
				// never block or throw on a later one.
				new OnlineLoader(UserSelectServiceActivity.this).execute();
			}
		});

	}

	/**
	 * For "extra_service_demend" the display layout is hidden, and for "extra_service_decurity"
	 * the content text is replaced; any other value changes nothing.
	 */
	private void initContent() {
		if (!EmptyUtil.isEmpty(mType)) {
			if (mType.equals("extra_service_demend")) {
				mDisplayLayout.setVisibility(View.GONE);
			} else if (mType.equals("extra_service_decurity")) {
				mContentStr.setText("租房需求发布成功");
			}
		}
	}

	/**
	 * 
	 * onShow联网获取在线签约
	 * 
	 */
	private static class OnlineLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult>
			implements Available {

		/**
		 * Held weakly so a pending request does not keep a destroyed activity alive; every use
		 * checks for null first.
		 */
		private WeakReference<UserSelectServiceActivity> mActivityRef;

		private FreeDialog mDialog;

		/**
		 * Both flags are read and written only under synchronized(this), in execute and
		 * notifyLoadEnd.
		 */
		private boolean mIsLoading;

		private boolean mIsLoadSuccess;

		private WeakReference<TextView> mDialogText;

		private WeakReference<View> mDialogBtnRetry;

		public OnlineLoader(UserSelectServiceActivity supportActivity) {
			setFlagShow(7);
			mActivityRef = new WeakReference<>(supportActivity);
		}

		private UserSelectServiceActivity getUserSelectServiceActivity() {
			return mActivityRef == null ? null : mActivityRef.get();
		}

		/**
		 * 执行联网加载
		 */
		public void execute() {
			// Check and set share one lock, so a second execute while one is running throws
			// instead of opening a second dialog, and an execute after success returns silently.
			synchronized (this) {
				if (mIsLoading)
					throw new IllegalAccessError("加载已经发起，并且没有结束");
				if (mIsLoadSuccess)
					return;
				mIsLoading = true;
			}
			load();
		}

		/**
		 * Ends the flow exactly once per execute, since it throws when nothing is loading; the
		 * dialog fields are cleared under the lock and the dismiss happens outside it.
		 */
		private void notifyLoadEnd(boolean success) {
			Dialog dialog;
			synchronized (this) {
				if (!mIsLoading)
					throw new IllegalStateException("已经加载结束或者尚未开始");
				mIsLoadSuccess = success;
				mIsLoading = false;
				dialog = mDialog;
				mDialog = null;
				mDialogText = null;
				mDialogBtnRetry = null;
			}
			if (dialog.isShowing())
				dialog.dismiss();
		}

		/** 显示对话框并发起在线签约请求 */
		private void load() {
			// The dialog's onCreate runs when it is first shown: it finds its views, wires both
			// buttons and starts the request at once.
			mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
				@Override
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					TextView dialogText = (TextView) findViewByID(R.id.text);
					dialogText.setText("提示");
					View dialogBtnCancel = findViewByID(R.id.btnCancel);
					View dialogBtnRetry = findViewByID(R.id.btnOk);
					mDialogText = new WeakReference<TextView>(dialogText);
					mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
					dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// cancel() still fires the OnCancelListener below, which ends the load
							// as failed, even though back and outside touches are disabled.
							cancel();
						}
					});
					dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							startAssestApi();
						}
					});
					startAssestApi();
				}
			};
			// Only the Cancel button can end the flow early.
			mDialog.setCancelable(false);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					notifyLoadEnd(false);
				}
			});
			mDialog.show();
		}

		private void startAssestApi() {
			// Retry stays hidden while a request is in flight; onShowEnd shows it again on a
			// network error.
			mDialogBtnRetry.get().setVisibility(View.GONE);
			UserSelectServiceActivity activity = getUserSelectServiceActivity();
			if (activity != null) {
				SigningServiceApi api = new SigningServiceApi(this);
				// The user id comes from the shared MainData login user.
				api.setUserId(activity.mData.getUserData().getLoginUser(false).userId);

				api.setDemandId(activity.Id);

				// This loader is both the request's owner and its UI callback, so onShow* below
				// receive the outcome.
				api.execute(this);
			}
		}

		@Override
		public boolean isAvailable() {
			UserSelectServiceActivity activity = mActivityRef.get();
			// Becomes false once notifyLoadEnd clears mDialog, or when the activity is gone or
			// itself unavailable.
			return activity != null && activity.isAvailable() && mDialog != null;
		}

		@Override
		protected void onShowLoading(ApiResponse<SimpleOrderNoResult> result, Exception exception,
				SocketApiResponse.SARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null)
				textView.setText("正在执行操作...");
		}

		@Override
		protected void onShowProgress(ApiResponse<SimpleOrderNoResult> result, ProgressInfo progressInfo,
				Exception exception, SocketApiResponse.SARespFrom from) {
			TextView textView = mDialogText.get();
			if (textView != null) {
				// A percent of 0 keeps the plain loading text; for example, 42.5 shows the text
				// followed by "42.5%".
				float p = progressInfo.getProgressPercent();
				if (p > 0 && textView != null)
					textView.setText("正在执行操作..." + p + "%");
			}
		}

		@Override
		protected void onShowEnd(ApiResponse<SimpleOrderNoResult> result, Exception exception,
				SocketApiResponse.SARespFrom from) {

			// On a network error the load stays active and the dialog stays open; Retry calls
			// startAssestApi again on the same loader without a new execute.
			if (ExceptionUtil.isNetworkException(exception)) {
				TextView textView = mDialogText.get();
				View btnRetry = mDialogBtnRetry.get();
				if (textView != null && btnRetry != null) {
					textView.setText("网络错误\n解决问题后点击重试");
					btnRetry.setVisibility(View.VISIBLE);
				}
			} else {
				UserSelectServiceActivity activity = getUserSelectServiceActivity();
				if (activity != null) {
					// A non-null result reveals the signing marker; a null result shows a failure
					// toast instead.
					if (result != null) {
						activity.mDisplayServiceSigning.setVisibility(View.VISIBLE);
					} else {
						Toast.makeText(activity, "操作失败！", Toast.LENGTH_SHORT).show();

					}
					// Success is recorded only when there is no exception; for example, a result
					// delivered with an exception shows the marker but ends the load as failed.
					notifyLoadEnd(exception == null);
				}
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every branch acts only on RESULT_OK, so a sub-screen closed without a result leaves its
		// marker hidden.
		if (requestCode == BUYBARGAINAGENT_REQUSETCODE) {
			if (resultCode == RESULT_OK) {
				mDisplayServiceBuyBargainAgent.setVisibility(View.VISIBLE);
				String name = data.getStringExtra("extra_buy_bargain_agent_name");
				mServiceBuyBargainAgentStr.setText("砍价师" + name + "正在为您服务");
			}
		} else if (requestCode == LONGRANGE_REQUSETCODE) {
			if (resultCode == RESULT_OK) {
				mDisplayServiceLongRange.setVisibility(View.VISIBLE);
				// The count arrives as a string under the "ss" extra and is inserted into the
				// status text as is.
				String count = data.getStringExtra("ss");
				mServiceLongRangeStr.setText("已购买" + count + "次远程看房");
			}
		} else if (requestCode == LOOKHOUSE_REQUSETCODE) {
			if (resultCode == RESULT_OK) {
				mDisplayServiceLookHouse.setVisibility(View.VISIBLE);
				String count = data.getStringExtra("ss");
				mServiceLookHouseStr.setText("已购买" + count + "次带看房源");
			}
		} else if (requestCode == SECURITY_REQUSETCODE) {
			if (resultCode == RESULT_OK) {
				// Security returns no data; only its marker is shown.
				mDisplayServiceSecurity.setVisibility(View.VISIBLE);
			}
		}
	}

}
