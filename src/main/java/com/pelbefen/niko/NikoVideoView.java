/*
 * Lets a video fill whatever box its layout parameters give it, and gives callers one call to stop
 * it.
 */
package com.pelbefen.niko;

import android.content.Context;
import android.widget.VideoView;

/**
 * A VideoView that takes the size its layout gives it, as a SurfaceView does, rather than the
 * video's aspect ratio.
 */
class NikoVideoView extends VideoView {

	NikoVideoView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize returns the spec's size for exact and at-most specs, and 0 when the spec
		// is unspecified.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}

	/**
	 * Stops playback and releases the player.
	 */
	void releasePlayer() {
		stopPlayback();
	}
}
