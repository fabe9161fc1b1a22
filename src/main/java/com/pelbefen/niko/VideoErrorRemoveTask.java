package com.pelbefen.niko;

import android.widget.RelativeLayout;

/**
 * Last step of error cleanup: it tells the page onReallyEnded() and removes the video view from
 * the main layout, reaching the activity through the fade task, error listener and command task.
 */
class VideoErrorRemoveTask implements Runnable {
	final VideoErrorFadeTask parent;
	private final NikoVideoView video;
	
	VideoErrorRemoveTask(VideoErrorFadeTask parent, NikoVideoView video) {
		this.parent = parent;
		this.video = video;
	}
	
	@Override
	public void run() {
		//notify web view
		parent.parent.parent.bridge.activity
				.loadPage("javascript:onReallyEnded();");

		((RelativeLayout) parent.parent.parent.bridge.activity.
				findViewById(ViewIds.mainLayout)).removeView(video);
	}
}
