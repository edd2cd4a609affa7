/*
 * Queues file downloads by wrapping each Request in a job and handing it to DownloadService inside
 * an Intent. It also pauses, resumes or cancels running downloads through the JobManager instances
 * that ZizeraJobManager keys by ID. Callers get the single instance from getDownloadManager, build
 * a Request with a source and destination, then call addToQueue, where the persist flag picks
 * PersistDownloadResourceJob or DownloadResourceJob. Every queueing method checks
 * AppManager.isOfflineMode first and drops the work while offline. Requests take a process-wide
 * sequence number from a shared AtomicInteger and are Parcelable so they can travel to the
 * service.
 */
package com.ec.zizera.internal.net;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.AppManager;
import com.ec.zizera.internal.download.DownloadState;
import com.ec.zizera.internal.event.AssetDownloadEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.jobs.DownloadResourceJob;
import com.ec.zizera.internal.jobs.PersistDownloadResourceJob;
import com.ec.zizera.internal.jobs.ZizeraJobManager;
import com.ec.zizera.internal.log.Logger;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.JobManager;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *
 * To manage files download service, request definition
 * com.ec.zizera.internal.net.ZizeraDownloadManager.java
 */
public final class ZizeraDownloadManager {
    /**
     * Created lazily by getDownloadManager; the class lock guards only the creation, and the field
     * is read outside the lock on return.
     */
    private static ZizeraDownloadManager mDownloadManager;
    final String TAG;

    /**
     * Starting DownloadService here, with no job extra, brings the service up once when the
     * singleton is first built, before any job is sent.
     */
    private ZizeraDownloadManager() {
        TAG = "DownloadManager : ";
        Intent mIntent = new Intent(ZizeraApplication.getContext(), DownloadService
                .class);
        ZizeraApplication.getContext().startService(mIntent);
    }

    /**
     * The first call builds the manager and so starts the service; later calls return the same
     * instance.
     */
    public static ZizeraDownloadManager getDownloadManager() {
        synchronized (ZizeraDownloadManager.class) {
            if (mDownloadManager == null) {
                mDownloadManager = new ZizeraDownloadManager();
            }
        }
        return mDownloadManager;
    }
    /**
     * The constant order is part of the parcel format and of compareTo: writeToParcel stores the
     * ordinal and the parcel constructor indexes values() with it, so reordering or inserting
     * constants changes the meaning of parcelled requests, and an ordinal outside 0 to 2 fails
     * with an array index exception.
     */
    public enum Priority {
        HIGH, MEDIUM, LOW
    }



    /*
     * Request object to be passed while creating new request
     */
    public static class Request implements Comparable<Request>,Parcelable {

        /**
         * Android rebuilds requests through this creator, which hands the parcel to the private
         * parcel constructor.
         */
        public static final Parcelable.Creator<Request> CREATOR = new Creator<Request>() {
            @Override
            public Request createFromParcel(Parcel in) {
                return new Request(in);
            }

            @Override
            public Request[] newArray(int size) {
                return new Request[size];
            }
        };

        private int retryCount;
        private HashMap<String,String> queryParams;
        /**
         * Defaults to true in both public constructors and is carried across parcels.
         */
        private boolean canUseCache;
        private boolean persist;
        /**
         * Not written to the parcel, so a request rebuilt from one reports isForce() as false.
         */
        private boolean canForceDownload;
        private String source;

        /**
         * May be null; when it is set and the ID overload of addToQueue runs in offline mode, this
         * event is marked failed and dispatched.
         */
        private AssetDownloadEvent eventToDispatch;

        public String getSource() {
            return source;
        }

        public AssetDownloadEvent getEventToDispatch() {
            return eventToDispatch;
        }

        public void setEventToDispatch(AssetDownloadEvent event) {
            this.eventToDispatch = event;
        }

        public String getDestination() {
            return destination;
        }

        private String destination;
        private Priority priority = Priority.MEDIUM;
        /**
         * Taken from the shared generator at construction, so it orders requests by creation
         * within the process and breaks ties in compareTo; parceling keeps it, so a rebuilt
         * request keeps its place.
         */
        private int sequenceNumber;

        public Priority getPriority() {
            return priority;
        }

        public void setPriority(Priority priority) {
            this.priority = priority;
        }

