/*
 * Turns a JSON resource set (id, publication id, base URI and an items array) into queued
 * background downloads. The constructor reads the fields and publishes an error event instead of
 * throwing when a key is missing. get hands the items to one of two job queues and answers the
 * callback at once, so the callback never reports how the downloads end. Status events for the set
 * are named "app.download.status." followed by its id.
 */
package com.ec.rpc.download;

import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.exceptions.RPCError;
import com.ec.rpc.core.jobs.AddToDownloadQueueJob;
import com.ec.rpc.core.jobs.AddToPublicationDownloadQueue;
import com.ec.rpc.core.jobs.RPCJobManager;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.net.RPCDownloadManager;
import com.ec.rpc.core.net.http.Network;
import com.ec.rpc.event.ApplicationEvent;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.ec.rpc.publications.PublicationMap;
import com.ec.rpc.ui.provider.DefaultProviderCallback;
import com.ec.rpc.ui.provider.ProviderCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RPCResourceSetDownloader implements Resource
{
    static final String TAG = "ResourceSetDownloader :=";
    /**
     * eventName is built once from ID, so every event for this set has the same name that
     * ResourceDownloadListener builds for the same id.
     */
    private String ID, publicationId, eventName;
    private String baseUri;
    private JSONArray itemsToDownload;

    public RPCResourceSetDownloader(JSONObject resourceSet)
    {
        try
        {

            // Keys are read in this order, so a missing key leaves its field and every later field
            // null; a null itemsToDownload makes get return early.
            ID = resourceSet.getString(KEYS.ID);
            eventName = "app.download.status." + ID;

            publicationId = resourceSet.getString(KEYS.PUBID);
            baseUri = resourceSet.getString(KEYS.BASE_URI);
            itemsToDownload = resourceSet.getJSONArray(KEYS.ITEMS);
            Logger.log("ID :-" + ID + " BaseURl :-" + baseUri + "items :-" + itemsToDownload);
        } catch (JSONException ex)
        {
            // The JSONException is mapped to an HTTP response for its error code, and the event
            // carries status -1 with remove set to true.
            Network.HttpResponse response = RPCError.getHttpResponseByException(ex);
            JSONObject errorData=new JSONObject();
            try
            {
                errorData.put("error", response.getErrorCode());
                errorData.put("status", -1);
                errorData.put("remove", true);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            raiseEvent(errorData);
        }
    }

    @Override
    public void get(ProviderCallBack callback)
    {
        // With no parsed items there is nothing to queue, and the callback is not called.
        if (itemsToDownload == null)
        {
            return;
        }

        try
        {
            // The first item decides the path: a JSON object means page items for a publication,
            // anything else is queued as plain assets. With an empty items array this throws and
            // the callback gets the error.
            Object link = itemsToDownload.get(0);
            if (link instanceof JSONObject)
            {
                Logger.log("Adding in download queue for page download " + ID + " , " + itemsToDownload);
                // The callback gets true before linking and queueing, so it means the request was
                // accepted, not that any page was downloaded.
                callback.setData(true, null);
                //Lets do linking
                PublicationMap.link(publicationId, ID);
                // The publication link is recorded before the job goes to the job manager named
                // "add_to_publication_queue".
                RPCJobManager.getJobManager("add_to_publication_queue").addJobInBackground(new AddToPublicationDownloadQueue(ID, baseUri, itemsToDownload));
            } else
            {
                Logger.log("Adding in download queue for image download");
                RPCDownloadManager.getDownloadManager().addJob("add_to_queue", new AddToDownloadQueueJob(ID, baseUri, itemsToDownload));
                // The reply holds the asset path for this set id plus a trailing slash; if the put
                // fails, an empty object is still sent.
                JSONObject path = new JSONObject();
                try
                {
                    path.put("path", Settings.getAssetPath(ID) + "/");
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                callback.setData(path, null);
            }
        }
        catch (JSONException e){
            callback.onError(RPCError.getHttpResponseByException(e).getErrorCode(), e.getMessage());
        }

    }

    @Override
    public void getContent(ProviderCallBack callback)
    {


    }

    @Override
    public void remove(ProviderCallBack callback)
    {

    }

    @Override
    public void setExpiry(JSONObject data, DefaultProviderCallback callback)
    {

    }

    /**
     * Wraps the data in an ApplicationEvent under this set's event name and passes it to the
     * global dispatcher.
     */
    private void raiseEvent(JSONObject data)
    {
        Logger.log("Inside raiseEvent " + eventName + " , " + data);
        ApplicationEvent appEvent = new ApplicationEvent(eventName, data);
        AppEventDispatcher.notify(appEvent);
    }

    private interface KEYS
    {
        String ID = "id";
        String PUBID = "publicationId";
        String BASE_URI ="baseUri";
        String ITEMS = "items";
    }

}
