package com.ec.rpc.widget.video;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A WebView whose HTML5 videos can go full screen: it hands its VideoEnabledWebChromeClient to the
 * page and tells whether a video is full screen now.
 */
public class VideoEnabledWebView extends WebView {

	private VideoEnabledWebChromeClient videoEnabledWebChromeClient;

	public VideoEnabledWebView(Context context) {
		super(context);
	}

	public VideoEnabledWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** True while a video of the page is shown full screen. */
	public boolean isVideoFullscreen() {
		return videoEnabledWebChromeClient != null && videoEnabledWebChromeClient.isVideoFullscreen();
	}

	@Override
	public void setWebChromeClient(WebChromeClient client) {
		if (client instanceof VideoEnabledWebChromeClient) {
			videoEnabledWebChromeClient = (VideoEnabledWebChromeClient) client;
		}
		super.setWebChromeClient(client);
	}
}
