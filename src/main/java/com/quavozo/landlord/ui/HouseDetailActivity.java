/*
 * Shows one house and its favourite state. onCreateSupport wires the favourite and map buttons,
 * then picks the request by login state. HouseCallback passes a found house to showHouse, which
 * fills the text views, stores the house in mHouse and then calls loadFav. FavCallback serves both
 * loadFav and addFav and sets mIsFav and the bar label from the SimpleResult. setText hides views
 * with empty text and join skips empty parts, so missing fields leave no stray separators.
 */
package com.quavozo.landlord.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestLocalUiCallback;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.ApiResponseLocal;
import com.quavozo.landlord.api.impl.ConstantValues;
import com.quavozo.landlord.api.impl.HouseDetailApi;
import com.quavozo.landlord.api.impl.HouseDetailPreviewApi;
import com.quavozo.landlord.api.impl.HouseFavAddApi;
import com.quavozo.landlord.api.impl.HouseFavApi;
import com.quavozo.landlord.api.impl.entity.House;
import com.quavozo.landlord.api.impl.entity.SimpleResult;
import com.quavozo.landlord.api.impl.entity.User;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;
import com.quavozo.landlord.util.HouseUtil;

import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;

/**
 * 房源详情: the house named by the "house_id" extra, read from the server. A logged-in landlord
 * gets the owner's preview (HouseDetailPreviewApi, with his user id: his own houses in any state),
 * anyone else the public detail (HouseDetailApi). The bar adds the house to the local favourites;
 * the map shows it with the places around.
 */
