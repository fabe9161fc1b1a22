/*
 * Runs at the end of each menu slide animation and hides menuWebView only when menuVisible is
 * false at that moment.
 */
package com.pelbefen.niko;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Hides menuWebView once the hide slide ends. The animator keeps this listener for later slides,
 * so the end of a show slide (menuVisible set again) leaves the menu up.
 */
class MenuHideListener extends AnimatorListenerAdapter {
	final AudioVideoCommandTask parent;
	
	MenuHideListener(AudioVideoCommandTask parent) {
		this.parent = parent;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// The flag is read when the slide ends, so the last show or hide asked for decides the
		// outcome.
		if (!parent.bridge.activity.menuVisible) {
			parent.bridge.activity.menuWebView.setVisibility(View.INVISIBLE);
		}
	}
}
