package com.pelbefen.niko;

import android.content.DialogInterface;

/**
 * OK handler for the video failure dialog; AlertDialog buttons close the dialog themselves, so
 * nothing else happens.
 */
class ErrorDismissListener implements DialogInterface.OnClickListener {
	final VideoErrorListener parent;
	
	ErrorDismissListener(VideoErrorListener parent) {
		this.parent = parent;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		//do nothing
	}
	
}
