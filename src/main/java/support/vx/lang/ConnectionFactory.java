/*
 * Opens an HTTP connection for the given URL by handing it to the HTTP data held by the
 * SupportData singleton.
 */
package support.vx.lang;

import java.net.HttpURLConnection;
import java.net.URL;

import support.vx.app.SupportData;

/**
 * 连接工厂
 */
public class ConnectionFactory {

    /**
     * 打开连接
     *
     * @param httpUrl 目标URL
     */
    public static HttpURLConnection open(URL httpUrl) {
        return SupportData.getInstance().getHttpData().open(httpUrl);
    }
}
