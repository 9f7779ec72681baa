/*
 * Builds an image request bound to a View, which it holds weakly. The request stays valid through
 * an Available created for the view under a tag id. The request id joins every setting that
 * changes the decoded bitmap. Two loads of one URL at different sizes, scale types, configs or
 * corner radii therefore get different ids, while identical settings share an id.
 */
package support.vx.imageloader;

import android.graphics.Bitmap;
import android.view.View;

import support.vx.lang.Available;
import support.vx.lang.WeakObject;
import support.vx.soup.http.image.HttpImageRequest;
import support.vx.util.AvailableUtil;
import support.vx.util.BitmapUtil;

/**
 * view系图片加载请求
 * 有用的就是绑定view id和view弱引用
 * 注意你的ResponseListener要和这个request匹配,view参数可能会缺失
 */
public class HttpViewImageRequest extends HttpImageRequest {
    //避免View因为Resume Request导致内存泄漏
    private final WeakObject<View> mView;

    public HttpViewImageRequest(View keyView, Available available) {
        super(available);
        mView = new WeakObject<View>(keyView);
    }

    /**
     * Null once the view has been garbage collected; callers must check.
     */
    public View getView() {
        return mView.get();
    }

    public static HttpViewImageRequest create(String requestUrl, View view, int bestWidth,
                                              int bestHeight, BitmapUtil.ScaleType scaleType, Bitmap.Config config
                                              , int viewSrcTagId, int rx, int ry) {
        /*获取绑定ViewId判断是否过期*/
        final Available available = AvailableUtil.createAvailable(view, viewSrcTagId,
                new Object());

        // The Available is created before the request so that the request can be checked for
        // staleness.
        HttpViewImageRequest httpImageRequest = new HttpViewImageRequest(view, available);
        httpImageRequest.setUrl(requestUrl);

        httpImageRequest.setBestWidth(bestWidth);
        httpImageRequest.setBestHeight(bestHeight);
        httpImageRequest.setScaleType(scaleType);
        httpImageRequest.setConfig(config);
        httpImageRequest.setRx(rx);
        httpImageRequest.setRy(ry);
        /*id*/
        final String id = requestUrl + "#" + bestWidth + "," + bestHeight
                + "#" + scaleType + "#" + config + "#" + rx + "," + ry;
        // Example: URL u, 200x100, radii 0 and 0 gives u#200,100#<scaleType>#<config>#0,0, using
        // the text form of the scale type and config.
        httpImageRequest.setId(id);
        return httpImageRequest;
    }
}
