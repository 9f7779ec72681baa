/*
 * Runs a password-reset screen where the user enters an image code built and checked on the
 * device, a phone number, an SMS code and a new password, then submits them. RegisterInfoView
 * binds the widgets and text watchers, RegisterInfo validates the fields and copies them into its
 * own fields, and register() sends those copies through ResetPasswordApi. Each SMS-code or reset
 * request gets a fresh tag object stored on the activity, and its Available wrapper reports the
 * request as live only while the activity still holds that same tag. Callbacks hold the activity
 * weakly and update the view or finish the screen when a request ends.
 */
package com.quavozo.landlord.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.ResetPasswordApi;
import com.quavozo.landlord.api.impl.SmsCodeApi;
import com.quavozo.landlord.api.impl.entity.SimpleResult;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.IvCode;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;
import support.vx.util.RegexUtil;

/**
 * Title: UserResetPasswordActivity
 * <p/>
 * Description: 重置密码
 */
@SuppressWarnings("all")
public class UserResetPasswordActivity extends SupportActivity {
    /**
     * Always the activity itself; inner classes use it to show toasts and load the refresh
     * animation.
     */
    private Context mContext;
    private RegisterInfoView mRegisterInfoView;
    private RegisterInfo mRegisterInfo;
    private SupportBar mSupportBar;
    // 验证码
    private IvCode mIvCodeInstance;

    // 显示密码的标志
    private boolean mDisplayPasswordTag;
    // 显示密码
    private ImageView mDisplayPassword;
    // 重新输入密码的点击按钮
    private ImageView mDeletePassword;
    // 重置密码请求 tag
    private Object mRegisterTag;
    // 获取短信验证码请求 tag
    private Object mGetSmsCodeTag;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        mContext = this;
        // Must run before RegisterInfoView is built, because its constructor looks up every widget
        // in this layout.
        setContentView(R.layout.activity_user_reset_password);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("找回密码");

