/*
 * Base class for pluggable parts of the support data. Each part restores and saves its own values
 * in shared preferences, has a required onCreate, and can react to an activity pausing. A dirty
 * flag records unsaved setting changes: notifySettingsChanged raises it and tells SupportData, and
 * notifySettingsChangedCommit clears it.
 */
package support.vx.app.ext;

import android.content.SharedPreferences;

import support.vx.app.SupportActivity;
import support.vx.app.SupportData;
import support.vx.lang.Logx;

public abstract class ExternalSupportData {
	protected SupportData mData = SupportData.getInstance();
	protected String mClassName = getClass().getSimpleName();
	/**
	 * Starts false; it stays raised until notifySettingsChangedCommit is called.
	 */
	private boolean mExternalSettingsChanged;

	/**
	 * The defaults only log; subclasses call super and then read or write their own keys.
	 */
	public void onRestoreSettings(SharedPreferences settings) {
		Logx.d(mClassName + " onRestoreSettings");
	}

	public void onSaveSettings(SharedPreferences.Editor settingsEditor) {
		Logx.d(mClassName + " onSaveSettings");
	}

	public abstract void onCreate();

	public boolean isExternalSettingsChanged() {
		return mExternalSettingsChanged;
	}

	public void notifySettingsChangedCommit() {
		mExternalSettingsChanged = false;
	}

	public void notifySettingsChanged() {
		mExternalSettingsChanged = true;
		mData.notifyExternalSettingsChanged();
	}

	public void onSupportActivityPaused(SupportActivity supportActivity) {
	}

}
