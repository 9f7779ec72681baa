// Stand-in for the backend's ad command 5051 (AdApi: the splash ad and the home banners).
package com.quavozo.landlord.stub;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;

/**
 * Ads live in table "ad" (id field "id"; adType, picUrl, picSize, sort). 5051 answers the ads of
 * the requested adType (e.g. AD_LOADING_FD for the splash, AD_INDEX_FD for the home banners),
 * oldest first.
 */
public class AdArea implements BackendServer.Area {
    public static final String TABLE_AD = "ad";

    @Override
    public void register(BackendServer server) {
        final Store store = server.store();

        // 5051 广告: adType
        server.on(5051, call -> {
            List<JsonObject> ads = store.find(TABLE_AD, "adType", call.str("adType"));
            Collections.reverse(ads);
            return ads;
        });
    }
}
