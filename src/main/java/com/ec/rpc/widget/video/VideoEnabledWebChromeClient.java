package com.ec.rpc.widget.video;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Shows a page's video full screen: the video view the web view offers goes into the activity's
 * video layout while the normal layout is hidden, and back again when the video leaves full
 * screen. A loading view is shown while the video prepares. The callback hears each change.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

	public interface ToggledFullscreenCallback {
		void toggledFullscreen(boolean fullscreen);
	}

	private final View activityNonVideoView;
	private final ViewGroup activityVideoView;
	private final View loadingView;
	private final VideoEnabledWebView webView;

	private boolean isVideoFullscreen;
	private View videoViewContainer;
	private CustomViewCallback videoViewCallback;
	private ToggledFullscreenCallback toggledFullscreenCallback;

	public VideoEnabledWebChromeClient() {
		this(null, null, null, null);
	}

	public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView,
			View loadingView, VideoEnabledWebView webView) {
		this.activityNonVideoView = activityNonVideoView;
		this.activityVideoView = activityVideoView;
		this.loadingView = loadingView;
		this.webView = webView;
		this.isVideoFullscreen = false;
	}

	public boolean isVideoFullscreen() {
		return isVideoFullscreen;
	}

	public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
		this.toggledFullscreenCallback = callback;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		isVideoFullscreen = true;
		videoViewContainer = view;
		videoViewCallback = callback;
		if (activityNonVideoView != null) activityNonVideoView.setVisibility(View.INVISIBLE);
		if (activityVideoView != null) {
			activityVideoView.addView(view, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			activityVideoView.setVisibility(View.VISIBLE);
		}
		if (toggledFullscreenCallback != null) toggledFullscreenCallback.toggledFullscreen(true);
	}

	@Override
	public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
		onShowCustomView(view, callback);
	}

	@Override
	public void onHideCustomView() {
		if (!isVideoFullscreen) return;
		if (activityVideoView != null) {
			activityVideoView.setVisibility(View.INVISIBLE);
			activityVideoView.removeView(videoViewContainer);
		}
		if (activityNonVideoView != null) activityNonVideoView.setVisibility(View.VISIBLE);
		if (videoViewCallback != null) videoViewCallback.onCustomViewHidden();
		isVideoFullscreen = false;
		videoViewContainer = null;
		videoViewCallback = null;
		if (toggledFullscreenCallback != null) toggledFullscreenCallback.toggledFullscreen(false);
	}

	/** The loading view while a video prepares (the web view shows it in place of the video). */
	@Override
	public View getVideoLoadingProgressView() {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
			return loadingView;
		}
		return super.getVideoLoadingProgressView();
	}

	/** Leaves full screen if a video is there; true when the back press was used for that. */
	public boolean onBackPressed() {
		if (isVideoFullscreen) {
			onHideCustomView();
			return true;
		}
		return false;
	}
}
