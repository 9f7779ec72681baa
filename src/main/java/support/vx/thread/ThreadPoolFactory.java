/*
 * Runs callbacks either on the Android main thread or on one shared cached thread pool, with two
 * labelled kinds of pooled work. Background and network posts use the same executor and differ
 * only in thread name and which counter they change. Each wrapper raises its counter when the task
 * starts and lowers it in finally, so the getters report tasks currently running, not tasks
 * waiting.
 */
package support.vx.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import support.vx.util.ThreadUtil;

public class ThreadPoolFactory {
    public static final String THREAD_POOL_BACKGROUND_NAME = "thread_pool_background";
    public static final String THREAD_POOL_NETWORK_NAME = "thread_pool_network";
    private static final Handler mHandlerUi = new Handler(Looper.getMainLooper());
    private static final AtomicInteger mThreadBackgroundCount = new AtomicInteger();
    private static final AtomicInteger mThreadNetworkCount = new AtomicInteger();
    /**
     * SynchronousQueue holds nothing, so each execute reuses an idle thread or starts a new one
     * with no upper bound; idle threads exit after 60 seconds.
     */
    private static final ThreadPoolExecutor THREAD_POOL = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());

    /**
     * 在UI线程执行.
     * 
     * @param r
     */
    public static void postUiRunnable(Runnable r) {
        // On the main thread r runs synchronously before this returns; from any other thread it is
        // queued to the main looper.
        if (ThreadUtil.isThreadUi()) {
            r.run();
        }
        else {
            mHandlerUi.post(r);
        }
    }

    /**
     * 在后台线程执行.
     * 
     * @param r
     */
    public static void postBackgroundRunnable(final Runnable r) {
        THREAD_POOL.execute(new Runnable() {
            @Override
            public void run() {
                mThreadBackgroundCount.incrementAndGet();
                // Name and priority stay on the pooled thread after r ends; the next wrapper to
                // run there overwrites them.
                Thread.currentThread().setName(THREAD_POOL_BACKGROUND_NAME);
                // 设置后台优先级
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                try {
                    r.run();
                }
                finally {
                    mThreadBackgroundCount.decrementAndGet();
                }
            }
        });
    }

    /**
     * 在网络线程执行.
     * 
     * @param r
     */
    public static void postNetworkRunnable(final Runnable r) {
        THREAD_POOL.execute(new Runnable() {
            @Override
            public void run() {
                mThreadNetworkCount.incrementAndGet();
                Thread.currentThread().setName(THREAD_POOL_NETWORK_NAME);
                // 设置后台优先级
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                try {
                    r.run();
                }
                finally {
                    mThreadNetworkCount.decrementAndGet();
                }
            }
        });
    }

    public static int getBackgroundThreadActiveCount() {
        return mThreadBackgroundCount.get();
    }

    public static int getNetworkThreadActiveCount() {
        return mThreadNetworkCount.get();
    }
}
