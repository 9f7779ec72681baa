/*
 * Shows the logged-in user's house-model endorsement service records in a pull-to-refresh list
 * whose rows can expand to show model details and a picture strip. A load starts in SearchOptions,
 * which creates a one-shot DataLoader that runs the service-detail API and passes its loading,
 * progress and end callbacks back through weak references. SearchOptions forwards each callback to
 * ListContent, which updates the sliding tip text under the bar and refills the adapter when the
 * load ends. Every new DataLoader replaces a static tag, so only the newest loader reports itself
 * available. ListContent must exist before the first load, because every callback goes straight to
 * it.
 */
package com.quavozo.landlord.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.R;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.ServiceDetailApi;
import com.quavozo.landlord.soup.api.socket.SocketApiProgressInfo;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;
import com.quavozo.landlord.util.ServiceHouseModelUtil;

import java.lang.ref.WeakReference;
import java.util.List;

import support.vx.app.SupportActivity;
import support.vx.app.SupportBar;
import support.vx.imageloader.ImageLoader;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.util.DimenUtil;
import support.vx.util.EmptyUtil;
import support.vx.widget.ArrayAdapterSupport;
import support.vx.widget.swipe.SwipeRefreshLayout;

public class ServiceForHouseModelActivity extends SupportActivity {
    /**
     * Shared app data, cast from the singleton; SearchOptions reads the login user from it.
     */
    private MainData mData = (MainData) MainData.getInstance();

