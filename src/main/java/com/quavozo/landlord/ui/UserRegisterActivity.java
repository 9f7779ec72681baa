/*
 * Runs a phone-number registration screen: the user retypes the text shown in a generated image
 * code, enters a mobile number, requests an SMS code, types it and a password, then submits.
 * RegisterInfoView finds the layout's widgets and wires their listeners. RegisterInfo.finish()
 * checks the fields in a fixed order and copies them into RegisterInfo, and register() sends those
 * copies through RegisterApi. Each API call pairs a WeakAvailable subclass, which stamps a fresh
 * token on the activity so only the newest request of each kind stays available, with a UiCallback
 * that reaches the activity through WeakObject. A 180-second countdown posted on mHandlerUi locks
 * the SMS button after each request.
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
import com.quavozo.landlord.api.impl.RegisterApi;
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
 * Relies on the inherited mHandlerBackground and mHandlerUi handlers: the image code is built
 * through the first and applied to views through the second.
 */
public class UserRegisterActivity extends SupportActivity {

    private SupportBar mSupportBar;
    private RegisterInfoView mRegisterInfoView;
    private RegisterInfo mRegisterInfo;
    private ImageView mDisplayPassword;
    private ImageView mDeletePassword;
    /**
     * True while the password is shown as plain text; only displayPassword() flips it.
     */
    private boolean mDisplayPasswordTag;

