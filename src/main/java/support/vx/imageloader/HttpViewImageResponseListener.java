/*
 * Turns each image load response into at most one UI-thread call on the Displayer. An end response
 * goes to onShowEnd. A non-end response with progress info goes to onShowProgress, and any other
 * non-end response goes to onShowLoading. Each call happens only when the displayer's flag for
 * that phase is set. Availability is checked before posting and again inside the runnable, because
 * the view can be bound to another load in between. withDisplayer must be called before the first
 * response, since mDisplayer is read without a null check.
 */
package support.vx.imageloader;

import android.view.View;

import support.vx.app.SupportData;
import support.vx.lang.ProgressInfo;
import support.vx.soup.ResponseListener;
import support.vx.soup.http.image.HttpImageRequest;
import support.vx.soup.http.image.HttpImageResponse;

/**
 * View图片加载结果监听器
 * 通过Displayer来提供各种生命周期回调
 * 会启用Displayer内部的设置
 */
public class HttpViewImageResponseListener<T extends View> implements ResponseListener<HttpImageRequest,
        HttpImageResponse>
{

    /**
     * Decides which phases are shown and how they are drawn.
     */
    private Displayer<T> mDisplayer;

    /**
     * 设置Displayer
     */
    public HttpViewImageResponseListener<T> withDisplayer(Displayer<T> displayer)
    {
        mDisplayer = displayer;
        return this;
    }

    @Override
    public void onResponse(HttpImageRequest requestOriginal, final HttpImageResponse response, boolean isEnd)
    {

        // Any other request type throws ClassCastException, so this listener fits only requests
        // made by HttpViewImageRequest.
        final HttpViewImageRequest request = (HttpViewImageRequest) requestOriginal;
        if (!request.isAvailable())
        {
            // 请求已失效,不再显示
            return;
        }
        // All display work is posted through this shared instance's UI runnable queue.
        SupportData data = SupportData.getInstance();
        if (isEnd)
        {
            if (mDisplayer.isFlagShowSet(Displayer.FLAG_SHOW_END))
            {
                data.postUiRunnable(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Checked again on the UI thread, since the view may have started a newer
                        // load after this was posted.
                        if (request.isAvailable())
                        {
                            // The view is held weakly; null means it was collected, and the update
                            // is dropped.
                            View view = request.getView();
                            if (view != null)
                            {
                                // Unchecked cast to T; it relies on the caller pairing this
                                // listener's type with the view's real type.
                                mDisplayer.onShowEnd((T) view, response.getBitmap(),
                                        response.getException(), response.getFrom());
                            }
                        }
                    }
                });
            }
        } else
        {
            // Non-null progress info marks a progress update; null with isEnd false is treated as
            // the loading phase.
            final ProgressInfo progressInfo = response.getProgressInfo();
            if (progressInfo != null)
            {
                if (mDisplayer.isFlagShowSet(Displayer.FLAG_SHOW_PROGRESS))
                {
                    data.postUiRunnable(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (request.isAvailable())
                            {
                                View view = request.getView();
                                if (view != null)
                                {
                                    // The bitmap passed here is whatever the response holds
                                    // mid-load and may be null.
                                    mDisplayer.onShowProgress((T) view, progressInfo,
                                            response.getBitmap(),
                                            response.getException(), response.getFrom());
                                }
                            }

                        }
                    });
                }

            } else if (mDisplayer.isFlagShowSet(Displayer.FLAG_SHOW_LOADING))
            {
                data.postUiRunnable(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (request.isAvailable())
                        {
                            View view = request.getView();
                            if (view != null)
                            {
                                mDisplayer.onShowLoading((T) view,
                                        response.getBitmap(),
                                        response.getException(), response.getFrom());
                            }
                        }

                    }
                });
            }
        }
    }
}
