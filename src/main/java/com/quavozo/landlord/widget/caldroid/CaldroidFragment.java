/*
 * A month-grid calendar fragment. onCreate reads month, year, swipe, six-week and saved
 * selected-date arguments, defaulting to the current month. onCreateView builds the title, arrows,
 * weekday header and grid, then showMonth fills mDatesInMonth from CalendarHelper.getFullWeeks.
 * The arrows and horizontal flings call prevMonth or nextMonth, which wrap the year.
 * DateGridAdapter reads mDatesInMonth, mMonth and selectedDates each time a cell is drawn, so
 * outside changes appear after refreshView. saveStatesToKey writes the same keys that
 * retrieveInitialArgs reads, so a restored bundle becomes the arguments for the next onCreate.
 */
package com.quavozo.landlord.widget.caldroid;

import android.graphics.Color;
import android.graphics.Typeface;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavozo.landlord.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import hirondelle.date4j.DateTime;

/**
 * 月历
 * <p/>
 * 显示一个月的日期格子, 左右箭头(或左右滑动)换月。选中的日期(selectedDates)用
 * selectedBackgroundDrawable 作背景, 今天的日期文字加粗, 不属于本月的日期文字为灰色。
 * 点击或长按一天时通知 CaldroidListener; 选中与否由使用者在回调中改变 selectedDates 后调用 refreshView。
 * <p/>
 * 参数(setArguments): "month"(1 到 12), "year", "enableSwipe", "sixWeeksInCalendar"。
 */
public class CaldroidFragment extends Fragment {

    /**
     * 选中日期的背景资源(颜色或图片), 所有日历共用
     */
    public static int selectedBackgroundDrawable = -1;

    /**
     * Fill for selected cells when selectedBackgroundDrawable is left at its -1 default.
     */
    private static final int DEFAULT_SELECTED_BACKGROUND = 0xFF3399FF;
    private static final int TEXT_COLOR_NORMAL = 0xFF333333;
    private static final int TEXT_COLOR_OTHER_MONTH = 0xFFBBBBBB;
    /**
     * The header starts on Sunday to line up with the Sunday-first rows that getFullWeeks
     * produces.
     */
    private static final String[] WEEKDAYS = {"日", "一", "二", "三", "四", "五", "六"};

    private static final String ARG_MONTH = "month";
    private static final String ARG_YEAR = "year";
    private static final String ARG_ENABLE_SWIPE = "enableSwipe";
    private static final String ARG_SIX_WEEKS = "sixWeeksInCalendar";
    /**
     * Only saveStatesToKey writes this key, and only retrieveInitialArgs reads it.
     */
    private static final String ARG_SELECTED_DATES = "selectedDates";

    /**
     * 选中的日期, 使用者可以直接修改, 改后调用 refreshView
     */
    public ArrayList<DateTime> selectedDates = new ArrayList<DateTime>();

    /**
     * Stays -1 until retrieveInitialArgs runs in onCreate.
     */
    private int mMonth = -1;
    private int mYear = -1;
    private boolean mEnableSwipe = true;
    private boolean mSixWeeksInCalendar = true;

    private CaldroidListener mCaldroidListener;

    private Button mLeftArrowButton;
    private Button mRightArrowButton;
    private TextView mMonthTitleTextView;
    private GridView mDateGridView;
    private DateGridAdapter mDateGridAdapter;
    private ArrayList<DateTime> mDatesInMonth = new ArrayList<DateTime>();

    public void setCaldroidListener(CaldroidListener caldroidListener) {
        mCaldroidListener = caldroidListener;
    }

    public Button getLeftArrowButton() {
        return mLeftArrowButton;
    }

    /**
     * 选中 date 所在的那一天
     */
    public void addSelectedDates(Date date) {
        // A null date is ignored. The day is stored with zero time fields, like the grid dates, so
        // the contains check in getView can match it. Nothing checks for duplicates, so the same
        // day can be added twice.
        if (date != null) {
            selectedDates.add(CalendarHelper.convertDateToDateTime(date));
        }
    }

