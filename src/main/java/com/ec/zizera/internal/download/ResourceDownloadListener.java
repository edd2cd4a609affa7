/*
 * Watches asset download events for one download id and turns them into progress events named
 * "app.download.status.<id>". The constructor loads the ResourceModel for that id, seeds an atomic
 * counter from its saved download count and starts listening. Each COMPLETED or FAILED event for
 * the id bumps the counter, saves the new count in the model, then raises a percentage or error
 * event. Once the percentage reaches 100, the listener stops and removes the id's resource
 * download job manager.
 */
package com.ec.zizera.internal.download;

import com.ec.zizera.internal.data.ResourceModel;
import com.ec.zizera.internal.event.ApplicationEvent;
import com.ec.zizera.internal.event.AssetDownloadEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.jobs.JobListener;
import com.ec.zizera.internal.jobs.ZizeraJobManager;
import com.ec.zizera.internal.log.Logger;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceDownloadListener extends JobListener<AssetDownloadEvent> {

    static final String TAG = "ResourceDownloadListener :";
    String eventName;
    String ID;
    ResourceModel resourceModel;
    /**
     * Counts finished items, failures as well as successes, and is the numerator of the progress
     * percentage.
     */
    AtomicInteger downloadCounter;

    public ResourceDownloadListener(String id) {
        super(AssetDownloadEvent.class);
        this.ID = id;
        this.eventName = "app.download.status." + ID;
        resourceModel = new ResourceModel(id);
        downloadCounter = new AtomicInteger(resourceModel.getDownloadCount());
        startListening();
    }

    @Override
    public void process(AssetDownloadEvent event) {

        // Events for other ids are ignored, as are states other than COMPLETED and FAILED.
        if (event.getDownloadID().equals(ID)) {

            Logger.log("Got event for download of " + event.getDownloadID() + " , " + event.getStatus());

            // A negative resource total causes the model to be replaced by a new ResourceModel
            // built for this id before it is updated.
            if(resourceModel.getNumOfResource() < 0) resourceModel = new ResourceModel(ID);

            if (event.getStatus() == DownloadState.COMPLETED) {
                resourceModel.setDownloadCount( downloadCounter.incrementAndGet() ); // using downloadCounter in case if we have multithreading
                resourceModel.save();
                checkAndRaiseEvent();
            } else if (event.getStatus() == DownloadState.FAILED) {
                // Failures advance the counter too, so a set with failed items still reaches 100
                // and gets cleaned up.
                resourceModel.setDownloadCount( downloadCounter.incrementAndGet() ); // using downloadCounter in case if we have multithreading
                resourceModel.save();
                checkAndRaiseError(event.getErrorCode());
            }
        }
    }

    private void checkAndRaiseEvent() {

        // The cast truncates, e.g. 2 of 3 items gives 66.66 and is reported as 66.
        int percent = (int) getPercentageDownload();
        Logger.log(TAG+percent+" FOR ID:"+ID);

        JSONObject percentageData = new JSONObject();
        // A percent of 0 raises nothing. With 3 of 4 items done, the event is status 75, remove
        // false; at 4 of 4 it is status 100, remove true.
        if (percent > 0) {
            try {
                percentageData.put("status", percent);
                percentageData.put("remove", (percent == 100) );
            } catch (JSONException e) {
                e.printStackTrace();
            }

            raiseEvent(percentageData);

            if (percent == 100) {
                stopListening();
                ZizeraJobManager.removeJobManager(ID,ZizeraJobManager.JOBTYPE.RESOURCE_DOWNLOAD);
            }
        }
    }

    public void checkAndRaiseError(int code) {

        int percent = (int) getPercentageDownload();

        JSONObject errorData = new JSONObject();
        try {
            errorData.put("error",code);
            // Status -1 marks an error. Remove is still true when this failure was the last
            // outstanding item, e.g. counter 4 of total 4.
            errorData.put("status",-1);
            errorData.put("remove", (percent == 100) );
        } catch (JSONException e) {
            e.printStackTrace();
        }

        raiseEvent(errorData);

        if (percent == 100) {
            stopListening();
            ZizeraJobManager.removeJobManager(ID,ZizeraJobManager.JOBTYPE.RESOURCE_DOWNLOAD);
        }

    }

    /**
     * This method calculates the percentage done based on current downloaded count and total download counts
     *
     * @return the downloaded percentage, 100 when no resources are known
     */
    private double getPercentageDownload() {

        Logger.log(TAG + " resourceModel.getNumOfResource() => " + resourceModel.getNumOfResource());

        double percentage = 100;
        // Example: counter 3, total 4 gives 3 / 4 * 100 = 75.0. The double casts keep the division
        // from truncating to 0.
        if (resourceModel.getNumOfResource() > 0)
            percentage = ((double) downloadCounter.get() / (double) (resourceModel.getNumOfResource()) * 100);

        return percentage;
    }

    private void raiseEvent(JSONObject data) {
        Logger.log(TAG + "Inside raiseEvent " + eventName + " , " + data);

        // The event name carries the id, so each download's subscribers only see their own
        // progress.
        ApplicationEvent appEvent = new ApplicationEvent(eventName, data);
        AppEventDispatcher.notify(appEvent);
    }
}
