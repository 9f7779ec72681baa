/*
 * Drives a landlord home screen: a top bar with the selected city and a phone button, a bottom tab
 * strip, and a pull-to-refresh list of the logged-in user's houses under an ad pager and a
 * six-cell service grid. SearchOptions keeps the paging state and starts one ListContentLoader per
 * page request. The loader reports loading, progress and end through OnHouseListLoadListener back
 * to SearchOptions, which forwards each phase to ListContent; ListContent updates the refresh tip,
 * the DataAdapter rows and the has-more flag. DataAdapter picks each row's type from its position
 * and from the OBJ and EMPTY marker strings. AdsProvider fetches ads once and binds them to
 * whichever pager view the adapter hands it.
 */
package com.quavozo.landlord.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.AppUpgradeReceivedException;
import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.AdApi;
import com.quavozo.landlord.api.impl.UserHouseApi;
import com.quavozo.landlord.api.impl.entity.Ad;
import com.quavozo.landlord.api.impl.entity.House;
import com.quavozo.landlord.api.impl.entity.User;
import com.quavozo.landlord.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse.SARespFrom;
import com.quavozo.landlord.util.HouseUtil;
import com.quavozo.landlord.util.MainHouseListUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.Objects;
import support.vx.lang.ProgressInfo;
import support.vx.t3party.pagerindicator.CirclePageIndicator;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.FreeDialog;
import support.vx.widget.swipe.SwipeAdapter;
import support.vx.widget.swipe.SwipeRefreshLayout;

/**
 * Shares the MainData singleton with its helpers. mUserStatus holds the login user read in
 * onStart, and onResume compares it with the current one to decide whether to reload the list.
 */
public class MainFragment extends SupportActivity {

    private SearchOptions mSearchOptions;
    /**
     * The cast assumes getInstance returns a MainData; every login, city and user lookup in this
     * class goes through this field.
     */
    private MainData mData = (MainData) MainData.getInstance();

    private MainTab mMainTab;
    private ListContent mListContent;
    /**
     * Snapshot compared with Objects.equals in onResume; a null snapshot and a null current user
     * count as equal, so that case causes no reload.
     */
    private User mUserStatus;

