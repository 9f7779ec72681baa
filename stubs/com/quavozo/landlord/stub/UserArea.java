// Stand-in for the backend's user commands: inbox messages 2010 (list), 2011 (detail), 2012 (delete),
// 2013 (push) and feedback 3031.
package com.quavozo.landlord.stub;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Messages live in table "user_message" (id field "id", a number; receiveUserId, title, content,
 * createTime "yyyy-MM-dd HH:mm:ss", isRead), feedback in table "feedback". A message is only seen,
 * read or deleted by its receiver. Statuses: -2011 no such message of the user, -2012 nothing
 * deleted, -3031 no feedback text.
 */
public class UserArea implements BackendServer.Area {
    public static final String TABLE_USER_MESSAGE = "user_message";
    public static final String TABLE_FEEDBACK = "feedback";

    @Override
    public void register(BackendServer server) {
        final Store store = server.store();

        // 2010 消息列表: userId, start (page from 1), rows; newest first
        server.on(2010, call -> Store.page(messagesOf(store, call), call.str("start"), call.str("rows")));

        // 2011 消息详情: userId, id; reading marks the message read
        server.on(2011, call -> {
            JsonObject message = messageOf(store, call);
            if (message == null) {
                throw new BackendServer.Failure(-2011);
            }
            synchronized (store) {
                message.addProperty("isRead", "true");
                return message.deepCopy();
            }
        });

        // 2012 删除消息: userId, id
        server.on(2012, call -> {
            JsonObject message = messageOf(store, call);
            if (message == null || !store.remove(TABLE_USER_MESSAGE, "id", call.str("id"))) {
                throw new BackendServer.Failure(-2012);
            }
            JsonObject result = new JsonObject();
            result.addProperty("result", "true");
            return result;
        });

        // 2013 消息推送: userId, startDate and endDate ("yyyy-MM-dd HH:mm", both minutes included), maxNum
        server.on(2013, call -> {
            String start = call.str("startDate");
            String end = call.str("endDate");
            List<JsonObject> pushed = new ArrayList<>();
            for (JsonObject message : messagesOf(store, call)) {
                String minute = minuteOf(Store.str(message, "createTime"));
                if (minute.compareTo(start) >= 0 && minute.compareTo(end) <= 0) {
                    pushed.add(message);
                }
            }
            return Store.page(pushed, "1", call.str("maxNum"));
        });

        // 3031 意见反馈: userName, mobile, guid, content
        server.on(3031, call -> {
            String content = call.str("content");
            if (content == null || content.trim().isEmpty()) {
                throw new BackendServer.Failure(-3031);
            }
            JsonObject row = call.fields();
            row.addProperty("createTime", now());
            store.insert(TABLE_FEEDBACK, "id", row);
            JsonObject result = new JsonObject();
            result.addProperty("result", "true");
            return result;
        });
    }

    /**
     * Stores a message for the user, created now, unread; returns its id.
     */
    public static int addMessage(Store store, String userId, String title, String content) {
        JsonObject message = new JsonObject();
        message.addProperty("id", Integer.parseInt(store.nextId()));
        message.addProperty("receiveUserId", userId);
        message.addProperty("title", title);
        message.addProperty("content", content);
        message.addProperty("createTime", now());
        message.addProperty("isRead", "false");
        return Integer.parseInt(store.insert(TABLE_USER_MESSAGE, "id", message));
    }

    /**
     * The user's messages, newest first; a request without a user gets none.
     */
    private static List<JsonObject> messagesOf(Store store, BackendServer.Call call) {
        String userId = call.str("userId");
        if (userId == null || userId.isEmpty()) {
            return new ArrayList<>();
        }
        return store.find(TABLE_USER_MESSAGE, "receiveUserId", userId);
    }

    private static JsonObject messageOf(Store store, BackendServer.Call call) {
        JsonObject message = store.get(TABLE_USER_MESSAGE, "id", call.str("id"));
        String userId = call.str("userId");
        return message != null && userId != null && userId.equals(Store.str(message, "receiveUserId")) ? message : null;
    }

    private static String minuteOf(String time) {
        return time == null || time.length() < 16 ? "" : time.substring(0, 16);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
