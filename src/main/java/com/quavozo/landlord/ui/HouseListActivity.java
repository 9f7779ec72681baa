/*
 * Shows a paged list of houses for the selected city with a filter bar above it, and reloads from
 * page 1 whenever a filter changes. The filter dialogs write their choices into SearchOptions,
 * which turns them into query strings and starts a one-shot HouseListLoader for each page. The
 * loader's callbacks go back through SearchOptions to ListContent, which drives the animated
 * status tip, fills the adapter, and reports whether more pages exist. Because a static tag is
 * shared by all loaders, only the most recently created one reports itself available. District
 * choices come from CityAreaLoader, which fetches them once behind a modal dialog with retry and
 * cancel buttons and then keeps the result.
 */
package com.quavozo.landlord.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.CityAreaApi;
import com.quavozo.landlord.api.impl.HouseListApi;
import com.quavozo.landlord.api.impl.entity.CityArea;
import com.quavozo.landlord.api.impl.entity.House;
import com.quavozo.landlord.api.impl.entity.Page;
import com.quavozo.landlord.api.impl.entity.PageLike;
import com.quavozo.landlord.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;
import com.quavozo.landlord.util.HouseUtil;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.Objects;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.util.ViewUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * Owns one instance of each helper. They reach each other through the activity's fields, so the
 * helpers must be built before anything calls across them.
 */
public class HouseListActivity extends SupportActivity {
    private SupportBar mSupportBar;

    private ListContent mListContent;
    private SearchOptionsView mSearchOptionsView;

    private SearchOptions mSearchOptions;
    private CityAreaLoader mCityAreaLoader;

