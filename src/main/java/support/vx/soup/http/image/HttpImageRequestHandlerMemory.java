/*
 * Answers an image request from the shared bitmap memory cache, keyed by the request id. It always
 * sends exactly one response tagged MEMORY. That response is final only on a hit, and the return
 * value mirrors it.
 */
package support.vx.soup.http.image;

import android.graphics.Bitmap;

import support.vx.app.SupportData;
import support.vx.imageloader.ImageManagerData;
import support.vx.soup.RequestHandler;
import support.vx.soup.ResponseListener;

public class HttpImageRequestHandlerMemory implements RequestHandler<HttpImageRequest, HttpImageResponse> {
    // constructor
    public HttpImageRequestHandlerMemory() {
    }

    @Override
    public boolean handleRequest(HttpImageRequest request, ResponseListener<HttpImageRequest, HttpImageResponse> listener) {
        ImageManagerData.BitmapMemoryCache bitmapMemoryCache = SupportData.getInstance().getImageManagerData().getBitmapMemoryCache();
        // The lookup key is the id, not the URL.
        Bitmap bitmap = bitmapMemoryCache.getBitmap(request.getId());
        HttpImageResponse response = new HttpImageResponse();
        response.setBitmap(bitmap);
        response.setFrom(From.MEMORY);
        boolean isEnd = (bitmap != null);
        // On a miss the listener still gets a response, with a null bitmap and isEnd false.
        listener.onResponse(request, response, isEnd);
        return isEnd;
    }

    // public static empty class
    public static class Empty extends HttpImageRequestHandlerMemory {
        /**
         * Always reports a miss, so the Refresh builders never read memory, even though the later
         * stages still write to it.
         */
        @Override
        public boolean handleRequest(HttpImageRequest request, ResponseListener<HttpImageRequest, HttpImageResponse> listener) {
            HttpImageResponse response = new HttpImageResponse();
            response.setFrom(From.MEMORY);
            listener.onResponse(request, response, false);
            return false;
        }
    }
}
