package com.pelbefen.niko;

import android.view.View;

/**
 * Makes the main web view visible; NikoWebViewClient posts this 60 ms after the first page
 * finishes.
 */
class ShowWebViewTask implements Runnable {
	final NikoWebViewClient webClient;
	
	ShowWebViewTask(NikoWebViewClient webClient) {
		this.webClient = webClient;
	}
	
	@Override
	public void run() {
		 webClient.activity.mainWebView.setVisibility(View.VISIBLE);
	}
	
}
