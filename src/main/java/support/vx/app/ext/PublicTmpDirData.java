/*
 * Supplies temp files in a directory on the largest external storage location. Other apps can
 * reach these files, which is why APK installs copy into them. As with the inner temp dir,
 * onCreate deletes the previous run's directory, and the path is then recomputed lazily on first
 * use. When no external location is found or the directory cannot be made, it posts a toast
 * through a handler and hands back null instead of a file.
 */
package support.vx.app.ext;

import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;

import support.vx.lang.Logx;
import support.vx.lang.WeakHandler;
import support.vx.util.ContextUtil;
import support.vx.util.EmptyUtil;
import support.vx.util.FileUtil;

public class PublicTmpDirData extends ExternalSupportData {

	private static final String KEY_PUBLIC_TMP_DIR = "key_public_tmp_dir";
	private static final String PUBLIC_TMP_DIR = "public_tmp_dir";
	private String mPublicTmpDir;
	private Handler mHandlerUi = WeakHandler.create(true, this, null);

	@Override
	public void onRestoreSettings(SharedPreferences settings) {
		super.onRestoreSettings(settings);
		mPublicTmpDir = settings.getString(KEY_PUBLIC_TMP_DIR, null);
	}

	@Override
	public void onSaveSettings(SharedPreferences.Editor settingsEditor) {
		super.onSaveSettings(settingsEditor);
		settingsEditor.putString(KEY_PUBLIC_TMP_DIR, mPublicTmpDir);
	}

	/**
	 * Deletes the previous run's directory and records the cleared path, so old temp files never
	 * carry over.
	 */
	@Override
	public void onCreate() {
		deleteOldPublicTmpDir(mPublicTmpDir);
		mPublicTmpDir = null;
		notifySettingsChanged();
	}

	private void deleteOldPublicTmpDir(String publicTmpDir) {
		if (!TextUtils.isEmpty(publicTmpDir)) {
			try {
				Logx.d(mClassName + " delete old public tmp dir:"
						+ publicTmpDir);
				FileUtil.deleteFile(new File(publicTmpDir));
				Logx.d(mClassName + " success delete old public tmp dir:"
						+ publicTmpDir);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uses the "public_tmp_dir" subdirectory of FileUtil.getMaxExternalDir. Unlike the inner
	 * version, a createDir failure returns null and warns, instead of returning the path.
	 */
	private String getCurrentMaxPublicTmpDir(
			String storeNotFoundWarningMessageOrNull) {
		String publicTmpDir = null;
		File maxDir = FileUtil.getMaxExternalDir();
		if (maxDir == null) {
			notifyNoSdcardFound(storeNotFoundWarningMessageOrNull);
			publicTmpDir = null;
		} else {
			File publicTmpDirFile = new File(maxDir, PUBLIC_TMP_DIR);
			publicTmpDir = publicTmpDirFile.getAbsolutePath();
			Logx.d(mClassName + " public tmp dir:%s", publicTmpDir);
			try {
				FileUtil.createDir(publicTmpDirFile);
			} catch (Exception e) {
				e.printStackTrace();
				notifyNoSdcardFound(storeNotFoundWarningMessageOrNull);
				publicTmpDir = null;
			}
		}
		return publicTmpDir;
	}

	/**
	 * The toast is posted through mHandlerUi. A null or empty message falls back to the built-in
	 * warning, and each failed lookup posts its own toast.
	 */
	private void notifyNoSdcardFound(
			final String storeNotFoundWarningMessageOrNull) {
		mHandlerUi.post(new Runnable() {

			@Override
			public void run() {
				String message = storeNotFoundWarningMessageOrNull;
				if (EmptyUtil.isEmpty(message)) {
					message = "未找到可用的sd卡，拍照、升级等功能将不能使用。";
				}
				Toast.makeText(ContextUtil.getApplicationContext(), message,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The remembered path is dropped once its directory is gone, so a removed or unmounted
	 * location gets recomputed on the next call.
	 */
	private File getPublicTmpDir(String storeNotFoundWarningMessageOrNull) {
		File publicTmpDir = null;
		if (mPublicTmpDir != null) {
			publicTmpDir = new File(mPublicTmpDir);
			if (!publicTmpDir.exists()) {
				mPublicTmpDir = null;
			}
		}
		if (mPublicTmpDir == null) {
			mPublicTmpDir = getCurrentMaxPublicTmpDir(storeNotFoundWarningMessageOrNull);
			if (mPublicTmpDir != null) {
				notifySettingsChanged();
			}
		}
		return mPublicTmpDir != null ? new File(mPublicTmpDir) : null;
	}

	public synchronized File createPublicTmpFile(
			String storeNotFoundWarningMessageOrNull) throws Exception {
		return createPublicTmpFile(storeNotFoundWarningMessageOrNull, null);
	}

	/**
	 * A null result means no usable external directory. It is not an error, so callers must check
	 * for it; ApkManagerData turns it into ApkTmpFileCreateFailException. A null suffix becomes
	 * ".publictmp".
	 */
	public synchronized File createPublicTmpFile(
			String storeNotFoundWarningMessageOrNull, String suffix)
			throws Exception {
		File publicTmpDir = getPublicTmpDir(storeNotFoundWarningMessageOrNull);
		return publicTmpDir == null ? null : File.createTempFile("public",
				suffix == null ? ".publictmp" : suffix, publicTmpDir);
	}

	/**
	 * Passes a null message, so a failure shows the default warning.
	 */
	public synchronized File createPublicTmpFile() throws Exception {
		return createPublicTmpFile(null);
	}

}
