/*
 * Tracks the downloads of one resource id and publishes progress events. Each instance starts
 * listening for AssetDownloadEvent when built and ignores events for other ids. A COMPLETED or
 * FAILED event counts as one more item done. The count is saved in ResourceModel, then turned into
 * a percentage of the resource total. At 100 percent the listener stops and removes the resource
 * download job manager for the id.
 */
package com.ec.rpc.download;

import com.ec.rpc.component.ResourceModel;
import com.ec.rpc.core.jobs.JobListener;
import com.ec.rpc.core.jobs.RPCJobManager;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.event.ApplicationEvent;
import com.ec.rpc.event.AssetDownloadEvent;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceDownloadListener extends JobListener<AssetDownloadEvent>
{
    static final String TAG = "ResourceDownloadListener :";
    ResourceModel resourceModel;
    AtomicInteger downloadCounter;
    String ID, eventName;

    public ResourceDownloadListener(String id)
    {
        super(AssetDownloadEvent.class);
        ID = id;
        eventName = "app.download.status." + ID;
        resourceModel = new ResourceModel(id);
        // The counter starts from the saved count, so a listener built for a partly downloaded set
        // continues from that number rather than zero.
        downloadCounter = new AtomicInteger(resourceModel.getDownloadCount());
        startListening(); //start listening for download events

    }

    @Override
    public void process(AssetDownloadEvent event)
    {
        if (event.getDownloadID().equals(ID))
        {
            Logger.log("Got event for download of " + event.getDownloadID() + " , " + event.getStatus());

            // A negative resource total means the model is not filled in yet, so it is rebuilt
            // from the id before counting.
            if(resourceModel.getNumOfResource() < 0)
            {
                resourceModel = new ResourceModel(ID);
            }

            if (event.getStatus() == DownloadState.COMPLETED)
            {
                //increment download count
                resourceModel.setDownloadCount(downloadCounter.incrementAndGet());
                resourceModel.save();
                checkAndRaiseEvent();
            } else if (event.getStatus() == DownloadState.FAILED)
            {
                //increment download count
                resourceModel.setDownloadCount(downloadCounter.incrementAndGet());
                resourceModel.save();
                checkAndRaiseError(event.getErrorCode());
            }

        }
    }

    private void checkAndRaiseEvent()
    {
        int percent = (int) getPercentageDownload();
        Logger.log(TAG + percent + " FOR ID:" + ID);
        JSONObject percentageData = new JSONObject();
        // Nothing is sent below one percent; remove is true only on the final 100 percent event.
        if (percent > 0)
        {
            try
            {
                percentageData.put("status", percent);
                percentageData.put("remove", (percent == 100));
            } catch (JSONException e)
            {
                e.printStackTrace();
            }

            raiseEvent(percentageData);
            if (percent == 100)
            {
                stopListening();
                RPCJobManager.removeJobManager(ID, RPCJobManager.JOBTYPE.RESOURCE_DOWNLOAD);
            }
        }
    }

    public void checkAndRaiseError(int errorCode)
    {
        // Every failure is raised with status -1; remove becomes true only when this failure was
        // the last outstanding item.
        int percent = (int) getPercentageDownload();
        JSONObject errorData=new JSONObject();
        try
        {
            errorData.put("error", errorCode);
            errorData.put("status", -1);
            errorData.put("remove", (percent == 100));
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        raiseEvent(errorData);
        if (percent == 100)
        {
            stopListening();
            RPCJobManager.removeJobManager(ID, RPCJobManager.JOBTYPE.RESOURCE_DOWNLOAD);
        }
    }

    private double getPercentageDownload()
    {
        Logger.log(TAG+"resourceModel.getNumOfResource() => " + resourceModel.getNumOfResource());
        double percentage;
        if( resourceModel.getNumOfResource() > 0)
        {
            // Example: 3 of 4 items gives 75.0, and 2 of 3 gives 66.67, which the callers' int
            // cast turns into 66. A total of zero or less gives 100, so such a set finishes on its
            // first event.
            percentage = downloadCounter.get() / (double) resourceModel.getNumOfResource() * 100;
        }else{
            percentage = 100;
        }
        return percentage;
    }


    private void raiseEvent(JSONObject data)
    {
        Logger.log(TAG+"Inside raiseEvent " + eventName + " , " + data);
        ApplicationEvent appEvent = new ApplicationEvent(eventName, data);
        AppEventDispatcher.notify(appEvent);
    }

}
