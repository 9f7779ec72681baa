/*
 * Shows the logged-in user's in-site messages as a paged list with pull-to-refresh and load-more,
 * and opens a detail screen when a row is tapped. SearchOptions holds the page size and the
 * current page number, and it starts a new UserMessageListLoader for each request. The loader
 * relays its loading, progress and end stages back to SearchOptions, which hands them on to
 * ListContent. ListContent drives the refresh tip in the bar, fills the adapter and tells the
 * swipe adapter whether more pages remain. A detail screen that returns RESULT_OK makes the list
 * reload from page one.
 */
package com.quavozo.landlord.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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
import com.quavozo.landlord.api.impl.UserMessageApi;
import com.quavozo.landlord.api.impl.entity.UserMessage;
import com.quavozo.landlord.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.ProgressInfo;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class UserMessageListActivity extends SupportActivity {
    /**
     * Request code used to recognise the detail screen's result in onActivityResult.
     */
    private static final int REQUEST_CODE_SHOW_DETAIL = 1;

    private MainData mData = (MainData) MainData.getInstance();

    private SupportBar mSupportBar;

    private ListContent mListContent;

    private SearchOptions mSearchOptions;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        // The layout must be set before ListContent is built, because ListContent looks up its
        // views, including the refresh tip in a field initializer, as soon as it is constructed.
        setContentView(R.layout.user_message_list_activity);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("站内信");

        // ListContent is created before SearchOptions and before the first load, since the load
        // callbacks and setCurrentSizeLoaded write straight into mListContent.
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();

        mSearchOptions.loadFirstPage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from the detail screen triggers a reload; any other result leaves the
        // list as it is.
        if (REQUEST_CODE_SHOW_DETAIL == requestCode) {
            if (RESULT_OK == resultCode) {
                Toast.makeText(this, "消息数据发生更改, 正在重新载入...", Toast.LENGTH_SHORT).show();
                mSearchOptions.loadFirstPage();
            }
        }
    }

    /**
     * One-shot loader for a single page request: each instance can run load once, and it forwards
     * the API stage callbacks, tagged with its page size and number, to a weakly held listener.
     */
    private static class UserMessageListLoader extends ApiRequestSocketUiCallback.UiCallback<List<UserMessage>>
            implements Available {
        /**
         * Shared by every loader, this holds the tag of the most recently created loader, so
         * creating a new loader marks each older one as superseded.
         */
        private static Object mLoadTag;
        private final Object mLoadTagPrivate;

        /**
         * Weak references keep a pending request from holding the activity or the listener in
         * memory.
         */
        private WeakReference<OnDataLoadListener> mListenerRef;
        private WeakReference<UserMessageListActivity> mActivityRef;

        private boolean mHasExecute;

        /**
         * Both stay -1 until load records the requested page.
         */
        private int mPageSize = -1;
        private int mPageNo = -1;

        public UserMessageListLoader(OnDataLoadListener listener, UserMessageListActivity activity) {
            super();
            // show loading, progress and end
            this.setFlagShow(7);
            mLoadTagPrivate = new Object();
            // Overwriting the static tag makes this the current loader; see isAvailable.
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnDataLoadListener>(listener);
            mActivityRef = new WeakReference<UserMessageListActivity>(activity);
        }

        /**
         * Returns false when a newer loader has been created since this one, when the activity has
         * been collected or reports itself unavailable, or when the listener has been collected;
         * it returns true only if all three checks pass.
         */
        @Override
        public boolean isAvailable() {
            boolean available = false;

            // The do/while(false) lets each failed check break out to the single return while
            // available is still false.
            do {
                if (mLoadTag != mLoadTagPrivate) {
                    break;
                }

                UserMessageListActivity activity = mActivityRef.get();
                if (null == activity || !activity.isAvailable()) {
                    break;
                }

                OnDataLoadListener listener = mListenerRef.get();
                if (null == listener) {
                    break;
                }

                available = true;
            } while (false);

            return available;
        }

        /**
         * Marks the loader as used and records the page before building the request; a second call
         * throws IllegalAccessError, so callers must create a new loader for each page.
         */
        public void load(int pageSize, int pageNo, String cityId, SearchOptions options) {
            if (mHasExecute) {
                throw new IllegalAccessError("UserMessageListLoader 已经执行过");
            } else {
                mHasExecute = true;
                mPageSize = pageSize;
                mPageNo = pageNo;
            }

            // The loader is both the constructor argument of the API and its callback, and the
            // user id comes from the SearchOptions passed in.
            UserMessageApi api = new UserMessageApi(this);
            api.setUserId(options.mUserId);
            api.setStart(pageNo);
            api.setRows(pageSize);
            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<List<UserMessage>> response,
                                     Exception ex, SocketApiResponse.SARespFrom from) {
            // Each stage callback reads the weak listener first and drops the event silently if
            // the listener has been collected.
            OnDataLoadListener listener = mListenerRef.get();
            if (null != listener) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo, response, ex, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<List<UserMessage>> response,
                                      ProgressInfo progressInfo, Exception ex, SocketApiResponse.SARespFrom from) {
            OnDataLoadListener listener = mListenerRef.get();
            if (null != listener) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, response, progressInfo,
                        ex, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<List<UserMessage>> response,
                                 Exception ex, SocketApiResponse.SARespFrom from) {
            OnDataLoadListener listener = mListenerRef.get();
            if (null != listener) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, response, ex, from);
            }
        }

        /**
         * Receives the three loader stages along with the page size and number the request was
         * made for, so the receiver can tell a first-page load from a next-page load.
         */
        public static interface OnDataLoadListener {
            void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<List<UserMessage>> response,
                                            Exception ex, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<List<UserMessage>> response,
                                             ProgressInfo progressInfo, Exception ex, SocketApiResponse.SARespFrom from);

            void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<List<UserMessage>> response,
                                        Exception ex, SocketApiResponse.SARespFrom from);
        }
    }

    /**
     * Holds the paging state and starts loads; as the loader's listener it logs any exception and
     * passes each stage on to mListContent.
     */
    private class SearchOptions implements UserMessageListLoader.OnDataLoadListener {
        private final int mPageSize;
        private int mPageNo;

        private final String mUserId;

        public SearchOptions() {
            super();
            // 35 rows per page; a page that returns fewer rows is treated as the last one.
            mPageSize = 35;
            mPageNo = 1;
            // The user id is read once here, so it stays fixed for the life of this activity
            // instance.
            mUserId = mData.getUserData().getLoginUser(false).userId;
        }

        private void setCurrentSizeLoaded(int size) {
            // A full page means more may follow: with mPageSize 35, a page of 35 rows gives true
            // and a page of 20 gives false.
            boolean hasMorePage = size >= mPageSize;
            mListContent.setHasMorePage(hasMorePage);
        }

        /**
         * These synchronized methods lock on the SearchOptions instance while they change mPageNo
         * and start a load.
         */
        private synchronized void loadFirstPage() {
            loadPage(1);
        }

        private synchronized void loadPage(int pageNo) {
            mPageNo = pageNo;
            loadData();
        }

        /**
         * Advances the page number before loading, so after page 1 the next call requests page 2.
         */
        private synchronized void loadNextPage() {
            mPageNo++;
            loadData();
        }

        private synchronized void loadData() {
            // A fresh loader is made for each request because a loader runs only once; creating it
            // also supersedes any earlier loader still in flight.
            UserMessageListLoader loader = new UserMessageListLoader(this, UserMessageListActivity.this);
            loader.load(mPageSize, mPageNo, mData.getCitySelectedId(), this);
        }

        @Override
        public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<List<UserMessage>> response,
                                               Exception ex, SocketApiResponse.SARespFrom from) {
            // Exceptions are only logged here; ListContent decides how a failure shows on screen.
            if (null != ex) {
                ex.printStackTrace();
            }

            mListContent.onApiLoading(pageSize, pageNo, response, ex, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<List<UserMessage>> response,
                                                ProgressInfo progressInfo, Exception ex, SocketApiResponse.SARespFrom from) {
            if (null != ex) {
                ex.printStackTrace();
            }

            mListContent.onApiProgress(pageSize, pageNo, response, progressInfo, ex, from);
        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<List<UserMessage>> response,
                                           Exception ex, SocketApiResponse.SARespFrom from) {
            if (null != ex) {
                ex.printStackTrace();
            }

            mListContent.onApiEnd(pageSize, pageNo, response, ex, from);
        }
    }

    /**
     * Owns the list views and the refresh tip, and reacts to swipe refresh, drag and load-more
     * gestures, to item taps, and to the loader stages passed on by SearchOptions.
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener,
            AdapterView.OnItemClickListener {
        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private SwipeAdapter<Adapter> mSwipeAdapter;
        private ListContentAdapter mAdapter;
        private ListView mList;

        private Animation mAnimRefreshShow, mAnimRefreshHide;

        /**
         * This initializer runs before the constructor body, which needs the content view to be
         * set already.
         */
        private TextView mSupportBarRefreshTip = (TextView) findViewByID(R.id.supportBarRefreshTip);

        public ListContent() {
            // The tip starts hidden; ensureRefreshTipShowing and ensureRefreshTipHiding switch it
            // with slide animations.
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
                    // Visibility goes to GONE only when the hide animation ends, so the tip stays
                    // visible while it slides out.
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }
            });

            mListContent = (FrameLayout) findViewByID(R.id.listContent);

            mRefreshLayout = findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);

            mList = findViewByID(mRefreshLayout, R.id.list);
            mAdapter = new ListContentAdapter();

            // The swipe adapter wraps the item adapter and tracks the has-more and load-more
            // state.
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);

            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(this);
        }

        public void onApiLoading(int pageSize, int pageNo, ApiResponse<List<UserMessage>> response,
                                 Exception ex, SocketApiResponse.SARespFrom from) {
            // Page numbers above 1 come from load-more, so the tip says more messages are loading;
            // page 1 means a first load or a refresh.
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多消息...");
            } else {
                mSupportBarRefreshTip.setText("正在加载消息...");
            }
            ensureRefreshTipShowing();
        }

        public void onApiProgress(int pageSize, int pageNo, ApiResponse<List<UserMessage>> response,
                                  ProgressInfo progressInfo, Exception ex, SocketApiResponse.SARespFrom from) {
            // Maps request and response progress onto one scale, with the request filling 0 to 50
            // and the response 50 to 100. For example, a response at 60 percent gives 50 + 60 / 2
            // = 80, and a request at 60 percent gives 30.
            int percent = 0;
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
            int flex = (int) pi.getProgressPercent();

            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                percent = flex / 2;
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                percent = 50 + flex / 2;
            } else {
                // A progress source other than REQUEST or RESPONSE throws IllegalAccessError.
                throw new IllegalAccessError("error progress from " + pi.getFrom());
            }

            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多消息..." + percent + "%");
            } else {
                mSupportBarRefreshTip.setText("正在加载消息..." + percent + "%");
            }
            ensureRefreshTipShowing();
        }

        private void setHasMorePage(boolean hasMorePage) {
            mSwipeAdapter.setHasMore(hasMorePage);
        }

        public void onApiEnd(int pageSize, int pageNo, ApiResponse<List<UserMessage>> response,
                             Exception ex, SocketApiResponse.SARespFrom from) {
            // Ends both the pull-to-refresh and the load-more states and starts hiding the tip
            // before the result is examined, so the UI leaves its loading state whether the load
            // succeeded or not.
            mSupportBarRefreshTip.setText("加载结束");
            mRefreshLayout.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            ensureRefreshTipHiding();

            List<UserMessage> list = null;

            // A null response or entity leaves list null; that is reported as a failed load and
            // the adapter is not touched.
            if (response != null && response.getEntity() != null) {
                list = response.getEntity().result;
            }

            try {
                if (null != list) {
                    // A first-page result replaces the current rows, while later pages are
                    // appended.
                    if (pageNo <= 1) {
                        mAdapter.clear();
                    }

                    int loadedNum = 0;
                    if (null != list) {
                        loadedNum = list.size();
                    }

                    // Updates the has-more flag from this page's size, so an empty or short page
                    // stops further load-more.
                    mSearchOptions.setCurrentSizeLoaded(loadedNum);

                    if (loadedNum > 0) {
                        mAdapter.addAll(list);
                        Toast.makeText(getContext(), "成功加载" + loadedNum + "条消息", Toast.LENGTH_LONG).show();
                    } else {
                        if (pageNo > 1) {
                            Toast.makeText(getContext(), "没有找到更多消息", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getContext(), "没有找到消息", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(getContext(), "消息加载失败", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "消息加载失败", Toast.LENGTH_LONG).show();
            }
        }

        // swipe onLoadMore
        @Override
        public void onLoadMore() {
            mSupportBarRefreshTip.setText("正在加载更多消息");
            ensureRefreshTipShowing();
            // Requests the page after the current one; see loadNextPage.
            mSearchOptions.loadNextPage();
        }

        private void ensureRefreshTipShowing() {
            // Starts the show animation only when the tip is hidden and not already sliding in, so
            // repeated progress updates change the text without restarting the animation.
            if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
            }
        }

        private void ensureRefreshTipHiding() {
            // Starts the hide animation only if the tip is visible and not already sliding out;
            // the animation listener then sets it to GONE.
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
            }
        }

        // swipe onRefresh
        @Override
        public void onRefresh() {
            mSupportBarRefreshTip.setText("正在加载消息");
            ensureRefreshTipShowing();
            // A refresh restarts from page 1, so the rows are replaced when a result arrives.
            mSearchOptions.loadFirstPage();
        }

        // swipe onDrag
        @Override
        public void onDrag(float ratio, float moveY) {
            mSupportBarRefreshTip.setText("下拉刷新");
            ensureRefreshTipShowing();
        }

        // swipe onDragCancelled
        @Override
        public void onDragCancelled() {
            // Cancelling a drag hides the tip that onDrag showed.
            ensureRefreshTipHiding();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            UserMessage entity = (UserMessage) parent.getAdapter().getItem(position);
            // The read flag is set on the local entity and the list is redrawn before the detail
            // opens, so the row shows as read at once.
            if (!entity.isRead()) {
                entity.isRead = "true";
                mAdapter.notifyDataSetChanged();
            }

            Intent intentShowDetail = new Intent(getContext(), UserMessageDetailActivity.class);
            intentShowDetail.putExtra("user_message_id", entity.id);
            // Started for a result so that a RESULT_OK from the detail screen reloads the list in
            // onActivityResult.
            startActivityForResult(intentShowDetail, REQUEST_CODE_SHOW_DETAIL);
        }

        /**
         * Array adapter of UserMessage rows; resource 0 is passed because getView inflates its own
         * layout.
         */
        private class ListContentAdapter extends ArrayAdapterSupport<UserMessage> {
            public ListContentAdapter() {
                super(UserMessageListActivity.this, 0);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                mSwipeAdapter.getViewSwipe(position, convertView, parent);

                UserMessage entity = getItem(position);
                Holder holder = null;
                // A new row inflates the item layout and caches its views in a Holder under the
                // R.id.content tag key; a recycled row reuses that Holder.
                if (null == convertView) {
                    convertView = getLayoutInflater().inflate(R.layout.user_message_list_activity_item, parent, false);

                    holder = new Holder();
                    holder.dividerTop = findViewByID(convertView, R.id.dividerTop);
                    holder.content = (TextView) findViewByID(convertView, R.id.content);
                    holder.dividerBottom = findViewByID(convertView, R.id.dividerBottom);

                    convertView.setTag(R.id.content, holder);

                } else {
                    holder = (Holder) convertView.getTag(R.id.content);
                }

                // Content is rendered as HTML; if that throws, the row shows empty text instead of
                // breaking the list.
                try {
                    holder.content.setText(Html.fromHtml(entity.content));
                } catch (Exception e) {
                    holder.content.setText("");
                }

                // Read messages use the gray color and unread ones the main color.
                if (entity.isRead()) {
                    holder.content.setTextColor(getContext().getResources().getColor(R.color.black_gray));
                } else {
                    holder.content.setTextColor(getContext().getResources().getColor(R.color.black_main));
                }

                // Every row shows its top divider, and only the last row also shows the bottom one
                // to close off the list.
                if (position == getCount() - 1) {
                    holder.dividerTop.setVisibility(View.VISIBLE);
                    holder.dividerBottom.setVisibility(View.VISIBLE);
                } else {
                    holder.dividerTop.setVisibility(View.VISIBLE);
                    holder.dividerBottom.setVisibility(View.GONE);
                }

                return convertView;
            }

            class Holder {
                View dividerTop, dividerBottom;
                TextView content;
            }
        }
    }
}
