/*
 * Collects a star rating and a text comment for the agent and demand whose ids arrive in the
 * launching intent, then submits them through EvaluationApi. A click on submit checks that the
 * text is not empty and starts an OnlineLoader. The loader shows a modal dialog, and the dialog's
 * onCreate sends the request. The API callbacks show progress in the dialog and offer a retry on
 * network errors. Other outcomes show a toast, finish the screen on a non-null response and end
 * the load. The loader holds the activity only weakly and guards its loading flags with its own
 * lock.
 */
package com.quavozo.landlord.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.EvaluationApi;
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

public class EvaluationActivity extends SupportActivity {

    private SupportBar mSupportBar;
    private RatingBar mBar;
    private TextView mContent;
    private Button mSubmit;

    /**
     * The ids come from the intent at creation. The rating and content strings are captured at
     * click time and read later by the loader in startAssestApi.
     */
    private String mId, mDemandId, mRatingStr, mContentStr;
    private MainData mainData = (MainData) MainData.getInstance();
    private User user;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        mDemandId = getIntent().getStringExtra("extra_buy_service_demand_id");
        mId = getIntent().getStringExtra("extra_buy_bargain_agent_id");
        setContentView(R.layout.activity_evaluation);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("评价砍价师");
        mContent = (TextView) findViewByID(R.id.content);
        mSubmit = (Button) findViewByID(R.id.submit);
        mBar = (RatingBar) findViewByID(R.id.Rating);
        // Read once at creation; startAssestApi dereferences userId, userName and mobile from it,
        // so it must be non-null by the time a request is sent.
        user = mainData.getUserData().getLoginUser(false);

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Float-to-string concatenation, so 3.5 stars becomes "3.5" and 4 stars becomes
                // "4.0".
                mRatingStr = mBar.getRating() + "";
                mContentStr = mContent.getText().toString();
                // Only the text is validated; any rating, including zero, is sent as is.
                if (EmptyUtil.isEmpty(mContentStr)) {
                    Toast.makeText(getContext(), "请输入评价内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                new OnlineLoader(EvaluationActivity.this).execute();
            }
        });
    }

    /**
     * Runs one submission: dialog lifecycle, request and result handling.
     */
    private static class OnlineLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {
        private WeakReference<EvaluationActivity> mActivityRef;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private boolean mIsLoadSuccess;
        private boolean mIsLoading;

        public OnlineLoader(EvaluationActivity activity) {
            super.setFlagShow(7);
            mActivityRef = new WeakReference<EvaluationActivity>(activity);
        }

        private EvaluationActivity getEvaluationActivity() {
            return (mActivityRef == null ? null : mActivityRef.get());
        }

        /**
         * Throws if a load is already in flight, returns silently after an earlier success, and
         * otherwise marks loading under the lock before calling load outside it.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) return;
                mIsLoading = true;
            }
            load();
        }

        /**
         * Allowed only while loading. It records the outcome, so a later execute on this instance
         * does nothing after success. It clears the dialog references under the lock and dismisses
         * outside it.
         */
        private void notifyLoadEnd(boolean isSuccess) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) throw new IllegalStateException("已经加载结束或者尚未开始");
                mIsLoadSuccess = isSuccess;
                mIsLoading = false;
                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (dialog.isShowing()) dialog.dismiss();
        }

        private void load() {
            // onCreate runs when show() is called below, so the first request starts only after
            // the dialog is on screen and its views are bound.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    // These must be set before startAssestApi runs, since it dereferences
                    // mDialogBtnRetry without a null check.
                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // cancel() still fires the cancel listener set below, ending the load
                            // as failed even though the dialog is not cancelable by back or touch.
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
            // Back key and outside touches cannot close the dialog; the Cancel button is the only
            // user exit.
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
            // Retry stays hidden while a request runs and is shown again by onShowEnd on a network
            // error.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            EvaluationActivity activity = getEvaluationActivity();
            if (activity == null) return;
            EvaluationApi api = new EvaluationApi(this);
            api.setUserId(activity.user.userId);
            api.setUserName(activity.user.userName);
            api.setMobile(activity.user.mobile);
            api.setBargainAgentId(activity.mId);
            api.setDemandId(activity.mDemandId);
            api.setCommentContent(activity.mContentStr);
            api.setStarsLevel(activity.mRatingStr);
            // The loader itself is handed to the API; its onShow methods below handle the
            // request's stages.
            api.execute(this);
        }

        @Override
        public boolean isAvailable() {
            EvaluationActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> response, Exception e, SocketApiResponse.SARespFrom sarespFrom) {
            TextView dialogText = mDialogText.get();
            if (dialogText != null) {
                dialogText.setText("正在执行操作...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> response, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom sarespFrom) {
            TextView dialogText = mDialogText.get();
            if (dialogText != null) {
                float percent = progressInfo.getProgressPercent();
                // A percent of 42.5 shows "正在执行操作...42.5%"; zero or less leaves the plain loading
                // text.
                if (percent > 0) {
                    dialogText.setText("正在执行操作..." + percent + "%");
                }
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> response, Exception e, SocketApiResponse.SARespFrom sarespFrom) {
            // On a network error the load stays open and the dialog remains, so retry can send
            // again through the same loader.
            if (ExceptionUtil.isNetworkException(e)) {
                TextView dialogText = mDialogText.get();
                View dialogBtnRetry = mDialogBtnRetry.get();
                if (dialogText != null && dialogBtnRetry != null) {
                    dialogText.setText("网络错误\n解决问题后点击重试");
                    dialogBtnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                EvaluationActivity activity = getEvaluationActivity();
                if (activity != null) {
                    // Success is judged by a non-null response: toast and finish. A null response
                    // only shows the failure toast, leaving the screen open.
                    if (response != null) {
                        Toast.makeText(activity, "操作成功！", Toast.LENGTH_SHORT).show();
                        activity.finish();
                    } else {
                        Toast.makeText(activity, "操作失败！", Toast.LENGTH_SHORT).show();
                    }
                    // The recorded outcome comes from the exception being null, not from the
                    // response check above; this runs only while the activity is still referenced.
                    notifyLoadEnd(e == null);
                }
            }
        }
    }

}
