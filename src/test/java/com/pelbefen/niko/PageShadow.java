/*
 * Robolectric puts this shadow in place of each WebView the app creates. Every loadUrl call,
 * including javascript: ones sent to the page, lands in urls after the client's success callbacks
 * have run.
 */
package com.pelbefen.niko;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * The WebView as the host runs it here: every URL loaded is kept, each load finishes (the
 * client hears onPageFinished), and freeMemory() is noted.
 */
@Implements(WebView.class)
public class PageShadow extends ShadowWebView {
	/**
	 * The list keeps call order and nothing here clears it, so a test sees every load since this
	 * WebView was made.
	 */
	final List<String> urls = new ArrayList<String>();
	boolean memoryFreed;

	@Implementation
	@Override
	protected void loadUrl(String url) {
		urls.add(url);
		performSuccessfulPageLoadClientCallbacks();
		super.loadUrl(url);
	}

	@Implementation
	protected void freeMemory() {
		memoryFreed = true;
	}
}
