/*
 * Shows the logged-in user's opened accompanied-viewing services in a pull-to-refresh list.
 * onCreateSupport builds the views through ListContent, then has SearchOptions start a load. Each
 * load creates a fresh single-use DataLoader that relays its loading, progress and end callbacks
 * to SearchOptions, which passes them on to ListContent. ListContent uses them to animate a status
 * tip under the support bar and to refill the list adapter. A static tag shared by all loaders
 * makes every loader but the newest report itself unavailable.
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
import com.quavozo.landlord.api.impl.ServiceDetailApi.ServiceDetailAccompany;
import com.quavozo.landlord.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse.SARespFrom;
import com.quavozo.landlord.util.ServiceAccompanyUtil;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class ServiceForAccompanyActivity extends SupportActivity {
    /**
     * Process-wide data holder; SearchOptions reads the login user's id from it.
     */
    private MainData mData = (MainData) MainData.getInstance();

    private SupportBar mSupportBar;

    private ListContent mListContent;
    private SearchOptions mSearchOptions;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        // The layout must be set before ListContent is built, because its field initializer and
        // constructor look up views by id.
        setContentView(R.layout.service_for_accompany_activity);

        this.mSupportBar = new SupportBar(this);
        this.mSupportBar.getTitle().setText("已开通的带看房服务");

        // Built before loadData runs, because every load callback dereferences mListContent.
        this.mListContent = new ListContent();

        this.mSearchOptions = new SearchOptions();
        this.mSearchOptions.loadData();
    }

    /**
     * Static nested class, so it holds no implicit activity reference; the activity and listener
     * are held only weakly, and callbacks are dropped once either is gone.
     */
    private static class DataLoader extends ApiRequestSocketUiCallback.UiCallback<List<ServiceDetailAccompany>> implements Available {
        /**
         * Shared by all instances; the most recently constructed loader's tag is the only one that
         * matches.
         */
        private static Object mLoadTag;
        private final Object mLoadTagPrivate;
        private WeakReference<ServiceForAccompanyActivity> mActivityRef;

        private boolean mHasExecute;
        private WeakReference<OnDataLoadListener> mListenerRef;

        public DataLoader(OnDataLoadListener listener, ServiceForAccompanyActivity activity) {
            this.setFlagShow(7);

            this.mLoadTagPrivate = new Object();
            // Overwrites the shared tag, so every loader built earlier stops matching it.
            mLoadTag = this.mLoadTagPrivate;
            this.mListenerRef = new WeakReference<>(listener);
            this.mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean isAvailable() {
            boolean available = false;
            // Example: loader A is built on create and loader B on a refresh; the shared tag now
            // equals B's, so A returns false and only B can be available, and only while the
            // activity is available and the listener is still reachable.
            if (this.mLoadTag == this.mLoadTagPrivate) {
                ServiceForAccompanyActivity activity = this.mActivityRef.get();
                if (activity != null) {
                    available = activity.isAvailable() && (this.mListenerRef.get() != null);
                }
            }
            return available;
        }

        /**
         * Single-use: a second call throws IllegalAccessError, which is an Error and not an
         * Exception. To reload, construct a new loader, as SearchOptions.loadData does.
         */
        public void load(SearchOptions options) {
            if (this.mHasExecute) {
                throw new IllegalAccessError("DataLoader 已经执行过");
            }

            this.mHasExecute = true;

            // The loader is passed both to the request's constructor and to execute, and the
            // request is keyed by the user id captured in SearchOptions.
            ServiceDetailApi.ServiceDetailApiAccompanyImpl api = new ServiceDetailApi.ServiceDetailApiAccompanyImpl(options.mUserId, this);
            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<List<ServiceDetailAccompany>> apiRespponse, Exception exception, SARespFrom from) {
            // The listener is the activity's SearchOptions, which the activity field keeps
            // strongly reachable, so it is cleared only along with the activity.
            OnDataLoadListener listener = this.mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowLoading(apiRespponse, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<List<ServiceDetailAccompany>> apiRespponse, ProgressInfo progressInfo, Exception exception, SARespFrom from) {
            OnDataLoadListener listener = this.mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowProgress(apiRespponse, progressInfo, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<List<ServiceDetailAccompany>> result, Exception exception, SARespFrom from) {
            OnDataLoadListener listener = this.mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowEnd(result, exception, from);
            }
        }

        public interface OnDataLoadListener {
            void onDataLoadShowLoading(ApiResponse<List<ServiceDetailAccompany>> apiRespponse, Exception exception, SARespFrom from);

            void onDataLoadShowProgress(ApiResponse<List<ServiceDetailAccompany>> apiRespponse, ProgressInfo progressInfo, Exception exception, SARespFrom from);

            void onDataLoadShowEnd(ApiResponse<List<ServiceDetailAccompany>> result, Exception exception, SARespFrom from);
        }

    }

    /**
     * Keeps the user id that every load uses and forwards each loader callback to ListContent.
     */
    private class SearchOptions implements DataLoader.OnDataLoadListener {
        private final String mUserId;

        public SearchOptions() {
            // The id is read once here, so every later refresh queries the same user.
            this.mUserId = ServiceForAccompanyActivity.this.mData.getUserData().getLoginUser(false).userId;
        }

        /**
         * A new loader per call, because loaders are single-use; creating it also supersedes any
         * loader still running.
         */
        private synchronized void loadData() {
            DataLoader loader = new DataLoader(this, ServiceForAccompanyActivity.this);
            loader.load(this);
        }

        @Override
        public void onDataLoadShowLoading(ApiResponse<List<ServiceDetailAccompany>> apiRespponse, Exception exception, SARespFrom from) {
            // Exceptions are only printed here; ListContent still receives them, together with the
            // response, and decides what to show.
            if (exception != null) {
                exception.printStackTrace();
            }
            ServiceForAccompanyActivity.this.mListContent.onApiLoading(apiRespponse, exception, from);
        }

        @Override
        public void onDataLoadShowProgress(ApiResponse<List<ServiceDetailAccompany>> apiRespponse, ProgressInfo progressInfo, Exception exception, SARespFrom from) {
            if (exception != null) {
                exception.printStackTrace();
            }
            ServiceForAccompanyActivity.this.mListContent.onApiProgress(apiRespponse, progressInfo, exception, from);
        }

        @Override
        public void onDataLoadShowEnd(ApiResponse<List<ServiceDetailAccompany>> apiRespponse, Exception exception, SARespFrom from) {
            if (exception != null) {
                exception.printStackTrace();
            }
            ServiceForAccompanyActivity.this.mListContent.onApiEnd(apiRespponse, exception, from);
        }
    }

    /**
     * Owns the swipe-refresh list, its adapter, and the status tip with its slide-in and slide-out
     * animations.
     */
    private class ListContent implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        private ListContent.ListContentAdapter mAdapter;

        /**
         * Field initializers run before the constructor body, so this lookup depends on
         * setContentView having already run.
         */
        private TextView mSupportBarRefreshTip = (TextView) findViewByID(R.id.supportBarRefreshTip);
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;

        public ListContent() {

            // Starts hidden; both ensure methods decide what to do from the tip's visibility.
            this.mSupportBarRefreshTip.setVisibility(View.GONE);
            this.mAnimRefreshShow = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_up_self100);
            this.mAnimRefreshShow.setAnimationListener(new Animation.AnimationListener() {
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
            this.mAnimRefreshHide = AnimationUtils.loadAnimation(getContext(), R.anim.slide_to_up_self100);
            this.mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                // GONE is set only when the slide-out ends, so the tip stays VISIBLE while it
                // animates away.
                @Override
                public void onAnimationEnd(Animation animation) {
                    ListContent.this.mSupportBarRefreshTip.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            this.mListContent = (FrameLayout) findViewByID(R.id.listContent);
            // The swipe layout and the list are looked up inside their parents rather than in the
            // whole window.
            this.mRefreshLayout = (SwipeRefreshLayout) SupportActivity.findViewByID(this.mListContent, R.id.swipeRefresh);
            this.mRefreshLayout.setOnRefreshListener(this);
            this.mList = (ListView) SupportActivity.findViewByID(this.mRefreshLayout, R.id.list);

            this.mAdapter = new ListContent.ListContentAdapter();
            this.mList.setAdapter(this.mAdapter);
            this.mList.setOnItemClickListener(this);
        }

        public void onApiLoading(ApiResponse<List<ServiceDetailAccompany>> apiRespponse, Exception exception, SARespFrom from) {
            this.mSupportBarRefreshTip.setText("正在加载...");
            ensureRefreshTipShowing();
        }

        public void onApiProgress(ApiResponse<List<ServiceDetailAccompany>> apiRespponse, ProgressInfo progressInfo, Exception exception, SARespFrom from) {
            // The cast assumes socket progress; any other ProgressInfo type throws
            // ClassCastException.
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
            int progress = (int) pi.getProgressPercent();
            // Request and response each fill half of the scale. Example: response at 40% gives 50
            // + 40 / 2 = 70; request at 99.9% becomes 99 after the int cast and then 49.
            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                progress = progress / 2;
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                progress = 50 + progress / 2;
            } else {
                // Any progress source other than request or response is treated as fatal.
                throw new IllegalAccessError("error progress from " + pi.getFrom());
            }
            this.mSupportBarRefreshTip.setText("正在加载..." + progress + "%");
            ensureRefreshTipShowing();
        }

        public void onApiEnd(ApiResponse<List<ServiceDetailAccompany>> apiRespponse, Exception exception, SARespFrom from) {
            this.mSupportBarRefreshTip.setText("加载结束");

            // The spinner stops whatever the outcome, before the result is inspected.
            this.mRefreshLayout.setRefreshing(false);

            ensureRefreshTipHiding();

            // A missing response or entity leaves list null, which is reported as a load failure.
            List<ServiceDetailAccompany> list = null;
            if (apiRespponse != null && apiRespponse.getEntity() != null) {
                list = apiRespponse.getEntity().result;
            }

            try {
                if (list != null) {
                    // Clearing first makes a refresh replace the rows instead of appending to
                    // them; an empty result also clears them and then shows the "no records"
                    // toast.
                    this.mAdapter.clear();
                    int size = list.size();
                    if (size > 0) {
                        this.mAdapter.addAll(list);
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
         * Acts only while the tip is not VISIBLE. Because the tip stays VISIBLE while sliding out,
         * a call made during the hide animation changes nothing, and the tip disappears when that
         * animation ends.
         */
        private void ensureRefreshTipShowing() {
            if (this.mSupportBarRefreshTip.getVisibility() != View.VISIBLE) {
                if (this.mSupportBarRefreshTip.getAnimation() != this.mAnimRefreshShow) {
                    this.mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                    this.mSupportBarRefreshTip.clearAnimation();
                    this.mSupportBarRefreshTip.startAnimation(this.mAnimRefreshShow);
                }
            }
        }

        /**
         * Starts the slide-out only if the tip is visible and the hide animation is not already
         * attached, so repeated calls do not restart it.
         */
        private void ensureRefreshTipHiding() {
            if (this.mSupportBarRefreshTip.getVisibility() == View.VISIBLE) {
                if (this.mSupportBarRefreshTip.getAnimation() != this.mAnimRefreshHide) {
                    this.mSupportBarRefreshTip.clearAnimation();
                    this.mSupportBarRefreshTip.startAnimation(this.mAnimRefreshHide);
                }
            }
        }

        @Override
        public void onRefresh() {
            this.mSupportBarRefreshTip.setText("正在加载");
            ensureRefreshTipShowing();
            ServiceForAccompanyActivity.this.mSearchOptions.loadData();
        }

        @Override
        public void onDrag(float value, float max) {
            this.mSupportBarRefreshTip.setText("下拉刷新");
            ensureRefreshTipShowing();
        }

        @Override
        public void onDragCancelled() {
            // The tip slides out when a pull is abandoned without refreshing.
            ensureRefreshTipHiding();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A click only logs the position.
            Logx.d("onItemClick #" + position);
        }

        private class ListContentAdapter extends ArrayAdapterSupport<ServiceDetailAccompany> {
            public ListContentAdapter() {
                // Resource id 0 is passed because getView inflates the item layout itself.
                super(ServiceForAccompanyActivity.this, 0);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ServiceDetailAccompany item = this.getItem(position);

                ListContent.ListContentAdapter.Holder holder;
                // New rows are inflated and their four text views cached; recycled rows reuse the
                // cached holder.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.service_for_accompany_activity_item, parent, false);

                    holder = new ListContent.ListContentAdapter.Holder();
                    holder.title = (TextView) findViewByID(convertView, R.id.title);
                    holder.createTime = (TextView) findViewByID(convertView, R.id.createTime);
                    holder.dayTotalCount = (TextView) findViewByID(convertView, R.id.dayTotalCount);
                    holder.dayUsedCount = (TextView) findViewByID(convertView, R.id.dayUsedCount);

                    // The holder is stored under the R.id.title key, and the recycle branch reads
                    // it back with the same key.
                    convertView.setTag(R.id.title, holder);
                } else {
                    holder = (ListContent.ListContentAdapter.Holder) convertView.getTag(R.id.title);
                }

                fillBase(holder, item);

                return convertView;
            }

            private void fillBase(ListContent.ListContentAdapter.Holder holder, ServiceDetailAccompany item) {
                String title = ServiceAccompanyUtil.getTitle(item);
                // A null title is shown as the prefix alone.
                if (title == null) {
                    title = "";
                }
                holder.title.setText("房源：" + title);

                holder.createTime.setText(ServiceAccompanyUtil.getOpenTime(item));
                holder.dayTotalCount.setText(ServiceAccompanyUtil.getDayTotalCount(item));
                holder.dayUsedCount.setText(ServiceAccompanyUtil.getDayUsedCount(item));
            }

            /**
             * Caches the row's four text views so recycled rows skip the lookups.
             */
            class Holder {
                TextView title;
                TextView createTime;
                TextView dayTotalCount;
                TextView dayUsedCount;
            }
        }
    }


}
