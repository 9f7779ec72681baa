/*
 * Installs an APK in the background. asyncInstallApk may wrap the caller's callback in a weak
 * holder, then posts an InstallApkTask to the support data's background runner. The task copies
 * the APK into a file from the public temp directory and launches an ACTION_VIEW intent for it on
 * the top available activity. Every callback passes through SimpleInstallApkCallback, which
 * reposts it through a handler instead of running it on the worker thread. Installs share one
 * lock, so within this instance only one copy-and-launch runs at a time.
 */
package support.vx.app.ext;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.lang.ref.WeakReference;

import support.vx.app.SupportData;
import support.vx.lang.Available;
import support.vx.lang.Logx;
import support.vx.lang.Objects;
import support.vx.lang.WeakHandler;
import support.vx.util.AvailableUtil;
import support.vx.util.ClassUtil;
import support.vx.util.IoUtil;

public class ApkManagerData extends ExternalSupportData {

	// 安装APK临时文件无法创建异常
	public static class ApkTmpFileCreateFailException extends Exception {
		private static final long serialVersionUID = -3054153335728222848L;
	}

	/**
	 * Outermost wrapper around the caller's callback. Each event is posted to mHandlerUi, so
	 * callback order matches post order, and each runs after the worker has moved on.
	 */
	private static class SimpleInstallApkCallback implements InstallApkCallback {
		private final InstallApkCallback mCallback;
		private Handler mHandlerUi = WeakHandler.create(true, this, null);

		public SimpleInstallApkCallback(InstallApkCallback callback) {
			mCallback = callback;
		}

		@Override
		public void onApkInstallStart() {
			mHandlerUi.post(new Runnable() {

				@Override
				public void run() {
					mCallback.onApkInstallStart();
				}

			});
		}

		@Override
		public void onApkInstallException(final Exception e) {
			mHandlerUi.post(new Runnable() {

				@Override
				public void run() {
					mCallback.onApkInstallException(e);
				}

			});
		}

		@Override
		public void onApkInstallPrepare() {
			mHandlerUi.post(new Runnable() {

				@Override
				public void run() {
					mCallback.onApkInstallPrepare();
				}

			});
		}

	}

	/**
	 * Holds the callback only weakly and drops any event once the referent has been collected.
	 * Because it sits inside SimpleInstallApkCallback, the reference is read when the posted event
	 * runs, not when it was raised.
	 */
	private static class WeakInstallApkCallback implements InstallApkCallback {

		private WeakReference<InstallApkCallback> mCallbackRef;

		public WeakInstallApkCallback(InstallApkCallback callback) {
			mCallbackRef = new WeakReference<>(callback);
		}

		@Override
		public void onApkInstallPrepare() {
			InstallApkCallback callback = mCallbackRef.get();
			if (callback != null) {
				callback.onApkInstallPrepare();
			}
		}

		@Override
		public void onApkInstallStart() {
			InstallApkCallback callback = mCallbackRef.get();
			if (callback != null) {
				callback.onApkInstallStart();
			}
		}

		@Override
		public void onApkInstallException(Exception e) {
			InstallApkCallback callback = mCallbackRef.get();
			if (callback != null) {
				callback.onApkInstallException(e);
			}
		}

	}

	public interface InstallApkCallback {

		/**
		 * 正在准备安装（例如拷贝数据到public tmp目录）
		 */
		public void onApkInstallPrepare();

		/**
		 * 发起安装程序
		 */
		public void onApkInstallStart();

		/**
		 * 出现异常
		 */
		public void onApkInstallException(Exception e);

	}

	/**
	 * Acts as its own Available, so the availability check and the copy consult the availability
	 * passed in by the caller.
	 */
	private class InstallApkTask implements Runnable, Available {

		private final File mApkFile;
		private final InstallApkCallback mCallback;
		private final Available mAvailable;

		public InstallApkTask(File apkFile, InstallApkCallback callback,
				Available available) {
			mApkFile = apkFile;
			// Always wrapped here, so every event from this task, including those raised inside
			// the posted launch runnable, goes through the handler.
			mCallback = new SimpleInstallApkCallback(callback);
			mAvailable = AvailableUtil.createAvailable(available);
		}

		@Override
		public void run() {
			try {
				mCallback.onApkInstallPrepare();
				// Serializes installs. A second task waits here until the first has copied its
				// file and posted its launch.
				synchronized (mApkInstallLock) {
					// Stops before any file is created when availability is already gone; the
					// resulting exception reaches onApkInstallException through the outer catch.
					AvailableUtil.assertAvailable(this);
					// Uses the no-argument overload, so a missing external directory shows that
					// class's default toast and yields null.
					File apkTmpFile = mData.getPublicTmpDirData()
							.createPublicTmpFile();
					if (apkTmpFile == null) {
						throw new ApkTmpFileCreateFailException();
					}
					Logx.d(mClassName + " install apk tmp file is "
							+ apkTmpFile.getAbsolutePath());
					IoUtil.copy(mApkFile, apkTmpFile, this, null);
					final Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(apkTmpFile),
							"application/vnd.android.package-archive");
					// Start is reported before the activity is launched. A failed startActivity is
					// therefore reported through onApkInstallException after onApkInstallStart.
					mCallback.onApkInstallStart();
					mHandlerUi.post(new Runnable() {

						@Override
						public void run() {
							try {
								mData.getTopAvailableSupportActivity()
										.startActivity(intent);
							} catch (Exception e) {
								mCallback.onApkInstallException(e);
							}
						}

					});
				}
			} catch (Exception e) {
				mCallback.onApkInstallException(e);
			}
		}

		@Override
		public boolean isAvailable() {
			return AvailableUtil.isAvailable(mAvailable);
		}

	}

	/**
	 * The pull from SupportData happens in the field initializer, as soon as this object is
	 * constructed.
	 */
	private SupportData mData = SupportData.getInstance();
	private Handler mHandlerUi = WeakHandler.create(true, this, null);
	private Object mApkInstallLock = new Object();

	@Override
	public void onCreate() {
	}

	/**
	 * Returns the callback unchanged unless Objects.isWeakInThread is true for it. Only then does
	 * it return a new WeakInstallApkCallback.
	 */
	private static InstallApkCallback create(
			InstallApkCallback callback) {
		return Objects.isWeakInThread(callback) ? new WeakInstallApkCallback(
				callback) : callback;
	}

	public void asyncInstallApk(File apk, InstallApkCallback callback,
			Available available) {
		InstallApkCallback wrapCallback = create(callback);
		// Identity comparison; true only when create returned a weak wrapper.
		if (wrapCallback != callback) {
			ClassUtil.needStaticMemberObject(callback);
		}
		mData.postBackgroundRunnable(new InstallApkTask(apk, wrapCallback,
				available));
	}

}
