/*
 * Changes the logged-in user's mobile in two requests. getSmsCode checks the typed number, starts
 * a 60 second countdown on its button and asks SmsCodeApi for a change-mobile code.
 * updatePhoneNumber checks the number and code and sends both, with the user id, to
 * UpdatePhoneNumApi. Each request gets a new UpdatePhoneAvailable that writes its tag into the
 * activity, so an older request of the same kind stops counting once a newer one starts. A zero
 * status stores the number in the login user and returns it to the caller; otherwise the OK button
 * is enabled again with a toast.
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
import com.quavozo.landlord.api.impl.Constant;
import com.quavozo.landlord.api.impl.SmsCodeApi;
import com.quavozo.landlord.api.impl.UpdatePhoneNumApi;
import com.quavozo.landlord.api.impl.entity.SimpleResult;
import com.quavozo.landlord.api.impl.entity.User;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;
import support.vx.util.RegexUtil;

/**
 * 更换手机号码 (ContactDetailActivity, FastEntrustActivity): an SMS code is sent to the new number
 * ("CODE_CHANGE_MOBILE"); the server checks it and takes the number for the logged-in user. The
 * number goes back to the caller as "extra_update_phone_number".
 */
public class UpdatePhoneNumberActivity extends SupportActivity {

    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;
    private EditText mPhoneNumber;
    private EditText mSmsCode;
    private View mGetSmsCodeBtn;
    private TextView mGetSmsCodeBtnText;
    private View mOkBtn;
    private TextView mOkBtnText;
    /**
     * Tag of the newest code request and of the newest update request, compared by identity in
     * UpdatePhoneAvailable.
     */
    private Object mGetSmsCodeTag;
    private Object mUpdateTag;
    /**
     * The number actually sent, kept so the result uses it even if the field is edited while the
     * request runs.
     */
    private String mNewPhoneNumber;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_update_phone_number);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("更换手机号码");

        mPhoneNumber = (EditText) findViewByID(R.id.phoneNumberEdit);
        mSmsCode = (EditText) findViewByID(R.id.smsCodeEdit);
        mGetSmsCodeBtn = findViewByID(R.id.getSmsCodeBtn);
        mGetSmsCodeBtnText = (TextView) findViewByID(R.id.getSmsCodeBtnText);
        mOkBtn = findViewByID(R.id.okBtn);
        mOkBtnText = (TextView) findViewByID(R.id.okBtnText);

        mGetSmsCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSmsCode();
            }
        });
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updatePhoneNumber();
            }
        });
    }

    private void getSmsCode() {
        String phone = mPhoneNumber.getText().toString().trim();
        // Checked first, so an invalid number neither starts the countdown nor sends a request.
        if (!RegexUtil.isChineseMobilePhoneNumber(phone)) {
            Toast.makeText(this, "手机号格式输入有误", Toast.LENGTH_SHORT).show();
            return;
        }
        // The countdown starts before sending and runs whatever the answer, so a failed send still
        // blocks the button for a minute.
        new GetSmsCodeTextCounter().restart();
        // Creating the availability registers its tag, which makes any earlier code request
        // unavailable.
        SmsCodeApi api = new SmsCodeApi(new UpdatePhoneAvailable(this, true));
        api.setMobile(phone);
        api.setSendType(Constant.SMS_CODE_CHANGE_MOBILE);
        api.execute(new GetSmsCodeApiCallback(this));
    }

    private void updatePhoneNumber() {
        String phone = mPhoneNumber.getText().toString().trim();
        String smsCode = mSmsCode.getText().toString().trim();
        if (!RegexUtil.isChineseMobilePhoneNumber(phone)) {
            Toast.makeText(this, "手机号格式输入有误", Toast.LENGTH_SHORT).show();
        } else if (EmptyUtil.isEmpty(smsCode)) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
        } else {
            // With no login user, nothing is sent and no message is shown.
            User user = mData.getUserData().getLoginUser(true);
            if (user != null) {
                mNewPhoneNumber = phone;
                // Disabled against repeat submits until the callback either enables it again or
                // finishes the screen.
                mOkBtn.setEnabled(false);
                mOkBtnText.setText("正在提交...");
                UpdatePhoneNumApi api = new UpdatePhoneNumApi(new UpdatePhoneAvailable(this, false));
                api.setUserId(user.userId);
                api.setMobile(phone);
                api.setSafeCode(smsCode);
                api.execute(new UpdatePhoneNumApiCallback(this));
            }
        }
    }

    /**
     * The server has the new number: the logged-in user gets it too, and the caller is told.
     */
    private void onPhoneNumberUpdated() {
        // The stored login user is changed and saved back, so later reads of it carry the new
        // mobile.
        User user = mData.getUserData().getLoginUser(false);
        if (user != null) {
            user.mobile = mNewPhoneNumber;
            mData.getUserData().setLoginUser(user);
        }
        Toast.makeText(this, "手机号码已更换", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent();
        intent.putExtra("extra_update_phone_number", mNewPhoneNumber);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Only the newest request of each kind (SMS code, update) is answered on the screen.
     */
    private static class UpdatePhoneAvailable extends WeakAvailable {
        /**
         * A new object per request, so == identifies exactly this request.
         */
        private final Object mTag = new Object();
        private final boolean mSmsCode;

        public UpdatePhoneAvailable(UpdatePhoneNumberActivity activity, boolean smsCode) {
            super(activity);
            mSmsCode = smsCode;
            if (smsCode) {
                activity.mGetSmsCodeTag = mTag;
            } else {
                activity.mUpdateTag = mTag;
            }
        }

        @Override
        public boolean isAvailable() {
            UpdatePhoneNumberActivity activity = (UpdatePhoneNumberActivity) getObject();
            // Example: code requests A then B. B overwrote mGetSmsCodeTag, so A is no longer
            // available even though the activity is alive.
            return super.isAvailable() && activity != null
                    && mTag == (mSmsCode ? activity.mGetSmsCodeTag : activity.mUpdateTag);
        }
    }

    private static class GetSmsCodeApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
        private WeakObject<UpdatePhoneNumberActivity> mActivity;

        public GetSmsCodeApiCallback(UpdatePhoneNumberActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(4);
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> response, Exception e, SocketApiResponse.SARespFrom from) {
            UpdatePhoneNumberActivity activity = mActivity.get();
            if (activity != null) {
                // A zero status means the code was sent; any other answer gets a toast that
                // depends on whether an exception came with it.
                if (response != null && response.getStatusCode() == 0) {
                    Toast.makeText(activity, "验证码已发送", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, e != null ? "获取数据异常~" : "获取数据失败~", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private static class UpdatePhoneNumApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
        private WeakObject<UpdatePhoneNumberActivity> mActivity;

        public UpdatePhoneNumApiCallback(UpdatePhoneNumberActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(4);
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> response, Exception e, SocketApiResponse.SARespFrom from) {
            UpdatePhoneNumberActivity activity = mActivity.get();
            if (activity != null) {
                if (response != null && response.getStatusCode() == 0) {
                    activity.onPhoneNumberUpdated();
                } else {
                    // Restores the button so the user can correct the code and submit again.
                    activity.mOkBtn.setEnabled(true);
                    activity.mOkBtnText.setText("确定");
                    // An exception is reported as a network error, and any non-zero status as a
                    // wrong code.
                    if (e != null) {
                        Toast.makeText(activity, "网络错误，请重试", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "验证码错误", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Counts down a minute before another code may be asked for.
     */
    private class GetSmsCodeTextCounter implements Runnable {
        /**
         * One minute in milliseconds.
         */
        private final long mMaxTime = 60 * 1000;
        private long mStartTime;

        /**
         * The button stays disabled until the count ends, so no second counter can be started from
         * it while one runs.
         */
        public void restart() {
            mStartTime = System.currentTimeMillis();
            mGetSmsCodeBtn.setEnabled(false);
            mGetSmsCodeBtnText.setText("(60秒)重新获取");
            // The first tick comes a second after the start, while the label already reads 60
            // seconds.
            mHandlerUi.postDelayed(this, 1000);
        }

        @Override
        public void run() {
            // Measured from the wall clock, so late ticks do not stretch the minute.
            long timeInterval = System.currentTimeMillis() - mStartTime;
            if (timeInterval < mMaxTime) {
                // Remaining seconds by integer division: after 25.4 s, 34600 ms remain and the
                // label shows 34秒.
                mGetSmsCodeBtnText.setText("(" + ((mMaxTime - timeInterval) / 1000) + "秒)重新获取");
                mHandlerUi.postDelayed(this, 1000);
            } else {
                // The minute is over: the button works again and no further tick is posted.
                mGetSmsCodeBtn.setEnabled(true);
                mGetSmsCodeBtnText.setText("重新获取");
            }
        }
    }
}
