package com.pelbefen.niko;

/**
 * Fades the finished video's alpha to 0 over 300 ms and posts VideoRemoveTask with the same 300 ms
 * delay, so removal comes as the fade ends.
 */
class VideoFadeOutTask implements Runnable {
	final VideoCompletionListener parent;
	private final NikoVideoView video;
	
	VideoFadeOutTask(VideoCompletionListener parent, NikoVideoView video) {
		this.parent = parent;
		this.video = video;
	}

	@Override
	public void run()
	{
		//fade out
		video.animate().setDuration(300).alpha(0);
		
		//schedule removal
		parent.parent.bridge.activity.uiHandler.postDelayed(
				new VideoRemoveTask(this, video), 300);
	}
}
