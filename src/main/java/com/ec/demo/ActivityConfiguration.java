/*
 * Registers which activity class opens each page id in PageActivityMap, then sets the home page,
 * home fragment and notification receiver in Settings. BootstrapActivity calls init again when it
 * is recreated from saved state, so every registration here must be safe to repeat.
 */
package com.ec.demo;

import com.ec.demo.notification.ClientNotificationReceiver;
import com.ec.demo.storelocator.MapActivityChina;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.ui.PageActivityMap;

/**
 * The page ids are public static and not final, so they can be reassigned before init runs.
 */
public class ActivityConfiguration {

    public static String APP_DASHBOARD_PAGEID = "c17-dashboard";
    public static String APP_HOME_PAGE = "app-dashboard";
    public static String APP_HOME_FRAGMENT = "/app/home";
    public static String APP_SCAN_PAGE = "c17-scan";
    public static String APP_MAP_PAGE = "c17-map";
    public static String APP_VIDEO360_PAGE = "c17-video-360";

    public static synchronized void init() {

        //Register default pages
        PageActivityMap.register("default", PageActivity.class);
        PageActivityMap.register("bootstrap", BootstrapActivity.class);
        PageActivityMap.register(APP_VIDEO360_PAGE, V360Activity.class);

        //Register custom made MAP
        if (Settings.isChinaStoreBuild) {
            // Outside China store builds no activity is registered here for the map page id.
            PageActivityMap.register(APP_MAP_PAGE, MapActivityChina.class);
        }

        //Register custom made scan page
        PageActivityMap.register(APP_SCAN_PAGE, PIYRMainActivity.class);


        Settings.setAppHome(APP_HOME_PAGE, APP_HOME_FRAGMENT);
        Settings.setNotificationReciever(ClientNotificationReceiver.class);
    }
}
