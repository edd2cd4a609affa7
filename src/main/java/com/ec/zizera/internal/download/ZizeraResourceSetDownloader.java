package com.ec.zizera.internal.download;

import com.ec.zizera.exceptions.ZError;
import com.ec.zizera.internal.event.ApplicationEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.http.Network;
import com.ec.zizera.ui.services.DefaultServiceCallback;
import com.ec.zizera.ui.services.IServiceCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a resource set (id, publication id, base uri and items) and raises
 * an error event when the set is incomplete.
 */

public class ZizeraResourceSetDownloader implements  Resource {

    static final String TAG = "ResourceSetDownloader :=";
    private String ID,publicationId;
    private JSONArray itemsToDownload;
    private String eventName;
    private String baseUri;

    private interface KEYS {
        String ID = "id";
        String PUBID="publicationId";
        String BASE_URI = "baseUri";
        String ITEMS = "items";
    }

    public ZizeraResourceSetDownloader(JSONObject resourceSet) {
        try {
            ID = resourceSet.getString(KEYS.ID);
            publicationId = resourceSet.getString(KEYS.PUBID);
            eventName = "app.download.status." + ID;
            baseUri = resourceSet.getString(KEYS.BASE_URI);
            itemsToDownload = resourceSet.getJSONArray(KEYS.ITEMS);

            Logger.log("ID :-"+ID +" BaseURl :-"+baseUri+"items :-"+itemsToDownload);
        } catch (JSONException e) {
            Network.HttpResponse response = ZError.getHttpResponseByException(e);
            JSONObject errorData = new JSONObject();
            try {
                errorData.put("error", response.getErrorCode());
                errorData.put("status", -1);
                errorData.put("remove", true);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            raiseEvent(errorData);
        }
    }

    @Override
    public void get(IServiceCallBack dowloaderManager) {

    }

    @Override
    public void download(JSONObject options,IServiceCallBack dowloaderManager) {


    }

    @Override
    public void getContent(IServiceCallBack dowloaderManager) {

    }

    @Override
    public void setExpiry(JSONObject data, DefaultServiceCallback defaultServiceCallback) {

    }

    private void raiseEvent(JSONObject data) {
        Logger.log("Inside raiseEvent " + eventName + " , " + data);

        ApplicationEvent appEvent = new ApplicationEvent(eventName, data);
        AppEventDispatcher.notify(appEvent);
    }

    @Override
    public void remove(IServiceCallBack callback) {

    }
}
