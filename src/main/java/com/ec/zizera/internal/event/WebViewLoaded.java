package com.ec.zizera.internal.event;

/**
 * A page of the web view started (status 0) or finished (status 1) loading the URL.
 */
public class WebViewLoaded {

    private final int mStatus;
    private final String mUrl;

    public WebViewLoaded(int status, String url) {
        mStatus = status;
        mUrl = url;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getUrl() {
        return mUrl;
    }
}
