/*
 * Shows a paged list of bargain agents, lets the user pick one, submits a bargain-service
 * application for that agent, and hands the agent's name and mobile back to the calling screen. On
 * start, ListContent wires up the list views and SearchOptions asks for page 1. Each page request
 * gets its own ListContentLoader, whose callbacks go through SearchOptions into ListContent, which
 * fills the adapter and feeds the result size back into SearchOptions to decide whether more pages
 * exist. The chosen agent is kept in ListContent.mBargainAgent; submit combines it with the intent
 * extras and runs an ApplyBargainServiceLoader, which shows a modal dialog and offers a retry on
 * network errors. Depending on a flag extra, the application carries either a demand id or a user
 * name and mobile.
 */
package com.quavozo.landlord.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.ApplyBargainServiceApi;
import com.quavozo.landlord.api.impl.BargainSelectPeopleListApi;
import com.quavozo.landlord.api.impl.entity.BargainAgent;
import com.quavozo.landlord.api.impl.entity.SimpleResult;
import com.quavozo.landlord.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.ref.WeakReference;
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
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

//点帮忙砍价时，跳到选择砍价人页面，这里可以选择一个砍价人，进行申请
public class BuyBargainAgentListActivity extends SupportActivity {

    /**
     * Shared singleton; submit uses it only to read the logged-in user's id.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private ListContent mListContent;
    private SearchOptions mSearchOptions;
    private SupportBar mSupportBar;
    private Context mContext;
    private View mOkBtn;//申请按钮

    private String mName;//用户名
    private String mPhone;//手机号
    private String mDemandId;//需求id
    private boolean mIsDemendFlag;//是否是需求页面跳转过来的

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        // ListContent's constructor looks up views, so setContentView has to run first.
        // mListContent and mSearchOptions are both assigned before loadFirstPage, because loader
        // callbacks call into mListContent and onApiEnd calls back into mSearchOptions.
        super.onCreateSupport(savedInstanceState);

        setContentView(R.layout.activity_buy_bargain_agent_list);
        mContext = this;
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("购买砍价师服务-选择砍价师");

        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();
        mSearchOptions.loadFirstPage();

        // The extras are read after the first page load has already started. They are needed only
        // at submit time and when the detail screen is opened.
        mName = getIntent().getStringExtra("extra_apply_service_name");
        mPhone = getIntent().getStringExtra("extra_apply_service_phone");
        mDemandId = getIntent().getStringExtra("extra_buy_service_demand_id");
        String buyServiceFlag = getIntent().getStringExtra("extra_buy_service_flag");
        // Demand mode is on only for this exact flag string. A missing extra or any other value
        // selects name-and-mobile mode.
        if (buyServiceFlag != null && buyServiceFlag.equals("extra_buy_service_flag_demend")) {
            mIsDemendFlag = true;
        } else {
            mIsDemendFlag = false;
        }

        mOkBtn = findViewById(R.id.okBtn);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    //提交砍价服务申请
    private void submit() {
        //验证数据的有效性
        if (mIsDemendFlag) {
            // Each mode checks only the fields it will send: the demand id in demand mode, the
            // name and mobile otherwise. A failed check shows a toast and sends nothing.
            if (mDemandId == null) {
                Toast.makeText(mContext, "需求的id为空", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            if (mName == null || mPhone == null) {
                Toast.makeText(mContext, "用户的姓名或手机号为空", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Name and mobile are copied even in demand mode. startAssestApi decides which of the
        // fields actually go into the request.
        ApplyBargainAgent applyBargainAgent = new ApplyBargainAgent();
        applyBargainAgent.userName = mName;
        applyBargainAgent.mobile = mPhone;
        // mBargainAgent is set by a row's select button and cleared when that button is tapped
        // again, so null here means no agent is currently chosen.
        if (mListContent.mBargainAgent == null) {
            Toast.makeText(mContext, "请选择砍价师", Toast.LENGTH_SHORT).show();
        } else {
            applyBargainAgent.demandId = mDemandId;
            applyBargainAgent.bargainAgentId = mListContent.mBargainAgent.bargainAgentId;
            applyBargainAgent.userId = mData.getUserData().getLoginUser(true).userId;
            // Each tap builds a fresh loader. execute opens the progress dialog, and the dialog's
            // onCreate is what starts the request.
            new ApplyBargainServiceLoader(this, applyBargainAgent).execute();
        }
    }

    //申请砍价服务成功后关闭该页面
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The detail screen is started from startInfo with request code 0. When it reports
        // RESULT_OK with data, the same intent is forwarded to this screen's caller and this
        // screen closes as well. Any other result leaves the list open.
        if (resultCode == Activity.RESULT_OK && data != null) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //一个砍价的提交内容类
    private class ApplyBargainAgent {
        public String userName;//用户名
        public String mobile;//手机号码
        public String bargainAgentId;//砍价师id
        public String userId;//用户id
        public String demandId;//需求id
    }

    /**
     * Runs one application request behind a modal dialog. mIsLoading and mIsLoadSuccess, read and
     * written under synchronized(this), form a small state machine: idle, loading, then ended as
     * success or failure. The activity and dialog views are held through weak references.
     */
    private static class ApplyBargainServiceLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available {
        private WeakReference<BuyBargainAgentListActivity> mActivityRef;
        private ApplyBargainAgent mApplyBargainAgent;

        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        private boolean mIsLoading;
        private boolean mIsLoadSuccess;

