// Stand-in for the Pinterest PinIt SDK (share host, not rebuilt): the listener the app passes to PinIt.
package com.pinterest.pinit;

public abstract class PinItListener {

	public void onStart() {
	}

	public void onComplete(boolean completed) {
	}

	public void onException(Exception e) {
	}
}
