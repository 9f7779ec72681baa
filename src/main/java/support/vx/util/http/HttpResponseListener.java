package support.vx.util.http;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

/**
 * http 请求结果的监听
 * <br/>在发起请求的线程中回调，回调结束后输入流即被关闭
 */
public interface HttpResponseListener {

    /**
     * 收到响应(任何状态码)
     *
     * @param responseHeaders       响应头
     * @param responseStatusCode    状态码
     * @param responseInputStream   响应内容，状态码>=400时为错误内容，可能为null
     * @param responseContentLength 内容长度，未知时为-1
     * @param available             请求的可用性
     */
    void onResponse(Map<String, List<String>> responseHeaders, int responseStatusCode, InputStream responseInputStream, long responseContentLength, Available available) throws Exception;

    /**
     * 请求失败，或者onResponse抛出异常
     */
    void onException(Exception e, Available available);
}
