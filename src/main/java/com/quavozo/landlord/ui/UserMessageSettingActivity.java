/*
 * Lets the user switch message acceptance, voice and vibration notification on or off, and choose
 * between the no-disturb and all modes, all stored in the shared UserMessageSettingData from
 * MainData. Every click handler changes one setting and then calls updateContent, which redraws
 * each control's selected state from the stored values. The views therefore mirror the data and
 * hold no state of their own.
 */
package com.quavozo.landlord.ui;

import android.os.Bundle;
import android.view.View;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.extdata.UserMessageSettingData;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;

public class UserMessageSettingActivity extends SupportActivity {
    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        setContentView(R.layout.user_message_setting_activity);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("消息设置");

        // The controls are drawn from the stored settings before any listener is attached.
        updateContent();

        findViewByID(R.id.acceptSwitch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchAccept();
            }
        });

        findViewByID(R.id.voiceNotify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchVoice();
            }
        });

        findViewByID(R.id.vibrationNotify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchVibration();
            }
        });

        findViewByID(R.id.modeNoDisturb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchModeToNoDisturb();
            }
        });

        findViewByID(R.id.modeAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchModeToAll();
            }
        });
    }

    /**
     * Reads every value afresh from MainData on each call, so it can run after any single change.
     */
    private void updateContent() {
        UserMessageSettingData umsd = mData.getUserMessageSettingData();

        View acceptSwitch = findViewByID(R.id.acceptSwitch);
        acceptSwitch.setSelected(umsd.isAccept());

        View voiceNotify = findViewByID(R.id.voiceNotify);
        voiceNotify.setSelected(umsd.isNotifyWithVoice());

        View vibrationNotify = findViewByID(R.id.vibrationNotify);
        vibrationNotify.setSelected(umsd.isNotifyWithVibration());

        View acceptExternalPanel = findViewByID(R.id.acceptExternalPanel);
        // The mode panel is shown only while accepting is on; when it is off, the panel is hidden
        // and the mode buttons keep whatever selection they had.
        if (umsd.isAccept()) {
            acceptExternalPanel.setVisibility(View.VISIBLE);

            View modeNoDisturb = findViewByID(R.id.modeNoDisturb);
            View modeAll = findViewByID(R.id.modeAll);
            int mode = umsd.getMode();
            // mode 0: no disturb, mode 1: all
            if (1 == mode) {
                modeNoDisturb.setSelected(false);
                modeAll.setSelected(true);
            } else if (0 == mode) {
                modeNoDisturb.setSelected(true);
                modeAll.setSelected(false);
            } else {
                // Any mode other than 0 or 1 throws IllegalAccessError.
                throw new IllegalAccessError("error mode value " + mode);
            }
        } else {
            acceptExternalPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Each switch method inverts or sets one value, then redraws the whole screen through
     * updateContent.
     */
    private void switchAccept() {
        UserMessageSettingData umsd = mData.getUserMessageSettingData();
        umsd.setAccept(!umsd.isAccept());

        updateContent();
    }

    private void switchVoice() {
        UserMessageSettingData umsd = mData.getUserMessageSettingData();
        umsd.setNotifyWithVoice(!umsd.isNotifyWithVoice());

        updateContent();
    }

    private void switchVibration() {
        UserMessageSettingData umsd = mData.getUserMessageSettingData();
        umsd.setNotifyWithVibration(!umsd.isNotifyWithVibration());

        updateContent();
    }

    private void switchModeToNoDisturb() {
        UserMessageSettingData umsd = mData.getUserMessageSettingData();
        umsd.setMode(0);

        updateContent();
    }

    private void switchModeToAll() {
        UserMessageSettingData umsd = mData.getUserMessageSettingData();
        umsd.setMode(1);

        updateContent();
    }
}
