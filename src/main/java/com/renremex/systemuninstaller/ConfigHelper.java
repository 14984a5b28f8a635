/*
 * Wraps one private SharedPreferences file named "config" with typed getters and setters per
 * setting. Every write is committed at once, so the value is stored when the setter returns.
 * firstRun, checkClear, checkMove and openShakeDetector default to true when unset, and every
 * other boolean key here defaults to false.
 */
package com.renremex.systemuninstaller;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored settings. The switches of the settings page are read and written under the same
 * keys that SetPage gives its check boxes.
 */
public class ConfigHelper {
	private static final String PREFS_NAME = "config";
	private SharedPreferences mPreferences;

	public ConfigHelper(Context context) {
		mPreferences = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPreferences.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		// commit() writes synchronously, so the calling thread waits until the preferences file is
		// written.
		mPreferences.edit().putBoolean(key, value).commit();
	}

	public boolean isFirstRun() {
		return getBoolean("firstRun", true);
	}

	public void setFirstRun(boolean firstRun) {
		putBoolean("firstRun", firstRun);
	}

	public boolean isBatchMode() {
		return getBoolean("batchMode", false);
	}

	public void setBatchMode(boolean batchMode) {
		putBoolean("batchMode", batchMode);
	}

	public int getSortMode() {
		return mPreferences.getInt("sortMode", SortMethods.SORTMETHOD_DEFAULT);
	}

	public void setSortMode(int sortMode) {
		mPreferences.edit().putInt("sortMode", sortMode).commit();
	}

	public boolean hasNewApp() {
		return getBoolean("newApp", false);
	}

	public void setNewApp(boolean newApp) {
		putBoolean("newApp", newApp);
	}

	public String getAppLink() {
		// Until setAppLink stores a value, the link returned is SetPage.APP_LINK.
		return mPreferences.getString("appLink", SetPage.APP_LINK);
	}

	public void setAppLink(String appLink) {
		mPreferences.edit().putString("appLink", appLink).commit();
	}

	public boolean isAdFree() {
		// The key is SetPage.AD_FREE, so this getter and the settings page's check box read and
		// write the same entry.
		return getBoolean(SetPage.AD_FREE, false);
	}

	public void setAdFree(boolean adFree) {
		putBoolean(SetPage.AD_FREE, adFree);
	}

	public boolean isAutoBackUp() {
		return getBoolean("autoBackUp", false);
	}

	public void setAutoBackUp(boolean autoBackUp) {
		putBoolean("autoBackUp", autoBackUp);
	}

	public boolean isSilentUninstall() {
		return getBoolean("silentUninstall", false);
	}

	public void setSilentUninstall(boolean silentUninstall) {
		putBoolean("silentUninstall", silentUninstall);
	}

	/**
	 * This class has no setter for checkClear, checkMove or openShakeDetector. Their values change
	 * only through other writers of the same key names.
	 */
	public boolean isCheckClear() {
		return getBoolean("checkClear", true);
	}

	public boolean isCheckMove() {
		return getBoolean("checkMove", true);
	}

	public boolean openShakeDetector() {
		return getBoolean("openShakeDetector", true);
	}

	public void setFirstUninstall(boolean firstUninstall) {
		putBoolean("firstUninstall", firstUninstall);
	}
}