    /**
     * Shared app data, cast from its singleton. Every page request reads the selected city id from
     * it, and the area loader gets the selected city once, at creation.
     */
    private MainData mData = (MainData) MainData.getInstance();

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.house_list_activity);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("精品房源");

        // ListContent is built before SearchOptions loads anything, because setTotalSize and every
        // load callback call straight into mListContent.
        mListContent = new ListContent();
        mSearchOptionsView = new SearchOptionsView();

        mSearchOptions = new SearchOptions();
        // The city value is stored in a final field, so this loader asks for the areas of the city
        // that was selected when the activity was created.
        mCityAreaLoader = new CityAreaLoader(this, mData.getCitySelected());

        // Starts the first request only after all views and helpers exist. The page count starts
        // unknown, so load-more stays refused until this response arrives.
        mSearchOptions.loadFirstPage();
    }

    /*
     * search data loader
     */
    private static class HouseListLoader extends ApiRequestSocketUiCallback.UiCallback<Page<House>>
    implements Available {
        /**
         * Each callback also carries the page size and page number the request was made with. This
         * lets the receiver compare a late response against the page it currently wants.
         */
        public interface OnHouseListLoadListener {
            void onHouseListLoadShowLoading(int pageSize, int pageNo,
                    ApiResponse<Page<House>> result, Exception exception,
                    SocketApiResponse.SARespFrom from);
            void onHouseListLoadShowProgress(int pageSize, int pageNo,
                    ApiResponse<Page<House>> result, ProgressInfo progressInfo,
                    Exception exception, SocketApiResponse.SARespFrom from);
            void onHouseListLoadShowEnd(int pageSize, int pageNo,
                    ApiResponse<Page<House>> result, Exception exception,
                    SocketApiResponse.SARespFrom from);
        }
        /**
         * Every constructor call writes its own new tag into the shared static field. Only the
         * most recently created loader's tag matches, so once a newer request starts, every older
         * loader's isAvailable returns false.
         */
        private final Object mLoadTagPrivate;
        private static Object mLoadTag;

        /**
         * Weak references, so a pending request does not keep the activity or the listener
         * reachable. If either has been collected, isAvailable is false and the forwarders below
         * do nothing.
         */
        private WeakReference<HouseListActivity> mActivityRef;
        private WeakReference<OnHouseListLoadListener> mListenerRef;

        /**
         * Both stay -1 until load runs. They are echoed back to the listener unchanged in every
         * callback.
         */
        private int mPageSize = -1;
        private int mPageNo = -1;

        /**
         * Guards against reuse: a loader serves exactly one request, and a new page needs a new
         * loader.
         */
        private boolean mHasExecute;

        public HouseListLoader(OnHouseListLoadListener ls, HouseListActivity activity) {
            setFlagShow(7);

            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;

            mListenerRef = new WeakReference<OnHouseListLoadListener>(ls);
            mActivityRef = new WeakReference<HouseListActivity>(activity);
        }

        @Override
        public boolean isAvailable() {
            if (mLoadTag == mLoadTagPrivate) {
                HouseListActivity hl = mActivityRef.get();
                if (hl != null && hl.isAvailable() && mListenerRef.get() != null) {
                    return true;
                }
            }
            return false;
        }

        /**
         * A second call throws IllegalAccessError. The page number goes into the start parameter
         * as a string, so page 3 of size 10 sends start "3" and rows "10". Unset filters arrive
         * from the option getters as null.
         */
        public void load(int pageSize, int pageNo, String cityId, SearchOptions options) {
            if (mHasExecute) {
                throw new IllegalAccessError("HouseListLoader 已经执行过");
            }
            mHasExecute = true;

            mPageSize = pageSize;
            mPageNo = pageNo;

            HouseListApi api = new HouseListApi(this);
            api.setCityId(cityId);
            api.setStart(String.valueOf(mPageNo));
            api.setRows(String.valueOf(mPageSize));
            api.setQueryArea(options.getQueryArea());
            api.setQueryRoom(options.getQueryRoom());
            api.setQueryPrice(options.getQueryPrice());
            api.setDistrictName(options.getDistrictName());
            api.setPropertyType(options.getPropertyType());
            api.setType(options.getType());
            api.setFeatures(options.getFeatures());
            // The loader passes itself twice: once as the callback given to the api constructor
            // and once to execute.
            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<Page<House>> result, Exception exception,
                SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo, result, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<Page<House>> result, ProgressInfo progressInfo,
                Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, result, progressInfo,
                        exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<Page<House>> result, Exception exception,
                SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, result, exception, from);
            }
        }
    }

    /*
     * search data manager
     */
    private class SearchOptions implements HouseListLoader.OnHouseListLoadListener {
        /*
         * search condition
         */
        private int mCityAreaListPosition; /* the position of district list */
        private String mDistrictId; /* 地区id */
        private String mDistrictName; /* 地区名称 */

        private int mMoneyIndex; /* 0-不限制, 1-0~1500, 2-1500~3000, 3-3000～5000, 4-5000-8000, 5-8000以上*/

        private int mSpaceIndex; /* 0-不限制, 1-0~50, 2-50~70, 3-70～90, 4-90-110, 5-110-130, 6-130-150, 7-150-200, 8-200以上*/

        private int mPropertyType; /* 0-不限制, 1-住宅, 2-公寓, 3-别墅 */
        private int mQueryRoom;  /* 0-不限制, 1-一居, 2-二居, 3-三居, 4-四居, 5-五居, 6-五居以上, */
        /**
         * 0 means no feature filter. Any higher value is 1-based: getFeatures subtracts one before
         * looking up HouseUtil.getFeatureIds2.
         */
        private int mFeaturesIndex;

        /**
         * Always "0"; sent as the type parameter on every request.
         */
        private final String mType;
        /**
         * Number of pages, or -1 while unknown. It is reset on every first-page load and set only
         * by setTotalSize.
         */
        private int mPageCount = -1;
        private final int mPageSize = 10;
        /**
         * The page currently wanted, starting at 1. ListContent reads it to drop stale responses
         * and lowers it by one when a later page fails.
         */
        private int mPageNo = 1;

        private SearchOptions() {
            super();
            mType = "0";
        }

        private void setTotalSize(int totalSize, int pageNo, int pageSize) {
            // Precondition: the response must be for the current page. ListContent already returns
            // early on a mismatch, so this throw only fires if that check is bypassed.
            if (pageNo != mPageNo || pageSize != mPageSize) {
                throw new IllegalArgumentException("数据不一致,不能设置totalSize， mPageNo:" + mPageNo
                        + ",mPageSize:" + mPageSize + ", pageNo:" + pageNo + ", pageSize:"
                        + pageSize);
            }

            // Ceiling division. A sum of 25 with page size 10 gives 25 % 10 = 5, so 2 + 1 = 3
            // pages. A sum of 20 gives exactly 2, and a sum of 0 gives 0 pages.
            if (totalSize % mPageSize == 0) {
                mPageCount = totalSize / mPageSize;
            } else {
                mPageCount = totalSize / mPageSize + 1;
            }

            // With 3 pages and page 1 loaded, hasMore is true. After page 3, or when there are 0
            // pages, the swipe adapter is told nothing more can load.
            boolean hasMore = mPageCount > mPageNo;
            mListContent.setHasMorePage(hasMore);
        }

        /**
         * Clearing the count stops loadNextPage from running ahead before the new first page
         * reports its total.
         */
        private synchronized void loadFirstPage() {
            mPageCount = -1;
            loadPage(1);
        }

        /**
         * Setting mPageNo before starting the request means the response for this page passes
         * ListContent's currency check. Any earlier request becomes stale.
         */
        private synchronized void loadPage(int pageNo) {
            mPageNo = pageNo;
            loadData();
        }

        private synchronized void loadNextPage() {
            // Only advances when the total is known and pages remain. For example, a count of 3
            // with pageNo 3, or a count of -1 during a refresh, logs an error and shows the "all
            // loaded" toast instead.
            if (mPageCount > 0 && mPageNo < mPageCount) {
                loadPage(mPageNo + 1);
            } else {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s",
                        mPageCount, mPageNo, mPageSize);
                Toast.makeText(getApplicationContext(), "已加载完所有房源",
                        Toast.LENGTH_SHORT).show();
            }
        }

        private synchronized void loadData() {
            // A fresh loader every time, because each loader runs only once. Creating it also
            // makes every earlier loader unavailable.
            HouseListLoader loader = new HouseListLoader(this, HouseListActivity.this);
            loader.load(mPageSize, mPageNo, mData.getCitySelectedId(), this);
        }

        public String getPropertyType() {
            // 0 is sent as null so the filter is left out. Otherwise the index itself is sent, for
            // example 2 becomes "2".
            return mPropertyType > 0 ? String.valueOf(mPropertyType) : null;
        }

        public String getQueryRoom() {
            String queryRoom = null;

            // Rooms become a "min,max" range string. 3 gives "3,3", 6 gives the open-ended "5,",
            // and anything above 6 throws.
            if (mQueryRoom <= 0) {
                queryRoom = null;
            } else if (mQueryRoom == 6) {
                queryRoom = "5,";
            } else if (mQueryRoom > 6) {
                throw new IllegalArgumentException("unsupport query room " + mQueryRoom);
            } else {
                queryRoom = mQueryRoom + "," + mQueryRoom;
            }
            return queryRoom;
        }

        public String getFeatures() {
            String queryFeature = null;
            if (mFeaturesIndex <= 0) {
                queryFeature = null;
            } else {
                // Only the first id in the array is sent. For example, feature index 2 looks up
                // getFeatureIds2(1) and sends element 0 as a string.
                int[] featuresId = HouseUtil.getFeatureIds2(mFeaturesIndex - 1);
                queryFeature = String.valueOf(featuresId[0]);
            }
            return queryFeature;
        }

        public String getType() {
            return mType;
        }

        public String getDistrictName() {
            // Keyed on the list position rather than the id. Position 0 is the synthetic "no
            // limit" row that the area selector puts first, so it and the initial 0 both send
            // null.
            return mCityAreaListPosition <= 0 ? null : mDistrictName;
        }

        public String getQueryPrice() {
            String queryPrice = null;
            // Maps the rent index to a "min,max" string whose top band has an empty upper bound:
            // index 2 gives "1500,3000" and 5 gives "8000,". Indexes outside 0..5 throw.
            switch (mMoneyIndex) {
                case 0:
                    queryPrice = null;
                    break;
                case 1:
                    queryPrice = "0,1500";
                    break;
                case 2:
                    queryPrice = "1500,3000";
                    break;
                case 3:
                    queryPrice = "3000,5000";
                    break;
                case 4:
                    queryPrice = "5000,8000";
                    break;
                case 5:
                    queryPrice = "8000,";
                    break;
                default:
                    throw new IllegalArgumentException("unsupport query price money index "
                            + mMoneyIndex);
            }
            return queryPrice;
        }

        public String getQueryArea() {
            String queryArea = null;
            // The same scheme for floor space: 0 sends null, 8 gives the open-ended "200,", and
            // indexes outside 0..8 throw.
            switch (mSpaceIndex) {
                case 0:
                    queryArea = null;
                    break;
                case 1:
                    queryArea = "0,50";
                    break;
                case 2:
                    queryArea = "50,70";
                    break;
                case 3:
                    queryArea = "70,90";
                    break;
                case 4:
                    queryArea = "90,110";
                    break;
                case 5:
                    queryArea = "110,130";
                    break;
                case 6:
                    queryArea = "130,150";
                    break;
                case 7:
                    queryArea = "150,200";
                    break;
                case 8:
                    queryArea = "200,";
                    break;
                default:
                    throw new IllegalArgumentException(
                            "unsupport query area space index " + mSpaceIndex);
            }
            return queryArea;
        }

        /*
         * 搜索条件变化时,重置开始页码
         */
        private void notifyOptionsChanged() {
            // Any filter change discards the current page count and starts again from page 1. The
            // first-page branch in onApiEnd then clears the old rows.
            loadFirstPage();
        }

        /*
         * Load result listener
         */
        @Override
        public void onHouseListLoadShowLoading(int pageSize, int pageNo,
                ApiResponse<Page<House>> result, Exception exception,
                SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s",
                    pageSize, pageNo, from);
            // The exception is only printed here. It is still passed on, so ListContent makes the
            // decision.
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiLoading(pageSize, pageNo, result, exception, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo,
                ApiResponse<Page<House>> result, ProgressInfo progressInfo,
                Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s",
                    pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            // Progress goes straight to ListContent, which turns it into a percentage on the
            // status tip.
            mListContent.onApiProgress(pageSize, pageNo, result, progressInfo,
                    exception, from);
        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo,
                ApiResponse<Page<House>> result, Exception exception,
                SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s",
                    pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            // Always forwarded, even for old pages. ListContent drops responses that no longer
            // match mPageNo.
            mListContent.onApiEnd(pageSize, pageNo, result, exception, from);
        }
    }

    /**
     * Owns the list, the swipe-to-refresh layout, and the sliding status tip. It receives refresh,
     * load-more and row-click events, and writes page state back into mSearchOptions.
     */
    private class ListContent
            implements SwipeAdapter.OnLoadMoreListener,
            SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
        /**
         * The tip slides in with mAnimRefreshShow and out with mAnimRefreshHide. Its visibility
         * and current animation are how the two ensure methods tell which state it is in.
         */
        private TextView mSupportBarRefreshTip;
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;

        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private SwipeAdapter<Adapter> mSwipeAdapter;
        private ListContentAdapter mAdapter;
        private ListView mList;

        public ListContent() {
            super();
            mSupportBarRefreshTip = (TextView) findViewByID(R.id.supportBarRefreshTip);
            mSupportBarRefreshTip.setVisibility(View.GONE);
            mAnimRefreshShow = AnimationUtils.loadAnimation(getContext(),
                    R.anim.slide_from_up_self100);
            mAnimRefreshShow.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            mAnimRefreshHide = AnimationUtils.loadAnimation(getContext(),
                    R.anim.slide_to_up_self100);
            // The hide animation only slides the tip out. Setting GONE when it ends is what makes
            // ensureRefreshTipShowing willing to show it again.
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }
            });

            mListContent = (FrameLayout) findViewByID(R.id.listContent);

            // Refresh gestures on this layout call onRefresh and onDrag below.
            mRefreshLayout = (SwipeRefreshLayout) findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);

            mList = (ListView) findViewByID(mRefreshLayout, R.id.list);
            mAdapter = new ListContentAdapter();
            // The swipe adapter wraps the row adapter and calls onLoadMore on this object. Its
            // has-more and loading flags are set from setHasMorePage and onApiEnd.
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(this);
        }

        /**
         * The text depends only on the page number: page 1 shows the plain loading text, and later
         * pages show the "loading more" text.
         */
        public void onApiLoading(int pageSize, int pageNo,
                ApiResponse<Page<House>> result, Exception exception,
                SocketApiResponse.SARespFrom from) {
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多房源...");
            } else {
                mSupportBarRefreshTip.setText("正在加载房源...");
            }
            ensureRefreshTipShowing();
        }

        public void onApiProgress(int pageSize, int pageNo, ApiResponse<Page<House>> result,
                ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            int progress;

            // Assumes the socket api's progress type. The request phase fills 0-50 and the
            // response phase fills 50-100: 60% of the request shows 30, and 60% of the response
            // shows 80. Any other phase throws.
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
            progress = (int) pi.getProgressPercent();
            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                progress = progress / 2;
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                progress = progress / 2 + 50;
            } else {
                throw new IllegalAccessError("error progress from " + pi.getFrom());
            }

            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多房源..." + progress + "%");
            } else {
                mSupportBarRefreshTip.setText("正在加载房源..." + progress + "%");
            }
            ensureRefreshTipShowing();
        }

        private void setHasMorePage(boolean hasMorePage) {
            // Called from setTotalSize after each successful response, so load-more is offered
            // only when pages remain.
            mSwipeAdapter.setHasMore(hasMorePage);
        }

        public void onApiEnd(int pageSize, int pageNo, ApiResponse<Page<House>> result,
                Exception exception, SocketApiResponse.SARespFrom from) {
            // Drops stale responses. If page 2 was in flight when the user changed a filter,
            // mPageNo is back to 1, so the page 2 result is ignored and does not stop the new
            // request's tip or spinners.
            if (mSearchOptions.mPageSize != pageSize || mSearchOptions.mPageNo != pageNo) {
                return;
            }

            // Stops the refresh spinner and the load-more flag, then slides the tip out, whatever
            // the outcome.
            mSupportBarRefreshTip.setText("加载结束");
            mRefreshLayout.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            ensureRefreshTipHiding();

            Page<House> houses = null;
            if (result != null && result.getEntity() != null) {
                houses = result.getEntity().result;
            }
            try {
                if (houses != null) {
                    // The total arrives as a string. A non-numeric sum throws
                    // NumberFormatException, which is caught below and handled like a failed load.
                    int totalSize = Integer.parseInt(houses.sum);
                    mSearchOptions.setTotalSize(totalSize, pageNo, pageSize);

                    // Only the first page replaces the rows. Later pages append, so a refresh or a
                    // filter change starts a new list.
                    if (pageNo <= 1) {
                        mAdapter.clear();
                    }
                    List<House> list = houses.list;
                    int numLoad = list != null ? list.size() : 0;
                    // An empty list is not treated as an error. The toast only distinguishes "no
                    // more" on later pages from "none at all" on page 1.
                    if (numLoad > 0) {
                        mAdapter.addAll(list);
                        Toast.makeText(getContext(), "成功加载" + numLoad + "个房源",
                                Toast.LENGTH_LONG).show();
                    } else if (pageNo > 1) {
                        Toast.makeText(getContext(), "没有找到更多房源", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getContext(), "没有找到房源", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // On failure the page number goes back one, so the next load-more asks for the
                    // same page again: a failed page 3 sets mPageNo to 2, and loadNextPage then
                    // requests 3.
                    if (pageNo > 1) {
                        mSearchOptions.mPageNo = pageNo - 1;
                    }
                    Toast.makeText(getContext(), "房源加载失败", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Same rollback for parse errors or adapter errors. The count set by setTotalSize,
                // if it was reached, is kept.
                if (pageNo > 1) {
                    mSearchOptions.mPageNo = pageNo - 1;
                }
                Toast.makeText(getContext(), "房源加载失败", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onLoadMore() {
            mSupportBarRefreshTip.setText("正在加载更多房源");
            ensureRefreshTipShowing();
            mSearchOptions.loadNextPage();
        }

        private void ensureRefreshTipShowing() {
            // Starts the slide-in only when the tip is hidden and not already sliding in. Repeated
            // progress updates therefore change the text without restarting the animation.
            if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE
                    && mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
            }
        }

        private void ensureRefreshTipHiding() {
            // Starts the slide-out only when the tip is visible and not already sliding out. The
            // animation's end listener sets GONE afterwards.
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE
                    && mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
            }
        }

        @Override
        public void onRefresh() {
            mSupportBarRefreshTip.setText("正在加载房源");
            ensureRefreshTipShowing();
            mSearchOptions.loadFirstPage();
        }

        @Override
        public void onDrag(float diff, float max) {
            mSupportBarRefreshTip.setText("下拉刷新");
            ensureRefreshTipShowing();
        }

        @Override
        public void onDragCancelled() {
            ensureRefreshTipHiding();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            House house = (House) parent.getAdapter().getItem(position);
            Intent intent = new Intent(getContext(), HouseDetailActivity.class);
            intent.putExtra("house_id", house.houseId);
            startActivity(intent);
        }

        /**
         * Plain array adapter of House rows, filled by onApiEnd through clear and addAll.
         */
        private class ListContentAdapter extends ArrayAdapterSupport<House> {
            class Holder {
                ImageView image;
                TextView title;
                TextView price;
                TextView tip1;
                TextView tip2;
            }

            public ListContentAdapter() {
                super(HouseListActivity.this, 0);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                mSwipeAdapter.getViewSwipe(position, convertView, parent);
                House house = getItem(position);
                Holder holder;
                float price;

                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(
                            R.layout.house_list_activity_item, parent, false);
                    holder = new Holder();

                    holder.image = (ImageView) findViewByID(convertView, R.id.image);

                    holder.title = (TextView) findViewByID(convertView, R.id.title);
                    holder.price = (TextView) findViewByID(convertView, R.id.price);
                    holder.tip1 = (TextView) findViewByID(convertView, R.id.tip1);
                    holder.tip2 = (TextView) findViewByID(convertView, R.id.tip2);

                    convertView.setTag(R.id.title, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.title);
                }

                holder.title.setText(house.title);
                try {
                    // The quoted price is parsed as a float and printed with no decimals, so
                    // "2499.6" shows "2500元/月". A null or non-numeric price leaves the price text
                    // empty instead of failing the row.
                    price = Float.valueOf(house.quotedPrice);
                    String priceStr = String.format("%.0f", price);
                    holder.price.setText(priceStr + "元/月");
                } catch (Exception e) {
                    holder.price.setText("");
                }
                holder.tip1.setText(HouseUtil.getTip1(house));
                holder.tip2.setText(HouseUtil.getHouseListTip2(house));
                // The picture is loaded into the row's ImageView by the image loader library from
                // the house's picture URL.
                ImageLoader.display(house.pictureUrl, holder.image);
                return convertView;
            }

        }
    }

    /**
     * Binds the four filter buttons. Each opens a dialog, and a pick in that dialog updates
     * mSearchOptions and reloads from page 1.
     */
    private class SearchOptionsView {
        private LinearLayout mOptionsView;

        private FrameLayout mArea;
        private FrameLayout mMoney;
        private FrameLayout mSpace;
        private FrameLayout mMore;

        public SearchOptionsView() {
            mOptionsView = (LinearLayout) findViewByID(R.id.searchOptions);

            mArea = (FrameLayout) findViewByID(mOptionsView, R.id.optionArea);
            mArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectArea();
                }
            });
            mMoney = (FrameLayout) findViewByID(mOptionsView, R.id.optionMoney);
            mMoney.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectMoney();
                }
            });
            mSpace = (FrameLayout) findViewByID(mOptionsView, R.id.optionSpace);
            mSpace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectSpace();
                }
            });
            mMore = (FrameLayout) findViewByID(mOptionsView, R.id.optionMore);
            mMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectMore();
                }
            });
        }

        /**
         * The district dialog opens only after CityAreaLoader reports success. After a failed or
         * cancelled load, nothing is shown, and the next tap tries the load again.
         */
        private void onSelectArea() {
            mCityAreaLoader.loadCityArea(new CityAreaLoader.OnCityAreaLoadListener() {
                @Override
                public void onCityAreaLoad(final List<CityArea> cityAreas, boolean success) {
                    if (success) {
                        FreeDialog dialog = new FreeDialog(getContext(),
                                R.layout.house_list_dialog_search_option_area_like) {
                            @Override
                            protected void onCreate(Bundle savedInstanceState) {
                                super.onCreate(savedInstanceState);
                                ListView list = (ListView) findViewByID(R.id.list);
                                SearchOptionsAreaSelector selector = new SearchOptionsAreaSelector(cityAreas, list);
                                selector.setOnOptionsAreaSelectedListener(new OnOptionsAreaSelectedListener() {
                                    @Override
                                    public void onOptionsAreaSelected(CityArea item, int listPosition) {
                                        // Dismisses first, then stores the choice, then reloads,
                                        // so the new request starts with the dialog gone.
                                        dismiss();

                                        // Id, name and list position are stored together. The
                                        // position drives getDistrictName, and the next dialog
                                        // uses both id and position to restore the highlight.
                                        mSearchOptions.mDistrictId = item.id;
                                        mSearchOptions.mDistrictName = item.name;
                                        mSearchOptions.mCityAreaListPosition = listPosition;

                                        Logx.d("onAreaSelected id:%s, name:%s", item.id, item.name);
                                        mSearchOptions.notifyOptionsChanged();
                                    }
                                });
                            }
                        };
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                    }
                }
            });
        }

        /**
         * Reuses the district dialog layout with a fixed rent list. The picked row index becomes
         * mMoneyIndex directly.
         */
        private void onSelectMoney() {
            FreeDialog dialog = new FreeDialog(getContext(),
                    R.layout.house_list_dialog_search_option_area_like) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    ListView list = (ListView) findViewByID(R.id.list);
                    SearchOptionsMoneySelector selector = new SearchOptionsMoneySelector(list);
                    selector.setOnOptionsMoneySelectedListener(new OnOptionsMoneySelectedListener() {
                        @Override
                        public void onOptionsMoneySelected(int moneyIndex) {
                            dismiss();

                            mSearchOptions.mMoneyIndex = moneyIndex;

                            Logx.d("onMoneySelected moneyIndex:%s", moneyIndex);
                            mSearchOptions.notifyOptionsChanged();
                        }
                    });
                }
            };
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

        /**
         * Same pattern for floor space. The row index becomes mSpaceIndex, which getQueryArea
         * accepts from 0 to 8.
         */
        private void onSelectSpace() {
            FreeDialog dialog = new FreeDialog(getContext(),
                    R.layout.house_list_dialog_search_option_area_like) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    ListView list = (ListView) findViewByID(R.id.list);
                    SearchOptionsSpaceSelector selector = new SearchOptionsSpaceSelector(list);
                    selector.setOnOptionsSpaceSelectedListener(new OnOptionsSpaceSelectedListener() {
                        @Override
                        public void onOptionsSpaceSelected(int spaceIndex) {
                            dismiss();

                            mSearchOptions.mSpaceIndex = spaceIndex;

                            Logx.d("onSpaceSelected spaceIndex:%s", spaceIndex);
                            mSearchOptions.notifyOptionsChanged();
                        }
                    });
                }
            };
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

        private void onSelectMore() {
            // Two-column dialog: the parent picks the category and the child picks the value
            // within it.
            FreeDialog dialog = new FreeDialog(getContext(),
                    R.layout.house_list_dialog_search_option_more) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    ListView listParent = (ListView) findViewByID(R.id.listParent);
                    ListView listChildren = (ListView) findViewByID(R.id.listChildren);

                    SearchOptionsMoreSelector selector = new SearchOptionsMoreSelector(listParent, listChildren);
                    selector.setOnSelectedListener(new OnOptionsMoreSelectedListener() {
                        @Override
                        public void onOptionsMoreSelected(int parent, int child) {
                            dismiss();

                            Logx.d("onMoreSelected parent:%s, child:%s", parent, child);
                            // Parent 0 is "no limit" and has a single child row. It clears
                            // property type, rooms and features together. Any other child index
                            // there throws.
                            if (parent == 0) {
                                if (child != 0) {
                                    throw new IllegalAccessError("不支持的选择项 parent->"
                                            + parent + ", child->" + child);
                                }
                                mSearchOptions.mPropertyType = 0;
                                mSearchOptions.mQueryRoom = 0;
                                mSearchOptions.mFeaturesIndex = 0;
                            } else if (parent == 1) {
                                mSearchOptions.mPropertyType = child;
                                if (child != 1) {
                                    mSearchOptions.mFeaturesIndex = 0;
                                }
                            } else if (parent == 2) {
                                mSearchOptions.mQueryRoom = child;
                            } else if (parent == 3) {
                                mSearchOptions.mFeaturesIndex = child;
                            } else {
                                throw new IllegalAccessError("不支持的选择项 parent->"
                                        + parent + ", child->" + child);
                            }

                            mSearchOptions.notifyOptionsChanged();
                        }
                    });
                }
            };
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    /**
     * Keeps the parent and child lists of the "more" dialog in step, rebuilding the child adapter
     * whenever the parent selection changes.
     */
    private class SearchOptionsMoreSelector {
        private OnOptionsMoreSelectedListener mListener;

        private Context mContext;
        private LayoutInflater mInflater;
        private ListView mListParent;
        private ListView mListChildren;

        private ParentAdapter mParentAdapter;
        private ChildrenAdapter mChildrenAdapter;

        public SearchOptionsMoreSelector(ListView listParent, ListView listChildren) {
            mContext = listParent.getContext();
            mInflater = LayoutInflater.from(mContext);

            mListParent = listParent;
            mListChildren = listChildren;

            mParentAdapter = new ParentAdapter();

            // Opens on property type if one is set, then on rooms, and otherwise on parent 0 with
            // its single row checked.
            int childPositionChecked;
            if (mSearchOptions.mPropertyType > 0) {
                mParentAdapter.setPositionChecked(1);
                childPositionChecked = mSearchOptions.mPropertyType;
            } else if (mSearchOptions.mQueryRoom > 0) {
                mParentAdapter.setPositionChecked(2);
                childPositionChecked = mSearchOptions.mQueryRoom;
            } else {
                mParentAdapter.setPositionChecked(0);
                childPositionChecked = 0;
            }

            mListParent.setAdapter(mParentAdapter);
            mChildrenAdapter = new ChildrenAdapter(mParentAdapter.getPositionChecked());
            mChildrenAdapter.setPositionChecked(childPositionChecked);
            mListChildren.setAdapter(mChildrenAdapter);
            mListParent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // A parent click rebuilds the child list for that category and checks the row
                // matching the current filter value. For parent 0 that row is checked only when no
                // filter is set; otherwise -1 leaves every row unchecked.
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mParentAdapter.setPositionChecked(position);
                    mChildrenAdapter = new ChildrenAdapter(position);

                    int childPositionChecked = -1;
                    if (position == 0) {
                        if (mSearchOptions.mPropertyType > 0 || mSearchOptions.mQueryRoom > 0
                                || mSearchOptions.mFeaturesIndex > 0) {
                            childPositionChecked = -1;
                        } else {
                            childPositionChecked = 0;
                        }
                    } else if (position == 1) {
                        childPositionChecked = mSearchOptions.mPropertyType;
                    } else if (position == 2) {
                        childPositionChecked = mSearchOptions.mQueryRoom;
                    } else if (position == 3) {
                        childPositionChecked = mSearchOptions.mFeaturesIndex;
                    } else {
                        throw new IllegalArgumentException("unsupport position(parent) " + position);
                    }
                    mChildrenAdapter.setPositionChecked(childPositionChecked);
                    mListChildren.setAdapter(mChildrenAdapter);
                }
            });
            mListChildren.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // A child click reports the parent and child indexes to the listener.
                // setOnSelectedListener must therefore have been called before the first tap.
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mChildrenAdapter.setPositionChecked(position);
                    mListener.onOptionsMoreSelected(mParentAdapter.getPositionChecked(), position);
                }
            });
        }

        public void setOnSelectedListener(OnOptionsMoreSelectedListener ls) {
            mListener = ls;
        }

        /**
         * Four fixed category rows; their positions are the parent codes handled in onSelectMore.
         */
        private class ParentAdapter extends ArrayAdapterSupport<String> {
            private int mPositionChecked = -1;

            public ParentAdapter() {
                super(mContext, 0);
                addAll(new String[]{"不限", "房屋类型", "户型", "特色"});
            }

            /**
             * Redraws only when the checked row actually changes.
             */
            public void setPositionChecked(int positionChecked) {
                if (mPositionChecked != positionChecked) {
                    mPositionChecked = positionChecked;
                    notifyDataSetChanged();
                }
            }

            public int getPositionChecked() {
                return mPositionChecked;
            }

            class Holder {
                View root;
                TextView text;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder;
                boolean isCheckedPosition;

                if (convertView == null) {
                    convertView = mInflater.inflate(
                            R.layout.house_list_dialog_search_option_more_parent_list_item,
                            parent, false);
                    holder = new Holder();
                    holder.root = convertView;
                    holder.text = (TextView) findViewByID(convertView, R.id.text);

                    convertView.setTag(R.id.text, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.text);
                }

                isCheckedPosition = position == getPositionChecked() ? true : false;
                if (isCheckedPosition) {
                    ViewUtil.setBackgroundWidthPadding(holder.root,
                            R.drawable.house_list_dialog_search_option_more_parent_list_item_background_hl);
                } else {
                    ViewUtil.setBackgroundWidthPadding(holder.root,
                            R.drawable.house_list_dialog_search_option_more_parent_list_item_background_normal);
                }
                holder.text.setText(getItem(position));
                return convertView;
            }
        }

        /**
         * Builds the child rows for a parent code. A row's index is the value stored in
         * SearchOptions: under parent 2, row 3 becomes mQueryRoom 3, which is sent as "3,3".
         * Unknown parent codes throw.
         */
        private class ChildrenAdapter extends ArrayAdapterSupport<String> {
            private int mPositionChecked = -1;

            public ChildrenAdapter(int parent) {
                super(mContext, 0);
                if (parent == 0) {
                    addAll(new String[]{"不限"});
                } else if (parent == 1) {
                    addAll(new String[]{"不限", "住宅", "公寓", "别墅"});
                } else if (parent == 2) {
                    addAll(new String[]{"不限", "一居", "二居", "三居", "四居", "五居", "五居以上"});
                } else if (parent == 3) {
                    addAll(new String[]{"不限"});
                    if (mSearchOptions.mPropertyType == 1) { // 仅针对住宅
                        addAll(HouseUtil.getAllFeatures2());
                    }
                } else {
                    throw new IllegalArgumentException("unsupport parent position " + parent);
                }
            }

            public void setPositionChecked(int positionChecked) {
                if (mPositionChecked != positionChecked) {
                    mPositionChecked = positionChecked;
                    notifyDataSetChanged();
                }
            }

            class Holder {
                View root;
                TextView text;
                ImageView checkedImage;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder;
                boolean isCheckedPosition;

                if (convertView == null) {
                    convertView = mInflater.inflate(
                            R.layout.house_list_dialog_search_option_more_children_list_item,
                            parent, false);
                    holder = new Holder();
                    holder.root = convertView;
                    holder.text = (TextView) findViewByID(convertView, R.id.text);
                    holder.checkedImage = (ImageView) findViewByID(convertView, R.id.checkedImage);

                    convertView.setTag(R.id.text, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.text);
                }

                isCheckedPosition = position == mPositionChecked ? true : false;
                if (isCheckedPosition) {
                    ViewUtil.setBackgroundWidthPadding(holder.root,
                            R.drawable.house_list_dialog_search_option_more_children_list_item_background_hl);
                    holder.checkedImage.setVisibility(View.VISIBLE);
                } else {
                    ViewUtil.setBackgroundWidthPadding(holder.root,
                            R.drawable.house_list_dialog_search_option_more_children_list_item_background_normal);
                    holder.checkedImage.setVisibility(View.INVISIBLE);
                }
                holder.text.setText(getItem(position));
                return convertView;
            }
        }
    }

    /**
     * Receives the parent category code and the child row index picked in the "more" dialog.
     */
    private interface OnOptionsMoreSelectedListener {
        void onOptionsMoreSelected(int parent, int children);
    }

    /*
     * 选择房间面积
     */
    private class SearchOptionsSpaceSelector {
        /**
         * Floor-space picker with a single list. The adapter highlights the value that was current
         * when the dialog opened.
         */
        private Context mContext;
        private LayoutInflater mInflater;

        private OnOptionsSpaceSelectedListener mListener;
        private ListView mList;
        private SpaceAdapter mSpaceAdapter;

        public SearchOptionsSpaceSelector(ListView list) {
            mList = list;
            mContext = list.getContext();
            mInflater = LayoutInflater.from(mContext);

            // The nine labels are in the same order as the indexes getQueryArea accepts, from 0 to
            // 8.
            mSpaceAdapter = new SpaceAdapter(mSearchOptions.mSpaceIndex);
            mSpaceAdapter.addAll(new String[]{"不限", "50平米以下", "50-70平米", "70-90平米", "90-110平米",
                    "110-130平米", "130-150平米", "150-200平米", "200平米以上"});
            mList.setAdapter(mSpaceAdapter);
            int spaceIdx = mSearchOptions.mSpaceIndex;
            // Scrolls to the current choice only when it is a real filter and inside the list.
            // Index 0 is already at the top.
            if (spaceIdx > 0 && spaceIdx < mSpaceAdapter.getCount()) {
                mList.setSelection(spaceIdx);
            }

            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mListener.onOptionsSpaceSelected(position);
                }
            });
        }

        public void setOnOptionsSpaceSelectedListener(OnOptionsSpaceSelectedListener ls) {
            mListener = ls;
        }

        private class SpaceAdapter extends ArrayAdapterSupport<String> {
            /**
             * Fixed when the dialog opens. A pick closes the dialog right away, so the highlight
             * never needs to move.
             */
            private final int mPositionSelected;

            public SpaceAdapter(int positionSelected) {
                super(mContext, 0);
                mPositionSelected = positionSelected;
            }

            class Holder {
                View root;
                TextView text;
                ImageView checkedImage;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder;

                if (convertView == null) {
                    convertView = mInflater.inflate(
                            R.layout.house_list_dialog_search_option_more_children_list_item,
                            parent, false);
                    holder = new Holder();
                    holder.root = convertView;
                    holder.text = (TextView) findViewByID(convertView, R.id.text);
                    holder.checkedImage = (ImageView) findViewByID(convertView, R.id.checkedImage);

                    convertView.setTag(R.id.text, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.text);
                }

                boolean isCheckedPosition = mPositionSelected == position ? true : false;
                if (isCheckedPosition) {
                    ViewUtil.setBackgroundWidthPadding(holder.root,
                            R.drawable.house_list_dialog_search_option_more_children_list_item_background_hl);
                    holder.checkedImage.setVisibility(View.VISIBLE);
                } else {
                    ViewUtil.setBackgroundWidthPadding(holder.root,
                            R.drawable.house_list_dialog_search_option_more_children_list_item_background_normal);
                    holder.checkedImage.setVisibility(View.INVISIBLE);
                }
                holder.text.setText(getItem(position));
                return convertView;
            }
        }
    }

    private interface OnOptionsSpaceSelectedListener {
        void onOptionsSpaceSelected(int spaceIndex);
    }

    /*
     * 选择预算金额
     */
    private class SearchOptionsMoneySelector {
        private Context mContext;
        private LayoutInflater mInflater;

        private OnOptionsMoneySelectedListener mListener;
        private ListView mList;
        private MoneyAdapter mMoneyAdapter;

        public SearchOptionsMoneySelector(ListView list) {
            mList = list;
            mContext = list.getContext();
            mInflater = LayoutInflater.from(mContext);

            // The six labels are in the same order as the indexes getQueryPrice accepts, from 0 to
            // 5.
            mMoneyAdapter = new MoneyAdapter(mSearchOptions.mMoneyIndex);
            mMoneyAdapter.addAll(new String[]{"不限", "1500元以下", "1500-3000元",
                    "3000-5000元", "5000-8000元", "8000元以上"});
            mList.setAdapter(mMoneyAdapter);
            int moneyIdx = mSearchOptions.mMoneyIndex;
            // Scrolls to the current rent band only when one is chosen and within range.
            if (moneyIdx > 0 && moneyIdx < mMoneyAdapter.getCount()) {
                mList.setSelection(moneyIdx);
            }

            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mListener.onOptionsMoneySelected(position);
                }
            });
        }

        public void setOnOptionsMoneySelectedListener(OnOptionsMoneySelectedListener ls) {
            mListener = ls;
        }

        private class MoneyAdapter extends ArrayAdapterSupport<String> {
            /**
             * Rent index current when the dialog opened; it is compared with each row position to
             * decide the highlight.
             */
            private final int mPositionSelected;

            public MoneyAdapter(int positionSelected) {
                super(mContext, 0);
                mPositionSelected = positionSelected;
            }

            class Holder {
                View root;
                TextView text;
                ImageView checkedImage;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder;

                if (convertView == null) {
                    convertView = mInflater.inflate(
                            R.layout.house_list_dialog_search_option_more_children_list_item,
                            parent, false);
                    holder = new Holder();
                    holder.root = convertView;
                    holder.text = (TextView) findViewByID(convertView, R.id.text);
                    holder.checkedImage = (ImageView) findViewByID(convertView, R.id.checkedImage);

                    convertView.setTag(R.id.text, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.text);
                }

                boolean isCheckedPosition = mPositionSelected == position ? true : false;
                if (isCheckedPosition) {
                    ViewUtil.setBackgroundWidthPadding(holder.root,
                            R.drawable.house_list_dialog_search_option_more_children_list_item_background_hl);
                    holder.checkedImage.setVisibility(View.VISIBLE);
                } else {
                    ViewUtil.setBackgroundWidthPadding(holder.root,
                            R.drawable.house_list_dialog_search_option_more_children_list_item_background_normal);
                    holder.checkedImage.setVisibility(View.INVISIBLE);
                }
                holder.text.setText(getItem(position));
                return convertView;
            }
        }
    }

    private interface OnOptionsMoneySelectedListener {
        void onOptionsMoneySelected(int moneyIndex);
    }

    /*
     * 选择地区
     */
    private class SearchOptionsAreaSelector {
        private Context mContext;
        private LayoutInflater mInflater;

        private OnOptionsAreaSelectedListener mListener;
        private ListView mList;
        private AreasAdapter mAreasAdapter;

        /**
         * Row 0 is a synthetic "no limit" area with a null id, and the server's areas follow from
         * row 1. This is why getDistrictName treats any position up to 0 as no filter.
         */
        public SearchOptionsAreaSelector(List<CityArea> cityAreas, ListView list) {
            mList = list;
            mContext = list.getContext();
            mInflater = LayoutInflater.from(mContext);

            mAreasAdapter = new AreasAdapter(mSearchOptions.mDistrictId);
            CityArea cityArea = new CityArea();
            cityArea.id = null;
            cityArea.name = "不限";
            mAreasAdapter.add(cityArea);
            if (!EmptyUtil.isEmpty(cityAreas)) {
                mAreasAdapter.addAll(cityAreas);
            }
            mList.setAdapter(mAreasAdapter);
            // Scrolls to the stored row only when that position still exists and still holds the
            // stored id. A changed list therefore does not scroll to a different area.
            int selectedRegion = mSearchOptions.mCityAreaListPosition;
            if (selectedRegion > 0 && selectedRegion < mAreasAdapter.getCount()) {
                CityArea checkedArea = mAreasAdapter.getItem(selectedRegion);
                if (checkedArea.id.equals(mSearchOptions.mDistrictId)) {
                    mList.setSelection(selectedRegion);
                }
            }

            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Passes the clicked area and its row position, which are stored together in
                    // SearchOptions.
                    mListener.onOptionsAreaSelected(mAreasAdapter.getItem(position), position);
                }
            });
        }

        public void setOnOptionsAreaSelectedListener(OnOptionsAreaSelectedListener ls) {
            mListener = ls;
        }

        private class AreasAdapter extends ArrayAdapterSupport<CityArea> {
            /**
             * Highlighting goes by area id rather than position, using the id captured when the
             * dialog opened.
             */
            private final String mCityAreaIdSelected;

            public AreasAdapter(String cityAreaIdSelected) {
                super(mContext, 0);
                mCityAreaIdSelected = cityAreaIdSelected;
            }

            class Holder {
                View root;
                TextView text;
                ImageView checkedImage;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder;

                if (convertView == null) {
                    convertView = mInflater.inflate(
                            R.layout.house_list_dialog_search_option_more_children_list_item,
                            parent, false);
                    holder = new Holder();
                    holder.root = convertView;
                    holder.text = (TextView) findViewByID(convertView, R.id.text);
                    holder.checkedImage = (ImageView) findViewByID(convertView, R.id.checkedImage);

                    convertView.setTag(R.id.text, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.text);
                }

                CityArea item = getItem(position);
                // Compares with Objects.equals from the support library.
                boolean isCheckedPosition = Objects.equals(item.id, mCityAreaIdSelected);
                if (isCheckedPosition) {
                    ViewUtil.setBackgroundWidthPadding(holder.root,
                            R.drawable.house_list_dialog_search_option_more_children_list_item_background_hl);
                    holder.checkedImage.setVisibility(View.VISIBLE);
                } else {
                    ViewUtil.setBackgroundWidthPadding(holder.root,
                            R.drawable.house_list_dialog_search_option_more_children_list_item_background_normal);
                    holder.checkedImage.setVisibility(View.INVISIBLE);
                }

                holder.text.setText(item.name);
                return convertView;
            }
        }
    }

    private interface OnOptionsAreaSelectedListener {
        void onOptionsAreaSelected(CityArea item, int listPosition);
    }

    /**
     * Fetches the current city's areas behind a modal dialog. A network error shows a retry button
     * in that dialog. A success is kept, so later requests are answered at once without another
     * fetch.
     */
    private static class CityAreaLoader extends ApiRequestSocketUiCallback.UiCallback<PageLike<CityArea>>
            implements Available {
        /**
         * success is true only when the final callback carried no exception. The list may still be
         * null.
         */
        public interface OnCityAreaLoadListener {
            void onCityAreaLoad(List<CityArea> cityAreas, boolean success);
        }
        /**
         * The last loaded list. It is handed out on every later request once mIsLoadSuccess is
         * true.
         */
        private List<CityArea> mCityAreas;
        private WeakReference<SupportActivity> mActivityRef;
        /**
         * The caller waiting for the load in progress; it is cleared in notifyLoadEnd once it has
         * been called.
         */
        private OnCityAreaLoadListener mPreLoadListener;
        /**
         * Non-null only while a load is running. isAvailable depends on it, so api callbacks that
         * arrive after the load ends are treated as unavailable.
         */
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        /**
         * Both flags change only inside synchronized(this). Together they keep at most one load
         * running and skip loading after a success.
         */
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private final String mCityName;

        public CityAreaLoader(SupportActivity activity, String cityName) {
            setFlagShow(7);
            mActivityRef = new WeakReference<SupportActivity>(activity);
            mCityName = cityName;
        }

        public void loadCityArea(OnCityAreaLoadListener preLoadListener) {
            // A second request while a load runs throws IllegalAccessError. After a success the
            // cached list is handed back synchronously. After a failure the flags allow a new
            // attempt.
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("区域加载已经发起，并且没有结束");
                }

                if (mIsLoadSuccess) {
                    preLoadListener.onCityAreaLoad(mCityAreas, true);
                    return;
                }
                mPreLoadListener = preLoadListener;
                mIsLoading = true;
            }
            // The dialog is created and shown outside the lock. The request itself starts from the
            // dialog's onCreate.
            load();
        }

        private void notifyLoadEnd(List<CityArea> cityAreas, boolean success) {
            Dialog dialog;
            OnCityAreaLoadListener preLoadListener;

            // State is swapped out under the lock. Dismissing the dialog and calling the listener
            // happen after the lock is released.
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("区域已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = success;
                mIsLoading = false;
                mCityAreas = cityAreas;
                dialog = mDialog;
                preLoadListener = mPreLoadListener;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
                mPreLoadListener = null;
            }

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Passes the list just stored in the field, which is null after a cancel.
            preLoadListener.onCityAreaLoad(mCityAreas, success);
        }

        private void load() {
            // The dialog's onCreate captures the text and retry views in weak references before
            // the first request starts, because startLoadCityArea and the callbacks read them.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView text;
                    View btnCancel;
                    View btnRetry;

                    text = (TextView) findViewByID(R.id.text);
                    btnCancel = findViewByID(R.id.btnCancel);
                    btnRetry = findViewByID(R.id.btnOk);

                    mDialogText = new WeakReference<TextView>(text);
                    mDialogBtnRetry = new WeakReference<View>(btnRetry);

                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // cancel() triggers the cancel listener set below, which ends the load
                            // as a failure.
                            cancel();
                        }
                    });
                    btnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry sends a new request and leaves the dialog open.
                            startLoadCityArea();
                        }
                    });

                    // The first request is sent only once the dialog's views exist.
                    startLoadCityArea();
                }
            };
            // Back and outside taps are ignored, so the dialog leaves only through the cancel
            // button or the end of the load.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Ends the load with no list and success false. Because failures are not
                    // cached, the next tap loads again.
                    notifyLoadEnd(null, false);
                }
            });
            mDialog.show();
        }

        /**
         * Hides retry while a request is in flight. Each attempt uses a new api object bound to
         * this callback.
         */
        private void startLoadCityArea() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            CityAreaApi cityAreaApi = new CityAreaApi(this);
            cityAreaApi.setCityName(mCityName);
            cityAreaApi.execute(this);
        }

        @Override
        public boolean isAvailable() {
            SupportActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<PageLike<CityArea>> result, Exception exception,
                SocketApiResponse.SARespFrom from) {
            // Network errors keep the dialog open and offer retry. Any other outcome, including
            // non-network exceptions, ends the load.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView textView = mDialogText.get();
                View btnRetry = mDialogBtnRetry.get();

                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                // Unwraps the response step by step. A missing response, entity or page leaves the
                // list null, but the load still counts as a success when there was no exception.
                List<CityArea> cityAreas = null;
                if (result != null) {
                    ApiResponse.Entity<PageLike<CityArea>> entity = result.getEntity();
                    if (entity != null) {
                        PageLike<CityArea> pageLike = entity.result;
                        cityAreas = pageLike != null ? pageLike.list : null;
                    }
                }
                notifyLoadEnd(cityAreas, exception == null);
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<PageLike<CityArea>> result, Exception exception,
                SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();

            if (textView != null) {
                textView.setText("正在加载...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }

        }

        @Override
        protected void onShowProgress(ApiResponse<PageLike<CityArea>> result,
                ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();

            if (textView != null) {
                float progress = progressInfo.getProgressPercent();
                // Shows the raw float percentage once it is above zero, for example "42.5%". At
                // zero the loading text is left as it is.
                if (progress > 0) {
                    textView.setText("正在加载..." + progress + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }
    }
}
