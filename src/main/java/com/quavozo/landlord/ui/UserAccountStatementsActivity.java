/*
 * Shows the logged-in user's account statement entries as a paged list with pull-to-refresh and
 * load-more. SearchOptions holds the page number and page count and starts each request by
 * creating a new ListContentLoader. The loader sends the statements API call and passes its
 * loading, progress and end callbacks, tagged with its page size and number, back to
 * SearchOptions. SearchOptions forwards them to ListContent, which animates a tip text, fills the
 * adapter and reports the page size back so SearchOptions can decide whether more pages exist.
 * ListContent must exist before the first load, because every callback and setTotalSize go through
 * mListContent.
 */
package com.quavozo.landlord.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.UserAccountStatementsApi;
import com.quavozo.landlord.api.impl.entity.UserAccountSerialInfo;
import com.quavozo.landlord.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;
import com.quavozo.landlord.util.UserAccountSatementsUtil;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * The activity owns one SearchOptions and one ListContent, built in initializeUI, and the two call
 * into each other through these fields for the whole life of the screen.
 */
public class UserAccountStatementsActivity extends SupportActivity {

    /**
     * Shared app data singleton, read only to get the logged-in user's id for each request.
     */
    private MainData mData = (MainData) MainData.getInstance();

    private SearchOptions mSearchOptions;
    private ListContent mListContent;
    private Context mContext;
    private SupportBar mSupportBar;

