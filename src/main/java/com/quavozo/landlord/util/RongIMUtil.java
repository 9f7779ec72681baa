/*
 * Wraps RongIM calls that create, open and prune chat discussions about a house, and that mute
 * their notifications. createDiscussion prefixes the landlord and tenant ids, then hands off to
 * createDiscussion2. Its success callback shows a toast, sets do-not-disturb and then opens the
 * new discussion by URI. Each asynchronous callback holds the activity through a WeakReference and
 * checks it with AvailableUtil.isAvailable before use, and UI work goes through
 * ThreadPoolFactory.postUiRunnable.
 */
package com.quavozo.landlord.util;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.lang.Objects;
import support.vx.thread.ThreadPoolFactory;
import support.vx.util.AvailableUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.ThreadUtil;

public class RongIMUtil {

    public static final String APP_KEY = "YOUR_RONG_APP_KEY";
    public static final String APP_SECRECT = "YOUR_RONG_APP_SECRET";

    /**
     * 创建讨论组
     *
     * @param activity
     * @param houseId
     * @param houseTitle 房源标题
     * @param landlordUserId 房东id
     * @param tenantUserId 租客id
     * @param serviceUserId 管家id
     */
    public static void createDiscussion(final SupportActivity activity, String houseId, String houseTitle, String landlordUserId, String tenantUserId, String serviceUserId){

        // A non-empty landlord id gets an "l" prefix and a tenant id gets a "t" prefix, so "42"
        // becomes "l42" or "t42". Service ids pass through unchanged, and empty or null ids stay
        // as they are.
        if (!EmptyUtil.isEmpty(landlordUserId)) {
            landlordUserId = "l" + landlordUserId;
        }

        if (!EmptyUtil.isEmpty(tenantUserId)) {
            tenantUserId = "t" + tenantUserId;
        }
        
        createDiscussion2(activity, houseId, houseTitle, landlordUserId, tenantUserId, serviceUserId);
    }

    private static void createDiscussion2(final SupportActivity activity, String houseId, String houseTitle, String landlordUserId, String tenantUserId, String serviceUserId){
        Objects.requireNonNull(tenantUserId);

        // Nothing is created when neither a service id nor a landlord id is present.
        if(EmptyUtil.isEmpty(serviceUserId) && EmptyUtil.isEmpty(landlordUserId)){
            return;
        }

        // Only one member id goes into the list: the service id when present, otherwise the
        // landlord id.
        List<String> userIds = new ArrayList<String>();

        //如果管家为空则房东加入
        if(!EmptyUtil.isEmpty(serviceUserId)){
            userIds.add(serviceUserId);
        }else{
            userIds.add(landlordUserId);
        }
        // The title is cut to its first five characters before the chat info is appended, so a
        // seven-character title keeps five.
        if(houseTitle != null && houseTitle.length() > 5){
            houseTitle = houseTitle.substring(0, 5);
        }
            //讨论组名字为房源标题加会话信息
        final String discussionName = houseTitle + ChatUtil.toChatInfoString(houseId, serviceUserId, tenantUserId, landlordUserId, tenantUserId);

        // The WeakReference lets the activity be collected if it finishes before the server
        // callback arrives.
        final WeakReference<SupportActivity> acitivityRef = new WeakReference<SupportActivity>(activity);
        RongIM.getInstance().getRongIMClient().createDiscussion(discussionName, userIds, new RongIMClient.CreateDiscussionCallback() {
            @Override
            public void onSuccess(final String targetId) {
                final SupportActivity activity = acitivityRef.get();
                if (!AvailableUtil.isAvailable(activity)) return;

                Log.d("test", "讨论组id:" + targetId);
                // Runs in order: toast, mute the new discussion, then open it under the same name
                // used to create it.
                ThreadPoolFactory.postUiRunnable(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "创建会话成功", Toast.LENGTH_SHORT).show();
                        setConversationNotificationStatus(activity,targetId);
                        openDiscussion(activity, discussionName, targetId);
                    }
                });
            }

            @Override
            public void onError(RongIMClient.CreateDiscussionCallback.ErrorCode arg0) {
                //校验回调所在线程
                ThreadUtil.assertThreadAllow(8);
                final SupportActivity activity = acitivityRef.get();
                if (!AvailableUtil.isAvailable(activity)) return;
                ThreadPoolFactory.postUiRunnable(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "创建会话失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * 打开讨论组
     * @param activity
     * @param discussionName
     * @param targetId
     */
    public static void openDiscussion(SupportActivity activity, String discussionName, String targetId){

        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setData(Uri.parse("rong://com.quavozo.landlord/conversation/discussion?targetId=" + targetId + "&title=" + discussionName));

        activity.startActivity(intent);
    }

    /**
     * 踢人出讨论组
     * @param activity
     * @param targetId 讨论组id
     * @param userId 用户id
     */
    public static void backUserFromDiscussion(SupportActivity activity, String targetId, final String userId){
        // Removes userId from the discussion targetId and reports the outcome as a toast, but only
        // while the activity is still available.
        final WeakReference<SupportActivity> acitivityRef = new WeakReference<SupportActivity>(activity);
        RongIM.getInstance().removeMemberFromDiscussion(targetId, userId, new RongIM.OperationCallback() {
            @Override
            public void onError(RongIM.OperationCallback.ErrorCode arg0) {
                final SupportActivity activity = acitivityRef.get();
                if (!AvailableUtil.isAvailable(activity)) return;
                ThreadPoolFactory.postUiRunnable(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "移除失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onSuccess() {
                final SupportActivity activity = acitivityRef.get();
                if (!AvailableUtil.isAvailable(activity)) return;
                ThreadPoolFactory.postUiRunnable(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "移除成功", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * 设置消息免打扰
     * @param targetId 会话id
     */
    private static void setConversationNotificationStatus(SupportActivity activity,String targetId){
        // Sets the DISCUSSION conversation targetId to DO_NOT_DISTURB. Both callbacks only check
        // the activity, so the result is not shown to the user.
        final WeakReference<SupportActivity> acitivityRef = new WeakReference<SupportActivity>(activity);
        RongIM.getInstance().setConversationNotificationStatus(RongIMClient.ConversationType.DISCUSSION,
                targetId,
                RongIMClient.ConversationNotificationStatus.DO_NOT_DISTURB,
                new RongIMClient.SetConversationNotificationStatusCallback() {
                    @Override
                    public void onSuccess(RongIMClient.ConversationNotificationStatus conversationNotificationStatus) {
                        SupportActivity activity = acitivityRef.get();
                        if (!AvailableUtil.isAvailable(activity)) return;
                    }

                    @Override
                    public void onError(RongIMClient.SetConversationNotificationStatusCallback.ErrorCode errorCode) {
                        SupportActivity activity = acitivityRef.get();
                        if (!AvailableUtil.isAvailable(activity)) return;
                    }
                });
    }
}
