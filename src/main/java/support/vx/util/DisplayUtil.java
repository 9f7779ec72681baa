/*
 * Returns the default display's size from the application context's WindowManager as a Point,
 * choosing the call by SDK level.
 */
package support.vx.util;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

public class DisplayUtil {

    /**
     * 获取屏幕尺寸
     * @return 宽(x)高(y)
     */
    public static Point getScreenRealSize() {
        Point size = new Point(0, 0);
        int version = Build.VERSION.SDK_INT;
        Context context = ContextUtil.getApplicationContext();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Below API 13 the older width and height getters are used; API 13 to 16 use getSize,
        // which leaves out system decoration areas.
        if (version < 13) {
            size.set(display.getWidth(), display.getHeight());
        } else if (version < 17) {
            display.getSize(size);
        } else {
            // 包含虚拟键区域的实际尺寸
            display.getRealSize(size);
        }
        return size;
    }
}
