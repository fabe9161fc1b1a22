package com.pelbefen.niko;

import java.util.TimerTask;

/**
 * Checks every 1000 ms whether the OBB has mounted, then records its path and calls the page's
 * mounted(). A TimerTask cannot be scheduled twice, so each retry is a new task that carries the
 * elapsed time forward; once elapsed passes 5000 ms, each new task's constructor asks the activity
 * to mount the OBB again.
 */
class ObbMountPollTask extends TimerTask {
	final NikoActivity activity;
	private int elapsedMillis = 0;
	
	public ObbMountPollTask(NikoActivity activity, int elapsedMillis) {
		this.activity = activity;
		this.elapsedMillis = elapsedMillis;
		
		if (elapsedMillis > 5000) {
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
			activity.pollTask = new ObbMountPollTask(activity, elapsedMillis + 1000);
			activity.pollTimer.schedule(activity.pollTask, 1000);
		}
	}
	
}
