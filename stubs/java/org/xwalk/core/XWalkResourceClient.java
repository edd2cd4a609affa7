// Stand-in for Crosswalk (org.xwalk.core, runtime not rebuilt): resource loading callbacks of an XWalkView.
package org.xwalk.core;

public class XWalkResourceClient {

    protected final XWalkView view;

    public XWalkResourceClient(XWalkView view) {
        this.view = view;
    }

    public void onLoadStarted(XWalkView view, String url) {
    }

    public void onLoadFinished(XWalkView view, String url) {
    }

    public void onProgressChanged(XWalkView view, int progressInPercent) {
    }

    /** Returns true when the host takes over the navigation to url. */
    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return false;
    }

    public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
    }
}
