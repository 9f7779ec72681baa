/*
 * Shows the logged-in user's demands in a pull-to-refresh list, lets the user tick at most one,
 * and sends its id to LookHouseSelectorTimeActivity; a RESULT_OK return opens
 * LookHouseSuccessfulActivity and closes this screen. onCreateSupport builds ListContent, then
 * SearchOptions, then loads the first page. SearchOptions creates a new single-use
 * ListContentLoader for each page. The loader's loading, progress and end callbacks pass back
 * through SearchOptions into ListContent, which updates the sliding tip text, the adapter rows and
 * the has-more flag. The ticked demand is held both in mItem and in that demand's displayCheck
 * flag, which the row click handler and the submit button share.
 */
package com.quavozo.landlord.ui;

import android.app.Activity;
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
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * 带看服务-选择租房需求
 */
public class LookHouseServiceActivity extends SupportActivity {

	private Context mContext;
	private SupportBar mSupportBar;
	
	private Button mSumbit;
	/**
	 * Shared singleton; only its login user's id is read, when each page request is built.
	 */
	private MainData mData = (MainData) MainData.getInstance();
	private SearchOptions mSearchOptions;
	private ListContent mListContent;
	/**
	 * The currently ticked demand, or null when none is ticked; the row click handler keeps at
	 * most one displayCheck flag true and mirrors that row here.
	 */
	private Demand mItem;

