/*
 * Declares callbacks for drag offsets, fling start points with velocities, and scale factors
 * around a focus point.
 */
package support.vx.widget.photoview.gestures;

public interface OnGestureListener {
	void onDrag(float dx, float dy);

	void onFling(float startX, float startY, float velocityX, float velocityY);

	void onScale(float scaleFactor, float focusX, float focusY);
}
