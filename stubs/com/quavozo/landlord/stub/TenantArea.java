// Stand-in for the backend's tenant-side commands: house search 3008, districts and business areas
// 2008, reserving a house 3035, rent-wanted and buying requests 3036, my demands 3037, recommended
// records 3038, closing a demand 3041, evaluating the bargain agent 3057 and the fast entrust (3007
// without a houseId; 3007 with one is HousesArea's house detail, passed on).
package com.quavozo.landlord.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tables (id field in brackets):
 * <ul>
 * <li>"house" (houseId, HousesArea's): 3008 lists the online, approved houses of the request's
 * cityId and type that match its filters: districtName, propertyType, features (a code among the
 * house's comma separated codes) and the "min,max" ranges queryPrice (quotedPrice), queryArea
 * (buildingArea, else useArea) and queryRoom (room); an empty bound is open. Paged by start/rows,
 * newest first, with pictureUrl (the cover picture, else the first one of the house's guid).</li>
 * <li>"city_area" (id): districts and their business areas: cityName, districtId, districtName,
 * businessId, businessName. 2008 lists the districts of cityName_s (with dName_s: that district's
 * business areas), from these rows and from the stored houses of the city.</li>
 * <li>"demand" (id): one row per request (3036, recommendType "1" 填单) or reservation (3035,
 * recommendType "2" 合作, with the houseId): the fields sent plus createTime, recommendState ("11"
 * 待审核 at first, "24" once closed), bargainAgentId ("0": none), hasComment and, when it costs
 * something, its orderNo. The type is the one sent; a request without one is a buying request ("1")
 * when it carries a sincerity amount, else a rent request ("0"). 3037 lists the user's demands,
 * newest first, each with houseInfo (the reserved house, or the latest house recommended for it)
 * and agentInfo (its consultant, realName and mobile, when the row has them).</li>
 * <li>"demand_recommend" (id): houses recommended for a demand (demandId, houseId, createTime
 * "yyyy-MM-dd HH:mm:ss.S"), as the consultants add them; 3038 lists them with the house.</li>
 * <li>"bargain_agent_comment" (id): the evaluations 3057 stores (the fields sent plus createTime);
 * the demand is then marked hasComment.</li>
 * <li>"fast_entrust" (id): the fast entrusts, the fields sent plus createTime.</li>
 * <li>"order" (orderNo, HttpArea's): a request or reservation that costs something makes an unpaid
 * order (state "0") of the sincerity amount plus the viewing services (itemType "2" 远程看房 100 and
 * "3" 带看房源 200 a time, "1" 自助看房 free).</li>
 * </ul>
 * Statuses: -3035 no user or no such house, -3036 no user, -3041 not the user's demand, -3057 no
 * such demand of the user or no stars, -3007 fast entrust without a mobile.
 */
public class TenantArea implements BackendServer.Area {
    public static final String TABLE_CITY_AREA = "city_area";
    public static final String TABLE_DEMAND = "demand";
    public static final String TABLE_DEMAND_RECOMMEND = "demand_recommend";
    public static final String TABLE_AGENT_COMMENT = "bargain_agent_comment";
    public static final String TABLE_FAST_ENTRUST = "fast_entrust";

    public static final String STATE_PENDING = "11";
    public static final String STATE_CLOSED = "24";

    /**
     * Price a time of the viewing services, by itemType.
     */
    private static final Map<String, Integer> SERVICE_PRICES = new LinkedHashMap<>();

    static {
        SERVICE_PRICES.put("1", 0);
        SERVICE_PRICES.put("2", 100);
        SERVICE_PRICES.put("3", 200);
    }

    @Override
    public void register(final BackendServer server) {
        final Store store = server.store();

        // 3008 房源列表: filters of the search screen, paged by start/rows
        server.on(3008, call -> {
            List<JsonObject> houses = new ArrayList<>();
            for (JsonObject row : store.find(HousesArea.TABLE_HOUSE, "cityId", call.str("cityId"), "type", call.str("type"),
                    "districtName", call.str("districtName"), "propertyType", call.str("propertyType"),
                    "state", "1", "authStatus", "1")) {
                if (inRange(Store.str(row, "quotedPrice"), call.str("queryPrice"))
                        && inRange(Store.str(row, row.has("buildingArea") ? "buildingArea" : "useArea"), call.str("queryArea"))
                        && inRange(Store.str(row, "room"), call.str("queryRoom"))
                        && hasFeature(Store.str(row, "features"), call.str("features"))) {
                    houses.add(houseView(store, row));
                }
            }
            JsonObject page = new JsonObject();
            JsonArray list = new JsonArray();
            for (JsonObject house : Store.page(houses, call.str("start"), call.str("rows"))) {
                list.add(house);
            }
            page.add("list", list);
            page.addProperty("start", call.str("start"));
            page.addProperty("rows", call.str("rows"));
            page.addProperty("sum", String.valueOf(houses.size()));
            return page;
        });

        // 2008 城市区域: the districts of a city, or the business areas of one district (dName_s)
        server.on(2008, call -> {
            String city = call.str("cityName_s");
            String district = call.str("dName_s");
            Map<String, String> areas = new LinkedHashMap<>();
            List<JsonObject> rows = new ArrayList<>(store.find(TABLE_CITY_AREA, "cityName", city));
            rows.addAll(store.find(HousesArea.TABLE_HOUSE, "cityName", city));
            for (int i = rows.size() - 1; i >= 0; i--) {
                JsonObject row = rows.get(i);
                String prefix = isEmpty(district) ? "district" : "business";
                String name = Store.str(row, prefix + "Name");
                if (!isEmpty(name) && !areas.containsKey(name)
                        && (isEmpty(district) || district.equals(Store.str(row, "districtName")))) {
                    String id = Store.str(row, prefix + "Id");
                    areas.put(name, isEmpty(id) ? name : id);
                }
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<String, String> area : areas.entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("id", area.getValue());
                item.addProperty("name", area.getKey());
                list.add(item);
            }
            JsonObject result = new JsonObject();
            result.add("list", list);
            result.addProperty("sum", String.valueOf(list.size()));
            return result;
        });

        // 3035 预订房源: houseId, userId, type, roomerName, roomerPhone, sincerityAmount, serviceItems
        server.on(3035, call -> {
            user(store, call, -3035);
            JsonObject house = store.get(HousesArea.TABLE_HOUSE, "houseId", call.str("houseId"));
            if (house == null) {
                throw new BackendServer.Failure(-3035);
            }
            JsonObject row = call.fields();
            row.addProperty("recommendType", "2");
            if (isEmpty(call.str("type"))) {
                row.addProperty("type", Store.str(house, "type"));
            }
            return addDemand(store, call, row, "预订房源");
        });

        // 3036 求租/求购: the wished house, contact, sincerityAmount and serviceItems (itemType, quantity)
        server.on(3036, call -> {
            user(store, call, -3036);
            JsonObject row = call.fields();
            row.addProperty("recommendType", "1");
            if (isEmpty(call.str("type"))) {
                row.addProperty("type", isEmpty(call.str("sincerityAmount")) ? "0" : "1");
            }
            return addDemand(store, call, row, "1".equals(Store.str(row, "type")) ? "求购诚意金" : "求租服务");
        });

        // 3037 我的需求单: userId
        server.on(3037, call -> {
            List<JsonObject> demands = new ArrayList<>();
            if (!isEmpty(call.str("userId"))) {
                for (JsonObject row : store.find(TABLE_DEMAND, "userId", call.str("userId"))) {
                    demands.add(demandView(store, row));
                }
            }
            return demands;
        });

        // 3038 已推荐记录: demandId, userId
        server.on(3038, call -> {
            JsonObject demand = ownDemand(store, call, -3038);
            List<JsonObject> records = new ArrayList<>();
            for (JsonObject row : store.find(TABLE_DEMAND_RECOMMEND, "demandId", Store.str(demand, "id"))) {
                JsonObject record;
                synchronized (store) {
                    record = row.deepCopy();
                }
                JsonObject house = store.get(HousesArea.TABLE_HOUSE, "houseId", Store.str(row, "houseId"));
                if (house != null) {
                    record.add("houseInfo", houseView(store, house));
                    records.add(record);
                }
            }
            return records;
        });

        // 3041 关闭需求: userId, demandId
        server.on(3041, call -> {
            JsonObject demand = ownDemand(store, call, -3041);
            synchronized (store) {
                demand.addProperty("recommendState", STATE_CLOSED);
            }
            return simple("true");
        });

        // 3057 评价砍价师: userId, userName, mobile, demandId, bargainAgentId, commentContent, starsLevel
        server.on(3057, call -> {
            JsonObject demand = ownDemand(store, call, -3057);
            if (isEmpty(call.str("starsLevel")) || isEmpty(call.str("commentContent"))) {
                throw new BackendServer.Failure(-3057);
            }
            JsonObject comment = call.fields();
            comment.addProperty("createTime", now());
            store.insert(TABLE_AGENT_COMMENT, "id", comment);
            synchronized (store) {
                demand.addProperty("hasComment", true);
            }
            JsonObject result = new JsonObject();
            result.addProperty("result", true);
            return result;
        });

        // 3007 快速委托 (the same number as the house detail: a body with a houseId is the detail)
        server.on(3007, call -> {
            if (call.body.has("houseId")) {
                return BackendServer.PASS;
            }
            if (isEmpty(call.str("mobile"))) {
                throw new BackendServer.Failure(-3007);
            }
            JsonObject row = call.fields();
            row.addProperty("createTime", now());
            JsonObject result = new JsonObject();
            result.addProperty("result", true);
            result.addProperty("demandId", store.insert(TABLE_FAST_ENTRUST, "id", row));
            return result;
        });
    }

    /**
     * Stores the demand (with its unpaid order when it costs something) and answers its id and order.
     */
    private static JsonObject addDemand(Store store, BackendServer.Call call, JsonObject row, String productName) {
        row.addProperty("createTime", now());
        row.addProperty("recommendState", STATE_PENDING);
        row.addProperty("bargainAgentId", "0");
        row.addProperty("hasComment", false);
        BigDecimal amount = amountOf(call.str("sincerityAmount"));
        JsonElement items = call.body.get("serviceItems");
        if (items != null && items.isJsonArray()) {
            for (JsonElement item : items.getAsJsonArray()) {
                Integer price = SERVICE_PRICES.get(Store.str(item.getAsJsonObject(), "itemType"));
                BigDecimal quantity = amountOf(Store.str(item.getAsJsonObject(), "quantity"));
                if (price != null) {
                    amount = amount.add(quantity.multiply(BigDecimal.valueOf(price)));
                }
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("result", true);
        if (amount.signum() > 0) {
            JsonObject order = new JsonObject();
            order.addProperty("userId", call.str("userId"));
            order.addProperty("amount", amount.setScale(2).toPlainString());
            order.addProperty("productName", productName);
            order.addProperty("state", "0");
            String orderNo = store.insert(HttpArea.TABLE_ORDER, "orderNo", order);
            row.addProperty("orderNo", orderNo);
            result.addProperty("orderNo", orderNo);
        }
        result.addProperty("demandId", store.insert(TABLE_DEMAND, "id", row));
        return result;
    }

    /**
     * The demand as the app reads it: the row, its house and its consultant.
     */
    private static JsonObject demandView(Store store, JsonObject row) {
        JsonObject demand;
        synchronized (store) {
            demand = row.deepCopy();
        }
        String houseId = Store.str(demand, "houseId");
        if (isEmpty(houseId)) {
            List<JsonObject> recommended = store.find(TABLE_DEMAND_RECOMMEND, "demandId", Store.str(demand, "id"));
            houseId = recommended.isEmpty() ? null : Store.str(recommended.get(0), "houseId");
        }
        JsonObject house = isEmpty(houseId) ? null : store.get(HousesArea.TABLE_HOUSE, "houseId", houseId);
        if (house != null) {
            demand.addProperty("houseId", houseId);
            demand.add("houseInfo", houseView(store, house));
        }
        if (demand.has("agentName") || demand.has("agentMobile")) {
            JsonObject agent = new JsonObject();
            agent.addProperty("realName", Store.str(demand, "agentName"));
            agent.addProperty("mobile", Store.str(demand, "agentMobile"));
            demand.add("agentInfo", agent);
        }
        return demand;
    }

    /**
     * A copy of the house row with pictureUrl: the chosen cover (picId), else the first picture.
     */
    private static JsonObject houseView(Store store, JsonObject row) {
        JsonObject house;
        synchronized (store) {
            house = row.deepCopy();
        }
        String guid = Store.str(house, "guid");
        if (!isEmpty(guid)) {
            List<JsonObject> pictures = store.find(HousesArea.TABLE_PICTURE, "guid", guid);
            for (int i = pictures.size() - 1; i >= 0; i--) {
                if (!house.has("pictureUrl") || Store.str(pictures.get(i), "id").equals(Store.str(house, "picId"))) {
                    house.addProperty("pictureUrl", Store.str(pictures.get(i), "url"));
                }
            }
        }
        return house;
    }

    private static JsonObject user(Store store, BackendServer.Call call, int status) throws BackendServer.Failure {
        JsonObject user = store.get(SignInArea.TABLE_USER, "userId", call.str("userId"));
        if (user == null) {
            throw new BackendServer.Failure(status);
        }
        return user;
    }

    private static JsonObject ownDemand(Store store, BackendServer.Call call, int status) throws BackendServer.Failure {
        JsonObject demand = store.get(TABLE_DEMAND, "id", call.str("demandId"));
        if (demand == null || isEmpty(call.str("userId")) || !call.str("userId").equals(Store.str(demand, "userId"))) {
            throw new BackendServer.Failure(status);
        }
        return demand;
    }

    /**
     * Whether the value lies in the "min,max" range (either bound may be empty: open); no range
     * matches anything, a range never matches a missing value.
     */
    private static boolean inRange(String value, String range) {
        if (isEmpty(range)) {
            return true;
        }
        String[] bounds = (range + " ").split(",");
        try {
            double v = Double.parseDouble(value.trim());
            return (bounds[0].trim().isEmpty() || v >= Double.parseDouble(bounds[0].trim()))
                    && (bounds.length < 2 || bounds[1].trim().isEmpty() || v <= Double.parseDouble(bounds[1].trim()));
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean hasFeature(String features, String feature) {
        if (isEmpty(feature)) {
            return true;
        }
        if (features != null) {
            for (String code : features.split(",")) {
                if (feature.equals(code.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static BigDecimal amountOf(String value) {
        try {
            return new BigDecimal(value.trim());
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    private static JsonObject simple(String result) {
        JsonObject simple = new JsonObject();
        simple.addProperty("result", result);
        return simple;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").format(new Date());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
