/*
 * Common contract for online and offline search: run a query for a model and report results or an
 * error through the callback.
 */
package com.ec.rpc.search;

import com.ec.rpc.ui.provider.ProviderCallBack;

public interface SearchBaseInterface {

    void query(String model, String query, ProviderCallBack providerCallBack);
}
