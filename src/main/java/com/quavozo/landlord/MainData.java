/*
 * Central app data object: it builds and registers the app's external data modules, saves the
 * selected city and an optional API server override in shared preferences, and sets the default
 * image displayers during async init. The support framework drives it through
 * attachExternalSupportData, onRestoreSettings/onSaveSettings, onInitAsync and
 * onStartBackgroundTask, and the last of these starts the user-message push loop. Every socket API
 * response passes through interceptSocketApiResponse, which turns an upgrade notice into an
 * exception. notifySocketApiRequestException recognises that exception type and shows an upgrade
 * dialog on the topmost available activity.
 */
package com.quavozo.landlord;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.entity.AppUpgradeInfo;
import com.quavozo.landlord.extdata.AreaData;
import com.quavozo.landlord.extdata.BaiduMapData;
import com.quavozo.landlord.extdata.LocationData;
import com.quavozo.landlord.extdata.OpenCityData;
import com.quavozo.landlord.extdata.TmpMemoryData;
import com.quavozo.landlord.extdata.UserData;
import com.quavozo.landlord.extdata.UserMessageSettingData;
import com.quavozo.landlord.extdata.database.AppDatabaseData;
import com.quavozo.landlord.ui.SplashActivity;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.app.SupportActivity;
import support.vx.app.SupportData;
import support.vx.app.ext.ExternalSupportData;
import support.vx.imageloader.Displayer;
import support.vx.lang.Logx;
import support.vx.lang.Objects;
import support.vx.lang.ProgressInfo;
import support.vx.soup.http.image.From;
import support.vx.util.ViewUtil;

public class MainData extends SupportData {

    /**
     * Preference keys under which the selected city and the API server override are saved and
     * restored; renaming them leaves previously saved values unread.
     */
    private static final String KEY_CITY_SELECTED = "key_city_selected";
    private static final String KEY_API_SERVER = "key_api_server";

    private BaiduMapData mBaiduMapData;
    private LocationData mLocationData;
    private OpenCityData mOpenCityData;
    private AreaData mAreaData;
    private TmpMemoryData mTmpMemoryData;
    private UserMessageSettingData mUserMessageSettingData;
    private UserData mUserData;
    private AppDatabaseData mAppDatabaseData;


    /**
     * Raw value as passed to setCitySelected; the getters look it up in mOpenCityData on every
     * call, so a stored value that no longer matches an open city reads back as null.
     */
    private String mCitySelected;
    private String mApiServer;


    /**
     * Rejects any value for which the open-city data finds no city, so only supported cities are
     * ever stored; setting the current value again skips notifySettingsChanged.
     */
    public void setCitySelected(String citySelected) {// throws IllegalArgumentException
        // mOpenCityData is only created in attachExternalSupportData, so this must not run before
        // that hook.
        if (mOpenCityData.getCity(citySelected) == null) {
            throw new IllegalArgumentException("不支持的城市 " + citySelected);
        }
        if (!Objects.equals(mCitySelected, citySelected)) {
            mCitySelected = citySelected;
            notifySettingsChanged();
        }
    }

    /**
     * Returns the matched city's name field rather than the raw stored value; null when nothing is
     * selected or the lookup fails.
     */
    public String getCitySelected() {
        OpenCityData.City city = mOpenCityData.getCity(mCitySelected);
        return city == null ? null : city.name;
    }

    public String getCitySelectedId() {
        OpenCityData.City city = mOpenCityData.getCity(mCitySelected);
        return city == null ? null : city.id;
    }

    @Override
    protected void onRestoreSettings(SharedPreferences settings) {
        super.onRestoreSettings(settings);
        // Both stay null when they were never saved, which means no city is chosen and no server
        // override is set.
        mCitySelected = settings.getString(KEY_CITY_SELECTED, null);
        mApiServer = settings.getString(KEY_API_SERVER, null);
    }

    @Override
    protected void onSaveSettings(SharedPreferences.Editor settingsEditor) {
        super.onSaveSettings(settingsEditor);
        settingsEditor.putString(KEY_CITY_SELECTED, mCitySelected);
        settingsEditor.putString(KEY_API_SERVER, mApiServer);
    }

