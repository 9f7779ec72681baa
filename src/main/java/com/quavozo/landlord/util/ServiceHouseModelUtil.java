/*
 * Turns one house-model service detail record into display strings: a house title, dotted creation
 * date, total and elapsed day counts, house status and the model's number, name, height,
 * measurements and picture URLs. getModelDates parses the raw modelDates once and stores the
 * distinct dates in the record's _modelDates field; both day counts read that stored list, so
 * whichever runs first does the parsing. Getters return null instead of throwing on missing or
 * malformed data, except getModelDates, which throws only on a null record.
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

public class ServiceHouseModelUtil {

    private static final SimpleDateFormat PARSE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    private static final SimpleDateFormat DISPLAY_FORMAT = new SimpleDateFormat("yyyy.MM.dd");

    /**
     * Dash-joins city, business area, village and address where non-empty; null with no house or
     * no parts.
     */
    public static String getTitle(ServiceDetailApi.ServiceDetailHouseModel item) {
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

    public static String getOpenTime(ServiceDetailApi.ServiceDetailHouseModel item) {
        String retVal = null;
        try {
            // Dotted form of the leading year-month-day in createTime; null if missing or
            // unreadable.
            retVal = DISPLAY_FORMAT.format(PARSE_FORMAT.parse(item.createTime));
        } catch (Exception e) {
        }
        return retVal;
    }

    public static String getDayTotalCount(ServiceDetailApi.ServiceDetailHouseModel item) {
        String retVal = null;
        try {
            // Counts distinct parsed dates rather than raw entries, so two equal strings count as
            // one day; no dates gives 0天, and only a null record gives null.
            List<Date> dates = getModelDates(item);
            retVal = dates.size() + "天";
        } catch (Exception e) {
        }
        return retVal;
    }

    public static List<Date> getModelDates(ServiceDetailApi.ServiceDetailHouseModel item) {
        // Parsing happens only while _modelDates is null; a stored empty list is returned without
        // reading modelDates again.
        if (item._modelDates == null) {
            List<Date> result = new ArrayList<Date>();
            try {
                List<String> adsDates = item.modelDates;
                if (!EmptyUtil.isEmpty(adsDates)) {
                    // Equal dates are skipped, keeping first-seen order. A parse failure ends the
                    // loop, and the dates read before it are still stored for all later calls.
                    for (String adsDate : adsDates) {
                        Date date = PARSE_FORMAT.parse(adsDate);
                        if (!result.contains(date)) {
                            result.add(date);
                        }
                    }
                }
            } catch (Exception e) {
            }
            item._modelDates = result;
        }
        return item._modelDates;
    }

    public static String getDayUsedCount(ServiceDetailApi.ServiceDetailHouseModel item) {
        String retVal = null;
        try {
            List<Date> dates = getModelDates(item);
            int days = 0;
            // Each date parses to midnight in the default time zone, so a date counts once the
            // current moment is past that midnight: entries for yesterday, today and tomorrow give
            // 2天, since today's entry is already before now.
            Date today = new Date();
            for (Date date : dates) {
                if (date.before(today)) {
                    days++;
                }
            }
            retVal = days + "天";
        } catch (Exception e) {
        }
        return retVal;
    }

    public static String getStatusText(ServiceDetailApi.ServiceDetailHouseModel item) {
        String retVal = null;
        try {
            // Delegates to HouseUtil.getStatus; null if it or the record access throws.
            retVal = HouseUtil.getStatus(item.houseInfo);
        } catch (Exception e) {
        }
        return retVal;
    }

    public static String getHouseModelNumber(ServiceDetailApi.ServiceDetailHouseModel item) {
        try {
            // A null modelInfo throws into the catch and gives null; otherwise a non-empty number
            // gets the 号 suffix.
            String num = item.modelInfo.num;
            if (!EmptyUtil.isEmpty(num)) {
                return num + "号";
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static String getHouseModelName(ServiceDetailApi.ServiceDetailHouseModel item) {
        String retVal = null;
        try {
            retVal = item.modelInfo.modelName;
        } catch (Exception e) {
        }
        return retVal;
    }

    public static String getHouseModelHeight(ServiceDetailApi.ServiceDetailHouseModel item) {
        try {
            // Height text is shown with a CM suffix as given; empty or unreachable gives null.
            String modelHeight = item.modelInfo.modelHeight;
            if (!EmptyUtil.isEmpty(modelHeight)) {
                return modelHeight + "CM";
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static String getHouseModelBwh(ServiceDetailApi.ServiceDetailHouseModel item) {
        String retVal = null;
        try {
            retVal = item.modelInfo.bwh;
        } catch (Exception e) {
        }
        return retVal;
    }

    public static List<String> getHouseModelPictures(ServiceDetailApi.ServiceDetailHouseModel item) {
        List<String> retVal = null;
        try {
            // Created before modelInfo is read: a null pictureList gives an empty list, but a null
            // modelInfo or a null element makes the catch return null instead of the partial list.
            // Empty urls are skipped.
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
