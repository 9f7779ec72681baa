package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the Baidu place search (com.baidu.mapapi.search.poi.PoiSearch). It answers from
 * the small list in PoiPlaces: a nearby search finds the places whose category or name holds the
 * keyword and that lie within the radius of the centre, nearest first, at most ten; a detail search
 * finds a place by uid. Answers reach the listener on the main thread, after the call returns; none
 * after destroy().
 */
public class PoiSearch {

    private static final int PAGE_CAPACITY = 10;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener mListener;
    private boolean mDestroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        mListener = listener;
    }

    /**
     * An empty keyword names nothing to look for and is answered AMBIGUOUS_KEYWORD.
     * Returns false when the search cannot be sent (destroyed, or no centre).
     */
    public boolean searchNearby(PoiNearbySearchOption option) {
        if (mDestroyed || option == null || option.mLocation == null) {
            return false;
        }
        final PoiResult result;
        String keyword = option.mKeyword == null ? "" : option.mKeyword.trim();
        if (keyword.length() == 0) {
            result = new PoiResult(SearchResult.ERRORNO.AMBIGUOUS_KEYWORD, null);
        } else {
            final LatLng centre = option.mLocation;
            List<PoiInfo> found = new ArrayList<PoiInfo>();
            for (Object[] place : PoiPlaces.PLACES) {
                String category = (String) place[1];
                String name = (String) place[2];
                LatLng position = new LatLng((Double) place[4], (Double) place[5]);
                if ((category.contains(keyword) || name.contains(keyword))
                        && distance(centre, position) <= option.mRadius) {
                    PoiInfo info = new PoiInfo();
                    info.uid = (String) place[0];
                    info.name = name;
                    info.address = (String) place[3];
                    info.location = position;
                    found.add(info);
                }
            }
            Collections.sort(found, new Comparator<PoiInfo>() {
                @Override
                public int compare(PoiInfo a, PoiInfo b) {
                    return Double.compare(distance(centre, a.location), distance(centre, b.location));
                }
            });
            if (found.size() > PAGE_CAPACITY) {
                found = new ArrayList<PoiInfo>(found.subList(0, PAGE_CAPACITY));
            }
            result = found.isEmpty()
                    ? new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null)
                    : new PoiResult(SearchResult.ERRORNO.NO_ERROR, found);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mListener != null) {
                    mListener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    public boolean searchPoiDetail(PoiDetailSearchOption option) {
        if (mDestroyed || option == null) {
            return false;
        }
        PoiDetailResult found = new PoiDetailResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, null);
        for (Object[] place : PoiPlaces.PLACES) {
            if (place[0].equals(option.mPoiUid)) {
                found = new PoiDetailResult(SearchResult.ERRORNO.NO_ERROR, (String) place[2], (String) place[3]);
                break;
            }
        }
        final PoiDetailResult result = found;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mListener != null) {
                    mListener.onGetPoiDetailResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        mDestroyed = true;
        mListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Great-circle distance in metres.
     */
    private static double distance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
