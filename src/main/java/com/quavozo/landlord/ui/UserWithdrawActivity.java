/*
 * Runs a withdrawal form for the logged-in user and sends the request once every field checks out.
 * Each onResume calls UserAccountInfoGetApi, and its callback stores the balance in
 * mUserWithdrawInfo.mLimitMoney, which later caps the amount. The OK button starts one chain of
 * checks: finsih checks the amount, withdrawToZfb or withdrawToBankCard checks the account fields,
 * checkUserPhoneInfo checks the image code, phone and SMS code, and withdrawFinsih sends
 * ApplyExtractMoneyApi. Each request gets a new Available object that writes a fresh token into
 * the activity, so only the newest request of each kind still reports itself available; callbacks
 * hold the activity only weakly.
 */
package com.quavozo.landlord.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.ApplyExtractMoneyApi;
import com.quavozo.landlord.api.impl.SmsCodeApi;
import com.quavozo.landlord.api.impl.UserAccountInfoGetApi;
import com.quavozo.landlord.api.impl.entity.SimpleResult;
import com.quavozo.landlord.api.impl.entity.UserAccountInfo;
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
 * 提现页面
 */
public class UserWithdrawActivity extends SupportActivity {

    private SupportBar mSupportBar;
    /**
     * Fetched in the constructor, so it is ready before onCreateSupport reads the login user from
     * it.
     */
    private MainData mData;
    private Context mContext;
    /**
     * The most recently built IvCode. It stays null until the first build is delivered about 1000
     * ms after onCreateSupport, and isIvCodeInputOK treats null as a mismatch.
     */
    private IvCode mIvCodeInstance;
    /**
     * Identity token written by the newest UserWithdrawApiAvailable; an older Available whose
     * token no longer matches reports itself unavailable.
     */
    private Object mUserWithDrawTag;
    /**
     * Read once in onCreateSupport and reused by the balance request and the withdrawal request.
     */
    private String mUserId;
    private View mOkBtn;

    /**
     * Collects the values that have passed checks, field by field, plus the balance from the
     * server; withdrawFinsih reads the request parameters from here.
     */
    private UserWithdrawInfo mUserWithdrawInfo;
    private UserWithdrawInfoView mUserWithdrawInfoView;
    /**
     * Token for the newest balance request; see UserAccountInfoGetApiAvailable.
     */
    private Object mUserAccountInfoGetTag;
    /**
     * Token for the newest SMS code request; see GetSmsCodeApiAvailable.
     */
    private Object mGetSmsCodeTag;

