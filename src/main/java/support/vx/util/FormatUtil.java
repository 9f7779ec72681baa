/*
 * Thin wrappers that percent-encode and decode strings through Android's Uri helpers.
 */
package support.vx.util;

import android.net.Uri;

public class FormatUtil {

    public static String encodeUrl(String url) {
        return Uri.encode(url);
    }

    public static String decodeUrl(String url) {
        return Uri.decode(url);
    }

}
