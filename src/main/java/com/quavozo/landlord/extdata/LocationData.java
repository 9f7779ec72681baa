/*
 * Finds the current city name and remembers the last one found. loadCurrentCity asks BaiduMapData
 * for a one-shot fix; the fix's city is matched against OpenCityData on mHandlerBackground, and
 * the answer is posted to the CityCallback on mHandlerUi. A successful match becomes mLastCity,
 * which onRestoreSettings and onSaveSettings keep under KEY_LAST_CITY.
 */
package com.quavozo.landlord.extdata;

import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.quavozo.landlord.MainData;

import support.vx.app.ext.ExternalSupportData;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.Objects;
import support.vx.lang.WeakHandler;
import support.vx.lang.WeakObject;
import support.vx.util.ClassUtil;

public class LocationData extends ExternalSupportData {

	private static final String KEY_LAST_CITY = "external_key_location_last_city";
	/**
	 * No default, so getLastCity returns null until a city has been matched and saved.
	 */
	private static final String DEFAULT_CITY = null;

	private MainData mData;
	private Handler mHandlerUi;
	private Handler mHandlerBackground;

	private String mLastCity;

	public LocationData() {
		// Takes MainData here; BaiduMapData and OpenCityData are reached later through mData.
		mData = (MainData) MainData.getInstance();
		mHandlerUi = WeakHandler.create(true, this, null);
		mHandlerBackground = WeakHandler.create(false, this, null);
	}

	@Override
	public void onRestoreSettings(SharedPreferences settings) {
		super.onRestoreSettings(settings);
		mLastCity = settings.getString(KEY_LAST_CITY, DEFAULT_CITY);
	}

	@Override
	public void onSaveSettings(SharedPreferences.Editor settingsEditor) {
		super.onSaveSettings(settingsEditor);
		settingsEditor.putString(KEY_LAST_CITY, mLastCity);
	}

	@Override
	public void onCreate() {
	}

	public void loadCurrentCity(CityCallback l, Available available) {
		// The caller's Available goes to BaiduMapData, which drops the fix once it turns false; in
		// that case the callback is never called.
		mData.getBaiduMapData().loadBDLocation(new OnceBDLocationListenerImpl(this, l), available);
	}

	private static CityCallback create(CityCallback l) {
		return Objects.isWeakInThread(l) ? new WeakCityCallback(l) : l;
	}

	/**
	 * 根据经纬度定位获取城市地名
	 *
	 * @param location 百度地图定位数据
	 */
	private String findCity(BDLocation location) {
		String city = null;
		// A null location, which means a timeout without a usable fix, yields null and leaves
		// mLastCity unchanged.
		if (location == null) {
			return city;
		}
		try {
			String locationCity = location.getCity();
			if (!TextUtils.isEmpty(locationCity)) {
				// Tries the name as given first; if that fails and it ends in 市, retries without
				// that last character. For example, a fix city "X市" that OpenCityData lists only
				// as "X" matches on the second lookup, and OpenCityData's own name is returned.
				OpenCityData.City item = mData.getOpenCityData().getCity(locationCity);
				if (item != null) {
					city = item.name;
				} else if (locationCity.endsWith("市")) {
					String lc = locationCity.substring(0, locationCity.length() - 1);
					Logx.d("查找定位城市, %s->%s", locationCity, lc);
					item = mData.getOpenCityData().getCity(lc);
					if (item != null) {
						city = item.name;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only a non-empty match updates mLastCity; an empty name becomes null.
		if (!TextUtils.isEmpty(city)) {
			setLastCity(city);
		} else {
			city = null;
		}
		return city;
	}

	private void setLastCity(String city) {
		mLastCity = city;
		notifySettingsChanged();
	}

	public String getLastCity() {
		return mLastCity;
	}

	/**
	 * Forwards the city only while mCallback.get() returns a callback; otherwise the city is
	 * dropped.
	 */
	private static class WeakCityCallback implements CityCallback {

		private WeakObject<CityCallback> mCallback;

		public WeakCityCallback(CityCallback callback) {
			mCallback = WeakObject.create(callback);
		}

		@Override
		public void onCityCallback(String city) {
			if (mCallback != null) {
				CityCallback callback = mCallback.get();
				if (callback != null) {
					callback.onCityCallback(city);
				}
			}
		}
	}

	/**
	 * Bridges a BaiduMapData fix to a CityCallback: findCity runs on mHandlerBackground, then the
	 * result, possibly null, is posted to mHandlerUi for the callback.
	 */
	private static class OnceBDLocationListenerImpl implements BaiduMapData.OnceBDLocationListener {

		private final LocationData mLocationData;
		private final CityCallback mCallback;

		public OnceBDLocationListenerImpl(LocationData locationData, CityCallback callback) {
			mLocationData = locationData;
			mCallback = create(callback);
			// As in BaiduMapData, needStaticMemberObject is applied only when the callback is kept
			// directly rather than wrapped weakly.
			if (mCallback == callback) ClassUtil.needStaticMemberObject(callback);
		}

		@Override
		public void onReceiveLocation(final BDLocation location) {
			mLocationData.mHandlerBackground.post(new Runnable() {
				@Override
				public void run() {
					final String city = mLocationData.findCity(location);
					mLocationData.mHandlerUi.post(new Runnable() {
						@Override
						public void run() {
							mCallback.onCityCallback(city);
						}
					});
				}
			});
		}
	}

	/**
	 * Receives the matched city name, or null when there was no fix or no OpenCityData match.
	 */
	public interface CityCallback {
		public void onCityCallback(String city);
	}

}
