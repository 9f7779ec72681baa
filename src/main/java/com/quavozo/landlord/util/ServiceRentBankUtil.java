/*
 * Turns one rent-bank service detail record into display strings: a house title and creation date,
 * several money amounts formatted to two decimals with the 元 suffix, a house listing label, a
 * deposit state label and a sentence giving the days left before the deposit end date. Money
 * values come from the record's top level or from its depositInfo, are parsed as float and
 * formatted independently, so one bad field does not affect the others. All getters catch their
 * own exceptions; the day sentence is always returned, falling back to zero days.
 */
package com.quavozo.landlord.util;

import com.quavozo.landlord.api.impl.ServiceDetailApi;
import com.quavozo.landlord.api.impl.entity.House;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import support.vx.util.EmptyUtil;

public class ServiceRentBankUtil {
    private static final SimpleDateFormat PARSE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private static final SimpleDateFormat DISPLAY_FORMAT = new SimpleDateFormat("yyyy.MM.dd");

    private static final SimpleDateFormat DATE_TIME_MILLIS_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");

    private static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    public static String getOpenTime(ServiceDetailApi.ServiceDetailRentBank item) {
        String retVal = null;
        try {
            // The house's createTime must include hours and minutes after the date; date-only
            // values fail to parse and give null.
            retVal = DISPLAY_FORMAT.format(PARSE_FORMAT.parse(item.houseInfo.createTime));
        } catch (Exception e) {
        }
        return retVal;
    }


    /**
     * Location parts joined by dashes with empties skipped; null with no house or no parts.
     */
    public static String getTitle(ServiceDetailApi.ServiceDetailRentBank item) {
        try {
            House house = item.houseInfo;
            if (house != null) {
                StringBuilder sb = new StringBuilder();
                if (!EmptyUtil.isEmpty(house.cityName)) {
                    sb.append("-").append(house.cityName);
                }
                if (!EmptyUtil.isEmpty(house.businessName)) {
                    sb.append("-").append(house.businessName);
                }
                if (!EmptyUtil.isEmpty(house.villageName)) {
                    sb.append("-").append(house.villageName);
                }
                if (!EmptyUtil.isEmpty(house.address)) {
                    sb.append("-").append(house.address);
                }
                return sb.substring(1);
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static String getInMoney(ServiceDetailApi.ServiceDetailRentBank item) {
        try {
            // income is parsed as a float and printed with two decimals, so 12.5 becomes 12.50元;
            // an empty or non-numeric value gives null.
            if (!EmptyUtil.isEmpty(item.income)) {
                float price = Float.valueOf(item.income);
                return String.format("%.2f元", price);
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static String getEndTimeInfo(ServiceDetailApi.ServiceDetailRentBank item) {
        int intervalDay = 0;
        try {
            // Rebuilds the current time from calendar fields without zero padding and parses it
            // back; the formatter accepts single-digit fields, and the round trip drops the
            // milliseconds of now.
            Calendar calendar = Calendar.getInstance();
            int cyear = calendar.get(Calendar.YEAR);  //获取年
            // Calendar.MONTH counts from zero, so one is added before the month goes into the
            // text.
            int cmouth = calendar.get(Calendar.MONTH) + 1;  //获取月
            int cday = calendar.get(Calendar.DAY_OF_MONTH);  //获取日
            int chour = calendar.get(Calendar.HOUR_OF_DAY);  //获取时
            int cminute = calendar.get(Calendar.MINUTE);  //获取分
            int csecond = calendar.get(Calendar.SECOND);
            String nowDate = "" + cyear + "-" + cmouth + "-" + cday + " " + chour + ":" + cminute + ":" + csecond;
            if (!EmptyUtil.isEmpty(item.depositInfo.endDate)) {
                // endDate holds epoch milliseconds
                String endTimeMillis = item.depositInfo.endDate;
                Date cDate = DATE_TIME_FORMAT.parse(nowDate);
                long currentTime = cDate.getTime();
                // The remaining milliseconds are divided by the milliseconds in a day, and integer
                // division truncates toward zero: 1.9 days left gives 1, and an end date already
                // passed gives zero or a negative count.
                long currentTimeMillis = Long.parseLong(endTimeMillis) - currentTime;
                currentTimeMillis = currentTimeMillis / (1000 * 60 * 60 * 24);
                System.out.println(currentTimeMillis + "--");
                // The count goes through its decimal text into an int; a value beyond int range
                // throws and intervalDay stays 0, as it does when endDate is empty, depositInfo is
                // null or endDate is not a number.
                intervalDay = Integer.parseInt(currentTimeMillis + "");


            }
        } catch (Exception e) {
        }
        return "您要在" + intervalDay + "天之内退还租户押金，才能拿到收益";
    }

    public static String getPayInterval(ServiceDetailApi.ServiceDetailRentBank item) {
        try {
            // Formats depositInfo.deposit to two decimals with 元; an empty or unparsable value, or
            // a null depositInfo, gives null.
            if (!EmptyUtil.isEmpty(item.depositInfo.deposit)) {
                float price = Float.valueOf(item.depositInfo.deposit);
                return String.format("%.2f元", price);
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static String getRentMoney(ServiceDetailApi.ServiceDetailRentBank item) {
        try {
            // Same two-decimal format for depositInfo.recivedMoney.
            if (!EmptyUtil.isEmpty(item.depositInfo.recivedMoney)) {
                float price = Float.valueOf(item.depositInfo.recivedMoney);
                return String.format("%.2f元", price);
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static String getAccountMoney(ServiceDetailApi.ServiceDetailRentBank item) {
        try {
            // Same format for depositInfo.accountMoney; null when empty or unreadable.
            if (!EmptyUtil.isEmpty(item.depositInfo.accountMoney)) {
                float price = Float.valueOf(item.depositInfo.accountMoney);
                return String.format("%.2f元", price);
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static String getpreMoney(ServiceDetailApi.ServiceDetailRentBank item) {
        try {
            // preDayIncome sits on the record itself rather than in depositInfo; same two-decimal
            // 元 format.
            if (!EmptyUtil.isEmpty(item.preDayIncome)) {
                float price = Float.valueOf(item.preDayIncome);
                return String.format("%.2f元", price);
            }
        } catch (Exception e) {
        }
        return null;
    }


    public static String getHouseState(ServiceDetailApi.ServiceDetailRentBank item) {
        try {
            // Only 0 gives 未上架; any other non-empty state, even one that is not a known code,
            // gives 上架, and an empty state gives null.
            if (!EmptyUtil.isEmpty(item.houseInfo.state)) {
                return item.houseInfo.state.equals("0") ? "未上架" : "上架";
            }
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * depositState "5", "7" or "9" shows the expired label. Any other non-empty value shows the rented
     * label, and an empty value returns null.
     */
    public static String getState(ServiceDetailApi.ServiceDetailRentBank item) {
        // A null record throws in the check below and the catch returns null.
        try {
            if (!EmptyUtil.isEmpty(item.depositState)) {
                return (item.depositState.equals("5") || item.depositState.equals("7") || item.depositState.equals("9")) ? "租期已到期" : "已出租";
            }
        } catch (Exception e) {
        }
        return null;
    }

}