        public boolean isCanUseCache() {
            return canUseCache;
        }

        public void setCanUseCache(boolean canUseCache) {
            this.canUseCache = canUseCache;
        }

        /**
         * Defaults are cache allowed, not persisted, no forced download, zero retries, MEDIUM
         * priority and null query parameters; each construction uses one number from the
         * generator, and the first request gets 1.
         */
        public Request(String source, String destination) {
            retryCount=0;
            canUseCache=true;
            persist=false;
            canForceDownload =false;
            this.source = source;
            this.sequenceNumber = ZizeraDownloadManager.sequenceNumberGenerator.incrementAndGet();
            this.destination=destination;
        }
        /**
         * Same defaults as the two-argument constructor; the map reference is stored as given and
         * is later written to parcels by serialization.
         */
        public Request(String source, HashMap< String, String > queryParams, String destination) {
            retryCount=0;
            canUseCache=true;
            persist=false;
            canForceDownload =false;
            this.source = source;
            this.sequenceNumber = ZizeraDownloadManager.sequenceNumberGenerator.incrementAndGet();
            this.destination=destination;
            this.queryParams=queryParams;
        }

        /**
         * Equal priorities order by sequence number, so request 3 against request 5 gives -2.
         * Otherwise the result is right.ordinal() minus left.ordinal(): a HIGH request (0)
         * compared with a LOW one (2) returns 2, so in natural ascending order the LOW request
         * sorts before the HIGH one.
         */
        @Override
        public int compareTo(Request other) {
            Priority left = this.priority;
            Priority right = other.priority;

            return left == right ?
                    this.sequenceNumber - other.sequenceNumber :
                    right.ordinal() - left.ordinal();
        }

        /**
         * Two requests are equal when their sources match, whatever their destination, priority or
         * parameters, and two null sources count as equal; hashCode follows the same rule.
         * compareTo can still return non-zero for two equal requests.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Request)) {
                return false;
            }
            Request req = (Request)o;
            return source == null ? req.getSource() == null : source.equals(req.getSource());
        }

        @Override
        public int hashCode() {
            return source == null ? 0 : source.hashCode();
        }

        public boolean isPersist() {
            return persist;
        }

        public void setPersist(boolean persist) {
            this.persist = persist;
        }

        public HashMap<String,String> getQueryParams(){
            return this.queryParams;
        }

        public void setForceDownload(boolean forceDownload) {
            canForceDownload = forceDownload;
        }

        public boolean isForce() {
            return canForceDownload;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order here must match the reads in the parcel constructor exactly; the two
         * remaining flags travel together as one boolean array.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(source);
            parcel.writeInt(priority.ordinal());
            parcel.writeInt(sequenceNumber);
            parcel.writeString(destination);
            parcel.writeInt(retryCount);
            parcel.writeParcelable(eventToDispatch,0);
            parcel.writeSerializable(queryParams);
            boolean[] b= {canUseCache,persist};
            parcel.writeBooleanArray(b);
        }

        /**
         * Reads fields in the order writeToParcel wrote them; the array given to readBooleanArray
         * must have the same two slots that were written.
         */
        private Request(Parcel in){
            source = in.readString();
            priority = Priority.values()[in.readInt()];
            sequenceNumber = in.readInt();
            destination = in.readString();
            retryCount =  in.readInt();
            eventToDispatch = in.readParcelable(getClass().getClassLoader());
            queryParams = (HashMap<String,String>)in.readSerializable();
            boolean[] b = new boolean[2];
            in.readBooleanArray(b);
            canUseCache=b[0];
            persist=b[1];
        }

    }

    /**
     * Shared by all requests in the process; incrementAndGet keeps numbers unique even when
     * requests are built on several threads.
     */
    private final static AtomicInteger sequenceNumberGenerator = new AtomicInteger();




    /**
     *  Add request to download queue
     *
     * @param request to be handled by download service
     */
    public void addToQueue(Request request){
        // While offline the request is dropped with only a log line; unlike the ID overload, no
        // failure event is sent.
        if(AppManager.isOfflineMode()){
            Logger.log("BLOCK_ Queue download manager is blocked");
        }else {
            Logger.log("DownloadManager : Request adding to service ::" + request);
            Logger.log("DownloadManager : Request added to service ::" + request.getSource());
            // The persist flag alone picks the job type; both kinds go through addJob, which
            // checks offline mode again.
            if (request.isPersist()) {
                addJob(new PersistDownloadResourceJob(request));
            } else {
                addJob(new DownloadResourceJob(request));
            }
        }
    }

