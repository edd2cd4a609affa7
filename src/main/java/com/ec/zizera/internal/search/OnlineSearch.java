/*
 * Builds the search URL for the model and query from Settings and sends a GET through the shared
 * rest manager, passing the response body to the callback unchanged and forwarding failures with
 * their status code and message.
 */
package com.ec.zizera.internal.search;

import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.net.ZRestCallback;
import com.ec.zizera.internal.net.ZizeraRestManager;
import com.ec.zizera.ui.services.IServiceCallBack;

class OnlineSearch implements ISearchBase
{
    @Override
    public void query(String modelName, String query, final IServiceCallBack callBack)
    {
        String url = Settings.getSearchURL(modelName, query);

        ZizeraRestManager.getRestManager().get(url, new ZRestCallback<String>() {
            @Override
            public void onSuccess(String response)
            {
                callBack.setData(response);
            }

            @Override
            public void onError(int statusCode, String message) {
               callBack.onError(statusCode, message);
            }

            @Override
            public Class<?> getReturnType() {
                return String.class;
            }
        });
    }
}
