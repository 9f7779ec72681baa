/*
 * Shows the logged-in user's opened remote-viewing services in a pull-to-refresh list.
 * onCreateSupport builds the bar, ListContent and SearchOptions, then SearchOptions.loadData
 * creates a one-shot DataLoader that calls the remote service-detail API with the user id.
 * DataLoader forwards the loading, progress and end callbacks to SearchOptions through weak
 * references, and SearchOptions hands each of them to ListContent. ListContent animates a status
 * tip in the bar and refills the adapter. A static tag shared by all loaders makes only the most
 * recently created loader report itself as available.
 */
package com.quavozo.landlord.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.ServiceDetailApi;
import com.quavozo.landlord.api.impl.ServiceDetailApi.ServiceDetailRemote;
import com.quavozo.landlord.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse.SARespFrom;
import com.quavozo.landlord.util.ServiceRemoteUtil;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class ServiceForRemoteActivity extends SupportActivity {

    /**
     * Shared app data, read once in SearchOptions to get the logged-in user's id.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;

    private ListContent mListContent;
    private SearchOptions mSearchOptions;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.service_for_remote_activity);
        mSupportBar = new SupportBar(this);

        mSupportBar.getTitle().setText("已开通的远程看房服务");

        // ListContent must exist before loadData runs, because every loader callback goes through
        // mListContent. Its constructor also looks up views, so it has to come after
        // setContentView.
        mListContent = new ListContent();

        // search options and first request then
        mSearchOptions = new SearchOptions();
        mSearchOptions.loadData();
    }

    /**
     * Static, and holds the activity and listener only weakly, so a pending request keeps neither
     * of them reachable.
     */
    private static class DataLoader extends ApiRequestSocketUiCallback.UiCallback<List<ServiceDetailRemote>> implements Available {

        /**
         * Set by load so that each instance runs at most one request.
         */
        private boolean mHasExecute;
        /**
         * Static and shared by all loaders. Each constructor overwrites it with its own private
         * tag, so only the newest loader's tag matches.
         */
        private static Object mLoadTag;
        private final Object mLoadTagPrivate;
        private WeakReference<ServiceForRemoteActivity> mActivityRef;
        private WeakReference<OnDataLoadListener> mListenerRef;

        public DataLoader(OnDataLoadListener listener, ServiceForRemoteActivity activity) {
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnDataLoadListener>(listener);
            mActivityRef = new WeakReference<ServiceForRemoteActivity>(activity);
        }

        @Override
        public boolean isAvailable() {
            // latest loader, activity and listener still alive
            boolean available = false;
            // True only when three things hold: this is still the latest loader, the activity is
            // alive and itself available, and the listener has not been collected. Creating a new
            // loader through a refresh makes every older one report false.
            if (mLoadTag == mLoadTagPrivate) {
                ServiceForRemoteActivity activity = mActivityRef.get();
                if (activity != null && activity.isAvailable()) {
                    OnDataLoadListener listener = mListenerRef.get();
                    if (listener != null) {
                        available = true;
                    }
                }
            }
            return available;
        }

        /**
         * One-shot: a second call throws IllegalAccessError, so callers build a new DataLoader for
         * each request.
         */
        public void load(SearchOptions options) {
            if (mHasExecute) {
                throw new IllegalAccessError("DataLoader 已经执行过");
            }
            mHasExecute = true;
            // The loader is passed both to the API constructor, as the Available check, and to
            // execute, as the UI callback.
            ServiceDetailApi.ServiceDetailApiRemoteImpl api = new ServiceDetailApi.ServiceDetailApiRemoteImpl(options.mUserId, DataLoader.this);
            api.execute(DataLoader.this);
        }

        @Override
        protected void onShowLoading(ApiResponse<List<ServiceDetailRemote>> result
                , Exception error, SARespFrom from) {
            // If the listener has been garbage-collected, the callback is dropped without notice.
            // The same holds for progress and end.
            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowLoading(result, error, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<List<ServiceDetailRemote>> result
                , ProgressInfo progressInfo, Exception error, SARespFrom from) {
            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowProgress(result, progressInfo, error, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<List<ServiceDetailRemote>> result
                , Exception error, SARespFrom from) {
            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowEnd(result, error, from);
            }
        }

        public interface OnDataLoadListener {

            public void onDataLoadShowLoading(ApiResponse<List<ServiceDetailRemote>> result
                    , Exception error, SARespFrom from);

            public void onDataLoadShowProgress(ApiResponse<List<ServiceDetailRemote>> result
                    , ProgressInfo progressInfo, Exception error, SARespFrom from);

            public void onDataLoadShowEnd(ApiResponse<List<ServiceDetailRemote>> result
                    , Exception error, SARespFrom from);
        }
    }

    /**
     * Holds the query parameters for a load and acts as the loader's listener, relaying every
     * callback to ListContent.
     */
    private class SearchOptions implements DataLoader.OnDataLoadListener {
        // 用户 id
        private final String mUserId;

        public SearchOptions() {
            // Read once at construction, so every later refresh reuses this same user id.
            mUserId = mData.getUserData().getLoginUser(false).userId;
        }

        /**
         * Each call makes a fresh loader, which takes over the static tag and so supersedes any
         * request still in flight.
         */
        private synchronized void loadData() {
            DataLoader loader = new DataLoader(SearchOptions.this, ServiceForRemoteActivity.this);
            loader.load(SearchOptions.this);
        }

        @Override
        public void onDataLoadShowLoading(ApiResponse<List<ServiceDetailRemote>> result
                , Exception error, SARespFrom from) {
            // Errors are only printed; the callback is still forwarded, so ListContent decides
            // what to show.
            if (error != null) {
                error.printStackTrace();
            }
            mListContent.onApiLoading(result, error, from);
        }

        @Override
        public void onDataLoadShowProgress(ApiResponse<List<ServiceDetailRemote>> result
                , ProgressInfo progressInfo, Exception error, SARespFrom from) {
            if (error != null) {
                error.printStackTrace();
            }
            mListContent.onApiProgress(result, progressInfo, error, from);
        }

        @Override
        public void onDataLoadShowEnd(ApiResponse<List<ServiceDetailRemote>> result
                , Exception error, SARespFrom from) {
            if (error != null) {
                error.printStackTrace();
            }
            mListContent.onApiEnd(result, error, from);
        }
    }

    /**
     * Owns the list views and the bar's refresh tip, and reacts to both swipe gestures and loader
     * callbacks.
     */
    private class ListContent
            implements SwipeRefreshLayout.OnRefreshListener
            , AdapterView.OnItemClickListener {

        // refresh tip in SupportBar
        private TextView mSupportBarRefreshTip;
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;
        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        private ListContentAdapter mAdapter;

        public ListContent() {
            mSupportBarRefreshTip = findViewByID(R.id.supportBarRefreshTip);
            // The tip starts hidden. It is shown by slide-in animations and removed only when the
            // hide animation ends.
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
                    // Visibility stays VISIBLE while the slide-out runs and becomes GONE only once
                    // the slide-out has finished.
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }
            });

            mListContent = findViewByID(R.id.listContent);
            mRefreshLayout = findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(ListContent.this);

            mList = findViewByID(mRefreshLayout, R.id.list);
            mAdapter = new ListContentAdapter();
            mList.setAdapter(mAdapter);

            mList.setOnItemClickListener(ListContent.this);
        }

        public void onApiLoading(ApiResponse<List<ServiceDetailRemote>> result
                , Exception error, SARespFrom from) {
            mSupportBarRefreshTip.setText("正在加载...");
            ensureRefreshTipShowing();
        }

        public void onApiProgress(ApiResponse<List<ServiceDetailRemote>> result
                , ProgressInfo progressInfo, Exception error, SARespFrom from) {
            // Assumes the socket API always supplies SocketApiProgressInfo; any other type would
            // fail this cast.
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
            // Maps the two phases onto one 0–100 scale: the request phase fills 0–50 and the
            // response phase fills 50–100. For example, response at 60% gives 50 + 30 = 80. Any
            // other phase throws.
            int progress = (int) pi.getProgressPercent();
            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                progress = progress / 2;
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                progress = 50 + progress / 2;
            } else {
                throw new IllegalAccessError("error progress from " + pi.getFrom());
            }

            mSupportBarRefreshTip.setText("正在加载..." + progress + "%");
            ensureRefreshTipShowing();
        }

        public void onApiEnd(ApiResponse<List<ServiceDetailRemote>> result
                , Exception error, SARespFrom from) {
            mSupportBarRefreshTip.setText("加载结束");

            // Stops the swipe spinner whether the load succeeded or not.
            mRefreshLayout.setRefreshing(false);
            ensureRefreshTipHiding();

            // The list stays null when the response or its entity is missing, and that case is
            // treated as a failure.
            List<ServiceDetailRemote> list = null;
            if (result != null && result.getEntity() != null) {
                list = result.getEntity().result;
            }

            try {
                // The adapter is cleared only when a list arrived, so a failed load leaves the
                // previous rows in place. An empty list clears the rows and shows the no-records
                // toast; a null list shows the failure toast.
                if (list != null) {
                    mAdapter.clear();
                    final int size = list.size();
                    if (size > 0) {
                        mAdapter.addAll(list);
                    } else {
                        Toast.makeText(getContext(), "尚无相关服务开通记录", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getContext(), "加载失败", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "加载失败", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Starts the slide-in only if the tip is not visible and the show animation is not already
         * attached, so repeated progress updates do not restart it.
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
         * Starts the slide-out only if the tip is visible and the hide animation is not already
         * running. The GONE state is applied by the animation's end listener.
         */
        private void ensureRefreshTipHiding() {
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE
                    && mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
            }
        }

        /**
         * A pull-to-refresh starts a new load, which makes any earlier loader unavailable.
         */
        @Override
        public void onRefresh() {
            mSupportBarRefreshTip.setText("正在加载");
            ensureRefreshTipShowing();

            // search
            mSearchOptions.loadData();
        }

        /**
         * Called while the user drags, and shows the pull-to-refresh hint.
         */
        @Override
        public void onDrag(float oldBarHeight, float newBarHeight) {
            mSupportBarRefreshTip.setText("下拉刷新");
            ensureRefreshTipShowing();
        }

        @Override
        public void onDragCancelled() {
            ensureRefreshTipHiding();
        }

        /**
         * Item clicks are only logged.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Logx.d("onItemClick #" + position);
        }

        private class ListContentAdapter extends ArrayAdapterSupport<ServiceDetailRemote> {

            public ListContentAdapter() {
                // The resource id is 0 because getView inflates its own row layout.
                super(ServiceForRemoteActivity.this, 0);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder = null;
                final ServiceDetailRemote item = getItem(position);
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.service_for_remote_activity_item, parent, false);
                    holder = new Holder();
                    holder.title = findViewByID(convertView, R.id.title);
                    holder.createTime = findViewByID(convertView, R.id.createTime);
                    holder.totalCount = findViewByID(convertView, R.id.totalCount);
                    holder.usedCount = findViewByID(convertView, R.id.usedCount);
                    // The holder is stored under the R.id.title key so that recycled rows can
                    // fetch it back without a new lookup.
                    convertView.setTag(R.id.title, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.title);
                }
                fillBase(holder, item);
                return convertView;
            }

            private void fillBase(Holder holder, ServiceDetailRemote item) {
                String title = ServiceRemoteUtil.getTitle(item);
                // A null title is shown as an empty string after the prefix.
                if (title == null) {
                    title = "";
                }
                holder.title.setText("房源：" + title);
                holder.createTime.setText(ServiceRemoteUtil.getOpenTime(item));
                holder.totalCount.setText(ServiceRemoteUtil.getTotalCount(item));
                holder.usedCount.setText(ServiceRemoteUtil.getUsedCount(item));
            }

            class Holder {
                TextView title;
                TextView createTime;
                TextView totalCount;
                TextView usedCount;
            }
        }
    }

}
