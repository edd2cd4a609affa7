/*
 * Keeps one JobManager per id string. Each manager is created on first request from a config found
 * by matching the id against a table of key prefixes. Listeners are kept in a separate map keyed
 * by job id. getJobID builds a per-item id as a config key, '-', and a caller id, and registers
 * the listener that suits the job type. When a manager with a serializer is created under such an
 * id, its id and type go into the pendingjobs SQL table, so initPendingJobs can recreate it and
 * reset a page-index listener's count. The remove methods stop, clear and forget a manager and its
 * listener, and the typed variant also deletes the pendingjobs row.
 */
package com.ec.rpc.core.jobs;

import android.support.annotation.NonNull;

import com.ec.rpc.app.Application;
import com.ec.rpc.core.db.ModelHandler;
import com.ec.rpc.core.db.ModelHandlerFactory;
import com.ec.rpc.core.jobs.serializer.JobQueueSerializer;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.download.ResourceDownloadListener;
import com.ec.rpc.publications.PublicationPageDownloadListener;
import com.ec.rpc.publications.PublicationPageIndexListener;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;

import de.greenrobot.common.StringUtils;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class to handle different kind of <code>Job</code>
 *
 * <code>ENUM</code> {@link JOBTYPE} is used to define the <code>JOBTYPE</code> for each <code>Job</code> added to
 * <code>JobMannager</code>.
 * All <code>Job</code> type are defined in <code>RPCJobManager</code>
 *
 * {@link RPCIndexDataJob} and {@link RPCIndexPublicationJob} are serialised using {@link JobQueueSerializer}
 */
public final class RPCJobManager {

    /**
     * Passed to consumerKeepAlive for every manager built here.
     */
    private static final int WAIT_PERIOD = 1;

    private static final int DEFAULT_LOADFACTOR = 3;
    /**
     * Used for downloading publication pages and resources.
     */
    private static final int COUNSUMER_RESOURCE_LOADFACTOR = 100;

    /**
     * These prefixes are config keys and also the leading part of the ids built by getJobID.
     */
    private static final String PUBLICATION_PAGE_DOWNLOAD_ID_PREFIX = "page_";
    private static final String PUBLICATION_PAGE_INDEX_PREFIX = "pub_index_";
    private static final String RESOURCE_DOWNLOAD_ID_PREFIX = "res_";

    /**
     * Managers already created, keyed by full id. getJobManager and the remove methods synchronize
     * on this map itself.
     */
    private static HashMap<String, JobManager> jobManagerHashMap = new HashMap<>();
    /**
     * Listeners keyed by job id or batch id. addJobListener and removeJobListener synchronize on
     * this map.
     */
    private static HashMap<String, JobListener> downloadListener = new HashMap<>();
    private static final String TAG = "JobManager : ";
    private static final Character JOBTYPE_AND_ID_SEPERATOR = '-';
    private static final String TABLE_PENDING_JOBS = "pendingjobs";
    private static final String JOB_TYPE_KEY = "job_type";

    /**
     * Kinds of jobs handled by the job managers.
     */
    public enum JOBTYPE {
        DEFAULT,
        PUBLICATION_DOWNLOAD,
        RESOURCE_DOWNLOAD,
        REST_CALL,
        PAGE_INDEX
    }

