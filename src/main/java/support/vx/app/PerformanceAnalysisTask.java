/*
 * Runs a background loop that logs runtime health on each round. It logs how long the UI and
 * built-in background handlers take to run a posted task, the active thread counts in the
 * background and network pools, and the image loader's cache and queue details, then calls
 * SupportData's own analysis. start() requires SupportData to be initialized and the task not yet
 * started, then posts one Task to the background. That Task repeats its round while mQuit is
 * false, sleeping 10 to 20 seconds between rounds.
 */
package support.vx.app;

import android.os.Handler;
import android.os.SystemClock;

import support.vx.imageloader.ImageManagerData;
import support.vx.lang.Logx;
import support.vx.lang.WeakHandler;
import support.vx.thread.ThreadPoolFactory;
import support.vx.util.ThreadUtil;

/**
 * 性能分析程序
 */
public class PerformanceAnalysisTask {
    /**
     * Read by Task.run before each round; once true, the loop ends after its current sleep.
     */
    private boolean mQuit;
    /**
     * Guards start() so that one instance posts at most one Task.
     */
    private boolean mStart;

    /**
     * Throws IllegalArgumentException if SupportData has not finished init or if this instance was
     * already started.
     */
    public void start() {
        if(!SupportData.getInstance().isInitComplete()) {
            throw new IllegalArgumentException("SupportData未完成初始化");
        }
        if(mStart) {
            throw new IllegalArgumentException("性能分析程序已经启动");
        }
        mStart = true;
        Logx.d("执行性能分析程序 当前线程:" + Thread.currentThread().getName());
        SupportData.getInstance().postBackgroundRunnable(new Task());
    }

    private class Task implements Runnable {
        // UI Handler
        private Handler mHandlerUi = WeakHandler.create(true, this, null);
        // 后台 Handler
        private Handler mHandlerBackground = WeakHandler.create(false, this, null);

        @Override
        public void run() {
            while(!mQuit) {
                Logx.d("性能分析程序 Task " + Thread.currentThread());
                testUiHandler();
                testBackgroundHandler();
                testThreadPool();
                testImageManager();
                SupportData.getInstance().testAnalysis();

                ThreadUtil.sleep(getTimeSleep());
            }
        }

        private long getTimeSleep() {
            // Math.random() is in [0,1), so the sleep is in [10000, 20000) ms; for example, r =
            // 0.25 gives 12500 ms, which spreads rounds out unevenly.
            return (long) (10 * 1000 * (1 + Math.random()));
        }

        private void testUiHandler() {
            // The logged delay is the time between posting and running, that is, how long the UI
            // looper's queue held the task; uptimeMillis is not affected by wall-clock changes.
            final long start = SystemClock.uptimeMillis();
            mHandlerUi.post(new Runnable() {
                @Override
                public void run() {
                    long delay = SystemClock.uptimeMillis() - start;
                    Logx.d("主线程(HandlerUi)延迟" + delay + "毫秒");
                }
            });
        }

        private void testBackgroundHandler() {
            final long start = SystemClock.uptimeMillis();
            mHandlerBackground.post(new Runnable() {
                @Override
                public void run() {
                    long delay = SystemClock.uptimeMillis() - start;
                    Logx.d("内建后台线程(HandlerBackground)延迟" + delay + "毫秒");
                }
            });
        }

        private void testThreadPool() {
            Logx.d("线程池中 活动后台线程数 " + ThreadPoolFactory.getBackgroundThreadActiveCount());
            Logx.d("线程池中 活动网络线程数 " + ThreadPoolFactory.getNetworkThreadActiveCount());
        }

        private void testImageManager() {
            // All three printDetail calls append into one builder, so the whole report goes out as
            // a single log entry.
            ImageManagerData imd = SupportData.getInstance().getImageManagerData();
            StringBuilder builder = new StringBuilder();
            builder.append("图片加载管理器运行细节：\n");
            imd.getBitmapMemoryCache().printDetail(builder);
            imd.getImageTaskQueueBackground().printDetail(builder);
            imd.getImageTaskQueueNetwork().printDetail(builder);
            builder.append("图片加载管理器运行细节--end\n");
            Logx.d(builder.toString());
        }
    }
}
