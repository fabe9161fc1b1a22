/*
 * Stand-in for the expansion downloader library's service interface, under the short names its
 * callers use.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * Unlike the library's interface, this one has no abort or status request.
 */
public interface IDownloaderService {
    /** Pauses the download. */
    void b();

    /** Continues the download. */
    void c();

    void setDownloadFlags(int flags);

    void onClientUpdated(Messenger clientMessenger);
}
