/*
 * Handles a JSON resource set that names an id, a publication id, a base URI and an items array.
 * Publication page or bundle items go to a background job that calls download, which hands each
 * item to a PublicationDownloader and reports every page as a PublicationPageDownloadEvent. Plain
 * names are saved as a ResourceModel and queued on the download manager. Parse errors travel as
 * application events named "app.download.status.<id>", the same name ResourceDownloadListener
 * raises.
 */
package com.ec.zizera.internal.download;

import com.ec.zizera.exceptions.ZError;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.data.ResourceModel;
import com.ec.zizera.internal.event.ApplicationEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.jobs.AddToDownloadQueueJob;
import com.ec.zizera.internal.jobs.ZizeraJobManager;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.ZizeraDownloadManager;
import com.ec.zizera.internal.net.http.Network;
import com.ec.zizera.publications.PublicationBaseModel;
import com.ec.zizera.publications.PublicationDownloader;
import com.ec.zizera.publications.PublicationDownloaderHelper;
import com.ec.zizera.publications.PublicationMap;
import com.ec.zizera.publications.PublicationPageDownloadEvent;
import com.ec.zizera.publications.PublicationPageDownloadListener;
import com.ec.zizera.ui.services.DefaultServiceCallback;
import com.ec.zizera.ui.services.IServiceCallBack;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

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

    /**
     * JSON keys of a resource set; the constructor reads all four with getString or getJSONArray,
     * which throw when a key is missing.
     */
    private interface KEYS {
        String ID = "id";
        String PUBID="publicationId";
        String BASE_URI = "baseUri";
        String ITEMS = "items";
    }

    public ZizeraResourceSetDownloader(JSONObject resourceSet) {
        try {
            // Fields are read in order, so a missing key leaves it and every later field null.
            // eventName is null only when the id itself is missing.
            ID = resourceSet.getString(KEYS.ID);
            eventName = "app.download.status." + ID;
            publicationId = resourceSet.getString(KEYS.PUBID);
            baseUri = resourceSet.getString(KEYS.BASE_URI);
            itemsToDownload = resourceSet.getJSONArray(KEYS.ITEMS);

            Logger.log("ID :-"+ID +" BaseURl :-"+baseUri+"items :-"+itemsToDownload);
        } catch (JSONException e) {
            // A malformed set becomes an error event with status -1 and remove true, the same
            // shape ResourceDownloadListener sends for a finished set.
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

    /**
     * The first item decides: page/bundle objects are linked to their publication and downloaded in the
     * background (the callback gets true at once); plain file names are queued, with their count for the status
     * event, and the callback gets their folder.
     */
    @Override
    public void get(IServiceCallBack callback) {
        try {
            // Only the first item is checked. An empty items array throws JSONException here,
            // which reaches the callback's onError.
            if (itemsToDownload.get(0) instanceof JSONObject) {
                // The callback is answered before the job is queued, so the caller does not wait
                // for any page.
                callback.setData(true);
                PublicationMap.link(publicationId, ID);
                ZizeraJobManager.getJobManager("add_to_publication_queue").addJobInBackground(new Job(new Params(1)) {
                    @Override public void onAdded() {}
                    // Passing nulls is harmless because download never reads its parameters.
                    @Override public void onRun() { download(null, null); }
                    @Override protected void onCancel() {}
                });
            } else {
                // Saved before the job is queued, so the model carrying the item count is already
                // stored when the job runs.
                new ResourceModel(ID, itemsToDownload.length(), 0, 0, ResourceModel.TYPE.RESOURCE).save();
                ZizeraDownloadManager.getDownloadManager().addJob("add_to_queue", new AddToDownloadQueueJob(ID, baseUri, itemsToDownload));
                // The returned path is the set's asset folder with a trailing slash.
                callback.setData(new JSONObject().put("path", Settings.getAssetPath(ID) + "/"));
            }
        } catch (JSONException e) {
            callback.onError(ZError.getHttpResponseByException(e).getErrorCode(), e.getMessage());
        }
    }

    /**
     * Queues each page or bundle of the set in its publication's download jobs; one already on disk counts as
     * completed, an item that is neither counts as failed. Each finished page raises its PublicationPageDownloadEvent
     * for the set's status event.
     */
    @Override
    public void download(JSONObject options,IServiceCallBack callback) {
        // The job id combines publication, set and job type, so all items of this set share one
        // job manager.
        String jobId = ZizeraJobManager.getJobID(publicationId, ID, ZizeraJobManager.JOBTYPE.PUBLICATION_DOWNLOAD);
        ((PublicationPageDownloadListener) ZizeraJobManager.getJobListener(ID)).setTotalDownloadCount(itemsToDownload.length());
        for (int i = 0; i < itemsToDownload.length(); i++) {
            // Every item must be a JSON object here. pageIndex falls back to the item's position
            // in the array.
            final int index = itemsToDownload.optJSONObject(i).optInt("pageIndex", i);
            final PublicationDownloader downloader = PublicationDownloaderHelper.getPublicationDownloader(itemsToDownload.optJSONObject(i), baseUri, ID);
            PublicationDownloader.STATUS status = downloader == null ? null : downloader.getStatus();
            // Pages already on disk are reported as completed at once, with no job.
            if (status == PublicationDownloader.STATUS.DOWNLOADED) {
                pageDone(downloader, DownloadState.COMPLETED, index);
            } else if (status == PublicationDownloader.STATUS.NOT_STARTED) {
                downloader.add();
                // requireNetwork holds the job until a connection exists; the downloader supplies
                // the job's priority.
                ZizeraJobManager.getJobManager(jobId).addJobInBackground(new Job(new Params(downloader.getPriority()).requireNetwork()) {
                    @Override public void onAdded() {}
                    @Override public void onRun() throws Throwable {
                        downloader.download();
                        pageDone(downloader, DownloadState.COMPLETED, index);
                    }
                    // Reached when a retry is refused; the page is then counted as failed.
                    @Override protected void onCancel() {
                        downloader.cancel();
                        pageDone(downloader, DownloadState.FAILED, index);
                    }
                    // Retries only while the publication is still present and the error code
                    // allows a retry; otherwise the job is cancelled and onCancel runs.
                    @Override protected RetryConstraint shouldReRunOnThrowable(Throwable t, int runCount, int maxRunCount) {
                        return !PublicationMap.isPublicationRemoved(publicationId)
                                && ZError.canRetry(ZError.getHttpResponseByException(t).getErrorCode()) ? RetryConstraint.RETRY : RetryConstraint.CANCEL;
                    }
                });
            } else if (downloader == null) {
                // A missing downloader is reported as failed, using the set id and the item's own
                // id. Downloaders in any other status are skipped.
                AppEventDispatcher.notify(new PublicationPageDownloadEvent(ID, itemsToDownload.optJSONObject(i).optString("id"), DownloadState.FAILED, index));
            }
        }
    }

    /**
     * The event is built from the page model's parent and own ids plus the item's index.
     */
    private static void pageDone(PublicationDownloader downloader, DownloadState state, int index) {
        PublicationBaseModel model = downloader.getPublicationModel();
        AppEventDispatcher.notify(new PublicationPageDownloadEvent(model.getParentID(), model.getId(), state, index));
    }

    /**
     * No-op for sets: it returns without calling the callback, and setExpiry and remove below do
     * the same.
     */
    @Override
    public void getContent(IServiceCallBack callback) {

    }

    @Override
    public void setExpiry(JSONObject data, DefaultServiceCallback defaultServiceCallback) {

    }

    /**
     * The event name is fixed in the constructor, so errors reach the same subscribers as
     * ResourceDownloadListener's progress events.
     */
    private void raiseEvent(JSONObject data) {
        Logger.log("Inside raiseEvent " + eventName + " , " + data);

        ApplicationEvent appEvent = new ApplicationEvent(eventName, data);
        AppEventDispatcher.notify(appEvent);
    }

    @Override
    public void remove(IServiceCallBack callback) {

    }
}
