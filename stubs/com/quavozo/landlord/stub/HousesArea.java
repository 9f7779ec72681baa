// Stand-in for the backend's house commands (publish 3013, update 3016, my houses 3020, online/offline
// 3017, delete 3019, detail 3007 and 3018, estate search 3012, subway lines 2009, pictures 3030, change
// of phone number 1508) and for the picture host's upload and delete pages.
package com.quavozo.landlord.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Houses live in table "house" (id field "houseId"), one row of the fields the app sent (the House
 * field names) plus what the server adds: the owner's userId, createTime, updateTime, state ("1"
 * online, "0" offline), authStatus (the stand-in reviews at once: "1" approved), entrustStatus and
 * assistantHouseStatus (-1: no exclusive entrust, no secretary; the service areas change them).
 * A house is read back with its pictures: pictureList and pictureUrl (the chosen cover, else the
 * first picture).
 * <p>
 * Pictures live in table "picture" (id field "id": guid, pictureType, cityId, url, thumUrl); their
 * bytes are served again under {@link #PICTURE_PATH}. A guid holds at most {@link #MAX_PICTURES}.
 * Estates for the search are the rows of table "village" (villageId, villageName, cityId, cityName,
 * distinctId, distinctName, businessId, businessName, address, lat, lng: a house published for one
 * takes its coordinates) and the estates of stored houses;
 * subway lines the rows of table "subway_line" (id, name, cityName).
 * <p>
 * Statuses: -3007 no such house, -3016 not the owner's house, -3013 no user, -2006 wrong SMS code.
 * Command 3007 without a houseId is FastEntrustApi's (the same number): passed on.
 */
public class HousesArea implements BackendServer.Area {
    public static final String TABLE_HOUSE = "house";
    public static final String TABLE_PICTURE = "picture";
    public static final String TABLE_VILLAGE = "village";
    public static final String TABLE_SUBWAY_LINE = "subway_line";
    public static final String UPLOAD_PATH = "/tximages/renthouse/upload.ashx";
    public static final String DELETE_PATH = "/tximages/RentHouse/delete.ashx";
    public static final String PICTURE_PATH = "/tximages/renthouse/pic/";
    public static final int MAX_PICTURES = 9;

    private final Map<String, byte[]> mPictureBytes = new HashMap<>();

    @Override
    public void register(final BackendServer server) {
        final Store store = server.store();

        // 3013 发布房源
        server.on(3013, call -> {
            if (isEmpty(call.str("userId"))) {
                throw new BackendServer.Failure(-3013);
            }
            JsonObject row = call.fields();
            row.remove("houseId");
            locate(store, row);
            return houseResult(addHouse(store, row));
        });

        // 3016 修改房源: the sent fields replace the stored ones (fields sent as null stay)
        server.on(3016, call -> {
            ownHouse(store, call);
            JsonObject fields = call.fields();
            fields.remove("userId");
            locate(store, fields);
            fields.addProperty("updateTime", now());
            store.update(TABLE_HOUSE, "houseId", call.str("houseId"), fields);
            return houseResult(call.str("houseId"));
        });

        // 3020 我发布的房源: userId, authStatus, isPlat ("1" entrusted, "0" not), paged by start/rows
        server.on(3020, call -> {
            List<JsonObject> houses = new ArrayList<>();
            for (JsonObject row : store.find(TABLE_HOUSE, "userId", call.str("userId"), "authStatus", call.str("authStatus"))) {
                String isPlat = call.str("isPlat");
                boolean plat = !"-1".equals(Store.str(row, "entrustStatus"));
                if (isEmpty(isPlat) || plat == "1".equals(isPlat)) {
                    houses.add(view(store, row));
                }
            }
            return Store.page(houses, call.str("start"), call.str("rows"));
        });

        // 3017 上下架: state "1" online, "0" offline; online again refreshes the house's time
        server.on(3017, call -> {
            ownHouse(store, call);
            JsonObject fields = new JsonObject();
            fields.addProperty("state", call.str("state"));
            fields.addProperty("updateTime", now());
            store.update(TABLE_HOUSE, "houseId", call.str("houseId"), fields);
            return houseResult(call.str("houseId"));
        });

        // 3019 删除房源
        server.on(3019, call -> {
            ownHouse(store, call);
            store.remove(TABLE_HOUSE, "houseId", call.str("houseId"));
            return houseResult(call.str("houseId"));
        });

        // 3007 房源详情: any stored house
        server.on(3007, call -> {
            if (!call.body.has("houseId")) {
                return BackendServer.PASS;
            }
            return view(store, house(store, call.str("houseId")));
        });

        // 3018 房源预览 / 修改前读取: the owner's house in any state, another's only while online
        server.on(3018, call -> {
            JsonObject row = house(store, call.str("houseId"));
            boolean own = call.str("userId") != null && call.str("userId").equals(Store.str(row, "userId"));
            if (!own && !("1".equals(Store.str(row, "state")) && "1".equals(Store.str(row, "authStatus")))) {
                throw new BackendServer.Failure(-3016);
            }
            return view(store, row);
        });

        // 3012 小区自动补全: estates of the city whose name holds the keyword
        server.on(3012, call -> {
            String city = call.str("cityName_s");
            String keyword = call.str("keyword_s");
            Map<String, JsonObject> villages = new LinkedHashMap<>();
            List<JsonObject> rows = new ArrayList<>(store.find(TABLE_VILLAGE, "cityName", city));
            rows.addAll(store.find(TABLE_HOUSE, "cityName", city));
            for (JsonObject row : rows) {
                String name = Store.str(row, "villageName");
                if (!isEmpty(keyword) && name != null && name.contains(keyword) && !villages.containsKey(name)) {
                    JsonObject village = new JsonObject();
                    for (String field : new String[]{"villageId", "villageName", "cityId", "cityName", "businessId",
                            "businessName", "address"}) {
                        village.addProperty(field, Store.str(row, field));
                    }
                    village.addProperty("distinctId", Store.str(row, row.has("distinctId") ? "distinctId" : "districtId"));
                    village.addProperty("distinctName", Store.str(row, row.has("distinctName") ? "distinctName" : "districtName"));
                    villages.put(name, village);
                }
            }
            return searchResult(new ArrayList<>(villages.values()));
        });

        // 2009 地铁线路: the lines of the city (line_s: only that line)
        server.on(2009, call -> {
            List<JsonObject> lines = new ArrayList<>();
            for (JsonObject row : store.find(TABLE_SUBWAY_LINE, "cityName", call.str("cityName_s"), "name", call.str("line_s"))) {
                JsonObject line = new JsonObject();
                line.addProperty("id", Store.str(row, "id"));
                line.addProperty("name", Store.str(row, "name"));
                lines.add(0, line);
            }
            return searchResult(lines);
        });

        // 3030 图片列表: the pictures of a guid, of one type or all ("HOUSE_PIC_ALL")
        server.on(3030, call -> {
            String type = "HOUSE_PIC_ALL".equals(call.str("pictureType")) ? null : call.str("pictureType");
            return pictures(store, call.str("guid"), type);
        });

        // 1508 更换手机号: the user's new mobile, with the code sent to it for CODE_CHANGE_MOBILE
        server.on(1508, call -> {
            String mobile = call.str("mobile");
            if (!SignInArea.useCode(store, mobile, "CODE_CHANGE_MOBILE", call.str("safeCode"))) {
                throw new BackendServer.Failure(-2006);
            }
            JsonObject fields = new JsonObject();
            fields.addProperty("mobile", mobile);
            if (!store.update(SignInArea.TABLE_USER, "userId", call.str("userId"), fields)) {
                throw new BackendServer.Failure(-1508);
            }
            return simple("true");
        });

        // 房源图片上传: answers "thumbUrl,id,count,url", "exceedmaxnum" or "error"
        server.onHttp(UPLOAD_PATH, call -> {
            byte[] file = call.files.isEmpty() ? null : call.files.values().iterator().next();
            String guid = call.fields.get("guid");
            if (file == null || file.length == 0 || isEmpty(guid)) {
                return "error";
            }
            if (store.find(TABLE_PICTURE, "guid", guid).size() >= MAX_PICTURES) {
                return "exceedmaxnum";
            }
            JsonObject row = new JsonObject();
            row.addProperty("guid", guid);
            row.addProperty("pictureType", call.fields.get("pictureType"));
            row.addProperty("cityId", call.fields.get("cityId"));
            String id = store.insert(TABLE_PICTURE, "id", row);
            String url = "http://" + server.getAddress() + PICTURE_PATH + id + ".jpg";
            synchronized (store) {
                row.addProperty("url", url);
                row.addProperty("thumUrl", url);
                mPictureBytes.put(id, file);
            }
            return url + "," + id + "," + store.find(TABLE_PICTURE, "guid", guid).size() + "," + url;
        });

        // 房源图片删除: "true" when the guid held the picture
        server.onHttp(DELETE_PATH, call -> {
            JsonObject row = store.get(TABLE_PICTURE, "id", call.fields.get("id"));
            if (row == null || !Store.str(row, "guid").equals(call.fields.get("guid"))) {
                return "false";
            }
            store.remove(TABLE_PICTURE, "id", call.fields.get("id"));
            return "true";
        });

        // the uploaded pictures themselves
        server.onHttp(PICTURE_PATH, call -> {
            String name = call.path.substring(call.path.lastIndexOf('/') + 1);
            byte[] bytes;
            synchronized (store) {
                bytes = mPictureBytes.get(name.replace(".jpg", ""));
            }
            if (bytes == null) {
                throw new BackendServer.Failure(404);
            }
            return bytes;
        });
    }

    /**
     * Stores a published house (the fields as the app sends them, with its userId) as approved and
     * online, with no services; returns its new houseId.
     */
    public static String addHouse(Store store, JsonObject row) {
        row.addProperty("createTime", now());
        row.addProperty("updateTime", now());
        row.addProperty("state", "1");
        row.addProperty("authStatus", "1");
        row.addProperty("entrustStatus", -1);
        row.addProperty("assistantHouseStatus", -1);
        return store.insert(TABLE_HOUSE, "houseId", row);
    }

    /**
     * A house of an estate of table "village" takes the estate's coordinates (lat, lng).
     */
    private static void locate(Store store, JsonObject house) {
        JsonObject village = store.get(TABLE_VILLAGE, "villageId", Store.str(house, "villageId"));
        if (village != null) {
            house.addProperty("lat", Store.str(village, "lat"));
            house.addProperty("lng", Store.str(village, "lng"));
        }
    }

    private static JsonObject house(Store store, String houseId) throws BackendServer.Failure {
        JsonObject row = store.get(TABLE_HOUSE, "houseId", houseId);
        if (row == null) {
            throw new BackendServer.Failure(-3007);
        }
        return row;
    }

    /**
     * The house named by the call, which must be the calling user's.
     */
    private static JsonObject ownHouse(Store store, BackendServer.Call call) throws BackendServer.Failure {
        JsonObject row = house(store, call.str("houseId"));
        if (!Store.str(row, "userId").equals(call.str("userId"))) {
            throw new BackendServer.Failure(-3016);
        }
        return row;
    }

    /**
     * The house as the app reads it: the row with its pictures and cover, and the server's default
     * for a field the form did not send (即时房源, 整租, no 装修情况).
     */
    private static JsonObject view(Store store, JsonObject row) {
        JsonObject house;
        synchronized (store) {
            house = row.deepCopy();
        }
        for (String[] field : new String[][]{{"preRentTag", "0"}, {"rentType", "1"}, {"renovation", ""}}) {
            if (Store.str(house, field[0]) == null) {
                house.addProperty(field[0], field[1]);
            }
        }
        JsonArray pictures = pictures(store, Store.str(house, "guid"), null);
        house.add("pictureList", pictures);
        String cover = null;
        for (int i = 0; i < pictures.size(); i++) {
            JsonObject picture = pictures.get(i).getAsJsonObject();
            if (cover == null || Store.str(picture, "id").equals(Store.str(house, "picId"))) {
                cover = Store.str(picture, "url");
            }
        }
        house.addProperty("pictureUrl", cover);
        return house;
    }

    private static JsonArray pictures(Store store, String guid, String type) {
        JsonArray list = new JsonArray();
        if (!isEmpty(guid)) {
            List<JsonObject> rows = store.find(TABLE_PICTURE, "guid", guid, "pictureType", type);
            for (int i = rows.size() - 1; i >= 0; i--) {
                synchronized (store) {
                    list.add(rows.get(i).deepCopy());
                }
            }
        }
        return list;
    }

    private static JsonObject houseResult(String houseId) {
        JsonObject result = simple("true");
        result.addProperty("houseId", houseId);
        return result;
    }

    private static JsonObject searchResult(List<JsonObject> list) {
        JsonObject result = new JsonObject();
        JsonArray array = new JsonArray();
        for (JsonObject item : list) {
            array.add(item);
        }
        result.add("list", array);
        result.addProperty("sum", String.valueOf(list.size()));
        return result;
    }

    private static JsonObject simple(String result) {
        JsonObject simple = new JsonObject();
        simple.addProperty("result", result);
        return simple;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
