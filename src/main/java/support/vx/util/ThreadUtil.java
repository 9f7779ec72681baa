/*
 * Classifies the current thread into one of four bit flags and throws IllegalAccessError when a
 * caller runs on a thread it forbids. The main thread is recognised through the main Looper, and
 * the three other kinds only by exact thread name. Any other thread makes the classification
 * itself throw. The flags are distinct powers of two, so a disallow or allow mask can combine
 * several of them.
 */
package support.vx.util;

import android.os.Looper;

import java.util.List;

import support.vx.lang.KeyValuePair;

public class ThreadUtil {

    public static final int FLAG_THREAD_POOL_BACKGROUND = 1;
    public static final int FLAG_THREAD_POOL_NETWORK = 2;
    public static final int FLAG_THREAD_WEAK_HANDLER_BACKGROUND = 4;
    /**
     * Single-bit values, so a mask such as 1 | 2 allows or forbids both pools at once.
     */
    public static final int FLAG_THREAD_UI = 8;

    /**
     * An interrupt ends the sleep early and is only printed.
     */
    public static void sleep(long mills) {
        try {
            Thread.sleep(mills);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public static boolean isThreadUi() {
        return Thread.currentThread().equals(Looper.getMainLooper().getThread());
    }

    private static boolean isThreadPoolBackground() {
        return "thread_pool_background".equals(Thread.currentThread().getName());
    }

    private static boolean isThreadPoolNetwork() {
        return "thread_pool_network".equals(Thread.currentThread().getName());
    }

    private static boolean isThreadWeakHandlerBackground() {
        return "weak_handler_background".equals(Thread.currentThread().getName());
    }

    private static int getCurrentThreadFlag() {
        int current;
        // The Looper check comes first, so the main thread counts as UI whatever its name.
        if (isThreadUi()) {
            current = FLAG_THREAD_UI;
        } else if (isThreadPoolBackground()) {
            current = FLAG_THREAD_POOL_BACKGROUND;
        } else if (isThreadPoolNetwork()) {
            current = FLAG_THREAD_POOL_NETWORK;
        } else if (isThreadWeakHandlerBackground()) {
            current = FLAG_THREAD_WEAK_HANDLER_BACKGROUND;
        } else {
            throw new IllegalAccessError("禁止使用自定义线程 " + Thread.currentThread().getName());
        }
        return current;
    }

    public static void assertThreadDisallow(int disallow) {
        int current = getCurrentThreadFlag();
        // Throws when the current flag lies inside the mask, e.g. disallow 8 on the UI thread
        // gives 8 & 8 == 8, while a background-pool thread gives 8 & 1 == 0 and passes.
        if ((disallow & current) == current) {
            throw new IllegalAccessError("不允许在当前线程中调用此方法 current:" + current + ", disallow:" + disallow);
        }
    }

    public static void assertThreadAllow(int allow) {
        int current = getCurrentThreadFlag();
        // The opposite test: the current flag must lie inside allow, e.g. allow 2 from the
        // background pool gives 2 & 1 == 0 and throws.
        if ((allow & current) != current) {
            throw new IllegalAccessError("不允许在当前线程中调用此方法 current:" + current + ", allow:" + allow);
        }
    }

    public static void assertThreadHttp(List<KeyValuePair> headers) {
        boolean allowPool = true;
        if (headers != null && headers.size() > 0) {
            for (KeyValuePair header : headers) {
                // The header name is trimmed and compared case-insensitively, and the value is
                // searched as lower case. A request carrying only-if-cached must then run on the
                // background pool, and any other request on the network pool.
                if ("Cache-Control".equalsIgnoreCase(header.getKey().trim())) {
                    if (header.getValue().trim().toLowerCase().contains("only-if-cached")) {
                        allowPool = false;
                        break;
                    }
                }
            }
        }
        int allow;
        if (allowPool) {
            allow = FLAG_THREAD_POOL_NETWORK;
        } else {
            allow = FLAG_THREAD_POOL_BACKGROUND;
        }
        assertThreadAllow(allow);
    }

}
