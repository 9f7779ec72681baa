/*
 * Polls for new user messages on a background loop and shows the newest one as a system
 * notification. start posts a PushEngin to the network executor. About every 30 seconds it creates
 * a PushTask, which checks the push interval, the accept setting, quiet hours and login, then
 * requests at most one message since the last push. The response callback records the push time,
 * and onPush hands the first message to the UI handler, which builds the notification from the
 * user's sound and vibration settings. The loop ends only when quit runs after an upgrade
 * exception.
 */
package com.quavozo.landlord;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.UserMessagePushApi;
import com.quavozo.landlord.api.impl.entity.User;
import com.quavozo.landlord.api.impl.entity.UserMessage;
import com.quavozo.landlord.extdata.UserMessageSettingData;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;
import com.quavozo.landlord.ui.UserMessageDetailActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.WeakHandler;
import support.vx.util.ContextUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.ThreadUtil;

/**
 * 用户消息推送管理
 */
public class UserMessagePushManager {
    private static final UserMessagePushManager INSTANCE = new UserMessagePushManager();
    /**
     * Minimum gap between pushes: 1000*60*10 = 600000 ms, i.e. 10 minutes.
     */
    private static final long PUSH_TIME_INTERVAL = 1000 * 60 * 10;
    /**
     * A fixed id, so each new notification replaces the previous one instead of stacking.
     */
    private static final int NOTIFICATION_ID = 100;
    private MainData mData;
    private boolean mStart;
    private boolean mQuit;
    /**
     * Kept in memory only and 0 after each launch, so the first interval check always passes; the
     * persisted copy in the settings is used only for the request's start date.
     */
    private long mLastPushTime;
    private Handler mHandlerUi;
    private PushEngin mPushEngin;

    public UserMessagePushManager() {
        // The static INSTANCE runs this constructor at class initialisation, so the MainData
        // instance must already exist by then.
        mData = (MainData) MainData.getInstance();
        mHandlerUi = WeakHandler.create(true, this, null);
        Logx.d("UserMessagePushManager init @" + hashCode());
    }

    public static final UserMessagePushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Calling this a second time throws; mStart is never reset.
     */
    public void start() {
        if (mStart) {
            throw new IllegalAccessError("UserMessagePushManager already start");
        }
        mStart = true;
        mPushEngin = new PushEngin();
        mData.postNetworkRunnable(mPushEngin);
    }

    private void quit() {
        mQuit = true;
    }

    /**
     * Only the first message is used. The title is the message title, or else the first 50
     * characters of the content: 80-character content gives a 50-character title, 30 characters
     * gives all 30. Messages with an id of 0 or less, or with neither title nor content, are
     * skipped.
     */
    private void onPush(List<UserMessage> pushMessages) {
        if (!EmptyUtil.isEmpty(pushMessages)) {
            final UserMessage msg = pushMessages.get(0);
            if (msg != null) {
                int id = msg.id;
                String notificationTitle = null;
                if (!EmptyUtil.isEmpty(msg.title)) {
                    notificationTitle = msg.title;
                } else if (!EmptyUtil.isEmpty(msg.content)) {
                    int length = msg.content.length();
                    if (length > 50) {
                        length = 50;
                    }
                    notificationTitle = msg.content.substring(0, length);
                }
                if (id > 0 && !EmptyUtil.isEmpty(notificationTitle)) {
                    Logx.d("try show showNotification id:" + id);
                    final int finalId = id;
                    final String finalTitle = notificationTitle;
                    mHandlerUi.post(new Runnable() {
                        @Override
                        public void run() {
                            showNotification(finalId, finalTitle);
                        }
                    });
                }
            }
        }
    }

