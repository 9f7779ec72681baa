/*
 * Shows one bargain agent's details, pages through that agent's comments, and lets the user apply
 * for the agent's service. onCreateSupport reads the intent extras and starts
 * BargainAgentInfoLoader, which shows a modal dialog, fetches the agent, fills the header through
 * BuyBargainAgentInfoView.putValues, and then calls ListContent.load for the first comment page.
 * Further pages come from onLoadMore, and only while the previous page was full. The select button
 * runs submit, which starts ApplyBargainServiceLoader; on success it returns the loaded agent's
 * name and phone as the activity result and finishes. Each loader holds the activity through a
 * WeakReference and reads or writes its fields directly.
 */
package com.quavozo.landlord.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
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
import com.quavozo.landlord.api.impl.BargainAgentCommentListApi;
import com.quavozo.landlord.api.impl.BargainAgentInfoApi;
import com.quavozo.landlord.api.impl.entity.BargainAgent;
import com.quavozo.landlord.api.impl.entity.BargainAgentComment;
import com.quavozo.landlord.api.impl.entity.SimpleResult;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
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

public class BuyBargainAgentInfoActivity extends SupportActivity {
    private SupportBar mSupportBar;
    private ListContent mListContent;

    /**
     * The shared data singleton; submit reads the logged-in user's id from it.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private BuyBargainAgentInfoView mBuyBargainAgentInfoView;
    /**
     * Set only by putValues from a non-null response. ApplyBargainServiceLoader reads it on
     * success to fill the result intent.
     */
    private BargainAgent mBargainAgent;
    private String mName;
    private String mPhone;
    private String mDemandId;
    /**
     * Selects the application mode: true sends the demand id, false sends the user's name and
     * phone. Both submit and ApplyBargainServiceLoader.startAssestApi check it.
     */
    private boolean mIsDemendFlag;
    /**
     * Read by both the detail loader and the comment loader, so it must stay unchanged while
     * requests are pending.
     */
    private String mBargainAgentId;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_buy_bargain_agent_info);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("购买砍价师服务-砍价师详情");


        mName = getIntent().getStringExtra("extra_apply_service_name");
        mPhone = getIntent().getStringExtra("extra_apply_service_phone");
        mDemandId = getIntent().getStringExtra("extra_buy_service_demand_id");
        String demandFlag = getIntent().getStringExtra("extra_buy_service_flag");
        // The null check comes before equals. A missing extra, or any other value, leaves the flag
        // false.
        if(demandFlag != null && demandFlag.equals("extra_buy_service_flag_demend")){
            mIsDemendFlag = true;
        } else {
            mIsDemendFlag = false;
        }

        mBargainAgentId = getIntent().getStringExtra("extra_buy_bargain_agent_id");
        // The loader starts before the header and list helpers are built. Its onShowEnd reads
        // mBuyBargainAgentInfoView and mListContent, so both must be assigned before the response
        // is delivered.
        new BargainAgentInfoLoader(this, mBargainAgentId).execute();

        mBuyBargainAgentInfoView = new BuyBargainAgentInfoView();

        mListContent = new ListContent();
    }

    /**
     * Looks up the header views once, in its constructor. It therefore must be created after
     * setContentView, or findViewByID has nothing to search.
     */
    private class BuyBargainAgentInfoView {
        private ImageView mImage;
        private TextView mName;
        private TextView mContent1;
        private TextView mContent2;

        private RatingBar mRatingBar;
        private ImageView mGoldImage;
        private View mOkBtn;
        private TextView mOkBtnText;
        private TextView mMoreInfoText;

        private TextView mNativePlace;
        private TextView mFamiliarBusiness;
        private TextView mEnounceTitle;
        private TextView mEnounceContent;

        private TextView mCommentCount;

        public BuyBargainAgentInfoView() {
            this.mImage = (ImageView) findViewByID(R.id.image);
            this.mGoldImage = (ImageView) findViewByID(R.id.goldImage);
            this.mName = (TextView) findViewByID(R.id.name);
            this.mContent1 = (TextView) findViewByID(R.id.content1);
            this.mContent2 = (TextView) findViewByID(R.id.content2);

            this.mRatingBar = (RatingBar) findViewByID(R.id.ratingBar);
            this.mOkBtn = findViewByID(R.id.okBtn);
            this.mOkBtnText = (TextView) findViewByID(mOkBtn, R.id.okBtnText);
            this.mMoreInfoText = (TextView) findViewByID(R.id.moreInfo);

            this.mNativePlace = (TextView) findViewByID(R.id.nativePlace);
            this.mFamiliarBusiness = (TextView) findViewByID(R.id.familiarBusiness);
            this.mEnounceTitle = (TextView) findViewByID(R.id.enounceTitle);
            this.mEnounceContent = (TextView) findViewByID(R.id.enounceContent);

            this.mCommentCount = (TextView) findViewByID(R.id.commentCount);

            // The more-info text closes the screen without setting a result.
            mMoreInfoText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            this.mOkBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submit();
                }
            });
        }

        /**
         * Validates only what the current mode sends: the demand id in demand mode, otherwise both
         * name and phone. A null value stops the request with a toast.
         */
        private void submit() {
            if(mIsDemendFlag){
                if(mDemandId == null){
                    Toast.makeText(getContext(), "需求的id为空", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                // The qualified name is needed because this inner class declares its own mName, a
                // TextView, which shadows the activity's String.
                if(BuyBargainAgentInfoActivity.this.mName == null || mPhone == null){
                    Toast.makeText(getContext(), "用户的姓名或手机号为空", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // All fields are copied whatever the mode. ApplyBargainServiceLoader decides later
            // which of them go into the request.
            ApplyBargainAgent apply = new ApplyBargainAgent();
            apply.userName = BuyBargainAgentInfoActivity.this.mName;
            apply.mobile = mPhone;
            apply.bargainAgentId = mBargainAgentId;
            apply.demandId = mDemandId;
            apply.userId = mData.getUserData().getLoginUser(true).userId;
            // Each tap builds a new loader, so each tap shows its own dialog. The once-only guards
            // apply per instance, not across taps.
            new ApplyBargainServiceLoader(BuyBargainAgentInfoActivity.this, apply).execute();
        }

        /**
         * A null item leaves every view and mBargainAgent unchanged. Otherwise the item is stored
         * first, so a later successful application can return its name and phone.
         */
        private void putValues(BargainAgent item) {
            if (item != null) {
                mBargainAgent = item;
                ImageLoader.display(item.imgSrc, mImage);
                mName.setText(item.name);

                getContent1(item);
                getContent2(item);

                getStarsLevel(item);
                getIsGold(item);
                getIsChecked(item);

                mNativePlace.setText(item.nativePlace);
                mFamiliarBusiness.setText(item.familiarBusiness);
                mEnounceTitle.setText(item.enounceTitle);
                mEnounceContent.setText(item.enounceContent);

                // The count is concatenated as is, so a null commentCount shows the text null
                // inside the parentheses.
                mCommentCount.setText("所有评论：(" + item.commentCount + ")");
            }
        }

        /**
         * Builds HTML with a grey label and a darker value and renders it with Html.fromHtml. When
         * skill is null, only the label is shown. The skill text is inserted as is, so any markup
         * in it is interpreted.
         */
        private void getContent1(BargainAgent item) {
            String texts = "<font color='#999999'>擅长业务：</font>";

            if(item.skill != null){
                texts = texts + "<font color='#666666'>" + item.skill + "</font>";
            }

            mContent1.setText(Html.fromHtml(texts));
        }

        private void getContent2(BargainAgent item) {
            String texts1 = "<font color='#999999'>年龄：</font>";
            // The leading full-width spaces separate this label from the age, because both pieces
            // end up in the same TextView.
            String texts2 = "<font color='#999999'>　　从业：</font>";

            if(item.age != null){
                texts1 = texts1 + "<font color='#666666'>" + item.age + "</font>";
            }
            if(item.experience != null){
                // The experience value gets a year suffix, so "5" is shown as 5 followed by that
                // character.
                texts2 = texts2 + "<font color='#666666'>" + item.experience + "年</font>";
            }

            mContent2.setText(Html.fromHtml(texts1 + texts2));
        }

        private void getStarsLevel(BargainAgent item) {
            if(item.starsLevel != null){
                // The rating comes from a string, so "3.5" gives 3.5 stars. A null value keeps the
                // bar's current rating.
                mRatingBar.setRating(Float.parseFloat(item.starsLevel));
            }
        }

        private void getIsGold(BargainAgent item) {
            // The badge is hidden only for the exact string "0". Any other value shows it.
            if (item.isGold.equals("0")) {
                mGoldImage.setVisibility(View.GONE);
            } else {
                mGoldImage.setVisibility(View.VISIBLE);
            }
        }

        private void getIsChecked(BargainAgent item) {
            // Switches both the button background and its label between the chosen and unchosen
            // states.
            if (item.isChecked == true) {
                mOkBtn.setBackgroundResource(R.drawable.radio_btn_2_checked);
                mOkBtnText.setText("已选");
            } else {
                mOkBtn.setBackgroundResource(R.drawable.radio_btn_2_normal);
                mOkBtnText.setText("选择");
            }
        }

    }

    /**
     * Holds the comment paging state. mPage starts at 1 and moves forward once per accepted
     * onLoadMore. mHasNextPage starts false and is set only by
     * BargainAgentCommentListLoader.onShowEnd after each page arrives.
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener {
        private ListView mList;
        private ListContentAdapter mAdapter;
        private boolean mHasNextPage;

        private int mPageSize = 10;
        private int mPage = 1;

        private SwipeAdapter<Adapter> mSwipeAdapter;

        public ListContent() {
            this.mList = (ListView) findViewByID(R.id.listView);
            this.mAdapter = new ListContentAdapter(getContext());
            this.mSwipeAdapter = new SwipeAdapter<Adapter>();

            this.mSwipeAdapter.setAdapter(mAdapter);
            this.mSwipeAdapter.setOnLoadMoreListener(this);
            // The ListView gets the plain adapter. The swipe adapter wraps the same adapter; it
            // sees rows through getViewSwipe in getView and gets its loading state from the
            // comment loader.
            this.mList.setAdapter(mAdapter);
        }

        /**
         * Each call creates a fresh loader for the current mPage, so every page is a separate
         * request with its own state.
         */
        public void load() {
            new BargainAgentCommentListLoader(BuyBargainAgentInfoActivity.this, mPage).execute();
        }

        @Override
        public void onLoadMore() {
            // The flag is cleared before the page number moves. Repeated load-more calls while a
            // request is pending are ignored until the response sets the flag again.
            if (mHasNextPage) {
                mHasNextPage = false;
                mPage++;
                load();
            }
        }

        private class ListContentAdapter extends ArrayAdapterSupport<BargainAgentComment> {
            public ListContentAdapter(Context context) {
                super(context, 0);
            }

            class ViewHolder {
                private TextView mUserName;
                private TextView mContent;
                private TextView mTime;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Every requested position is reported to the swipe adapter before the row is
                // bound. Its return value is not used, so the row shown is always the one built
                // below.
                mSwipeAdapter.getViewSwipe(position, convertView, parent);

                BargainAgentComment item = getItem(position);

                ViewHolder holder = null;

                // View holder pattern: a new row inflates the layout and caches its three
                // TextViews in the tag; a recycled row reuses them.
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.bargain_agent_comment_listview_item, null);
                    holder.mUserName = (TextView) findViewByID(convertView, R.id.userName);
                    holder.mContent = (TextView) findViewByID(convertView, R.id.content);
                    holder.mTime = (TextView) findViewByID(convertView, R.id.time);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // A comment field that is null is skipped, so that TextView keeps whatever the
                // recycled row last showed.
                if (item != null) {
                    getUserName(holder, item);
                    getContent(holder, item);
                    getTime(holder, item);
                }

                return convertView;
            }

            /**
             * Joins the user name and a masked phone with a comma. For example, 13812345678
             * becomes 138****5678: the first three and last four characters are kept and positions
             * 3 to 6 are replaced. With no name, the text starts with the comma.
             */
            public void getUserName(ViewHolder holder, BargainAgentComment item) {
                StringBuilder sb = new StringBuilder();

                if (item.userName != null) {
                    sb.append(item.userName);
                }
                if (item.mobile != null) {
                    // Hide the middle digits of the phone number
                    String moible = item.mobile;
                    sb.append(",").append(moible.substring(0, 3) + "****" + moible.substring(7, moible.length()));
                }
                holder.mUserName.setText(sb.toString());
            }

            public void getContent(ViewHolder holder, BargainAgentComment item) {
                if (item.commentContent != null) {
                    holder.mContent.setText(item.commentContent);
                }
            }

            public void getTime(ViewHolder holder, BargainAgentComment item){
                if(item.createTime != null){
                    holder.mTime.setText(getTimeUtil(item));
                }
            }

            /**
             * Reparses createTime with the pattern below and reformats it with dots in place of
             * dashes, for example 09:05 on a day written as yyyy.MM.dd 09:05. Both formats use the
             * default time zone, so the clock value is unchanged.
             */
            public String getTimeUtil(BargainAgentComment item) {
                if (item == null) {
                    return "";
                } else {
                    try {
                        String checkInTime = item.createTime;

                        // Empty or blank input, or any parse failure caught below, yields an empty
                        // string rather than an exception.
                        if (!EmptyUtil.isEmpty(checkInTime)) {
                            checkInTime = checkInTime.trim();
                            String pattern = "yyyy-MM-dd HH:mm";

                            // DateFormat.parse(String) reads from the start and ignores trailing
                            // text, so a value that also carries seconds still parses and the
                            // seconds are dropped.
                            Date date = new SimpleDateFormat(pattern).parse(checkInTime);
                            String str = new SimpleDateFormat("yyyy.MM.dd HH:mm").format(date);
                            return str;
                        }
                    } catch (Exception e) {
                    }

                    return "";
                }
            }
        }
    }

    /**
     * Fetches one page of comments without a dialog. It is static and holds the activity weakly,
     * so a pending request does not keep a closed screen alive.
     */
    public static class BargainAgentCommentListLoader extends ApiRequestSocketUiCallback.UiCallback<List<BargainAgentComment>> implements Available {
        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private WeakReference<BuyBargainAgentInfoActivity> mActivityRef;
        private int mPage = 1;

        public BargainAgentCommentListLoader(BuyBargainAgentInfoActivity supportActivity, int page) {
            setFlagShow(7);
            this.mActivityRef = new WeakReference<BuyBargainAgentInfoActivity>(supportActivity);
            this.mPage = page;
        }

        private BuyBargainAgentInfoActivity getBuyBargainAgentInfoActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

        /**
         * Once-only guard: a second call while a request is running throws, and a call after
         * success returns without a new request.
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
         * Must follow exactly one execute. Calling it when no load is running throws. The success
         * flag is what makes a later execute return early.
         */
        private void notifyLoadEnd(boolean isSuccess) {
            synchronized (this) {
                if (!mIsLoading) {
                    throw new IllegalStateException("已经加载结束或者尚未开始");
                }

                mIsLoadSuccess = isSuccess;
                mIsLoading = false;
            }
        }

        private void load() {
            startAssestApi();
        }

        /**
         * If the activity has been collected, the request is not sent and the loader stays in its
         * loading state.
         */
        private void startAssestApi() {
            BuyBargainAgentInfoActivity activity = getBuyBargainAgentInfoActivity();
            if (activity == null) {
                return;
            }

            BargainAgentCommentListApi api = new BargainAgentCommentListApi(this);

            // Rows is fixed at 10, which matches the full-page test in onShowEnd. Start carries
            // the page number, counting from 1.
            api.setRows("10");
            api.setStart("" + mPage);
            api.setBargainAgentId(activity.mBargainAgentId);

            api.execute(this);
        }

        /**
         * Returns false once the activity is gone or reports it is no longer available.
         */
        @Override
        public boolean isAvailable() {
            BuyBargainAgentInfoActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable();
        }

        @Override
        protected void onShowLoading(ApiResponse<List<BargainAgentComment>> response, Exception error, SocketApiResponse.SARespFrom from) {
        }

        @Override
        protected void onShowProgress(ApiResponse<List<BargainAgentComment>> response, ProgressInfo progress, Exception error, SocketApiResponse.SARespFrom from) {
        }

        @Override
        protected void onShowEnd(ApiResponse<List<BargainAgentComment>> response, Exception error, SocketApiResponse.SARespFrom from) {
            BuyBargainAgentInfoActivity activity = getBuyBargainAgentInfoActivity();
            if (activity == null) {
                return;
            }
            activity.mListContent.mSwipeAdapter.setMoreLoading(false);

            // On a network error only a toast is shown and notifyLoadEnd is not called.
            // mHasNextPage keeps the false value set by onLoadMore, so the next page is not
            // requested.
            if (ExceptionUtil.isNetworkException(error)) {
                Toast.makeText(activity, "获取评论失败", Toast.LENGTH_SHORT).show();
            } else {
                if (response != null) {
                    ApiResponse.Entity<List<BargainAgentComment>> entity = response.getEntity();
                    if (entity != null) {
                        if (entity.result != null) {
                            // A page is treated as full only when it holds exactly 10 comments,
                            // the same count sent as rows. Only a full page sets mHasNextPage, so
                            // a short or empty page stops onLoadMore from asking for more. Each
                            // page's result sets the flag again.
                            activity.mListContent.mHasNextPage = entity.result.size() == 10;
                            activity.mListContent.mSwipeAdapter.setHasMore(activity.mListContent.mHasNextPage);
                            // Appends, so the adapter accumulates the comments of every page
                            // loaded so far.
                            activity.mListContent.mAdapter.addAll(entity.result);

                            Toast.makeText(activity, "获取评论成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "暂无评论信息", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "获取失败或暂无评论信息", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "获取失败或暂无评论信息", Toast.LENGTH_SHORT).show();
                }
                // Success means only that no error came back. An empty or missing result still
                // counts as success.
                notifyLoadEnd(error == null ? true : false);
            }
        }
    }

    /**
     * Fetches the agent's details behind a dialog that has cancel and retry buttons. On success it
     * fills the header and starts the first comment page. It uses the same loading and success
     * guards as the comment loader.
     */
    private static class BargainAgentInfoLoader extends ApiRequestSocketUiCallback.UiCallback<BargainAgent> implements Available {
        private FreeDialog mDialog;
        /**
         * Weak references to the dialog's views, set in the dialog's onCreate and cleared in
         * notifyLoadEnd.
         */
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private WeakReference<BuyBargainAgentInfoActivity> mActivityRef;
        private String mBargainAgentId;

        public BargainAgentInfoLoader(BuyBargainAgentInfoActivity supportActivity, String bargainAgentId) {
            setFlagShow(7);
            this.mActivityRef = new WeakReference<BuyBargainAgentInfoActivity>(supportActivity);
            this.mBargainAgentId = bargainAgentId;
        }

        private BuyBargainAgentInfoActivity getBuyBargainSelectPeopleListActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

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
         * Takes the dialog and clears every dialog reference under the lock. After this,
         * isAvailable returns false for later callbacks. The dismiss happens outside the lock.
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
            // Dismisses only if the dialog is still showing; on the cancel path Android has
            // already closed it.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        private void load() {
            // The dialog's onCreate runs on the first show. It finds the views, stores them
            // weakly, and sends the first request, so startAssestApi runs from within
            // mDialog.show() below.
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    final TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    final View dialogBtnRetry = findViewByID(R.id.btnOk);

                    BargainAgentInfoLoader.this.mDialogText = new WeakReference<TextView>(dialogText);
                    BargainAgentInfoLoader.this.mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

                    dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel fires the OnCancelListener set below, which ends the load as
                            // a failure. A later execute on this instance may then try again.
                            cancel();
                        }
                    });
                    dialogBtnRetry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry resends on the same loader without touching mIsLoading, so the
                            // load still counts as running.
                            startAssestApi();
                        }
                    });

                    startAssestApi();
                }
            };
            // The back key and touches outside do not close the dialog; only the cancel button
            // does.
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
            // The retry button stays hidden while a request is in flight. onShowEnd shows it again
            // only on a network error.
            mDialogBtnRetry.get().setVisibility(View.GONE);

            BuyBargainAgentInfoActivity activity = getBuyBargainSelectPeopleListActivity();
            if (activity == null) {
                return;
            }

            BargainAgentInfoApi api = new BargainAgentInfoApi(this);

            api.setBargainAgentId(mBargainAgentId);

            api.execute(this);
        }

        @Override
        public boolean isAvailable() {
            BuyBargainAgentInfoActivity activity = mActivityRef.get();
            // A null mDialog also means not available, so callbacks that arrive after
            // notifyLoadEnd are treated as stale.
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowLoading(ApiResponse<BargainAgent> response, Exception error, SocketApiResponse.SARespFrom from) {
            TextView text = mDialogText.get();
            if (text != null) {
                text.setText("正在获取砍价师详情...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<BargainAgent> response, ProgressInfo progress, Exception error, SocketApiResponse.SARespFrom from) {
            TextView text = mDialogText.get();
            if (text != null) {
                float percent = progress.getProgressPercent();
                // A percent of zero or less leaves the plain loading text in place.
                if (percent > 0) {
                    text.setText("正在获取砍价师详情..." + percent + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<BargainAgent> response, Exception error, SocketApiResponse.SARespFrom from) {
            // On a network error the dialog stays open and the load stays running, so the user
            // either retries or cancels.
            if (ExceptionUtil.isNetworkException(error)) {
                TextView text = mDialogText.get();
                View retry = mDialogBtnRetry.get();
                if (text != null && retry != null) {
                    text.setText("网络错误\n解决问题后点击重试");
                    retry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                BuyBargainAgentInfoActivity activity = getBuyBargainSelectPeopleListActivity();
                if (activity == null) {
                    return;
                }
                if (response != null) {
                    ApiResponse.Entity<BargainAgent> entity = response.getEntity();
                    if (entity != null) {
                        // putValues ignores a null result, but the comment list is loaded anyway
                        // whenever the response carries an entity.
                        activity.mBuyBargainAgentInfoView.putValues(entity.result);
                        Toast.makeText(activity, "获取成功！", Toast.LENGTH_SHORT).show();

                        activity.mListContent.load();
                    } else {
                        Toast.makeText(activity, "获取失败！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "获取失败！", Toast.LENGTH_SHORT).show();
                }
                // Closes the dialog for every non-network outcome, including the failure toasts
                // above.
                notifyLoadEnd(error == null ? true : false);
            }
        }
    }

    /**
     * Holds the form values that submit collects and ApplyBargainServiceLoader sends.
     */
    private class ApplyBargainAgent {
        public String demandId;
        public String userId;
        public String mobile;
        public String bargainAgentId;
        public String userName;
    }

    /**
     * Sends the service application behind a dialog with the same cancel, retry and once-only
     * handling as BargainAgentInfoLoader. On success it returns a result to the calling screen.
     */
    private static class ApplyBargainServiceLoader extends ApiRequestSocketUiCallback.UiCallback<SimpleResult> implements Available {
        private FreeDialog mDialog;
        private WeakReference<TextView> mDialogText;
        private WeakReference<View> mDialogBtnRetry;

        private boolean mIsLoading;
        private boolean mIsLoadSuccess;
        private WeakReference<BuyBargainAgentInfoActivity> mActivityRef;
        private ApplyBargainAgent mApplyBargainAgent;

        public ApplyBargainServiceLoader(BuyBargainAgentInfoActivity supportActivity, ApplyBargainAgent applyBargainAgent) {
            setFlagShow(7);
            this.mActivityRef = new WeakReference<BuyBargainAgentInfoActivity>(supportActivity);
            this.mApplyBargainAgent = applyBargainAgent;
        }

        private BuyBargainAgentInfoActivity getBuyBargainAgentInfoActivity() {
            return mActivityRef == null ? null : mActivityRef.get();
        }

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
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        private void load() {
            // As in BargainAgentInfoLoader, the request is sent from the dialog's onCreate, which
            // runs during mDialog.show().
            mDialog = new FreeDialog(mActivityRef.get(), R.layout.house_list_dialog_load_cityarea) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);
                    final TextView dialogText = (TextView) findViewByID(R.id.text);
                    dialogText.setText("提示");
                    ((TextView) findViewByID(R.id.title)).setText("申请砍价服务");
                    View dialogBtnCancel = findViewByID(R.id.btnCancel);
                    final View dialogBtnRetry = findViewByID(R.id.btnOk);

                    ApplyBargainServiceLoader.this.mDialogText = new WeakReference<TextView>(dialogText);
                    ApplyBargainServiceLoader.this.mDialogBtnRetry = new WeakReference<View>(dialogBtnRetry);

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
            mDialogBtnRetry.get().setVisibility(View.GONE);

            BuyBargainAgentInfoActivity activity = getBuyBargainAgentInfoActivity();
            if (activity == null) {
                return;
            }

            ApplyBargainServiceApi api = new ApplyBargainServiceApi(this);

            api.setUserId(mApplyBargainAgent.userId);
            api.setBargainAgentId(mApplyBargainAgent.bargainAgentId);
            // The mode is read from the activity when the request is sent. Only the fields that
            // mode needs are set on the API.
            if(activity.mIsDemendFlag){
                api.setDemandId(mApplyBargainAgent.demandId);
            } else {
                api.setUserName(mApplyBargainAgent.userName);
                api.setMobile(mApplyBargainAgent.mobile);
            }

            api.execute(this);
        }

        @Override
        public boolean isAvailable() {
            BuyBargainAgentInfoActivity activity = mActivityRef.get();
            return activity != null && activity.isAvailable() && mDialog != null;
        }

        @Override
        protected void onShowLoading(ApiResponse<SimpleResult> response, Exception error, SocketApiResponse.SARespFrom from) {
            TextView text = mDialogText.get();
            if (text != null) {
                text.setText("正在申请砍价服务...");
            } else {
                Logx.e("CityAreaLoader onShowLoading textView is null");
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<SimpleResult> response, ProgressInfo progress, Exception error, SocketApiResponse.SARespFrom from) {
            TextView text = mDialogText.get();
            if (text != null) {
                float percent = progress.getProgressPercent();
                if (percent > 0) {
                    text.setText("正在申请砍价服务..." + percent + "%");
                }
            } else {
                Logx.e("CityAreaLoader onShowProgress textView is null");
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<SimpleResult> response, Exception error, SocketApiResponse.SARespFrom from) {
            if (ExceptionUtil.isNetworkException(error)) {
                TextView text = mDialogText.get();
                View retry = mDialogBtnRetry.get();
                if (text != null && retry != null) {
                    text.setText("网络错误\n解决问题后点击重试");
                    retry.setVisibility(View.VISIBLE);
                } else {
                    Logx.e("CityAreaLoader onShowEnd textView or btnRetry is null");
                }
            } else {
                BuyBargainAgentInfoActivity activity = getBuyBargainAgentInfoActivity();
                if (activity == null) {
                    return;
                }
                if (response != null) {
                    ApiResponse.Entity<SimpleResult> entity = response.getEntity();
                    if (entity != null) {
                        // An entity counts as success whatever SimpleResult contains. The caller
                        // always receives RESULT_OK, with the agent's extras only when they were
                        // loaded.
                        Intent intent = new Intent();
                        // The name and phone returned to the caller come from the agent loaded by
                        // BargainAgentInfoLoader, not from the submitted form. So this path relies
                        // on putValues having stored mBargainAgent first; without it they are omitted.
                        if (activity.mBargainAgent != null) {
                            intent.putExtra("extra_buy_bargain_agent_name", activity.mBargainAgent.name);
                            intent.putExtra("extra_buy_bargain_agent_phone", activity.mBargainAgent.mobile);
                        }
                        activity.setResult(RESULT_OK, intent);

                        // The toast is created after finish and still shows, because the activity
                        // remains a valid context until it is destroyed.
                        activity.finish();
                        Toast.makeText(activity, "申请成功！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "申请失败！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "申请失败！", Toast.LENGTH_SHORT).show();
                }
                // Runs after finish, so the dialog is dismissed through this path as the activity
                // closes.
                notifyLoadEnd(error == null ? true : false);
            }
        }
    }
}
