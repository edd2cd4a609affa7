/*
 * A persistent job that needs the network to download a resource and passes each job-queue
 * callback to a BaseDownloadResourceAdapter built around a download request. It is Parcelable so
 * the queue can store it: writeToParcel writes the priority and then the request, and the Parcel
 * constructor reads them back in the same order to rebuild the adapter.
 */
package com.ec.rpc.core.jobs;

import android.os.Parcel;
import android.os.Parcelable;

import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.net.RPCDownloadManager;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

public class PersistDownloadResourceJob extends Job implements  Parcelable {

    int PRIORITY = 1;
    static final String TAG = "PersistDownloadResourceJob : ";
    BaseDownloadResourceAdapter baseDownloadResourceAdapter;

    /**
     * Must read in the same order as writeToParcel, the priority int first and then the request.
     */
    PersistDownloadResourceJob(Parcel in) {
        super(new Params(in.readInt()).requireNetwork().persist());
        // The priority is taken from the restored job params rather than stored separately.
        PRIORITY = getPriority();
        RPCDownloadManager.Request request = in.readParcelable(getClass().getClassLoader());
        Logger.log(TAG + " creating new request from sql db " +request);
        baseDownloadResourceAdapter = new BaseDownloadResourceAdapter(request);
    }

    public PersistDownloadResourceJob(RPCDownloadManager.Request request) {
        // The priority is the ordinal of the request's priority enum, so reordering that enum
        // changes the priority of new jobs.
        super(new Params(request.getPriority().ordinal()).requireNetwork().persist());
        baseDownloadResourceAdapter = new BaseDownloadResourceAdapter(request);
        PRIORITY = request.getPriority().ordinal();
    }

    @Override
    public void onAdded() {
        baseDownloadResourceAdapter.onAdded();
    }

    @Override
    public void onRun() throws Throwable {

        baseDownloadResourceAdapter.onRun();
    }

    @Override
    protected void onCancel() {
        baseDownloadResourceAdapter.onCancel();
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // The adapter's boolean answer becomes RETRY or CANCEL, so the retry policy lives entirely
        // in the adapter.
        return baseDownloadResourceAdapter.shouldReRunOnThrowable(throwable) ?
                RetryConstraint.RETRY : RetryConstraint.CANCEL;
    }

    @Override
    protected int getRetryLimit() {
        return baseDownloadResourceAdapter.getRetryLimit();
    }


    public static final Parcelable.Creator<PersistDownloadResourceJob> CREATOR
            = new Parcelable.Creator<PersistDownloadResourceJob>() {
        public PersistDownloadResourceJob createFromParcel(Parcel in) {
            return new PersistDownloadResourceJob(in);
        }

        public PersistDownloadResourceJob[] newArray(int size) {
            return new PersistDownloadResourceJob[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Logger.log(TAG + "Inside writeToParcel " + baseDownloadResourceAdapter.getRequest());
        parcel.writeInt(PRIORITY);
        // The request is written as a Parcelable so the Parcel constructor can read it back with
        // readParcelable.
        parcel.writeParcelable(baseDownloadResourceAdapter.getRequest(), 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
