/*
 * Keeps a download directory path in the saved settings and provides one-shot HTTP downloaders
 * that write into it. On creation the directory left from the previous session is deleted and the
 * path cleared. getDownloadDir then picks a new directory under the storage root from
 * FileUtil.getMaxDir when first needed, or again when the old one has vanished. A SimpleDownloader
 * made by newSimpleDownloader is started once with execute, which queues run on SupportData's
 * network runnable queue. run creates a temp file, fetches the URL and copies the body while
 * reporting progress. Each callback event passes through a closeable wrapper that posts it to a
 * handler, and cancel closes that wrapper so later events are dropped.
 */
package support.vx.app.ext;

import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import support.vx.app.SupportData;
import support.vx.lang.Available;
import support.vx.lang.AvailableException;
import support.vx.lang.ConnectionFactory;
import support.vx.lang.Logx;
import support.vx.lang.Objects;
import support.vx.lang.ProgressInfo;
import support.vx.lang.WeakHandler;
import support.vx.util.AvailableUtil;
import support.vx.util.ClassUtil;
import support.vx.util.ContextUtil;
import support.vx.util.FileUtil;
import support.vx.util.IoUtil;

public class SimpleFileDownloadData extends ExternalSupportData {
    /**
     * Preference key for mDownloadDir: onSaveSettings writes it and onRestoreSettings reads it
     * back with null as the default.
     */
    private static final String KEY_SIMPLE_DOWNLOAD_DIR = "key_simple_download_dir";
    /**
     * Name of the subdirectory created under the storage root; run also uses it as the prefix of
     * each temp file name.
     */
    private static final String SIMPLE_DOWNLOAD_DIR = "simple_download";

    /**
     * Absolute path of the current download directory, or null when none is chosen; read and
     * written by settings restore/save, onCreate and getDownloadDir.
     */
    private String mDownloadDir;
    private String mClassName = getClass().getSimpleName();
    /**
     * Handler to which notifyNoAvailableStorageFound posts its toast, so the toast does not run on
     * the thread that was looking up storage.
     */
    private Handler mHandlerUi = WeakHandler.create(true, this, null);

    @Override
    public void onRestoreSettings(SharedPreferences preferences) {
        super.onRestoreSettings(preferences);
        // A missing key gives null, which makes getDownloadDir choose a fresh directory on first
        // use.
        mDownloadDir = preferences.getString(KEY_SIMPLE_DOWNLOAD_DIR, null);
    }

    @Override
    public void onSaveSettings(SharedPreferences.Editor editor) {
        super.onSaveSettings(editor);
        editor.putString(KEY_SIMPLE_DOWNLOAD_DIR, mDownloadDir);
    }

    @Override
    public void onCreate() {
        // The directory recorded by the previous session is deleted together with its files; the
        // path is then cleared and notifySettingsChanged is called so the cleared value can be
        // persisted.
        deleteOldDownloadDir(mDownloadDir);
        mDownloadDir = null;
        notifySettingsChanged();
    }

