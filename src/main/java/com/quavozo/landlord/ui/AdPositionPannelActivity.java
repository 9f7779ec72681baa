/*
 * Lets a landlord choose extra days for a house's ads in three slots and pay for them. The code
 * keys each slot by the strings "0", "1" and "2", which it treats as main list, list and search.
 * At creation, SearchOptions starts a ContentLoader that fetches the ads already placed.
 * onServerAdsLoaded then either asks the VIP loader for free days or goes straight to updateAds,
 * which merges placed and newly chosen dates, renders them and prices the new ones. The selector
 * activities get both ad maps through temp memory, and returning with RESULT_OK re-runs updateAds.
 * onSubmit sends mCurrentAdsData through BuyAdsApi, and a returned order number opens
 * PaymentActivity.
 */
package com.quavozo.landlord.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.AppUpgradeReceivedException;
import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.AdVipSurplusDayApi;
import com.quavozo.landlord.api.impl.BuyAdsApi;
import com.quavozo.landlord.api.impl.HouseAdDetailApi;
import com.quavozo.landlord.api.impl.entity.AdVipSurplusDay;
import com.quavozo.landlord.api.impl.entity.HouseAdDetail;
import com.quavozo.landlord.api.impl.entity.Order;
import com.quavozo.landlord.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse.SARespFrom;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.AvailableUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

/**
 * Ad position pannel
 */
public class AdPositionPannelActivity extends SupportActivity {
    /**
     * Shared app data, used here for the logged-in user, the VIP check and the temp memory store
     * that carries the ad maps to the selector activities.
     */
    private MainData mData = (MainData) MainData.getInstance();

    /**
     * onActivityResult branches on these request codes. The manual returns a slot choice, all
     * three selectors share one refresh path, and payment either finishes this screen or
     * re-enables submit.
     */
    private static final int REQUEST_CODE_AD_MANUAL = 1;
    private static final int REQUEST_CODE_AD_SELECTOR_MAIN = 2;
    private static final int REQUEST_CODE_AD_SELECTOR_LIST = 3;
    private static final int REQUEST_CODE_AD_SELECTOR_SEARCH = 4;
    private static final int REQUEST_CODE_AD_PAY = 5;

    private SupportBar mSupportBar;
    private View mSupportBarImage;//广告说明
    private View mLoadingCovering;
    private TextView mSelectAdMainTip;
    private TextView mSelectAdListTip;
    private TextView mSelectAdSearchTip;
    private TextView mAdPreviewMain;//广告预览，主列表
    private TextView mAdPreviewList;//广告预览，列表
    private TextView mAdPreviewSearch;//广告预览，搜索
    private TextView mBottomText;//底部文字
    private TextView mSubmitText;//提交文本
    private View mSubmit;//提交

    private String mUserId;
    private String mHouseId;
    private String mHouseTitle;
    //广告数据
    private int mVipDaysMain;//VIP主列表广告天数
    /**
     * The VIP free-day counts stay 0 unless the VIP loader gets a result. updateAds subtracts them
     * from each slot's newly chosen days before pricing.
     */
    private int mVipDaysList;//VIP列表广告天数
    private int mVipDaysSearch;//VIP筛选广告天数
    /**
     * Both maps use the keys "0", "1" and "2". The server map holds the ads already placed and may
     * be null if the response had no entity. The current map starts empty in onServerAdsLoaded and
     * is what onSubmit sends.
     */
    private Map<String,List<HouseAdDetail>> mServerAdsData;//服务器广告数据
    private Map<String,List<HouseAdDetail>> mCurrentAdsData;//当前广告数据
    /**
     * Set only when updateAds finds at least one newly chosen day. onOrderNoFetched passes it to
     * payment as text.
     */
    private int mPrice;

    //预加载
    private SearchOptions mSearchOptions;

