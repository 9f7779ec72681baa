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
import com.quavozo.landlord.api.impl.UserHouseApi;
import com.quavozo.landlord.api.impl.entity.House;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;
import com.quavozo.landlord.util.HouseUtil;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;

/**
 * 房模代言: 选择要房模代言的房源
 * <br/>列出我发布的房源; 点击房源与首页房源操作的"房模代言"相同: 已申请独家委托的不可操作,
 * 已开通的查看房模代言服务, 否则进入房模选择
 */
public class HouseModelServiceActivity extends SupportActivity {

    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;
    private TextView mText;
    private HouseAdapter mAdapter;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_house_model_house_list);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("房模代言-选择房源");

        mText = findViewByID(R.id.text);
        ListView list = findViewByID(R.id.list);
        mAdapter = new HouseAdapter();
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openHouseModel(mAdapter.getItem(position));
            }
        });

        new HouseLoader(this).load(mData.getUserData().getLoginUser(false).userId);
    }

    private void openHouseModel(House item) {
        if (item.isPlat()) {
            Toast.makeText(this, "您已经申请独家委托，不可操作", Toast.LENGTH_LONG).show();
        } else if (item.isModelHouse()) {
            Intent intent = new Intent(this, ServiceForHouseModelActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, HouseModelListActivity.class);
            intent.putExtra("house_id", item.houseId);
            intent.putExtra("house_title", HouseUtil.getHouseTitle(item));
            startActivity(intent);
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
            mText.setText("请选择要房模代言的房源");
            mAdapter.addAll(houses);
        }
    }

    private class HouseAdapter extends ArrayAdapter<House> {
        public HouseAdapter() {
            super(HouseModelServiceActivity.this, android.R.layout.simple_list_item_1);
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
        private WeakReference<HouseModelServiceActivity> mActivityRef;

        public HouseLoader(HouseModelServiceActivity activity) {
            setFlagShow(4);
            mActivityRef = new WeakReference<HouseModelServiceActivity>(activity);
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
            HouseModelServiceActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable();
        }

        @Override
        protected void onShowEnd(ApiResponse<List<House>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            HouseModelServiceActivity activity = mActivityRef.get();
            if (activity != null) {
                activity.onHousesLoaded(result, exception);
            }
        }
    }
}