    /**
     * getConfig matches ids to these keys by prefix. No key here is a prefix of another, so at
     * most one key matches any id; keep it that way when adding keys. Each job type given here
     * appears on only one key, which makes the lookup by type in getJobID unambiguous.
     */
    private static HashMap<String, JobManagerConfig> jobManagerConfigHashMap = new HashMap<String, JobManagerConfig>() {{

        put("default_job_id", new JobManagerConfig(DEFAULT_LOADFACTOR));
        put("restcall_job_id", new JobManagerConfig(DEFAULT_LOADFACTOR));
        put(PUBLICATION_PAGE_DOWNLOAD_ID_PREFIX, new JobManagerConfig(COUNSUMER_RESOURCE_LOADFACTOR, JOBTYPE.PUBLICATION_DOWNLOAD));
        put(RESOURCE_DOWNLOAD_ID_PREFIX, new JobManagerConfig(COUNSUMER_RESOURCE_LOADFACTOR, new JobQueueSerializer(PersistDownloadResourceJob.CREATOR), JOBTYPE.RESOURCE_DOWNLOAD));
        put("add_to_publication_queue", new JobManagerConfig(DEFAULT_LOADFACTOR));
        put("add_to_queue", new JobManagerConfig(DEFAULT_LOADFACTOR, new JobQueueSerializer(AddToDownloadQueueJob.CREATOR)));
        put("data_index_job", new JobManagerConfig(new JobQueueSerializer(RPCIndexDataJob.CREATOR), 1));
        put(PUBLICATION_PAGE_INDEX_PREFIX, new JobManagerConfig(new JobQueueSerializer(RPCIndexPublicationJob.CREATOR), JOBTYPE.PAGE_INDEX, 1));

    }};

    public static JobManager getDefaultJobManager() {
        return getJobManager("default_job_id");
    }

    public static JobManager getRestJobManager() {
        return getJobManager("restcall_job_id");
    }

    /**
     * Example: "res_-abc" is not cached yet, so it matches "res_" and gets a serializer. Since it
     * contains '-', a pendingjobs row {"id":"res_-abc","job_type":"RESOURCE_DOWNLOAD"} is written.
     * An id that matches no key returns the default manager, cached under "default_job_id" and not
     * under the id asked for. The nested call re-enters the monitor this thread already holds,
     * which Java allows.
     */
    public static JobManager getJobManager(@NonNull String id) {

        Logger.log("JOB: Trying to get jobmanager for job:" + id);

        JobManager returnValue;

        synchronized (jobManagerHashMap) {
            returnValue = jobManagerHashMap.get(id);
            if (returnValue == null) {
                JobManagerConfig config = getConfig(id);
                if (config == null) {
                    Logger.log("job id " + id + " , is not added into hashmap to get configuration list so returning default job");
                    returnValue = getDefaultJobManager();
                } else {

                    Logger.log("job config.getConsumerCount() => " + config.getConsumerCount() + " , " + id);

                    Configuration.Builder configurationBuilder = new Configuration.Builder(Application.getContext()).maxConsumerCount(config.getConsumerCount()).id(id).consumerKeepAlive(WAIT_PERIOD);

                    /**
                     * The load factor is only set when more than one consumer can run.
                     */
                    if (config.getConsumerCount() > 1) {
                        // With only one consumer allowed, the builder's own load factor stays in
                        // effect.
                        configurationBuilder.loadFactor(config.getLoadfactor());
                    }

                    if (config.getSerializer() != null) {
                        configurationBuilder.jobSerializer(config.getSerializer());
                        // Only composite ids containing '-' are recorded in pendingjobs. Plain
                        // keys such as "data_index_job" are reached only through initPendingJobs'
                        // first loop.
                        if (id.contains(JOBTYPE_AND_ID_SEPERATOR.toString())) {
                            // save all the info of the job into sql db
                            String managerID = StringUtils.fastSplit(id, JOBTYPE_AND_ID_SEPERATOR)[0];
                            if (jobManagerConfigHashMap.containsKey(managerID)) {
                                JSONObject object = new JSONObject();
                                try {
                                    object.put("id", id);
                                    object.put(JOB_TYPE_KEY, jobManagerConfigHashMap.get(managerID).getJobtype().name());
                                } catch (JSONException e) {

                                }

                                if (ModelHandlerFactory.getModelHandler(null, ModelHandler.TYPE.SQLDB).create(TABLE_PENDING_JOBS, object) > 0) {
                                    ModelHandlerFactory.getModelHandler(null, ModelHandler.TYPE.SQLDB).updateOrInsertObject(TABLE_PENDING_JOBS, object);
                                }
                            }
                        }
                    }


                    // The new manager is cached, so later calls with the same id get the same
                    // instance.
                    returnValue = new JobManager(Application.getContext(), configurationBuilder.build());
                    jobManagerHashMap.put(id, returnValue);
                }
            }
        }
        return returnValue;
    }

