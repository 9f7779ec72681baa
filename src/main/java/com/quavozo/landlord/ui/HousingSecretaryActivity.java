/*
 * Lets a logged-in VIP user pick a helper sex and apply for a landlord helper, either for a given
 * house or by first choosing houses on another screen. The radio group writes the sex code into
 * mSex, onResume refreshes isVip from the logged-in user, and the "house_id" extra in mHouseId
 * decides the path taken on submit. With a house id, OnlineLoader shows a dialog whose onCreate
 * sends the request, updates its text from the request callbacks, offers retry on network errors
 * and otherwise ends the load. The order of calls is execute, load, the dialog's onCreate,
 * startAssestApi, the callbacks, then notifyLoadEnd.
 */
package com.quavozo.landlord.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.HousingSecretaryApi;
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

/** 申请房东小帮手 */
public class HousingSecretaryActivity extends SupportActivity {

    private SupportBar mSupportBar;
    private View mSubmit;
    private RadioGroup mGroup;
    /**
     * Sex code "0", "1" or "2" set by the radio group; it stays null until a button is checked,
     * and submitting is refused while it is empty.
     */
    private String mSex;
    private TextView mOpenVip;
    /**
     * Set in onResume from the logged-in user's isVip field; the submit button reads it to decide
     * between applying and showing the VIP-only toast.
     */
    private boolean isVip;
    private User mUser;

