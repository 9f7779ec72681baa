/*
 * Owns the OkHttp client and its disk cache. Saved settings supply the cache directory, and
 * onCreate builds the client with 10-second read and connect timeouts and a cache from
 * rebuildHttpCache. That method reuses the recorded directory if it still exists, or else makes
 * one under FileUtil.getMaxDir. The recorded cache size is refreshed in the background after each
 * activity pause. clearHttpCache zeroes that size at once, then detaches, deletes and rebuilds the
 * cache in the background. Swaps of the client's cache are guarded by this object's monitor, and
 * rebuilds by mHttpCacheLock.
 */
package support.vx.app.ext;

import android.content.SharedPreferences;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import support.vx.app.SupportActivity;
import support.vx.lang.Logx;
import support.vx.util.EmptyUtil;
import support.vx.util.FileUtil;
import support.vx.util.SizeUtil;
import support.vx.util.ThreadUtil;

public class HttpData extends ExternalSupportData {

	private static final String KEY_HTTP_CACHE_DIR = "key_http_cache_dir";
	private static final String KEY_HTTP_CACHE_SIZE = "key_http_cache_size";
	/**
	 * 50 * 1024 * 1024 = 52,428,800 bytes, the maximum size handed to every Cache built here.
	 */
	private static final long MAX_CACHE_SIZE = 50 * 1024 * 1024;// 50M
	private static final String HTTP_CACHE_DIR = "http_cache";

	private String mClassName = getClass().getSimpleName();
	private OkHttpClient mOkHttpClient;
	private String mHttpCacheDir;
	private long mHttpCacheSize;
	/**
	 * Guards choosing the cache directory and building the Cache. clearHttpCacheInternal re-enters
	 * it through rebuildHttpCache, which is allowed because Java monitors are reentrant.
	 */
	private final Object mHttpCacheLock = new Object();

	@Override
	public void onRestoreSettings(SharedPreferences settings) {
		super.onRestoreSettings(settings);
		// Missing keys give a null directory and a size of 0, which sends rebuildHttpCache down
		// the create-new branch.
		mHttpCacheDir = settings.getString(KEY_HTTP_CACHE_DIR, null);
		mHttpCacheSize = settings.getLong(KEY_HTTP_CACHE_SIZE, 0L);
	}

	@Override
	public void onSaveSettings(SharedPreferences.Editor settingsEditor) {
		super.onSaveSettings(settingsEditor);
		settingsEditor.putString(KEY_HTTP_CACHE_DIR, mHttpCacheDir);
		settingsEditor.putLong(KEY_HTTP_CACHE_SIZE, mHttpCacheSize);
	}

	@Override
	public void onCreate() {
		mOkHttpClient = new OkHttpClient();
		mOkHttpClient.setReadTimeout(10, TimeUnit.SECONDS);
		mOkHttpClient.setConnectTimeout(10, TimeUnit.SECONDS);
		// If no directory could be found or created, the cache is null and the client runs without
		// a disk cache.
		mOkHttpClient.setCache(rebuildHttpCache());
	}

	public OkHttpClient getOkHttpClient() {
		return mOkHttpClient;
	}

	/**
	 * Builds a new OkUrlFactory on each call, wrapping the shared client, so every connection uses
	 * the same cache and timeouts.
	 */
	public HttpURLConnection open(URL url) {
		OkUrlFactory okUrlFactory = new OkUrlFactory(mOkHttpClient);
		return okUrlFactory.open(url);
	}

