/*
 * Lets the logged-in user pick one of their rental demands and pass it on to buy a bargaining
 * service. SearchOptions tracks paging and starts a fresh ListContentLoader for each page. The
 * loader's callbacks flow back through SearchOptions into ListContent, which updates the sliding
 * status tip, the swipe layout and the list adapter. Tapping a row checks it and keeps it in
 * mItem. Submit sends that demand's id to BuyBargainAgentListActivity. An OK result from there is
 * forwarded to BuyBargainSuccessfulActivity, and this screen then finishes.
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

/**
 * 砍价服务购买-选择租房需求
 */
public class BuyBargainServiceActivity extends SupportActivity {
    /**
     * Supplies the logged-in user whose userId loadData sends with every page request.
     */
    private MainData mData = (MainData) MainData.getInstance();


    private ListContent mListContent;
    private SearchOptions mSearchOptions;

    /**
     * The one demand whose displayCheck is true, or null when nothing is checked; the row click
     * handler keeps the two in step and submit requires it.
     */
    private Demand  mItem;

    private SupportBar mSupportBar;

    private Button mSumbit;

    private Context mContext;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        setContentView(R.layout.activity_security);
        this.mContext = this;
        this.mSupportBar = new SupportBar(this);

        this.mSupportBar.getTitle().setText("砍价服务购买-选择租房需求");


        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();
        mSearchOptions.loadFirstPage();

        mSumbit=(Button)findViewByID(R.id.submit);
        mSumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Submitting with no selection only shows a toast; otherwise the demand id is sent
                // under request code 0 and the reply arrives in onActivityResult.
                if(mItem==null){
                    Toast.makeText(mContext,"请选择一个需求房源",Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent = new Intent(BuyBargainServiceActivity.this,BuyBargainAgentListActivity.class);
                    intent.putExtra("extra_buy_service_flag", "extra_buy_service_flag_demend");
                    intent.putExtra("extra_buy_service_demand_id",mItem.id);
                    startActivityForResult(intent, 0);
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so any OK result that carries data is taken as the agent
        // chosen for this purchase; a cancelled or empty result leaves this screen open.
        if (resultCode == RESULT_OK && data != null) {
            String name = data.getStringExtra("extra_buy_bargain_agent_name");
            String mobile = data.getStringExtra("extra_buy_bargain_agent_phone");

            Intent intent = new Intent(this, BuyBargainSuccessfulActivity.class);
            intent.putExtra("extra_buy_bargain_agent_name", name);
            intent.putExtra("extra_buy_bargain_agent_phone", mobile);
            startActivity(intent);

            // Finishing here takes the selection screen off the back stack, so backing out of the
            // success page does not return to it.
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Owns the list UI and reacts to pull-to-refresh, load-more and the three loader callbacks;
     * its constructor looks up views, so it must be built after setContentView.
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        private ListContentAdapter mAdapter;
        private SwipeAdapter<Adapter> mSwipeAdapter;

        private TextView mSupportBarRefreshTip;

        /**
         * The show animation slides the tip in; the hide animation slides it out and sets it to
         * GONE when it ends.
         */
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;


        public ListContent() {
            mSupportBarRefreshTip = (TextView) findViewByID(R.id.supportBarRefreshTip);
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
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The view is only made GONE after the slide-out completes, so the tip stays
                    // visible while it animates away.
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            mListContent = (FrameLayout) findViewByID(R.id.listContent);

            mRefreshLayout = (SwipeRefreshLayout) findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);

            mList = (ListView) findViewByID(mRefreshLayout, R.id.listView);

            mAdapter = new ListContentAdapter(mContext);

            // mSwipeAdapter wraps mAdapter and holds the has-more and more-loading flags that
            // setHasMorePage and onApiEnd update, and it fires onLoadMore.
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);

            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Tapping a checked row clears the selection; tapping another row moves the
                    // check to it, so at most one demand is checked at a time.
                    Demand demand = (Demand) adapterView.getAdapter().getItem(position);

                    if (demand.displayCheck) {
                        demand.displayCheck = false;
                        mItem = null;
                    } else {
                        // The previous selection is unchecked first, or two rows would show a
                        // checked radio icon.
                        if (!EmptyUtil.isEmpty(mItem)) {
                            mItem.displayCheck = false;
                        }
                        demand.displayCheck = true;
                        mItem = demand;
                    }

                    // Redraws every visible row so getView picks up the new displayCheck values.
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        /**
         * Called when a request starts; pageNo above 1 means a load-more, so the tip text tells it
         * apart from a first-page load.
         */
        public void onApiLoading(int pageSize, int pageNo, ApiResponse<List<Demand>> response,
                                 Exception exception, SocketApiResponse.SARespFrom from) {
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多信息...");
            } else {
                mSupportBarRefreshTip.setText("正在加载信息...");
            }
            ensureRefreshTipShowing();
        }

        public void onApiProgress(int pageSize, int pageNo, ApiResponse<List<Demand>> response,
                                  ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            // The cast assumes the socket API always passes a SocketApiProgressInfo.
            SocketApiProgressInfo sapi = (SocketApiProgressInfo) progressInfo;

            int progressPercent = (int) sapi.getProgressPercent();

            // request fills the first half of the progress, response the second half
            if (sapi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                progressPercent = progressPercent / 2;
            } else if (sapi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                progressPercent = progressPercent / 2 + 50;
            } else {
                // Progress from any other phase is treated as a programming error and throws.
                throw new IllegalAccessError("error progress from " + sapi.getFrom());
            }

            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多信息..." + progressPercent + "%");
            } else {
                mSupportBarRefreshTip.setText("正在加载信息..." + progressPercent + "%");
            }
            ensureRefreshTipShowing();
        }


