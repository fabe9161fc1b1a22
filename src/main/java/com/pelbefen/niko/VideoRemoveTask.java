package com.pelbefen.niko;

import android.widget.RelativeLayout;

/**
 * Final step after a video completes: it releases the player, removes the view from the main
 * layout, then tells the page onEnded() followed by onReallyEnded().
 */
class VideoRemoveTask implements Runnable {
	final VideoFadeOutTask parent;
	private final NikoVideoView video;
	
	VideoRemoveTask(VideoFadeOutTask parent, NikoVideoView video) {
		this.parent = parent;
		this.video = video;
	}
	
	@Override
	public void run() {
		video.releasePlayer();
		((RelativeLayout) parent.parent.parent.bridge.activity
				.findViewById(ViewIds.mainLayout)).removeView(video);
		
		//notify web view
		parent.parent.parent.bridge.activity.loadPage("javascript:onEnded();");
		parent.parent.parent.bridge.activity.loadPage("javascript:onReallyEnded();");
	}
}
