package com.ec.rpc.event;

/**
 * A page's web view started (status 1) or finished (status 0) loading the URL.
 */
public class WebViewLoaded {

	private final int status;
	private final String url;

	public WebViewLoaded(int status, String url) {
		this.status = status;
		this.url = url;
	}

	public int getStatus() {
		return status;
	}

	public String getUrl() {
		return url;
	}
}
