package com.pelbefen.niko;

import android.content.DialogInterface;

/**
 * Handles the quit dialog's No button by closing the dialog, which leaves the app running.
 */
class DismissListener implements DialogInterface.OnClickListener {
	final QuitDialogTask parent;
	
	DismissListener(QuitDialogTask parent) {
		this.parent = parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
