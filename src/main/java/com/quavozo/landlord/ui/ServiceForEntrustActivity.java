/*
 * Shows a pull-to-refresh list of the logged-in user's exclusive entrust services and lets the
 * user cancel one from its row. onCreateSupport builds ListContent, which owns the list views,
 * adapter and refresh tip, and then SearchOptions, which starts each load. Every load creates a
 * fresh DataLoader that runs the detail request and passes loading, progress and end events back
 * through SearchOptions to ListContent. Cancelling opens a confirm dialog whose OK button runs the
 * close request; CloseEntrustCallback then updates the dialog, or dismisses it and reloads the
 * list.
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

import com.quavozo.landlord.AppUpgradeReceivedException;
import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.CloseEntrustApi;
import com.quavozo.landlord.api.impl.ServiceDetailApi;
import com.quavozo.landlord.api.impl.entity.SimpleResult;
import com.quavozo.landlord.api.impl.entity.User;
import com.quavozo.landlord.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;
import com.quavozo.landlord.util.ServicePlatUtil;
import com.quavozo.landlord.util.SimpleDialog;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.AvailableUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * 独家委托服务开通列表
 */
public class ServiceForEntrustActivity extends SupportActivity {
    /**
     * Shared app data, cast to MainData; the login user and the user id for requests both come
     * from it.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private SupportBar mSupportBar;

    /**
     * Must be set before any load starts, because SearchOptions forwards every load event straight
     * to this object.
     */
    private ListContent mListContent;
    private SearchOptions mSearchOptions;
    /**
     * The login user at creation time; its userId is sent with every close-entrust request.
     */
    private User mUser;

