/*
 * Shows a paged, pull-to-refresh list of Demand entries for the demand id passed in the launching
 * intent and for the logged-in user, each row showing its house and a recommendation date.
 * SearchOptions holds the page state and, for each page, builds a fresh single-use
 * ListContentLoader that runs RecommendedRecordsApi. The loader relays loading, progress and end
 * events back through SearchOptions, which logs them, to ListContent. ListContent drives the
 * sliding status tip, fills or clears its adapter from the returned list, and reports the result
 * size to SearchOptions, which decides whether another page exists. Pull-to-refresh restarts at
 * page one, and load-more asks SearchOptions for the next page.
 */
package com.quavozo.landlord.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.RecommendedRecordsApi;
import com.quavozo.landlord.api.impl.entity.Demand;
import com.quavozo.landlord.api.impl.entity.House;
import com.quavozo.landlord.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;
import com.quavozo.landlord.util.HouseUtil;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.aspectr.AspectRatioImageView;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class RecommendedRecordsActivity extends SupportActivity {

    /**
     * Assigned in onCreateSupport before ListContent is built, because the ListContentAdapter
     * constructor receives it.
     */
    private Context mContext;
    /**
     * Demand id read from the "ss" intent extra; loadData passes it to the API on every page
     * request.
     */
    private String id;
    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;
    private ListContent mListContent;
    private SearchOptions mSearchOptions;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        setContentView(R.layout.activity_recommended_records);
        // A missing extra leaves id null, and that null is passed on to
        // RecommendedRecordsApi.setDemandId.
        id = getIntent().getStringExtra("ss");
        mContext = this;
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("我的推荐记录");
        // ListContent must exist before the first load starts, because the loader callbacks and
        // setTotalSize call mListContent.
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();
        mSearchOptions.loadFirstPage();

    }

    /**
     * Single-use request wrapper for one page. It holds the listener and the activity only through
     * weak references, so a pending request does not keep either alive, and it forwards each UI
     * callback with the page size and number it was loaded with.
     */
    private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<List<Demand>> implements Available {
        public interface OnHouseListLoadListener {
            public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<List<Demand>> apiResponse, Exception error, SocketApiResponse.SARespFrom from);

            public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<List<Demand>> apiResponse, ProgressInfo progress, Exception error, SocketApiResponse.SARespFrom from);

            public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<List<Demand>> apiResponse, Exception error, SocketApiResponse.SARespFrom from);
        }

        /**
         * Both start at -1 and are set by load, so callbacks that arrive before load would report
         * -1.
         */
        private int mPageSize = -1;
        private int mPageNo = -1;
        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private WeakReference<RecommendedRecordsActivity> mActivityRef;
        /**
         * Token unique to this loader; it is compared against the static mLoadTag to tell whether
         * this is the newest loader.
         */
        private final Object mLoadTagPrivate;
        private boolean mHasExecute;
        /**
         * Shared by all loaders; each constructor overwrites it, so only the most recently created
         * loader still matches its own token.
         */
        private static Object mLoadTag;

        public ListContentLoader(OnHouseListLoadListener listener, RecommendedRecordsActivity context) {
            super();
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnHouseListLoadListener>(listener);
            mActivityRef = new WeakReference<>(context);
        }

        /**
         * Returns false once a newer loader has been constructed, once the activity has been
         * collected or reports itself unavailable, or once the listener has been collected.
         */
        public boolean isAvailable() {
            if (mLoadTag == mLoadTagPrivate) {
                RecommendedRecordsActivity cxt = mActivityRef.get();
                return cxt != null && cxt.isAvailable() && mListenerRef.get() != null;
            } else {
                return false;
            }
        }

        /**
         * Stores the page numbers so later callbacks can echo them, then starts the API call with
         * this loader as its callback.
         */
        public void load(int pageSize, int pageNo, String id, String userId) {
            // Each loader may run only once; SearchOptions.loadData creates a new one for every
            // request, so a second call on the same instance throws.
            if (mHasExecute) {
                throw new IllegalAccessError("ListContentLoader 已经执行过");
            }
            mHasExecute = true;
            mPageSize = pageSize;
            mPageNo = pageNo;
            RecommendedRecordsApi api = new RecommendedRecordsApi(this);
            api.setDemandId(id);
            System.out.println(id+"api传送");
            api.setUserId(userId);
            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<List<Demand>> apiResponse, Exception error, SocketApiResponse.SARespFrom from) {
            // The listener may already have been collected; in that case the event is dropped
            // silently. The same applies to the progress and end callbacks below.
            OnHouseListLoadListener cb = mListenerRef.get();
            if (cb != null) {
                cb.onHouseListLoadShowLoading(mPageSize, mPageNo, apiResponse, error, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<List<Demand>> apiResponse, ProgressInfo progress, Exception error, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener cb = mListenerRef.get();
            if (cb != null) {
                cb.onHouseListLoadShowProgress(mPageSize, mPageNo, apiResponse, progress, error, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<List<Demand>> apiResponse, Exception error, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener cb = mListenerRef.get();
            if (cb != null) {
                cb.onHouseListLoadShowEnd(mPageSize, mPageNo, apiResponse, error, from);
            }
        }
    }

    /**
     * Owns the list views, the sliding status tip above the list and the adapter, and turns loader
     * events and swipe gestures into view updates and SearchOptions calls.
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener, support.vx.widget.swipe.SwipeRefreshLayout.OnRefreshListener {

        private TextView mSupportBarRefreshTip;
        private Animation mAnimRefreshShow, mAnimRefreshHide;
        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        private ListContentAdapter mAdapter;
        private SwipeAdapter<Adapter> mSwipeAdapter;

        public ListContent() {
            // The tip starts hidden; ensureRefreshTipShowing makes it visible and slides it in
            // when a load or drag begins.
            mSupportBarRefreshTip = findViewByID(R.id.supportBarRefreshTip);
            mSupportBarRefreshTip.setVisibility(View.GONE);

            mAnimRefreshShow = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_up_self100);
            mAnimRefreshShow.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mAnimRefreshHide = AnimationUtils.loadAnimation(getContext(), R.anim.slide_to_up_self100);
            // The hide animation only slides the tip out; setting it to GONE when the animation
            // ends is what actually removes it, and ensureRefreshTipShowing relies on that GONE
            // state to show it again.
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            mListContent = findViewByID(R.id.listContent);
            mRefreshLayout = findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);
            mList = findViewByID(mRefreshLayout, R.id.listView);

            mAdapter = new ListContentAdapter(mContext);
            // The swipe adapter wraps the list adapter and is the object that carries the
            // load-more listener and the has-more and loading flags.
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item is read from the clicked list's own adapter and its houseId is sent
                    // to HouseDetailActivity as "house_id".
                    Demand houseClient = (Demand) parent.getAdapter().getItem(position);
                    Intent toHouseDetail = new Intent(getContext(), HouseDetailActivity.class);
                    toHouseDetail.putExtra("house_id", houseClient.houseId);
                    startActivity(toHouseDetail);
                }
            });

        }

        /**
         * Page numbers above 1 choose the load-more wording; page 1 or below chooses the
         * initial-load wording.
         */
        public void onApiLoading(int pageSize, int pageNo, ApiResponse<List<Demand>> apiResponse, Exception error, SocketApiResponse.SARespFrom from) {

            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多信息...");
            } else {
                mSupportBarRefreshTip.setText("正在加载信息...");
            }
            ensureRefreshTipShowing();
        }

        /**
         * Combines the two transfer phases into one percentage: the request phase maps onto 0 to
         * 50 and the response phase onto 50 to 100. For example, 40 percent of the request shows
         * 20, and 40 percent of the response shows 70.
         */
        public void onApiProgress(int pageSize, int pageNo, ApiResponse<List<Demand>> apiResponse, ProgressInfo progress, Exception error, SocketApiResponse.SARespFrom from) {

            SocketApiProgressInfo progressInfo = (SocketApiProgressInfo) progress;
            int progressPercent = (int) progressInfo.getProgressPercent();

            if (progressInfo.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                progressPercent = progressPercent / 2;
            } else if (progressInfo.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                progressPercent = progressPercent / 2 + 50;
            } else {
                // Any progress source other than REQUEST or RESPONSE throws instead of showing a
                // number.
                throw new IllegalAccessError("error progress from " + progressInfo.getFrom());
            }
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多信息..." + progressPercent + "%");
            } else {
                mSupportBarRefreshTip.setText("正在加载信息..." + progressPercent + "%");
            }
            ensureRefreshTipShowing();
        }

        private void setHasMorePage(boolean hasMore) {
            mSwipeAdapter.setHasMore(hasMore);
        }

        /**
         * Always stops the pull-to-refresh spinner and the load-more state first, so the UI leaves
         * its loading state even when the response is empty or failed; then it updates paging and
         * the adapter from the result list.
         */
        public void onApiEnd(int pageSize, int pageNo, ApiResponse<List<Demand>> apiResponse, Exception error, SocketApiResponse.SARespFrom from) {
            mSupportBarRefreshTip.setText("加载结束");
            mRefreshLayout.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            ensureRefreshTipHiding();
            List<Demand> list = null;
            // A null response or entity leaves list null, which leads to the failure toast below.
            if (apiResponse != null && apiResponse.getEntity() != null)
                list = apiResponse.getEntity().result;
            try {
                if (null != list) {
                    // A full page of 10 is treated as an unbounded total so another page is
                    // offered; a shorter page sets the total to its own size. For example, 4
                    // results on page 1 give one page, so no more is offered, and 0 results give
                    // zero pages.
                    if (list.size() == 10)
                        mSearchOptions.setTotalSize(Integer.MAX_VALUE);
                    else
                        mSearchOptions.setTotalSize(list.size());
                    // Page 1 (a first load or a refresh) replaces the current rows; later pages
                    // append to them.
                    if (pageNo <= 1)
                        mAdapter.clear();
                    int size = 0;
                    if (list != null)
                        size = list.size();
                    // The toast tells a non-empty page apart from an empty later page and an empty
                    // first page.
                    if (size > 0) {
                        mAdapter.addAll(list);
                        Toast.makeText(getContext(), "成功加载" + size + "条记录", Toast.LENGTH_LONG).show();
                    } else if (pageNo > 1) {
                        Toast.makeText(getContext(), "没有找到更多记录", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getContext(), "没有找到记录", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getContext(), "账户收支加载失败", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "账户收支加载失败", Toast.LENGTH_LONG).show();
            }
        }


        @Override
        public void onLoadMore() {
            mSupportBarRefreshTip.setText("正在加载更多房源");
            ensureRefreshTipShowing();
            mSearchOptions.loadNextPage();
        }

        /**
         * Does nothing if the tip is already visible or its show animation is already running, so
         * repeated loading and progress events do not restart the slide.
         */
        private void ensureRefreshTipShowing() {
            if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE
                    && mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
            }
        }

        /**
         * Starts the hide slide only when the tip is visible and not already hiding; the GONE
         * state comes from the hide animation's end listener.
         */
        private void ensureRefreshTipHiding() {
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE
                    && mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
            }
        }

        @Override
        public void onRefresh() {
            mSupportBarRefreshTip.setText("正在加载信息");
            ensureRefreshTipShowing();
            mSearchOptions.loadFirstPage();
        }

        @Override
        public void onDrag(float precent, float maxDragDistance) {
            mSupportBarRefreshTip.setText("下拉刷新");
            ensureRefreshTipShowing();
        }

        @Override
        public void onDragCancelled() {
            ensureRefreshTipHiding();
        }

        /**
         * Array adapter of Demand rows; each row shows the linked house plus the house id and the
         * recommendation date.
         */
        public class ListContentAdapter extends ArrayAdapterSupport<Demand> {

            /**
             * Caches the row's child views on the row view so recycled rows skip the lookups.
             */
            public class Holder {
                TextView mHouseTitle;
                TextView mRecommendedId;
                TextView mRecommendedTime;
                TextView mHousePrice;
                TextView mHouseTip2;
                TextView mHouseTip1;
                AspectRatioImageView mHouseimage;
            }

            public ListContentAdapter(Context context) {
                super(context, 0);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder = null;
                Demand houseClient = getItem(position);

                // A new row is inflated and its views are looked up only when there is no recycled
                // view; otherwise the holder stored in the tag is reused.
                if (convertView == null) {
                    holder = new Holder();
                    convertView=getLayoutInflater().inflate(R.layout.activity_recommended_records_item,null);
                    holder.mHouseTitle = findViewByID(convertView, R.id.title);

                    holder.mRecommendedId= findViewByID(convertView, R.id.recommendedId);
                    holder.mRecommendedTime= findViewByID(convertView, R.id.recommendedTime);

                    holder.mHousePrice = findViewByID(convertView, R.id.price);
                    holder.mHouseTip2 = findViewByID(convertView, R.id.tip2);
                    holder.mHouseTip1 = findViewByID(convertView, R.id.tip1);
                    holder.mHouseimage = findViewByID(convertView, R.id.image);
                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }
                initHouse(houseClient, houseClient.houseInfo, holder);
                holder.mRecommendedId.setText("房源ID:"+houseClient.houseId);
                holder.mRecommendedTime.setText("推荐日期："+getRecommendedTime(houseClient.createTime));
                return convertView;
            }


            /**
             * Parses a timestamp in the pattern yyyy-MM-dd HH:mm:ss.S after trimming it, and
             * reformats it as yyyy.MM.dd. Empty input or input that does not parse returns the
             * "---" placeholder.
             */
            private String getRecommendedTime(String checkInTime){
                if(!EmptyUtil.isEmpty(checkInTime)){
                    try{
                        String time = checkInTime.trim();
                        String formatString = "yyyy-MM-dd HH:mm:ss.S";
                        SimpleDateFormat formatter = new SimpleDateFormat(formatString);
                        Date date=formatter.parse(time);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
                        return sdf.format(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                        return "---";
                    }
                }
                return "---";
            }


            /**
             * Type "0" is shown as a monthly rent; any other type takes the sale branch.
             */
            private void initHouse(Demand houseClient, House result, Holder holder) {
                holder.mHouseTitle.setText(result.title);
                if (result.type.equals("0")) {
                    // 租房
                    result.type = "0";
                    try {
                        // Rent is shown rounded to whole units, so "2500.6" becomes 2501. A null
                        // or non-numeric price throws, is caught and leaves the price empty.
                        float quotedPrice = Float.valueOf(result.quotedPrice);
                        String number = String.format("%.0f", quotedPrice);
                        holder.mHousePrice.setText(number + "元/月");
                    } catch (Exception e) {
                        holder.mHousePrice.setText("");
                    }

                    holder.mHouseTip1.setText(HouseUtil.getTip1(result));
                    holder.mHouseTip2.setText(HouseUtil.getTip2(result));
                } else {
                    // 售房
                    result.type = "1";
                    try {
                        // The sale price is divided by 10000 and shown with two decimals, so
                        // 1234567 becomes 123.46. A price that does not parse leaves the field
                        // empty.
                        float quotedPrice = Float.valueOf(result.quotedPrice);
                        String price = String.format("%.2f", quotedPrice / 10000f);
                        holder.mHousePrice.setText(price + "万元");
                    } catch (Exception e) {
                        holder.mHousePrice.setText("");
                    }
                    holder.mHouseTip1.setText(HouseUtil.getTip1(result));
                    holder.mHouseTip2.setText(HouseUtil.getTip2(result));
                }
                // The image is requested on every bind, including for recycled rows, so the
                // picture always follows the current item.
                ImageLoader.display(result.pictureUrl, holder.mHouseimage);
            }
        }
    }

    /**
     * Holds the paging state, starts page loads, and receives loader events, logging them and
     * forwarding them to ListContent.
     */
    private class SearchOptions implements ListContentLoader.OnHouseListLoadListener {
        /**
         * Fixed at 10, which is also the full-page size that onApiEnd checks to decide whether
         * more pages may exist.
         */
        private final int mPageSize = 10;
        private int mPageNo = 1;
        /**
         * -1 means unknown, meaning no result has been received since the last first-page load,
         * and loadNextPage refuses in that state.
         */
        private int mPageCount = -1;

        /**
         * Rounds size up to whole pages and enables load-more only when more pages remain after
         * the current one. For example, size 25 gives 3 pages; at page 2 there is more, at page 3
         * there is not.
         */
        private void setTotalSize(int size) {

            if (size % mPageSize == 0) {
                mPageCount = size / mPageSize;
            } else {
                mPageCount = size / mPageSize + 1;
            }
            boolean hasMorext = mPageCount > mPageNo;
            mListContent.setHasMorePage(hasMorext);
        }

        private synchronized void loadFirstPage() {
            // Resetting the page count blocks loadNextPage until the first page's result sets a
            // new count.
            mPageCount = -1;
            loadPage(1);
        }

        private synchronized void loadPage(int pageNo) {
            mPageNo = pageNo;
            loadData();
        }

        private synchronized void loadNextPage() {
            // Advances only when a page count is known and the current page is below it; otherwise
            // it logs the state and tells the user everything is loaded.
            if (mPageCount > 0 && mPageNo < mPageCount) {
                loadPage(mPageNo + 1);
            } else {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo, mPageSize);
                Toast.makeText(getApplicationContext(), "已加载完所有记录", Toast.LENGTH_SHORT).show();
            }
        }

        private synchronized void loadData() {
            // A new loader per request; constructing it makes every earlier loader report itself
            // unavailable through the shared tag.
            ListContentLoader loader = new ListContentLoader(this, RecommendedRecordsActivity.this);
            // getLoginUser(true) supplies the user id sent along with the demand id.
            loader.load(mPageSize, mPageNo, id, mData.getUserData().getLoginUser(true).userId);
        }

        @Override
        public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<List<Demand>> apiResponse, Exception error, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (error != null)
                error.printStackTrace();
            mListContent.onApiLoading(pageSize, pageNo, apiResponse, error, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<List<Demand>> apiResponse, ProgressInfo progress, Exception error, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (error != null)
                error.printStackTrace();
            mListContent.onApiProgress(pageSize, pageNo, apiResponse, progress, error, from);
        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<List<Demand>> apiResponse, Exception error, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (error != null)
                error.printStackTrace();
            mListContent.onApiEnd(pageSize, pageNo, apiResponse, error, from);
        }
    }

}
