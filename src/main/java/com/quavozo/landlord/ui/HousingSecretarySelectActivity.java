/*
 * Lists the landlord's houses through AdRecommendServiceActivity with its own layout, and turns a
 * click into one 房东小帮手 application for that house. The request carries the login user read at
 * create, the assistant sex from the intent, and the selected city from MainData. ApplyCallback
 * holds the activity weakly and passes the outcome to onApplyEnd. onApplyEnd clears the busy flag,
 * then either opens the success screen or puts the prompt back.
 */
package com.quavozo.landlord.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.HousingSecretaryApi;
import com.quavozo.landlord.api.impl.entity.House;
import com.quavozo.landlord.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.landlord.api.impl.entity.User;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.ref.WeakReference;

import support.vx.lang.Available;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;

/**
 * 选择开通房东小帮手的房源
 * <br/>申请页没有房源时打开: 列出我发布的房源, 点击一套即为它申请房东小帮手, 小帮手性别由申请页带来
 */
public class HousingSecretarySelectActivity extends AdRecommendServiceActivity {

    /**
     * Taken from the intent as is and sent unchanged; null if the caller passed none.
     */
    private String mSex;
    private User mUser;
    private boolean mApplying;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        mSex = getIntent().getStringExtra("extra_housing_sex");
        // Read once at create; apply uses its id, names and mobile.
        mUser = mData.getUserData().getLoginUser(false);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_housing_secretary_select;
    }

    @Override
    protected String getTitleText() {
        return "选择房源";
    }

    @Override
    protected String getPickText() {
        return "请选择要开通房东小帮手的房源";
    }

    @Override
    protected void onHouseClick(House house) {
        apply(house);
    }

    /**
     * 为选中的房源申请, 一次只发一个申请
     */
    private void apply(House house) {
        // A click while a request is running is dropped until onApplyEnd clears the flag.
        if (mApplying) {
            return;
        }
        mApplying = true;
        // mText from the base class shows progress in place of the pick prompt.
        mText.setText("正在申请房东小帮手...");
        // Falls back to the account name when no real name is set, as the apply screen does.
        String name = mUser.realName;
        if (EmptyUtil.isEmpty(name)) {
            name = mUser.userName;
        }
        // The one callback serves both as the api's availability check and as the result receiver.
        ApplyCallback callback = new ApplyCallback(this);
        HousingSecretaryApi api = new HousingSecretaryApi(callback);
        api.setUserId(mUser.userId);
        api.setUserName(name);
        api.setMobile(mUser.mobile);
        api.setHouseId(house.houseId);
        api.setCityId(mData.getCitySelectedId());
        api.setCityName(mData.getCitySelected());
        api.setAssistantSex(mSex);
        api.execute(callback);
    }

    private void onApplyEnd(ApiResponse<SimpleOrderNoResult> result, Exception exception) {
        // Cleared before any branch, so the user can pick again after every outcome that reaches
        // here.
        mApplying = false;
        // A network error keeps the list and asks the user to choose again.
        if (ExceptionUtil.isNetworkException(exception)) {
            mText.setText("网络错误, 请重新选择房源");
        } else if (result != null && result.getStatusCode() == 0) {
            // 申请成功
            Intent intent = new Intent(this, HousingSecretarySuccessActivity.class);
            startActivity(intent);
            finish();
        } else {
            // Any other failure, meaning a non-zero status, a null result or a non-network
            // exception, restores the prompt and shows the already-opened toast.
            mText.setText(getPickText());
            Toast.makeText(this, "此房源已 开通房东小帮手！", Toast.LENGTH_SHORT).show();
        }
    }

    private static class ApplyCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {
        private WeakReference<HousingSecretarySelectActivity> mActivityRef;

        public ApplyCallback(HousingSecretarySelectActivity activity) {
            setFlagShow(4);
            mActivityRef = new WeakReference<HousingSecretarySelectActivity>(activity);
        }

        @Override
        public boolean isAvailable() {
            HousingSecretarySelectActivity activity = mActivityRef.get();
            // Available only while the activity is still referenced and reports itself available,
            // so a closed screen drops the answer.
            return activity != null && activity.isAvailable();
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            HousingSecretarySelectActivity activity = mActivityRef.get();
            // The activity may already have been collected, and then the result is ignored.
            if (activity != null) {
                activity.onApplyEnd(result, exception);
            }
        }
    }
}
