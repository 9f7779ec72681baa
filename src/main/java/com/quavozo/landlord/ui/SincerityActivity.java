/*
 * Collects a sincerity deposit and an optional paid service choice for a house, shows the running
 * total, and submits the order. onCreateSupport reads the intent. A nonzero "type" means booking
 * one house, with name, phone and house passed in. Zero means a buying request whose search info
 * comes through the temporary memory store. The seek bar, the three mutually exclusive service
 * radio buttons and the plus/minus counters all write into mSearchInfo and then call initPrice to
 * recompute the total. Submitting sends one of two APIs; their shared callback opens
 * SettlementActivity or PaymentActivity with the order number, and a RESULT_OK from either closes
 * this screen with RESULT_OK.
 */
package com.quavozo.landlord.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.BuyHouseApi;
import com.quavozo.landlord.api.impl.HouseSubscribeApi;
import com.quavozo.landlord.api.impl.entity.House;
import com.quavozo.landlord.api.impl.entity.ServiceItems;
import com.quavozo.landlord.api.impl.entity.SimpleBuyHouse;
import com.quavozo.landlord.api.impl.entity.SimpleOrderNoResult;
import com.quavozo.landlord.api.impl.entity.User;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakAvailable;
import support.vx.lang.WeakObject;
import support.vx.util.EmptyUtil;

/**
 * 出租的诚意金
 */

public class SincerityActivity extends SupportActivity {

    /**
     * Shared app data object; supplies the temporary intent-object store, the logged-in user and
     * the selected city used below.
     */
    private MainData mData = (MainData) MainData.getInstance();

    private SupportBar mSupportBar;
    private TextView mSeekNumber;
    private SeekBar mSeekBar;
    private RadioButton mZiZhu;
    private RadioButton mVideo;
    private RadioButton mDaiKan;
    private TextView mPrice;
    private ImageView mVideoAdd;
    private LinearLayout mVideoPriceLayout;
    private LinearLayout mDaikanPriceLayout;
    private ImageView mVideoReduce;
    private ImageView mDaikanAdd;
    private ImageView mDaikanReduce;
    private TextView mVideoText;
    private TextView mDaikanText;
    private TextView mSubmit;
    /**
     * Holds every value that is submitted: deposit, itemType, quantity, unit service price, total
     * and, after a buying request succeeds, the order number.
     */
    private SimpleBuyHouse mSearchInfo;

    /**
     * Nonzero selects the booking flow and zero the buying-request flow; the callback reads it
     * again to choose the next screen.
     */
    private int type;
    /**
     * Token of the most recently created RentHouseApiAvailable; a request counts as available only
     * while its own token is still the one stored here.
     */
    private Object mKeywordsTag;
    private User user;
    private House mHouse;



    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        // In the booking flow only name and phone are filled into this fresh object; the type 0
        // branch replaces it with the passed-in search info.
        mSearchInfo = new SimpleBuyHouse();

        type = getIntent().getIntExtra("type", 0);
        if (type != 0) {
            mSearchInfo.roomerName = getIntent().getStringExtra("name");
            mSearchInfo.roomerPhone = getIntent().getStringExtra("phone");
            // The house supplies houseId and type for the booking request in loadSubscribeData.
            mHouse = mData.getTmpMemoryData().removeIntentObject(getIntent(), "house");
        } else {
            mSearchInfo = mData.getTmpMemoryData().removeIntentObject(getIntent(), "search_info");
        }
        // A recreated activity finds nothing left under "search_info" or "house", so the screen
        // closes.
        if (mSearchInfo == null || type != 0 && mHouse == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_sincerity);
        mSubmit = findViewByID(R.id.submit);

        // Its userId is sent with both the booking and the buying request.
        user = mData.getUserData().getLoginUser(false);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText(getResources().getString(R.string.support_bar_sincerity_title_text));

        mVideoPriceLayout = findViewByID(R.id.videoPrice);
        mDaikanPriceLayout = findViewByID(R.id.daikanPrice);