        // The constructor wires all listeners, starts the first image-code load and greys out the
        // confirm button.
        mRegisterInfoView = new RegisterInfoView(this);
        // Assigned after the view wrapper, so the wrapper's watchers and click handlers must not
        // run before this line; they only dereference it in response to later user input.
        mRegisterInfo = new RegisterInfo();
    }

    /**
     * Precondition: RegisterInfo.finish() has just returned true, since the request is built from
     * the copies it stored, not from the live EditText contents.
     */
    private void register() {
        // Creating the Available replaces mRegisterTag on the activity, so any earlier reset
        // request still in flight stops reporting itself available.
        ResetPasswordApi resetPasswordApi = new ResetPasswordApi(new ResetPasswordApiAvailable(this));
        resetPasswordApi.setMobile(mRegisterInfo.mPhoneNumber);
        resetPasswordApi.setPassword(mRegisterInfo.mPassword);
        resetPasswordApi.setSafeCode(mRegisterInfo.mSmsCode);
        resetPasswordApi.execute(new ResetPasswordApiCallback(this));
    }

    // /////////////////////////////////////////////////////////////////////////////
    // 重置密码API
    private static class ResetPasswordApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
        /**
         * Weak reference, so a pending request does not keep a closed activity alive.
         */
        private WeakObject<UserResetPasswordActivity> mActivity;

        public ResetPasswordApiCallback(UserResetPasswordActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        /**
         * Returns null when no reference was stored or the activity has been collected; callers
         * must then do nothing.
         */
        private UserResetPasswordActivity getUpdatePhoneNumberActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> response, Exception error, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> response, ProgressInfo progress, Exception error, SocketApiResponse.SARespFrom from) {

        }

        /**
         * A status code of 0 counts as success; a null response or any other code counts as
         * failure.
         */
        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> response, Exception error, SocketApiResponse.SARespFrom from) {
            UserResetPasswordActivity activity = getUpdatePhoneNumberActivity();
            if (activity == null) {
                return;
            }
            if (response != null && response.getStatusCode() == 0) {
                Intent intent = new Intent();
                // The result is set before finish() so the calling screen receives RESULT_OK with
                // an empty intent.
                activity.setResult(RESULT_OK, intent);
                activity.finish();
                Toast.makeText(activity, "密码重置成功~", Toast.LENGTH_SHORT).show();
            } else {
                // Both branches show the same toast and restore the confirm button and its label,
                // undoing the disabled look and progress text set by the confirm click.
                if (error != null) {
                    Toast.makeText(activity, "密码重置失败~", Toast.LENGTH_SHORT).show();
                    activity.mRegisterInfoView.setButtonEnabled();
                    activity.mRegisterInfoView.mOkTextBtn.setText("确认");
                } else {
                    Toast.makeText(activity, "密码重置失败~", Toast.LENGTH_SHORT).show();
                    activity.mRegisterInfoView.setButtonEnabled();
                    activity.mRegisterInfoView.mOkTextBtn.setText("确认");
                }
            }
        }
    }

    private static class ResetPasswordApiAvailable extends WeakAvailable {
        /**
         * A new identity object per request; only reference equality with the activity's field
         * matters.
         */
        private Object mRegisterTag = new Object();

        public ResetPasswordApiAvailable(UserResetPasswordActivity activity) {
            super(activity);
            // Writes this request's tag onto the activity, which marks it as the current reset
            // request.
            activity.mRegisterTag = mRegisterTag;
        }

        @Override
        public boolean isAvailable() {
            boolean available = false;
            if (super.isAvailable()) {
                UserResetPasswordActivity activity = (UserResetPasswordActivity) getObject();
                // Available only if the base check passes, the activity is still reachable, and no
                // newer reset request has replaced the tag.
                if (activity != null && mRegisterTag == activity.mRegisterTag) {
                    available = true;
                }
            }
            return available;
        }
    }
    // /////////////////////////////////////////////////////////////////////////////

    // 加载验证码图片
    private void loadIvCode() {
        // The code bitmap is built on the background handler, then handed to the UI handler with a
        // 1000 ms delay, so the refresh icon keeps spinning for at least a second.
        mHandlerBackground.post(new Runnable() {
            @Override
            public void run() {
                IvCode.Builder ivCodeBuilder = new IvCode.Builder();
                ivCodeBuilder.setBackgroundColor(getResources().getColor(R.color.ivcode_background));
                ivCodeBuilder.setTextColor(getResources().getColor(R.color.ivcode_text));
                final IvCode ivCode = ivCodeBuilder.build();
                mHandlerUi.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setIvCode(ivCode);
                    }
                }, 1000);
            }
        });
    }

    // 设置ivCode
    private void setIvCode(final IvCode ivCode) {
        // Runs on the UI handler; stores the code whose text isIvCodeInputOK later compares
        // against.
        Logx.d("setIvCode w:%s,h:%s,text:%s", ivCode.getWidth(), ivCode.getHeight(), ivCode.getText());
        mIvCodeInstance = ivCode;
        mRegisterInfoView.mIvCodeImage.setImageBitmap(ivCode.getBitmap());
        // Clearing the flag lets the refresh button start another load; while it is true, further
        // refresh clicks are ignored.
        mRegisterInfoView.mIsRefresh = false;
        mRegisterInfoView.mRefreshIvCodeImage.clearAnimation();
    }

    // 验证码是否输入正确
    private boolean isIvCodeInputOK() {
        // Returns false until a code has finished loading, whatever the user typed.
        boolean isok = false;
        if (mIvCodeInstance == null) {
            isok = false;
        } else {
            String ivCodeInput = mRegisterInfoView.mIvCode.getText().toString().trim();
            // Trimmed input is compared ignoring case, so "ab3k" matches a code whose text is
            // "AB3K".
            isok = mIvCodeInstance.getText().equalsIgnoreCase(ivCodeInput);
        }
        return isok;
    }

    // 获取短信验证码
    private void getSmsCode() {
        // Only the untrimmed length is checked here (exactly 11 characters); the stricter
        // mobile-number check happens in RegisterInfo.finish().
        String username = mRegisterInfoView.mPhoneNumber.getText().toString();
        if (EmptyUtil.isEmpty(username) || username.length() != 11) {
            Toast.makeText(getApplicationContext(), "手机号格式错误", Toast.LENGTH_SHORT).show();
            return;
        }
        // The countdown and the disabled button start before the request is sent, so a failed
        // request still leaves the button locked until the countdown ends.
        new GetSmsCodeTextCounter().restart();
        mRegisterInfoView.mGetSmsCodeBtn.setEnabled(false);
        Toast.makeText(getApplicationContext(), "正在获取短信校验码", Toast.LENGTH_SHORT).show();
        // The new Available replaces mGetSmsCodeTag, so callbacks of an older SMS request stop
        // being treated as current.
        SmsCodeApi getSmsCode = new SmsCodeApi(new GetSmsCodeApiAvailable(this));
        getSmsCode.setMobile(username);

        getSmsCode.setSendType("CODE_RESET_PWD");
        getSmsCode.execute(new GetSmsCodeApiCallback(this));
    }

    // /////////////////////////////////////////////////////////////////////////////
    // 获取短信校验码
    private static class GetSmsCodeApiAvailable extends WeakAvailable {
        /**
         * A new identity object per SMS request; only reference equality with the activity's field
         * matters.
         */
        private Object mGetSmsCodeTag = new Object();

        public GetSmsCodeApiAvailable(UserResetPasswordActivity activity) {
            super(activity);
            activity.mGetSmsCodeTag = mGetSmsCodeTag;
        }

        @Override
        public boolean isAvailable() {
            boolean available = false;
            if (super.isAvailable()) {
                UserResetPasswordActivity activity = (UserResetPasswordActivity) getObject();
                // Same pattern as the reset request: live only while the activity still holds this
                // exact tag.
                if (activity != null && mGetSmsCodeTag == activity.mGetSmsCodeTag) {
                    available = true;
                }
            }
            return available;
        }
    }

    // 获取短信校验码
    private static class GetSmsCodeApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {

        private WeakObject<UserResetPasswordActivity> mActivity;

        public GetSmsCodeApiCallback(UserResetPasswordActivity activity) {
            // Weak reference so the pending SMS request does not keep the activity alive.
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        private UserResetPasswordActivity getUpdatePhoneNumberActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> response, Exception error, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> response, ProgressInfo progress, Exception error, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> response, Exception error, SocketApiResponse.SARespFrom from) {
            UserResetPasswordActivity activity = getUpdatePhoneNumberActivity();
            if (activity == null) {
                return;
            }
            // Only failures are reported: an exception gives one toast, a null response or
            // non-zero status with no exception gives another; success shows nothing because the
            // countdown already runs.
            if (response == null || response.getStatusCode() != 0) {
                if (error != null) {
                    Toast.makeText(activity, "获取数据异常~", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "获取数据失败~", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    /**
     * 这是一个倒计时器
     */
    private class GetSmsCodeTextCounter implements Runnable {
        /**
         * 3 * 60 * 1000 = 180000 ms, matching the "180" shown on the first label.
         */
        private final long mMaxTime = 3 * 60 * 1000;
        private long mStartTime;

        /**
         * The label is set at once and the first tick runs one second later; each call to
         * getSmsCode creates a new counter instance.
         */
        public void restart() {
            mStartTime = System.currentTimeMillis();
            mRegisterInfoView.mGetSmsCodeBtn.setEnabled(false);
            String btnText = "(180秒)重新获取";
            mRegisterInfoView.mGetSmsCodeBtnText.setText(btnText);
            mHandlerUi.postDelayed(this, 1000);
        }

        @Override
        public void run() {
            System.out.println("GetSmsCodeTextCounter " + UserResetPasswordActivity.this);
            // Elapsed time comes from the wall clock, not from counting ticks, so late ticks still
            // show the right value: at 45500 ms elapsed, (180000 - 45500) / 1000 truncates to 134
            // seconds.
            long timeInterval = System.currentTimeMillis() - mStartTime;
            if (timeInterval < mMaxTime) {
                String btnText = "(" + ((mMaxTime - timeInterval) / 1000) + "秒)重新获取";
                mRegisterInfoView.mGetSmsCodeBtnText.setText(btnText);
                // Reposts itself each second until 180000 ms have passed.
                mHandlerUi.postDelayed(this, 1000);
            } else {
                // Final tick: no repost, so the loop ends here and the button becomes usable
                // again.
                mRegisterInfoView.mGetSmsCodeBtn.setEnabled(true);
                mRegisterInfoView.mGetSmsCodeBtnText.setText("重新获取");
            }
        }
    }

    private class RegisterInfo {
        /**
         * These fields hold the last values that passed validation; register() reads them.
         */
        private String mIvCode;
        private String mPhoneNumber;
        private String mSmsCode;
        private String mPassword;

        /**
         * Checks fields in a fixed order (image code present, image code matches, phone number,
         * SMS code, password) and stops at the first failure with a toast, so typing can trigger a
         * toast for an earlier field.
         */
        private boolean finish() {
            // 确认数据是否输入有误
            final String icCode = mRegisterInfoView.mIvCode.getText().toString().trim();
            if (EmptyUtil.isEmpty(icCode)) {
                showToast("校验码不能为空");
                return false;
            }
            if (!isIvCodeInputOK()) {
                // A wrong code keeps the code image visible and the refresh button clickable so
                // the user can load a new one.
                mRegisterInfoView.setIvCodeShow();
                mRegisterInfo.showToast("校验码输入有误");
                return false;
            }
            // Once the code matches, the image is hidden and the refresh icon is swapped and made
            // unclickable.
            mRegisterInfoView.setIvCodeHide();
            final String phoneNumber = mRegisterInfoView.mPhoneNumber.getText().toString().trim();
            // The trimmed text must pass the regex check, which is stricter than the length-only
            // check in getSmsCode().
            if (!RegexUtil.isChineseMobilePhoneNumber(phoneNumber)) {
                showToast("手机号格式输入有误");
                return false;
            }
            final String smsCode = mRegisterInfoView.mSmsCode.getText().toString().trim();
            if (EmptyUtil.isEmpty(smsCode)) {
                showToast("验证码不能为空");
                return false;
            }
            final String userPassword = mRegisterInfoView.mUserPassword.getText().toString().trim();
            if (EmptyUtil.isEmpty(userPassword)) {
                showToast("密码不能为空");
                return false;
            }
            // Runs only when every check passed; see setButtonEnabled for what it changes on the
            // button.
            mRegisterInfoView.setButtonEnabled();
            mIvCode = icCode;
            mPhoneNumber = phoneNumber;
            mSmsCode = smsCode;
            mPassword = userPassword;
            return true;
        }

        /**
         * Empty or null messages are silently skipped.
         */
        private void showToast(String msg) {
            if (!EmptyUtil.isEmpty(msg)) {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Looks up widgets through the outer activity and installs every listener in its constructor;
     * it also assigns the outer mDeletePassword and mDisplayPassword fields.
     */
    private class RegisterInfoView {
        private EditText mIvCode;
        private ImageView mIvCodeImage;
        private ImageView mRefreshIvCodeImage;
        private EditText mPhoneNumber;
        private EditText mSmsCode;
        private EditText mUserPassword;

        private boolean mIsRefresh = false;
        private View mGetSmsCodeBtn;
        private TextView mGetSmsCodeBtnText;

        private View mOkBtn;
        private TextView mOkTextBtn;


        public RegisterInfoView(SupportActivity activity) {
            mIvCode = (EditText) findViewByID(R.id.ivCodeEdit);
            mPhoneNumber = (EditText) findViewByID(R.id.phoneNumberEdit);
            mSmsCode = (EditText) findViewByID(R.id.smsCodeEdit);
            mIvCodeImage = (ImageView) findViewByID(R.id.ivCodeImage);
            mRefreshIvCodeImage = (ImageView) findViewByID(R.id.refreshCodeImage);
            mUserPassword = (EditText) findViewByID(R.id.userPassword);
            mDeletePassword = (ImageView) findViewByID(R.id.deletePassword);
            mDisplayPassword = (ImageView) findViewByID(R.id.displayPassword);
            mOkBtn = findViewByID(R.id.okBtn);
            mOkTextBtn = (TextView) findViewByID(R.id.okTextBtn);
            mGetSmsCodeBtn = findViewByID(R.id.getSmsCodeBtn);
            mGetSmsCodeBtnText = (TextView) findViewByID(R.id.getSmsCodeBtnText);

            mDeletePassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mUserPassword.setText("");
                }
            });

            mDisplayPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    displayPassword();
                }
            });

            mRefreshIvCodeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is cleared only in setIvCode, so only one code load can be in
                    // flight at a time.
                    if (!mIsRefresh) {
                        mIsRefresh = true;
                        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.rotate_forever);
                        mRefreshIvCodeImage.startAnimation(anim);
                        loadIvCode();
                    }
                }
            });

            mIvCode.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Validation runs only at exactly 4 characters; any other length greys the
                    // button and shows the code image again.
                    if (mIvCode.length() == 4) {
                        mRegisterInfo.finish();
                    } else {
                        setButtonUnEnabled();
                        setIvCodeShow();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            mPhoneNumber.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Validation runs only at exactly 11 characters; any other length greys the
                    // button.
                    if (mPhoneNumber.length() == 11) {
                        mRegisterInfo.finish();
                    } else {
                        setButtonUnEnabled();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            mSmsCode.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Validation runs only at exactly 6 characters; any other length greys the
                    // button.
                    if (mSmsCode.length() == 6) {
                        mRegisterInfo.finish();
                    } else {
                        setButtonUnEnabled();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            mUserPassword.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The clear and show-password icons are visible only while the password field
                    // has text.
                    if (mUserPassword.length() != 0) {
                        mDeletePassword.setVisibility(View.VISIBLE);
                        mDisplayPassword.setVisibility(View.VISIBLE);
                    } else {
                        mDeletePassword.setVisibility(View.GONE);
                        mDisplayPassword.setVisibility(View.GONE);
                    }
                    // Unlike the other watchers this is a minimum, so every character from the
                    // sixth on re-runs validation.
                    if (mUserPassword.length() >= 6) {
                        mRegisterInfo.finish();
                    } else {
                        setButtonUnEnabled();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            mGetSmsCodeBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getSmsCode();
                }
            });

            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Validation runs again on click, so the stored copies always match the fields
                    // at submit time.
                    if (!mRegisterInfo.finish()) {
                        return;
                    }
                    // Greys the button and shows progress text until the reset callback restores
                    // them on failure or finishes the screen on success.
                    setButtonUnEnabled();
                    mOkTextBtn.setText("正在重置密码.....");
                    register();
                }
            });

            // The first image-code load starts as soon as the view is built, so the user does not
            // need to press refresh.
            loadIvCode();
            setButtonUnEnabled();

        }

        private void displayPassword() {
            // The outer flag is true while the password is shown in plain text; each click flips
            // between masked and plain.
            if (mDisplayPasswordTag) {
                mUserPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                mDisplayPasswordTag = false;
            } else {
                mUserPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                mDisplayPasswordTag = true;
            }
        }

        /**
         * Sets the text view not enabled, not clickable and no longer mirroring its parent's
         * state, and paints the container with the theme colour; finish() and the failed-reset
         * path call this.
         */
        private void setButtonEnabled() {
            mOkTextBtn.setEnabled(false);
            mOkTextBtn.setClickable(false);
            mOkTextBtn.setDuplicateParentStateEnabled(false);
            mOkBtn.setBackgroundResource(R.color.color_theme);
        }

        /**
         * Sets the text view enabled, clickable and mirroring its parent's state, and paints the
         * container with the grey colour; used while input is incomplete or a reset is in
         * progress.
         */
        private void setButtonUnEnabled() {
            mOkTextBtn.setEnabled(true);
            mOkTextBtn.setClickable(true);
            mOkTextBtn.setDuplicateParentStateEnabled(true);
            mOkBtn.setBackgroundResource(R.color.colorcccccc);
        }

        /**
         * Shows the code image and makes the refresh icon clickable again.
         */
        private void setIvCodeShow() {
            mIvCodeImage.setVisibility(View.VISIBLE);
            mRefreshIvCodeImage.setImageResource(R.drawable.gps_refresh);
            mRefreshIvCodeImage.setClickable(true);
        }

        private void setIvCodeHide() {
            // Hides the code image and locks the refresh icon once the typed code has matched.
            mIvCodeImage.setVisibility(View.GONE);
            mRefreshIvCodeImage.setImageResource(R.drawable.radio_btn_checked_checked);
            mRefreshIvCodeImage.setClickable(false);
        }

    }
}
