package com.pelbefen.niko;

import android.content.res.Configuration;
import android.view.Surface;

/**
 * Sends gyro deltas to the page's doGyroMotion(dT, a, b), picking axes and signs from orientation
 * and the display rotation captured when the event arrived.
 */
class GyroMotionRunnable implements Runnable {
	final SensorListener listener;
	private final int orientation;
	private final float deltaTime;
	private final int rotation;
	private final float valueY;
	private final float valueZ;

	GyroMotionRunnable(SensorListener listener, int orientation,
			float deltaTime, int rotation, float valueY, float valueZ) {
		this.listener = listener;
		this.orientation = orientation;
		this.deltaTime = deltaTime;
		this.rotation = rotation;
		this.valueY = valueY;
		this.valueZ = valueZ;
	}

	@Override
	public void run() {
		// In landscape, Y then Z are sent, negated unless rotation is ROTATION_270. Otherwise
		// Z then Y are sent, with signs set by ROTATION_180.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			listener.activity.loadPage(
					"javascript:doGyroMotion("
							+ Float.toString(deltaTime) + ","
							+ Float.toString(rotation == Surface.ROTATION_270 ? valueY : -valueY)
							+ "," + Float.toString(rotation == Surface.ROTATION_270 ? valueZ : -valueZ) + ");");
		} else {
			listener.activity.loadPage(
					"javascript:doGyroMotion("
							+ Float.toString(deltaTime) + ","
							+ Float.toString(rotation == Surface.ROTATION_180 ? valueZ : -valueZ) + ","
							+ Float.toString(rotation == Surface.ROTATION_180 ? -valueY : valueY) + ");");
		}
	}
	
}
