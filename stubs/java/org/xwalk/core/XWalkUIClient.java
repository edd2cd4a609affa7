// Stand-in for Crosswalk (org.xwalk.core, runtime not rebuilt): page and console callbacks of an XWalkView.
package org.xwalk.core;

import android.view.KeyEvent;

public class XWalkUIClient {

    public enum LoadStatus {
        FINISHED,
        FAILED,
        CANCELLED
    }

    public enum ConsoleMessageType {
        DEBUG,
        ERROR,
        LOG,
        INFO,
        WARNING
    }

    protected final XWalkView view;

    public XWalkUIClient(XWalkView view) {
        this.view = view;
    }

    public void onPageLoadStarted(XWalkView view, String url) {
    }

    public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
    }

    /** Returns true when the message was handled and needs no logging by the view. */
    public boolean onConsoleMessage(XWalkView view, String message, int lineNumber, String sourceId,
                                    ConsoleMessageType messageType) {
        return false;
    }

    /** Returns true when the host handles the key and the view must not. */
    public boolean shouldOverrideKeyEvent(XWalkView view, KeyEvent event) {
        return false;
    }
}