        public ApplyBargainServiceLoader(BuyBargainAgentListActivity activity, ApplyBargainAgent applyBargainAgent) {
            // Converts the selected agent and the applicant data into one request; the activity
            // reference is weak, so a pending callback does not keep the screen alive.
            setFlagShow(7);
            mActivityRef = new WeakReference<BuyBargainAgentListActivity>(activity);
            mApplyBargainAgent = applyBargainAgent;
        }

        private BuyBargainAgentListActivity getBuyBargainAgentListActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Throws IllegalAccessError while a request is still in progress and does nothing once a
         * load has ended successfully. Otherwise it marks the loader as loading and opens the
         * dialog.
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
         * Closes the current load, throwing if none is in progress. The dialog reference and the
         * view references are cleared under the lock, which makes isAvailable return false from
         * then on. The dismiss happens outside the lock.
         */
        private void notifyLoadEnd(boolean isSuccess) {
            Dialog dialog;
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
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        /**
         * The request does not start here. FreeDialog.onCreate runs when show() creates the
         * dialog, looks up the views, keeps weak references to them, and then calls
         * startAssestApi.
         */
        private void load() {
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    final TextView dialogText = findViewByID(R.id.text);
                    dialogText.setText("提示");

                    final TextView title = findViewByID(R.id.title);
                    title.setText("申请砍价服务");

                    final View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    final View dialogBtnRetry = findViewByID(R.id.btnOk);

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
            // Back presses and outside touches cannot close the dialog. Only the cancel button
            // calls cancel(), which reaches the OnCancelListener and ends the load as failed.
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
         * Hides the retry button while the request runs; onShowEnd shows it again on a network
         * error. The user id and agent id are always sent. The demand id is sent in demand mode;
         * otherwise the name and mobile are sent. If the activity is already gone, no request is
         * sent.
         */
        private void startAssestApi() {
            mDialogBtnRetry.get().setVisibility(View.GONE);

            final BuyBargainAgentListActivity act = getBuyBargainAgentListActivity();
            if (act != null) {
                ApplyBargainServiceApi api = new ApplyBargainServiceApi(this);
                api.setUserId(mApplyBargainAgent.userId);
                api.setBargainAgentId(mApplyBargainAgent.bargainAgentId);

                if (act.mIsDemendFlag){
                    api.setDemandId(mApplyBargainAgent.demandId);
                }else {
                    api.setUserName(mApplyBargainAgent.userName);
                    api.setMobile(mApplyBargainAgent.mobile);
                }
                api.execute(this);
            }
        }

        @Override
        public boolean isAvailable() {
            // Becomes false when the activity is gone or unavailable, and also after notifyLoadEnd
            // has cleared mDialog.
            final BuyBargainAgentListActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> result, Exception e, SocketApiResponse.SARespFrom from) {
            // On a network exception the load stays in progress and the dialog stays open, showing
            // an error message and the retry button, which calls startAssestApi again.
            if (ExceptionUtil.isNetworkException(e)) {
                final TextView textView = mDialogText.get();
                final View btnRetry = mDialogBtnRetry.get();

                if (textView != null && btnRetry != null) {
                    textView.setText("网络错误\n解决问题后点击重试");
                    btnRetry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                final BuyBargainAgentListActivity act = getBuyBargainAgentListActivity();
                if (act != null) {
                    ApiResponse.Entity<SimpleResult> entity = null;
                    if (result != null) {
                        entity = result.getEntity();
                    }
                    // A non-null entity counts as success. The result intent carries the name and
                    // mobile of the agent currently selected in ListContent, and the activity
                    // finishes.
                    if (entity != null) {
                        Intent intent = new Intent();
                        intent.putExtra("extra_buy_bargain_agent_name", act.mListContent.mBargainAgent.name);
                        intent.putExtra("extra_buy_bargain_agent_phone", act.mListContent.mBargainAgent.mobile);
                        act.setResult(Activity.RESULT_OK, intent);
                        act.finish();
                        Toast.makeText(act, "申请成功！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(act, "申请失败！", Toast.LENGTH_SHORT).show();
                    }
                    // The ended-successfully flag depends only on whether an exception was passed,
                    // not on whether an entity came back. Once it is true, a later execute on this
                    // loader returns without doing anything.
                    notifyLoadEnd(e == null);
                }
            }
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> result, Exception e, SocketApiResponse.SARespFrom from) {
            final TextView textView = mDialogText.get();
            if (textView != null) {
                textView.setText("正在申请砍价服务...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> result, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from) {
            final TextView textView = mDialogText.get();
            if (textView != null) {
                // The percentage is appended only above zero. At 0 the text stays as set by
                // onShowLoading.
                float ps = progressInfo.getProgressPercent();
                if (ps > 0) {
                    textView.setText("正在申请砍价服务..." + ps + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }
    }

    ////初始化数据的类
    private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<List<BargainAgent>> implements Available {
        /**
         * Fetches a single page of agents and passes every UI event, together with its page size
         * and number, to a weakly held listener.
         */
        private WeakReference<ListContentLoader.OnHouseListLoadListener> mListenerRef;
        private WeakReference<BuyBargainAgentListActivity> mActivityRef;
        private int mPageSize = -1;
        private int mPageNo = -1;
        private boolean mHasExecute;
        /**
         * mLoadTag is static, so it is shared by all loaders. Each constructor overwrites it with
         * the new loader's own private tag, so only the most recently constructed loader passes
         * isAvailable. For example, a pull-to-refresh started while page 2 is still loading makes
         * the page-2 loader report false.
         */
        private final Object mLoadTagPrivate = new Object();
        private static Object mLoadTag;

        public ListContentLoader(ListContentLoader.OnHouseListLoadListener listener, BuyBargainAgentListActivity activity) {
            setFlagShow(7);
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<ListContentLoader.OnHouseListLoadListener>(listener);
            mActivityRef = new WeakReference<BuyBargainAgentListActivity>(activity);
        }

        @Override
        public boolean isAvailable() {
            if (mLoadTag == mLoadTagPrivate) {
                BuyBargainAgentListActivity activity = mActivityRef.get();
                return activity != null && activity.isAvailable() && mListenerRef.get() != null;
            }
            return false;
        }

        /**
         * A loader can run only once; a second call throws IllegalAccessError. The page number is
         * sent as the start value and the page size as rows, both as strings. Both values are kept
         * so every callback can report which page it belongs to.
         */
        public void load(int pageSize, int pageNo) {
            if (mHasExecute) {
                throw new IllegalAccessError("ListContentLoader 已经执行过");
            }
            mHasExecute = true;
            mPageSize = pageSize;
            mPageNo = pageNo;
            BargainSelectPeopleListApi api = new BargainSelectPeopleListApi(this);
            api.setStart(String.valueOf(mPageNo));
            api.setRows(String.valueOf(mPageSize));
            api.execute(this);
        }

        @Override
        protected void onShowLoading(ApiResponse<List<BargainAgent>> result, Exception e, SocketApiResponse.SARespFrom from) {
            // Passes along pageNo so the listener can tell a first-page load from a load-more.
            ListContentLoader.OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo, result, e, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<List<BargainAgent>> result, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from) {
            ListContentLoader.OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, result, progressInfo, e, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<List<BargainAgent>> result, Exception e, SocketApiResponse.SARespFrom from) {
            ListContentLoader.OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, result, e, from);
            }
        }

        public interface OnHouseListLoadListener {
            public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<List<BargainAgent>> result, Exception e, SocketApiResponse.SARespFrom from);

            public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<List<BargainAgent>> result, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from);

            public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<List<BargainAgent>> result, Exception e, SocketApiResponse.SARespFrom from);
        }
    }

    //该页面的主体内容类
    private class ListContent implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

        /**
         * Tip bar shown above the list during loads. It is slid in and out with the two animations
         * below.
         */
        private TextView mSupportBarRefreshTip;
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;
        private FrameLayout mListContent;
        private ListContentAdapter mAdapter;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        private SwipeAdapter<Adapter> mSwipeAdapter;

        private BargainAgent mBargainAgent;//记录所选的砍价师

        /**
         * Runs inside the activity after setContentView, because it looks up views from the loaded
         * layout.
         */
        public ListContent() {
            mSupportBarRefreshTip = findViewByID(R.id.supportBarRefreshTip);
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

                // The tip stays VISIBLE until the hide animation finishes. ensureRefreshTipHiding
                // relies on that to avoid starting the hide twice.
                @Override
                public void onAnimationEnd(Animation animation) {
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            mListContent = findViewByID(R.id.listContent);
            mRefreshLayout = findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);
            mList = findViewByID(mRefreshLayout, R.id.listView);
            mAdapter = new ListContentAdapter(mContext);
            // The swipe adapter wraps mAdapter and reports load-more requests to this class. The
            // list view itself is given mAdapter, and getView forwards each position to the swipe
            // adapter.
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            mList.setAdapter(mAdapter);
        }

        public void onApiLoading(int pageSize, int pageNo, ApiResponse<List<BargainAgent>> result, Exception e, SocketApiResponse.SARespFrom from) {
            // Page numbers above 1 mean a load-more, so the tip wording changes.
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多信息...");
            } else {
                mSupportBarRefreshTip.setText("正在加载信息...");
            }
            ensureRefreshTipShowing();
        }

        public void onApiProgress(int pageSize, int pageNo, ApiResponse<List<BargainAgent>> result, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from) {
            // Request progress is mapped into 0–50 and response progress into 50–100. For example,
            // 60% of the request shows as 30, and 60% of the response shows as 80. Any other
            // origin throws, and the cast requires a SocketApiProgressInfo.
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
            int progress = (int) pi.getProgressPercent();
            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                progress /= 2;
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                progress = progress / 2 + 50;
            } else {
                throw new IllegalAccessError("error progress from " + pi.getFrom());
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

        public void onApiEnd(int pageSize, int pageNo, ApiResponse<List<BargainAgent>> result, Exception e, SocketApiResponse.SARespFrom from) {
            // The spinner, the load-more flag and the tip are reset before the result is examined,
            // so they are cleared on success and failure alike.
            mSupportBarRefreshTip.setText("加载结束");
            mRefreshLayout.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            ensureRefreshTipHiding();
            List<BargainAgent> page = null;
            if (result != null && result.getEntity() != null) {
                page = (List<BargainAgent>) result.getEntity().result;
            }
            try {
                if (page != null) {
                    // A full page of 10 is treated as a sign that more pages exist.
                    // setTotalSize(Integer.MAX_VALUE) gives 214748365 pages, so hasMore is true. A
                    // short page of 7 gives 1 page, so there is no next page after page 1. An
                    // empty page gives 0 pages.
                    if (page.size() == 10) {
                        mSearchOptions.setTotalSize(Integer.MAX_VALUE);
                    } else {
                        mSearchOptions.setTotalSize(page.size());
                    }
                    // Page 1, whether from startup or a refresh, replaces the list; later pages
                    // are appended.
                    if (pageNo <= 1) {
                        mAdapter.clear();
                    }
                    List<BargainAgent> items = page;
                    int count = 0;
                    if (items != null) {
                        count = items.size();
                    }
                    if (count > 0) {
                        mAdapter.addAll(items);
                        Toast.makeText(getContext(), "成功加载" + count + "条记录", Toast.LENGTH_LONG).show();
                    } else {
                        // An empty result gets a different toast for a load-more than for the
                        // first page.
                        if (pageNo > 1) {
                            Toast.makeText(getContext(), "没有找到更多记录", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getContext(), "没有找到记录", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(getContext(), "列表加载失败", Toast.LENGTH_LONG).show();
                }
            } catch (Exception error) {
                error.printStackTrace();
                Toast.makeText(getContext(), "列表加载失败", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onLoadMore() {
            // Shows the tip right away; the actual request goes through SearchOptions, which may
            // refuse it if no next page is known.
            mSupportBarRefreshTip.setText("正在加载更多信息");
            ensureRefreshTipShowing();
            mSearchOptions.loadNextPage();
        }

        private void ensureRefreshTipShowing() {
            // Starts the slide-in only if the tip is hidden and the show animation is not already
            // attached, so repeated progress callbacks do not restart it.
            if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
            }
        }

        private void ensureRefreshTipHiding() {
            // Starts the slide-out only if the tip is visible and not already hiding. The hide
            // animation's listener sets it to GONE when it ends.
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
            }
        }

        @Override
        public void onRefresh() {
            // Pull-to-refresh goes back to page 1. onApiEnd then clears the adapter before adding
            // the new rows.
            mSupportBarRefreshTip.setText("正在加载信息");
            ensureRefreshTipShowing();
            mSearchOptions.loadFirstPage();
        }

        @Override
        public void onDrag(float percentX, float percentY) {
            // Called while the user drags; onDragCancelled hides the tip again if the drag does
            // not turn into a refresh.
            mSupportBarRefreshTip.setText("下拉刷新");
            ensureRefreshTipShowing();
        }

        @Override
        public void onDragCancelled() {
            ensureRefreshTipHiding();
        }

        //初始化砍价师列表的视图适配器
        private class ListContentAdapter extends ArrayAdapterSupport<BargainAgent> {

            public ListContentAdapter(Context context) {
                // The resource id is 0 because getView inflates its own row layout.
                super(context, 0);
            }

            @SuppressLint("InflateParams")
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The swipe adapter sees each position before the row is bound.
                mSwipeAdapter.getViewSwipe(position, convertView, parent);
                final BargainAgent item = getItem(position);
                ViewHolder holder;
                // Standard holder pattern: a new row inflates the layout and stores its looked-up
                // views in the tag, and a recycled row reads them back.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.buy_bargain_select_people_listview_item, null);
                    holder.mImage = findViewByID(convertView, R.id.image);
                    holder.mGoldImage = findViewByID(convertView, R.id.goldImage);
                    holder.mName = findViewByID(convertView, R.id.name);
                    holder.mContent1 = findViewByID(convertView, R.id.content1);
                    holder.mContent2 = findViewByID(convertView, R.id.content2);
                    holder.mMoreInfo = findViewByID(convertView, R.id.moreInfo);
                    holder.mRatingBar = findViewByID(convertView, R.id.ratingBar);
                    holder.mOkBtn = findViewByID(convertView, R.id.okBtn);
                    holder.mItem = findViewByID(convertView, R.id.listview_item);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                //加载数据
                ImageLoader.display(item.imgSrc, holder.mImage);
                holder.mName.setText(item.name);
                getContent1(holder, item);
                getContent2(holder, item);
                getStarsLevel(holder, item);
                getIsGold(holder, item);
                getIsChecked(holder, item);

                // Listeners are attached again on every bind so they capture the current item
                // rather than the one the recycled row showed before.
                holder.mOkBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Single selection: tapping the chosen agent again clears the choice.
                        // Tapping another agent unchecks the previous one, unless EmptyUtil
                        // reports it empty, and records the new one for submit.
                        if (item.isChecked) {
                            item.isChecked = false;
                            mBargainAgent = null;
                        } else {
                            if (!EmptyUtil.isEmpty(mBargainAgent)) {
                                mBargainAgent.isChecked = false;
                            }
                            item.isChecked = true;
                            mBargainAgent = item;
                        }
                        // Redraws all visible rows so getIsChecked refreshes each button,
                        // including the one that was just unchecked.
                        mAdapter.notifyDataSetChanged();
                    }
                });

                holder.mMoreInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startInfo(item);
                    }
                });

                holder.mItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startInfo(item);
                    }
                });

