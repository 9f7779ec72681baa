/*
 * Holds the image loader's shared state, all created in onCreate and null before it runs. This is
 * a two-level bitmap memory cache sized at one eighth of the heap, a network task queue, a
 * background task queue, and the default displayers ImageLoader falls back to. It also keeps two
 * auto-load switches, one for unmetered and one for metered networks. Both are saved to and
 * restored from SharedPreferences, defaulting to true, and isAutoNow picks one from the current
 * network.
 */
package support.vx.imageloader;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import support.vx.app.ext.ExternalSupportData;
import support.vx.util.BitmapUtil;
import support.vx.util.NetworkUtil;
import support.vx.util.SizeUtil;
import support.vx.util.TaskQueue;

/**
 * Image管理器
 * 内部维护图片加载任务队列、默认显示器与内存缓存
 */
public class ImageManagerData extends ExternalSupportData {

    /**
     * Preference keys; changing them makes previously saved switch values unreadable.
     */
    private final static String KEY_IMAGE_LOADER_WIFI_AUTO = "key_image_loader_wifi_auto";
    private final static String KEY_IMAGE_LOADER_NONE_WIFI_AUTO = "key_image_loader_none_wifi_auto";
    //图片加载网络线程
    private TaskQueue mImageTaskQueueNetwork;
    //图片加载后台线程
    private TaskQueue mImageTaskQueueBackground;

    //默认显示器
    private Displayer<View> mDefaultDisplayer;
    private Displayer<ImageView> mDefaultDisplayerImageView;

    /**
     * A cache keyed by request id.
     */
    private BitmapMemoryCache mBitmapMemoryCache;

    private boolean mWifiAuto;
    private boolean mNoneWifiAuto;

    /**
     * Has two levels. One is a byte-bounded LRU holding strong references. The other is a
     * 100-entry LRU of weak references, which can still return a bitmap after the strong level
     * evicts it, as long as something else holds it.
     */
    public static class BitmapMemoryCache {

        private final int mMaxSize;
        private final int mMaxSizePerLruBitmap;

        private LruCache<String, Bitmap> mLruCache;
        private LruCache<String, Reference<Bitmap>> mRefCache;

        private BitmapMemoryCache(int maxSize) {
            mMaxSize = maxSize;
            // Caps each bitmap in the strong level. Example: a 32 MB budget allows at most 4 MB
            // per bitmap.
            mMaxSizePerLruBitmap = maxSize / 8;
            createCache(maxSize);
        }

