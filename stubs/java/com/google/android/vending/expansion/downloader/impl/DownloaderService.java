/*
 * Stand-in for the expansion downloader library's download service, written from its callers
 * here. Started, it asks Google Play's licence server (LicenseServer, a stand-in that always
 * refuses) for the expansion file's address, so the download ends in STATE_FAILED_UNLICENSED,
 * which the connected client is told. Clients reach it through DownloaderServiceMarshaller.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

public abstract class DownloaderService extends Service {
    private final Messenger messenger = new Messenger(new ServiceHandler(this));
    private Messenger client;
    private int state = IDownloaderClient.STATE_IDLE;

    /** The publisher's public key, for the licence check. */
    public abstract String h();

    /** The salt for the licence check's obfuscator. */
    public abstract byte[] i();

    /** The class name of the alarm receiver that restarts the download. */
    public abstract String j();

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    /**
     * No download ever runs and no retry alarm is set, so j() is never called. The library's
     * service fetches the file and schedules that alarm.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkLicense();
        return START_NOT_STICKY;
    }

    private void checkLicense() {
        setState(IDownloaderClient.STATE_FETCHING_URL);
        String url = LicenseServer.expansionFileUrl(getPackageName(), h(), i());
        if (url == null) {
            setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
        }
    }

    private void setState(int newState) {
        state = newState;
        notifyClient();
    }

    private void notifyClient() {
        if (client != null) {
            try {
                client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private static class ServiceHandler extends Handler {
        private final DownloaderService service;

        ServiceHandler(DownloaderService service) {
            super(Looper.getMainLooper());
            this.service = service;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
                    service.setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
                    service.checkLicense();
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_DOWNLOAD_FLAGS:
                    // nothing is fetched here, so the network flags change nothing
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
                    service.client = msg.replyTo;
                    service.notifyClient();
                    break;
            }
        }
    }
}