    /*************************************************************************
     * 生命周期开始
     ************************************************************************/

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_user_account_statements);
        // Runs after the content view is set, because initialize looks up views from
        // activity_user_account_statements.
        initialize();
    }

    /*************************************************************************
     * 生命周期结束
     ************************************************************************/

    /*************************************************************************
     * UI初始化开始
     ************************************************************************/

    private void initialize() {
        mContext = this;
        initializeSupportBar();
        initializeUI();
    }

    private void initializeSupportBar() {
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText(getResources().getString(R.string.support_bar_user_account_statements_title_text));
    }

    private void initializeUI() {
        // Built before SearchOptions because loadFirstPage's callbacks and setTotalSize use
        // mListContent.
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();
        mSearchOptions.loadFirstPage();
    }

    /*************************************************************************
     * UI初始化结束
     ************************************************************************/

    /*************************************************************************
     * 类定义开始
     ************************************************************************/

    private class SearchOptions implements ListContentLoader.OnHouseListLoadListener {
        /**
         * Used both as the rows count sent to the API and, in onApiEnd, as the full-page test that
         * decides whether another page may follow.
         */
        private final int mPageSize = 10;
        private int mPageNo = 1;
        /**
         * Stays -1 until a page result arrives, and while it is not positive loadNextPage refuses
         * to load.
         */
        private int mPageCount = -1;

        private SearchOptions() {

        }

        /**
         * Rounds totalSize up to whole pages and then enables or disables load-more. With 10 per
         * page, 7 records give 1 page, and onApiEnd's Integer.MAX_VALUE gives 214748365 pages,
         * which keeps load-more on.
         */
        private void setTotalSize(int totalSize) {
            if (totalSize % mPageSize == 0) {
                mPageCount = totalSize / mPageSize;
            } else {
                mPageCount = totalSize / mPageSize + 1;
            }
            // More pages exist only when the page count is past the page just loaded; an empty
            // result gives 0 pages and turns load-more off.
            boolean hasMore = mPageCount > mPageNo;
            mListContent.setHasMorePage(hasMore);
        }

        private synchronized void loadFirstPage() {
            // Resets the count so a load-more request made before the first page answers is
            // refused instead of jumping ahead.
            mPageCount = -1;
            loadPage(1);
        }

        private synchronized void loadPage(int pageNo) {
            mPageNo = pageNo;
            loadData();
        }

        private synchronized void loadNextPage() {
            // Refuses when the count is unknown (-1), zero, or already reached, for example after
            // a short page, and then only logs and shows the all-loaded toast.
            if (mPageCount > 0 && mPageNo < mPageCount) {
                loadPage(mPageNo + 1);
            } else {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo, mPageSize);
                Toast.makeText(getApplicationContext(), "已加载完所有记录", Toast.LENGTH_SHORT).show();
            }
        }

        private synchronized void loadData() {
            // Each load gets a fresh loader, since one loader can run only once and the newest one
            // takes over the shared load tag.
            ListContentLoader loader = new ListContentLoader(this, UserAccountStatementsActivity.this);
            loader.load(mPageSize, mPageNo, mData.getUserData().getLoginUser(true).userId);
        }

        @Override
        public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<List<UserAccountSerialInfo>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            // Exceptions are only printed; the callback is still forwarded so the UI can update
            // its state.
            if(exception != null){
                exception.printStackTrace();
            }
            mListContent.onApiLoading(pageSize, pageNo, result, exception, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<List<UserAccountSerialInfo>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if(exception != null){
                exception.printStackTrace();
            }
            mListContent.onApiProgress(pageSize, pageNo, result, progressInfo, exception, from);
        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<List<UserAccountSerialInfo>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if(exception != null){
                exception.printStackTrace();
            }
            mListContent.onApiEnd(pageSize, pageNo, result, exception, from);
        }
    }

    /**
     * Static so it holds no strong reference to the activity; it reaches the activity and listener
     * only through weak references.
     */
    private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<List<UserAccountSerialInfo>> implements Available {
        private boolean mHasExecute;
        private int mPageSize = -1;
        private int mPageNo = -1;
        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private WeakReference<UserAccountStatementsActivity> mActivityRef;
        private final Object mLoadTagPrivate;
        // Only the most recently created loader stays available
        private static Object mLoadTag;

        public ListContentLoader(OnHouseListLoadListener listener, UserAccountStatementsActivity activity) {
            setFlagShow(7);
            // A new tag object claims the static slot, so any loader created earlier now fails the
            // identity check in isAvailable.
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<>(listener);
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean isAvailable() {
            // Returns true only for the newest loader, while its activity is alive and reports
            // itself available and its listener has not been collected.
            if (mLoadTag == mLoadTagPrivate) {
                UserAccountStatementsActivity activity = mActivityRef.get();
                if (activity != null && activity.isAvailable() && mListenerRef.get() != null) {
                    return true;
                }
            }
            return false;
        }

        public void load(int pageSize, int pageNo, String userId) {
            // Throws on a second call, so reusing a loader for another page fails at once.
            if (mHasExecute) {
                throw new IllegalAccessError("ListContentLoader 已经执行过");
            }
            mHasExecute = true;
            mPageSize = pageSize;
            mPageNo = pageNo;

            UserAccountStatementsApi api = new UserAccountStatementsApi(this);
            api.setUserId(userId);
            // The start field receives the 1-based page number, not a row offset, and rows
            // receives the page size.
            api.setStart(String.valueOf(mPageNo));
            api.setRows(String.valueOf(mPageSize));
            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<List<UserAccountSerialInfo>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // If the listener has already been collected, the callback is dropped without notice;
            // the same holds for progress and end.
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo, result, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<List<UserAccountSerialInfo>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, result, progressInfo, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<List<UserAccountSerialInfo>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, result, exception, from);
            }
        }

        public interface OnHouseListLoadListener {
            public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<List<UserAccountSerialInfo>> result, Exception exception, SocketApiResponse.SARespFrom from);

            public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<List<UserAccountSerialInfo>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from);

            public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<List<UserAccountSerialInfo>> result, Exception exception, SocketApiResponse.SARespFrom from);
        }
    }

    /**
     * Owns the list view, its adapter, the swipe refresh layout and the animated tip under the
     * support bar, and turns loader callbacks into UI changes.
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        private FrameLayout mListContent;

        private ListContentAdapter mAdapter;
        private SwipeAdapter<Adapter> mSwipeAdapter;

        private TextView mSupportBarRefreshTip;

        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;

        public ListContent() {
            mSupportBarRefreshTip = (TextView) findViewByID(R.id.supportBarRefreshTip);
            // Hidden at start, so the first show request always runs the slide-in animation.
            mSupportBarRefreshTip.setVisibility(View.GONE);

            mAnimRefreshShow = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_up_self100);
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
            mAnimRefreshHide = AnimationUtils.loadAnimation(getContext(), R.anim.slide_to_up_self100);
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The tip stays VISIBLE while sliding out and becomes GONE only here, once the
                    // hide animation ends.
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }
            });

            mListContent = (FrameLayout) findViewByID(R.id.listContent);
            mRefreshLayout = (SwipeRefreshLayout) findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);
            mList = (ListView) findViewByID(mRefreshLayout, R.id.listView);

            mAdapter = new ListContentAdapter(mContext);
            mSwipeAdapter = new SwipeAdapter<>();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            // The list view gets the plain adapter; the swipe adapter wraps the same adapter for
            // load-more handling.
            mList.setAdapter(mAdapter);
        }

        public void onApiLoading(int pageSize, int pageNo, ApiResponse<List<UserAccountSerialInfo>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // Pages after the first get the loading-more text; page 1, from first load or refresh,
            // gets the plain loading text.
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多信息...");
            } else {
                mSupportBarRefreshTip.setText("正在加载信息...");
            }
            ensureRefreshTipShowing();
        }

        public void onApiProgress(int pageSize, int pageNo, ApiResponse<List<UserAccountSerialInfo>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
            // Maps the two phases onto one 0 to 100 scale. For example, 80% of the request shows
            // as 40%, and 80% of the response shows as 90%.
            int progress = (int) pi.getProgressPercent();
            // Request covers the first half of the progress, response the second
            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                progress = progress / 2;
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                progress = progress / 2 + 50;
            } else {
                // Any source other than REQUEST or RESPONSE throws, so the progress info must come
                // from the socket API.
                throw new IllegalAccessError("error progress from " + pi.getFrom());
            }
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多信息..." + progress + "%");
            } else {
                mSupportBarRefreshTip.setText("正在加载信息..." + progress + "%");
            }
            ensureRefreshTipShowing();
        }

        private void setHasMorePage(boolean hasMorePage) {
            mSwipeAdapter.setHasMore(hasMorePage);
        }

        public void onApiEnd(int pageSize, int pageNo, ApiResponse<List<UserAccountSerialInfo>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // Refresh spinner, load-more state and tip are all reset before the result is read, so
            // a failed or empty load still leaves the UI idle.
            mSupportBarRefreshTip.setText("加载结束");
            mRefreshLayout.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            ensureRefreshTipHiding();


            // Page stays null when the response or its entity is missing, which leads to the
            // failure toast below.
            List<UserAccountSerialInfo> page = null;
            if (result != null && result.getEntity() != null) {
                page = (List<UserAccountSerialInfo>) result.getEntity().result;
            }
            try{
                if (page != null) {
                    // A full page means more records may follow
                    if (page.size() == mSearchOptions.mPageSize) {
                        // The total is unknown, so a full page counts as an endless total to keep
                        // load-more on; a shorter page counts as the total, which ends paging.
                        mSearchOptions.setTotalSize(Integer.MAX_VALUE);
                    } else {
                        mSearchOptions.setTotalSize(page.size());
                    }
                    if (pageNo <= 1) {
                        // On page 1 the old rows are cleared first, so a refresh replaces the list
                        // instead of adding to it.
                        mAdapter.clear();
                    }

                    int size = page == null ? 0 : page.size();
                    if (size > 0) {
                        mAdapter.addAll(page);
                        Toast.makeText(getContext(), "成功加载" + size + "条记录", Toast.LENGTH_LONG).show();
                    } else {
                        if (pageNo > 1) {
                            Toast.makeText(getContext(), "没有找到更多记录", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getContext(), "没有找到记录", Toast.LENGTH_LONG).show();
                        }
                    }
                }else{
                    Toast.makeText(getContext(), "账户收支加载失败", Toast.LENGTH_LONG).show();
                }
            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(getContext(), "账户收支加载失败", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onLoadMore() {
            mSupportBarRefreshTip.setText("正在加载更多房源");
            ensureRefreshTipShowing();
            // Asks for the next page; if paging is finished or still unknown, loadNextPage shows a
            // toast instead.
            mSearchOptions.loadNextPage();
        }

        private void ensureRefreshTipShowing() {
            // Skips if the tip is already visible or the slide-in is already attached. During a
            // slide-out the tip still counts as visible, so a show request then does nothing and
            // the tip still ends up GONE.
            if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
            }
        }

        private void ensureRefreshTipHiding() {
            // Runs only while visible and not already sliding out, so repeated calls do not
            // restart the hide animation.
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
            }
        }

        @Override
        public void onRefresh() {
            mSupportBarRefreshTip.setText("正在加载信息");
            ensureRefreshTipShowing();
            // Reloads from page 1 and resets the page count; the old rows stay until the new first
            // page arrives and clears them.
            mSearchOptions.loadFirstPage();
        }

        @Override
        public void onDrag(float percent, float offset) {
            // Runs on every drag update and sets the same pull-to-refresh text each time.
            mSupportBarRefreshTip.setText("下拉刷新");
            ensureRefreshTipShowing();
        }

        @Override
        public void onDragCancelled() {
            ensureRefreshTipHiding();
        }

        private class ListContentAdapter extends ArrayAdapterSupport<UserAccountSerialInfo> {

            public ListContentAdapter(Context context) {
                // Passes 0 as the resource id because getView inflates its own row layout.
                super(context, 0);
            }

            @SuppressLint("InflateParams")
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each row request goes through the swipe adapter before the row is bound.
                mSwipeAdapter.getViewSwipe(position, convertView, parent);

                UserAccountSerialInfo item = getItem(position);

                ViewHolder holder = null;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.user_account_statements_listview_item, null);
                    holder.time = (TextView) findViewByID(convertView, R.id.time);
                    holder.info = (TextView) findViewByID(convertView, R.id.info);
                    holder.money = (TextView) findViewByID(convertView, R.id.money);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Keeps the first two colon-separated parts of the time. For example, "12:30:45"
                // shows as "12:30". With no colon the text is not set, so a recycled row keeps its
                // old time.
                String[] time = item.createTime.split(":");
                if (time.length > 1){
                    holder.time.setText(time[0] + ":" + time[1]);
                }

                holder.info.setText(UserAccountSatementsUtil.getMoneyType(item));
                getMoney(position, holder);

                return convertView;
            }

            private void getMoney(int position, ViewHolder holder){
                UserAccountSerialInfo item = getItem(position);
                // Type "0" shows as an outgoing amount with a minus sign and the out color; any
                // other type, including null, shows as incoming with a plus sign.
                if ("0".equals(item.type)){
                    holder.money.setText("-" + item.money);
                    holder.money.setTextColor(getResources().getColor(R.color.color_account_out));
                } else {
                    holder.money.setText("+" + item.money);
                    holder.money.setTextColor(getResources().getColor(R.color.color_account_in));
                }
            }

            /**
             * Caches the three row text views in the row's tag so recycled rows skip the view
             * lookups.
             */
            class ViewHolder {
                private TextView time;
                private TextView info;
                private TextView money;
            }
        }
    }
}
