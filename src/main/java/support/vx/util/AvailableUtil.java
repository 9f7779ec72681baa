/*
 * Builds and checks Available objects, including ones bound to a View tag. createAvailable(View,
 * key, tag) stores a tag under key, and the returned object stays available only while that same
 * tag is still there. Re-tagging the key or calling cancelAvailable therefore invalidates it.
 */
package support.vx.util;

import android.view.View;

import support.vx.lang.Available;
import support.vx.lang.AvailableException;
import support.vx.lang.Objects;
import support.vx.lang.WeakAvailable;

public class AvailableUtil {
	/**
	 * Private sentinel that cancelAvailable writes over whatever tag sat under the key.
	 */
	private static final Object mCancelledAvailable = new Object();

	/**
	 * 查看是否可用.
	 * 
	 * @param available
	 * @return
	 */
	public static boolean isAvailable(Available available) {
		// A null Available counts as unavailable.
		return available != null && available.isAvailable();
	}

	/**
	 * 断言可用.
	 * 
	 * @param available
	 * @throws AvailableException
	 */
	public static void assertAvailable(Available available) throws AvailableException {
		if (!isAvailable(available)) {
			throw new AvailableException();
		}
	}

	/**
	 * 创建Available.
	 * 
	 * @param available
	 * @return
	 */
	public static Available createAvailable(Available available) {
		// Wraps in WeakAvailable only when Objects.isWeakInThread says so; otherwise returns the
		// argument itself.
		return Objects.isWeakInThread(available) ? new WeakAvailable(available) : available;
	}

	/**
	 * 取消View的Tag标记.
	 * 
	 * @param view
	 * @param key
	 */
	public static void cancelAvailable(View view, int key) {
		if (view != null) {
			view.setTag(key, mCancelledAvailable);
		}
	}

	/**
	 * 创建Available, 并且关联View的Tag.
	 * 
	 * @param view
	 * @param key
	 * @param tag
	 * @return
	 */
	public static Available createAvailable(View view, final int key, final Object tag) {
		if (view != null) {
			view.setTag(key, tag);
		}

		return new WeakAvailable(view) {
			@Override
			public boolean isAvailable() {
				View view = (View) getObject();
				// The view is read only after super.isAvailable() returns true.
				return !super.isAvailable() ? false : Objects.equals(tag, view.getTag(key));
			}
		};
	}

	/**
	 * 创建弱可用性的.
	 * 
	 * @param object
	 * @return
	 */
	public static Available createWeakAvailable(Object object) {
		return new WeakAvailable(object);
	}
}
