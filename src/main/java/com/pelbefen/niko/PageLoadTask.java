/*
 * Carries a URL to the UI thread and loads it into mainWebView; loadPage posts it, and javascript:
 * URLs call page functions.
 */
package com.pelbefen.niko;

/**
 * Loads a URL (a page, or a javascript: call) in mainWebView on the UI thread.
 */
class PageLoadTask implements Runnable {
	final NikoActivity activity;
	private final String url;
	
	PageLoadTask(NikoActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void run() {
		activity.mainWebView.loadUrl(url);
	}
}
