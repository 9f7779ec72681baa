/*
 * Shows one house's location on a Baidu map and searches for nearby places by category.
 * onCreateSupport reads the House from MainData's temporary store, gets its coordinates from
 * HouseUtil.getGps, and centres the map on them. OptionBar holds seven category buttons. A tap
 * highlights one of them and runs a 5000-metre nearby search. The results are drawn as a marker
 * overlay, and a marker tap asks for that place's details, which appear in a toast. The pause,
 * resume and destroy hooks pass the activity's lifecycle on to the MapView, and destroy also frees
 * the search.
 */
package com.quavozo.landlord.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.impl.entity.House;
import com.quavozo.landlord.util.HouseUtil;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Logx;

public class HouseMapActivity extends SupportActivity {

    private MainData mData = (MainData) MainData.getInstance();

    private SupportBar mSupportBar;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private House mHouseDetail;
    /**
     * Latitude at index 0 and longitude at index 1; may be null, which both the startup code and
     * onClick allow for.
     */
    private double[] mGps;
    private PoiSearch mPoiSearch;
    private OptionBar mOptionBar;

    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        Intent intent = getIntent();
        // The House comes from MainData's temporary store under key "house", not from an intent
        // extra.
        mHouseDetail = (House) mData.getTmpMemoryData().removeIntentObject(intent, "house");
        mGps = HouseUtil.getGps(mHouseDetail);

        setContentView(R.layout.house_map_activity);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("地图详情");

        mMapView = (MapView) findViewByID(R.id.map);
        mBaiduMap = mMapView.getMap();
        // The location layer is turned on so that the house coordinates set below as "my location"
        // are drawn as a marker.
        mBaiduMap.setMyLocationEnabled(true);

        // A null or too-short coordinate array throws here. It is only logged, so the map keeps
        // its default view and shows no house marker.
        try {
            double lat = mGps[0];
            double lng = mGps[1];
            Logx.d("baidu map lat->%s,lng->%s", lat, lng);
            MyLocationData locData = new MyLocationData.Builder().latitude(lat).longitude(lng).build();
            mBaiduMap.setMyLocationData(locData);
            LatLng ll = new LatLng(lat, lng);
            // Centres on the house at zoom level 14 and animates the camera there.
            MapStatus ms = new MapStatus.Builder().zoom(14).target(ll).build();
            MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(ms);
            mBaiduMap.animateMapStatus(u);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mOptionBar = new OptionBar();
        // No category starts selected, and no search runs until a button is tapped.
        mOptionBar.changeToNone();

        mPoiSearch = PoiSearch.newInstance();
        // Results go to OptionBar's listener. mPoiSearch is created after OptionBar, but button
        // taps can only arrive after onCreateSupport returns, so the field is set by then.
        mPoiSearch.setOnGetPoiSearchResultListener(mOptionBar.mPoiListener);
    }

    private class OptionBar implements View.OnClickListener {
        private View mBar;

        private View mBus;
        private View mSchool;
        private View mHospital;
        private View mFood;
        private View mBank;
        private View mSupermarket;
        private View mMarket;

        /**
         * The position of each view in this array is the index changeToInternal expects, from bus
         * at 0 to market at 6.
         */
        private final View[] mAllOpts;

        public OptionBar() {
            mBar = findViewByID(R.id.optionBar);

            mBus = findViewByID(mBar, R.id.optBus);
            mBus.setOnClickListener(this);

            mSchool = findViewByID(mBar, R.id.optSchool);
            mSchool.setOnClickListener(this);

            mHospital = findViewByID(mBar, R.id.optHospital);
            mHospital.setOnClickListener(this);

            mFood = findViewByID(mBar, R.id.optFood);
            mFood.setOnClickListener(this);

            mBank = findViewByID(mBar, R.id.optBank);
            mBank.setOnClickListener(this);

            mSupermarket = findViewByID(mBar, R.id.optSupermarket);
            mSupermarket.setOnClickListener(this);

            mMarket = findViewByID(mBar, R.id.optMarket);
            mMarket.setOnClickListener(this);

            mAllOpts = new View[]{mBus, mSchool, mHospital, mFood, mBank, mSupermarket, mMarket};
        }

