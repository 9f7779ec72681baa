/*
 * Loads a province and city table from the bundled config/area.json asset once, in onCreate, and
 * answers lookups from it. Gson maps the JSON onto Area, whose provinces list and citys map (keyed
 * by province id) back getProvinces and getCities. Both getters return an empty list whenever the
 * data or the key is missing, so callers never get null.
 */
package com.quavozo.landlord.extdata;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import support.vx.app.ext.ExternalSupportData;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.util.AssetsUtil;

public class AreaData extends ExternalSupportData implements Available {

	private static final String TAG = "AreaData";
	private static final String ASSETS_PATH = "config/area.json";

	private Area mArea;

	public AreaData() {
	}

	@Override
	public void onCreate() {
		// Any read or parse failure is only printed; mArea then stays null and both getters fall
		// back to empty lists.
		try {
			String jsonString = AssetsUtil
					.readAllAsString(ASSETS_PATH, this, null);
			Type type = new TypeToken<Area>() {
			}.getType();
			Gson gson = new Gson();
			mArea = gson.fromJson(jsonString, type);
			if (mArea == null) {
				Logx.e("AreaData area is null.");
			} else if (mArea.provinces == null) {
				Logx.e("AreaData area provinces is null.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isAvailable() {
		// Reports available unconditionally, including after a failed load.
		return true;
	}

	/**
	 * Returns the stored list itself, not a copy, when provinceId is a key in citys; an unknown id
	 * gives a fresh empty list.
	 */
	public List<City> getCities(String provinceId) {
		List<City> list = new ArrayList<City>();
		if (mArea != null) {
			if (mArea.citys != null) {
				List<City> cities = mArea.citys.get(provinceId);
				if (cities != null) {
					list = cities;
				}
			}
		}
		return list;
	}

	/**
	 * Returns the parsed list itself when present, otherwise a fresh empty list.
	 */
	public List<Province> getProvinces() {
		List<Province> list = new ArrayList<Province>();
		if (mArea != null) {
			if (mArea.provinces != null) {
				list = mArea.provinces;
			}
		}
		return list;
	}

	/**
	 * Gson target: the provinces list and the citys map from a province id to that province's
	 * cities.
	 */
	public static class Area {
		public List<Province> provinces;
		public Map<String, List<City>> citys;
	}

	public static class Province {
		public String id;
		public String name;

		@Override
		public String toString() {
			return "Province [id=" + id + ", name=" + name + "]";
		}
	}

	public static class City {
		public String id;
		public String name;

		@Override
		public String toString() {
			return "City [id=" + id + ", name=" + name + "]";
		}
	}

}
