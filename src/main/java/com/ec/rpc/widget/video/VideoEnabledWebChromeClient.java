/*
 * Keeps one flag, isVideoFullscreen, that pairs each accepted onShowCustomView with one
 * onHideCustomView: showing stores the platform's view and callback and swaps the layouts, hiding
 * undoes the layout changes in reverse, tells the platform through the stored callback and clears
 * both references.
 */
package com.ec.rpc.widget.video;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

/**
 * Moves a page's full screen video out of the web view: onShowCustomView hides the normal layout
 * (activityNonVideoView) and shows the video view in activityVideoView; onHideCustomView puts it
 * back. While the video loads, the loading view (if any) is shown. The screen hears of each
 * change through ToggledFullscreenCallback.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

	public interface ToggledFullscreenCallback {
		void toggledFullscreen(boolean fullscreen);
	}

	private final View activityNonVideoView;
	private final ViewGroup activityVideoView;
	private final View loadingView;
	private final VideoEnabledWebView webView;
	private boolean isVideoFullscreen = false;
	private View videoViewContainer;
	private CustomViewCallback videoViewCallback;
	private ToggledFullscreenCallback toggledFullscreenCallback;

	public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView,
			VideoEnabledWebView webView) {
		this.activityNonVideoView = activityNonVideoView;
		this.activityVideoView = activityVideoView;
		this.loadingView = loadingView;
		this.webView = webView;
	}

	public boolean isVideoFullscreen() {
		return isVideoFullscreen;
	}

	public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
		toggledFullscreenCallback = callback;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		// Only a FrameLayout is taken; any other view is ignored and the client stays out of full
		// screen.
		if (view instanceof FrameLayout) {
			isVideoFullscreen = true;
			videoViewContainer = view;
			videoViewCallback = callback;
			// INVISIBLE keeps the normal layout's size and place while it is hidden.
			activityNonVideoView.setVisibility(View.INVISIBLE);
			activityVideoView.addView(videoViewContainer,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			activityVideoView.setVisibility(View.VISIBLE);
			if (toggledFullscreenCallback != null) {
				toggledFullscreenCallback.toggledFullscreen(true);
			}
		}
	}

	@Override
	public void onHideCustomView() {
		// Without a shown video this has no effect, so a repeated hide changes nothing.
		if (!isVideoFullscreen) {
			return;
		}
		activityVideoView.setVisibility(View.INVISIBLE);
		activityVideoView.removeView(videoViewContainer);
		activityNonVideoView.setVisibility(View.VISIBLE);
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
		// Tells the web view its custom view is gone before the references are cleared; the stored
		// callback is used once per show.
		if (videoViewCallback != null) {
			videoViewCallback.onCustomViewHidden();
		}
		isVideoFullscreen = false;
		videoViewContainer = null;
		videoViewCallback = null;
		if (toggledFullscreenCallback != null) {
			toggledFullscreenCallback.toggledFullscreen(false);
		}
	}

	@Override
	public View getVideoLoadingProgressView() {
		// The loading view is shown each time the platform asks for it and hidden again on hide or
		// when the page reaches 100.
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
			return loadingView;
		}
		return super.getVideoLoadingProgressView();
	}

	@Override
	public void onProgressChanged(android.webkit.WebView view, int newProgress) {
		if (newProgress == 100 && loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}
}
