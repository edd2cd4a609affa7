/*
 * Carries one URL string for a browser launch request.
 */
package com.ec.zizera.internal.event;

public class LaunchBrowserEvent {
    private String url;

    public LaunchBrowserEvent(String pUrl) {
        url = pUrl;
    }

    public String getUrl(){
        return url;
    }
}
