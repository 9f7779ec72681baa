/*
 * Lets the user pick home-page ad days on a calendar and choose a slot, then hands the picks back
 * to the calling screen. Days already booked on the server (the list under key "0" in the incoming
 * server map) are preloaded into the calendar selection and cannot be toggled; `onSelectDate`
 * re-adds them on every tap, and `submit` strips them out again so only new days are sent.
 * `updateUi` recomputes the new-day count, the remaining VIP free days and the price after each
 * tap. `submit` checks the limits, writes one `HouseAdDetail` per new day into the shared
 * current-ads map under "0" and finishes with `RESULT_OK`. Both maps survive configuration changes
 * through the retained non-configuration instance.
 */
package com.quavozo.landlord.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.impl.entity.HouseAdDetail;
import com.quavozo.landlord.api.impl.entity.User;
import com.quavozo.landlord.widget.caldroid.CaldroidFragment;
import com.quavozo.landlord.widget.caldroid.CaldroidListener;
import com.quavozo.landlord.widget.caldroid.CalendarHelper;
import com.quavozo.landlord.widget.wheel.SimpleWheelViewDialog;

import hirondelle.date4j.DateTime;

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

/**
 * 首页广告主页面
 */

public class AdSelectMainActivity extends SupportActivity {
    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;
    /**
     * Rebuilt by `submit` as "yyyy-MM-dd" strings of the new days only, after server-booked days
     * have been removed.
     */
    private ArrayList<String> mSelectedDateList = new ArrayList<String>();
    private CaldroidFragment caldroidFragment;
    private CaldroidFragment dialogCaldroidFragment;
    private TextView mDateText;
    private TextView mDayText;
    /**
     * Stays null until the position wheel is confirmed, then holds 1..10; `submit` refuses to
     * continue while it is null.
     */
    private Integer mAdsIndex;
    private TextView mVipDayText;
    private TextView mAdMoneyText;

    /**
     * New days only: calendar selection size minus the number of distinct server-booked days.
     */
    private int mDays;

    // 服务器广告数据
    private Map<String, List<HouseAdDetail>> mServerAdsData;

