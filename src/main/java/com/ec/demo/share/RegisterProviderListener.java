/*
 * Keeps one background listener that turns provider-registration events into ShareProvider
 * instances. init builds the instance only once, and the constructor registers it with
 * AppEventDispatcher, so repeated init calls add no second listener. process registers one
 * ShareProvider per entry, keyed by that entry's provider name.
 */
package com.ec.demo.share;

import com.ec.rpc.core.log.Logger;
import com.ec.rpc.event.RegisterShareProviderEvent;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.ec.rpc.event.listener.BackgroundEventListener;
import com.ec.rpc.share.ShareComponentFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterProviderListener extends BackgroundEventListener<RegisterShareProviderEvent> {

    private static RegisterProviderListener mInstance;

    private RegisterProviderListener() {
        super(RegisterShareProviderEvent.class);
        Logger.log("Share_RegisterProviderListener");
        AppEventDispatcher.listen(this);
    }

    public static void init() {
        if (mInstance == null) {
            mInstance = new RegisterProviderListener();
        }
    }

    @Override
    public void process(RegisterShareProviderEvent event) {
        JSONArray jsonArray = event.getProviders();
        Logger.log("Share_ coming here to register provider:" + jsonArray);
        // Entries are independent. An entry that is not an object, or has no "provider" string, is
        // logged and skipped, and the loop goes on to the next one.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String name = jsonObject.getString("provider");
                // The whole entry object is passed as the provider's config, not just its name.
                ShareComponentFactory.register(name, new ShareProvider(jsonObject));
            } catch (JSONException e) {
                Logger.error(e.getMessage());
            }
        }

    }

}
