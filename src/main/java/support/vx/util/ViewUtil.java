/*
 * Sets a view's background from a bitmap, a resource or a color while keeping the padding the view
 * had. All three wrap their input in a Drawable and go through one private method. That method
 * saves the four paddings, sets the background, then puts the paddings back.
 */
package support.vx.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * View工具
 */
public class ViewUtil {

    /**
     * This is an unchecked cast to whatever type the caller expects. A wrong type only shows up as
     * a ClassCastException where the result is assigned.
     */
    public static <T extends View> T findViewByID(View view, int id) {
        return (T) view.findViewById(id);
    }

    /**
     * 设置背景图片并保留原有的padding
     */
    public static void setBackgroundWidthPadding(View view, Bitmap bitmap) {
        setBackgroundWidthPadding(view, new BitmapDrawable(view.getResources(), bitmap));
    }

    /**
     * 设置背景资源并保留原有的padding
     */
    public static void setBackgroundWidthPadding(View view, int resId) {
        setBackgroundWidthPadding(view, view.getResources().getDrawable(resId));
    }

    /**
     * 设置背景颜色并保留原有的padding
     */
    public static void setBackgroundColorWidthPadding(View view, int color) {
        setBackgroundWidthPadding(view, new ColorDrawable(color));
    }

    /**
     * 背景带有padding时(例如.9图)，setBackground会改写View的padding，这里设置后恢复原有的padding
     */
    private static void setBackgroundWidthPadding(View view, Drawable drawable) {
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        view.setBackground(drawable);
        // The paddings are put back after setBackground because that call can replace them with
        // the drawable's own padding.
        view.setPadding(left, top, right, bottom);
    }
}