                return convertView;
            }

            //点查看详情或listView的item时，跳转到查看详情页面
            private void startInfo(BargainAgent item) {
                // Passes the agent id plus the applicant data and the mode flag, so the detail
                // screen can submit the same application. The flag extra is added only in demand
                // mode, matching how onCreateSupport reads it.
                Intent intent = new Intent(BuyBargainAgentListActivity.this, BuyBargainAgentInfoActivity.class);
                intent.putExtra("extra_buy_bargain_agent_id", item.bargainAgentId);
                //将申请时的数据通过数据透传保存下来
                intent.putExtra("extra_apply_service_name", mName);
                intent.putExtra("extra_apply_service_phone", mPhone);
                intent.putExtra("extra_buy_service_demand_id",mDemandId);
                if (mIsDemendFlag){
                    intent.putExtra("extra_buy_service_flag","extra_buy_service_flag_demend");
                }
                startActivityForResult(intent, 0);
            }

            //设置擅长业务的内容
            private void getContent1(ViewHolder holder, BargainAgent item) {
                // A grey label followed by a darker value. A null skill leaves only the label.
                String content = "<font color='#999999'>擅长业务：</font>";
                if (item.skill != null) {
                    content += "<font color='#666666'>" + item.skill + "</font>";
                }

                holder.mContent1.setText(Html.fromHtml(content));
            }

            //设置年龄和从业情况
            private void getContent2(ViewHolder holder, BargainAgent item) {
                // For age "35" and experience "8", the text reads 年龄：35 then two full-width spaces
                // and 从业：8年. A null field keeps only its label.
                String age = "<font color='#999999'>年龄：</font>";
                String experience = "<font color='#999999'>\u3000\u3000从业：</font>";

                if (item.age != null) {
                    age += "<font color='#666666'>" + item.age + "</font>";
                }
                if (item.experience != null) {
                    experience += "<font color='#666666'>" + item.experience + "年</font>";
                }

                holder.mContent2.setText(Html.fromHtml(age + experience));
            }

            //设置星级评价
            private void getStarsLevel(ViewHolder holder, BargainAgent item) {
                if (item.starsLevel != null) {
                    // Float.parseFloat throws NumberFormatException for text that is not a number.
                    // A null level leaves the rating bar unchanged.
                    holder.mRatingBar.setRating(Float.parseFloat(item.starsLevel));
                }
            }

            //设置金牌图标的显示
            private void getIsGold(ViewHolder holder, BargainAgent item) {
                // "0" hides the gold badge; any other value shows it.
                if (item.isGold.equals("0")) {
                    holder.mGoldImage.setVisibility(View.GONE);
                } else {
                    holder.mGoldImage.setVisibility(View.VISIBLE);
                }
            }

            //设置是否选择该砍价师
            private void getIsChecked(ViewHolder holder, BargainAgent item) {
                // Checked rows get the filled background with white "已选" text. Unchecked rows get
                // the normal background with theme-colored "选择" text.
                if (item.isChecked) {
                    holder.mOkBtn.setBackgroundResource(R.drawable.radio_btn_2_checked);
                    holder.mOkBtn.setTextColor(getContext().getResources().getColor(R.color.white));
                    holder.mOkBtn.setText("已选");
                } else {
                    holder.mOkBtn.setBackgroundResource(R.drawable.radio_btn_2_normal);
                    holder.mOkBtn.setTextColor(getContext().getResources().getColor(R.color.color_theme));
                    holder.mOkBtn.setText("选择");
                }
            }

            //每个listView中item子视图的内容
            class ViewHolder {
                private ImageView mImage;
                private ImageView mGoldImage;
                private TextView mName;
                private TextView mContent1;
                private TextView mContent2;
                private TextView mMoreInfo;
                private RatingBar mRatingBar;
                private TextView mOkBtn;
                private View mItem;
            }
        }
    }

    //搜素选项，这里主要是根据分页查询。该页面的数据加载这里只有分页
    private class SearchOptions implements ListContentLoader.OnHouseListLoadListener {
        /**
         * A page count of -1 means it is not known yet; it is set only by setTotalSize after a
         * page arrives.
         */
        private int mPageCount = -1;
        private final int mPageSize = 10;//每页显示的个数
        private int mPageNo = 1;//当前的页数

        private void setTotalSize(int totalCount) {
            // Ceiling division by the page size of 10: 7 gives 1 and 20 gives 2. hasNextPage is
            // true only when the count is greater than the current page number.
            if (totalCount % mPageSize == 0) {
                mPageCount = totalCount / mPageSize;
            } else {
                mPageCount = totalCount / mPageSize + 1;
            }
            boolean hasNextPage = mPageCount > mPageNo;
            mListContent.setHasMorePage(hasNextPage);
        }

        /**
         * Resetting the count makes loadNextPage refuse until page 1 has come back.
         */
        private synchronized void loadFirstPage() {
            mPageCount = -1;//首先将页数设为-1
            loadPage(1);//加载第一页
        }

        private synchronized void loadPage(int pageNo) {
            mPageNo = pageNo;
            loadData();
        }

        private synchronized void loadNextPage() {
            // Before the first result the count is -1, and at the last page mPageNo equals the
            // count. In both cases only a toast is shown and nothing is requested.
            if (mPageCount > 0 && mPageNo < mPageCount) {
                loadPage(mPageNo + 1);
            } else {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo, mPageSize);
                Toast.makeText(getApplicationContext(), "已加载完所有记录", Toast.LENGTH_SHORT).show();
            }
        }

        private synchronized void loadData() {
            // Each request uses a new single-use loader. Constructing it makes any older loader
            // still in flight report itself unavailable.
            ListContentLoader loader = new ListContentLoader(this, BuyBargainAgentListActivity.this);
            loader.load(mPageSize, mPageNo);
        }

        @Override
        public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<List<BargainAgent>> result, Exception e, SocketApiResponse.SARespFrom from) {
            // Logs the event and its exception, if any, and then forwards it unchanged to
            // ListContent; the two other callbacks below do the same.
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiLoading(pageSize, pageNo, result, e, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<List<BargainAgent>> result, ProgressInfo progressInfo, Exception e, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiProgress(pageSize, pageNo, result, progressInfo, e, from);
        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<List<BargainAgent>> result, Exception e, SocketApiResponse.SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiEnd(pageSize, pageNo, result, e, from);
        }
    }
}
