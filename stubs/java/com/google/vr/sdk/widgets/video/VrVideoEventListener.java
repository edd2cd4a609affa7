// Stand-in for the Google VR SDK video widget (VR engine, not rebuilt): the events VrVideoView reports.
package com.google.vr.sdk.widgets.video;

public class VrVideoEventListener {

	public void onLoadSuccess() {
	}

	public void onLoadError(String errorMessage) {
	}

	public void onClick() {
	}

	public void onNewFrame() {
	}

	public void onCompletion() {
	}
}
