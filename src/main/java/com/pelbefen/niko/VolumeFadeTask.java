package com.pelbefen.niko;

/**
 * Calls the bridge's doVolumeFade when run, so a fade step can be posted or delayed on a handler.
 */
class VolumeFadeTask implements Runnable {
	final NikoActivity.WebAppInterface bridge;
	
	VolumeFadeTask(NikoActivity.WebAppInterface bridge) {
		this.bridge = bridge;
	}

	@Override
	public void run() {
		bridge.doVolumeFade();
	}
	
}
