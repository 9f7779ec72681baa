/*
 * Static entry points that load a URL into a View, with overloads filling in defaults step by
 * step. ImageView calls bind with R.id.viewSrcTagId and wrap the default ImageView displayer.
 * Plain View calls bind with R.id.viewBackgroundTagId and wrap the default View displayer. Both
 * use a Normal dispatcher builder when none is given. The generic display settles scale type,
 * bitmap config and target size. If both sides of the size are known, it dispatches a request at
 * once; otherwise it waits on a pre-draw listener until the view has a size.
 */
package support.vx.imageloader;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import support.vx.R;
import support.vx.app.SupportData;
import support.vx.lang.Available;
import support.vx.lang.WeakObject;
import support.vx.soup.http.image.HttpImageRequestDispatcher;
import support.vx.util.AvailableUtil;
import support.vx.util.BitmapUtil;

/**
 * 图片异步载入器
 * 可设置Displayer做一定的规则处理后发往给UI回调
 */
public class ImageLoader {
    public static void display(String url, ImageView imageView) {
        // A null scale type later becomes CROP.
        display(url, imageView, null);
    }

    public static void display(String url, View view) {
        display(url, view, null);
    }

    public static void display(String url, ImageView imageView, BitmapUtil.ScaleType scaleType) {
        // The cast picks the ImageView overload; a bare null would fit both the ImageView and View
        // overloads and not compile.
        display(url, imageView, 0, 0, scaleType, (Displayer<ImageView>) null);
    }

    public static void display(String url, ImageView imageView, BitmapUtil.ScaleType scaleType,
                               Displayer<ImageView> displayer) {
        display(url, imageView, 0, 0, scaleType, displayer);
    }

    public static void display(String url, View view, BitmapUtil.ScaleType scaleType) {
        // Sizes of 0 mean the view's own size is used.
        display(url, view, 0, 0, scaleType, null);
    }

    public static void display(String url, View view, BitmapUtil.ScaleType scaleType, Displayer<View> displayer) {
        display(url, view, 0, 0, scaleType, displayer);
    }

    public static void display(String url, ImageView imageView, int bestWidth, int bestHeight
            , BitmapUtil.ScaleType scaleType) {
        display(url, imageView, bestWidth, bestHeight, scaleType, (Displayer<ImageView>) null);
    }

    public static void display(String url, ImageView imageView, int bestWidth, int bestHeight
            , BitmapUtil.ScaleType scaleType, Displayer<ImageView> displayerImageView) {
        // Radii of 0 mean no rounded corners, and a null builder becomes Normal in the next
        // overload.
        display(url, imageView, bestWidth, bestHeight, 0, 0, scaleType, displayerImageView, null);
    }

    public static void display(String url, ImageView imageView, int bestWidth, int bestHeight, int rx, int ry
            , BitmapUtil.ScaleType scaleType, Displayer<ImageView> displayerImageView) {

        display(url, imageView, bestWidth, bestHeight, rx, ry, scaleType, displayerImageView, null);
    }

    public static void display(String url, ImageView imageView, int bestWidth, int bestHeight, int rx, int ry
            , BitmapUtil.ScaleType scaleType, Displayer<ImageView> displayerImageView,
            HttpImageRequestDispatcher.Builder builder) {

        Displayer<ImageView> displayer = displayerImageView;
        // A null displayer uses the shared default from ImageManagerData, read on every call, so
        // replacing that default affects only later loads.
        if (displayer == null) {
            SupportData supportData = SupportData.getInstance();
            displayer = supportData.getImageManagerData().getDefaultDisplayerImageView();
        }

        HttpImageRequestDispatcher.Builder dispatcherBuilder = builder;
        if (dispatcherBuilder == null) {
            dispatcherBuilder = new HttpImageRequestDispatcher.Builder.Normal();
        }
        // Config is passed as null so the generic method can choose it from the radii.
        display(
                url,
                imageView,
                bestWidth,
                bestHeight,
                rx,
                ry,
                scaleType,
                null,
                R.id.viewSrcTagId,
                new HttpViewImageResponseListener<ImageView>()
                        .withDisplayer(displayer),
                dispatcherBuilder
        );
    }

    public static void display(String url, View view, int bestWidth, int bestHeight, BitmapUtil.ScaleType scaleType) {
        display(url, view, bestWidth, bestHeight, scaleType, (Displayer<View>) null);
    }

    public static void display(String url, View view, int bestWidth, int bestHeight
            , BitmapUtil.ScaleType scaleType, Displayer<View> displayerView) {
        display(url, view, bestWidth, bestHeight, 0, 0, scaleType, displayerView, null);
    }

    public static void display(String url, View view, int bestWidth, int bestHeight, int rx, int ry
            , BitmapUtil.ScaleType scaleType, Displayer<View> displayerView) {
        display(url, view, bestWidth, bestHeight, rx, ry, scaleType, displayerView, null);
    }

