/*
 * Lets a landlord pick listing-page ad dates on a calendar and an ad position from 1 to 10, then
 * hands the choice back to the calling screen. Dates already bought arrive in the server map under
 * key "1": parseDateLocked turns them into strings, and getNetDate turns those into calendar
 * DateTimes that stay highlighted and cannot be toggled. Each tap runs onSelectDate, which checks
 * the date and toggles it, and then updateUi recounts days and price. submit checks the new dates,
 * writes one HouseAdDetail per date into the current map under key "1", and finishes with
 * RESULT_OK.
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

///////////////////////////////////////////////////////////////////////////////////////////////
//////////////////////////////            房源列表广告            ////////////////////////////////
///////////////////////////////////////////////////////////////////////////////////////////////
public class AdSelectListActivity extends SupportActivity {
    /**
     * Its selectedDates list is shared state. It holds both the already-bought dates and the
     * user's picks, so counts drawn from it must subtract the bought ones.
     */
    private CaldroidFragment caldroidFragment;
    private CaldroidFragment dialogCaldroidFragment;
    private SupportBar mSupportBar;
    private TextView mDayText;
    /**
     * Number of already-bought ad entries. submit adds it to the new day count to enforce the
     * 30-day cap.
     */
    private Integer mServerDay = 0;
    private TextView mDateText;
    private TextView mAdMoneyText;
    private TextView mVipDayText;
    private Map<String, List<HouseAdDetail>> mServerAdsData;
    /**
     * Output map. submit replaces its "1" entry with the new selection, and the caller reads it
     * after RESULT_OK.
     */
    private Map<String, List<HouseAdDetail>> mCurrentAdsData;
    private int mDays;
    private MainData mData = (MainData) MainData.getInstance();

    /**
     * 1-based position from the wheel dialog. It stays null until the user confirms a position,
     * which submit requires.
     */
    private Integer mAdsIndex;
    /**
     * Free VIP ad days passed by the caller, or 0 if the extra is absent.
     */
    private Integer mVipDay;
    private AdSelectPositionDialog mAdSelectPositionDialog;
    private ArrayList<String> mSelectedDateList = new ArrayList<String>();
    private String[] mApplyDate;
    /**
     * DateTime form of mNetDateStringList, filled once by getNetDate. It is re-added to and
     * removed from the calendar selection.
     */
    private List<DateTime> mNetDateTimeList = new ArrayList<DateTime>();
    private List<String> mNetDateStringList  = new ArrayList<String>();
    private final SimpleDateFormat SDF_1 = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Reads the ad maps before the views so the bought dates are parsed and ready when getNetDate
     * runs at the end.
     */
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_ad_select_list);

        mSupportBar = new SupportBar(this);

        mSupportBar.getTitle().setText("列表页广告投放");

        // removeIntentObject takes the map out of shared temporary storage. After this the
        // activity holds the only reference it gets, so a recreated activity takes the maps
        // retained from the one before.
        Object[] retained = (Object[]) getLastCustomNonConfigurationInstance();
        if (retained != null) {
            mServerAdsData = (Map<String, List<HouseAdDetail>>) retained[0];
            mCurrentAdsData = (Map<String, List<HouseAdDetail>>) retained[1];
        } else {
            mServerAdsData = (Map<String, List<HouseAdDetail>>) mData.getTmpMemoryData().removeIntentObject(getIntent(), "extra_server_ads");
            mCurrentAdsData = (Map<String, List<HouseAdDetail>>) mData.getTmpMemoryData().removeIntentObject(getIntent(), "extra_current_ads");
        }
        mVipDay = getIntent().getIntExtra("extra_vip_days", 0);

        // Must run before getNetDate, which converts the strings this fills.
        parseDateLocked(); //获取已购买广告日期

        mDayText = (TextView) findViewByID(R.id.dayText);
        mDateText = (TextView) findViewByID(R.id.dateText);
        mAdMoneyText = (TextView) findViewByID(R.id.adMoneyText);
        mVipDayText = (TextView) findViewByID(R.id.vipDayText);

        mAdSelectPositionDialog = new AdSelectPositionDialog(this);

        caldroidFragment = new CaldroidFragment();
        caldroidFragment.selectedBackgroundDrawable = R.color.color_theme;
        if (savedInstanceState != null) {
            caldroidFragment.restoreStatesFromKey(savedInstanceState,
                    "CALDROID_SAVED_STATE");
        }else {
            Bundle args = new Bundle();
            Calendar cal = Calendar.getInstance();
            // Calendar.MONTH counts from 0, so one is added to pass a 1-based month, for example 1
            // for January.
            args.putInt("month", cal.get(Calendar.MONTH) + 1);
            args.putInt("year", cal.get(Calendar.YEAR));
            args.putBoolean("enableSwipe", true);
            args.putBoolean("sixWeeksInCalendar", true);
            caldroidFragment.setArguments(args);
        }


        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.calendar, caldroidFragment);
        t.commit();

        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {

                // The bought dates are put back into the selection before any check so they stay
                // highlighted. The duplicates this can add are removed by removeDuplicate1 below.
                caldroidFragment.selectedDates.addAll(mNetDateTimeList);
                boolean isCurrentDate = false ;
                String cal =  SDF_1.format(date);
                // A tap on a bought date does nothing and skips the UI refresh.
                for (int i = 0; i < mNetDateStringList.size(); i++) {
                        if (cal.equals(mNetDateStringList.get(i))){
                            return ; //是已经购买过广告的日期
                        }
                }

                //如果不是已经购买过广告的日期
                for (int j = 0; j < caldroidFragment.selectedDates.size(); j++) {
                    DateTime dateTime = caldroidFragment.selectedDates.get(j);
                    Date d = CalendarHelper
                            .convertDateTimeToDate(dateTime);
                    // A tap on a date that is already selected removes it, which makes a tap a
                    // toggle. isCurrentDate then stops the code below from adding it back.
                    if (date.getTime() - d.getTime() == 0){
                        caldroidFragment.selectedDates.remove(j) ;
                        isCurrentDate = true ;
                    }
                }

                Date nowdate = new Date();
                try {
                    Date currentTime = SDF_1.parse(cal);
                    // Both values are whole days since the epoch, taken by integer division of
                    // milliseconds. For example, a date 61 days after today gives an interval of
                    // 61 and is refused.
                    long shcedulDate = (currentTime.getTime() / 1000 / 60 / 60 / 24 );
                    long nowDate = (System.currentTimeMillis() / 1000 / 60 / 60 / 24);
                    long daysInterval = shcedulDate - nowDate;

                    if (daysInterval > 60){
                        Toast.makeText(getContext(), "广告应只能购买2个月以内的时间", Toast.LENGTH_SHORT).show();
                        return ;
                    }

                    // The parsed date is midnight at the start of the tapped day, so today always
                    // falls at or before now and is refused. Tomorrow's midnight is still ahead of
                    // now and passes.
                    if (nowdate.getTime() - currentTime.getTime() >= 0){
                        Toast.makeText(getContext(), "请选择今天之后的日期", Toast.LENGTH_SHORT).show();
                    }else {
                        if (!isCurrentDate){
                            caldroidFragment.addSelectedDates(date);
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                removeDuplicate1(caldroidFragment.selectedDates);

                caldroidFragment.refreshView();

                // Runs after every handled tap, including refused ones, so the labels always match
                // the current selection.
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
        caldroidFragment.setCaldroidListener(listener);

        View okBtn = findViewById(R.id.submit);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit() ;
            }
        });

        findViewByID(R.id.selectPosition).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAdSelectPositionDialog.show();
            }
        });

        // Marks the bought dates on the calendar once the fragment has been committed.
        if (mNetDateTimeList != null)
            getNetDate();
    }

    /**
     * Leaves mNetDateStringList empty and mServerDay at 0 when there is no server map or no "1"
     * entry.
     */
    private void parseDateLocked (){
        /////////////////////////////////////////////////////////////////////////
        //////////////////////////////已购买广告处理项////////////////////////////
        ////////////////////////////////////////////////////////////////////////

        mNetDateStringList.clear() ;
        if (mServerAdsData == null)
            return;

        List<HouseAdDetail> houseAdDetailList = mServerAdsData.get("1");

        if (houseAdDetailList == null)
            return ;

        // Counts entries rather than distinct dates, so two entries with the same date count twice
        // toward the 30-day cap.
        mServerDay = houseAdDetailList.size();

        for (HouseAdDetail houseAdDetail : houseAdDetailList) {
            mNetDateStringList.add(houseAdDetail.date) ;
        }
    }

    /**
     * Validates in order: at least one date, at least 3 dates, no more than 30 days together with
     * bought ones, and a chosen position. Only the first failing rule shows a toast, and the
     * activity stays open.
     */
    public void submit (){
        // Removing the bought dates leaves only new picks. The calendar keeps them removed until
        // the next tap re-adds them.
        caldroidFragment.selectedDates.removeAll(mNetDateTimeList);
        mSelectedDateList.clear();

        for (int i = 0; i < caldroidFragment.selectedDates.size(); i++) {
            DateTime checkInTime = caldroidFragment.selectedDates
                    .get(i);

            String format1 = "yyyy-MM-dd HH:mm:ss.S";

            try {
                // Each DateTime's text form is parsed with the full timestamp pattern and reduced
                // to a day string. A date that fails to parse is printed and left out.
                Date date = new SimpleDateFormat(format1).
                        parse(checkInTime.toString());

                mSelectedDateList.add(new SimpleDateFormat(
                        "yyyy-MM-dd").format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }

        // The HashSet pass does not keep order, so mApplyDate and the details built from it are
        // not in calendar order.
        removeDuplicate (mSelectedDateList); // 再次去掉重复项

        mApplyDate = new String[mSelectedDateList.size()];
        for (int i = 0; i < mSelectedDateList.size(); i++) {
            mApplyDate[i] = mSelectedDateList.get(i);
        }

        if (mApplyDate == null || mApplyDate.length == 0) {
            Toast.makeText(getApplicationContext(), "请选择广告投放日期", Toast.LENGTH_SHORT)
                    .show();
        } else if (mApplyDate != null && mApplyDate.length < 3) {
            Toast.makeText(getApplicationContext(), "广告投放至少申请3天", Toast.LENGTH_SHORT)
                    .show();
        } else if (mApplyDate != null && ((mApplyDate.length + mServerDay) > 30)) {
            Toast.makeText(getApplicationContext(), "一套房源申请广告天数最多为30天", Toast.LENGTH_SHORT)
                    .show();
        } else if (mAdsIndex == null) {
            Toast.makeText(getApplicationContext(), "请选择广告投放位置", Toast.LENGTH_SHORT)
                    .show();
        } else {
            List<HouseAdDetail> houseAdDetailList = new ArrayList<HouseAdDetail>();
            for (String date :mApplyDate) {
                HouseAdDetail houseAdDetail = new HouseAdDetail();
                houseAdDetail.cityId = mData.getCitySelectedId();
                houseAdDetail.cityName = mData.getCitySelected();
                houseAdDetail.date = date;
                houseAdDetail.index = mAdsIndex;
                houseAdDetail.position = 1;

                houseAdDetailList.add(houseAdDetail);
            }

            // Replaces any earlier selection under "1" rather than adding to it. Every detail
            // shares the same city, position index and position 1.
            mCurrentAdsData.put("1", houseAdDetailList);

            setResult(RESULT_OK);
            finish();
        }

    }

    /**
     * Dedupes in place through a HashSet. List order after the call is not kept.
     */
    public void removeDuplicate(List<String> list) {
        HashSet<String> h = new HashSet<String>(list);
        list.clear();
        list.addAll(h);
    }

    /**
     * Same in-place dedupe for DateTime lists, which relies on DateTime equality.
     */
    public void removeDuplicate1(ArrayList<DateTime> list) {
        HashSet<DateTime> h = new HashSet<DateTime>(list);
        list.clear();
        list.addAll(h);
    }

    /**
     * Recomputes the day count, price and date labels from the calendar selection.
     */
    private void updateUi (){
        int countDate = 0 ;
        if (mNetDateStringList != null) {
            removeDuplicate(mNetDateStringList);
            countDate = mNetDateStringList.size() ;
        }

        removeDuplicate1(caldroidFragment.selectedDates);
        // The selection still contains the bought dates, so their count is subtracted. Example: 5
        // selected with 2 bought gives 3 new days.
        int totalDate  = caldroidFragment.selectedDates.size() - countDate;
        mDays = totalDate;

        mDayText.setText(Html
                .fromHtml("已选择"
                        + "<font color=\'#70c601\'>"
                        + mDays + "</font>" + "天"));

        // Negative when the new days exceed the free VIP days; the overflow is what gets charged.
        int vipGiveAwayDays = mVipDay - totalDate; //vip赠送广告天数

        User user = mData.getUserData().getLoginUser(false);
        if (user.isLandlordVip()){
            mVipDayText.setVisibility(View.VISIBLE);
            if (0 >= vipGiveAwayDays) {
                // vip天数使用完,剩下的按钱计算

                mVipDayText.setText(
                        "（VIP赠送广告剩余天数：" + 0 + "天）");

                // Example: 5 free days and 8 selected give -3, shown as 0 days left and 30元 at 10
                // per day.
                mAdMoneyText.setText((0 - vipGiveAwayDays) * 10 + "元");

            } else {
                mVipDayText.setText("（VIP赠送广告剩余天数：" + vipGiveAwayDays + "天）");
                mAdMoneyText.setText(
                        "0" + "元");
            }
        }else {
            mVipDayText.setVisibility(View.GONE);
            // Non-VIP users pay 10 per new day, for example 4 days shows 40元.
            mAdMoneyText.setText((mDays) * 10 + "元");
        }

        // Lists every selected date, including bought ones, as MM.DD in list order.
        StringBuilder builder = new StringBuilder();
        ArrayList<DateTime> dateTimes = caldroidFragment.selectedDates;
        for (DateTime dateTime : dateTimes) {
            builder.append(dateTime.format("MM.DD") + " ");
        }

        mDateText.setText(builder.toString());
    }

    /**
     * Dates that fail to parse are printed and skipped, so they are neither highlighted nor
     * locked.
     */
    private void getNetDate () {
        for (int j = 0; j < mNetDateStringList.size(); j++) {
            try {
                Date date = new SimpleDateFormat("yyyy-MM-dd").
                        parse(mNetDateStringList.get(j));
                if (date != null) {
                    DateTime dateTime = CalendarHelper
                            .convertDateToDateTime(date);
                    mNetDateTimeList.add(dateTime);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        caldroidFragment.selectedDates.addAll(mNetDateTimeList);
        caldroidFragment.refreshView();
    }

    /**
     * Wraps a wheel picker of ten position labels. Confirming writes the chosen position into
     * mAdsIndex of the outer activity.
     */
    private class AdSelectPositionDialog{
        private final Context mContext;
        private final String[] mDataArr = {"第1位","第2位","第3位","第4位","第5位","第6位","第7位","第8位","第9位","第10位"};
        private SimpleWheelViewDialog mSimpleWheelViewDialog;
        private SimpleWheelViewDialog.OnWheelViewDialogListener mListener = new SimpleWheelViewDialog.OnWheelViewDialogListener() {

            @Override
            public void onWheelViewOk(int currentPostion, String content) {
                // The wheel index is 0-based, so the first label gives position 1.
                mAdsIndex = currentPostion + 1;
            }

            @Override
            public void onWheelViewCancel() {

            }
        };

        public AdSelectPositionDialog(Context context) {
            mContext = context;
            mSimpleWheelViewDialog = new SimpleWheelViewDialog(mContext, addDataList(mDataArr), 2);
        }

        private void show() {
            mSimpleWheelViewDialog.show();
            mSimpleWheelViewDialog.setOnWheelViewDialogListener(mListener);
            mSimpleWheelViewDialog.setWheelViewTitle("列表页广告投放位置");
        }
    }

    /**
     * Saves the calendar state under the same key onCreate restores from.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (caldroidFragment != null) {
            caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
        }

        if (dialogCaldroidFragment != null) {
            dialogCaldroidFragment.saveStatesToKey(outState,
                    "DIALOG_CALDROID_SAVED_STATE");
        }
    }

    /**
     * Hands both maps to the next instance in the order onCreate reads them: server at index 0,
     * current at index 1.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return new Object[]{mServerAdsData, mCurrentAdsData};
    }

    /**
     * Copies the array into a new list in the same order for the wheel dialog.
     */
    public List<String> addDataList(String[] dataArr) {
        List<String> dataList = new ArrayList<String>();
        for (int i = 0; i < dataArr.length; i++) {
            dataList.add(dataArr[i]);
        }
        return dataList;
    }
}
