package com.ec.rpc.ui.provider;

/**
 * Represents API that can get, update or reset named counters.
 */
public interface AppCounterProvider {

    public void update(String counterName, Integer nbr);

    public void update(String counterName, Integer nbr, final DefaultProviderCallback callback);

    public void reset(String counterName);

    /**
     * The value comes back through callback, since the method returns nothing.
     */
    public void get(String counterName, final DefaultProviderCallback callback);
}
