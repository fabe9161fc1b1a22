/*
 * Downloader service that NikoPlay and SampleAlarmReceiver name as the service class. It supplies
 * a key string from h(), the static byte array from i() and the alarm receiver's class name from
 * j().
 */
package com.pelbefen.niko.play;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class SampleDownloaderService extends DownloaderService {
	public static final byte[] obfuscationSalt = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    // public key of the publisher account
	@Override
	public String h()
	{
		return "YOUR_BASE64_PUBLIC_KEY";
	}
	
	/**
	 * The same array object is returned on every call, so any write to its elements is seen by all
	 * callers.
	 */
	@Override
	public byte[] i() { return obfuscationSalt; }

    @Override
    public String j() {
        return SampleAlarmReceiver.class.getName();
    }
}
