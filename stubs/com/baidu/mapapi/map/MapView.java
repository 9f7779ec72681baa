package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * Stand-in for the Baidu map SDK's map view (com.baidu.mapapi.map.MapView): a plain view that
 * shows, as lines of text, what its BaiduMap holds: the centre and zoom of the status it was given,
 * "my location" when that layer is on, then one tappable line per marker (its title). It draws no
 * tiles. After onDestroy it shows nothing more.
 */
public class MapView extends LinearLayout {

    private final BaiduMap mMap = new BaiduMap(this);
    private final TextView mStatusText;
    private boolean mDestroyed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mStatusText = new TextView(context);
        addView(mStatusText);
        show(mMap);
    }

    public BaiduMap getMap() {
        return mMap;
    }

    /**
     * Empty in this stub. The real MapView resumes its map rendering here.
     */
    public void onResume() {
    }

    /**
     * Empty in this stub. The real MapView pauses its map rendering here.
     */
    public void onPause() {
    }

    public void onDestroy() {
        mDestroyed = true;
        removeAllViews();
    }

    void show(BaiduMap map) {
        if (mDestroyed) return;
        StringBuilder sb = new StringBuilder();
        MapStatus status = map.getMapStatus();
        if (status.target != null) {
            sb.append(String.format(Locale.US, "地图中心 %.5f, %.5f  级别 %.0f", status.target.latitude, status.target.longitude, status.zoom));
        } else {
            sb.append(String.format(Locale.US, "地图  级别 %.0f", status.zoom));
        }
        MyLocationData location = map.getMyLocationData();
        if (map.isMyLocationEnabled() && location != null) {
            sb.append(String.format(Locale.US, "\n位置 %.5f, %.5f", location.latitude, location.longitude));
        }
        mStatusText.setText(sb);

        while (getChildCount() > 1) {
            removeViewAt(1);
        }
        for (final Marker marker : map.getMarkers()) {
            TextView line = new TextView(getContext());
            line.setText(marker.getTitle());
            line.setPadding(0, 8, 0, 8);
            line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMap.notifyMarkerClick(marker);
                }
            });
            addView(line);
        }
    }
}
