/*
 * Shows the logged-in user's demands in two groups, each under a header row, and lets the user
 * expand any entry to reach its actions: call the landlord or consultant, evaluate, add services,
 * view the rejection reason or recommendation records, or close the demand. SearchOptions tracks
 * paging and starts a fresh ListContentLoader for each page. The loader's callbacks pass through
 * SearchOptions to ListContent, which drives a sliding status tip and fills ListContentAdapter.
 * Closing a demand goes through a UserDemandDialog confirmation and then OnlineLoader, which shows
 * its own progress dialog. The activity fields mDemand and mDemandDialog are shared by the
 * adapter's click handlers and the confirmation listener.
 */
package com.quavozo.landlord.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.CloseDemandApi;
import com.quavozo.landlord.api.impl.ConstantValues;
import com.quavozo.landlord.api.impl.UserDemandApi;
import com.quavozo.landlord.api.impl.entity.Demand;
import com.quavozo.landlord.api.impl.entity.House;
import com.quavozo.landlord.api.impl.entity.SimpleResult;
import com.quavozo.landlord.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;
import com.quavozo.landlord.util.HouseUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.util.ExceptionUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;
import support.vx.widget.aspectr.AspectRatioImageView;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * 用户需求单
 */

public class UserDemandActivity extends SupportActivity {
    private SupportBar mSupportBar;
    /**
     * Shared singleton; both loaders read the logged-in user's id from it.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private ListContent mListContent;
    private SearchOptions mSearchOptions;
    /**
     * Demand chosen for closing: clickCloseDemand sets it, and the confirmation listener reads it
     * and then clears it.
     */
    private Demand mDemand;
    /**
     * Set in onCreateSupport before ListContent is built, because ListContent builds its adapter
     * with it.
     */
    private Context mContext;
    /**
     * Holds whichever dialog is showing, the close confirmation or the rejection reason, so that
     * its OK listener can dismiss it.
     */
    private UserDemandDialog mDemandDialog;

