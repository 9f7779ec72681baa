/*
 * Drives a user account top-up: the entered amount is sent to the server to create an order
 * number, the server is then asked for the signed payment parameters of that order, and those
 * parameters go to the qmoney PayService for either a direct pay or a bank card pay. The bank card
 * route runs the parameter request twice: the first time it fetches the accepted bank list and
 * shows a picker, the second time, after a bank is chosen, it starts the card payment.
 * REQUEST_TYPE is the shared state telling the parameter callback which step is running, and
 * mOrderNo keeps the order across the picker. The payment result comes back as a new intent aimed
 * at this activity.
 */
package com.quavozo.landlord.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestHttpUiCallback;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.ApiResponseHttp;
import com.quavozo.landlord.api.impl.QMoneyPayApi;
import com.quavozo.landlord.api.impl.UserAccountRechargeApi;
import com.quavozo.landlord.api.impl.entity.QMoneyPayResult;
import com.quavozo.landlord.api.impl.entity.QMoneyPayResultInfo;
import com.quavozo.landlord.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.landlord.soup.api.http.HttpApiResponse;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;
import com.quavozo.landlord.widget.wheel.SimpleWheelViewDialog;
import com.qmoney.base.MemCardInfo;
import com.qmoney.third.OrderInfo;
import com.qmoney.third.PayRequest;
import com.qmoney.tools.CommonUtils;
import com.qmoney.tools.FusionField;
import com.qmoney.ui.OnRequestListener;
import com.qmoney.ui.PayService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;

public class UserRechargeActivity extends SupportActivity {

