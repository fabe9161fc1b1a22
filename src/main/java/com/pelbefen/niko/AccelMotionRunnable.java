/*
 * Carries one accelerometer reading from SensorMotionListener to the UI thread and passes it to
 * the page's doAccelMotion(dT, x, y, z). The display rotation and orientation captured when the
 * event arrived decide which device axes are swapped and negated, so the page always gets
 * screen-relative values.
 */
package com.pelbefen.niko;

import android.content.res.Configuration;
import android.view.Surface;

class AccelMotionRunnable implements Runnable {
	final SensorMotionListener listener;

	private final int rotation;
	private final int orientation;
	private final float deltaTime;
	private final float valueX;
	private final float valueY;
	private final float valueZ;
	
	AccelMotionRunnable(SensorMotionListener listener, final int rotation, final int orientation, final float deltaTime,
			final float valueX, final float valueY, final float valueZ) {
		this.listener = listener;
		this.rotation = rotation;
		this.orientation = orientation;
		this.deltaTime = deltaTime;
		this.valueX = valueX;
		this.valueY = valueY;
		this.valueZ = valueZ;
	}

	@Override
	public void run() {
		// Landscape only pairs with ROTATION_90/270, and other orientations only with
		// ROTATION_0/180. Any other combination sends nothing.
		if (rotation == Surface.ROTATION_180 && orientation != Configuration.ORIENTATION_LANDSCAPE) {
			// Upside-down portrait keeps x and negates y and z, so x=1, y=2, z=3 is sent as (1.0,
			// -2.0, -3.0).
			listener.activity.loadPage("javascript:doAccelMotion("
					+ Float.toString(deltaTime)	+ "," + Float.toString(valueX) + "," +
					Float.toString(-valueY) + "," + Float.toString(-valueZ) + ");");
			
		} else if (rotation == Surface.ROTATION_0 && orientation != Configuration.ORIENTATION_LANDSCAPE) {
			// Upright portrait negates x and z: x=1, y=2, z=3 gives (-1.0, 2.0, -3.0).
			listener.activity.loadPage("javascript:doAccelMotion("
					+ Float.toString(deltaTime) + "," + Float.toString(-valueX) + "," +
					Float.toString(valueY) + "," + Float.toString(-valueZ) + ");");

		} else if (rotation == Surface.ROTATION_270 && orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape axes swap: screen x comes from device y and screen y from device x, and z
			// keeps its sign.
			listener.activity.loadPage("javascript:doAccelMotion("
					+ Float.toString(deltaTime) + "," + Float.toString(valueY) + "," +
					Float.toString(-valueX)	+ "," + Float.toString(valueZ) + ");");
		
		} else if (rotation == Surface.ROTATION_90 && orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// With x=1, y=2, z=3 this branch sends (-2.0, 1.0, 3.0).
			listener.activity.loadPage("javascript:doAccelMotion("
					+ Float.toString(deltaTime) + "," + Float.toString(-valueY) + ","
					+ Float.toString(valueX) + "," + Float.toString(valueZ) + ");");
		}
	}
}
