/*
 * Shows a sectioned list of open cities and a city found by location lookup, and returns the
 * chosen city name as the activity result. getData runs on a background thread and flattens hot
 * cities and grouped cities into header rows and entry rows. The rows then go to the UI thread,
 * where one adapter backs both the ListView and the section bar. Tapping an entry row or the
 * located-city item finishes with RESULT_OK. The refresh control starts a location lookup that
 * sets an in-progress flag, and onCityCallback clears that flag when the result arrives.
 */
package com.quavozo.landlord.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.extdata.LocationData;
import com.quavozo.landlord.extdata.OpenCityData;

import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.pinned.PinnedSectionBar;
import support.vx.widget.pinned.PinnedSectionListView;

public class CitySelectorActivity extends SupportActivity implements LocationData.CityCallback {
    private MainData mData;
    private SupportBar mSupportBar;
    private PinnedSectionBar mSectionBar;
    private ListView mList;
    private CitySelectorAdapter mAdapter;
    private View mGpsRefresh;
    private ImageView mGpsRefreshAnim;
    private boolean mInGpsing;
    private TextView mGpsCity;
    private String mGpsCityName;
    /**
     * When the launching intent sets "must_selected", back presses are refused until a city is
     * chosen.
     */
    private boolean mMustSelected;

    public CitySelectorActivity() {
        mData = (MainData) MainData.getInstance();
    }

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        mMustSelected = getIntent().getBooleanExtra("must_selected", false);
        setContentView(R.layout.city_selector_activity);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("选择城市");

        mList = (ListView) findViewByID(R.id.list);
        mSectionBar = (PinnedSectionBar) findViewByID(R.id.sectionBar);
        // Building the list reads city data, so it runs off the UI thread; loadCityList then posts
        // back to attach the adapters.
        mData.postBackgroundRunnable(new Runnable() {
            @Override
            public void run() {
                loadCityList();
            }
        });

        mGpsCity = (TextView) findViewByID(R.id.gpsCity);
        // Prefills the located-city row with the previously selected city, so tapping it before
        // any new lookup returns that city.
        String citySelected = mData.getCitySelected();
        if (!EmptyUtil.isEmpty(citySelected)) {
            mGpsCityName = citySelected;
            mGpsCity.setText(mGpsCityName);
        }

