/*
 * Feeds gyroscope readings to the page by posting them to the UI thread.
 */
package com.pelbefen.niko;

import android.hardware.SensorEvent;

/**
 * The gyroscope's listener: the same first-event and sensorEnabled rules as SensorMotionListener,
 * posting a GyroMotionRunnable with the Y and Z rates.
 */
class SensorListener extends SensorMotionListener {
	SensorListener(NikoActivity activity, int orientation) {
		super(activity, orientation);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (lastTimestamp != 0 && activity.sensorEnabled) {
			final int rotation = activity.display.getRotation();
			// Subtracting the long timestamps before converting keeps the gap exact: events 20 ms
			// apart give 20,000,000 × 1e-9 = 0.02 s, even after days of uptime.
			final float dT = (event.timestamp - lastTimestamp) * 0.000000001f;
			
			activity.uiHandler.post(new GyroMotionRunnable(this, orientation, dT, rotation,
					event.values[1], event.values[2]));
		}

		// The timestamp is recorded even while disabled, so the first event after enabling already
		// has a real gap.
		lastTimestamp = event.timestamp;
	}
}
