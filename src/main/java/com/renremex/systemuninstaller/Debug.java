/*
 * Static logging helpers that write only when BuildConfig.DEBUG is true. d and the one-argument i
 * share one tag, while the two-argument i uses the given class's simple name as the tag.
 */
package com.renremex.systemuninstaller;

import android.util.Log;

/**
 * Logs only in debug builds.
 */
public class Debug {
	private static final String TAG = "SystemUninstaller";

	public static void d(String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, msg);
		}
	}

	public static void i(String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(TAG, msg);
		}
	}

	public static void i(Class<?> cls, String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(cls.getSimpleName(), msg);
		}
	}
}
