package com.pelbefen.niko;

import android.media.MediaPlayer;

/**
 * When a video finishes, tells the page showBkg() and detaches the video if it is still the
 * current one. After 400 ms it starts the fade-out chain of VideoFadeOutTask and then
 * VideoRemoveTask.
 */
class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

	final AudioVideoCommandTask parent;
	private final NikoVideoView video;
	
	VideoCompletionListener(AudioVideoCommandTask parent, NikoVideoView video) {
		this.parent = parent;
		this.video = video;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		parent.bridge.activity.loadPage("javascript:showBkg();");
		
		if (video != null) {
			//remove view and free resources
			if (parent.bridge.videoView == video) {
				parent.bridge.videoView = null;
				parent.bridge.activity.mediaPlayer = null;
			}
			
			//fade out the video
			parent.bridge.activity.uiHandler.postDelayed(
					new VideoFadeOutTask(this, video), 400);
		}
	}

}
