package com.pelbefen.niko;

import android.media.MediaPlayer;

/**
 * Hands the prepared video's MediaPlayer to the activity, and silences it at once if the app is
 * muted.
 */
class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
	final AudioVideoCommandTask parent;
	
	VideoPreparedListener(AudioVideoCommandTask parent) {
		this.parent = parent;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		parent.bridge.activity.mediaPlayer = mp;
		
		if (parent.bridge.activity.muted) {
			mp.setVolume(0, 0);
		}
	}
}
