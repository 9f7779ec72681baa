/*
 * Supplies temp files in a directory under the application cache dir. The path is kept in settings
 * so that onCreate can delete the previous run's directory, and it is then recomputed lazily on
 * first use. File creation is synchronized on this object, which also guards the lazily set path.
 */
package support.vx.app.ext;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;

import support.vx.lang.Logx;
import support.vx.util.ContextUtil;
import support.vx.util.FileUtil;

public class InnerTmpDirData extends ExternalSupportData {

	private static final String KEY_INNER_TMP_DIR = "key_inner_tmp_dir";
	private static final String INNER_TMP_DIR = "inner_tmp_dir";
	private String mInnerTmpDir;

	@Override
	public void onRestoreSettings(SharedPreferences settings) {
		super.onRestoreSettings(settings);
		mInnerTmpDir = settings.getString(KEY_INNER_TMP_DIR, null);
	}

	@Override
	public void onSaveSettings(SharedPreferences.Editor settingsEditor) {
		super.onSaveSettings(settingsEditor);
		settingsEditor.putString(KEY_INNER_TMP_DIR, mInnerTmpDir);
	}

	/**
	 * Files from a previous run never survive. The restored directory is deleted, the path
	 * cleared, and the settings marked changed so the cleared value gets saved.
	 */
	@Override
	public void onCreate() {
		deleteOldInnerTmpDir(mInnerTmpDir);
		mInnerTmpDir = null;
		notifySettingsChanged();
	}

	private void deleteOldInnerTmpDir(String innerTmpDir) {
		if (!TextUtils.isEmpty(innerTmpDir)) {
			try {
				Logx.d(mClassName + " delete old inner tmp dir:" + innerTmpDir);
				FileUtil.deleteFile(new File(innerTmpDir));
				Logx.d(mClassName + " success delete old inner tmp dir:"
						+ innerTmpDir);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the path of "inner_tmp_dir" under the application cache dir. If createDir fails, the
	 * error is logged and the path is still returned, so the later createTempFile is where the
	 * failure shows.
	 */
	private String getCurrentInnerTmpDir() {
		Context applicationContext = ContextUtil.getApplicationContext();
		String innerTmpDir = null;
		File maxDir = applicationContext.getCacheDir();
		if (maxDir == null) {
			innerTmpDir = null;
		} else {
			File innerTmpDirFile = new File(maxDir, INNER_TMP_DIR);
			innerTmpDir = innerTmpDirFile.getAbsolutePath();
			Logx.d(mClassName + " inner tmp dir:%s", innerTmpDir);
			try {
				FileUtil.createDir(innerTmpDirFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return innerTmpDir;
	}

	/**
	 * Reuses the remembered path while it exists. If the path is unset or the directory was
	 * removed, it recomputes the path and marks the settings changed only when a path was found.
	 */
	private File getInnerTmpDir() {
		File innerTmpDir = null;
		if (mInnerTmpDir != null) {
			innerTmpDir = new File(mInnerTmpDir);
			if (!innerTmpDir.exists()) {
				mInnerTmpDir = null;
			}
		}
		if (mInnerTmpDir == null) {
			mInnerTmpDir = getCurrentInnerTmpDir();
			if (mInnerTmpDir != null) {
				notifySettingsChanged();
			}
		}
		return mInnerTmpDir != null ? new File(mInnerTmpDir) : null;
	}

	public synchronized File createInnerTmpFile() throws Exception {
		return createInnerTmpFile(null);
	}

	public synchronized File createInnerTmpFile(String suffix) throws Exception {
		File innerTmpDir = getInnerTmpDir();
		// The name is "inner", then random characters, then the suffix; a null suffix becomes
		// ".innertmp".
		return innerTmpDir == null ? null : File.createTempFile("inner",
				suffix == null ? ".innertmp" : suffix, innerTmpDir);
	}

}