    public UserWithdrawActivity() {
        mData = ((MainData) MainData.getInstance());
    }

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_user_withdraw);
        mContext = this;
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText(getResources().getString(R.string.support_bar_user_withdraw_title_text));
        mUserId = mData.getUserData().getLoginUser(true).userId;
        // Must exist before the view helper is built, because the radio listener set up there
        // writes mReceiveType into it.
        mUserWithdrawInfo = new UserWithdrawInfo();
        // Comes after setContentView because its constructor looks up every widget in the activity
        // layout.
        mUserWithdrawInfoView = new UserWithdrawInfoView(mContext);
        // Called after the view helper exists, since setIvCode later writes into its image view
        // and refresh flag.
        loadIvCode();
        mOkBtn = findViewById(R.id.okBtn);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the whole check chain; nothing is sent unless each step passes, and each
                // failing step shows its own toast.
                mUserWithdrawInfoView.finsih();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the balance shown and the cap used by finsih are refreshed, for
        // example after returning from the success page.
        selectAccountMoney();
    }

    /**
     * A new Available replaces mUserAccountInfoGetTag, so any balance request still in flight from
     * an earlier resume reports itself unavailable.
     */
    public void selectAccountMoney() {
        UserAccountInfoGetApiAvailable userAccountInfoGetApiAvailable = new UserAccountInfoGetApiAvailable(this);
        UserAccountInfoGetApi apiSelectMoney = new UserAccountInfoGetApi(userAccountInfoGetApiAvailable);
        apiSelectMoney.setUserId(mUserId);
        apiSelectMoney.execute(new UserAccountInfoGetApiCallback(this));
    }


    /**
     * Builds a new IvCode on mHandlerBackground, then hands it to mHandlerUi with a 1000 ms delay;
     * the refresh icon keeps spinning until setIvCode runs.
     */
    private void loadIvCode() {
        mHandlerBackground.post(new Runnable() {
            @Override
            public void run() {
                IvCode.Builder builder = new IvCode.Builder();
                builder.setBackgroundColor(getResources().getColor(R.color.ivcode_background));
                builder.setTextColor(getResources().getColor(R.color.ivcode_text));
                final IvCode ret = builder.build();

                mHandlerUi.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setIvCode(ret);
                    }
                }, 1000);
            }
        });
    }

    /**
     * Installs a new code: keeps it for input checking, shows its bitmap, and clears mIsRefresh
     * and the rotation so the refresh icon can be tapped again.
     */
    private void setIvCode(IvCode ivCode) {
        Logx.d("setIvCode w:%s,h:%s,text:%s", ivCode.getWidth(), ivCode.getHeight(), ivCode.getText());
        mIvCodeInstance = ivCode;
        mUserWithdrawInfoView.mIvCodeImage.setImageBitmap(mIvCodeInstance.getBitmap());
        mUserWithdrawInfoView.mIsRefresh = false;
        mUserWithdrawInfoView.mRefreshIvCodeImage.clearAnimation();
    }

    /**
     * Compares the trimmed input with the code text, ignoring case, so input "ab3x" matches a code
     * text of "AB3X". The do/while(false) lets each failed test break straight to the false
     * result.
     */
    private boolean isIvCodeInputOK() {
        boolean ret = false;
        do {
            IvCode code = mIvCodeInstance;
            if (code == null) {

                break;
            }

            String strInput = mUserWithdrawInfoView.mIvCode.getText().toString().trim();
            if (code.getText().equalsIgnoreCase(strInput)) {

                ret = true;
                break;
            }
        } while (false);

        return ret;
    }

    /**
     * Does only a light phone check here: not empty and exactly 11 characters. The stricter format
     * check runs later in checkUserPhoneInfo on submit. The button stays disabled until the
     * countdown ends, whatever the server answers.
     */
    private void getSmsCode() {
        String phoneNumber = mUserWithdrawInfoView.mPhoneNumber.getText().toString();
        if (!EmptyUtil.isEmpty(phoneNumber) && phoneNumber.length() == 11) {
            mUserWithdrawInfoView.mGetSmsCodeBtn.setEnabled(false);
            // A new counter is created per request; because the button is disabled first, a second
            // tap cannot start another one while this one runs.
            GetSmsCodeTextCounter counter = new GetSmsCodeTextCounter();
            counter.restart();
            Toast.makeText(getApplicationContext(), "正在获取短信校验码", Toast.LENGTH_SHORT).show();
            GetSmsCodeApiAvailable available = new GetSmsCodeApiAvailable(this);
            SmsCodeApi api = new SmsCodeApi(available);
            api.setMobile(phoneNumber);
            api.setSendType("CODE_DRAW_MONEY");
            api.execute(new GetSmsCodeApiCallback(this));
        } else
            Toast.makeText(getApplicationContext(), "手机号格式错误", Toast.LENGTH_SHORT).show();
    }

    /**
     * Inner, non-static helper, so findViewById and findViewByID resolve against the activity's
     * layout. It owns the form widgets and the validation chain that ends in the withdrawal
     * request.
     */
    private class UserWithdrawInfoView {
        private RadioGroup mRadioGroup;
        /**
         * 提现金额
         */
        private EditText mWithdrawMoney;
        /**
         * 可提现额
         */
        private TextView mLimitMoneyText;
        /**
         * 校验码
         */
        private EditText mIvCode;
        /**
         * 手机号码
         */
        private EditText mPhoneNumber;
        /**
         * 短信校验码
         */
        private EditText mSmsCode;
        /**
         * 校验码图片
         */
        private ImageView mIvCodeImage;
        /**
         * 刷新校验码
         */
        private ImageView mRefreshIvCodeImage;
        /**
         * 获取短信按钮
         */
        private View mGetSmsCodeBtn;
        private TextView mGetSmsCodeBtnText;

        /***************************支付宝*******************************/
        /**
         * 支付宝名称
         */
        private EditText mZfbName;
        /**
         * 支付宝账号
         */
        private EditText mZfbAccountNumber;

        /*****************************银行卡*******************************/
        /**
         * 开户行名称
         */
        private EditText mBankType;
        /**
         * 开户银行支行名称
         */
        private EditText mBankBranch;
        /**
         * 银行卡开户城市
         */
        private EditText mBankCity;
        /**
         * 银行卡卡号
         */
        private EditText mBankCardNumber;
        /**
         * 银行卡姓名
         */
        private EditText mBankCardName;

        /**
         * Container for the zfb fields; shown only while radioBtn1 is checked.
         */
        private View mViewZFB;
        /**
         * Container for the bank card fields; shown only while radioBtn2 is checked.
         */
        private View mViewCard;
        private Context mContext;
        /**
         * True while a new image code is being built; it blocks repeated taps on the refresh icon
         * until setIvCode clears it.
         */
        private boolean mIsRefresh = false;

        public UserWithdrawInfoView(Context context) {
            mContext = context;
            initView();
        }

        private void initView() {
            mViewZFB = findViewById(R.id.zfbView);
            mViewCard = findViewById(R.id.cardView);
            mRadioGroup = findViewByID(R.id.radioGroup);
            // radioBtn1 selects type "0" and shows the zfb section; radioBtn2 selects type "1" and
            // shows the card section. Any other id leaves the type and the visibility unchanged,
            // and the initial type "0" comes from UserWithdrawInfo.
            mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.radioBtn1:
                            mUserWithdrawInfo.mReceiveType = "0";
                            mViewZFB.setVisibility(View.VISIBLE);
                            mViewCard.setVisibility(View.GONE);
                            break;
                        case R.id.radioBtn2:
                            mUserWithdrawInfo.mReceiveType = "1";
                            mViewZFB.setVisibility(View.GONE);
                            mViewCard.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });

            mLimitMoneyText = findViewByID(R.id.limitMoneyText);
            mWithdrawMoney = findViewByID(R.id.withdrawMoneyEdit);

            // 支付宝view初始化
            mZfbName = findViewByID(R.id.zbfNameEdit);
            mZfbAccountNumber = findViewByID(R.id.zfbNumberEdit);

            // 银行卡view初始化
            mBankCardNumber = findViewByID(R.id.bankCardNumberEdit);
            mBankCardName = findViewByID(R.id.bankCardNameEdit);
            mBankType = findViewByID(R.id.bankTypeEdit);
            mBankBranch = findViewByID(R.id.bankBranchEdit);
            mBankCity = findViewByID(R.id.bankCityEdit);

            // Sets up the code, phone and SMS widgets after the amount and account widgets.
            initUserAccountInfoView();
        }

        private void initUserAccountInfoView() {
            mIvCode = findViewByID(R.id.ivCodeEdit);
            mPhoneNumber = findViewByID(R.id.phoneNumberEdit);
            mPhoneNumber.setHint(getResources().getString(R.string.user_withdraw_phone_number_hint_text));
            mSmsCode = findViewByID(R.id.smsCodeEdit);
            mIvCodeImage = findViewByID(R.id.ivCodeImage);
            mRefreshIvCodeImage = findViewByID(R.id.refreshCodeImage);
            mGetSmsCodeBtn = findViewByID(R.id.getSmsCodeBtn);
            mGetSmsCodeBtnText = findViewByID(R.id.getSmsCodeBtnText);

            // Only the first tap starts a refresh; later taps are ignored until the newly built
            // code arrives.
            mRefreshIvCodeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mIsRefresh) {
                        mIsRefresh = true;
                        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.rotate_forever);
                        mRefreshIvCodeImage.startAnimation(animation);
                        loadIvCode();
                    }
                }
            });

            mIvCode.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // Requests an SMS code for the number currently typed in the phone field.
            mGetSmsCodeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getSmsCode();
                }
            });
        }

        /**
         * Appends 元 to the balance; an empty balance leaves the previous text on screen.
         */
        private void updateUserAccountInfo() {
            if (!EmptyUtil.isEmpty(mUserWithdrawInfo.mLimitMoney)) {
                mLimitMoneyText.setText(mUserWithdrawInfo.mLimitMoney + "元");
            }
        }

        /**
         * Checks in a fixed order: amount present, at least 10, not above mLimitMoney, then the
         * account fields for the chosen type, then checkUserPhoneInfo. With a limit of "50", input
         * "60" stops with the over-limit toast and "30" goes on. Because mLimitMoney starts at
         * "0", any amount of 10 or more is refused as over the limit until the balance response
         * arrives.
         */
        private void finsih() {
            String withdrawMoney = mWithdrawMoney.getText().toString().trim();
            if (EmptyUtil.isEmpty(withdrawMoney)) {
                showToast("请填写提现金额");
            } else {
                // Double.parseDouble throws NumberFormatException on non-numeric input. A decimal
                // amount such as "12.5" is accepted by both comparisons. The minimum test rejects
                // amounts below 10, so exactly 10 passes.
                if (Double.parseDouble(withdrawMoney) < 10) {
                    showToast("提现金额必须大于10元");
                } else if (Double.parseDouble(withdrawMoney) > Double.parseDouble(mUserWithdrawInfo.mLimitMoney)) {
                    showToast("提现金额不能超过剩余金额");
                } else {
                    // The amount is stored only after both bounds have passed.
                    mUserWithdrawInfo.mWithdrawMoney = withdrawMoney;
                    boolean accountOk;
                    // Any type other than "0" goes through the bank card checks.
                    if (mUserWithdrawInfo.mReceiveType.equals("0")) {
                        accountOk = withdrawToZfb();
                    } else {
                        accountOk = withdrawToBankCard();
                    }
                    if (accountOk) {
                        checkUserPhoneInfo();
                    }
                }
            }
        }

        /**
         * Sends the withdrawal. The user name and mobile sent come from the logged-in user, and
         * the SMS code typed by the user is sent as the safe code. A new Available replaces
         * mUserWithDrawTag, so a response to an earlier submit reports itself unavailable.
         */
        private void withdrawFinsih() {
            ApplyExtractMoneyApi api = new ApplyExtractMoneyApi(new UserWithdrawApiAvailable(UserWithdrawActivity.this));
            String realname = mData.getUserData().getLoginUser(true).userName;
            String phoneNumber = mData.getUserData().getLoginUser(true).mobile;
            api.setUserName(realname);
            api.setUserId(mUserId);
            api.setMobile(phoneNumber);
            api.setReceiveType(mUserWithdrawInfo.mReceiveType);
            api.setDrawMoney(mUserWithdrawInfo.mWithdrawMoney);
            api.setSafeCode(mUserWithdrawInfo.mSmsCode);
            // Only the fields of the chosen receive type are set on the request; type "1" sends
            // the card holder's name as the real name.
            if (mUserWithdrawInfo.mReceiveType.equals("0")) {
                api.setRealName(mUserWithdrawInfo.mZfbName);
                api.setAlipayAccount(mUserWithdrawInfo.mZfbAccountNumber);

            } else if (mUserWithdrawInfo.mReceiveType.equals("1")) {
                api.setRealName(mUserWithdrawInfo.mBankCardName);
                api.setCardNumber(mUserWithdrawInfo.mBankCardNumber);
                api.setCityName(mUserWithdrawInfo.mBankCity);
                api.setBankName(mUserWithdrawInfo.mBankType);
                api.setBranchBankName(mUserWithdrawInfo.mBankBranch);
            }
            api.execute(new UserWithdrawApiCallback(UserWithdrawActivity.this));
        }

        /**
         * Checks the name, then the account number. The first empty one shows a toast and returns
         * false; both are stored only when both are present.
         */
        private boolean withdrawToZfb() {
            String zfbName = mZfbName.getText().toString().trim();
            if (EmptyUtil.isEmpty(zfbName)) {
                showToast("请填写支付宝姓名");
            } else {
                String zfbAccountNumber1 = mZfbAccountNumber.getText().toString().trim();
                if (EmptyUtil.isEmpty(zfbAccountNumber1)) {
                    showToast("请填写支付宝账号");

                } else {
                    mUserWithdrawInfo.mZfbName = zfbName;
                    mUserWithdrawInfo.mZfbAccountNumber = zfbAccountNumber1;
                    return true;
                }
            }
            return false;
        }

        /**
         * Checks the card number, holder name, bank, branch and city in that order and stops at
         * the first empty one. All five are stored only when every one is present, so partly
         * filled input never reaches mUserWithdrawInfo.
         */
        private boolean withdrawToBankCard() {
            String number = mBankCardNumber.getText().toString().trim();
            if (EmptyUtil.isEmpty(number)) {
                showToast("请填写银行卡号");
            } else {
                String bankCardName = mBankCardName.getText().toString().trim();
                if (EmptyUtil.isEmpty(bankCardName)) {
                    showToast("请填写银行卡开户姓名");
                } else {
                    String bankType = mBankType.getText().toString().trim();
                    if (EmptyUtil.isEmpty(bankType)) {
                        showToast("请填写开户银行");
                    } else {
                        String bankBranch = mBankBranch.getText().toString().trim();
                        if (EmptyUtil.isEmpty(bankBranch)) {
                            showToast("请填写开户支行");
                        } else {
                            String bankCity = mBankCity.getText().toString().trim();
                            if (EmptyUtil.isEmpty(bankCity)) {
                                showToast("请填写银行卡办理城市  ");
                            } else {
                                mUserWithdrawInfo.mBankCardNumber = number;
                                mUserWithdrawInfo.mBankCardName = bankCardName;
                                mUserWithdrawInfo.mBankType = bankType;
                                mUserWithdrawInfo.mBankBranch = bankBranch;
                                mUserWithdrawInfo.mBankCity = bankCity;
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        }

        /**
         * Last check step: the image code must be non-empty and must match, the phone must pass
         * RegexUtil's mobile format check, and the SMS code must be non-empty. Only then are the
         * three values stored and the request sent.
         */
        private void checkUserPhoneInfo() {
            String ivCode = mUserWithdrawInfoView.mIvCode.getText().toString().trim();
            if (EmptyUtil.isEmpty(ivCode)) {
                showToast("校验码不能为空");
            } else if (!isIvCodeInputOK()) {
                showToast("校验码输入有误");
            } else {
                String phoneNumber = mUserWithdrawInfoView.mPhoneNumber.getText().toString().trim();
                if (!RegexUtil.isChineseMobilePhoneNumber(phoneNumber)) {
                    showToast("手机号格式输入有误");
                } else {
                    String smsCode = mUserWithdrawInfoView.mSmsCode.getText().toString().trim();
                    if (EmptyUtil.isEmpty(smsCode)) {
                        showToast("验证码不能为空");
                    } else {
                        mUserWithdrawInfo.mIvCode = ivCode;
                        mUserWithdrawInfo.mPhoneNumber = phoneNumber;
                        mUserWithdrawInfo.mSmsCode = smsCode;
                        withdrawFinsih();
                    }
                }
            }
        }

        /**
         * A null message is ignored.
         */
        private void showToast(String content) {
            if (content != null)
                Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Plain holder with no behaviour. mReceiveType defaults to "0" and mLimitMoney to "0"; the
     * rest stay null until their checks pass.
     */
    private class UserWithdrawInfo {
        private String mReceiveType = "0";
        /**
         * 提现金额
         */
        private String mWithdrawMoney;
        /**
         * 额度
         */
        private String mLimitMoney = "0";
        /**
         * 校验码
         */
        private String mIvCode;
        /**
         * 手机号码
         */
        private String mPhoneNumber;
        /**
         * 短信校验码
         */
        private String mSmsCode;

        /***************************支付宝*******************************/
        /**
         * 支付宝名称
         */
        private String mZfbName;
        /**
         * 支付宝账号
         */
        private String mZfbAccountNumber;
        /*****************************银行卡*******************************/
        /**
         * 开户行名称
         */
        private String mBankType;
        /**
         * 开户银行支行名称
         */
        private String mBankBranch;
        /**
         * 银行卡开户城市
         */
        private String mBankCity;
        /**
         * 银行卡卡号
         */
        private String mBankCardNumber;
        /**
         * 银行卡卡主姓名,(户主名)
         */
        private String mBankCardName;
    }

    /**
     * Holds the activity weakly through WeakAvailable. The constructor stamps a fresh token into
     * the activity, and isAvailable is true only while the base check passes, the activity is
     * still reachable, and this token is still the activity's current one.
     */
    private static class UserWithdrawApiAvailable extends WeakAvailable {

        // 这个tag 避免 在Weak的基础上，同一页面在不同时间请求api, UI需要同时获取不同时刻的结果
        private Object mUserWithDrawTag;

        public UserWithdrawApiAvailable(UserWithdrawActivity activity) {
            super(activity);
            mUserWithDrawTag = new Object();
            activity.mUserWithDrawTag = mUserWithDrawTag;
        }

        @Override
        public boolean isAvailable() {
            boolean ret = false;
            do {
                if (!super.isAvailable()) {
                    break;
                }

                UserWithdrawActivity activity = (UserWithdrawActivity) getObject();
                if (activity == null) {
                    break;
                }

                // Reference comparison: a later submit replaced the activity's token, so this
                // older request no longer counts.
                if (mUserWithDrawTag != activity.mUserWithDrawTag) {
                    break;
                }

                ret = true;
            } while (false);

            return ret;
        }
    }

    /**
     * Same token scheme as UserWithdrawApiAvailable, keyed on mGetSmsCodeTag, so only the newest
     * SMS code request reports itself available.
     */
    private static class GetSmsCodeApiAvailable extends WeakAvailable {

        // 这个tag 避免 在Weak的基础上，同一页面在不同时间请求api, UI需要同时获取不同时刻的结果
        private Object mGetSmsCodeTag;

        public GetSmsCodeApiAvailable(UserWithdrawActivity activity) {
            super(activity);
            mGetSmsCodeTag = new Object();
            activity.mGetSmsCodeTag = mGetSmsCodeTag;
        }

        @Override
        public boolean isAvailable() {
            boolean ret = false;
            do {
                if (!super.isAvailable()) {
                    break;
                }

                UserWithdrawActivity activity = (UserWithdrawActivity) getObject();
                if (activity == null) {
                    break;
                }

                if (mGetSmsCodeTag != activity.mGetSmsCodeTag) {
                    break;
                }

                ret = true;
            } while (false);

            return ret;
        }
    }

    /**
     * Same token scheme, keyed on mUserAccountInfoGetTag; each onResume makes the earlier balance
     * request report itself unavailable.
     */
    private static class UserAccountInfoGetApiAvailable extends WeakAvailable {

        // 这个tag 避免 在Weak的基础上，同一页面在不同时间请求api, UI需要同时获取不同时刻的结果
        private Object mUserAccountInfoGetTag;

        public UserAccountInfoGetApiAvailable(UserWithdrawActivity activity) {
            super(activity);
            mUserAccountInfoGetTag = new Object();
            activity.mUserAccountInfoGetTag = mUserAccountInfoGetTag;
        }

        @Override
        public boolean isAvailable() {
            boolean ret = false;
            do {
                if (!super.isAvailable()) {
                    break;
                }

                UserWithdrawActivity activity = (UserWithdrawActivity) getObject();
                if (activity == null) {
                    break;
                }

                if (mUserAccountInfoGetTag != activity.mUserAccountInfoGetTag) {
                    break;
                }

                ret = true;
            } while (false);

            return ret;
        }
    }

    /**
     * Holds the activity weakly and acts only in onShowEnd; the loading and progress hooks do
     * nothing.
     */
    private static class UserWithdrawApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
        private WeakObject<UserWithdrawActivity> mActivity;

        public UserWithdrawApiCallback(UserWithdrawActivity activity) {
            mActivity = WeakObject.create(activity);

            setFlagShow(7);
        }


        private UserWithdrawActivity getUserWithdrawActivity() {
            // Null when the activity has already been collected, which onShowEnd treats as nothing
            // to do.
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> response, Exception exception, SocketApiResponse.SARespFrom from) {

            UserWithdrawActivity activity = getUserWithdrawActivity();
            if (activity == null) {
                return;
            }

            // Status 0 opens WithdrawSuccessfulActivity. A thrown exception shows the error toast,
            // and a null response or non-zero status without an exception shows the failure toast.
            if (response != null && response.getStatusCode() == 0) {
                // 跳转页面
                Intent intent = new Intent(activity, WithdrawSuccessfulActivity.class);
                activity.startActivity(intent);

            } else if (exception != null) {
                Toast.makeText(activity, "提现异常~", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, "提现失败~", Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Success shows nothing here, since the countdown was already started in getSmsCode; only
     * errors and failures produce a toast.
     */
    private static class GetSmsCodeApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {
        private WeakObject<UserWithdrawActivity> mActivity;

        public GetSmsCodeApiCallback(UserWithdrawActivity activity) {
            mActivity = WeakObject.create(activity);

            setFlagShow(7);
        }


        private UserWithdrawActivity getUserWithdrawActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> response, Exception exception, SocketApiResponse.SARespFrom from) {

            UserWithdrawActivity activity = getUserWithdrawActivity();
            if (activity == null) {
                return;
            }

            if (response != null && response.getStatusCode() == 0) {

            } else if (exception != null) {
                Toast.makeText(activity, "获取数据异常~", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, "获取数据失败~", Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * On status 0 it copies currentMoney into mLimitMoney and refreshes the balance text; an empty
     * currentMoney leaves the previous limit in place.
     */
    private static class UserAccountInfoGetApiCallback extends ApiRequestSocketUiCallback.UiCallback<UserAccountInfo> {
        private WeakObject<UserWithdrawActivity> mActivity;

        public UserAccountInfoGetApiCallback(UserWithdrawActivity activity) {
            mActivity = WeakObject.create(activity);

            setFlagShow(7);
        }


        private UserWithdrawActivity getUserWithdrawActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<UserAccountInfo> response, Exception exception, SocketApiResponse.SARespFrom from) {
        }

        @Override
        protected void onShowProgress(ApiResponse<UserAccountInfo> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
        }

        @Override
        protected void onShowEnd(ApiResponse<UserAccountInfo> response, Exception exception, SocketApiResponse.SARespFrom from) {

            UserWithdrawActivity activity = getUserWithdrawActivity();
            if (activity == null) {
                return;
            }

            if (response != null && response.getStatusCode() == 0) {
                UserAccountInfo accountInfo = response.getEntity().result;
                String currentMoney = accountInfo.currentMoney;
                if (!EmptyUtil.isEmpty(currentMoney)) {
                    activity.mUserWithdrawInfo.mLimitMoney = currentMoney;
                    // Runs after the limit is stored, so the text shows the same value that finsih
                    // compares against.
                    activity.mUserWithdrawInfoView.updateUserAccountInfo();
                }
            } else if (exception != null) {
                Toast.makeText(activity, "获取账户余额异常~", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, "获取账户余额失败~", Toast.LENGTH_SHORT).show();
            }

        }

    }

    /**
     * Countdown on mHandlerUi that posts itself every 1000 ms, shows the seconds left on the SMS
     * button, and re-enables the button once the full time has passed.
     */
    private class GetSmsCodeTextCounter implements Runnable {
        /**
         * 3 × 60 × 1000 = 180000 ms, which matches the "(180秒)" text shown by restart.
         */
        private final long mMaxTime = 3 * 60 * 1000;
        private long mStartTime;

        private GetSmsCodeTextCounter() {
        }

        /**
         * Records the start time and shows the full count at once, so the label changes before the
         * first tick.
         */
        public void restart() {
            mStartTime = System.currentTimeMillis();
            mUserWithdrawInfoView.mGetSmsCodeBtn.setEnabled(false);
            String text = ("(180秒)重新获取");
            mUserWithdrawInfoView.mGetSmsCodeBtnText.setText(text);
            mHandlerUi.postDelayed(this, 1000);
        }

        @Override
        public void run() {
            System.out.println("GetSmsCodeTextCounter " + UserWithdrawActivity.this);
            // Time is measured from the recorded start, not counted in ticks, so a late tick does
            // not stretch the countdown.
            long elapse = System.currentTimeMillis() - mStartTime;

            if (elapse < mMaxTime) {
                // Integer division truncates: at 61500 ms elapsed, (180000 − 61500) / 1000 = 118,
                // shown as "(118秒)重新获取".
                String text = "(" + (mMaxTime - elapse) / 1000 + "秒)重新获取";
                mUserWithdrawInfoView.mGetSmsCodeBtnText.setText(text);
                mHandlerUi.postDelayed(this, 1000);
            } else {
                // Time is up: the button is enabled again and the chain stops, because nothing is
                // posted on this path.
                mUserWithdrawInfoView.mGetSmsCodeBtn.setEnabled(true);
                String text = ("重新获取");
                mUserWithdrawInfoView.mGetSmsCodeBtnText.setText(text);
            }
        }

    }
}
