/*
 * Lets the user pick future days on a calendar and a search-filter slot for a house ad, then
 * writes one ad record per new day into a shared map and finishes with RESULT_OK. Days already
 * booked on the server are read from that map's key "2", stay marked on the calendar and cannot be
 * toggled. Each tap refreshes the day count and the price at 20 per day, less any VIP free days.
 * On start, two loaders run in sequence, city areas and then subway lines, each behind its own
 * blocking dialog with retry and cancel, and their lists feed the position dialog's wheels. The
 * position dialog stores a category, an item within it and a rank, and submit checks the day count
 * and that a rank was chosen before the records are built.
 */
package com.quavozo.landlord.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.CityAreaApi;
import com.quavozo.landlord.api.impl.SubWayLineStationQueryApi;
import com.quavozo.landlord.api.impl.entity.CityArea;
import com.quavozo.landlord.api.impl.entity.CityBusiness;
import com.quavozo.landlord.api.impl.entity.HouseAdDetail;
import com.quavozo.landlord.api.impl.entity.PageLike;
import com.quavozo.landlord.api.impl.entity.SubWayLineStationQuery;
import com.quavozo.landlord.api.impl.entity.User;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;
import com.quavozo.landlord.widget.caldroid.CaldroidFragment;
import com.quavozo.landlord.widget.caldroid.CaldroidListener;
import com.quavozo.landlord.widget.caldroid.CalendarHelper;
import com.quavozo.landlord.widget.wheel.SimpleDnameWheelView;
import com.quavozo.landlord.widget.wheel.SimpleWheelView;
import com.quavozo.landlord.widget.wheel.WheelView;

import hirondelle.date4j.DateTime;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

public class AdSelectSearchActivity extends SupportActivity {
    private SupportBar mSupportBar;
    private View mLoadingView;
    private TextView mDayText;
    private TextView mDateText;
    /**
     * Shared data holder that supplies the intent-keyed temp objects, the selected city and the
     * logged-in user.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private CaldroidFragment caldroidFragment;
    private CaldroidFragment dialogCaldroidFragment;
    /**
     * Rebuilt by submit as yyyy-MM-dd strings of the newly chosen days only, since booked days are
     * stripped from the selection first.
     */
    private ArrayList<String> mSelectedDateList = new ArrayList<String>();
    /**
     * Array copy of mSelectedDateList after repeats are merged; adSelectSearchFinsih makes one
     * record per entry.
     */
    private String[] mApplyDate;
    /**
     * Ads already held on the server, keyed by a position string; only key "2" is read here, by
     * parseDateLocked.
     */
    private Map<String, List<HouseAdDetail>> mServerAdsData;
    /**
     * Map that receives the new records under key "2"; it comes from temp memory data on first
     * creation or from the retained instance after a configuration change.
     */
    private Map<String, List<HouseAdDetail>> mCurrentAdsData;
    /**
     * Count of newly chosen days: calendar selections minus booked days, as computed by updateUi.
     */
    private int mDays;
    private TextView mAdMoneyText;
    private TextView mVipDayText;
    /**
     * Free ad days granted to a VIP, read from the intent; 0 when the extra is absent.
     */
    private Integer mVipDay;
    /**
     * Booked days as calendar DateTimes, built by getNetDate and pushed back into the selection on
     * every tap so they stay highlighted.
     */
    private List<DateTime> mNetDateTimeList = new ArrayList<DateTime>();
    /**
     * Booked days as yyyy-MM-dd strings; a tap on any of these days is ignored.
     */
    private List<String> mNetDateStringList = new ArrayList<String>();
    /**
     * Number of booked records, added to the new-day count when checking the 30-day cap.
     */
    private Integer mServerDay = 0;
    /**
     * Category from the position dialog's first wheel: 0 area, 1 subway line, 2 rent range, 3 room
     * count, matching the cases in adSelectSearchFinsih.
     */
    private Integer mSearchItemPosition = 1;
    /**
     * Index within the chosen category's list from the second wheel, used to look up the area,
     * line, rent range or room count.
     */
    private Integer mSearchItemIndex = 3;
    /**
     * 1-based rank from the third wheel; -1 until the dialog's OK button is pressed, and submit
     * stops while it is still -1.
     */
    private Integer mSearchIndex = -1;
    private List<String> mCityAreaNames;
    private List<String> mSubwayLineNames;
    private List<CityArea> mCityAreas;
    private List<CityBusiness> mSubwayLines;
    private CityAreaLoader mCityAreaLoader;
    private SubwayLineLoader mSubwayLineLoader;
    private AdSelectPositionDialog mAdSelectPositionDialog;

