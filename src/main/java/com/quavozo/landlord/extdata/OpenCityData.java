/*
 * Loads the open-city configuration from a bundled JSON asset in onCreate and indexes every listed
 * city by name. Parsing fills mOpenCities, then mCityMap is filled first from the hot-city list
 * and then from each open-city group, so getCity only finds entries once onCreate has run. A read
 * or parse failure is printed, and the map keeps whatever was added before it.
 */
package com.quavozo.landlord.extdata;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.app.ext.ExternalSupportData;
import support.vx.lang.Available;
import support.vx.util.AssetsUtil;

/**
 * 指定城市数据
 *
 */
public class OpenCityData extends ExternalSupportData implements Available {
    private static final String ASSETS_PATH = "config/openCity.json";
    private OpenCities mOpenCities;

    /**
     * Keyed by City.name. A later put with the same name replaces an earlier one, so a city listed
     * both as a hot city and inside a group ends up as the group's copy.
     */
    private Map<String, City> mCityMap = new HashMap<>();

    @Override
    public void onCreate() {
        try {
            String json = AssetsUtil.readAllAsString(ASSETS_PATH, this, null);
            Type type = new TypeToken<OpenCities>() {
            }.getType();
            mOpenCities = new Gson().fromJson(json, type);

            List<City> hotCityList = mOpenCities.hotCity;
            if (hotCityList != null) {
                for (City city : hotCityList) {
                    mCityMap.put(city.name, city);
                }
            }

            List<OpenCity> openCityList = mOpenCities.openCity;
            if (openCityList != null) {
                for (OpenCity openCity : openCityList) {
                    List<City> cityList = openCity.city;
                    if (cityList != null) {
                        for (City city : cityList) {
                            // Group members take the group's sz, while hot cities keep the sz from
                            // their own JSON entry.
                            city.sz = openCity.sz;
                            mCityMap.put(city.name, city);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * A null name and an unknown name both give null.
     */
    public City getCity(String name) {
        return name == null ? null : mCityMap.get(name);
    }

    public OpenCities getOpenCities() {
        return mOpenCities;
    }

    public static class OpenCities {
        public List<City> hotCity;
        public List<OpenCity> openCity;
    }

    public static class OpenCity {
        public String sz;
        public String position;
        public List<City> city;
    }

    public static class City {
        public String id;
        public String sz;
        public String py;
        public String name;
        public String position;
    }

}
