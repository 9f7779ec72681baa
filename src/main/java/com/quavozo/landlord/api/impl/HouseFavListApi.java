/*
 * Reads the current user's favourite houses from the local favourites database and delivers them
 * through the request's UI callback, without any network call. onExecute gets the database from
 * the MainData singleton, sends two progress reports around the query, and then sends a final
 * response that carries the list. newApiResponseLocal supplies a fresh response object for each
 * report.
 */
package com.quavozo.landlord.api.impl;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.api.ApiRequestLocalUiCallback;
import com.quavozo.landlord.api.ApiResponseLocal;
import com.quavozo.landlord.api.impl.entity.House;
import com.quavozo.landlord.extdata.database.FavHouseDatabase;

import java.util.List;

import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;

public class HouseFavListApi extends ApiRequestLocalUiCallback<List<House>> {

    /**
     * User whose favourites are loaded; it is null until setUserId is called and is passed
     * unchanged to getAllFav.
     */
    private String mUserId;

    public HouseFavListApi(Available available) {
        super(available);
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    @Override
    protected void onExecute() throws Exception {
        MainData data = (MainData)MainData.getInstance();
        FavHouseDatabase db = data.getAppDatabaseData().getFavHouseDatabase();

        // Each onResponse call gets a new response object, so no two reports share one. The first
        // report, with values 100 and 50 and last flag false, goes out before the query runs.
        ApiResponseLocal<List<House>> response  = newApiResponseLocal();
        ProgressInfo progressInfo = new ProgressInfo(100, 50);
        onResponse(response, progressInfo, null, false);

        List<House> houses = db.getAllFav(getUserId());

        response = newApiResponseLocal();
        progressInfo = new ProgressInfo(100, 100);
        onResponse(response, progressInfo, null, false);

        response = newApiResponseLocal();
        response.setEntity(houses);
        // Only this last call carries the entity and passes true; its progress argument is null.
        onResponse(response, null, null, true);
    }

    @Override
    protected ApiResponseLocal<List<House>> newApiResponseLocal() {
        return new ApiResponseLocal<List<House>>();
    }
}
