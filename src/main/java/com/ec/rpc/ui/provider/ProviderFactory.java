/*
 * Keeps one shared instance of each provider implementation in a static map keyed by a short name
 * such as "app" or "objects". initialiseProviders walks the fixed name list and creates a fresh
 * object for each name, and it has to run before lookups succeed. Calling it again replaces every
 * stored instance. Callers receive a plain Object and must cast it to the provider interface they
 * expect.
 */
package com.ec.rpc.ui.provider;

import java.util.HashMap;

/**
 * Represents factory method for Provider implementations.
 */
public final class ProviderFactory {

    /**
     * Private constructor to prevent instantiation.
     */
    private ProviderFactory() {}

    /**
     *  list of string for registered providers.
     */
    private static final String[] providers = {
            "app",
            "objects",
            "resources",
            "analytics",
            "share",
            "history",
            "counters",
            "messages",
            "map",
            "search",
            "layers"
    };

    /*
    * Map of application providers for fetching the interface implementation.*/
    private static HashMap<String, Object> providerMap = new HashMap<>(providers.length);

    /**
     * Each of the eleven names in the array has exactly one matching branch, so all of them end up
     * in the map; a name added to the array without a branch would stay absent.
     */
    public static void initialiseProviders(){
        for (String provider : providers) {
            if(provider.equals("app")){
                providerMap.put(provider, new RPCAppProvider());
            }else if(provider.equals("objects")){
                providerMap.put(provider, new RPCObjectProvider());
            }else if(provider.equals("analytics")){
                providerMap.put(provider, new RPCAnalyticsProvider());
            }else if(provider.equals("resources")){
                providerMap.put(provider, new RPCResourceProvider());
            }else if(provider.equals("share")){
                providerMap.put(provider, new RPCShareActionProvider());
            }else if(provider.equals("history")){
                providerMap.put(provider, new RPCAppHistoryProvider());
            }else if(provider.equals("counters")){
                providerMap.put(provider, new RPCAppCounterProvider());
            }else if(provider.equals("messages")){
                providerMap.put(provider, new RPCAppMessagesProvider());
            }else if(provider.equals("map")){
                providerMap.put(provider, new RPCAppMapProvider());
            }else if(provider.equals("search")){
                providerMap.put(provider, new RPCSearchProvider());
            }else if(provider.equals("layers")){
                providerMap.put(provider, new RPCLayerProvider());
            }
        }
    }

    /**
     * Returns null for an unknown name, or for any name before initialiseProviders has run.
     */
    public static Object getProvider(String key) {
        return providerMap.get(key);
    }

}
