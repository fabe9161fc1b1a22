package com.pelbefen.niko;

import android.os.Handler;

/**
 * Second step of error cleanup: it hides the failed video at once by setting its alpha to 0, then
 * runs VideoErrorRemoveTask on the same handler after 10 ms.
 */
class VideoErrorFadeTask implements Runnable {
	final VideoErrorListener parent;
	private final NikoVideoView video;
	private final Handler handler;
	
	VideoErrorFadeTask(VideoErrorListener parent, NikoVideoView video, Handler handler) {
		this.parent = parent;
		this.video = video;
		this.handler = handler;
	}
	
	@Override
	public void run() {
		video.setAlpha(0);
		
		handler
		.postDelayed(
				new VideoErrorRemoveTask(this, video), 10);
	}
}
