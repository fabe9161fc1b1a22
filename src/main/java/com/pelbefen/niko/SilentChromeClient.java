package com.pelbefen.niko;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/**
 * Swallows every JavaScript console message: returning true marks it handled, so the default
 * handling is skipped.
 */
class SilentChromeClient extends WebChromeClient {
	final NikoActivity activity;

	SilentChromeClient(NikoActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		// do nothing
		return true;
	}
}
