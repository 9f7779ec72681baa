/*
 * Shows one site message, fetched by id for the logged-in user, and lets that user delete it.
 * onCreate reads the id, wires the bar's delete button and sends the detail request. The detail
 * callback either fills the title, time and content, or puts a failure text in the title. Delete
 * goes through a confirmation dialog and then a delete request, whose callback finishes the screen
 * with RESULT_OK on success or shows a toast on failure. Both callbacks reach the activity through
 * weak references and do nothing once it is gone.
 */
package com.quavozo.landlord.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.UserMessageDeleteApi;
import com.quavozo.landlord.api.impl.UserMessageDetailApi;
import com.quavozo.landlord.api.impl.entity.SimpleResult;
import com.quavozo.landlord.api.impl.entity.User;
import com.quavozo.landlord.api.impl.entity.UserMessage;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.widget.FreeDialog;

/**
 * 站内信详情. Opened from the inbox and from the push notification with the extra
 * "user_message_id". The bar's delete button removes the message after a confirmation; the screen
 * then closes with RESULT_OK so the inbox reloads.
 */
public class UserMessageDetailActivity extends SupportActivity {
    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;
    /**
     * Set once in onCreateSupport and reused by the delete request; when the extra is absent it is
     * 0, and 0 is sent as the id.
     */
    private int mMessageId;

    private TextView mTitle;
    private TextView mCreateTime;
    private TextView mContent;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.user_message_detail_activity);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("消息详情");

        mMessageId = getIntent().getIntExtra("user_message_id", 0);

        mTitle = (TextView) findViewByID(R.id.title);
        mCreateTime = (TextView) findViewByID(R.id.createTime);
        mContent = (TextView) findViewByID(R.id.content);

        mSupportBar.findViewByID(R.id.supportBarDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });

        // When no user is returned, the detail request is skipped and the three text views keep
        // their layout text.
        User user = mData.getUserData().getLoginUser(true);
        if (user != null) {
            UserMessageDetailApi api = new UserMessageDetailApi(new WeakAvailable(this));
            api.setUserId(user.userId);
            api.setId(mMessageId);
            api.execute(new DetailApiCallback(this));
        }
    }

    /**
     * Expects a non-null message; the detail callback checks for null before calling.
     */
    private void showMessage(UserMessage message) {
        mTitle.setText(message.title);
        mCreateTime.setText(message.createTime);
        // Content that fails to parse as HTML shows as plain text.
        try {
            // Html.fromHtml turns markup such as <b> or <br> into styled text.
            mContent.setText(Html.fromHtml(message.content));
        } catch (Exception e) {
            mContent.setText(message.content);
        }
    }

    private void confirmDelete() {
        FreeDialog dialog = new FreeDialog(this, R.layout.user_message_detail_activity_delete_dialog) {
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
                        // The dialog is dismissed before the request starts, so the confirmation
                        // does not stay open while the delete runs.
                        dismiss();
                        delete();
                    }
                });
            }
        };
        // Touching outside closes the dialog the same way Cancel does, so nothing is deleted.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void delete() {
        // The user is read again here rather than kept from onCreate, so the id sent is that of
        // whoever is logged in at the moment of deletion. If there is no user, no request is sent
        // and no feedback is shown.
        User user = mData.getUserData().getLoginUser(true);
        if (user != null) {
            UserMessageDeleteApi api = new UserMessageDeleteApi(new WeakAvailable(this));
            api.setUserId(user.userId);
            api.setId(mMessageId);
            api.execute(new DeleteApiCallback(this));
        }
    }

    private static class DetailApiCallback extends ApiRequestSocketUiCallback.UiCallback<UserMessage> {
        private WeakObject<UserMessageDetailActivity> mActivity;

        public DetailApiCallback(UserMessageDetailActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        @Override
        protected void onShowLoading(ApiResponse<UserMessage> response, Exception error, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowProgress(ApiResponse<UserMessage> response, ProgressInfo progress, Exception error, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowEnd(ApiResponse<UserMessage> response, Exception error, SocketApiResponse.SARespFrom from) {
            UserMessageDetailActivity activity = mActivity == null ? null : mActivity.get();
            if (activity == null) {
                return;
            }
            UserMessage message = null;
            // A message is shown only from an ok response that has a non-null entity and result;
            // anything else falls through to the failure text.
            if (response != null && response.isOk() && response.getEntity() != null) {
                message = response.getEntity().result;
            }
            if (message != null) {
                activity.showMessage(message);
            } else {
                // Only the title changes on failure; the time and content views keep whatever they
                // held.
                activity.mTitle.setText("消息加载失败");
            }
        }
    }

    private static class DeleteApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
        private WeakObject<UserMessageDetailActivity> mActivity;

        public DeleteApiCallback(UserMessageDetailActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> response, Exception error, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> response, ProgressInfo progress, Exception error, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> response, Exception error, SocketApiResponse.SARespFrom from) {
            UserMessageDetailActivity activity = mActivity == null ? null : mActivity.get();
            if (activity == null) {
                return;
            }
            // Success depends only on isOk(); the SimpleResult body is not read.
            if (response != null && response.isOk()) {
                Toast.makeText(activity, "消息已删除", Toast.LENGTH_SHORT).show();
                // RESULT_OK is set only after a confirmed delete, so a caller sees RESULT_CANCELED
                // when the user leaves with Back.
                activity.setResult(RESULT_OK, new Intent());
                activity.finish();
            } else {
                // On failure the screen stays open, so the user can try again from the bar.
                Toast.makeText(activity, "删除失败~", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
