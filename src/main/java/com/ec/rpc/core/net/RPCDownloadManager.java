package com.ec.rpc.core.net;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.ec.rpc.app.Application;
import com.ec.rpc.controller.App;
import com.ec.rpc.core.jobs.DownloadResourceJob;
import com.ec.rpc.core.jobs.PersistDownloadResourceJob;
import com.ec.rpc.core.jobs.RPCJobManager;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.download.DownloadState;
import com.ec.rpc.event.AssetDownloadEvent;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.JobManager;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class is used for the following core functionalities.
 *
 * <ol>
 * <li> main job manager for download needs</li>
 * <li> To support main and other download jobs</li>
 * </ol>
 *
 *
 *
 */
public final class RPCDownloadManager {

    // *************************************
    // @VARIABLES
    // *************************************
    private final static AtomicInteger sequenceNumberGenerator = new AtomicInteger();
    /**
     * Created lazily by getDownloadManager. Creating it asks DownloadService to start.
     */
    private static RPCDownloadManager mDownloadManager = null;
    final String TAG = "DownloadManager : ";


    /**
     * Priority at time of download
     *
     */
    public enum Priority {
        /**
         * Ordinals are written to parcels and used in compareTo. Reordering these constants
         * changes the sort order and how parceled requests are read back.
         */
        HIGH, MEDIUM, LOW
    }


    // *************************************
    // @Defined Classes
    // *************************************

    /**
     * To represent download representation
     */
    public static class Request implements Comparable<Request>, Parcelable {


        private HashMap<String, String> queryParams;
        private String source;
        private Priority priority = Priority.MEDIUM;
        /**
         * Taken from a shared counter at construction, so it records creation order. A request
         * rebuilt from a parcel keeps the original number instead of drawing a new one.
         */
        private int sequenceNumber;
        private String destination;
        private int retryCount = 0;
        private AssetDownloadEvent eventToDispatch;
        private boolean canUseCache = true;
        private boolean persist = false;
        private boolean canForceDownload = false;

        /**
         * Reads fields in exactly the order writeToParcel writes them. A field added on one side
         * must be added on the other at the same position.
         */
        private Request(Parcel parcel) {
        	source = parcel.readString();
        	priority = Priority.values()[parcel.readInt()];
        	sequenceNumber = parcel.readInt();
        	destination = parcel.readString();
        	retryCount = parcel.readInt();
        	eventToDispatch = parcel.readParcelable(getClass().getClassLoader());
        	queryParams = (HashMap<String, String>)parcel.readSerializable();
        	// Two flags, canUseCache then persist, in the same order writeToParcel puts them.
        	boolean[] options = new boolean[2];
        	parcel.readBooleanArray(options);
        	canUseCache = options[0];
        	persist = options[1];
        }

        /**
         * Create a <b> download </b> request to fetch the form <i> Source and Destination </i>
         * @param source where to download from server
         * @param destination at device local storage
         */
        public Request(String source, String destination) {
            this.source = source;
            // incrementAndGet makes the first request 1 and keeps numbers unique across threads.
            this.sequenceNumber = sequenceNumberGenerator.incrementAndGet();
            this.destination = destination;
        }

        /**
         * Create a download wrapper which is wrapping download right
         *
         * @param source
         * @param params
         * @param destination
         */
        public Request(String source, HashMap<String, String> params, String destination) {
            this.source = source;
            this.sequenceNumber = sequenceNumberGenerator.incrementAndGet();
            this.destination = destination;
            this.queryParams = params;
        }


        /**
         * Using for query the each request on queue.
         */
        @Override
        public int compareTo(final Request other) {
            final Priority left = this.priority;
            final Priority right = other.priority;

            // With equal priority, the earlier sequence number comes first: 3 against 7 gives -4.
            // Otherwise ordinals decide: this HIGH (0) against other LOW (2) gives -2, so HIGH sorts
            // before LOW in ascending order.
            return left == right ? this.sequenceNumber - other.sequenceNumber : left.ordinal() - right.ordinal();
        }


        /**
         * for notification purpose unique differentiation of request
         *
         * @param o
         * @return
         */
        @Override
        public boolean equals(Object o) {
            // Two requests are equal when their sources are equal. Destination, priority and
            // parameters are ignored.
            if (!(o instanceof Request)) {
                return false;
            }
            Request request = (Request) o;
            return source == null ? request.getSource() == null : source.equals(request.getSource());
        }

