package com.pelbefen.niko;

import java.util.TimerTask;

class ObbMountPollTask extends TimerTask {
	final NikoActivity activity;
	private int delayMillis = 0;
	
	public ObbMountPollTask(NikoActivity activity, int delayMillis) {
		this.activity = activity;
		this.delayMillis = delayMillis;
		
		// A new mount request is made from the retry carrying 6000 ms onward, i.e. once more than
		// 5 s of polling has passed.
		if (delayMillis > 5000) {
			activity.mountObb();
		}
	}
	
	@Override
	public void run() {
		if (activity.storageManager.isObbMounted(activity.obbFileName)) {
			activity.obbPath = activity.storageManager.getMountedObbPath(activity.obbFileName);
			activity.loadPage("javascript:mounted();");
		} else {
			//poll for mounting
			activity.pollTask = new ObbMountPollTask(activity, delayMillis + 1000);
			activity.pollTimer.schedule(activity.pollTask, 1000);
		}
	}
	
}