    /**
     * 接口服务器 "地址:端口", 例如 "127.0.0.1:8801"; 为空时使用代码中的默认地址
     * <br/>设置后 socket api 连接此服务器, http api 的地址(Host, Constant)换成此服务器, 路径不变
     */
    public void setApiServer(String apiServer) {
        // Objects.equals treats two nulls as equal, so clearing an already empty override does not
        // trigger a settings save.
        if (!Objects.equals(mApiServer, apiServer)) {
            mApiServer = apiServer;
            notifySettingsChanged();
        }
    }

    public String getApiServer() {
        return mApiServer;
    }

    /**
     * Creates each module once and appends it to the list after whatever the superclass added, in
     * exactly this order; the getters below return these same instances.
     */
    @Override
    protected void attachExternalSupportData(List<ExternalSupportData> externalSupportDataList) {
        super.attachExternalSupportData(externalSupportDataList);
        mBaiduMapData = new BaiduMapData();
        mLocationData = new LocationData();
        mUserData = new UserData();
        mOpenCityData = new OpenCityData();
        mAreaData = new AreaData();
        mTmpMemoryData = new TmpMemoryData();
        mUserMessageSettingData = new UserMessageSettingData();
        mAppDatabaseData = new AppDatabaseData("appdb", 1);

        externalSupportDataList.add(mBaiduMapData);
        externalSupportDataList.add(mLocationData);
        externalSupportDataList.add(mOpenCityData);
        externalSupportDataList.add(mAreaData);
        externalSupportDataList.add(mTmpMemoryData);
        externalSupportDataList.add(mUserMessageSettingData);
        externalSupportDataList.add(mUserData);
        externalSupportDataList.add(mAppDatabaseData);
    }

    @Override
    protected void onInitAsync() {
        super.onInitAsync();
        // Registers the placeholder-aware displayers defined below as the image manager defaults
        // for plain views and image views.
        getImageManagerData().setDefaultDisplayer(new DisplayerView());
        getImageManagerData().setDefaultDisplayerImageView(new DisplayerImageView());
    }

    @Override
    protected void onStartBackgroundTask() {
        super.onStartBackgroundTask();
        // The push manager's start throws if it is called a second time, so this hook must run
        // only once per process.
        UserMessagePushManager.getInstance().start();
    }

    public TmpMemoryData getTmpMemoryData() {
        return mTmpMemoryData;
    }

    public UserMessageSettingData getUserMessageSettingData() {
        return mUserMessageSettingData;
    }

    public AreaData getAreaData() {
        return mAreaData;
    }

    public OpenCityData getOpenCityData() {
        return mOpenCityData;
    }

    public LocationData getLocationData() {
        return mLocationData;
    }

    public BaiduMapData getBaiduMapData() {
        return mBaiduMapData;
    }

    public UserData getUserData() {
        return mUserData;
    }

    public AppDatabaseData getAppDatabaseData() {
        return mAppDatabaseData;
    }

    @Override
    public Intent getSupportSplashActivityIntent() {
        Intent intent = new Intent(getContext(), SplashActivity.class);
        return intent;
    }

    /**
     * Built-in socket endpoint, used together with getDefaultSocketApiPort.
     */
    public String getDefaultSocketApiAddress() {
        return "203.0.113.10";
    }

    public int getDefaultSocketApiPort() {
        return 8801;
    }

    /**
     * Only command 4509 is handled. Its body is decoded as UTF-8 JSON into an AppUpgradeInfo
     * envelope, the header fields are copied onto a new ApiResponse, and that response is thrown
     * inside AppUpgradeReceivedException so the request fails and its callbacks can react. Any
     * other command returns without effect.
     */
    public void interceptSocketApiResponse(byte[] rawResp, byte[] flag, int version, int command, int statusCode, int contentLength) throws Exception {
        // 检测版本新版本事件
        if (command == 4509) {
            String jsonResp = new String(rawResp, "UTF-8");
            String simpleInfo = version
                    + "," + command
                    + "," + statusCode
                    + "," + contentLength;
            Logx.d("发现新版本<<<<[" + simpleInfo + "]<<<<" + jsonResp + "<<<<");
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic arguments, so Gson builds the
            // nested AppUpgradeInfo result instead of a raw map.
            Type type = new TypeToken<ApiResponse.Entity<AppUpgradeInfo>>() {
            }.getType();
            ApiResponse.Entity<AppUpgradeInfo> response = gson.fromJson(jsonResp, type);
            ApiResponse<AppUpgradeInfo> updateInfo = new ApiResponse<AppUpgradeInfo>();
            updateInfo.setFlag(flag);
            updateInfo.setVersion(version);
            updateInfo.setCommand(command);
            updateInfo.setStatusCode(statusCode);
            updateInfo.setContentLength(contentLength);
            updateInfo.setEntity(response);
            // Throwing rather than returning aborts normal handling of this response; a malformed
            // body also surfaces here as an exception from Gson.
            throw new AppUpgradeReceivedException(updateInfo);
        }
    }

