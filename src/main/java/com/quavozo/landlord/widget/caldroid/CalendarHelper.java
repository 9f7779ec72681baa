/*
 * Converts between java.util.Date and date4j DateTime at day precision in the default time zone,
 * and lists the days that fill a month grid. Both conversions drop the time of day, so a round
 * trip returns local midnight of the same day.
 */
package com.quavozo.landlord.widget.caldroid;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import hirondelle.date4j.DateTime;

/**
 * Date 与 DateTime 之间的转换, 以及日历格子的日期
 */
public class CalendarHelper {

    /**
     * 取 date 所在的那一天(本地时区), 时分秒和纳秒为 0
     */
    public static DateTime convertDateToDateTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar months are 0-based and DateTime months are 1-based, hence the +1.
        return new DateTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0, 0);
    }

    /**
     * 返回 dateTime 那一天零点(本地时区)的 Date
     */
    public static Date convertDateTimeToDate(DateTime dateTime) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every time field, so the result is midnight; set() then takes the 0-based
        // month.
        calendar.clear();
        calendar.set(dateTime.getYear(), dateTime.getMonth() - 1, dateTime.getDay());
        return calendar.getTime();
    }

    /**
     * 一个月的日历格子: 从该月第一天所在的星期日开始, 到最后一天所在的星期六结束;
     * sixWeeks 为 true 时补足 6 周(42 天)
     *
     * @param month 1 到 12
     */
    static ArrayList<DateTime> getFullWeeks(int month, int year, boolean sixWeeks) {
        ArrayList<DateTime> dates = new ArrayList<DateTime>();
        DateTime firstDay = new DateTime(year, month, 1, 0, 0, 0, 0);
        DateTime lastDay = firstDay.plusDays(firstDay.getNumDaysInMonth() - 1);

        // date4j: 1 为星期日, 7 为星期六
        DateTime day = firstDay.minusDays(firstDay.getWeekDay() - 1);
        // For example, if the first day is a Wednesday (weekday 4) the grid starts 3 days earlier
        // on Sunday, and if the last day is a Friday (6) it ends 1 day later on Saturday.
        DateTime end = lastDay.plusDays(7 - lastDay.getWeekDay());
        while (day.lteq(end)) {
            dates.add(day);
            day = day.plusDays(1);
        }
        // Without padding the grid has 28, 35 or 42 days. With sixWeeks, a 35-day grid gets 7 more
        // days, and a 28-day February that starts on Sunday gets 14 more.
        while (sixWeeks && dates.size() < 42) {
            dates.add(day);
            day = day.plusDays(1);
        }
        return dates;
    }
}
