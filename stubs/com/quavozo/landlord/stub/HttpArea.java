// Stand-in for the backend's HTTP hosts (Host / Constant URLs) other than the house pictures
// (HousesArea): logo and document upload, the uploaded files themselves, and the QMoney sign info.
package com.quavozo.landlord.stub;

import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads (multipart: guid, pictureType, optional maxnum, one file part) are kept in table
 * "picture" (id field "id"; guid, pictureType, url, thumUrl) and served at /stub/picture/{id}.jpg.
 * The upload answers the text the app's Picture(String, type) reads: "thumUrl,id,count,url"
 * ("url,id,,count" for FEEDBACK, HOUSEPROPERTY, PROPERTYDELIVERY and HOUSEAGREEMENT),
 * "exceedmaxnum" when the guid already holds maxnum (above 0) pictures of the type, "error" without
 * a file. Sign info (form: orderNo, userId) signs the order stored in table "order" (id field
 * "orderNo"; amount, productName) and answers 404 for an order it does not hold.
 */
public class HttpArea implements BackendServer.Area {
    public static final String TABLE_PICTURE = "picture";
    public static final String TABLE_ORDER = "order";
    private static final String MERCHANT_CODE = "10012138842";
    private static final String MERCHANT_NAME = "stand-in merchant";

    private final Map<String, byte[]> mPictureBytes = new HashMap<>();

    @Override
    public void register(final BackendServer server) {
        final Store store = server.store();

        server.onHttp("/TXImages/User/Upload.ashx", call -> {
            if (call.files.isEmpty() || call.files.values().iterator().next().length == 0) {
                return "error";
            }
            String guid = call.fields.get("guid");
            String type = call.fields.get("pictureType");
            List<JsonObject> existing = store.find(TABLE_PICTURE, "guid", guid, "pictureType", type);
            String maxnum = call.fields.get("maxnum");
            if (maxnum != null && !maxnum.isEmpty() && Integer.parseInt(maxnum) > 0 && existing.size() >= Integer.parseInt(maxnum)) {
                return "exceedmaxnum";
            }
            String id = store.nextId();
            String url = "http://" + server.getAddress() + "/stub/picture/" + id + ".jpg";
            synchronized (mPictureBytes) {
                mPictureBytes.put(id, call.files.values().iterator().next());
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", id);
            row.addProperty("guid", guid);
            row.addProperty("pictureType", type);
            row.addProperty("url", url);
            row.addProperty("thumUrl", url);
            store.insert(TABLE_PICTURE, "id", row);
            int count = existing.size() + 1;
            if ("FEEDBACK".equals(type) || "HOUSEPROPERTY".equals(type) || "PROPERTYDELIVERY".equals(type) || "HOUSEAGREEMENT".equals(type)) {
                return url + "," + id + ",," + count;
            }
            return url + "," + id + "," + count + "," + url;
        });

        server.onHttp("/stub/picture/", call -> {
            String id = call.path.substring(call.path.lastIndexOf('/') + 1).replace(".jpg", "");
            byte[] bytes;
            synchronized (mPictureBytes) {
                bytes = mPictureBytes.get(id);
            }
            if (bytes == null) {
                throw new BackendServer.Failure(404);
            }
            return bytes;
        });

        server.onHttp("/billPay/getSignInfo", call -> {
            JsonObject order = store.get(TABLE_ORDER, "orderNo", call.fields.get("orderNo"));
            if (order == null) {
                throw new BackendServer.Failure(404);
            }
            String amount = Store.str(order, "amount");
            String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            JsonObject info = new JsonObject();
            info.addProperty("orderId", Store.str(order, "orderNo"));
            info.addProperty("amt", amount);
            info.addProperty("total", amount);
            info.addProperty("unitPrice", amount);
            info.addProperty("productName", Store.str(order, "productName"));
            info.addProperty("merchantName", MERCHANT_NAME);
            info.addProperty("merchantOrderTime", time);
            info.addProperty("orderSign", sign(MERCHANT_CODE + "|" + Store.str(order, "orderNo") + "|" + amount + "|" + time));
            info.addProperty("querySign", sign(MERCHANT_CODE + "|" + Store.str(order, "orderNo")));
            JsonObject result = new JsonObject();
            result.addProperty("merchantCode", MERCHANT_CODE);
            result.addProperty("merchantId", MERCHANT_NAME);
            result.add("inputInfo", info);
            return result;
        });
    }

    private static String sign(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
