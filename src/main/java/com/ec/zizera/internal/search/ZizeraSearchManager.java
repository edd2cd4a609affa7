/*
 * Chooses the search implementation for a mode and model, and queues background indexing jobs.
 * Both indexing methods are static synchronized and so share one class-level lock, which keeps
 * listener updates and job queuing serialized.
 */
package com.ec.zizera.internal.search;

import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.jobs.ZizeraIndexDataJob;
import com.ec.zizera.internal.jobs.ZizeraIndexPublicationJob;
import com.ec.zizera.internal.jobs.ZizeraJobManager;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.publications.PublicationPageIndexListener;

import org.json.JSONArray;
import org.json.JSONException;

public class ZizeraSearchManager {


    public static ISearchBase getSearch(SearchMode mode, String modelName) {
        // Online search ignores modelName; offline autocomplete searches the suggestions table and
        // any other model the content table, and a null modelName in offline mode throws
        // NullPointerException.
        if (mode == SearchMode.ONLINE) {
            return new OnlineSearch();
        } else if (modelName.equals(FormatHelper.MODEL_NAME_AUTOCOMPLETE))
            return new OfflineSearch("fts_suggestions");
        else {
            return new OfflineSearch("fts_contentsearch");
        }
    }

    /**
     * Only models declared in the app manifest are indexed; a model without "indexing_fields"
     * throws JSONException, which is logged and no job is queued.
     */
    public static synchronized void addToIndexedDB(String modelName, String location) {
        if (ZizeraApplication.getAppManifest().getModels() != null && (ZizeraApplication.getAppManifest().getModels().has(modelName))) {
            try {
                Logger.log("Search: Adding data to indexed db " + modelName);
                JSONArray indexing_field = ZizeraApplication.getAppManifest().getModels().getJSONObject(modelName).getJSONArray("indexing_fields");
                ZizeraJobManager.getJobManager("data_index_job")
                        .addJobInBackground(new ZizeraIndexDataJob(modelName, location, indexing_field));
            } catch (JSONException e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Only the "publications" model is indexed here; any other name does nothing.
     */
    public static synchronized void addToIndexDb(String modelName, String pubID, String jsonFile) {
        if (modelName.equals("publications")) {
            Logger.log("Search: adding to job indexed db " + modelName + " , " + pubID + " , " + jsonFile);
            // A PublicationPageIndexListener must already be registered for this job id; its
            // counter goes up once per queued page job, so it matches the number of jobs added.
            String jobId = ZizeraJobManager.getJobID(pubID, ZizeraJobManager.JOBTYPE.PAGE_INDEX);
            ((PublicationPageIndexListener) (ZizeraJobManager.getJobListener(jobId))).incrementIndexCounter();
            ZizeraJobManager.getJobManager(jobId).addJobInBackground(new ZizeraIndexPublicationJob(pubID, jsonFile));
        }
    }


}
