/*
 * Performs a blocking HTTP GET and delivers the outcome to a listener on the calling thread. It
 * appends the parameters, opens the connection through ConnectionFactory and adds the headers.
 * Availability is checked before connecting and again once the status arrives. Any exception,
 * including one thrown by onResponse, goes to onException, and the stream and connection are
 * closed afterward in every case.
 */
package support.vx.util.http;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import support.vx.lang.Available;
import support.vx.lang.ConnectionFactory;
import support.vx.lang.KeyValuePair;
import support.vx.lang.Logx;
import support.vx.util.AvailableUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.IoUtil;
import support.vx.util.ThreadUtil;

/**
 * http GET 请求
 */
public class HttpGetUtil {

    /**
     * 同步执行GET请求，结果通过listener在当前线程回调
     * <br/>只读缓存(Only-If-Cached)的请求必须在后台线程池执行，其它请求必须在网络线程池执行
     *
     * @param url       地址
     * @param headers   请求头，可为null
     * @param params    附加到地址上的参数(value需已编码)，可为null
     * @param listener  结果监听
     * @param available 不可用时终止请求，以AvailableException回调onException
     */
    public static void get(String url, List<KeyValuePair> headers, List<KeyValuePair> params, HttpResponseListener listener, Available available) {
        // The thread check runs before the try block, so if it fails, the error goes to the caller
        // and not to the listener.
        ThreadUtil.assertThreadHttp(headers);
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            AvailableUtil.assertAvailable(available);
            String fullUrl = appendParams(url, params);
            Logx.d("http get %s", fullUrl);
            conn = ConnectionFactory.open(new URL(fullUrl));
            if (headers != null) {
                for (KeyValuePair header : headers) {
                    conn.addRequestProperty(header.getKey(), header.getValue());
                }
            }

            // getResponseCode sends the request and waits for the status line, so the second
            // availability check reflects any change during that wait.
            int statusCode = conn.getResponseCode();
            AvailableUtil.assertAvailable(available);
            // 4xx/5xx 时getInputStream会抛出异常，错误内容在error stream中
            is = statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
            // getContentLength returns -1 when the length is unknown, and its int value widens to
            // the listener's long.
            listener.onResponse(conn.getHeaderFields(), statusCode, is, conn.getContentLength(), available);
        } catch (Exception e) {
            listener.onException(e, available);
        } finally {
            // The body is closed here, so the listener must read it completely inside onResponse.
            IoUtil.close(is);
            IoUtil.close(conn);
        }
    }

    /**
     * 例如 ("http://h/p?a=1", [b=2]) -> "http://h/p?a=1&b=2"
     */
    private static String appendParams(String url, List<KeyValuePair> params) {
        if (EmptyUtil.isEmpty(params)) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        char separator = url.indexOf('?') < 0 ? '?' : '&';
        for (KeyValuePair param : params) {
            builder.append(separator).append(param.getKey()).append('=').append(param.getValue() == null ? "" : param.getValue());
            separator = '&';
        }
        return builder.toString();
    }
}
