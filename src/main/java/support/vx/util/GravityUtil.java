/*
 * Tests a Gravity bit set for vertical placement by masking out the horizontal bits before
 * comparing.
 */
package support.vx.util;

import android.view.Gravity;

public class GravityUtil {

    public static boolean hasVerticalGravity(int gravity) {
        return Gravity.isVertical(gravity);
    }

    public static boolean hasTopGravity(int gravity) {
        // Masking first means flags like LEFT or RIGHT combined with TOP still count as top.
        return (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP;
    }

    public static boolean hasCenterVerticalGravity(int gravity) {
        return (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL;
    }

    public static boolean hasBottomGravity(int gravity) {
        return (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM;
    }

}
