/*
 * Stand-in for the expansion downloader library's client marshaller, written from its callers
 * here: starts the download service while a download is required, and gives the client a stub
 * that binds to that service and turns its messages into IDownloaderClient calls.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

public class DownloaderClientMarshaller {
    public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;

    public static final int DOWNLOAD_REQUIRED = 2;

    public static IStub CreateStub(IDownloaderClient itf, Class<?> downloaderService) {
        return new Stub(itf, downloaderService);
    }

    /**
     * Starts the download service unless the download is done. Nothing gets downloaded here (the
     * licence server refuses), so a download is always still required. The notification's target
     * is not used: no notification is shown.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        context.startService(new Intent(context, serviceClass));
        return DOWNLOAD_REQUIRED;
    }

    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        return startDownloadServiceIfRequired(context, (PendingIntent) null, serviceClass);
    }

    private static class Stub extends Handler implements IStub, ServiceConnection {
        private final IDownloaderClient client;
        private final Class<?> downloaderService;
        private final Messenger messenger = new Messenger(this);
        private boolean bound;

        Stub(IDownloaderClient client, Class<?> downloaderService) {
            super(Looper.getMainLooper());
            this.client = client;
            this.downloaderService = downloaderService;
        }

        @Override
        public void handleMessage(Message msg) {
            // Only state changes are passed on. The library's stub also forwards progress and
            // service-connected messages, so onDownloadProgress is never reached through this one.
            if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
                client.onDownloadStateChanged(msg.arg1);
            }
        }

        @Override
        public void a(Context c) {
            bound = c.bindService(new Intent(c, downloaderService), this, Context.BIND_AUTO_CREATE);
        }

        @Override
        public void b(Context c) {
            if (bound) {
                c.unbindService(this);
                bound = false;
            }
        }

        @Override
        public Messenger getMessenger() {
            return messenger;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            client.onServiceConnected(new Messenger(service));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
