/*
 * Checks whether a house is in a user's local favourites without changing anything. onExecute
 * sends an interim progress response and queries isFav. It then sends a second interim response
 * and a final one whose SimpleResult holds the string true or false.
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

public class HouseFavApi extends ApiRequestLocalUiCallback<SimpleResult> {

    private String mUserId;
    private House mHouse;

    public HouseFavApi(Available available) {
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
        MainData data = (MainData) MainData.getInstance();
        // The favourites store is reached through the MainData singleton, and the cast throws if
        // getInstance returns another type.
        FavHouseDatabase mdb = data.getAppDatabaseData().getFavHouseDatabase();

        ApiResponseLocal<SimpleResult> respsonse = newApiResponseLocal();
        ProgressInfo progressInfo = new ProgressInfo(100, 50);
        // This first interim response goes out before the lookup and carries no entity.
        onResponse(respsonse, progressInfo, null, false);

        // The house must be set, since its houseId is dereferenced here; the user id is passed
        // exactly as set.
        boolean isFav = mdb.isFav(getUserId(), getHouse().houseId);
        respsonse = newApiResponseLocal();
        progressInfo = new ProgressInfo(100, 100);
        onResponse(respsonse, progressInfo, null, false);

        //加载完成
        respsonse = newApiResponseLocal();
        SimpleResult sr = new SimpleResult();
        // The boolean becomes the text true or false, because SimpleResult.result is assigned
        // strings.
        if (isFav) {
            sr.result = "true";
        } else {
            sr.result = "false";
        }
        respsonse.setEntity(sr);
        // The final call passes true and null progress, after both interim calls passed false.
        onResponse(respsonse, null, null, true);

    }
}
