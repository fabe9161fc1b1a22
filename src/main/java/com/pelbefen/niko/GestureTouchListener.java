package com.pelbefen.niko;

import android.view.MotionEvent;
import android.view.View;

/**
 * Sends touches to the main web view and consumes them while the menu is hidden; while it is
 * showing, returning false leaves the event unconsumed.
 */
class GestureTouchListener implements View.OnTouchListener {
	final NikoActivity activity;
	
	GestureTouchListener(NikoActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (activity.menuVisible) {
			//menu is up
			return false;
		} else {
		    activity.mainWebView.onTouchEvent(event);
			return true;
		}
	}

}
