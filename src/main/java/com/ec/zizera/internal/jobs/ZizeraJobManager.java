/*
 * Keeps one lazily built, process-wide JobManager per string id, configured from a static table
 * whose keys are either exact ids or prefixes that job ids are built from. getJobID composes an id
 * of the form key, separator, caller id for a JOBTYPE and registers a progress listener for it in
 * a second map. getJobManager then finds the config by prefix and builds the queue. For serialized
 * queues whose prefix is a table key, it also records the id and type in the pendingjobs SQL
 * table. initPendingJobs reads that table to rebuild those queues, and removeJobManager(id, type)
 * stops a queue, drops its listener and deletes its row.
 */
package com.ec.zizera.internal.jobs;

import android.support.annotation.NonNull;

import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.db.ModelHandler;
import com.ec.zizera.internal.db.ModelHandlerFactory;
import com.ec.zizera.internal.download.ResourceDownloadListener;
import com.ec.zizera.internal.jobs.serializer.JobQueueSerializer;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.publications.PublicationPageDownloadListener;
import com.ec.zizera.publications.PublicationPageIndexListener;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;

import de.greenrobot.common.StringUtils;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ZizeraJobManager {

    private static final String TAG = "JobManager : ";
    private static final String TABLE_PENDING_JOBS = "pendingjobs";

    /**
     * Joins a table key to a caller id, so "res_" and "42" give "res_-42"; getJobManager splits on
     * it to find the key again.
     */
    private static final Character JOBTYPE_AND_ID_SEPERATOR = '-';
    private static final int COUNSUMER_RESOURCE_LOADFACTOR = 100;
    private static final int DEFAULT_LOADFACTOR = 3;

    private static final String REST_CALL_JOB_ID = "restcall_job_id";
    private static final String DEFAULT_JOB_ID = "default_job_id";

    private static final String PUBLICATION_PAGE_DOWNLOAD_ID_PREFIX = "page_";
    private static final String RESOURCE_DOWNLOAD_ID_PREFIX = "res_";
    private static final String PUBLICATION_PAGE_INDEX_PREFIX = "pub_index_";

    private static final int WAIT_PERIOD = 1;

    private static final String JOB_TYPE_KEY = "job_type";

    public enum JOBTYPE{
        DEFAULT,
        PUBLICATION_DOWNLOAD,
        RESOURCE_DOWNLOAD,
        REST_CALL,
        PAGE_INDEX
    }

    /**
     * getConfig matches these keys with startsWith, so a key also covers every id that begins with
     * it. If an id starts with more than one key, HashMap iteration order decides which key wins.
     */
    private static HashMap<String, JobManagerConfig> jobManagerConfigHashMap = new HashMap<String, JobManagerConfig>() {
        {
            put(DEFAULT_JOB_ID, new JobManagerConfig(DEFAULT_LOADFACTOR));

            put(REST_CALL_JOB_ID, new JobManagerConfig(DEFAULT_LOADFACTOR));

            put(PUBLICATION_PAGE_DOWNLOAD_ID_PREFIX, new JobManagerConfig(COUNSUMER_RESOURCE_LOADFACTOR,
                    JOBTYPE.PUBLICATION_DOWNLOAD));
            put(RESOURCE_DOWNLOAD_ID_PREFIX, new JobManagerConfig(COUNSUMER_RESOURCE_LOADFACTOR,
                    new JobQueueSerializer(PersistDownloadResourceJob.CREATOR), JOBTYPE.RESOURCE_DOWNLOAD));

            put("add_to_publication_queue", new JobManagerConfig(DEFAULT_LOADFACTOR));
            put("add_to_queue", new JobManagerConfig(DEFAULT_LOADFACTOR, new JobQueueSerializer(AddToDownloadQueueJob.CREATOR)));

            put("data_index_job", new JobManagerConfig(new JobQueueSerializer(ZizeraIndexDataJob.CREATOR), 1));
            put(PUBLICATION_PAGE_INDEX_PREFIX, new JobManagerConfig(new JobQueueSerializer(
                    ZizeraIndexPublicationJob.CREATOR), JOBTYPE.PAGE_INDEX, 1));

        }
    };

    /**
     * Built queues by exact id; getJobManager and both removeJobManager overloads synchronize on
     * this map itself.
     */
    private static HashMap<String, JobManager> jobManagerHashMap = new HashMap<String, JobManager>();
    /**
     * Listeners keyed by the composed job id, or by the batch id when the three-argument getJobID
     * is used; access synchronizes on this map.
     */
    private static HashMap<String, JobListener> downloadListener = new HashMap<String, JobListener>();

    public static JobManager getDefaultJobManager() {
        return getJobManager(DEFAULT_JOB_ID);
    }

    public static JobManager getRestJobManager() {
        return getJobManager(REST_CALL_JOB_ID);
    }

    /**
     * Returns the cached queue for id or builds one under the map lock. An id with no matching
     * config falls back to the default queue, built from the DEFAULT_JOB_ID entry; that nested
     * call re-enters the same lock, which Java monitors allow.
     */
    public static JobManager getJobManager(@NonNull String id) {

        Logger.log("JOB: Trying to get jobmanager for job:" + id);

        JobManager jobManager = null;

        synchronized (jobManagerHashMap) {
            jobManager = jobManagerHashMap.get(id);
            if (jobManager == null) {
                JobManagerConfig config = getConfig(id);

                if (config == null) {
                    Logger.log("job id " + id
                            + " , is not added into hashmap to get configuration list so returning default job");
                    return getDefaultJobManager();
                }

                Logger.log("job config.getConsumerCount() => " + config.getConsumerCount() + " , "
                        + id);

                // consumerKeepAlive(1) lets a consumer thread end after one idle second; the
                // consumer ceiling comes from the matched config.
                Configuration.Builder configurationBuilder = new Configuration.Builder(ZizeraApplication.getContext())
                        .maxConsumerCount(config.getConsumerCount()).id(id).consumerKeepAlive(1);

                // A load factor is only set when more than one consumer may run, since it decides
                // when extra consumers are started.
                if (config.getConsumerCount() > 1) {
                    configurationBuilder.loadFactor(config.getLoadfactor());
                }

                if (config.getSerializer() != null) {
                    configurationBuilder.jobSerializer(config.getSerializer());

                    // Persisted job queues are recorded so they can be restored on next start
                    if (id.contains(JOBTYPE_AND_ID_SEPERATOR.toString())) {

                        // Trace: "res_-42" splits to "res_", which is a table key, so the row {id:
                        // "res_-42", job_type: "RESOURCE_DOWNLOAD"} is written. An id like
                        // "data_index_job" has no separator and is never recorded.
                        String key = StringUtils.fastSplit(id, JOBTYPE_AND_ID_SEPERATOR)[0];

                        if (jobManagerConfigHashMap.containsKey(key)) {
                            JSONObject pendingJobObject = new JSONObject();
                            try {
                                pendingJobObject.put("id", id);
                                pendingJobObject.put(JOB_TYPE_KEY, jobManagerConfigHashMap.get(key).getJobtype()
                                        .name());
                            } catch (JSONException e) {
                            }
                            if (ModelHandlerFactory.getModelHandler(null,ModelHandler.TYPE.SQLDB).create(
                                    TABLE_PENDING_JOBS, pendingJobObject) > 0) {
                                ModelHandlerFactory.getModelHandler(null,ModelHandler.TYPE.SQLDB).updateOrInsertObject(
                                        TABLE_PENDING_JOBS, pendingJobObject);
                            }
                        }
                    }
                }
                // Stored before the lock is released, so concurrent callers for one id share a
                // single JobManager.
                jobManager = new JobManager(ZizeraApplication.getContext(), configurationBuilder.build());
                jobManagerHashMap.put(id, jobManager);
            }
            return jobManager;
        }

    }

    /**
     * Returns the map's live key view, not a copy, so it reflects later additions and removals.
     */
    public static Set<String> getCurrentRunningIds() {
        return jobManagerHashMap.keySet();
    }

    /**
     * Stops the queue's consumers and clears its jobs, but leaves the map entry and any listener
     * in place; removeJobManager also drops those.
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
        synchronized (jobManagerHashMap) {
            jobManagerHashMap.remove(ID);
        }
        removeJobListener(ID);

    }

    /**
     * Rebuilds the composed id through getJobID, which registers a listener if none exists;
     * removeJobListener below then stops and drops it either way. The pendingjobs row is deleted
     * by id alone, so initPendingJobs will not rebuild this queue.
     */
    public static void removeJobManager(@NonNull String ID, @NonNull JOBTYPE jobtype) {
        ID = getJobID(ID, jobtype);
        cancelJobManager(ID);
        synchronized (jobManagerHashMap) {
            jobManagerHashMap.remove(ID);
        }
        removeJobListener(ID);
        JSONObject pendingJobObject = new JSONObject();
        try {
            pendingJobObject.put("id", ID);
        } catch (JSONException e) {

        }
        ModelHandlerFactory.getModelHandler(null,ModelHandler.TYPE.SQLDB).remove(TABLE_PENDING_JOBS, pendingJobObject);
    }

    /**
     * Returns the config of the first table key that id starts with, or null if none; exact ids
     * such as "default_job_id" match themselves.
     */
    private static JobManagerConfig getConfig(@NonNull String id) {
        JobManagerConfig config = null;
        Set<String> keys = jobManagerConfigHashMap.keySet();

        for (String key : keys) {
            if (id.startsWith(key)) {
                config = jobManagerConfigHashMap.get(key);
                break;
            }
        }
        return config;
    }

    /**
     * Uses the first table key whose config reports jobtype, so RESOURCE_DOWNLOAD and "42" give
     * "res_-42". It registers a listener for the bare id under that composed id. If no config
     * reports the type, id comes back unchanged and no listener is added.
     */
    public static final String getJobID(@NonNull String id, @NonNull JOBTYPE jobtype) {
        Set<String> keys = jobManagerConfigHashMap.keySet();

        for (String key : keys) {
            if (jobManagerConfigHashMap.get(key).getJobtype() == jobtype) {
                String jobid = key + JOBTYPE_AND_ID_SEPERATOR + id;
                Logger.log("Jobs: jobid generated " + jobid);
                addJobListener(jobid, id, jobtype);
                return jobid;
            }
        }

        return id;
    }

    /**
     * Composes the id the same way, but registers the listener under batchid, so all jobs of a
     * batch share one listener and the first one registered is kept.
     */
    public static final String getJobID(@NonNull String id, @NonNull String batchid, @NonNull JOBTYPE jobtype) {
        Set<String> keys = jobManagerConfigHashMap.keySet();

        for (String key : keys) {
            if (jobManagerConfigHashMap.get(key).getJobtype() == jobtype) {
                String jobid = key + JOBTYPE_AND_ID_SEPERATOR + id;
                Logger.log("Jobs: jobid generated " + jobid);
                addJobListener(batchid, batchid, jobtype);
                return jobid;
            }
        }

        return id;
    }

    /**
     * Returns null when nothing was registered for id, including for types addJobListener ignores.
     */
    public static JobListener getJobListener(@NonNull String id) {
        return downloadListener.get(id);
    }

    /**
     * Rebuilds queues that may hold persisted jobs. First come table entries with a serializer
     * whose type is DEFAULT, using the key itself as the id. Then comes every id recorded in
     * pendingjobs.
     */
    public static void initPendingJobs() {

        Set<String> ids = jobManagerConfigHashMap.keySet();
        for (String id : ids) {
            if (jobManagerConfigHashMap.get(id).getSerializer() != null
                    && jobManagerConfigHashMap.get(id).getJobtype() == JOBTYPE.DEFAULT) {
                Logger.log("Initialise job " + id + " in case any pending job is there in queue");
                getJobManager(id);
            }
        }

        JSONArray pendingjobs = ModelHandlerFactory.getModelHandler(null,ModelHandler.TYPE.SQLDB).query(TABLE_PENDING_JOBS, null);
        Logger.log("Jobs: pending jobs " + pendingjobs);
        if (pendingjobs != null && pendingjobs.length() > 0) {
            for (int i = 0; i < pendingjobs.length(); i++) {
                try {
                    // A row missing id or job_type throws JSONException and is skipped; the
                    // remaining rows are still processed.
                    JSONObject pendingJob = pendingjobs.getJSONObject(i);
                    String jobid = pendingJob.getString("id");

                    String jobType = pendingJob.getString(JOB_TYPE_KEY);

                    // Building the manager again with the same id and serializer lets the queue
                    // pick up jobs persisted under that id.
                    getJobManager(jobid);

                    // Only PAGE_INDEX queues get their listener back here; other recorded types,
                    // such as RESOURCE_DOWNLOAD, run without one until getJobID registers it
                    // again.
                    if (jobType.equals(JOBTYPE.PAGE_INDEX.name())) {
                        // The id is everything after the first separator. For example, "pub_index_-42" gives
                        // "42".
                        String id = jobid.substring(jobid.indexOf(JOBTYPE_AND_ID_SEPERATOR) + 1);
                        addJobListener(jobid, id, JOBTYPE.PAGE_INDEX);
                    }

                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * Adds a listener only when jobId has none, so repeated getJobID calls keep the first one.
     * Types other than PUBLICATION_DOWNLOAD, PAGE_INDEX and RESOURCE_DOWNLOAD add nothing.
     */
    public static void addJobListener(@NonNull String jobId, @NonNull String id, @NonNull JOBTYPE jobtype) {
        synchronized (downloadListener) {
            if (!downloadListener.containsKey(jobId)) {
                if (jobtype == JOBTYPE.PUBLICATION_DOWNLOAD) {
                    downloadListener.put(jobId, new PublicationPageDownloadListener(id));
                } else if (jobtype == JOBTYPE.PAGE_INDEX) {
                    downloadListener.put(jobId, new PublicationPageIndexListener(id));
                } else if (jobtype == JOBTYPE.RESOURCE_DOWNLOAD) {
                    downloadListener.put(jobId, new ResourceDownloadListener(id));
                }
            }
        }
    }

    /**
     * Calls stopListening before dropping the entry, so the listener is told to stop before it is
     * forgotten; an unknown id is ignored.
     */
    public static void removeJobListener(@NonNull String jobid) {
        synchronized (downloadListener) {

            if (downloadListener.containsKey(jobid)) {
                downloadListener.get(jobid).stopListening();
                downloadListener.remove(jobid);
            }

        }
    }

}
