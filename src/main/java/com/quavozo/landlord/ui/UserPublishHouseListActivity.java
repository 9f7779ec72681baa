/*
 * Shows the signed-in user's published houses as a paged, pull-to-refresh list filtered by an
 * auth-status value, and runs delete, refresh, online and offline actions on single houses.
 * Loading flows from SearchOptions, which owns the filter and paging state, into a one-shot
 * ListContentLoader that calls UserHouseApi. The loader reports back through SearchOptions'
 * listener methods, which hand the results to ListContent to update the refresh tip, the load-more
 * flag and the list adapter. Item actions go from ListContentAdapter hooks to a confirmation
 * SimpleTextDialog, then to the startItem* methods, which run a DeleteLoader or OnlineLoader
 * behind a blocking progress dialog with cancel and retry. The house an action targets is passed
 * between these steps through mTmpItemHouse.
 */
package com.quavozo.landlord.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.quavozo.landlord.api.impl.HouseDeleteApi;
import com.quavozo.landlord.api.impl.HouseOnlineOfflineApi;
import com.quavozo.landlord.api.impl.UserHouseApi;
import com.quavozo.landlord.api.impl.entity.House;
import com.quavozo.landlord.api.impl.entity.SimpleResult;
import com.quavozo.landlord.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;
import com.quavozo.landlord.util.SimpleTextDialog;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakObject;
import support.vx.util.ExceptionUtil;
import support.vx.widget.FreeDialog;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * 房源列表界面
 */
public class UserPublishHouseListActivity extends SupportActivity {

