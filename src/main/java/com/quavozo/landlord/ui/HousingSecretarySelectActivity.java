package com.quavozo.landlord.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.HousingSecretaryApi;
import com.quavozo.landlord.api.impl.UserHouseApi;
import com.quavozo.landlord.api.impl.entity.House;
import com.quavozo.landlord.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.landlord.api.impl.entity.User;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;
import com.quavozo.landlord.util.HouseUtil;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;

/**
 * 选择开通房东小帮手的房源
 * <br/>申请页没有房源时打开: 列出我发布的房源, 点击一套即为它申请房东小帮手, 小帮手性别由申请页带来
 */
public class HousingSecretarySelectActivity extends SupportActivity {

    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;
    private TextView mText;
    private HouseAdapter mAdapter;
    private String mSex;
    private User mUser;
    private boolean mApplying;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_housing_secretary_select);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("选择房源");

        mSex = getIntent().getStringExtra("extra_housing_sex");
        mUser = mData.getUserData().getLoginUser(false);
        mText = findViewByID(R.id.text);
        ListView list = findViewByID(R.id.list);
        mAdapter = new HouseAdapter();
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                apply(mAdapter.getItem(position));
            }
        });

        new HouseLoader(this).load(mUser.userId);
    }

    /**
     * 为选中的房源申请, 一次只发一个申请
     */
    private void apply(House house) {
        if (mApplying) {
            return;
        }
        mApplying = true;
        mText.setText("正在申请房东小帮手...");
        // Falls back to the account name when no real name is set, as the apply screen does.
        String name = mUser.realName;
        if (EmptyUtil.isEmpty(name)) {
            name = mUser.userName;
        }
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
        mApplying = false;
        if (ExceptionUtil.isNetworkException(exception)) {
            mText.setText("网络错误, 请重新选择房源");
        } else if (result != null && result.getStatusCode() == 0) {
            // 申请成功
            Intent intent = new Intent(this, HousingSecretarySuccessActivity.class);
            startActivity(intent);
            finish();
        } else {
            mText.setText("请选择要开通房东小帮手的房源");
            Toast.makeText(this, "此房源已 开通房东小帮手！", Toast.LENGTH_SHORT).show();
        }
    }

    private void onHousesLoaded(ApiResponse<List<House>> result, Exception exception) {
        List<House> houses = null;
        if (result != null && result.isOk() && result.getEntity() != null) {
            houses = result.getEntity().result;
        }
        if (exception != null || houses == null) {
            mText.setText("房源加载失败");
        } else if (houses.isEmpty()) {
            mText.setText("您还没有发布房源");
        } else {
            mText.setText("请选择要开通房东小帮手的房源");
            mAdapter.addAll(houses);
        }
    }

    private class HouseAdapter extends ArrayAdapter<House> {
        public HouseAdapter() {
            super(HousingSecretarySelectActivity.this, android.R.layout.simple_list_item_1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getView(position, convertView, parent);
            view.setText(HouseUtil.getHouseTitle(getItem(position)));
            return view;
        }
    }

    /**
     * 我发布的房源(第一页, 最多100套)
     */
    private static class HouseLoader extends ApiRequestSocketUiCallback.UiCallback<List<House>> implements Available {
        private WeakReference<HousingSecretarySelectActivity> mActivityRef;

        public HouseLoader(HousingSecretarySelectActivity activity) {
            setFlagShow(4);
            mActivityRef = new WeakReference<HousingSecretarySelectActivity>(activity);
        }

        public void load(String userId) {
            UserHouseApi api = new UserHouseApi(this);
            api.setUserId(userId);
            api.setStart("1");
            api.setRows("100");
            api.execute(this);
        }

        @Override
        public boolean isAvailable() {
            HousingSecretarySelectActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable();
        }

        @Override
        protected void onShowEnd(ApiResponse<List<House>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            HousingSecretarySelectActivity activity = mActivityRef.get();
            if (activity != null) {
                activity.onHousesLoaded(result, exception);
            }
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
            return activity != null && activity.isAvailable();
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            HousingSecretarySelectActivity activity = mActivityRef.get();
            if (activity != null) {
                activity.onApplyEnd(result, exception);
            }
        }
    }
}
