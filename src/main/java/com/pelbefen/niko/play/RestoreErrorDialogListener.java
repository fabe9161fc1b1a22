/*
 * Button handler for the restore-failure alert in restorePurchases; its body does nothing, and the
 * alert closes itself after the press.
 */
package com.pelbefen.niko.play;

import android.content.DialogInterface;

class RestoreErrorDialogListener implements DialogInterface.OnClickListener {
	final NikoPlay activity;
	RestoreErrorDialogListener(NikoPlay activity){this.activity=activity;}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
}