        @Override
        public int hashCode() {
            return source == null ? 0 : source.hashCode();
        }

        /**
         * Getter for Source
         */
        public String getSource() {
            return source;
        }

        /**
         * Gettter for event to dispatch
         *
         */
        public AssetDownloadEvent getEventToDispatch() {
            return eventToDispatch;
        }

        /**
         * Getter for destination.
         * @return
         */
        public String getDestination() {
            return destination;
        }

        /**
         * To set custom priority in additionally
         * @param priority
         */
        public void setPriority(Priority priority) {
            this.priority = priority;
        }

        /**
         * Getter for priority
         * @return
         */
        public Priority getPriority() {
            return priority;
        }

        /**
         * To set event while download it will dispatched based on the status.
         * @param eventToDispatch
         */
        public void setEventToDispatch(AssetDownloadEvent eventToDispatch) {
            this.eventToDispatch = eventToDispatch;
        }

        /**
         * To set cache mode
         * @param canUseCache  true for add cache mode otherwise false
         */
        public void setCanUseCache(boolean canUseCache) {
            this.canUseCache = canUseCache;
        }


        public void setPersist(boolean canPersist) {
            this.persist = canPersist;
        }


        public boolean isCanUseCache() {
            return canUseCache;
        }


        public boolean isPersist() {
            return persist;
        }

        public HashMap<String, String> getQueryParams() {
            return queryParams;
        }


        public void setForceDownload(boolean canForce) {
            this.canForceDownload = canForce;
        }

        public boolean isForce() {
            return canForceDownload;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flag) {
            parcel.writeString(source);
            // Priority is written as its ordinal; see the Priority enum.
            parcel.writeInt(priority.ordinal());
            parcel.writeInt(sequenceNumber);
            parcel.writeString(destination);
            parcel.writeInt(retryCount);
            // A null event or null query map is written as null and read back as null.
            parcel.writeParcelable(eventToDispatch, 0);
            parcel.writeSerializable(queryParams);
            parcel.writeBooleanArray(new boolean[]{canUseCache,persist});
        }

        public static final Parcelable.Creator<Request> CREATOR = new Parcelable.Creator<Request>() {

			@Override
			public Request createFromParcel(Parcel parcel) {
				return new Request(parcel);
			}

			@Override
			public Request[] newArray(int size) {
				return new Request[size];
			}
        	
        };

    }

    // *************************************
    // @Constructors
    // *************************************
    private RPCDownloadManager() {
        // DownloadService is asked to start as soon as the manager exists, before any job is
        // added.
        Intent intent = new Intent(Application.getContext(), DownloadService.class);
        Application.getContext().startService(intent);
    }


    // *************************************
    // @Implementation
    // *************************************

    /**
     * To create singleton object for the basic instance log.
     *
     * @return
     */
    public static RPCDownloadManager getDownloadManager() {
        // Creation happens under the class lock, so concurrent first calls build a single instance
        // and start the service once.
        synchronized (RPCDownloadManager.class) {
            if (mDownloadManager == null) {
                mDownloadManager = new RPCDownloadManager();
            }
        }
        return mDownloadManager;
    }

    /**
     * Most important method for add download request; requests are
     * blocked while the app is in offline mode.
     *
     * @param request (http://www.example.com/web/image.jpg:/sdcard/DCIM/exported_image.jpg);
     */
    public void addToQueue(Request request) {
        // In offline mode the request is dropped with only a log line. No event is sent, unlike
        // the overload that takes an ID.
        if (App.isOfflineMode()) {
            Logger.log("BLOCK_ Queue download manager is blocked");
        } else {
            Logger.log("DownloadManager : Request adding to service ::" + request);
            Logger.log("DownloadManager : Request added to service ::" + request.getSource());
            // Persisted requests are wrapped in PersistDownloadResourceJob, others in
            // DownloadResourceJob. Both go to the default job manager.
            if (request.isPersist()) {
            	addJob(new PersistDownloadResourceJob(request));
            } else {
            	addJob(new DownloadResourceJob(request));
            }
        }

    }

