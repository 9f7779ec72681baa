/*
 * A screen where the user picks how many remote house viewings to buy, submits the order and moves
 * on to payment. The minus and plus views rewrite the count text, and that text is the only store
 * of the quantity. Submit creates an OnlineLoader, which shows a modal dialog whose onCreate sends
 * a LookHouseApi request built from the launching intent's demand id, agent name and agent phone.
 * Its callbacks either offer a retry on network errors, or, on status 0, start PaymentActivity for
 * a result. A RESULT_OK from there returns the count to this screen's caller and finishes it.
 */
package com.quavozo.landlord.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.LookHouseApi;
import com.quavozo.landlord.api.impl.entity.ServiceItems;
import com.quavozo.landlord.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

public class LongRangeSelectTimeActivity extends SupportActivity{

	private SupportBar mSupportBar;
	private TextView mReduction;
	private TextView mAdd;
	private TextView mTimeStr;
	private Button mSumbit;
	/**
	 * Item type sent with the single service item in each order request.
	 */
	private String ITEM_TYPE = "2";
	/**
	 * Shared singleton, read only to get the logged-in user's id when the request is built.
	 */
	private MainData mData = (MainData) MainData.getInstance();
	private String Id;
	private String name;
	private String phone;
	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		// Extras are read once here and passed to the API unchanged, so a missing extra is sent as
		// null.
		Id = getIntent().getStringExtra("extra_buy_service_demand_id");
		name = getIntent().getStringExtra("extra_buy_bargain_agent_name");
		phone = getIntent().getStringExtra("extra_buy_bargain_agent_phone");
		setContentView(R.layout.activity_look_house_service_select_time);
		mSupportBar = new SupportBar(this);
		mSupportBar.getTitle().setText("远程看房");
		mReduction = (TextView)findViewByID(R.id.reduction);
		mAdd = (TextView)findViewByID(R.id.add);
		mTimeStr = (TextView)findViewByID(R.id.timeStr);
		mSumbit = (Button)findViewByID(R.id.submit);
		mSumbit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click builds a new loader, so the loading flags in OnlineLoader guard only
				// that one instance.
				new OnlineLoader(LongRangeSelectTimeActivity.this).execute();
			}
		});
		mReduction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTimeStr.setText(getReduction());
			}
		});
		mAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTimeStr.setText(getAdd());
			}
		});
	}

	/**
	 * 次数减一，最少为1
	 */

	private String getReduction(){
		// The displayed text must hold a decimal integer, or parseInt throws. For example, "3"
		// becomes "2", while "1" stays "1" and shows a toast.
		int timeStr = Integer.parseInt(mTimeStr.getText().toString());
		if (timeStr==1){
			//不能小于1次
			Toast.makeText(getContext(), "当前次数已为1",Toast.LENGTH_LONG).show();
		}else {
			timeStr--;
		}
		return timeStr+"";
	}

	private String getAdd(){
		// There is no upper bound, so "5" becomes "6".
		int timeStr = Integer.parseInt(mTimeStr.getText().toString());
		timeStr++;
		return timeStr+"";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK ends this screen, whatever the requestCode, and returns the chosen count
		// under the extra "ss".
		if (resultCode == Activity.RESULT_OK ){
			Intent intent = new Intent();
			setResult(Activity.RESULT_OK,intent);
			intent.putExtra("ss",mTimeStr.getText().toString());
			finish();
		}
	}

	/**
	 * 加载对话框
	 */
	private static class OnlineLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available{

		/**
		 * Both flags are read and written only under this object's monitor. Once a load has
		 * succeeded, execute on the same instance returns without doing anything.
		 */
		private boolean mIsLoading;
		private boolean mIsLoadSuccess;
		private FreeDialog mDialog;
		/**
		 * The dialog's views are held weakly. They are set in the dialog's onCreate and cleared in
		 * notifyLoadEnd.
		 */
		private WeakReference<TextView> mDialogText;
		private WeakReference<View> mDialogBtnRetry;
		private WeakReference<LongRangeSelectTimeActivity> mActivityRef;

		public OnlineLoader(LongRangeSelectTimeActivity lookHouseSelectorTimeActivity) {
			setFlagShow(7);
			mActivityRef = new WeakReference<LongRangeSelectTimeActivity>(lookHouseSelectorTimeActivity);
		}

		private LongRangeSelectTimeActivity getLookHouseSelectorTimeActivity(){
			// Returns null once the activity has been collected, so the callbacks skip their work.
			SupportActivity activity = mActivityRef == null ? null : mActivityRef.get();
			return activity instanceof LongRangeSelectTimeActivity ? (LongRangeSelectTimeActivity) activity : null;
		}

		public void execute() {
			// The check and the set happen under one lock, so a second execute during a load
			// throws instead of opening a second dialog.
			synchronized (this) {
				if (mIsLoading) {
					throw new IllegalAccessError("加载已经发起，并且没有结束");
				} else if (mIsLoadSuccess) {
					return;
				}
				mIsLoading = true;
			}
			load();
		}


		private void notifyLoadEnd(boolean success) {
			Dialog dialog;
			synchronized (this) {
				// A load may end only once, and a second call throws.
				if (!mIsLoading) {
					throw new IllegalStateException("已经加载结束或者尚未开始");
				}
				mIsLoadSuccess = success;
				mIsLoading = false;
				// The dialog is taken out under the lock and dismissed outside it.
				dialog = mDialog;
				mDialog = null;
				mDialogText = null;
				mDialogBtnRetry = null;
			}
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		private void load() {
			// The request is started from the dialog's onCreate, so the weak view references exist
			// before any callback reads them.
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
			// Back press and outside touches are disabled. The cancel button is therefore the only
			// way out, and it ends the load as failed through the listener below.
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
			// Hides the retry button while a request runs; onShowEnd shows it again on a network
			// error. If the activity is gone, no request is sent and the dialog stays open.
			mDialogBtnRetry.get().setVisibility(View.GONE);
			LookHouseApi api;
			LongRangeSelectTimeActivity activity = getLookHouseSelectorTimeActivity();
			if (activity != null) {
				api = new LookHouseApi(this);
				api.setUserId(activity.mData.getUserData().getLoginUser(false).userId);
				api.setDemandId(activity.Id);
				api.setMobile(activity.phone);
				api.setUserName(activity.name);
				api.setServiceItems(getServiceItemList(activity));
				api.execute(this);
			}
		}

		private List<ServiceItems> getServiceItemList(LongRangeSelectTimeActivity activity) {
			ServiceItems type = new ServiceItems();
			// One item whose quantity is the displayed count as text, for example type "2" with
			// quantity "3".
			type.itemType = activity.ITEM_TYPE;
			type.quantity = activity.mTimeStr.getText().toString();
			List<ServiceItems> list = new ArrayList<ServiceItems>();
			list.add(type);
			return list;
		}

		@Override
		public boolean isAvailable() {
			LongRangeSelectTimeActivity activity = mActivityRef.get();
			// mDialog is non-null only between load and notifyLoadEnd, so this reports unavailable
			// once the load has ended or the activity is gone.
			return activity != null && activity.isAvailable() && mDialog != null;
		}

		@Override
		protected void onShowLoading(ApiResponse<SimpleOrderNoResult> response, Exception e, SocketApiResponse.SARespFrom RespFrom) {
			TextView dialogText = mDialogText.get();
			if (dialogText != null) {
				dialogText.setText("正在执行操作...");
			}
		}

		@Override
		protected void onShowProgress(ApiResponse<SimpleOrderNoResult> response, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom RespFrom) {
			TextView dialogText = mDialogText.get();
			if (dialogText != null) {
				float value = progressInfo.getProgressPercent();
				// At zero percent the plain loading text is kept.
				if (value > 0) {
					dialogText.setText("正在执行操作..." + value + "%");
				}
			}
		}

		@Override
		protected void onShowEnd(ApiResponse<SimpleOrderNoResult> response, Exception e, SocketApiResponse.SARespFrom RespFrom) {
			// A network error leaves the dialog open and the load unfinished, so the user can
			// retry.
			if (ExceptionUtil.isNetworkException(e)) {
				TextView dialogText = mDialogText.get();
				View dialogBtnRetry = mDialogBtnRetry.get();
				if (dialogText != null && dialogBtnRetry != null) {
					dialogText.setText("网络错误\n解决问题后点击重试");
					dialogBtnRetry.setVisibility(View.VISIBLE);
				}
			} else {
				LongRangeSelectTimeActivity activity = getLookHouseSelectorTimeActivity();
				if (activity == null) {
					return;
				}
				// Status 0 counts as success. The entity's result is cast to SimpleOrderNoResult
				// to read the order number.
				if (response != null && response.getStatusCode() == 0) {
					String orderNo = ((SimpleOrderNoResult) response.getEntity().result).orderNo;
					Intent intent = new Intent(activity, PaymentActivity.class);
					intent.putExtra("extra_orderNo", orderNo);
					intent.putExtra("extra_payment_price_info", "远程看房" + activity.mTimeStr.getText().toString()+"次");
					intent.putExtra("extra_payment_price_num", "￥"+getMoney(activity.mTimeStr.getText().toString()));
					// Request code 1 leads back to onActivityResult above.
					activity.startActivityForResult(intent,1);
				} else {
					Toast.makeText(activity, "操作失败！", 0).show();
				}
				// Non-network outcomes end the load here. Success is recorded whenever e is null,
				// whatever the status code.
				notifyLoadEnd(e == null);
			}
		}

		private String getMoney(String str){
			// Prices each viewing at 100, so "3" becomes "300" and is shown as "￥300".
			int i = Integer.parseInt(str);
			i = i*100;
			return i+"";
		}
	}
}
