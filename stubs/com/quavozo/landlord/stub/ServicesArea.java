// Stand-in for the backend's landlord service commands: ad positions (3044, 3072, 3043 buy/exchange,
// 3060), house models (3050, 3051, 3053), landlord secretary (3069), exclusive entrust (3070, 3073),
// VIP (1509), my services (3058, 3059) and the rent bank deposit refund (3064).
package com.quavozo.landlord.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Tables (id field in brackets):
 * <ul>
 * <li>"house" (houseId): the published houses; a service opened for a house sets its flags
 * (entrustStatus 0/-1, assistantHouseStatus 0, modelOrderNum, adsApplyStatus "1").</li>
 * <li>"house_ad" (id): one row a day of a house's ads: houseId, userId, position ("0" home, "1"
 * list, "2" search), date, index, city and filter fields, group (the order number of bought days,
 * an id of exchanged ones), createTime, modelId of an exchange, and paid ("false" until the order
 * is paid, MoneyArea marks it; exchanged days need no order). The user's ad services (3059 type
 * "7", 3058) are these days by group.</li>
 * <li>"vip_ad_days" (userId): a VIP's free ad days left: indexNum, listNum, filterNum.</li>
 * <li>"house_model" (modelId): the house model catalogue the backend holds (three models at start);
 * "house_model_order" (id): one row a day a model endorses a house.</li>
 * <li>"service_detail" (id): one row per opened service, what 3059 lists: userId, queryType ("6"
 * rent bank, "8" house model, "9" secretary, "10" exclusive entrust), createTime, houseId,
 * houseInfo (the house when opened) and the fields of the type's ServiceDetail entity (a rent bank
 * row's picurl: its house guid's newest HOUSEAGREEMENT upload); 3059 passes the other (tenant)
 * types on.</li>
 * <li>"order" (orderNo, as HttpArea reads it): userId, amount, productName, state "0" unpaid.</li>
 * </ul>
 * A landlord VIP is a user whose isVip is "1" or "3", or who paid a VIP order.
 * Statuses: 3069 -3069 not a landlord VIP, -3070 house already has a secretary; 3070 -3071 city
 * other than 北京/上海, -3072 house already entrusted. Orders the screens read an order number from
 * are always answered with a result ({"result":false} when refused).
 */
public class ServicesArea implements BackendServer.Area {
    public static final String TABLE_HOUSE = "house";
    public static final String TABLE_HOUSE_AD = "house_ad";
    public static final String TABLE_VIP_AD_DAYS = "vip_ad_days";
    public static final String TABLE_HOUSE_MODEL = "house_model";
    public static final String TABLE_HOUSE_MODEL_ORDER = "house_model_order";
    public static final String TABLE_SERVICE_DETAIL = "service_detail";

    public static final String TYPE_RENT_BANK = "6";
    public static final String TYPE_ADS = "7";
    public static final String TYPE_HOUSE_MODEL = "8";
    public static final String TYPE_SECRETARY = "9";
    public static final String TYPE_PLAT = "10";

    /**
     * Price a day of the home, list and search ad positions ("0", "1", "2").
     */
    private static final int[] AD_PRICES = {30, 10, 20};
    private static final String[] VIP_DAY_FIELDS = {"indexNum", "listNum", "filterNum"};
    private static final int VIP_PRICE = 300;
    private static final String VIP_PRODUCT = "加入乐居宝VIP";
    private static final int MODEL_FREE_DAYS = 7;

