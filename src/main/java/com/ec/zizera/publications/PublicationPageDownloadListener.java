package com.ec.zizera.publications;

import com.ec.zizera.internal.download.DownloadState;
import com.ec.zizera.internal.event.ApplicationEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.jobs.JobListener;
import com.ec.zizera.internal.jobs.ZizeraJobManager;
import com.ec.zizera.internal.log.Logger;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Listens to page download events of a publication and raises the page status of the publication download.
 * </p>
 */

public class PublicationPageDownloadListener extends JobListener<PublicationPageDownloadEvent>{
    private static final String TAG = "PublicationPageDownloadListener :";
    /**
     * The two lists are appended together under the lock on downloadedResourceQueue, so position n
     * in each refers to the same page. The id list also serves as the duplicate filter.
     */
    private LinkedList<String> downloadedResourceQueue = new LinkedList<String>();
    private LinkedList<Integer> downloadResourceIndex = new LinkedList<Integer>();
    private String batchID;
    private AtomicInteger downloadCounter;
    private String eventName;
    private int totalPagesCount = 0;

    /**
     * Listening starts in the constructor. The batch id also forms the status event name, so batch
     * "b1" reports on "app.download.status.b1".
     */
    public PublicationPageDownloadListener(String pubId) {
        super(PublicationPageDownloadEvent.class);
        this.batchID = pubId;
        eventName = "app.download.status." + batchID;
        this.downloadCounter = new AtomicInteger(0);
        startListening();
    }

    @Override
    public void process(PublicationPageDownloadEvent event) {
        Logger.log("Got event for download of " + event.getParentID() + " , " + event.getId() + " , "
                + event.getDownloadState() + " , " + batchID + " , " + event.getPageIndex());
        if (event.getParentID().equals(batchID)
                && (event.getDownloadState() == DownloadState.COMPLETED || event.getDownloadState() == DownloadState.FAILED)) {
            //check whether the event is for current batch
            synchronized (downloadedResourceQueue) {
                // A repeated COMPLETED or FAILED event for a page already recorded is ignored. It
                // is neither counted twice nor raises another event.
                if (!downloadedResourceQueue.contains(event.getId())) {
                    // The counter includes failed pages as well as completed ones.
                    downloadCounter.incrementAndGet();
                    downloadedResourceQueue.add(event.getId());
                    downloadResourceIndex.add(event.getPageIndex());
                    // A single failed page raises the error event, which also ends listening for
                    // the whole batch.
                    if (event.getDownloadState() == DownloadState.COMPLETED)
                        checkAndRaiseEvent();
                    else
                        checkAndRaiseError(event.getErrorCode());
                }
            }
        }
    }

    /**
     * While this stays 0, the percentage is taken as 100, so the first completed page ends the
     * batch.
     */
    public void setTotalDownloadCount(int totalDownloadCount) {
        this.totalPagesCount = totalDownloadCount;
    }

    public int getTotalCount() {
        return this.totalPagesCount;
    }

    /**
     * <p>
     * Check whether the batch download is complete and raises the notification event.
     * </p>
     */
    private void checkAndRaiseEvent() {
        // The cast truncates: 2 of 3 pages gives 66.67, which is reported as 66.
        int percent = (int) getPercentageDownload();
        Logger.log(TAG + percent + " FOR ID:" + batchID + " out of " + PublicationMap
                .listBatch(PublicationMap.getPublication(batchID)));
        JSONObject percentageData = new JSONObject();
        try {

            JSONArray completeResourceSets = new JSONArray();

            // This runs inside the lock taken in process, so the lists cannot change while they
            // are copied.
            for (Object pageId : downloadedResourceQueue.toArray()) {
                completeResourceSets.put(pageId);
            }

            JSONArray completeResourceIndex = new JSONArray();
            for (Object pageIndex : downloadResourceIndex.toArray()) {
                completeResourceIndex.put(pageIndex);
            }

            percentageData.put("id", batchID);
            percentageData.put("status", percent);
            percentageData.put("completedResourceSets", completeResourceSets);
            percentageData.put("completedResourceIndex", completeResourceIndex);
            // "remove" is true only on the final status event of the batch.
            percentageData.put("remove", percent == 100 ? true : false);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The event is still raised if building the JSON failed, carrying whatever fields were set
        // before the failure.
        raiseEvent(percentageData);
        // The batch ends only when the truncated percent is exactly 100.
        if (percent == 100) {
            downloadComplete();
        }
    }

    /**
     * <p>
     * Raises an error event for the batch and finishes the download.
     * </p>
     *
     * @param errorCode The error code of the exception.
     */
    public void checkAndRaiseError(int errorCode) {
        JSONObject errorData = new JSONObject();
        try {
            errorData.put("error", errorCode);
            // A status of -1 sets an error apart from any progress value from 0 to 100.
            errorData.put("status", -1);
            errorData.put("remove", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        raiseEvent(errorData);
        downloadComplete();
    }

    /**
     * <p>
     * Find the percentage download from the number of finished pages.
     * </p>
     *
     * @return The percentage completed based on the download. If there is no total page count
     * then the percentage is considered as 100.
     */
    private double getPercentageDownload() {
        double percentage;
        Logger.log(TAG + " resourceModel.getNumOfResource() => " + totalPagesCount);
        if (totalPagesCount > 0) {
            // For example, 3 of 4 pages gives 75.0.
            percentage = (downloadCounter.get() / (double) totalPagesCount) * 100;
        } else {
            percentage = 100;
        }
        return percentage;
    }

    /**
     * <p>
     * Raises a notification event
     * </p>
     *
     * @param data The event data.
     */
    private void raiseEvent(JSONObject data) {
        Logger.log(TAG + "Inside raiseEvent " + eventName + " , " + data);
        ApplicationEvent appEvent = new ApplicationEvent(eventName, data);
        AppEventDispatcher.notify(appEvent);
    }

    /**
     * <p>
     * Stops listening, removes the job listener of the batch and, once all batches of the publication are done,
     * removes the publication download job manager.
     * </p>
     */
    private void downloadComplete() {
        // Listening stops first, so no further event for this batch is handled once it has
        // finished.
        stopListening();
        Logger.log(TAG + " removing job listener from " + batchID);
        ZizeraJobManager.removeJobListener(batchID);
        // The publication id is read before removeAndCheck removes the batch from the map. The job
        // manager of the publication is removed only when removeAndCheck returns true.
        String publicationId = PublicationMap.getPublication(batchID);
        if (PublicationMap.removeAndCheck(batchID)) {
            Logger.log(TAG + " publication downloaded " + publicationId);
            ZizeraJobManager.removeJobManager(publicationId, ZizeraJobManager.JOBTYPE.PUBLICATION_DOWNLOAD);
        }
    }
}
