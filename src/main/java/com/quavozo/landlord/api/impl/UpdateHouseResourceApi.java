package com.quavozo.landlord.api.impl;

import support.vx.lang.Available;

/**
 * 修改房源, command 3016 (Constant.COMMAND_UPDATE_HOUSE_RESOURCE): the fields of a publish, for
 * the stored house named by setHouseId.
 */
public class UpdateHouseResourceApi extends PublishHouseResourceApi {

    /**
     * Only the command differs from publishing. Fields and content come from
     * PublishHouseResourceApi.
     */
    public UpdateHouseResourceApi(Available available) {
        super(Constant.COMMAND_UPDATE_HOUSE_RESOURCE, available);
    }
}
