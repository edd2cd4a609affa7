// Stand-in for the Cordova 3.x CordovaWebViewClient (the served framework 10.1.1 has SystemWebViewClient instead):
// tells the web view's plugins and screen when a page starts and finishes loading.
package org.apache.cordova;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CordovaWebViewClient extends WebViewClient {

	protected final CordovaInterface cordova;
	protected final CordovaWebView appView;

	public CordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
		this.cordova = cordova;
		this.appView = view;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		if (appView != null) {
			appView.postMessage("onPageStarted", url);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (appView != null) {
			appView.postMessage("onPageFinished", url);
		}
	}
}