    /**
     * Returns the map's live key view, so it changes as managers are added or removed.
     */
    public static Set<String> getCurrentRunningIds() {
        return jobManagerHashMap.keySet();
    }


    /**
     * Only looks up a manager and never creates one; an unknown id does nothing. The manager stays
     * in the map, which only removeJobManager clears.
     */
    public static void cancelJobManager(@NonNull String ID) {
        JobManager jobManager = jobManagerHashMap.get(ID);
        if (jobManager != null) {
            jobManager.stop();
            jobManager.clear();
            Logger.log(TAG + " job is stopped:" + ID);
        }
    }

    public static void removeJobManager(@NonNull String ID) {

        Logger.log(TAG + "Inside removeJobManager " + ID);
        cancelJobManager(ID);

        // remove from the jobManagerHashMap to be safe
        synchronized (jobManagerHashMap) {
            jobManagerHashMap.remove(ID);
        }
        removeJobListener(ID);
    }

    /**
     * getJobID rebuilds the full id and adds a listener if none exists. removeJobListener then
     * stops and drops whatever listener is under that id.
     */
    public static void removeJobManager(@NonNull String ID, @NonNull JOBTYPE jobtype) {
        String jobId = getJobID(ID, jobtype);
        cancelJobManager(jobId);
        synchronized (jobManagerHashMap) {
            if (jobManagerHashMap.containsKey(jobId)) {
                jobManagerHashMap.remove(jobId);
            }
        }
        removeJobListener(jobId);
        JSONObject object = new JSONObject();
        try {
            object.put("id", jobId);
        } catch (JSONException e) {
        }
        ModelHandlerFactory.getModelHandler(null, ModelHandler.TYPE.SQLDB).remove(TABLE_PENDING_JOBS, object);
    }

    /**
     * Returns the config whose key starts the given id, or null when no key matches.
     */
    private static JobManagerConfig getConfig(@NonNull String id) {
        Set<String> ids = jobManagerConfigHashMap.keySet();
        for (String jobID : ids) {
            if (id.startsWith(jobID)) {
                return jobManagerConfigHashMap.get(jobID);
            }
        }
        return null;
    }

    /**
     * Return the complete unique jobID, that is uniquely identify the job across all the <code>JobManager</code>.
     *
     * @param type the {@link JOBTYPE}
     * @return id
     */
    public static final String getJobID(@NonNull String id, @NonNull JOBTYPE type) {
        // Example: id "42" with PAGE_INDEX gives "pub_index_-42" and registers a
        // PublicationPageIndexListener for "42" under that id. A type that no config carries
        // returns the id unchanged and registers nothing.
        String jobID;
        Set<String> ids = jobManagerConfigHashMap.keySet();
        for (String managerID : ids) {
            if (jobManagerConfigHashMap.get(managerID).getJobtype() != type) {
                continue;
            }
            jobID = managerID + JOBTYPE_AND_ID_SEPERATOR + id;
            Logger.log("Jobs: jobid generated " + jobID);
            addJobListener(jobID, id, type);
            return jobID;
        }
        return id;
    }

    /**
     * Return the complete unique jobID, that is uniquely identify the job across all the <code>JobManager</code>.
     *
     * @param type the {@link JOBTYPE}
     * @return id
     */
    public static final String getJobID(@NonNull String id, @NonNull String batchID, @NonNull JOBTYPE type) {
        // Builds the same id as the other overload, but the listener is keyed and constructed with
        // batchID, so all jobs of one batch share one listener.
        String jobID;
        Set<String> ids = jobManagerConfigHashMap.keySet();
        for (String managerID : ids) {
            if (jobManagerConfigHashMap.get(managerID).getJobtype() != type) {
                continue;
            }
            jobID = managerID + JOBTYPE_AND_ID_SEPERATOR + id;
            Logger.log("Jobs: jobid generated " + jobID);
            addJobListener(batchID, batchID, type);
            return jobID;
        }
        return id;
    }

