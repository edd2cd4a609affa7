// Stand-in for the Cordova 3.x CordovaChromeClient (the served framework 10.1.1 has SystemWebChromeClient instead):
// the chrome client of a Cordova screen.
package org.apache.cordova;

import android.webkit.WebChromeClient;

public class CordovaChromeClient extends WebChromeClient {

	protected final CordovaInterface cordova;

	public CordovaChromeClient(CordovaInterface cordova) {
		this.cordova = cordova;
	}
}
