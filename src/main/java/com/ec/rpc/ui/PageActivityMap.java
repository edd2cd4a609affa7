package com.ec.rpc.ui;

import com.ec.rpc.core.log.Logger;

import java.util.HashMap;

/**
 * Manages the mapping between page and its corresponding native container (Activity). if any page needs to be handled by another activity, register at startup.
 */
public class PageActivityMap {

    public static final String HTML_PAGE_ID = "default";
    public static final String BOOTRTRAP_PAGE_ID = "bootstrap";
    private static HashMap<String, Class> activityPageMap = new HashMap<>();

    public static void register(String pageId, Class activity) {
        Logger.log("Registering activity " + pageId + " , " + activity);
        activityPageMap.put(pageId, activity);
    }

    public static Class getActivity(String pageId) {
        Class mActivity = null;
        if (activityPageMap.containsKey(pageId)) {
            mActivity = activityPageMap.get(pageId);
        } else {
            mActivity = activityPageMap.get(HTML_PAGE_ID);
        }
        return mActivity;
    }

    public static Class getDefault() {
        return activityPageMap.get(HTML_PAGE_ID);
    }
}
