/*
 * Listens to the default accelerometer between start() and stop(). Each reading's magnitude is
 * divided by standard gravity, and the registered listener is called when the result exceeds
 * SHAKE_G and more than SHAKE_INTERVAL has passed since the last reported shake.
 */
package com.renremex.systemuninstaller;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells its listener when the phone is shaken: an acceleration of more than SHAKE_G times gravity,
 * at most once every SHAKE_INTERVAL milliseconds.
 */
public class ShakeDetector implements SensorEventListener {

	public interface OnShakeListener {
		public void onShake();
	}

	private static final float SHAKE_G = 2.5f;
	private static final long SHAKE_INTERVAL = 1000;

	private SensorManager mSensorManager;
	private OnShakeListener mListener;
	private long mLastShake;

	public ShakeDetector(Context context) {
		mSensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
	}

	public void registerOnShakeListener(OnShakeListener listener) {
		mListener = listener;
	}

	public void start() {
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// A device without an accelerometer gets no registration, so start() does nothing and no
		// shake is ever reported.
		if (sensor != null) {
			mSensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// A phone at rest reads about x=0, y=0, z=9.81, which gives 1.0 g. A reading of 25 m/s² on
		// one axis gives about 2.55 g, which counts as a shake.
		double g = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
		long now = System.currentTimeMillis();
		// mLastShake starts at 0, so the first strong reading always passes the interval test.
		if (g > SHAKE_G && now - mLastShake > SHAKE_INTERVAL) {
			mLastShake = now;
			if (mListener != null) {
				mListener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
