/*
 * Runs one-shot Baidu location requests. Each loadBDLocation call builds a
 * LocationListenerOnceImpl, which starts a LocationClient scanning every 1000 ms and posts itself
 * on mHandlerUi to run after a timeout (10000 ms by default). The first GPS or network fix, the
 * timeout, or the caller's Available turning false ends the request: the client is stopped and one
 * result, possibly null, goes through OnceBDLocationListenerImpl. That wrapper passes it on only
 * while the Available still holds. The mClosed flag, checked and set under a lock, allows at most
 * one delivery per request.
 */
package com.quavozo.landlord.extdata;

import android.os.Handler;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;

import support.vx.app.ext.ExternalSupportData;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.Objects;
import support.vx.lang.WeakHandler;
import support.vx.lang.WeakObject;
import support.vx.util.AvailableUtil;
import support.vx.util.ClassUtil;
import support.vx.util.ContextUtil;

public class BaiduMapData extends ExternalSupportData {

	public BaiduMapData() {
	}

	@Override
	public void onCreate() {
		// Initialises the Baidu map SDK with the application context when this data object is
		// created.
		SDKInitializer.initialize(ContextUtil.getApplicationContext());
	}

	public void loadBDLocation(OnceBDLocationListener l, Available available) {
		// Uses a 10000 ms timeout; a fix that arrives after it is never delivered, because the
		// client has already been stopped by then.
		loadBDLocation(l, 10000, available);
	}

	private void loadBDLocation(OnceBDLocationListener l, long timeout, Available available) {
		LocationListenerOnceImpl impl = new LocationListenerOnceImpl(l, timeout, available);
		impl.startWithAutoClose();
	}

	private static OnceBDLocationListener create(OnceBDLocationListener l) {
		// Wraps the listener weakly only when Objects.isWeakInThread says so; otherwise the
		// caller's own object is kept and called directly.
		return Objects.isWeakInThread(l) ? new WeakOnceBDLocationListener(l) : l;
	}

	private static class LocationListenerOnceImpl implements Runnable, BDLocationListener {

		private String mClassName = this.getClass().getSimpleName();

		private LocationClient mLocationClient;
		private Handler mHandlerUi;
		private final Available mAvailable;

		private OnceBDLocationListenerImpl mOnceListener;
		private long mTimeout;
		/**
		 * Set once, under this object's lock, by notifyReceiveLocation; a later timeout or fix
		 * sees it and does nothing.
		 */
		private boolean mClosed;

		/**
		 * Best fix so far; only GPS or network fixes are stored, and it stays null when none
		 * arrives, so the listener may receive null.
		 */
		private BDLocation mAvailableLocation;

		public LocationListenerOnceImpl(OnceBDLocationListener l, long timeout, Available available) {
			// The handler is created with this object as its Runnable target, so postDelayed in
			// startWithAutoClose later invokes run as the timeout.
			mHandlerUi = WeakHandler.create(true, this, null);
			mLocationClient = new LocationClient(ContextUtil.getApplicationContext());
			// High-accuracy mode, bd09ll coordinates, a 1000 ms scan span and address lookup
			// turned on, so fixes can include the address and city fields that are logged and that
			// LocationData reads.
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			option.setCoorType("bd09ll");
			option.setScanSpan(1000);
			option.setIsNeedAddress(true);
			mLocationClient.setLocOption(option);

			// When createAvailable hands back the caller's own object,
			// ClassUtil.needStaticMemberObject is applied to it, the same rule
			// OnceBDLocationListenerImpl follows for the listener.
			mAvailable = AvailableUtil.createAvailable(available);
			if (mAvailable == available) ClassUtil.needStaticMemberObject(available);
			mOnceListener = new OnceBDLocationListenerImpl(l, mAvailable);
			mTimeout = timeout;
		}

		public void startWithAutoClose() {
			try {
				// Registration and start errors are only printed; the delayed post below still
				// runs, so the timeout path still ends the request.
				mLocationClient.registerLocationListener(this);
				mLocationClient.start();
			} catch (Exception e) {
				e.printStackTrace();
			}

			mHandlerUi.postDelayed(this, mTimeout);
		}

