/*
 * Reads an image from the HTTP client's cache by issuing a GET restricted to cached responses,
 * decodes it, and stores the bitmap in the shared memory cache under the request id. Each outcome
 * goes to the listener tagged DISK: progress updates and non-200 statuses as non-final, a decoded
 * result or an exception as final. The return value is true only when a final response was sent,
 * and tells the dispatcher whether to go on to the network.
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

public class HttpImageRequestHandlerDisk implements RequestHandler<HttpImageRequest, HttpImageResponse> {
    // fields
    private final int mMaxStale;

    // constructor
    public HttpImageRequestHandlerDisk(int maxStale) {
        // Goes into the Max-Stale part of the cache header; the builders pass 0 or
        // Integer.MAX_VALUE.
        mMaxStale = maxStale;
    }

    @Override
    public boolean handleRequest(final HttpImageRequest request, final ResponseListener<HttpImageRequest, HttpImageResponse> listener) {
        // A mutable holder lets the anonymous callback report back. It is read as soon as
        // HttpGetUtil.get returns, so only callbacks that ran before then affect the result.
        final ObjectWrapper<Boolean> isEnd = new ObjectWrapper<>();
        isEnd.set(false);

        List<KeyValuePair> requestHeaders = new ArrayList<>();
        // With mMaxStale 0 the value is "Only-If-Cached;Max-Stale=0"; with Integer.MAX_VALUE it is
        // "Only-If-Cached;Max-Stale=2147483647".
        requestHeaders.add(KeyValuePair.create("Cache-Control", "Only-If-Cached;Max-Stale=" + mMaxStale, false));

        HttpGetUtil.get(request.getUrl(), requestHeaders, null, new HttpResponseListener() {
            @Override
            public void onResponse(Map<String, List<String>> responseHeaders, int responseStatusCode, InputStream responseInputStream, long responseContentLength, Available available) throws Exception {
                // For a request that has become unavailable, nothing is sent and the result stays
                // false.
                if (AvailableUtil.isAvailable(request)) {
                    if (responseStatusCode == 200) {
                        // Each progress update sends a non-final response carrying this same
                        // ProgressInfo, whose max is the response's content length.
                        ProgressInfo progressInfo = new ProgressInfo() {
                            @Override
                            protected void onUpdate() {
                                super.onUpdate();
                                HttpImageResponse response = new HttpImageResponse();
                                response.setProgressInfo(this);
                                response.setFrom(From.DISK);
                                listener.onResponse(request, response, false);
                            }
                        };
                        progressInfo.setMax(responseContentLength);

                        // The request itself is passed as decode's availability check, together
                        // with the target size, config, scale type, mRx and mRy.
                        Bitmap bitmap = BitmapUtil.decode(responseInputStream, request.getBestWidth(), request.getBestHeight(), request.getConfig(), request, progressInfo, request.getScaleType(), request.getRx(), request.getRy());

                        // Availability is checked again after decoding. If it lapsed, the bitmap
                        // is neither cached nor reported, and the method returns false.
                        if (AvailableUtil.isAvailable(request)) {
                            // When decode yields null, the result is still reported as final but
                            // nothing is cached.
                            if (bitmap != null) {
                                String id = request.getId();
                                ImageManagerData.BitmapMemoryCache bitmapMemoryCache = SupportData.getInstance().getImageManagerData().getBitmapMemoryCache();
                                bitmapMemoryCache.putBitmap(id, bitmap);
                            }

                            HttpImageResponse response = new HttpImageResponse();
                            response.setBitmap(bitmap);
                            response.setFrom(From.DISK);
                            listener.onResponse(request, response, true);
                            isEnd.set(true);
                        }
                    } else {
                        // A non-200 status sends a non-final response and leaves the result false,
                        // so the dispatcher goes on to the network.
                        HttpImageResponse response = new HttpImageResponse();
                        response.setFrom(From.DISK);
                        listener.onResponse(request, response, false);
                    }
                }
            }

            @Override
            public void onException(Exception e, Available available) {
                // An exception ends the request, so the network stage is not tried.
                if (AvailableUtil.isAvailable(request)) {
                    HttpImageResponse response = new HttpImageResponse();
                    response.setException(e);
                    response.setFrom(From.DISK);
                    listener.onResponse(request, response, true);
                    isEnd.set(true);
                }
            }
        }, request);

        return isEnd.get();
    }

    // public static empty class
    public static class Empty extends HttpImageRequestHandlerDisk {
        // constructor
        public Empty() {
            super(0);
        }

        @Override
        public boolean handleRequest(HttpImageRequest request, ResponseListener<HttpImageRequest, HttpImageResponse> listener) {
            // Always a non-final empty DISK response, so under RefreshForce every request goes on
            // to the network.
            HttpImageResponse response = new HttpImageResponse();
            response.setFrom(From.DISK);
            listener.onResponse(request, response, false);
            return false;
        }
    }
}