    public MainFragment() {
    }

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.main_activity_main_fragment);

        // updateCity throws when no city is stored yet, so a city must already be selected in
        // MainData before this screen is created.
        mSupportBar = new MainSupportBar(this);
        ((MainSupportBar) mSupportBar).updateCity();

        mMainTab = new MainTab();
        mMainTab.init(this);

        mListContent = new ListContent();

        mSearchOptions = new SearchOptions();
        // mPageNo starts at 1, so this first load clears the list and shows the loading row. With
        // no login user it shows the empty row instead.
        mSearchOptions.loadData();
    }

    /**
     * Set once in onCreateSupport. onActivityResult also uses it to relabel the city after a
     * selection.
     */
    private MainSupportBar mSupportBar;

    /**
     * Binds the bar's city label to the city selector and its phone button to the call dialog.
     */
    private class MainSupportBar extends SupportBar {

        /**
         * Initialised during construction, before the constructor body attaches its click
         * listener.
         */
        private TextView mCityView = (TextView) findViewByID(R.id.supportBarCity);
        private View mPhone;

        public MainSupportBar(SupportActivity activity) {
            super(activity);

            mCityView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    directToCitySelect();
                }
            });

            mPhone = findViewByID(R.id.supportBarPhone);
            mPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callPhone();
                }
            });
        }

        /**
         * EmptyUtil rejects a null or empty city with IllegalArgumentException. A result without a
         * "city_name" extra therefore fails here instead of showing a blank label.
         */
        private void updateCity() {
            String city = mData.getCitySelected();
            if (EmptyUtil.isEmpty(city)) {
                throw new IllegalArgumentException("没有选择的城市 " + city);
            }
            mCityView.setText(city);
        }

    }

    /**
     * Started for a result; only REQUEST_CODE_SELECT_CITY with RESULT_OK is acted on in
     * onActivityResult.
     */
    private void directToCitySelect() {
        Intent intent = new Intent(this, CitySelectorActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SELECT_CITY);
    }

    private void directToPublishRentHouse() {
        Intent intent = new Intent(this, PublishRentHouseActivity.class);
        startActivity(intent);
    }

    /**
     * The home tab is only marked selected and gets no click listener; the other three tabs each
     * open another screen.
     */
    private class MainTab {

        private View mArea;
        private View mTabHome;
        private View mTabChat;
        private View mTabPublish;
        private View mTabMy;

        private MainFragment mActivity;

        /**
         * mActivity must be set first, because the area lookup goes through it; the four tabs are
         * then found inside mArea only.
         */
        private void init(MainFragment activity) {
            mActivity = activity;

            mArea = mActivity.findViewByID(R.id.mainTabArea);

            mTabHome = findViewByID(mArea, R.id.mainTabHome);
            mTabHome.setSelected(true);

            mTabChat = findViewByID(mArea, R.id.mainTabChat);
            mTabChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    directToChat();
                }
            });

            mTabPublish = findViewByID(mArea, R.id.mainTabPublish);
            mTabPublish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    directToPublishRentHouse();
                }
            });

            mTabMy = findViewByID(mArea, R.id.mainTabMy);
            mTabMy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    directToMy();
                }
            });
        }

    }

    /**
     * Ties directToCitySelect to onActivityResult. No other request code is handled there.
     */
    private static final int REQUEST_CODE_SELECT_CITY = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SELECT_CITY) {
            if (resultCode == RESULT_OK) {
                String city = data.getStringExtra("city_name");
                mData.setCitySelected(city);
                ((MainSupportBar) mSupportBar).updateCity();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mSearchOptions.loadFirstPage();
    }

    @Override
    protected void onStart() {
        super.onStart();

        mUserStatus = mData.getUserData().getLoginUser(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        User currentUserStatus = mData.getUserData().getLoginUser(false);
        if (!Objects.equals(mUserStatus, currentUserStatus)) {
            mSearchOptions.loadData();
        }
    }

    /**
     * Builds a dialog from its own layout. Cancel only dismisses it. OK dismisses it and opens the
     * dialer with ACTION_DIAL, which fills in the number without placing the call. A touch outside
     * the dialog also cancels it.
     */
    private void callPhone() {
        FreeDialog d = new FreeDialog(this, R.layout.main_activity_phone_dialog) {
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);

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
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:4000000000");
                        intent.setData(data);
                        startActivity(intent);
                    }
                });
            }
        };
        d.setCanceledOnTouchOutside(true);
        d.show();
    }

    /**
     * Login-gated: getLoginUser is asked with true, like the other gated actions. The chat list
     * opens only when a user comes back; on null nothing more happens here.
     */
    private void directToChat() {
        User u = mData.getUserData().getLoginUser(true);
        if (u != null) {
            Intent intent = new Intent(this, ChatListActivity.class);
            startActivity(intent);
        }
    }

    private void directToMy() {
        Intent intent = new Intent(this, UserProfileActivity.class);
        startActivity(intent);
    }

    @Override
    protected boolean confirmBackPressed(long lastBackPressedTime) {
        boolean confirm = false;
        if (System.currentTimeMillis() - lastBackPressedTime < 2 * 1000) {
            confirm = true;
        } else {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
        }
        return confirm;
    }

    /**
     * Opened from the publish button on the empty-list row.
     */
    private void publishRentHouse() {
        Intent intent = new Intent(this, PublishRentHouseActivity.class);
        startActivity(intent);
    }

    /**
     * Reached from grid cell 00 and from ads whose sort is "2".
     */
    private void openSingleSecretary() {
        Intent intent = new Intent(this, HousingSecretaryActivity.class);
        startActivity(intent);
    }

    /**
     * 独家代租
     */
    private void openSingleEntrust() {
        // Exact string match against the stored city, so any other spelling, or any other city,
        // shows the toast instead of opening the screen.
        if (mData.getCitySelected().equals("北京") || mData.getCitySelected().equals("上海")) {
            Intent intent = new Intent(this, ServiceExclusiveActivity.class);
            startActivity(intent);
        } else {
            Toast.makeText(getContext(), "此功能仅限上海和北京地区开通  其他地区用户请耐心等耐！", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * 广告推广
     */
    private void openSingleAds() {
        // Same login gate as directToChat: the promotion screen opens only when a user is
        // returned.
        User u = mData.getUserData().getLoginUser(true);
        if (u != null) {
            Intent intent = new Intent(this, AdRecommendServiceActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 合作银行
     */
    private void openSingleBank() {
        // Reached from grid cell 10.
        Intent intent = new Intent(this, AboutRentBankActivity.class);
        startActivity(intent);
    }

    private void openSingleModel() {
        // Reached from grid cell 11.
        Intent intent = new Intent(this, HouseModelListActivity.class);
        startActivity(intent);
    }

    private void openSingleVip() {
        // Reached from grid cell 12 and from ads whose sort is "3".
        Intent intent = new Intent(this, AddVipActivity.class);
        startActivity(intent);
    }

    /**
     * Handles both pull-to-refresh events and the SwipeAdapter's load-more, owns the list views,
     * and shows loading state through a sliding tip in the top bar. SearchOptions calls
     * onApiLoading, onApiProgress and onApiEnd with the page each response belongs to.
     */
    public class ListContent implements SwipeAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

        /**
         * Starts hidden. Its visibility changes only through ensureRefreshTipShowing and the hide
         * animation's end callback.
         */
        private TextView mSupportBarRefreshTip = (TextView) findViewByID(R.id.supportBarRefreshTip);
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;

        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;

        private SwipeAdapter<Adapter> mSwipeAdapter;

        public DataAdapter mAdapter;

        public ListContent() {
            mSupportBarRefreshTip.setVisibility(View.GONE);

            // The show animation needs no callbacks. The hide animation below sets GONE only when
            // it ends, so the tip slides out before it disappears.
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

            // Views are nested frame, then refresh layout, then list, and each lookup is scoped to
            // its parent.
            mListContent = (FrameLayout) findViewByID(R.id.listContent);

            mRefreshLayout = findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);

            mList = findViewByID(mRefreshLayout, R.id.listView);

            // The DataAdapter keeps the SwipeAdapter so house rows can pass through getViewSwipe,
            // and the SwipeAdapter wraps the DataAdapter and reports load-more to this class. The
            // ListView itself is given the DataAdapter.
            mSwipeAdapter = new SwipeAdapter<>();
            mAdapter = new DataAdapter(getContext(), mSwipeAdapter);
            mSwipeAdapter.setAdapter(mAdapter);
            mSwipeAdapter.setOnLoadMoreListener(this);

            mList.setAdapter(mAdapter);
        }

        /**
         * pageNo decides the wording: page 1 shows the plain loading text, and any later page
         * shows the load-more text.
         */
        public void onApiLoading(int pageSize, int pageNo, ApiResponse<List<House>> response, Exception e, SARespFrom from) {
            if (pageNo > 1) {
                mSupportBarRefreshTip.setText("正在加载更多信息...");
            } else {
                mSupportBarRefreshTip.setText("正在加载信息...");
            }
            ensureRefreshTipShowing();
        }

        /**
         * Maps the socket's two phases onto one 0 to 100 scale: request progress fills 0 to 50 and
         * response progress fills 50 to 100. Response at 40% shows 40 / 2 + 50 = 70%; request at
         * 81% shows 40% after integer division. Any other phase throws, and the cast assumes
         * socket progress info.
         */
        public void onApiProgress(int pageSize, int pageNo, ApiResponse<List<House>> response, ProgressInfo progressInfo, Exception e, SARespFrom from) {
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
            int progress = (int) pi.getProgressPercent();
            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                progress = (progress / 2);
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                progress = (progress / 2) + 50;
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

        /**
         * Called only from SearchOptions.setTotalSize; the flag goes straight to the SwipeAdapter.
         */
        private void setHasMorePage(boolean hasMorePage) {
            mSwipeAdapter.setHasMore(hasMorePage);
        }

        /**
         * Ends both spinners and starts hiding the tip before the rows are touched, so the UI
         * leaves its loading state even when the result is missing or handling throws.
         */
        public void onApiEnd(int pageSize, int pageNo, ApiResponse<List<House>> response, Exception e, SARespFrom from) {
            mSupportBarRefreshTip.setText("加载结束");
            mRefreshLayout.setRefreshing(false);
            mSwipeAdapter.setMoreLoading(false);
            ensureRefreshTipHiding();
            List<House> entity = null;
            if (response != null && response.getEntity() != null) {
                entity = response.getEntity().result;
            }
            try {
                if (entity != null) {
                    // A full page of 10, the same as SearchOptions' page size, is taken to mean
                    // more may follow. Integer.MAX_VALUE gives 214748365 pages, always above the
                    // current page. A short page of 7 gives 1 page, so has-more is false whatever
                    // page was loaded.
                    if (entity.size() == 10) {
                        mSearchOptions.setTotalSize(Integer.MAX_VALUE);
                    } else {
                        mSearchOptions.setTotalSize(entity.size());
                    }
                    // For page 1 the list is rebuilt: clear() restores the two head rows and drops
                    // the loading marker loadData put at position 2, so the houses start at
                    // position 2.
                    if (pageNo <= 1) {
                        mAdapter.clear();
                    }
                    int count = 0;
                    if (entity != null) {
                        count = entity.size();
                    }
                    // Rows arrived: append them and toast the count. None on a later page: only a
                    // toast, and the rows stay. None on page 1: the EMPTY marker lands at position
                    // 2 and becomes the empty row.
                    if (count > 0) {
                        mAdapter.addAll(entity);
                        Toast.makeText(getContext(), "成功加载" + count + "条记录", Toast.LENGTH_LONG).show();
                    } else if (pageNo > 1) {
                        Toast.makeText(getContext(), "没有找到更多记录", Toast.LENGTH_LONG).show();
                    } else {
                        mAdapter.addEmpty();
                        Toast.makeText(getContext(), "没有找到记录", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A missing result only resets the list on the first page; a failed later page
                    // keeps the rows already shown and is asked for again by the next load-more.
                    if (pageNo <= 1) {
                        mAdapter.clear();
                        mAdapter.addEmpty();
                    } else {
                        mSearchOptions.mPageNo = pageNo - 1;
                    }
                }
            } catch (Exception e1) {
                // Any exception while filling the adapter is handled like a missing result. A
                // failed page 3, for example, sets mPageNo back to 2, so the next loadNextPage
                // asks for page 3 again. The stack trace is printed and nothing is rethrown.
                if (pageNo <= 1) {
                    mAdapter.clear();
                    mAdapter.addEmpty();
                } else {
                    mSearchOptions.mPageNo = pageNo - 1;
                }
                e1.printStackTrace();
            }
        }

        @Override
        public void onLoadMore() {
            mSupportBarRefreshTip.setText("正在加载更多房源");
            ensureRefreshTipShowing();
            mSearchOptions.loadNextPage();
        }

        /**
         * Restarts the slide-in only when the tip is hidden and is not already sliding in, so the
         * many progress callbacks do not restart it. It is made visible before the animation
         * starts so that the slide can be seen.
         */
        private void ensureRefreshTipShowing() {
            if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
            }
        }

        /**
         * Acts only on a visible tip that is not already sliding out. It leaves visibility alone,
         * because the hide animation's end callback sets GONE.
         */
        private void ensureRefreshTipHiding() {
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
    }

    /**
     * Paging state shared by the load methods and ListContent: a fixed page size of 10, the
     * current page starting at 1, and a page count of -1 until a response sets it. The load
     * methods are synchronized on this instance.
     */
    private class SearchOptions implements ListContentLoader.OnHouseListLoadListener {

        private final int mPageSize;
        private int mPageCount = -1;
        private int mPageNo;

        private SearchOptions() {
            mPageSize = 10;
            mPageNo = 1;
        }

        /**
         * Ceiling division: 25 gives 25 / 10 + 1 = 3 pages and 20 gives exactly 2. Has-more is
         * true only when the count exceeds the current page, so page 2 of 3 allows more and page 3
         * of 3 does not.
         */
        private void setTotalSize(int totalSize) {
            if (totalSize % mPageSize == 0) {
                mPageCount = totalSize / mPageSize;
            } else {
                mPageCount = totalSize / mPageSize + 1;
            }
            boolean hasMore = mPageCount > mPageNo;
            mListContent.setHasMorePage(hasMore);
        }

        /**
         * Resetting to -1 makes loadNextPage refuse until the first page's response sets a real
         * count.
         */
        private synchronized void loadFirstPage() {
            mPageCount = -1;
            loadPage(1);
        }

        /**
         * The page number is stored before loadData reads it, and the loader copies it for its
         * callbacks.
         */
        private synchronized void loadPage(int pageNo) {
            mPageNo = pageNo;
            loadData();
        }

        /**
         * Requires a known, positive page count and a page after the current one. With a count of
         * 3 on page 3, or a count of -1 after a reset, it logs and toasts instead of loading.
         */
        private synchronized void loadNextPage() {
            if (mPageCount > 0 && mPageNo < mPageCount) {
                loadPage(mPageNo + 1);
            } else {
                Logx.e("SearchOptions error logic pageCount:%s, pageNo:%s, pageSize:%s", mPageCount, mPageNo, mPageSize);
                Toast.makeText(getApplicationContext(), "已加载完所有记录", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * With no login user nothing is fetched. onApiEnd gets page 1 and a null response, and
         * that path clears the list and adds the empty row. With a user on page 1, the OBJ marker
         * at position 2 shows the loading row until the response replaces it. Each call builds a
         * new loader, and that makes every older loader stale.
         */
        private synchronized void loadData() {
            User user = mData.getUserData().getLoginUser(false);
            if (user == null) {
                mListContent.onApiEnd(mPageSize, 1, null, null, SARespFrom.MEMORY);
            } else {
                if (mPageNo <= 1) {
                    mListContent.mAdapter.clear();
                    mListContent.mAdapter.addObj();
                }

                ListContentLoader loader = new ListContentLoader(this, MainFragment.this);
                loader.load(mPageSize, mPageNo, user.userId);
            }
        }

        /**
         * The three listener methods log, print any exception they are given, and forward all
         * arguments unchanged to ListContent.
         */
        @Override
        public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<List<House>> response, Exception e, SARespFrom from) {
            Logx.d("onHouseListLoadShowLoading pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiLoading(pageSize, pageNo, response, e, from);
        }

        @Override
        public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<List<House>> response, ProgressInfo progressInfo, Exception e, SARespFrom from) {
            Logx.d("onHouseListLoadShowProgress pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiProgress(pageSize, pageNo, response, progressInfo, e, from);
        }

        @Override
        public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<List<House>> response, Exception e, SARespFrom from) {
            Logx.d("onHouseListLoadShowEnd pageSize:%s, pageNo:%s, from:%s", pageSize, pageNo, from);
            if (e != null) {
                e.printStackTrace();
            }
            mListContent.onApiEnd(pageSize, pageNo, response, e, from);

        }
    }

    /**
     * Single-use request for one page. Weak references to the listener and the activity mean a
     * pending request does not keep them reachable. The static mLoadTag holds the newest loader's
     * token, so only the most recently constructed loader can report itself available.
     */
    private static class ListContentLoader extends ApiRequestSocketUiCallback.UiCallback<List<House>> implements Available {

        private int mPageSize;
        private int mPageNo;
        private boolean mHasExecute;

        private static Object mLoadTag;
        private final Object mLoadTagPrivate;
        private WeakReference<OnHouseListLoadListener> mListenerRef;
        private WeakReference<MainFragment> mActivityRef;

        public ListContentLoader(OnHouseListLoadListener listener, MainFragment activity) {
            mPageSize = -1;
            mPageNo = -1;

            setFlagShow(7);

            mLoadTagPrivate = new Object();
            // Writing this loader's own token into the static field makes every earlier loader
            // fail the check in isAvailable.
            mLoadTag = mLoadTagPrivate;

            mListenerRef = new WeakReference<OnHouseListLoadListener>(listener);
            mActivityRef = new WeakReference<MainFragment>(activity);
        }

        @Override
        public boolean isAvailable() {
            boolean available = false;
            if (mLoadTag == mLoadTagPrivate) {
                MainFragment activity = mActivityRef.get();
                if (activity != null && activity.isAvailable() && mListenerRef.get() != null) {
                    available = true;
                }
            }
            return available;
        }

        /**
         * A second call throws, so every request needs a new loader. The page number goes out as
         * start and the page size as rows, both as strings; page 2 with size 10 sends start "2"
         * and rows "10". Both are stored first so each callback can report which page it belongs
         * to.
         */
        public void load(int pageSize, int pageNo, String userId) {
            if (mHasExecute) {
                throw new IllegalAccessError("ListContentLoader 已经执行过");
            }
            mHasExecute = true;

            mPageSize = pageSize;
            mPageNo = pageNo;

            UserHouseApi api = new UserHouseApi(this);
            api.setUserId(userId);
            api.setStart(String.valueOf(mPageNo));
            api.setRows(String.valueOf(mPageSize));

            api.execute(this);
        }

        /**
         * Each phase is dropped silently once the listener has been collected; otherwise it goes
         * on tagged with the stored page size and number.
         */
        @Override
        protected void onShowLoading(ApiResponse<List<House>> response, Exception e, SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowLoading(mPageSize, mPageNo, response, e, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<List<House>> response, ProgressInfo progressInfo, Exception e, SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowProgress(mPageSize, mPageNo, response, progressInfo, e, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<List<House>> response, Exception e, SARespFrom from) {
            OnHouseListLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onHouseListLoadShowEnd(mPageSize, mPageNo, response, e, from);
            }
        }

        /**
         * Receives each load phase together with the page size and page number of the request that
         * produced it.
         */
        public interface OnHouseListLoadListener {

            public void onHouseListLoadShowLoading(int pageSize, int pageNo, ApiResponse<List<House>> response, Exception e, SARespFrom from);

            public void onHouseListLoadShowProgress(int pageSize, int pageNo, ApiResponse<List<House>> response, ProgressInfo progressInfo, Exception e, SARespFrom from);

            public void onHouseListLoadShowEnd(int pageSize, int pageNo, ApiResponse<List<House>> response, Exception e, SARespFrom from);

        }

    }

    /**
     * Row layout: position 0 is the ad pager and position 1 the service grid. Position 2 is the
     * loading row, the empty row or the first house, and houses follow after it. Items are plain
     * Objects that mix marker strings with House entries. insert and remove throw so no row can
     * shift the fixed head positions.
     */
    public class DataAdapter extends ArrayAdapterSupport<Object> {

        /**
         * Markers compared with equals in getItemViewType. OBJ also fills the two head slots,
         * whose type comes from position alone.
         */
        private static final String EMPTY = "EMPTY";
        private static final String OBJ = "OBJ";

        /**
         * ListView expects every type to fall in the range from 0 to getViewTypeCount minus 1, so
         * these must stay contiguous and below TYPE_COUNT.
         */
        private static final int TYPE_PAGER = 0;
        private static final int TYPE_SINGLE = 1;
        private static final int TYPE_EMPTY = 2;
        private static final int TYPE_HOUSE_ITEM = 3;
        private static final int TYPE_LOADING = 4;
        private static final int TYPE_COUNT = 5;

        private AdsProvider mAdsProvider;
        private SwipeAdapter<Adapter> mSwipeAdapter;

        /**
         * clear() is called at once, so even a new adapter already holds the two head rows.
         */
        public DataAdapter(Context context, SwipeAdapter<Adapter> swipeAdapter) {
            super(context, 0);
            mSwipeAdapter = swipeAdapter;

            clear();
        }

        @Override
        public void insert(Object object, int index) {
            throw new IllegalAccessError("not allow insert");
        }

        @Override
        public void remove(Object object) {
            throw new IllegalAccessError("not allow remove");
        }

        /**
         * Two OBJ placeholders take positions 0 and 1, where the pager and the grid are drawn.
         */
        private void addHead2Part() {
            add(OBJ);
            add(OBJ);
        }

        @Override
        public void clear() {
            setNotifyOnChange(false);

            super.clear();
            addHead2Part();

            setNotifyOnChange(true);
            notifyDataSetChanged();
        }

        /**
         * Callers add it right after clear(), so it lands at position 2, the only position where
         * getItemViewType checks for the marker.
         */
        public void addEmpty() {
            add(EMPTY);
        }

        /**
         * Added right after clear() by loadData, so the loading row appears at position 2.
         */
        public void addObj() {
            add(OBJ);
        }

        /**
         * Dispatches on the row type. House rows first give the SwipeAdapter the same position and
         * views, but the row returned is the one built by getTypeHouseItemView. An unknown type
         * throws.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;
            int type = getItemViewType(position);
            switch (type) {
                case TYPE_PAGER:
                    v = getTypePagerView(position, convertView, parent);
                    break;
                case TYPE_SINGLE:
                    v = getTypeSingleView(position, convertView, parent);
                    break;
                case TYPE_EMPTY:
                    v = getTypeEmptyView(position, convertView, parent);
                    break;
                case TYPE_HOUSE_ITEM:
                    mSwipeAdapter.getViewSwipe(position, convertView, parent);
                    v = getTypeHouseItemView(position, convertView, parent);
                    break;
                case TYPE_LOADING:
                    v = getTypeLoadingView(position, convertView, parent);
                    break;
                default:
                    throw new IllegalAccessError("error type " + type + ", position:" + position);
            }

            return v;
        }

        /**
         * Reuses the recycled view but reattaches the page listener and rebinds ads on every bind.
         * The listener turns pull-to-refresh on or off from the pager's scroll state.
         */
        private synchronized View getTypePagerView(int position, View convertView, ViewGroup parent) {
            View v;
            if (convertView == null) {
                v = getLayoutInflater().inflate(R.layout.main_activity_ads, parent, false);
            } else {
                v = convertView;
            }
            ViewPager pager = findViewByID(v, R.id.adsPager);

            CirclePageIndicator pageIndicator = findViewByID(v, R.id.adsPagerIndicator);
            pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {
                }

                @Override
                public void onPageSelected(int i) {
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                    // the list may only be pulled to refresh while the ad pager is idle
                    mListContent.mRefreshLayout.setEnabled(i == ViewPager.SCROLL_STATE_IDLE);
                }
            });

            // Created once per adapter, so only the first bind requests ads; later binds rebind
            // the cached list, or just update the target views while the request is pending.
            if (mAdsProvider == null) {
                mAdsProvider = new AdsProvider();
            }
            mAdsProvider.showAds(pager, pageIndicator);

            return v;
        }

        /**
         * Listeners are reattached on every bind. Cells 00, 01 and 02 open the secretary,
         * exclusive-entrust and ads screens; 10, 11 and 12 open the bank, model-house and VIP
         * screens.
         */
        private View getTypeSingleView(int position, View convertView, ViewGroup parent) {
            View v;
            if (convertView == null) {
                v = getLayoutInflater().inflate(R.layout.main_activity_single, parent, false);
            } else {
                v = convertView;
            }
            View area = findViewByID(v, R.id.grid00);
            area.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSingleSecretary();
                }
            });
            area = findViewByID(v, R.id.grid01);
            area.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSingleEntrust();
                }
            });
            area = findViewByID(v, R.id.grid02);
            area.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSingleAds();
                }
            });

            area = findViewByID(v, R.id.grid10);
            area.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSingleBank();
                }
            });
            area = findViewByID(v, R.id.grid11);
            area.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSingleModel();
                }
            });
            area = findViewByID(v, R.id.grid12);
            area.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSingleVip();
                }
            });

            return v;
        }

        /**
         * The ViewHolder is stored under the tag key R.id.title, and recycled rows read it back
         * from there. Only rows built here carry it, which the distinct view type ensures.
         */
        public View getTypeHouseItemView(int position, View convertView, ViewGroup parent) {
            View v;
            final House item = (House) getItem(position);

            ViewHolder holder;
            if (convertView == null) {
                v = getLayoutInflater().inflate(R.layout.activity_home_releasehouse_list_item, parent, false);
                holder = new ViewHolder();
                holder.ivSec = findViewByID(v, R.id.iv_sec);
                holder.ivEntrust = findViewByID(v, R.id.iv_entrust);
                holder.ivGen = findViewByID(v, R.id.iv_generalize);
                holder.ivBank = findViewByID(v, R.id.iv_bank);
                holder.ivLays = findViewByID(v, R.id.iv_lays);
                holder.ivPic = findViewByID(v, R.id.iv_pic);
                holder.tip1 = findViewByID(v, R.id.tip1);
                holder.price = findViewByID(v, R.id.price);

                v.setTag(R.id.title, holder);
            } else {
                v = convertView;
                holder = (ViewHolder) v.getTag(R.id.title);
            }
            // quotedPrice is parsed to a float and printed with no decimals, so "1850.4" shows
            // "1850". A null or unparsable price lands in the catch and leaves the label blank.
            try {
                float q = Float.valueOf(item.quotedPrice);
                String p = String.format("%.0f", q);
                holder.price.setText(p + "元/月");
            } catch (Exception e1) {
                holder.price.setText("");
            }

            holder.tip1.setText(HouseUtil.getMainHouseTitle(item));
            ImageLoader.display(item.pictureUrl, holder.ivPic);
            // Reads the login user without a null check. House rows exist only after loadData has
            // fetched with a logged-in user. The secretary badge needs both a VIP landlord and an
            // assistant house.
            if (mData.getUserData().getLoginUser(false).isLandlordVip() && item.isAssistantHouse()) {
                holder.ivSec.setVisibility(View.VISIBLE);
            } else {
                holder.ivSec.setVisibility(View.GONE);
            }
            if (item.isPlat()) {
                holder.ivEntrust.setVisibility(View.VISIBLE);
            } else {
                holder.ivEntrust.setVisibility(View.GONE);
            }
            if (item.hasAdsApply()) {
                holder.ivGen.setVisibility(View.VISIBLE);
            } else {
                holder.ivGen.setVisibility(View.GONE);
            }
            if (item.isModelHouse()) {
                holder.ivLays.setVisibility(View.VISIBLE);
            } else {
                holder.ivLays.setVisibility(View.GONE);
            }

            // Rebuilt on every bind so that a recycled row opens the house it now shows rather
            // than the one it showed before.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new MainHouseListUtil(MainFragment.this, getContext(), item, mListContent).showDialog();
                }
            });

            return v;
        }

        /**
         * Built in code, not inflated: full width, at least 48 dp tall, with the loading image
         * stretched to fit.
         */
        private View getTypeLoadingView(int position, View convertView, ViewGroup parent) {
            View v;
            if (convertView == null) {
                ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                imageView.setMinimumHeight(DimenUtil.dp2px(48));
                imageView.setImageResource(R.drawable.default_loading);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                v = imageView;
            } else {
                v = convertView;
            }
            return v;
        }

        /**
         * Its button opens the publish screen; the listener is reattached on each bind.
         */
        private View getTypeEmptyView(int position, View convertView, ViewGroup parent) {
            View v;
            if (convertView == null) {
                v = getLayoutInflater().inflate(R.layout.main_activity_empty, parent, false);
            } else {
                v = convertView;
            }
            View publish = findViewByID(v, R.id.publish);
            publish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    publishRentHouse();
                }
            });
            return v;
        }

        /**
         * Positions 0 and 1 are typed by position alone. Position 2 checks for the markers, and
         * any other item there is a house, as is every position from 3 on. After clear() and
         * addObj() the items are OBJ, OBJ, OBJ, typed 0, 1 and 4.
         */
        @Override
        public int getItemViewType(int position) {
            int type = TYPE_HOUSE_ITEM;
            if (position == 0) {
                type = TYPE_PAGER;
            } else if (position == 1) {
                type = TYPE_SINGLE;
            } else if (position == 2) {
                if (OBJ.equals(getItem(position))) {
                    type = TYPE_LOADING;
                } else if (EMPTY.equals(getItem(position))) {
                    type = TYPE_EMPTY;
                }
            }
            return type;
        }

        /**
         * Matches the five type constants.
         */
        @Override
        public int getViewTypeCount() {
            return TYPE_COUNT;
        }

        /**
         * Caches the row's views so rebinding skips the lookups.
         */
        class ViewHolder {
            ImageView ivSec;
            ImageView ivEntrust;
            ImageView ivGen;
            ImageView ivBank;
            ImageView ivLays;
            ImageView ivPic;
            TextView tip1;
            TextView price;
        }

    }

    /**
     * Keeps weak references to the latest pager and indicator, because list recycling may bind a
     * different view each time. The first showAds starts the only ad request. Later calls rebind
     * the cached ads, or just replace the references while the request is pending so the result
     * goes to the newest pair.
     */
    private class AdsProvider {

        private WeakReference<ViewPager> mPagerRef;
        private WeakReference<CirclePageIndicator> mPageIndicatorRef;
        private AdCallback mAdCallback;
        private List<Ad> mAds;

        public synchronized void showAds(ViewPager pager, CirclePageIndicator pageIndicator) {
            mPagerRef = new WeakReference<>(pager);
            mPageIndicatorRef = new WeakReference<>(pageIndicator);
            if (mAdCallback == null) {
                mAdCallback = new AdCallback(this);
                AdApi adApi = new AdApi(MainFragment.this);
                adApi.setAdType("AD_INDEX_FD");
                adApi.execute(mAdCallback);
            } else if (mAds != null) {
                AdsAdapter adsAdapter = new AdsAdapter(mAds);
                pager.setAdapter(adsAdapter);
                pageIndicator.setViewPager(pager);
            }
        }

        /**
         * mAds is never left null here: a failed, empty or unsuccessful response leaves an empty
         * list. Later showAds calls therefore bind an empty adapter instead of requesting again.
         * Binding is skipped when either view has been collected.
         */
        public synchronized void onAdCallbackEnd(ApiResponse<List<Ad>> response, Exception e, SARespFrom from) {
            mAds = new ArrayList<>();
            if (response != null && response.isOk() && response.getEntity() != null) {
                List<Ad> ads = response.getEntity().result;
                if (!EmptyUtil.isEmpty(ads)) {
                    mAds = ads;
                }
            }
            ViewPager pager = mPagerRef.get();
            CirclePageIndicator pageIndicator = mPageIndicatorRef.get();
            if (pager != null && pageIndicator != null) {
                AdsAdapter adsAdapter = new AdsAdapter(mAds);
                pager.setAdapter(adsAdapter);
                pageIndicator.setViewPager(pager);
            }
        }

    }

    /**
     * Each page is a cropped ImageView added straight to the container and returned as the page
     * key, which is why isViewFromObject compares identity and destroyItem removes that view.
     */
    private class AdsAdapter extends PagerAdapter {

        private final List<Ad> mAds;

        public AdsAdapter(List<Ad> ads) {
            mAds = ads;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Ad item = mAds.get(position);
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(imageView);
            ImageLoader.display(item.picUrl, imageView);

            // The ad's sort value picks the click target: "1" opens publish, "2" the secretary and
            // "3" VIP. Any other value leaves the image without a click action.
            if ("1".equals(item.sort)) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        directToPublishRentHouse();
                    }
                });
            } else if ("2".equals(item.sort)) {//私人管家
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSingleSecretary();
                    }
                });
            } else if ("3".equals(item.sort)) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSingleVip();
                    }
                });
            }

            return imageView;
        }

        @Override
        public int getCount() {
            return mAds.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

    }

    /**
     * Static, holding only a weak reference to the provider. Only the end phase is handled, and
     * the loading and progress overrides throw.
     */
    private static class AdCallback extends ApiRequestSocketUiCallback.UiCallback<List<Ad>> {

        private WeakReference<AdsProvider> mActivityRef;

        public AdCallback(AdsProvider adsProvider) {
            mActivityRef = new WeakReference<AdsProvider>(adsProvider);
            setFlagShow(4);
        }

        private AdsProvider getAdsProvider() {
            return mActivityRef.get();
        }

        @Override
        protected void onShowLoading(ApiResponse<List<Ad>> response, Exception e, SARespFrom from) {
            throw new UnsupportedOperationException("不支持onShowLoading回调");
        }

        @Override
        protected void onShowProgress(ApiResponse<List<Ad>> response, ProgressInfo progressInfo, Exception e, SARespFrom from) {
            throw new UnsupportedOperationException("不支持onShowProgress回调");
        }

        @Override
        protected void onShowEnd(ApiResponse<List<Ad>> response, Exception e, SARespFrom from) {
            // An end caused by AppUpgradeReceivedException is dropped. mAdCallback stays set and
            // mAds stays null, so later showAds calls neither request again nor bind anything.
            if (!(e instanceof AppUpgradeReceivedException)) {
                AdsProvider adsProvider = getAdsProvider();
                if (adsProvider != null) {
                    adsProvider.onAdCallbackEnd(response, e, from);
                }
            }
        }

    }

}
