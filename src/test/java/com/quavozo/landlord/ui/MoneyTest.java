package com.quavozo.landlord.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.location.LocationClient;
import com.google.gson.JsonObject;
import com.quavozo.landlord.AppHost;
import com.quavozo.landlord.BackendTest;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.impl.entity.User;
import com.quavozo.landlord.stub.HttpArea;
import com.quavozo.landlord.stub.MoneyArea;
import com.quavozo.landlord.stub.SignInArea;
import com.quavozo.landlord.stub.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import support.vx.lang.IvCode;

/**
 * J18–J21: paying an order (QMoney answers unpaid; the balance), the account and its statements,
 * recharge and withdrawal with an SMS code; through the screens, against the backend stand-in.
 */
public class MoneyTest extends BackendTest {
    private static final String MOBILE = "13900000002";
    private AppHost host;
    private User user;

    @Before
    public void setUp() {
        // The location is set before any screen starts, so every screen reads this city and
        // position from LocationClient.
        System.setProperty(LocationClient.SETTING, "北京市,39.915,116.404");
        host = new AppHost();
        user = login(MOBILE, "123456");
    }

    @After
    public void clearLocation() {
        // Cleared after each test so the setting does not carry over into later tests in the same
        // JVM.
        System.clearProperty(LocationClient.SETTING);
    }

    /** The account screen, started as the host would (past the splash). */
    private UserAccountActivity openAccount() {
        host.launch(UserAccountActivity.class.getName());
        // The first screen shown is the splash; its submit view appearing means the 跳过 button can
        // be tapped.
        host.runUntil(() -> host.top().findViewById(R.id.submit) != null, 2000);
        host.click("跳过");
        return host.runUntilTop(UserAccountActivity.class, 10000);
    }

    /** An unpaid order of the user, as a service screen's order command stores it. */
    private String addOrder(String amount, String productName) {
        JsonObject order = new JsonObject();
        order.addProperty("userId", user.userId);
        order.addProperty("amount", amount);
        order.addProperty("productName", productName);
        order.addProperty("state", "0");
        return server.store().insert(HttpArea.TABLE_ORDER, "orderNo", order);
    }

    /** The payment screen for the order, started by a caller the way the service screens start it. */
    private PaymentActivity openPayment(String orderNo, String amount) {
        // The account screen is opened first so that there is a top activity to start the payment
        // screen for a result.
        openAccount();
        Intent intent = new Intent(host.top(), PaymentActivity.class);
        intent.putExtra("extra_orderNo", orderNo);
        intent.putExtra("extra_payment_price_info", "加入乐居宝VIP");
        intent.putExtra("extra_payment_price_num", "￥" + amount);
        // It is started for a result so the payment screen's result code can be read back later,
        // as statementsListWhatHappened does.
        host.top().startActivityForResult(intent, 1);
        // Runs the pending start once before waiting for the payment screen to reach the top.
        host.step();
        return host.runUntilTop(PaymentActivity.class, 1000);
    }

    private void payByBalance() {
        // Chooses the balance, confirms, then accepts the confirmation dialog with 确定.
        host.top().findViewById(R.id.radioBalance).performClick();
        host.click("确认支付");
        host.click("确定");
    }

    private String balance() {
        // With no deposit made this is null, as rechargeByQMoneyComesBackUnpaid expects.
        return Store.str(server.store().get(MoneyArea.TABLE_ACCOUNT, "userId", user.userId), "currentMoney");
    }

    private void type(int id, String text) {
        ((EditText) host.top().findViewById(id)).setText(text);
    }

    /** Scrolls the form as a user would until the view shows. */
    private void scrollTo(int id) {
        View view = host.top().findViewById(id);
        // requestRectangleOnScreen scrolls the enclosing scroll view until the SMS button is
        // visible, so it can then be clicked.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        host.step();
    }

