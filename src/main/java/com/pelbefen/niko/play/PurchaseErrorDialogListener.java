/*
 * Button handler for the purchase-failure alert in buyUnlock; its body does nothing, and the alert
 * closes itself after the press.
 */
package com.pelbefen.niko.play;

import android.content.DialogInterface;

class PurchaseErrorDialogListener implements DialogInterface.OnClickListener {
	final NikoPlay activity;
	PurchaseErrorDialogListener(NikoPlay activity){this.activity=activity;}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
}