    public static void display(String url, View view, int bestWidth, int bestHeight, int rx, int ry
            , BitmapUtil.ScaleType scaleType, Displayer<View> displayerView,
            HttpImageRequestDispatcher.Builder builder) {
        Displayer<View> displayer = displayerView;
        if (displayer == null) {
            // Same fallback as the ImageView path, but it uses the View default, which paints the
            // background.
            SupportData supportData = SupportData.getInstance();
            displayer = supportData.getImageManagerData().getDefaultDisplayer();
        }

        if (builder == null) {
            builder = new HttpImageRequestDispatcher.Builder.Normal();
        }
        // The tag id here differs from the ImageView path's R.id.viewSrcTagId.
        display(url, view, bestWidth, bestHeight, rx, ry,
                scaleType, null, R.id.viewBackgroundTagId,
                new HttpViewImageResponseListener<View>().withDisplayer(displayer), builder);
    }

    public static <T extends View> void display(String url, T view, int bestWidth, int bestHeight, int rx, int ry
            , BitmapUtil.ScaleType scaleType, Bitmap.Config config
            , int viewBindId, HttpViewImageResponseListener<T> httpViewImageResponseListener
            , HttpImageRequestDispatcher.Builder dispatcherBuilder) {

        // Scale type defaults to CROP.
        if (scaleType == null) {
            scaleType = BitmapUtil.ScaleType.CROP;
        }

        if (config == null) {
            //如果有圆角半径,进行透明处理
            if (rx > 0 || ry > 0) {
                // Rounded corners need transparency, so ARGB_8888 is used; otherwise RGB_565 uses
                // 2 bytes per pixel instead of 4.
                config = Bitmap.Config.ARGB_8888;
            } else {
                config = Bitmap.Config.RGB_565;
            }
        }

        // A non-positive size falls back to the view's current size, which stays 0 until layout.
        if (bestWidth <= 0) {
            bestWidth = view.getWidth();
        }
        if (bestHeight <= 0) {
            bestHeight = view.getHeight();
        }
        // Example: requested 0x0 on an unlaid view that reports 300x0 becomes 300x0, so the load
        // is deferred.
        if (bestWidth > 0 && bestHeight > 0) {
            fixedDisplay(url, view, bestWidth, bestHeight, rx, ry,
                    scaleType, config, viewBindId
                    , httpViewImageResponseListener
                    , dispatcherBuilder.build());
        } else {
            // 尺寸未知,等待View完成布局后再加载
            final String postUrl = url;
            // Held weakly so a pending listener does not keep the view alive.
            final WeakObject<T> postView = WeakObject.<T>create(view);
            final int postBestWidth = bestWidth;
            final int postBestHeight = bestHeight;
            final int postRx = rx;
            final int postRy = ry;
            final BitmapUtil.ScaleType postScaleType = scaleType;
            final Bitmap.Config postConfig = config;
            final int postBindId = viewBindId;
            final HttpViewImageResponseListener<T> postListener = httpViewImageResponseListener;
            final HttpImageRequestDispatcher.Builder postDispatcherBuilder = dispatcherBuilder;
            // Created now so the deferred load is dropped if the binding goes stale before layout.
            final Available available = AvailableUtil.createAvailable(view,
                    viewBindId, new Object());
            view.getViewTreeObserver().addOnPreDrawListener
                    (
                            new ViewTreeObserver.OnPreDrawListener() {
                                @Override
                                public boolean onPreDraw() {
                                    T view = postView.get();
                                    if (view != null) {
                                        final ViewTreeObserver vto = view.getViewTreeObserver();
                                        // A dead observer can't remove this listener, so the
                                        // callback just lets the frame draw.
                                        if (vto.isAlive()) {
                                            // The load is abandoned and the listener removed, so
                                            // it never fires again.
                                            if (!available.isAvailable()) {
                                                vto.removeOnPreDrawListener(this);
                                                return true;
                                            }
                                            int width = view.getWidth();
                                            int height = view.getHeight();
                                            // Until both sides are positive, the listener stays
                                            // registered and checks again on the next frame.
                                            if (width > 0 && height > 0) {
                                                //unRegistered
                                                vto.removeOnPreDrawListener(this);
                                                // Requested sizes win over measured ones, one axis
                                                // at a time. Example: requested 200x0 on a view laid
                                                // out at 300x400 loads at 200x400.
                                                if (postBestWidth > 0) {
                                                    width = postBestWidth;
                                                }
                                                if (postBestHeight > 0) {
                                                    height = postBestHeight;
                                                }
                                                // The dispatcher is built only here, so deferred
                                                // loads that never start never build one.
                                                fixedDisplay(postUrl, view, width, height, postRx, postRy,
                                                        postScaleType, postConfig, postBindId
                                                        , postListener
                                                        , postDispatcherBuilder.build());
                                            }
                                        }
                                    }
                                    // Always true, so this frame is never cancelled.
                                    return true;
                                }
                            }
                    );
        }
    }

    /**
     * The request id includes the final size, so one URL shown at two sizes becomes two separate
     * requests.
     */
    private static <T extends View> void fixedDisplay(String url, T view, int bestWidth, int bestHeight,
                                                      int rx, int ry, BitmapUtil.ScaleType scaleType,
                                                      Bitmap.Config config, int viewBindId
                                                      , HttpViewImageResponseListener<T> listener
                                                      , HttpImageRequestDispatcher httpImageRequestDispatcher) {
        HttpViewImageRequest request = HttpViewImageRequest.create(
                url,
                view,
                bestWidth,
                bestHeight,
                scaleType,
                config,
                viewBindId,
                rx,
                ry);
        httpImageRequestDispatcher.dispatchRequest(request, listener);
    }

}