	private Cache rebuildHttpCache() {
		synchronized (mHttpCacheLock) {
			File httpCacheDirFile = null;
			if (!EmptyUtil.isEmpty(mHttpCacheDir)) {
				try {
					Logx.d(mClassName + " 发现历史记录的http cache目录:"
							+ mHttpCacheDir);
					File httpCacheFile = new File(mHttpCacheDir);
					if (!httpCacheFile.exists()) {
						Logx.d(mClassName
								+ " 发现历史记录的http cache目录在磁盘中已经被删除或者不可访问 "
								+ mHttpCacheDir);
						// A recorded path that no longer exists is replaced by a fresh location
						// rather than recreated in place.
						httpCacheDirFile = tryFindCurrentHttpCacheDir();
					} else {
						httpCacheDirFile = httpCacheFile;
						// The free space is only logged. The cache is still capped at
						// MAX_CACHE_SIZE, whatever the space.
						long availableSize = FileUtil
								.getAvailableSpace(httpCacheDirFile);
						Logx.d(mClassName
								+ " 历史http cache目录分析结果 磁盘剩余空间:%s",
								SizeUtil.getHumanSizeFromByte(availableSize));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Logx.d(mClassName + " 没有找到历史http cache目录，尝试创建.");
				try {
					httpCacheDirFile = tryFindCurrentHttpCacheDir();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (httpCacheDirFile != null) {
				try {
					// The path is stored and the settings marked changed on every successful
					// rebuild, even when the path is unchanged.
					mHttpCacheDir = httpCacheDirFile.getAbsolutePath();
					notifySettingsChanged();
					return new Cache(httpCacheDirFile, MAX_CACHE_SIZE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	}

	private void resetHttpCacheSize() throws Exception {
		// The size is read from the live Cache under this object's monitor and then stored outside
		// it.
		ThreadUtil.assertThreadAllow(1);
		long newCacheSize = 0;
		synchronized (this) {
			if (mOkHttpClient != null) {
				Cache cache = mOkHttpClient.getCache();
				if (cache != null) {
					newCacheSize = cache.getSize();
				}
			}
		}
		setHttpCacheSize(newCacheSize);
	}

	@Override
	public void onSupportActivityPaused(SupportActivity supportActivity) {
		super.onSupportActivityPaused(supportActivity);
		// The cache size is read off the calling thread, once per pause.
		mData.postBackgroundRunnable(new Runnable() {

			@Override
			public void run() {
				try {
					resetHttpCacheSize();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	private void setHttpCacheSize(long newCacheSize) {
		Logx.d(mClassName + " setHttpCacheSize %s",
				SizeUtil.getHumanSizeFromByte(newCacheSize));
		// Only a real change marks the settings dirty. Setting 0 twice, as clearHttpCache may do,
		// notifies only once.
		if (mHttpCacheSize != newCacheSize) {
			mHttpCacheSize = newCacheSize;
			notifySettingsChanged();
		}
	}

	public long getHttpCacheSize() {
		return mHttpCacheSize;
	}

	public void clearHttpCache() {
		Logx.d(mClassName + " clear http cache");
		// The stored size reads 0 at once, before the background delete has run.
		setHttpCacheSize(0);
		mData.postBackgroundRunnable(new Runnable() {

			@Override
			public void run() {
				try {
					clearHttpCacheInternal();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void clearHttpCacheInternal() throws Exception {
		Logx.d(mClassName + " clear http cache internal");
		Cache cache = null;
		// Detaching the cache first means requests made during the delete run without a cache
		// instead of writing into a directory being removed.
		synchronized (this) {
			if (mOkHttpClient != null) {
				cache = mOkHttpClient.getCache();
				mOkHttpClient.setCache(null);
			}
		}
		// With no client or no cache attached, nothing is deleted or rebuilt.
		if (cache != null) {
			synchronized (mHttpCacheLock) {
				cache.delete();
				// Clearing the path forces rebuildHttpCache into its create branch, which makes a
				// fresh directory under FileUtil.getMaxDir.
				mHttpCacheDir = null;
				notifySettingsChanged();
				Cache newCache = rebuildHttpCache();
				if (newCache != null) {
					synchronized (this) {
						mOkHttpClient.setCache(newCache);
					}
				}
			}
		}
	}

	/**
	 * Returns the "http_cache" subdirectory of FileUtil.getMaxDir, or null when that gives no
	 * directory. A createDir failure propagates to the caller.
	 */
	private File tryFindCurrentHttpCacheDir() throws Exception {
		File cacheFile = null;
		File maxDir = FileUtil.getMaxDir();
		if (maxDir == null) {
			Logx.d(mClassName + " 没有找到可用的磁盘位置，不能创建http cache目录.");
		} else {
			cacheFile = new File(maxDir, HTTP_CACHE_DIR);
			Logx.d(mClassName + " 发现一个磁盘位置，将用来创建http cache目录 "
					+ cacheFile.getAbsolutePath());
			FileUtil.createDir(cacheFile);
		}
		return cacheFile;
	}

}
