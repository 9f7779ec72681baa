/*
 * Checkout screen for one order, which it takes from the app's temporary memory store, shows as a
 * summary and pays by one of three routes chosen with radio buttons. The quick-pay and bank-card
 * routes first fetch signed order data with QMoneyPayApi; QMoneyPayApiCallback passes that data to
 * setPayRequestInfo, which branches on the REQUEST_TYPE field set before the fetch. The bank-card
 * route takes two rounds: the first fetch asks the payment library for accepted banks, the user
 * picks one in a wheel dialog, and then the order data is fetched again for the card payment. The
 * balance route asks for confirmation and then calls BalancePayApi. A successful payment on either
 * route sets RESULT_OK and finishes the activity.
 */
package com.quavozo.landlord.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestHttpUiCallback;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.ApiResponseHttp;
import com.quavozo.landlord.api.impl.BalancePayApi;
import com.quavozo.landlord.api.impl.ConstantValues;
import com.quavozo.landlord.api.impl.QMoneyPayApi;
import com.quavozo.landlord.api.impl.entity.QMoneyPayResult;
import com.quavozo.landlord.api.impl.entity.QMoneyPayResultInfo;
import com.quavozo.landlord.api.impl.entity.SimpleBuyHouse;
import com.quavozo.landlord.api.impl.entity.SimpleResult;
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
import support.vx.widget.FreeDialog;

/**
 * REQUEST_TYPE, mOrderNo, the bank lists and mQMoneyPayTag are mutable fields shared between click
 * handlers and asynchronous callbacks, and each route writes them before the step that reads them.
 */
public class SettlementActivity extends SupportActivity {

    private SimpleBuyHouse mBuyHouse;
    private SupportBar mSupportBar;

    private TextView mName;
    private TextView mDname;
    private TextView mPrice;
    private TextView mType;
    private TextView mPhone;
    private TextView mSumPrice;
    private TextView mSubmit;
    private RadioButton mSeetlementKuaiqian;
    private RadioButton mSeetlementBank;
    private RadioButton mSeetlementyuer;

    private MainData mData = (MainData) MainData.getInstance();
    /**
     * Holds one of the three REQUEST_TYPE_ constants and is read when an order-info response
     * arrives, not when the request is sent, so the latest assignment decides how a response is
     * used.
     */
    private String REQUEST_TYPE;

    private static final String REQUEST_TYPE_QMONEY_PAY = "qmoney_pay";
    private static final String REQUEST_TYPE_GET_BANK_LIST = "get_bank_list";
    private static final String REQUEST_TYPE_BANK_CARD_PAY = "bank_card_pay";

