/*
 * Turns one platform service detail record into display strings, reading everything from its
 * house: a creation date, a dash-joined location title and a label for the house state. Each
 * static getter returns null rather than throwing when the house or a field is missing or
 * malformed.
 */
package com.quavozo.landlord.util;

import com.quavozo.landlord.api.impl.ServiceDetailApi;
import com.quavozo.landlord.api.impl.entity.House;

import java.text.SimpleDateFormat;

import support.vx.util.EmptyUtil;

public class ServicePlatUtil {

    private static final SimpleDateFormat PARSE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    private static final SimpleDateFormat DISPLAY_FORMAT = new SimpleDateFormat("yyyy.MM.dd");

    public static String getOpenTimePlat(ServiceDetailApi.ServiceDetailPlat item) {
        String retVal = null;
        try {
            // Unlike the date-only parsers in the other service utils, this one needs the house's
            // createTime to start with a date followed by hours and minutes, so a date-only value
            // fails to parse and gives null. The time is dropped on output, leaving the dotted
            // date.
            retVal = DISPLAY_FORMAT.format(PARSE_FORMAT.parse(item.houseInfo.createTime));
        } catch (Exception e) {
        }
        return retVal;
    }


    /**
     * Non-empty location parts joined by dashes; null with no house or no parts.
     */
    public static String getTitlePlat(ServiceDetailApi.ServiceDetailPlat item) {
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

    public static String getHouseStatePlat(ServiceDetailApi.ServiceDetailPlat item) {
        try {
            // Only the codes 0 to 4 have labels; any other value, an empty state or a null house
            // gives null.
            if (!EmptyUtil.isEmpty(item.houseInfo.state)) {
                if (item.houseInfo.state.equals("0")) {//未生效
                    return "未生效";
                } else if (item.houseInfo.state.equals("2")) {//已生效
                    return "已生效";
                } else if (item.houseInfo.state.equals("1")) {//已分配
                    return "已分配";
                } else if (item.houseInfo.state.equals("3")) {//已成交
                    return "已成交";
                } else if (item.houseInfo.state.equals("4")) {//已关闭
                    return "已关闭";
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

}
