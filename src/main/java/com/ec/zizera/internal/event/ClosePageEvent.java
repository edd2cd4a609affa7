/*
 * Names a page to close by id, with an optional fragment that stays null when the one-argument
 * constructor is used.
 */
package com.ec.zizera.internal.event;

public class ClosePageEvent {
    String pageId;
    String fragment;

    public ClosePageEvent(String pageId) {
        this.pageId = pageId;
    }

    public ClosePageEvent(String pageId, String fragment) {
        this.pageId = pageId;
        this.fragment = fragment;
    }

    public String getPageId() {
        return pageId;
    }

    public String getFragment() {
        return fragment;
    }
}
