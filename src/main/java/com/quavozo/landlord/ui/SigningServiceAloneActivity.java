/*
 * Collects a name and mobile number, checks them locally, then submits them through
 * SigningServiceApi while a modal dialog shows progress. A click runs initDate, which hands valid
 * input to a new OnlineLoader; the loader opens the dialog, and the dialog's onCreate sends the
 * request. The UiCallback hooks then update the dialog text, offer a retry on network errors, or
 * open the success screen and finish this one. The loader holds the activity and dialog views only
 * through weak references, and its loading flags, guarded by its own lock, pair each execute with
 * exactly one notifyLoadEnd.
 */
package com.quavozo.landlord.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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
import support.vx.util.RegexUtil;
import support.vx.widget.FreeDialog;

public class SigningServiceAloneActivity extends SupportActivity {
    /**
     * Read only by startAssestApi, to fetch the logged-in user's id for the request.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;

    private EditText mName, mPhone;
    private View mSumit;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_signing_service_alone);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("签约及见证物业交割");
        mName = (EditText) findViewByID(R.id.nameEdit);
        mPhone = (EditText) findViewByID(R.id.phoneEdit);
        mSumit = findViewById(R.id.okBtn);
        mSumit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initDate();
            }
        });
    }

    /**
     * Checks run in a fixed order and the first failure shows a toast and sends nothing: empty
     * name, name over 10 characters, empty phone, then RegexUtil's mobile format check. For
     * example, an 11-character name stops at the second check even when the phone is empty.
     */
    private void initDate() {
        String name = mName.getText().toString();
        String phone = mPhone.getText().toString();
        if (EmptyUtil.isEmpty(name)) {
            Toast.makeText(getContext(), "您还未填写姓名", Toast.LENGTH_SHORT).show();
            return;
        } else if (name.length() > 10) {
            Toast.makeText(getContext(), "您填入的姓名不正确", Toast.LENGTH_SHORT).show();
            return;
        } else if (EmptyUtil.isEmpty(phone)) {
            Toast.makeText(getContext(), "您还未填写手机号", Toast.LENGTH_SHORT).show();
            return;
        } else if (!RegexUtil.isChineseMobilePhoneNumber(phone)) {
            Toast.makeText(getContext(), "手机号码格式不正确", Toast.LENGTH_LONG).show();
            return;
        }
        // A fresh loader per valid click means the success guard in execute applies to one
        // submission only.
        OnlineLoader loader = new OnlineLoader(this, name, phone);
        loader.execute();
    }

    /**
     * Serves both as the callback passed to SigningServiceApi and as its Available check.
     */
    private static class OnlineLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {

        private String name;
        private String phone;

        /**
         * mIsLoading is true from execute until notifyLoadEnd; mIsLoadSuccess keeps the last
         * outcome; both are touched only under synchronized(this).
         */
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        private FreeDialog mDialog;
        /**
         * Filled in the dialog's onCreate and set back to null by notifyLoadEnd.
         */
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private WeakReference<SigningServiceAloneActivity> mActivityRef;

        public OnlineLoader(SigningServiceAloneActivity supportActivity, String name, String phone) {
            setFlagShow(7);
            mActivityRef = new WeakReference<SigningServiceAloneActivity>(supportActivity);
            this.name = name;
            this.phone = phone;
        }

        private SigningServiceAloneActivity getSigningServiceAloneActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Throws IllegalAccessError if a load is still running and returns silently after a
         * successful one; otherwise it marks loading and calls load outside the lock.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                } else if (mIsLoadSuccess) {
                    return;
                } else {
                    mIsLoading = true;
                }
            }
            load();
        }

        /**
         * Calling this without a running load throws IllegalStateException. Clearing mDialog makes
         * isAvailable return false, and the captured dialog is dismissed outside the lock.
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

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        private void load() {
            // The request is not sent here but from onCreate, after the view references exist,
            // because startAssestApi reads mDialogBtnRetry. The cancel button calls Dialog.cancel,
            // which reaches the OnCancelListener below and ends the load as failed.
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
            // These block the back key and outside touches, so the only route to onCancel is the
            // explicit cancel() from the cancel button.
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
            // Retry stays hidden while a request is in flight; onShowEnd shows it again only after
            // a network error.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            SigningServiceAloneActivity activity = getSigningServiceAloneActivity();
            if (activity != null) {
                SigningServiceApi api = new SigningServiceApi(this);
                api.setUserId(activity.mData.getUserData().getLoginUser(false).userId);
                api.setUserName(name);
                api.setMobile(phone);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            SigningServiceAloneActivity activity = mActivityRef.get();
            // True only while the activity is still referenced and available and the dialog has
            // not been detached by notifyLoadEnd.
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> response, Exception ex, SocketApiResponse.SARespFrom from) {
            // On a network error the load is not ended: the dialog stays open with the error text
            // and a retry button, and a retry reuses this loader. Any other outcome ends the load.
            // A status code of 0 opens the success screen and finishes this activity, and any
            // other response shows a failure toast. The recorded result depends only on ex being
            // null, not on the status code.
            if (ExceptionUtil.isNetworkException(ex)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                SigningServiceAloneActivity activity = getSigningServiceAloneActivity();
                if (activity != null) {
                    if (response != null && response.getStatusCode() == 0) {
                        Intent intent = new Intent(activity, SigningServiceSuccessActivity.class);
                        activity.startActivity(intent);
                        activity.finish();
                    } else {
                        Toast.makeText(activity, "操作失败！", Toast.LENGTH_SHORT).show();
                    }
                    notifyLoadEnd(ex == null);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> response, Exception ex, SocketApiResponse.SARespFrom from) {
            // On a retry, this replaces the network error text with the in-progress text.
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在执行操作...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> response, ProgressInfo info, Exception ex, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                // A percent of 0 keeps the plain text; 42.5 would show the in-progress text
                // followed by 42.5%.
                float pgrPercent = info.getProgressPercent();
                if (pgrPercent > 0) {
                    textView.setText("正在执行操作..." + pgrPercent + "%");
                }
            }
        }
    }
}