    /**
     * 按 selectedDates 重画日期格子; 视图尚未创建时什么也不做, 创建时会按当时的 selectedDates 画出
     */
    public void refreshView() {
        // Before onCreateView the adapter is null, so calls made that early are simply dropped.
        if (mDateGridAdapter != null) {
            mDateGridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 把显示的年月、参数和选中的日期存入 outState 的 key 下
     */
    public void saveStatesToKey(Bundle outState, String key) {
        Bundle state = new Bundle();
        state.putInt(ARG_MONTH, mMonth);
        state.putInt(ARG_YEAR, mYear);
        state.putBoolean(ARG_ENABLE_SWIPE, mEnableSwipe);
        state.putBoolean(ARG_SIX_WEEKS, mSixWeeksInCalendar);
        ArrayList<String> dates = new ArrayList<String>();
        for (DateTime dateTime : selectedDates) {
            // Stored as date4j "YYYY-MM-DD" text, which retrieveInitialArgs parses back into a
            // midnight DateTime.
            dates.add(dateTime.format("YYYY-MM-DD"));
        }
        state.putStringArrayList(ARG_SELECTED_DATES, dates);
        outState.putBundle(key, state);
    }

    /**
     * 从 savedInstanceState 的 key 下取回 saveStatesToKey 存入的状态, 须在日历加入界面之前调用
     */
    public void restoreStatesFromKey(Bundle savedInstanceState, String key) {
        if (savedInstanceState != null && savedInstanceState.containsKey(key)) {
            Bundle state = savedInstanceState.getBundle(key);
            // The saved bundle replaces any earlier arguments entirely, so month, year and flags
            // all come from the saved state.
            setArguments(state);
        }
    }

    private void retrieveInitialArgs() {
        Bundle args = getArguments();
        // Calendar months are 0-based, hence the +1. Argument values then override these defaults,
        // and swipe and six-week mode default to true when missing.
        Calendar now = Calendar.getInstance();
        mMonth = now.get(Calendar.MONTH) + 1;
        mYear = now.get(Calendar.YEAR);
        if (args != null) {
            mMonth = args.getInt(ARG_MONTH, mMonth);
            mYear = args.getInt(ARG_YEAR, mYear);
            mEnableSwipe = args.getBoolean(ARG_ENABLE_SWIPE, true);
            mSixWeeksInCalendar = args.getBoolean(ARG_SIX_WEEKS, true);
            ArrayList<String> dates = args.getStringArrayList(ARG_SELECTED_DATES);
            if (dates != null) {
                for (String date : dates) {
                    DateTime day = new DateTime(date);
                    // The parsed day is rebuilt with zero time fields so it equals the cell
                    // DateTimes that getView compares against.
                    selectedDates.add(new DateTime(day.getYear(), day.getMonth(), day.getDay(), 0, 0, 0, 0));
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here so that mMonth and mYear are set before onCreateView calls
        // showMonth.
        retrieveInitialArgs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.calendar_view, container, false);
        mMonthTitleTextView = (TextView) view.findViewById(R.id.calendar_month_year_textview);
        mLeftArrowButton = (Button) view.findViewById(R.id.calendar_left_arrow);
        mRightArrowButton = (Button) view.findViewById(R.id.calendar_right_arrow);
        mLeftArrowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prevMonth();
            }
        });
        mRightArrowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextMonth();
            }
        });

        LinearLayout weekdayLayout = (LinearLayout) view.findViewById(R.id.calendar_weekday_layout);
        for (String weekday : WEEKDAYS) {
            TextView weekdayText = (TextView) inflater.inflate(R.layout.caldroid_weekday_textview, weekdayLayout, false);
            weekdayText.setText(weekday);
            weekdayLayout.addView(weekdayText);
        }

        // The adapter is attached before showMonth runs, so the refreshView inside showMonth
        // redraws the grid.
        mDateGridView = (GridView) view.findViewById(R.id.calendar_gridview);
        mDateGridAdapter = new DateGridAdapter(inflater);
        mDateGridView.setAdapter(mDateGridAdapter);
        mDateGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mCaldroidListener != null) {
                    // position indexes mDatesInMonth, the same list that supplies the adapter's
                    // count. The listener receives local midnight of that day, and selection is
                    // left to the listener.
                    mCaldroidListener.onSelectDate(CalendarHelper.convertDateTimeToDate(mDatesInMonth.get(position)), view);
                }
            }
        });
        mDateGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (mCaldroidListener != null) {
                    mCaldroidListener.onLongClickDate(CalendarHelper.convertDateTimeToDate(mDatesInMonth.get(position)), view);
                }
                // Returning true consumes the long press, so the same touch does not also fire
                // onItemClick.
                return true;
            }
        });

        if (mEnableSwipe) {
            // Swipe handling is set up only when enableSwipe was on as the view was created.
            final GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    if (e1 == null || e2 == null) {
                        return false;
                    }
                    float dx = e2.getX() - e1.getX();
                    float dy = e2.getY() - e1.getY();
                    // A fling counts only if it is mostly horizontal (dx more than twice dy) and
                    // longer than a fifth of the grid width; a 500px grid needs over 100px. A
                    // leftward fling (dx < 0) shows the next month.
                    if (Math.abs(dx) > Math.abs(dy) * 2 && Math.abs(dx) > mDateGridView.getWidth() / 5f) {
                        if (dx < 0) {
                            nextMonth();
                        } else {
                            prevMonth();
                        }
                        return true;
                    }
                    return false;
                }
            });
            mDateGridView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // When the detector returns false, the GridView still handles the touch
                    // itself, so taps keep reaching the item listeners.
                    return gestureDetector.onTouchEvent(event);
                }
            });
        }

        // showMonth writes to mMonthTitleTextView, so it can only run after the views are found.
        // It also sends onChangeMonth before onCaldroidViewCreated.
        showMonth(mMonth, mYear);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mCaldroidListener != null) {
            mCaldroidListener.onCaldroidViewCreated();
        }
    }

    private void prevMonth() {
        if (mMonth == 1) {
            // Going back from January moves to December of the previous year.
            showMonth(12, mYear - 1);
        } else {
            showMonth(mMonth - 1, mYear);
        }
    }

    private void nextMonth() {
        if (mMonth == 12) {
            // Going forward from December moves to January of the next year.
            showMonth(1, mYear + 1);
        } else {
            showMonth(mMonth + 1, mYear);
        }
    }

    private void showMonth(int month, int year) {
        mMonth = month;
        mYear = year;
        // mMonth and mYear are updated before refreshView so that the adapter's in-month test uses
        // the new month, and the listener then sees the state already changed.
        mDatesInMonth = CalendarHelper.getFullWeeks(month, year, mSixWeeksInCalendar);
        mMonthTitleTextView.setText(year + "年" + month + "月");
        refreshView();
        if (mCaldroidListener != null) {
            mCaldroidListener.onChangeMonth(month, year);
        }
    }

    /**
     * 日期格子
     */
    private class DateGridAdapter extends BaseAdapter {

        private final LayoutInflater mInflater;

        DateGridAdapter(LayoutInflater inflater) {
            mInflater = inflater;
        }

        @Override
        public int getCount() {
            return mDatesInMonth.size();
        }

        @Override
        public DateTime getItem(int position) {
            return mDatesInMonth.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are recycled, so every styling branch below resets typeface, background and
            // text color; otherwise a reused cell would keep its old look.
            TextView cell = (TextView) convertView;
            if (cell == null) {
                cell = (TextView) mInflater.inflate(R.layout.caldroid_normal_date_cell, parent, false);
            }
            DateTime dateTime = getItem(position);
            cell.setText(String.valueOf(dateTime.getDay()));

            // Only the month is compared. Leading and trailing days from neighbouring months
            // always have a different month number, so they are greyed.
            boolean inMonth = dateTime.getMonth() == mMonth;
            // Today is taken in the default time zone on every draw, so the bold cell moves
            // correctly after midnight.
            boolean today = dateTime.isSameDayAs(DateTime.today(java.util.TimeZone.getDefault()));
            // Relies on DateTime equality, so selected dates must carry the same zero time fields
            // as the grid dates.
            boolean selected = selectedDates.contains(dateTime);

            cell.setTypeface(null, today ? Typeface.BOLD : Typeface.NORMAL);
            if (selected) {
                if (selectedBackgroundDrawable != -1) {
                    cell.setBackgroundResource(selectedBackgroundDrawable);
                } else {
                    cell.setBackgroundColor(DEFAULT_SELECTED_BACKGROUND);
                }
                cell.setTextColor(Color.WHITE);
            } else {
                cell.setBackgroundColor(Color.WHITE);
                cell.setTextColor(inMonth ? TEXT_COLOR_NORMAL : TEXT_COLOR_OTHER_MONTH);
            }
            cell.setSelected(selected);
            return cell;
        }
    }

    /**
     * 日期格子的 GridView, 总是显示全部的行(放在 ScrollView 里也不折叠)
     */
    public static class DateGridView extends GridView {

        public DateGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // An AT_MOST spec with a huge size makes the GridView report the full height of all
            // its rows. The size is shifted right by 2 because a MeasureSpec keeps its mode in the
            // top two bits.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        }
    }
}
