/*
 * Lists the logged-in landlord's rental demands so one can be picked for a deposit-protection
 * purchase, then passes the chosen demand's id to the next purchase screen. SearchOptions tracks
 * paging and, for each load, creates a fresh single-use ListContentLoader that runs UserDemandApi.
 * The loader's loading, progress and end callbacks go back through SearchOptions into ListContent,
 * which drives the pull-to-refresh layout, the sliding status tip and the list adapter. A list tap
 * updates the shared mItem selection, which the submit button reads. A RESULT_OK from the purchase
 * screen moves the returned "search_info" object on to the success screen and closes this one.
 */
package com.quavozo.landlord.ui;

import android.content.Context;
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
import com.quavozo.landlord.api.impl.UserDemandApi;
import com.quavozo.landlord.api.impl.entity.Demand;
import com.quavozo.landlord.api.impl.entity.PerfectInformationEntity;
import com.quavozo.landlord.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.landlord.soup.api.socket.SocketApiProgressInfo.ProgressFrom;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse.SARespFrom;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class SecurityActivity extends SupportActivity {
    private SearchOptions mSearchOptions;
    private ListContent mListContent;
    private Button mSumbit;
    private SupportBar mSupportBar;
    /**
     * Shared app data, used both for the login user's id when loading and for the temporary
     * intent-object store in onActivityResult.
     */
    private MainData mData = (MainData) MainData.getInstance();
    private Context mContext;
    /**
     * The single selected demand, or null when nothing is selected; the item click listener sets
     * it and the submit button requires it.
     */
    private Demand mItem;

    /**
     * Keeps the paging state and acts as the listener for every ListContentLoader, relaying each
     * callback to mListContent, so mListContent must exist before any load starts.
     */
    private class SearchOptions implements ListContentLoader.OnDemandLoadListener {
        private final int mPageSize = 10;
        private int mPageNo = 1;
        /**
         * -1 means the page count is unknown, and loadNextPage refuses to advance while it stays
         * at or below 0.
         */
        private int mPageCount = -1;

        /**
         * Rounds the total up to whole pages, then decides whether a next page exists. Example:
         * totalSize 25 gives 25 % 10 = 5, so 2 + 1 = 3 pages; totalSize 0 gives 0 pages and no
         * next page.
         */
        private void setTotalSize(int totalSize) {
            // 通过pageSize算出有几页,并判算出是否有下一页的数据.
            if (totalSize % mPageSize == 0) {
                mPageCount = totalSize / mPageSize;
            } else {
                mPageCount = totalSize / mPageSize + 1;
            }
            // Compares against the mPageNo field, which is the page most recently requested, not
            // the page number carried by the callback.
            boolean hasMore = mPageCount > mPageNo;
            mListContent.setHasMorePage(hasMore);
        }

        /**
         * 加载第一页
         */
        private synchronized void loadFirstPage() {
            // Clears the known page count so a load-more request made before this refresh returns
            // is refused instead of skipping ahead.
            mPageCount = -1;
            loadPage(1);
        }

        /**
         * 加载指定页
         *
         * @param pageNo
         */
        private synchronized void loadPage(int pageNo) {
            mPageNo = pageNo;
            loadData();
        }

        /**
         * 加载下一页
         */
        private synchronized void loadNextPage() {
            // Example: with mPageCount 3 and mPageNo 2, page 3 is requested; with mPageCount 1 or
            // -1, only the "all loaded" toast is shown.
            if (mPageCount > 0 && mPageNo < mPageCount) {
                loadPage(mPageNo + 1);
            } else {
                Toast.makeText(getApplicationContext(), "已加载完所有记录",
                        Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * A new loader is needed for each request because a loader's load may run only once;
         * creating it also makes older loaders report themselves unavailable.
         */
        private synchronized void loadData() {
            String landlordUserId = mData.getUserData().getLoginUser(true).userId;
            ListContentLoader loader = new ListContentLoader(this,
                    SecurityActivity.this);
            loader.load(mPageSize, mPageNo, landlordUserId);
        }

        @Override
        public void onDemandLoadShowLoading(int pageSize, int pageNo,
                                             ApiResponse<List<Demand>> result, Exception exception,
                                             SARespFrom from) {
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiLoading(pageSize, pageNo, result, exception, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo,
                                                 ApiResponse<List<Demand>> result,
                                                 ProgressInfo progressInfo, Exception exception,
                                                 SARespFrom from) {
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiProgress(pageSize, pageNo, result, progressInfo,
                    exception, from);
        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo,
                                            ApiResponse<List<Demand>> result, Exception exception,
                                            SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s",
                    pageSize, pageNo, from);
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiEnd(pageSize, pageNo, result, exception, from);

        }
    }

    /**
     * 保障加载有序执行
     */
    private static class ListContentLoader extends
            ApiRequestSocketUiCallback.UiCallback<List<Demand>> implements Available {
        /**
         * Static, so it holds the private tag of whichever loader was constructed last across all
         * instances; isAvailable compares against it.
         */
        private static Object mLoadTag;
        private final Object mLoadTagPrivate;
        /**
         * Weak references, so a pending request keeps neither the activity nor the listener
         * reachable.
         */
        private WeakReference<SecurityActivity> mActivityRef;
        private WeakReference<OnDemandLoadListener> mListenerRef;
        private int mPageSize = -1, mPageNo = -1;
        /**
         * Makes each loader single-use; a second load call throws.
         */
        private boolean mHasExecute;

        public static interface OnDemandLoadListener {

            void onDemandLoadShowLoading(int pageSize, int pageNo,
                                          ApiResponse<List<Demand>> result,
                                          Exception exception, SARespFrom from);

            void onHouseListLoadShowProgress(int pageSize, int pageNo,
                                              ApiResponse<List<Demand>> result,
                                              ProgressInfo progressInfo,
                                              Exception exception, SARespFrom from);

            void onHouseListLoadShowEnd(int pageSize, int pageNo,
                                         ApiResponse<List<Demand>> result, Exception exception,
                                         SARespFrom from);
        }

        public ListContentLoader(OnDemandLoadListener listener, SecurityActivity listContent) {
            setFlagShow(7);

            // Publishing this loader's own tag to the static field makes every earlier loader fail
            // the tag check in isAvailable from now on.
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnDemandLoadListener>(listener);
            mActivityRef = new WeakReference<SecurityActivity>(
                    listContent);
        }

        /**
         * True only for the most recently constructed loader, and only while its activity is still
         * referenced and itself available and its listener is still referenced.
         */
        @Override
        public boolean isAvailable() {
            boolean available = false;
            if (mLoadTag == mLoadTagPrivate) {
                SecurityActivity listContent = mActivityRef.get();
                // 需要注意的是Activity是否可用
                if (listContent != null && listContent.isAvailable()) {
                    OnDemandLoadListener listener = mListenerRef.get();
                    available = listener != null;
                }
            }
            return available;
        }

        /**
         * 加载指定页
         *
         * @param pageNo
         */
        public void load(int pageSize, int pageNo, String landlordUserId) {
            // Guarded by the mHasExecute flag, so repeated paging must go through new instances,
            // as SearchOptions.loadData does.
            if (mHasExecute) {
                throw new IllegalAccessError("ListContentLoader 已经执行过");
            }
            mHasExecute = true;
            mPageSize = pageSize;
            mPageNo = pageNo;

            // Only the user id is set on the request; the page size and number are kept on the
            // loader and passed back unchanged with every callback.
            UserDemandApi api = new UserDemandApi(this);
            api.setUserId(landlordUserId);
            api.execute(this);
        }

        /**
         * Each of the three UI callbacks forwards to the listener only if it is still referenced,
         * tagging the result with this loader's page size and number.
         */
        @Override
        protected void onShowLoading(ApiResponse<List<Demand>> result,
                                      Exception exception, SARespFrom from) {
            OnDemandLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDemandLoadShowLoading(mPageSize, mPageNo, result, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<List<Demand>> result,
                                       ProgressInfo progressInfo, Exception exception,
                                       SARespFrom from) {
            OnDemandLoadListener listener = mListenerRef.get();

            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, result, progressInfo,
                        exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<List<Demand>> result, Exception exception, SARespFrom from) {
            OnDemandLoadListener listener = mListenerRef.get();

            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, result, exception, from);
            }
        }
    }

    /**
     * Owns the list views: it turns loader callbacks into tip text, refresh state and adapter
     * contents, and turns swipe gestures back into SearchOptions page requests.
     */
    private class ListContent implements SwipeAdapter.OnLoadMoreListener,
            SwipeRefreshLayout.OnRefreshListener {
        private SwipeRefreshLayout mRefreshLayout;

        private Animation mAnimRefreshShow;

        private Animation mAnimRefreshHide;

        private TextView mSupportBarRefreshTip;

        private SwipeAdapter<Adapter> mSwipeAdapter;

        private ListContentAdapter mAdapter;
        private FrameLayout mListContent;
        private ListView mList;

        public ListContent() {
            // The tip starts hidden; it is shown and hidden only through ensureRefreshTipShowing
            // and ensureRefreshTipHiding.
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
            mAnimRefreshHide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                // The hide animation only slides the tip away, so the view is set to GONE here
                // when it ends; until then it is still VISIBLE.
                @Override
                public void onAnimationEnd(Animation animation) {
                    mSupportBarRefreshTip.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            mListContent = (FrameLayout) findViewByID(R.id.listContent);
            mRefreshLayout = (SwipeRefreshLayout) findViewByID(mListContent,
                    R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);

            mList = (ListView) findViewByID(mRefreshLayout, R.id.listView);
            mAdapter = new ListContentAdapter(mContext);

            // Receives the load-more listener and, in setHasMorePage, the has-more flag and, in
            // onApiEnd, the loading state.
            mSwipeAdapter = new SwipeAdapter<Adapter>();
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);
            mList.setAdapter(mAdapter);

            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Single selection: tapping the selected item clears it and mItem; tapping
                    // another item first unchecks the previous mItem, then checks and stores the
                    // new one.
                    Demand item = (Demand) parent.getAdapter().getItem(position);
                    if (item.displayCheck) {
                        item.displayCheck = false;
                        mItem = null;
                    } else {
                        if (!EmptyUtil.isEmpty(mItem)) {
                            mItem.displayCheck = false;
                        }
                        item.displayCheck = true;
                        mItem = item;
                    }
                    // Redraws the rows so the radio images follow the changed displayCheck flags.
                    mAdapter.notifyDataSetChanged();
                }
            });

        }

        public void onApiLoading(int pageSize, int pageNo,
                                  ApiResponse<List<Demand>> result,
                                  Exception exception, SARespFrom from) {
            // A page number above 1 means a load-more request, so the tip text differs from a
            // first-page load.
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多信息...");
            } else {
                mSupportBarRefreshTip.setText("正在加载信息...");
            }
            ensureRefreshTipShowing();
        }

        public void onApiProgress(int pageSize, int pageNo,
                                   ApiResponse<List<Demand>> result,
                                   ProgressInfo progressInfo, Exception exception,
                                   SARespFrom from) {
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
            // Scales the request phase into 0 to 50 and the response phase into 50 to 100.
            // Example: 80% of the request shows 40%; 40% of the response shows 20 + 50 = 70%.
            int progress = (int) pi.getProgressPercent();
            if (pi.getFrom() == ProgressFrom.REQUEST) {
                progress /= 2;
            } else if (pi.getFrom() == ProgressFrom.RESPONSE) {
                progress /= 2;
                progress += 50;
            } else {
                // Any progress source other than request or response is treated as an error and
                // thrown.
                throw new IllegalAccessError("error progress from " + pi.getFrom());
            }
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多信息..." + progress + "%");
            } else {
                mSupportBarRefreshTip.setText("正在加载信息..." + progress + "%");
            }
            ensureRefreshTipShowing();
        }

        /**
         * 设置是否还有更多一页的数据
         *
         * @param hasMorePage
         */
        private void setHasMorePage(boolean hasMorePage) {
            mSwipeAdapter.setHasMore(hasMorePage);
        }

        public void onApiEnd(int pageSize, int pageNo,
                              ApiResponse<List<Demand>> result,
                              Exception exception, SARespFrom from) {
            mSupportBarRefreshTip.setText("加载结束");
            // Refresh and load-more indicators are stopped before the result is examined, so they
            // end even when the load failed.
            mRefreshLayout.setRefreshing(false);
            // 结束加载更多的状态
            mSwipeAdapter.setMoreLoading(false);
            ensureRefreshTipHiding();

            // A null page stands for a missing response or entity and leads to the failure toast.
            List<Demand> page = null;
            if (result != null && result.getEntity() != null) {
                page = result.getEntity().result;
            }

            try {
                if (page != null) {
                    Demand demand0 = new Demand();
                    demand0.tag = "1";
                    Demand demand1 = new Demand();
                    demand1.tag = "2";
                    // The total is not reported, so a full page of 10 is taken to mean more may
                    // follow. Integer.MAX_VALUE gives a page count of 214748365, so has-more is
                    // true; a short page such as 7 gives 1 page, so has-more is false.
                    if (page.size()==10){
                        mSearchOptions.setTotalSize(Integer.MAX_VALUE);
                    }else{
                        mSearchOptions.setTotalSize(page.size());
                    }

                    // The first page replaces the list contents, as on pull-to-refresh; later
                    // pages are appended.
                    if (pageNo <= 1) {
                        mAdapter.clear();
                    }

                    int newAddPageItems = page == null ? 0 : page.size();
                    if (newAddPageItems > 0) {
                        mAdapter.addAll(page);
                        Toast.makeText(getContext(),
                                "成功加载" + newAddPageItems + "条记录", Toast.LENGTH_LONG)
                                .show();
                    } else {
                        if (pageNo > 1) {
                            Toast.makeText(getContext(), "没有找到更多记录", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getContext(), "没有找到记录", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(getContext(), "账户收支加载失败",
                            Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "账户收支加载失败", Toast.LENGTH_LONG)
                        .show();
            }
        }

        @Override
        public void onLoadMore() {

            mSupportBarRefreshTip.setText("正在加载更多房源");
            ensureRefreshTipShowing();

            // The tip is shown first; SearchOptions then either requests the next page or only
            // shows its "all loaded" toast.
            mSearchOptions.loadNextPage();
        }

        private void ensureRefreshTipShowing() {
            // Starts the slide-in only when the tip is hidden and not already running it, so
            // repeated progress updates change only the text.
            if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE
                    && mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
            }
        }

        private void ensureRefreshTipHiding() {
            // Starts the slide-out only when the tip is visible and not already sliding out; the
            // end listener then sets it GONE.
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE
                    && mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
            }
        }

        @Override
        public void onRefresh() {

            mSupportBarRefreshTip.setText("正在加载信息");
            ensureRefreshTipShowing();

            // Pull-to-refresh always restarts from page 1, which also resets the known page count.
            mSearchOptions.loadFirstPage();
        }

        @Override
        public void onDrag(float diff, float max) {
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

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final Demand item = getItem(position);
                Holder holder;
                // Rows are reused: a new row is inflated and its views are cached in a Holder tag
                // only when no convertView is passed in.
                if (convertView == null) {
                    holder = new Holder();
                    convertView = getLayoutInflater().inflate(
                            R.layout.activity_security_item, parent, false);
                    holder.mTitle = (TextView) findViewByID(convertView,
                            R.id.title);
                    holder.mCheck = (ImageView) findViewByID(convertView, R.id.check);
                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }
                
                // Requires a non-null recommendType. For type "2" with a non-empty house title,
                // that title is shown; otherwise a title is built from the demand fields.
                if(item.recommendType.equals("2")&&!EmptyUtil.isEmpty(item.houseInfo.title)){
                    holder.mTitle.setText(item.houseInfo.title);
                }else {
                    initDemandTitle(item, holder);
                }
                
                if (item.displayCheck) {
                	holder.mCheck.setImageResource(R.drawable.radio_btn_sex_checked);
                } else {
                	holder.mCheck.setImageResource(R.drawable.radio_btn_sex_normal);
                }
                return convertView;
            }

            private void initDemandTitle(Demand item, Holder holder) {
                // 标题:价格+租金类型+区域+商圈+朝向+户型+面积+物业类型
                StringBuilder stringBuilder = new StringBuilder();
                // Each part is added only if non-empty. Example: priceMin 2000 and priceMax 3000
                // with type not "1" give "2000-3000元/月", then the type label, "district-",
                // "business-", the orientation, "room居-", "areaMin-", "areaMax平米", the property
                // type, and always the closing "一套".
                if (!EmptyUtil.isEmpty(item.priceMin)) {
                    stringBuilder.append(item.priceMin);
                }
                if (!EmptyUtil.isEmpty(item.priceMax)) {
                    if ("1".equals(item.type)) {
                        stringBuilder.append("-" + item.priceMax + "万元");
                    } else {
                        stringBuilder.append("-" + item.priceMax + "元/月");
                    }
                }

                // 租金类型
                if (!EmptyUtil.isEmpty(item.type)) {
                    stringBuilder.append(ConstantValues.getdemandTypeStr(item.type));
                }

                if (!EmptyUtil.isEmpty(item.districtName)) {
                    stringBuilder.append(item.districtName + "-");
                }
                if (!EmptyUtil.isEmpty(item.businessName)) {
                    stringBuilder.append(item.businessName + "-");
                }
                if (!EmptyUtil.isEmpty(item.towards)) {
                    stringBuilder.append(ConstantValues.getOrientation(item.towards) + "向-");
                }
                // A room count of "0" is left out of the title, like an empty one.
                if (!EmptyUtil.isEmpty(item.room) && !item.room.equals("0")) {
                    stringBuilder.append(item.room + "居-");
                }
                if (!EmptyUtil.isEmpty(item.areaMin)) {
                    stringBuilder.append(item.areaMin + "-");
                }
                if (!EmptyUtil.isEmpty(item.areaMax)) {
                    stringBuilder.append(item.areaMax + "平米");
                }
                if (!EmptyUtil.isEmpty(item.propertyType)) {
                    // propertyType must hold an integer string, because it is parsed before the
                    // label lookup.
                    stringBuilder.append(ConstantValues.getpropertyTypeStr(Integer.parseInt(item.propertyType)));
                }
                stringBuilder.append("一套");

                holder.mTitle.setText(stringBuilder.toString());
            }

            public class Holder {
                TextView mTitle;
                ImageView mCheck;
            }
        }
    }

    /**
     * Order matters: mContext is set before ListContent because its adapter is built from
     * mContext, and ListContent exists before the first page is requested because load callbacks
     * go to it.
     */
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.activity_security);
        mContext=this;
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("押金保障服务购买-选择租房需求");
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();
        mSearchOptions.loadFirstPage();
        mSumbit=(Button)findViewByID(R.id.submit);
        mSumbit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Purchase cannot continue until a demand has been selected in the list.
				if (EmptyUtil.isEmpty(mItem)) {
					Toast.makeText(mContext, "请选择一个需求房源", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent=new Intent(SecurityActivity.this, SecurityAloneActivity.class);
					intent.putExtra("extra_buy_service_demand_id", mItem.id);
					// The chosen demand's id travels under "extra_buy_service_demand_id"; the
					// reply comes back through onActivityResult.
					startActivityForResult(intent, 1);
				}
			}
		});
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // The request code is not checked, so any RESULT_OK reply leads to the success screen.
		 if (resultCode==RESULT_OK){
	        	Intent intent=new Intent(this, SecuritySuccessfulActivity.class);
		        PerfectInformationEntity mInfo=new PerfectInformationEntity();
		        // Takes the "search_info" object attached to the returned intent out of the
		        // temporary store and attaches it to the new intent.
		        mInfo=(PerfectInformationEntity)mData.getTmpMemoryData().removeIntentObject(data, "search_info");
		        mData.getTmpMemoryData().putIntentObject(intent, "search_info", mInfo);
		        startActivity(intent);
		        // Finishing here means going back from the success screen does not return to this
		        // list.
		        this.finish();
	        }
	}
}