public class HouseDetailActivity extends SupportActivity {

    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;
    private TextView mFav;
    /**
     * Null until the detail arrives. addFav does nothing while it is null, and the map button
     * passes it on as it is.
     */
    private House mHouse;
    /**
     * Set only by showFav, so it stays false until the first FavCallback answer.
     */
    private boolean mIsFav;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.house_detail_activity);

        mSupportBar = new SupportBar(this);
        // showFav is the only place that makes this view visible.
        mFav = (TextView) findViewByID(R.id.supportBarFav);
        mFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFav();
            }
        });
        findViewByID(R.id.map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HouseDetailActivity.this, HouseMapActivity.class);
                // The House object is handed over through TmpMemoryData under the key "house" tied
                // to this intent, not as a plain extra.
                mData.getTmpMemoryData().putIntentObject(intent, "house", mHouse);
                startActivity(intent);
            }
        });

        // A missing extra leaves houseId null, and it is passed to the api unchanged.
        String houseId = getIntent().getStringExtra("house_id");
        // Both branches share HouseCallback, so the house is displayed the same way whichever api
        // answers.
        User user = mData.getUserData().getLoginUser(false);
        if (user != null) {
            HouseDetailPreviewApi api = new HouseDetailPreviewApi(this);
            api.setHouseId(houseId);
            api.setUserId(user.userId);
            api.execute(new HouseCallback(this));
        } else {
            HouseDetailApi api = new HouseDetailApi(this);
            api.setHouseId(houseId);
            api.execute(new HouseCallback(this));
        }
    }

    private void showHouse(House house) {
        mHouse = house;
        findViewByID(R.id.loading).setVisibility(View.GONE);
        findViewByID(R.id.content).setVisibility(View.VISIBLE);

        String picture = house.pictureUrl;
        // pictureUrl wins and the first entry of pictureList is the fallback. With neither, the
        // empty value still goes to ImageLoader.
        if (EmptyUtil.isEmpty(picture) && !EmptyUtil.isEmpty(house.pictureList)) {
            picture = house.pictureList.get(0).url;
        }
        ImageLoader.display(picture, (ImageView) findViewByID(R.id.image));

        setText(R.id.title, house.title);
        // The price tip and tip3 are joined with no separator between them.
        setText(R.id.price, HouseUtil.getPricesTip(house) + HouseUtil.getTip3(house));

        List<String> parts = new ArrayList<String>();
        // Trimmed so surrounding spaces from tip4 do not show up next to the separators.
        parts.add(HouseUtil.getTip4(house).trim());
        parts.add(HouseUtil.getTip6(house));
        parts.add(HouseUtil.getTip8(house));
        // An orientation of "0" is handled like an empty one and adds no "向" part.
        if (!EmptyUtil.isEmpty(house.orientation) && !"0".equals(house.orientation)) {
            parts.add(ConstantValues.getOrientation(house.orientation) + "向");
        }
        setText(R.id.tip4, join(parts, " | "));

        parts = new ArrayList<String>();
        if (!EmptyUtil.isEmpty(house.propertyType)) {
            // propertyType must be a numeric string, because parseInt throws NumberFormatException
            // on any other text.
            parts.add(ConstantValues.getpropertyTypeStr(Integer.parseInt(house.propertyType)));
        }
        parts.add(HouseUtil.getTip5(house));
        setText(R.id.tip5, join(parts, " | "));
        // A preRentTag of "1" replaces the status with the pre-rent text and its move-in time.
        setText(R.id.tip3, "1".equals(house.preRentTag)
                ? "预租房源，" + house.preRentTime + "可入住" : HouseUtil.getStatus(house));

        // Example: villageName "A", an empty tip9 and address "B" give "A B".
        setText(R.id.address, join(listOf(house.villageName, HouseUtil.getTip9(house), house.address), " "));
        List<String> features = HouseUtil.getAllFeatures(house);
        // The list returned by getAllFeatures is extended in place with the facilities, so it must
        // be modifiable.
        features.addAll(HouseUtil.getFacilities(house));
        setText(R.id.features, join(features, " | "));
        setText(R.id.description, house.description);

        String contact = join(listOf(house.userName, house.mobile), " ");
        // For a value "a-b", the two halves are each mapped through getLookHouseDate and joined
        // with a dash on a new line. A value without a dash adds no line.
        if (!EmptyUtil.isEmpty(house.lookHouseDate) && house.lookHouseDate.contains("-")) {
            String[] time = house.lookHouseDate.split("-");
            contact += "\n看房时间 " + ConstantValues.getLookHouseDate(time[0]) + "—" + ConstantValues.getLookHouseDate(time[1]);
        }
        setText(R.id.contact, contact);

        // The favourite query needs mHouse, so it runs only after the house is stored.
        loadFav();
    }

    private void setText(int id, String text) {
        TextView view = (TextView) findViewByID(id);
        view.setText(text);
        // A view with empty text is hidden, so an absent field takes no space.
        view.setVisibility(EmptyUtil.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Returns a new ArrayList that callers may add to; null items are kept and later skipped by
     * join.
     */
    private static List<String> listOf(String... items) {
        List<String> list = new ArrayList<String>();
        for (String item : items) {
            list.add(item);
        }
        return list;
    }

    /**
     * The non-empty items joined with the separator.
     */
    private static String join(List<String> items, String separator) {
        // Example: ["a", "", "b"] with " | " gives "a | b", and a list with only empty items gives
        // "".
        StringBuilder builder = new StringBuilder();
        for (String item : items) {
            if (!EmptyUtil.isEmpty(item)) {
                if (builder.length() > 0) {
                    builder.append(separator);
                }
                builder.append(item);
            }
        }
        return builder.toString();
    }

    /**
     * The favourite mark is offered to a logged-in user, once it is known whether he has the
     * house among his favourites.
     */
    private void loadFav() {
        // Without a logged-in user no query runs, so the favourite mark stays hidden.
        User user = mData.getUserData().getLoginUser(false);
        if (user != null) {
            HouseFavApi api = new HouseFavApi(this);
            api.setUserId(user.userId);
            api.setHouse(mHouse);
            api.execute(new FavCallback(this));
        }
    }

    private void addFav() {
        // This asks with true, unlike loadFav. With no user or no loaded house, the tap does
        // nothing.
        User user = mData.getUserData().getLoginUser(true);
        if (user == null || mHouse == null) {
            return;
        }
        if (mIsFav) {
            Toast.makeText(this, "已经收藏过此房源", Toast.LENGTH_SHORT).show();
            return;
        }
        HouseFavAddApi api = new HouseFavAddApi(this);
        api.setUserId(user.userId);
        api.setHouse(mHouse);
        // The add's answer goes through the same FavCallback, so the label and mIsFav follow its
        // isTrue value.
        api.execute(new FavCallback(this));
    }

    private void showFav(boolean isFav) {
        mIsFav = isFav;
        // Made visible on the first answer and never hidden again.
        mFav.setVisibility(View.VISIBLE);
        mFav.setText(isFav ? "已收藏" : "收藏");
    }

    private static class HouseCallback extends ApiRequestSocketUiCallback.UiCallback<House> {
        private WeakObject<HouseDetailActivity> mActivity;

        public HouseCallback(HouseDetailActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(4);
        }

        @Override
        protected void onShowEnd(ApiResponse<House> response, Exception e, SocketApiResponse.SARespFrom from) {
            // If the page was collected, the answer is dropped.
            HouseDetailActivity activity = mActivity.get();
            if (activity != null) {
                // Success here means statusCode 0 with a non-null entity and result. Otherwise the
                // loading view shows the error text: the network message when an exception came,
                // "not found" in every other case.
                if (response != null && response.getStatusCode() == 0
                        && response.getEntity() != null && response.getEntity().result != null) {
                    activity.showHouse(response.getEntity().result);
                } else {
                    ((TextView) activity.findViewByID(R.id.loading)).setText(e != null ? "网络错误，房源信息加载失败" : "没有找到此房源");
                }
            }
        }
    }

    private static class FavCallback extends ApiRequestLocalUiCallback.UiCallback<SimpleResult> {
        private WeakObject<HouseDetailActivity> mActivity;

        public FavCallback(HouseDetailActivity activity) {
            mActivity = WeakObject.create(activity);
            setFlagShow(4);
        }

        @Override
        protected void onShowEnd(ApiResponseLocal<SimpleResult> response, Exception e) {
            HouseDetailActivity activity = mActivity.get();
            // A null response or entity leaves the mark as it was, and the exception is not shown.
            if (activity != null && response != null && response.getEntity() != null) {
                activity.showFav(response.getEntity().isTrue());
            }
        }
    }
}
