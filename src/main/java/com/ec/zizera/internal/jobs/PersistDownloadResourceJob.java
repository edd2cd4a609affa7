/*
 * Persistent, network-requiring job that wraps a download request and hands each lifecycle call to
 * a BaseDownloadResourceAdapter built from it. The request's priority ordinal becomes the job
 * priority. For storage it writes the priority and then the request into a Parcel. The Parcel
 * constructor reads them back in that order to rebuild the adapter.
 */
package com.ec.zizera.internal.jobs;

import android.os.Parcel;
import android.os.Parcelable;

import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.ZizeraDownloadManager;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

public class PersistDownloadResourceJob extends Job implements Parcelable {
    BaseDownloadResourceAdapter baseDownloadResourceAdapter;
    /**
     * Kept equal to the Params priority so writeToParcel can store it.
     */
    int PRIORITY = 1;
    static final String TAG = "PersistDownloadResourceJob : ";

    public PersistDownloadResourceJob(ZizeraDownloadManager.Request request) {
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
        // Maps the adapter's yes/no answer onto the queue's retry decision; the run counts are not
        // consulted.
        return baseDownloadResourceAdapter.shouldReRunOnThrowable(throwable) ? RetryConstraint.RETRY : RetryConstraint.CANCEL;
    }

    @Override
    protected int getRetryLimit() {
        return baseDownloadResourceAdapter.getRetryLimit();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Logger.log(TAG + "Inside writeToParcel " + baseDownloadResourceAdapter.getRequest());
        // Order matters: the Parcel constructor reads this int first and the request second.
        parcel.writeInt(PRIORITY);
        parcel.writeParcelable(baseDownloadResourceAdapter.getRequest(), 0);
    }

    public static final Creator<PersistDownloadResourceJob> CREATOR = new Creator<PersistDownloadResourceJob>() {
        @Override
        public PersistDownloadResourceJob createFromParcel(Parcel in) {
            return new PersistDownloadResourceJob(in);
        }

        @Override
        public PersistDownloadResourceJob[] newArray(int size) {
            return new PersistDownloadResourceJob[size];
        }
    };

    PersistDownloadResourceJob(Parcel in) {
        super(new Params(in.readInt()).requireNetwork().persist());
        // Read back from the Params just built, which took the first int from the parcel.
        PRIORITY = getPriority();
        // Uses this class's loader so the request class can be resolved when unparcelling.
        ZizeraDownloadManager.Request request = in.readParcelable(getClass().getClassLoader());
        Logger.log(TAG + " creating new request from sql db " + request);
        baseDownloadResourceAdapter = new BaseDownloadResourceAdapter(request);
    }
}