        /**
         * Selects only the view at index and deselects the rest, so an out-of-range value such as
         * -1 clears every button.
         */
        private void changeToInternal(int index) {
            int size = mAllOpts.length;
            for (int i = 0; i < size; i++) {
                if (index == i) {
                    mAllOpts[i].setSelected(true);
                } else {
                    mAllOpts[i].setSelected(false);
                }
            }
        }

        private void changeToNone() {
            changeToInternal(-1);
        }

        private void changeToBus() {
            changeToInternal(0);
        }

        private void changeToSchool() {
            changeToInternal(1);
        }

        private void changeToHospital() {
            changeToInternal(2);
        }

        private void changeToFood() {
            changeToInternal(3);
        }

        private void changeToBank() {
            changeToInternal(4);
        }

        private void changeToSupermarket() {
            changeToInternal(5);
        }

        private void changeToMarket() {
            changeToInternal(6);
        }

        @Override
        public void onClick(View v) {
            // Default keyword; it is kept if the tapped view matches none of the cases below.
            String keyword = "公交";
            switch (v.getId()) {
                case R.id.optBus:
                    changeToBus();
                    keyword = "公交";
                    break;
                case R.id.optSchool:
                    changeToSchool();
                    keyword = "学校";
                    break;
                case R.id.optHospital:
                    changeToHospital();
                    keyword = "医院";
                    break;
                case R.id.optFood:
                    changeToFood();
                    keyword = "美食";
                    break;
                case R.id.optBank:
                    changeToBank();
                    keyword = "银行";
                    break;
                case R.id.optSupermarket:
                    changeToSupermarket();
                    keyword = "超市";
                    break;
                case R.id.optMarket:
                    changeToMarket();
                    keyword = "商场";
                    break;
            }

            // Reads the coordinates again on each tap. If the coordinates are missing, no search
            // is run, like the guarded code in onCreate.
            if (mGps == null) {
                return;
            }
            double lat = mGps[0];
            double lng = mGps[1];
            LatLng ll = new LatLng(lat, lng);
            // Searches within a 5000-metre radius around the house; the answer arrives in
            // mPoiListener.onGetPoiResult.
            mPoiSearch.searchNearby(new PoiNearbySearchOption().keyword(keyword).location(ll).radius(5000));
        }

        OnGetPoiSearchResultListener mPoiListener = new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult result) {
                //获取POI检索结果
                if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
                    return;
                }
                if (result.error == SearchResult.ERRORNO.NO_ERROR) {

                    // Clears the previous category's markers before drawing the new result.
                    mBaiduMap.clear();
                    HousePoiOverlay overlay = new HousePoiOverlay(mBaiduMap);
                    // The overlay is registered as the map's marker listener so that marker taps
                    // reach HousePoiOverlay.onPoiClick.
                    mBaiduMap.setOnMarkerClickListener(overlay);
                    overlay.setData(result);
                    overlay.addToMap();
                    // Moves the camera so that every returned place fits on screen.
                    overlay.zoomToSpan();
                    return;
                }
                // Ambiguous keywords, and any other error code, fall through with nothing shown.
                if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
                    // 关键字有歧义时不做处理
                }
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult result) {
                //获取Place详情页检索结果
                if (result.error != SearchResult.ERRORNO.NO_ERROR) {
                    Toast.makeText(HouseMapActivity.this, "抱歉，未找到结果", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(HouseMapActivity.this, result.getName() + ": " + result.getAddress(), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        };

        private class HousePoiOverlay extends PoiOverlay {
            public HousePoiOverlay(BaiduMap baiduMap) {
                super(baiduMap);
            }

            @Override
            public boolean onPoiClick(int index) {
                super.onPoiClick(index);
                // index is the marker's position in the result's POI list, and its uid starts a
                // detail search that reports to onGetPoiDetailResult.
                PoiInfo poi = getPoiResult().getAllPoi().get(index);
                mPoiSearch.searchPoiDetail((new PoiDetailSearchOption())
                        .poiUid(poi.uid));
                // Returning true marks the marker tap as handled.
                return true;
            }
        }
    }

    @Override
    protected void onPause() {
        // The Baidu MapView needs the activity's pause and resume passed on to it to manage its
        // own rendering.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroySupport() {
        super.onDestroySupport();
        // Frees the search and turns off the location layer before the map view is destroyed; the
        // map fields are then nulled.
        mPoiSearch.destroy();
        mBaiduMap.setMyLocationEnabled(false);
        mBaiduMap = null;
        mMapView.onDestroy();
        mMapView = null;
    }

}
