/*
 * Turns the raw string fields of a House record into display text: price, pay terms, room layout,
 * area, floor, location, check-in date, and feature or facility lists. Code fields become labels
 * through static maps that the static initializer builds once and that are only read afterwards.
 * Most methods wrap their work in a catch-all, so malformed or missing fields give an empty
 * string, an empty list or null instead of an exception. getHouseTitle and getMainHouseTitle build
 * a one-line summary by calling getTip9, getTip4 and getTip6 in turn.
 */
package com.quavozo.landlord.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.landlord.api.impl.ConstantValues;
import com.quavozo.landlord.api.impl.entity.House;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.util.EmptyUtil;

public class HouseUtil {

    /**
     * Feature codes mapped to labels, written as a JSON object. Gson parses strings leniently, so
     * the single-quoted names and values are accepted.
     */
    private static final String FEATURES_JSON = "{'55':'学区房', '48':'邻地铁', '61':'公交线路'}";
    /**
     * Holds the same three codes as FEATURE_IDS_2 and FEATURE_NAMES_2. getAllFeatures and getTip1
     * look up comma-separated feature codes here.
     */
    private static final Map<String, String> FEATURES;
    private static final Map<String, String> PAY_TYPES;
    private static final Map<String, String> RENOVATION_TYPES;
    private static final Map<String, String> BUILD_TYPES;
    /**
     * Keys are numeric codes held as strings. getFacilities looks them up without trimming.
     */
    private static final Map<String, String> FACILITIES;

    static {
        // The anonymous TypeToken subclass keeps the generic Map<String, String> type, so Gson
        // fills a string-to-string map instead of guessing value types.
        Type type = new TypeToken<Map<String, String>>(){}.getType();
        FEATURES = new Gson().fromJson(FEATURES_JSON, type);

        // Pay-type codes. getPayType and getTip3 trim the code before the lookup, and an unknown
        // code gives null.
        PAY_TYPES = new HashMap<String, String>();
        PAY_TYPES.put("1", "押一付三");
        PAY_TYPES.put("2", "押二付二");
        PAY_TYPES.put("3", "半年付");
        PAY_TYPES.put("4", "年付");

        PAY_TYPES.put("5", "押一付一");
        PAY_TYPES.put("6", "押一付二");
        PAY_TYPES.put("7", "押二付一");
        PAY_TYPES.put("8", "押二付三");
        PAY_TYPES.put("9", "押三付一");
        PAY_TYPES.put("10", "押三付三");
        PAY_TYPES.put("11", "面议");

        RENOVATION_TYPES = new HashMap<String, String>();
        RENOVATION_TYPES.put("1", "毛坯");
        RENOVATION_TYPES.put("2", "简装修");
        RENOVATION_TYPES.put("3", "中等装修");
        RENOVATION_TYPES.put("4", "精装修");
        RENOVATION_TYPES.put("5", "豪华装修");

        BUILD_TYPES = new HashMap<String, String>();
        BUILD_TYPES.put("1", "板楼");
        BUILD_TYPES.put("2", "塔楼");
        BUILD_TYPES.put("3", "平房");
        BUILD_TYPES.put("4", "板塔结合");
        BUILD_TYPES.put("5", "楼房");

        FACILITIES = new HashMap<String, String>();
        FACILITIES.put("1", "拎包入住");
        FACILITIES.put("2", "家电齐全");
        FACILITIES.put("3", "上网");
        FACILITIES.put("4", "做饭");
        FACILITIES.put("5", "洗澡");
        FACILITIES.put("6", "空调");
        FACILITIES.put("7", "电视");
        FACILITIES.put("8", "暖气");
        FACILITIES.put("9", "车位");
        FACILITIES.put("10", "车库");
        FACILITIES.put("11", "露台");
        FACILITIES.put("12", "阁楼");
        FACILITIES.put("13", "游泳池");
        FACILITIES.put("14", "阳光房");
        FACILITIES.put("15", "电梯");
        FACILITIES.put("16", "地下室");
        FACILITIES.put("17", "上网 ");
        FACILITIES.put("18", "煤气/天然气");
        FACILITIES.put("19", "花园");
        FACILITIES.put("20", "货梯");
    }

    /**
     * Type "1" is treated as a sale price in units of ten thousand: quotedPrice "1250000" gives
     * 125.00 followed by 万元. Any other type is a monthly rent: "3500" gives 3500元/月. A null or
     * non-numeric price is swallowed and leaves "".
     */
    public static String getPricesTip(House house){

        String tip = "";

        try {
            if("1".equals(house.type)){
                float prices = Float.valueOf(house.quotedPrice)/10000f;
                tip = String.format("%.2f万元", prices);
            }else{
                float prices = Float.valueOf(house.quotedPrice);
                tip = String.format("%.0f元/月", prices);
            }
        } catch (Exception e) {
        }

        return tip;
    }