    private SupportBar mSupportBar;
    private ListContent mListContent;
    private SearchOptions mSearchOptions;

    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.service_for_house_model_activity);

        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("已开通的房模代言服务");

        // ListContent is built before SearchOptions and before loadData, because the load
        // callbacks dereference mListContent. It also runs after setContentView, because its field
        // initializer looks up views.
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();

        mSearchOptions.loadData();
    }

    /**
     * Bridges DataLoader and ListContent: it is the loader's listener, logs any exception it
     * receives and passes every callback on unchanged.
     */
    private class SearchOptions implements DataLoader.OnDataLoadListener {
        private final String mUserId;

        public SearchOptions() {
            // The user id is read once here and reused by every later refresh, so the object
            // reflects the user logged in when the activity was created.
            mUserId = mData.getUserData().getLoginUser(false).userId;
        }

        /**
         * Each call builds a new DataLoader, because a loader runs only once. Building it moves
         * the static tag to the new loader, so an earlier loader still in flight starts reporting
         * itself unavailable.
         */
        private synchronized void loadData() {
            DataLoader loader = new DataLoader(this, ServiceForHouseModelActivity.this);
            loader.load(this);
        }

        @Override
        public void onDataLoadShowLoading(ApiResponse<List<ServiceDetailApi.ServiceDetailHouseModel>> api, Exception ex, SocketApiResponse.SARespFrom from) {
            if (ex != null) {
                ex.printStackTrace();
            }
            mListContent.onApiLoading(api, ex, from);
        }

        @Override
        public void onDataLoadShowProgress(ApiResponse<List<ServiceDetailApi.ServiceDetailHouseModel>> api, ProgressInfo pi, Exception ex, SocketApiResponse.SARespFrom from) {
            if (ex != null) {
                ex.printStackTrace();
            }
            mListContent.onApiProgress(api, pi, ex, from);
        }

        @Override
        public void onDataLoadShowEnd(ApiResponse<List<ServiceDetailApi.ServiceDetailHouseModel>> api, Exception ex, SocketApiResponse.SARespFrom from) {
            if (ex != null) {
                ex.printStackTrace();
            }
            mListContent.onApiEnd(api, ex, from);
        }
    }

    /**
     * Owns the list UI: the swipe-refresh container, the list and its adapter, and the tip text
     * that slides in under the bar to show load state and drag hints.
     */
    private class ListContent implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        /**
         * Field initializers run before the constructor body, so the tip view is already found
         * when the constructor hides it on the next lines.
         */
        private TextView mSupportBarRefreshTip = findViewByID(R.id.supportBarRefreshTip);
        private Animation mAnimRefreshShow;
        private Animation mAnimRefreshHide;
        private ListContentAdapter mAdapter;

        public ListContent() {
            mSupportBarRefreshTip.setVisibility(View.GONE);
            // The show animation's listener does nothing; the tip is made VISIBLE before this
            // animation starts, in ensureRefreshTipShowing.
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
            // The tip stays VISIBLE while it slides out and becomes GONE only when the animation
            // ends, so ensureRefreshTipHiding sees it as visible until the slide finishes.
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

            mListContent = findViewByID(R.id.listContent);
            mRefreshLayout = SupportActivity.findViewByID(mListContent, R.id.swipeRefresh);
            mRefreshLayout.setOnRefreshListener(this);

            mList = SupportActivity.findViewByID(mRefreshLayout, R.id.list);
            mAdapter = new ListContentAdapter();
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(this);
        }

        public void onApiLoading(ApiResponse<List<ServiceDetailApi.ServiceDetailHouseModel>> api, Exception ex, SocketApiResponse.SARespFrom from) {
            mSupportBarRefreshTip.setText("正在加载...");
            ensureRefreshTipShowing();
        }

        /**
         * Combines two progress phases into one 0–100 figure: request progress fills the first
         * half and response progress the second. For example, request 60% shows 30%, response 60%
         * shows 80%, and request 99% shows 49% because of integer division. Any other source
         * throws.
         */
        public void onApiProgress(ApiResponse<List<ServiceDetailApi.ServiceDetailHouseModel>> api, ProgressInfo progressInfo, Exception ex, SocketApiResponse.SARespFrom from) {
            SocketApiProgressInfo spi = (SocketApiProgressInfo) progressInfo;

            int precent = (int) spi.getProgressPercent();
            if (spi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                precent = (precent / 2);
            } else if (spi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                precent = (precent / 2) + 50;
            } else {
                throw new IllegalAccessError("error progress from " + spi.getFrom());
            }

            mSupportBarRefreshTip.setText("正在加载..." + precent + "%");
            ensureRefreshTipShowing();
        }

        /**
         * Stops the spinner and slides the tip away before the result is handled, so the UI leaves
         * its loading state whether the load succeeded or not.
         */
        public void onApiEnd(ApiResponse<List<ServiceDetailApi.ServiceDetailHouseModel>> api, Exception ex, SocketApiResponse.SARespFrom from) {
            mSupportBarRefreshTip.setText("加载结束");
            mRefreshLayout.setRefreshing(false);
            ensureRefreshTipHiding();

            List<ServiceDetailApi.ServiceDetailHouseModel> list = null;
            // A null response or a null entity gives a null list, which is treated below as a
            // failure.
            if (api != null && api.getEntity() != null) {
                list = api.getEntity().result;
            }
            try {
                // The adapter is cleared only when a list arrived. On failure the rows from the
                // last successful load stay on screen. An empty list clears the rows and shows a
                // toast saying there are no records.
                if (list != null) {
                    mAdapter.clear();
                    int len = list.size();
                    if (len > 0) {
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
         * Starts the slide-in only if the tip is hidden and the show animation is not already
         * running on it. Repeated calls while it is visible only change the text set by the
         * caller. The view is made VISIBLE first so the animation can be seen.
         */
        private void ensureRefreshTipShowing() {
            boolean is = mSupportBarRefreshTip.getVisibility() == View.VISIBLE;
            if (!is && mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
            }
        }

        /**
         * Starts the slide-out only if the tip is visible and not already hiding. If the show
         * animation is still running, it is cleared and replaced, so the tip slides back up from
         * wherever it is.
         */
        private void ensureRefreshTipHiding() {
            boolean is = mSupportBarRefreshTip.getVisibility() == View.VISIBLE;
            if (is && mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
            }
        }

        /**
         * A pull-to-refresh shows the tip and starts a fresh load. The spinner is stopped later,
         * in onApiEnd.
         */
        @Override
        public void onRefresh() {
            mSupportBarRefreshTip.setText("正在加载");
            ensureRefreshTipShowing();

            mSearchOptions.loadData();
        }

        /**
         * While the user drags, the tip shows a pull-to-refresh hint. The drag amount and
         * direction are not used.
         */
        @Override
        public void onDrag(float maxOverScrollPercent, float fromOrientation) {
            mSupportBarRefreshTip.setText("下拉刷新");
            ensureRefreshTipShowing();
        }

        /**
         * A cancelled drag only slides the hint away; no load is started.
         */
        @Override
        public void onDragCancelled() {
            ensureRefreshTipHiding();
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Logx.d("onItemClick #" + position);
        }

        /**
         * Passes resource 0 to the superclass because getView inflates its own row layout.
         */
        private class ListContentAdapter extends ArrayAdapterSupport<ServiceDetailApi.ServiceDetailHouseModel> {
            public ListContentAdapter() {
                super(ServiceForHouseModelActivity.this, 0);
            }

            /**
             * Reuses row views through a Holder stored under the R.id.title tag key. The expanded
             * state lives on the item (_IsItemExpand) rather than on the view, so a recycled row
             * shows the right state for whichever item it is bound to.
             */
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                final ServiceDetailApi.ServiceDetailHouseModel item = getItem(position);

                Holder h = null;
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.service_for_house_model_activity_item, parent, false);

                    h = new Holder();
                    h.title = (TextView) findViewByID(convertView, R.id.title);
                    h.createTime = (TextView) findViewByID(convertView, R.id.createTime);
                    h.statusText = (TextView) findViewByID(convertView, R.id.statusText);
                    h.dayTotalCount = (TextView) findViewByID(convertView, R.id.dayTotalCount);
                    h.dayUsedCount = (TextView) findViewByID(convertView, R.id.dayUsedCount);
                    h.houseModelNumber = (TextView) findViewByID(convertView, R.id.houseModelNumber);

                    h.moreContentPanel = findViewByID(convertView, R.id.moreContentPanel);
                    h.houseModelC1 = (TextView) findViewByID(h.moreContentPanel, R.id.houseModelC1);
                    h.houseModelC2 = (TextView) findViewByID(h.moreContentPanel, R.id.houseModelC2);
                    h.houseModelC3 = (TextView) findViewByID(h.moreContentPanel, R.id.houseModelC3);
                    h.bigImage = (ImageView) findViewByID(h.moreContentPanel, R.id.bigImage);
                    h.bigImageBar = findViewByID(h.moreContentPanel, R.id.bigImageBar);
                    h.scrollLeft = findViewByID(h.moreContentPanel, R.id.scrollLeft);
                    h.scrollPager = (ViewPager) findViewByID(h.moreContentPanel, R.id.scrollPager);
                    h.scrollRight = findViewByID(h.moreContentPanel, R.id.scrollRight);

                    h.readmeMore = findViewByID(convertView, R.id.readmeMore);
                    h.readmeMoreImage = (ImageView) findViewByID(h.readmeMore, R.id.readmeMoreImage);
                    h.readmeMoreImageTip = findViewByID(h.readmeMore, R.id.readmeMoreImageTip);
                    convertView.setTag(R.id.title, h);
                } else {
                    h = (Holder) convertView.getTag(R.id.title);
                }

                fillBase(h, item);

                if (item._IsItemExpand) {
                    openMore(h, item);
                } else {
                    hideMore(h, item);
                }

                // The click listener is set again on every bind, so it always refers to the item
                // and position now shown in this row. A toggle rebinds all rows and scrolls the
                // list so the toggled row is at the top.
                h.readmeMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item._IsItemExpand = !item._IsItemExpand;
                        ListContentAdapter.this.notifyDataSetChanged();
                        mList.setSelection(position);
                    }
                });
                return convertView;
            }

            /**
             * Fills the fields that every row shows, collapsed or expanded. A null title becomes
             * an empty string, so the row shows the prefix alone instead of the text "null".
             */
            private void fillBase(final Holder h, final ServiceDetailApi.ServiceDetailHouseModel item) {
                // 标题
                String title = ServiceHouseModelUtil.getTitle(item);
                if (title == null) {
                    title = "";
                }
                h.title.setText("房源：" + title);

                // 房模代言开通时间
                h.createTime.setText(ServiceHouseModelUtil.getOpenTime(item));

                // 代言状态
                h.statusText.setText(ServiceHouseModelUtil.getStatusText(item));

                // 服务次数
                h.dayTotalCount.setText(ServiceHouseModelUtil.getDayTotalCount(item));

                // 已使用次数
                h.dayUsedCount.setText(ServiceHouseModelUtil.getDayUsedCount(item));

                // 房模编号
                h.houseModelNumber.setText(ServiceHouseModelUtil.getHouseModelNumber(item));
            }

            /**
             * Collapsing only hides the detail panel and swaps the arrow icon; the pager keeps
             * whatever it was last given until the row is expanded again.
             */
            private void hideMore(final Holder h, final ServiceDetailApi.ServiceDetailHouseModel item) {
                h.moreContentPanel.setVisibility(View.GONE);
                h.readmeMoreImage.setImageResource(R.drawable.ic_expand_selector);
                h.readmeMoreImageTip.setVisibility(View.VISIBLE);
            }

            /**
             * Expanding fills the model's name, height and measurements, then rebuilds the picture
             * pager for this item.
             */
            private void openMore(final Holder h, final ServiceDetailApi.ServiceDetailHouseModel item) {
                h.moreContentPanel.setVisibility(View.VISIBLE);
                h.readmeMoreImage.setImageResource(R.drawable.ic_shrink_selector);
                h.readmeMoreImageTip.setVisibility(View.GONE);

                // 房模名称
                h.houseModelC1.setText(ServiceHouseModelUtil.getHouseModelName(item));

                // 身高
                h.houseModelC2.setText(ServiceHouseModelUtil.getHouseModelHeight(item));

                // 三围
                h.houseModelC3.setText(ServiceHouseModelUtil.getHouseModelBwh(item));

                fillPager(h, item);
            }

            /**
             * Clears the pager first, so a recycled row never keeps the previous item's big image
             * or picture bar. With a null or empty URL list, the bar stays hidden.
             */
            private void fillPager(final Holder h, ServiceDetailApi.ServiceDetailHouseModel item) {
                clearPager(h);
                final List<String> urls = ServiceHouseModelUtil.getHouseModelPictures(item);
                if (!EmptyUtil.isEmpty(urls)) {
                    h.bigImageBar.setVisibility(View.VISIBLE);
                    // With three offscreen pages and each page 0.3 of the width, neighbouring
                    // thumbnails stay built while the user scrolls.
                    h.scrollPager.setPageMargin(DimenUtil.dp2px(8.0F));
                    h.scrollPager.setOffscreenPageLimit(3);
                    // The big image starts on the first picture and then follows the selected
                    // pager page.
                    ImageLoader.display(urls.get(0), h.bigImage);
                    h.scrollPager.setAdapter(new PicturePagerAdapter(urls));
                    h.scrollPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            ImageLoader.display(urls.get(position), h.bigImage);
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });

                    h.scrollLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int index = h.scrollPager.getCurrentItem();
                            if (index > 0) {
                                h.scrollPager.setCurrentItem(index - 1, true);
                            }
                        }
                    });

                    // The arrows step one page at a time and stop at the ends. For example, with 5
                    // URLs, the right arrow does nothing at index 4 and the left arrow does
                    // nothing at index 0.
                    h.scrollRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int index = h.scrollPager.getCurrentItem();
                            int total = urls.size();
                            if (index < total - 1) {
                                h.scrollPager.setCurrentItem(index + 1, true);
                            }
                        }
                    });
                }
            }

            /**
             * Calls ImageLoader.display with a null URL for the big image and hides the picture
             * bar. fillPager shows the bar again only when there are pictures.
             */
            private void clearPager(Holder h) {
                ImageLoader.display(null, h.bigImage);
                h.bigImageBar.setVisibility(View.GONE);
            }

            /**
             * Caches a row's child views, so each view lookup happens once per inflated row rather
             * than on every bind.
             */
            class Holder {
                // 基本信息
                TextView title; // 标题
                TextView createTime; // 开通时间
                TextView statusText; // 代言状态
                TextView dayTotalCount; // 服务次数
                TextView dayUsedCount; // 已使用次数
                TextView houseModelNumber; // 房模编号
                View moreContentPanel;

                TextView houseModelC1;
                TextView houseModelC2;
                TextView houseModelC3;
                ImageView bigImage;
                View bigImageBar;
                View scrollLeft;
                ViewPager scrollPager;
                View scrollRight;

                // 拽出箭头
                View readmeMore;
                ImageView readmeMoreImage;
                View readmeMoreImageTip;
            }

            /**
             * Pages are thumbnails built on demand, one new ImageView per page. Each page returns
             * its view as its key object, which is why isViewFromObject compares by identity and
             * destroyItem removes that object as a view.
             */
            private class PicturePagerAdapter extends PagerAdapter {
                private final List<String> mUrls;

                public PicturePagerAdapter(List<String> urls) {
                    mUrls = urls;
                }

                @Override
                public int getCount() {
                    return mUrls.size();
                }

                @Override
                public boolean isViewFromObject(View view, Object o) {
                    return view == o;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }

                @Override
                public float getPageWidth(int position) {
                    // Each thumbnail takes 30% of the pager width, so about three are visible at
                    // once.
                    return 0.3f;
                }

                @Override
                public Object instantiateItem(final ViewGroup container, final int position) {
                    ImageView view = new ImageView(getContext());
                    view.setAdjustViewBounds(false);
                    view.setScaleType(ImageView.ScaleType.FIT_XY);
                    ImageLoader.display(mUrls.get(position), view);
                    // Tapping a thumbnail scrolls the pager to that thumbnail's page.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ViewPager pager = (ViewPager) container;
                            Logx.d("onclick  pager currentItem:%s, image view position:%s", pager.getCurrentItem(), position);
                            pager.setCurrentItem(position, true);
                        }
                    });
                    container.addView(view);
                    return view;
                }
            }
        }
    }

    /**
     * A static class holding only weak references to the activity and listener, so a pending
     * request does not keep the activity in memory. Each instance can run once.
     */
    private static class DataLoader extends ApiRequestSocketUiCallback.UiCallback<List<ServiceDetailApi.ServiceDetailHouseModel>> implements Available {
        /**
         * The static tag is shared by all loaders and always points to the newest one's private
         * tag. Comparing the two tells whether a loader has been superseded.
         */
        private static Object mLoadTag;
        private final Object mLoadTagPrivate;

        private WeakReference<OnDataLoadListener> mListenerRef;
        private WeakReference<ServiceForHouseModelActivity> mActivityRef;
        /**
         * Set by the first call to load, so a second call on the same instance throws.
         */
        private boolean mHasExecute;

        public DataLoader(OnDataLoadListener callback, ServiceForHouseModelActivity activity) {
            super();
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<OnDataLoadListener>(callback);
            mActivityRef = new WeakReference<ServiceForHouseModelActivity>(activity);
        }

        /**
         * Reports the loader as usable only when three things hold: it is still the newest loader,
         * its activity is still referenced and reports itself available, and its listener has not
         * been collected.
         */
        @Override
        public boolean isAvailable() {
            if (mLoadTag != mLoadTagPrivate) {
                return false;
            }
            ServiceForHouseModelActivity activity = mActivityRef.get();
            if (activity == null || !activity.isAvailable()) {
                return false;
            }
            if (mListenerRef.get() == null) {
                return false;
            }
            return true;
        }

        /**
         * Builds the house-model API call with the user id captured by SearchOptions and this
         * loader, then runs it with this loader as the callback.
         */
        public void load(SearchOptions options) {
            if (mHasExecute) {
                throw new IllegalAccessError("DataLoader 已经执行过");
            }
            mHasExecute = true;

            ServiceDetailApi.ServiceDetailApiHouseModelImpl api = new ServiceDetailApi.ServiceDetailApiHouseModelImpl(options.mUserId, this);
            api.execute(this);
        }

        /**
         * Each of the three callbacks forwards to the listener only while it is still referenced.
         * Once it has been collected, the event is silently dropped.
         */
        @Override
        protected void onShowLoading(ApiResponse<List<ServiceDetailApi.ServiceDetailHouseModel>> api, Exception ex, SocketApiResponse.SARespFrom from) {
            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowLoading(api, ex, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<List<ServiceDetailApi.ServiceDetailHouseModel>> api, ProgressInfo progressInfo, Exception ex, SocketApiResponse.SARespFrom from) {
            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowProgress(api, progressInfo, ex, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<List<ServiceDetailApi.ServiceDetailHouseModel>> api, Exception ex, SocketApiResponse.SARespFrom from) {
            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowEnd(api, ex, from);
            }
        }

        /**
         * Implemented by SearchOptions. These calls mirror the loader's loading, progress and end
         * callbacks with the same arguments.
         */
        public interface OnDataLoadListener {
            public void onDataLoadShowLoading(ApiResponse<List<ServiceDetailApi.ServiceDetailHouseModel>> api, Exception ex, SocketApiResponse.SARespFrom from);

            public void onDataLoadShowProgress(ApiResponse<List<ServiceDetailApi.ServiceDetailHouseModel>> api, ProgressInfo progressInfo, Exception ex, SocketApiResponse.SARespFrom from);

            public void onDataLoadShowEnd(ApiResponse<List<ServiceDetailApi.ServiceDetailHouseModel>> api, Exception ex, SocketApiResponse.SARespFrom from);
        }
    }
}
