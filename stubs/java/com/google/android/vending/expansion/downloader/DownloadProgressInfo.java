/*
 * Stand-in for the expansion downloader library's progress report, under the short field names
 * its callers use.
 */
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
    /** Overall total bytes. */
    public long a;
    /** Overall bytes done. */
    public long b;
    /** Time remaining in ms. */
    public long c;
    /** Current speed in KB/s. */
    public float d;

    public DownloadProgressInfo(long overallTotal, long overallProgress, long timeRemaining, float currentSpeed) {
        a = overallTotal;
        b = overallProgress;
        c = timeRemaining;
        d = currentSpeed;
    }
}