    /**
     * Any other exception type is ignored here.
     */
    public void notifySocketApiRequestException(Exception e) {
        if (e instanceof AppUpgradeReceivedException) {
            onAppUpgradeReceived(((AppUpgradeReceivedException) e).getUpdateInfo());
        }
    }

    private void onAppUpgradeReceived(final ApiResponse<AppUpgradeInfo> response) {
        // Posted to the UI thread because dialogs must be shown there; if no support activity is
        // available when it runs, the upgrade notice is dropped.
        postUiRunnable(new Runnable() {
            @Override
            public void run() {
                SupportActivity activity = getTopAvailableSupportActivity();
                if (activity != null) {
                    try {
                        // A null entity makes this line throw, which falls back to the generic
                        // unknown-error dialog instead of crashing.
                        new CoreAppUpgradeDialog(activity, response.getEntity().result).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        new CoreUnkownAppErrorDialog(activity, 1).show();
                    }
                }
            }
        });
    }

    /**
     * Puts a map of package, version and platform details under the key extra, replacing any
     * existing extra entry in the caller's content map.
     */
    public void appendCommonApiRequestContent(Map<String, Object> content) {
        Map<String, Object> extra = new HashMap<String, Object>();
        extra.put("package_id", getPackageName());
        extra.put("version_code", getVersionCode());
        extra.put("version_name", getVersionName());
        extra.put("platform", "1");

        String imei = "";

        extra.put("imei", imei);
        content.put("extra", extra);
    }

    @Override
    protected void testAnalysis() {
        super.testAnalysis();
        // Appends the temporary memory module's details to the superclass analysis output and logs
        // them as one debug entry.
        StringBuilder builder = new StringBuilder();
        getTmpMemoryData().printDetail(builder);
        Logx.d(builder.toString());
    }

    /**
     * Default displayer for arbitrary views: it draws the bitmap as the view's background while
     * keeping padding, or shows the loading drawable while no bitmap is available.
     */
    private static class DisplayerView extends Displayer<View> {

        @Override
        protected void onShowLoading(View view, Bitmap bitmap, Exception e, From from) {
            if (bitmap != null) {
                ViewUtil.setBackgroundWidthPadding(view, bitmap);
            } else {
                // With no bitmap yet, the loading placeholder is shown.
                ViewUtil.setBackgroundWidthPadding(view, R.drawable.default_loading);
            }
        }

        /**
         * Progress updates leave the view unchanged.
         */
        @Override
        protected void onShowProgress(View view, ProgressInfo progress, Bitmap bitmap, Exception e, From from) {

        }

        @Override
        protected void onShowEnd(View view, Bitmap bitmap, Exception e, From from) {
            if (bitmap != null) {
                ViewUtil.setBackgroundWidthPadding(view, bitmap);
            } else {
                // A failed load ends with a null bitmap, so the loading placeholder stays in
                // place.
                ViewUtil.setBackgroundWidthPadding(view, R.drawable.default_loading);
            }
        }
    }

    /**
     * Same policy as DisplayerView, except that it sets the ImageView's image content instead of
     * its background.
     */
    private static class DisplayerImageView extends Displayer<ImageView> {

        @Override
        protected void onShowLoading(ImageView imageView, Bitmap bitmap, Exception e, From from) {
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageResource(R.drawable.default_loading);
            }
        }

        /**
         * Progress updates leave the image unchanged.
         */
        @Override
        protected void onShowProgress(ImageView imageView, ProgressInfo progress, Bitmap bitmap, Exception e, From from) {

        }

        @Override
        protected void onShowEnd(ImageView imageView, Bitmap bitmap, Exception e, From from) {
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                // A failed load ends with a null bitmap, so the loading placeholder stays in
                // place.
                imageView.setImageResource(R.drawable.default_loading);
            }
        }
    }

}