    private void deleteOldDownloadDir(String oldDownloadDir) {
        // A null or empty path means nothing was recorded, so nothing is deleted.
        if (!TextUtils.isEmpty(oldDownloadDir)) {
            try {
                Logx.d(mClassName + " 删除历史下载目录->" + oldDownloadDir);
                FileUtil.deleteFile(new File(oldDownloadDir));
                Logx.d(mClassName + " 历史下载目录删除 成功->" + oldDownloadDir);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized so callers on different threads read and set the same mDownloadDir; it returns
     * the cached directory while it still exists on disk, otherwise looks up a new one, and
     * returns null when no storage is found.
     */
    private synchronized File getDownloadDir() {
        if (mDownloadDir != null) {
            File file = new File(mDownloadDir);
            // A directory removed from disk since it was chosen is forgotten, forcing the lookup
            // below.
            if (!file.exists()) {
                mDownloadDir = null;
            }
        }

        if (mDownloadDir == null) {
            mDownloadDir = getCurrentMaxDownloadDir();
            // Only a found path is announced; with no storage the field stays null.
            if (mDownloadDir != null) {
                notifySettingsChanged();
            }
        }

        return (mDownloadDir != null) ? new File(mDownloadDir) : null;
    }

    /**
     * Builds SIMPLE_DOWNLOAD_DIR under the root from FileUtil.getMaxDir, e.g. root /x gives
     * /x/simple_download, and returns its absolute path; with no root it shows a toast and returns
     * null.
     */
    private String getCurrentMaxDownloadDir() {
        String downloadDir = null;
        final File maxDir = FileUtil.getMaxDir();
        if (maxDir == null) {
            notifyNoAvailableStorageFound();
        } else {
            File newDir = new File(maxDir, SIMPLE_DOWNLOAD_DIR);
            downloadDir = newDir.getAbsolutePath();
            Logx.d(mClassName + " 找到下载目录:%s", downloadDir);
            // The path is returned even if creating the directory throws; createTempFile in run
            // then fails, and the next getDownloadDir finds the directory missing and looks again.
            try {
                FileUtil.createDir(newDir);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return downloadDir;
    }

    private void notifyNoAvailableStorageFound() {
        // Posted rather than shown directly, because getDownloadDir is called from run, which
        // executes on the thread that runs SupportData's network runnables.
        mHandlerUi.post(new Runnable() {
            @Override
            public void run() {
                String msg = "未找到可用的存储设备或者存储设备剩余空间不足。";
                Toast.makeText(ContextUtil.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Binds a new downloader to this data object and URL; nothing runs until execute is called on
     * it.
     */
    public SimpleDownloader newSimpleDownloader(String url, Available available) {
        SimpleDownloader downloader = new SimpleDownloader(this, available);
        downloader.setDownloadUrl(url);
        return downloader;
    }

    public static class SimpleDownloader implements Runnable, Available {
        private final SimpleFileDownloadData mDownloadData;
        /**
         * Wrapped by AvailableUtil.createAvailable; isAvailable combines it with the local cancel
         * flag.
         */
        private final Available mAvailable;
        private String mClassName = getClass().getSimpleName();
        /**
         * Shared instance whose network runnable queue runs this downloader.
         */
        private SupportData mData = SupportData.getInstance();

        /**
         * Set once by execute; while it is non-null a second execute throws.
         */
        private CloseableSimpleDownloaderCallbackImpl mCallback;
        private String mDownloadUrl;
        /**
         * Temp file the response body is written to; null until run creates it.
         */
        private File mDownloadPath;

        /**
         * Set true only after the whole body was copied, just before onSuccess.
         */
        private boolean mComplete;
        /**
         * Set by cancel; makes isAvailable false so the next availability check in run stops it.
         */
        private boolean mCancelled;

        private SimpleDownloader(SimpleFileDownloadData downloadData, Available available) {
            mDownloadData = downloadData;
            mAvailable = AvailableUtil.createAvailable(available);
        }

        public void setDownloadUrl(String url) {
            mDownloadUrl = url;
        }

        public String getDownloadUrl() {
            return mDownloadUrl;
        }

        public File getDownloadPath() {
            return mDownloadPath;
        }

        /**
         * 执行下载动作 不要多次执行
         */
        public void execute(SimpleDownloaderCallback callback) {
            // If Objects.isWeakInThread reports the callback as weak, it is wrapped so only a
            // WeakReference is kept; otherwise the caller's object is used as is and
            // ClassUtil.needStaticMemberObject is applied to it.
            final SimpleDownloaderCallback finalCallback = create(callback);
            if (finalCallback == callback) {
                ClassUtil.needStaticMemberObject(callback);
            }

            // A downloader runs at most once; a second call throws IllegalAccessError.
            if (mCallback != null) {
                throw new IllegalAccessError("already execute");
            }

            mCallback = new CloseableSimpleDownloaderCallbackImpl(finalCallback);
            // A first progress event of 0 out of Long.MAX_VALUE is sent before any network work
            // starts.
            mCallback.onProgress(this, 0, Long.MAX_VALUE);
            // The download itself happens in run once the queue picks it up.
            mData.postNetworkRunnable(this);
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            try {
                // Availability is checked before each costly step, so a cancel or an unavailable
                // mAvailable ends the run through onAvailableException instead of onException.
                AvailableUtil.assertAvailable(this);
                File downloadDir = mDownloadData.getDownloadDir();
                if (downloadDir == null) {
                    // Thrown so that missing storage is reported through onException.
                    throw new IllegalStateException("没有找到可用的下载存储目录.");
                } else {
                    // createTempFile picks a unique name such as simple_download123.simple, so
                    // downloads sharing one directory do not overwrite each other.
                    mDownloadPath = File.createTempFile(SIMPLE_DOWNLOAD_DIR, ".simple", downloadDir);
                }

                Logx.d(mClassName + " %s download to->" + mDownloadPath.getAbsolutePath(), mDownloadUrl);

                // The URL string is used exactly as given; no encoding is applied.
                String encodedUrl = mDownloadUrl;
                URL url = new URL(encodedUrl);
                conn = ConnectionFactory.open(url);

                AvailableUtil.assertAvailable(this);
                // The header must be set before getResponseCode, which sends the request.
                conn.setRequestProperty("Cache-Control", "no-cache");

                // Only status 200 counts; any other code, e.g. 206 or 404, becomes an
                // IllegalStateException reported through onException.
                if (conn.getResponseCode() == 200) {
                    InputStream is = conn.getInputStream();
                    AvailableUtil.assertAvailable(this);

                    // getContentLength gives -1 when the server sends no length, and that value
                    // becomes the progress maximum.
                    long total = conn.getContentLength();
                    SimpleCopyProgress progress = new SimpleCopyProgress(total);
                    // IoUtil.copy receives this downloader as its Available and the progress
                    // object, whose updates become onProgress events.
                    IoUtil.copy(is, mDownloadPath, this, progress);
                    mComplete = true;
                    mCallback.onSuccess(this);
                } else {
                    throw new IllegalStateException("status code is " + conn.getResponseCode());
                }
            } catch (AvailableException e) {
                // AvailableException is caught before the general Exception so that stopped
                // downloads get their own callback.
                mCallback.onAvailableException(this, e);
            } catch (Exception e) {
                mCallback.onException(this, e);
            } finally {
                // The connection is closed on every path, success or failure.
                IoUtil.close(conn);
            }
        }

        /**
         * 取消下载操作
         */
        public void cancel() {
            // The flag is set first so the running thread stops at its next availability check;
            // the event sent next is delivered, but closing the callback afterwards drops every
            // later event, including the onAvailableException run reports when it stops.
            mCancelled = true;
            mCallback.onAvailableException(this, new AvailableException());
            IoUtil.close(mCallback);
        }

        /**
         * 是否成功完成下载
         */
        public boolean isComplete() {
            return mComplete;
        }

        @Override
        public boolean isAvailable() {
            return !mCancelled && AvailableUtil.isAvailable(mAvailable);
        }

        /**
         * Turns each ProgressInfo update into an onProgress event with the current progress and
         * max.
         */
        private class SimpleCopyProgress extends ProgressInfo {

            public SimpleCopyProgress(long max) {
                setMax(max);
            }

            @Override
            protected void onUpdate() {
                super.onUpdate();
                mCallback.onProgress(SimpleDownloader.this, getProgress(), getMax());
            }
        }
    }

    private static SimpleDownloaderCallback create(SimpleDownloaderCallback callback) {
        // Decides whether execute keeps the caller's callback directly or only through a
        // WeakReference.
        return Objects.isWeakInThread(callback) ? new WeakSimpleDownloaderCallback(callback) : callback;
    }

    public interface SimpleDownloaderCallback {
        void onProgress(SimpleDownloader sender, long downloaded, long total);

        void onException(SimpleDownloader sender, Exception e);

        void onAvailableException(SimpleDownloader sender, Exception e);

        void onSuccess(SimpleDownloader sender);
    }

    /**
     * Re-posts every event to its own handler, so the wrapped callback runs on that handler's
     * thread rather than on the download thread; the arguments are captured as finals for the
     * Runnables.
     */
    private static class SimpleDownloaderCallbackImpl implements SimpleDownloaderCallback {
        private SimpleDownloaderCallback mCallback;
        private Handler mHandlerUi = WeakHandler.create(true, this, null);

        public SimpleDownloaderCallbackImpl(SimpleDownloaderCallback callback) {
            mCallback = callback;
        }

        @Override
        public void onProgress(final SimpleDownloader sender, final long downloaded, final long total) {
            mHandlerUi.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onProgress(sender, downloaded, total);
                }
            });
        }

        @Override
        public void onException(final SimpleDownloader sender, final Exception e) {
            mHandlerUi.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onException(sender, e);
                }
            });
        }

        @Override
        public void onAvailableException(final SimpleDownloader sender, final Exception e) {
            mHandlerUi.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onAvailableException(sender, e);
                }
            });
        }

        @Override
        public void onSuccess(final SimpleDownloader sender) {
            mHandlerUi.post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onSuccess(sender);
                }
            });
        }
    }

    /**
     * Adds a closed flag checked when each event is raised: once closed, events are logged and
     * dropped, while events already posted before close are still delivered.
     */
    private static class CloseableSimpleDownloaderCallbackImpl extends SimpleDownloaderCallbackImpl implements Closeable {
        private boolean mClosed;

        public CloseableSimpleDownloaderCallbackImpl(SimpleDownloaderCallback callback) {
            super(callback);
        }

        @Override
        public void close() throws IOException {
            mClosed = true;
        }

        @Override
        public void onProgress(SimpleDownloader sender, long downloaded, long total) {
            if (mClosed) {
                Logx.d("callback closed");
            } else {
                super.onProgress(sender, downloaded, total);
            }
        }

        @Override
        public void onException(SimpleDownloader sender, Exception e) {
            if (mClosed) {
                Logx.d("callback closed");
            } else {
                super.onException(sender, e);
            }
        }

        @Override
        public void onAvailableException(SimpleDownloader sender, Exception e) {
            if (mClosed) {
                Logx.d("callback closed");
            } else {
                super.onAvailableException(sender, e);
            }
        }

        @Override
        public void onSuccess(SimpleDownloader sender) {
            if (mClosed) {
                Logx.d("callback closed");
            } else {
                super.onSuccess(sender);
            }
        }
    }

    /**
     * Holds the callback only through a WeakReference; once it has been collected, every event is
     * skipped without error.
     */
    private static class WeakSimpleDownloaderCallback implements SimpleDownloaderCallback {
        private WeakReference<SimpleDownloaderCallback> mCallbackRef;

        public WeakSimpleDownloaderCallback(SimpleDownloaderCallback callback) {
            mCallbackRef = new WeakReference<>(callback);
        }

        @Override
        public void onProgress(SimpleDownloader sender, long downloaded, long total) {
            SimpleDownloaderCallback callback = mCallbackRef.get();
            if (callback != null) {
                callback.onProgress(sender, downloaded, total);
            }
        }

        @Override
        public void onException(SimpleDownloader sender, Exception e) {
            SimpleDownloaderCallback callback = mCallbackRef.get();
            if (callback != null) {
                callback.onException(sender, e);
            }
        }

        @Override
        public void onAvailableException(SimpleDownloader sender, Exception e) {
            SimpleDownloaderCallback callback = mCallbackRef.get();
            if (callback != null) {
                callback.onAvailableException(sender, e);
            }
        }

        @Override
        public void onSuccess(SimpleDownloader sender) {
            SimpleDownloaderCallback callback = mCallbackRef.get();
            if (callback != null) {
                callback.onSuccess(sender);
            }
        }
    }
}
