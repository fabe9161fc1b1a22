package com.pelbefen.niko;

import android.content.DialogInterface;

/**
 * Yes button of the quit dialog: it finishes the activity, and skips the call if the activity is
 * already finishing.
 */
class QuitConfirmListener implements DialogInterface.OnClickListener {
	final QuitDialogTask parent;
	
	QuitConfirmListener(QuitDialogTask parent) {
		this.parent = parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		//quit the app
		if (!parent.bridge.activity.isFinishing()) {
			parent.bridge.activity.finish();
		}
	}
}
