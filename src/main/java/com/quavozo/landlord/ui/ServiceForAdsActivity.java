/*
 * Loads the logged-in user's ServiceDetailAds records through a socket API and shows them in a
 * pull-to-refresh list whose rows expand to reveal extra fields and a picture pager. The activity
 * builds ListContent, which owns the views, before SearchOptions, which owns the user id and
 * starts loads. Each load creates a fresh DataLoader that relays loading, progress and end
 * callbacks through SearchOptions to ListContent. ListContent drives an animated tip text in the
 * support bar and refills the adapter when a load ends. The DataLoader class keeps a static tag
 * naming the newest loader, so an older loader reports itself unavailable once a newer one exists.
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
import com.quavozo.landlord.util.ServiceAdsUtil;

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

/**
 * Screen hosting one list of ad records, with a swipe refresh gesture that reloads the data.
 */
public class ServiceForAdsActivity extends SupportActivity {
    private SupportBar mSupportBar;
    private ListContent mListContent;
    private SearchOptions mSearchOptions;
    private MainData mData = (MainData) MainData.getInstance();

    /**
     * ListContent is created before SearchOptions because every SearchOptions callback forwards to
     * mListContent, and the first load starts only after both exist.
     */
    @Override
    protected void onCreateSupport(Bundle savedInstanceState) {
        super.onCreateSupport(savedInstanceState);
        setContentView(R.layout.service_for_ads_activity);
        mSupportBar = new SupportBar(this);
        mSupportBar.getTitle().setText("已开通的广告置换服务");
        mListContent = new ListContent();
        mSearchOptions = new SearchOptions();

        mSearchOptions.loadData();
    }

    /**
     * Owns the refresh tip, the swipe layout and the list, and turns loader callbacks into tip
     * text, adapter contents and toasts.
     */
    private class ListContent implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {
        private Animation mAnimRefreshShow, mAnimRefreshHide;
        private TextView mSupportBarRefreshTip;
        private FrameLayout mListContent;
        private SwipeRefreshLayout mRefreshLayout;
        private ListView mList;
        private ListContentAdapter mAdapter;

        /**
         * Looks up all views and wires the listeners; the tip starts hidden and appears only
         * through its show animation.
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

            // The hide animation leaves the tip VISIBLE while it runs and sets it GONE only in
            // onAnimationEnd, so the slide-out stays visible until it finishes.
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

            mListContent = findViewByID(R.id.listContent);
            mRefreshLayout = (SwipeRefreshLayout) findViewByID(mListContent, R.id.swipeRefresh);

            mRefreshLayout.setOnRefreshListener(this);

            mList = (ListView) findViewByID(mRefreshLayout, R.id.list);

            mAdapter = new ListContentAdapter();
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(this);

        }

        /**
         * Called once a load begins; shows the tip without a percentage.
         */
        public void onApiLoading(ApiResponse<List<ServiceDetailApi.ServiceDetailAds>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            mSupportBarRefreshTip.setText("正在加载...");
            ensureRefreshTipShowing();
        }

        /**
         * Maps two progress phases onto one 0–100 scale: the request phase fills 0–50 and the
         * response phase fills 50–100. For example, a request at 60% shows 30, and a response at
         * 60% shows 60 / 2 + 50 = 80. The cast to int drops fractions before halving.
         */
        public void onApiProgress(ApiResponse<List<ServiceDetailApi.ServiceDetailAds>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            SocketApiProgressInfo pi = (SocketApiProgressInfo) progressInfo;
            int progress = (int) pi.getProgressPercent();
            if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.REQUEST) {
                progress /= 2;
            } else if (pi.getFrom() == SocketApiProgressInfo.ProgressFrom.RESPONSE) {
                progress = (progress / 2 + 50);
            } else {
                throw new IllegalAccessError("error progress from " + pi.getFrom());
            }

            mSupportBarRefreshTip.setText("正在加载..." + progress + "%");
            ensureRefreshTipShowing();
        }