    /**
     * App-wide data holder; every request reads the logged-in user's userId from it at the moment
     * the request is built.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;
    private SearchOptionView mSearchOptionView;
    private SearchOptions mSearchOptions;
    private ListContent mListContent;
    private Context mContext;
    /**
     * Remembers the house picked by the last item action, from showing its confirm dialog until
     * the startItem* method runs. Because it is held through WeakObject, the startItem* methods
     * treat a missing house as nothing to do.
     */
    private WeakObject<House> mTmpItemHouse;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_user_publish_house_list);
        // mContext must be set before ListContent is built, because ListContentAdapter passes it
        // to its superclass constructor.
        mContext = this;

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("我发布的房源");
        // ListContent and SearchOptionView look up their views while being constructed, so they
        // must be created after setContentView.
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();
        mSearchOptionView = new SearchOptionView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from page one every time the activity returns to the foreground. This is also
        // the initial load, and it brings back changes made in the edit or service screens it
        // starts.
        mSearchOptions.loadFirstPage();
    }

    /**
     * Returns null when no item action has happened yet, or when the weak holder no longer yields
     * the house.
     */
    private House getTmpItemHouse() {
        return mTmpItemHouse == null ? null : mTmpItemHouse.get();
    }

    private void setTmpItemHouse(House item) {
        mTmpItemHouse = WeakObject.create(item);
    }

    /**
     * Binds the four filter labels. Each click stores its auth-state value in SearchOptions and
     * restarts paging from page one, so rows from the old filter are cleared when the first page
     * of the new one arrives.
     */
    private class SearchOptionView {

        private View mAll = UserPublishHouseListActivity.this.findViewByID(R.id.allText);
        private View mAuthStateing = UserPublishHouseListActivity.this.findViewByID(R.id.authStateingText);
        private View mAuthStateOk = UserPublishHouseListActivity.this.findViewByID(R.id.authStateOkText);
        private View mAuthStateNo = UserPublishHouseListActivity.this.findViewByID(R.id.authStateNoText);

        public SearchOptionView() {
            mAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The empty string is sent unchanged as the auth-status filter for the "all"
                    // option.
                    mSearchOptions.mAuthState = "";
                    mSearchOptions.notifyOptionsChanged();
                }
            });
            mAuthStateing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSearchOptions.mAuthState = "0";
                    mSearchOptions.notifyOptionsChanged();
                }
            });
            mAuthStateOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSearchOptions.mAuthState = "1";
                    mSearchOptions.notifyOptionsChanged();
                }
            });
            mAuthStateNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSearchOptions.mAuthState = "2";
                    mSearchOptions.notifyOptionsChanged();
                }
            });
        }
    }

    /**
     * Owns the list UI: the swipe-refresh layout, the list with its load-more wrapper and a
     * refresh tip that slides in and out of the bar. It receives load events from SearchOptions
     * and sends refresh and load-more gestures back to it.
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        private SwipeAdapter<Adapter> mSwipeAdapter;
        private ListContentAdapter mAdapter;
        private TextView mSupportBarRefreshTip;
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;

        public ListContent() {
            mSupportBarRefreshTip = (TextView) UserPublishHouseListActivity.this.findViewByID(R.id.supportBarRefreshTip);
            // The tip starts hidden. ensureRefreshTipShowing only animates it in when it is not
            // already visible.
            mSupportBarRefreshTip.setVisibility(View.GONE);
            mAnimRefreshShow = AnimationUtils.loadAnimation(UserPublishHouseListActivity.this.getContext(), R.anim.slide_from_up_self100);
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
            mAnimRefreshHide = AnimationUtils.loadAnimation(UserPublishHouseListActivity.this.getContext(), R.anim.slide_to_up_self100);
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The tip becomes GONE only once the slide-out ends, so it stays visible until
                    // the hide animation finishes.
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });


            mListContent = (FrameLayout) UserPublishHouseListActivity.this.findViewByID(R.id.listContent);
            mRefreshLayout = (SwipeRefreshLayout) SupportActivity.findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);
            mList = (ListView) SupportActivity.findViewByID(mRefreshLayout, R.id.listView);
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            // SwipeAdapter provides the load-more behaviour and calls onLoadMore. The list adapter
            // gets the swipe adapter so the two stay linked.
            mAdapter = new ListContentAdapter(mSwipeAdapter);
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            mList.setAdapter(mAdapter);
        }

        /**
         * Called when a request starts. A page number above 1 means a load-more, which changes
         * only the wording of the tip.
         */
        public void onApiLoading(int pageSize, int pageNo, ApiResponse<List<House>> result,
                                 Exception exception, SocketApiResponse.SARespFrom from) {
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多信息...");
            } else {
                mSupportBarRefreshTip.setText("正在加载信息...");
            }
            ensureRefreshTipShowing();

        }

        public void onApiProgress(int pageSize, int pageNo, ApiResponse<List<House>> result,
                                  ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {

            // The percentage is split across the two phases. A REQUEST progress of 80 shows 40%,
            // and a RESPONSE progress of 80 shows 90%, so the tip runs from 0 to 100 over the
            // whole call.
            int progress = (int) progressInfo.getProgressPercent();
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                progress = progress / 2;
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                progress = progress / 2 + 50;
            } else {
                // Any other origin is treated as impossible and throws.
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

        public void onApiEnd(int pageSize, int pageNo, ApiResponse<List<House>> result,
                             Exception exception, SocketApiResponse.SARespFrom from) {
            // The pull spinner, the load-more state and the tip are reset before the result is
            // examined, so neither success nor failure leaves them running.
            mSupportBarRefreshTip.setText("加载结束");
            mRefreshLayout.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            ensureRefreshTipHiding();


            List<House> page = null;
            if (null != result && null != result.getEntity()) {
                ApiResponse.Entity<List<House>> entity = result.getEntity();
                page = entity.result;
            }
            try {
                if (null != page) {
                    // A full page of 10 rows means the total is unknown, so Integer.MAX_VALUE is
                    // passed and setTotalSize reports more pages. A shorter page passes its own
                    // size, which yields a page count no larger than the current page number, so
                    // load-more stops. For example, 4 rows on page 3 give a page count of 1.
                    if (page.size() == 10) {
                        mSearchOptions.setTotalSize(Integer.MAX_VALUE);
                    } else {
                        mSearchOptions.setTotalSize(page.size());
                    }

                    // Rows are cleared only for a first-page response that actually has a page. A
                    // failed reload therefore keeps the rows already shown.
                    if (pageNo <= 1) {
                        mAdapter.clear();
                    }

                    int resultSize = 0;
                    if ((page != null)) {
                        resultSize = page.size();
                    }
                    // An empty page adds nothing and only shows a toast. The wording depends on
                    // whether it was the first page or a later one.
                    if (resultSize > 0) {
                        mAdapter.addAll(page);
                    } else {
                        if (pageNo > 1) {
                            Toast.makeText(getContext(), "没有找到更多记录", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getContext(), "没有找到记录", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // Reached when the response, its entity or its result list is null.
                    Toast.makeText(getContext(), "房源信息加载失败", Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(getContext(), "房源信息加载失败", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onLoadMore() {
            mSupportBarRefreshTip.setText("正在加载更多房源");
            ensureRefreshTipShowing();
            // loadNextPage may refuse when no further page is known. In that case it shows its own
            // toast and starts no request.
            mSearchOptions.loadNextPage();
        }

        private void ensureRefreshTipShowing() {
            // Checking the current animation keeps repeated progress callbacks from restarting the
            // slide-in on every update.
            if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE
                    && mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
            }
        }

        private void ensureRefreshTipHiding() {
            // The same check as for showing: a tip that is already sliding out is not restarted.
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
            // A pull-to-refresh always restarts at page one with the current filter.
            mSearchOptions.loadFirstPage();
        }

        @Override
        public void onDrag(float diff, float max) {
            // Called during the pull gesture; it reuses the tip as a hint.
            mSupportBarRefreshTip.setText("下拉刷新");
            ensureRefreshTipShowing();
        }

        @Override
        public void onDragCancelled() {
            // Releasing without refreshing slides the tip out again.
            ensureRefreshTipHiding();
        }

        /**
         * Hooks HouseEditAdapter's per-item actions. Each action remembers the house, shows a
         * SimpleTextDialog and leaves the real work to the listener the dialog calls. mDialog and
         * mHolder are shared with those listeners, so only the most recent dialog and holder are
         * used.
         */
        private class ListContentAdapter extends HouseEditAdapter {

            private SimpleTextDialog mDialog;
            private Holder mHolder;
            /**
             * The listeners read mDialog and mHolder when clicked, not when created. They
             * therefore act on whatever the last try* method stored.
             */
            View.OnClickListener mDeleteListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startItemDelete(mDialog);
                }
            };
            View.OnClickListener mRefreshListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startItemRefresh(mHolder, mDialog);
                }
            };
            View.OnClickListener mOnlineListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startItemOnline(mHolder, mDialog);
                }
            };
            View.OnClickListener mOfflineListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startItemOffline(mHolder, mDialog);
                }
            };
            View.OnClickListener mRemarkListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The remark dialog is informational only; confirming just closes it.
                    mDialog.dismiss();
                }
            };

            public ListContentAdapter(SwipeAdapter<Adapter> adapter) {
                super(mContext, adapter);
            }

            @Override
            protected void tryMyServiceItem(House item) {
                super.tryMyServiceItem(item);


                Intent intent = new Intent(UserPublishHouseListActivity.this,
                        UserOpenServiceActivity.class);
                // The house id is passed to UserOpenServiceActivity under the key "house_id".
                intent.putExtra("house_id", item.houseId);
                startActivity(intent);
            }

            @Override
            protected void tryRemarkItem(House item) {
                super.tryRemarkItem(item);

                setTmpItemHouse(item);
                // A null remark is shown as a fixed placeholder text instead.
                String remark = item.remark == null ? "未说明" : item.remark;
                mDialog = new SimpleTextDialog(mContext, "审核驳回理由", remark, mRemarkListener);
                mDialog.show();
            }

            @Override
            protected void tryDeleteItem(House item) {
                super.tryDeleteItem(item);

                setTmpItemHouse(item);
                mDialog = new SimpleTextDialog(mContext, "提示", "确定删除此房源？", mDeleteListener);
                mDialog.show();

            }

            @Override
            protected void tryRefreshItem(House item) {
                super.tryRefreshItem(item);

                setTmpItemHouse(item);
                mDialog = new SimpleTextDialog(mContext, "提示", "确定刷新此房源？", mRefreshListener);
                mDialog.show();
            }

            @Override
            protected void tryOnlineItem(Holder holder, House item) {
                super.tryOnlineItem(holder, item);

                setTmpItemHouse(item);
                mHolder = holder;
                mDialog = new SimpleTextDialog(mContext, "提示", "确定上架此房源？", mOnlineListener);
                mDialog.show();
            }

            @Override
            protected void tryOfflineItem(Holder holder, House item) {
                super.tryOfflineItem(holder, item);

                setTmpItemHouse(item);
                mHolder = holder;
                mDialog = new SimpleTextDialog(mContext, "提示", "确定下架此房源？", mOfflineListener);
                mDialog.show();
            }

            @Override
            protected void tryEditItem(House item) {
                super.tryEditItem(item);
                // A type of "1" opens the sell-house editor and any other value opens the
                // rent-house editor, each with its own extra key. item.type must not be null,
                // since equals is called on it.
                if (item.type.equals("1")) {
                    Intent intent = new Intent(UserPublishHouseListActivity.this,
                            SellHouseEditActivity.class);
                    intent.putExtra("extra_sell_house_edit_house_id", item.houseId);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(UserPublishHouseListActivity.this,
                            PublishRentHouseEditActivity.class);
                    intent.putExtra("extra_publish_rent_house_edit_house_id", item.houseId);
                    startActivity(intent);
                }

            }
        }
    }

    /**
     * Holds the query (auth-state filter, page size, current page and known page count) and starts
     * each request. It also receives the loader's callbacks and forwards them to ListContent.
     */
    private class SearchOptions implements ListContentLoader.OnHouseListLoadListener{

        private String mAuthState = "";
        /**
         * -1 means the page count is unknown, which is the state from loadFirstPage until
         * setTotalSize runs after the response.
         */
        private int mPageCount = -1;
        private final int mPageSize = 10;
        private int mPageNo = 1;

        /**
         * Rounds up to whole pages and updates the load-more flag. totalSize 25 gives 3 pages.
         * Integer.MAX_VALUE leaves a remainder of 7, giving 214748365 pages, so more pages are
         * always reported. totalSize 0 gives 0 pages and no more.
         */
        private void setTotalSize(int totalSize) {
            if (totalSize % mPageSize == 0) {
                mPageCount = totalSize / mPageSize;
            } else {
                mPageCount = totalSize / mPageSize + 1;
            }
            boolean hasMore = mPageCount > mPageNo;
            mListContent.setHasMorePage(hasMore);
        }

        /**
         * Resetting the page count makes loadNextPage refuse until the first page's response sets
         * it again.
         */
        private synchronized void loadFirstPage() {
            mPageCount = -1;
            loadPage(1);
        }

        private synchronized void loadPage(int pageNo) {
            mPageNo = pageNo;
            loadData();
        }

        private synchronized void loadNextPage() {
            // A next page is loaded only when the page count is known (above 0) and the current
            // page is below it. Otherwise it only logs and shows a toast.
            if (mPageCount > 0 && mPageNo < mPageCount) {
                 loadPage(mPageNo + 1);
            } else {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s"
                        , mPageCount, mPageNo, mPageSize);
                Toast.makeText(getApplicationContext(), "已加载完所有记录", Toast.LENGTH_SHORT).show();
            }
        }

        private synchronized void loadData() {
            // A new loader is made for every request because each loader can run only once.
            // Constructing it also marks it as the current one.
            ListContentLoader loader = new ListContentLoader(this, UserPublishHouseListActivity.this);
            loader.load(mPageSize, mPageNo,
                    mData.getUserData().getLoginUser(true).userId, mAuthState);
        }

        private void notifyOptionsChanged() {
            loadFirstPage();
        }

        /**
         * The three listener methods log, print any exception and pass everything on to
         * ListContent unchanged.
         */
        @Override
        public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<List<House>> result,
                Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiLoading(pageSize, pageNo, result, exception, from);

        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<List<House>> result,
                ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiProgress(pageSize, pageNo, result, progressInfo, exception, from);
        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<List<House>> result,
                Exception exception, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }

            mListContent.onApiEnd(pageSize, pageNo, result, exception, from);
        }
    }

    /**
     * Runs one page request and relays its loading, progress and end events to the listener along
     * with the page size and number it was asked for. The listener and activity are held weakly,
     * so a pending request does not keep the activity reachable.
     */
    private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<List<House>>
            implements Available {

        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private WeakReference<UserPublishHouseListActivity> mActivityRef;
        private int mPageSize = -1;
        private int mPageNo = -1;
        private boolean mHasExecute;
        /**
         * Shared by all instances. Each constructor overwrites it with its own tag, so only the
         * most recently created loader matches.
         */
        private static Object mLoadTag ;
        private final Object mLoadTagPrivate;

        public ListContentLoader(OnHouseListLoadListener listener, UserPublishHouseListActivity activity) {
            setFlagShow(7);
            mLoadTagPrivate= new Object();
            mLoadTag =mLoadTagPrivate;
            mListenerRef = new WeakReference<OnHouseListLoadListener>(listener);
            mActivityRef = new WeakReference<UserPublishHouseListActivity>(activity);
        }

        @Override
        public boolean isAvailable() {
            // A loader counts as available only if it is still the latest one, the activity is
            // alive and available, and the listener has not been collected. Earlier loaders always
            // report false.
            if (mLoadTag == mLoadTagPrivate) {
                final UserPublishHouseListActivity activity = mActivityRef.get();
                if (activity != null && activity.isAvailable() && mListenerRef.get() != null) {
                    return true;
                }
            }
            return false;
        }

        public void load(int pageSize, int pageNo, String userId, String authStatus) {
            // Each instance runs once; a second call throws.
            if (mHasExecute) {
                throw new IllegalAccessError("ListContentLoader 已经执行过");
            } else {
                mHasExecute = true;
            }
            mPageSize = pageSize;
            mPageNo = pageNo;
            UserHouseApi api = new UserHouseApi(this);
            api.setUserId(userId);
            // start receives the page number itself, not a row offset. Page 3 sends start "3" with
            // rows "10".
            api.setStart(String.valueOf(mPageNo));
            api.setRows(String.valueOf(mPageSize));
            api.setAuthStatus(authStatus);
            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<List<House>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            // If the listener has been collected, the event is dropped.
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo, result, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<List<House>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, result, progressInfo, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<List<House>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, result, exception, from);
            }
        }

        public interface OnHouseListLoadListener {
            public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<List<House>> result,
                    Exception exception, SocketApiResponse.SARespFrom from);

            public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<List<House>> result, ProgressInfo progressInfo,
                    Exception exception, SocketApiResponse.SARespFrom from);

            public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<List<House>> result, Exception exception,
                    SocketApiResponse.SARespFrom from);
        }
    }

    // *************************************************************************
    // 以下为删除、刷新、上架、下架功能代码
    // *************************************************************************

    private void startItemDelete(SimpleTextDialog dialog) {
        // Each startItem* method dismisses the confirm dialog first. It does nothing further when
        // the remembered house is gone.
        dialog.dismiss();
        final House item = getTmpItemHouse();
        if (item != null) {
            new DeleteLoader(UserPublishHouseListActivity.this, item).execute();
        }
    }

    private void startItemRefresh(HouseEditAdapter.Holder holder, SimpleTextDialog dialog) {
        dialog.dismiss();
        final House item = getTmpItemHouse();
        if (item != null) {
            // Refresh sends state "1" with isRefresh true, so on success the list is reloaded
            // instead of patched in place.
            new OnlineLoader(UserPublishHouseListActivity.this,
                    item, "1", true).execute();
        }
    }

    private void startItemOnline(HouseEditAdapter.Holder holder, SimpleTextDialog dialog) {
        dialog.dismiss();
        final House item = getTmpItemHouse();
        if (item != null) {
            new OnlineLoader(UserPublishHouseListActivity.this,
                    item, "1", false).execute();
        }
    }

    private void startItemOffline(HouseEditAdapter.Holder holder, SimpleTextDialog dialog) {
        dialog.dismiss();
        final House item = getTmpItemHouse();
        if (item != null) {
            // Offline sends state "0" and, on success, writes "0" into the house's state locally.
            new OnlineLoader(UserPublishHouseListActivity.this,
                    item, "0", false).execute();
        }
    }

    /**
     * Deletes one house behind a non-cancelable progress dialog that has a cancel button and a
     * retry button. On success it removes the house from the list adapter. Its state is mIsLoading
     * while a run is open and mIsLoadSuccess after one ended successfully.
     */
    private static class DeleteLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult>
            implements Available {


        private final House mHouse;
        private FreeDialog mDialog;
        private WeakReference<UserPublishHouseListActivity> mActivityRef;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        public DeleteLoader(UserPublishHouseListActivity supportActivity, House house) {
            setFlagShow(7);
            mActivityRef = new WeakReference<UserPublishHouseListActivity>(supportActivity);
            mHouse = house;
        }

        private UserPublishHouseListActivity getUserPublishHouseListActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * execute while a run is open throws. After a successful run it is a no-op. After a failed
         * or cancelled run it starts again with a new dialog.
         */
        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                } else if (mIsLoadSuccess) {
                    return;
                } else {
                    mIsLoading = true;
                }
            }
            load();
        }

        /**
         * Closes the current run. It records success, clears the dialog and its view references,
         * and then dismisses the dialog outside the lock. Calling it when no run is open throws.
         */
        private void notifyLoadEnd(boolean success) {
            Dialog dialog;
            synchronized (this) {
                if (mIsLoading) {
                    mIsLoadSuccess = success;
                    mIsLoading = false;
                    dialog = mDialog;
                    mDialog = null;
                    mDialogText = null;
                    mDialogBtnRetry = null;
                } else {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
            }
            // dialog was taken from mDialog under the lock, so this relies on load having set it
            // before the run ends.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        private void load() {
            // The API call starts from the dialog's onCreate, after the text view and retry button
            // exist, because startAssestApi needs those references.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // cancel() triggers the OnCancelListener below, which ends the run as
                            // a failure.
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startAssestApi();
                        }
                    });
                    startAssestApi();
                }
            };
            // Back and outside touches cannot close the dialog; only the cancel button or the end
            // of a run closes it.
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(false);
                }
            });
            mDialog.show();
        }

        private void startAssestApi() {
            // The retry button is hidden again before every attempt. onShowEnd shows it only after
            // a network error.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            final UserPublishHouseListActivity activity = getUserPublishHouseListActivity();
            if (activity != null) {
                HouseDeleteApi api = new HouseDeleteApi(this);
                api.setHouseId(mHouse.houseId);
                api.setUserId(activity.mData.getUserData().getLoginUser(true).userId);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            UserPublishHouseListActivity activity = mActivityRef.get();
            // Once notifyLoadEnd clears mDialog, this loader stops reporting itself available.
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> result, Exception exception,
                                     SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在执行操作...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> result, ProgressInfo progressInfo,
                                      Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                float percent = progressInfo.getProgressPercent();
                // A progress value of 0 leaves the previous text in place.
                if (percent > 0) {
                    textView.setText("正在执行操作..." + percent + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception,
                                 SocketApiResponse.SARespFrom from) {
            // A network error keeps the dialog open and the run unfinished. The user can retry
            // with the same loader or cancel.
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
                UserPublishHouseListActivity activity = getUserPublishHouseListActivity();
                if (activity != null) {
                    if (result != null) {
                        ApiResponse.Entity<SimpleResult> entity = result.getEntity();
                        if (entity != null) {
                            // Any response with an entity counts as success, and the house is
                            // removed from the adapter.
                            activity.mListContent.mAdapter.remove(mHouse);
                            Toast.makeText(activity, "操作成功！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "操作失败！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "操作失败！", Toast.LENGTH_SHORT).show();
                    }
                    // The run counts as successful only when there was no exception. In that case
                    // a later execute on this loader does nothing.
                    notifyLoadEnd(exception == null);
                }
            }
        }
    }

    /**
     * Changes one house's state behind the same dialog flow as DeleteLoader. On success it either
     * writes the new state into the house or, for a refresh, reloads the first page.
     */
    private static class OnlineLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult>
            implements Available {


        private final House mHouse;
        private boolean mIsRefresh;
        private FreeDialog mDialog;
        private WeakReference<UserPublishHouseListActivity> mActivityRef;
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        /**
         * The state string sent to HouseOnlineOfflineApi, "1" or "0" as passed in by the
         * startItem* methods.
         */
        private String mOnLineOffLineTag;

        public OnlineLoader(UserPublishHouseListActivity supportActivity, House house, String tag, boolean isRefresh) {
            setFlagShow(7);
            mActivityRef = new WeakReference<UserPublishHouseListActivity>(supportActivity);
            mHouse = house;
            mOnLineOffLineTag = tag;
            mIsRefresh = isRefresh;

        }

        private UserPublishHouseListActivity getUserPublishHouseListActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        public void execute() {
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                } else if (mIsLoadSuccess) {
                    return;
                } else {
                    mIsLoading = true;
                }
            }
            load();
        }

        private void notifyLoadEnd(boolean success) {
            Dialog dialog;
            synchronized (this) {
                if (mIsLoading) {
                    mIsLoadSuccess = success;
                    mIsLoading = false;
                    dialog = mDialog;
                    mDialog = null;
                    mDialogText = null;
                    mDialogBtnRetry = null;
                } else {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    mDialogText = new WeakReference<TextView>(dialogText);
                    mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);
                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startAssestApi();
                        }
                    });
                    startAssestApi();
                }
            };
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    notifyLoadEnd(false);
                }
            });
            mDialog.show();
        }

        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            final UserPublishHouseListActivity activity = getUserPublishHouseListActivity();
            if (activity != null) {
                HouseOnlineOfflineApi api = new HouseOnlineOfflineApi(this);
                api.setHouseId(mHouse.houseId);
                api.setUserId(activity.mData.getUserData().getLoginUser(true).userId);
                // The state value is sent unchanged; online and refresh send "1", and offline
                // sends "0".
                api.setState(mOnLineOffLineTag);
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            UserPublishHouseListActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> result, Exception exception,
                                     SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在执行操作...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> result, ProgressInfo progressInfo,
                                      Exception exception, SocketApiResponse.SARespFrom from) {
            TextView textView = mDialogText.get();
            if (textView != null) {
                float percent = progressInfo.getProgressPercent();
                if (percent > 0) {
                    textView.setText("正在执行操作..." + percent + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception exception,
                                 SocketApiResponse.SARespFrom from) {
            // As in DeleteLoader, a network error keeps the run open and shows the retry button
            // instead of ending it.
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
                UserPublishHouseListActivity activity = getUserPublishHouseListActivity();
                if (activity != null) {
                    if (result != null) {
                        ApiResponse.Entity<SimpleResult> entity = result.getEntity();
                        if (entity != null) {
                            // For online and offline, the house object is changed in place and the
                            // adapter is told to redraw, with no new request.
                            if (!mIsRefresh) {
                                if (mOnLineOffLineTag.equals("0")) {
                                    mHouse.state = "0";
                                } else {
                                    mHouse.state = "1";
                                }
                                activity.mListContent.mAdapter.notifyDataSetChanged();
                            } else {
                                // For a refresh, the whole list is reloaded from page one with the
                                // current filter.
                                activity.mSearchOptions.loadFirstPage();
                            }
                            Toast.makeText(activity, "操作成功！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "操作失败！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "操作失败！", Toast.LENGTH_SHORT).show();
                    }
                    // The run ends only after a non-network outcome; an exception-free end marks
                    // it successful.
                    notifyLoadEnd(exception == null);
                }
            }
        }
    }

}