    @Override
    public void register(final BackendServer server) {
        final Store store = server.store();
        String pictures = "http://" + server.getAddress() + "/stub/picture/";
        addModel(store, pictures, "1", "小雅", "168", "84-60-88");
        addModel(store, pictures, "2", "小琳", "170", "86-61-89");
        addModel(store, pictures, "3", "小薇", "165", "82-58-86");

        // 3044 房源广告: the paid or exchanged ads of a house, by position
        server.on(3044, call -> {
            Map<String, List<JsonObject>> ads = new LinkedHashMap<>();
            for (JsonObject row : store.find(TABLE_HOUSE_AD, "houseId", call.str("houseId"))) {
                if (!"false".equals(Store.str(row, "paid"))) {
                    String position = Store.str(row, "position");
                    if (!ads.containsKey(position)) {
                        ads.put(position, new ArrayList<JsonObject>());
                    }
                    ads.get(position).add(row);
                }
            }
            return ads;
        });

        // 3072 VIP剩余广告天数: 0 for a user without free days
        server.on(3072, call -> {
            JsonObject days = store.get(TABLE_VIP_AD_DAYS, "userId", call.str("userId"));
            JsonObject result = new JsonObject();
            for (String field : VIP_DAY_FIELDS) {
                String value = Store.str(days, field);
                result.addProperty(field, value == null ? "0" : value);
            }
            return result;
        });

        // 3043 购买广告位 (adDetails: BuyAdDetail list) or 广告置换 (modelId, applyDates)
        server.on(3043, call -> call.body.has("adDetails") ? buyAds(store, call) : exchangeAds(store, call));

        // 3060 房源开通的服务: the dates the house has ads on
        server.on(3060, call -> {
            TreeSet<String> dates = new TreeSet<>();
            for (JsonObject row : store.find(TABLE_HOUSE_AD, "houseId", call.str("houseId"))) {
                if (!"false".equals(Store.str(row, "paid"))) {
                    dates.add(Store.str(row, "date"));
                }
            }
            JsonObject result = new JsonObject();
            result.add("adsDates", toArray(new ArrayList<>(dates)));
            return result;
        });

        // 3050 房模列表, 3051 房模详情
        server.on(3050, call -> {
            List<JsonObject> models = new ArrayList<>();
            for (JsonObject model : store.find(TABLE_HOUSE_MODEL)) {
                models.add(0, withBookings(store, model));
            }
            return models;
        });
        server.on(3051, call -> {
            JsonObject model = store.get(TABLE_HOUSE_MODEL, "modelId", call.str("modelId"));
            if (model == null) {
                throw new BackendServer.Failure(-3051);
            }
            return withBookings(store, model);
        });

        // 3053 房模代言: the model endorses the house on applyDates
        server.on(3053, call -> {
            JsonObject model = store.get(TABLE_HOUSE_MODEL, "modelId", call.str("modelId"));
            List<String> dates = strings(call.body.get("applyDates"));
            JsonObject house = house(store, call.str("houseId"));
            if (model == null || house == null || dates.isEmpty() || !freeDays(store, call.str("modelId")).containsAll(dates)) {
                return simpleResult("false");
            }
            bookModel(store, call, dates);
            JsonObject detail = newDetail(call, TYPE_HOUSE_MODEL, house);
            detail.addProperty("imgId", call.str("imgId"));
            detail.add("modelInfo", numbered(model));
            detail.add("modelDates", toArray(dates));
            store.insert(TABLE_SERVICE_DETAIL, "id", detail);
            JsonObject result = simpleResult("true");
            result.addProperty("houseId", call.str("houseId"));
            return result;
        });

        // 3069 房东小帮手: landlord VIPs only, one secretary a house
        server.on(3069, call -> {
            if (!isLandlordVip(store, call.str("userId"))) {
                throw new BackendServer.Failure(-3069);
            }
            if (!open(store, call.str("userId"), TYPE_SECRETARY, call.str("houseId")).isEmpty()) {
                throw new BackendServer.Failure(-3070);
            }
            JsonObject detail = newDetail(call, TYPE_SECRETARY, house(store, call.str("houseId")));
            detail.addProperty("state", "0");
            detail.addProperty("assistantSex", call.str("assistantSex"));
            detail.addProperty("cityName", call.str("cityName"));
            store.insert(TABLE_SERVICE_DETAIL, "id", detail);
            setHouseFlag(store, call.str("houseId"), "assistantHouseStatus", "0");
            JsonObject result = new JsonObject();
            result.addProperty("result", true);
            return result;
        });

        // 3070 独家委托: houses in 北京 and 上海, one entrust a house
        server.on(3070, call -> {
            String city = call.str("cityName");
            if (!"北京".equals(city) && !"上海".equals(city)) {
                throw new BackendServer.Failure(-3071);
            }
            String houseId = call.str("houseId");
            if (houseId != null && !open(store, call.str("userId"), TYPE_PLAT, houseId).isEmpty()) {
                throw new BackendServer.Failure(-3072);
            }
            JsonObject house = house(store, houseId);
            JsonObject detail = newDetail(call, TYPE_PLAT, house);
            detail.addProperty("state", "0");
            detail.addProperty("realName", call.str("realName"));
            detail.addProperty("mobile", call.str("mobile"));
            detail.addProperty("cityName", city);
            if (house != null) {
                detail.getAsJsonObject("houseInfo").addProperty("state", "0");
            }
            store.insert(TABLE_SERVICE_DETAIL, "id", detail);
            setHouseFlag(store, houseId, "entrustStatus", "0");
            JsonObject result = new JsonObject();
            result.addProperty("result", true);
            return result;
        });

        // 3073 取消独家委托: the house's open entrust is closed (state "4")
        server.on(3073, call -> {
            List<JsonObject> open = open(store, call.str("userId"), TYPE_PLAT, call.str("houseId"));
            if (open.isEmpty()) {
                return simpleResult("false");
            }
            synchronized (store) {
                for (JsonObject detail : open) {
                    detail.addProperty("state", "4");
                    if (detail.has("houseInfo") && detail.get("houseInfo").isJsonObject()) {
                        detail.getAsJsonObject("houseInfo").addProperty("state", "4");
                    }
                }
            }
            setHouseFlag(store, call.str("houseId"), "entrustStatus", "-1");
            return simpleResult("true");
        });

        // 1509 开通VIP: the year's order
        server.on(1509, call -> {
            if (store.get(SignInArea.TABLE_USER, "userId", call.str("userId")) == null) {
                return orderResult(null);
            }
            return orderResult(newOrder(store, call.str("userId"), VIP_PRICE, VIP_PRODUCT, call.str("vipType")));
        });

        // 3058 我的服务: how many of the user's services of each type are open
        server.on(3058, call -> {
            String userId = call.str("userId");
            JsonObject count = new JsonObject();
            count.addProperty("houseBankService", open(store, userId, TYPE_RENT_BANK, null).size());
            count.addProperty("adsService", adsServices(store, userId).size());
            count.addProperty("houseModelService", open(store, userId, TYPE_HOUSE_MODEL, null).size());
            count.addProperty("assistantService", open(store, userId, TYPE_SECRETARY, null).size());
            count.addProperty("entrustService", open(store, userId, TYPE_PLAT, null).size());
            return count;
        });

        // 3059 我的服务详情: the user's landlord services of the query type, newest first; the
        // tenant types ("1" to "5") are left to their area
        server.on(3059, call -> {
            String queryType = call.str("queryType");
            if (TYPE_ADS.equals(queryType)) {
                return adsServices(store, call.str("userId"));
            }
            if (!Arrays.asList(TYPE_RENT_BANK, TYPE_HOUSE_MODEL, TYPE_SECRETARY, TYPE_PLAT).contains(queryType)) {
                return BackendServer.PASS;
            }
            List<JsonObject> rows = store.find(TABLE_SERVICE_DETAIL, "userId", call.str("userId"), "queryType", queryType);
            if (TYPE_RENT_BANK.equals(queryType)) {
                for (JsonObject row : rows) {
                    setContractPicture(store, row);
                }
            }
            return rows;
        });

        // 3064 平台向租客返押金: the order returning the deposit of the user's rent bank demand
        server.on(3064, call -> {
            List<JsonObject> banks = store.find(TABLE_SERVICE_DETAIL, "userId", call.str("userId"),
                    "queryType", TYPE_RENT_BANK, "demandId", call.str("demandId"));
            if (call.str("demandId") == null || banks.isEmpty()) {
                return orderResult(null);
            }
            JsonElement depositInfo = banks.get(0).get("depositInfo");
            String deposit = depositInfo != null && depositInfo.isJsonObject() ? Store.str(depositInfo.getAsJsonObject(), "deposit") : null;
            int amount = deposit == null ? 0 : (int) Math.round(Double.parseDouble(deposit));
            return orderResult(newOrder(store, call.str("userId"), amount, "退还房客押金", call.str("demandId")));
        });
    }