	@Override
	protected void onCreateSupport(Bundle savedInstanceState) {
		super.onCreateSupport(savedInstanceState);
		setContentView(R.layout.activity_security);
		mContext = this;
		mSupportBar = new SupportBar(this);
		mSupportBar.getTitle().setText("带看服务-选择租房需求");
		// ListContent must be built before the first load, because every loader callback and
		// setTotalSize reach it through mListContent.
		mListContent = new ListContent();
		mSearchOptions = new SearchOptions();
		mSearchOptions.loadFirstPage();
		
		mSumbit = findViewByID(R.id.submit);
		mSumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	if (EmptyUtil.isEmpty(mItem)) {
            		Toast.makeText(mContext, "请选择一个需求房源", Toast.LENGTH_SHORT)
			        .show();
            	} else{
            		Intent intent = new Intent(LookHouseServiceActivity.this, LookHouseSelectorTimeActivity.class);
            		// Only the demand id is forwarded; the next screen gets no other demand fields
            		// from here.
            		intent.putExtra("extra_buy_service_demand_id", mItem.id);
					startActivityForResult(intent, 1);
            	}
            }
        });
	}
	
	 @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// requestCode is not checked, and any other result code, such as a back press, leaves
			// this list on screen with the current tick kept.
			if (resultCode == Activity.RESULT_OK) {
				Intent intent = new Intent(LookHouseServiceActivity.this, LookHouseSuccessfulActivity.class);
				startActivity(intent);
				finish();
			}
	 }
	
	/**
	 * Static and holding only weak references, so a request still in flight keeps no strong link
	 * to the activity or to the listener; a callback whose listener was collected is dropped.
	 */
	private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<List<Demand>> implements Available {

	        public interface OnDemandLoadListener {
	            public void onDemandLoadShowLoading(final int pageSize, final int pageNo, final ApiResponse<List<Demand>> data, final Exception error, final SocketApiResponse.SARespFrom from);

	            public void onHouseListLoadShowProgress(final int pageSize, final int pageNo, ApiResponse<List<Demand>> data,
	                                                    ProgressInfo progressInfo,
	                                                    final Exception error, final SocketApiResponse.SARespFrom from);

	            /**
	             * 显示加载结束
	             */
	            public void onHouseListLoadShowEnd(final int pageSize, int pageNo, ApiResponse<List<Demand>> data, final Exception error, final SocketApiResponse.SARespFrom from);
	        }

	        private WeakReference<OnDemandLoadListener> mListenerRef;
	        private WeakReference<LookHouseServiceActivity> mActivityRef;
	        private boolean mHasExecute;
	        private int mPageSize = -1;
	        private int mPageNo = -1;
	        /**
	         * Static, so every loader shares it; each constructor overwrites it with its own tag,
	         * which means isAvailable can be true only for the most recently constructed loader.
	         */
	        private static Object mLoadTag;
	        private final Object mLoadTagPrivate;

	        public ListContentLoader(OnDemandLoadListener listener, LookHouseServiceActivity rootActivity) {
	            setFlagShow(7);
	            mLoadTagPrivate = new Object();
	            mLoadTag = mLoadTagPrivate;
	            mListenerRef = new WeakReference<OnDemandLoadListener>(listener);
	            mActivityRef = new WeakReference<LookHouseServiceActivity>(rootActivity);
	        }

	        @Override
	        public boolean isAvailable() {
	            boolean available = false;
	            // Three conditions must all hold: this is the newest loader, the activity is still
	            // reachable and available, and the listener has not been collected.
	            if (mLoadTag == mLoadTagPrivate) {
	            	LookHouseServiceActivity activity = mActivityRef.get();
	                if (activity != null && activity.isAvailable()) {
	                    if (mListenerRef.get() != null) {
	                        available = true;
	                    }
	                }
	            }
	            return available;
	        }

	        public void load(final int pageSize, final int pageNo, final String userId) {
	            // Single use: a second call throws, which is why SearchOptions.loadData builds a
	            // new loader for every page.
	            if (mHasExecute) {
	                throw new IllegalAccessError("ListContentLoader 已经执行过");
	            }
	            mHasExecute = true;
	            mPageSize = pageSize;
	            // pageSize and pageNo are not given to UserDemandApi, which gets only the user id;
	            // they are kept here and passed back unchanged in each callback.
	            mPageNo = pageNo;

	            UserDemandApi api = new UserDemandApi(this);
	            api.setUserId(userId);
	            api.execute(this);
	        }

	        @Override
	        protected void onShowLoading(final ApiResponse<List<Demand>> result, final Exception error, final SocketApiResponse.SARespFrom from) {
	            OnDemandLoadListener listener = mListenerRef.get();
	            if (listener != null) {
	                listener.onDemandLoadShowLoading(mPageSize, mPageNo, result, error, from);
	            }
	        }

	        @Override
	        protected void onShowProgress(final ApiResponse<List<Demand>> result, final ProgressInfo progressInfo, final Exception error, final SocketApiResponse.SARespFrom from) {
	            OnDemandLoadListener listener = mListenerRef.get();
	            if (listener != null) {
	                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, result, progressInfo, error, from);
	            }
	        }

	        @Override
	        protected void onShowEnd(final ApiResponse<List<Demand>> result, final Exception error, final SocketApiResponse.SARespFrom from) {
	            OnDemandLoadListener listener = mListenerRef.get();
	            if (listener != null) {
	                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, result, error, from);
	            }
	        }
	    }

	    private class SearchOptions implements ListContentLoader.OnDemandLoadListener {

	        /**
	         * Ten rows per page; onApiEnd compares the returned row count with this same number to
	         * decide whether more pages may follow.
	         */
	        private final int mPageSize = 10;
	        private int mPageCount = -1;
	        private int mPageNo = 1;

	        /**
	         * Works out the page count by ceiling division, then sets has-more when that count is
	         * past the current page. Example: totalSize 25 gives 2 remainder 5, so 3 pages; on
	         * page 1, 3 > 1 and has-more is true. totalSize 7 gives 1 page, so has-more is false;
	         * totalSize 0 gives 0 pages.
	         */
	        private void setTotalSize(int totalSize) {
	            if (totalSize % mPageSize == 0) {
	                mPageCount = totalSize / mPageSize;
	            } else {
	                mPageCount = totalSize / mPageSize + 1;
	            }
	            
	            boolean hasMorePage = false;
	            if (mPageCount > mPageNo) {
	                hasMorePage = true;
	            }
	            mListContent.setHasMorePage(hasMorePage);
	        }

	        /**
	         * Resetting the count to -1 makes loadNextPage refuse until a response has set a new
	         * total.
	         */
	        private synchronized void loadFirstPage() {
	            mPageCount = -1;
	            loadPage(1);
	        }

	        private synchronized void loadPage(int pageNo) {
	            mPageNo = pageNo;
	            loadData();
	        }

	        private synchronized void loadNextPage() {
	            // Example: count 3 on page 2 loads page 3; count 3 on page 3, or count -1 before
	            // any response, shows the all-loaded toast instead.
	            if (mPageCount > 0 && mPageNo < mPageCount) {
	                loadPage(mPageNo + 1);
	            } else {
	                Toast.makeText(getApplicationContext(), "已加载完所有记录", Toast.LENGTH_SHORT).show();
	            }
	        }

	        private synchronized void loadData() {
	            ListContentLoader loader = new ListContentLoader(this, LookHouseServiceActivity.this);
	            // The user id is read at request time, so each page uses the login user current at
	            // that moment.
	            loader.load(mPageSize, mPageNo, mData.getUserData().getLoginUser(true).userId);
	        }

	        @Override
	        public void onDemandLoadShowLoading(final int pageSize, final int pageNo, final ApiResponse<List<Demand>> data, final Exception error, final SocketApiResponse.SARespFrom from) {
	            // Errors are only printed here; the call is still forwarded, so ListContent
	            // updates its tip whether or not the load failed.
	            if(error!=null){
	                error.printStackTrace();
	            }
	            mListContent.onApiLoading(pageSize, pageNo, data, error, from);
	        }

	        @Override
	        public void onHouseListLoadShowProgress(final int pageSize, final int pageNo, final ApiResponse<List<Demand>> data, final ProgressInfo progressInfo, final Exception error, final SocketApiResponse.SARespFrom from) {
	        	
	            if(error!=null){
	                error.printStackTrace();
	            }
	            
	            mListContent.onApiProgress(pageSize, pageNo, data, progressInfo, error, from);
	        }

	        @Override
	        public void onHouseListLoadShowEnd(final int pageSize, final int pageNo, final ApiResponse<List<Demand>> data, final Exception error, final SocketApiResponse.SARespFrom from) {
	            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);

	            if (error != null) {
	                error.printStackTrace();
	            }
	            mListContent.onApiEnd(pageSize, pageNo, data, error, from);
	        }
	    }
	 
	  private class ListContent implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

	        private FrameLayout mListContent;
	        private SwipeRefreshLayout mRefreshLayout;
	        private ListView mList;
	        private ListContentAdapter mAdapter;
	        private SwipeAdapter<Adapter> mSwipeAdapter;

	        private TextView mSupportBarRefreshTip;
	        private Animation mAnimRefreshShow;
	        private Animation mAnimRefreshHide;

	        public ListContent() {
	            // The tip starts hidden; the show animation makes it visible, and the end of the
	            // hide animation sets it back to GONE.
	            mSupportBarRefreshTip = (TextView) findViewByID(R.id.supportBarRefreshTip);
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
	            mListContent = (FrameLayout) findViewByID(R.id.listContent);
	            mRefreshLayout = findViewByID(mListContent, R.id.swipeRefresh);
	            mRefreshLayout.setOnRefreshListener(this);
	            mList = findViewByID(mRefreshLayout, R.id.listView);
	            mAdapter = new ListContentAdapter(mContext);
	            // The ListView is given mAdapter itself; mSwipeAdapter wraps the same adapter and
	            // holds the load-more listener and the has-more flag.
	            mSwipeAdapter = new SwipeAdapter<Adapter>();
	            mSwipeAdapter.setAdapter(mAdapter);
	            mSwipeAdapter.setOnLoadMoreListener(this);
	            mList.setAdapter(mAdapter);
	            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    			@Override
	    			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	    				// Toggle logic: tapping the ticked row unticks it and clears mItem;
	    				// tapping another row first unticks the previous mItem and then ticks the
	    				// new row. Example: with A ticked, tapping B leaves only B ticked, and
	    				// tapping B again leaves none ticked.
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
	    				// Each row's check image is drawn from displayCheck, so a redraw is needed
	    				// for both changed rows to show their new state.
	    				mAdapter.notifyDataSetChanged();
	    			}
	    		});

	        }

	        private void setHasMorePage(boolean hasMorePage) {
	            mSwipeAdapter.setHasMore(hasMorePage);
	        }

	        public void onApiLoading(final int pageSize, final int pageNo, ApiResponse<List<Demand>> result, final Exception error, final SocketApiResponse.SARespFrom from) {

	            // Page numbers above 1 get the load-more wording and page 1 gets the first-load
	            // wording; the same split is used in onApiProgress.
	            if (pageNo > 1) {
	                mSupportBarRefreshTip.setText("正在加载更多信息...");
	            } else {
	                mSupportBarRefreshTip.setText("正在加载信息...");
	            }
	            ensureRefreshTipShowing();
	        }

	        public void onApiProgress(final int pageSize, final int pageNo, ApiResponse<List<Demand>> result, ProgressInfo progressInfo, final Exception error, final SocketApiResponse.SARespFrom from) {
	            // The cast expects progress from a socket request; a source other than request or
	            // response throws IllegalAccessError.
	            SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
	            int progress = (int) pi.getProgressPercent();
	            // request progress fills the first half, response progress the second half
	            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
	                progress = progress / 2;
	            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
	                // Example: 80 percent of the response gives 80 / 2 + 50 = 90 on the tip, while
	                // 80 percent of the request gives 40.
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

	        public void onApiEnd(final int pageSize, final int pageNo, ApiResponse<List<Demand>> result, final Exception error, final SocketApiResponse.SARespFrom from) {
	            mSupportBarRefreshTip.setText("加载结束");

	            // The pull spinner and the load-more state are cleared first, before the rows are
	            // handled, so they stop on failure as well as on success.
	            mRefreshLayout.setRefreshing(false);
	            mSwipeAdapter.setMoreLoading(false);
	            ensureRefreshTipHiding();

	            // 数据收尾处理
	            List<Demand> page = null;
	            // A null result or a null entity leaves page null, which leads to the load-failed
	            // toast.
	            if (result != null && result.getEntity() != null) {
	                page = result.getEntity().result;
	            }

	            try {
	                if (page != null) {


	                    Demand a = new Demand();
		                a.tag = "1";
		                Demand b = new Demand();
		                b.tag = "2";

	                    // A full page of 10 passes Integer.MAX_VALUE as the total: 2147483647 / 10
	                    // = 214748364, plus 1 for the remainder, so has-more stays true. A shorter
	                    // page passes its own size, for example 4, giving 1 page and no more.
	                    if (page != null && page.size() == 10) {
	                        mSearchOptions.setTotalSize(Integer.MAX_VALUE);
	                    } else {
	                        mSearchOptions.setTotalSize(page.size()); // 返回的数据太少了,已经是所有了
	                    }

	                    // 显示数据
	                    if (pageNo <= 1) {
	                        mAdapter.clear(); // 第一页,先清空
	                    }
	                    int size = 0;
	                    if (page != null) {
	                        size = page.size();
	                    }
	                    if (size > 0) {
	                        mAdapter.addAll(page);
	                        Toast.makeText(getContext(), "成功加载" + size + "条记录", Toast.LENGTH_LONG).show();
	                    } else {
	                        if (pageNo > 1) {
	                            Toast.makeText(getContext(), "没有找到更多记录", Toast.LENGTH_LONG).show();
	                        } else {
	                            Toast.makeText(getContext(), "没有找到记录", Toast.LENGTH_LONG).show();
	                        }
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
	            // The show animation starts only when the tip is not visible and the show
	            // animation is not already set on it, so repeated progress callbacks do not
	            // restart it.
	            if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
	                mSupportBarRefreshTip.setVisibility(View.VISIBLE);
	                mSupportBarRefreshTip.clearAnimation();
	                mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
	            }
	        }

	        private void ensureRefreshTipHiding() {
	            // The hide animation starts only while the tip is visible and not already hiding;
	            // GONE is set by that animation's end listener.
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
	        public void onDrag(float diff, float max) {
	            mSupportBarRefreshTip.setText("下拉刷新");
	            ensureRefreshTipShowing();
	        }

	        @Override
	        public void onDragCancelled() {
	            ensureRefreshTipHiding();
	        }

	        /**
	         * Rows come from activity_security_item; each row shows a title and a check image.
	         */
	        public class ListContentAdapter extends ArrayAdapterSupport<Demand> {
	   
					public ListContentAdapter(Context context) {
						super(context, 0);
					}

					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						final Demand item = getItem(position);

						Holder h;
						// A recycled row reuses the Holder stored in its tag, so findViewByID runs
						// only when a row is first inflated.
						if (convertView == null) {
							h = new Holder();
							convertView = getLayoutInflater().inflate(
									R.layout.activity_security_item, parent,
									false);
							h.mTitle = findViewByID(convertView, R.id.title);
							h.mCheck = findViewByID(convertView, R.id.check);
							convertView.setTag(h);
						} else {
							h = (Holder) convertView.getTag();
						}
						// A demand with recommendType "2" and a non-empty house title shows that
						// title; every other demand gets a title built from its own fields.
						if (item.recommendType.equals("2")
								&& !EmptyUtil.isEmpty(item.houseInfo.title)) {
							h.mTitle.setText(item.houseInfo.title);
						} else {
							initDemandTitle(item, h);
						}

						// Both branches set an image, because a recycled row may still show the
						// previous row's check state.
						if (item.displayCheck) {
							h.mCheck.setImageResource(R.drawable.radio_btn_sex_checked);
						} else {
							h.mCheck.setImageResource(R.drawable.radio_btn_sex_normal);
						}

						
						return convertView;

					}

					/**
					 * Joins the non-empty fields in a fixed order and always ends with the
					 * one-unit suffix. Example: priceMin "3000", priceMax "5000" and a type other
					 * than "1" begin the title with 3000-5000 and the per-month unit; type "1"
					 * uses the ten-thousand-yuan unit instead.
					 */
					private void initDemandTitle(Demand item, Holder h) {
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
						if (!EmptyUtil.isEmpty(item.room)
								&& !item.room.equals("0")) {
							sb.append(item.room + "居-");
						}
						if (!EmptyUtil.isEmpty(item.areaMin)) {
							sb.append(item.areaMin + "-");
						}
						if (!EmptyUtil.isEmpty(item.areaMax)) {
							sb.append(item.areaMax + "平米");
						}
						if (!EmptyUtil.isEmpty(item.propertyType)) {
							// propertyType must hold a decimal integer, or parseInt throws
							// NumberFormatException while the row is drawn.
							sb.append(ConstantValues.getpropertyTypeStr(Integer
									.parseInt(item.propertyType)));
						}
						sb.append("一套");
						h.mTitle.setText(sb.toString());
					}

					public class Holder {
						ImageView mCheck;
						TextView mTitle;
					}
				}
	    }
}
