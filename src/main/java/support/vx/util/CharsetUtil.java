/*
 * Holds the UTF-8 charset name as a shared constant.
 */
package support.vx.util;

public class CharsetUtil {
    public static final String UTF8 = "UTF-8";
}
