/*
 * Collects feedback text and a contact phone and sends them with FeedbackApi. onCreateSupport
 * prefills the phone field. submit checks the text, disables the button and starts the request.
 * FeedbackApiCallback then closes the page on success, or re-enables the button so the user can
 * try again.
 */
package com.quavozo.landlord.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.FeedbackApi;
import com.quavozo.landlord.api.impl.entity.SimpleResult;
import com.quavozo.landlord.api.impl.entity.User;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;

/**
 * 意见反馈. Sends the text with the logged-in user's name and guid; the contact phone defaults to
 * the user's mobile. Opened from More only when a user is logged in.
 */
public class FeedbackActivity extends SupportActivity {
    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;
    private EditText mContent;
    private EditText mPhone;
    private View mSubmit;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.feedback_activity);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("意见反馈");

        mContent = (EditText) findViewByID(R.id.detailEdit);
        mPhone = (EditText) findViewByID(R.id.phoneEdit);
        mSubmit = findViewByID(R.id.submit);

        // A null user here only skips the prefill; the page still opens.
        User user = mData.getUserData().getLoginUser(false);
        if (user != null && !EmptyUtil.isEmpty(user.mobile)) {
            mPhone.setText(user.mobile);
        }

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Trimmed, so text made only of spaces counts as empty and is refused.
        String content = mContent.getText().toString().trim();
        if (EmptyUtil.isEmpty(content)) {
            Toast.makeText(this, "请输入您的意见和建议", Toast.LENGTH_SHORT).show();
            return;
        }
        // Unlike the prefill, this asks with true. If no user comes back, submit stops before the
        // button is disabled, so it stays usable.
        User user = mData.getUserData().getLoginUser(true);
        if (user == null) {
            return;
        }
        // Disabled before the request so repeated taps cannot send the feedback twice; onShowEnd
        // turns it back on only after a failure.
        mSubmit.setEnabled(false);

        FeedbackApi api = new FeedbackApi(new WeakAvailable(this));
        api.setUsername(user.userName);
        api.setGuid(user.guid);
        // The phone is read at submit time, so whatever the user typed over the prefill is sent,
        // and it may be empty.
        api.setMobile(mPhone.getText().toString().trim());
        api.setContent(content);
        api.execute(new FeedbackApiCallback(this));
    }

    private static class FeedbackApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
        /**
         * get() returns null once the page is gone, and the result is then ignored.
         */
        private WeakObject<FeedbackActivity> mActivity;

        public FeedbackApiCallback(FeedbackActivity activity) {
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
            FeedbackActivity activity = mActivity == null ? null : mActivity.get();
            if (activity == null) {
                return;
            }
            // Success needs a non-null response with isOk true; an exception, a null response or a
            // not-ok status all take the failure branch.
            if (response != null && response.isOk()) {
                Toast.makeText(activity, "感谢您的反馈~", Toast.LENGTH_SHORT).show();
                activity.finish();
            } else {
                Toast.makeText(activity, "提交失败，请稍后再试~", Toast.LENGTH_SHORT).show();
                // As a nested class, the callback can reach the activity's private mSubmit
                // directly.
                activity.mSubmit.setEnabled(true);
            }
        }
    }
}