    public void addToQueue(Request request,String ID){
        if(AppManager.isOfflineMode()){
            Logger.log("BLOCK_ Queue download manager is blocked");
            // While offline, a request that carries an event is reported through
            // AppEventDispatcher with status FAILED and error code 9999, so listeners are not left
            // waiting; a request without an event is dropped silently.
            if(request.getEventToDispatch()!=null){
                request.getEventToDispatch()
                        .setStatus(DownloadState.FAILED);
                request.getEventToDispatch().setErrorCode(9999);
                AppEventDispatcher.notify(request.getEventToDispatch());
            }
        }else {
            if (request.isPersist()) {
                addJob(ID,new PersistDownloadResourceJob(request));
            } else {
                addJob(ID,new DownloadResourceJob(request));
            }
        }
    }

    /**
     * Sends the job to DownloadService under the extras job and job_id; each call is a separate
     * startService, so the service receives one job per start.
     */
    public void addJob(String ID,Job job) {
        if(AppManager.isOfflineMode()){
            Logger.log("BLOCK_ Queue download manager is blocked");
        }else {
            Intent mIntent = new Intent(ZizeraApplication.getContext(), DownloadService.class);
            mIntent.putExtra("job", job);
            mIntent.putExtra("job_id", ID);
            ZizeraApplication.getContext().startService(mIntent);
        }
    }

    /**
     * Same as the overload above, but the Intent carries no job_id extra.
     */
    public void addJob(Job job){
        Logger.log("Adding job.."+job);
        if(AppManager.isOfflineMode()){
            Logger.log("BLOCK_ Queue download manager is blocked");
        }else {
            Intent mIntent = new Intent(ZizeraApplication.getContext(), DownloadService.class);
            mIntent.putExtra("job", job);
            ZizeraApplication.getContext().startService(mIntent);
        }
    }

    /*
     * Pause download by job id
     */
    public void pause(String ID){
        // A null lookup means no JobManager is registered for this ID, and the call does nothing.
        JobManager jobManager = ZizeraJobManager.getJobManager(ID);
        if(jobManager!=null){jobManager.stop();}
    }

    /*
     * Resume download by job id
     */
    public void resume(String ID){
        JobManager jobManager = ZizeraJobManager.getJobManager(ID);
        if(jobManager!=null){jobManager.start();}
    }

    /*
     * Pause default download job
     */
    public void pause(){
        // Does nothing when no default JobManager exists.
        JobManager jobManager = ZizeraJobManager.getDefaultJobManager();
        if(jobManager!=null){jobManager.stop();}
    }

    /*
     * Resume default download job
     */
    public void resume(){
        JobManager jobManager = ZizeraJobManager.getDefaultJobManager();
        if(jobManager!=null){jobManager.start();}
    }

    /*
     * Pause all the jobs
     */
    public void pauseAll(){
        // Each ID is paused through pause(String), so an ID whose manager can no longer be found
        // is skipped.
        Set<String> jobIds = ZizeraJobManager.getCurrentRunningIds();
        for(String id :jobIds){
            pause(id);
        }
    }
    /*
     * Resume all the jobs
     */
    public void resumeAll(){
        Set<String> jobIds = ZizeraJobManager.getCurrentRunningIds();
        for(String id :jobIds){
            resume(id);
        }
    }
    /*
     * cancel job based on job id
     */
    public void cancel(String ID){
        ZizeraJobManager.cancelJobManager(ID);
    }
    /*
     * cancel and remove job by job id
     */
    public void cancelAndremove(String ID){
        ZizeraJobManager.removeJobManager(ID);
    }
    /*
     * cancel all currently running jobs
     */
    public void cancelAll(){
        Set<String> jobIds = ZizeraJobManager.getCurrentRunningIds();
        for(String id :jobIds){
            cancel(id);
        }
    }
    /*
     * cancel and remove all currently running jobs
     */
    public void cancelAndRemoveAll(){
        Set<String> jobIds = ZizeraJobManager.getCurrentRunningIds();
        for(String id :jobIds){
            cancelAndremove(id);
        }
    }

}
