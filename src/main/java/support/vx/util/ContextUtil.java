package support.vx.util;

import android.content.Context;

import support.vx.app.SupportData;

/**
 * @see {@link android.content.Context}
 */
public class ContextUtil {

    /**
     * 全局基本上使用唯一的 {@link android.content.Context} 对象
     */
    public static Context getApplicationContext() {
        // This is the application context held by SupportData, so keeping a reference to it does
        // not hold an Activity.
        return SupportData.getInstance().getContext();
    }

}
