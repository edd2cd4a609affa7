/*
 * Wraps one RPCDownloadManager.Request in a job that needs network. Each lifecycle call is passed
 * to BaseDownloadResourceAdapter, and the adapter's boolean retry answer is turned into RETRY or
 * CANCEL. The job priority is the ordinal of the request's priority value. Parcelable support
 * stores the priority and the request, and restoring builds a new adapter from the restored
 * request.
 */
package com.ec.rpc.core.jobs;

import android.os.Parcel;
import android.os.Parcelable;

import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.net.RPCDownloadManager;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

public class DownloadResourceJob extends Job implements Parcelable {
    private static final String TAG = "DownloadResourceJob :";

    BaseDownloadResourceAdapter baseDownloadResourceAdapter;
    /**
     * Holds the priority that is written to the parcel. Both constructors replace the initial 1.
     */
    int PRIORITY = 1 ;

    public DownloadResourceJob(RPCDownloadManager.Request request) {
        // The ordinal follows the declaration order of the priority enum, so reordering its
        // constants changes the job priority.
        super(new Params(request.getPriority().ordinal()).requireNetwork());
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
         return baseDownloadResourceAdapter.shouldReRunOnThrowable(throwable)?RetryConstraint.RETRY:RetryConstraint.CANCEL;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Logger.log(TAG + "Inside writeToParcel " + baseDownloadResourceAdapter.getRequest());
        parcel.writeInt(PRIORITY);
        // Only the priority and the request are stored, so on restore the adapter is rebuilt fresh
        // from the request.
        parcel.writeParcelable(baseDownloadResourceAdapter.getRequest(),0);
    }

    DownloadResourceJob(Parcel parcel) {
        super(new Params(parcel.readInt()).requireNetwork());
        // Read back through getPriority, which returns the value just passed to Params, so
        // PRIORITY matches what was written.
        PRIORITY = getPriority();
        RPCDownloadManager.Request request = parcel.readParcelable(getClass().getClassLoader()) ;
        Logger.log(TAG + "creating new request from sql db "+request);
        baseDownloadResourceAdapter = new BaseDownloadResourceAdapter(request);
    }

    public static final Creator<DownloadResourceJob> CREATOR = new Creator<DownloadResourceJob>() {
        @Override
        public DownloadResourceJob createFromParcel(Parcel parcel) {
            return new DownloadResourceJob(parcel);
        }

        @Override
        public DownloadResourceJob[] newArray(int size) {
            return new DownloadResourceJob[size];
        }
    };
}
