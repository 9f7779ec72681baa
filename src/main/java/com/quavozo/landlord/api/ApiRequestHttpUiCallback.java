/*
 * Posts a request body over HTTP and reports back to the UI. execute first reports a loading
 * response on the calling thread, then queues request on the network thread. request picks the
 * URL, wraps the subclass body so each written chunk updates a ProgressInfo, runs the OkHttp call
 * and builds an ApiResponseHttp. Every report goes through UiCallback.onResponse, which filters by
 * its show flags and moves the work to the UI thread. request always finishes by passing one end
 * report, carrying either the response or the exception.
 */
package com.quavozo.landlord.api;

import com.quavozo.landlord.MainData;
import com.quavozo.landlord.soup.api.http.HttpApiResponse;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URL;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import support.vx.app.SupportData;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.ProgressInfo;
import support.vx.soup.ResponseListener;
import support.vx.soup.SimpleRequest;
import support.vx.util.EmptyUtil;

/**
 * http api 请求(图片上传/删除, 支付签名等)
 * <br/>在网络线程中通过 HttpData 的 OkHttpClient 把 buildRequestBody 给出的内容(multipart 或者表单) POST 到地址,
 * 状态码为200时用 parseResponse 解析应答文本, 结果通过 UiCallback 在UI线程中回调, 进度为上传进度
 * <br/>设置了接口服务器(MainData.getApiServer)时, 地址换成该服务器, 路径不变
 */
public abstract class ApiRequestHttpUiCallback<T> extends SimpleRequest {

    /**
     * The full address given at construction; when an api server is set, only its path and query
     * (URL.getFile) are reused.
     */
    private final String mUrl;

    public ApiRequestHttpUiCallback(String url, Available available) {
        super(available);
        mUrl = url;
    }

    /**
     * 请求内容, 在网络线程中调用
     */
    protected abstract RequestBody buildRequestBody() throws Exception;

    /**
     * 解析应答文本
     */
    protected abstract T parseResponse(String response) throws Exception;

    /**
     * 发起请求, 可以在任意线程调用
     */
    public void execute(final UiCallback<T> uiCallback) {
        // Reported synchronously, before anything is queued; with no progress and isEnd false,
        // UiCallback treats it as loading.
        HttpApiResponse<ApiResponseHttp<T>> loading = new HttpApiResponse<ApiResponseHttp<T>>();
        loading.setFrom(HttpApiResponse.HARespFrom.NETWORK);
        uiCallback.onResponse(this, loading, false);

        SupportData.getInstance().postNetworkRunnable(new Runnable() {
            @Override
            public void run() {
                // If the request became unavailable while waiting in the queue, nothing more is
                // reported, not even an end.
                if (isAvailable()) {
                    request(uiCallback);
                }
            }
        });
    }

    private void request(final UiCallback<T> uiCallback) {
        MainData data = (MainData) SupportData.getInstance();
        // Exactly one of these ends up non-null: apiResponse is assigned as the last step of the
        // try, exception only in the catch.
        ApiResponseHttp<T> apiResponse = null;
        Exception exception = null;
        try {
            String url = mUrl;
            String apiServer = data.getApiServer();
            if (!EmptyUtil.isEmpty(apiServer)) {
                url = "http://" + apiServer + new URL(mUrl).getFile();
            }
            Logx.d(">>>>" + url + ">>>>");

            // Each update wraps this same ProgressInfo in a fresh response with isEnd false, so
            // UiCallback shows it only when the progress bit is set.
            final ProgressInfo progressInfo = new ProgressInfo() {
                @Override
                protected void onUpdate() {
                    super.onUpdate();
                    HttpApiResponse<ApiResponseHttp<T>> progress = new HttpApiResponse<ApiResponseHttp<T>>();
                    progress.setProgressInfo(this);
                    progress.setFrom(HttpApiResponse.HARespFrom.NETWORK);
                    uiCallback.onResponse(ApiRequestHttpUiCallback.this, progress, false);
                }
            };
            // Built here on the network thread; if it throws, the catch turns that into the end
            // report.
            final RequestBody body = buildRequestBody();
            // 统计已写出的字节数作为上传进度
            RequestBody progressBody = new RequestBody() {
                @Override
                public MediaType contentType() {
                    return body.contentType();
                }

                @Override
                public long contentLength() throws IOException {
                    return body.contentLength();
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    // The total for progress; if the wrapped body reports -1 for an unknown
                    // length, progress is reported against -1.
                    final long max = contentLength();
                    BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
                        private long mWritten;

                        @Override
                        public void write(Buffer source, long byteCount) throws IOException {
                            // Counted only after the delegate write returns, so a failed write
                            // never advances progress; e.g. chunks of 400, 400 and 200 bytes of a
                            // 1000-byte body report 400, 800 and 1000 of 1000.
                            super.write(source, byteCount);
                            mWritten += byteCount;
                            progressInfo.set(max, mWritten);
                        }
                    });
                    body.writeTo(countingSink);
                    // Okio.buffer holds bytes in its own buffer; without this flush the tail of
                    // the body would not reach the real sink and the last progress step would be
                    // missing.
                    countingSink.flush();
                }
            };
            Request request = new Request.Builder().url(url).post(progressBody).build();
            Response response = data.getHttpData().getOkHttpClient().newCall(request).execute();
            // Read before string(), which consumes the body; it may be -1 when the server gives no
            // length.
            long contentLength = response.body().contentLength();
            String text = response.body().string();
            Logx.d("<<<<[" + response.code() + "]<<<<" + text + "<<<<");

