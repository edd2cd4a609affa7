package com.ec.rpc.widget.video;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A web view whose page can play video full screen: with a VideoEnabledWebChromeClient set, the
 * page's full screen video is moved into the screen's video layout and back.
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

	/** Whether a video of the page is shown full screen now. */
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
