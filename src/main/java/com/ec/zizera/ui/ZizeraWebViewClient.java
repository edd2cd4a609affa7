/*
 * Declares the callbacks a ZizeraWebView calls while loading: navigation approval, start, finish
 * and load errors.
 */
package com.ec.zizera.ui;

/**
 * Callbacks for page loading in a ZizeraWebView.
 */
public interface ZizeraWebViewClient {
    void onPageFinished(ZizeraWebView view, String url);

    void onPageStarted(ZizeraWebView view, String url);

    void onReceivedLoadError(ZizeraWebView view, int errorCode, String description, String failingUrl);

    boolean shouldOverrideUrlLoading(ZizeraWebView view, String url);
}