        findViewByID(R.id.gpsCityItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trySelectGpsCity();
            }
        });

        mGpsRefresh = findViewById(R.id.gps);
        mGpsRefreshAnim = (ImageView) findViewByID(R.id.gpsAnim);
        mGpsRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryStartGps();
            }
        });
    }

    private void tryStartGps() {
        // The flag blocks overlapping lookups: taps while a lookup is pending do nothing, and
        // onCityCallback requires the flag to be set.
        if (!mInGpsing) {
            mInGpsing = true;
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.rotate_forever);
            mGpsRefreshAnim.startAnimation(anim);
            mData.getLocationData().loadCurrentCity(this, this);
        }
    }

    private void trySelectGpsCity() {
        // Nothing happens until a name is known, either prefilled or from a successful lookup.
        if (!EmptyUtil.isEmpty(mGpsCityName)) {
            finishCitySelected(mGpsCityName);
        }
    }

    private void loadCityList() {
        // A null result means there were no rows or no headers, and the adapter is then left null.
        SectionAndData data = getData();
        if (data == null) {
            mAdapter = null;
        } else {
            mAdapter = new CitySelectorAdapter(this);
            mAdapter.addAll(data.mDataList);
            mAdapter.setSections(data.mSections);
        }
        // Views may only be touched on the UI thread, so only the adapter construction happens
        // here.
        mHandlerUi.post(new Runnable() {
            @Override
            public void run() {
                showCityList();
            }
        });
    }

    private void showCityList() {
        mSectionBar.setAdapter(mAdapter);
        mList.setAdapter(mAdapter);
        mSectionBar.setOnSectionSelectedListener(new PinnedSectionBar.OnSectionSelectedListener() {
            @Override
            public void onSectionSelected(int position, String text, Object section, PinnedSectionBar sectionBar) {
                // The bar reports a section index, and the adapter maps it to that header's row
                // position. In the example in getData, section 1 maps to row 3.
                int selection = mAdapter.getPositionForSection(position);
                mList.setSelection(selection);
            }

            @Override
            public void onNothingSelected(PinnedSectionBar sectionBar) {

            }
        });
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Data item = mAdapter.getItem(position);
                // Header rows are list items too and receive clicks; only entry rows end the
                // activity.
                if (item.type == CitySelectorAdapter.TYPE_TEXT) {
                    String city = item.text;
                    finishCitySelected(city);
                }
            }
        });
    }

    /**
     * The caller receives RESULT_OK and the chosen name under the "city_name" extra.
     */
    private void finishCitySelected(String city) {
        Intent i = new Intent();
        i.putExtra("city_name", city);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Flattens cities into one row list where each header is followed by its entries, and each row
     * stores its section's index. For example, two hot cities plus one group with sz "B" holding
     * one city give rows [#, hot1, hot2, B, city]. Their section indexes are 0, 0, 0, 1, 1, and
     * the headers sit at positions 0 and 3.
     */
    private SectionAndData getData() {
        List<Data> dataList = new ArrayList<Data>();
        // Starts at -1 so the first header gets index 0. Only non-empty groups advance it, so the
        // indexes match positions in the sections array.
        int sectionIndex = -1;
        OpenCityData openCityData = mData.getOpenCityData();
        OpenCityData.OpenCities openCities = openCityData.getOpenCities();
        if (openCities != null) {
            List<OpenCityData.City> hotCityList = openCities.hotCity;
            if (!EmptyUtil.isEmpty(hotCityList)) {
                sectionIndex++;
                Data section = new Data();
                section.sectionIndex = sectionIndex;
                // "#" marks the hot-city header; the adapter swaps in a fixed label when drawing
                // it.
                section.text = "#";
                section.type = CitySelectorAdapter.TYPE_SECTION;
                dataList.add(section);
                for (OpenCityData.City city : hotCityList) {
                    Data item = new Data();
                    item.sectionIndex = sectionIndex;
                    item.text = city.name;
                    item.type = CitySelectorAdapter.TYPE_TEXT;
                    dataList.add(item);
                }
            }
            List<OpenCityData.OpenCity> openCityList = openCities.openCity;
            if (!EmptyUtil.isEmpty(openCityList)) {
                for (OpenCityData.OpenCity openCity : openCityList) {
                    List<OpenCityData.City> cityList = openCity.city;
                    if (!EmptyUtil.isEmpty(cityList)) {
                        sectionIndex++;
                        Data section = new Data();
                        section.sectionIndex = sectionIndex;
                        // Group headers take the group's sz value as their text.
                        section.text = openCity.sz;
                        section.type = CitySelectorAdapter.TYPE_SECTION;
                        dataList.add(section);
                        for (OpenCityData.City city : cityList) {
                            Data item = new Data();
                            item.sectionIndex = sectionIndex;
                            item.text = city.name;
                            item.type = CitySelectorAdapter.TYPE_TEXT;
                            dataList.add(item);
                        }
                    }
                }
            }
        }

        // A second pass records each header's position in the flat list; getPositionForSection
        // returns these positions.
        int size = dataList.size();
        if (size > 0) {
            List<Section> sectionList = new ArrayList<Section>();
            for (int i = 0; i < size; i++) {
                Data data = dataList.get(i);
                if (data.type == CitySelectorAdapter.TYPE_SECTION) {
                    Section section = new Section();
                    section.position = i;
                    section.text = data.text;
                    sectionList.add(section);
                }
            }
            if (sectionList.size() > 0) {
                SectionAndData data = new SectionAndData();
                data.mDataList = dataList;
                data.mSections = new Section[sectionList.size()];
                data.mSections = sectionList.toArray(data.mSections);
                return data;
            }
        }
        return null;
    }

    @Override
    protected boolean confirmBackPressed(long time) {
        // Returning false keeps the activity open and shows a message instead.
        if (mMustSelected) {
            Toast.makeText(getApplicationContext(), "需要选择一个城市", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroySupport() {
        super.onDestroySupport();
        // Stops the spinning refresh icon if a lookup was still pending when the activity is
        // destroyed.
        if (mInGpsing) {
            mGpsRefreshAnim.clearAnimation();
        }
    }

    @Override
    public void onCityCallback(String city) {
        // A callback arriving with no pending lookup is treated as an error rather than ignored.
        if (!mInGpsing) {
            throw new IllegalStateException("gps当前的状态错误, 不处于gps定位中");
        }
        mInGpsing = false;
        mGpsRefreshAnim.clearAnimation();
        // An empty result clears the stored name, so tapping the located-city row then does
        // nothing, and shows a failure text.
        if (!EmptyUtil.isEmpty(city)) {
            mGpsCityName = city;
            mGpsCity.setText(mGpsCityName);
        } else {
            mGpsCityName = null;
            mGpsCity.setText("定位失败");
        }
    }

    /**
     * Carries the built rows and header positions from the background thread to the UI thread.
     */
    private class SectionAndData {
        private Section[] mSections;
        private List<Data> mDataList;
    }

    /**
     * Holds a header's row position in the flat list and its label; toString returns the label.
     */
    private static class Section {
        int position;
        String text;

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * One list row. The type is TYPE_SECTION or TYPE_TEXT, and sectionIndex links the row to its
     * header.
     */
    private static class Data {
        private String text;
        private int type;
        private int sectionIndex;

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Serves both the ListView and the pinned section bar. Header rows are pinned, and the
     * SectionIndexer methods map between section indexes and row positions using data built by
     * getData.
     */
    public class CitySelectorAdapter extends ArrayAdapterSupport<Data> implements PinnedSectionListView.PinnedSectionListAdapter, SectionIndexer {
        public static final int TYPE_SECTION = 0;
        public static final int TYPE_TEXT = 1;

        private Section[] mSections;

        public CitySelectorAdapter(Context context) {
            // A resource id of 0 is passed because getView inflates its own layouts.
            super(context, 0);
        }

        public void setSections(Section[] sections) {
            mSections = sections;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Data data = getItem(position);
            int viewType = getItemViewType(position);
            // ListView recycles views only within the same view type, so a non-null convertView
            // already has the layout matching this row.
            TextView tv = (TextView) convertView;
            String text = data.text;
            if (tv == null) {
                if (viewType == TYPE_SECTION) {
                    tv = (TextView) getLayoutInflater().inflate(R.layout.city_selector_activity_item_section, parent, false);
                } else {
                    tv = (TextView) getLayoutInflater().inflate(R.layout.city_selector_activity_item_text, parent, false);
                }
            }
            if (viewType == TYPE_SECTION && "#".equals(text)) {
                text = "热门城市";
            }
            tv.setText(text);
            return tv;
        }

        @Override
        public int getItemViewType(int position) {
            Data data = getItem(position);
            return data.type;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the two type constants, which serve directly as view type ids 0 and 1.
            return 2;
        }

        //////////////////////////////////////////////////////////
        // implement PinnedSectionListAdapter
        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return viewType == TYPE_SECTION;
        }


        //////////////////////////////////////////////////////////
        // implement SectionIndexer
        @Override
        public Section[] getSections() {
            return mSections;
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // This is a direct array lookup, so the index must lie within the sections built by
            // getData.
            return mSections[sectionIndex].position;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Each row carries its section index, so no search is needed.
            return getItem(position).sectionIndex;
        }
    }
}
