/*
 * Formats a signing-witness service detail for display. It joins the house's location parts into
 * one dash-separated title, rewrites the yyyy-MM-dd creation date as yyyy.MM.dd, and maps the
 * numeric recommendState to a status label. Each method catches every exception and returns null,
 * and all calls share the two static date formats.
 */
package com.quavozo.landlord.util;

import com.quavozo.landlord.api.impl.ServiceDetailApi;
import com.quavozo.landlord.api.impl.entity.House;

import java.text.SimpleDateFormat;

import support.vx.util.EmptyUtil;

/**
 * Display helpers for signing-witness service details. Any exception yields null.
 */
public class ServiceSignUtil {

    private static final SimpleDateFormat PARSE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    private static final SimpleDateFormat DISPLAY_FORMAT = new SimpleDateFormat("yyyy.MM.dd");

    /**
     * Every non-empty part gets a leading "-", and substring(1) removes the first one, so city "A"
     * and address "B" give "A-B". If all four parts are empty, substring(1) throws on the empty
     * builder and the catch returns null, the same result as a null houseInfo.
     */
    public static String getTitle(ServiceDetailApi.ServiceDetailSign item) {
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

    public static String getOpenTime(ServiceDetailApi.ServiceDetailSign item) {
        String retVal = null;
        try {
            // A createTime that fails to parse leaves retVal null, so the caller gets null instead
            // of a partial date.
            retVal = DISPLAY_FORMAT.format(PARSE_FORMAT.parse(item.createTime));
        } catch (Exception e) {
        }
        return retVal;
    }

    /**
     * Same recommendState codes as the bargain service: 11, 13, 23 and 24 get their own labels,
     * any other integer the default label, a null or non-numeric state null.
     */
    public static String getStatusText(ServiceDetailApi.ServiceDetailSign item) {
        String retVal = null;
        try {
            int state = Integer.valueOf(item.recommendState);
            switch (state) {
                case 11:
                    retVal = "待审核";
                    break;
                case 13:
                    retVal = "审核驳回";
                    break;
                case 23:
                    retVal = "交易成功";
                    break;
                case 24:
                    retVal = "交易失败";
                    break;
                default:
                    retVal = "处理中";
                    break;
            }
        } catch (Exception e) {
        }
        return retVal;
    }

}