    /**
     * Order matters: the content view must be set before ListContent is built, and ListContent
     * before the first load.
     */
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.service_for_plat_activity);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("已开通的申请委托服务");
        // ListContent's field initializer and constructor look up views, so this can only run
        // after setContentView above.
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();
        mUser = mData.getUserData().getLoginUser(false);
        // First fetch of the list; later fetches come from pull-to-refresh or after a
        // close-entrust attempt.
        mSearchOptions.loadData();
    }

    /**
     * Owns the list, its adapter and the refresh tip in the support bar, and turns loader events
     * and swipe gestures into changes on screen.
     */
    private class ListContent implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
        private FrameLayout mListContent;
        private ListView mList;
        private SwipeRefreshLayout mRefreshLayout;
        private ListContentAdapter mAdapter;

        /**
         * Field initializers run before the constructor body, so this lookup relies on the content
         * view already being set.
         */
        private TextView mSupportBarRefreshTip = findViewByID(R.id.supportBarRefreshTip);
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;

        public ListContent() {
            // The tip starts hidden and is shown only once a drag or a load begins.
            mSupportBarRefreshTip.setVisibility(View.GONE);
            mAnimRefreshShow = AnimationUtils.loadAnimation(getContext(), R.anim.slide_from_up_self100);
            mAnimRefreshShow.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                }
            });
            // The tip becomes GONE only when this hide animation ends, not when it starts, so it
            // stays visible while sliding out.
            mAnimRefreshHide = AnimationUtils.loadAnimation(getContext(), R.anim.slide_to_up_self100);
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }
            });

            // The refresh layout and list are looked up inside this container rather than across
            // the whole window.
            mListContent = findViewByID(R.id.listContent);

            mRefreshLayout = findViewByID(mListContent,R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);

            mList = findViewByID(mRefreshLayout,R.id.list);
            mAdapter = new ListContentAdapter();
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(this);
        }

        /**
         * Asks for confirmation before closing the exclusive entrust for the item's house; nothing
         * is sent unless OK is pressed.
         */
        private void closeEntrust(final ServiceDetailApi.ServiceDetailPlat item) {
            final SimpleDialog dialog = new SimpleDialog(getContext()) {
                @Override
                protected void onCreate() {
                    title.setText("取消独家委托");
                    content.setText("确定取消独家委托?");
                    btnOkText.setText("确定");
                    btnCancelText.setText("取消");
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                    // Kept so the click listener below can hand the dialog itself to the callback,
                    // which then updates or dismisses it.
                    final SimpleDialog thisDialog = this;
                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Hiding OK stops a second tap from sending another request while this
                            // one runs; the callback shows it again only after a network error.
                            btnOk.setVisibility(View.GONE);
                            content.setText("正在取消独家委托");

                            CloseEntrustCallback callback = new CloseEntrustCallback(ServiceForEntrustActivity.this,thisDialog);
                            CloseEntrustApi api =new CloseEntrustApi(callback);
                            api.setHouseId(item.houseId);
                            // Uses the user cached in onCreateSupport rather than reading the
                            // login user again.
                            api.setUserId(mUser.userId);
                            api.execute(callback);
                        }
                    });
                }
            };
            // Tapping outside or pressing back closes the dialog; once it is no longer showing,
            // CloseEntrustCallback.isAvailable returns false.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }

        /**
         * Shows a plain loading text; the percentage appears only when progress events arrive.
         */
        public void onApiLoading(ApiResponse<List<ServiceDetailApi.ServiceDetailPlat>> apiResponse, Exception ex, SocketApiResponse.SARespFrom from) {
            mSupportBarRefreshTip.setText("正在加载...");
            ensureRefreshTipShowing();
        }

        /**
         * Maps the two progress phases onto one 0 to 100 scale, with the request in the first half
         * and the response in the second.
         */
        public void onApiProgress(ApiResponse<List<ServiceDetailApi.ServiceDetailPlat>> apiResponse, ProgressInfo progressInfo, Exception ex, SocketApiResponse.SARespFrom from) {
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
            int newProgress = (int) pi.getProgressPercent();
            // Example: request at 60 percent becomes 30; response at 60 percent becomes 60 / 2 +
            // 50 = 80.
            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                // 请求中, 50%内
                newProgress /= 2;
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                // 响应中, 50%后
                newProgress = newProgress / 2 + 50;
            } else {
                // Any progress source other than request or response is rejected here.
                throw new IllegalAccessError("error progress from " + pi.getFrom());
            }

            mSupportBarRefreshTip.setText("正在加载..." + newProgress + "%");
            ensureRefreshTipShowing();
        }

        /**
         * Called once a load finishes; the swipe spinner and tip are reset whether or not data
         * arrived.
         */
        public void onApiEnd(ApiResponse<List<ServiceDetailApi.ServiceDetailPlat>> apiResponse, Exception ex, SocketApiResponse.SARespFrom from) {
            mSupportBarRefreshTip.setText("加载结束");
            mRefreshLayout.setRefreshing(false);
            ensureRefreshTipHiding();
            // Stays null when there is no response or no entity, which is reported below as a load
            // failure.
            List<ServiceDetailApi.ServiceDetailPlat> list = null;
            if (apiResponse != null && apiResponse.getEntity()!= null) {
                list = apiResponse.getEntity().result;
            }

            try {
                // A null list leaves the old rows in place; an empty list clears them and shows
                // the no-records toast.
                if (list != null) {
                    // Clearing first keeps a reload from appending duplicate rows after earlier
                    // results.
                    mAdapter.clear();
                    int count = list.size();
                    if (count > 0) {
                        // 填充列表
                        mAdapter.addAll(list);
                    } else {
                        // 无记录
                        Toast.makeText(getContext(), "尚无相关服务开通记录", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Also reached when the request failed, since no entity means no list.
                    Toast.makeText(getContext(), "加载失败", Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex2) {
                ex2.printStackTrace();
                Toast.makeText(getContext(), "加载失败", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Starts the show animation only when the tip is hidden and not already showing, so
         * repeated drag events do not restart it.
         */
        private void ensureRefreshTipShowing() {
            // Example: the first onDrag call makes the tip visible; later calls see VISIBLE and
            // skip the animation.
            if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
            }
        }

        /**
         * Runs only while the tip is visible and not already hiding; the hide listener sets it to
         * GONE at the end.
         */
        private void ensureRefreshTipHiding() {
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
            }
        }

        /**
         * Swipe refresh starts a new load; the new loader takes over the shared tag, so events
         * from any earlier loader fail its availability check.
         */
        @Override
        public void onRefresh() {
            mSupportBarRefreshTip.setText("正在加载");
            ensureRefreshTipShowing();
            mSearchOptions.loadData();
        }

        /**
         * Shows the pull hint on every drag step; ensureRefreshTipShowing animates only the first
         * time.
         */
        @Override
        public void onDrag(float diff, float total) {
            mSupportBarRefreshTip.setText("下拉刷新");
            ensureRefreshTipShowing();
        }

        /**
         * Hides the tip again when the pull is let go before a refresh fires.
         */
        @Override
        public void onDragCancelled() {
            ensureRefreshTipHiding();
        }

        /**
         * Row taps are only logged; cancelling goes through the row's button instead.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Logx.d("onItemClick #" + position);
        }

        /**
         * Adapter of service detail rows; resource 0 is passed because getView inflates its own
         * layout.
         */
        private class ListContentAdapter extends ArrayAdapterSupport<ServiceDetailApi.ServiceDetailPlat> {
            public ListContentAdapter() {
                super(ServiceForEntrustActivity.this, 0);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final ServiceDetailApi.ServiceDetailPlat item = getItem(position);
                Holder holder;
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.service_for_plat_activity_item, parent, false);
                    holder = new Holder();
                    holder.title = findViewByID(convertView, R.id.title);
                    holder.openTime = findViewByID(convertView, R.id.openTime);
                    holder.state = findViewByID(convertView, R.id.state);
                    holder.btnLeftText = findViewByID(convertView, R.id.btnLeftText);

                    // The holder is stored under the title view id as the tag key, and the
                    // recycled branch below reads it with the same key.
                    convertView.setTag(R.id.title, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.title);
                }

                // 复用的视图也要绑定当前条目
                holder.btnLeftText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener captures this call's item, which is why it is attached
                        // again each time the row is bound.
                        closeEntrust(item);
                    }
                });

                fillBase(holder, item);

                return convertView;
            }

            /**
             * Fills the text fields from ServicePlatUtil, turning a null title into an empty one.
             */
            private void fillBase(Holder holder,ServiceDetailApi.ServiceDetailPlat item){
                String title = ServicePlatUtil.getTitlePlat(item);
                // Without this, a null title would show up as "房源：null".
                if (title==null){
                    title ="";
                }
                holder.title.setText("房源：" +title);
                holder.openTime.setText(ServicePlatUtil.getOpenTimePlat(item));
                holder.state.setText(ServicePlatUtil.getHouseStatePlat(item));
            }

            /**
             * Caches a row's views so recycled rows skip the lookups.
             */
            class Holder {
                TextView title;
                TextView openTime;
                TextView state;
                TextView btnLeftText;
            }
        }
    }

    /**
     * Handles the close-entrust response and updates the confirm dialog through weak references,
     * so a pending request does not keep the activity or dialog alive.
     */
    private static class CloseEntrustCallback extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available {
        private final WeakReference<ServiceForEntrustActivity> mActivityRef;
        private final WeakReference<SimpleDialog> mDialogRef;

        public CloseEntrustCallback(ServiceForEntrustActivity activity, SimpleDialog dialog) {
            mActivityRef = new WeakReference<ServiceForEntrustActivity>(activity);
            mDialogRef = new WeakReference<SimpleDialog>(dialog);
            setFlagShow(5);
        }

        /**
         * True only while the activity is still available and the dialog still exists and is
         * showing.
         */
        @Override
        public boolean isAvailable() {
            ServiceForEntrustActivity activity = mActivityRef.get();
            if (AvailableUtil.isAvailable(activity)) {
                SimpleDialog dialog = mDialogRef.get();
                if (dialog != null) {
                    return dialog.isShowing();
                }
            }
            return false;
        }

        /**
         * Changes the dialog's text only; the buttons are left as they are.
         */
        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> apiResponse, Exception ex, SocketApiResponse.SARespFrom from) {
            SimpleDialog dialog = mDialogRef.get();
            if (dialog != null) {
                dialog.content.setText("正在取消独家委托...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> apiResponse, ProgressInfo progressInfo, Exception ex, SocketApiResponse.SARespFrom from) {
            throw new UnsupportedOperationException();
        }

        /**
         * Acts only while the activity and dialog are still reachable; an
         * AppUpgradeReceivedException leaves the dialog untouched.
         */
        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> apiResponse, Exception ex, SocketApiResponse.SARespFrom from) {
            ServiceForEntrustActivity activity = mActivityRef.get();
            if (AvailableUtil.isAvailable(activity)) {
                SimpleDialog dialog = mDialogRef.get();
                if (dialog != null) {
                    if (!(ex instanceof AppUpgradeReceivedException)) {
                        // On a network error the dialog stays open and OK comes back as "retry",
                        // which sends the same request for the same item again.
                        if (ExceptionUtil.isAvailableException(ex)) {
                            // 异常
                            dialog.content.setText("网络错误,是否重试?");
                            dialog.btnOk.setVisibility(View.VISIBLE);
                            dialog.btnOkText.setText("重试");
                        } else {
                            // Success needs an OK response whose entity and result exist and whose
                            // result is true; anything else counts as failure.
                            if (apiResponse != null && apiResponse.isOk() && apiResponse.getEntity()!=null && apiResponse.getEntity().result!=null && apiResponse.getEntity().result.isTrue()) {
                                // 成功
                                Toast.makeText(activity, "已成功取消独家委托", Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                                // Success and failure both dismiss and reload, so the list shows
                                // the server's current state; only the toast differs.
                                activity.mSearchOptions.loadData();
                            } else {
                                // 失败
                                Toast.makeText(activity, "取消独家委托失败", Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                                activity.mSearchOptions.loadData();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts loads and relays the loader's events to ListContent, printing any exception first.
     */
    private class SearchOptions implements DataLoader.OnDataLoadListener {
        /**
         * Read once when SearchOptions is built; every later load uses this id.
         */
        private final String mUserId = mData.getUserData().getLoginUser(false).userId;

        /**
         * Each call builds a new DataLoader, because a DataLoader can run only once.
         */
        private synchronized void loadData() {
            DataLoader loader = new DataLoader(this, ServiceForEntrustActivity.this);
            loader.load(this);
        }

        @Override
        public void onDataLoadShowLoading(ApiResponse<List<ServiceDetailApi.ServiceDetailPlat>> apiResponse, Exception ex, SocketApiResponse.SARespFrom from) {
            if (ex != null)
                ex.printStackTrace();
            mListContent.onApiLoading(apiResponse, ex, from);
        }

        @Override
        public void onDataLoadShowProgress(ApiResponse<List<ServiceDetailApi.ServiceDetailPlat>> apiResponse, ProgressInfo progressInfo, Exception ex, SocketApiResponse.SARespFrom from) {
            if (ex != null)
                ex.printStackTrace();
            mListContent.onApiProgress(apiResponse, progressInfo, ex, from);
        }

        @Override
        public void onDataLoadShowEnd(ApiResponse<List<ServiceDetailApi.ServiceDetailPlat>> apiResponse, Exception ex, SocketApiResponse.SARespFrom from) {
            if (ex != null)
                ex.printStackTrace();
            mListContent.onApiEnd(apiResponse, ex, from);
        }

    }

    /**
     * 数据加载器
     */
    private static class DataLoader extends ApiRequestSocketUiCallback.UiCallback<List<ServiceDetailApi.ServiceDetailPlat>> implements Available {
        /**
         * Static, so it is shared by every DataLoader: the most recently constructed one owns the
         * current tag.
         */
        private static Object mLoadTag;
        /**
         * This loader's own token; it matches mLoadTag only until a newer loader is created.
         */
        private final Object mLoadTagPrivate;

        private WeakReference<OnDataLoadListener> mListenerRef;
        private WeakReference<ServiceForEntrustActivity> mActivityRef;
        /**
         * Set by load so a second call on the same loader throws instead of sending a second
         * request.
         */
        private boolean mHasExecute;

        /**
         * Constructing a loader makes it current right away, even before load is called.
         */
        public DataLoader(OnDataLoadListener listener, ServiceForEntrustActivity activity) {
            setFlagShow(7);

            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnDataLoadListener>(listener);
            mActivityRef = new WeakReference<ServiceForEntrustActivity>(activity);
        }


        @Override
        public boolean isAvailable() {
            // 如果已有新的加载开始, 之前的数据异步返回时不应触发回调,
            // 所以这儿会检查mLoadTag是否和创建时的一致
            if (mLoadTag != mLoadTagPrivate) {
                return false;
            }
            // Also fails once the activity has been collected or reports itself unavailable.
            ServiceForEntrustActivity activity = mActivityRef.get();
            if (activity == null || !activity.isAvailable()) {
                return false;
            }
            if (mListenerRef.get() == null) {
                return false;
            }
            return true;
        }

        /**
         * One-shot: builds the platform detail request for the options' user id and runs it with
         * this loader as its callback.
         */
        public void load(final SearchOptions options) {
            if (mHasExecute) {
                throw new IllegalAccessError("DataLoader 已经执行过");
            }
            mHasExecute = true;

            ServiceDetailApi.ServiceDetailApiPlatImpl api = new ServiceDetailApi.ServiceDetailApiPlatImpl(
                   options.mUserId,this);
            api.execute(this);
        }

        /**
         * Each show method forwards to the listener only if it has not been collected.
         */
        @Override
        protected void onShowLoading(ApiResponse<List<ServiceDetailApi.ServiceDetailPlat>> apiResponse, Exception ex, SocketApiResponse.SARespFrom from) {
            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowLoading(apiResponse, ex, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<List<ServiceDetailApi.ServiceDetailPlat>> apiResponse, ProgressInfo progressInfo, Exception ex, SocketApiResponse.SARespFrom from) {
            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowProgress(apiResponse, progressInfo, ex, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<List<ServiceDetailApi.ServiceDetailPlat>> apiResponse, Exception ex, SocketApiResponse.SARespFrom from) {
            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowEnd(apiResponse, ex, from);
            }
        }

        /**
         * 数据加载事件接口
         */
        public static interface OnDataLoadListener {
            /**
             * 加载中
             */
            public void onDataLoadShowLoading(ApiResponse<List<ServiceDetailApi.ServiceDetailPlat>> apiResponse, Exception ex, SocketApiResponse.SARespFrom from);

            /**
             * 进度变更
             */
            public void onDataLoadShowProgress(ApiResponse<List<ServiceDetailApi.ServiceDetailPlat>> apiResponse, ProgressInfo progressInfo, Exception ex, SocketApiResponse.SARespFrom from);

            /**
             * 加载结束
             */
            public void onDataLoadShowEnd(ApiResponse<List<ServiceDetailApi.ServiceDetailPlat>> apiResponse, Exception ex, SocketApiResponse.SARespFrom from);
        }
    }
}
