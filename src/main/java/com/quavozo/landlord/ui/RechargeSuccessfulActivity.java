/*
 * Confirms a recharge by showing the recharged amount, the time and the account balance, with
 * buttons to open account statements or dial a number. onCreateSupport starts an async balance
 * request and then renders the message once, with "--" for the balance. When
 * UserAccountInfoGetApiCallback receives a non-empty balance, it stores it in mBalanceStr and
 * renders the message again. A new tag object, shared by the activity and
 * UserAccountInfoGetApiAvailable, marks the current request, so a superseded request's Available
 * reports false.
 */
package com.quavozo.landlord.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.UserAccountInfoGetApi;
import com.quavozo.landlord.api.impl.entity.UserAccountInfo;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.text.SimpleDateFormat;
import java.util.Date;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;

public class RechargeSuccessfulActivity extends SupportActivity {
    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;
    private View mUserAccountInfoView;
    /**
     * Identity token of the latest balance request. Each selectAccountMoney call replaces it.
     */
    private Object mUserAccountInfoGetTag;
    /**
     * Filled in only by the async callback, which then rebuilds the text.
     */
    private String mBalanceStr;
    private TextView mRechargeInfoText;
    private View mCallBtn;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_recharge_successful);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("充值成功");
        mUserAccountInfoView = findViewById(R.id.userAccountInfoBtn);
        mUserAccountInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RechargeSuccessfulActivity.this, UserAccountStatementsActivity.class);
                startActivity(intent);
                // This screen finishes after opening the statements.
                RechargeSuccessfulActivity.this.finish();
            }
        });

        // The request is async: the message is built again when the balance arrives.
        selectAccountMoney();
        mRechargeInfoText = findViewByID(R.id.rechargeInfoText);
        putRechargeInfo();

        mCallBtn = findViewById(R.id.callBtn);
        mCallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + "4001234567");
                // ACTION_DIAL only pre-fills the dialer; it places no call.
                intent.setData(data);
                startActivity(intent);
            }
        });
    }

    private void putRechargeInfo() {
        // Used as-is. A missing extra prints as "null" through string concatenation.
        String rechargeMoney = getIntent().getStringExtra("extra_recharge_money");
        // For example, before the balance arrives the message reads 100元 for a recharge of "100"
        // and --元 for the balance. After a successful response it shows the returned figure.
        String balance = mBalanceStr == null ? "--" : mBalanceStr;
        mRechargeInfoText.setText(Html.fromHtml("您在" + getTime() + " 已成功充值<b><font color='#FF9B9B'>" + rechargeMoney +
                "元</font></b>\n账户余额：<b><font color='#FF9B9B'>" + balance + "元</font></b>"));
    }

    /**
     * Each call creates a new Available and therefore a new tag, so a response to an earlier call
     * fails its isAvailable check.
     */
    public void selectAccountMoney() {
        UserAccountInfoGetApi mUserAccountInfoGetApi = new UserAccountInfoGetApi(new UserAccountInfoGetApiAvailable(this));
        mUserAccountInfoGetApi.setUserId(mData.getUserData().getLoginUser(false).userId);
        mUserAccountInfoGetApi.execute(new UserAccountInfoGetApiCallback(this));
    }

    private static class UserAccountInfoGetApiAvailable extends WeakAvailable {
        private Object mUserAccountInfoGetTag;

        public UserAccountInfoGetApiAvailable(RechargeSuccessfulActivity activity) {
            super(activity);
            mUserAccountInfoGetTag = new Object();
            // Writes the tag into the activity so the newest Available owns the current token.
            activity.mUserAccountInfoGetTag = mUserAccountInfoGetTag;
        }

        @Override
        public boolean isAvailable() {
            boolean available = super.isAvailable();
            if (available) {
                RechargeSuccessfulActivity activity = (RechargeSuccessfulActivity) getObject();
                // Compares by reference: an older request's tag is a different object, so it
                // reports false even while the activity is alive.
                return activity != null && mUserAccountInfoGetTag == activity.mUserAccountInfoGetTag;
            }
            return available;
        }
    }

    private static class UserAccountInfoGetApiCallback extends ApiRequestSocketUiCallback.UiCallback<UserAccountInfo> {
        private WeakObject<RechargeSuccessfulActivity> mActivity;

        public UserAccountInfoGetApiCallback(RechargeSuccessfulActivity activity) {
            super();
            mActivity = WeakObject.create(activity);
            setFlagShow(7);
        }

        private RechargeSuccessfulActivity getRechargeSuccessfulActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<UserAccountInfo> result, Exception exception, SocketApiResponse.SARespFrom from) {
        }

        @Override
        protected void onShowProgress(ApiResponse<UserAccountInfo> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
        }

        @Override
        protected void onShowEnd(ApiResponse<UserAccountInfo> result, Exception exception, SocketApiResponse.SARespFrom from) {
            RechargeSuccessfulActivity activity = getRechargeSuccessfulActivity();
            if (activity != null) {
                // A status code of 0 counts as success. An empty balance keeps the "--"
                // placeholder and shows no toast.
                if (result != null && result.getStatusCode() == 0) {
                    UserAccountInfo resultInfo = result.getEntity().result;
                    String currentMoney = resultInfo.currentMoney;
                    if (!EmptyUtil.isEmpty(currentMoney)) {
                        activity.mBalanceStr = currentMoney;
                        activity.putRechargeInfo();
                    }
                } else if (exception != null) {
                    Toast.makeText(activity, "获取账户余额异常~", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "获取账户余额失败~", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private String getTime() {
        // Minute precision in the device's default time zone. It is re-evaluated on each
        // putRechargeInfo, so the re-render after the balance arrives can show a later minute.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        return str;
    }
}