    private MainData mData = (MainData) MainData.getInstance();
    /**
     * When empty, submit forwards the sex to the house selection screen; when present, it applies
     * for this house directly.
     */
    private String mHouseId;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        mHouseId = getIntent().getStringExtra("house_id");
        setContentView(R.layout.activity_housing_secretary);
        mSubmit = findViewByID(R.id.submit);
        mGroup = (RadioGroup) findViewByID(R.id.radio);
        mOpenVip = (TextView) findViewByID(R.id.openVip);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("申请房东小帮手");
        mOpenVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HousingSecretaryActivity.this, AddVipActivity.class);
                startActivity(intent);
            }
        });
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null user means no one is logged in, and the click then does nothing further
                // here.
                User loginUser = mData.getUserData().getLoginUser(true); //进入前验证登录
                if(loginUser != null){
                    if (isVip) {
                        startActivitys();
                    } else {
                        Toast.makeText(getContext(),"此功能为vip专属服务，您不是vip",Toast.LENGTH_SHORT).show();    //非VIP状态提示开通
                    }
                }
            }

            private void startActivitys() {
                if (EmptyUtil.isEmpty(mSex)) {
                    Toast.makeText(getContext(), "请选择秘书性别", Toast.LENGTH_SHORT).show();
                } else{
                    // Without a house id the sex is handed to HousingSecretarySelectActivity as
                    // "extra_housing_sex" and this screen closes; with one the application is sent
                    // from here.
                    if (EmptyUtil.isEmpty(mHouseId)) {
                        Intent intent = new Intent(HousingSecretaryActivity.this, HousingSecretarySelectActivity.class);
                        intent.putExtra("extra_housing_sex", mSex);
                        startActivity(intent);
                        finish();
                    } else {
                        // Each click builds a new loader, so the busy guard in execute only covers
                        // repeated calls on the same instance.
                        new OnlineLoader(HousingSecretaryActivity.this).execute();
                    }
                }
            }

        });
        mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the three buttons to "0", "1" and "2"; any other id leaves mSex as it was.
                switch (checkedId) {
                    case R.id.radioBtn1:
                        mSex = "0";
                        break;
                    case R.id.radioBtn2:
                        mSex = "1";
                        break;
                    case R.id.radioBtn3:
                        mSex = "2";
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, so coming back from AddVipActivity picks up a changed VIP
        // state. The VIP value is compared as the string "1".
        mUser = mData.getUserData().getLoginUser(false);
        if (!EmptyUtil.isEmpty(mUser) && mUser.isVip.equals("1")) {
            isVip = true;
        }
    }

    /**
     * Runs one application request behind a modal dialog. It holds the activity weakly and also
     * acts as the request's availability check, so results stop arriving once the activity or the
     * dialog is gone.
     */
    private static class OnlineLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {

        private WeakReference<HousingSecretaryActivity> mActivityRef;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        /**
         * Both flags are read and written only inside synchronized(this), in execute and
         * notifyLoadEnd.
         */
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;

        public OnlineLoader(HousingSecretaryActivity activity) {
            setFlagShow(7);
            mActivityRef = new WeakReference<HousingSecretaryActivity>(activity);
        }

        private HousingSecretaryActivity getHousingSecretaryActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Throws IllegalAccessError if a load is already running and returns quietly after an
         * earlier success. Otherwise it marks the loader as loading under the lock and calls load
         * outside it.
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
         * May only be called while loading, or it throws IllegalStateException. It records the
         * outcome and clears the dialog references under the lock, then dismisses the dialog
         * outside the lock.
         */
        private void notifyLoadEnd(boolean success) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }

                mIsLoadSuccess = success;
                mIsLoading = false;
                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }

            // After the cancel button the dialog is already closed, so it is dismissed only if it
            // still shows.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

        }

        /**
         * The first request is sent from the dialog's onCreate, so nothing goes out until show()
         * creates the dialog.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    final View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    final View dialogBtnRetry = findViewByID(R.id.btnOk);

                    // Kept weakly so the request callbacks can update the text and the retry
                    // button while the dialog exists.
                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // cancel() fires the OnCancelListener set below, which ends the load
                            // as failed.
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
            // The back key and outside touches cannot close the dialog; only the cancel button
            // ends it before a result arrives.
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

        /**
         * Hides retry while a request is in flight, then fills the request from the logged-in
         * user, the activity's house id and sex, and the selected city. An empty realName falls
         * back to userName.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            HousingSecretaryActivity activity = getHousingSecretaryActivity();
            if (activity != null) {
                HousingSecretaryApi api = new HousingSecretaryApi(this);
                User user = activity.mData.getUserData().getLoginUser(false);
                String name = user.realName;
                if (EmptyUtil.isEmpty(name)) {
                    name = user.userName;
                }
                api.setUserId(user.userId);
                api.setUserName(name);
                api.setMobile(user.mobile);
                api.setHouseId(activity.mHouseId);
                api.setCityId(activity.mData.getCitySelectedId());
                api.setCityName(activity.mData.getCitySelected());
                api.setAssistantSex(activity.mSex);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            HousingSecretaryActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView dialogText = mDialogText.get();
            if (dialogText != null) {
                dialogText.setText("正在执行操作...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> result, ProgressInfo progressInfo, Exception exception,
                                      SocketApiResponse.SARespFrom from) {
            TextView dialogText = mDialogText.get();
            if (dialogText != null) {
                // Only a positive percent replaces the text; for example 42.5 shows
                // "正在执行操作...42.5%", while 0 keeps the plain loading text.
                float p = progressInfo.getProgressPercent();
                if (p > 0) {
                    dialogText.setText("正在执行操作..." + p + "%");
                }
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // On a network error the dialog stays open with the retry button shown, and the load
            // remains in progress so retry can send again.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView dialogText = mDialogText.get();
                View dialogBtnRetry = mDialogBtnRetry.get();
                if (dialogText != null && dialogBtnRetry != null) {
                    dialogText.setText("网络错误\n解决问题后点击重试");
                    dialogBtnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                HousingSecretaryActivity activity = getHousingSecretaryActivity();
                if (activity != null) {
                    // Status code 0 opens the success screen and closes this one; any other result
                    // shows the toast.
                    if (result != null && result.getStatusCode() == 0){
                        // 申请成功
                        Intent intent = new Intent(activity,HousingSecretarySuccessActivity.class);
                        activity.startActivity(intent);
                        activity.finish();
                    }else{
                        Toast.makeText(activity, "此房源已 开通房东小帮手！", Toast.LENGTH_SHORT).show();
                    }
                    // The load counts as successful when no exception came back, whatever the
                    // status code.
                    notifyLoadEnd(exception == null);
                }
            }
        }

    }

}