    private TextView mSincerityPrice;
    private TextView serviceItem;
    private TextView serviceItemPrice;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.settlement_activity);

        // The order is looked up by this intent under the key "search_info"; every later step
        // reads mBuyHouse, so the screen closes at once when nothing is found.
        mBuyHouse = (SimpleBuyHouse) mData.getTmpMemoryData().removeIntentObject(getIntent(), "search_info");
        if (mBuyHouse == null) {
            finish();
            return;
        }

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("结算页");

        mName = (TextView) findViewByID(R.id.name);
        mDname = (TextView) findViewByID(R.id.dName);
        mPrice = (TextView) findViewByID(R.id.price);
        mType = (TextView) findViewByID(R.id.type);
        mPhone = (TextView) findViewByID(R.id.phone);
        mSumPrice = (TextView) findViewByID(R.id.sumPrice);
        mSeetlementKuaiqian = (RadioButton) findViewByID(R.id.radiokq);
        mSeetlementBank = (RadioButton) findViewByID(R.id.radioBank);
        mSeetlementyuer = (RadioButton) findViewByID(R.id.radioBalance);

        mSincerityPrice = (TextView) findViewByID(R.id.sincerityPeice);
        serviceItem = (TextView) findViewByID(R.id.serviceItem);
        serviceItemPrice = (TextView) findViewByID(R.id.serviceItemPrice);

        mSubmit = (TextView) findViewByID(R.id.submit);

        // Each summary field is filled only when its source value is non-empty; otherwise the text
        // from the layout stays.
        if (!EmptyUtil.isEmpty(mBuyHouse.roomerName)) {

            mName.setText(mBuyHouse.roomerName);
        }

        if (!EmptyUtil.isEmpty(mBuyHouse.dName)) {

            mDname.setText(mBuyHouse.dName);
        }
        if (!EmptyUtil.isEmpty(mBuyHouse.roomerPhone)) {

            mPhone.setText(mBuyHouse.roomerPhone);
        }
        if (!EmptyUtil.isEmpty(mBuyHouse.price)) {

            mPrice.setText(mBuyHouse.price + "元");
        }
        if (!EmptyUtil.isEmpty(mBuyHouse.sincerityAmount)) {
            mSincerityPrice.setText("￥" + mBuyHouse.sincerityAmount);
        }
        if (!EmptyUtil.isEmpty(mBuyHouse.propertyType)) {

            mType.setText(mBuyHouse.propertyType);
        }
        if (!EmptyUtil.isEmpty(mBuyHouse.itemType)) {
            serviceItem.setText(ConstantValues.getServiceItem(mBuyHouse.itemType));

        }
        // Both parts must be present; for example, quantity "2" and servicePrice "50" show the
        // text "2*50", and no product is computed.
        if (!EmptyUtil.isEmpty(mBuyHouse.servicePrice) && !EmptyUtil.isEmpty(mBuyHouse.quantity)) {
            serviceItemPrice.setText(mBuyHouse.quantity + "*" + mBuyHouse.servicePrice);
        }


        mSumPrice.setText("￥" + mBuyHouse.sumPrice);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons are checked in this order and the first checked one wins; with none
                // checked, the click does nothing.
                if (mSeetlementKuaiqian.isChecked()) {
                    payQMoney(mBuyHouse.orderNo);
                } else if (mSeetlementyuer.isChecked()) {
                    payBalance(mBuyHouse.orderNo);
                } else if (mSeetlementBank.isChecked()) {
                    payBankCard(mBuyHouse.orderNo);
                }
            }
        });

    }

    /**
     * 使用快钱支付
     */
    private void payQMoney(String orderNo) {
        // Quick pay and the bank-list step send the same order-info request; only REQUEST_TYPE
        // differs, and setPayRequestInfo acts on it.
        REQUEST_TYPE = REQUEST_TYPE_QMONEY_PAY;
        loadData(orderNo);
    }

    /**
     * 使用银行卡支付
     */
    private void payBankCard(String mOrderNo) {
        REQUEST_TYPE = REQUEST_TYPE_GET_BANK_LIST;
        loadData(mOrderNo);
    }

    /**
     * 使用余额
     */
    private void payBalance(String orderNo) {
        // The dialog receives only a title and a message, so the order number is kept here for its
        // OK button to read.
        mOrderNo = orderNo;
        PayBalanceDialog payBalanceDialog = new PayBalanceDialog("支付选择", "是否使用余额支付");
        payBalanceDialog.show();
    }


    /**
     * 发送获取快钱订单的请求
     */
    private void loadData(String orderNo) {
        // Building the availability object replaces the activity's mQMoneyPayTag, so any earlier
        // request's availability check now fails.
        QMoneyPayApi api = new QMoneyPayApi(new QMoneyPayApiAvailable(this));

        api.setOrderNo(orderNo);
        api.setUserId(mData.getUserData().getLoginUser(false).userId);
        api.execute(new QMoneyPayApiCallback(this));
    }

    /**
     * 设置快钱的支付信息
     */
    private void setPayRequestInfo(QMoneyPayResult result, String type) {
        // The server's inputInfo supplies every field that is copied into the payment library's
        // OrderInfo, including both signatures.
        QMoneyPayResultInfo orderInfo = result.inputInfo;
        //订单信息
        OrderInfo DYOrderInfo = new OrderInfo();
        DYOrderInfo.setOrderId(orderInfo.orderId);// 商户订单号

        DYOrderInfo.setAmt(orderInfo.amt);// 单笔订单金额

        DYOrderInfo.setMerchantName(orderInfo.merchantName);
        DYOrderInfo.setProductName(orderInfo.productName);
        DYOrderInfo.setUnitPrice(orderInfo.unitPrice);
        DYOrderInfo.setTotal(orderInfo.total);
        DYOrderInfo.setMerchantOrderTime(orderInfo.merchantOrderTime);// 商户订单时间

        //这两个参数都用获取到的
        DYOrderInfo.setOrderSign(orderInfo.orderSign);
        DYOrderInfo.setQuerySign(orderInfo.querySign);

        String partnerUserId = mData.getUserData().getLoginUser(false).userId;
        // Package and class name point the payment library back at this activity, and its result
        // arrives through onNewIntent.
        String callBackPage = getPackageName();// 返回包路径

        String callBackClass = getClass().getName();// 返回类路径

        // The order is stored in the library's static FusionField.orderInfo and is also passed to
        // the PayRequest below.
        FusionField.orderInfo = DYOrderInfo;

        String merchantCode = result.merchantCode;
        String merchantId = result.merchantId;

        PayRequest payRequest = null;
        // Both of these types build a request with no card details: empty bank id and card type
        // and a null card name.
        if (type.equals(REQUEST_TYPE_QMONEY_PAY) || type.equals(REQUEST_TYPE_GET_BANK_LIST)) {
            payRequest = new PayRequest(SettlementActivity.this, UserRechargeActivity.class, mSubmit,
                    callBackPage, callBackClass, merchantCode, merchantId, partnerUserId, "", "", null, ""
                    , "https://mobile.99bill.com:443/payment", DYOrderInfo);
        } else if (type.equals(REQUEST_TYPE_BANK_CARD_PAY)) {
            // The bank id and name come from the wheel selection in SupportBankDialog; the card
            // type is fixed at "2".
            MemCardInfo memCardInfo = new MemCardInfo();
            memCardInfo.setBankId(mBankId);
            memCardInfo.setCardName(mBankName);
            memCardInfo.setCardType("2");
            FusionField.memCardInfo = memCardInfo;

            payRequest = new PayRequest(SettlementActivity.this, UserRechargeActivity.class, mSubmit,
                    callBackPage, callBackClass, merchantCode, merchantId, partnerUserId, memCardInfo.getBankId(),
                    memCardInfo.getCardType(), memCardInfo.getCardName(), "", "https://mobile.99bill.com:443/payment", DYOrderInfo);
        }
        // payRequest stays null when type matches none of the three constants, and then nothing is
        // sent.
        if (payRequest != null) {
            if (type.equals(REQUEST_TYPE_QMONEY_PAY)) {
                PayService.pay(payRequest);
            } else if (type.equals(REQUEST_TYPE_GET_BANK_LIST)) {
                // -------------发送获取支持银行卡列表的请求-------------------------------------
                PayService.getAcceptBankList(payRequest, mRequestListener);
            } else if (type.equals(REQUEST_TYPE_BANK_CARD_PAY)) {
                PayService.pay(payRequest);
            }
        }
    }

    /**
     * QMoney's answer to the request of setPayRequestInfo, which names this class as its callback.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        String orderId = intent.getStringExtra("orderId");
        String payResult = intent.getStringExtra("payResult");
        // The intent is handled only when both extras are present; otherwise only the superclass
        // sees it.
        if (!EmptyUtil.isEmpty(orderId) && !EmptyUtil.isEmpty(payResult)) {
            String resultString = "";
            // Integer.parseInt throws on a non-numeric payResult. A value other than 0, 1 or 2
            // leaves resultString empty, and the toast still shows.
            switch (Integer.parseInt(payResult)) {
                case 0://交易取消
                    resultString = "交易取消";
                    break;
                // For example, payResult "1" sets RESULT_OK and finishes, and the toast below
                // still shows because finish does not leave this method.
                case 1://支付成功
                    resultString = "支付成功";
                    setResult(RESULT_OK, new Intent());
                    finish();
                    break;
                case 2://支付失败
                    resultString = "支付失败";
                    break;
            }
            Toast.makeText(this, "订单号：" + orderId + "，支付结果：" + resultString, Toast.LENGTH_SHORT).show();
        }
        super.onNewIntent(intent);
    }

    /**
     * 使用余额支付
     */
    private void startBalance(String orderNo) {
        // The same availability class as the order-info fetch is used, so a balance request and an
        // order-info request make each other's pending result unavailable.
        BalancePayApi api = new BalancePayApi(new QMoneyPayApiAvailable(this));
        api.setUserId(mData.getUserData().getLoginUser(false).userId);
        api.setOrderNo(orderNo);
        // The stored order number is cleared after it is handed to the API, so each confirmation
        // dialog pays at most once for it.
        mOrderNo = "";
        api.execute(new RentHouseApiCallback(this));
    }


    /**
     * Receives the balance-payment result, holding the activity only through a weak reference so a
     * closed screen is skipped.
     */
    private static class RentHouseApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {

        private WeakObject<SettlementActivity> mActivity;

        public RentHouseApiCallback(SettlementActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        private SettlementActivity getKeywordsSelectorActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> response, Exception e, SocketApiResponse.SARespFrom from) {
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> response, ProgressInfo info, Exception e, SocketApiResponse.SARespFrom from) {

        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> response, Exception e, SocketApiResponse.SARespFrom from) {
            SettlementActivity activity = getKeywordsSelectorActivity();
            if (activity != null) {
                // The three checks are independent: -1002 shows the insufficient-balance toast, 0
                // shows success, sets RESULT_OK and finishes, and an exception adds an error
                // toast.
                if (response != null && response.getStatusCode() == -1002) {
                    Toast.makeText(activity, "余额不足", Toast.LENGTH_SHORT).show();
                }
                if (response != null && response.getStatusCode() == 0) {
                    Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    activity.setResult(RESULT_OK, intent);
                    activity.finish();
                }
                if (e != null) {
                    Toast.makeText(activity, "支付异常", Toast.LENGTH_SHORT).show();
                }

            }

        }

    }

    /**
     * 获取支持银行卡列表的回调
     */
    OnRequestListener mRequestListener = new OnRequestListener() {
        @Override
        public void onFinish(HashMap<String, String> bankNumber, HashMap<String, String> bankName) {
            if (null != bankNumber) {
                // Keys are taken as bank ids and values as names, and both are added in one pass,
                // so index i in mBankIdList matches index i in mBankNameList; the wheel index
                // relies on this.
                Set<Map.Entry<String, String>> entry = bankNumber.entrySet();
                Iterator<Map.Entry<String, String>> it = entry.iterator();

                // New lists are made on each call, replacing any earlier bank choice set.
                mBankIdList = new ArrayList<String>();
                mBankNameList = new ArrayList<String>();
                while (it.hasNext()) {

                    Map.Entry<String, String> ent = it.next();
                    mBankIdList.add(ent.getKey());
                    mBankNameList.add(ent.getValue());
                    System.out.println(" 键是 = " + ent.getKey() + " 值是 = "
                            + ent.getValue());

                }
                mSupportBankDialog = new SupportBankDialog(getContext());
                mSupportBankDialog.show();
            }

            // The library's dialog is closed only when both maps are null; a null bankNumber with
            // a non-null bankName opens no chooser and closes nothing.
            if (bankNumber == null && bankName == null) {
                CommonUtils.closeDialog();
            }

        }

        @Override
        public void onFinish(String[] supportKQPay, String[] supportNoCardPay) {

        }
    };

    private String mOrderNo;
    /**
     * Identity token of the latest QMoneyPayApiAvailable, compared by reference in its
     * isAvailable.
     */
    private Object mQMoneyPayTag;

    /**
     * Yes/no confirmation for balance payment, shown in the dialog_picture_upload layout, which
     * must provide the dialogTitle, message, okBtn and cancelBtn ids.
     */
    public class PayBalanceDialog {
        private TextView mTitle;
        private TextView mMessage;
        private View mOkBtn;
        private View mCancelBtn;

        private String mTitleStr;
        private String mMessageStr;
        private FreeDialog mDialog;

        public PayBalanceDialog(String title, String message) {
            this.mTitleStr = title;
            this.mMessageStr = message;
        }

        public void show() {
            // The views exist only after the dialog's onCreate, so initView runs there and not in
            // show.
            mDialog = new FreeDialog(getContext(), R.layout.dialog_picture_upload) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    PayBalanceDialog.this.initView();
                }

            };
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();

        }

        /**
         * mDialog is assigned only in show, so show must come before dismiss.
         */
        public void dismiss() {
            mDialog.dismiss();
        }

        private void initView() {
            mTitle = (TextView) mDialog.findViewByID(R.id.dialogTitle);
            mMessage = (TextView) mDialog.findViewByID(R.id.message);
            mOkBtn = (View) mDialog.findViewByID(R.id.okBtn);
            mCancelBtn = (View) mDialog.findViewByID(R.id.cancelBtn);

            mTitle.setText(mTitleStr);
            mMessage.setText(mMessageStr);
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the order number that payBalance stored just before opening this
                    // dialog.
                    startBalance(mOrderNo);
                    mDialog.dismiss();
                }
            });
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

        }
    }

    private List<String> mBankIdList;
    private List<String> mBankNameList;

    private String mBankName;
    private String mBankId;

    private SupportBankDialog mSupportBankDialog;

    /**
     * Wheel chooser over mBankNameList; it must be built after mRequestListener fills the lists.
     */
    private class SupportBankDialog {
        private Context mContext;
        private SimpleWheelViewDialog mSimpleWheelViewDialog;

        public SupportBankDialog(Context context) {
            this.mContext = context;
            mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, mBankNameList, 2);
        }

        private void show() {
            mSimpleWheelViewDialog.show();
            mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
            mSimpleWheelViewDialog.setWheelViewTitle("选择银行");
        }

        private SimpleWheelViewDialog.OnWheelViewDialogListener mListener =
                new SimpleWheelViewDialog.OnWheelViewDialogListener() {

                    @Override
                    public void onWheelViewOk(int index, String str) {
                        // The wheel index selects from both parallel lists, giving a matching name
                        // and id.
                        mBankName = mBankNameList.get(index);
                        mBankId = mBankIdList.get(index);

                        // Second round of the bank-card route: the order data is fetched again,
                        // and setPayRequestInfo now takes its card-payment branch with the chosen
                        // bank.
                        REQUEST_TYPE = REQUEST_TYPE_BANK_CARD_PAY;
                        loadData(mBuyHouse.orderNo);
                    }

                    @Override
                    public void onWheelViewCancel() {

                    }

                };
    }


    /**
     * Tells the API layer whether a result may still be delivered: the activity must be alive
     * according to WeakAvailable, and this object must still hold the activity's current token.
     */
    private static class QMoneyPayApiAvailable extends WeakAvailable {

        private Object mQMoneyPayTag = new Object();

        public QMoneyPayApiAvailable(SettlementActivity activity) {
            super(activity);
            // Writing the new token into the activity means only the most recently created
            // instance passes isAvailable.
            activity.mQMoneyPayTag = mQMoneyPayTag;
        }

        @Override
        public boolean isAvailable() {
            if (super.isAvailable()) {
                SettlementActivity activity = (SettlementActivity) getObject();
                // Reference comparison: each instance creates its own Object, so an earlier
                // instance never matches after a newer one is made.
                return activity != null && mQMoneyPayTag == activity.mQMoneyPayTag;
            }
            return false;
        }
    }

    private static class QMoneyPayApiCallback extends ApiRequestHttpUiCallback.UiCallback<QMoneyPayResult> {

        private WeakObject<SettlementActivity> mActivity;

        public QMoneyPayApiCallback(SettlementActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        private SettlementActivity getKeywordsSelectorActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponseHttp<QMoneyPayResult> response, Exception exception, HttpApiResponse.HARespFrom harRespFrom) {
            super.onShowLoading(response, exception, harRespFrom);

        }

        @Override
        protected void onShowProgress(ApiResponseHttp<QMoneyPayResult> response, ProgressInfo progressBar, Exception exception, HttpApiResponse.HARespFrom harRespFrom) {
            super.onShowProgress(response, progressBar, exception, harRespFrom);
        }

        @Override
        protected void onShowEnd(ApiResponseHttp<QMoneyPayResult> response, Exception exception, HttpApiResponse.HARespFrom harRespFrom) {
            // The activity may already be collected, in which case the result is dropped with no
            // toast.
            final SettlementActivity activity = getKeywordsSelectorActivity();
            if (activity != null) {
                if (exception != null) {
                    exception.printStackTrace();
                    Toast.makeText(activity, "获取订单信息失败~", Toast.LENGTH_LONG).show();
                } else if (response == null) {
                    Toast.makeText(activity, "获取订单信息异常~", Toast.LENGTH_LONG).show();

                } else {
                    // Only status 200 with an entity goes on to payment, and REQUEST_TYPE is read
                    // at this moment.
                    if (response.getStatusCode() == 200 && response.getEntity() != null) {
                        QMoneyPayResult entity = response.getEntity();
                        System.out.println("获取到的订单信息：" + entity);
                        activity.setPayRequestInfo(entity, activity.REQUEST_TYPE);
                    } else {
                        Toast.makeText(activity, "获取订单信息失败", Toast.LENGTH_LONG).show();
                    }
                    // The superclass onShowEnd runs only when a response arrived, not on an
                    // exception or a null response.
                    super.onShowEnd(response, exception, harRespFrom);

                }
            }

        }

    }

}
