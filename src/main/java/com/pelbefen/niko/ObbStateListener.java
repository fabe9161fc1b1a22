package com.pelbefen.niko;

import android.os.storage.OnObbStateChangeListener;

/**
 * Records the mounted OBB path when the platform reports it as mounted or already mounted; any
 * other state leaves obbPath unchanged.
 */
class ObbStateListener extends OnObbStateChangeListener {
	final NikoActivity activity;
	
	ObbStateListener(NikoActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onObbStateChange(String path, int state) {
		if (state == OnObbStateChangeListener.MOUNTED ||
			    state == OnObbStateChangeListener.ERROR_ALREADY_MOUNTED) {
			activity.obbPath = activity.storageManager.getMountedObbPath(path);
		}
	}
}
