/*
 * Lists the logged-in user's houses and reacts to a tap on one. onCreateSupport sets up the list
 * and starts a HouseLoader, which asks UserHouseApi for the first page and hands the result back
 * through onHousesLoaded; that method fills the adapter and sets the hint text. Subclasses change
 * the layout, title, hint and tap action through four protected hooks, while the loading stays
 * here.
 */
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
 * 广告推广: 选择要购买广告位的房源
 * <br/>列出我发布的房源; 点击房源与首页房源操作的"购买广告位"相同: 已申请独家委托的不可操作,
 * 已有广告的查看广告服务, 否则进入广告投放位置选择
 * <br/>其他按房源开通的服务继承此页, 换掉标题、提示和点击房源的操作
 */
public class AdRecommendServiceActivity extends SupportActivity {

    /**
     * Protected, like mText, so subclasses can use the shared data too.
     */
    protected MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;
    protected TextView mText;
    private HouseAdapter mAdapter;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        // The layout comes from the hook, so a subclass layout must still contain R.id.text and
        // R.id.list, which are looked up next.
        setContentView(getContentLayoutId());
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText(getTitleText());

        mText = findViewByID(R.id.text);
        ListView list = findViewByID(R.id.list);
        mAdapter = new HouseAdapter();
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem reads the adapter's current contents, so the tap goes to the house shown
                // in that row.
                onHouseClick(mAdapter.getItem(position));
            }
        });

        // This page expects a logged-in user: the result of getLoginUser is dereferenced without a
        // null check.
        new HouseLoader(this).load(mData.getUserData().getLoginUser(false).userId);
    }

    protected int getContentLayoutId() {
        return R.layout.activity_house_model_house_list;
    }

    protected String getTitleText() {
        return "广告推广-选择房源";
    }

    /**
     * 房源列出后的提示
     */
    protected String getPickText() {
        return "请选择要购买广告位的房源";
    }

    /**
     * 点击房源: 已申请独家委托的不可操作, 已有广告的查看广告服务, 否则进入广告投放位置选择
     */
    protected void onHouseClick(House item) {
        // The order of the checks decides the outcome: a house that is both plat and has an ad
        // application only gets the toast.
        if (item.isPlat()) {
            Toast.makeText(this, "您已经申请独家委托，不可操作", Toast.LENGTH_LONG).show();
        } else if (item.hasAdsApply()) {
            // This branch passes no house to ServiceForAdsActivity; only the position-choice
            // branch below sends the id and title.
            Intent intent = new Intent(this, ServiceForAdsActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, AdPositionPannelActivity.class);
            intent.putExtra("house_id", item.houseId);
            intent.putExtra("house_title", item.title);
            startActivity(intent);
        }
    }

    private void onHousesLoaded(ApiResponse<List<House>> result, Exception exception) {
        // houses stays null unless the response is ok and carries an entity, so a server error and
        // a thrown exception both end in the failure text.
        List<House> houses = null;
        if (result != null && result.isOk() && result.getEntity() != null) {
            houses = result.getEntity().result;
        }
        if (exception != null || houses == null) {
            mText.setText("房源加载失败");
        } else if (houses.isEmpty()) {
            mText.setText("您还没有发布房源");
        } else {
            mText.setText(getPickText());
            // addAll appends. load is called only from onCreateSupport, so the list is filled once
            // per page.
            mAdapter.addAll(houses);
        }
    }

    private class HouseAdapter extends ArrayAdapter<House> {
        public HouseAdapter() {
            super(AdRecommendServiceActivity.this, android.R.layout.simple_list_item_1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView inflates simple_list_item_1, whose root is a TextView, so the cast
            // holds. The default text from the item's toString is then replaced with the house
            // title.
            TextView view = (TextView) super.getView(position, convertView, parent);
            view.setText(HouseUtil.getHouseTitle(getItem(position)));
            return view;
        }
    }

    /**
     * 我发布的房源(第一页, 最多100套)
     */
    private static class HouseLoader extends ApiRequestSocketUiCallback.UiCallback<List<House>> implements Available {
        /**
         * Weak, so a pending request does not keep a closed page reachable.
         */
        private WeakReference<AdRecommendServiceActivity> mActivityRef;

        public HouseLoader(AdRecommendServiceActivity activity) {
            setFlagShow(4);
            mActivityRef = new WeakReference<AdRecommendServiceActivity>(activity);
        }

        public void load(String userId) {
            UserHouseApi api = new UserHouseApi(this);
            api.setUserId(userId);
            api.setStart("1");
            api.setRows("100");
            // The loader is both the Available handed to the api and the callback, so the request
            // sees the page's availability through it.
            api.execute(this);
        }

        @Override
        public boolean isAvailable() {
            AdRecommendServiceActivity activity = mActivityRef.get();
            // Available only while the activity is still reachable and reports itself available.
            return activity != null && activity.isAvailable();
        }

        @Override
        protected void onShowEnd(ApiResponse<List<House>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            AdRecommendServiceActivity activity = mActivityRef.get();
            // If the activity was collected, the result is dropped.
            if (activity != null) {
                activity.onHousesLoaded(result, exception);
            }
        }
    }
}
