/*
 * Removes one house from the user's local favourites, then queries the database again to report
 * whether the removal held. onExecute deletes the entry, sends a progress report, re-checks with
 * isFav, sends a second progress report, and finishes with a SimpleResult whose result string
 * reflects that check. Both userId and house must be set before execution, because the house's
 * houseId is the key for both the delete and the check.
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

public class HouseFavRemoveApi extends ApiRequestLocalUiCallback<SimpleResult> {

    private String mUserId;
    /**
     * Must be non-null when onExecute runs, because its houseId field is read directly.
     */
    private House mHouse;

    public HouseFavRemoveApi(Available available) {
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
    protected void onExecute() throws Exception {
        MainData data = (MainData)MainData.getInstance();
        FavHouseDatabase db = data.getAppDatabaseData().getFavHouseDatabase();
        db.remove(getUserId(), getHouse().houseId);

        ApiResponseLocal<SimpleResult> response  = newApiResponseLocal();
        ProgressInfo progressInfo = new ProgressInfo(100, 50);
        onResponse(response, progressInfo, null, false);

        // The outcome comes from this lookup, not from remove: if the pair is still a favourite
        // after removal, the result is "false".
        boolean isFav = db.isFav(getUserId(), getHouse().houseId);

        response = newApiResponseLocal();
        progressInfo = new ProgressInfo(100, 100);
        onResponse(response, progressInfo, null, false);

        response = newApiResponseLocal();
        SimpleResult sr = new SimpleResult();
        // For example, if the removal worked and isFav returns false, result becomes the string
        // "true".
        if (!isFav) {
            sr.result = "true";
        }
        else {
            sr.result = "false";
        }
        response.setEntity(sr);
        // This final call passes true as its last argument and sends no progress info.
        onResponse(response, null, null, true);
    }

    @Override
    protected ApiResponseLocal<SimpleResult> newApiResponseLocal() {
        return new ApiResponseLocal<SimpleResult>();
    }
}
