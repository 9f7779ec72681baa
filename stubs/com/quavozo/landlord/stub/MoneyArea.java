// Stand-in for the backend's account commands: account info 1505, statements 1507, balance payment
// 1003, recharge order 3040 and withdrawal 1002.
package com.quavozo.landlord.stub;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Each user's account lives in table "account" (id field "userId"; currentMoney, kBMoney), its
 * lines in table "account_statement" (id field "id"; userId, logType, money, type "1" in / "0" out,
 * createTime "yyyy-MM-dd HH:mm:ss", desc). A user starts with nothing: no row reads as 0.00, and
 * nothing the app can send adds money (a recharge only makes an order, which QMoney leaves unpaid);
 * only a test's call to {@link #deposit} does. Withdrawals applied for are kept in table
 * "extract_money" (the fields sent, without the SMS code).
 * <p>
 * Statuses: 1003 -1002 balance lower than the order, -1003 no unpaid order of the user; 1002 -2006
 * wrong SMS code (a CODE_DRAW_MONEY code issued to the user's mobile), -1002 amount not above 0 or
 * above the balance, -1001 no such user; 3040 -3040 no user or no amount above 0.
 */
public class MoneyArea implements BackendServer.Area {
    public static final String TABLE_ACCOUNT = "account";
    public static final String TABLE_STATEMENT = "account_statement";
    public static final String TABLE_EXTRACT_MONEY = "extract_money";

    private static final String LOG_TYPE_RECHARGE_BY_ADMIN = "15";
    private static final String LOG_TYPE_WITHDRAW = "3";
    private static final String LOG_TYPE_ORDER = "1601";
    private static final String LOG_TYPE_ADS = "3032";
    private static final String LOG_TYPE_LANDLORD_VIP = "3030";

    @Override
    public void register(BackendServer server) {
        final Store store = server.store();

        // 1505 账户信息: userId
        server.on(1505, call -> {
            JsonObject info = new JsonObject();
            info.addProperty("userId", call.str("userId"));
            info.addProperty("currentMoney", money(balance(store, call.str("userId"))));
            info.addProperty("kBMoney", money(BigDecimal.ZERO));
            return info;
        });

        // 1507 收支明细: userId, start (page from 1), rows; newest first
        server.on(1507, call -> {
            String userId = call.str("userId");
            List<JsonObject> lines = isEmpty(userId) ? new ArrayList<JsonObject>() : store.find(TABLE_STATEMENT, "userId", userId);
            return Store.page(lines, call.str("start"), call.str("rows"));
        });

        // 1003 余额支付: userId, orderNo (an unpaid order of the user)
        server.on(1003, call -> {
            String userId = call.str("userId");
            JsonObject order = store.get(HttpArea.TABLE_ORDER, "orderNo", call.str("orderNo"));
            synchronized (store) {
                if (isEmpty(userId) || order == null || !userId.equals(Store.str(order, "userId"))
                        || !"0".equals(Store.str(order, "state"))) {
                    throw new BackendServer.Failure(-1003);
                }
                BigDecimal amount = new BigDecimal(Store.str(order, "amount"));
                if (amount.compareTo(balance(store, userId)) > 0) {
                    throw new BackendServer.Failure(-1002);
                }
                String productName = Store.str(order, "productName");
                change(store, userId, amount.negate(), logTypeOf(productName), productName);
                order.addProperty("state", "1");
                // an ad order's days are paid with it, and switch the house's ads on
                for (JsonObject ad : store.find(ServicesArea.TABLE_HOUSE_AD, "orderNo", Store.str(order, "orderNo"))) {
                    ad.addProperty("paid", "true");
                    ServicesArea.setHouseFlag(store, Store.str(ad, "houseId"), "adsApplyStatus", "1");
                }
            }
            return result("true");
        });

        // 3040 账户充值: userId, price; the order to pay by QMoney
        server.on(3040, call -> {
            BigDecimal price = amountOf(call.str("price"));
            if (store.get(SignInArea.TABLE_USER, "userId", call.str("userId")) == null || price == null) {
                throw new BackendServer.Failure(-3040);
            }
            JsonObject order = new JsonObject();
            order.addProperty("userId", call.str("userId"));
            order.addProperty("amount", money(price));
            order.addProperty("productName", "账户充值");
            order.addProperty("subject", "recharge");
            order.addProperty("state", "0");
            JsonObject result = new JsonObject();
            result.addProperty("result", true);
            result.addProperty("orderNo", store.insert(HttpArea.TABLE_ORDER, "orderNo", order));
            return result;
        });

        // 1002 申请提现: userId, drawMoney, safeCode, receiveType and the account it goes to
        server.on(1002, call -> {
            String userId = call.str("userId");
            JsonObject user = store.get(SignInArea.TABLE_USER, "userId", userId);
            if (user == null) {
                throw new BackendServer.Failure(-1001);
            }
            if (!SignInArea.useCode(store, Store.str(user, "mobile"), "CODE_DRAW_MONEY", call.str("safeCode"))) {
                throw new BackendServer.Failure(-2006);
            }
            BigDecimal amount = amountOf(call.str("drawMoney"));
            synchronized (store) {
                if (amount == null || amount.compareTo(balance(store, userId)) > 0) {
                    throw new BackendServer.Failure(-1002);
                }
                String to = "1".equals(call.str("receiveType"))
                        ? "提现到银行卡 " + call.str("bankName") + " " + call.str("cardNumber")
                        : "提现到支付宝 " + call.str("alipayAccount");
                change(store, userId, amount.negate(), LOG_TYPE_WITHDRAW, to);
                JsonObject apply = call.fields();
                apply.remove("safeCode");
                apply.addProperty("createTime", now());
                apply.addProperty("state", "0");
                store.insert(TABLE_EXTRACT_MONEY, "id", apply);
            }
            return result("true");
        });
    }

    /**
     * For tests: money paid into the user's account by the platform (a statement line "管理员充值").
     */
    public static void deposit(Store store, String userId, String amount) {
        change(store, userId, new BigDecimal(amount), LOG_TYPE_RECHARGE_BY_ADMIN, "管理员充值");
    }

    private static BigDecimal balance(Store store, String userId) {
        String money = Store.str(store.get(TABLE_ACCOUNT, "userId", userId), "currentMoney");
        return money == null ? BigDecimal.ZERO : new BigDecimal(money);
    }

    /**
     * Adds the amount (negative: takes it) to the balance and writes the statement line.
     */
    private static void change(Store store, String userId, BigDecimal amount, String logType, String desc) {
        synchronized (store) {
            JsonObject account = store.get(TABLE_ACCOUNT, "userId", userId);
            if (account == null) {
                account = new JsonObject();
                account.addProperty("userId", userId);
                store.insert(TABLE_ACCOUNT, "userId", account);
            }
            account.addProperty("currentMoney", money(balance(store, userId).add(amount)));
            JsonObject line = new JsonObject();
            line.addProperty("userId", userId);
            line.addProperty("logType", logType);
            line.addProperty("money", money(amount.abs()));
            line.addProperty("type", amount.signum() < 0 ? "0" : "1");
            line.addProperty("createTime", now());
            line.addProperty("desc", desc);
            store.insert(TABLE_STATEMENT, "id", line);
        }
    }

    private static String logTypeOf(String productName) {
        if (productName != null && productName.contains("广告")) {
            return LOG_TYPE_ADS;
        }
        if (productName != null && productName.contains("VIP")) {
            return LOG_TYPE_LANDLORD_VIP;
        }
        return LOG_TYPE_ORDER;
    }

    /**
     * The amount above 0 the text holds, or null.
     */
    private static BigDecimal amountOf(String text) {
        try {
            BigDecimal amount = new BigDecimal(text.trim());
            return amount.signum() > 0 ? amount : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static JsonObject result(String value) {
        JsonObject result = new JsonObject();
        result.addProperty("result", value);
        return result;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
