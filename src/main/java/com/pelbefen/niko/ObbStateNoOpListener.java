package com.pelbefen.niko;

import android.os.storage.OnObbStateChangeListener;

//listener that ignores OBB state changes
class ObbStateNoOpListener extends OnObbStateChangeListener {
	final NikoActivity activity;
	
	/**
	 * No callback is overridden, so state changes get only the base class's default handling.
	 */
	ObbStateNoOpListener(NikoActivity activity) {
		this.activity = activity;
	}
}
