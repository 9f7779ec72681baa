// Stand-in for the backend's sign-in commands: SMS code 501, register 2006, login 2004, reset password 2007.
package com.quavozo.landlord.stub;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * Users live in table "user" (id field "userId"), SMS codes it issued in table "sms_code"
 * (mobile, sendType, code). Statuses: register -2007 mobile taken, -2006 wrong code; login -2004
 * unknown user or wrong password; reset -2005 unknown mobile, -2006 wrong code.
 */
public class SignInArea implements BackendServer.Area {
    public static final String TABLE_USER = "user";
    public static final String TABLE_SMS_CODE = "sms_code";

    private final Random mRandom = new Random();

    @Override
    public void register(BackendServer server) {
        final Store store = server.store();

        // 501 获取验证码: issues a 6-digit code for the mobile and purpose (sendType)
        server.on(501, call -> {
            if (isEmpty(call.str("mobile"))) {
                throw new BackendServer.Failure(-501);
            }
            JsonObject row = new JsonObject();
            row.addProperty("mobile", call.str("mobile"));
            row.addProperty("sendType", call.str("sendType"));
            row.addProperty("code", String.format("%06d", mRandom.nextInt(1000000)));
            store.insert(TABLE_SMS_CODE, "id", row);
            return result("true");
        });

        // 2006 注册: mobile, password, safeCode (a CODE_REGIST code)
        server.on(2006, call -> {
            String mobile = call.str("mobile");
            if (isEmpty(mobile) || !store.find(TABLE_USER, "mobile", mobile).isEmpty()) {
                throw new BackendServer.Failure(-2007);
            }
            if (!useCode(store, mobile, "CODE_REGIST", call.str("safeCode"))) {
                throw new BackendServer.Failure(-2006);
            }
            addUser(store, mobile, call.str("password"));
            return result("true");
        });

        // 2004 登录: userName (the mobile or the user name), password; gives the user with a new token
        server.on(2004, call -> {
            JsonObject user = findUser(store, call.str("userName"));
            if (user == null || !Store.str(user, "password").equals(call.str("password"))) {
                throw new BackendServer.Failure(-2004);
            }
            synchronized (store) {
                user.addProperty("token", UUID.randomUUID().toString());
                user.addProperty("lastLoginTime", now());
            }
            JsonObject reply = user.deepCopy();
            reply.remove("password");
            return reply;
        });

        // 2007 重置密码: mobile, password, safeCode (a CODE_RESET_PWD code)
        server.on(2007, call -> {
            String mobile = call.str("mobile");
            JsonObject user = isEmpty(mobile) ? null : findUser(store, mobile);
            if (user == null) {
                throw new BackendServer.Failure(-2005);
            }
            if (!useCode(store, mobile, "CODE_RESET_PWD", call.str("safeCode"))) {
                throw new BackendServer.Failure(-2006);
            }
            JsonObject fields = new JsonObject();
            fields.addProperty("password", call.str("password"));
            store.update(TABLE_USER, "userId", Store.str(user, "userId"), fields);
            return result("true");
        });
    }

    /**
     * Stores a new user (not a VIP) and returns its row.
     */
    public static JsonObject addUser(Store store, String mobile, String password) {
        JsonObject user = new JsonObject();
        user.addProperty("userName", mobile);
        user.addProperty("mobile", mobile);
        user.addProperty("nikeName", mobile);
        user.addProperty("password", password);
        user.addProperty("guid", UUID.randomUUID().toString());
        user.addProperty("createTime", now());
        user.addProperty("isVip", "0");
        store.insert(TABLE_USER, "userId", user);
        return user;
    }

    /**
     * True when the code was issued for this mobile and purpose; the code is used up.
     */
    public static boolean useCode(Store store, String mobile, String sendType, String code) {
        List<JsonObject> codes = store.find(TABLE_SMS_CODE, "mobile", mobile, "sendType", sendType, "code", code);
        return !isEmpty(code) && !codes.isEmpty() && store.remove(TABLE_SMS_CODE, "id", Store.str(codes.get(0), "id"));
    }

    private static JsonObject findUser(Store store, String name) {
        if (isEmpty(name)) {
            return null;
        }
        List<JsonObject> users = store.find(TABLE_USER, "mobile", name);
        if (users.isEmpty()) {
            users = store.find(TABLE_USER, "userName", name);
        }
        return users.isEmpty() ? null : users.get(0);
    }

    private static JsonObject result(String result) {
        JsonObject simple = new JsonObject();
        simple.addProperty("result", result);
        return simple;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
