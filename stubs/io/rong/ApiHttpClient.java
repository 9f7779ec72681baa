package io.rong;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.rong.models.FormatType;
import io.rong.models.SdkHttpResult;

/**
 * Stand-in for RongCloud's server API client (io.rong.ApiHttpClient): the server's black lists,
 * in memory in this process. blackUser adds users to a user's black list, QueryblackUser answers
 * it, both as a JSON body with HTTP status 200, or 400 when the user is missing. The app key and
 * secret are not checked. The RongIMClient stand-in reads the same lists (blacklistOf).
 */
public class ApiHttpClient {

    private static final Map<String, Set<String>> sBlacklists = new HashMap<String, Set<String>>();

    /**
     * The app key, secret and format are ignored here. RongCloud's client sends them over HTTP to
     * its server, which checks the key and signature.
     */
    public static SdkHttpResult blackUser(String appKey, String appSecret, String userId, List<String> blackUserIds,
                                          FormatType format) throws Exception {
        if (userId == null || blackUserIds == null || blackUserIds.isEmpty()) {
            return error("userId and blackUserId are required");
        }
        synchronized (sBlacklists) {
            Set<String> list = sBlacklists.get(userId);
            if (list == null) {
                list = new LinkedHashSet<String>();
                sBlacklists.put(userId, list);
            }
            for (String blackUserId : blackUserIds) {
                if (blackUserId != null) list.add(blackUserId);
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("code", 200);
        return new SdkHttpResult(200, body.toString());
    }

    public static SdkHttpResult QueryblackUser(String appKey, String appSecret, String userId, FormatType format)
            throws Exception {
        if (userId == null) {
            return error("userId is required");
        }
        JsonArray users = new JsonArray();
        for (String blackUserId : blacklistOf(userId)) {
            users.add(blackUserId);
        }
        JsonObject body = new JsonObject();
        body.addProperty("code", 200);
        body.add("users", users);
        return new SdkHttpResult(200, body.toString());
    }

    /**
     * The users on userId's black list, in the order they were added.
     */
    public static String[] blacklistOf(String userId) {
        synchronized (sBlacklists) {
            Set<String> list = sBlacklists.get(userId);
            return list == null ? new String[0] : list.toArray(new String[0]);
        }
    }

    private static SdkHttpResult error(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("code", 400);
        body.addProperty("errorMessage", message);
        return new SdkHttpResult(400, body.toString());
    }
}