    /**
     * An order for the ad days of adDetails: each position's days at its price, less the user's
     * free VIP days of that position. The days are kept unpaid with the order.
     */
    private static JsonObject buyAds(Store store, BackendServer.Call call) {
        String userId = call.str("userId");
        String houseId = call.str("houseId");
        JsonObject user = store.get(SignInArea.TABLE_USER, "userId", userId);
        if (user == null || house(store, houseId) == null || !call.body.get("adDetails").isJsonArray()) {
            return orderResult(null);
        }
        int[] days = new int[AD_PRICES.length];
        List<JsonObject> adDays = new ArrayList<>();
        for (JsonElement element : call.body.getAsJsonArray("adDetails")) {
            JsonObject slot = element.getAsJsonObject();
            int position = Integer.parseInt(Store.str(slot, "position"));
            for (String date : strings(slot.get("applyDates"))) {
                JsonObject ad = slot.deepCopy();
                ad.remove("applyDates");
                ad.addProperty("houseId", houseId);
                ad.addProperty("userId", userId);
                ad.addProperty("date", date);
                adDays.add(ad);
                days[position]++;
            }
        }
        if (adDays.isEmpty()) {
            return orderResult(null);
        }
        JsonObject vipDays = isLandlordVip(store, userId) ? store.get(TABLE_VIP_AD_DAYS, "userId", userId) : null;
        int amount = 0;
        for (int position = 0; position < AD_PRICES.length; position++) {
            String free = Store.str(vipDays, VIP_DAY_FIELDS[position]);
            amount += Math.max(0, days[position] - (free == null ? 0 : Integer.parseInt(free))) * AD_PRICES[position];
        }
        String orderNo = newOrder(store, userId, amount, "购买广告位服务", houseId);
        for (JsonObject ad : adDays) {
            ad.addProperty("orderNo", orderNo);
            ad.addProperty("group", orderNo);
            ad.addProperty("createTime", now());
            ad.addProperty("paid", "false");
            store.insert(TABLE_HOUSE_AD, "id", ad);
        }
        return orderResult(orderNo);
    }