    /**
     * Returns null for a null payType, an unknown code, or a null house, because the
     * NullPointerException is caught.
     */
    public static String getPayType(House house){

        try {
            String type = house.payType;
            if(type != null){
                type = type.trim();
                return PAY_TYPES.get(type);
            }
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Splits features on commas, trims each piece and keeps only codes known to FEATURES, in input
     * order, so duplicate codes give duplicate labels. A null features field gives an empty list.
     */
    public static List<String> getAllFeatures(House house){

        List<String> list = new ArrayList<String>();

        try {

            String features = house.features;
            String[] array = features.split(",");

            for(String key : array){
                if(EmptyUtil.isEmpty(key))continue;

                key = key.trim();
                String feature = FEATURES.get(key);
                if(EmptyUtil.isEmpty(feature))continue;

                list.add(feature);
            }
        } catch (Exception e) {
        }

        return list;
    }

    /**
     * Filters the same way as getAllFeatures but joins the labels: "55,61" gives the two labels
     * separated by " | ". hasItem makes the separator go before every label except the first.
     */
    public static String getTip1(House house){

        if(house == null)return "";

        boolean hasItem = false;
        StringBuilder stringBuilder = new StringBuilder();

        try {

            String features = house.features;
            String[] array = features.split(",");

            for(String key : array){
                if(EmptyUtil.isEmpty(key))continue;

                key = key.trim();
                String feature = FEATURES.get(key);
                if(EmptyUtil.isEmpty(feature))continue;

                if(hasItem){
                    stringBuilder.append(" | ");
                }

                hasItem = true;

                stringBuilder.append(feature);

            }

        } catch (Exception e) {
        }

        return stringBuilder.toString();
    }


    /**
     * checkInTime is read as epoch milliseconds, and non-numeric text ends in "". The Chinese
     * characters in the pattern are not pattern letters, so they are copied literally after the
     * date.
     */
    public static String getHouseListTip2(House house){

        if(house == null)return "";

        try {
            String checkInTime = house.checkInTime;

            if(EmptyUtil.isEmpty(checkInTime))return "";

            checkInTime = checkInTime.trim();

            Date date = new Date(Long.valueOf(checkInTime));

            SimpleDateFormat sd = new SimpleDateFormat("yyyy.MM.dd可入住");

            return sd.format(date);

        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Gives the same output as getHouseListTip2, but reads checkInTime as yyyy-MM-dd text instead
     * of milliseconds. Text that cannot be parsed gives "".
     */
    public static String getTip2(House house){

        if(house == null)return "";
        
        try {
            String checkInTime = house.checkInTime;

            if(EmptyUtil.isEmpty(checkInTime))return "";

            checkInTime = checkInTime.trim();

            String f = "yyyy-MM-dd";
            SimpleDateFormat sf = new SimpleDateFormat(f);
            Date date = sf.parse(checkInTime);

            SimpleDateFormat sd = new SimpleDateFormat("yyyy.MM.dd可入住");

            return sd.format(date);

        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Combines the pay label with the rent type: payType "1" and rentType "2" give "(押一付三-单间)".
     * When only one is known, that one appears alone in parentheses; when neither is known, the
     * result is "". An unknown pay code becomes null here and drops out.
     */
    public static String getTip3(House house){

        String tip = null;

        try {
            String payType = house.payType;

            if(payType != null){
                payType = payType.trim();

                String res = PAY_TYPES.get(payType);

                payType = res;
            }

            String rentType = house.rentType;
            String type = null;

            if("1".equals(rentType)){
                type = "整租";
            }else if("2".equals(rentType)){
                type = "单间";
            }

            if(payType != null || type != null){

                if(payType == null){
                    tip = type;
                }else if(type == null){
                    tip = payType;
                }else{
                    tip = payType + "-" + type;
                }
            }
        } catch (Exception e) {
        }

        return EmptyUtil.isEmpty(tip) ? "" : "(" + tip + ")";
    }

    /**
     * Appends each positive count with its unit and a trailing space. Room "3", hall "2", kitchen
     * "0", toilet "1" and balcony null give "3室 2厅 1卫 ". Zero, blank or non-numeric counts are
     * left out, because getAsInt returns -1 for them.
     */
    public static String getTip4(House house){

        String tip = "";

        try {

            String room = house.room;
            String hall = house.hall;
            String kitchen = house.kitchen;
            String toilet = house.toilet;
            String balcony = house.balcony;
            StringBuilder sb = new StringBuilder();

            int iRoom = getAsInt(room);
            if(iRoom > 0){
                sb.append(iRoom + "室 ");
            }

            int iHall = getAsInt(hall);
            if(iHall > 0){
                sb.append(iHall + "厅 ");
            }

            int iKitchen = getAsInt(kitchen);
            if(iKitchen > 0){
                sb.append(iKitchen + "厨 ");
            }

            int iToilet = getAsInt(toilet);
            if(iToilet > 0){
                sb.append(iToilet + "卫 ");
            }

            int iBalcony = getAsInt(balcony);
            if(iBalcony > 0){
                sb.append(iBalcony + "阳台");
            }

            tip = sb.toString();

        } catch (Exception e) {
        }

        return tip;
    }

    /**
     * Returns -1 for null or non-numeric input, so callers test > 0 to tell whether a count is
     * present.
     */
    private static int getAsInt(String value){

        int res = -1;

        try {
            res = Integer.valueOf(value.trim());
        } catch (Exception e) {
        }

        return res;
    }

    /**
     * Maps the trimmed renovation code to its label. A null field or an unknown code gives "".
     */
    public static String getTip5(House house){

        String tip = "";

        try {
            String rt = house.renovation;
            if (rt != null) {
                String label = RENOVATION_TYPES.get(rt.trim());
                if (label != null) {
                    tip = label;
                }
            }
        } catch (Exception e) {
        }

        return tip;
    }

    /**
     * Uses buildingArea first and falls back to useArea when buildingArea is blank or "0":
     * buildingArea "0" with useArea "85" gives "85平米". The value is appended as raw text, not
     * reformatted.
     */
    public static String getTip6(House house){

        String tip = "";

        try {
            String buildingArea = house.buildingArea;
            if(buildingArea != null)buildingArea = buildingArea.trim();

            if(!EmptyUtil.isEmpty(buildingArea) && !"0".equals(buildingArea)){
                tip = buildingArea + "平米";
            }else{

                String usedArea = house.useArea;
                if(usedArea != null)usedArea = usedArea.trim();

                // A null useArea throws at isEmpty; the exception is caught and tip stays "".
                if(!usedArea.isEmpty() && !"0".equals(usedArea)){
                    tip = usedArea + "平米";
                }
            }

        } catch (Exception e) {
        }

        return tip;
    }
    /**
     * Builds a listing title: price with 元, then 出租 for type "0" or 出售 for any other non-empty
     * type, then location, orientation, layout, area and property type. The location, layout and
     * area sections are each followed by "-" even when empty. Any exception, such as a non-numeric
     * houseType in parseInt, discards the whole title and returns "".
     */
    public static String getHouseTitle(House item){
		if(item == null)return "";
		StringBuilder builder = new StringBuilder();
		
		try {
			if(!EmptyUtil.isEmpty(item.quotedPrice)){
				builder.append(item.quotedPrice+"元");
			}
			
			if(!EmptyUtil.isEmpty(item.type)){
				if(item.type.equals("0")){
					builder.append("出租");
				}else{
					
					builder.append("出售");
				}
			}
			
			builder.append(getTip9(item)+"-");
			
			// Orientation "0" counts as no orientation, so that section and its hyphen are
			// skipped.
			if(!EmptyUtil.isEmpty(item.orientation)&&!item.orientation.equals("0")){
				builder.append(ConstantValues.getOrientation(item.orientation)+"向");
				builder.append("-");
			}
			
			builder.append(getTip4(item)+"-");
			builder.append(getTip6(item)+"-");
			// An empty property-type label falls back to the generic 房屋 wording.
			if(!EmptyUtil.isEmpty(item.houseType)){
				String typeStr = ConstantValues.getpropertyTypeStr(Integer.parseInt(item.houseType));
				if(!typeStr.equals("")){
					
					builder.append(typeStr+"1套");
				}else{
					
					builder.append("房屋1套");
				}
			}
			
			return builder.toString();
		} catch (Exception e) {
			
			return "";
		}
	}
	
	/**
	 * A null buildingType or an unknown code makes HashMap.get return null, and the check below
	 * turns that into "".
	 */
	public static String getTip7(House house){

        String tip = "";

        try {
            String buildType = house.buildingType;
            if(buildType != null)buildType = buildType.trim();

            tip = BUILD_TYPES.get(buildType);

        } catch (Exception e) {
        }

        if(tip == null){
            tip = "";
        }

        return tip;
    }

    /**
     * Floor "5" with total "18" gives "5/18层". Only a total gives 共18层, only a floor gives 第5层,
     * and neither positive gives "".
     */
    public static String getTip8(House house){

        String tip = "";

        try {
            String floor = house.floar;
            Log.i("TAG------->", String.valueOf(floor));
            String allFloor = house.allFloar;

            int iFloor = getAsInt(floor);
            Log.i("--------------------------->>>>>", iFloor+"");
            int iAllFloor = getAsInt(allFloor);

            if(iFloor > 0 || iAllFloor > 0){

                if(iFloor <= 0){
                    tip = "共" + iAllFloor + "层";
                }else if(iAllFloor <= 0){
                    tip = "第" + iFloor + "层";
                }else{
                    tip = iFloor + "/" + iAllFloor + "层";
                }
            }

            // propertyType "3" replaces any earlier result with the total-floor form. A null
            // propertyType throws here, but the tip already set above is still returned because
            // the catch falls through.
            if(house.propertyType.equals("3")) {
                tip = "共" + iAllFloor + "层";
            }

        } catch (Exception e) {
        }

        return tip;
    }

    /**
     * District "A" with business "B" gives "A-B". A blank part is dropped together with its
     * hyphen.
     */
    public static String getTip9(House house){

        String tip = "";

        try {
            String districtName = house.districtName;
            if(districtName != null)districtName = districtName.trim();

            String businessName = house.businessName;
            if(businessName != null)businessName = businessName.trim();

            if(EmptyUtil.isEmpty(districtName) && EmptyUtil.isEmpty(businessName)){
                tip = "";
            }else if(EmptyUtil.isEmpty(districtName)){
                tip = businessName;
            }else if(EmptyUtil.isEmpty(businessName)){
                tip = districtName;
            }else{
                tip = districtName + "-" + businessName;
            }

        } catch (Exception e) {
        }

        return tip;
    }

    /**
     * Entries are not trimmed, so each must match a key exactly: "1,3" matches both codes, but "1,
     * 3" matches only the first. Unknown codes are skipped, and a null field gives an empty list.
     */
    public static List<String> getFacilities(House house){

        List<String> list = new ArrayList<String>();

        try {
            String ssss = house.supportingFacilities;
            String[] array = ssss.split(",");

            for(String item : array){
                String sss = FACILITIES.get(item);

                if(EmptyUtil.isEmpty(sss))continue;

                list.add(sss);
            }
        } catch (Exception e) {
        }

        return list;
    }

    /**
     * Returns {lat, lng} in that order, or null if either value is missing or cannot be parsed.
     */
    public static double[] getGps(House house){

        try {
            double lat = Double.valueOf(house.lat);
            double lng = Double.valueOf(house.lng);

            return new double[]{lat, lng};
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Each label sits at the same index as its code in FEATURE_IDS_2.
     */
    private static final String[] FEATURE_NAMES_2 = new String[] {
        "学区房",
        "邻地铁",
        "公交线路"
    };

    /**
     * 和FEATURE_NAMES_2的索引一一对应
     */
    private static final int[] FEATURE_IDS_2 = new int[] {
        55,
        48,
        61
    };

    /**
     * Returns a copy, so callers cannot alter the shared static array.
     */
    public static final String[] getAllFeatures2() {
        final String[] statusCopy = new String[FEATURE_NAMES_2.length];
        System.arraycopy(FEATURE_NAMES_2, 0, statusCopy, 0, FEATURE_NAMES_2.length);
        return statusCopy;
    }

    /**
     * Maps each index to its FEATURE_IDS_2 code, so arguments 0 and 2 give {55, 61}. An index
     * outside 0..2 throws ArrayIndexOutOfBoundsException, and a null element throws on unboxing.
     * Null or empty varargs give an empty array.
     */
    public static final int[] getFeatureIds2(final Integer... array) {
        final int[] ids;
        if (array == null || array.length < 1) {
            ids = new int[0];
        } else {
            ids = new int[array.length];
            final int s = ids.length;
            for (int i=0; i<s; i++)
                ids[i] = FEATURE_IDS_2[array[i]];
        }
        return ids;
    }

    /**
     * State "1" means listed, and any other value, including null, means unlisted. Only a null
     * house gives null.
     */
    public static String getStatus(House house) {
        String status = null;
        try {
            status = "1".equals(house.state) ? "已上架" : "已下架";
        } catch (Exception e) {
        }
        return status;
    }

    /**
     * Builds the same summary as getHouseTitle, without the price and the rent/sale prefix.
     */
    public static String getMainHouseTitle(House item){
        if(item == null)return "";
        StringBuilder builder = new StringBuilder();

        try {

            builder.append(getTip9(item)+"-");

            if(!EmptyUtil.isEmpty(item.orientation)&&!item.orientation.equals("0")){
                builder.append(ConstantValues.getOrientation(item.orientation)+"向");
                builder.append("-");
            }

            builder.append(getTip4(item)+"-");
            builder.append(getTip6(item)+"-");
            if(!EmptyUtil.isEmpty(item.houseType)){
                String typeStr = ConstantValues.getpropertyTypeStr(Integer.parseInt(item.houseType));
                if(!typeStr.equals("")){

                    builder.append(typeStr+"1套");
                }else{

                    builder.append("房屋1套");
                }
            }

            return builder.toString();
        } catch (Exception e) {

            return "";
        }
    }



}
