/*
 * Reads a String from a Bundle with a default value on every API level, falling back to manual
 * handling below API 12.
 */
package support.vx.util;

import android.os.Build;
import android.os.Bundle;

/**
 * {@link android.os.Bundle} 工具
 */
public class BundleUtil {

    /**
     * API Level 12 以上的版本才有此方法
     */
    public static String getString(Bundle bundle, String key, String defaultValue) {
        String data = null;
        if (Build.VERSION.SDK_INT >= 12) {
            data = bundle.getString(key, defaultValue);
        } else {
            String tmp = bundle.getString(key);
            // A missing key and a key mapped to null both give the default, as in the newer
            // overload.
            if (tmp != null) {
                data = tmp;
            } else {
                data = defaultValue;
            }
        }
        return data;
    }

}
