package com.ec.rpc.event;

import android.os.Bundle;

/**
 * The type Launch activity event.
 */
public class LaunchActivityEvent {

    Class clazz;
    boolean killPrevious;
    Bundle extras;
    String page;

    /**
     * Instantiates a new Launch activity event.
     *
     * @param clazz
     *            the clazz
     * @param killPrevious
     *            the kill previous
     * @param extras
     *            the extras
     * @param page
     *            the page to open
     */
    public LaunchActivityEvent(Class clazz, boolean killPrevious, Bundle extras, String page) {

        // Values are stored as given with no checks, so extras and page may be null.
        this.clazz = clazz;
        this.killPrevious = killPrevious;
        this.extras = extras;
        this.page = page;
    }

    public Class getClazz() {
        return this.clazz;
    }

    public boolean isKillPrevious() {
        return this.killPrevious;
    }

    public Bundle getExtras() {
        return this.extras;
    }

    public String getPage() {
        return this.page;
    }
}
