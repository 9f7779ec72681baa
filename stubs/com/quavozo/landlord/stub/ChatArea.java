// Stand-in for the backend's online customer service commands: find an online service user 3066 and
// close the service 3067.
package com.quavozo.landlord.stub;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The service staff live in table "kyj_service" (id field "userId"; userName, nikeName, online "1"
 * or "0", capacity: how many users one serves at once); the backend starts with one online member.
 * A user's service with a member lives in table "kyj_service_session" (id field "id"; userId,
 * serviceUserId, state "1" open or "0" closed, createTime, closeTime).
 * <p>
 * 3066 gives the user the member already serving them, else the online member with the fewest open
 * services and room for one more, and opens the service; statuses -3021 no member online, -3022 all
 * online members busy, -3066 no user. 3067 closes the user's open service with the member
 * (kyjServiceId); status -3067 when there is none.
 */
public class ChatArea implements BackendServer.Area {
    public static final String TABLE_SERVICE = "kyj_service";
    public static final String TABLE_SESSION = "kyj_service_session";

    @Override
    public void register(BackendServer server) {
        final Store store = server.store();
        JsonObject member = new JsonObject();
        member.addProperty("userName", "kefu01");
        member.addProperty("nikeName", "客服小乐");
        member.addProperty("online", "1");
        member.addProperty("capacity", 5);
        store.insert(TABLE_SERVICE, "userId", member);

        // 3066 在线客服: userId
        server.on(3066, call -> {
            String userId = call.str("userId");
            if (userId == null || userId.isEmpty()) {
                throw new BackendServer.Failure(-3066);
            }
            synchronized (store) {
                List<JsonObject> open = store.find(TABLE_SESSION, "userId", userId, "state", "1");
                if (!open.isEmpty()) {
                    return user(store.get(TABLE_SERVICE, "userId", Store.str(open.get(0), "serviceUserId")));
                }
                List<JsonObject> online = store.find(TABLE_SERVICE, "online", "1");
                if (online.isEmpty()) {
                    throw new BackendServer.Failure(-3021);
                }
                JsonObject chosen = null;
                int chosenLoad = 0;
                for (JsonObject candidate : online) {
                    int load = store.find(TABLE_SESSION, "serviceUserId", Store.str(candidate, "userId"), "state", "1").size();
                    if (load < Integer.parseInt(Store.str(candidate, "capacity")) && (chosen == null || load < chosenLoad)) {
                        chosen = candidate;
                        chosenLoad = load;
                    }
                }
                if (chosen == null) {
                    throw new BackendServer.Failure(-3022);
                }
                JsonObject session = new JsonObject();
                session.addProperty("userId", userId);
                session.addProperty("serviceUserId", Store.str(chosen, "userId"));
                session.addProperty("state", "1");
                session.addProperty("createTime", now());
                store.insert(TABLE_SESSION, "id", session);
                return user(chosen);
            }
        });

        // 3067 关闭客服服务: userId, kyjServiceId (the member)
        server.on(3067, call -> {
            synchronized (store) {
                List<JsonObject> open = store.find(TABLE_SESSION, "userId", call.str("userId"),
                        "serviceUserId", call.str("kyjServiceId"), "state", "1");
                if (call.str("userId") == null || call.str("kyjServiceId") == null || open.isEmpty()) {
                    throw new BackendServer.Failure(-3067);
                }
                for (JsonObject session : open) {
                    session.addProperty("state", "0");
                    session.addProperty("closeTime", now());
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("result", "true");
            return result;
        });
    }

    private static JsonObject user(JsonObject member) {
        JsonObject user = new JsonObject();
        user.addProperty("userId", Store.str(member, "userId"));
        user.addProperty("userName", Store.str(member, "userName"));
        user.addProperty("nikeName", Store.str(member, "nikeName"));
        return user;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
