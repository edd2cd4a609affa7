/*
 * Persistable, network-requiring job that wraps one download request and passes every lifecycle
 * call to a BaseDownloadResourceAdapter. Its priority is the ordinal of the request's priority
 * enum. writeToParcel stores the priority and then the request, and the Parcel constructor
 * (reached through CREATOR) reads them back in that order to rebuild the adapter. The adapter's
 * yes/no retry answer becomes RETRY or CANCEL.
 */
package com.ec.zizera.internal.jobs;

import android.os.Parcel;
import android.os.Parcelable;

import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.ZizeraDownloadManager;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

public class DownloadResourceJob extends Job implements Parcelable
{
	private final static String TAG = "DownloadResourceJob :";
	public static final Parcelable.Creator<DownloadResourceJob> CREATOR = new Parcelable.Creator<DownloadResourceJob>() {
		public DownloadResourceJob createFromParcel(Parcel in) {
			return new DownloadResourceJob(in);
		}

		public DownloadResourceJob[] newArray(int size) {
			return new DownloadResourceJob[size];
		}
	};
	/**
	 * Kept so writeToParcel can store the priority; must equal the value given to Params.
	 */
	int PRIORITY = 1;
	BaseDownloadResourceAdapter baseDownloadResourceAdapter;

	DownloadResourceJob(Parcel in)
	{
		// The priority int is read first, matching the first value written in writeToParcel.
		super(new Params(in.readInt()).requireNetwork());
		PRIORITY = getPriority();
		ZizeraDownloadManager.Request request = in.readParcelable(getClass().getClassLoader());
		Logger.log(TAG + " creating new request from sql db " + request);
		baseDownloadResourceAdapter = new BaseDownloadResourceAdapter(request);
	}

	public DownloadResourceJob(ZizeraDownloadManager.Request request)
	{
		// The priority is the enum position, so the first constant of the priority enum gives 0.
		super(new Params(request.getPriority().ordinal()).requireNetwork());

		baseDownloadResourceAdapter = new BaseDownloadResourceAdapter(request);
		this.PRIORITY = request.getPriority().ordinal();
	}

	@Override
	public void onAdded()
	{
		// Called when the job is added in queue.
		// Will add status and dispatch it
		baseDownloadResourceAdapter.onAdded();
	}

	@Override
	public void onRun() throws Throwable
	{
		baseDownloadResourceAdapter.onRun();
	}

	@Override
	protected void onCancel()
	{
		baseDownloadResourceAdapter.onCancel();
	}

	@Override
	protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount)
	{
		// Converts the adapter's boolean into the framework's RETRY or CANCEL.
		return baseDownloadResourceAdapter.shouldReRunOnThrowable(throwable) ? RetryConstraint.RETRY : RetryConstraint.CANCEL;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i)
	{
		Logger.log(TAG + "Inside writeToParcel " + baseDownloadResourceAdapter.getRequest());
		parcel.writeInt(PRIORITY);
		// Written after the priority int, in the order the Parcel constructor reads them.
		parcel.writeParcelable(baseDownloadResourceAdapter.getRequest(), 0);
	}
}
