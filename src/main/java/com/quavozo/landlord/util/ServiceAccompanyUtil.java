/*
 * Turns one accompany service detail record into display strings: a dash-joined location title
 * from its house, a reformatted creation date, and total and used counts with the 天 suffix. Every
 * getter is static, reads only the record passed in, and returns null instead of throwing when a
 * field is missing or malformed. Both date formats are single instances shared by all calls.
 */
package com.quavozo.landlord.util;

import com.quavozo.landlord.api.impl.ServiceDetailApi;
import com.quavozo.landlord.api.impl.entity.House;

import java.text.SimpleDateFormat;

import support.vx.util.EmptyUtil;

public class ServiceAccompanyUtil {

    private static final SimpleDateFormat PARSE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    private static final SimpleDateFormat DISPLAY_FORMAT = new SimpleDateFormat("yyyy.MM.dd");

    /**
     * Each non-empty part is prefixed with a dash and the leading dash is cut off, so city A and
     * address B with the middle parts empty give A-B. With no house or all four parts empty,
     * substring(1) on an empty builder throws and the catch yields null.
     */
    public static String getTitle(ServiceDetailApi.ServiceDetailAccompany item) {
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

    public static String getOpenTime(ServiceDetailApi.ServiceDetailAccompany item) {
        String retVal = null;
        try {
            // Reads createTime as year-month-day and rewrites it with dots. Parse reads from the
            // start and ignores trailing text, so a value with a time appended still works, while
            // a null or unreadable value yields null.
            retVal = DISPLAY_FORMAT.format(PARSE_FORMAT.parse(item.createTime));
        } catch (Exception e) {
        }
        return retVal;
    }

    public static String getDayTotalCount(ServiceDetailApi.ServiceDetailAccompany item) {
        try {
            // Empty quantity, or a null item through the catch, gives null rather than a bare
            // suffix.
            if (!EmptyUtil.isEmpty(item.quantity)) {
                return item.quantity + "天";
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static String getDayUsedCount(ServiceDetailApi.ServiceDetailAccompany item) {
        try {
            if (!EmptyUtil.isEmpty(item.useCnt)) {
                return item.useCnt + "天";
            }
        } catch (Exception e) {
        }
        return null;
    }

}
