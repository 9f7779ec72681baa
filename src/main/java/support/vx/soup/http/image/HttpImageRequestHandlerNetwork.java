/*
 * Fetches an image with an HTTP GET, optionally marked No-Cache, decodes it, and stores the bitmap
 * in the memory cache under the request id. A response source header is inspected so that results
 * served by the client's cache are tagged DISK instead of NETWORK. Progress updates and non-200
 * statuses are sent as non-final responses; a decoded result or an exception is final. The
 * returned flag is true only after a final response.
 */
package support.vx.soup.http.image;

import android.graphics.Bitmap;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import support.vx.app.SupportData;
import support.vx.imageloader.ImageManagerData;
import support.vx.lang.Available;
import support.vx.lang.KeyValuePair;
import support.vx.lang.ObjectWrapper;
import support.vx.lang.ProgressInfo;
import support.vx.soup.RequestHandler;
import support.vx.soup.ResponseListener;
import support.vx.util.AvailableUtil;
import support.vx.util.BitmapUtil;
import support.vx.util.http.HttpGetUtil;
import support.vx.util.http.HttpResponseListener;

public class HttpImageRequestHandlerNetwork implements RequestHandler<HttpImageRequest, HttpImageResponse> {
    // fields
    private final boolean mNoCache;

    // constructor
    public HttpImageRequestHandlerNetwork(boolean noCache) {
        // Only the RefreshForce builder passes true.
        mNoCache = noCache;
    }

    @Override
    public boolean handleRequest(final HttpImageRequest request, final ResponseListener<HttpImageRequest, HttpImageResponse> listener) {
        // Read as soon as HttpGetUtil.get returns, so only callbacks that finished by then can
        // make the result true.
        final ObjectWrapper<Boolean> isEnd = new ObjectWrapper<>();
        isEnd.set(false);

        List<KeyValuePair> requestHeaders = new ArrayList<>();
        if (mNoCache) {
            requestHeaders.add(KeyValuePair.create("Cache-Control", "No-Cache", false));
        }

        HttpGetUtil.get(request.getUrl(), requestHeaders, null, new HttpResponseListener() {
            @Override
            public void onResponse(Map<String, List<String>> responseHeaders, int responseStatusCode, InputStream responseInputStream, long responseContentLength, Available available) throws Exception {
                if (AvailableUtil.isAvailable(request)) {
                    if (responseStatusCode == 200) {
                        boolean fromDisk = false;
                        // A header value such as " cache 200 " matches after trim and
                        // case-insensitive comparison and yields DISK; a value such as "NETWORK
                        // 200", or no header at all, yields NETWORK.
                        if (responseHeaders != null) {
                            List<String> okhttpResponseList = responseHeaders.get("OkHttp-Response-Source");
                            if (okhttpResponseList != null) {
                                for (String v : okhttpResponseList) {
                                    if (v != null) {
                                        v = v.trim();
                                        if (v.equalsIgnoreCase("CACHE 200")) {
                                            fromDisk = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        final From from = fromDisk ? From.DISK : From.NETWORK;

                        ProgressInfo progressInfo = new ProgressInfo() {
                            @Override
                            protected void onUpdate() {
                                super.onUpdate();
                                HttpImageResponse response = new HttpImageResponse();
                                response.setProgressInfo(this);
                                response.setFrom(from);
                                listener.onResponse(request, response, false);
                            }
                        };
                        // Progress responses are non-final, carry this shared ProgressInfo, and
                        // use the same source tag as the final result.
                        progressInfo.setMax(responseContentLength);

                        Bitmap bitmap = BitmapUtil.decode(responseInputStream, request.getBestWidth(), request.getBestHeight(), request.getConfig(), request, progressInfo, request.getScaleType(), request.getRx(), request.getRy());

                        // If the request lapsed during decoding, nothing is cached or sent and
                        // false is returned, so the dispatcher sends its empty closing response.
                        if (AvailableUtil.isAvailable(request)) {
                            // A null decode result is reported as final but not cached.
                            if (bitmap != null) {
                                String id = request.getId();
                                ImageManagerData.BitmapMemoryCache bitmapMemoryCache = SupportData.getInstance().getImageManagerData().getBitmapMemoryCache();
                                bitmapMemoryCache.putBitmap(id, bitmap);
                            }

                            HttpImageResponse response = new HttpImageResponse();
                            response.setBitmap(bitmap);
                            response.setFrom(from);
                            listener.onResponse(request, response, true);
                            isEnd.set(true);
                        }
                    } else {
                        // Non-200 statuses are tagged NETWORK whatever their source and are
                        // non-final, so the dispatcher follows with an empty final response.
                        HttpImageResponse response = new HttpImageResponse();
                        response.setFrom(From.NETWORK);
                        listener.onResponse(request, response, false);
                    }
                }
            }

            @Override
            public void onException(Exception e, Available available) {
                // An exception is sent as the final response and stops the dispatcher.
                if (AvailableUtil.isAvailable(request)) {
                    HttpImageResponse response = new HttpImageResponse();
                    response.setException(e);
                    response.setFrom(From.NETWORK);
                    listener.onResponse(request, response, true);
                    isEnd.set(true);
                }
            }
        }, request);

        return isEnd.get();
    }

    // public static empty class
    public static class Empty extends HttpImageRequestHandlerNetwork {
        // constructor
        public Empty() {
            super(false);
        }

        @Override
        public boolean handleRequest(HttpImageRequest request, ResponseListener<HttpImageRequest, HttpImageResponse> listener) {
            // Always a non-final empty NETWORK response, so a request that reaches this stage ends
            // with the dispatcher's empty closing response.
            HttpImageResponse response = new HttpImageResponse();
            response.setFrom(From.NETWORK);
            listener.onResponse(request, response, false);
            return false;
        }
    }
}