        /**
         * Stops the swipe spinner, slides the tip away and refills the list from
         * result.getEntity().result. A non-empty list replaces all rows. An empty list clears the
         * rows and shows a toast. A null result, entity or list shows the failure toast and leaves
         * the old rows in place. Any exception while filling is caught, printed, and shown as the
         * same failure toast.
         */
        public void onApiEnd(ApiResponse<List<ServiceDetailApi.ServiceDetailAds>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            mSupportBarRefreshTip.setText("加载结束");
            mRefreshLayout.setRefreshing(false);
            ensureRefreshTipHiding();

            List<ServiceDetailApi.ServiceDetailAds> list = null;

            if (result != null && result.getEntity() != null) {
                list = result.getEntity().result;
            }

            try {
                if (list != null) {
                    mAdapter.clear();
                    int size = list.size();
                    if (size > 0) {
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
         * Starts the show animation only when the tip is not visible and that animation is not
         * already attached. It does nothing while the tip is still VISIBLE, which includes the
         * time the hide animation is running.
         */
        private void ensureRefreshTipShowing() {
            if (mSupportBarRefreshTip.getVisibility() != View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshShow) {
                mSupportBarRefreshTip.setVisibility(View.VISIBLE);
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshShow);
            }
        }

        /**
         * Acts only on a visible tip not already running the hide animation, so repeated calls do
         * not restart the slide-out.
         */
        private void ensureRefreshTipHiding() {
            if (mSupportBarRefreshTip.getVisibility() == View.VISIBLE && mSupportBarRefreshTip.getAnimation() != mAnimRefreshHide) {
                mSupportBarRefreshTip.clearAnimation();
                mSupportBarRefreshTip.startAnimation(mAnimRefreshHide);
            }
        }

        /**
         * A completed swipe starts a new load; the new DataLoader makes any earlier loader report
         * itself unavailable.
         */
        @Override
        public void onRefresh() {
            mSupportBarRefreshTip.setText("正在加载");
            ensureRefreshTipShowing();
            mSearchOptions.loadData();
        }

        /**
         * Called while the user is still pulling; only shows the pull hint, and no load starts
         * until onRefresh.
         */
        @Override
        public void onDrag(float percent, float density) {
            mSupportBarRefreshTip.setText("下拉刷新");
            ensureRefreshTipShowing();
        }

        @Override
        public void onDragCancelled() {
            ensureRefreshTipHiding();
        }

        /**
         * Row taps are only logged; expansion is handled by each row's readmeMore view.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Logx.d("onItemClick #" + position);
        }

        /**
         * Binds each ServiceDetailAds to a row; the expanded or collapsed state lives on the item
         * in _IsItemExpand, not on the view, so it survives view recycling.
         */
        private class ListContentAdapter extends ArrayAdapterSupport<ServiceDetailApi.ServiceDetailAds> {
            public ListContentAdapter() {
                super(ServiceForAdsActivity.this, 0);
            }

            /**
             * Reuses convertView and its Holder when available; otherwise it inflates the row and
             * caches every child view once. The row is then filled, expanded or collapsed, and its
             * toggle rebound.
             */
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                final ServiceDetailApi.ServiceDetailAds item = getItem(position);
                Holder holder;
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.service_for_ads_activity_item, parent, false);
                    holder = new Holder();
                    holder.title = findViewByID(convertView, R.id.title);
                    holder.createTime = findViewByID(convertView, R.id.createTime);
                    holder.statusText = findViewByID(convertView, R.id.statusText);
                    holder.adsDate = findViewByID(convertView, R.id.adsDate);
                    holder.houseModelNumber = findViewByID(convertView, R.id.houseModelNumber);

                    holder.moreContentPanel = findViewByID(convertView, R.id.moreContentPanel);
                    holder.houseModelC1 = findViewByID(holder.moreContentPanel, R.id.houseModelC1);
                    holder.houseModelC2 = findViewByID(holder.moreContentPanel, R.id.houseModelC2);
                    holder.houseModelC3 = findViewByID(holder.moreContentPanel, R.id.houseModelC3);
                    holder.bigImage = findViewByID(holder.moreContentPanel, R.id.bigImage);
                    holder.bigImageBar = findViewByID(holder.moreContentPanel, R.id.bigImageBar);
                    holder.scrollLeft = findViewByID(holder.moreContentPanel, R.id.scrollLeft);
                    holder.scrollPager = findViewByID(holder.moreContentPanel, R.id.scrollPager);
                    holder.scrollRight = findViewByID(holder.moreContentPanel, R.id.scrollRight);

                    holder.readmeMore = findViewByID(convertView, R.id.readmeMore);
                    holder.readmeMoreImage = findViewByID(holder.readmeMore, R.id.readmeMoreImage);
                    holder.readmeMoreImageTip = findViewByID(holder.readmeMore, R.id.readmeMoreImageTip);


                    // The Holder is stored under the R.id.title key, and the recycle branch must
                    // read it back with the same key.
                    convertView.setTag(R.id.title, holder);
                } else {
                    holder = (Holder) convertView.getTag(R.id.title);
                }

                fillBase(holder, item);
                if (item._IsItemExpand) {
                    openMore(holder, item);
                } else {
                    hideMore(holder, item);
                }

                // The click listener is set again on every bind because a recycled row now shows a
                // different item and position. A tap flips the item's flag, rebinds all rows, and
                // scrolls the list so the toggled row is at the top.
                holder.readmeMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item._IsItemExpand = !item._IsItemExpand;
                        notifyDataSetChanged();
                        mList.setSelection(position);
                    }
                });

                return convertView;
            }

            /**
             * Fills the fields shown in both states; a null title becomes empty, because
             * concatenating null would print the word "null" after the prefix.
             */
            private void fillBase(Holder holder, ServiceDetailApi.ServiceDetailAds item) {
                String title = ServiceAdsUtil.getTitle(item);
                if (title == null)
                    title = "";
                holder.title.setText("房源：" + title);
                holder.createTime.setText(ServiceAdsUtil.getOpenTime(item));
                holder.statusText.setText(ServiceAdsUtil.getStatusText(item));
                holder.adsDate.setText(ServiceAdsUtil.getAdsDate(item));
                holder.houseModelNumber.setText(ServiceAdsUtil.getHouseModelNumber(item));
            }

            /**
             * Collapsed state: hides the extra panel, shows the expand icon and its tip.
             */
            private void hideMore(Holder holder, ServiceDetailApi.ServiceDetailAds item) {
                holder.moreContentPanel.setVisibility(View.GONE);
                holder.readmeMoreImage.setImageResource(R.drawable.ic_expand_selector);
                holder.readmeMoreImageTip.setVisibility(View.VISIBLE);
            }


            /**
             * Expanded state: shows the panel, swaps in the shrink icon, hides the tip and fills
             * the extra fields and the picture pager.
             */
            private void openMore(Holder holder, ServiceDetailApi.ServiceDetailAds item) {
                holder.moreContentPanel.setVisibility(View.VISIBLE);
                holder.readmeMoreImage.setImageResource(R.drawable.ic_shrink_selector);
                holder.readmeMoreImageTip.setVisibility(View.GONE);

                holder.houseModelC1.setText(ServiceAdsUtil.getHouseModelName(item));
                holder.houseModelC2.setText(ServiceAdsUtil.getHouseModelHeight(item));
                holder.houseModelC3.setText(ServiceAdsUtil.getHouseModelBwh(item));

                fillPager(holder, item);
            }

            /**
             * Resets the pager area first so a recycled row never keeps the previous item's
             * pictures. With no URLs, the image bar stays hidden and no pager or arrow listeners
             * are set.
             */
            private void fillPager(final Holder holder, final ServiceDetailApi.ServiceDetailAds item) {
                clearPager(holder);

                final List<String> urls = ServiceAdsUtil.getHouseModelPictures(item);

                if (!EmptyUtil.isEmpty(urls)) {
                    holder.bigImageBar.setVisibility(View.VISIBLE);
                    holder.scrollPager.setPageMargin(DimenUtil.dp2px(8));
                    // Each page takes 0.3 of the pager width in PicturePagerAdapter, so about
                    // three thumbnails are visible; keeping three off screen on each side avoids
                    // rebuilding them while scrolling.
                    holder.scrollPager.setOffscreenPageLimit(3);
                    // The large image starts on the first picture, and selecting a page replaces
                    // it with that page's picture.
                    ImageLoader.display(urls.get(0), holder.bigImage);
                    holder.scrollPager.setAdapter(new PicturePagerAdapter(urls));
                    holder.scrollPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            ImageLoader.display(urls.get(position), holder.bigImage);
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });

                    // The arrows move one page at a time and stop at the ends: left is ignored at
                    // index 0, right at index urls.size() - 1. For example, with 4 URLs, right
                    // works from index 0 to 2 and does nothing at 3.
                    holder.scrollLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int current = holder.scrollPager.getCurrentItem();
                            if (current > 0) {
                                holder.scrollPager.setCurrentItem(current - 1, true);
                            }
                        }
                    });

                    holder.scrollRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int current = holder.scrollPager.getCurrentItem();
                            int total = urls.size();
                            if (current < total - 1) {
                                holder.scrollPager.setCurrentItem(current + 1, true);
                            }
                        }
                    });
                }
            }

            /**
             * Passing null clears the large image so stale content from a recycled row disappears
             * before the new item's pictures load.
             */
            private void clearPager(Holder holder) {
                ImageLoader.display(null, holder.bigImage);
                holder.bigImageBar.setVisibility(View.GONE);
            }

            /**
             * Caches the row's child views so findViewByID runs only when a row is inflated.
             */
            class Holder {
                TextView title;
                TextView createTime;
                TextView statusText;
                TextView adsDate;
                TextView houseModelNumber;

                View moreContentPanel;
                TextView houseModelC1;
                TextView houseModelC2;
                TextView houseModelC3;
                ImageView bigImage;
                View bigImageBar;
                View scrollLeft;
                ViewPager scrollPager;
                View scrollRight;

                View readmeMore;
                ImageView readmeMoreImage;
                View readmeMoreImageTip;
            }

            /**
             * Thumbnail pager over a fixed URL list. Each page is a new ImageView that also serves
             * as the page key, which is why isViewFromObject compares by identity.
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
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }

                /**
                 * A width of 0.3 lets several thumbnails share the pager's width instead of one
                 * page filling it.
                 */
                @Override
                public float getPageWidth(int position) {
                    return 0.3f;
                }

                /**
                 * Builds a stretched thumbnail, adds it to the container and returns it as the
                 * key. Tapping it makes that page current, which fires onPageSelected and updates
                 * the large image.
                 */
                @Override
                public Object instantiateItem(final ViewGroup container, final int position) {
                    ImageView imageView = new ImageView(getContext());
                    imageView.setAdjustViewBounds(false);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    ImageLoader.display(mUrls.get(position), imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The container passed to instantiateItem is the ViewPager itself, so
                            // the cast gives access to setCurrentItem.
                            ViewPager pager = (ViewPager) container;
                            Logx.d("onclick  pager currentItem:%s, image view position:%s", pager.getCurrentItem(), position);
                            pager.setCurrentItem(position, true);
                        }
                    });

                    container.addView(imageView);
                    return imageView;
                }
            }
        }
    }

    /**
     * Holds the user id used for each request and forwards every DataLoader callback to
     * ListContent, printing any exception first.
     */
    private class SearchOptions implements DataLoader.OnDataLoadListener {
        private final String mUserId;


        /**
         * The user id is read once here, so later loads keep using the id from construction time.
         */
        public SearchOptions() {
            mUserId = mData.getUserData().getLoginUser(false).userId;
        }

        /**
         * Each call builds a new single-use DataLoader. The loader's constructor replaces the
         * static tag, so only the newest loader passes isAvailable.
         */
        private synchronized void loadData() {
            DataLoader loader = new DataLoader(this, ServiceForAdsActivity.this);
            loader.load(this);
        }

        @Override
        public void onDataLoadShowLoading(ApiResponse<List<ServiceDetailApi.ServiceDetailAds>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiLoading(result, exception, from);
        }

        @Override
        public void onDataLoadShowProgress(ApiResponse<List<ServiceDetailApi.ServiceDetailAds>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiProgress(result, progressInfo, exception, from);
        }

        @Override
        public void onDataLoadShowEnd(ApiResponse<List<ServiceDetailApi.ServiceDetailAds>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            if (exception != null) {
                exception.printStackTrace();
            }
            mListContent.onApiEnd(result, exception, from);
        }
    }

    /**
     * Runs one ServiceDetailApiAdsImpl request and relays its UI callbacks to a listener. It holds
     * the activity and listener only through weak references, so a pending request does not keep
     * the activity reachable.
     */
    private static class DataLoader extends ApiRequestSocketUiCallback.UiCallback<List<ServiceDetailApi.ServiceDetailAds>> implements Available {
        private WeakReference<ServiceForAdsActivity> mActivityRef;
        private WeakReference<DataLoader.OnDataLoadListener> mListenerRef;
        /**
         * Static, so it is shared by every loader and always holds the private tag of the most
         * recently constructed one.
         */
        private static Object mLoadTag;
        private final Object mLoadTagPrivate;
        private boolean mHasExecute;

        /**
         * Construction alone makes this loader the newest, even before load is called.
         */
        public DataLoader(DataLoader.OnDataLoadListener listener, ServiceForAdsActivity activity) {
            setFlagShow(7);
            mLoadTagPrivate = new Object();
            mLoadTag = mLoadTagPrivate;
            mListenerRef = new WeakReference<DataLoader.OnDataLoadListener>(listener);
            mActivityRef = new WeakReference<ServiceForAdsActivity>(activity);
        }

        /**
         * True only for the newest loader, while the activity is still reachable and reports
         * itself available, and the listener has not been collected.
         */
        @Override
        public boolean isAvailable() {
            boolean result = mLoadTag == mLoadTagPrivate;
            if (result) {
                ServiceForAdsActivity activity = mActivityRef.get();
                result = activity != null && activity.isAvailable() && mListenerRef.get() != null;
            }
            return result;
        }

        /**
         * Single use: a second call throws, so a reload must create a new DataLoader.
         */
        public void load(SearchOptions options) {
            if (mHasExecute) {
                throw new IllegalAccessError("DataLoader 已经执行过");
            }
            mHasExecute = true;

            // The loader is passed both as the API's callback and as the argument to execute; the
            // request uses the user id captured in SearchOptions.
            ServiceDetailApi.ServiceDetailApiAdsImpl api = new ServiceDetailApi.ServiceDetailApiAdsImpl(options.mUserId, this);
            api.execute(this);
        }

        /**
         * Each relay drops the callback silently once the weak listener reference has been
         * cleared.
         */
        @Override
        protected void onShowLoading(ApiResponse<List<ServiceDetailApi.ServiceDetailAds>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowLoading(result, exception, from);
            }
        }

        @Override
        protected void onShowProgress(ApiResponse<List<ServiceDetailApi.ServiceDetailAds>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from) {
            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowProgress(result, progressInfo, exception, from);
            }
        }

        @Override
        protected void onShowEnd(ApiResponse<List<ServiceDetailApi.ServiceDetailAds>> result, Exception exception, SocketApiResponse.SARespFrom from) {
            OnDataLoadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.onDataLoadShowEnd(result, exception, from);
            }
        }

        /**
         * The three stages of a load, matching the loading, progress and end callbacks of the UI
         * callback base class.
         */
        public interface OnDataLoadListener {

            void onDataLoadShowLoading(ApiResponse<List<ServiceDetailApi.ServiceDetailAds>> result, Exception exception, SocketApiResponse.SARespFrom from);

            void onDataLoadShowProgress(ApiResponse<List<ServiceDetailApi.ServiceDetailAds>> result, ProgressInfo progressInfo, Exception exception, SocketApiResponse.SARespFrom from);

            void onDataLoadShowEnd(ApiResponse<List<ServiceDetailApi.ServiceDetailAds>> result, Exception exception, SocketApiResponse.SARespFrom from);
        }
    }
}