    /**
     * Builds the screen, then immediately requests the first page of demands.
     */
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);

        // Must come first, because the ListContent constructor looks up views in this layout.
        setContentView(R.layout.activity_user_demand);

        mContext = this;
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("我的需求单");
        // ListContent is built before SearchOptions and the first load, because SearchOptions
        // writes every result into mListContent. ListContent uses mSearchOptions only later, from
        // its listeners.
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();
        mSearchOptions.loadFirstPage();
    }

    /**
     * Two-button dialog with a title and a message: OK runs the caller's listener and cancel only
     * dismisses. Views are bound in the dialog's onCreate. mDialog is assigned only in show, so
     * show must run before dismiss.
     */
    public class UserDemandDialog {

        private TextView mTitle;
        private TextView mMessage;
        private View mOkBtn;
        private View mCancelBtn;
        private String mMessageStr;
        private String mTitleStr;
        private View.OnClickListener mOnClickListener;
        private FreeDialog mDialog;

        public UserDemandDialog(String title, String message, View.OnClickListener listener) {
            mTitleStr = title;
            mMessageStr = message;
            mOnClickListener = listener;
        }

        /**
         * Creates a new FreeDialog on every call using R.layout.dialog_picture_upload, and binds
         * its views through initView once the dialog is created.
         */
        public void show() {
            mDialog = new FreeDialog(UserDemandActivity.this.getContext(),
                    R.layout.dialog_picture_upload) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    UserDemandDialog.this.initView();
                }
            };
            mDialog.setCanceledOnTouchOutside(true);
            mDialog.show();
        }

        public void dismiss() {
            mDialog.dismiss();
        }

        /**
         * Runs inside the dialog's onCreate, after its content view exists. OK does only what the
         * supplied listener does, so that listener must dismiss the dialog if that is wanted; the
         * listeners in this activity do.
         */
        private void initView() {
            mTitle = (TextView) mDialog.findViewByID(R.id.dialogTitle);
            mMessage = (TextView) mDialog.findViewByID(R.id.message);
            mOkBtn = mDialog.findViewByID(R.id.okBtn);
            mCancelBtn = mDialog.findViewByID(R.id.cancelBtn);
            mTitle.setText(mTitleStr);
            mMessage.setText(mMessageStr);
            mOkBtn.setOnClickListener(mOnClickListener);
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }
    }

    /**
     * Closes one demand on the server. execute opens a non-cancelable progress dialog whose
     * onCreate sends CloseDemandApi. The UI callbacks update the dialog text. A network error
     * reveals a retry button; any other outcome updates the list and ends the load. The activity
     * and the dialog views are reached only through weak references, so a pending request does not
     * keep them alive.
     */
    private static class OnlineLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult>
            implements Available {
        /**
         * mIsLoading rejects a second execute while a request is running, and mIsLoadSuccess turns
         * execute into a no-op after a successful close. Both are read and written under this
         * object's lock.
         */
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private WeakReference<UserDemandActivity> mActivityRef;
        /**
         * Non-null only while a load runs; notifyLoadEnd clears it, which also makes isAvailable
         * return false.
         */
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;
        private final Demand item;

        public OnlineLoader(UserDemandActivity supportActivity, Demand item) {
            setFlagShow(7);
            mActivityRef = new WeakReference<UserDemandActivity>(supportActivity);
            this.item = item;
        }

        private UserDemandActivity getUserDemandActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Throws IllegalAccessError if a load is already running and returns quietly after a
         * successful one. Otherwise it marks the load as running under the lock and calls load
         * outside the lock.
         */
        public void execute() {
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

        /**
         * Throws IllegalStateException when no load is running, so each load can end at most once.
         * It takes the dialog and clears the view references under the lock, then dismisses
         * outside it. Ending with false lets a later execute try again.
         */
        private void notifyLoadEnd(boolean isSuccess) {
            Dialog dialog = null;
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }
                mIsLoadSuccess = isSuccess;
                mIsLoading = false;
                dialog = mDialog;
                mDialog = null;
                mDialogText = null;
                mDialogBtnRetry = null;
            }

            // Dismisses only if the dialog is still showing; after the cancel button the dialog is
            // already closed.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

        }

        /**
         * The request is sent from the dialog's onCreate, so it fires only once the dialog is
         * actually being shown.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(),
                    R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    final TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    View dialogBtnRetry = findViewByID(R.id.btnOk);
                    // These references must be set before startAssestApi below, which reads
                    // mDialogBtnRetry straight away.
                    OnlineLoader.this.mDialogText = new WeakReference<TextView>(dialogText);
                    OnlineLoader.this.mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // cancel() runs the OnCancelListener set below, which ends the load as
                            // failed.
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry reuses the same loader and dialog while the load stays marked
                            // as running, so execute is not called again.
                            OnlineLoader.this.startAssestApi();
                        }
                    });

                    OnlineLoader.this.startAssestApi();
                }
            };
            // Back presses and outside touches cannot close the dialog, so only the cancel button
            // or the result handler ends the load.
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

        /**
         * Hides the retry button for the new attempt, then sends CloseDemandApi with the logged-in
         * user's id and this demand's id. If the activity is gone, nothing is sent and the dialog
         * stays as it is.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);
            UserDemandActivity activity = getUserDemandActivity();
            if (activity != null) {
                CloseDemandApi openArea = new CloseDemandApi(this);
                openArea.setUserId(activity.mData.getUserData().getLoginUser(true).userId);
                openArea.setmDemand(item.id);
                openArea.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            // False once the activity is gone or no longer available, or once notifyLoadEnd has
            // cleared mDialog.
            UserDemandActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
            // The weak reference may already be cleared, in which case the text update is skipped.
            TextView dialogText = mDialogText.get();
            if (dialogText != null) {
                dialogText.setText("正在执行操作...");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> response, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            TextView dialogText = mDialogText.get();
            if (dialogText != null) {
                // Only positive percentages are shown, so the loading text stays until progress is
                // reported. The float prints with its decimal, for example 45.0%.
                float percent = progressInfo.getProgressPercent();
                if (percent > 0) {
                    dialogText.setText("正在执行操作..." + percent + "%");
                }
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> response, Exception exception, SocketApiResponse.SARespFrom from) {
            // A network failure keeps the dialog open with the retry button and does not end the
            // load.
            if (ExceptionUtil.isNetworkException(exception)) {
                TextView dialogText = mDialogText.get();
                View dialogBtnRetry = mDialogBtnRetry.get();
                if (dialogText != null && dialogBtnRetry != null) {
                    dialogText.setText("网络错误\n解决问题后点击重试");
                    dialogBtnRetry.setVisibility(View.VISIBLE);
                }
            } else {
                UserDemandActivity activity = getUserDemandActivity();
                if (activity != null) {
                    if (response != null) {
                        ApiResponse.Entity<SimpleResult> result = response.getEntity();
                        if (result != null) {
                            // A response with an entity patches the cached item in place, setting
                            // recommendState to "24", a value the adapter's visibility rules test,
                            // and redraws without refetching. A response without an entity reloads
                            // page 1 instead.
                            item.recommendState = "24";
                            activity.mListContent.mAdapter.notifyDataSetChanged();
                        } else {
                            activity.mSearchOptions.loadFirstPage();
                        }
                        // Any non-null response produces the success toast, even if an exception
                        // came with it; the next call records success only when exception is null.
                        Toast.makeText(activity, "操作成功！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "操作失败！", Toast.LENGTH_SHORT).show();
                    }
                    // Runs only while the activity is reachable. Ending the load also dismisses
                    // the progress dialog.
                    notifyLoadEnd(exception == null);
                }
            }
        }
    }

    /**
     * Single-use loader for one page of the user's demands. It forwards each UI callback to an
     * OnDemandLoadListener, tagged with the page size and number it was started with.
     */
    private static class ListContentLoader
            extends ApiRequestSocketUiCallback.UiCallback<List<Demand>>
            implements Available {

        /**
         * Shared by all instances. Each constructor overwrites it with its own private tag, so
         * only the most recently constructed loader matches.
         */
        private static Object mLoadTag;
        private final Object mLoadTagPrivate;
        private WeakReference<OnDemandLoadListener> mListenerRef;
        private WeakReference<UserDemandActivity> mActivityRef;
        private boolean mHasExecute;
        /**
         * Set by load and passed back in every callback; -1 until load runs.
         */
        private int mPageSize = -1;
        private int mPageNo = -1;

        public ListContentLoader(OnDemandLoadListener listener, UserDemandActivity activity) {
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnDemandLoadListener>(listener);
            mActivityRef = new WeakReference<UserDemandActivity>(activity);
        }


        @Override
        public boolean isAvailable() {
            // A loader whose tag has been replaced by a newer loader's reports itself unavailable,
            // whatever the activity's state.
            if (mLoadTag != mLoadTagPrivate) {
                return false;
            }
            UserDemandActivity activity = mActivityRef.get();
            return activity != null
                    && activity.isAvailable()
                    && mListenerRef.get() != null;
        }

        /**
         * Throws IllegalAccessError on a second call, so each page request needs a new loader. The
         * request carries only the user id; pageSize and pageNo are kept only to be passed back to
         * the listener.
         */
        public void load(int pageSize, int pageNo, String userID) {
            if (mHasExecute) {
                throw new IllegalAccessError("ListContentLoader 已经执行过");
            }

            mHasExecute = true;
            mPageSize = pageSize;
            mPageNo = pageNo;
            UserDemandApi api = new UserDemandApi(this);
            api.setUserId(userID);
            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<List<Demand>> response, Exception exception, SocketApiResponse.SARespFrom from) {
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

        /**
         * Receives the three stages of a page load, together with the page size and number the
         * loader was given. SearchOptions implements it and forwards each stage to ListContent.
         */
        public interface OnDemandLoadListener {

            public void onDemandLoadShowLoading(int pageSize, int pageNo,
                                                ApiResponse<List<Demand>> response, Exception e, SocketApiResponse.SARespFrom from);

            public void onHouseListLoadShowProgress(int pageSize, int pageNo,
                                                    ApiResponse<List<Demand>> response, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from);

            public void onHouseListLoadShowEnd(int pageSize, int pageNo,
                                               ApiResponse<List<Demand>> response, Exception e, SocketApiResponse.SARespFrom from);
        }
    }

    /**
     * Owns the list screen: the pull-to-refresh layout, the list and its adapter, the sliding
     * status tip and the filter radio group. It turns load callbacks into tip text and adapter
     * rows. It starts loads through mSearchOptions in response to refresh, load-more and filter
     * changes.
     */
    private class ListContent
            implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
        /**
         * Rebuilt for every non-null page: items with recommendType "1" go into mListData1 and all
         * others into mListData2.
         */
        private List<Demand> mListData1;
        private List<Demand> mListData2;
        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        /**
         * Wraps mAdapter to report load-more requests and holds the has-more flag that
         * setHasMorePage sets.
         */
        private SwipeAdapter<Adapter> mSwipeAdapter;
        private ListContentAdapter mAdapter;
        private TextView mSupportBarRefreshTip;
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;
        private RadioGroup mGroup;
        /**
         * Read only in onApiEnd, so a new value takes effect on the reload that the filter change
         * starts.
         */
        private int mFilterType; // 0 全部，1 填单，2 合作

        public ListContent() {
            // Starts hidden; ensureRefreshTipShowing and ensureRefreshTipHiding drive it with the
            // two slide animations.
            mSupportBarRefreshTip = (TextView) findViewByID(R.id.supportBarRefreshTip);
            mSupportBarRefreshTip.setVisibility(View.GONE);
            mAnimRefreshShow = AnimationUtils.loadAnimation(getContext(),
                    R.anim.slide_from_up_self100);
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
            mAnimRefreshHide = AnimationUtils.loadAnimation(getContext(),
                    R.anim.slide_to_up_self100);
            // Only the hide animation acts on end: the tip stays VISIBLE while it slides out and
            // becomes GONE when the slide finishes.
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

            mRefreshLayout = (SwipeRefreshLayout)
                    SupportActivity.findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);

            mList = (ListView) SupportActivity.findViewByID(mRefreshLayout, R.id.listView);

            mAdapter = new ListContentAdapter(mContext);
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);

            mList.setAdapter(mAdapter);

            mGroup = (RadioGroup) findViewByID(R.id.demandTitle);
            mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Each choice stores the filter and reloads from page 1, so the adapter is
                    // cleared and refilled under the new filter. Any other id changes nothing.
                    switch (checkedId) {
                        case R.id.demandAll:
                            // 查询全部
                            mFilterType = 0;
                            mSearchOptions.loadFirstPage();
                            break;
                        case R.id.demandOnly:
                            // 查询房源填单
                            mFilterType = 1;
                            mSearchOptions.loadFirstPage();
                            break;
                        case R.id.contractAll:
                            // 查询置业见证
                            mFilterType = 2;
                            mSearchOptions.loadFirstPage();
                            break;
                    }
                }
            });
        }

        /**
         * A pageNo above 1 selects the load-more wording; the first page and refreshes share the
         * plain wording.
         */
        public void onApiLoading(int pageSize, int pageNo,
                                 ApiResponse<List<Demand>> response, Exception e, SocketApiResponse.SARespFrom from) {
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多信息...");
            } else {
                mSupportBarRefreshTip.setText("正在加载信息...");
            }

            ensureRefreshTipShowing();
        }

        /**
         * Maps the two halves of a socket exchange onto one 0-100 scale: request progress fills
         * 0-50 and response progress fills 50-100. For example, 80% of the request shows 40%, and
         * 80% of the response shows 90%. Any other source throws IllegalAccessError, and
         * progressInfo must be a SocketApiProgressInfo or the cast fails.
         */
        public void onApiProgress(int pageSize, int pageNo,
                                  ApiResponse<List<Demand>> response, ProgressInfo progressInfo,
                                  Exception e, SocketApiResponse.SARespFrom from) {
            SocketApiProgressInfo progress = (SocketApiProgressInfo) progressInfo;
            int progressShow = (int) progress.getProgressPercent();
            if (progress.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                progressShow = progressShow / 2;
            } else if (progress.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                progressShow = progressShow / 2 + 50;
            } else {
                throw new IllegalAccessError("error progress from " + progress.getFrom());
            }

            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多信息..." + progressShow + "%");
            } else {
                mSupportBarRefreshTip.setText("正在加载信息..." + progressShow + "%");
            }

            ensureRefreshTipShowing();
        }

        /**
         * Called from SearchOptions.setTotalSize after each page arrives.
         */
        private void setHasMorePage(boolean hasMorePage) {
            mSwipeAdapter.setHasMore(hasMorePage);
        }

        /**
         * Stops both the pull-refresh and load-more indicators whatever the outcome, then builds
         * the rows. For a non-null page it updates the page count, clears the adapter on page 1,
         * splits items by recommendType, and adds each non-empty group after its header row as the
         * filter allows. A null page or any exception shows a failure toast.
         */
        public void onApiEnd(int pageSize, int pageNo,
                             ApiResponse<List<Demand>> response, Exception e, SocketApiResponse.SARespFrom from) {
            mSupportBarRefreshTip.setText("加载结束");
            mRefreshLayout.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            ensureRefreshTipHiding();
            List<Demand> page = null;
            if (response != null && response.getEntity() != null) {
                page = response.getEntity().result;
            }
            try {
                int count = 0;
                if (page != null) {
                    mListData1 = new ArrayList<>();
                    mListData2 = new ArrayList<>();
                    // 填单
                    Demand demand1 = new Demand();
                    // Header rows are bare Demand objects with only tag set; the adapter draws any
                    // item with a non-empty tag as a group title.
                    demand1.tag = "1";
                    // 合作
                    Demand demand2 = new Demand();
                    demand2.tag = "2";
                    // A full page of 10 sets the total to Integer.MAX_VALUE; 2147483647 gives
                    // 214748365 pages, above any page number, so load-more stays on. A shorter
                    // page of 7 gives 1 page, so has-more is false from page 1 on. An empty page
                    // gives 0 pages.
                    if (page.size() == 10) {
                        mSearchOptions.setTotalSize(Integer.MAX_VALUE);
                    } else {
                        mSearchOptions.setTotalSize(page.size());
                    }
                    // Only page 1 replaces the adapter's contents; later pages append.
                    if (pageNo <= 1) {
                        mAdapter.clear();
                    }
                    count = page == null ? 0 : page.size();
                    if (count > 0) {
                        for (Demand item : page) {
                            // An item with an empty recommendType ends the whole method at once,
                            // so none of this page's rows reach the adapter, which on page 1 has
                            // already been cleared.
                            if (EmptyUtil.isEmpty(item.recommendType)) {
                                return;
                            }

                            if (item.recommendType.equals("1")) {
                                mListData1.add(item);
                            } else {
                                mListData2.add(item);
                            }
                        }

                        // 全部记录
                        if (mFilterType == 0) {
                            // 数据不为空才往适配器添加
                            if (!EmptyUtil.isEmpty(mListData1)) {
                                // Every page adds its own header rows, so under filter 0 an
                                // appended page adds its headers again.
                                mAdapter.add(demand1);
                                mAdapter.addAll(mListData1);
                            }
                            if (!EmptyUtil.isEmpty(mListData2)) {
                                mAdapter.add(demand2);
                                mAdapter.addAll(mListData2);
                            }
                            // 筛选
                        } else {
                            // Filter 1 shows only the recommendType "1" group and filter 2 only
                            // the other group. Any other value adds nothing and only toasts the
                            // record count.
                            if (mFilterType == 1) {
                                if (!EmptyUtil.isEmpty(mListData1)) {
                                    mAdapter.add(demand1);
                                    mAdapter.addAll(mListData1);
                                }
                            } else if (mFilterType == 2) {
                                if (!EmptyUtil.isEmpty(mListData2)) {
                                    mAdapter.add(demand2);
                                    mAdapter.addAll(mListData2);
                                }
                            } else {
                                Toast.makeText(getContext(), "成功加载" + count + "条记录",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        // An empty but non-null page only shows a toast; on page 1 the adapter has
                        // already been cleared above.
                        if (pageNo > 1) {
                            Toast.makeText(getContext(), "没有找到更多记录",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getContext(), "没有找到记录",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(getContext(), "账户收支加载失败",
                            Toast.LENGTH_LONG).show();
                }
            } catch (Exception o) {
                o.printStackTrace();
                Toast.makeText(getContext(), "账户收支加载失败", Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Triggered by mSwipeAdapter. loadNextPage shows a toast instead of loading when no
         * further page is known.
         */
        @Override
        public void onLoadMore() {
            mSupportBarRefreshTip.setText("正在加载更多房源");
            ensureRefreshTipShowing();
            mSearchOptions.loadNextPage();
        }

        /**
         * Starts the slide-in only when the tip is hidden and is not already running the show
         * animation, so repeated calls from drags or progress updates do not restart it.
         */
        private void ensureRefreshTipShowing() {
            if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE &&
                    mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
            }
        }

        /**
         * Slides the tip out only when it is visible and not already hiding; the hide listener
         * then sets it to GONE.
         */
        private void ensureRefreshTipHiding() {
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE &&
                    mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
            }
        }

        /**
         * Pull-to-refresh always reloads from page 1; onApiEnd stops the spinner.
         */
        @Override
        public void onRefresh() {
            mSupportBarRefreshTip.setText("正在加载信息");
            ensureRefreshTipShowing();
            mSearchOptions.loadFirstPage();
        }

        /**
         * Called while the user drags the refresh layout; who and percent are not used here.
         */
        @Override
        public void onDrag(float who, float percent) {
            mSupportBarRefreshTip.setText("下拉刷新");
            ensureRefreshTipShowing();
        }

        @Override
        public void onDragCancelled() {
            ensureRefreshTipHiding();
        }

        /**
         * Draws two row types: header rows for tagged items, inflated fresh each time, and demand
         * rows built on a recycled Holder. Each demand row is first reset to hidden, then revealed
         * according to recommendType, recommendState, displayCheck and whether house and agent
         * info are present. Click listeners are rebound on every bind because holders move between
         * items.
         */
        public class ListContentAdapter extends ArrayAdapterSupport<Demand> {
            /**
             * One listener serves every row, and the chosen demand arrives through mDemand.
             * strCloseDemand must read mDemand before it is cleared; the confirmation dialog is
             * then dismissed.
             */
            View.OnClickListener onCliseDemandClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    strCloseDemand(mDemand);
                    mDemand = null;
                    mDemandDialog.dismiss();
                }
            };

            public ListContentAdapter(Context context) {
                super(context, 0);
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = null;
                final Demand item = getItem(position);

                // Header rows ignore convertView and inflate a new title view. Because
                // getItemViewType separates the two types, a recycled convertView that reaches the
                // code below is always a demand row carrying a Holder.
                if (!EmptyUtil.isEmpty(item.tag)) {
                    view = initTitle(item);
                    return view;
                }
                final Holder holder;
                if (convertView == null) {
                    holder = new Holder();
                    convertView = getLayoutInflater().inflate(R.layout.activity_user_demand_item, null);
                    holder.mDemandTitle = (TextView) findViewByID(convertView, R.id.demandTitle);
                    holder.mRecommendState = (TextView) findViewByID(convertView, R.id.recommendState);
                    holder.mDemandDisplay = (ImageView) findViewByID(convertView, R.id.demandDisplay);
                    holder.mHouseimage = (AspectRatioImageView) findViewByID(convertView, R.id.image);
                    holder.mCallLandlord = (TextView) findViewByID(convertView, R.id.callLandlord);
                    holder.mCallConsultant = (TextView) findViewByID(convertView, R.id.callConsultant);
                    holder.mCloseDemand = (TextView) findViewByID(convertView, R.id.closeDemand);
                    holder.mRecommendedRecords = (TextView) findViewByID(convertView, R.id.recommendedRecords);
                    holder.mAddService = (TextView) findViewByID(convertView, R.id.addService);
                    holder.mHouseimageTitle = (TextView) findViewByID(convertView, R.id.imageTitle);
                    holder.mHouseDisplayLin = (View) findViewByID(convertView, R.id.displayLine);
                    holder.mEvaluation = (TextView) findViewByID(convertView, R.id.evaluation);
                    holder.mReason = (TextView) findViewByID(convertView, R.id.reason);
                    holder.mHouseTitle = (TextView) findViewByID(convertView, R.id.title);
                    holder.mHousePrice = (TextView) findViewByID(convertView, R.id.price);
                    holder.mHouseTip2 = (TextView) findViewByID(convertView, R.id.tip2);
                    holder.mHouseTip1 = (TextView) findViewByID(convertView, R.id.tip1);
                    holder.mHousedisplay = (ImageView) findViewByID(convertView, R.id.display);
                    holder.mOperationLayout = (LinearLayout) findViewByID(convertView, R.id.demandOperation);
                    holder.mDemandLayout = (LinearLayout) findViewByID(convertView, R.id.demandLayout);
                    holder.mHouseLayout = (LinearLayout) findViewByID(convertView, R.id.houseLayout);
                    holder.mOperationLayoutDivider = (View) findViewByID(convertView, R.id.demandOperationDivider);
                    holder.mDemandLayoutDivider = (View) findViewByID(convertView, R.id.demandLayoutDivider);
                    holder.mHouseLayoutDivider = (View) findViewByID(convertView, R.id.houseLayoutDivider);
                    holder.mHouseRecommendState = (TextView) findViewByID(convertView, R.id.houseRecommendState);
                    holder.mHouseRecommendStateLine = (View) findViewByID(convertView, R.id.houseRecommendStateLine);
                    // Storing the holder on the view lets a recycled row skip all of these
                    // lookups.
                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }

                // Order matters: initVisibility hides everything and reveals the parts for this
                // recommendType, then exeDemandDisplay overrides the operation area for the
                // expanded or collapsed state.
                initVisibility(item, holder);
                initDemandTitle(item, holder);
                initRecommendState(item, holder);
                initHouse(item, item.houseInfo, holder);
                exeDemandDisplay(item, holder);

                // 查看房源详情
                holder.mHouseLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickHouse(item, holder);
                    }
                });
                // 联系房东
                holder.mCallLandlord.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickCallLandlord(item);
                    }
                });
                // 去评价
                holder.mEvaluation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(UserDemandActivity.this,
                                EvaluationActivity.class);
                        // Passes the agent id and demand id under the keys EvaluationActivity
                        // reads.
                        intent.putExtra("extra_buy_bargain_agent_id", item.bargainAgentId);
                        intent.putExtra("extra_buy_service_demand_id", item.id);
                        UserDemandActivity.this.startActivity(intent);
                    }
                });

                // 查看原因，显示驳回理由
                holder.mReason.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Replaces the shared mDemandDialog, so its OK listener dismisses
                        // whichever dialog is currently stored there.
                        mDemandDialog = new UserDemandDialog("审核驳回的理由", item.remark, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDemandDialog.dismiss();
                            }
                        });
                        mDemandDialog.show();
                    }
                });
                // 联系置业顾问
                holder.mCallConsultant.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickCallConsultant(item);
                    }
                });
                // 增值服务
                holder.mAddService.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(UserDemandActivity.this, UserSelectServiceActivity.class);
                        intent.putExtra("extra_buy_service_demand_id", item.id);
                        intent.putExtra("extra_service_flag_demend",
                                "extra_service_demend");
                        UserDemandActivity.this.startActivity(intent);
                    }
                });

                // 关闭需求
                holder.mCloseDemand.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickCloseDemand(item, holder);
                    }
                });
                // 设置流程显隐
                holder.mDemandDisplay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickDemandDisplay(item, holder);
                    }
                });
                // Both toggles, the one in the demand area and the one in the house area, flip the
                // same displayCheck flag.
                holder.mHousedisplay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickDemandDisplay(item, holder);
                    }
                });
                // 查看推荐记录
                holder.mRecommendedRecords.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickRecommendedRecords(item);
                    }
                });

                view = convertView;
                return view;
            }

            private void initRecommendState(Demand item, Holder holder) {
                // Shows the label that ConstantValues gives for the raw state code.
                holder.mRecommendState.setText(ConstantValues.getRecommendState(item.recommendState));
            }

            /**
             * Header rows are type 0 and demand rows type 1; getViewTypeCount below must stay at 2
             * to cover both values.
             */
            @Override
            public int getItemViewType(int position) {
                final Demand item = getItem(position);
                return EmptyUtil.isEmpty(item.tag) ? 1 : 0;
            }

            @Override
            public int getViewTypeCount() {
                final int typeCount = 2;
                return typeCount;
            }

            /**
             * Tag "1" gets the demand-group title layout and any other tag gets the contract-group
             * title; onApiEnd creates only tags "1" and "2".
             */
            private View initTitle(Demand item) {
                View view;
                if (item.tag.equals("1")) {
                    view = getLayoutInflater().inflate(R.layout.
                            activity_user_demand_title_item, null);
                } else {
                    view = getLayoutInflater().inflate(R.layout.
                            activity_user_contract_title_item, null);
                }

                return view;
            }

            /**
             * 处理填单流程显隐
             */
            private void exeDemandDisplay(Demand item, Holder holder) {
                // Made visible first; the expanded or collapsed branch below then decides its
                // final state.
                holder.mOperationLayout.setVisibility(View.VISIBLE);
                if (item.displayCheck) {
                    // 展开
                    holder.mOperationLayout.setVisibility(View.VISIBLE);
                    holder.mOperationLayoutDivider.setVisibility(View.VISIBLE);
                    // isHouse is true when there is no house info, so the house block is revealed
                    // only when a house is attached.
                    if (!isHouse(item)) {
                        holder.mHouseLayout.setVisibility(View.VISIBLE);
                        holder.mHouseLayoutDivider.setVisibility(View.VISIBLE);
                    }
                    holder.mDemandDisplay.setImageResource(R.drawable.ic_down_out);
                    holder.mHousedisplay.setImageResource(R.drawable.ic_down_out);
                    // 进一步控制每个按钮显隐
                    initVisibilityOperation(item, holder);
                    // Runs after initVisibilityOperation, which sets buttons from recommendState.
                    // This call can only hide buttons or the whole area, so reversing the two
                    // calls would let the state rules show again what this call hid.
                    initVisibilityOperation2(item, holder);
                } else {
                    // 收起
                    holder.mOperationLayout.setVisibility(View.GONE);
                    holder.mOperationLayoutDivider.setVisibility(View.GONE);
                    if (item.recommendType.equals("1")) {
                        // Collapsing hides the house block only for recommendType "1"; for other
                        // types it stays as initVisibility left it.
                        holder.mHouseLayout.setVisibility(View.GONE);
                        holder.mHouseLayoutDivider.setVisibility(View.GONE);
                    }
                    holder.mDemandDisplay.setImageResource(R.drawable.ic_down);
                    holder.mHousedisplay.setImageResource(R.drawable.ic_down);
                }
            }

            /**
             * 隐藏其余按钮
             */
            private void initVisibilityOperation2(Demand item, Holder holder) {
                // With recommendState "24" and bargainAgentId "0", the whole operation area is
                // hidden when there is no house or when recommendType is "2". Otherwise individual
                // buttons are hidden: records and landlord call without a house, consultant call
                // without agent info, records for type "2" (whose close button is also
                // relabelled), and evaluate once commented. No view is made visible here.
                if (item.recommendState.equals("24") && EmptyUtil.isEmpty(item.houseInfo)
                        && item.bargainAgentId.equals("0")) {
                    holder.mOperationLayout.setVisibility(View.GONE);
                    holder.mOperationLayoutDivider.setVisibility(View.GONE);
                } else if (item.recommendState.equals("24")
                        && item.recommendType.equals("2") && item.bargainAgentId.equals("0")) {
                    holder.mOperationLayout.setVisibility(View.GONE);
                    holder.mOperationLayoutDivider.setVisibility(View.GONE);
                } else {
                    // 没有推荐房源，不显示查看推荐记录
                    if (EmptyUtil.isEmpty(item.houseInfo)) {
                        holder.mRecommendedRecords.setVisibility(View.GONE);
                        holder.mCallLandlord.setVisibility(View.GONE);
                    }
                    // 没有置业顾问
                    if (EmptyUtil.isEmpty(item.agentInfo)) {
                        holder.mCallConsultant.setVisibility(View.GONE);
                    }


                    // 合作
                    if (item.recommendType.equals("2")) {
                        holder.mRecommendedRecords.setVisibility(View.GONE);
                        holder.mCloseDemand.setText("取消预约");
                    }

                    // 已评价则隐藏去评价
                    if (item.hasComment) {
                        holder.mEvaluation.setVisibility(View.GONE);
                    }
                }
            }

            /**
             * 只显示需求单流程，进一步控制显隐
             */
            private void initVisibilityOperation(Demand item, Holder holder) {
                // Every button starts hidden, then recommendState reveals a set. The state whose
                // label is 处理中 shows add-service, both call buttons, records and close. "11" shows
                // close and "13" the rejection reason. "23" shows evaluate, close, consultant call
                // and records, and "24" shows evaluate and records. Any other state leaves every
                // button hidden.
                holder.mAddService.setVisibility(View.GONE);
                holder.mCloseDemand.setVisibility(View.GONE);
                holder.mCallConsultant.setVisibility(View.GONE);
                holder.mCallLandlord.setVisibility(View.GONE);
                holder.mRecommendedRecords.setVisibility(View.GONE);
                holder.mEvaluation.setVisibility(View.GONE);
                holder.mReason.setVisibility(View.GONE);
                if (ConstantValues.getRecommendState(item.recommendState).equals("处理中")) {
                    holder.mAddService.setVisibility(View.VISIBLE);
                    holder.mCallLandlord.setVisibility(View.VISIBLE);
                    holder.mCallConsultant.setVisibility(View.VISIBLE);
                    holder.mRecommendedRecords.setVisibility(View.VISIBLE);
                    holder.mCloseDemand.setVisibility(View.VISIBLE);
                    // 显示关闭
                } else if (item.recommendState.equals("11")) {
                    holder.mCloseDemand.setVisibility(View.VISIBLE);
                    // 显示驳回原因
                } else if (item.recommendState.equals("13")) {
                    holder.mReason.setVisibility(View.VISIBLE);
                    // 显示评价
                } else if (item.recommendState.equals("23")) {
                    holder.mEvaluation.setVisibility(View.VISIBLE);
                    holder.mCloseDemand.setVisibility(View.VISIBLE);
                    holder.mCallConsultant.setVisibility(View.VISIBLE);
                    holder.mRecommendedRecords.setVisibility(View.VISIBLE);
                } else if (item.recommendState.equals("24")) {
                    holder.mEvaluation.setVisibility(View.VISIBLE);
                    holder.mRecommendedRecords.setVisibility(View.VISIBLE);
                }
            }

            /**
             * Toggles the flag on the data item rather than the holder, so the state survives
             * recycling; notifyDataSetChanged rebinds every visible row.
             */
            private void clickDemandDisplay(Demand item, Holder holder) {
                if (!item.displayCheck) {
                    // 展开
                    item.displayCheck = true;
                    notifyDataSetChanged();
                } else {
                    // 收起
                    item.displayCheck = false;
                    notifyDataSetChanged();
                }
            }

            // 查看推荐记录,传需求ID
            private void clickRecommendedRecords(Demand item) {
                // The demand id goes under the key "ss", which RecommendedRecordsActivity must
                // read under the same key.
                Intent intent = new Intent(UserDemandActivity.this,
                        RecommendedRecordsActivity.class);
                intent.putExtra("ss",
                        item.id);
                UserDemandActivity.this.startActivity(intent);
            }

            /**
             * Any type other than "0" is normalised to "1" on the demand before
             * HouseDetailActivity opens with its houseId.
             */
            private void clickHouse(Demand item, Holder holder) {
                // 查看房源详情
                if (item.type.equals("0")) {
                    item.type = "0";
                } else {
                    item.type = "1";
                }
                Intent intent = new Intent(getContext(), HouseDetailActivity.class);
                intent.putExtra("house_id", item.houseId);
                UserDemandActivity.this.startActivity(intent);
            }

            /**
             * A new OnlineLoader is used for each close, so its execute guards apply to that
             * attempt only.
             */
            private void strCloseDemand(Demand demand) {
                OnlineLoader loader = new OnlineLoader(UserDemandActivity.this, demand);
                loader.execute();
            }

            /**
             * Stores the item in mDemand for onCliseDemandClickListener and shows the
             * confirmation. If the user cancels, mDemand stays set until the next close click
             * overwrites it.
             */
            private void clickCloseDemand(Demand item, Holder holder) {
                // 关闭需求的dialog
                mDemand = item;
                mDemandDialog = new UserDemandDialog("确认关闭置业需求",
                        "关闭需求后，乐居通将停止为您此需求的后续服务！", onCliseDemandClickListener);
                mDemandDialog.show();
            }

            /**
             * 显示房源详情
             */
            private void initHouse(Demand demand, House item, Holder holder) {
                // Without a house, only the records button changes here: it is disabled, and the
                // house texts and image are not touched.
                if (EmptyUtil.isEmpty(item)) {
                    holder.mRecommendedRecords.setEnabled(false);
                } else {
                    holder.mRecommendedRecords.setEnabled(true);
                    holder.mHouseTitle.setText(item.title);
                    // 租房
                    if (demand.type.equals("0")) {
                        item.type = "0";
                        try {
                            // Rent prices show as a whole number per month: "3500.6" prints as
                            // 3501元/月 under %.0f rounding. Any parse failure, including a null
                            // price, blanks the text.
                            float price = Float.valueOf(item.quotedPrice);
                            String priceStr = String.format("%.0f", Float.valueOf(price));
                            holder.mHousePrice.setText(priceStr + "元/月");
                        } catch (Exception e) {
                            holder.mHousePrice.setText("");
                        }

                        holder.mHouseTip1.setText(HouseUtil.getTip1(item));
                        holder.mHouseTip2.setText(HouseUtil.getTip2(item));
                        // 买房
                    } else {
                        item.type = "1";
                        try {
                            // Buy prices are shown in units of ten thousand with two decimals:
                            // "1250000" becomes 125.00万元.
                            float price = Float.valueOf(item.quotedPrice) / 10000;
                            String priceStr = String.format("%.2f", Float.valueOf(price));
                            holder.mHousePrice.setText(priceStr + "万元");
                        } catch (Exception e) {
                            holder.mHousePrice.setText("");
                        }

                        holder.mHouseTip1.setText(HouseUtil.getTip1(item));
                        holder.mHouseTip2.setText(HouseUtil.getTip2(item));
                    }
                    ImageLoader.display(item.pictureUrl, holder.mHouseimage);
                }
            }

            /**
             * 流程显隐
             */
            private void initVisibility(Demand item, Holder holder) {
                // Starts from a fully hidden row because holders are reused across items of both
                // recommendTypes. Type "1" then shows the demand block and image. Any other type
                // shows the state label, the divider line and the fold toggle, plus the house
                // block when a house exists.
                holder.mHousedisplay.setVisibility(View.GONE);
                holder.mOperationLayout.setVisibility(View.GONE);
                holder.mHouseDisplayLin.setVisibility(View.GONE);
                holder.mDemandLayout.setVisibility(View.GONE);
                holder.mHouseLayout.setVisibility(View.GONE);
                holder.mHouseimage.setVisibility(View.GONE);
                holder.mHouseimageTitle.setVisibility(View.GONE);
                holder.mHouseRecommendState.setVisibility(View.GONE);
                holder.mHouseRecommendStateLine.setVisibility(View.GONE);
                holder.mOperationLayoutDivider.setVisibility(View.GONE);
                holder.mDemandLayoutDivider.setVisibility(View.GONE);
                holder.mHouseLayoutDivider.setVisibility(View.GONE);

                if (item.recommendType.equals("1")) {
                    holder.mDemandLayout.setVisibility(View.VISIBLE);
                    holder.mHouseimage.setVisibility(View.VISIBLE);
                    holder.mHouseimageTitle.setVisibility(View.VISIBLE);
                    // setPadding takes pixels, so these paddings are not scaled by screen density.
                    holder.mHouseLayout.setPadding(10, 12, 10, 10);
                    holder.mDemandLayoutDivider.setVisibility(View.VISIBLE);
                } else {
                    holder.mHouseRecommendStateLine.setVisibility(View.VISIBLE);
                    holder.mHouseRecommendState.setText(
                            ConstantValues.getRecommendState(item.recommendState));
                    holder.mHouseLayout.setPadding(0, 12, 0, 10);
                    holder.mHouseRecommendState.setVisibility(View.VISIBLE);
                    holder.mHouseDisplayLin.setVisibility(View.VISIBLE);
                    holder.mHousedisplay.setVisibility(View.VISIBLE);
                    if (!isHouse(item)) {
                        holder.mHouseLayout.setVisibility(View.VISIBLE);
                        holder.mHouseLayoutDivider.setVisibility(View.VISIBLE);
                    }
                }
            }

            /**
             * 联系置业顾问
             */
            private void clickCallConsultant(Demand item) {
                // An empty mobile or name is replaced with a fixed fallback on the item's
                // agentInfo itself, so later clicks see the filled-in values. When expanded,
                // initVisibilityOperation2 hides this button when agentInfo is empty.
                if (EmptyUtil.isEmpty(item.agentInfo.mobile)) {
                    item.agentInfo.mobile = "4000000000";
                }
                if (EmptyUtil.isEmpty(item.agentInfo.realName)) {
                    item.agentInfo.realName = "客服专员";
                }
                String title = "联系置业顾问";
                String message = "您是否确认要联系您的置业顾问\n" + item.agentInfo.realName + ":" + item.agentInfo.mobile;
                String phone = item.agentInfo.mobile;
                callPhone(title, message, phone);
            }

            private void clickCallLandlord(Demand item) {
                // Both the landlord's name and mobile are required; otherwise only a toast
                // appears.
                if (EmptyUtil.isEmpty(item.houseInfo.userName) || EmptyUtil.isEmpty(item.houseInfo.mobile)) {
                    Toast.makeText(mContext, "房东暂时未预留信息", Toast.LENGTH_SHORT).show();
                } else {
                    String title = "联系房东";
                    String message = "您是否确认要联系您的房东\n" + item.houseInfo.userName + ":" + item.houseInfo.mobile;
                    String phone = item.houseInfo.mobile;
                    callPhone(title, message, phone);
                }
            }

            /**
             * Asks for confirmation first. OK dismisses the dialog and starts ACTION_DIAL with a
             * tel: URI, which opens the dialer with the number filled in rather than placing the
             * call.
             */
            private void callPhone(final String title, final String message, final String phone) {
                FreeDialog dialog = new FreeDialog(getContext(), R.layout.dialog_call_layout) {
                    @Override
                    protected void onCreate(Bundle savedInstanceState) {
                        super.onCreate(savedInstanceState);
                        TextView mTitle = (TextView) findViewByID(R.id.title);
                        mTitle.setText(title);
                        TextView mMessage = (TextView) findViewByID(R.id.message);
                        mMessage.setText(message);
                        findViewByID(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismiss();
                            }
                        });
                        findViewByID(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismiss();
                                Intent intent = new Intent("android.intent.action.DIAL");
                                intent.setData(Uri.parse("tel:" + phone));
                                UserDemandActivity.this.startActivity(intent);
                            }
                        });
                    }
                };
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }

            //判断是否显示房源信息，判断房源信息是否为null
            private boolean isHouse(Demand item) {
                // True means there is nothing to show: the demand is empty or has no houseInfo.
                // Callers negate it to reveal the house block.
                if (EmptyUtil.isEmpty(item)) {
                    return true;
                }
                return EmptyUtil.isEmpty(item.houseInfo);
            }

            /**
             * Caches a row's views. One holder serves many demands over time, so every bind must
             * set each view it relies on.
             */
            public class Holder {
                TextView mDemandTitle;
                TextView mRecommendState;
                LinearLayout mOperationLayout, mDemandLayout, mHouseLayout;
                AspectRatioImageView mHouseimage;
                TextView mCallConsultant, mEvaluation, mCallLandlord;
                TextView mRecommendedRecords, mCloseDemand, mAddService, mHouseimageTitle, mHouseRecommendState;
                TextView mHouseTip1, mHouseTip2, mHousePrice, mHouseTitle;
                TextView mReason;
                ImageView mHousedisplay;
                ImageView mDemandDisplay;
                View mHouseDisplayLin;
                View mOperationLayoutDivider, mDemandLayoutDivider, mHouseLayoutDivider;
                View mHouseRecommendStateLine;
            }

            /**
             * 填单标题
             */
            private void initDemandTitle(Demand item, Holder holder) {
                // Joins the non-empty parts of the demand into one line that always ends with 一套.
                // The price unit follows type: priceMin "3000", priceMax "5000" and type "0" start
                // the line with 3000-5000元/月, while type "1" uses 万元. A lone priceMin gets no dash
                // or unit, and room "0" is skipped like an empty room.
                StringBuilder sb = new StringBuilder();
                if (!EmptyUtil.isEmpty(item.priceMin)) {
                    sb.append(item.priceMin);
                }
                if (!EmptyUtil.isEmpty(item.priceMax)) {
                    if ("1".equals(item.type)) {
                        sb.append("-" + item.priceMax + "万元");
                    } else {
                        sb.append("-" + item.priceMax + "元/月");
                    }

                }

                if (!EmptyUtil.isEmpty(item.type)) {
                    sb.append(ConstantValues.getdemandTypeStr(item.type));
                }

                if (!EmptyUtil.isEmpty(item.districtName)) {
                    sb.append(item.districtName + "-");
                }

                if (!EmptyUtil.isEmpty(item.businessName)) {
                    sb.append(item.businessName + "-");
                }

                if (!EmptyUtil.isEmpty(item.towards)) {
                    sb.append(ConstantValues.getOrientation(item.towards) + "向-");
                }

                if (!EmptyUtil.isEmpty(item.room) && !item.room.equals("0")) {
                    sb.append(item.room + "居-");
                }

                if (!EmptyUtil.isEmpty(item.areaMin)) {
                    sb.append(item.areaMin + "-");
                }

                if (!EmptyUtil.isEmpty(item.areaMax)) {
                    sb.append(item.areaMax + "平米");
                }
                if (!EmptyUtil.isEmpty(item.propertyType)) {
                    // propertyType must be an integer string; anything else throws
                    // NumberFormatException out of getView.
                    sb.append(ConstantValues.getpropertyTypeStr(Integer.parseInt(item.propertyType)));
                }
                sb.append("一套");
                holder.mDemandTitle.setText(sb.toString());
            }
        }
    }

    /**
     * Tracks paging for the list and relays loader callbacks to ListContent. Every load, first or
     * next, creates a new ListContentLoader, whose constructor makes any earlier loader report
     * itself unavailable.
     */
    private class SearchOptions
            implements ListContentLoader.OnDemandLoadListener {
        /**
         * -1 means the count is unknown; loadNextPage refuses to load until setTotalSize has
         * computed a count from a response.
         */
        private int mPageCount = -1;
        /**
         * Fixed page size; onApiEnd tests separately for a full page of 10.
         */
        private final int mPageSize = 10;
        private int mPageNo = 1;

        private SearchOptions() {

        }

        /**
         * Rounds up to whole pages: 25 gives 3, 20 gives 2 and 0 gives 0. Has-more is true only
         * while the page count exceeds the current page number.
         */
        private void setTotalSize(int size) {
            if (size % mPageSize == 0) {
                mPageCount = (size / mPageSize);
            } else {
                mPageCount = (size / mPageSize) + 1;
            }

            boolean hasMore = mPageCount > mPageNo;
            mListContent.setHasMorePage(hasMore);
        }

        /**
         * Resetting the count blocks load-more until the first page's response arrives.
         */
        private synchronized void loadFirstPage() {
            mPageCount = -1;
            loadPage(1);
        }

        /**
         * mPageNo changes before the request is sent, so a failed request still leaves the page
         * number advanced.
         */
        private synchronized void loadPage(int page) {
            mPageNo = page;
            loadData();
        }

        /**
         * Loads the next page only when a count is known and the current page is below it;
         * otherwise it shows a toast saying everything is loaded.
         */
        private synchronized void loadNextPage() {
            if (mPageCount > 0 && mPageNo < mPageCount) {
                loadPage(mPageNo + 1);
            } else {
                Toast.makeText(UserDemandActivity.this.getApplicationContext(),
                        "已加载完所有记录", Toast.LENGTH_SHORT).show();
            }
        }

        private synchronized void loadData() {
            ListContentLoader loader = new ListContentLoader(this, UserDemandActivity.this);
            // The logged-in user's id is read anew for each request and is the request's only
            // parameter.
            loader.load(mPageSize, mPageNo, mData.getUserData().
                    getLoginUser(true).userId);
        }

        /**
         * Logs any exception and forwards the stage unchanged, as the other two callbacks also do.
         */
        @Override
        public void onDemandLoadShowLoading(int pageSize, int pageNo, ApiResponse<List<Demand>> response, Exception e, SocketApiResponse.SARespFrom from) {
            if (e != null) {
                e.printStackTrace();
            }

            mListContent.onApiLoading(pageSize, pageNo, response, e, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<List<Demand>> response, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from) {
            if (e != null) {
                e.printStackTrace();
            }

            mListContent.onApiProgress(pageSize, pageNo, response,
                    progressInfo, e, from);
        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<List<Demand>> response, Exception e, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s",
                    pageSize, pageNo, from);
            if (e != null) {
                e.printStackTrace();
            }

            // ListContent.onApiEnd treats a null response or entity as a failed load.
            mListContent.onApiEnd(pageSize, pageNo, response, e, from);
        }
    }
}
