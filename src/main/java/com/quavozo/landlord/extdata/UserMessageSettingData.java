/*
 * Holds the user's push-notification preferences and the time of the last push, persisted in
 * SharedPreferences. onRestoreSettings loads each value with a fallback default, and
 * onSaveSettings writes all five back. Each setter calls notifySettingsChanged only when the value
 * actually changes, so repeated calls with the same value cause no save.
 */
package com.quavozo.landlord.extdata;

import android.content.SharedPreferences;

import com.quavozo.landlord.MainData;

import support.vx.app.ext.ExternalSupportData;

/**
 * 用户消息推送设置
 */
public class UserMessageSettingData extends ExternalSupportData {
    private static final String KEY_LAST_PUSH_TIME = "external_key_user_message_setting_last_push_time";//最后一次推送时间
    private static final String KEY_ACCEPT = "external_key_user_message_setting_accept";//是否接受推送
    private static final String KEY_MODE = "external_key_user_message_setting_mode";//推送设置模式，特殊时间段或者全时
    private static final String KEY_NOTIFY_WITH_VOICE = "external_key_user_message_setting_notify_voice";//声音提醒
    private static final String KEY_NOTIFY_WITH_VIBRATION = "external_key_user_message_setting_notify_vibration";//振动

    /**
     * The values kept in mMode and stored under KEY_MODE.
     */
    public static final int MODE_DO_NOT_DISTURB = 0;
    public static final int MODE_ALL = 1;

    private MainData mData = (MainData) MainData.getInstance();

    /**
     * A boxed Long that stays null until onRestoreSettings sets it. getLastPushTime,
     * setLastPushTime and onSaveSettings all unbox it, so onRestoreSettings must run before any of
     * them is used.
     */
    private Long mLastPushTime;//最后一次推送时间

    private boolean mAccept = true;//是否接受推送
    private int mMode = MODE_DO_NOT_DISTURB;//推送设置模式，特殊时间段或者全时
    private boolean mNotifyWithVoice = false;//声音提醒
    private boolean mNotifyWithVibration = true;//振动

    @Override
    public void onRestoreSettings(SharedPreferences settings) {
        super.onRestoreSettings(settings);
        // Unlike the other keys, the default here is 0 rather than the current field value, so a
        // fresh install reads a last push time of 0.
        mLastPushTime = settings.getLong(KEY_LAST_PUSH_TIME, 0);
        // The field initialisers serve as defaults, so keys never saved give accept on,
        // do-not-disturb mode, voice off and vibration on.
        mAccept = settings.getBoolean(KEY_ACCEPT, mAccept);
        mMode = settings.getInt(KEY_MODE, mMode);
        mNotifyWithVoice = settings.getBoolean(KEY_NOTIFY_WITH_VOICE, mNotifyWithVoice);
        mNotifyWithVibration = settings.getBoolean(KEY_NOTIFY_WITH_VIBRATION, mNotifyWithVibration);
    }

    @Override
    public void onSaveSettings(SharedPreferences.Editor settingsEditor) {
        super.onSaveSettings(settingsEditor);
        settingsEditor.putLong(KEY_LAST_PUSH_TIME, mLastPushTime);
        settingsEditor.putBoolean(KEY_ACCEPT, mAccept);
        settingsEditor.putInt(KEY_MODE, mMode);
        settingsEditor.putBoolean(KEY_NOTIFY_WITH_VOICE, mNotifyWithVoice);
        settingsEditor.putBoolean(KEY_NOTIFY_WITH_VIBRATION, mNotifyWithVibration);
    }

    @Override
    public void onCreate() {

    }

    public long getLastPushTime() {
        return mLastPushTime;
    }

    public void setLastPushTime(long lastPushTime) {
        // Compares by value after unboxing mLastPushTime; for example, 1000 against 1000 counts as
        // equal and skips the save.
        if (mLastPushTime != lastPushTime) {
            mLastPushTime = lastPushTime;
            notifySettingsChanged();
        }
    }

    public boolean isAccept() {
        return mAccept;
    }

    public void setAccept(boolean accept) {
        if (mAccept != accept) {
            mAccept = accept;
            notifySettingsChanged();
        }
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        if (mMode != mode) {
            mMode = mode;
            notifySettingsChanged();
        }
    }

    public boolean isNotifyWithVoice() {
        return mNotifyWithVoice;
    }

    public void setNotifyWithVoice(boolean notifyWithVoice) {
        if (mNotifyWithVoice != notifyWithVoice) {
            mNotifyWithVoice = notifyWithVoice;
            notifySettingsChanged();
        }
    }

    public boolean isNotifyWithVibration() {
        return mNotifyWithVibration;
    }

    public void setNotifyWithVibration(boolean notifyWithVibration) {
        if (mNotifyWithVibration != notifyWithVibration) {
            mNotifyWithVibration = notifyWithVibration;
            notifySettingsChanged();
        }
    }
}
