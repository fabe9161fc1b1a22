/*
 * Applies a mute change on the UI thread: it records the change on the activity and sets the music
 * and video volumes.
 */
package com.pelbefen.niko;

/**
 * Mutes or unmutes the music and the current video.
 */
class MuteTask implements Runnable {
	final NikoActivity.WebAppInterface bridge;
	private final boolean muted;
	
	MuteTask(NikoActivity.WebAppInterface bridge, boolean muted) {
		this.bridge = bridge;
		this.muted = muted;
	}

	@Override
	public void run() {
		bridge.activity.muted = muted;
		// Muting writes 0 but leaves bridge.volume alone, so unmuting restores the music's level,
		// such as 0.5.
		bridge.player.setVolume(muted ? 0 : bridge.volume, muted ? 0 : bridge.volume);
		if (bridge.activity.mediaPlayer != null) {
			bridge.activity.mediaPlayer.setVolume(muted ? 0 : 1, muted ? 0 : 1);
		}
	}
}
