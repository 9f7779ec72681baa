/*
 * Android Handler that drops its work once a bound object is gone or reports itself unavailable,
 * running on the main looper or a shared background thread. The bound object and the callback are
 * both held weakly, so pending messages do not keep them alive. Each dispatch checks availability
 * first and clears the whole queue when it fails. Messages due more than 100 ms ahead are not
 * queued directly; a proxy re-posts itself every 100 ms until the target time is near, so an
 * unavailable handler is noticed and cleared within that interval.
 */
package support.vx.lang;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.lang.ref.WeakReference;

import support.vx.util.AvailableUtil;

/**
 * 弱引用的Handler
 */
public class WeakHandler extends Handler implements Available {

    /**
     * 后台线程
     */
    public static final String THREAD_WEAK_HANDLER_BACKGROUND = "weak_handler_background";
    /**
     * One background thread shared by every background handler, started when the class loads;
     * nothing here stops it.
     */
    private static final HandlerThread BG_THREAD = new HandlerThread(THREAD_WEAK_HANDLER_BACKGROUND);

    static {
        BG_THREAD.start();
    }

    private final WeakReference<Object> mBindObjectRef;

    private static class WeakCallback implements Handler.Callback {

        private final WeakReference<Handler.Callback> mCallbackRef;

        public WeakCallback(Callback callback) {
            mCallbackRef = new WeakReference<Callback>(callback);
        }

        @Override
        public boolean handleMessage(Message msg) {
            Callback callback = mCallbackRef.get();

            if (callback != null) {
                callback.handleMessage(msg);
            }
            // Returning true marks the message handled even when the callback has been collected,
            // so the Handler's own handleMessage is not reached through this path.
            return true;
        }

    }

    /**
     * 创建弱引用的Handler
     * <br/>这里实际上构造了一个弱引用的Callback，避免外部Callback引用外部类对象
     *
     * @param looper   Looper
     * @param callback 回调
     */
    public WeakHandler(Looper looper, Object bindObject, Callback callback) {
        // Only a weak wrapper of the callback is kept, so the caller must hold its own strong
        // reference to the callback or messages are dropped once it is collected.
        super(looper, new WeakCallback(callback));
        mBindObjectRef = new WeakReference<Object>(bindObject);
    }

    /**
     * 创建弱引用的Handler
     *
     * @param uiThread   是否UI线程
     * @param bindObject 绑定对象，不可用时清理所有消息
     * @param callback   回调
     */
    public static WeakHandler create(boolean uiThread, Object bindObject, Callback callback) {
        return uiThread ? new WeakHandler(Looper.getMainLooper(), bindObject, callback) : new WeakHandler(BG_THREAD.getLooper(), bindObject, callback);
    }

    @Override
    public final void dispatchMessage(Message msg) {
        // An unavailable or collected bound object removes every pending message and callback
        // instead of handling this one.
        if (!AvailableUtil.isAvailable(this)) {
            clear();
        } else {
            super.dispatchMessage(msg);
        }
    }

    @Override
    public final void handleMessage(Message msg) {
        // 如果Callback为WeakCallback，则不需要在handleMessage中处理
        super.handleMessage(msg);
    }

    @Override
    public boolean isAvailable() {
        Object object = mBindObjectRef.get();
        if (object instanceof Available) {
            return ((Available) object).isAvailable();

        } else {
            return object != null;
        }
    }

    /**
     * 适配MessageProxy
     * <br/>MessageProxy需要实际单独进行处理，所以需要拦截延时。如果延时时间比较长，
     * 则再次发送MessageProxy，转为一个定时器
     */
    @Override
    public final boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        // Proxies are queued as they are; postDelayed for a proxy comes back through this method,
        // and wrapping it again would loop.
        if (msg.getCallback() instanceof MessageProxy) {
            return super.sendMessageAtTime(msg, uptimeMillis);
        } else {
            // Example: a message due 250 ms from now becomes a proxy posted 100 ms later; with 150
            // ms left it re-posts, and with 50 ms left it sends the original message at its
            // original uptime.
            if (uptimeMillis - SystemClock.uptimeMillis() <= 100) {
                return super.sendMessageAtTime(msg, uptimeMillis);
            } else {
                return postDelayed(new MessageProxy(this, msg, uptimeMillis), 100);
            }
        }
    }

    /**
     * 清理
     * <br/>如果发现绑定对象不可用，移除所有的Callback和Message
     */
    public void clear() {
        // A null token removes every pending callback and message on this handler.
        removeCallbacksAndMessages(null);
    }

    private static class MessageProxy implements Runnable {

        /**
         * handler
         */
        private final WeakHandler mHandler;

        /**
         * 目标消息
         */
        private final Message mTargetMessage;

        /**
         * uptime
         */
        private final long mUptimeMillis;

        /**
         * 消息代理
         *
         * @param handler         弱引用的Handler
         * @param targetMessage   目标消息
         * @param uptimeMillis uptime
         */
        public MessageProxy(WeakHandler handler, Message targetMessage, long uptimeMillis) {
            mHandler = handler;
            mTargetMessage = targetMessage;
            mUptimeMillis = uptimeMillis;
        }

        @Override
        public void run() {
            // Each run either hands the message back once it is within 100 ms of its time or waits
            // another 100 ms; each run is itself dispatched, so the availability check applies on
            // every step.
            if (mUptimeMillis - SystemClock.uptimeMillis() <= 100) {
                mHandler.sendMessageAtTime(mTargetMessage, mUptimeMillis);
            } else {
                mHandler.postDelayed(this, 100);
            }
        }
    }
}
