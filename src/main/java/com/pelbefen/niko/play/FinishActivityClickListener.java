/*
 * Closes the NikoPlay activity; onDownloadStateChanged puts it on the pause button once the
 * download completes.
 */
package com.pelbefen.niko.play;

import android.view.View;

class FinishActivityClickListener implements View.OnClickListener {
	final NikoPlay activity;
	FinishActivityClickListener(NikoPlay activity){this.activity=activity;}
	@Override
	public void onClick(View view) {
        activity.finish();
    }
}
