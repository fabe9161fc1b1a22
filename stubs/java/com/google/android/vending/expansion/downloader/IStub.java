/*
 * Stand-in for the expansion downloader library's client stub: the client's end of the
 * connection to the download service, under the short names its callers use.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
    /** Connects to the download service. */
    void a(Context c);

    /** Disconnects from the download service. */
    void b(Context c);

    /** The Messenger on which the service reaches the client. */
    Messenger getMessenger();
}
