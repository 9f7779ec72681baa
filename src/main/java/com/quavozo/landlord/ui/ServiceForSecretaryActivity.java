/*
 * Shows the logged-in user's opened helper services in a swipe-to-refresh list, loaded through a
 * socket API request. onCreateSupport builds ListContent's views before SearchOptions and then
 * starts the first load. SearchOptions creates a fresh one-shot DataLoader for every load. That
 * loader forwards its loading, progress and end callbacks through a weakly held listener back to
 * SearchOptions, which passes them on to ListContent. ListContent turns those callbacks into a
 * sliding tip text and adapter contents, and a tap on a row's phone field opens a confirm dialog
 * that can start the dialer.
 */
package com.quavozo.landlord.ui;

import android.content.Intent;
import android.net.Uri;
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
import com.quavozo.landlord.api.impl.entity.User;
import com.quavozo.landlord.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;
import com.quavozo.landlord.util.ServiceSecretaryUtil;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class ServiceForSecretaryActivity extends SupportActivity {
    private ListContent mListContent;
    private SearchOptions mSearchOptions;
    /**
     * Process-wide singleton cast to MainData; both the activity and SearchOptions read the login
     * user from it.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;

    private User mUser;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.service_for_secretary_activity);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("已开通的房东小帮手服务");

        // ListContent must exist before loadData runs, because every loader callback goes to
        // mListContent. Its constructor looks up views, so it must also come after setContentView.
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();

        mUser = mData.getUserData().getLoginUser(false);

        mSearchOptions.loadData();

    }

    /**
     * Relays each DataLoader callback to ListContent after printing any exception. The exception
     * is still passed along, so ListContent alone decides how a failed load looks.
     */
    private class SearchOptions implements DataLoader.OnDataLoadListener {
        private final String mUserId;

        public SearchOptions() {
            // The user id is captured once here, so every later refresh from this instance queries
            // the same id.
            mUserId = mData.getUserData().getLoginUser(false).userId;
        }

        /**
         * A new DataLoader is built per call because a loader refuses a second load. Constructing
         * it also retires any earlier loader through the static tag.
         */
        private synchronized void loadData() {
            DataLoader dataLoader = new DataLoader(this, ServiceForSecretaryActivity.this);
            dataLoader.load(this);
        }

        @Override
        public void onDataLoadShowLoading(ApiResponse<List<ServiceDetailApi.ServiceDetailSecretary>> apiResponse, Exception e, SocketApiResponse.SARespFrom saRespFrom) {
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiLoading(apiResponse, e, saRespFrom);
        }

        @Override
        public void onDataLoadShowProgress(ApiResponse<List<ServiceDetailApi.ServiceDetailSecretary>> apiResponse, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom saRespFrom) {
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiProgress(apiResponse, progressInfo, e, saRespFrom);
        }

        @Override
        public void onDataLoadShowEnd(ApiResponse<List<ServiceDetailApi.ServiceDetailSecretary>> apiResponse, Exception e, SocketApiResponse.SARespFrom saRespFrom) {
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiEnd(apiResponse, e, saRespFrom);
        }
    }

    /**
     * Holds the listener and activity only through weak references, so this loader does not itself
     * keep them reachable while a request is pending.
     */
    private static class DataLoader extends ApiRequestSocketUiCallback.UiCallback<List<ServiceDetailApi.ServiceDetailSecretary>> implements Available {
        private WeakReference<OnDataLoadListener> mListenerRef;
        private WeakReference<ServiceForSecretaryActivity> mActivityRef;

        /**
         * Per-instance identity token; isAvailable compares it by reference with the static
         * mLoadTag.
         */
        private final Object mLoadTagPrivate = new Object();
        // only the most recently created loader stays available
        private static Object mLoadTag;

        /**
         * Set by the first load call, which makes each instance single-use.
         */
        private boolean mHasExecute;

        public DataLoader(OnDataLoadListener listener, ServiceForSecretaryActivity activity) {
            super();
            super.setFlagShow(7);
            // Publishing this token in the constructor retires the previous loader: from now on
            // the older loader's isAvailable returns false, even if its request is still running.
            mLoadTag = mLoadTagPrivate;

            mListenerRef = new WeakReference<OnDataLoadListener>(listener);
            mActivityRef = new WeakReference<ServiceForSecretaryActivity>(activity);
        }

        @Override
        public boolean isAvailable() {
            // Example: loader A starts, then a refresh creates B. mLoadTag now holds B's token, so
            // A returns false here while B goes on to the remaining checks.
            if (mLoadTagPrivate != mLoadTag) {
                return false;
            }
            ServiceForSecretaryActivity activity = mActivityRef.get();
            // All three must hold: the activity is still reachable, the activity reports itself
            // available, and the listener has not been collected.
            return activity != null && activity.isAvailable() && (mListenerRef.get() != null);
        }

        public void load(SearchOptions options) {
            // A second call on the same instance throws IllegalAccessError instead of sending
            // another request, so callers build a new loader for each load.
            if (mHasExecute) {
                throw new IllegalAccessError("DataLoader 已经执行过");
            }
            mHasExecute = true;
            // The request carries the user id captured in the options, and this loader is passed
            // both when building the API object and to execute.
            ServiceDetailApi.ServiceDetailApiSecretaryImpl api = new ServiceDetailApi.ServiceDetailApiSecretaryImpl(options.mUserId, this);

            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<List<ServiceDetailApi.ServiceDetailSecretary>> apiResponse, Exception e, SocketApiResponse.SARespFrom saRespFrom) {
            // If the listener has been collected, the callback is dropped with no further effect;
            // the same holds for the progress and end callbacks below.
            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowLoading(apiResponse, e, saRespFrom);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<List<ServiceDetailApi.ServiceDetailSecretary>> apiResponse, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom saRespFrom) {
            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowProgress(apiResponse, progressInfo, e, saRespFrom);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<List<ServiceDetailApi.ServiceDetailSecretary>> apiResponse, Exception e, SocketApiResponse.SARespFrom saRespFrom) {
            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowEnd(apiResponse, e, saRespFrom);
            }
        }

        /**
         * One method per phase of the request: start, progress and end. Each phase receives the
         * response, the exception and the source of the response.
         */
        public interface OnDataLoadListener {
            public void onDataLoadShowLoading(ApiResponse<List<ServiceDetailApi.ServiceDetailSecretary>> apiResponse, Exception e, SocketApiResponse.SARespFrom saRespFrom);

            public void onDataLoadShowProgress(ApiResponse<List<ServiceDetailApi.ServiceDetailSecretary>> apiResponse, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom saRespFrom);

            public void onDataLoadShowEnd(ApiResponse<List<ServiceDetailApi.ServiceDetailSecretary>> apiResponse, Exception e, SocketApiResponse.SARespFrom saRespFrom);
        }
    }

    /**
     * Owns the list views and the refresh tip shown above them. It reacts both to swipe gestures
     * and to the loader phases relayed by SearchOptions.
     */
    private class ListContent implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;

        private TextView mSupportBarRefreshTip;
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;

        private ListContentAdapter mAdapter;

        public ListContent() {
            // 下拉刷新的 tip 视图
            mSupportBarRefreshTip = (TextView) findViewByID(R.id.supportBarRefreshTip);
            // The tip starts hidden; ensureRefreshTipShowing makes it visible and slides it in.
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
            // The hide listener sets GONE only when the slide-out ends, so the view stays VISIBLE
            // while it animates away.
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }
            });

            // 列表内容部分
            mListContent = (FrameLayout) findViewByID(R.id.listContent);
            // Each view is looked up inside its parent: the refresh layout inside the list frame,
            // then the list inside the refresh layout.
            mRefreshLayout = (SwipeRefreshLayout) SupportActivity.findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);
            mList = (ListView) SupportActivity.findViewByID(mRefreshLayout, R.id.list);
            mAdapter = new ListContentAdapter();
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(this);
        }

        private class ListContentAdapter extends ArrayAdapterSupport<ServiceDetailApi.ServiceDetailSecretary> {
            public ListContentAdapter() {
                // The layout resource is 0 because the getView override below inflates its own row
                // layout.
                super(ServiceForSecretaryActivity.this, 0);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final ServiceDetailApi.ServiceDetailSecretary item = getItem(position);
                Holder holder = null;
                // A recycled row keeps its Holder under the tag key R.id.title, so the key used by
                // setTag and getTag must stay the same.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.service_for_secretary_activity_item, parent, false);
                    holder = new Holder();
                    holder.title = (TextView) findViewByID(convertView, R.id.title1);
                    holder.openTime = (TextView) findViewByID(convertView, R.id.createTime1);
                    holder.state = (TextView) findViewByID(convertView, R.id.state1);
                    holder.agentMobile = (TextView) findViewByID(convertView, R.id.call_secretary);
                    holder.agentName = (TextView) findViewByID(convertView, R.id.renting_secretary_name);
                    convertView.setTag(R.id.title, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.title);
                }
                fillBase(holder, item);
                return convertView;
            }

            private void fillBase(Holder holder, final ServiceDetailApi.ServiceDetailSecretary item) {
                String title = ServiceSecretaryUtil.getTitleSecretary(item);
                // A missing title becomes an empty string, so the row shows the label prefix with
                // nothing after it.
                if (title == null) {
                    title = "";
                }
                holder.title.setText("房源：" + title);
                holder.openTime.setText(ServiceSecretaryUtil.getOpenTimeSecretary(item));
                holder.state.setText(ServiceSecretaryUtil.getHouseStateSecretary(item));
                holder.agentMobile.setText(item.agentMobile);
                holder.agentName.setText(item.agentName);
                // The click listener is replaced on every bind because a recycled row may now show
                // a different item. The captured final item ties each tap to the row's current
                // entry.
                holder.agentMobile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callPhone(item);
                    }
                });
            }

            class Holder {
                TextView title, openTime, state;
                TextView agentMobile;
                TextView agentName;
            }
        }

        /**
         * Asks for confirmation before dialing. Cancel or a touch outside only closes the dialog;
         * OK closes it and then opens the dialer.
         */
        private void callPhone(final ServiceDetailApi.ServiceDetailSecretary item) {
            FreeDialog dialog = new FreeDialog(getContext(), R.layout.secretary_phone_dialog) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    findViewByID(R.id.btnCancel_Secretary).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                    findViewByID(R.id.btnOk_Secretary).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                            // ACTION_DIAL opens the dialer with the number filled in but does not
                            // place the call itself.
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            Uri data = Uri.parse("tel:" + item.agentMobile);
                            intent.setData(data);
                            ServiceForSecretaryActivity.this.startActivity(intent);
                        }
                    });
                }
            };
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

        public void onApiLoading(ApiResponse<List<ServiceDetailApi.ServiceDetailSecretary>> apiResponse, Exception e, SocketApiResponse.SARespFrom saRespFrom) {
            mSupportBarRefreshTip.setText("正在加载...");
            ensureRefreshTipShowing();
        }

        public void onApiProgress(ApiResponse<List<ServiceDetailApi.ServiceDetailSecretary>> apiResponse, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom saRespFrom) {
            // The cast assumes the loader always reports SocketApiProgressInfo; any other type
            // would throw ClassCastException here.
            SocketApiProgressInfo spi = (SocketApiProgressInfo) progressInfo;
            int percent = (int) spi.getProgressPercent();
            // Request and response each report 0 to 100, and this folds them into one bar. Request
            // progress maps to 0 to 50, for example 81 becomes 40 by integer division. Response
            // progress maps to 50 to 100, for example 40 becomes 40 / 2 + 50 = 70.
            if (spi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                percent = percent / 2;
            } else if (spi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                percent = percent / 2 + 50;
            } else {
                // A progress source other than REQUEST or RESPONSE throws instead of showing a
                // percentage.
                throw new IllegalAccessError("error progress from " + spi.getFrom());
            }
            mSupportBarRefreshTip.setText("正在加载..." + percent + "%");
            ensureRefreshTipShowing();
        }

        public void onApiEnd(ApiResponse<List<ServiceDetailApi.ServiceDetailSecretary>> apiResponse, Exception e, SocketApiResponse.SARespFrom saRespFrom) {
            mSupportBarRefreshTip.setText("加载结束");
            // Stops the swipe spinner for every outcome, whether the load succeeded or failed.
            mRefreshLayout.setRefreshing(false);
            ensureRefreshTipHiding();
            List<ServiceDetailApi.ServiceDetailSecretary> houseList = null;
            // A null response or a null entity leaves houseList null, which leads to the failure
            // toast below.
            if (apiResponse != null && apiResponse.getEntity() != null) {
                houseList = (List) apiResponse.getEntity().result;
            }
            try {
                if (houseList != null) {
                    // The adapter is cleared only when a list arrived. After a failure the
                    // previously shown rows remain, while an empty result leaves the list empty
                    // and shows a notice instead.
                    mAdapter.clear();
                    int size = houseList.size();
                    if (size > 0) {
                        mAdapter.addAll(houseList);
                    } else {
                        Toast.makeText(getContext(), "尚无相关服务开通记录", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getContext(), "加载失败", Toast.LENGTH_LONG).show();
                }

            } catch (Exception e1) {
                e1.printStackTrace();
                Toast.makeText(getContext(), "加载失败", Toast.LENGTH_LONG).show();

            }
        }

        private void ensureRefreshTipShowing() {
            // Nothing is done if the tip is already visible or the show animation is already
            // attached; this keeps repeated progress calls from restarting the slide-in.
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE) {
                return;
            }
            if (mSupportBarRefreshTip.getAnimation() == mAnimRefreshShow) {
                return;
            }
            mSupportBarRefreshTip.setVisibility(View.VISIBLE);
            mSupportBarRefreshTip.clearAnimation();
            mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
        }

        private void ensureRefreshTipHiding() {
            if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE) {
                return;
            }
            if (mSupportBarRefreshTip.getAnimation() == mAnimRefreshHide) {
                return;
            }
            // Visibility is not changed here; GONE is set by the hide animation's listener when
            // the slide-out ends.
            mSupportBarRefreshTip.clearAnimation();
            mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
        }

        @Override
        public void onRefresh() {
            mSupportBarRefreshTip.setText("正在加载");
            ensureRefreshTipShowing();
            mSearchOptions.loadData();
        }

        @Override
        public void onDrag(float i, float i2) {
            mSupportBarRefreshTip.setText("下拉刷新");
            ensureRefreshTipShowing();
        }

        @Override
        public void onDragCancelled() {
            ensureRefreshTipHiding();
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Logx.d("onItemClick #" + i);
        }
    }

}
