/*
 * Calls freeMemory on the main web view when run, so the call can be posted to the thread that
 * owns that view.
 */
package com.pelbefen.niko;

class MemoryFreeTask implements Runnable {
	final NikoActivity.WebAppInterface bridge;
	
	MemoryFreeTask(NikoActivity.WebAppInterface bridge) {
		this.bridge = bridge;
	}

	@Override
	public void run() {
		//attempt to recover memory
		bridge.activity.mainWebView.freeMemory();
	}
	
}
