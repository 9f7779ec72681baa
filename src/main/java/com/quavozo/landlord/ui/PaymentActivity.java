/*
 * Lets a logged-in user pay one order by one of three methods chosen with radio buttons; the order
 * number and price text arrive as intent extras. SDK checkout and bank-card payment first fetch
 * signed order data from the server, then build a PayRequest for the payment SDK. The bank-card
 * path adds a step: it fetches the bank list, shows a wheel picker, then fetches order data again
 * and pays with the chosen bank. Balance payment asks for confirmation and calls a balance-pay API
 * directly. REQUEST_TYPE is set before each fetch and read when its response arrives, and a shared
 * tag makes only the newest request count.
 */
package com.quavozo.landlord.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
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
import com.quavozo.landlord.api.impl.QMoneyPayApi;
import com.quavozo.landlord.api.impl.entity.QMoneyPayResult;
import com.quavozo.landlord.api.impl.entity.QMoneyPayResultInfo;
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
import support.vx.widget.FreeDialog;

public class PaymentActivity extends SupportActivity {
    /**
     * Used here only to read the logged-in user's id for every request.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;
    private TextView mPrice;
    private TextView mSubmit;
    private RadioButton mSeetlementKuaiqian;
    private RadioButton mSeetlementBank;
    private RadioButton mSeetlementyuer;
    /**
     * Parallel lists filled from the same map entries, so index i in one matches index i in the
     * other; the picker shows the names and the chosen position selects the id.
     */
    private List<String> mBankIdList;
    private List<String> mBankNameList;
    private static final String REQUEST_TYPE_QMONEY_PAY = "qmoney_pay";
    private static final String REQUEST_TYPE_GET_BANK_LIST = "get_bank_list";
    private static final String REQUEST_TYPE_BANK_CARD_PAY = "bank_card_pay";
    /**
     * Read when a response arrives, not captured when the request starts, so it must be set before
     * loadData and always holds the latest choice.
     */
    private String REQUEST_TYPE;// 请求的接口(网银支付、银行选择、银行卡支付)
    private String mOrderNo;//订单号
    private String mPriceNumber;
    private String mPriceInfo;
    private String mBankId;
    private String mBankName;
    /**
     * Identity token of the newest request; each QMoneyPayApiAvailable overwrites it, which makes
     * earlier requests report unavailable.
     */
    private Object mQMoneyPayTag;
    private SupportBankDialog mSupportBankDialog;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        // Missing extras come back as null; the two price extras are checked in putValues, while
        // the order number is passed on unchecked.
        mOrderNo = getIntent().getStringExtra("extra_orderNo");
        mPriceNumber = getIntent().getStringExtra("extra_payment_price_num");
        mPriceInfo = getIntent().getStringExtra("extra_payment_price_info");
        setContentView(R.layout.activity_payment);

        mSubmit = (TextView) findViewByID(R.id.submit);
        mPrice = (TextView) findViewByID(R.id.sumPrice);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("支付");

