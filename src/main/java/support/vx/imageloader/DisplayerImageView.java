/*
 * Handles the same three phases as Displayer, but sets the ImageView's image instead of its
 * background. Loading with no bitmap shows opaque grey, end with no bitmap shows opaque black, and
 * progress is ignored. ImageManagerData creates one as the default displayer for ImageView loads.
 */
package support.vx.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import support.vx.lang.ProgressInfo;
import support.vx.soup.http.image.From;

/**
 * ImageView版的Displayer
 */
public class DisplayerImageView extends Displayer<ImageView> {
    @Override
    protected void onShowLoading(ImageView view, Bitmap fromBitmap, Exception e, From from) {
        if (fromBitmap != null)
        {
            view.setImageBitmap(fromBitmap);
        } else
        {
            view.setImageDrawable(new ColorDrawable(0xff888888));
        }
    }

    @Override
    protected void onShowProgress(ImageView view, ProgressInfo info, Bitmap fromBitmap, Exception e, From from) {
    }

    @Override
    protected void onShowEnd(ImageView view, Bitmap toBitmap, Exception e, From from) {
        if (toBitmap != null)
        {
            view.setImageBitmap(toBitmap);
        } else
        {
            view.setImageDrawable(new ColorDrawable(0xff000000));
        }
    }
}
