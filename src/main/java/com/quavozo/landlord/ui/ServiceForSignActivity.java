/*
 * Shows the logged-in user's opened signing services in a pull-to-refresh list. Creation builds
 * the list UI, then asks SearchOptions to load. SearchOptions creates a one-shot DataLoader that
 * calls the service detail API with the user id; the loader passes its loading, progress and end
 * callbacks through a weakly held listener back to SearchOptions, which relays them to
 * ListContent. ListContent animates a status tip under the bar, merges request and response
 * progress into one 0–100 percentage, and on end either replaces the adapter contents or shows a
 * toast. Each swipe refresh starts a new loader, and a static tag stops older loaders from
 * delivering.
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
import com.quavozo.landlord.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;
import com.quavozo.landlord.util.ServiceSignUtil;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class ServiceForSignActivity extends SupportActivity {

    /**
     * Shared data singleton, used here only to read the logged-in user's id when SearchOptions is
     * built.
     */
    private MainData mData = (MainData) MainData.getInstance();

    private SupportBar mSupportBar;
    private ListContent mListContent;
    private SearchOptions mSearchOptions;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        // The layout must be set first because the ListContent constructor looks up its views by
        // id.
        setContentView(R.layout.service_for_sign_activity);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("已开通的签约服务");

        // The load callbacks call into mListContent, so it is created before the first load
        // starts.
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();

        mSearchOptions.loadData();
    }

    /**
     * Static nested class, so a pending request holds the activity and listener only through weak
     * references.
     */
    private static class DataLoader extends ApiRequestSocketUiCallback.UiCallback<List<ServiceDetailApi.ServiceDetailSign>> implements Available {

        public interface OnDataLoadListener {
            public void onDataLoadShowLoading(ApiResponse<List<ServiceDetailApi.ServiceDetailSign>> response, Exception e, SocketApiResponse.SARespFrom from);

            public void onDataLoadShowProgress(ApiResponse<List<ServiceDetailApi.ServiceDetailSign>> response, ProgressInfo progress, Exception e, SocketApiResponse.SARespFrom from);

            public void onDataLoadShowEnd(ApiResponse<List<ServiceDetailApi.ServiceDetailSign>> response, Exception e, SocketApiResponse.SARespFrom from);
        }

        public DataLoader(OnDataLoadListener listener, ServiceForSignActivity activity) {
            setFlagShow(7);
            // Writing the static tag makes this loader the current one. For example, if loader A
            // is created and then a refresh creates B, the tag now holds B's object, so A's
            // isAvailable returns false.
            mLoadTag = mLoadTagPrivate = new Object();
            mListenerRef = new WeakReference<OnDataLoadListener>(listener);
            mActivityRef = new WeakReference<ServiceForSignActivity>(activity);
        }

        private boolean mHasExecute;
        private final Object mLoadTagPrivate;
        private WeakReference<OnDataLoadListener> mListenerRef;
        private WeakReference<ServiceForSignActivity> mActivityRef;
        /**
         * Shared by every DataLoader instance. It is written only in the constructor and compared
         * in isAvailable.
         */
        private static Object mLoadTag;

        @Override
        public boolean isAvailable() {
            // only the most recently created loader delivers its results
            if (mLoadTag != mLoadTagPrivate) {
                return false;
            }
            // Even the current loader reports unavailable once the activity has been collected or
            // is no longer available, or once its listener has been collected.
            ServiceForSignActivity activity = mActivityRef.get();
            if (activity == null || !activity.isAvailable() || mListenerRef.get() == null) {
                return false;
            }
            return true;
        }

        /**
         * One-shot: a second call throws IllegalAccessError, which is an Error rather than an
         * Exception. Each refresh therefore builds a new loader.
         */
        public void load(SearchOptions options) {
            if (mHasExecute) {
                throw new IllegalAccessError("DataLoader 已经执行过");
            }
            mHasExecute = true;
            // The request is keyed by the user id captured in the given SearchOptions.
            ServiceDetailApi.ServiceDetailApiSignImpl api = new ServiceDetailApi.ServiceDetailApiSignImpl(options.mUserId, this);
            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<List<ServiceDetailApi.ServiceDetailSign>> response, Exception e, SocketApiResponse.SARespFrom from) {
            // If the listener has been collected, the callback is dropped without notice. The same
            // applies to the progress and end callbacks below.
            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowLoading(response, e, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<List<ServiceDetailApi.ServiceDetailSign>> response, ProgressInfo progress, Exception e, SocketApiResponse.SARespFrom from) {
            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowProgress(response, progress, e, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<List<ServiceDetailApi.ServiceDetailSign>> response, Exception e, SocketApiResponse.SARespFrom from) {
            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowEnd(response, e, from);
            }
        }

    }

    /**
     * Listener that relays loader callbacks to ListContent and starts new loads.
     */
    private class SearchOptions implements DataLoader.OnDataLoadListener {

        /**
         * Read once when SearchOptions is constructed during onCreateSupport, then reused for
         * every refresh.
         */
        private final String mUserId = mData.getUserData().getLoginUser(false).userId;

        public SearchOptions() {
        }

        /**
         * Synchronized on this SearchOptions. Every call makes a fresh loader, which supersedes
         * any loader still in flight.
         */
        private synchronized void loadData() {
            DataLoader loader = new DataLoader(this, ServiceForSignActivity.this);
            loader.load(this);
        }

        @Override
        public void onDataLoadShowLoading(ApiResponse<List<ServiceDetailApi.ServiceDetailSign>> response, Exception e, SocketApiResponse.SARespFrom from) {
            // Errors are only printed. The call still reaches ListContent, which copes with a null
            // or partial response.
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiLoading(response, e, from);
        }

        @Override
        public void onDataLoadShowProgress(ApiResponse<List<ServiceDetailApi.ServiceDetailSign>> response, ProgressInfo progress, Exception e, SocketApiResponse.SARespFrom from) {
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiProgress(response, progress, e, from);
        }

        @Override
        public void onDataLoadShowEnd(ApiResponse<List<ServiceDetailApi.ServiceDetailSign>> response, Exception e, SocketApiResponse.SARespFrom from) {
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiEnd(response, e, from);
        }

    }

    /**
     * Owns the refresh tip, the swipe layout and the list, and turns loader callbacks into view
     * updates.
     */
    private class ListContent implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

        private FrameLayout mListContent;

        private SwipeRefreshLayout mRefreshLayout;

        private ListView mList;
        private ListContentAdapter mAdapter;

        private TextView mSupportBarRefreshTip;

        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;

        public ListContent() {
            // The tip starts GONE, and the ensure methods decide what to do by checking its
            // visibility.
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

                // Visibility changes to GONE only after the slide-out finishes, so the tip stays
                // VISIBLE while the hide animation runs.
                @Override
                public void onAnimationEnd(Animation animation) {
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            mListContent = (FrameLayout) findViewByID(R.id.listContent);

            // Views are found by nesting: the refresh layout inside listContent, and the list
            // inside the refresh layout.
            mRefreshLayout = (SwipeRefreshLayout) findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);

            mList = (ListView) findViewByID(mRefreshLayout, R.id.list);
            mAdapter = new ListContentAdapter();
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(this);
        }

        public void onApiLoading(ApiResponse<List<ServiceDetailApi.ServiceDetailSign>> result, Exception e, SocketApiResponse.SARespFrom from) {
            mSupportBarRefreshTip.setText("正在加载...");
            ensureRefreshTipShowing();
        }

        public void onApiProgress(ApiResponse<List<ServiceDetailApi.ServiceDetailSign>> result, ProgressInfo progress, Exception e, SocketApiResponse.SARespFrom from) {
            // Assumes socket progress; any other ProgressInfo subtype would throw
            // ClassCastException here.
            SocketApiProgressInfo socketApiProgress = (SocketApiProgressInfo) progress;
            int progressInt = (int) socketApiProgress.getProgressPercent();
            // Request progress fills 0–50 and response progress fills 50–100. For example, a
            // request at 60% shows 30, and a response at 60% shows 80. Any other source throws.
            if (socketApiProgress.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                progressInt = progressInt / 2;
            } else if (socketApiProgress.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                progressInt = progressInt / 2 + 50;
            } else {
                throw new IllegalAccessError("error progress from " + socketApiProgress.getFrom());
            }

            mSupportBarRefreshTip.setText("正在加载..." + progressInt + "%");
            ensureRefreshTipShowing();
        }

        public void onApiEnd(final ApiResponse<List<ServiceDetailApi.ServiceDetailSign>> result, Exception e, SocketApiResponse.SARespFrom from) {
            mSupportBarRefreshTip.setText("加载结束");
            // The spinner is stopped on every outcome: success, empty list or failure.
            mRefreshLayout.setRefreshing(false);
            ensureRefreshTipHiding();

            // data stays null when the response or its entity is missing, which leads to the
            // failure toast.
            List<ServiceDetailApi.ServiceDetailSign> data = null;
            if (result != null && result.getEntity() != null) {
                data = result.getEntity().result;
            }
            try {
                // The adapter is cleared before the size check, so an empty result also empties
                // the visible list and then shows the no-records toast.
                if (data != null) {
                    mAdapter.clear();
                    int size = data.size();
                    if (size > 0) {
                        mAdapter.addAll(data);
                    } else {
                        Toast.makeText(getContext(), "尚无相关服务开通记录", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getContext(), "加载失败", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                Toast.makeText(getContext(), "加载失败", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Starts the slide-in only when the tip is not visible and the show animation is not
         * already attached. The tip is made VISIBLE before animating so the slide can be seen.
         */
        private void ensureRefreshTipShowing() {
            boolean needShow = true;
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE) {
                needShow = false;
            }
            if (needShow && mSupportBarRefreshTip.getAnimation() == mAnimRefreshShow) {
                needShow = false;
            }
            if (needShow) {
                mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
            }
        }

        /**
         * Starts the slide-out only when the tip is visible and not already hiding. The hide
         * listener sets it to GONE when the slide-out ends.
         */
        private void ensureRefreshTipHiding() {
            boolean needHide = true;
            if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE) {
                needHide = false;
            }
            if (needHide && mSupportBarRefreshTip.getAnimation() == mAnimRefreshHide) {
                needHide = false;
            }
            if (needHide) {
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
            }
        }

        /**
         * Triggered by the swipe gesture. The new load replaces any earlier one through the loader
         * tag.
         */
        @Override
        public void onRefresh() {
            mSupportBarRefreshTip.setText("正在加载");
            ensureRefreshTipShowing();
            mSearchOptions.loadData();
        }

        /**
         * Shows the pull hint on every drag update, whatever the drag percentage.
         */
        @Override
        public void onDrag(float percent, float offsetDistanceConvert) {
            mSupportBarRefreshTip.setText("下拉刷新");
            ensureRefreshTipShowing();
        }

        @Override
        public void onDragCancelled() {
            ensureRefreshTipHiding();
        }

        /**
         * Item taps are only logged.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Logx.d("onItemClick #" + position);
        }

        private class ListContentAdapter extends ArrayAdapterSupport<ServiceDetailApi.ServiceDetailSign> {

            public ListContentAdapter() {
                // getView inflates its own row layout, so rows do not come from the resource
                // passed here.
                super(ServiceForSignActivity.this, 0);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ServiceDetailApi.ServiceDetailSign item = getItem(position);
                Holder holder;
                if (null == convertView) {
                    convertView = getLayoutInflater().inflate(R.layout.service_for_sign_activity_item, parent, false);
                    holder = new Holder();
                    holder.title = (TextView) findViewByID(convertView, R.id.title);
                    holder.statusText = (TextView) findViewByID(convertView, R.id.statusText);
                    holder.createTime = (TextView) findViewByID(convertView, R.id.createTime);
                    convertView.setTag(R.id.title, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.title);
                }
                fillBase(holder, item);
                return convertView;
            }

            private void fillBase(Holder holder, ServiceDetailApi.ServiceDetailSign item) {
                String title = ServiceSignUtil.getTitle(item);
                // A null title becomes empty so the row still shows its prefix label.
                if (title == null) {
                    title = "";
                }
                holder.title.setText("房源：" + title);
                holder.createTime.setText(ServiceSignUtil.getOpenTime(item));
                holder.statusText.setText(ServiceSignUtil.getStatusText(item));
            }

            /**
             * Caches a row's child views so recycled rows skip repeated lookups.
             */
            class Holder {
                TextView title;
                TextView createTime;
                TextView statusText;
            }
        }

    }

}
