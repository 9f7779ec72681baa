/*
 * Turns one advertising service detail record into display strings for its house title, creation
 * date, booked ad dates, house status and the model's number, name, height, measurements and
 * picture URLs. getAdsDates parses the raw date strings once and stores the result in the record's
 * _adsDates field, which getAdsDate then formats, and later calls reuse that stored list. Every
 * getter returns null instead of throwing when data is missing or malformed, except getAdsDates,
 * which throws only on a null record.
 */
package com.quavozo.landlord.util;

import com.quavozo.landlord.api.impl.ServiceDetailApi;
import com.quavozo.landlord.api.impl.entity.House;
import com.quavozo.landlord.api.impl.entity.Picture;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import support.vx.util.EmptyUtil;

public class ServiceAdsUtil {

    private static final SimpleDateFormat PARSE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    private static final SimpleDateFormat DISPLAY_FORMAT = new SimpleDateFormat("yyyy.MM.dd");

    private static final SimpleDateFormat SHORT_DISPLAY_FORMAT = new SimpleDateFormat("MM.dd");

    /**
     * Joins city, business area, village and address with dashes, skipping empty ones; null when
     * there is no house or no non-empty part, since substring(1) then fails.
     */
    public static String getTitle(ServiceDetailApi.ServiceDetailAds item) {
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

    public static String getOpenTime(ServiceDetailApi.ServiceDetailAds item) {
        String retVal = null;
        try {
            // Rewrites createTime from dashed year-month-day to the dotted form; a missing or
            // unparsable value gives null.
            retVal = DISPLAY_FORMAT.format(PARSE_FORMAT.parse(item.createTime));
        } catch (Exception e) {
        }
        return retVal;
    }

    public static String getAdsDate(ServiceDetailApi.ServiceDetailAds item) {
        try {
            // Each distinct date is shown as month.day and separated by single spaces, so three
            // dates give three space-separated tokens; no dates gives null rather than an empty
            // string.
            List<Date> dates = getAdsDates(item);
            if (!EmptyUtil.isEmpty(dates)) {
                StringBuilder sb = new StringBuilder();
                for (Date date : dates) {
                    sb.append(" ").append(SHORT_DISPLAY_FORMAT.format(date));
                }
                return sb.substring(1);
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static List<Date> getAdsDates(ServiceDetailApi.ServiceDetailAds item) {
        // The null check, not emptiness, decides whether to parse, so an empty list stored on a
        // previous call is returned as is and the raw adsDates are not read again.
        if (item._adsDates == null) {
            List<Date> result = new ArrayList<Date>();
            try {
                List<String> adsDates = item.adsDates;
                if (!EmptyUtil.isEmpty(adsDates)) {
                    // Duplicates are dropped by Date equality, keeping first-seen order. If one
                    // entry fails to parse, the loop stops there and the dates parsed so far are
                    // still stored and returned from then on.
                    for (String adsDate : adsDates) {
                        Date date = PARSE_FORMAT.parse(adsDate);
                        if (!result.contains(date)) {
                            result.add(date);
                        }
                    }
                }
            } catch (Exception e) {
            }
            // Stored on the record, so the parsed list lives as long as the record and later
            // changes to adsDates are not seen.
            item._adsDates = result;
        }
        return item._adsDates;
    }

    public static String getStatusText(ServiceDetailApi.ServiceDetailAds item) {
        String retVal = null;
        try {
            // Delegates to HouseUtil.getStatus; any exception from it or a null record gives null.
            retVal = HouseUtil.getStatus(item.houseInfo);
        } catch (Exception e) {
        }
        return retVal;
    }

    public static String getHouseModelNumber(ServiceDetailApi.ServiceDetailAds item) {
        try {
            // A null modelInfo throws here and falls to the catch, giving null; a non-empty number
            // gets the 号 suffix.
            String num = item.modelInfo.num;
            if (!EmptyUtil.isEmpty(num)) {
                return num + "号";
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static String getHouseModelName(ServiceDetailApi.ServiceDetailAds item) {
        String retVal = null;
        try {
            retVal = item.modelInfo.modelName;
        } catch (Exception e) {
        }
        return retVal;
    }

    public static String getHouseModelHeight(ServiceDetailApi.ServiceDetailAds item) {
        try {
            String modelHeight = item.modelInfo.modelHeight;
            // Appends CM to the height text as given, without checking that it is numeric.
            if (!EmptyUtil.isEmpty(modelHeight)) {
                return modelHeight + "CM";
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static String getHouseModelBwh(ServiceDetailApi.ServiceDetailAds item) {
        String retVal = null;
        try {
            // Raw bwh text, or null when modelInfo is null.
            retVal = item.modelInfo.bwh;
        } catch (Exception e) {
        }
        return retVal;
    }

    public static List<String> getHouseModelPictures(ServiceDetailApi.ServiceDetailAds item) {
        List<String> retVal = null;
        try {
            // The list is created before modelInfo is read, so a null pictureList gives an empty
            // list, while a null modelInfo or a null element in the list throws and the catch
            // replaces the partial list with null. Pictures whose url is empty are skipped.
            retVal = new ArrayList<String>();
            List<Picture> pictures = item.modelInfo.pictureList;
            if (pictures != null) {
                for (Picture picture : pictures) {
                    String url = picture.url;
                    if (!EmptyUtil.isEmpty(url)) {
                        retVal.add(url);
                    }
                }
            }
        } catch (Exception e) {
            retVal = null;
        }
        return retVal;
    }

}