    /**
     * 广告置换: the house gets ads on applyDates in exchange for the model's endorsement; no order.
     */
    private static JsonObject exchangeAds(Store store, BackendServer.Call call) {
        JsonObject house = house(store, call.str("houseId"));
        JsonObject model = store.get(TABLE_HOUSE_MODEL, "modelId", call.str("modelId"));
        List<String> dates = strings(call.body.get("applyDates"));
        if (house == null || model == null || dates.isEmpty()) {
            return simpleResult("false");
        }
        String group = store.nextId();
        for (String date : dates) {
            JsonObject ad = new JsonObject();
            ad.addProperty("houseId", call.str("houseId"));
            ad.addProperty("userId", call.str("userId"));
            ad.addProperty("position", "0");
            ad.addProperty("date", date);
            ad.addProperty("modelId", call.str("modelId"));
            ad.addProperty("group", group);
            ad.addProperty("createTime", now());
            store.insert(TABLE_HOUSE_AD, "id", ad);
        }
        bookModel(store, call, dates);
        setHouseFlag(store, call.str("houseId"), "adsApplyStatus", "1");
        return simpleResult("true");
    }

    /**
     * The user's ad services (ServiceDetailAds), one per order or exchange of paid or exchanged ad
     * days: the house, the model of an exchange and the dates; newest first.
     */
    private static List<JsonObject> adsServices(Store store, String userId) {
        Map<String, JsonObject> services = new LinkedHashMap<>();
        for (JsonObject ad : store.find(TABLE_HOUSE_AD, "userId", userId)) {
            if ("false".equals(Store.str(ad, "paid"))) {
                continue;
            }
            JsonObject service = services.get(Store.str(ad, "group"));
            if (service == null) {
                service = new JsonObject();
                service.addProperty("guid", Store.str(ad, "group"));
                service.addProperty("createTime", Store.str(ad, "createTime"));
                JsonObject house = house(store, Store.str(ad, "houseId"));
                if (house != null) {
                    service.add("houseInfo", house.deepCopy());
                }
                JsonObject model = store.get(TABLE_HOUSE_MODEL, "modelId", Store.str(ad, "modelId"));
                if (model != null) {
                    service.add("modelInfo", numbered(model));
                }
                service.add("adsDates", new JsonArray());
                services.put(Store.str(ad, "group"), service);
            }
            service.getAsJsonArray("adsDates").add(Store.str(ad, "date"));
        }
        return new ArrayList<>(services.values());
    }

