package com.pelbefen.niko;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Turns accelerometer events into AccelMotionRunnable posts on the UI handler, each carrying the
 * time since the previous event.
 */
class SensorMotionListener implements SensorEventListener {
	final NikoActivity activity;
	final int orientation;
	int accuracy;
	protected long lastTimestamp;
	
	SensorMotionListener(NikoActivity activity, int orientation) {
		this.activity = activity;
		this.orientation = orientation;
		this.accuracy = 0;
		this.lastTimestamp = 0;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		this.accuracy = accuracy;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// The first event only records a timestamp, since dT needs two. Events arriving while
		// sensorEnabled is false are dropped, but still update lastTimestamp.
		if (lastTimestamp != 0 && activity.sensorEnabled) {
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];

			final int rotation = activity.display.getRotation();
			// Event timestamps are nanoseconds, so a gap of 20,000,000 gives dT = 0.02 s.
			final float dT = (event.timestamp - lastTimestamp) * 0.000000001f;
			
			activity.uiHandler.post(new AccelMotionRunnable(this, rotation, orientation, dT, x, y, z));
		}

		lastTimestamp = event.timestamp;
	}
}
