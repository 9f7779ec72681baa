/*
 * Fills a header with the current user's logo, name, phone and membership state, and maps each
 * menu row to the screen it opens. The header is redrawn in onResume, so changes made on screens
 * opened from here show on return. Rows built with needLogin true open their screen only when
 * getLoginUser(true) returns a user. The header itself opens the login screen only while nobody is
 * logged in.
 */
package com.quavozo.landlord.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.impl.entity.User;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.util.EmptyUtil;

/**
 * 我的. Shows the logged-in user (or a prompt to log in) and opens the user's own screens: published
 * houses, account, opened services, messages, chat and more. Screens that need a user ask for the
 * login first.
 */
public class UserProfileActivity extends SupportActivity {
    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;

    private ImageView mUserLogo;
    private TextView mUserName;
    private TextView mUserPhone;
    private View mUserVipView;
    private View mUserNoVipView;
    private TextView mVipDayText;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("我的");

        View userInfoPannel = findViewByID(R.id.userInfoPannel);
        mUserLogo = (ImageView) findViewByID(userInfoPannel, R.id.userLogo);
        mUserName = (TextView) findViewByID(userInfoPannel, R.id.userName);
        mUserPhone = (TextView) findViewByID(userInfoPannel, R.id.userPhone);
        mUserVipView = findViewByID(userInfoPannel, R.id.userVipView);
        mUserNoVipView = findViewByID(userInfoPannel, R.id.userNoVipView);
        mVipDayText = (TextView) findViewByID(userInfoPannel, R.id.vipDayText);

        // Once a user is logged in, tapping the header does nothing.
        userInfoPannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 未登录时进入登录
                if (!mData.getUserData().isUserLogin()) {
                    startActivity(new Intent(UserProfileActivity.this, UserLoginActivity.class));
                }
            }
        });

        setOnClickDirectTo(R.id.userHouseView, UserPublishHouseListActivity.class, true);
        setOnClickDirectTo(R.id.userAccountView, UserAccountActivity.class, true);
        setOnClickDirectTo(R.id.userOpenServiceView, ServiceActivity.class, true);
        setOnClickDirectTo(R.id.userMessageView, UserMessageListActivity.class, true);
        setOnClickDirectTo(R.id.userChatView, ChatListActivity.class, true);
        // More is the only row that opens without a logged-in user.
        setOnClickDirectTo(R.id.userMoreView, MoreActivity.class, false);
    }

    /**
     * Wires one row to start activityClass; viewId must exist in this layout, because the result
     * of the lookup is used without a null check.
     */
    private void setOnClickDirectTo(int viewId, final Class<?> activityClass, final boolean needLogin) {
        findViewByID(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLoginUser(true) asks for the login and returns null when nobody is logged in
                if (needLogin && mData.getUserData().getLoginUser(true) == null) {
                    return;
                }
                startActivity(new Intent(UserProfileActivity.this, activityClass));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The login state can change on the screens opened from here, so the user is shown again
        // every time this screen returns.
        resetUserInfo();
    }

    private void resetUserInfo() {
        User user = mData.getUserData().getLoginUser(false);
        // A null user resets every field to the logged-out look, which includes hiding both
        // membership views.
        if (user == null) {
            mUserLogo.setImageResource(R.drawable.user_login_no);
            mUserName.setText("登录 / 注册");
            mUserPhone.setText("登录后管理您的房源和服务");
            mUserVipView.setVisibility(View.GONE);
            mUserNoVipView.setVisibility(View.GONE);
            return;
        }
        mUserLogo.setImageResource(R.drawable.user_login_ok);
        // The nickname is used when it is set; for example, nikeName "" and userName "abc" shows
        // "abc".
        mUserName.setText(EmptyUtil.isEmpty(user.nikeName) ? user.userName : user.nikeName);
        mUserPhone.setText(user.mobile);
        // isVip is checked for null before isLandlordVip() is called. The member view with
        // vipEndTime shows only when both conditions hold; otherwise the non-member view shows.
        if (user.isVip != null && user.isLandlordVip()) {
            mUserVipView.setVisibility(View.VISIBLE);
            mUserNoVipView.setVisibility(View.GONE);
            mVipDayText.setText(user.vipEndTime);
        } else {
            mUserVipView.setVisibility(View.GONE);
            mUserNoVipView.setVisibility(View.VISIBLE);
        }
    }
}