    private static void bookModel(Store store, BackendServer.Call call, List<String> dates) {
        for (String date : dates) {
            JsonObject booking = new JsonObject();
            booking.addProperty("modelId", call.str("modelId"));
            booking.addProperty("houseId", call.str("houseId"));
            booking.addProperty("userId", call.str("userId"));
            booking.addProperty("date", date);
            store.insert(TABLE_HOUSE_MODEL_ORDER, "id", booking);
        }
        JsonObject house = house(store, call.str("houseId"));
        String num = Store.str(house, "modelOrderNum");
        setHouseFlag(store, call.str("houseId"), "modelOrderNum", String.valueOf((num == null ? 0 : Integer.parseInt(num)) + 1));
    }

    /**
     * The model with num (days booked so far) and applyDate (its free days among the next
     * MODEL_FREE_DAYS days from tomorrow).
     */
    private static JsonObject withBookings(Store store, JsonObject model) {
        JsonObject copy = model.deepCopy();
        copy.addProperty("num", String.valueOf(store.find(TABLE_HOUSE_MODEL_ORDER, "modelId", Store.str(model, "modelId")).size()));
        copy.add("applyDate", toArray(freeDays(store, Store.str(model, "modelId"))));
        return copy;
    }

    /**
     * The model as a service shows it: num is the model's number (its id).
     */
    private static JsonObject numbered(JsonObject model) {
        JsonObject copy = model.deepCopy();
        copy.addProperty("num", Store.str(model, "modelId"));
        return copy;
    }