        mSeetlementKuaiqian = (RadioButton) findViewByID(R.id.radiokq);
        mSeetlementBank = (RadioButton) findViewByID(R.id.radioBank);
        mSeetlementyuer = (RadioButton) findViewByID(R.id.radioBalance);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first checked button decides the method; if none is checked the tap does
                // nothing.
                if (mSeetlementKuaiqian.isChecked()) {
                    payQMoney(mOrderNo);
                } else if (mSeetlementyuer.isChecked()) {
                    payBalance(mOrderNo);
                } else if (mSeetlementBank.isChecked()) {
                    payBankCard(mOrderNo);
                }
            }
        });
        // Runs after mPrice is looked up, since it writes into that view.
        putValues();
    }

    private void putValues() {
        if (mPriceNumber != null && mPriceInfo != null) {
            // Example: info "Rent" and number "1200" render grey "Rent", a line break, a grey 共计
            // label and a bold, enlarged "1200" in pink-red.
            String infoText = "<font color='#999999'>" + mPriceInfo
                    + "</font><br>" +
                    "<font color='#999999'>共计</font>"
                    + "<b><big><font color='#ff9797'>" + mPriceNumber + "</font></big></b>";
            mPrice.setText(Html.fromHtml(infoText));
        } else {
            // The price view keeps its layout text, and payment can still be started.
            Toast.makeText(getContext(), "订单描述获取失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void payQMoney(String orderNo) {
        // Set before loadData because the response callback reads this field to choose SDK
        // checkout.
        REQUEST_TYPE = REQUEST_TYPE_QMONEY_PAY;
        loadData(orderNo);
    }

    private void payBankCard(String orderNo) {
        // Bank-card payment first fetches order data only to request the bank list; the card
        // payment itself follows after the user picks a bank.
        REQUEST_TYPE = REQUEST_TYPE_GET_BANK_LIST;
        loadData(orderNo);
    }

    private void payBalance(String orderNo) {
        // Reassigns the value already passed from the click handler; the dialog's OK button reads
        // mOrderNo.
        mOrderNo = orderNo;
        PayBalanceDialog dialog = new PayBalanceDialog("支付选择", "是否使用余额支付");
        dialog.show();
    }

    private void loadData(String orderNo) {
        // A new availability object replaces mQMoneyPayTag, so any fetch still in flight no longer
        // counts as available.
        QMoneyPayApi api = new QMoneyPayApi(new QMoneyPayApiAvailable(PaymentActivity.this));
        api.setOrderNo(orderNo);
        // The result of getLoginUser(false) is dereferenced directly, so a logged-in user is a
        // precondition.
        api.setUserId(mData.getUserData().getLoginUser(false).userId);
        api.execute(new QMoneyPayApiCallback(PaymentActivity.this));
    }

    //用户支付
    private void startBalance(String mOrder) {
        // Reuses the same availability class, so a balance payment and an order fetch share one
        // tag and only the newer of the two counts.
        BalancePayApi api = new BalancePayApi(new QMoneyPayApiAvailable(PaymentActivity.this));
        api.setUserId(mData.getUserData().getLoginUser(false).userId);
        api.setOrderNo(mOrder);
        api.execute(new RentHouseApiCallback(PaymentActivity.this));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The SDK result arrives as a new intent to this activity with orderId and payResult
        // extras; intents without both skip straight to super.
        String orderId = intent.getStringExtra("orderId");
        String payResult = intent.getStringExtra("payResult");
        if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(payResult)) {
            // payResult must be a decimal integer string, otherwise parseInt throws
            // NumberFormatException.
            int resultId = Integer.parseInt(payResult);
            // Values other than 0, 1 and 2 leave this empty, so payResult "3" shows the order
            // number with a blank result.
            String resultString = "";
            switch (resultId) {
                case 0://交易取消
                    resultString = "交易取消";
                    break;
                case 1://支付成功
                    resultString = "支付成功";
                    //返回支付成功的标志
                    Intent backIntent = new Intent();
                    // -1 equals Activity.RESULT_OK, which the caller reads as a paid order; the
                    // toast below still shows after finish.
                    setResult(-1, backIntent);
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
     * 接口请求回调
     */
    private static class QMoneyPayApiCallback extends ApiRequestHttpUiCallback.UiCallback<QMoneyPayResult> {
        /**
         * Weak reference so a pending request does not keep a closed activity alive; each callback
         * returns early once it is gone.
         */
        private WeakObject<PaymentActivity> mActivity;

        public QMoneyPayApiCallback(PaymentActivity c) {
            mActivity = WeakObject.create(c);
            setFlagShow(7);
        }

        private PaymentActivity getKeywordsSelectorActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponseHttp<QMoneyPayResult> resp, Exception err, HttpApiResponse.HARespFrom from) {
            super.onShowLoading(resp, err, from);
        }

        @Override
        protected void onShowProgress(ApiResponseHttp<QMoneyPayResult> resp, ProgressInfo progress, Exception err, HttpApiResponse.HARespFrom from) {
            super.onShowProgress(resp, progress, err, from);
        }

        @Override
        protected void onShowEnd(ApiResponseHttp<QMoneyPayResult> resp, Exception err, HttpApiResponse.HARespFrom from) {
            PaymentActivity paymentActivity = getKeywordsSelectorActivity();
            if (paymentActivity == null) {
                return;
            }
            // Checks run in order: exception, then null response, then HTTP 200 with a body; only
            // that last case goes on to the SDK.
            if (err != null) {
                err.printStackTrace();
                Toast.makeText(paymentActivity, "获取订单信息失败~", Toast.LENGTH_LONG).show();
            } else if (resp == null) {
                Toast.makeText(paymentActivity, "获取订单信息异常~", Toast.LENGTH_LONG).show();

            } else {
                if (resp.getStatusCode() == 200 && resp.getEntity() != null) {
                    QMoneyPayResult result = resp.getEntity();
                    System.out.println("获取到的订单信息：" + result);
                    // Passes the field's current value, so the step taken matches whichever method
                    // was set most recently.
                    paymentActivity.setPayRequestInfo(result, paymentActivity.REQUEST_TYPE);
                } else {
                    Toast.makeText(paymentActivity, "获取订单信息失败", Toast.LENGTH_LONG).show();
                }
                super.onShowEnd(resp, err, from);
            }
        }
    }

    ;

    /**
     * 判断请求是否仍然有效
     */
    private static class QMoneyPayApiAvailable extends WeakAvailable {
        /**
         * A fresh object per request; isAvailable compares its identity, not its contents.
         */
        private Object mQMoneyPayTag = new Object();

        public QMoneyPayApiAvailable(PaymentActivity c) {
            super(c);
            // A nested class can write the activity's private field; this replaces the previous
            // request's token.
            c.mQMoneyPayTag = mQMoneyPayTag;
        }

        @Override
        public boolean isAvailable() {
            // mQMoneyPayTag == c.mQMoneyPayTag 说明不存在第二个可执行体
            if (!super.isAvailable()) {
                return false;
            }
            PaymentActivity c = (PaymentActivity) getObject();
            // True only while the activity is still reachable and no newer request has replaced
            // the token.
            return c != null && mQMoneyPayTag == c.mQMoneyPayTag;
        }
    }

    private void setPayRequestInfo(QMoneyPayResult result, String REQUEST_TYPE) {
        PayRequest payRequest = null;
        // result.inputInfo is dereferenced without a check, so the server response must include
        // it.
        QMoneyPayResultInfo inputInfo = result.inputInfo;
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setOrderId(inputInfo.orderId);//订单号——商户系统的唯一性，来自商户系统返回
        orderInfo.setAmt(inputInfo.amt);//订单金额
        orderInfo.setMerchantName(inputInfo.merchantName);//商户名称
        orderInfo.setProductName(inputInfo.productName);//商品名称
        orderInfo.setUnitPrice(inputInfo.unitPrice);//商品单价
        orderInfo.setTotal(inputInfo.total);//订单总金额
        orderInfo.setMerchantOrderTime(inputInfo.merchantOrderTime);//订单时间
        orderInfo.setOrderSign(inputInfo.orderSign);//订单签名由商户系统返回
        orderInfo.setQuerySign(inputInfo.querySign);//查询签名，由商户系统返回

        //用户id
        String partnerUserId = mData.getUserData().getLoginUser(false).userId;
        //调用者的包名
        String packageName = this.getPackageName();//获取包名
        //调用者的类名--返回结果回调
        String className = this.getClass().getName();
        //订单信息
        FusionField.orderInfo = orderInfo;

        String merchantCode = result.merchantCode;//商户号
        String merchantCodeName = result.merchantId;

        // The first two branches build identical requests with empty card fields; only the SDK
        // call chosen below differs.
        if (REQUEST_TYPE.equals(REQUEST_TYPE_QMONEY_PAY)) {//调用快钱支付
            payRequest = new PayRequest(this, UserRechargeActivity.class, mSubmit, packageName, className, merchantCode, merchantCodeName, partnerUserId,
                    "", "", null, "", "https://mobile.99bill.com:443/payment", orderInfo);
        } else if (REQUEST_TYPE.equals(REQUEST_TYPE_GET_BANK_LIST)) {//获取银行列表
            payRequest = new PayRequest(this, UserRechargeActivity.class, mSubmit, packageName, className,
                    merchantCode, merchantCodeName, partnerUserId, "",
                    "", null, "", "https://mobile.99bill.com:443/payment",
                    orderInfo);
        } else if (REQUEST_TYPE.equals(REQUEST_TYPE_BANK_CARD_PAY)) {//银行卡支付
            // REQUEST_TYPE_BANK_CARD_PAY is set only by the picker's OK handler, so mBankId and
            // mBankName are filled before this runs.
            MemCardInfo info = new MemCardInfo();
            info.setBankId(mBankId);
            info.setCardName(mBankName);
            info.setCardType("2");
            // Also a static SDK field, overwritten on each card payment.
            FusionField.memCardInfo = info;
            payRequest = new PayRequest(this, UserRechargeActivity.class, mSubmit, packageName, className, merchantCode, merchantCodeName, partnerUserId,
                    info.getBankId(), info.getCardType(), info.getCardName(), "", "https://mobile.99bill.com:443/payment", orderInfo);
        }
        // Null only when REQUEST_TYPE matches none of the three constants.
        if (payRequest != null) {
            if (REQUEST_TYPE.equals(REQUEST_TYPE_QMONEY_PAY)) {
                PayService.pay(payRequest);
            } else if (REQUEST_TYPE.equals(REQUEST_TYPE_GET_BANK_LIST)) {
                // The bank list comes back later through mRequestListener instead of starting a
                // payment.
                PayService.getAcceptBankList(payRequest, mRequestListener);
            } else if (REQUEST_TYPE.equals(REQUEST_TYPE_BANK_CARD_PAY)) {
                PayService.pay(payRequest);
            }
        }
    }

    OnRequestListener mRequestListener = new OnRequestListener() {
        @Override
        public void onFinish(HashMap<String, String> creditHM, HashMap<String, String> debitHM) {
            // Only the credit map feeds the picker, and debitHM is never read when creditHM is
            // present.
            if (creditHM != null) {
                Set<Map.Entry<String, String>> ent = creditHM.entrySet();
                Iterator<Map.Entry<String, String>> it = ent.iterator();
                // The lists are rebuilt on each callback, so a later fetch replaces the old
                // choices. HashMap order is unspecified, so the picker order may vary, but both
                // lists stay aligned.
                mBankIdList = new ArrayList<>();
                mBankNameList = new ArrayList<>();
                while (it.hasNext()) {
                    Map.Entry<String, String> obj = it.next();
                    mBankIdList.add(obj.getKey());
                    mBankNameList.add(obj.getValue());
                    System.out.println(" 键是 = " + obj.getKey() + " 值是 = " + obj.getValue());
                }
                mSupportBankDialog = new SupportBankDialog(getContext());
                mSupportBankDialog.show();
            }
            if (creditHM == null && debitHM == null) {
                // Reached only when both maps are null.
                CommonUtils.closeDialog();
            }
        }

        @Override
        public void onFinish(String[] creditBankNameList, String[] debitBankNameList) {
        }
    };

    /**
     * Handles the balance-pay response from startBalance, judging the result by the socket status
     * code.
     */
    private static class RentHouseApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> {

        private WeakObject<PaymentActivity> mActivity;

        public RentHouseApiCallback(PaymentActivity c) {
            mActivity = WeakObject.create(c);
            setFlagShow(7);
        }

        private PaymentActivity getKeywordsSelectorActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> resp, Exception ex, SocketApiResponse.SARespFrom from) {
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> resp, ProgressInfo progress, Exception ex, SocketApiResponse.SARespFrom from) {
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> resp, Exception ex, SocketApiResponse.SARespFrom from) {
            PaymentActivity payment = getKeywordsSelectorActivity();
            if (payment == null) {
                return;
            }

            // -1002 is treated as insufficient balance and is checked before the success code.
            if (resp != null && resp.getStatusCode() == -1002) {
                Toast.makeText(payment, "余额不足", Toast.LENGTH_SHORT).show();
            } else {
                // Status 0 is success; any other status, or a null response, shows failure. With a
                // null response and an exception, both the failure toast and the exception toast
                // appear.
                if (resp != null && resp.getStatusCode() == 0) {
                    Toast.makeText(payment, "支付成功", Toast.LENGTH_SHORT).show();
                    //返回支付成功的标志
                    Intent backIntent = new Intent();
                    // Same RESULT_OK signal as an SDK success in onNewIntent.
                    payment.setResult(-1, backIntent);
                    payment.finish();
                } else {
                    Toast.makeText(payment, "支付失败", Toast.LENGTH_SHORT).show();
                }

                if (ex != null) {
                    Toast.makeText(payment, "支付异常", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    ;

    /**
     * 支付确认
     *
     */
    public class PayBalanceDialog {
        private FreeDialog mDialog;
        private View mOkBtn;
        private View mCancelBtn;
        private TextView mTitle;
        private TextView mMessage;
        private String mMessageStr;
        private String mTitleStr;

        public PayBalanceDialog(String title, String message) {
            mTitleStr = title;
            mMessageStr = message;
        }

        public void show() {
            // Views are looked up in onCreate because the dialog's content exists only then;
            // mDialog is assigned before show() triggers onCreate, so initView can use it.
            mDialog = new FreeDialog(getContext(), R.layout.dialog_picture_upload) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    initView();
                }
            };
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        }

        /**
         * Valid only after show(), since mDialog is null until then.
         */
        public void dismiss() {
            mDialog.dismiss();
        }

        // 初始化view
        private void initView() {
            mTitle = (TextView) mDialog.findViewByID(R.id.dialogTitle);
            mMessage = (TextView) mDialog.findViewByID(R.id.message);
            mOkBtn = mDialog.findViewByID(R.id.okBtn);
            mCancelBtn = mDialog.findViewByID(R.id.cancelBtn);
            mTitle.setText(mTitleStr);
            mMessage.setText(mMessageStr);
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//确定选项
                    // Reads the activity's mOrderNo at tap time, then closes the dialog; the
                    // result arrives later in RentHouseApiCallback.
                    startBalance(mOrderNo);
                    mDialog.dismiss();
                }
            });
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {//关闭dialog
                    mDialog.dismiss();
                }
            });

        }

    }

    //选择银行卡

    private class SupportBankDialog {
        private Context mContext;
        private SimpleWheelViewDialog mSimpleWheelViewDialog;

        public SupportBankDialog(Context context) {
            mContext = context;
            // Built from mBankNameList at construction, so the bank-list listener must fill that
            // list before creating this dialog.
            mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, mBankNameList, 2);

        }

        private void show() {
            mSimpleWheelViewDialog.show();
            mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
            mSimpleWheelViewDialog.setWheelViewTitle("选择银行");
        }

        private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {
            @Override
            public void onWheelViewOk(int position, String content) {
                // position indexes both parallel lists, so the name and the id come from the same
                // map entry.
                mBankName = mBankNameList.get(position);
                mBankId = mBankIdList.get(position);
                // Switches the mode before loadData so that the fresh order data leads to a card
                // payment with the picked bank.
                REQUEST_TYPE = REQUEST_TYPE_BANK_CARD_PAY;
                loadData(mOrderNo);
            }

            @Override
            public void onWheelViewCancel() {
            }
        };
    }

}
