/*
 * Shows the consultation list screen, where tapping the service text asks the server for a
 * customer-service user through SelectKyjServiceLoader. The request runs behind a modal dialog
 * that offers retry on network errors. When a User comes back, createDussion opens a RongIM
 * discussion named "客服" between the login user and that service user. The loader follows the same
 * load, end and retry states as ChatInfoActivity's HouseDetailLoader.
 */
package com.quavozo.landlord.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.SelectKyjServiceApi;
import com.quavozo.landlord.api.impl.entity.User;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;
import com.quavozo.landlord.util.RongIMUtil;

import java.lang.ref.WeakReference;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

public class ChatListActivity extends SupportActivity {
    private SupportBar mSupportBar;

    private MainData mData = (MainData) MainData.getInstance();

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_chat_list);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("咨询房源列表");

        findViewByID(R.id.serviceText).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap builds a new loader, so the loader's single-load guard covers
                        // only that tap's request.
                        new SelectKyjServiceLoader(ChatListActivity.this).execute();
                    }
                }
        );
    }

    /**
     * Needs a login user from getLoginUser(true); if it is null, no discussion is created. The
     * service side is the user id returned by the server.
     */
    private void createDussion(User user) {

        User loginUser = mData.getUserData().getLoginUser(true);
        if (loginUser != null) {
            String tenantUserId = loginUser.userId;
            String serviceUserId = user.userId;

            RongIMUtil.createDiscussion(this, null, "客服", null, tenantUserId, serviceUserId);
        }
    }

    /**
     * Fetches one service User while a modal dialog is showing. The load flags are guarded by
     * synchronized(this), and the activity and dialog views are held weakly.
     */
    private static class SelectKyjServiceLoader extends ApiRequestSocketUiCallback.UiCallback<User> implements Available {
        private WeakReference<ChatListActivity> mActivityRef;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        public SelectKyjServiceLoader(ChatListActivity supportActivity) {
            setFlagShow(7);
            mActivityRef = new WeakReference<ChatListActivity>(supportActivity);
        }

        private ChatListActivity getChatListActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Calling this while loading throws IllegalAccessError. After success it returns at once,
         * and after a failed load it starts again.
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
         * Ends the load and clears the dialog references under the lock, which makes isAvailable
         * false, then dismisses outside it. It throws if no load is running.
         */
        private void notifyLoadEnd(boolean isSuccess) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = isSuccess;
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

        /**
         * Back and outside taps are ignored, while Cancel goes through cancel() to
         * notifyLoadEnd(false). The request starts from the dialog's onCreate.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");

                    TextView dialogTitle = (TextView) findViewByID(R.id.title);
                    dialogTitle.setText("提示");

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
         * Hides retry, then asks for a service user on behalf of the login user; if the activity
         * is gone, nothing is sent.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);

            ChatListActivity activity = getChatListActivity();
            if (activity != null) {
                SelectKyjServiceApi api = new SelectKyjServiceApi(this);
                api.setUserId(activity.mData.getUserData().getLoginUser(false).userId);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            ChatListActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        /**
         * A network error leaves the dialog open with retry. Otherwise an OK result is checked
         * first, then status -3021 ("没有在线客服") and -3022 ("客服繁忙"), and anything else shows "连接失败！".
         * An OK result whose User is null shows no toast and creates no discussion. The load ends
         * with success meaning e == null.
         */
        @Override
        protected void onShowEnd(ApiResponse<User> result, Exception e, SocketApiResponse.SARespFrom from) {
            if (ExceptionUtil.isNetworkException(e)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("SelectKyjServiceLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                ChatListActivity activity = getChatListActivity();
                if (activity != null) {

                    if (result != null && result.isOk()) {
                        ApiResponse.Entity<User> entity = result.getEntity();
                        if (entity != null) {
                            User user = entity.result;
                            if (user != null) {
                                activity.createDussion(user);
                                Toast.makeText(activity, "连接成功！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(activity, "连接失败！", Toast.LENGTH_SHORT).show();
                        }
                    } else if (result != null && (result.getStatusCode() == -3021)) {
                        Toast.makeText(activity, "没有在线客服", Toast.LENGTH_SHORT).show();
                    } else if (result != null && (result.getStatusCode() == -3022)) {
                        Toast.makeText(activity, "客服繁忙", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "连接失败！", Toast.LENGTH_SHORT).show();
                    }

                    notifyLoadEnd(e == null ? true : false);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<User> result, Exception e, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在连接客服...");
            } else {
                Logx.e("SelectKyjServiceLoader onShowLoading textView is null");
            }
        }

        /**
         * Only positive percents are shown; for example, 40.0 gives "正在连接客服...40.0%".
         */
        @Override
        protected void onShowProgress(ApiResponse<User> result, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                float percent = progressInfo.getProgressPercent();
                if (percent > 0) {
                    textView.setText("正在连接客服..." + percent + "%");
                }
            } else {
                Logx.e("SelectKyjServiceLoader onShowProgress textView is null");
            }
        }
    }
}
