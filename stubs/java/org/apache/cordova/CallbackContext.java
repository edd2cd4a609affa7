// Stand-in for the Cordova 3.x CallbackContext (the served framework 10.1.1's one calls CordovaWebView as an
// interface, which the stand-in CordovaWebView is not): a plugin's answer to one call from the page.
package org.apache.cordova;

public class CallbackContext {

	private final String callbackId;
	private final CordovaWebView webView;
	private boolean finished;

	public CallbackContext(String callbackId, CordovaWebView webView) {
		this.callbackId = callbackId;
		this.webView = webView;
	}

	/** Sends the result; a result that doesn't keep the callback ends the call, and later ones are dropped. */
	public void sendPluginResult(PluginResult pluginResult) {
		synchronized (this) {
			if (finished) {
				return;
			}
			finished = !pluginResult.getKeepCallback();
		}
		webView.sendPluginResult(pluginResult, callbackId);
	}

	public void success() {
		sendPluginResult(new PluginResult(PluginResult.Status.OK));
	}
}
