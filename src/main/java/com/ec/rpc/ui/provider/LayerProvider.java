/*
 * Declares create, show, hide and remove for map layers identified by id, each reporting back
 * through a DefaultProviderCallback.
 */
package com.ec.rpc.ui.provider;

import org.json.JSONObject;

public interface LayerProvider {

    public void create(String layerId,JSONObject mapStyle,final DefaultProviderCallback callback);

    public void show(String markerLayerId,final DefaultProviderCallback callback);

    public void hide(String markerLayerId,final DefaultProviderCallback callback);

    public void remove(String markerLayerId,final DefaultProviderCallback callback);

}