		/**
		 * Unregisters this listener and stops the client; its only caller is
		 * notifyReceiveLocation, after mClosed has been set.
		 */
		private void close() {
			try {
				mLocationClient.unRegisterLocationListener(this);
				mLocationClient.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			// Timeout path: if a fix already ended the request, there is nothing left to do.
			synchronized (this) {
				if (mClosed) return;
			}
			// With no fix yet, falls back to the client's last known location, accepted only when
			// it is a GPS or network fix; otherwise null is delivered.
			if (mAvailableLocation == null) {
				try {
					BDLocation location = mLocationClient.getLastKnownLocation();
					if (location != null && (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeNetWorkLocation)) {
						mAvailableLocation = location;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			notifyReceiveLocation();
		}

		private void notifyReceiveLocation() {
			// Checking and setting mClosed in one locked step means that when the timeout and a
			// fix race, only one of them delivers; the client is stopped before the listener runs.
			synchronized (this) {
				if (mClosed) return;
				mClosed = true;
			}
			close();
			// mAvailableLocation can be null here when neither a fix nor a usable last location
			// was found.
			mOnceListener.onReceiveLocation(mAvailableLocation);
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			Logx.d(mClassName + " debug onReceiveLocation");
			new LogxBDLocationListener().onReceiveLocation(location);
			// If the caller is no longer available, the request ends now;
			// OnceBDLocationListenerImpl then drops the result, and the checks below find mClosed
			// set and do nothing more.
			if (!AvailableUtil.isAvailable(mAvailable)) {
				notifyReceiveLocation();
			}
			// Only GPS and network fix types end the request; any other loc type is ignored, and
			// the client keeps scanning until the timeout.
			if (location != null) {
				if (location.getLocType() == BDLocation.TypeGpsLocation) {
					mAvailableLocation = location;
					notifyReceiveLocation();
				} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
					mAvailableLocation = location;
					notifyReceiveLocation();
				}
			}
		}
	}

	/**
	 * Forwards the result only while mListener.get() returns a listener; otherwise the result is
	 * dropped.
	 */
	private static class WeakOnceBDLocationListener implements OnceBDLocationListener {

		private WeakObject<OnceBDLocationListener> mListener;

		public WeakOnceBDLocationListener(OnceBDLocationListener l) {
			mListener = WeakObject.create(l);
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (mListener != null) {
				OnceBDLocationListener l = mListener.get();
				if (l != null) {
					l.onReceiveLocation(location);
				}
			}
		}
	}

	/**
	 * Last gate before the caller: passes the result on only while the Available given to
	 * loadBDLocation reports available, and drops it otherwise.
	 */
	private static class OnceBDLocationListenerImpl implements Available, OnceBDLocationListener {

		private OnceBDLocationListener mListener;
		private final Available mAvailable;

		public OnceBDLocationListenerImpl(OnceBDLocationListener l, Available available) {
			// needStaticMemberObject is applied only when create keeps the listener directly
			// rather than wrapping it weakly.
			mListener = create(l);
			if (mListener == l) ClassUtil.needStaticMemberObject(l);
			mAvailable = available;
		}

		@Override
		public boolean isAvailable() {
			return AvailableUtil.isAvailable(mAvailable);
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (isAvailable()) {
				if (mListener != null) {
					mListener.onReceiveLocation(location);
				}
			}
		}
	}

	/**
	 * Formats a fix for debug logging; the text is built only when getDelayMessage is called, not
	 * when onReceiveLocation runs.
	 */
	private static class LogxBDLocationListener implements OnceBDLocationListener {

		private String mClassName = this.getClass().getSimpleName();

		@Override
		public void onReceiveLocation(final BDLocation location) {
			Logx.d(new Logx.DelayMessage() {
				@Override
				public String getDelayMessage() {
					StringBuffer sb = new StringBuffer(256);
					if (location == null) {
						sb.append("location not found");
					} else {
						sb.append("time : ");
						sb.append(location.getTime());
						sb.append("\nloc type : ");
						sb.append(location.getLocType());
						sb.append("\nlatitude : ");
						sb.append(location.getLatitude());
						sb.append("\nlontitude : ");
						sb.append(location.getLongitude());
						sb.append("\nradius : ");
						sb.append(location.getRadius());
						// GPS fixes add speed and satellite count along with address and city;
						// network fixes add only address and city; any other type is logged as not
						// found.
						if (location.getLocType() == BDLocation.TypeGpsLocation) {
							sb.append("\ngps location");
							sb.append("\nspeed : ");
							sb.append(location.getSpeed());
							sb.append("\nsatellite : ");
							sb.append(location.getSatelliteNumber());
							sb.append("\ndirection : ");
							sb.append("\naddr : ");
							sb.append(location.getAddrStr());
							sb.append("\ncity : ");
							sb.append(location.getCity());
							sb.append("\ncity code : ");
							sb.append(location.getCityCode());
						} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
							sb.append("\nnetwork location");
							sb.append("\naddr : ");
							sb.append(location.getAddrStr());
							sb.append("\ncity : ");
							sb.append(location.getCity());
							sb.append("\ncity code : ");
							sb.append(location.getCityCode());
						} else {
							sb.append("\nlocation not found");
						}
					}
					return mClassName + " " + sb;
				}
			});
		}
	}

	/**
	 * Receives the single result of a location request, which is null when no usable fix was
	 * found.
	 */
	public interface OnceBDLocationListener {
		public void onReceiveLocation(BDLocation location);
	}

}
