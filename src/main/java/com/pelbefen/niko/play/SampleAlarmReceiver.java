/*
 * Broadcast receiver whose class name SampleDownloaderService returns from j(). On each broadcast
 * it passes the received intent to startDownloadServiceIfRequired, with SampleDownloaderService as
 * the service class. A NameNotFoundException is printed and otherwise ignored, so the broadcast
 * ends without further action.
 */
package com.pelbefen.niko.play;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class SampleAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // starts the download service if a download is still required
        try {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, SampleDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
