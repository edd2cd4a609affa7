/*
 * Callbacks for URL decisions, page start and finish, and load errors; RPCPageView returns true
 * from shouldOverrideUrlLoading when it handles or blocks a URL.
 */
package com.ec.rpc.ui;

public interface RPCWebViewClient {

    boolean shouldOverrideUrlLoading(RPCWebView view, String url);

    void onPageStarted(RPCWebView rpcWebView, String url);

    void onPageFinished(RPCWebView rpcWebView, String url);

    void onReceivedLoadError(RPCWebView rpcWebView, int errorCode, String description, String failingUrl);
}