    /**
     * To add download requested based on the ID
     *
     * @param request
     * @param ID
     */
    public void addToQueue(Request request, String ID) {
        // In offline mode the request's event, if any, is dispatched as FAILED with error code
        // 9999. Listeners learn that the download will not run.
        if (App.isOfflineMode()) {
            Logger.log("BLOCK_ Queue download manager is blocked");
            if (request.getEventToDispatch() != null) {
                request.getEventToDispatch().setStatus(DownloadState.FAILED);
                request.getEventToDispatch().setErrorCode(9999);
                AppEventDispatcher.notify(request.getEventToDispatch());
            }
        } else {
            if (request.isPersist()) {
            	addJob(ID, new PersistDownloadResourceJob(request));
            } else {
            	addJob(ID, new DownloadResourceJob(request));
            }
        }
    }

    /**
     * To add network based job to the job manager of the given id.
     *
     * @param job
     */
    public void addJob(String jobId, Job job) {
        // Offline mode is checked again here because addJob is public and can be called directly.
        if (App.isOfflineMode()) {
            Logger.log("BLOCK_ Queue download manager is blocked");
        } else {
            Intent intent = new Intent(Application.getContext(), DownloadService.class);
            intent.putExtra("job", job);
            // DownloadService sends the job to the job manager registered under this id.
            intent.putExtra("job_id", jobId);
            Application.getContext().startService(intent);
        }
    }

    /**
     * To add network based job
     *
     * @param job
     */
    public void addJob(Job job) {
        Logger.log("Adding job.." + job);
        if (App.isOfflineMode()) {
            Logger.log("BLOCK_ Queue download manager is blocked");
        } else {
            Intent intent = new Intent(Application.getContext(), DownloadService.class);
            intent.putExtra("job", job);
            Application.getContext().startService(intent);
        }
    }

    /**
     * Pause download based on downloadID  here
     *
     * @param ID
     */
    public void pause(String ID) {
        // An id with no job manager is ignored.
        JobManager mgr = RPCJobManager.getJobManager(ID);
        if (mgr != null) {
            mgr.stop();
        }
    }

    /**
     * To resume download here based on downloadID.
     *
     * @param ID
     *            this parameter will be pass based on downloads is class type
     */
    public void resume(String ID) {
        JobManager mgr = RPCJobManager.getJobManager(ID);
        if (mgr != null) {
            mgr.start();
        }
    }

    /**
     * To pause the downloads of the default job manager
     */
    public void pause() {
        JobManager mgr = RPCJobManager.getDefaultJobManager();
        if (mgr != null) {
            mgr.stop();
        }
    }

    /**
     * To resume the downloads of the default job manager
     */
    public void resume() {
        JobManager mgr = RPCJobManager.getDefaultJobManager();
        if (mgr != null) {
            mgr.start();
        }
    }

    /**
     * To pause all downloads here.
     */
    public void pauseAll() {
        // Only ids that RPCJobManager reports as currently running are paused. Managers under
        // other ids are left as they are.
        Set<String> ids = RPCJobManager.getCurrentRunningIds();
        for (String id : ids) {
            pause(id);
        }
    }

    /**
     * To resume all are paused downloads.
     */
    public void resumeAll() {
        Set<String> ids = RPCJobManager.getCurrentRunningIds();
        for (String id : ids) {
            resume(id);
        }
    }

    /**
     * To cancel the downloading of the job here.
     * @param ID
     * download id or pub. id, csp id will be valid on Download class type.
     */
    public void cancel(String ID) {
        // Cancels without removing the manager; cancelAndremove removes it.
        RPCJobManager.cancelJobManager(ID);
    }
    
    
    /**
     * To cancel and remove  the download.
     * @param ID
     */
    public void cancelAndremove(String ID) {
        RPCJobManager.removeJobManager(ID);
    }
    

    /**
     * To cancel all downloads of the currently running ids.
     */
    public void cancelAll() {
        Set<String> ids = RPCJobManager.getCurrentRunningIds();
        for (String id : ids) {
            cancel(id);
        }
    }
    
    
    /**
     * To cancel and remove all the downloads here.
     */
    public void cancelAndRemoveAll() {
        Set<String> ids = RPCJobManager.getCurrentRunningIds();
        for (String id : ids) {
        	cancelAndremove(id);
        }
    }

}
