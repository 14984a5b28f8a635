// Stand-in for the ad/offer-wall SDK's connection object: the ad-free switch, the offer wall, the
// update check and the bind/push calls. No network: the offer wall is a Toast saying it is not
// available here, and the update check answers "no new version" (1) unless a test's own call set
// an update message with setUpdateMsg, then "new version" (0).
package com.nono;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

public class TheConnect {

	private static final String TAG = "nono";

	private static TheConnect sInstance;

	private int mAdFreePoints;
	private boolean mAdFree;
	private UpdateMsg mUpdateMsg;

	private TheConnect() {
	}

	public static synchronized TheConnect getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new TheConnect();
		}
		return sInstance;
	}

	public void setAdFreePoints(int points) {
		mAdFreePoints = points;
	}

	public void setAdFree(boolean adFree) {
		mAdFree = adFree;
	}

	public boolean isShowAd() {
		return !mAdFree;
	}

	public void showAppOffers(Context context, boolean earnPoints) {
		Toast.makeText(context, "The offer wall is not available here", Toast.LENGTH_SHORT).show();
	}

	/** For tests only: the update message the next update check finds (null: none). */
	public synchronized void setUpdateMsg(UpdateMsg msg) {
		mUpdateMsg = msg;
	}

	public synchronized UpdateMsg getUpdateMsg() {
		return mUpdateMsg;
	}

	public void update(Context context, final IUpdateListener listener) {
		final int status = getUpdateMsg() != null ? 0 : 1;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onUpdateReturned(status);
				}
			}
		});
	}

	/** Shows the update message, if there is one, in a plain dialog. */
	public void showUpdateDialog(Activity activity) {
		UpdateMsg msg = getUpdateMsg();
		if (msg == null) {
			return;
		}
		new AlertDialog.Builder(activity)
				.setTitle("New version " + msg.softVer)
				.setMessage(msg.memo)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	public boolean isBindEnable() {
		return false;
	}

	public void showBindDialog(Activity activity) {
		Log.d(TAG, "showBindDialog: binding is not available here");
	}

	public void getPushAd() {
		Log.d(TAG, "getPushAd: push ads are not available here");
	}
}
