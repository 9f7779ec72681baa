/*
 * Lets a logged-in user apply for exclusive commission on the house named by the "house_id" intent
 * extra. The submit button checks the login and the selected city, then hands off to a new
 * OnlineLoader. The loader shows a dialog that cannot be dismissed by back or outside touch, and
 * building that dialog sends the request. Request callbacks update the dialog text. A network
 * error shows a retry button. Any other result opens the success screen or shows a failure toast,
 * and then notifyLoadEnd closes the dialog. Synchronized flags make execute and notifyLoadEnd
 * alternate.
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
import com.quavozo.landlord.api.impl.ServiceExclusiveApi;
import com.quavozo.landlord.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.landlord.api.impl.entity.User;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

/**
 * 申请独家委托
 *
 */
public class ServiceExclusiveActivity extends SupportActivity {
    private SupportBar mSupportBar;
    private MainData mData = (MainData) MainData.getInstance();
    private View mSubmit;
    private String mHouseID;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        // Read before the layout is set and passed unchanged to the API as the house id; it is
        // null when the extra is absent.
        mHouseID = getIntent().getStringExtra("house_id");
        setContentView(R.layout.activity_service_exclusive);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("申请独家委托");
        mSubmit = findViewByID(R.id.submit);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens on a click while this returns null.
                User user = mData.getUserData().getLoginUser(true);
                if (user != null) {
                    //目前接口只支持 北京和上海
                    if (!(mData.getCitySelected().equals("北京")
                            || mData.getCitySelected().equals("上海"))) {
                        Toast.makeText(getContext(), "此功能仅支持北京和上海  其他城市暂不支持使用", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // A fresh loader per click, so loading flags never carry over between clicks.
                    new OnlineLoader(ServiceExclusiveActivity.this).execute();
                }


            }
        });
    }


    /**
     * Static and holding the activity and dialog views only through weak references, so a pending
     * request does not keep a finished activity alive.
     */
    private static class OnlineLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {
        /**
         * Both flags are read and written only inside synchronized (this) blocks.
         */
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private WeakReference<ServiceExclusiveActivity> mActivityRef;
        private FreeDialog mDialog;
        /**
         * Filled in the dialog's onCreate and cleared to null by notifyLoadEnd.
         */
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        public OnlineLoader(final ServiceExclusiveActivity supportActivity) {
            // loading, progress and end callbacks
            setFlagShow(7);
            this.mActivityRef = new WeakReference<ServiceExclusiveActivity>(supportActivity);
        }

        private ServiceExclusiveActivity getServiceExclusiveActivity() {
            return (this.mActivityRef == null) ? null : (this.mActivityRef.get());
        }

        /**
         * Throws while a load is running, returns quietly after a successful one, otherwise marks
         * loading and builds the dialog; load runs outside the lock.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) {
                    return;
                }

                mIsLoading = true;
            }

            load();
        }

        /**
         * Requires a load in progress. It records the outcome and detaches the dialog and view
         * references under the lock. It then dismisses the dialog outside the lock.
         */
        private void notifyLoadEnd(boolean ok) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }

                mIsLoadSuccess = ok;
                mIsLoading = false;
                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }

            final Dialog dismiss = dialog;
            if (dismiss.isShowing()) {
                dismiss.dismiss();
            }
        }

        /**
         * The request is sent from the dialog's onCreate, so it starts only once show() builds the
         * views, after the text and retry references are stored.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    final TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");

                    final View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    final View dialogBtnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);


                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // cancel() fires the OnCancelListener below, which ends the load as
                            // failed.
                            cancel();
                        }
                    });

                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startAssestApi();
                        }
                    });
                    startAssestApi();
                }
            };

            // Back key and outside touches are ignored, so the Cancel button is the only user path
            // that ends the dialog early.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    notifyLoadEnd(false);
                }
            });
            mDialog.show();
        }

        /**
         * api 请求独家委托信息
         */
        private void startAssestApi() {
            // Hidden for each attempt; only a network error shows it again.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            ServiceExclusiveActivity activity = getServiceExclusiveActivity();
            if (activity != null) {
                ServiceExclusiveApi api = new ServiceExclusiveApi(this);
                // Unlike the submit check, this passes false to getLoginUser.
                User user = activity.mData.getUserData().getLoginUser(false);
                String realName = user.realName;
                // An empty real name is replaced by the user name.
                if (EmptyUtil.isEmpty(user.realName))
                    realName = user.userName;
                api.setUserId(user.userId);
                api.setRealName(realName);
                api.setMobile(user.mobile);
                api.setHouseId(activity.mHouseID);
                api.setCityId(activity.mData.getCitySelectedId());
                api.setCityName(activity.mData.getCitySelected());
                // This loader receives the loading, progress and end callbacks.
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            ServiceExclusiveActivity activity = mActivityRef.get();
            // True only while the activity exists and reports itself available and notifyLoadEnd
            // has not yet cleared the dialog.
            return (activity != null && activity.isAvailable() && mDialog != null);
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> result, Exception e, SocketApiResponse.SARespFrom respFrom) {
            // A network error leaves the load open with the dialog showing. The user can retry,
            // which sends the request again, or cancel.
            if (ExceptionUtil.isNetworkException(e)) {
                final TextView textView = mDialogText.get();
                final View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                ServiceExclusiveActivity activity = getServiceExclusiveActivity();
                if (activity != null) {
                    // Status code 0 counts as success: the success screen opens and this activity
                    // finishes.
                    if (result != null && result.getStatusCode() == 0) {
                        Intent mIntent = new Intent(activity, ServiceExclusiveSuccessActivity.class);
                        activity.startActivity(mIntent);
                        activity.finish();

                    } else {
                        Toast.makeText(activity, "操作失败！", Toast.LENGTH_SHORT).show();
                    }
                    // The outcome passed is whether an exception occurred, not the status code. If
                    // the activity is gone, the load is not ended here.
                    notifyLoadEnd(e == null);
                }
            }

        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> result, Exception e, SocketApiResponse.SARespFrom respFrom) {
            final TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在执行操作...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> result, ProgressInfo info, Exception e, SocketApiResponse.SARespFrom respFrom) {
            final TextView textView = mDialogText.get();
            if (textView != null) {
                // Text changes only for a positive percentage; 42.5 shows "正在执行操作...42.5%", while
                // 0 keeps the earlier loading text.
                float p = info.getProgressPercent();
                if (p > 0) {
                    textView.setText("正在执行操作..." + p + "%");
                }
            }
        }
    }

}
