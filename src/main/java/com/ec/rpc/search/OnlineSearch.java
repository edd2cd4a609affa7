/*
 * Sends the search to a remote URL built from the model and query. On success it passes the raw
 * response string to the provider callback; on failure it passes the error code and message.
 */
package com.ec.rpc.search;

import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.net.RPCRestCallback;
import com.ec.rpc.core.net.RPCRestManager;
import com.ec.rpc.ui.provider.ProviderCallBack;

class OnlineSearch implements SearchBaseInterface {


    @Override
    public void query(String model, final String query, final ProviderCallBack callBack) {
        RPCRestManager.getRestManager().get(Settings.getSearchURL(model, query), new RPCRestCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // The body is handed on as an unparsed String, unlike the JSON array from the
                // offline path.
                callBack.setData(data, null);

            }

            @Override
            public void onError(int e, String message) {
                callBack.onError(e, message);
            }

            @Override
            public Class<?> getReturnType() {
                // Tells the REST layer to deliver the body as a String.
                return String.class;
            }
        });
    }
}
