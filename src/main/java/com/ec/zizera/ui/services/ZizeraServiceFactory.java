package com.ec.zizera.ui.services;

import java.util.HashMap;

public final class ZizeraServiceFactory {

    private ZizeraServiceFactory() {
        // static access
    }

    //
    // NOTE: For adding a new service & provider pair
    // 1. add service as key to the services list
    // 2. add provider creation in initialiseProviders
    private static final String[] services =
    	new String[] {
    		"app", "objects", "resources", "analytics", "share", "history", "counters", "messages", "map", "search", "layers", "notifications"
    };
    
    /**
     * One shared map keyed by service name. Values are Object, so callers cast the result of
     * getProvider.
     */
    private static HashMap<String, Object> providerMap =
        new HashMap<String, Object>(services.length);

    /**
     * "messages" has no branch, so it has no default provider unless one is registered. Every
     * listed key with a branch is put unconditionally, so running this after registerService
     * replaces a provider registered under the same key. A second run replaces every default with
     * a new instance.
     */
    public static void initialiseProviders() {
    	
        for(String service : services) {
            if (service.equals("app")) {
                providerMap.put(service, new ZizeraAppService());
            }
            else if (service.equals("objects")) {
                providerMap.put(service, new ZizeraObjectService());
                
            } else if (service.equals("analytics")) {
                providerMap.put(service, new ZizeraAnalyticsService());
                
            }
            else if (service.equals("resources")) {
                providerMap.put(service, new ZizeraResourceService());
                
            }
            else if (service.equals("share")) {
                providerMap.put(service, new ZizeraShareService());
                
            } else if (service.equals("history")) {
                providerMap.put(service, new ZizeraAppHistoryService());
                
            } else if (service.equals("counters")) {
                providerMap.put(service, new ZizeraAppCounterService());
                
            }
            else if (service.equals("map")) {
                providerMap.put(service, new ZizeraMapService());
                
            } else if (service.equals("search")) {
                providerMap.put(service, new ZizeraSearchService());
                
            } else if (service.equals("layers")) {
                providerMap.put(service, new ZizeraLayerService());
               
            } else if (service.equals("notifications")) {
                providerMap.put(service, new ZizeraNotificationService());
            } 
        }
    }

    /**
     * Register a Service to controller.
     *
     * @param key      The associated key value i.e. {@link ZizeraServiceFactory#getProvider(String)}
     * @param provider The Service provider
     */
    public static void registerService(String key, Object provider) {
        //the first time registered provider is never replaced i.e. the default provider
        if(!providerMap.containsKey(key)) {
            providerMap.put(key, provider);
        }
    }

    /**
     * Returns the service provider
     *
     * @param key The key value of the required service provider
     * @return Service provider or null in case not available
     */
    public static Object getProvider(String key) {
        // Returns null for an unknown or unregistered key.
        return providerMap.get(key);
    }

}
