package com.telvelin.everytask.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps link navigation inside the WebView for the About screen.
 */
class AboutWebViewClient extends WebViewClient {

	final AboutActivity activity;

	AboutWebViewClient(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Load links inside the WebView itself.
		view.loadUrl(url);
		// Returning true tells the WebView the URL is handled, so it is loaded only once.
		return true;
	}
}
