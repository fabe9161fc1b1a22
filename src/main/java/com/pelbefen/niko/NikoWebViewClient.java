/*
 * Web view client that reveals the main web view only after its first page finishes loading. On
 * Android 4.0.x it also serves asset URLs containing "%20" straight from the app's assets instead
 * of leaving them to the web view.
 */
package com.pelbefen.niko;

import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;

public class NikoWebViewClient extends WebViewClient {

	final NikoActivity activity;
	boolean loadEnabled = true;
	/**
	 * True until the main web view's first page finishes, so the show task is posted only once.
	 */
	boolean pageLoadPending = true;
	
	protected NikoWebViewClient(NikoActivity activity) {
		this.activity = activity;
	}
	
	protected WebResourceResponse loadAssetResponse(String url) {
		if (url.startsWith("file:///android_asset/")) {
			String assetPath = url.replaceFirst("file:///android_asset/", "");

			// Only one of the two is stripped: a query if present, otherwise a fragment.
			if (assetPath.contains("?")) {
				assetPath = assetPath.split("\\?")[0];
			} else if (assetPath.contains("#")) {
				assetPath = assetPath.split("#")[0];
			}

			String contentType = null;
			if (assetPath.endsWith(".html")) {
				contentType = "text/html";
			}

			InputStream is;
			try {
				is = activity.getAssets()
						.open(Uri.parse(assetPath).getPath(),
								AssetManager.ACCESS_STREAMING);

				return new WebResourceResponse(contentType, "UTF-8", is);

			} catch (IOException e) {
				// Returning null from shouldInterceptRequest lets the web view load the URL
				// itself.
				return null;
			}
		}
		return null;
	}
	
	protected boolean isLegacyRequest(String url)
	{
		//special case for asset files on ICS only
		if (!url.contains("%20"))
			return false;
		
		//enumerate versions
		switch(Build.VERSION.SDK_INT)
		{
		case Build.VERSION_CODES.ICE_CREAM_SANDWICH: 
		case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
			return true;
		default:
			return false;
		}
	}
	
	@Override
	public void onPageFinished(WebView view, String url)
	{
		if (view == activity.mainWebView && pageLoadPending)
		{
			pageLoadPending = false;
			
			//show after a slight delay
			activity.uiHandler.postDelayed(new ShowWebViewTask(this), 60);
		}
	}
	
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url)
	{
		if (isLegacyRequest(url)) {
			return loadAssetResponse(url);
		}
		return super.shouldInterceptRequest(view, url);
	}
	
}
