package com.ec.zizera.internal.event;

/**
 * Requests a refresh of the webview
 */
public class RefreshWebViewEvent {

    /**
     * Carries no data; the event type alone is the request.
     */
    public RefreshWebViewEvent(){}
}