        mPrice = findViewByID(R.id.price);
        mSeekBar = findViewByID(R.id.seekBar);
        mSeekNumber = findViewByID(R.id.seekNumber);

        mZiZhu = findViewByID(R.id.zizhu);
        mVideo = findViewByID(R.id.shipin);
        mDaiKan = findViewByID(R.id.daikan);
        mVideoAdd = findViewByID(R.id.videoAdd);
        mVideoReduce = findViewByID(R.id.videoReduce);
        mDaikanAdd = findViewByID(R.id.daikanAdd);
        mDaikanReduce = findViewByID(R.id.daikanReduce);
        mVideoText = findViewByID(R.id.videoNumber);
        mDaikanText = findViewByID(R.id.daikanNumber);

        // Each counter keeps its own number as the text of its TextView; numberAdd and
        // numberReduce parse that text, update mSearchInfo.quantity and the total, and return the
        // new text to show.
        mVideoAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mVideoText.setText(numberAdd(mVideoText.getText().toString()));


            }
        });

        mVideoReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mVideoText.setText(numberReduce(mVideoText.getText().toString()));

            }
        });

        mDaikanAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mDaikanText.setText(numberAdd(mDaikanText.getText().toString()));

            }
        });
        mDaikanReduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mDaikanText.setText(numberReduce(mDaikanText.getText().toString()));

            }
        });

        // One seek step is one share worth 100: progress 3 shows "3份，￥300" in red, stores
        // sincerityAmount "300" and refreshes the total.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mSeekNumber.setText(Html.fromHtml("<font color='#f00' >" + progress +
                        "</font>份，<font color='#f00' >￥" + progress * 100 + "</font>"));
                mSearchInfo.sincerityAmount = progress * 100 + "";
                initPrice();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A direct booking reserves the house; with type 0 the buying request is sent with
                // its deposit and service, and the callback's type 0 branch takes its order on.
                if (type != 0) {
                    loadSubscribeData();
                } else {
                    loadBuyHouseData();
                }
            }
        });

        // The three radio buttons form a group by hand: checking one unchecks the other two, whose
        // listeners then run with b false and do nothing, and notifyDataSetChanged reapplies the
        // choice once.
        mZiZhu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mVideo.setChecked(false);
                    mDaiKan.setChecked(false);
                    notifyDataSetChanged();
                }
            }
        });
        mVideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mZiZhu.setChecked(false);
                    mDaiKan.setChecked(false);
                    notifyDataSetChanged();
                }
            }
        });
        mDaiKan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mZiZhu.setChecked(false);
                    mVideo.setChecked(false);
                    notifyDataSetChanged();
                }
            }
        });

        // Applies whichever option the layout starts with checked; if none is checked, nothing is
        // written and the price text keeps its layout value until the seek bar or a counter
        // changes.
        notifyDataSetChanged();
    }

    /**
     * The counter text must hold an integer or parseInt throws NumberFormatException; there is no
     * upper bound. Example: "2" sets quantity "3", refreshes the total and returns "3".
     */
    private String numberAdd(String Number) {

        int number = Integer.parseInt(Number);

        number++;

        mSearchInfo.quantity = number + "";

        initPrice();

        return number + "";
    }

    /**
     * Keeps the count at zero or above: at "0" it shows a toast and returns "0" without touching
     * quantity; "2" becomes "1", with quantity and total updated.
     */
    private String numberReduce(String Number) {

        String str = "";
        int number = Integer.parseInt(Number);

        if (number <= 0) {
            Toast.makeText(getContext(), "您选择的次数不能小于0", Toast.LENGTH_SHORT).show();
            str = number + "";
        } else {
            number--;

            mSearchInfo.quantity = number + "";
            initPrice();

            str = number + "";
        }

        return str;
    }

    /**
     * Hides both counter rows first, so only the checked service's row ends up visible. mZiZhu,
     * mVideo and mDaiKan write itemType "1", "2" and "3" with unit prices 0, 100 and 200. mZiZhu
     * keeps the old quantity, but its price of 0 makes the service add nothing to the total.
     */
    private void notifyDataSetChanged() {
        mVideoPriceLayout.setVisibility(View.GONE);
        mDaikanPriceLayout.setVisibility(View.GONE);
        if (mZiZhu.isChecked()) {
            mSearchInfo.itemType = "1";
            mSearchInfo.servicePrice = "0";
            initPrice();
        } else if (mVideo.isChecked()) {
            mVideoPriceLayout.setVisibility(View.VISIBLE);
            mSearchInfo.itemType = "2";
            mSearchInfo.quantity = mVideoText.getText().toString();
            mSearchInfo.servicePrice = "100";
            initPrice();
        } else if (mDaiKan.isChecked()) {
            mDaikanPriceLayout.setVisibility(View.VISIBLE);
            mSearchInfo.itemType = "3";
            mSearchInfo.quantity = mDaikanText.getText().toString();
            mSearchInfo.servicePrice = "200";
            initPrice();
        }
    }

    /**
     * Empty fields default to "0" so parsing cannot fail on them. Total = sincerityAmount +
     * quantity × servicePrice. Example: deposit 300 and mVideo with count 2 give 300 + 2 × 100 =
     * 500, shown as "共￥500" and stored as sumPrice "500", which is later passed to the payment
     * screen.
     */
    private void initPrice() {
        if (EmptyUtil.isEmpty(mSearchInfo.sincerityAmount)) {
            mSearchInfo.sincerityAmount = "0";
        }

        if (EmptyUtil.isEmpty(mSearchInfo.quantity)) {
            mSearchInfo.quantity = "0";
        }

        if (EmptyUtil.isEmpty(mSearchInfo.servicePrice)) {
            mSearchInfo.servicePrice = "0";
        }

        int sumPrice = Integer.parseInt(mSearchInfo.sincerityAmount) + Integer.parseInt(mSearchInfo.quantity)
                * Integer.parseInt(mSearchInfo.servicePrice);

        mPrice.setText("共￥" + sumPrice);
        mSearchInfo.sumPrice = sumPrice + "";
    }

    /**
     * 预定
     */
    private void loadSubscribeData() {
        // Creating this availability object replaces mKeywordsTag, so any earlier request still in
        // flight stops counting as available.
        HouseSubscribeApi api = new HouseSubscribeApi(new RentHouseApiAvailable(this));
        api.setHouseId(mHouse.houseId);
        api.setUserId(user.userId);
        api.setType(mHouse.type);
        api.setRoomerName(mSearchInfo.roomerName);
        api.setRoomerPhone(mSearchInfo.roomerPhone);
        api.setSincerityAmount(mSearchInfo.sincerityAmount);
        // The list holds the single current itemType and quantity; the type and unit price are not
        // sent.
        api.setServiceItems(getServiceItemList());
        api.execute(new RentHouseApiCallback(this));
    }

    /**
     * 求购房(带诚意金和看房服务)
     */
    private void loadBuyHouseData() {
        // Sends the search criteria carried in mSearchInfo, the city currently selected in
        // MainData, and the chosen service.
        BuyHouseApi api = new BuyHouseApi(new RentHouseApiAvailable(this));
        api.setUserId(user.userId);
        api.setType(mSearchInfo.type);
        api.setRoomerName(mSearchInfo.roomerName);
        api.setRoomerPhone(mSearchInfo.roomerPhone);
        api.setSincerityAmount(mSearchInfo.sincerityAmount);
        api.setPriceMin(mSearchInfo.priceMin);
        api.setPriceMax(mSearchInfo.priceMax);
        api.setAreaMin(mSearchInfo.areaMin);
        api.setAreaMax(mSearchInfo.areaMax);
        api.setRoom(mSearchInfo.roomId);
        api.setTowards(mSearchInfo.towardsId);
        api.setPropertyType(mSearchInfo.propertyTypeId);
        api.setCityName(mData.getCitySelected());
        api.setCityId(mData.getCitySelectedId());
        api.setItemType(mSearchInfo.itemType);
        api.setQuantity(mSearchInfo.quantity);
        api.setServiceItems(getServiceItemList());
        api.execute(new RentHouseApiCallback(this));
    }

    /**
     * Always builds exactly one item mirroring mSearchInfo's current itemType and quantity.
     */
    private List<ServiceItems> getServiceItemList() {
        ServiceItems serviceItems = new ServiceItems();
        serviceItems.itemType = mSearchInfo.itemType;
        serviceItems.quantity = mSearchInfo.quantity;
        List<ServiceItems> list = new ArrayList<>();
        list.add(serviceItems);
        return list;
    }


    /**
     * Holds the activity weakly, so a result that arrives after the activity is gone is dropped.
     */
    private static class RentHouseApiCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> {

        private WeakObject<SincerityActivity> mActivity;

        public RentHouseApiCallback(SincerityActivity sincerityActivity) {
            mActivity = WeakObject.create(sincerityActivity);
            setFlagShow(7);
        }

        private SincerityActivity getKeywordsSelectorActivity() {
            return mActivity == null ? null : mActivity.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> result, Exception exception, SocketApiResponse.SARespFrom from) {
            SincerityActivity activity = getKeywordsSelectorActivity();
            if (activity != null) {
                // Only status code 0 is handled as success. Type 0 stores the order number in
                // mSearchInfo and moves on to settlement; otherwise payment opens with the order
                // number, a label and sumPrice under request code 3.
                if (result != null && result.getStatusCode() == 0) {
                    SimpleOrderNoResult orderNoResult = result.getEntity().result;
                    String order = orderNoResult.orderNo;
                    if (activity.type == 0) {
                        activity.mSearchInfo.orderNo = order;
                        startActivity(activity);
                    } else {//预定成功
                        Intent intent = new Intent(activity, PaymentActivity.class);
                        intent.putExtra("extra_orderNo", order);
                        intent.putExtra("extra_payment_price_info", "预订房源诚意金");
                        intent.putExtra("extra_payment_price_num", activity.mSearchInfo.sumPrice);
                        activity.startActivityForResult(intent, 3);
                        Toast.makeText(activity, order, Toast.LENGTH_SHORT).show();
                    }
                }

                // Checked separately from the status, so an exception shows this toast whether or
                // not a result was handled.
                if (exception != null) {
                    Toast.makeText(activity, "获取数据异常~", Toast.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * Hands the whole mSearchInfo, now carrying orderNo, to SettlementActivity through the
         * memory store, under request code 1.
         */
        private void startActivity(SincerityActivity activity) {
            Intent intent = new Intent(activity, SettlementActivity.class);
            activity.mData.getTmpMemoryData().putIntentObject(intent, "search_info", activity.mSearchInfo);
            activity.startActivityForResult(intent, 1);
        }
    }


    /**
     * Passed to each API as its availability check. It is true only while the weakly held activity
     * is reachable and its mKeywordsTag is still this instance's token; a later submit replaces
     * the token and so makes earlier requests unavailable.
     */
    private static class RentHouseApiAvailable extends WeakAvailable {

        private Object mKeywordsTag = new Object();

        public RentHouseApiAvailable(SincerityActivity sincerityActivity) {
            super(sincerityActivity);
            sincerityActivity.mKeywordsTag = mKeywordsTag;
        }

        @Override
        public boolean isAvailable() {
            if (super.isAvailable()) {
                SincerityActivity activity = (SincerityActivity) getObject();
                return activity != null && mKeywordsTag == activity.mKeywordsTag;
            }
            return false;
        }
    }


    /**
     * Any RESULT_OK, whether from settlement (code 1) or payment (code 3), ends this screen and
     * passes RESULT_OK to its caller; other results leave it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }
    }

}