    /**
     * Wires the views first and starts the server load last, because loadData shows the loading
     * covering through views found above.
     */
    @Override
    protected void onCreateSupport(Bundle bundle) {
        super.onCreateSupport(bundle);
        setContentView(R.layout.ad_position_pannel_activity);

        mHouseId = getIntent().getStringExtra("house_id");
        mHouseTitle = getIntent().getStringExtra("house_title");
        mUserId = mData.getUserData().getLoginUser(false).userId;
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("广告投放位置选择");
        mSupportBarImage = mSupportBar.findViewByID(R.id.supportBarImage);
        mSupportBarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAdManual();
            }
        });
        mLoadingCovering = findViewById(R.id.loadingCovering);
        findViewByID(R.id.selectAdMain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAdMain();
            }
        });
        findViewByID(R.id.selectAdList).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAdList();
            }
        });
        findViewByID(R.id.selectAdSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAdSearch();
            }
        });
        ((TextView) findViewByID(R.id.houseTitle)).setText(mHouseTitle);
        mSelectAdMainTip = (TextView) findViewByID(R.id.selectAdMainTip);
        mSelectAdListTip = (TextView) findViewByID(R.id.selectAdListTip);
        mSelectAdSearchTip = (TextView) findViewByID(R.id.selectAdSearchTip);
        mAdPreviewMain = (TextView) findViewByID(R.id.adPreviewMain);
        mAdPreviewList = (TextView) findViewByID(R.id.adPreviewList);
        mAdPreviewSearch = (TextView) findViewByID(R.id.adPreviewSearch);
        View submitLayout = findViewByID(R.id.submitLayout);
        mBottomText = (TextView) findViewByID(submitLayout, R.id.bottomText);
        mBottomText.setText("还没设置广告投放");
        mSubmitText = (TextView) findViewByID(R.id.submitText);
        mSubmit = findViewByID(submitLayout, R.id.okBtn);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSubmit();
            }
        });
        // Submit stays disabled until updateAds finds at least one newly chosen day.
        mSubmit.setEnabled(false);

        mSearchOptions = new SearchOptions();
        mSearchOptions.loadData();
    }

    private void onSubmit() {
        // Disabled before the request so a second tap cannot send a second order. Only the failure
        // branches of onSubmitEnd or a payment that does not return RESULT_OK enable it again.
        mSubmit.setEnabled(false);
        // Building a new callback replaces the static tag, so any earlier submit callback reports
        // itself unavailable.
        BuyAdsCallback callback = new BuyAdsCallback(this);
        BuyAdsApi api = new BuyAdsApi(callback);
        api.setAds(mCurrentAdsData);
        api.setUserId(mUserId);
        api.setHouseId(mHouseId);
        api.execute(callback);
    }

    private void onSubmitLoading(ApiResponse<Order> apiResponse, Exception e, SARespFrom saRespFrom) {
        mSubmitText.setText("申请中...");
    }

    private void onSubmitProgress(ApiResponse<Order> apiResponse, ProgressInfo progressInfo, Exception e, SARespFrom saRespFrom) {
        // Folds the two phases into one 0–100 figure. The request phase fills 0–50 and the
        // response phase fills 50–100. For example, a response at 40% shows 40/2+50 = 70%. Any
        // other phase throws.
        SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
        int progress = (int) pi.getProgressPercent();
        if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
            progress /= 2;
        } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
            progress = progress / 2 + 50;
        } else {
            throw new IllegalAccessError("error progress from " + pi.getFrom());
        }
        mSubmitText.setText("申请中..." + progress + "%");
    }

    private void onSubmitEnd(ApiResponse<Order> apiResponse, Exception e, SARespFrom saRespFrom) {
        // The label is restored on every outcome. For AppUpgradeReceivedException, or when
        // ExceptionUtil.isAvailableException reports true, nothing more happens and submit stays
        // disabled.
        mSubmitText.setText("确认");
        if (!(e instanceof AppUpgradeReceivedException) && !ExceptionUtil.isAvailableException(e)) {
            if (ExceptionUtil.isNetworkException(e)) {
                mSubmit.setEnabled(true);
                Toast.makeText(this, "网络错误", Toast.LENGTH_SHORT).show();
            } else {
                String orderNo = null;
                // An order number is read only from a response that is OK and has an entity. An
                // empty or missing number re-enables submit and shows an order error instead of
                // opening payment.
                if (apiResponse != null && apiResponse.isOk() && apiResponse.getEntity() != null) {
                    Order order = apiResponse.getEntity().result;
                    if (order != null) {
                        orderNo = order.orderNo;
                    }
                }
                if (!EmptyUtil.isEmpty(orderNo)) {
                    onOrderNoFetched(orderNo);
                } else {
                    mSubmit.setEnabled(true);
                    Toast.makeText(this, "订单错误", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void onOrderNoFetched(String orderNo) {
        // The price travels as a string built from mPrice. A RESULT_OK from this activity finishes
        // the whole screen in onActivityResult.
        Intent intent = new Intent(this, PaymentActivity.class);
        intent.putExtra("extra_payment_price_num", "" + mPrice);
        intent.putExtra("extra_payment_price_info", "购买广告位服务");
        intent.putExtra("extra_orderNo", orderNo);
        startActivityForResult(intent, REQUEST_CODE_AD_PAY);
    }

    /**
     * Static, with only a weak reference to the activity, so a pending purchase request does not
     * keep a finished activity alive. Each callback forwards to the activity's onSubmit* methods
     * only while the activity is still reachable.
     */
    private static class BuyAdsCallback extends ApiRequestSocketUiCallback.UiCallback<Order> implements Available {
        private final WeakReference<AdPositionPannelActivity> mActivityRef;
        private final Object mTagPrivate;
        /**
         * Static, so it points to the tag of the most recently built callback. A callback whose
         * private tag no longer matches was superseded by a newer submit.
         */
        private static Object mTagGlobal;//指向与当前相同的才是有效的

        public BuyAdsCallback(AdPositionPannelActivity activity) {
            mActivityRef = new WeakReference<AdPositionPannelActivity>(activity);
            mTagPrivate = new Object();
            mTagGlobal = mTagPrivate;
        }

        private AdPositionPannelActivity getActivity() {
            return mActivityRef.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<Order> apiResponse, Exception e, SARespFrom saRespFrom) {
            AdPositionPannelActivity activity = getActivity();
            if (activity != null) {
                activity.onSubmitLoading(apiResponse, e, saRespFrom);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<Order> apiResponse, ProgressInfo progressInfo, Exception e, SARespFrom saRespFrom) {
            AdPositionPannelActivity activity = getActivity();
            if (activity != null) {
                activity.onSubmitProgress(apiResponse, progressInfo, e, saRespFrom);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<Order> apiResponse, Exception e, SARespFrom saRespFrom) {
            AdPositionPannelActivity activity = getActivity();
            if (activity != null) {
                activity.onSubmitEnd(apiResponse, e, saRespFrom);
            }
        }

        @Override
        public boolean isAvailable() {
            // Available only while the activity is available and this is still the newest submit
            // callback.
            AdPositionPannelActivity activity = getActivity();
            return AvailableUtil.isAvailable(activity) && mTagGlobal == mTagPrivate;
        }
    }

    private void openAdManual() {
        Intent intent = new Intent(this, AdManualActivity.class);
        startActivityForResult(intent, REQUEST_CODE_AD_MANUAL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The manual screen returns the chosen slot in the "ad" extra: 1 opens main, 2 opens list,
        // 3 opens search. The -1 default or any other value only shows a toast.
        if (requestCode == REQUEST_CODE_AD_MANUAL) {
            if (resultCode == RESULT_OK) {
                int ad = data.getIntExtra("ad", -1);
                switch (ad) {
                    case 1:
                        openAdMain();
                        break;
                    case 2:
                        openAdList();
                        break;
                    case 3:
                        openAdSearch();
                        break;
                    default:
                        Toast.makeText(this, "未知广告选择项:" + ad, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        } else if (requestCode == REQUEST_CODE_AD_SELECTOR_MAIN
                || requestCode == REQUEST_CODE_AD_SELECTOR_LIST
                || requestCode == REQUEST_CODE_AD_SELECTOR_SEARCH) {
            // All three selectors lead to the same full redraw, because updateAds recomputes every
            // slot and the total from the maps.
            if (resultCode == RESULT_OK) {
                updateAds();
            }
        } else if (requestCode == REQUEST_CODE_AD_PAY) {
            // A paid order closes the screen. A failed or cancelled payment leaves the order
            // screen usable again.
            if (resultCode == RESULT_OK) {
                finish();
            } else {
                mSubmit.setEnabled(true);
            }
        }
    }

    /**
     * The server and current maps are handed over through temp memory rather than as intent
     * extras, together with this slot's free VIP days. The list and search openers do the same
     * with their own activity and day count.
     */
    private void openAdMain() {
        Intent intent = new Intent(this, AdSelectMainActivity.class);
        mData.getTmpMemoryData().putIntentObject(intent, "extra_server_ads", mServerAdsData);
        mData.getTmpMemoryData().putIntentObject(intent, "extra_current_ads", mCurrentAdsData);
        intent.putExtra("extra_vip_days", mVipDaysMain);
        startActivityForResult(intent, REQUEST_CODE_AD_SELECTOR_MAIN);
    }

    private void openAdList() {
        Intent intent = new Intent(this, AdSelectListActivity.class);
        mData.getTmpMemoryData().putIntentObject(intent, "extra_server_ads", mServerAdsData);
        mData.getTmpMemoryData().putIntentObject(intent, "extra_current_ads", mCurrentAdsData);
        intent.putExtra("extra_vip_days", mVipDaysList);
        startActivityForResult(intent, REQUEST_CODE_AD_SELECTOR_LIST);
    }

    private void openAdSearch() {
        Intent intent = new Intent(this, AdSelectSearchActivity.class);
        mData.getTmpMemoryData().putIntentObject(intent, "extra_server_ads", mServerAdsData);
        mData.getTmpMemoryData().putIntentObject(intent, "extra_current_ads", mCurrentAdsData);
        intent.putExtra("extra_vip_days", mVipDaysSearch);
        startActivityForResult(intent, REQUEST_CODE_AD_SELECTOR_SEARCH);
    }

    /**
     * 服务器广告加载完成
     *
     * @param adsData 数据
     */
    private void onServerAdsLoaded(Map<String, List<HouseAdDetail>> adsData) {
        // Called once from SearchOptions with whatever the server returned, possibly null. Each
        // new load discards any choices made before it.
        mServerAdsData = adsData;
        mCurrentAdsData = new HashMap<String, List<HouseAdDetail>>();
        // VIP users fetch their free days first. updateAds runs from the loader when that
        // load ends. A non-VIP user has 0 free days.
        if (mData.getUserData().getLoginUser(false).isLandlordVip()) {
            new AdVipSurplusDayLoader(this).execute();
        } else {
            updateAds();
        }
    }

    /**
     * 更新广告位
     */
    private void updateAds() {
        // Always hides the covering and resets every slot to its default text and style first,
        // then overlays only the slots that have dates. A slot with no dates keeps its price tip.
        hideLoadingCovering();
        resetAds();
        Map<String, List<String>> allDate = mergeServerAndCurrentDate();
        // If no slot has a placed or chosen date, the method stops here and the reset state
        // stands, with submit disabled.
        if (!EmptyUtil.isEmpty(allDate.get("0")) || !EmptyUtil.isEmpty(allDate.get("1")) || !EmptyUtil.isEmpty(allDate.get("2"))) {
            mBottomText.setText("");
            // Each stored date is parsed as year-month-day and shown as month.day followed by a
            // space. A date that fails to parse is logged and skipped.
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat format2 = new SimpleDateFormat("MM.dd ");
            //主列表
            List<String> mainDates = allDate.get("0");
            StringBuilder mainBuilder = new StringBuilder();
            for (String date : mainDates) {
                try {
                    Date d = format1.parse(date);
                    mainBuilder.append(format2.format(d));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // Only a slot with at least one readable date is marked as chosen. The substring drops
            // the trailing space left by the last date.
            if (mainBuilder.length() > 0) {
                mSelectAdMainTip.setText("已选择投放，点击修改");
                setBusyAdsTipTextStyle(mSelectAdMainTip);
                mAdPreviewMain.setText(mainBuilder.substring(0, mainBuilder.length() - 1));
            }
            //列表
            List<String> listDates = allDate.get("1");
            StringBuilder listBuilder = new StringBuilder();
            for (String date : listDates) {
                try {
                    Date d = format1.parse(date);
                    listBuilder.append(format2.format(d));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (listBuilder.length() > 0) {
                mSelectAdListTip.setText("已选择投放，点击修改");
                setBusyAdsTipTextStyle(mSelectAdListTip);
                mAdPreviewList.setText(listBuilder.substring(0, listBuilder.length() - 1));
            }
            //筛选列表
            List<String> searchDates = allDate.get("2");
            StringBuilder searchBuilder = new StringBuilder();
            for (String date : searchDates) {
                try {
                    Date d = format1.parse(date);
                    searchBuilder.append(format2.format(d));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (searchBuilder.length() > 0) {
                mSelectAdSearchTip.setText("已选择投放，点击修改");
                setBusyAdsTipTextStyle(mSelectAdSearchTip);
                mAdPreviewSearch.setText(searchBuilder.substring(0, searchBuilder.length() - 1));
            }
            //底部文本
            int vipDayMain = mVipDaysMain;
            int mainAdsDateSize = 0;
            if (mCurrentAdsData != null) {
                List<HouseAdDetail> ads = mCurrentAdsData.get("0");
                if (ads != null) {
                    mainAdsDateSize = ads.size();
                }
            }
            int currentMainAdsDate = mainAdsDateSize;
            int currentPayMainAdsDate = 0;
            if (currentMainAdsDate > 0) {
                currentPayMainAdsDate = Math.max(0, currentMainAdsDate - vipDayMain);
            }
            int vipDayList = mVipDaysList;
            int listAdsDateSize = 0;
            if (mCurrentAdsData != null) {
                List<HouseAdDetail> ads = mCurrentAdsData.get("1");
                if (ads != null) {
                    listAdsDateSize = ads.size();
                }
            }
            int currentListAdsDate = listAdsDateSize;
            int currentPayListAdsDate = 0;
            if (currentListAdsDate > 0) {
                currentPayListAdsDate = Math.max(0, currentListAdsDate - vipDayList);
            }
            int vipDaySearch = mVipDaysSearch;
            int searchAdsDateSize = 0;
            if (mCurrentAdsData != null) {
                List<HouseAdDetail> ads = mCurrentAdsData.get("2");
                if (ads != null) {
                    searchAdsDateSize = ads.size();
                }
            }
            int currentSearchAdsDate = searchAdsDateSize;
            int currentPaySearchAdsDate = 0;
            if (currentSearchAdsDate > 0) {
                currentPaySearchAdsDate = Math.max(0, currentSearchAdsDate - vipDaySearch);
            }
            // Counts newly chosen days only. If every date shown came from the server, submit
            // stays disabled with the "nothing new" text.
            int totalDates = currentMainAdsDate + currentListAdsDate + currentSearchAdsDate;
            if (totalDates == 0) {
                mBottomText.setText("还没新增广告投放");
                mSubmit.setEnabled(false);
            } else {
                // Per-day prices match the tips set in resetAds. For example, 5 main days with 2
                // free days and 1 list day give 3*30 + 1*10 = 100. Submit is enabled even when
                // free days cover everything and the price is 0.
                int price = currentPayMainAdsDate * 30 + currentPayListAdsDate * 10 + currentPaySearchAdsDate * 20;
                mBottomText.setText("共计" + price + "元");
                mPrice = price;
                mSubmit.setEnabled(true);
            }
        }

    }

    /**
     * 合并服务器广告和当前广告的日期
     *
     * @return 合并的日期
     */
    private Map<String, List<String>> mergeServerAndCurrentDate() {
        // For each slot, unites placed and chosen dates in a set, so a day present in both appears
        // once. Each slot always gets a list, empty if neither map has one, so updateAds can
        // iterate without null checks.
        Map<String, List<String>> all = new HashMap<String, List<String>>();
        {
            Set<String> mainDates = new HashSet<String>();
            if (mServerAdsData != null) {
                List<HouseAdDetail> serverMain = mServerAdsData.get("0");
                if (serverMain != null) {
                    for (HouseAdDetail item : serverMain) {
                        mainDates.add(item.date);
                    }
                }
            }
            if (mCurrentAdsData != null) {
                List<HouseAdDetail> currentMain = mCurrentAdsData.get("0");
                if (currentMain != null) {
                    for (HouseAdDetail item : currentMain) {
                        mainDates.add(item.date);
                    }
                }
            }
            List<String> mainList = new ArrayList<String>();
            mainList.addAll(mainDates);
            // Plain string sorting gives date order here because every date has the fixed-width
            // year-month-day form that updateAds parses.
            Collections.sort(mainList);
            all.put("0", mainList);
        }
        {
            Set<String> listDates = new HashSet<String>();
            if (mServerAdsData != null) {
                List<HouseAdDetail> serverList = mServerAdsData.get("1");
                if (serverList != null) {
                    for (HouseAdDetail item : serverList) {
                        listDates.add(item.date);
                    }
                }
            }
            if (mCurrentAdsData != null) {
                List<HouseAdDetail> currentList = mCurrentAdsData.get("1");
                if (currentList != null) {
                    for (HouseAdDetail item : currentList) {
                        listDates.add(item.date);
                    }
                }
            }
            List<String> mainList = new ArrayList<String>();
            mainList.addAll(listDates);
            Collections.sort(mainList);
            all.put("1", mainList);
        }
        {
            Set<String> searchDates = new HashSet<String>();
            if (mServerAdsData != null) {
                List<HouseAdDetail> serverSearch = mServerAdsData.get("2");
                if (serverSearch != null) {
                    for (HouseAdDetail item : serverSearch) {
                        searchDates.add(item.date);
                    }
                }
            }
            if (mCurrentAdsData != null) {
                List<HouseAdDetail> currentSearch = mCurrentAdsData.get("2");
                if (currentSearch != null) {
                    for (HouseAdDetail item : currentSearch) {
                        searchDates.add(item.date);
                    }
                }
            }
            List<String> mainList = new ArrayList<String>();
            mainList.addAll(searchDates);
            Collections.sort(mainList);
            all.put("2", mainList);
        }
        return all;
    }

    /**
     * 重置广告
     */
    private void resetAds() {
        // Restores each slot's per-day price tip in the empty style, clears the previews, and
        // disables submit until updateAds decides otherwise.
        mSelectAdMainTip.setText("30元/天");
        setEmptyAdsTipTextStyle(mSelectAdMainTip);
        mSelectAdListTip.setText("10元/天");
        setEmptyAdsTipTextStyle(mSelectAdListTip);
        mSelectAdSearchTip.setText("20元/天");
        setEmptyAdsTipTextStyle(mSelectAdSearchTip);
        mAdPreviewMain.setText("");
        mAdPreviewList.setText("");
        mAdPreviewSearch.setText("");
        mBottomText.setText("还没设置广告投放");
        mSubmit.setEnabled(false);
    }

    private void setEmptyAdsTipTextStyle(TextView textView) {
        textView.setTextColor(getResources().getColor(R.color.pinkff9797));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_main));
    }

    /**
     * The chosen-slot style, the opposite of setEmptyAdsTipTextStyle. updateAds applies it after
     * resetAds has set the empty style.
     */
    private void setBusyAdsTipTextStyle(TextView textView) {
        textView.setTextColor(getResources().getColor(R.color.black_gray));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_normal));
    }

    private void showLoadingCovering() {
        // The header image is hidden while the covering is shown, so the manual cannot be opened
        // before the ads are loaded. Only updateAds hides the covering again.
        mSupportBarImage.setVisibility(View.INVISIBLE);
        mLoadingCovering.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏加载页面
     */
    private void hideLoadingCovering() {
        mSupportBarImage.setVisibility(View.VISIBLE);
        mLoadingCovering.setVisibility(View.GONE);
    }

    /**
     * 广告VIP加载
     */
    private static class AdVipSurplusDayLoader extends ApiRequestSocketUiCallback.UiCallback<AdVipSurplusDay> implements Available {
        /**
         * Fetches the VIP free days inside a modal dialog that offers retry and cancel. The
         * dialog's views are held weakly and cleared when the load ends. mIsLoading and
         * mIsLoadSuccess guard the start and end under this object's lock.
         */
        private WeakReference<AdPositionPannelActivity> mActivityRef;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private FreeDialog mDialog;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        public AdVipSurplusDayLoader(AdPositionPannelActivity supportActivity) {
            // Holds the activity weakly so the pending request does not keep it alive.
            setFlagShow(7);
            mActivityRef = new WeakReference<AdPositionPannelActivity>(supportActivity);
        }

        private AdPositionPannelActivity getAdPositionPannelActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * 执行加载
         */
        public void execute() {
            // Starting a second load while one is running throws. Once a load has succeeded,
            // further calls do nothing.
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) {
                    return;
                }
                mIsLoading = true;
            }
            load();
        }

        /**
         * 通知加载结束
         *
         * @param isSuccess 是否加载成功
         */
        private void notifyLoadEnd(boolean isSuccess) {
            Dialog dialog;
            // Ending a load that is not running throws. The dialog and its view references are
            // taken and cleared under the lock, which makes isAvailable return false afterwards.
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = isSuccess;
                mIsLoading = false;
                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // A failed or cancelled load still shows the ad slots; a successful one has shown them.
            AdPositionPannelActivity activity = getAdPositionPannelActivity();
            // Runs only on failure, because the success path in onShowEnd has already called
            // updateAds.
            if (!isSuccess && activity != null) {
                activity.updateAds();
            }
        }

        private void load() {
            // The dialog builds its views in onCreate, stores them weakly for the callbacks, and
            // starts the request straight away. Retry sends the request again.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    final TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    ((TextView) findViewByID(R.id.title)).setText("获取VIP剩余天数");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog ignores the back key and outside taps, so this button is
                            // the only way to cancel. Dialog.cancel triggers the cancel listener
                            // registered below.
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startAssestApi();
                        }
                    });
                    startAssestApi();
                }
            };
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Cancelling the dialog ends the load as a failure, and the ad slots show with
                    // the VIP day counts they held before.
                    notifyLoadEnd(false);
                }
            });
            mDialog.show();
        }

        private void startAssestApi() {
            // Hides retry while a request runs, and showRetry reveals it again. If the activity is
            // gone, no request is sent and the dialog stays as it is.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            AdPositionPannelActivity activity = getAdPositionPannelActivity();
            if (activity != null) {
                AdVipSurplusDayApi api = new AdVipSurplusDayApi(this);
                api.setUserId(activity.mUserId);
                api.execute(this);
            }
        }

        private void showRetry(String text) {
            // Shows an error text and the retry button but leaves the load running, so the user
            // must retry or cancel.
            TextView textView = mDialogText.get();
            View btnRetry = mDialogBtnRetry.get();
            if (textView != null && btnRetry != null) {
                textView.setText(text);
                btnRetry.setVisibility(View.VISIBLE);
            } else {
                Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<AdVipSurplusDay> apiResponse, Exception e, SARespFrom saRespFrom) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在获取VIP剩余天数...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<AdVipSurplusDay> apiResponse, ProgressInfo progressInfo, Exception e, SARespFrom saRespFrom) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                float p = progressInfo.getProgressPercent();
                // Progress text appears only once some progress is reported, so a zero reading
                // keeps the loading text.
                if (p > 0) {
                    textView.setText("正在获取VIP剩余天数..." + p + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<AdVipSurplusDay> apiResponse, Exception e, SARespFrom saRespFrom) {
            // On a network error, or when the entity or result is missing, the dialog stays open and
            // the load is not ended, so the user can retry or cancel. Every other outcome ends the load.
            if (ExceptionUtil.isNetworkException(e)) {
                showRetry("网络错误\n解决问题后点击重试");
            } else {
                AdPositionPannelActivity activity = getAdPositionPannelActivity();
                if (activity != null) {
                    AdVipSurplusDay vipDay = null;
                    if (apiResponse != null) {
                        ApiResponse.Entity<AdVipSurplusDay> entity = apiResponse.getEntity();
                        if (entity != null) {
                            vipDay = entity.result;
                            if (vipDay != null) {
                                activity.mVipDaysMain = Integer.valueOf(vipDay.indexNum);
                                activity.mVipDaysList = Integer.valueOf(vipDay.listNum);
                                activity.mVipDaysSearch = Integer.valueOf(vipDay.filterNum);
                                // When a non-network exception arrives together with a result,
                                // updateAds runs here and runs again from notifyLoadEnd(false).
                                activity.updateAds();
                                Toast.makeText(activity, "获取VIP剩余天数成功", Toast.LENGTH_SHORT).show();
                            } else {
                                showRetry("获取失败！\n点击重试");
                                return;
                            }
                        } else {
                            showRetry("获取失败！\n点击重试");
                            return;
                        }
                    } else {
                        Toast.makeText(activity, "获取失败！", Toast.LENGTH_SHORT).show();
                    }
                    // Success here means only that no exception arrived. A null response still ends
                    // the load, and it counts as a success.
                    notifyLoadEnd(e == null);
                }
            }
        }

        @Override
        public boolean isAvailable() {
            // Callbacks count only while the activity is available and a dialog is open, that is,
            // between load and notifyLoadEnd.
            AdPositionPannelActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }
    }

    /**
     * 广告内容加载
     */
    private static class ContentLoader extends ApiRequestSocketUiCallback.UiCallback<Map<String, List<HouseAdDetail>>> implements Available {
        /**
         * Loads the ads already placed for the house and forwards loading and end events to a
         * weakly held listener. The static tag makes the most recently built loader the only one
         * whose callbacks count.
         */
        private WeakReference<ApiListener> mListenerRef;
        private WeakReference<AdPositionPannelActivity> mActivityRef;
        private static Object mLoadTag;
        private final Object mLoadTagPrivate;
        private boolean mHasExecute;

        public ContentLoader(ApiListener apiListener, AdPositionPannelActivity activity) {
            setFlagShow(5);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<ApiListener>(apiListener);
            mActivityRef = new WeakReference<AdPositionPannelActivity>(activity);
        }

        @Override
        public boolean isAvailable() {
            // A newer loader has replaced this one, so its results are ignored.
            if (mLoadTag != mLoadTagPrivate) {
                return false;
            }
            AdPositionPannelActivity activity = mActivityRef.get();
            return activity != null
                    && activity.isAvailable()
                    && mListenerRef.get() != null;

        }

        public void load(String userId, String houseId) {
            // Each loader runs once. A repeat call throws rather than send a second request.
            if (mHasExecute) {
                throw new IllegalAccessError("ContentLoader 已经执行过");
            }
            mHasExecute = true;
            HouseAdDetailApi api = new HouseAdDetailApi(this);
            api.setUserId(userId);
            api.setHouseId(houseId);
            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<Map<String, List<HouseAdDetail>>> apiResponse, Exception e, SARespFrom saRespFrom) {
            ApiListener apiListener = mListenerRef.get();
            if (apiListener != null) {
                apiListener.onShowLoading(apiResponse, e, saRespFrom);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<Map<String, List<HouseAdDetail>>> apiResponse, ProgressInfo progressInfo, Exception e, SARespFrom saRespFrom) {
            // Progress is not wanted here, so any progress call throws.
            throw new UnsupportedOperationException("not support show progress");
        }

        @Override
        protected void onShowEnd(ApiResponse<Map<String, List<HouseAdDetail>>> apiResponse, Exception e, SARespFrom saRespFrom) {
            ApiListener apiListener = mListenerRef.get();
            if (apiListener != null) {
                apiListener.onShowEnd(apiResponse, e, saRespFrom);
            }
        }

        public interface ApiListener {
            public void onShowLoading(ApiResponse<Map<String, List<HouseAdDetail>>> apiResponse, Exception e, SARespFrom saRespFrom);

            public void onShowEnd(ApiResponse<Map<String, List<HouseAdDetail>>> apiResponse, Exception e, SARespFrom saRespFrom);
        }
    }

    /**
     * 广告位预加载
     */
    private class SearchOptions implements ContentLoader.ApiListener {
        /**
         * Shows the covering before the request starts. Only updateAds hides it, so a failed load
         * leaves the covering in place.
         */
        private void loadData() {
            showLoadingCovering();
            ContentLoader loader = new ContentLoader(this, AdPositionPannelActivity.this);
            loader.load(mUserId, mHouseId);
        }

        @Override
        public void onShowLoading(ApiResponse<Map<String, List<HouseAdDetail>>> apiResponse, Exception e, SARespFrom saRespFrom) {
        }

        @Override
        public void onShowEnd(ApiResponse<Map<String, List<HouseAdDetail>>> apiResponse, Exception e, SARespFrom saRespFrom) {
            // Both an exception and a non-OK or missing response end with a toast only, and the
            // screen stays covered. An OK response passes its result on even if the entity is
            // missing, in which case a null map goes forward.
            if (e != null) {
                e.printStackTrace();
                Toast.makeText(getContext(), "加载失败", Toast.LENGTH_SHORT).show();
            } else if (apiResponse == null || !apiResponse.isOk()) {
                Toast.makeText(getContext(), "加载失败", Toast.LENGTH_SHORT).show();
            } else {
                Map<String, List<HouseAdDetail>> adsData = null;
                if (apiResponse.getEntity() != null) {
                    adsData = apiResponse.getEntity().result;
                }
                onServerAdsLoaded(adsData);
            }
        }
    }
}
