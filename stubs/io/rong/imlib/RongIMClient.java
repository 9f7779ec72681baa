package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.ApiHttpClient;

/**
 * Stand-in for RongCloud's IM client library (io.rong.imlib.RongIMClient): an in-memory chat
 * client and server in this process. It connects with a token (the user is the token's text: the
 * stand-in keeps no register of tokens), creates discussions and gives their ids, keeps each user's
 * conversation list with its notification status, removes members and conversations, answers the
 * user's black list (held by the ApiHttpClient stand-in) and disconnects. Whatever needs a user
 * fails with NOT_CONNECTED before connect or after disconnect. Callbacks run on the main thread,
 * after the call returns. RongIM (the IMKit stand-in) forwards its calls here.
 */
public class RongIMClient {

    public enum ConversationType {
        DISCUSSION
    }

    public enum ConversationNotificationStatus {
        NOTIFY,
        DO_NOT_DISTURB
    }

    /**
     * Base of the callbacks: each one's onError gets an ErrorCode.
     */
    public static abstract class ErrorCallback {

        public enum ErrorCode {
            TOKEN_INCORRECT,
            NOT_CONNECTED,
            NOT_FOUND
        }

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class CreateDiscussionCallback extends ErrorCallback {
        public abstract void onSuccess(String discussionId);
    }

    public static abstract class SetConversationNotificationStatusCallback extends ErrorCallback {
        public abstract void onSuccess(ConversationNotificationStatus status);
    }

    public static class Conversation {
        final ConversationType mType;
        final String mTargetId;
        final String mTitle;
        ConversationNotificationStatus mStatus = ConversationNotificationStatus.NOTIFY;

        Conversation(ConversationType type, String targetId, String title) {
            mType = type;
            mTargetId = targetId;
            mTitle = title;
        }

        public String getTargetId() {
            return mTargetId;
        }

        public String getConversationTitle() {
            return mTitle;
        }
    }

    private static class Discussion {
        final String mName;
        final List<String> mMembers;

        Discussion(String name, List<String> members) {
            mName = name;
            mMembers = members;
        }
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Discussion> mDiscussions = new HashMap<String, Discussion>();
    /**
     * Each user's conversations, oldest first.
     */
    private final Map<String, List<Conversation>> mConversations = new HashMap<String, List<Conversation>>();
    private int mLastDiscussionId;
    private String mUserId;

    /**
     * Creates the discussion with the connected user and the users named, puts it in the user's
     * conversation list and gives its id.
     */
    public void createDiscussion(String name, List<String> userIds, final CreateDiscussionCallback callback) {
        final String discussionId;
        synchronized (this) {
            if (mUserId == null) {
                discussionId = null;
            } else {
                // Ids here come from a counter in this client instance, so they repeat in a new
                // instance. RongCloud gives discussion ids from its server.
                discussionId = "discussion" + (++mLastDiscussionId);
                List<String> members = new ArrayList<String>();
                members.add(mUserId);
                if (userIds != null) {
                    for (String userId : userIds) {
                        if (userId != null && !members.contains(userId)) members.add(userId);
                    }
                }
                mDiscussions.put(discussionId, new Discussion(name, members));
                conversationsOf(mUserId).add(new Conversation(ConversationType.DISCUSSION, discussionId, name));
            }
        }
        if (callback == null) return;
        post(new Runnable() {
            @Override
            public void run() {
                if (discussionId != null) {
                    callback.onSuccess(discussionId);
                } else {
                    callback.onError(ErrorCallback.ErrorCode.NOT_CONNECTED);
                }
            }
        });
    }

    /**
     * Connects the user the token names; null when connected, else why not.
     */
    public synchronized ErrorCallback.ErrorCode connect(String token) {
        // Any non-blank token is accepted and becomes the user id. RongCloud's client sends the
        // token to its server, which refuses one it did not issue.
        if (token == null || token.trim().length() == 0) {
            return ErrorCallback.ErrorCode.TOKEN_INCORRECT;
        }
        mUserId = token;
        return null;
    }

    public synchronized void disconnect() {
        mUserId = null;
    }

    /**
     * Takes the user out of the discussion (nothing to do when not a member); null when done, else
     * why not.
     */
    public synchronized ErrorCallback.ErrorCode removeMemberFromDiscussion(String discussionId, String userId) {
        if (mUserId == null) return ErrorCallback.ErrorCode.NOT_CONNECTED;
        Discussion discussion = mDiscussions.get(discussionId);
        if (discussion == null) return ErrorCallback.ErrorCode.NOT_FOUND;
        discussion.mMembers.remove(userId);
        return null;
    }

    /**
     * Sets the status of one of the user's conversations; null when done, else why not.
     */
    public synchronized ErrorCallback.ErrorCode setConversationNotificationStatus(ConversationType type, String targetId,
                                                                                ConversationNotificationStatus status) {
        if (mUserId == null) return ErrorCallback.ErrorCode.NOT_CONNECTED;
        Conversation conversation = find(type, targetId);
        if (conversation == null) return ErrorCallback.ErrorCode.NOT_FOUND;
        conversation.mStatus = status;
        return null;
    }

    /**
     * The user's conversations, newest first; null when not connected.
     */
    public synchronized List<Conversation> getConversationList() {
        if (mUserId == null) return null;
        List<Conversation> list = new ArrayList<Conversation>(conversationsOf(mUserId));
        Collections.reverse(list);
        return list;
    }

    /**
     * Takes the conversation out of the user's list; false when there was none or not connected.
     */
    public synchronized boolean removeConversation(ConversationType type, String targetId) {
        if (mUserId == null) return false;
        Conversation conversation = find(type, targetId);
        return conversation != null && conversationsOf(mUserId).remove(conversation);
    }

    /**
     * The connected user's black list; null when not connected.
     */
    public synchronized String[] getBlacklist() {
        if (mUserId == null) return null;
        return ApiHttpClient.blacklistOf(mUserId);
    }

    /**
     * Runs r on the main thread after the current call returns.
     */
    public void post(Runnable r) {
        mHandler.post(r);
    }

    private Conversation find(ConversationType type, String targetId) {
        for (Conversation conversation : conversationsOf(mUserId)) {
            if (conversation.mType == type && conversation.mTargetId.equals(targetId)) {
                return conversation;
            }
        }
        return null;
    }

    private List<Conversation> conversationsOf(String userId) {
        List<Conversation> list = mConversations.get(userId);
        if (list == null) {
            list = new ArrayList<Conversation>();
            mConversations.put(userId, list);
        }
        return list;
    }
}
