// Stand-in for the analytics SDK: every call only logs (android.util.Log); nothing is sent.
package com.mobclick.android;

import android.content.Context;
import android.util.Log;

/**
 * Each static method writes one debug line under the tag mobclick, and onResume and onPause log
 * the class name of the context they are given.
 */
public class MobclickAgent {

	private static final String TAG = "mobclick";

	public static void setDefaultReportPolicy(Context context, int policy) {
		Log.d(TAG, "setDefaultReportPolicy(" + policy + ")");
	}

	public static void onError(Context context) {
		Log.d(TAG, "onError");
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.d(TAG, "onEvent(" + eventId + ", " + label + ")");
	}

	public static void onResume(Context context) {
		Log.d(TAG, "onResume(" + context.getClass().getName() + ")");
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause(" + context.getClass().getName() + ")");
	}
}
