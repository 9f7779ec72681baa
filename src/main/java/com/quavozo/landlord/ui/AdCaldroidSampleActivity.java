/*
 * Lets the landlord pick future ad placement dates for one house on a Caldroid calendar and
 * forwards them to AdHouseModelListActivity. On creation the calendar fragment and its tap
 * listener are set up, and then HouseResourceServiceInfoLoader fetches the house's existing ad
 * dates behind a modal dialog. getNetDate turns those dates into DateTime values and marks them
 * selected, and the tap listener will not toggle them. submit strips these server dates out of the
 * fragment's shared selectedDates list, so only the user's own picks are passed on. The user-pick
 * count on screen is likewise the selection size minus the server dates.
 */
package com.quavozo.landlord.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.quavozo.landlord.api.impl.HouseResourceService;
import com.quavozo.landlord.api.impl.SelectHouseResourceServiceApi;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;
import com.quavozo.landlord.widget.caldroid.CaldroidFragment;
import com.quavozo.landlord.widget.caldroid.CaldroidListener;
import com.quavozo.landlord.widget.caldroid.CalendarHelper;

import hirondelle.date4j.DateTime;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;

/**
 * 选择广告投放日期页面
 */
public class AdCaldroidSampleActivity extends SupportActivity {


    private CaldroidFragment caldroidFragment;
    private CaldroidFragment dialogCaldroidFragment;
    /**
     * Shared app-wide data, used here for the logged-in user id and for passing the chosen dates
     * to the next screen.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private TextView mDayText;
    private TextView mBottomDayText;
    private String mUserId;
    /**
     * Collects dates across submit calls; it is only cleared when the next screen returns
     * RESULT_CANCELED.
     */
    private ArrayList<String> mSelectedDateList = new ArrayList<>();
    private String[] mApplyDate;
    /**
     * DateTime form of mNetDateStringList. It is added to or removed from the fragment selection,
     * so server dates look selected but are left out of the submission.
     */
    private List<DateTime> mNetDateTimeList = new ArrayList<>();
    /**
     * Server-supplied ad dates as yyyy-MM-dd strings. The loader replaces this reference with the
     * response list, which may be null.
     */
    private List<String> mNetDateStringList = new ArrayList<>();
    private final SimpleDateFormat SDF_1 = new SimpleDateFormat("yyyy-MM-dd");
    private SupportBar mSupportBar;
    private String mHouseId;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_appley_recommend);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("广告置换-选择广告投放日期");
        mUserId = mData.getUserData().getLoginUser(false).userId;
        mDayText = findViewByID(R.id.dayText);
        mBottomDayText = findViewByID(R.id.bottomDayText);

        // Setup caldroid fragment
        caldroidFragment = new CaldroidFragment();

        // Assigned through the class name, so every CaldroidFragment uses the theme colour for
        // selected cells.
        CaldroidFragment.selectedBackgroundDrawable = R.color.color_theme;

        // Setup arguments

        // If Activity is created after rotation
        if (savedInstanceState != null) {
            // Restores month and selection from the key that onSaveInstanceState writes.
            caldroidFragment.restoreStatesFromKey(savedInstanceState,
                    "CALDROID_SAVED_STATE");
        }
        // If activity is created from fresh
        else {
            Bundle args = new Bundle();
            Calendar cal = Calendar.getInstance();
            // Calendar.MONTH is zero-based, so March gives 2 + 1 = 3, the 1–12 month the fragment
            // arguments use.
            args.putInt("month", cal.get(Calendar.MONTH) + 1);
            args.putInt("year", cal.get(Calendar.YEAR));
            args.putBoolean("enableSwipe", true);
            args.putBoolean("sixWeeksInCalendar", true);

            caldroidFragment.setArguments(args);
        }

        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.calendar, caldroidFragment);
        t.commit();

        // Setup listener
        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onSelectDate(Date date, View view) {

                // Server dates are added again on every tap, so the duplicates that build up are
                // collapsed by removeDuplicate1 further down.
                caldroidFragment.selectedDates.addAll(mNetDateTimeList);
                int isHit = 0;
                String str = SDF_1.format(date);
                // A tap on a server ad date returns before any toggling, so those dates can't be
                // deselected or counted twice.
                for (int i = 0; mNetDateStringList != null && i < mNetDateStringList.size(); i++) {
                    if (str.equals(mNetDateStringList.get(i))) {
                        return;   //如果是广告日期 则返回，不再判断
                    }
                }
                //遍历已选择的日期，日期一致则取消选择
                for (int i = 0; i < caldroidFragment.selectedDates.size(); i++) {
                    DateTime checkInTime = caldroidFragment.selectedDates.get(i);
                    Date date1 = CalendarHelper.convertDateTimeToDate(checkInTime);
                    // Only an exact millisecond match counts as the same day, so both dates must
                    // share the same time of day.
                    long stComparedTime = date.getTime() - date1.getTime(); // 将日期当成毫秒时间来进行比较
                    if (stComparedTime == 0) {
                        caldroidFragment.selectedDates.remove(i);
                        isHit = 1;
                    }
                }
                Date nowdate = new Date();// 当前系统时间
                try {
                    Date d = SDF_1.parse(str);
                    // 所选日期不晚于当前时间
                    long stComparedTime = nowdate.getTime() - d.getTime(); // 将日期当成毫秒时间来进行比较
                    // The parsed date is midnight of the tapped day, so today is rejected because
                    // midnight has already passed. For example, at 15:00 on the 7th, tapping the
                    // 7th gives a difference of 15 h, which is at least 0, while the 8th gives −9
                    // h and is accepted.
                    if (stComparedTime >= 0) {
                        Toast.makeText(getContext(), "请选择今天之后的日期", Toast.LENGTH_SHORT).show();
                    } else {
                        // A date that was just removed as a toggle-off is not added back.
                        if (isHit == 0) {
                            caldroidFragment.addSelectedDates(date);
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Going through a HashSet removes duplicates but does not keep the list order.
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

        View okBtn = findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();

            }
        });
        /**
         * 获取房源ID
         */
        mHouseId = getIntent().getStringExtra("house_id");
        // Without a house id no server dates are loaded, and the calendar works with user picks
        // only.
        if (mHouseId == null) {
            Toast.makeText(getContext(), "房源ID获取失败~", Toast.LENGTH_SHORT).show();
        } else {
            // The loader holds the activity only weakly, so a finished activity is not kept alive
            // while the request runs.
            new HouseResourceServiceInfoLoader(this, mHouseId).execute();
        }
    }

    /**
     * 发出申请
     */
    public void submit() {
        //为获取到真正的choseDay，
        caldroidFragment.selectedDates.removeAll(mNetDateTimeList);
        for (int i = 0; i < caldroidFragment.selectedDates.size(); i++) {
            DateTime checkInTime = caldroidFragment.selectedDates.get(i);
            String text = "yyyy-MM-dd";
            try {
                // Each DateTime's string is parsed back into a Date and formatted again, so every
                // entry ends up in yyyy-MM-dd form.
                Date date = new SimpleDateFormat(text).parse(checkInTime.toString());

                // Format the date into a human readable format
                mSelectedDateList.add(new SimpleDateFormat("yyyy-MM-dd").format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // mSelectedDateList keeps entries from earlier submits, so the same day could appear twice
        // without this step.
        removeDuplicate(mSelectedDateList);
        // The list is copied into an array because the next screen receives the dates as a String
        // array.
        mApplyDate = new String[mSelectedDateList.size()];
        for (int i = 0; i < mSelectedDateList.size(); i++) {
            mApplyDate[i] = mSelectedDateList.get(i);
        }

        // An empty selection shows a toast instead of opening the next screen.
        if (mApplyDate != null && mApplyDate.length != 0) {
            Intent intent = new Intent(this, AdHouseModelListActivity.class);
            intent.putExtra("house_id", mHouseId);
            // The date array goes through the temporary memory store, tied to this intent, rather
            // than as an intent extra.
            mData.getTmpMemoryData().putIntentObject(intent, "date", mApplyDate);
            // Request code 0; the result comes back in onActivityResult.
            startActivityForResult(intent, 0);
        } else {
            Toast.makeText(getApplicationContext(), "请选择广告投放日期", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 消除重复日期
     */
    public void removeDuplicate(List<String> list) {
        // The HashSet drops repeated strings, and the list is then refilled in whatever order the
        // set gives.
        HashSet<String> h = new HashSet<>(list);
        list.clear();
        list.addAll(h);
    }

    public void removeDuplicate1(ArrayList<DateTime> list) {
        HashSet<DateTime> h = new HashSet<>(list);
        list.clear();
        list.addAll(h);
    }

    /**
     * Refreshes both day counters, which show the same text.
     */
    private void updateUi() {
        int day = 0;
        if (mNetDateStringList != null) {
            // Duplicate server dates are removed first so that they are subtracted only once.
            removeDuplicate(mNetDateStringList);
            day = mNetDateStringList.size();
        }
        removeDuplicate1(caldroidFragment.selectedDates);
        // The shown count is the selection size minus the server dates. For example, 3 server
        // dates plus 2 picks gives 5 − 3 = 2, shown in green.
        mDayText.setText(Html.fromHtml("已" + "选择" + "<font color='#70c601'>" + (caldroidFragment.selectedDates.size() - day) + "</font>"
                + "天"));

        mBottomDayText.setText(Html.fromHtml("已" + "选择" + "<font color='#70c601'>" + (caldroidFragment.selectedDates.size() - day) + "</font>"
                + "天"));
    }

    /**
     * Runs after the loader has stored the response in mNetDateStringList, and marks those dates
     * as selected in the calendar.
     */
    private void getNetDate() {

        for (int i = 0; i < mNetDateStringList.size(); i++) {
            try {

                // A string that fails to parse is logged and skipped, so one bad date does not
                // block the others.
                Date date = new SimpleDateFormat("yyyy-MM-dd").parse(mNetDateStringList.get(i));
                if (date != null) {
                    DateTime dateTime = CalendarHelper.convertDateToDateTime(date);
                    mNetDateTimeList.add(dateTime);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Uses addAll rather than addSelectedDates, so the server dates go straight into the
        // shared selection list.
        caldroidFragment.selectedDates.addAll(mNetDateTimeList);
        caldroidFragment.refreshView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (caldroidFragment != null) {
            // Saved under the key that onCreateSupport restores from after a rotation.
            caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
        }

        if (dialogCaldroidFragment != null) {
            dialogCaldroidFragment.saveStatesToKey(outState,
                    "DIALOG_CALDROID_SAVED_STATE");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the next screen finishes with RESULT_OK, that result is passed to this activity's
        // caller and this screen closes.
        if(resultCode == RESULT_OK) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }
        if (resultCode == SupportActivity.RESULT_CANCELED) {
            if (resultCode == SupportActivity.RESULT_CANCELED) {
                // On a cancel the accumulated dates are dropped, so the next submit rebuilds them
                // from the current calendar only.
                if (mSelectedDateList != null) {
                    mSelectedDateList.clear();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //获取广告置换的日期
    private static class HouseResourceServiceInfoLoader extends ApiRequestSocketUiCallback.UiCallback<HouseResourceService> implements Available {

        /**
         * A weak reference, so a loader still in flight does not keep a destroyed activity alive.
         */
        private WeakReference<AdCaldroidSampleActivity> mActivityRef;
        private String mHouseId;
        /**
         * mDialog, mDialogText and mDialogBtnRetry exist only while a load is running;
         * notifyLoadEnd resets all three to null.
         */
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        /**
         * These two flags form a small state machine guarded by synchronized(this): idle, then
         * loading, then ended with or without success.
         */
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        public HouseResourceServiceInfoLoader(AdCaldroidSampleActivity supportActivity, String houseId) {
            setFlagShow(7);
            mActivityRef = new WeakReference<>(supportActivity);
            mHouseId = houseId;
        }


        private AdCaldroidSampleActivity getCaldroidSampleActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Starting a load that is already running throws, and once a load has succeeded further
         * calls do nothing, so at most one request is in flight.
         */
        public void execute() {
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
         * Must follow execute; a second call for the same load throws. The dialog fields are
         * cleared under the lock, and the dialog is then dismissed outside it.
         */
        private void notifyLoadEnd(boolean success) {
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = success;
                mIsLoading = false;
                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        /**
         * The request is not sent until the dialog's onCreate runs, because the request path reads
         * the dialog's views.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    ((TextView) findViewByID(R.id.title)).setText("提示");
                    final TextView dialogText = findViewByID(R.id.text);
                    dialogText.setText("正在获取置换信息...");
                    final View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    final View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<>(dialogText);
                    mDialogBtnRetry = new WeakReference<>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancelling the dialog triggers the OnCancelListener below, which
                            // ends the load as failed.
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry resends the same request in the same dialog without starting a
                            // new load.
                            startAssestApi();
                        }
                    });
                    startAssestApi();
                }
            };
            // Back presses and outside touches can't close the dialog, so it is closed only by the
            // cancel button or by the end of a load.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(false);
                }
            });
            mDialog.show();
        }

        private void startAssestApi() {
            // Hides retry while a request is running; it only reappears after a network error.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            AdCaldroidSampleActivity activity = getCaldroidSampleActivity();
            // If the activity has already gone, no request is sent and the dialog simply stays
            // open.
            if (activity != null) {
                SelectHouseResourceServiceApi api = new SelectHouseResourceServiceApi(this);
                api.setUserId(activity.mUserId);
                api.setHouseId(mHouseId);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            AdCaldroidSampleActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<HouseResourceService> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // A network error leaves the load running: the dialog stays open with a retry button,
            // and notifyLoadEnd is not called.
            if (ExceptionUtil.isNetworkException(exception)) {
                final TextView textView = mDialogText.get();
                final View btnRetry = mDialogBtnRetry.get();
                if (textView == null || btnRetry == null) {
                    // Logs and returns when the dialog's text or retry view is gone, leaving the
                    // load open.
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                    return;
                }
                textView.setText("网络错误\n解决问题后点击重试");
                btnRetry.setVisibility(View.VISIBLE);
            } else {
                AdCaldroidSampleActivity activity = getCaldroidSampleActivity();
                if (activity == null) {
                    // If the activity has gone, this returns before notifyLoadEnd, so the load
                    // never ends.
                    return;
                }
                if (result != null) {
                    ApiResponse.Entity<HouseResourceService> entity = result.getEntity();
                    if (entity != null) {
                        // The response list replaces the activity's own list. Dates are only
                        // marked when it is non-empty, yet the success toast is shown either way.
                        activity.mNetDateStringList = entity.result.adsDates;
                        if (activity.mNetDateStringList != null && activity.mNetDateStringList.size() > 0) {
                            activity.getNetDate();
                        }
                        Toast.makeText(activity,"获取成功！",Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity,"获取失败！",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(activity,"获取失败！",Toast.LENGTH_SHORT).show();
                }
                // Success means there was no exception, even when the response held no entity.
                notifyLoadEnd(exception == null);
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<HouseResourceService> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // Shows the loading message in the dialog, or logs and returns if the text view is no
            // longer reachable.
            final TextView textView = mDialogText.get();
            if (textView == null) {
                Logx.e("CityAreaLoader onShowLoading textView is null");
                return;
            }
            textView.setText("正在获取房源开通的服务...");
        }

        @Override
        protected void onShowProgress(ApiResponse<HouseResourceService> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            final TextView textView = mDialogText.get();
            if (textView == null) {
                Logx.e("CityAreaLoader onShowProgress textView is null");
                return;
            }
            float p = progressInfo.getProgressPercent();
            // A zero percentage is not shown, so the message keeps its plain text until real
            // progress is reported.
            if (p > 0) {
                textView.setText("正在获取房源开通的服务..." + p + "%");
            }
        }
    }


}