        private void createCache(int maxSize) {
            mLruCache = new LruCache<String, Bitmap>(maxSize) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Sizes are in bytes, so the LRU limit is a byte budget.
                    return BitmapUtil.getByteCount(value);
                }
            };
            mRefCache = new LruCache<String, Reference<Bitmap>>(100) {
                @Override
                protected int sizeOf(String key, Reference<Bitmap> value) {
                    // Each entry weighs 1, so the limit of 100 counts entries rather than bytes.
                    return 1;
                }
            };
        }

        public void clear() {
            // Swaps in new empty caches instead of evicting entries one by one.
            createCache(mMaxSize);
        }

        private Bitmap getRefCache(String id) {
            Reference<Bitmap> ref = mRefCache.get(id);
            // Null if the id was never stored, was evicted, or its bitmap was collected.
            return ref == null ? null : ref.get();
        }

        private void putRefCache(String id, Bitmap bitmap) {
            int size = BitmapUtil.getByteCount(bitmap);
            // A size of 0 or less removes any older entry for this id instead of storing it.
            if (size > 0) {
                mRefCache.put(id, new WeakReference<>(bitmap));
            } else {
                mRefCache.remove(id);
            }
        }

        private Bitmap getLruCache(String id) {
            return mLruCache.get(id);
        }

        /**
         * 目的在于每个Bitmap最大存储上限
         */
        private void putLruCache(String id, Bitmap bitmap) {
            int size = BitmapUtil.getByteCount(bitmap);
            //不加缓存
            if (size <= 0 || size >= mMaxSizePerLruBitmap) {
                mLruCache.remove(id);
            } else {
                mLruCache.put(id, bitmap);
            }
        }

        public Bitmap getBitmap(String id) {
            Bitmap ret = getLruCache(id);
            // On a strong miss, a weak hit is promoted back into the strong level if it is under
            // the cap.
            if (ret == null) {
                ret = getRefCache(id);
                if (ret != null) {
                    putLruCache(id, ret);
                }
            }
            return ret;
        }

        public void putBitmap(String id, Bitmap bitmap) {
            // Stores into both levels, so a bitmap too large for the strong level can still be
            // found through the weak one.
            putRefCache(id, bitmap);
            putLruCache(id, bitmap);
        }

        public void printDetail(StringBuilder stringBuilder) {
            stringBuilder.append("--BitmapMemoryCache--\n");
            stringBuilder.append("--核心缓存max size:" + SizeUtil.getHumanSizeFromByte(mLruCache.maxSize())
                    + "--\n");
            stringBuilder.append("--核心缓存size:" + SizeUtil.getHumanSizeFromByte(mLruCache.size()) + "--\n");
            stringBuilder.append("--核心缓存单体缓存size限制:" + SizeUtil.getHumanSizeFromByte(mMaxSizePerLruBitmap)
                    + "--\n");
            // The weak level is reported as an entry count.
            stringBuilder.append("--外围缓存个数(不支持size计算):" + mRefCache.size() + "--\n");
            stringBuilder.append("--BitmapMemoryCache--end\n");
        }

    }

    @Override
    public void onRestoreSettings(SharedPreferences preferences) {
        super.onRestoreSettings(preferences);
        // Both switches default to true when nothing has been saved.
        mWifiAuto = preferences.getBoolean(KEY_IMAGE_LOADER_WIFI_AUTO, true);
        mNoneWifiAuto = preferences.getBoolean(KEY_IMAGE_LOADER_NONE_WIFI_AUTO, true);
    }

    @Override
    public void onSaveSettings(SharedPreferences.Editor editor) {
        super.onSaveSettings(editor);
        editor.putBoolean(KEY_IMAGE_LOADER_WIFI_AUTO, mWifiAuto);
        editor.putBoolean(KEY_IMAGE_LOADER_NONE_WIFI_AUTO, mNoneWifiAuto);
    }

    @Override
    public void onCreate() {
        //启用内存缓存，最大内存的1/8上限
        mBitmapMemoryCache = new BitmapMemoryCache((int) (Runtime.getRuntime().maxMemory() / 8));

        mImageTaskQueueNetwork = new TaskQueue(TaskQueue.Type.NETWORK, 3);
        mImageTaskQueueBackground = new TaskQueue(TaskQueue.Type.BACKGROUND, 1);

        // ImageLoader reads these on every display call that passes no displayer.
        mDefaultDisplayer = new Displayer<View>();
        mDefaultDisplayerImageView = new DisplayerImageView();
    }

    /**
     * 设置是否自动下载加载图片
     * 该开关独立于noneWifi
     */
    public void setWifiAuto(boolean wifiAuto) {
        this.mWifiAuto = wifiAuto;
        notifySettingsChanged();
    }

    public Displayer<View> getDefaultDisplayer() {
        return mDefaultDisplayer;
    }

    public void setDefaultDisplayer(Displayer<View> defaultDisplayer) {
        // Unlike the switch setters, this does not call notifySettingsChanged.
        mDefaultDisplayer = defaultDisplayer;
    }

    public Displayer<ImageView> getDefaultDisplayerImageView() {
        return mDefaultDisplayerImageView;
    }

    public void setDefaultDisplayerImageView(Displayer<ImageView> defaultDisplayerImageView) {
        this.mDefaultDisplayerImageView = defaultDisplayerImageView;
    }

    /**
     * wifi网络自动加载
     */
    public boolean isWifiAuto() {
        return mWifiAuto;
    }

    /**
     * 当前网络是否自动加载,非计费网络视为wifi
     */
    public boolean isAutoNow() {
        // Unmetered networks use the Wi-Fi switch and metered ones the other; e.g. metered with
        // mNoneWifiAuto false gives false.
        return !NetworkUtil.isActiveNetworkMetered() ? isWifiAuto() : isNoneWifiAuto();
    }

    /**
     * 设置是否自动下载加载图片
     * 该开关独立于wifi
     */
    public void setNoneWifiAuto(boolean noneWifiAuto) {
        this.mNoneWifiAuto = noneWifiAuto;
        notifySettingsChanged();
    }

    /**
     * 非wifi网络自动加载
     */
    public boolean isNoneWifiAuto() {
        return mNoneWifiAuto;
    }

    public void postImageLoaderNetworkRunnable(Runnable runnable) {
        // Network-side image work goes through this queue.
        mImageTaskQueueNetwork.enqueue(runnable);
    }

    public void postImageLoaderBackgroundRunnable(Runnable runnable) {
        mImageTaskQueueBackground.enqueue(runnable);
    }

    public BitmapMemoryCache getBitmapMemoryCache() {
        return mBitmapMemoryCache;
    }

    public TaskQueue getImageTaskQueueNetwork() {
        return mImageTaskQueueNetwork;
    }

    public TaskQueue getImageTaskQueueBackground() {
        return mImageTaskQueueBackground;
    }

}
