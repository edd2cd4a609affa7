/*
 * Bundles what an activity launch needs: the class to start, a killPrevious flag, extras and a
 * page name.
 */
package com.ec.zizera.internal.event;

import android.os.Bundle;

/**
 * This class captures all the data needed to start activity.
 *
 */
public class LaunchActivityEvent {

    Bundle extras;
    boolean killPrevious;
    /**
     * Raw Class type, so any class can be passed; nothing here checks that it is an Activity.
     */
    Class clazz;
    String page;

    public LaunchActivityEvent(Class clazz, boolean killPrevious, Bundle extras, String page) {
        this.clazz = clazz;
        this.killPrevious = killPrevious;
        this.extras = extras;
        this.page = page;
    }

    public Class getClazz() {
        return clazz;
    }

    public boolean isKillPrevious() {
        return killPrevious;
    }

    public Bundle getExtras() {
        return extras;
    }

    public String getPage() {
        return page;
    }
}