            ApiResponseHttp<T> result = new ApiResponseHttp<T>();
            result.setStatusCode(response.code());
            result.setContentLength(contentLength);
            // Other status codes still produce a result with the code and length but a null
            // entity, so callers must check the code, not just the entity.
            if (response.code() == 200) {
                result.setEntity(parseResponse(text));
            }
            apiResponse = result;
        } catch (Exception e) {
            Logx.e("http api " + mUrl + " " + e);
            exception = e;
        }

        HttpApiResponse<ApiResponseHttp<T>> end = new HttpApiResponse<ApiResponseHttp<T>>();
        end.setResponse(apiResponse);
        end.setException(exception);
        end.setFrom(HttpApiResponse.HARespFrom.NETWORK);
        // Sent after the try/catch so a request that ran reports an end on success and on failure.
        uiCallback.onResponse(this, end, true);
    }

    /**
     * UI线程回调
     * <br/>setFlagShow: 1 显示加载中, 2 显示进度, 4 显示结束, 默认 1|4
     * <br/>请求不可用(isAvailable 为 false)后不再回调
     */
    public static class UiCallback<T> implements ResponseListener<ApiRequestHttpUiCallback<T>, HttpApiResponse<ApiResponseHttp<T>>> {
        /**
         * Bit values that can be combined, e.g. setFlagShow(7) shows loading, progress and end.
         */
        private static final int FLAG_SHOW_LOADING = 1;
        private static final int FLAG_SHOW_PROGRESS = 1 << 1;
        private static final int FLAG_SHOW_END = 1 << 2;

        /**
         * Default 5 (loading and end), so progress reports are dropped unless the progress bit is
         * set.
         */
        private int mFlagShow = FLAG_SHOW_LOADING | FLAG_SHOW_END;

        public void setFlagShow(int flagShow) {
            mFlagShow = flagShow;
        }

        /**
         * 在请求线程中调用, 按照设置转到UI线程
         */
        @Override
        public void onResponse(final ApiRequestHttpUiCallback<T> request, final HttpApiResponse<ApiResponseHttp<T>> response, final boolean isEnd) {
            // Checked on the request thread so nothing is queued for a request that is already
            // unavailable.
            if (!request.isAvailable()) {
                return;
            }
            final int flag;
            if (isEnd) {
                flag = FLAG_SHOW_END;
            } else if (response.getProgressInfo() != null) {
                flag = FLAG_SHOW_PROGRESS;
            } else {
                flag = FLAG_SHOW_LOADING;
            }
            // Example: with mFlagShow 5 a progress report has flag 2, 5 & 2 is 0, so it is
            // dropped.
            if ((mFlagShow & flag) != flag) {
                return;
            }
            SupportData.getInstance().postUiRunnable(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the UI thread because the request can become unavailable
                    // between posting and running.
                    if (request.isAvailable()) {
                        if (flag == FLAG_SHOW_END) {
                            onShowEnd(response.getResponse(), response.getException(), response.getFrom());
                        } else if (flag == FLAG_SHOW_PROGRESS) {
                            onShowProgress(response.getResponse(), response.getProgressInfo(), response.getException(), response.getFrom());
                        } else {
                            onShowLoading(response.getResponse(), response.getException(), response.getFrom());
                        }
                    }
                }
            });
        }

        /**
         * Empty hooks for subclasses; each runs on the UI thread with the parts of the report it
         * was chosen for.
         */
        protected void onShowLoading(ApiResponseHttp<T> response, Exception e, HttpApiResponse.HARespFrom from) {
        }

        protected void onShowProgress(ApiResponseHttp<T> response, ProgressInfo progressInfo, Exception e, HttpApiResponse.HARespFrom from) {
        }

        protected void onShowEnd(ApiResponseHttp<T> response, Exception e, HttpApiResponse.HARespFrom from) {
        }
    }
}
