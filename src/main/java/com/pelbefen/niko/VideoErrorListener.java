package com.pelbefen.niko;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.os.Handler;

/**
 * Handles a video playback failure. It shows a non-cancelable dialog, tells the page showBkg() and
 * onEnded(), and detaches the video. After 500 ms it starts VideoErrorFadeTask, which leads to
 * VideoErrorRemoveTask and the page's onReallyEnded().
 */
class VideoErrorListener implements MediaPlayer.OnErrorListener {
	final AudioVideoCommandTask parent;

	private final NikoVideoView video;
	
	VideoErrorListener(AudioVideoCommandTask parent, NikoVideoView video) {
		this.parent = parent;
		this.video = video;
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		new AlertDialog.Builder(parent.bridge.context)
				.setTitle("VIDEO FAILURE")
				.setMessage("Failed to load video. This usually means one of the app's data files was corrupted. Reinstalling the app may fix the issue.")
				.setPositiveButton("OK", new ErrorDismissListener(this))
				.setCancelable(false).show();
		
		parent.bridge.activity.loadPage("javascript:showBkg();");
		parent.bridge.activity.loadPage("javascript:onEnded();");
		
		if (video != null) {
			//remove view and free resources
			if (video == parent.bridge.videoView) {
				parent.bridge.videoView = null;
			}
			// Unlike videoView, mediaPlayer is cleared whether or not this video is still current.
			parent.bridge.activity.mediaPlayer = null;

			// The Handler binds to the looper of the thread running this callback.
			final Handler handler = new Handler();

			//schedule removal
			handler.postDelayed(new VideoErrorFadeTask(this, video, handler), 500);
		}

		//error handled
		return true;
	}
}
