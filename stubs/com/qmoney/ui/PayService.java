package com.qmoney.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.qmoney.third.OrderInfo;
import com.qmoney.third.PayRequest;

import java.util.HashMap;

/**
 * Stand-in for the QMoney (99bill) payment service (com.qmoney.ui.PayService). Nothing is paid:
 * pay() answers as if the user cancelled, handing the result back the way the SDK does, by
 * starting the request's callback activity (package and class named in the request) with the
 * extras "orderId" (the order's id) and "payResult" ("0" cancelled, "1" paid), flagged single-top
 * so a running instance gets it through onNewIntent. Only a test's own call to
 * {@link #answerNextPayPaidForTest()} makes the next pay answer "1". getAcceptBankList answers the
 * listener from a small list of banks. Answers come on the main thread, after the call returns.
 */
public class PayService {

    private static final String PAY_RESULT_CANCELLED = "0";
    private static final String PAY_RESULT_PAID = "1";

    /**
     * bank id, bank name, takes credit cards, takes debit cards.
     */
    private static final Object[][] BANKS = {
            {"ICBC", "工商银行", true, true},
            {"CCB", "建设银行", true, true},
            {"ABC", "农业银行", false, true},
            {"BOC", "中国银行", false, true},
            {"CMB", "招商银行", true, false},
    };

    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static boolean sNextPayPaid;

    /**
     * For tests only: the next pay() answers paid; later ones answer cancelled again.
     */
    public static synchronized void answerNextPayPaidForTest() {
        sNextPayPaid = true;
    }

    public static void pay(final PayRequest request) {
        final String payResult;
        synchronized (PayService.class) {
            payResult = sNextPayPaid ? PAY_RESULT_PAID : PAY_RESULT_CANCELLED;
            sNextPayPaid = false;
        }
        OrderInfo order = request.getOrderInfo();
        final Intent intent = new Intent();
        intent.setClassName(request.getCallbackPackageName(), request.getCallbackClassName());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("orderId", order == null ? null : order.getOrderId());
        intent.putExtra("payResult", payResult);
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                request.getActivity().startActivity(intent);
            }
        });
    }

    public static void getAcceptBankList(PayRequest request, final OnRequestListener listener) {
        final HashMap<String, String> credit = new HashMap<String, String>();
        final HashMap<String, String> debit = new HashMap<String, String>();
        for (Object[] bank : BANKS) {
            if ((Boolean) bank[2]) credit.put((String) bank[0], (String) bank[1]);
            if ((Boolean) bank[3]) debit.put((String) bank[0], (String) bank[1]);
        }
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFinish(credit, debit);
            }
        });
    }
}