    /**
     * `DateTime` form of the server-booked days, built once by `getNetDate`; it is used to re-add
     * them on every tap and to remove them in `submit`.
     */
    private List<DateTime> mNetDateTimeList = new ArrayList<DateTime>();
    /**
     * Server-booked days as "yyyy-MM-dd" strings; a tapped date is formatted the same way and
     * compared against this list.
     */
    private List<String> mNetDateStringList = new ArrayList<String>();
    /**
     * Map supplied by the caller; `submit` writes the result into it, so the chosen ads travel
     * back through this shared object rather than through the result intent.
     */
    private Map<String, List<HouseAdDetail>> mCurrentAdsData;
    private String[] mApplyDate;
    /**
     * Count of server ads under key "0", used by the 30-day cap in `submit`: for example, 25
     * booked plus 6 new gives 31 and is rejected.
     */
    private Integer mServerDay = 0;
    /**
     * Day-precision format, so formatting and then parsing a date yields midnight of that day.
     */
    private final SimpleDateFormat SDF_1 = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Free ad days granted to VIPs, read from the intent; defaults to 0.
     */
    private Integer mVipDay;
    private AdSelectPositionDialog mAdSelectPositionDialog;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_ad_select_main);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("首页广告投放");

        // Slot order matches `onRetainCustomNonConfigurationInstance`: [0] is the server map and
        // [1] the current map. On recreation the maps are taken from here instead of the intent
        // lookup.
        Object[] retained = (Object[]) getLastCustomNonConfigurationInstance();
        if (retained != null) {
            mServerAdsData = (Map<String, List<HouseAdDetail>>) retained[0];
            mCurrentAdsData = (Map<String, List<HouseAdDetail>>) retained[1];
        } else {
            mServerAdsData = (Map<String, List<HouseAdDetail>>) mData.getTmpMemoryData().removeIntentObject(getIntent(), "extra_server_ads");
            mCurrentAdsData = (Map<String, List<HouseAdDetail>>) mData.getTmpMemoryData().removeIntentObject(getIntent(), "extra_current_ads");
        }
        mVipDay = getIntent().getIntExtra("extra_vip_days", 0);

        // Must run before `getNetDate` at the end of this method, which converts the strings
        // collected here.
        parseDateLocked();

        mDayText = (TextView) findViewByID(R.id.dayText);
        mDateText = (TextView) findViewByID(R.id.dateText);
        mAdMoneyText = (TextView) findViewByID(R.id.adMoneyText);
        mVipDayText = (TextView) findViewByID(R.id.vipDayText);
        mAdSelectPositionDialog = new AdSelectPositionDialog(this);

        // Setup caldroid fragment
        caldroidFragment = new CaldroidFragment();
        caldroidFragment.selectedBackgroundDrawable = R.color.color_theme;
        // If Activity is created after rotation
        if (savedInstanceState != null) {
            caldroidFragment.restoreStatesFromKey(savedInstanceState, "CALDROID_SAVED_STATE");
        }
        // If activity is created from fresh
        else {
            Bundle args = new Bundle();
            Calendar cal = Calendar.getInstance();
            // `Calendar.MONTH` counts from 0, so adding 1 passes the month as 1..12.
            args.putInt("month", cal.get(Calendar.MONTH) + 1);
            args.putInt("year", cal.get(Calendar.YEAR));
            args.putBoolean("enableSwipe", true);
            args.putBoolean("sixWeeksInCalendar", true);

            caldroidFragment.setArguments(args);
        }

        // Attach to the activity
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.calendar, caldroidFragment);
        t.commit();

        // Setup listener
        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {
                // Server days are re-added on every tap so they always stay shown as selected; any
                // duplicates this creates are cleared below.
                caldroidFragment.selectedDates.addAll(mNetDateTimeList);
                String s = SDF_1.format(date);
                int tag = 0;
                // Tapping a server-booked day does nothing.
                for (int i = 0; i < mNetDateStringList.size(); i++) {
                    if (s.equals(mNetDateStringList.get(i))) {
                        return;
                    }
                }
                // Toggle-off: a selected entry equal to the tapped date to the millisecond is
                // removed, and `tag` = 1 stops it from being added back below.
                for (int i = 0; i < caldroidFragment.selectedDates.size(); i++) {
                    DateTime checkInTime = caldroidFragment.selectedDates.get(i);
                    Date date1 = CalendarHelper.convertDateTimeToDate(checkInTime);
                    if ((date.getTime() - date1.getTime()) == 0) {
                        caldroidFragment.selectedDates.remove(i);
                        tag = 1;
                    }
                }
                Date nowdate = new Date();
                try {
                    Date d = SDF_1.parse(s);
                    // Whole-day difference from integer division of epoch milliseconds. A day 60
                    // days ahead passes; a day 61 days ahead shows the two-month toast and is not
                    // selected.
                    if ((d.getTime() / 1000 / 60 / 60 / 24) - (System.currentTimeMillis() / 1000 / 60 / 60 / 24) > 60) {
                        Toast.makeText(getContext(), "广告应只能购买2个月以内的时间", Toast
                                .LENGTH_SHORT).show();
                        return;
                    }
                    // `d` is midnight of the tapped day, so today and any earlier day are at or
                    // before now and are rejected.
                    if (nowdate.getTime() - d.getTime() >= 0) {
                        Toast.makeText(getContext(), "请选择今天之后的日期", Toast
                                .LENGTH_SHORT).show();
                    } else if (tag == 0) {
                        caldroidFragment.addSelectedDates(date);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Going through a `HashSet` leaves each day once but in arbitrary order.
                removeDuplicate1(caldroidFragment.selectedDates);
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
                submit();
            }
        });

        findViewByID(R.id.selectPosition).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdSelectPositionDialog.show();
            }
        });

        // `mNetDateTimeList` is initialised at its declaration, so the server days are preloaded
        // on every create.
        if (mNetDateTimeList != null) {
            getNetDate();
        }
    }

    /**
     * Reads only key "0". A null map or a missing key leaves the list empty and `mServerDay`
     * unchanged. Duplicate dates are all counted in `mServerDay`.
     */
    private void parseDateLocked() {
        mNetDateStringList.clear();
        if (mServerAdsData != null) {
            List<HouseAdDetail> serverAds = mServerAdsData.get("0");
            if (serverAds != null) {
                mServerDay = serverAds.size();
                for (HouseAdDetail item : serverAds) {
                    mNetDateStringList.add(item.date);
                }
            }
        }
    }

    public void submit() {
        // Drops server-booked days from the calendar's own selection, so only new days remain
        // before they are formatted.
        caldroidFragment.selectedDates.removeAll(mNetDateTimeList);
        mSelectedDateList.clear();
        for (int i = 0; i < caldroidFragment.selectedDates.size(); i++) {
            DateTime checkInTime = caldroidFragment.selectedDates.get(i);
            String format = "yyyy-MM-dd HH:mm:ss.S";
            try {
                // Goes from `DateTime.toString()` back to a `Date` by parsing; any entry whose
                // text does not parse is logged and skipped.
                Date date = new SimpleDateFormat(format).parse(checkInTime.toString());
                mSelectedDateList.add(new SimpleDateFormat("yyyy-MM-dd").format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Removing duplicates keeps each day once, but the order becomes arbitrary.
        removeDuplicate(mSelectedDateList);
        mApplyDate = new String[mSelectedDateList.size()];
        for (int i = 0; i < mSelectedDateList.size(); i++) {
            mApplyDate[i] = mSelectedDateList.get(i);
        }
        // Checks run in order: nothing picked, fewer than 3 days, new plus server days above 30,
        // then no slot chosen; each shows a toast and keeps the screen open.
        if (mApplyDate == null || mApplyDate.length == 0) {
            Toast.makeText(this.getApplicationContext(), "请选择广告投放日期", Toast.LENGTH_SHORT).show();
            return;
        } else if (mApplyDate.length < 3) {
            Toast.makeText(this.getApplicationContext(), "广告投放至少申请3天", Toast.LENGTH_SHORT).show();
            return;
        } else if (mApplyDate.length + mServerDay > 30) {
            Toast.makeText(this.getApplicationContext(), "一套房源申请广告天数最多为30天", Toast.LENGTH_SHORT).show();
            return;
        } else if (mAdsIndex == null) {
            Toast.makeText(this.getApplicationContext(), "请选择广告投放位置", Toast.LENGTH_SHORT).show();
            return;
        }

        // One ad per new day, with the currently selected city, the chosen slot and position 0.
        final List<HouseAdDetail> currentAds = new ArrayList<HouseAdDetail>();
        for (String item : mApplyDate) {
            HouseAdDetail ad = new HouseAdDetail();
            ad.cityId = mData.getCitySelectedId();
            ad.cityName = mData.getCitySelected();
            ad.date = item;
            ad.index = mAdsIndex;
            ad.position = 0;
            currentAds.add(ad);
        }

        // Replaces any earlier entry under "0" in the caller's map.
        mCurrentAdsData.put("0", currentAds);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Order is not kept, because the list is rebuilt from a `HashSet`.
     */
    public void removeDuplicate(List<String> list) {
        HashSet<String> h = new HashSet<String>(list);
        list.clear();
        list.addAll(h);
    }

    public void removeDuplicate1(ArrayList<DateTime> list) {
        HashSet<DateTime> h = new HashSet<DateTime>(list);
        list.clear();
        list.addAll(h);
    }

    /**
     * Example: 3 server days and 8 selected in total give `mDays` = 5. A VIP with 2 free days gets
     * `vipDay` = -3, shown as 0 days left and 3 × 30 = 90元. A non-VIP pays 5 × 30 = 150元. A VIP
     * with `vipDay` > 0 pays 0元.
     */
    private void updateUi() {
        int day = 0;
        if (mNetDateStringList != null) {
            removeDuplicate(mNetDateStringList);
            day = mNetDateStringList.size();
        }
        removeDuplicate1(caldroidFragment.selectedDates);
        mDays = caldroidFragment.selectedDates.size() - day;
        mDayText.setText(Html.fromHtml("已选择<font color='#70c601'>" + mDays + "</font>天"));
        int vipDay = mVipDay - mDays;
        User user = mData.getUserData().getLoginUser(false);
        if (user.isLandlordVip()) {
            mVipDayText.setVisibility(View.VISIBLE);
            if (vipDay <= 0) {
                mVipDayText.setText("（VIP赠送广告剩余天数：0天）");
                mAdMoneyText.setText((0 - vipDay) * 30 + "元");
            } else {
                mVipDayText.setText("（VIP赠送广告剩余天数：" + vipDay + "天）");
                mAdMoneyText.setText("0元");
            }
        } else {
            mVipDayText.setVisibility(View.GONE);
            mAdMoneyText.setText(mDays * 30 + "元");
        }
        // Lists every selected day, server days included, as "MM.DD" in the set's arbitrary order.
        StringBuilder builder = new StringBuilder();
        ArrayList<DateTime> dateTimes = caldroidFragment.selectedDates;
        for (DateTime time : dateTimes) {
            builder.append(time.format("MM.DD ")); // 月份 天
        }
        mDateText.setText(builder.toString());
    }

    /**
     * Dates that fail to parse are logged and left out of the preloaded selection.
     */
    private void getNetDate() {
        for (int i = 0; i < mNetDateStringList.size(); i++) {
            try {
                Date date = new SimpleDateFormat("yyyy-MM-dd").parse(mNetDateStringList.get(i));
                if (date != null) {
                    DateTime dateTime = CalendarHelper.convertDateToDateTime(date);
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
        if (caldroidFragment != null) {
            caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
        }

        if (dialogCaldroidFragment != null) {
            dialogCaldroidFragment.saveStatesToKey(outState, "DIALOG_CALDROID_SAVED_STATE");
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Read back as `retained[0]` and `retained[1]` in `onCreateSupport`.
        return new Object[]{mServerAdsData, mCurrentAdsData};
    }

    /**
     * Copies the array into a new list, in order, for the wheel dialog.
     */
    public List<String> addDataList(String[] arr) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < arr.length; i++) {
            list.add(arr[i]);
        }
        return list;
    }

    /**
     * Wheel picker offering slots 1 through 10; confirming one sets `mAdsIndex` on the outer
     * activity.
     */
    private class AdSelectPositionDialog {
        private final Context mContext;

        private final String[] mDataArr = new String[]{"第1位", "第2位", "第3位", "第4位", "第5位", "第6位", "第7位", "第8位", "第9位", "第10位"};

        private SimpleWheelViewDialog mSimpleWheelViewDialog;

        private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {
            @Override
            public void onWheelViewOk(int currentItem, String content) {
                // The wheel item is 0-based, so "第1位" at item 0 is stored as 1.
                mAdsIndex = currentItem + 1;
            }

            @Override
            public void onWheelViewCancel() {
            }
        };

        public AdSelectPositionDialog(Context context) {
            mContext = context;
            mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, addDataList(mDataArr), 2);
        }

        /**
         * The listener and title are set each time the dialog is shown.
         */
        private void show() {
            mSimpleWheelViewDialog.show();
            mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
            mSimpleWheelViewDialog.setWheelViewTitle("首页广告投放位置");
        }
    }
}