        /**
         * Only the swipe adapter's has-more flag changes here; SearchOptions.loadNextPage checks
         * its own page count separately.
         */
        private void setHasMorePage(boolean hasMorePage) {
            mSwipeAdapter.setHasMore(hasMorePage);
        }

        /**
         * Runs once per request, whether it succeeded or failed. The spinner, load-more state and
         * tip are reset before the result is read, so the UI settles even if parsing throws.
         */
        public void onApiEnd(int pageSize, int pageNo, ApiResponse<List<Demand>> response,
                             Exception exception, SocketApiResponse.SARespFrom from) {
            mSupportBarRefreshTip.setText("加载结束");
            mRefreshLayout.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            ensureRefreshTipHiding();

            List<Demand> houseSources = null;

            // A null response or entity leaves houseSources null, which is reported as a load
            // failure below.
            if (response != null && response.getEntity() != null) {
                houseSources = response.getEntity().result;
            }

            try {

                if (houseSources != null) {
                    Demand demand = new Demand();
                    demand.tag = "1";
                    demand = new Demand();
                    demand.tag = "2";


                    // A full page of 10 is taken to mean more may follow: a total of
                    // Integer.MAX_VALUE gives a page count of 214748365, so has-more stays true. A
                    // short page sets the real count; for example, 7 results on page 1 give a page
                    // count of 1, and has-more becomes false.
                    if (houseSources.size() == 10) {
                        mSearchOptions.setTotalSize(Integer.MAX_VALUE);
                    } else {
                        mSearchOptions.setTotalSize(houseSources.size());
                    }

                    // Page 1, whether from the first load or a refresh, replaces the list; later
                    // pages are appended.
                    if (pageNo <= 1) {
                        mAdapter.clear();
                    }

                    int size = houseSources == null ? 0 : houseSources.size();
                    // An empty later page only reports that nothing more was found and keeps the
                    // rows already shown.
                    if (size > 0) {
                        mAdapter.addAll(houseSources);

                        Toast.makeText(getContext(), "成功加载" + size + "条记录", Toast.LENGTH_LONG).show();
                    } else if (pageNo > 1) {
                        Toast.makeText(getContext(), "没有找到更多记录", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getContext(), "没有找到记录", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getContext(), "租房需求加载失败", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "租房需求加载失败", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onLoadMore() {
            mSupportBarRefreshTip.setText("正在加载更多房源");
            ensureRefreshTipShowing();

            mSearchOptions.loadNextPage();
        }

        private void ensureRefreshTipShowing() {
            // The animation check stops a second call during the slide-in from restarting it; an
            // already visible tip is left alone.
            if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
            }
        }

        private void ensureRefreshTipHiding() {
            // Only a visible tip that is not already sliding out is hidden; the hide animation's
            // end listener sets it to GONE.
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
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
        public void onDrag(float totalDragDistance, float dragThreshold) {
            mSupportBarRefreshTip.setText("下拉刷新");
            ensureRefreshTipShowing();
        }

        @Override
        public void onDragCancelled() {
            ensureRefreshTipHiding();
        }

        /**
         * Rows are inflated from activity_security_item inside getView, so the resource id passed
         * to the superclass is 0.
         */
        public class ListContentAdapter extends ArrayAdapterSupport<Demand> {

            public ListContentAdapter(Context context) {
                super(context, 0);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder;
                Demand item = getItem(position);

                // Recycled rows reuse the Holder stored in their tag, which saves a view lookup on
                // every bind.
                if (convertView == null) {
                    holder = new Holder();
                    convertView = getLayoutInflater().inflate(R.layout.activity_security_item, parent, false);
                    holder.mTitle = (TextView) findViewByID(convertView, R.id.title);
                    holder.mCheck = (ImageView) findViewByID(convertView, R.id.check);
                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }

                initDemandTitle(item, holder);

                // The radio icon reflects the Demand's own displayCheck flag, so a recycled view
                // always shows the state of its current item.
                if (item.displayCheck) {
                    holder.mCheck.setImageResource(R.drawable.radio_btn_sex_checked);
                } else {
                    holder.mCheck.setImageResource(R.drawable.radio_btn_sex_normal);
                }

                return convertView;
            }

            /**
             * Joins whichever demand fields are non-empty into one line and always ends it with
             * "一套". For example, priceMin "3000" and priceMax "5000" with a type other than "1"
             * start the line "3000-5000元/月". Type "1" uses 万元 instead.
             */
            private void initDemandTitle(Demand demand, Holder holder) {
                //租房需求title
                StringBuilder sb = new StringBuilder();
                if (!EmptyUtil.isEmpty(demand.priceMin)) {
                    sb.append(demand.priceMin);
                }

                if (!EmptyUtil.isEmpty(demand.priceMax)) {

                    if ("1".equals(demand.type)) {
                        sb.append("-" + demand.priceMax + "万元");
                    } else {
                        sb.append("-" + demand.priceMax + "元/月");
                    }
                }

                if (!EmptyUtil.isEmpty(demand.type)) {
                    sb.append(ConstantValues.getdemandTypeStr(demand.type));
                }
                if (!EmptyUtil.isEmpty(demand.districtName)) {
                    sb.append(demand.districtName + "-");
                }

                if (!EmptyUtil.isEmpty(demand.businessName)) {
                    sb.append(demand.businessName + "-");
                }
                if (!EmptyUtil.isEmpty(demand.towards)) {
                    sb.append(ConstantValues.getOrientation(demand.towards) + "向-");
                }
                // A room count of "0" is skipped, as well as an empty one.
                if (!EmptyUtil.isEmpty(demand.room)&&!demand.room.equals("0")) {
                    sb.append(demand.room + "居-");
                }
                if (!EmptyUtil.isEmpty(demand.areaMin)) {
                    sb.append(demand.areaMin + "-");
                }

                if (!EmptyUtil.isEmpty(demand.areaMax)) {
                    sb.append(demand.areaMax + "平米");
                }
                if (!EmptyUtil.isEmpty(demand.propertyType)) {
                    // propertyType must be numeric text; a non-numeric value makes
                    // Integer.parseInt throw while the row is being bound.
                    sb.append(ConstantValues.getpropertyTypeStr(Integer.parseInt(demand.propertyType)));
                }
                sb.append("一套");
                holder.mTitle.setText(sb.toString());
            }


            public class Holder {
                TextView mTitle;

                ImageView mCheck;
            }
        }
    }


    /**
     * Keeps the paging state (page size, current page, known page count) and connects each
     * loader's callbacks to ListContent. Its methods run on the UI thread and are also
     * synchronized.
     */
    private class SearchOptions implements ListContentLoader.OnDemandLoadListener {
        /**
         * -1 means the page count is unknown; loadNextPage refuses to advance until setTotalSize
         * has set a positive count.
         */
        private int mPageCount = -1;
        private final int mPageSize = 10;
        private int mPageNo = 1;

        private SearchOptions() {

        }

        /**
         * Rounds up to whole pages. A total of 25 gives 3 pages and a total of 20 gives 2. A total
         * of 0 gives 0 pages, which both hides load-more and blocks loadNextPage.
         */
        private void setTotalSize(int totalSize) {
            if (totalSize % mPageSize == 0) {
                mPageCount = totalSize / mPageSize;
            } else {
                mPageCount = totalSize / mPageSize + 1;
            }

            // Has-more compares the page count with the page just loaded; for example, a count of
            // 1 while on page 3 gives false.
            boolean hasMorePage = mPageCount > mPageNo;
            mListContent.setHasMorePage(hasMorePage);
        }

        private synchronized void loadFirstPage() {
            // The count is reset so a next-page request made before page 1 returns is refused.
            mPageCount = -1;
            loadPage(1);
        }

        private synchronized void loadPage(int pageNo) {
            this.mPageNo = pageNo;
            loadData();
        }

        private synchronized void loadNextPage() {
            if (mPageCount > 0 && mPageNo < mPageCount) {
                loadPage(mPageNo + 1);
            } else {
                Toast.makeText(getApplicationContext(), "已加载完所有记录", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Each load makes a new loader; creating it marks every earlier loader as stale, so only
         * the latest request stays current.
         */
        private synchronized void loadData() {
            ListContentLoader loader = new ListContentLoader(this, BuyBargainServiceActivity.this);
            loader.load(mPageSize, mPageNo, mData.getUserData().getLoginUser(true).userId);
        }

        /**
         * The next three callbacks log any exception and pass everything on to ListContent
         * unchanged; ListContent decides from the response whether the load failed.
         */
        @Override
        public void onDemandLoadShowLoading(int pageSize, int pageNo, ApiResponse<List<Demand>> response, Exception exception, SocketApiResponse.SARespFrom from) {
            if (exception != null) {
                exception.printStackTrace();
            }

            mListContent.onApiLoading(pageSize, pageNo, response, exception, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<List<Demand>> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            if (exception != null) {
                exception.printStackTrace();
            }

            mListContent.onApiProgress(pageSize, pageNo, response, progressInfo, exception, from);
        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<List<Demand>> response, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }

            mListContent.onApiEnd(pageSize, pageNo, response, exception, from);
        }
    }

    /**
     * Runs one demand request and sends its callbacks to the listener, tagged with the page size
     * and number it was created for. It holds only weak references, so it does not keep the
     * activity or listener alive.
     */
    private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<List<Demand>> implements Available {
        private boolean mHasExecute;
        /**
         * Static, so all loaders share it: it holds the tag of the most recently built loader, and
         * isAvailable compares against it to tell which loader is current.
         */
        private static Object mLoadTag;
        private int mPageSize = -1;
        private int mPageNo = -1;

        private final Object mLoadTagPrivate;

        private WeakReference<OnDemandLoadListener> mListenerRef;
        private WeakReference<BuyBargainServiceActivity> mActivityRef;


        public ListContentLoader(OnDemandLoadListener houseLoadListener, BuyBargainServiceActivity activity) {
            super();

            setFlagShow(7);

            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            this.mListenerRef = new WeakReference<OnDemandLoadListener>(houseLoadListener);
            this.mActivityRef = new WeakReference<BuyBargainServiceActivity>(activity);
        }

        @Override
        public boolean isAvailable() {
            boolean availabel = false;

            if (mLoadTag == mLoadTagPrivate) {
                BuyBargainServiceActivity activity = mActivityRef.get();
                if (activity != null && activity.isAvailable() && mListenerRef.get() != null) {
                    availabel = true;
                }
            }

            return availabel;
        }

        /**
         * Single use, so a second call throws. pageSize and pageNo are only stored so each
         * callback can report which page it answers; the API call itself gets just the user id.
         */
        public void load(int pageSize, int pageNo, String userId) {
            if (mHasExecute) {
                throw new IllegalAccessError("ListContentLoader 已经执行过");
            }
            mHasExecute = true;

            mPageSize = pageSize;
            mPageNo = pageNo;

            UserDemandApi api = new UserDemandApi(this);
            api.setUserId(userId);
            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<List<Demand>> response, Exception exception, SocketApiResponse.SARespFrom from) {
            // If the listener has been garbage-collected, the callback is dropped without any
            // error.
            OnDemandLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDemandLoadShowLoading(mPageSize, mPageNo, response, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<List<Demand>> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            OnDemandLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, response, progressInfo, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<List<Demand>> response, Exception exception, SocketApiResponse.SARespFrom from) {
            OnDemandLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, response, exception, from);
            }
        }

        /**
         * Listener for the three loader stages (loading, progress, end). Each method gets the page
         * size and number of the request plus the response, the exception and where the response
         * came from.
         */
        public static interface OnDemandLoadListener {
            void onDemandLoadShowLoading(int pageSize, int pageNo, ApiResponse<List<Demand>> response, Exception exception, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<List<Demand>> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<List<Demand>> response, Exception exception, SocketApiResponse.SARespFrom from);
        }
    }
}