    /**
     * Used both to format tapped dates and to parse them back, so the comparison against
     * mNetDateStringList uses the same yyyy-MM-dd pattern on both sides.
     */
    private final SimpleDateFormat SDF_1 = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_ad_select_search);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("单项页广告投放");

        mLoadingView = findViewByID(R.id.loading);

        // On a configuration change the two maps come back in the array built by
        // onRetainCustomNonConfigurationInstance; on first creation they are fetched from temp
        // memory data by intent.
        Object[] retained = (Object[]) getLastCustomNonConfigurationInstance();
        if (retained != null) {
            mServerAdsData = (Map) retained[0];
            mCurrentAdsData = (Map) retained[1];
        } else {
            mServerAdsData = (Map) mData.getTmpMemoryData().removeIntentObject(getIntent(), "extra_server_ads");
            mCurrentAdsData = (Map) mData.getTmpMemoryData().removeIntentObject(getIntent(), "extra_current_ads");
        }
        mVipDay = getIntent().getIntExtra("extra_vip_days", 0);

        // Must run before getNetDate below, which converts the strings filled here into calendar
        // DateTimes.
        parseDateLocked();

        mDayText = (TextView) findViewByID(R.id.dayText);
        mDateText = (TextView) findViewByID(R.id.dateText);
        mAdMoneyText = (TextView) findViewByID(R.id.adMoneyText);
        mVipDayText = (TextView) findViewByID(R.id.vipDayText);

        mAdSelectPositionDialog = new AdSelectPositionDialog(this);

        caldroidFragment = new CaldroidFragment();
        // This is a static field, so the selected-day colour applies to every CaldroidFragment
        // instance, not just this one.
        CaldroidFragment.selectedBackgroundDrawable = R.color.color_theme;

        // After a recreate the calendar's month and selections are restored from the key written
        // in onSaveInstanceState; otherwise it opens on the current month.
        if (savedInstanceState != null) {
            caldroidFragment.restoreStatesFromKey(savedInstanceState, "CALDROID_SAVED_STATE");
        } else {
            Bundle args = new Bundle();
            Calendar cal = Calendar.getInstance();
            // Calendar.MONTH counts from zero, so 1 is added: January gives 0 + 1 = 1.
            args.putInt("month", cal.get(Calendar.MONTH) + 1);
            args.putInt("year", cal.get(Calendar.YEAR));
            args.putBoolean("enableSwipe", true);
            args.putBoolean("sixWeeksInCalendar", true);
            caldroidFragment.setArguments(args);
        }

        // The fragment is placed into the calendar container whether it was freshly configured or
        // restored.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.calendar, caldroidFragment);
        transaction.commit();

        // Only date taps do work here; the month-change, long-click and view-created hooks leave
        // everything unchanged.
        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(final Date date, View view) {
                // Booked days are re-added on every tap so they stay marked; the repeats this
                // creates are merged by removeDuplicate1 further down.
                caldroidFragment.selectedDates.addAll(mNetDateTimeList);

                int tag = 0;
                String str = SDF_1.format(date);

                // A tap on a booked day returns here, with no change to the selection or the
                // totals.
                for (int i = 0; i < mNetDateStringList.size(); i++) {
                    if (str.equals(mNetDateStringList.get(i))) {
                        return;
                    }
                }

                /**
                 * 判断是否选过
                 */
                for (int i = 0; i < caldroidFragment.selectedDates.size(); i++) {
                    // A tapped day already in the selection is removed and tag set to 1 so it is
                    // not added back below, which makes a second tap deselect it; the millisecond
                    // difference is zero only when both Dates hold the same instant.
                    DateTime checkInTime = caldroidFragment.selectedDates.get(i);
                    Date date1 = CalendarHelper.convertDateTimeToDate(checkInTime);
                    if (date.getTime() - date1.getTime() == 0) {
                        caldroidFragment.selectedDates.remove(i);
                        tag = 1;
                    }
                }

                Date nowdate = new Date();

                try {
                    Date parsedate = SDF_1.parse(str);

                    // Whole-day counts since the epoch are subtracted, so the gap is in days: with
                    // today at count 100 and the tapped day at 161 the gap is 61, which is over
                    // 60, so the tap is rejected with the two-month notice.
                    long selected = parsedate.getTime() / 1000 / 60 / 60 / 24 - (System.currentTimeMillis() / 1000 / 60 / 60 / 24);
                    if (selected > 60) {
                        Toast.makeText(getContext(), "广告应只能购买2个月以内的时间", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String temp = null;
                    // parsedate is the start of the tapped day, so today and any earlier day fall
                    // at or before now and are refused; only days from tomorrow on are added, and
                    // only when the tap did not just deselect the day.
                    if (nowdate.getTime() - parsedate.getTime() >= 0) {
                        temp = "请选择今天之后的日期";
                        Toast.makeText(getContext(), temp, Toast.LENGTH_SHORT).show();
                    } else {
                        if (tag == 0) {
                            caldroidFragment.addSelectedDates(date);
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Collapses the booked days pushed in at the top so the counts in updateUi are not
                // inflated.
                removeDuplicate1((ArrayList<DateTime>) caldroidFragment.selectedDates);

                // Redraws the calendar first, then refreshes the day count, price and date list.
                caldroidFragment.refreshView();

                updateUi();
            }

            @Override
            public void onChangeMonth(int month, int year) {

            }

            @Override
            public void onLongClickDate(Date date, View view) {

            }

            @Override
            public void onCaldroidViewCreated() {
                if (caldroidFragment.getLeftArrowButton() != null) {

                }
            }

        };

        // Setup Caldroid
        caldroidFragment.setCaldroidListener(listener);

        View okBtn = findViewById(R.id.submit);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdSelectSearchActivity.this.submit();
            }
        });

        findViewByID(R.id.selectPosition).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second wheel can show area names only after CityAreaLoader succeeds, and
                // subway names only after SubwayLineLoader does; loadSelectorData fills both
                // lists.
                mAdSelectPositionDialog.show();
            }
        });

        // Marks the booked days on the calendar from the strings that parseDateLocked collected.
        if (mNetDateTimeList != null) {
            getNetDate();
        }

        // Both loaders query by the selected city's name; loadSelectorData then runs them one
        // after the other.
        mCityAreaLoader = new CityAreaLoader(this, mData.getCitySelected());
        mSubwayLineLoader = new SubwayLineLoader(this, mData.getCitySelected());
        loadSelectorData();

    }

    /**
     * 先加载商圈数据，成功后再加载地铁数据
     */
    private void loadSelectorData() {
        // The loading view stays visible until onSelectorDataLoaded, which every path below ends
        // in: area failure, subway failure, or both loads succeeding.
        showLoading();
        mCityAreaLoader.loadCityArea(new CityAreaLoader.OnCityAreaLoadListener() {
            @Override
            public void onCityAreaLoad(List<CityArea> cityAreas, List<String> cityAreaNames, boolean success) {
                // An empty list counts as a failed load; the area fields are then left unset and
                // the subway load is skipped.
                if (!success || EmptyUtil.isEmpty(cityAreas)) {
                    Toast.makeText(getContext(), "商圈数据载入失败", Toast.LENGTH_SHORT).show();
                    onSelectorDataLoaded();
                    return;
                }
                mCityAreas = cityAreas;
                mCityAreaNames = cityAreaNames;

                mSubwayLineLoader.loadSubwayLines(new SubwayLineLoader.OnSubwayLineLoadListener() {
                    @Override
                    public void onSubwayLineLoad(List<CityBusiness> subwayLines, List<String> subwayLinesName, boolean success) {
                        if (!success || EmptyUtil.isEmpty(subwayLines)) {
                            Toast.makeText(getContext(), "地铁数据载入失败", Toast.LENGTH_SHORT).show();
                            onSelectorDataLoaded();
                            return;
                        }

                        mSubwayLines = subwayLines;
                        mSubwayLineNames = subwayLinesName;
                        onSelectorDataLoaded();
                    }
                });
            }
        });
    }

    /**
     * Posted with runOnUiThread so the loading view is hidden on the UI thread, whichever thread
     * the loader callback ran on.
     */
    private void onSelectorDataLoaded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        });
    }

    /**
     * 解析日期
     */
    private void parseDateLocked() {
        // Cleared first so a repeat call does not stack entries; mServerDay is overwritten only
        // when key "2" holds a list and otherwise keeps its earlier value.
        mNetDateStringList.clear();

        if (mServerAdsData != null) {
            List<HouseAdDetail> servers = mServerAdsData.get("2");

            if (servers != null) {
                // Each record in the list counts as one booked day; this raw count is what submit
                // adds to the new days for its 30-day check.
                mServerDay = servers.size();

                for (HouseAdDetail server : servers) {
                    mNetDateStringList.add(server.date);
                }
            }
        }

    }

    private void showLoading() {
        this.mLoadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        this.mLoadingView.setVisibility(View.GONE);
    }

    public void submit() {
        // Booked days are stripped from the selection first, so only new days are checked and
        // sent; each DateTime is parsed back from its string form and reformatted as yyyy-MM-dd,
        // and a day whose string does not match is logged and dropped.
        caldroidFragment.selectedDates.removeAll(mNetDateTimeList);
        mSelectedDateList.clear();

        for (int i = 0; i < caldroidFragment.selectedDates.size(); i++) {
            DateTime checkInTime = caldroidFragment.selectedDates.get(i);
            String format = "yyyy-MM-dd HH:mm:ss.S";
            try {
                Date date = new SimpleDateFormat(format).parse(checkInTime.toString());
                mSelectedDateList.add(new SimpleDateFormat("yyyy-MM-dd").format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // The set merges the repeats, and the order of the dates is lost.
        removeDuplicate(mSelectedDateList);

        mApplyDate = new String[mSelectedDateList.size()];
        for (int i = 0; i < mSelectedDateList.size(); i++) {
            mApplyDate[i] = mSelectedDateList.get(i);
        }

        // The checks run in order and only the first failing one is shown; for example, with 28
        // booked days and 3 new ones, 3 meets the minimum but 3 + 28 = 31 exceeds 30, so the
        // request stops there.
        if (mApplyDate == null || mApplyDate.length == 0) {
            Toast.makeText(getApplicationContext(), "请选择广告投放日期", Toast.LENGTH_SHORT).show();
        } else if (mApplyDate.length < 3) {
            Toast.makeText(getApplicationContext(), "广告投放至少申请3天", Toast.LENGTH_SHORT).show();
        } else if (mApplyDate.length + mServerDay > 30) {
            Toast.makeText(getApplicationContext(), "一套房源申请广告天数最多为30天", Toast.LENGTH_SHORT).show();
        } else if (mSearchIndex == -1) {
            Toast.makeText(getApplicationContext(), "请选择广告投放位置", Toast.LENGTH_SHORT).show();
        } else {
            adSelectSearchFinsih();
        }
    }

    /**
     * Builds one record per chosen day; the switch on mSearchItemPosition decides which target
     * field is set, and every record carries position 2, the rank in index and the category in
     * itemPosition.
     */
    private void adSelectSearchFinsih() {
        List<HouseAdDetail> currentAdsData = new ArrayList<HouseAdDetail>();
        switch (mSearchItemPosition) {
            case 0: {
                for (String applyDate : mApplyDate) {
                    HouseAdDetail adDetail = new HouseAdDetail();
                    adDetail.cityId = mData.getCitySelectedId();
                    adDetail.cityName = mData.getCitySelected();
                    // mSearchItemIndex indexes the area list loaded by CityAreaLoader, in the
                    // order the second wheel showed it.
                    adDetail.dinstinctId = mCityAreas.get(mSearchItemIndex).id;
                    adDetail.distinctName = mCityAreas.get(mSearchItemIndex).name;
                    adDetail.date = applyDate;
                    adDetail.index = mSearchIndex;
                    adDetail.position = 2;
                    adDetail.itemPosition = 0;
                    currentAdsData.add(adDetail);
                }
            }
            break;
            case 1: {
                for (String applyDate : mApplyDate) {
                    HouseAdDetail adDetail = new HouseAdDetail();
                    adDetail.cityId = mData.getCitySelectedId();
                    adDetail.cityName = mData.getCitySelected();
                    // The line id is turned into a string by concatenation with an empty string.
                    adDetail.subwayId = mSubwayLines.get(mSearchItemIndex).id + "";
                    adDetail.subwayName = mSubwayLines.get(mSearchItemIndex).name;
                    adDetail.date = applyDate;
                    adDetail.index = mSearchIndex;
                    adDetail.position = 2;
                    adDetail.itemPosition = 1;
                    currentAdsData.add(adDetail);
                }
            }
            break;
            case 2: {
                for (String applyDate : mApplyDate) {
                    HouseAdDetail adDetail = new HouseAdDetail();
                    adDetail.cityId = mData.getCitySelectedId();
                    adDetail.cityName = mData.getCitySelected();
                    // Reads the min,max pair matching the chosen rent label; for example, index 1
                    // gives "1500,3000".
                    adDetail.priceRange = mAdSelectPositionDialog.mAdRentMoneyList.get(mSearchItemIndex);
                    adDetail.date = applyDate;
                    adDetail.index = mSearchIndex;
                    adDetail.position = 2;
                    adDetail.itemPosition = 2;
                    currentAdsData.add(adDetail);
                }
            }
            break;
            case 3: {
                for (String applyDate : mApplyDate) {
                    HouseAdDetail adDetail = new HouseAdDetail();
                    adDetail.cityId = mData.getCitySelectedId();
                    adDetail.cityName = mData.getCitySelected();
                    // The wheel index is zero-based, so index 2, the three-room row, is stored as
                    // room 3.
                    adDetail.room = mSearchItemIndex + 1;
                    adDetail.date = applyDate;
                    adDetail.index = mSearchIndex;
                    adDetail.position = 2;
                    adDetail.itemPosition = 3;
                    currentAdsData.add(adDetail);
                }
            }
            break;
        }

        // Replaces any earlier list under key "2" in the map taken at creation; setResult passes
        // no Intent, so the records are left only in this map.
        mCurrentAdsData.put("2", currentAdsData);

        setResult(RESULT_OK);
        finish();
    }

    /**
     * Rebuilds the list from a HashSet, so repeats merge and the resulting order follows hashing
     * rather than insertion.
     */
    public void removeDuplicate(List<String> arr) {
        HashSet<String> h = new HashSet<String>(arr);
        arr.clear();
        arr.addAll(h);
    }

    /**
     * Same merge for DateTime values, relying on DateTime equality; callers pass
     * caldroidFragment.selectedDates cast to ArrayList.
     */
    public void removeDuplicate1(ArrayList<DateTime> arr) {
        HashSet<DateTime> h = new HashSet<DateTime>(arr);
        arr.clear();
        arr.addAll(h);
    }

    private void updateUi() {
        // Booked days are part of the calendar selection, so they are subtracted to get the
        // new-day count: 2 booked plus 4 tapped gives 6 - 2 = 4.
        int nettime = 0;

        if (mNetDateStringList != null) {
            removeDuplicate(mNetDateStringList);
            nettime = mNetDateStringList.size();
        }

        removeDuplicate1((ArrayList<DateTime>) (caldroidFragment.selectedDates));

        mDays = caldroidFragment.selectedDates.size() - nettime;

        mDayText.setText(Html.fromHtml("已选择<font color='#70c601'>" + mDays + "</font>天"));

        // Free VIP days cover new days first, and each day beyond them costs 20: with 5 free days
        // and 8 new days vipdaytime is -3, so 0 remaining is shown and the price is 3 * 20 = 60.
        int vipdaytime = mVipDay - mDays;
        User user = mData.getUserData().getLoginUser(false);

        if (user.isLandlordVip()) {
            mVipDayText.setVisibility(View.VISIBLE);
            if (vipdaytime <= 0) {
                mVipDayText.setText("（VIP赠送广告剩余天数：0天）");
                mAdMoneyText.setText((0 - vipdaytime) * 20 + "元");
            } else {
                mVipDayText.setText("（VIP赠送广告剩余天数：" + vipdaytime + "天）");
                mAdMoneyText.setText((0) + "元");
            }
        } else {
            mVipDayText.setVisibility(View.GONE);
            // Without VIP every new day costs 20; for example, 4 days shows 80.
            mAdMoneyText.setText((mDays) * 20 + "元");
        }

        // The date line lists every selected day, booked ones included, as month and day in the
        // order the set merge left them.
        StringBuilder dateSb = new StringBuilder();
        ArrayList<DateTime> selectedDates = caldroidFragment.selectedDates;

        for (DateTime datetime : selectedDates) {
            dateSb.append(datetime.format("MM.DD "));
        }

        mDateText.setText(dateSb.toString());
    }

    private void getNetDate() {
        // Days that fail to parse are logged and left out; the rest are added to the calendar
        // selection so they show as booked from the start.
        for (int i = 0; i < mNetDateStringList.size(); i++) {
            String str2 = mNetDateStringList.get(i);
            Date parsedate = null;

            try {
                parsedate = new SimpleDateFormat("yyyy-MM-dd").parse(str2);
                if (parsedate != null) {
                    DateTime dateTime = CalendarHelper.convertDateToDateTime(parsedate);
                    mNetDateTimeList.add(dateTime);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        caldroidFragment.selectedDates.addAll(mNetDateTimeList);
        caldroidFragment.refreshView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes under the same key that onCreate restores from.
        if (caldroidFragment != null) {
            caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
        }
        if (dialogCaldroidFragment != null) {
            dialogCaldroidFragment.saveStatesToKey(outState, "DIALOG_CALDROID_SAVED_STATE");
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Returned through getLastCustomNonConfigurationInstance in onCreate, which expects the
        // server map at index 0 and the output map at index 1.
        return new Object[]{mServerAdsData, mCurrentAdsData};
    }

    /**
     * Copies the array into a new mutable list for the wheel adapters.
     */
    public List<String> addDataList(String[] datas) {
        List<String> dataList = new ArrayList<String>();
        for (int i = 0; i < datas.length; i++) {
            dataList.add(datas[i]);
        }
        return dataList;
    }

    /**
     * A three-wheel picker: the first wheel picks a category, the second lists that category's
     * items, and the third picks a rank from 1 to 10. The activity fields change only when OK is
     * pressed; cancel leaves them as they were.
     */
    private class AdSelectPositionDialog implements SimpleDnameWheelView.OnScrollerWheelViewListener {
        private final String[] mAdSearchDate = new String[]{
                "按区域", "按地铁", "按租金", "按居室"};
        private final String[] mAdIndexData = new String[]{
                "第1位", "第2位", "第3位", "第4位", "第5位", "第6位", "第7位", "第8位", "第9位", "第10位"};
        /**
         * Labels shown on the second wheel for the rent category; their positions match the
         * min,max strings in mAdRentMoneyList.
         */
        private final String[] mAdRentMoneyDate = new String[]{
                "1500以下", "1500-3000", "3000-5000", "5000-8000", "8000元以上"};
        private final String[] mAdRoomDate = new String[]{
                "一居", "两居", "三居", "四居", "五居以上"};
        private View mOkBtn;
        private View mCancelBtn;
        private TextView mDialogTitleText;
        private Context mContext;
        private WheelView mWheelView1;
        private WheelView mWheelView2;
        private WheelView mWheelView3;
        private FreeDialog mDialog;
        /**
         * Rent ranges sent with the ad, in the same order as mAdRentMoneyDate; "8000,0" pairs with
         * the open-ended top label.
         */
        private List<String> mAdRentMoneyList = new ArrayList<String>();

        public AdSelectPositionDialog(Context context) {
            this.mContext = context;
        }

        public void show() {
            // A new dialog is built on every show; its second wheel starts on subway line names
            // until the first wheel is scrolled.
            mDialog = new FreeDialog(mContext, R.layout.dialog_ad_select_postion) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    initView();

                    SimpleDnameWheelView mSimpleDnameWheelView1 = new SimpleDnameWheelView(
                            AdSelectPositionDialog.this.mContext,
                            addDataList(mAdSearchDate),
                            mWheelView1,
                            1);
                    mSimpleDnameWheelView1.setOnScrollerWheelViewListener(AdSelectPositionDialog.this);

                    SimpleWheelView mSimpleDnameWheelView2 = new SimpleWheelView(
                            AdSelectPositionDialog.this.mContext,
                            mSubwayLineNames,
                            mWheelView2);

                    SimpleWheelView mSimpleDnameWheelView3 = new SimpleWheelView(
                            AdSelectPositionDialog.this.mContext,
                            addDataList(mAdIndexData),
                            mWheelView3);
                }
            };

            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        }

        /**
         * Runs inside the dialog's onCreate, after its layout exists, so the lookups below find
         * the wheels and buttons.
         */
        public void initView() {
            mWheelView1 = (WheelView) mDialog.findViewByID(R.id.wheelView1);
            mWheelView2 = (WheelView) mDialog.findViewByID(R.id.wheelView2);
            mWheelView3 = (WheelView) mDialog.findViewByID(R.id.wheelView3);
            mDialogTitleText = (TextView) mDialog.findViewByID(R.id.dialogTitle);
            mDialogTitleText.setText("筛选页广告投放位置");

            mOkBtn = mDialog.findViewByID(R.id.okBtn);
            mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    // All three wheels are read only here; mSearchIndex gets +1 so the first row,
                    // 第1位, becomes rank 1.
                    mSearchItemPosition = mWheelView1.getCurrentItem();
                    mSearchItemIndex = mWheelView2.getCurrentItem();
                    mSearchIndex = mWheelView3.getCurrentItem() + 1;
                }
            });

            mCancelBtn = mDialog.findViewByID(R.id.cancelBtn);
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });

            mAdRentMoneyList.add("0,1500");
            mAdRentMoneyList.add("1500,3000");
            mAdRentMoneyList.add("3000,5000");
            mAdRentMoneyList.add("5000,8000");
            mAdRentMoneyList.add("8000,0");
        }

        /**
         * Rebuilds the second wheel for the label now under the first wheel's selection; any label
         * other than the first three falls through to the room list.
         */
        @Override
        public void OnScrolled(String item) {
            if (item.equals(mAdSearchDate[0])) {
                SimpleWheelView mSimpleDnameWheelView2 = new SimpleWheelView(
                        AdSelectPositionDialog.this.mContext,
                        mCityAreaNames,
                        mWheelView2);
            } else if (item.equals(mAdSearchDate[1])) {
                SimpleWheelView mSimpleDnameWheelView2 = new SimpleWheelView(
                        AdSelectPositionDialog.this.mContext,
                        mSubwayLineNames,
                        mWheelView2);
            } else if (item.equals(mAdSearchDate[2])) {
                SimpleWheelView mSimpleDnameWheelView2 = new SimpleWheelView(
                        AdSelectPositionDialog.this.mContext,
                        addDataList(mAdRentMoneyDate),
                        mWheelView2);
            } else {
                SimpleWheelView mSimpleDnameWheelView2 = new SimpleWheelView(
                        AdSelectPositionDialog.this.mContext,
                        addDataList(mAdRoomDate),
                        mWheelView2);
            }
        }
    }

    /**
     * Fetches the city's subway lines once behind a modal dialog and caches them; a call made
     * after a successful load answers from the cache without a new request. It holds the activity
     * only through a WeakReference, so a pending request does not keep the activity reachable.
     */
    private static class SubwayLineLoader extends ApiRequestSocketUiCallback.UiCallback<SubWayLineStationQuery> implements Available {
        private final String mCityName;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private WeakReference<SupportActivity> mActivityRef;
        private List<CityBusiness> mSubwayLines;
        private List<String> mSubwayLinesName;
        private OnSubwayLineLoadListener mPreLoadListener;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        public SubwayLineLoader(SupportActivity activity, String cityName) {
            super();
            this.setFlagShow(7);
            mActivityRef = new WeakReference<SupportActivity>(activity);
            this.mCityName = cityName;
        }

        /**
         * Throws if a load is already running, and on a cached success calls the listener at once
         * on the caller's thread; the loading flag is set under the lock before load(), so two
         * overlapping calls cannot both start a load.
         */
        public void loadSubwayLines(OnSubwayLineLoadListener listener) {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("区域加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) {
                    listener.onSubwayLineLoad(mSubwayLines, mSubwayLinesName, true);
                    return;
                }
                mPreLoadListener = listener;
                mIsLoading = true;
            }

            load();
        }

        /**
         * Takes and clears the dialog and listener under the lock, then dismisses and calls back
         * outside it; clearing mDialog also makes isAvailable return false. It throws when no load
         * is running, so it must follow loadSubwayLines once per load.
         */
        private void notifyLoadEnd(List<CityBusiness> subwayLines, boolean success) {
            Dialog dialog;
            OnSubwayLineLoadListener listener;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("地铁线路已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = success;
                mIsLoading = false;

                mSubwayLines = subwayLines;
                // On failure subwayLines is null and the earlier names list is kept unchanged.
                if (subwayLines != null) {
                    mSubwayLinesName = new ArrayList<String>(subwayLines.size());
                    for (CityBusiness subwayLine : subwayLines) {
                        this.mSubwayLinesName.add(subwayLine.name);
                    }
                }
                dialog = mDialog;
                listener = mPreLoadListener;

                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
                mPreLoadListener = null;
            }

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            listener.onSubwayLineLoad(mSubwayLines, mSubwayLinesName, success);
        }


        /**
         * Back presses and outside taps cannot close the dialog; only the cancel button, through
         * cancel(), reaches the cancel listener, which ends the load as failed.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView title = (TextView) findViewByID(R.id.title);
                    title.setText("加载地铁线路信息");

                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    // Views are held weakly; the onShow callbacks log and skip their update when a
                    // reference has been cleared.
                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });

                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startLoadSubwayLines();
                        }
                    });

                    // The first request starts only once the dialog's views exist, because
                    // startLoadSubwayLines reads the retry button reference set just above.
                    startLoadSubwayLines();
                }
            };
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(null, false);
                }
            });
            mDialog.show();
        }

        private void startLoadSubwayLines() {
            // Retry is hidden while a request runs, and onShowEnd shows it again on a network
            // error; the loader itself is passed both to the API and to execute.
            this.mDialogBtnRetry.get().setVisibility(View.GONE);

            SubWayLineStationQueryApi api = new SubWayLineStationQueryApi(this);
            api.setCityName(this.mCityName);
            api.execute(this);
        }

        @Override
        public boolean isAvailable() {
            // Returns false once the activity is gone or unavailable, or after notifyLoadEnd has
            // cleared the dialog.
            SupportActivity activity = mActivityRef.get();
            if (activity == null || !activity.isAvailable() || mDialog == null) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<SubWayLineStationQuery> apiResponse, Exception e, SocketApiResponse.SARespFrom saRespFrom) {
            // A network error keeps the dialog open with a retry button and does not end the load;
            // any other outcome ends it, as a success only when no exception was raised, even if
            // the list is null or empty.
            if (ExceptionUtil.isNetworkException(e)) {
                TextView textView = this.mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView == null || btnRetry == null) {
                    Logx.e("SubwayLineLoader onShowEnd textView or btnRetry is null");
                } else {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                List<CityBusiness> cityBusinesses = null;
                if (apiResponse != null) {
                    ApiResponse.Entity<SubWayLineStationQuery> entity = apiResponse.getEntity();
                    if (entity != null && entity.result != null) {
                        cityBusinesses = entity.result.list;
                    }
                }
                notifyLoadEnd(cityBusinesses, e == null);
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SubWayLineStationQuery> apiResponse, Exception e, SocketApiResponse.SARespFrom saRespFrom) {
            TextView textView = this.mDialogText.get();
            if (textView == null) {
                Logx.e("SubwayLineLoader onShowLoading textView is null");
            } else {
                textView.setText("正在加载...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SubWayLineStationQuery> apiResponse, ProgressInfo pi, Exception e, SocketApiResponse.SARespFrom saRespFrom) {
            TextView textView = this.mDialogText.get();
            if (textView == null) {
                Logx.e("SubwayLineLoader onShowProgress textView is null");
            } else {
                float percentProgress = pi.getProgressPercent();
                // Zero percent is skipped so the plain loading text stays until real progress
                // arrives.
                if (percentProgress > 0) {
                    textView.setText("正在加载..." + percentProgress + "%");
                }
            }
        }

        /**
         * Called once per load request with the lines, their names in the same order, and whether
         * the load succeeded.
         */
        public interface OnSubwayLineLoadListener {
            public void onSubwayLineLoad(List<CityBusiness> subwayLines, List<String> subwayLineNames, boolean success);
        }
    }

    /**
     * Same load-once flow as SubwayLineLoader, for the city's business areas; its dialog keeps the
     * title from its layout instead of setting one.
     */
    private static class CityAreaLoader extends ApiRequestSocketUiCallback.UiCallback<PageLike<CityArea>> implements Available {
        private final String mCityName;
        private List<CityArea> mCityAreas;
        private List<String> mCityAreaNames;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private WeakReference<SupportActivity> mActivityRef;
        private OnCityAreaLoadListener mPreLoadListener;
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        public CityAreaLoader(SupportActivity activity, String cityName) {
            super();
            this.setFlagShow(7);
            mActivityRef = new WeakReference<SupportActivity>(activity);
            mCityName = cityName;
        }

        /**
         * Same guard as loadSubwayLines: throws while a load is running and answers from the cache
         * after a success.
         */
        public void loadCityArea(OnCityAreaLoadListener listener) {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("区域加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) {
                    listener.onCityAreaLoad(mCityAreas, mCityAreaNames, true);
                    return;
                }
                mPreLoadListener = listener;
                mIsLoading = true;
            }

            load();
        }

        /**
         * Builds the names from the list passed in; after a failure mCityAreas is null, but
         * mCityAreaNames keeps any earlier value.
         */
        private void notifyLoadEnd(List<CityArea> cityAreas, boolean success) {
            Dialog dialog;
            OnCityAreaLoadListener listener;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("区域已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = success;
                mIsLoading = false;
                mCityAreas = cityAreas;
                if (cityAreas != null) {
                    mCityAreaNames = new ArrayList<String>(cityAreas.size());
                    for (CityArea cityArea : cityAreas) {
                        this.mCityAreaNames.add(cityArea.name);
                    }
                }
                dialog = mDialog;
                listener = mPreLoadListener;

                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
                mPreLoadListener = null;
            }

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            listener.onCityAreaLoad(mCityAreas, mCityAreaNames, success);
        }


        /**
         * The dialog can be closed only through its cancel button, which ends the load as failed;
         * its retry button sends the request again.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });

                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startLoadCityArea();
                        }
                    });

                    startLoadCityArea();
                }
            };
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(null, false);
                }
            });
            mDialog.show();
        }

        private void startLoadCityArea() {
            // Hides retry for the length of the new request.
            this.mDialogBtnRetry.get().setVisibility(View.GONE);

            CityAreaApi api = new CityAreaApi(this);
            api.setCityName(this.mCityName);
            api.execute(this);
        }

        @Override
        public boolean isAvailable() {
            SupportActivity activity = mActivityRef.get();
            if (activity == null || !activity.isAvailable() || mDialog == null) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<PageLike<CityArea>> apiResponse, Exception e, SocketApiResponse.SARespFrom saRespFrom) {
            // A network error waits for the user to retry; any other outcome ends the load, marked
            // as successful when no exception came back.
            if (ExceptionUtil.isNetworkException(e)) {
                TextView textView = this.mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();
                if (textView == null || btnRetry == null) {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                } else {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                List<CityArea> cityAreas = null;
                if (apiResponse != null) {
                    ApiResponse.Entity<PageLike<CityArea>> entity = apiResponse.getEntity();
                    if (entity != null && entity.result != null) {
                        cityAreas = entity.result.list;
                    }
                }
                notifyLoadEnd(cityAreas, e == null);
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<PageLike<CityArea>> apiResponse, Exception e, SocketApiResponse.SARespFrom saRespFrom) {
            TextView textView = this.mDialogText.get();
            if (textView == null) {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            } else {
                textView.setText("正在加载...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<PageLike<CityArea>> apiResponse, ProgressInfo pi, Exception e, SocketApiResponse.SARespFrom saRespFrom) {
            TextView textView = this.mDialogText.get();
            if (textView == null) {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            } else {
                float percentProgress = pi.getProgressPercent();
                // Progress text appears only above 0 percent.
                if (percentProgress > 0) {
                    textView.setText("正在加载..." + percentProgress + "%");
                }
            }
        }

        /**
         * Receives the areas, their names in matching order, and the success flag.
         */
        public interface OnCityAreaLoadListener {
            public void onCityAreaLoad(List<CityArea> cityAreas, List<String> cityAreaNames, boolean success);
        }
    }
}
