package com.pelbefen.niko;

import android.app.AlertDialog;

/**
 * Builds and shows a Yes/No quit dialog on the bridge's context; QuitConfirmListener finishes the
 * activity and DismissListener only closes the dialog.
 */
class QuitDialogTask implements Runnable {
	final NikoActivity.WebAppInterface bridge;
	
	QuitDialogTask(NikoActivity.WebAppInterface bridge) {
		this.bridge = bridge;
	}

	@Override
	public void run() {
		//quit dialog
		AlertDialog alert = new AlertDialog.Builder(bridge.context).create();
		alert.setTitle("Quit Niko and the Sword of Light?");
		alert.setButton("Yes", new QuitConfirmListener(this));
		alert.setButton2("No", new DismissListener(this));
		// Cancelable, so the back button closes it just as No does.
		alert.setCancelable(true);
		alert.show();
	}
	
}