    /**
     * Returns null when no listener is registered under the id.
     */
    public static JobListener getJobListener(@NonNull String id) {
        return downloadListener.get(id);
    }

    /**
     * This method is used to initialise the pending jobs, e.g. after the process was killed
     * while job managers still had queued jobs.
     * <p/>
     * 1.get all the pending jobs
     * 2.get the job manager
     * 3. get the listener and set the total in case of indexjob so that once remaining in queue
     * will be equal to zero than can remove the job manager
     */
    public static void initPendingJobs() {
        // Only managers with a serializer and DEFAULT type are created here; composite ids come
        // from the pendingjobs rows below.
        Set<String> ids = jobManagerConfigHashMap.keySet();
        for (String id : ids) {
            if (jobManagerConfigHashMap.get(id).getSerializer() != null && jobManagerConfigHashMap.get(id).getJobtype() == JOBTYPE.DEFAULT) {
                // initialise the job in case job is there into queue
                Logger.log("Initialise job " + id + " in case any pending job is there in queue");
                getJobManager(id);
            }
        }
        JSONArray pendingjosResponse = ModelHandlerFactory.getModelHandler(null, ModelHandler.TYPE.SQLDB).query(TABLE_PENDING_JOBS, null);
        Logger.log("Jobs: pending jobs " + pendingjosResponse);
        if (pendingjosResponse != null && pendingjosResponse.length() > 0) {

            JSONObject pendingJob;
            String jobid;
            String jobType;
            String id;
            JobManager jobManager;
            for (int i = 0; i < pendingjosResponse.length(); i++) {
                try {
                    pendingJob = pendingjosResponse.getJSONObject(i);
                    jobid = pendingJob.getString("id");
                    jobType = pendingJob.getString(JOB_TYPE_KEY);
                    // The manager is recreated under its stored id, and its config is found again
                    // by prefix.
                    jobManager = getJobManager(jobid);
                    if (jobType.equals(JOBTYPE.PAGE_INDEX.name())) {
                        // Everything after the first separator is the publication id. For example,
                        // "pub_index_-42" gives "42".
                        id = jobid.substring(jobid.indexOf(JOBTYPE_AND_ID_SEPERATOR) + 1);
                        // addJobListener skips ids that already have a listener, so the next line
                        // casts whatever listener is stored under jobid. A JSONException on one
                        // row skips only that row.
                        addJobListener(jobid, id, JOBTYPE.PAGE_INDEX);
                        ((PublicationPageIndexListener) getJobListener(jobid)).setTotalIndexCounter(jobManager.count());
                    }
                } catch (JSONException e) {

                }
            }
        }
    }

    /**
     * Call this method immediate after defining the jobid at same place
     */
    public static void addJobListener(@NonNull String jobId, @NonNull String id, @NonNull JOBTYPE jobtype) {
        // At most one listener per id; the first one stays, and later calls for the same id change
        // nothing. DEFAULT and REST_CALL types register no listener.
        synchronized (downloadListener) {
            if (!downloadListener.containsKey(jobId)) {
                if (jobtype == JOBTYPE.PUBLICATION_DOWNLOAD) {
                    Logger.log("Jobs: adding listener for " + jobId);
                    downloadListener.put(jobId, new PublicationPageDownloadListener(id));
                } else if (jobtype == JOBTYPE.PAGE_INDEX) {
                    Logger.log("Jobs: adding listener for " + jobId);
                    downloadListener.put(jobId, new PublicationPageIndexListener(id));
                } else if (jobtype == JOBTYPE.RESOURCE_DOWNLOAD) {
                    Logger.log("Jobs: adding listener for " + jobId);
                    downloadListener.put(jobId, new ResourceDownloadListener(id));
                }
            }
        }
    }

    public static void removeJobListener(@NonNull String jobid) {
        synchronized (downloadListener) {
            if (downloadListener.containsKey(jobid)) {
                // The listener is stopped before it is removed from the map.
                downloadListener.get(jobid).stopListening();
                downloadListener.remove(jobid);
            }
        }
    }
}
