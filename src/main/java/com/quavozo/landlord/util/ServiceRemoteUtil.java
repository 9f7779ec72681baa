/*
 * Turns one remote service detail record into display strings: a dash-joined house title, a dotted
 * creation date, and total and used counts with the 次 suffix. Each static getter reads only the
 * record passed in and returns null rather than throwing on missing or malformed data.
 */
package com.quavozo.landlord.util;

import com.quavozo.landlord.api.impl.ServiceDetailApi;
import com.quavozo.landlord.api.impl.entity.House;

import java.text.SimpleDateFormat;

import support.vx.util.EmptyUtil;

public class ServiceRemoteUtil {

    private static final SimpleDateFormat PARSE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    private static final SimpleDateFormat DISPLAY_FORMAT = new SimpleDateFormat("yyyy.MM.dd");

    /**
     * Empty location parts are skipped and the leading dash removed; null with no house or no
     * parts.
     */
    public static String getTitle(ServiceDetailApi.ServiceDetailRemote item) {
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

    public static String getOpenTime(ServiceDetailApi.ServiceDetailRemote item) {
        String retVal = null;
        try {
            // createTime must begin with a dashed year-month-day date; the result uses dots, or is
            // null if parsing fails.
            retVal = DISPLAY_FORMAT.format(PARSE_FORMAT.parse(item.createTime));
        } catch (Exception e) {
        }
        return retVal;
    }

    public static String getTotalCount(ServiceDetailApi.ServiceDetailRemote item) {
        try {
            // Empty quantity or a null record gives null, so the suffix is never shown alone.
            if (!EmptyUtil.isEmpty(item.quantity)) {
                return item.quantity + "次";
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static String getUsedCount(ServiceDetailApi.ServiceDetailRemote item) {
        try {
            // Same rule for useCnt: null when empty, otherwise the value followed by 次.
            if (!EmptyUtil.isEmpty(item.useCnt)) {
                return item.useCnt + "次";
            }
        } catch (Exception e) {
        }
        return null;
    }

}
