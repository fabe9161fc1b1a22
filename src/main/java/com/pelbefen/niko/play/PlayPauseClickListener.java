/*
 * Toggles the expansion download from the pause button. It reads NikoPlay's paused field and calls
 * c() on the downloader service when paused or b() otherwise, then flips the field and the label
 * through updatePauseButton.
 */
package com.pelbefen.niko.play;

import android.view.View;

class PlayPauseClickListener implements View.OnClickListener {
	final NikoPlay activity;
	PlayPauseClickListener(NikoPlay activity){this.activity=activity;}
	@Override
	public void onClick(View view) {
        if (activity.paused) {
            activity.downloaderService.c();
        } else {
            activity.downloaderService.b();
        }
        activity.updatePauseButton(!activity.paused);
    }
}
