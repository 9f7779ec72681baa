/*
 * Collects a mobile number and password, checks that both are non-empty, and sends one login
 * request. The answer either stores the returned user and closes the screen with RESULT_OK, or
 * turns the button back on and shows an error. The last username held by the user data is filled
 * in on create. The register and reset-password screens are started for a result, and
 * onActivityResult only shows a hint when they come back with RESULT_OK. Each login builds a fresh
 * LoginApiAvailable, which writes its own tag into mLoginTag, so that field always points at the
 * newest request.
 */
package com.quavozo.landlord.ui;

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
import com.quavozo.landlord.api.impl.UserLoginApi;
import com.quavozo.landlord.api.impl.entity.User;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;

/**
 * 用户登录. Logs in with the mobile number and password; the user the server returns is kept in
 * UserData (which connects chat) and the screen closes with RESULT_OK. Links lead to register and
 * to reset the password.
 */
public class UserLoginActivity extends SupportActivity {
    /**
     * Request codes that onActivityResult uses to choose which hint to show, so the two values
     * must differ.
     */
    private static final int REQUEST_CODE_REGISTER = 1;
    private static final int REQUEST_CODE_RESET_PASSWORD = 2;

    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;
    private EditText mUserName;
    private EditText mUserPassword;
    private View mOkBtn;
    private TextView mOkTextBtn;
    // 登录请求 tag
    private Object mLoginTag;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_user_login);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("用户登录");

        mUserName = (EditText) findViewByID(R.id.userName);
        mUserPassword = (EditText) findViewByID(R.id.userPassword);
        mOkBtn = findViewByID(R.id.okBtn);
        mOkTextBtn = (TextView) findViewByID(R.id.okTextBtn);

        // 上次登录的用户名
        String lastUsername = mData.getUserData().getLastLoginUsername();
        // Only a non-empty saved name is filled in, so a first login leaves the field as the
        // layout defines it.
        if (!EmptyUtil.isEmpty(lastUsername)) {
            mUserName.setText(lastUsername);
        }

        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        findViewByID(R.id.registerBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserLoginActivity.this, UserRegisterActivity.class);
                startActivityForResult(intent, REQUEST_CODE_REGISTER);
            }
        });

        findViewByID(R.id.resetPasswordBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserLoginActivity.this, UserResetPasswordActivity.class);
                startActivityForResult(intent, REQUEST_CODE_RESET_PASSWORD);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A register or reset screen that returns any result other than RESULT_OK shows nothing,
        // and an unknown request code is ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_REGISTER) {
                Toast.makeText(this, "注册成功，请登录~", Toast.LENGTH_SHORT).show();
            } else if (requestCode == REQUEST_CODE_RESET_PASSWORD) {
                Toast.makeText(this, "请使用新密码登录~", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void login() {
        // Both fields are trimmed, so a password typed with leading or trailing spaces is sent
        // without them, and a value of only spaces counts as empty.
        String userName = mUserName.getText().toString().trim();
        if (EmptyUtil.isEmpty(userName)) {
            Toast.makeText(this, "需要输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        String password = mUserPassword.getText().toString().trim();
        if (EmptyUtil.isEmpty(password)) {
            Toast.makeText(this, "需要输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        // The button is disabled and relabelled before the request starts so another tap cannot
        // send a second login; only a failed result turns it back on, because success finishes the
        // screen.
        setButtonLogging(true);

        // Constructing LoginApiAvailable replaces mLoginTag, which makes the availability check of
        // any earlier request fail.
        UserLoginApi api = new UserLoginApi(new LoginApiAvailable(this));
        api.setUserName(userName);
        api.setPassword(password);
        api.execute(new LoginApiCallback(this));
    }

    private void setButtonLogging(boolean logging) {
        mOkBtn.setEnabled(!logging);
        mOkTextBtn.setText(logging ? "正在登录..." : "登录");
    }

    /**
     * Only the latest login request stays available.
     */
    private static class LoginApiAvailable extends WeakAvailable {
        private Object mLoginTag = new Object();

        public LoginApiAvailable(UserLoginActivity activity) {
            super(activity);
            // Writing this instance's tag into the activity marks it as the current request; the
            // next constructor overwrites the field.
            activity.mLoginTag = mLoginTag;
        }

        @Override
        public boolean isAvailable() {
            // True only while the base check passes, the activity is still reachable and its tag
            // is still this instance's. For example, after two quick logins A then B, A's check
            // compares A's tag with B's and returns false.
            boolean available = false;
            if (super.isAvailable()) {
                UserLoginActivity activity = (UserLoginActivity) getObject();
                available = (activity != null && activity.mLoginTag == mLoginTag);
            }
            return available;
        }
    }

    private static class LoginApiCallback extends ApiRequestSocketUiCallback.UiCallback<User> {
        /**
         * Held weakly so a pending request does not keep a closed screen alive; onShowEnd returns
         * early once the activity is gone.
         */
        private WeakObject<UserLoginActivity> mActivity;

        public LoginApiCallback(UserLoginActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        @Override
        protected void onShowLoading(ApiResponse<User> response, Exception error, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowProgress(ApiResponse<User> response, ProgressInfo progress, Exception error, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowEnd(ApiResponse<User> response, Exception error, SocketApiResponse.SARespFrom from) {
            UserLoginActivity activity = mActivity == null ? null : mActivity.get();
            if (activity == null) {
                return;
            }
            // A user is taken only from an ok response with a non-null entity; a null result
            // inside that entity also counts as failure.
            User user = null;
            if (response != null && response.isOk() && response.getEntity() != null) {
                user = response.getEntity().result;
            }
            if (user != null) {
                activity.mData.getUserData().setLoginUser(user);
                Toast.makeText(activity, "登录成功~", Toast.LENGTH_SHORT).show();
                // RESULT_OK with an empty intent tells the caller that started this screen for a
                // result that setLoginUser has just been called.
                activity.setResult(RESULT_OK, new Intent());
                activity.finish();
                return;
            }
            activity.setButtonLogging(false);
            // A non-null response that is not ok is treated as rejected credentials; a missing
            // response, or an ok one without a user, gets the generic failure message.
            if (response != null && !response.isOk()) {
                Toast.makeText(activity, "手机号或密码错误~", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, "登录失败~", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
