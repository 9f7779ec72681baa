/*
 * Writes debug and error messages to the Android log, reading the tag and minimum level from
 * SupportData on every call. Each level has three forms: a plain string, a format string with
 * arguments, and a DelayMessage. The format and DelayMessage forms build their text only after the
 * level check passes, so costly string assembly is skipped when the message would be dropped.
 */
package support.vx.lang;

import android.util.Log;

import support.vx.app.SupportData;

/**
 * 日志
 * <br/>本日志与 {@link Log} 不同之处在于，本日志支持"延时加载"消息。
 * <br/>"延时加载"消息参见 {@link DelayMessage}
 */
public class Logx {

    private static boolean isLoggable(String tag, int level) {
        // The tag is not used; only the configured level decides. Example: with the level set to
        // Log.ERROR (6), debug calls (3) are dropped and error calls are written.
        return SupportData.getInstance().getLogxLevel() <= level;
    }

    /**
     * d
     *
     * @param msg 消息
     */
    public static void d(String msg) {
        String tag = SupportData.getInstance().getLogxTag();
        if (isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, msg);
        }
    }

    /**
     * d
     *
     * @param format format
     * @param args   args
     */
    public static void d(String format, Object... args) {
        String tag = SupportData.getInstance().getLogxTag();
        if (isLoggable(tag, Log.DEBUG)) {
            // String.format runs only after the level check, so disabled debug output costs no
            // formatting.
            Log.d(tag, String.format(format, args));
        }
    }

    /**
     * d
     *
     * @param delayMessage 延时消息
     */
    public static void d(DelayMessage delayMessage) {
        String tag = SupportData.getInstance().getLogxTag();
        if (isLoggable(tag, Log.DEBUG)) {
            // getDelayMessage is called on the logging thread, and only when the level passes.
            Log.d(tag, delayMessage.getDelayMessage());
        }
    }

    /**
     * e
     *
     * @param msg 消息
     */
    public static void e(String msg) {
        String tag = SupportData.getInstance().getLogxTag();
        if (isLoggable(tag, Log.ERROR)) {
            Log.e(tag, msg);
        }
    }

    /**
     * e
     *
     * @param format format
     * @param args   args
     */
    public static void e(String format, Object... args) {
        String tag = SupportData.getInstance().getLogxTag();
        if (isLoggable(tag, Log.ERROR)) {
            // Same deferred formatting as the debug form, checked against the error level.
            Log.e(tag, String.format(format, args));
        }
    }

    /**
     * e
     *
     * @param delayMessage 延时消息
     */
    public static void e(DelayMessage delayMessage) {
        String tag = SupportData.getInstance().getLogxTag();
        if (isLoggable(tag, Log.ERROR)) {
            Log.e(tag, delayMessage.getDelayMessage());
        }
    }

    /////////////////////////////////////////////////////
    ///////////////// 关联的类 ////////////////////////
    ////////////////////////////////////////////////////
    /**
     * 延时加载消息
     */
    public interface DelayMessage {

        /**
         * 获取延时消息
         * <br/>"延时消息"需要自行实现"拼接逻辑"。此方法在外部实际输出日志消息时
         * 被调用，本方法实现方要保证在多线程环境下正常工作
         */
        String getDelayMessage();
    }
}
