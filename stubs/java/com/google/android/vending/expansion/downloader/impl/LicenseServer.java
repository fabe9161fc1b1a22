/*
 * Stand-in for Google Play's licence server, which the download service asks for the expansion
 * file's address. That server is not rebuilt here: this stand-in always refuses, whatever key
 * and salt it is given, and holds no key of its own.
 */
package com.google.android.vending.expansion.downloader.impl;

class LicenseServer {

    /** The expansion file's address for a licensed app; null, as the app is never licensed here. */
    static String expansionFileUrl(String packageName, String publicKey, byte[] salt) {
        return null;
    }
}