    private Context mContext;
    private SupportBar mSupportBar;
    private String mUserId;
    private MainData mData = (MainData) MainData.getInstance();
    private EditText mRechargeMoneyEdit;
    private RadioGroup mPayTypeRadioGroup;
    /**
     * Set only by the radio group listener; paySwitch treats any value other than "1" as bank card
     * payment.
     */
    private String mPayType = "1"; // 1为Q贝支付，2为银行卡支付
    private View mOkBtn;
    /**
     * Identity token of the newest recharge request; each UserRechargeApiAvailable replaces it, so
     * older requests stop matching.
     */
    private Object mUserRechargeTag;
    /**
     * Order number from the last successful recharge request, reused when the bank picker triggers
     * the second parameter request.
     */
    private String mOrderNo;
    /**
     * Identity token of the newest payment parameter request, replaced by each
     * QMoneyPayApiAvailable in the same way as the recharge tag.
     */
    private Object mQMoneyPayTag;
    private static final String REQUEST_TYPE_BANK_CARD_PAY = "bank_card_pay"; // 银行卡支付标识
    private static final String REQUEST_TYPE_GET_BANK_LIST = "get_bank_list"; // 获取支持银行列表标识
    private static final String REQUEST_TYPE_QMONEY_PAY = "qmoney_pay";       // 获取Q贝支付标识
    /**
     * Which payment step the next parameter response belongs to; it is written just before every
     * loadData call and read in QMoneyPayApiCallback.onShowEnd.
     */
    private String REQUEST_TYPE;
    /**
     * Parallel lists filled from the same map entries, so index i of the ID list matches index i
     * of the name list shown in the picker.
     */
    private List<String> mBankIdList;
    private List<String> mBankNameList;
    private SupportBankDialog mSupportBankDialog;
    /**
     * Bank chosen in the picker, copied into the MemCardInfo of the card payment request.
     */
    private String mBankId, mBankName;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_user_recharge);

        mContext = this;

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText(getResources().getString(R.string.support_bar_user_recharge_title_text));

        // Captured once at creation and sent with both server requests and as the partner user ID
        // of the payment request.
        mUserId = mData.getUserData().getLoginUser(true).userId;

        mRechargeMoneyEdit = (EditText) findViewByID(R.id.rechargeMoneyEdit);
        mPayTypeRadioGroup = (RadioGroup) findViewByID(R.id.payTypeRadioGroup);
        // Only the two known radio IDs change mPayType; any other ID keeps the previous choice,
        // which starts as "1".
        mPayTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioBtn1:
                        mPayType = "1";
                        break;
                    case R.id.radioBtn2:
                        mPayType = "2";
                        break;
                }
            }
        });

        mOkBtn = findViewById(R.id.okBtn);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts the whole chain again from a fresh order number.
                getOrderNo();
            }
        });
    }

    /**
     * Checks the amount only for emptiness; the trimmed text is sent as the price string as it is,
     * with no numeric check here.
     */
    private void getOrderNo() {
        String money = mRechargeMoneyEdit.getText().toString().trim();
        if (EmptyUtil.isEmpty(money)) {
            Toast.makeText(mContext, "请输入充值金额", Toast.LENGTH_SHORT).show();
            return;
        }

        // Creating the Available object registers a new tag on the activity, so a response to an
        // earlier tap no longer matches.
        UserAccountRechargeApi api = new UserAccountRechargeApi(new UserRechargeApiAvailable(this));
        api.setPrice(money);
        api.setUserId(mUserId);
        api.execute(new UserRechargeApiCallback(this));
    }

    /**
     * Called from the recharge callback once an order number exists.
     */
    private void paySwitch(String orderNo) {
        if (mPayType.equals("1")) {
            payQMoney(orderNo);
        } else {
            payBankCard(orderNo);
        }
    }

    /**
     * Fetching the bank list is the first of two parameter requests; the second is sent from the
     * picker with REQUEST_TYPE_BANK_CARD_PAY.
     */
    private void payBankCard(String orderNo) {
        REQUEST_TYPE = REQUEST_TYPE_GET_BANK_LIST;
        loadData(orderNo);
    }

    private void payQMoney(String orderNo) {
        REQUEST_TYPE = REQUEST_TYPE_QMONEY_PAY;
        loadData(orderNo);
    }

    /**
     * Shared by all three steps: the same order parameters are requested each time, and only
     * REQUEST_TYPE decides what happens with the response.
     */
    private void loadData(String orderNo) {
        QMoneyPayApi api = new QMoneyPayApi(new QMoneyPayApiAvailable(this));
        api.setOrderNo(orderNo);
        api.setUserId(mUserId);
        api.execute(new QMoneyPayApiCallback(this));
    }

    /**
     * Copies the server's signed order fields into an OrderInfo, builds a PayRequest whose
     * callback target is this activity, then branches on typeFlag: direct pay and the bank list
     * step use a request without card data, while the card step adds the chosen bank. For example,
     * REQUEST_TYPE_GET_BANK_LIST builds the cardless request and calls getAcceptBankList, whose
     * answer reaches mRequestListener.
     */
    private void setPayRequestInfo(QMoneyPayResult result, String typeFlag) {
        PayRequest payRequest = null;
        QMoneyPayResultInfo info = result.inputInfo;

        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setOrderId(info.orderId);
        orderInfo.setAmt(info.amt);
        orderInfo.setMerchantName(info.merchantName);
        orderInfo.setProductName(info.productName);
        orderInfo.setUnitPrice(info.unitPrice);
        orderInfo.setTotal(info.total);
        orderInfo.setMerchantOrderTime(info.merchantOrderTime);
        orderInfo.setOrderSign(info.orderSign);
        orderInfo.setQuerySign(info.querySign);

        String partnerUserId = mUserId;
        // Package and class name of this activity are passed so the payment result can be
        // delivered back here, where onNewIntent reads it.
        String callbackPackageName = getPackageName();
        String callbackClassName = getClass().getName();

        // Stored in the library's static FusionField before any request is built; the card step
        // also stores its MemCardInfo there.
        FusionField.orderInfo = orderInfo;

        String merchantCode = result.merchantCode;
        String merchantId = result.merchantId;

        if (typeFlag.equals(REQUEST_TYPE_QMONEY_PAY) || typeFlag.equals(REQUEST_TYPE_GET_BANK_LIST)) {
            payRequest = new PayRequest(this, UserRechargeActivity.class,
                    mOkBtn, callbackPackageName,
                    callbackClassName, merchantCode,
                    merchantId, partnerUserId,
                    "", "",
                    null, "",
                    "https://mobile.99bill.com:443/payment", orderInfo);
        } else if (typeFlag.equals(REQUEST_TYPE_BANK_CARD_PAY)) {
            MemCardInfo memCardInfo = new MemCardInfo();
            memCardInfo.setBankId(mBankId);
            memCardInfo.setCardName(mBankName);
            memCardInfo.setCardType("2");

            FusionField.memCardInfo = memCardInfo;

            payRequest = new PayRequest(this, UserRechargeActivity.class,
                    mOkBtn, callbackPackageName,
                    callbackClassName, merchantCode,
                    merchantId, partnerUserId, memCardInfo.getBankId(),
                    memCardInfo.getCardType(),
                    memCardInfo.getCardName(), "",
                    "https://mobile.99bill.com:443/payment", orderInfo);
        }

        // payRequest stays null when typeFlag matches none of the three constants, for example
        // while REQUEST_TYPE is still null, and then nothing is sent.
        if (payRequest != null) {

            if (typeFlag.equals(REQUEST_TYPE_QMONEY_PAY)) {
                PayService.pay(payRequest);
            } else if (typeFlag.equals(REQUEST_TYPE_GET_BANK_LIST)) {
                PayService.getAcceptBankList(payRequest, mRequestListener);
            } else if (typeFlag.equals(REQUEST_TYPE_BANK_CARD_PAY)) {
                PayService.pay(payRequest);
            }
        }
    }

    OnRequestListener mRequestListener = new OnRequestListener() {
        // The array form of the bank list result is left empty; only the map form below is
        // handled.
        @Override
        public void onFinish(String[] bankIds, String[] bankNames) {

        }

        // Only the credit map feeds the picker; the debit map is only checked for null below. The
        // lists are rebuilt on each call, so a repeated result replaces the previous choices.
        @Override
        public void onFinish(HashMap<String, String> creditHashMap, HashMap<String, String> debitHashMap) {
            /*
             * key值为bankid，value值为bankname
             */
            if (creditHashMap != null) {

                // HashMap order is not fixed, but IDs and names stay paired because both come from
                // the same entry.
                Set<Map.Entry<String, String>> set = creditHashMap.entrySet();
                Iterator<Map.Entry<String, String>> iterator = set.iterator();
                mBankIdList = new ArrayList<String>();
                mBankNameList = new ArrayList<String>();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    mBankIdList.add(entry.getKey());
                    mBankNameList.add(entry.getValue());
                    System.out.println(" 键是 = " + entry.getKey() + " 值是 = " + entry.getValue());
                }

                // Built after the lists are filled because the dialog constructor hands
                // mBankNameList to the wheel dialog.
                mSupportBankDialog = new SupportBankDialog(mContext);
                mSupportBankDialog.show();
            }
            // When both maps are null no picker appears and the library's dialog is closed through
            // CommonUtils.
            if (creditHashMap == null && debitHashMap == null) {
                CommonUtils.closeDialog();
            }
        }
    };


    /*
     * 接收支付完成后返回的订单号和支付结果
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Both extras must be non-empty; otherwise the intent goes straight to super without a
        // toast.
        String orderId = intent.getStringExtra("orderId");
        String payResult = intent.getStringExtra("payResult");
        if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(payResult)) {
            // payResult is read as an integer: 0 means cancelled, 1 success, 2 failure; any other
            // code leaves the text empty but the order number toast still shows.
            int payResultCode = Integer.parseInt(payResult);
            String payResultStr = "";
            switch (payResultCode) {
                case 0:
                    payResultStr = "交易取消";
                    break;
                case 1:
                    payResultStr = "支付成功";
                    // On success the amount still in the edit field is forwarded to
                    // RechargeSuccessfulActivity as extra_recharge_money.
                    Intent i = new Intent(this, RechargeSuccessfulActivity.class);
                    i.putExtra("extra_recharge_money", mRechargeMoneyEdit.getText().toString());
                    startActivity(i);
                    break;
                case 2:
                    payResultStr = "支付失败";
                    break;
                default:
                    break;
            }
            Toast.makeText(this, "订单号：" + orderId + "，支付结果：" + payResultStr, Toast.LENGTH_SHORT).show();
        }
        super.onNewIntent(intent);
    }

    /*************************************************************************************************************************************************************
     *
     * 用户充值请求
     *
     *************************************************************************************************************************************************************/

    private static class UserRechargeApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> {
        /**
         * Held weakly so a pending request does not keep the activity alive; onShowEnd checks for
         * null before touching it.
         */
        private WeakObject<UserRechargeActivity> mActivity;

        public UserRechargeApiCallback(UserRechargeActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        private UserRechargeActivity getUserRechargeActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> apiResponse, Exception exception, SocketApiResponse.SARespFrom from) {

        }

        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> apiResponse, ProgressInfo info, Exception exception, SocketApiResponse.SARespFrom from) {

        }

        /**
         * Status code 0 counts as success for this socket response; the order number is stored
         * before paySwitch so the bank picker step can reuse it. Without that code, an exception
         * gives one toast and any other outcome another.
         */
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> apiResponse, Exception exception, SocketApiResponse.SARespFrom from) {
            UserRechargeActivity activity = getUserRechargeActivity();
            if (activity != null) {
                if (apiResponse != null && apiResponse.getStatusCode() == 0) {
                    activity.mOrderNo = apiResponse.getEntity().result.orderNo;
                    activity.paySwitch(activity.mOrderNo);
                } else if (exception != null) {
                    Toast.makeText(activity, "获取订单号异常~", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "获取订单号失败~", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Ties a recharge request to the activity state at the moment the request was created.
     */
    private static class UserRechargeApiAvailable extends WeakAvailable {

        private Object mUserRechargeTag;

        public UserRechargeApiAvailable(UserRechargeActivity activity) {
            super(activity);
            mUserRechargeTag = new Object();
            // Overwrites the activity's tag, so only the newest recharge request holds the
            // matching tag.
            activity.mUserRechargeTag = mUserRechargeTag;
        }

        @Override
        public boolean isAvailable() {
            boolean result = false;
            // Available only if the base check passes, the activity is still reachable and its tag
            // is still the one made here; after two quick taps, the first request's check returns
            // false once the second one has been built.
            if (super.isAvailable()) {
                UserRechargeActivity activity = (UserRechargeActivity) getObject();
                if (activity != null) {
                    result = activity.mUserRechargeTag == mUserRechargeTag;
                }
            }
            return result;
        }
    }

    /*************************************************************************************************************************************************************
     *
     * Q贝接口请求
     *
     *************************************************************************************************************************************************************/

    private static class QMoneyPayApiCallback extends ApiRequestHttpUiCallback.UiCallback<QMoneyPayResult> {
        private WeakObject<UserRechargeActivity> mActivity;

        public QMoneyPayApiCallback(UserRechargeActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        /**
         * Returns this callback's weakly held activity, or null once it has been released.
         */
        private UserRechargeActivity getKeywordsSelectorActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        protected void onShowLoading(ApiResponseHttp<QMoneyPayResult> qMoneyPayResultApiResponseHttp, Exception exception, HttpApiResponse.HARespFrom from) {
            super.onShowLoading(qMoneyPayResultApiResponseHttp, exception, from);
        }

        protected void onShowProgress(ApiResponseHttp<QMoneyPayResult> qMoneyPayResultApiResponseHttp, ProgressInfo progressInfo, Exception exception, HttpApiResponse.HARespFrom from) {
            super.onShowProgress(qMoneyPayResultApiResponseHttp, progressInfo, exception, from);
        }

        /**
         * An exception wins over any response, and a null response gets its own toast. Only status
         * 200 with an entity reaches setPayRequestInfo, and super.onShowEnd runs after both
         * outcomes of a non-null response.
         */
        protected void onShowEnd(ApiResponseHttp<QMoneyPayResult> qMoneyPayResultApiResponseHttp, Exception exception, HttpApiResponse.HARespFrom from) {
            UserRechargeActivity activity = getKeywordsSelectorActivity();
            if (activity != null) {
                if (exception != null) {
                    exception.printStackTrace();
                    Toast.makeText(activity, "获取订单信息失败~", Toast.LENGTH_LONG).show();
                } else if (qMoneyPayResultApiResponseHttp == null) {
                    Toast.makeText(activity, "获取订单信息异常~", Toast.LENGTH_LONG).show();
                } else {
                    if (qMoneyPayResultApiResponseHttp.getStatusCode() == 200 &&
                            qMoneyPayResultApiResponseHttp.getEntity() != null) {

                        QMoneyPayResult result = qMoneyPayResultApiResponseHttp.getEntity();
                        System.out.println("获取到的订单信息：" + result);

                        // REQUEST_TYPE is read when the response arrives, so it reflects the last
                        // step started before that moment.
                        activity.setPayRequestInfo(result, activity.REQUEST_TYPE);

                    } else {
                        Toast.makeText(activity, "获取订单信息失败", Toast.LENGTH_LONG).show();
                    }

                    super.onShowEnd(qMoneyPayResultApiResponseHttp, exception, from);
                }
            }
        }
    }

    /**
     * Same tag scheme as the recharge check but with its own field, so recharge and parameter
     * requests never invalidate each other.
     */
    private static class QMoneyPayApiAvailable extends WeakAvailable {

        private Object mQMoneyPayTag;

        public QMoneyPayApiAvailable(UserRechargeActivity activity) {
            super(activity);
            mQMoneyPayTag = new Object();
            activity.mQMoneyPayTag = mQMoneyPayTag;
        }

        @Override
        public boolean isAvailable() {
            boolean result = false;
            if (super.isAvailable()) {
                UserRechargeActivity activity = (UserRechargeActivity) getObject();
                if (activity != null) {
                    result = activity.mQMoneyPayTag == mQMoneyPayTag;
                }
            }
            return result;
        }
    }

    /**
     * Inner, non-static class, so its listener writes the activity's bank fields and REQUEST_TYPE
     * directly.
     */
    private class SupportBankDialog {

        private Context mContext;
        private SimpleWheelViewDialog mSimpleWheelViewDialog;
        private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {
            @Override
            public void onWheelViewOk(int position, String content) {

                // position indexes both parallel lists, so the name and ID come from the same map
                // entry.
                mBankName = mBankNameList.get(position);
                mBankId = mBankIdList.get(position);

                // Switching to the card step before loadData makes the second parameter response
                // start the card payment instead of fetching the bank list again.
                REQUEST_TYPE = REQUEST_TYPE_BANK_CARD_PAY;
                loadData(mOrderNo);
            }

            @Override
            public void onWheelViewCancel() {

            }
        };

        public SupportBankDialog(Context context) {
            mContext = context;
            mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, mBankNameList, 2);
        }

        /**
         * Shows the wheel, then attaches the listener that continues the payment and sets the
         * title.
         */
        private void show() {
            mSimpleWheelViewDialog.show();
            mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
            mSimpleWheelViewDialog.setWheelViewTitle("选择银行");
        }
    }
}
