/*
 * Sets up the app's shared data at start-up: initSupportData hands SupportData the application
 * context and the name of the data class to use.
 */
package com.quavozo.landlord;

import support.vx.app.SupportApplication;
import support.vx.app.SupportData;

/**
 * 应用的Application，初始化应用的数据集: MainData 及其百度统计的挂钩 BaiduMobData
 */
public class MainApplication extends SupportApplication {

    @Override
    protected void initSupportData() {
        SupportData.init(getApplicationContext(), BaiduMobData.class.getName());
    }
}
