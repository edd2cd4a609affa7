package com.ec.zizera.ui;

/**
 * Receives console messages from the web view.
 */
public interface ZizeraWebChromeClient {
    /**
     * Returns whether the message was consumed. ZizeraWebChromeClientImpl logs it and returns
     * true.
     */
    boolean onConsoleMessage(String message);
}
