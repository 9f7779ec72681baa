package com.qmoney.third;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for the QMoney (99bill) SDK's payment request: the calling activity, the SDK's pay
 * screen class, the pay button, the package and class of the activity the result goes back to, the
 * merchant, the paying user, the card (bank id, card type, card name, card number; empty for a plain
 * payment), the payment server's URL and the order. The stand-in needs only the caller, where the
 * result goes and the order; it takes the rest as given.
 */
public class PayRequest {

    private final Activity mActivity;
    private final String mCallbackPackageName;
    private final String mCallbackClassName;
    private final OrderInfo mOrderInfo;

    public PayRequest(Activity activity, Class<?> payActivityClass, View payButton, String callbackPackageName,
                      String callbackClassName, String merchantCode, String merchantName, String partnerUserId,
                      String bankId, String cardType, String cardName, String cardNo, String serverUrl,
                      OrderInfo orderInfo) {
        mActivity = activity;
        mCallbackPackageName = callbackPackageName;
        mCallbackClassName = callbackClassName;
        mOrderInfo = orderInfo;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public String getCallbackPackageName() {
        return mCallbackPackageName;
    }

    public String getCallbackClassName() {
        return mCallbackClassName;
    }

    public OrderInfo getOrderInfo() {
        return mOrderInfo;
    }
}
