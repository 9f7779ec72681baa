/*
 * Declares a touch detector that takes motion events, reports scaling and notifies one listener.
 */
package support.vx.widget.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {
	boolean onTouchEvent(MotionEvent ev);
	boolean isScaling();
	void setOnGestureListener(OnGestureListener listener);

}
