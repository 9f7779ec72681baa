/*
 * Wraps a Bitmap in a BitmapDrawable built with the application's Resources, so the drawable takes
 * their display density.
 */
package support.vx.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * {@link android.graphics.drawable.Drawable} 相关处理
 */
public class DrawableUtil {

    /**
     * 使用应用的 Resources 将 Bitmap 包装为 BitmapDrawable
     */
    public static BitmapDrawable from(Bitmap bitmap) {
        Resources resources = ContextUtil.getApplicationContext().getResources();
        return new BitmapDrawable(resources, bitmap);
    }

}
