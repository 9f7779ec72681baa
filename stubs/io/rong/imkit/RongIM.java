package io.rong.imkit;

import android.content.Context;

import java.util.List;

import io.rong.imlib.RongIMClient;

/**
 * Stand-in for RongCloud's IMKit entry (io.rong.imkit.RongIM): the one chat instance of the app,
 * over the in-memory RongIMClient stand-in, which holds the connection, discussions, conversations
 * and notification status. Its callbacks run on the main thread, after the call returns; an
 * operation without a connected user answers onError(NOT_CONNECTED). The app opens a conversation
 * itself, by starting its own activity for the conversation's rong:// URI.
 */
public class RongIM {

    private static final RongIM sInstance = new RongIM();

    private final RongIMClient mClient = new RongIMClient();

    /**
     * The app keeps a callback of this type (AppContext); nothing in it is called.
     */
    public interface LocationProvider {
        interface LocationCallback {
        }
    }

    public static abstract class OperationCallback extends RongIMClient.ErrorCallback {
        public abstract void onSuccess();
    }

    public static abstract class GetBlacklistCallback extends RongIMClient.ErrorCallback {
        public abstract void onSuccess(String[] userIds);
    }

    private RongIM() {
    }

    public static RongIM getInstance() {
        return sInstance;
    }

    /**
     * Connects the user the token names; the callback may be null.
     */
    public static void connect(String token, final OperationCallback callback) {
        final RongIMClient.ErrorCallback.ErrorCode error = sInstance.mClient.connect(token);
        answer(error, callback);
    }

    public RongIMClient getRongIMClient() {
        return mClient;
    }

    public void removeMemberFromDiscussion(String discussionId, String userId, OperationCallback callback) {
        answer(mClient.removeMemberFromDiscussion(discussionId, userId), callback);
    }

    public void setConversationNotificationStatus(RongIMClient.ConversationType type, String targetId,
                                                  final RongIMClient.ConversationNotificationStatus status,
                                                  final RongIMClient.SetConversationNotificationStatusCallback callback) {
        final RongIMClient.ErrorCallback.ErrorCode error = mClient.setConversationNotificationStatus(type, targetId, status);
        if (callback == null) return;
        mClient.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess(status);
                } else {
                    callback.onError(error);
                }
            }
        });
    }

    public List<RongIMClient.Conversation> getConversationList() {
        return mClient.getConversationList();
    }

    public boolean removeConversation(Context context, RongIMClient.ConversationType type, String targetId) {
        return mClient.removeConversation(type, targetId);
    }

    public void getBlacklist(final GetBlacklistCallback callback) {
        final String[] userIds = mClient.getBlacklist();
        mClient.post(new Runnable() {
            @Override
            public void run() {
                if (userIds != null) {
                    callback.onSuccess(userIds);
                } else {
                    callback.onError(RongIMClient.ErrorCallback.ErrorCode.NOT_CONNECTED);
                }
            }
        });
    }

    /**
     * Ends the connection; the flag (whether to keep receiving pushes) changes nothing here, as the
     * stand-in sends no pushes.
     */
    public void disconnect(boolean isReceivePush) {
        mClient.disconnect();
    }

    private static void answer(final RongIMClient.ErrorCallback.ErrorCode error, final OperationCallback callback) {
        if (callback == null) return;
        sInstance.mClient.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onError(error);
                }
            }
        });
    }
}
