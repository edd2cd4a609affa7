/*
 * Maps ServiceType values to framework services. registerServiceType routes a handler into the
 * analytics, share or notification registry. getService builds a new service object for the
 * requested type, and the typed getters cast its result.
 */
package com.ec.zizera;

import com.ec.zizera.analytics.AnalyticsBaseTracker;
import com.ec.zizera.analytics.AnalyticsManager;
import com.ec.zizera.share.ShareProvider;
import com.ec.zizera.ui.services.NotificationProvider;
import com.ec.zizera.ui.services.ZizeraAnalyticsService;
import com.ec.zizera.ui.services.ZizeraAppCounterService;
import com.ec.zizera.ui.services.ZizeraAppService;
import com.ec.zizera.ui.services.ZizeraNotificationService;
import com.ec.zizera.ui.services.ZizeraObjectService;
import com.ec.zizera.ui.services.ZizeraResourceService;
import com.ec.zizera.ui.services.ZizeraSearchService;
import com.ec.zizera.ui.services.ZizeraShareService;

public class ZizeraServices {
    public enum ServiceType {
        ANALYTICS,
        SHARE,
        APP,
        RESOURCES,
        NOTIFICATIONS,
        OBJECTS,
        COUNTER,
        SEARCH
    }

    /**
     * ANALYTICS and NOTIFICATIONS handlers are ignored unless they have the matching type, and
     * APP, RESOURCES, OBJECTS, COUNTER and SEARCH are ignored entirely. SHARE casts without a
     * check, so a non-ShareProvider handler throws ClassCastException.
     */
    public static void registerServiceType(ServiceType serviceType, Object handler) {
        if (serviceType == ServiceType.ANALYTICS && handler instanceof AnalyticsBaseTracker) {
            AnalyticsManager.addTracker((AnalyticsBaseTracker) handler);
        } else if (serviceType == ServiceType.SHARE) {
            ZizeraShareService.registerProvider((ShareProvider) handler);
        } else if (serviceType == ServiceType.NOTIFICATIONS && handler instanceof NotificationProvider) {
            ZizeraNotificationService.registerService((NotificationProvider) handler);
        }
    }

    /**
     * Returns a new object on each call. A null type, or an exception thrown by a constructor,
     * yields null because the catch swallows it.
     */
    public static Object getService(ServiceType serviceType) {
        Object service = null;
        try {
            if (serviceType == ServiceType.ANALYTICS) {
                service = new ZizeraAnalyticsService();
            } else if (serviceType == ServiceType.APP) {
                service = new ZizeraAppService();
            } else if (serviceType == ServiceType.RESOURCES) {
                service = new ZizeraResourceService();
            } else if (serviceType == ServiceType.NOTIFICATIONS) {
                service = new ZizeraNotificationService();
            } else if (serviceType == ServiceType.OBJECTS) {
                service = new ZizeraObjectService();
            } else if (serviceType == ServiceType.COUNTER) {
                service = new ZizeraAppCounterService();
            } else if (serviceType == ServiceType.SHARE) {
                service = new ZizeraShareService();
            } else if (serviceType == ServiceType.SEARCH) {
                service = new ZizeraSearchService();
            }
        } catch (Exception e) {

        }
        return service;
    }

    /**
     * Each type maps to its own class, so these casts match; they return null when construction
     * failed.
     */
    public static ZizeraAppService getAppService() {
        return (ZizeraAppService) getService(ServiceType.APP);
    }

    public static ZizeraShareService getShareService() {
        return (ZizeraShareService) getService(ServiceType.SHARE);
    }

    public static ZizeraAppCounterService getCounterService() {
        return (ZizeraAppCounterService) getService(ServiceType.COUNTER);
    }

    public static ZizeraAnalyticsService getAnalyticsService() {
        return (ZizeraAnalyticsService) getService(ServiceType.ANALYTICS);
    }

    public static ZizeraResourceService getResourceService() {
        return (ZizeraResourceService) getService(ServiceType.RESOURCES);
    }

    public static ZizeraNotificationService getNotificationService() {
        return (ZizeraNotificationService) getService(ServiceType.NOTIFICATIONS);
    }

    public static ZizeraObjectService getObjectService() {
        return (ZizeraObjectService) getService(ServiceType.OBJECTS);
    }

    public static ZizeraSearchService getSearchService() {
        return (ZizeraSearchService) getService(ServiceType.SEARCH);
    }
}
