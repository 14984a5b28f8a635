// Stand-in for the ad/offer-wall SDK's points account. Points are billing, so this answers unpaid
// (0 points) unless a test's own call set points with setPoints. No network. Answers come on the
// main thread, posted, as the SDK's would come later.
package com.nono;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PointHelper {

	private static PointHelper sInstance;

	private int mPoints;

	private PointHelper() {
	}

	public static synchronized PointHelper getInstanse(Context context) {
		if (sInstance == null) {
			sInstance = new PointHelper();
		}
		return sInstance;
	}

	/** For tests only: the points the account holds from now on. */
	public synchronized void setPoints(int points) {
		mPoints = points;
	}

	public void getPoints(final UpdatePointsLinstener listener) {
		final int points;
		synchronized (this) {
			points = mPoints;
		}
		post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.getUpdatePoints("points", points);
				}
			}
		});
	}

	/** Takes amount off the points when there are enough; otherwise leaves them and reports failure. */
	public void spendPoints(String item, int amount, final UpdatePointsLinstener listener) {
		final boolean spent;
		final int points;
		synchronized (this) {
			spent = amount >= 0 && mPoints >= amount;
			if (spent) {
				mPoints -= amount;
			}
			points = mPoints;
		}
		post(new Runnable() {
			public void run() {
				if (listener == null) {
					return;
				}
				if (spent) {
					listener.getUpdatePoints("points", points);
				} else {
					listener.getUpdatePointsFailed("not enough points");
				}
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
