/*
 * Lets a logged-in user pick one of their rental demands from a paged, pull-to-refresh list and
 * submit it to the signing service. SearchOptions tracks paging and starts a new ListContentLoader
 * for each page. The loader runs UserDemandApi and passes its loading, progress and end callbacks
 * back through SearchOptions to ListContent, which updates the sliding tip, the adapter and the
 * has-more flag. Tapping a row makes it the single selected Demand in mItem. The submit button
 * then runs OnlineLoader, which shows a modal dialog, calls SigningServiceApi with that demand's
 * id, offers retry on network errors and opens the success screen when the status code is 0.
 */
package com.quavozo.landlord.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.quavozo.landlord.api.impl.SigningServiceApi;
import com.quavozo.landlord.api.impl.UserDemandApi;
import com.quavozo.landlord.api.impl.entity.Demand;
import com.quavozo.landlord.api.impl.entity.SimpleOrderNoResult;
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
import support.vx.util.ExceptionUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class SigningServiceActivity extends SupportActivity {

    private SupportBar mSupportBar;
    private Button mSumbit;

    private ListContent mListContent;
    private SearchOptions mSearchOptions;
    private MainData mData = (MainData) MainData.getInstance();
    /**
     * The Demand currently selected in the list. It is null until a row is tapped, and
     * OnlineLoader reads its id when the user submits.
     */
    private Demand mItem;
    private Context mContext;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_signing_service);
        // Kept so the anonymous listeners and the adapter can use the activity as their Context.
        this.mContext = this;
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("签约见证物业交割服务-选择租房需求");
        // ListContent must exist before SearchOptions starts loading, because setTotalSize and
        // every forwarded loader callback go through mListContent. The first page is requested
        // straight away.
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();
        mSearchOptions.loadFirstPage();

        mSumbit = (Button) findViewByID(R.id.submit);
        mSumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting needs a selection; without one only a toast is shown. Each click
                // builds a new OnlineLoader, so its run-once guards apply to that click, not to
                // the activity.
                if (EmptyUtil.isEmpty(mItem)) {
                    Toast.makeText(mContext, "您还未选择房源", Toast.LENGTH_SHORT).show();
                } else {
                    new OnlineLoader(SigningServiceActivity.this).execute();
                }
            }
        });
    }

    /**
     * Runs UserDemandApi once for a single page of demands. It passes the three UI callbacks,
     * tagged with the page size and number it was started with, to a weakly held listener.
     */
    private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<List<Demand>> implements Available {

        /**
         * Both stay -1 until load() records the requested page. The callbacks pass them along so
         * the listener knows which page a response belongs to.
         */
        private int mPageSize = -1;
        private int mPageNo = -1;

        public interface OnDemandLoadListener {
            public void onDemandLoadShowLoading(int pageSize, int pageNo, ApiResponse<List<Demand>> response, Exception exception, SocketApiResponse.SARespFrom from);

            public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<List<Demand>> response, ProgressInfo progressInfo,
                                                    Exception exception, SocketApiResponse.SARespFrom from);

            public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<List<Demand>> response, Exception exception, SocketApiResponse.SARespFrom from);
        }

        /**
         * Shared by all instances. Each new loader writes its own private tag here, so only the
         * most recently created loader still matches it.
         */
        private static Object mLoadTag;
        private final Object mLoadTagPrivate;
        /**
         * Weak references let the listener and activity be collected while a request is in flight.
         */
        private WeakReference<OnDemandLoadListener> mListenerRef;
        private WeakReference<SigningServiceActivity> mActivityRef;
        private boolean mHasExecute;

        public ListContentLoader(OnDemandLoadListener listener, SigningServiceActivity activity) {
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnDemandLoadListener>(listener);
            mActivityRef = new WeakReference<SigningServiceActivity>(activity);
        }

        @Override
        public boolean isAvailable() {
            boolean result = false;
            if (mLoadTag == mLoadTagPrivate) {
                SigningServiceActivity activity = mActivityRef.get();
                if (activity != null && activity.isAvailable()) {
                    OnDemandLoadListener listener = mListenerRef.get();
                    if (listener != null) {
                        result = true;
                    }
                }
            }
            return result;
        }

        public void load(int pageSize, int pageNo, String userId) {
            // A loader may run only once; a second call to load throws IllegalAccessError. Each
            // page therefore needs a fresh instance, which SearchOptions.loadData creates.
            if (mHasExecute) {
                throw new IllegalAccessError("ListContentLoader 已经执行过");
            }
            mHasExecute = true;
            mPageSize = pageSize;
            mPageNo = pageNo;

            // Only the user id is set on the request. The page size and number are kept on the
            // loader for the callbacks.
            UserDemandApi api = new UserDemandApi(this);
            api.setUserId(userId);
            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<List<Demand>> response, Exception exception, SocketApiResponse.SARespFrom from) {
            // Each forwarding callback looks up the listener again, so once it has been collected
            // the callback does nothing.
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
    }

    /**
     * Holds the list's paging state and turns loader callbacks into ListContent calls. Page
     * numbers start at 1 and a page holds 10 rows.
     */
    private class SearchOptions implements ListContentLoader.OnDemandLoadListener {

        private final int mPageSize = 10;
        private int mPageNo = 1;
        /**
         * -1 means the page count is not known yet. While it is -1, loadNextPage refuses to load
         * until a response has called setTotalSize.
         */
        private int mPageCount = -1;

        /**
         * Rounds the row total up to whole pages and tells ListContent whether any pages remain
         * after the current one. Example: 4 rows gives 4 % 10 = 4, so 0 + 1 = 1 page, and with
         * mPageNo 1 there is no more. 0 rows gives 0 pages and no more.
         */
        private void setTotalSize(int totalSize) {
            if (totalSize % mPageSize == 0) {
                mPageCount = totalSize / mPageSize;
            } else {
                mPageCount = (totalSize / mPageSize) + 1;
            }
            boolean hasMore = false;
            if (mPageCount > mPageNo) {
                hasMore = true;
            }
            mListContent.setHasMorePage(hasMore);
        }

        private synchronized void loadFirstPage() {
            // The count is cleared first, so a load-more gesture during a refresh shows the
            // all-loaded toast instead of asking for page 2 of stale paging.
            mPageCount = -1;
            loadPage(1);
        }

        private synchronized void loadPage(int pageNo) {
            mPageNo = pageNo;
            loadData();
        }

        private synchronized void loadNextPage() {
            // Needs a known positive count and a current page below it. Otherwise it only shows a
            // toast and starts no request.
            if (mPageCount > 0 && mPageNo < mPageCount) {
                loadPage(mPageNo + 1);
            } else {
                Toast.makeText(getApplicationContext(), "已加载完所有记录", Toast.LENGTH_SHORT).show();
            }
        }

        private synchronized void loadData() {
            // Each page load gets a new loader, which also makes any earlier loader still running
            // unavailable through the shared tag.
            ListContentLoader loader = new ListContentLoader(this, SigningServiceActivity.this);
            loader.load(mPageSize, mPageNo, mData.getUserData().getLoginUser(true).userId);
        }

        @Override
        public void onDemandLoadShowLoading(int pageSize, int pageNo, ApiResponse<List<Demand>> response, Exception exception, SocketApiResponse.SARespFrom from) {
            // Exceptions are only printed here; ListContent decides what to show from the
            // response.
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiLoading(pageSize, pageNo, response, exception, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<List<Demand>> response, ProgressInfo progressInfo,
                                                Exception exception, SocketApiResponse.SARespFrom from) {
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
     * Owns the list views, the adapter and the sliding refresh tip. It reacts to swipe-to-refresh,
     * drag and load-more gestures and to the API callbacks passed on by SearchOptions.
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        private TextView mSupportBarRefreshTip;
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;

        private ListContentAdapter mAdapter;
        private SwipeAdapter<Adapter> mSwipeAdapter;

        public ListContent() {
            mSupportBarRefreshTip = (TextView) findViewByID(R.id.supportBarRefreshTip);
            mSupportBarRefreshTip.setVisibility(View.GONE);
            // The tip slides in and out with these two animations. Only the hide animation's end
            // handler does any work: it sets the tip GONE once it has slid away.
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
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            // The swipe adapter wraps the list adapter and reports load-more requests to this
            // ListContent.
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Keeps a single selection. The previous demand is unchecked before the tapped
                    // one is checked and stored in mItem. notifyDataSetChanged then redraws the
                    // radio icons, which getView takes from displayCheck.
                    if (!EmptyUtil.isEmpty(mItem)) mItem.displayCheck = false;
                    Demand dem = (Demand) parent.getAdapter().getItem(position);
                    dem.displayCheck = true;
                    mItem = dem;
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        public void onApiLoading(int pageSize, int pageNo, ApiResponse<List<Demand>> response, Exception exception, SocketApiResponse.SARespFrom from) {
            // A pageNo above 1 means a load-more request, so the tip wording differs from a
            // first-page load.
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多信息...");
            } else {
                mSupportBarRefreshTip.setText("正在加载信息...");
            }
            ensureRefreshTipShowing();
        }

        public void onApiProgress(int pageSize, int pageNo, ApiResponse<List<Demand>> response, ProgressInfo progressInfo,
                                  Exception exception, SocketApiResponse.SARespFrom from) {
            // Combines the two phases into one 0–100 figure: request progress fills the first half
            // and response progress the second. Example: 40% of the request shows 20%, and 40% of
            // the response shows 50 + 20 = 70%. Any other source throws IllegalAccessError, and a
            // progress object of another class fails the cast.
            SocketApiProgressInfo realProgressInfo = (SocketApiProgressInfo) progressInfo;
            int progress = (int) realProgressInfo.getProgressPercent();
            if (realProgressInfo.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                progress = progress / 2;
            } else if (realProgressInfo.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                progress = 50 + progress / 2;
            } else {
                throw new IllegalAccessError("error progress from " + realProgressInfo.getFrom());
            }

            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多信息..." + progress + "%");
            } else {
                mSupportBarRefreshTip.setText("正在加载信息..." + progress + "%");
            }
            ensureRefreshTipShowing();
        }

        private void setHasMorePage(boolean hasMore) {
            mSwipeAdapter.setHasMore(hasMore);
        }

        public void onApiEnd(int pageSize, int pageNo, ApiResponse<List<Demand>> response, Exception exception, SocketApiResponse.SARespFrom from) {
            // Stops both the pull-to-refresh spinner and the load-more state before the data is
            // handled, so both gestures work again whether or not the load succeeded.
            mSupportBarRefreshTip.setText("加载结束");
            mRefreshLayout.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            ensureRefreshTipHiding();
            List<Demand> data = null;
            // A null response or entity leaves data null, which leads to the failure toast.
            if (response != null && response.getEntity() != null) {
                data = response.getEntity().result;
            }
            try {
                if (data != null) {
                    Demand demand = new Demand();
                    demand.tag = "1";
                    demand = new Demand();
                    demand.tag = "2";
                    // a full page means further pages may follow
                    if (data.size() == 10) {
                        // The 10 matches SearchOptions.mPageSize. Integer.MAX_VALUE gives
                        // 214748364 + 1 = 214748365 pages, which always exceeds the current page
                        // and keeps load-more enabled.
                        mSearchOptions.setTotalSize(Integer.MAX_VALUE);
                    } else {
                        // A short page passes its own size, which ends paging. Example: 4 rows on
                        // page 2 give a count of 1, which is not above pageNo 2, so load-more is
                        // switched off.
                        mSearchOptions.setTotalSize(data.size());
                    }

                    // Page 1, whether a first load or a refresh, replaces the list; later pages
                    // are appended.
                    if (pageNo <= 1) {
                        mAdapter.clear();
                    }

                    int addSize = 0;
                    if (data != null) {
                        addSize = data.size();
                    }
                    // The toast tells apart three cases: rows were added, a later page came back
                    // empty, or the first page came back empty.
                    if (addSize > 0) {
                        mAdapter.addAll(data);
                        Toast.makeText(getContext(), "成功加载" + addSize + "条记录", Toast.LENGTH_LONG).show();
                    } else if (pageNo > 1) {
                        Toast.makeText(getContext(), "没有找到更多记录", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getContext(), "没有找到记录", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getContext(), "账户收支加载失败", Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "账户收支加载失败", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onLoadMore() {
            mSupportBarRefreshTip.setText("正在加载更多房源");
            ensureRefreshTipShowing();
            mSearchOptions.loadNextPage();
        }

        private void ensureRefreshTipShowing() {
            // Starts the slide-in only when the tip is hidden and not already running the show
            // animation, so repeated calls during drags or progress updates do not restart it.
            if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
            }
        }

        private void ensureRefreshTipHiding() {
            // Only a visible tip that is not already sliding out is hidden. It stays VISIBLE until
            // the hide animation ends and its listener sets it GONE.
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
        public void onDrag(float percent, float dragDistance) {
            mSupportBarRefreshTip.setText("下拉刷新");
            ensureRefreshTipShowing();
        }

        @Override
        public void onDragCancelled() {
            ensureRefreshTipHiding();
        }

        public class ListContentAdapter extends ArrayAdapterSupport<Demand> {

            public ListContentAdapter(Context context) {
                super(context, 0);
            }

            /**
             * Reuses row views through a Holder stored as the view's tag, so the layout is
             * inflated and its children looked up only for new rows.
             */
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Demand item = getItem(position);
                Holder holder;
                if (convertView == null) {
                    holder = new Holder();
                    convertView = getLayoutInflater().inflate(R.layout.activity_signing_service_item, parent, false);
                    holder.mTitle = (TextView) findViewByID(convertView, R.id.title);
                    holder.mCheck = (ImageView) findViewByID(convertView, R.id.check);
                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }
                // A demand whose recommendType is "2" and that has a house title shows that title;
                // every other demand gets a title built from its own fields.
                if (item.recommendType.equals("2") && !EmptyUtil.isEmpty(item.houseInfo.title)) {
                    holder.mTitle.setText(item.houseInfo.title);
                } else {
                    initDemandTitle(item, holder);
                }
                // The check image is set on every bind, not only when checked, because a recycled
                // row may still show the previous row's state.
                if (item.displayCheck) {
                    holder.mCheck.setImageResource(R.drawable.radio_btn_sex_checked);
                } else {
                    holder.mCheck.setImageResource(R.drawable.radio_btn_sex_normal);
                }
                return convertView;
            }

            /**
             * Appends each non-empty field in a fixed order (price range, type, district, business
             * area, orientation, rooms, area range, property type) and then a fixed suffix.
             * Example: priceMin "3000", priceMax "5000" and a type other than "1" start the title
             * with 3000-5000 and the monthly-rent unit; type "1" uses the other unit instead.
             */
            private void initDemandTitle(Demand item, Holder holder) {
                StringBuilder sb = new StringBuilder();
                if (!EmptyUtil.isEmpty(item.priceMin)) {
                    sb.append(item.priceMin);
                }
                if (!EmptyUtil.isEmpty(item.priceMax)) {
                    if ("1".equals(item.type))
                        sb.append("-" + item.priceMax + "万元");
                    else sb.append("-" + item.priceMax + "元/月");
                }
                if (!EmptyUtil.isEmpty(item.type))
                    sb.append(ConstantValues.getdemandTypeStr(item.type));
                if (!EmptyUtil.isEmpty(item.districtName)) {
                    sb.append(item.districtName + "-");
                }
                if (!EmptyUtil.isEmpty(item.businessName)) {
                    sb.append(item.businessName + "-");
                }
                if (!EmptyUtil.isEmpty(item.towards)) {
                    sb.append(ConstantValues.getOrientation(item.towards) + "向-");
                }
                // A room count of "0" is skipped, the same as an empty one.
                if (!EmptyUtil.isEmpty(item.room) && !item.room.equals("0")) {
                    sb.append(item.room + "居-");
                }
                if (!EmptyUtil.isEmpty(item.areaMin)) {
                    sb.append(item.areaMin + "-");
                }
                if (!EmptyUtil.isEmpty(item.areaMax)) {
                    sb.append(item.areaMax + "平米");
                }
                // propertyType is parsed as an int, so a non-numeric value throws
                // NumberFormatException from getView.
                if (!EmptyUtil.isEmpty(item.propertyType))
                    sb.append(ConstantValues.getpropertyTypeStr(Integer.parseInt(item.propertyType)));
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
     * Handles one submit. It shows a dialog that the back key and outside touches cannot dismiss,
     * calls SigningServiceApi for the selected demand, and tracks whether a call is running and
     * whether one has already succeeded.
     */
    private static class OnlineLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleOrderNoResult> implements Available {

        /**
         * These dialog views are held weakly and set only when the dialog's onCreate runs.
         * notifyLoadEnd clears them together with the dialog.
         */
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        private FreeDialog mDialog;
        private WeakReference<SigningServiceActivity> mActivityRef;

        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        public OnlineLoader(SigningServiceActivity supportActivity) {
            setFlagShow(7);
            mActivityRef = new WeakReference<SigningServiceActivity>(supportActivity);
        }

        public void execute() {
            // Under the lock: a call while a load is running throws, and a call after a success
            // returns without doing anything. Otherwise the loading flag is set before the dialog
            // is built.
            synchronized (this) {
                if (mIsLoading) {
                    throw new IllegalAccessError("加载已经发起，并且没有结束");
                }
                if (mIsLoadSuccess) {
                    return;
                }
                mIsLoading = true;
            }
            load();
        }

        private SigningServiceActivity getSigningServiceActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        private void notifyLoadEnd(boolean result) {
            // Must be called only while loading; otherwise it throws IllegalStateException. It
            // records the outcome and detaches the dialog and its views under the lock, then
            // dismisses the dialog outside the lock. Clearing mDialog also makes isAvailable
            // return false from then on.
            Dialog dialog;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }

                mIsLoadSuccess = result;
                mIsLoading = false;

                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        private void load() {
            // The API call starts from the dialog's onCreate, so it runs only once the dialog is
            // shown and its views, including the retry button, exist.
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
                            // cancel() triggers the cancel listener below, which ends the load as
                            // failed. setCancelable(false) blocks only the back key, not this
                            // explicit call.
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry repeats the same API call with the same loader; the load stays
                            // in progress between attempts.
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
            // The retry button is hidden for each attempt and shown again only on a network error.
            mDialogBtnRetry.get().setVisibility(View.GONE);
            SigningServiceActivity activity = getSigningServiceActivity();
            // If the activity has been collected, no request is sent.
            if (activity != null) {
                SigningServiceApi assestApi = new SigningServiceApi(this);
                assestApi.setUserId(activity.mData.getUserData().getLoginUser(false).userId);
                assestApi.setDemandId(activity.mItem.id);
                assestApi.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            SigningServiceActivity activity = mActivityRef.get();
            // Needs the activity to be alive and available, and the dialog not yet detached by
            // notifyLoadEnd.
            return (activity != null && activity.isAvailable() && mDialog != null);
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleOrderNoResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView dialogText = mDialogText.get();
            if (dialogText != null) {
                dialogText.setText("正在执行操作...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleOrderNoResult> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView dialogText = mDialogText.get();
            if (dialogText != null) {
                float percent = progressInfo.getProgressPercent();
                // Only a positive percentage replaces the text, so the loading message stays until
                // progress is reported.
                if (percent > 0) {
                    dialogText.setText("正在执行操作..." + percent + "%");
                }
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleOrderNoResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
            // A network error keeps the load running and the dialog open, switching it to a retry
            // prompt. notifyLoadEnd is not called on this path.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView dialogText = mDialogText.get();
                View dialogBtnRetry = mDialogBtnRetry.get();
                if (dialogText != null && dialogBtnRetry != null) {
                    dialogText.setText("网络错误\n解决问题后点击重试");
                    dialogBtnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                SigningServiceActivity activity = getSigningServiceActivity();
                if (activity != null) {
                    // Status code 0 counts as success and moves on to the success screen, closing
                    // this one; the load is marked successful only when there was no exception.
                    if (response != null && response.getStatusCode() == 0) {
                        Intent intent = new Intent(activity, SigningServiceSuccessActivity.class);
                        activity.startActivity(intent);
                        activity.finish();
                    } else {
                        // Any other status shows a failure toast and leaves the user on the list.
                        // The next submit click creates a new OnlineLoader.
                        Toast.makeText(activity, "操作失败！", Toast.LENGTH_SHORT).show();
                    }
                    notifyLoadEnd(exception == null);

                }
            }

        }
    }
}
