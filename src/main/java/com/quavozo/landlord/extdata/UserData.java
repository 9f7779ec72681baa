/*
 * Keeps the logged-in user and the last username, persists both in SharedPreferences, and connects
 * to RongIM with the user's token. onRestoreSettings rebuilds the user from stored JSON, and
 * onCreate then posts the connection through postNetworkRunnable. setLoginUser and logout change
 * the state and call notifySettingsChanged, so that onSaveSettings writes it back. getLoginUser
 * can also offer a login dialog on the topmost available activity.
 */
package com.quavozo.landlord.extdata;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.impl.entity.User;
import com.quavozo.landlord.ui.UserLoginActivity;

import io.rong.imkit.RongIM;

import support.vx.app.SupportActivity;
import support.vx.app.ext.ExternalSupportData;
import support.vx.util.EmptyUtil;
import support.vx.widget.FreeDialog;

/**
 * 用户信息
 */
public class UserData extends ExternalSupportData {
    private static final String KEY_LAST_LOGIN_USERNAME = "external_key_login_user_last_login_username";
    private static final String KEY_LOGIN_USER_JSON = "external_key_login_user_json";

    private MainData mData = (MainData) MainData.getInstance();

    private String mLastUsername;
    private User mUser;

    /**
     * A saved user is read back only when its stored version equals this value, so raising it
     * discards users saved in the old format.
     */
    private static final String KEY_LOGIN_USER_VERSION = "external_key_login_user_version";
    private static final int CURRENT_LOGIN_USER_VERSION = 1;

    @Override
    public void onRestoreSettings(SharedPreferences settings) {
        super.onRestoreSettings(settings);
        mLastUsername = settings.getString(KEY_LAST_LOGIN_USERNAME, null);
        // The default 0 means nothing was saved yet; it never matches CURRENT_LOGIN_USER_VERSION,
        // so mUser stays null.
        int loginUserVersion = settings.getInt(KEY_LOGIN_USER_VERSION, 0);
        if (loginUserVersion == CURRENT_LOGIN_USER_VERSION) {
            String userJson = settings.getString(KEY_LOGIN_USER_JSON, null);
            if (!EmptyUtil.isEmpty(userJson)) {
                try {
                    Gson gson = new Gson();
                    mUser = gson.fromJson(userJson, User.class);
                } catch (Exception e) {
                    // Malformed JSON is only printed; mUser stays null and isUserLogin returns
                    // false.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onSaveSettings(SharedPreferences.Editor settingsEditor) {
        super.onSaveSettings(settingsEditor);
        settingsEditor.putString(KEY_LAST_LOGIN_USERNAME, mLastUsername);
        settingsEditor.putInt(KEY_LOGIN_USER_VERSION, CURRENT_LOGIN_USER_VERSION);

        String userJson = null;
        if (mUser != null) {
            Gson gson = new Gson();
            userJson = gson.toJson(mUser);
        }
        // With no user, null is written, so the next restore also leaves mUser null.
        settingsEditor.putString(KEY_LOGIN_USER_JSON, userJson);
    }

    @Override
    public void onCreate() {
        if (mUser != null) {
            mData.postNetworkRunnable(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the runnable, because logout may clear mUser before the
                    // posted task runs.
                    if (mUser != null) {
                        try {
                            RongIM.connect(mUser.token, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    public String getLastLoginUsername() {
        return mLastUsername;
    }

    /**
     * A non-null user records its userName as the last username. Both branches trigger a settings
     * save. onCreate is rerun so that the new user's token is used for RongIM.connect; a null user
     * makes no connect call.
     */
    public void setLoginUser(User user) {
        mUser = user;
        if (user != null) {
            setLastLoginUsername(user.userName);
        } else {
            notifySettingsChanged();
        }
        onCreate();
    }

    private void setLastLoginUsername(String username) {
        mLastUsername = username;
        notifySettingsChanged();
    }

    /**
     * With redirectOnNull set and no user, a login dialog is shown, but the method still returns
     * null at once, so callers must handle the null.
     */
    public User getLoginUser(boolean redirectOnNull) {
        if (!isUserLogin() && redirectOnNull) {
            redirectToLogin();
        }
        return mUser;
    }

    public boolean isUserLogin() {
        return mUser != null;
    }

    /**
     * Clears only the user; the last username is kept and no RongIM call is made here.
     */
    public void logout() {
        mUser = null;
        notifySettingsChanged();
    }

    private void redirectToLogin() {
        // If there is no available activity, nothing is shown.
        SupportActivity activity = mData.getTopAvailableSupportActivity();
        if (activity != null) {
            final Intent intent = new Intent(activity, UserLoginActivity.class);
            FreeDialog dialog = new FreeDialog(activity, R.layout.dialog_picture_upload) {

                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    findViewByID(R.id.okBtn)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Confirm opens UserLoginActivity and closes the dialog;
                                    // cancel only closes it.
                                    activity.startActivity(intent);
                                    dismiss();
                                }
                            });
                    findViewByID(R.id.cancelBtn)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dismiss();
                                }
                            });
                }
            };
            dialog.show();
        }
    }

}
