package com.quavozo.landlord.util;

import com.quavozo.landlord.api.impl.ServiceDetailApi;
import com.quavozo.landlord.api.impl.entity.House;

import java.text.SimpleDateFormat;

import support.vx.util.EmptyUtil;

/**
 * Display helpers for landlord-secretary service details. The open time and the state are the
 * service's own createTime and state.
 */
public class ServiceSecretaryUtil {

    /**
     * Reads the leading "yyyy-MM-dd" of createTime; any time after it is ignored.
     */
    private static final SimpleDateFormat PARSE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    private static final SimpleDateFormat DISPLAY_FORMAT = new SimpleDateFormat("yyyy.MM.dd");

    /**
     * Returns createTime as "yyyy.MM.dd"; a null item, a null createTime or a text that does not
     * start with "yyyy-MM-dd" gives null.
     */
    public static String getOpenTimeSecretary(ServiceDetailApi.ServiceDetailSecretary item) {
        String retVal = null;
        try {
            retVal = DISPLAY_FORMAT.format(PARSE_FORMAT.parse(item.createTime));
        } catch (Exception e) {
        }
        return retVal;
    }

    /**
     * Joins the non-empty parts in the order city, business area, village, address with "-". A
     * null house gives null.
     */
    public static String getTitleSecretary(ServiceDetailApi.ServiceDetailSecretary item) {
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
                // Each part is appended with a leading "-", and substring(1) drops the first one.
                // With no part set, the builder is empty, substring(1) throws and the method
                // returns null.
                return sb.substring(1);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Maps state codes "0" to "4" to the same labels as the plat service. Any other value or an
     * empty value returns null.
     */
    public static String getHouseStateSecretary(ServiceDetailApi.ServiceDetailSecretary item) {
        try {
            // A null item throws here and is caught. Codes must match exactly, so " 2" with a
            // space gives null.
            if (!EmptyUtil.isEmpty(item.state)) {
                if (item.state.equals("0")) {//未生效
                    return "未生效";
                } else if (item.state.equals("2")) {//已生效
                    return "已生效";
                } else if (item.state.equals("1")) {//已分配
                    return "已分配";
                } else if (item.state.equals("3")) {//已成交
                    return "已成交";
                } else if (item.state.equals("4")) {//已关闭
                    return "已关闭";
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

}
