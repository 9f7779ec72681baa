/*
 * Unchecked exception that carries a server response holding app upgrade info, so a catch site up
 * the stack can read it through getUpdateInfo.
 */
package com.quavozo.landlord;

import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.entity.AppUpgradeInfo;

public class AppUpgradeReceivedException extends RuntimeException {
    private static final long serialVersionUID = -7899788890705247275L;

    private ApiResponse<AppUpgradeInfo> mUpdateInfo;

    public AppUpgradeReceivedException(ApiResponse<AppUpgradeInfo> updateInfo) {
        mUpdateInfo = updateInfo;
    }

    public ApiResponse<AppUpgradeInfo> getUpdateInfo() {
        return mUpdateInfo;
    }
}