    /**
     * Latest image code. It stays null until the first load reaches setIvCode(), and until then
     * isIvCodeInputOK() returns false.
     */
    private IvCode mIvCodeInstance;
    private Context mContext;
    /**
     * Token of the newest SMS request. GetSmsCodeApiAvailable's constructor writes it and its
     * isAvailable() compares against it.
     */
    private Object mGetSmsCodeTag;
    /**
     * Token of the newest register request. RegisterApiAvailable writes it the same way.
     */
    private Object mRegisterTag;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_user_register);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("免费注册示例应用");
        // The RegisterInfoView constructor wires every listener and starts the first image-code
        // load. Its text watchers call mRegisterInfo.finish(), so mRegisterInfo is assigned on the
        // next line, before any typing can fire them.
        mRegisterInfoView = new RegisterInfoView(this);
        mRegisterInfo = new RegisterInfo();
    }

    /**
     * Sends the values that RegisterInfo.finish() stored. The OK listener calls finish() first;
     * without it the fields hold null or earlier input.
     */
    private void register() {
        RegisterApi registerApi = new RegisterApi(new RegisterApiAvailable(UserRegisterActivity.this));
        registerApi.setMobile(mRegisterInfo.mPhoneNumber);
        registerApi.setPassword(mRegisterInfo.mPassword);
        registerApi.setSafeCode(mRegisterInfo.mSmsCode);
        registerApi.execute(new RegisterApiCallback(UserRegisterActivity.this));
    }

    /**
     * Creating one replaces the activity's mRegisterTag with this instance's new object, so an
     * older RegisterApiAvailable stops being available as soon as a newer register() runs.
     */
    private static class RegisterApiAvailable extends WeakAvailable {
        private Object mRegisterTag = new Object();

        public RegisterApiAvailable(UserRegisterActivity activity) {
            super(activity);
            activity.mRegisterTag = mRegisterTag;
        }

        /**
         * Returns true only when the base check passes, the weakly held activity is present, and
         * it still carries this exact token. Identity (==) is what tells one request from another.
         */
        @Override
        public boolean isAvailable() {
            boolean available = false;
            if (super.isAvailable()) {
                Object object = getObject();
                if (object != null) {
                    UserRegisterActivity activity = (UserRegisterActivity) object;
                    available = (activity.mRegisterTag == mRegisterTag);
                }
            }
            return available;
        }
    }

    /**
     * Looks up the activity through WeakObject on each result and does nothing once it is gone.
     */
    private static class RegisterApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
        private WeakObject<UserRegisterActivity> mActivity;

        public RegisterApiCallback(UserRegisterActivity activity) {
            mActivity = WeakObject.create(activity);
            this.setFlagShow(7);
        }

        private UserRegisterActivity getUpdatePhoneNumberActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        /**
         * Loading and progress states are ignored; only onShowEnd changes the screen.
         */
        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> resp, Exception ex, SocketApiResponse.SARespFrom comeFrom) {

        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> resp, ProgressInfo progressInfo, Exception ex, SocketApiResponse.SARespFrom comeFrom) {

        }

        /**
         * Status 0 returns RESULT_OK with an empty Intent and closes the screen. Codes -2007 and
         * -2006 show their own toasts. Every other outcome ends with the generic 注册失败 toast. Each
         * failure path calls setButtonEnabled() and restores the label from 正在注册 to 注册.
         */
        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> resp, Exception ex, SocketApiResponse.SARespFrom comeFrom) {

            UserRegisterActivity activity = getUpdatePhoneNumberActivity();
            if (activity == null) {
                return;
            }
            if (resp != null) {
                if (resp.getStatusCode() == 0) {
                    Intent intent = new Intent();
                    activity.setResult(RESULT_OK, intent);
                    activity.finish();
                    return;
                } else if (resp.getStatusCode() == -2007) {
                    Toast.makeText(activity, "该手机号已被注册~", Toast.LENGTH_SHORT).show();
                    activity.mRegisterInfoView.setButtonEnabled();
                    activity.mRegisterInfoView.mOkTextBtn.setText("注册");
                    return;
                } else if (resp.getStatusCode() == -2006) {
                    Toast.makeText(activity, "验证码错误~", Toast.LENGTH_SHORT).show();
                    activity.mRegisterInfoView.setButtonEnabled();
                    activity.mRegisterInfoView.mOkTextBtn.setText("注册");
                    return;
                } else if (ex != null){
                    Toast.makeText(activity, "注册失败~", Toast.LENGTH_SHORT).show();
                    activity.mRegisterInfoView.setButtonEnabled();
                    activity.mRegisterInfoView.mOkTextBtn.setText("注册");
                    return;
                }
            }

            Toast.makeText(activity, "注册失败~", Toast.LENGTH_SHORT).show();
            activity.mRegisterInfoView.setButtonEnabled();
            activity.mRegisterInfoView.mOkTextBtn.setText("注册");
        }
    }

    /**
     * Builds the image code through mHandlerBackground, then applies it through mHandlerUi after a
     * fixed 1000 ms delay. Any refresh animation keeps spinning until setIvCode() clears it.
     */
    private void loadIvCode() {
        mHandlerBackground.post(new Runnable() {
            @Override
            public void run() {
                IvCode.Builder builder = new IvCode.Builder();
                builder.setBackgroundColor(getResources().getColor(R.color.ivcode_background));
                builder.setTextColor(getResources().getColor(R.color.ivcode_text));
                final IvCode ivCode = builder.build();
                mHandlerUi.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setIvCode(ivCode);
                    }
                }, 1000);
            }
        });
    }

    /**
     * Resets mIsRefresh so the refresh icon accepts a new tap, and stops the rotation that the tap
     * started.
     */
    private void setIvCode(IvCode ivCode) {
        Logx.d("setIvCode w:%s,h:%s,text:%s", ivCode.getWidth(), ivCode.getHeight(), ivCode.getText());
        mIvCodeInstance = ivCode;
        mRegisterInfoView.mIvCodeImage.setImageBitmap(ivCode.getBitmap());
        mRegisterInfoView.mIsRefresh = false;
        mRegisterInfoView.mRefreshIvCodeImage.clearAnimation();
    }

    /**
     * Trims the input and compares it ignoring case, so input " ab3k " matches code text "AB3K".
     */
    private boolean isIvCodeInputOK() {
        IvCode ivCode = mIvCodeInstance;
        if (ivCode == null) {
            return false;
        }

        String inputCode = mRegisterInfoView.mIvCode.getText().toString().trim();
        return ivCode.getText().equalsIgnoreCase(inputCode);
    }


    /**
     * Holds the values register() sends. They are written only after finish() passes every check.
     */
    private class RegisterInfo {
        private String mIvCode;
        private String mPhoneNumber;
        private String mSmsCode;
        private String mPassword;

        /**
         * Checks run in this order: image code present and matching, phone present and accepted by
         * RegexUtil, SMS code present, password present. The first failure shows one toast and
         * returns false, leaving the stored values unchanged. Watchers call this as soon as a
         * field reaches its length, so typing the fourth image-code character while the phone is
         * empty toasts 需要输入手机号.
         */
        private boolean finish() {
            String inputIvCode = mRegisterInfoView.mIvCode.getText().toString().trim();
            if (EmptyUtil.isEmpty(inputIvCode)) {
                showToast("需要输入校验码");
                return false;
            }
            // A wrong code shows the image again and makes the refresh icon tappable, so the user
            // can load a new one.
            if (!isIvCodeInputOK()) {
                mRegisterInfoView.setIvCodeShow();
                mRegisterInfo.showToast("校验码输入有误");
                return false;
            }
            // Once the code matches, the image is hidden and the refresh icon becomes unclickable,
            // so the verified code cannot be replaced by a reload.
            mRegisterInfoView.setIvCodeHide();
            String inputPhoneNumber = mRegisterInfoView.mPhoneNumber.getText().toString().trim();
            if (EmptyUtil.isEmpty(inputPhoneNumber)) {
                showToast("需要输入手机号");
                return false;
            }
            if (!RegexUtil.isChineseMobilePhoneNumber(inputPhoneNumber)) {
                showToast("手机号格式输入有误");
                return false;
            }
            String inputSmsCode = mRegisterInfoView.mSmsCode.getText().toString().trim();
            if (EmptyUtil.isEmpty(inputSmsCode)) {
                showToast("需要输入短信验证码");
                return false;
            }
            String inputPassword = mRegisterInfoView.mUserPassword.getText().toString().trim();
            if (EmptyUtil.isEmpty(inputPassword)) {
                showToast("需要输入密码");
                return false;
            }
            // Runs setButtonEnabled() (see its comment) before storing the four trimmed inputs.
            mRegisterInfoView.setButtonEnabled();
            mIvCode = inputIvCode;
            mPhoneNumber = inputPhoneNumber;
            mSmsCode = inputSmsCode;
            mPassword = inputPassword;
            return true;
        }

        /**
         * Skips empty messages. mContext is the activity itself.
         */
        private void showToast(String message) {
            if (!EmptyUtil.isEmpty(message)) {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Owns the form widgets. mIsRefresh is true while a reload started from the refresh icon is
     * pending.
     */
    private class RegisterInfoView {
        private boolean mIsRefresh = false;
        private EditText mIvCode;
        private EditText mPhoneNumber;
        private EditText mSmsCode;
        private ImageView mIvCodeImage;
        private ImageView mRefreshIvCodeImage;
        private EditText mUserPassword;
        private View mOkBtn;
        private TextView mOkTextBtn;
        private View mGetSmsCodeBtn;
        private TextView mGetSmsCodeBtnText;

        public RegisterInfoView(SupportActivity activity) {
            mIvCode = ((EditText) findViewByID(R.id.ivCodeEdit));
            mPhoneNumber = ((EditText) findViewByID(R.id.phoneNumberEdit));
            mSmsCode = ((EditText) findViewByID(R.id.smsCodeEdit));
            mIvCodeImage = (ImageView) findViewByID(R.id.ivCodeImage);
            mRefreshIvCodeImage = (ImageView) findViewByID(R.id.refreshCodeImage);
            mUserPassword = ((EditText) findViewByID(R.id.userPassword));
            mDeletePassword = (ImageView) findViewByID(R.id.deletePassword);
            mDisplayPassword = (ImageView) findViewByID(R.id.displayPassword);
            // Clearing the text fires the password watcher, which hides both password icons at
            // length 0.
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

            mOkBtn = findViewByID(R.id.okBtn);
            mOkTextBtn = (TextView) findViewByID(R.id.okTextBtn);
            mGetSmsCodeBtn = findViewByID(R.id.getSmsCodeBtn);
            mGetSmsCodeBtnText = (TextView) findViewByID(R.id.getSmsCodeBtnText);
            // Guarded by mIsRefresh, so repeated taps during a reload start neither a second
            // animation nor a second load.
            mRefreshIvCodeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mIsRefresh) {
                        mIsRefresh = true;
                        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.rotate_forever);
                        mRefreshIvCodeImage.startAnimation(anim);
                        loadIvCode();
                    }
                }
            });
            // Exactly four characters trigger a full check. Any other length resets the OK button
            // and shows the image again; for example, deleting one character after a match brings
            // the image back.
            mIvCode.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (mIvCode.length() == 4) {
                        mRegisterInfo.finish();
                    } else {
                        setButtonUnEnabled();
                        setIvCodeShow();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // The phone field triggers a check only at exactly 11 characters; any other length
            // resets the OK button.
            mPhoneNumber.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (mPhoneNumber.length() == 11) {
                        mRegisterInfo.finish();
                    } else {
                        setButtonUnEnabled();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // The SMS field triggers a check only at exactly 6 characters.
            mSmsCode.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (mSmsCode.length() == 6) {
                        mRegisterInfo.finish();
                    } else {
                        setButtonUnEnabled();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Both icons show while the password is non-empty. A check runs at 6 or more
            // characters, so every later keystroke checks the form again.
            mUserPassword.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (mUserPassword.length() == 0) {
                        mDeletePassword.setVisibility(View.GONE);
                        mDisplayPassword.setVisibility(View.GONE);
                    } else {
                        mDeletePassword.setVisibility(View.VISIBLE);
                        mDisplayPassword.setVisibility(View.VISIBLE);
                    }
                    if (mUserPassword.length() >= 6) {
                        mRegisterInfo.finish();
                    } else {
                        setButtonUnEnabled();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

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
                    // register() runs only when finish() passed its checks.
                    if (!mRegisterInfo.finish()) {
                        return;
                    }
                    // Disables and relabels the button before the request; RegisterApiCallback
                    // undoes both on failure.
                    setButtonUnEnabled();
                    mOkTextBtn.setText("正在注册");
                    register();
                }
            });

            // First image-code load. Unlike a refresh tap, it starts no animation and leaves
            // mIsRefresh false.
            loadIvCode();
            setButtonUnEnabled();
        }

        /**
         * Switches between PasswordTransformationMethod (masked) and
         * HideReturnsTransformationMethod (plain text), swapping the icon to match.
         */
        private void displayPassword() {
            if (mDisplayPasswordTag) {
                mDisplayPassword.setImageResource(R.drawable.ic_display_password);
                mUserPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                mDisplayPasswordTag = false;
            } else {
                mDisplayPassword.setImageResource(R.drawable.ic_displaypassword_h);
                mUserPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                mDisplayPasswordTag = true;
            }
        }

        /**
         * Sets the text view to disabled, not clickable and not mirroring its parent's state, and
         * paints mOkBtn with color_theme. mOkBtn's own click listener stays attached.
         */
        private void setButtonEnabled() {
            mOkTextBtn.setEnabled(false);
            mOkTextBtn.setClickable(false);
            mOkTextBtn.setDuplicateParentStateEnabled(false);
            mOkBtn.setBackgroundResource(R.color.color_theme);
        }

        /**
         * Enables the text view, makes it clickable and mirror its parent's state, and paints
         * mOkBtn with colorcccccc.
         */
        private void setButtonUnEnabled() {
            mOkTextBtn.setEnabled(true);
            mOkTextBtn.setClickable(true);
            mOkTextBtn.setDuplicateParentStateEnabled(true);
            mOkBtn.setBackgroundResource(R.color.colorcccccc);
        }

        /**
         * Makes the image visible and the refresh icon tappable with its refresh drawable.
         */
        private void setIvCodeShow() {
            mIvCodeImage.setVisibility(View.VISIBLE);
            mRefreshIvCodeImage.setImageResource(R.drawable.gps_refresh);
            mRefreshIvCodeImage.setClickable(true);
        }

        /**
         * Hides the image and locks the refresh icon with a different drawable.
         */
        private void setIvCodeHide() {
            mIvCodeImage.setVisibility(View.GONE);
            mRefreshIvCodeImage.setImageResource(R.drawable.radio_btn_checked_checked);
            mRefreshIvCodeImage.setClickable(false);
        }
    }

    /**
     * Accepts any 11-character text, untrimmed, without finish()'s regex check. The countdown
     * starts and the button is disabled before the request is sent, so the lock stays even if the
     * request fails.
     */
    private void getSmsCode() {
        String phoneNumber = mRegisterInfoView.mPhoneNumber.getText().toString();
        if (EmptyUtil.isEmpty(phoneNumber) || phoneNumber.length() != 11) {
            Toast.makeText(getApplicationContext(), "手机号格式错误", Toast.LENGTH_SHORT).show();
            return;
        }
        new GetSmsCodeTextCounter().restart();
        mRegisterInfoView.mGetSmsCodeBtn.setEnabled(false);
        Toast.makeText(getApplicationContext(), "正在获取短信校验码", Toast.LENGTH_SHORT).show();

        SmsCodeApi api = new SmsCodeApi(new GetSmsCodeApiAvailable(this));
        api.setMobile(phoneNumber);
        api.setSendType("CODE_REGIST");
        api.execute(new GetSmsCodeApiCallback(this));
    }

    /**
     * Same token scheme as RegisterApiAvailable, tracked separately in mGetSmsCodeTag so SMS and
     * register requests do not replace each other.
     */
    private static class GetSmsCodeApiAvailable extends WeakAvailable {
        private Object mGetSmsCodeTag = new Object();

        public GetSmsCodeApiAvailable(UserRegisterActivity activity) {
            super(activity);
            activity.mGetSmsCodeTag = mGetSmsCodeTag;
        }

        @Override
        public boolean isAvailable() {
            boolean available = false;
            if (super.isAvailable()) {
                Object object = getObject();
                if (object != null) {
                    UserRegisterActivity activity = (UserRegisterActivity) object;
                    available = (activity.mGetSmsCodeTag == mGetSmsCodeTag);
                }
            }
            return available;
        }
    }

    private static class GetSmsCodeApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
        private WeakObject<UserRegisterActivity> mActivity;

        public GetSmsCodeApiCallback(UserRegisterActivity activity) {
            mActivity = WeakObject.create(activity);
            this.setFlagShow(7);
        }

        private UserRegisterActivity getUpdatePhoneNumberActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> resp, Exception ex, SocketApiResponse.SARespFrom comeFrom) {

        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> resp, ProgressInfo info, Exception ex, SocketApiResponse.SARespFrom comeFrom) {

        }

        /**
         * Reports only failures; success stays silent because the countdown is already running. An
         * exception selects 获取数据异常, otherwise 获取数据失败.
         */
        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> resp, Exception ex, SocketApiResponse.SARespFrom comeFrom) {
            UserRegisterActivity activity = getUpdatePhoneNumberActivity();
            if (activity == null) {
                return;
            }
            if (resp == null || resp.getStatusCode() != 0) {
                if (ex != null) {
                    Toast.makeText(activity, "获取数据异常~", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "获取数据失败~", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Each getSmsCode() creates a new counter. It reposts itself on mHandlerUi every 1000 ms until
     * 180000 ms have passed since restart().
     */
    private class GetSmsCodeTextCounter implements Runnable {
        private final long mMaxTime = 180 * 1000;
        private long mStartTime;

        public void restart() {
            mStartTime = System.currentTimeMillis();
            mRegisterInfoView.mGetSmsCodeBtn.setEnabled(false);
            StringBuilder sb = new StringBuilder();
            sb.append("(").append(mMaxTime / 1000).append("秒)").append("重新获取");
            mRegisterInfoView.mGetSmsCodeBtnText.setText(sb.toString());
            mHandlerUi.postDelayed(this,1000);
        }

        @Override
        public void run() {
            System.out.println("GetSmsCodeTextCounter " + UserRegisterActivity.this);
            // Remaining seconds round down: after 61500 ms, (180000 - 61500) / 1000 = 118, shown
            // as (118秒)重新获取.
            long currentTime = System.currentTimeMillis() - mStartTime;
            if (currentTime < mMaxTime) {
                StringBuilder sb = new StringBuilder();
                sb.append("(").append((mMaxTime - currentTime) / 1000).append("秒)").append("重新获取");
                mRegisterInfoView.mGetSmsCodeBtnText.setText(sb.toString());
                mHandlerUi.postDelayed(this,1000);
            } else {
                mRegisterInfoView.mGetSmsCodeBtn.setEnabled(true);
                mRegisterInfoView.mGetSmsCodeBtnText.setText("重新获取");
            }
        }
    }
}
