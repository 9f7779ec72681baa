package support.vx.util;

import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DimenUtil {

    /**
     * Converts a value in density-independent pixels to pixels.
     * A positive value never rounds down to 0.
     *
     * @param dpValue
     * @return int
     */
    public static int dp2px(float dpValue)
    {
        DisplayMetrics metrics = ContextUtil.getApplicationContext().getResources().getDisplayMetrics();
        float v = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, metrics);
        int size = 0;
        if (v > 0) {
            // Example: 0.3dp at density 1.0 gives 0.3px, which rounds to 0 and is raised to 1.
            // Zero and negative input return 0.
            size = Math.round(v);
            if (size == 0) {
                size = 1;
            }
        }
        return size;
    }

    /**
     * Converts a value in scale-independent pixels to pixels.
     * A positive value never rounds down to 0.
     *
     * @param spValue
     * @return int
     */
    public static int sp2px(float spValue)
    {
        DisplayMetrics metrics = ContextUtil.getApplicationContext().getResources().getDisplayMetrics();
        // Sp also applies the user's font scale on top of density.
        float v = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, metrics);
        int size = 0;
        if (v > 0) {
            size = Math.round(v);
            if (size == 0) {
                size = 1;
            }
        }
        return size;
    }

}
