/*
 * Shows a pull-to-refresh list of the logged-in user's bargain service records, loaded through a
 * socket API call. onCreateSupport sets the title, builds ListContent and then SearchOptions,
 * whose loadData creates a single-use DataLoader for each load. The loader passes its loading,
 * progress and end callbacks through weak references to SearchOptions, which forwards them to
 * ListContent. ListContent then updates a sliding status tip and refills the adapter. A static
 * token in DataLoader marks the newest loader, so a loader replaced by a later refresh returns
 * false from isAvailable.
 */
package com.quavozo.landlord.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback.UiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.ServiceDetailApi.ServiceDetailApiBargainImpl;
import com.quavozo.landlord.api.impl.ServiceDetailApi.ServiceDetailBargain;
import com.quavozo.landlord.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;
import com.quavozo.landlord.util.ServiceBargainUtil;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class ServiceForBargainActivity extends SupportActivity {
    private SupportBar mSupportBar;
    private ListContent mListContent;
    private SearchOptions mSearchOptions;
    /**
     * Field initializers run before onCreateSupport, so this singleton is already set when
     * SearchOptions reads the login user from it.
     */
    private MainData mData = (MainData) MainData.getInstance();

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.service_for_bargain_activity);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("已开通的砍价服务");

        // ListContent looks up views in its field initializer and constructor, so it has to be
        // built after setContentView.
        mListContent = new ListContent();

        mSearchOptions = new SearchOptions();
        // The first load starts only after mListContent is assigned, because every loader callback
        // is forwarded straight into it.
        mSearchOptions.loadData();

    }

    private class ListContent implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        private ListContentAdapter mAdapter;
        /**
         * This initializer runs when ListContent is constructed, after setContentView, so the
         * lookup finds the tip view in the inflated layout.
         */
        private TextView mSupportBarRefreshTip = (TextView) findViewByID(R.id.supportBarRefreshTip);
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;

        public ListContent() {
            // The tip starts hidden; ensureRefreshTipShowing slides it in only while it is not
            // VISIBLE.
            mSupportBarRefreshTip.setVisibility(View.GONE);
            //加载状态View的显示动画
            mAnimRefreshShow = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_up_self100);
            mAnimRefreshShow.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });

            //加载状态View的隐藏动画
            mAnimRefreshHide = AnimationUtils.loadAnimation(getContext(), R.anim.slide_to_up_self100);
            // The view stays VISIBLE while it slides out and becomes GONE only when this animation
            // ends, which is the state ensureRefreshTipHiding checks for.
            mAnimRefreshHide.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            mListContent = (FrameLayout) findViewByID(R.id.listContent);
            mRefreshLayout = (SwipeRefreshLayout) findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);
            mList = (ListView) findViewByID(mRefreshLayout, R.id.list);
            mAdapter = new ListContentAdapter();
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(this);
        }

        public void onApiLoading(ApiResponse<List<ServiceDetailBargain>> apiResponse, Exception cacheException, SocketApiResponse.SARespFrom from) {
            mSupportBarRefreshTip.setText("正在加载...");
            ensureRefreshTipShowing();
        }

        public void onApiProgress(ApiResponse<List<ServiceDetailBargain>> apiResponse, ProgressInfo progressInfo, Exception cacheException, SocketApiResponse.SARespFrom from) {
            // The cast expects the socket progress type; any other ProgressInfo throws
            // ClassCastException here.
            SocketApiProgressInfo progressInfo2 = (SocketApiProgressInfo) progressInfo;
            int progress = (int) progressInfo2.getProgressPercent();
            //上传占比50%，下载占比50%
            if (progressInfo2.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                progress /= 2;
            } else if (progressInfo2.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                progress = progress / 2 + 50;
            } else {
                // A progress origin that is neither request nor response throws instead of showing
                // a value.
                throw new IllegalAccessError("error progress from " + progressInfo2.getFrom());
            }

            mSupportBarRefreshTip.setText("正在加载..." + progress + "%");
            ensureRefreshTipShowing();
        }

        @SuppressWarnings("unchecked")
        public void onApiEnd(ApiResponse<List<ServiceDetailBargain>> apiResponse, Exception cacheException, SocketApiResponse.SARespFrom from) {
            //加载结束状态
            mSupportBarRefreshTip.setText("加载结束");
            // The swipe spinner is stopped whether or not the load produced a list.
            mRefreshLayout.setRefreshing(false);
            ensureRefreshTipHiding();


            // list stays null when the response or its entity is missing, and that case shows the
            // "加载失败" toast. An empty list still clears the adapter and shows the "no records"
            // toast instead.
            List<ServiceDetailBargain> list = null;
            if (apiResponse != null && apiResponse.getEntity() != null) {
                list = (List<ServiceDetailBargain>) apiResponse.getEntity().result;
            }
            try {
                if (list != null) {
                    // Clearing first makes each finished load replace the rows, so a refresh does
                    // not append duplicates.
                    mAdapter.clear();
                    int count = list.size();
                    if (count > 0) {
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
         * Does nothing if the tip is already visible or the show animation is attached. Otherwise
         * it makes the tip visible, drops any attached animation and slides it in.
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
         * Starts the slide-out only when the tip is visible and not already hiding. The switch to
         * GONE comes from the hide animation's end listener.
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
            mSupportBarRefreshTip.setText("正在加载");
            ensureRefreshTipShowing();
            // Each refresh creates a new DataLoader, which replaces the static token so that any
            // earlier loader becomes unavailable.
            mSearchOptions.loadData();
        }

        @Override
        public void onDrag(float diff, float max) {
            // diff and max are ignored; any drag just shows the pull-to-refresh hint.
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
            // A tap only logs the row position.
            Logx.d("onItemClick #" + position);
        }


        private class ListContentAdapter extends ArrayAdapterSupport<ServiceDetailBargain> {

            public ListContentAdapter() {
                // Resource id 0 is passed because getView inflates its own row layout.
                super(ServiceForBargainActivity.this, 0);
            }

            @Override
            public View getView(int position, View convertView,
                                ViewGroup parent) {
                ServiceDetailBargain item = getItem(position);
                Holder holder;

                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(
                            R.layout.service_for_bargain_activity_item, parent, false);
                    holder = new Holder();
                    holder.title = (TextView) findViewByID(convertView,
                            R.id.title);
                    holder.statusText = (TextView) findViewByID(convertView,
                            R.id.statusText);
                    holder.createTime = (TextView) findViewByID(convertView,
                            R.id.createTime);
                    holder.bargainerName = (TextView) findViewByID(convertView,
                            R.id.bargainerName);
                    // The holder is stored under the R.id.title key and read back with the same
                    // key when a row is recycled.
                    convertView.setTag(R.id.title, holder);

                } else {
                    holder = (Holder) convertView.getTag(R.id.title);
                }

                fillBase(holder, item);
                return convertView;
            }

            private void fillBase(Holder holder, ServiceDetailBargain item) {
                String title = ServiceBargainUtil.getTitle(item);

                // A null title is shown as an empty string after the "房源：" prefix.
                if (title == null) {
                    title = "";
                }
                holder.title.setText("房源：" + title);
                holder.createTime.setText(ServiceBargainUtil.getOpenTime(item));
                holder.bargainerName.setText(ServiceBargainUtil.getBargainerNameAndPhone(item));
                holder.statusText.setText(ServiceBargainUtil.getStatusText(item));
            }

            class Holder {
                TextView title;
                TextView statusText;
                TextView createTime;
                TextView bargainerName;
            }
        }
    }

    private class SearchOptions implements DataLoader.OnDataLoadListener {
        /**
         * Read once when SearchOptions is constructed. The result of getLoginUser is dereferenced
         * directly, so a logged-in user must exist at that point.
         */
        private final String mUserId = mData.getUserData().getLoginUser(false).userId;

        public SearchOptions() {
        }

        /**
         * A DataLoader can run only once, so every call builds a new one. The method is
         * synchronized on this SearchOptions instance.
         */
        private synchronized void loadData() {
            DataLoader dataloader = new DataLoader(this, ServiceForBargainActivity.this);
            dataloader.load(this);
        }

        /**
         * Cache exceptions are only printed; the response is still passed on for display.
         */
        public void onDataLoadShowLoading(ApiResponse<List<ServiceDetailBargain>> response, Exception cacheException, SocketApiResponse.SARespFrom from) {
            if (cacheException != null) {
                cacheException.printStackTrace();
            }
            mListContent.onApiLoading(response, cacheException, from);
        }

        public void onDataLoadShowProgress(ApiResponse<List<ServiceDetailBargain>> response, ProgressInfo progressInfo, Exception cacheException, SocketApiResponse.SARespFrom from) {
            if (cacheException != null) {
                cacheException.printStackTrace();
            }
            mListContent.onApiProgress(response, progressInfo, cacheException, from);
        }

        public void onDataLoadShowEnd(ApiResponse<List<ServiceDetailBargain>> response, Exception cacheException, SocketApiResponse.SARespFrom from) {
            if (cacheException != null) {
                cacheException.printStackTrace();
            }
            mListContent.onApiEnd(response, cacheException, from);
        }
    }

    /**
     * Bridges the API's UI callbacks to an OnDataLoadListener. It holds only weak references so
     * that a pending request does not keep the activity or listener reachable.
     */
    private static class DataLoader extends UiCallback<List<ServiceDetailBargain>> implements Available {
        /**
         * Shared by all instances; it always holds the token of the most recently constructed
         * loader.
         */
        private static Object mLoadTag;
        private final Object mLoadTagPrivate;
        private WeakReference<OnDataLoadListener> mListenerRef;
        private WeakReference<ServiceForBargainActivity> mActivityRef;
        private boolean mHasExecute;

        public DataLoader(OnDataLoadListener listener, ServiceForBargainActivity activity) {
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            // Overwriting the shared token makes isAvailable return false for every earlier loader
            // from now on.
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnDataLoadListener>(listener);
            mActivityRef = new WeakReference<ServiceForBargainActivity>(activity);
        }

        @Override
        public boolean isAvailable() {
            // For example, if refresh builds loader A and then loader B, mLoadTag holds B's token,
            // so A returns false here while B goes on to check the activity and listener.
            if (mLoadTag != mLoadTagPrivate) {
                return false;
            }
            ServiceForBargainActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable()
                    && mListenerRef.get() != null;
        }

        public void load(SearchOptions searchOptions) {
            // A second call on the same loader throws IllegalAccessError instead of sending the
            // request again.
            if (mHasExecute) {
                throw new IllegalAccessError("DataLoader 已经执行过");
            }
            // The flag is set before the request is built, so a loader counts as used even if
            // building or executing the API call throws.
            mHasExecute = true;
            ServiceDetailApiBargainImpl api = new ServiceDetailApiBargainImpl(
                    searchOptions.mUserId, this);
            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<List<ServiceDetailBargain>> apiResponse, Exception cacheException, SocketApiResponse.SARespFrom from) {
            // If the listener has been garbage-collected, the callback is dropped silently; the
            // same applies in the other two relays.
            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowLoading(apiResponse, cacheException, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<List<ServiceDetailBargain>> apiResponse, ProgressInfo progressInfo, Exception cacheException, SocketApiResponse.SARespFrom from) {
            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowProgress(apiResponse, progressInfo, cacheException, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<List<ServiceDetailBargain>> apiResponse, Exception cacheException, SocketApiResponse.SARespFrom from) {
            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowEnd(apiResponse, cacheException, from);
            }
        }

        /**
         * Receives the three display phases in order: loading, any number of progress updates,
         * then end.
         */
        public interface OnDataLoadListener {
            public void onDataLoadShowLoading(ApiResponse<List<ServiceDetailBargain>> apiResponse, Exception cacheException, SocketApiResponse.SARespFrom from);

            public void onDataLoadShowProgress(ApiResponse<List<ServiceDetailBargain>> apiResponse, ProgressInfo progressInfo, Exception cacheException, SocketApiResponse.SARespFrom from);

            public void onDataLoadShowEnd(ApiResponse<List<ServiceDetailBargain>> apiResponse, Exception cacheException, SocketApiResponse.SARespFrom from);
        }
    }
}