    private static List<String> freeDays(Store store, String modelId) {
        TreeSet<String> booked = new TreeSet<>();
        for (JsonObject booking : store.find(TABLE_HOUSE_MODEL_ORDER, "modelId", modelId)) {
            booked.add(Store.str(booking, "date"));
        }
        List<String> free = new ArrayList<>();
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < MODEL_FREE_DAYS; i++) {
            day.add(Calendar.DAY_OF_MONTH, 1);
            String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
            if (!booked.contains(date)) {
                free.add(date);
            }
        }
        return free;
    }

    private static void addModel(Store store, String pictures, String modelId, String name, String height, String bwh) {
        JsonObject model = new JsonObject();
        model.addProperty("modelId", modelId);
        model.addProperty("modelName", name);
        model.addProperty("modelHeight", height);
        model.addProperty("bwh", bwh);
        model.addProperty("pictureUrl", pictures + "model-" + modelId + ".jpg");
        model.addProperty("stylePictureUrl", pictures + "model-style-" + modelId + ".jpg");
        JsonArray pictureList = new JsonArray();
        for (int i = 1; i <= 3; i++) {
            JsonObject picture = new JsonObject();
            picture.addProperty("url", pictures + "model-" + modelId + "-" + i + ".jpg");
            pictureList.add(picture);
        }
        model.add("pictureList", pictureList);
        store.insert(TABLE_HOUSE_MODEL, "modelId", model);
    }

    /**
     * A service row of the type for the house (houseInfo a copy of the house, if any).
     */
    private static JsonObject newDetail(BackendServer.Call call, String queryType, JsonObject house) {
        JsonObject detail = new JsonObject();
        detail.addProperty("userId", call.str("userId"));
        detail.addProperty("queryType", queryType);
        detail.addProperty("houseId", call.str("houseId"));
        detail.addProperty("createTime", now());
        if (house != null) {
            detail.add("houseInfo", house.deepCopy());
        }
        return detail;
    }

    /**
     * The user's services of the type (for the house, when given) that are not closed (state "4").
     */
    private static List<JsonObject> open(Store store, String userId, String queryType, String houseId) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject detail : store.find(TABLE_SERVICE_DETAIL, "userId", userId, "queryType", queryType, "houseId", houseId)) {
            if (!"4".equals(Store.str(detail, "state"))) {
                result.add(detail);
            }
        }
        return result;
    }

    private static JsonObject house(Store store, String houseId) {
        return houseId == null ? null : store.get(TABLE_HOUSE, "houseId", houseId);
    }

    /**
     * A rent bank row shows its contract: picurl, the newest HOUSEAGREEMENT upload of its house's guid.
     */
    private static void setContractPicture(Store store, JsonObject row) {
        JsonElement house = row.get("houseInfo");
        String guid = house != null && house.isJsonObject() ? Store.str(house.getAsJsonObject(), "guid") : null;
        if (guid == null || guid.isEmpty()) {
            return;
        }
        List<JsonObject> contracts = store.find(HttpArea.TABLE_PICTURE, "guid", guid, "pictureType", "HOUSEAGREEMENT");
        if (!contracts.isEmpty()) {
            synchronized (store) {
                row.addProperty("picurl", Store.str(contracts.get(0), "url"));
            }
        }
    }

    static void setHouseFlag(Store store, String houseId, String field, String value) {
        if (houseId != null) {
            JsonObject fields = new JsonObject();
            fields.addProperty(field, value);
            store.update(TABLE_HOUSE, "houseId", houseId, fields);
        }
    }

    /**
     * A landlord VIP: the user's isVip is "1" or "3", or the user paid a VIP order (1509).
     */
    private static boolean isLandlordVip(Store store, String userId) {
        String isVip = Store.str(store.get(SignInArea.TABLE_USER, "userId", userId), "isVip");
        return "1".equals(isVip) || "3".equals(isVip)
                || !store.find(HttpArea.TABLE_ORDER, "userId", userId, "productName", VIP_PRODUCT, "state", "1").isEmpty();
    }

    private static String newOrder(Store store, String userId, int amount, String productName, String subject) {
        JsonObject order = new JsonObject();
        order.addProperty("userId", userId);
        order.addProperty("amount", String.valueOf(amount));
        order.addProperty("productName", productName);
        order.addProperty("subject", subject);
        order.addProperty("state", "0");
        return store.insert(HttpArea.TABLE_ORDER, "orderNo", order);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static JsonObject orderResult(String orderNo) {
        JsonObject result = new JsonObject();
        result.addProperty("result", orderNo != null);
        result.addProperty("orderNo", orderNo);
        return result;
    }

    private static JsonObject simpleResult(String value) {
        JsonObject result = new JsonObject();
        result.addProperty("result", value);
        return result;
    }

    private static List<String> strings(JsonElement element) {
        List<String> result = new ArrayList<>();
        if (element != null && element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                if (!item.isJsonNull()) {
                    result.add(item.getAsString());
                }
            }
        }
        return result;
    }

    private static JsonArray toArray(List<String> values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }
}
