/*
 * Handles the approve-cellular button. After setting the download flag, it makes the same c() call
 * the pause button makes when paused, then hides the approval panel that onDownloadStateChanged
 * showed.
 */
package com.pelbefen.niko.play;

import android.view.View;

class ResumeOverCellularClickListener implements View.OnClickListener {
	final NikoPlay activity;
	ResumeOverCellularClickListener(NikoPlay activity){this.activity=activity;}
	@Override
	public void onClick(View view) {
        // allow the download to continue over the cellular network
        activity.downloaderService.setDownloadFlags(1);
        activity.downloaderService.c();
        activity.approveCellularView.setVisibility(View.GONE);
    }
}
