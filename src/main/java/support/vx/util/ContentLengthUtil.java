/*
 * Parses a connection's Content-Length header as a long, returning -1 when missing or malformed.
 */
package support.vx.util;

import java.net.URLConnection;

public class ContentLengthUtil {

    /**
     * 网络连接的header之中获取内容实际长度的封装，无法解析时返回-1
     */
    public static long getContentLength(URLConnection conn) {
        String value = conn.getHeaderField("Content-Length");
        long length = -1;
        try {
            // A missing header gives null, which Long.valueOf rejects, so -1 stays.
            length = Long.valueOf(value);
        } catch (Exception e) {
        }
        return length;
    }

}
