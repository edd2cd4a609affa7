package com.ec.rpc.event;

/**
 * The type Launch browser event.
 *
 * @see LaunchBrowserEventCallback
 */
public class LaunchBrowserEvent {

    private String url;

    /**
     * Instantiates a new Launch browser event.
     *
     * @param url the url
     */
    public LaunchBrowserEvent(String url) {
        // The url is stored as given; no format check happens here.
        this.url = url;
    }

    /**
     * Gets url.
     *
     * @return the url
     */
    public String getUrl() {
        return url;
    }

}
