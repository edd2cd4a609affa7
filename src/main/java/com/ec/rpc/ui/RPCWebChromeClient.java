/*
 * Receives web view console messages; RPCPageView logs each one and returns true.
 */
package com.ec.rpc.ui;

public interface RPCWebChromeClient {

    boolean onConsoleMessage(String message);
}
