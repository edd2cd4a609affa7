package com.ec.rpc.event;

/**
 * Event describing a page to close.
 */
public class ClosePageEvent {

    String pageId;
    /**
     * Fragment is null when the one-argument constructor is used, so readers must allow for it.
     */
    String fragment;

    /**
     * @param pageId the page id
     */
    public ClosePageEvent(String pageId) {

        this.pageId = pageId;
    }

    public ClosePageEvent(String pageId, String fragment) {

        this.pageId = pageId;
        this.fragment = fragment;
    }

    /**
     * @return the page id
     */
    public String getPageId() {

        return pageId;
    }

    public String getFragment() {
        return fragment;
    }

}
