// Stand-in for Crosswalk (org.xwalk.core, runtime not rebuilt): the back/forward list of an XWalkView.
package org.xwalk.core;

import android.webkit.WebBackForwardList;

public class XWalkNavigationHistory {

    private final WebBackForwardList list;

    XWalkNavigationHistory(WebBackForwardList list) {
        this.list = list;
    }

    public int size() {
        return list == null ? 0 : list.getSize();
    }
}
