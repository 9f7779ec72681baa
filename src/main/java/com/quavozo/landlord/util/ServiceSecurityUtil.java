package com.quavozo.landlord.util;

import android.view.View;
import android.widget.ImageView;

import com.quavozo.landlord.api.impl.ServiceDetailApi;
import com.quavozo.landlord.api.impl.entity.House;
import com.quavozo.landlord.api.impl.entity.Picture;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import support.vx.imageloader.ImageLoader;
import support.vx.util.EmptyUtil;

/**
 * Display helpers for deposit-guarantee service details. Money fields arrive as strings, as the
 * tenant entered them in SecurityAloneActivity: mortgage is the "押" count, pay the months paid at
 * a time ("付"), firstYearRent and secondYearRent the monthly rent of each year; the first payment
 * is deposit × mortgage + firstYearRent × pay there. Any exception yields null.
 */
public class ServiceSecurityUtil {

    /**
     * Parses only the leading "yyyy-MM-dd" of the text. Anything after it, such as a time, is
     * ignored.
     */
    private static final SimpleDateFormat PARSE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    private static final SimpleDateFormat DISPLAY_FORMAT = new SimpleDateFormat("yyyy.MM.dd");

    /**
     * Joins non-empty location parts with "-". A null house or all-empty parts gives null.
     */
    public static String getTitle(ServiceDetailApi.ServiceDetailSecurity item) {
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
                // substring(1) drops the leading "-". On an empty builder it throws, and the catch
                // returns null.
                return sb.substring(1);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Joins the non-empty landlord name and mobile with a space; both empty gives null.
     */
    public static String getOwnerNameAndPhone(ServiceDetailApi.ServiceDetailSecurity item) {
        try {
            StringBuilder sb = new StringBuilder();
            if (!EmptyUtil.isEmpty(item.landlord)) {
                sb.append(" ").append(item.landlord);
            }
            if (!EmptyUtil.isEmpty(item.landlordMobile)) {
                sb.append(" ").append(item.landlordMobile);
            }
            // Each present part carries a leading space, which substring(1) removes for the first
            // one. With neither part the builder is empty, the call throws and the result is null.
            return sb.substring(1);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Uses the shared formatDate, so a null or unparsable createTime gives null.
     */
    public static String getOpenTime(ServiceDetailApi.ServiceDetailSecurity item) {
        return formatDate(item.createTime);
    }

    public static String getStartDate(ServiceDetailApi.ServiceDetailSecurity item) {
        return formatDate(item.startDate);
    }

    public static String getEndDate(ServiceDetailApi.ServiceDetailSecurity item) {
        return formatDate(item.endDate);
    }

    /**
     * 月租金, e.g. "3000" gives "3000元/月"
     */
    public static String getRentPrice(ServiceDetailApi.ServiceDetailSecurity item) {
        try {
            if (!EmptyUtil.isEmpty(item.rentPrice)) {
                return item.rentPrice + "元/月";
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 押金, e.g. "2000" gives "2000元"
     */
    public static String getDeposit(ServiceDetailApi.ServiceDetailSecurity item) {
        try {
            if (!EmptyUtil.isEmpty(item.deposit)) {
                return item.deposit + "元";
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 交租周期, e.g. pay "3" gives "每3个月"
     */
    public static String getPayInterval(ServiceDetailApi.ServiceDetailSecurity item) {
        try {
            if (!EmptyUtil.isEmpty(item.pay)) {
                return "每" + item.pay + "个月";
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 押付方式, e.g. mortgage "1" and pay "3" give "押1付3"
     */
    public static String getPayType(ServiceDetailApi.ServiceDetailSecurity item) {
        try {
            // Both parts are required. Either one empty gives null rather than a half-filled text.
            if (!EmptyUtil.isEmpty(item.mortgage) && !EmptyUtil.isEmpty(item.pay)) {
                return "押" + item.mortgage + "付" + item.pay;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 约定的交租日, e.g. payDay "5" gives "每月5日"
     */
    public static String getRentDateP(ServiceDetailApi.ServiceDetailSecurity item) {
        try {
            if (!EmptyUtil.isEmpty(item.payDay)) {
                return "每月" + item.payDay + "日";
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 第一年每期租金: firstYearRent × pay, e.g. 3000 and 3 give "9000元"
     */
    public static String getRentPriceP(ServiceDetailApi.ServiceDetailSecurity item) {
        return getPeriodRent(item.firstYearRent, item.pay);
    }

    /**
     * 第二年每期租金: secondYearRent × pay
     */
    public static String getRentPricePNextYear(ServiceDetailApi.ServiceDetailSecurity item) {
        return getPeriodRent(item.secondYearRent, item.pay);
    }

    /**
     * 首次付款: deposit × mortgage + firstYearRent × pay, e.g. 2000 × 1 + 3000 × 3 gives "11000元"
     */
    public static String getRentPriceFirst(ServiceDetailApi.ServiceDetailSecurity item) {
        try {
            // All four fields are trimmed and parsed. If any one is null, empty or not a number,
            // the whole result is null rather than a partial sum.
            int sum = Integer.parseInt(item.deposit.trim()) * Integer.parseInt(item.mortgage.trim())
                    + Integer.parseInt(item.firstYearRent.trim()) * Integer.parseInt(item.pay.trim());
            return sum + "元";
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 距租期结束的天数, counted in whole local days from today to endDate: "距租期结束还有N天", or
     * "租期已结束" once endDate has passed.
     */
    public static String getTimeTip(ServiceDetailApi.ServiceDetailSecurity item) {
        try {
            // endDate must start with "yyyy-MM-dd"; otherwise the result is null. The parsed value
            // is local midnight of that day.
            Date end = PARSE_FORMAT.parse(item.endDate);
            // today is set to local midnight so that both ends are day starts and the difference
            // is a whole number of days.
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            // Rounding rather than truncating keeps a day that is 23 or 25 hours long across a
            // daylight-saving change counted as one day. An endDate of today gives 0 and still
            // shows the remaining-days text. The ended text appears only from the next day on.
            long days = Math.round((end.getTime() - today.getTimeInMillis()) / (24 * 60 * 60 * 1000.0));
            if (days < 0) {
                return "租期已结束";
            }
            return "距租期结束还有" + days + "天";
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Shows the first two pictures of the service (contract and payment proof); an image view
     * without a picture is hidden.
     */
    public static void showImages(ServiceDetailApi.ServiceDetailSecurity item, ImageView image1, ImageView image2) {
        // Pictures fill the views by position. A null list, a missing index or an empty url hides
        // that view. Every view is set to VISIBLE or GONE on each call, so nothing shown for an
        // earlier item stays visible.
        ImageView[] images = {image1, image2};
        List<Picture> pictures = item.pictureList;
        for (int i = 0; i < images.length; i++) {
            Picture picture = (pictures != null && i < pictures.size()) ? pictures.get(i) : null;
            if (picture != null && !EmptyUtil.isEmpty(picture.url)) {
                images[i].setVisibility(View.VISIBLE);
                ImageLoader.display(picture.url, images[i]);
            } else {
                images[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shared by the open, start and end dates. A null or unparsable date gives null.
     */
    private static String formatDate(String date) {
        String retVal = null;
        try {
            retVal = DISPLAY_FORMAT.format(PARSE_FORMAT.parse(date));
        } catch (Exception e) {
        }
        return retVal;
    }

    /**
     * Both values are trimmed before parsing, e.g. "3000" and " 3" give "9000元". A null, empty or
     * non-numeric value gives null.
     */
    private static String getPeriodRent(String monthRent, String pay) {
        try {
            int rent = Integer.parseInt(monthRent.trim()) * Integer.parseInt(pay.trim());
            return rent + "元";
        } catch (Exception e) {
        }
        return null;
    }

}
