/*
 * Central entry for search. It picks an online or offline searcher for a model and queues
 * background indexing jobs: one kind for model data, driven by the manifest's indexing fields, and
 * one per publication file. Both indexing methods are synchronized on the class, so job submission
 * from different threads runs one at a time.
 */
package com.ec.rpc.search;

import com.ec.rpc.app.Application;
import com.ec.rpc.core.jobs.RPCIndexDataJob;
import com.ec.rpc.core.jobs.RPCIndexPublicationJob;
import com.ec.rpc.core.jobs.RPCJobManager;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.publications.PublicationPageIndexListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RPCSearchManager {

    /**
     * Online mode ignores the model name. In offline mode auto_complete searches fts_suggestions
     * and every other name searches fts_contentsearch. A fresh searcher is built on each call.
     */
    public static SearchBaseInterface getSearch(SearchMode type, String modelName) {

        SearchBaseInterface seachInterface = null;
        if (type == SearchMode.ONLINE) {
            seachInterface = new OnlineSearch();
        } else {
            if (modelName.equals(FormatHelper.MODEL_NAME_AUTOCOMPLETE)) {
                seachInterface = new OfflineSearch("fts_suggestions");
            } else {
                seachInterface = new OfflineSearch("fts_contentsearch");
            }
        }

        return seachInterface;
    }


    /**
     * Does nothing if the manifest has no models or no entry for modelName. Otherwise it queues an
     * RPCIndexDataJob with that model's indexing_fields on the data_index_job manager. A missing
     * indexing_fields key is logged and no job is queued.
     */
    public synchronized static void addToIndexedDB(String modelName, String modelId) {

        if (Application.getAppManifest().getModels() != null) {


            if (Application.getAppManifest().getModels().has(modelName)) {

                try {
                    Logger.log("Search: Adding data to indexed db " + modelName);
                    JSONObject model = Application.getAppManifest().getModels().getJSONObject(modelName);
                    JSONArray indexingFields = model.getJSONArray("indexing_fields");
                    RPCJobManager.getJobManager("data_index_job").addJobInBackground(new RPCIndexDataJob(modelName, modelId, indexingFields));
                } catch (JSONException e) {
                    Logger.error(e);
                }
            }
        }

    }


    public synchronized static void addToIndexDb(String modelName, String modalID, String fileUrl) {
        // Only the publications model is indexed here; other names are ignored.
        if (modelName.equals("publications")) {
            Logger.log("Search: adding to job indexed db " + modelName + " , " + modalID + " , " + fileUrl);
            String jobid = RPCJobManager.getJobID(modalID, RPCJobManager.JOBTYPE.PAGE_INDEX);
            // The listener registered for this page-index job id must be a
            // PublicationPageIndexListener. Its counter is raised before the job is handed to the
            // manager.
            PublicationPageIndexListener listener = (PublicationPageIndexListener) RPCJobManager.getJobListener((jobid));
            listener.incrementIndexCounter();
            RPCJobManager.getJobManager(jobid).addJobInBackground(new RPCIndexPublicationJob(modalID, fileUrl));
        }

    }
}
