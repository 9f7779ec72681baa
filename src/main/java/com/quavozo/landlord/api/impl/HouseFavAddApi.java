/*
 * Adds or updates a house in the local favourites store for a user and reports the stored state
 * without any network request. onExecute writes the record and then sends two interim responses
 * that carry only progress. A final response follows, whose SimpleResult holds the string true or
 * false from a fresh isFav lookup.
 */
package com.quavozo.landlord.api.impl;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.api.ApiRequestLocalUiCallback;
import com.quavozo.landlord.api.ApiResponseLocal;
import com.quavozo.landlord.api.impl.entity.House;
import com.quavozo.landlord.api.impl.entity.SimpleResult;
import com.quavozo.landlord.extdata.database.FavHouseDatabase;

import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;

public class HouseFavAddApi extends ApiRequestLocalUiCallback<SimpleResult> {
    private String mUserId;
    private House mHouse;

    public HouseFavAddApi(Available available) {
        super(available);
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public House getHouse() {
        return mHouse;
    }

    public void setHouse(House house) {
        mHouse = house;
    }

    @Override
    protected ApiResponseLocal<SimpleResult> newApiResponseLocal() {
        return new ApiResponseLocal<SimpleResult>();
    }

    @Override
    protected void onExecute() throws Exception {
        // The cast throws if getInstance returns something other than MainData; the favourites
        // store is reached through its app database data.
        MainData data = (MainData) MainData.getInstance();
        FavHouseDatabase mdb = data.getAppDatabaseData().getFavHouseDatabase();

        // The write runs before any response, so the isFav check below reads back the row just
        // written. The house must be set, because its houseId is dereferenced later.
        mdb.insertOrUpdate(getUserId(), getHouse());

        ApiResponseLocal<SimpleResult> respsonse = newApiResponseLocal();
        ProgressInfo progressInfo = new ProgressInfo(100, 50);
        // Interim response with no entity, built from ProgressInfo(100, 50), with false as the
        // last argument, unlike the final call.
        onResponse(respsonse, progressInfo, null, false);

        // Reads the state back instead of assuming the write took effect, so the result shows what
        // the store holds.
        boolean isFav = mdb.isFav(getUserId(), getHouse().houseId);
        respsonse = newApiResponseLocal();
        progressInfo = new ProgressInfo(100, 100);
        onResponse(respsonse, progressInfo, null, false);

        //加载完成
        respsonse = newApiResponseLocal();
        SimpleResult sr = new SimpleResult();
        if (isFav) {
            sr.result = "true";
        } else {
            sr.result = "false";
        }
        respsonse.setEntity(sr);
        // The last call passes true and null progress; the entity carries the text true or false,
        // not a boolean.
        onResponse(respsonse, null, null, true);

    }
}
