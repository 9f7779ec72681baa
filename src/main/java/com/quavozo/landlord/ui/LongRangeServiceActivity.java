/*
 * Lists the logged-in user's rental demands in a pull-to-refresh list, lets the user tick at most
 * one, and passes the ticked demand's id to the time-selection screen. SearchOptions holds the
 * paging state and starts each request by creating a fresh one-shot ListContentLoader. The loader
 * relays its loading, progress and end callbacks back to SearchOptions, which forwards them to
 * ListContent to update the tip bar, the list adapter and the has-more flag. The selection lives
 * both in mItem and in each Demand's displayCheck flag, and the row click handler keeps the two in
 * step.
 */
package com.quavozo.landlord.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.ConstantValues;
import com.quavozo.landlord.api.impl.UserDemandApi;
import com.quavozo.landlord.api.impl.entity.Demand;
import com.quavozo.landlord.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class LongRangeServiceActivity extends SupportActivity {

    private Context mContext;

    /**
     * Cast singleton; here it is read only for the logged-in user's id when a page is requested.
     */
    private MainData mData = (MainData) MainData.getInstance();

    private SupportBar mSupportBar;

    private ListContent mListContent;
    private SearchOptions mSearchOptions;
    private Button mSumbit;

    /**
     * The ticked demand, or null when none is ticked; the row click handler keeps it as the only
     * item whose displayCheck is true.
     */
    private Demand mItem;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        // The layout must be set before ListContent is built, because its constructor looks up the
        // tip bar, the swipe layout and the list view.
        setContentView(R.layout.activity_security);
        mContext = this;
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("远程看房-选择租房需求");
        // ListContent is created before the first load starts, because every loader callback and
        // setTotalSize reach it through mListContent.
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();
        mSearchOptions.loadFirstPage();
        mSumbit = (Button) findViewByID(R.id.submit);
        mSumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit only proceeds when a demand is ticked, and that demand's id is the only
                // data handed to the next screen.
                if (EmptyUtil.isEmpty(mItem)) {
                    Toast.makeText(mContext, "请选择一个需求房源", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(LongRangeServiceActivity.this, LongRangeSelectTimeActivity.class);
                    intent.putExtra("extra_buy_service_demand_id", mItem.id);
                    startActivityForResult(intent, 1);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any RESULT_OK leads to the success screen; finishing
        // here keeps back navigation from returning to this list.
        if (resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(LongRangeServiceActivity.this, LongRangeSuccessfulActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * A one-shot bridge between a UserDemandApi call and an OnDemandLoadListener. The static
     * mLoadTag is overwritten by every new loader, so only the most recently created loader
     * reports itself available, and an older request still in flight becomes stale. The listener
     * and the activity are held through weak references.
     */
    private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<List<Demand>>
            implements Available {

        /**
         * Shared by all instances; it always holds the private tag of the newest loader.
         */
        private static Object mLoadTag;
        private final Object mLoadTagPrivate;
        private WeakReference<OnDemandLoadListener> mListenerRef;
        private WeakReference<LongRangeServiceActivity> mActivityRef;
        private int mPageSize = -1;
        private int mPageNo = -1;
        private boolean mHasExecute;

        public ListContentLoader(OnDemandLoadListener listener, LongRangeServiceActivity activity) {
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<>(listener);
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean isAvailable() {
            boolean result = false;
            if (mLoadTag == mLoadTagPrivate) {
                LongRangeServiceActivity activity = mActivityRef.get();
                if (activity != null && activity.isAvailable() && mListenerRef.get() != null) {
                    result = true;
                }
            }
            return result;
        }

        public void load(int pageSize, int pageNo, String userId) {
            // Each instance serves one request, and a second call throws IllegalAccessError, so
            // callers create a new loader for every page.
            if (mHasExecute) {
                throw new IllegalAccessError("ListContentLoader 已经执行过");
            }
            mHasExecute = true;
            // The page size and number are not set on the request; they are stored only so they
            // can be echoed back to the listener with each callback.
            mPageSize = pageSize;
            mPageNo = pageNo;

            // The loader is passed both to the api constructor and as the callback for execute.
            // The only parameter set on the request is the user id.
            UserDemandApi api = new UserDemandApi(this);
            api.setUserId(userId);
            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<List<Demand>> result, Exception e, SocketApiResponse.SARespFrom from) {
            // Each relay method reads the weak listener and drops the event without notice if the
            // listener has been collected.
            OnDemandLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDemandLoadShowLoading(mPageSize, mPageNo, result, e, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<List<Demand>> result, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from) {
            OnDemandLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, result, progressInfo, e, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<List<Demand>> result, Exception e, SocketApiResponse.SARespFrom from) {
            OnDemandLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, result, e, from);
            }
        }

        public interface OnDemandLoadListener{
            void onDemandLoadShowLoading(int pageSize, int pageNo, ApiResponse<List<Demand>> result, Exception e, SocketApiResponse.SARespFrom from);
            void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<List<Demand>> result, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from);
            void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<List<Demand>> result, Exception e, SocketApiResponse.SARespFrom from);
        }
    }

    /**
     * Owns the list view, its adapters, the swipe layout and the sliding tip bar. It turns refresh
     * and load-more gestures into SearchOptions requests and renders each phase that a loader
     * reports.
     */
    private class ListContent implements
            SwipeAdapter.OnLoadMoreListener
            , SwipeRefreshLayout.OnRefreshListener{

        private FrameLayout mListContent;
        private ListView mList;
        private ListContentAdapter mAdapter;
        private SwipeAdapter<Adapter> mSwipeAdapter;
        private TextView mSupportBarRefreshTip;
        private SwipeRefreshLayout mRefreshLayout;

        /**
         * The show and hide animations share the single tip view. Only the hide animation acts on
         * its end, by setting the tip to GONE.
         */
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;

        public ListContent() {
            mSupportBarRefreshTip = (TextView) findViewByID(R.id.supportBarRefreshTip);
            mSupportBarRefreshTip.setVisibility(View.GONE);
            mAnimRefreshShow = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_up_self100);
            mAnimRefreshShow.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {}
                @Override public void onAnimationRepeat(Animation animation) {}
                @Override public void onAnimationEnd(Animation animation) {}
            });
            mAnimRefreshHide = AnimationUtils.loadAnimation(getContext(), R.anim.slide_to_up_self100);
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {}
                @Override public void onAnimationRepeat(Animation animation) {}
                @Override public void onAnimationEnd(Animation animation) {
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }
            });

            mListContent = (FrameLayout) findViewByID(R.id.listContent);
            // The swipe layout and the list are looked up inside their parent containers rather
            // than in the whole window.
            mRefreshLayout = (SwipeRefreshLayout) findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(ListContent.this);
            mList = (ListView) findViewByID(mRefreshLayout, R.id.listView);

            mAdapter = new ListContentAdapter(mContext);
            // The swipe adapter wraps the item adapter and carries the load-more listener and the
            // has-more flag, while the list view is given the plain item adapter.
            mSwipeAdapter = new SwipeAdapter<>();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(ListContent.this);
            mList.setAdapter(mAdapter);

            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping the ticked row unticks it and clears mItem. Tapping any other row
                    // first unticks the previous selection, so at most one demand carries
                    // displayCheck. notifyDataSetChanged then redraws the radio images.
                    Demand item = (Demand)parent.getAdapter().getItem(position);
                        if (item.displayCheck) {
                            item.displayCheck = false;
                            mItem = null;
                        }
                        else {
                            if (!EmptyUtil.isEmpty(mItem)) {
                                mItem.displayCheck = false;
                            }
                            item.displayCheck = true;
                            mItem =  item;
                        }
                        mAdapter.notifyDataSetChanged();
                }
            });

        }

        public void onApiLoading(int pageSize, int pageNo, ApiResponse<List<Demand>> result, Exception e, SocketApiResponse.SARespFrom from) {
            // A pageNo above 1 means a load-more request, so the wording differs from a first-page
            // load.
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多信息...");
            } else {
                mSupportBarRefreshTip.setText("正在加载信息...");
            }
            ensureRefreshTipShowing();
        }

        public void onApiProgress(int pageSize, int pageNo, ApiResponse<List<Demand>> result, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from) {
            SocketApiProgressInfo pi = (SocketApiProgressInfo)progressInfo;
            int percent = (int) pi.getProgressPercent();
            int allPercent;
            // The request and the response each fill half of the bar: request progress of 60%
            // shows as 30%, and response progress of 60% shows as 80%. Any other source throws
            // IllegalAccessError.
            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                allPercent = percent / 2;
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                allPercent = percent / 2 + 50;
            } else {
                throw new IllegalAccessError("error progress from " + pi.getFrom());
            }
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多信息..." + allPercent + "%");
            } else {
                mSupportBarRefreshTip.setText("正在加载信息..." + allPercent + "%");
            }
            ensureRefreshTipShowing();
        }

        /**
         * Receives the has-more flag that SearchOptions.setTotalSize computes and pushes it into
         * the swipe adapter.
         */
        private void setHasMorePage(boolean hasMorePage) {
            mSwipeAdapter.setHasMore(hasMorePage);
        }

        public void onApiEnd(int pageSize, int pageNo, ApiResponse<List<Demand>> result, Exception e, SocketApiResponse.SARespFrom from) {
            // The refresh spinner, the load-more state and the tip bar are reset first, so they
            // end in every outcome, including a null result or a thrown exception.
            mSupportBarRefreshTip.setText("加载结束");
            mRefreshLayout.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            ensureRefreshTipHiding();
            List<Demand> page = null;
            // page stays null when there is no response or no entity, and that case falls through
            // to the failure toast.
            if (result != null && result.getEntity() != null) {
                page = result.getEntity().result;
            }
                try {
                    if (page != null) {
                        new Demand().tag = "1";
                        new Demand().tag = "2";
                        // A full page of 10 rows is taken to mean more may exist, so the total is
                        // set to Integer.MAX_VALUE and has-more stays on. A short page gives the
                        // exact total instead: 7 rows make one page, so has-more turns off.
                        if (page.size() == 10) {
                            mSearchOptions.setTotalSize(Integer.MAX_VALUE);
                        } else {
                            mSearchOptions.setTotalSize(page.size());
                        }
                        // Page 1, whether from the first load or from a refresh, replaces the list
                        // contents, and later pages are appended.
                        if (pageNo <= 1) {
                            mAdapter.clear();
                        }
                        // page is non-null at this point, so loadCount is page.size(); a count of
                        // zero only shows a toast.
                        int loadCount = page == null ? 0 : page.size();
                        if (loadCount > 0) {
                            mAdapter.addAll(page);
                            Toast.makeText(getContext(), "成功加载" + loadCount + "条记录", Toast.LENGTH_LONG).show();
                        } else {
                            if (pageNo > 1) {
                                Toast.makeText(getContext(), "没有找到更多记录", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getContext(), "没有找到记录", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        Toast.makeText(getContext(), "账户收支加载失败", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Toast.makeText(getContext(), "账户收支加载失败", Toast.LENGTH_LONG).show();
                }
        }

        @Override
        public void onLoadMore() {
            mSupportBarRefreshTip.setText("正在加载更多房源");
            ensureRefreshTipShowing();
            mSearchOptions.loadNextPage();
        }

        private void ensureRefreshTipShowing() {
            // The slide-in starts only if the tip is not visible and the show animation is not
            // already attached, so repeated progress callbacks do not restart it.
            if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
            }
        }

        private void ensureRefreshTipHiding() {
            // This method does not change visibility itself; GONE is set when mAnimRefreshHide
            // ends. A hide that is already running is not restarted.
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE) {
                if (mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
                    mSupportBarRefreshTip.clearAnimation();
                    mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
                }
            }
        }

        @Override
        public void onRefresh() {
            mSupportBarRefreshTip.setText("正在加载信息");
            ensureRefreshTipShowing();
            mSearchOptions.loadFirstPage();
        }

        @Override
        public void onDrag(float percent, float height) {
            mSupportBarRefreshTip.setText("下拉刷新");
            ensureRefreshTipShowing();
        }

        @Override
        public void onDragCancelled() {
            ensureRefreshTipHiding();
        }

        /**
         * Renders each Demand as a title and a radio image that reflects its displayCheck flag.
         */
        public class ListContentAdapter extends ArrayAdapterSupport<Demand> {

            public ListContentAdapter(Context context) {
                super(context, 0);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final Demand item = getItem(position);
                Holder holder;
                // Row views are recycled, with their child views cached in a Holder stored as the
                // view's tag.
                if (convertView == null) {
                    holder = new Holder();
                    convertView = getLayoutInflater().inflate(R.layout.activity_security_item, parent, false);
                    holder.mTitle = (TextView) findViewByID(convertView, R.id.title);
                    holder.mCheck = (ImageView) findViewByID(convertView, R.id.check);
                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }
                // Demands with recommendType "2" and a non-empty house title show that title;
                // every other demand gets a title built from its own fields.
                if(item.recommendType.equals("2") && !EmptyUtil.isEmpty(item.houseInfo.title)) {
                    holder.mTitle.setText(item.houseInfo.title);
                }else{
                    initDemandTitle(item,holder);
                }
                //显示用户当前勾选的意向房源
                if (item.displayCheck) {
                    holder.mCheck.setImageResource(R.drawable.radio_btn_sex_checked);
                }else {
                    holder.mCheck.setImageResource(R.drawable.radio_btn_sex_normal);
                }
                return convertView;
            }

            /**
             * Appends each non-empty field in a fixed order and always ends with "一套". Example:
             * priceMin "3000", priceMax "5000", type "2", room "2", areaMin "60", areaMax "80" and
             * the rest empty give "3000-5000元/月", then the type text, then "2居-60-80平米一套".
             */
            private void initDemandTitle(Demand item,Holder holder){
                StringBuilder sb=new StringBuilder();
                if(!EmptyUtil.isEmpty(item.priceMin)){
                    sb.append(item.priceMin);
                }
                if(!EmptyUtil.isEmpty(item.priceMax)){
                    // Type "1" prices the maximum in 万元 (ten-thousand yuan); every other type
                    // shows a monthly rent in yuan per month.
                    if("1".equals(item.type)){
                        sb.append("-"+item.priceMax+"万元");
                    }else{
                        sb.append("-"+item.priceMax+"元/月");
                    }
                }
                if(!EmptyUtil.isEmpty(item.type)){
                    sb.append(ConstantValues.getdemandTypeStr(item.type));
                }
                if(!EmptyUtil.isEmpty(item.districtName)){
                    sb.append(item.districtName+"-");
                }
                if(!EmptyUtil.isEmpty(item.businessName)){
                    sb.append(item.businessName+"-");
                }
                if(!EmptyUtil.isEmpty(item.towards)){
                    sb.append(ConstantValues.getOrientation(item.towards)+"向-");
                }
                // A room count of "0" is left out of the title, as is an empty one.
                if(!EmptyUtil.isEmpty(item.room)&&!item.room.equals("0")){
                    sb.append(item.room+"居-");
                }
                if(!EmptyUtil.isEmpty(item.areaMin)){
                    sb.append(item.areaMin+"-");
                }
                if(!EmptyUtil.isEmpty(item.areaMax)){
                    sb.append(item.areaMax+"平米");
                }
                if(!EmptyUtil.isEmpty(item.propertyType)){
                    // propertyType must be a decimal integer string, because Integer.parseInt
                    // throws NumberFormatException otherwise, and getView does not catch it.
                    sb.append(ConstantValues.getpropertyTypeStr(Integer.parseInt(item.propertyType)));
                }
                sb.append("一套");
                holder.mTitle.setText(sb.toString());
            }

            public class Holder {
                ImageView mCheck;
                TextView mTitle;
            }
        }

    }

    /**
     * Holds the paging state and relays each loader callback to ListContent after printing any
     * exception.
     */
    private class SearchOptions implements ListContentLoader.OnDemandLoadListener {

        /**
         * Stays -1 until an end callback sets the total, and loadNextPage refuses to advance while
         * it is not positive.
         */
        private int mPageCount = -1;
        private final int mPageSize = 10;
        private int mPageNo = 1;

        private synchronized void loadFirstPage() {
            mPageCount = -1;
            loadPage(1);
        }

        private synchronized void loadPage(int pageNo) {
            mPageNo = pageNo;
            loadData();
        }

        private synchronized void loadNextPage() {
            // Advances only when the page count is known and the current page is below it. A full
            // first page makes the count 214748365 (Integer.MAX_VALUE divided by 10 and rounded
            // up), so page 2 loads; after a 7-row page the count is 1 and the toast appears
            // instead.
            if (mPageCount > 0 && mPageNo < mPageCount) {
                loadPage(mPageNo + 1);
            } else {
                Toast.makeText(getApplicationContext(), "已加载完所有记录", Toast.LENGTH_SHORT).show();
            }
        }

        private synchronized void loadData() {
            // A new loader is created for each request because each loader runs only once.
            // Creating it also makes any earlier loader stale through the static tag.
            ListContentLoader loader = new ListContentLoader(SearchOptions.this, LongRangeServiceActivity.this);
            loader.load(mPageSize, mPageNo, mData.getUserData().getLoginUser(true).userId);
        }

        private void setTotalSize(int totalSize) {
            // This is ceiling division: 25 rows give 3 pages, 20 give 2, and 0 give 0, which turns
            // has-more off.
            if (totalSize % mPageSize == 0) {
                mPageCount = totalSize / mPageSize;
            } else {
                mPageCount = totalSize / mPageSize + 1;
            }
            // has-more is judged against the page that was just requested.
            boolean hasMore = mPageCount > mPageNo;
            mListContent.setHasMorePage(hasMore);
        }

        @Override
        public void onDemandLoadShowLoading(int pageSize, int pageNo, ApiResponse<List<Demand>> result, Exception e, SocketApiResponse.SARespFrom from) {
            // The exception is only printed, and the event is still forwarded so the tip bar keeps
            // updating.
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiLoading(pageSize, pageNo, result, e, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<List<Demand>> result, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from) {
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiProgress(pageSize, pageNo, result, progressInfo, e, from);
        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<List<Demand>> result, Exception e, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiEnd(pageSize, pageNo, result, e, from);
        }
    }
}