    private void waitForToast(String toast) {
        host.runUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    /** J20 and J18 by QMoney: a recharge order is signed and paid by QMoney, which answers unpaid. */
    @Test
    public void rechargeByQMoneyComesBackUnpaid() {
        openAccount();
        host.click("充值");
        UserRechargeActivity recharge = host.runUntilTop(UserRechargeActivity.class, 1000);
        type(R.id.rechargeMoneyEdit, "50");
        host.click("立即充值");

        // QMoney answers the callback activity (single top): the host hands it to the waiting screen
        host.runUntil(() -> !server.received("/billPay/getSignInfo").isEmpty(), 5000);
        // The order number is taken from the first sign request, because the screen creates it
        // there.
        String orderNo = server.received("/billPay/getSignInfo").get(0).get("orderNo").getAsString();
        waitForToast("订单号：" + orderNo + "，支付结果：交易取消");
        JsonObject order = server.store().get(HttpArea.TABLE_ORDER, "orderNo", orderNo);
        // The typed 50 is stored as 50.00.
        assertEquals("50.00", Store.str(order, "amount"));
        assertEquals("0", Store.str(order, "state"));
        // A cancelled QMoney payment leaves the order at state 0 and no account row is created.
        assertNull(balance());
        assertFalse(recharge.isFinishing());
        assertEquals(recharge, host.top());
    }

    /** J18: a balance payment larger than the balance is refused and nothing is taken. */
    @Test
    public void balancePaymentRefusedForWantOfMoney() {
        MoneyArea.deposit(server.store(), user.userId, "100");
        String orderNo = addOrder("300", "加入乐居宝VIP");
        PaymentActivity payment = openPayment(orderNo, "300");
        payByBalance();

        waitForToast("余额不足");
        // The refusal happens after the request was sent with this order, and the balance stays at
        // the deposited 100.00.
        assertEquals(orderNo, server.received(1003).get(0).get("orderNo").getAsString());
        assertEquals("100.00", balance());
        assertFalse(payment.isFinishing());
    }

    /** J18 then J19: a balance payment goes through; the account shows what is left and the statements list it all. */
    @Test
    public void statementsListWhatHappened() {
        MoneyArea.deposit(server.store(), user.userId, "500");
        String orderNo = addOrder("300", "加入乐居宝VIP");
        PaymentActivity payment = openPayment(orderNo, "300");
        payByBalance();
        waitForToast("支付成功");
        assertTrue(payment.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());

        UserAccountActivity account = host.runUntilTop(UserAccountActivity.class, 1000);
        // 500 deposited minus the 300 order leaves 200.00.
        host.runUntil(() -> host.texts().contains("200.00"), 5000);
        assertTrue(host.texts().contains(MOBILE + "：账户余额"));
        host.click("收支明细");
        UserAccountStatementsActivity statements = host.runUntilTop(UserAccountStatementsActivity.class, 1000);
        ListView list = statements.findViewById(R.id.listView);
        host.runUntil(() -> list.getChildCount() == 2, 5000);
        String texts = host.texts().toString();
        // The statements are listed newest first: the −300.00 purchase, then the +500.00 deposit;
        // [^,]+ matches the time shown between them.
        assertTrue(texts, texts.matches(".*购买房东VIP, [^,]+, -300\\.00, 管理员充值, [^,]+, \\+500\\.00.*"));
    }

    /** J21: a withdrawal with a wrong SMS code is refused, with the code sent to the mobile it is accepted. */
    @Test
    public void withdrawalNeedsTheRightSmsCode() throws Exception {
        MoneyArea.deposit(server.store(), user.userId, "500");
        openAccount();
        host.click("提现");
        UserWithdrawActivity withdraw = host.runUntilTop(UserWithdrawActivity.class, 1000);
        host.runUntil(() -> host.texts().contains("500.00元"), 5000);
        // The image code is created by the screen later, so the test waits for the private field
        // to be set, then types its text.
        Field ivCode = UserWithdrawActivity.class.getDeclaredField("mIvCodeInstance");
        ivCode.setAccessible(true);
        host.runUntil(() -> {
            try {
                return ivCode.get(withdraw) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }, 5000);

        type(R.id.withdrawMoneyEdit, "120");
        type(R.id.zbfNameEdit, "王小二");
        type(R.id.zfbNumberEdit, "wang@example.com");
        type(R.id.ivCodeEdit, ((IvCode) ivCode.get(withdraw)).getText());
        type(R.id.phoneNumberEdit, MOBILE);
        scrollTo(R.id.getSmsCodeBtn);
        host.click("获取验证码");
        host.runUntil(() -> !server.store().find(SignInArea.TABLE_SMS_CODE, "mobile", MOBILE, "sendType", "CODE_DRAW_MONEY").isEmpty(), 5000);
        String code = Store.str(server.store().find(SignInArea.TABLE_SMS_CODE, "mobile", MOBILE).get(0), "code");

        // The wrong code is chosen so it can never match the real one, even when the real code is
        // 000000.
        type(R.id.smsCodeEdit, code.equals("000000") ? "111111" : "000000");
        host.click("申请提现");
        waitForToast("提现失败~");
        // After the refusal the balance is still the full 500.00.
        assertEquals("500.00", balance());

        type(R.id.smsCodeEdit, code);
        host.click("申请提现");
        host.runUntilTop(WithdrawSuccessfulActivity.class, 5000);
        // 500 minus the 120 withdrawn leaves 380.00.
        assertEquals("380.00", balance());
        // Index 1 is the accepted application, received after the refused one.
        JsonObject applied = server.received(1002).get(1);
        assertEquals("120", applied.get("drawMoney").getAsString());
        assertEquals("wang@example.com", applied.get("alipayAccount").getAsString());
        host.click("查看收支明细");
        host.runUntilTop(UserAccountStatementsActivity.class, 1000);
        host.runUntil(() -> host.texts().contains("-120.00"), 5000);
        assertTrue(host.texts().contains("账户提现"));
    }
}
