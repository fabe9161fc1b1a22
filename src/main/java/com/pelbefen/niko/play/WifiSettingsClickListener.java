/*
 * Opens the system Wi-Fi settings screen as a new activity over the download screen;
 * initDownloaderView attaches this listener to the Wi-Fi settings button.
 */
package com.pelbefen.niko.play;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

class WifiSettingsClickListener implements View.OnClickListener {
	final NikoPlay activity;
	WifiSettingsClickListener(NikoPlay activity){this.activity=activity;}
	@Override
	public void onClick(View view) {
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
}
