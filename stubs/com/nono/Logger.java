// Stand-in for the ad/offer-wall SDK's log switch: only logs the setting it was given.
package com.nono;

import android.util.Log;

public class Logger {

	public static void config(String tag, int level) {
		Log.d("nono", "Logger.config(" + tag + ", " + level + ")");
	}
}