    /**
     * Any failure while building or posting the notification is logged and swallowed, so it never
     * propagates out of the posted runnable.
     */
    private void showNotification(int id, String title) {
        try {
            Context context = ContextUtil.getApplicationContext();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle("快有家消息通知")
                    .setContentText(title)
                    .setAutoCancel(true);
            UserMessageSettingData settingData = mData.getUserMessageSettingData();
            int defaultNoticeSettings = 0;
            // The flags are OR-ed together: with both settings on the value is
            // DEFAULT_SOUND|DEFAULT_VIBRATE, and with neither it stays 0 and setDefaults is
            // skipped.
            if (settingData.isNotifyWithVoice()) {
                defaultNoticeSettings |= Notification.DEFAULT_SOUND;
            }
            if (settingData.isNotifyWithVibration()) {
                defaultNoticeSettings |= Notification.DEFAULT_VIBRATE;
            }
            if (defaultNoticeSettings != 0) {
                builder.setDefaults(defaultNoticeSettings);
            }

            Intent intent = new Intent(context, UserMessageDetailActivity.class);
            intent.putExtra("user_message_id", id);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
            // extras, so a tap opens the detail screen for the latest message id.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(NOTIFICATION_ID, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates both the in-memory gate and the persisted value that the next request uses as its
     * start date.
     */
    private void updatePushTime() {
        mLastPushTime = System.currentTimeMillis();
        mData.getUserMessageSettingData().setLastPushTime(mLastPushTime);
    }

    /**
     * The comparison is strict: at exactly 600000 ms after the last push, pushing is still
     * blocked.
     */
    private boolean isPushAvailableNow() {
        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - mLastPushTime;
        return timeDiff > PUSH_TIME_INTERVAL;
    }

    /**
     * Each new instance stores its own lock in the shared static field, so only the most recently
     * created task reports itself available; older tasks whose responses arrive late report false.
     */
    private static class PushTask extends ApiRequestSocketUiCallback.UiCallback<List<UserMessage>> implements Runnable, Available {
        private static Object mGlobalLock;
        private final Object mLock = new Object();

        public PushTask() {
            mGlobalLock = mLock;
            setFlagShow(4);
        }

        @Override
        public void run() {
            Logx.d("UserMessagePushManager push task run");
            UserMessagePushManager manager = getInstance();
            if (manager.isPushAvailableNow()) {
                UserMessageSettingData setting = manager.mData.getUserMessageSettingData();
                if (setting.isAccept()) {
                    int mode = setting.getMode();
                    // Mode 0 applies quiet hours: at hour 22 or 3 the task returns early, while at
                    // 9 or 20 it continues.
                    if (mode == 0) {
                        Calendar calendar = Calendar.getInstance();
                        int hour = calendar.get(Calendar.HOUR_OF_DAY);
                        if (hour >= 21 || hour < 9) {// 免打扰模型，晚上9点到早上9点
                            return;
                        }
                    }
                    User user = manager.mData.getUserData().getLoginUser(false);
                    if (user != null) {
                        if (manager.isPushAvailableNow()) {
                            Logx.d("UserMessagePushManager try load push user message");
                            // 拉取用消息列表
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            String startDate;
                            // The query window runs from the last saved push time, or from 24
                            // hours ago (86400000 ms) when none was ever saved, up to now, both at
                            // minute precision.
                            long lastPushTime = setting.getLastPushTime();
                            if (lastPushTime > 0) {
                                startDate = sdf.format(new Date(lastPushTime));
                            } else {
                                startDate = sdf.format(new Date(System.currentTimeMillis() - 1000 * 60 * 60 * 24));
                            }
                            String endDate = sdf.format(new Date());

                            UserMessagePushApi api = new UserMessagePushApi(this);
                            api.setUserId(user.userId);
                            api.setStartDate(startDate);
                            api.setEndDate(endDate);
                            // Asks for a single message, which matches onPush showing only the
                            // first one.
                            api.setMaxNum(1);
                            // The task itself is the callback, so onShowEnd below receives the
                            // result.
                            api.execute(this);
                        }
                    }
                }
            }
        }

        @Override
        public boolean isAvailable() {
            return mGlobalLock == mLock;
        }

        @Override
        protected void onShowEnd(ApiResponse<List<UserMessage>> response, Exception e, SocketApiResponse.SARespFrom from) {
            if (e != null) {
                e.printStackTrace();
            }
            // Setting the quit flag stops PushEngin's loop once its current pass finishes.
            if (e instanceof AppUpgradeReceivedException) {
                getInstance().quit();
            }
            // The push time advances on any OK response, even one with no messages, so the next
            // request waits another 10 minutes and starts from this moment.
            if (response != null && response.isOk()) {
                getInstance().updatePushTime();
                if (response.getEntity() != null) {
                    List<UserMessage> msgs = response.getEntity().result;
                    if (!EmptyUtil.isEmpty(msgs)) {
                        getInstance().onPush(msgs);
                    }
                }
            }
        }
    }

    private class PushEngin implements Runnable {

        @Override
        public void run() {
            // Each pass waits 9 s, runs one task synchronously on this thread, then waits 21 s; an
            // exception from a task is logged and the loop continues.
            while (!mQuit) {
                ThreadUtil.sleep(1000 * 9);
                try {
                    PushTask pushTask = new PushTask();
                    pushTask.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ThreadUtil.sleep(1000 * 21);
            }
        }
    }
}
