/*
 * A persisted background job that turns a JSON array of item names into one download request per
 * name and queues each with ZizeraDownloadManager. For each name, onRun builds the URL by
 * appending the name to baseUrl, gets the save path from Settings.getAssetPath, and attaches an
 * AssetDownloadEvent keyed by ID. writeToParcel stores resourceSet, ID and baseUrl, and the Parcel
 * constructor (reached through CREATOR) reads them back in that same order. Any throwable cancels
 * the job instead of retrying it.
 */
package com.ec.zizera.internal.jobs;

import android.os.Parcel;
import android.os.Parcelable;

import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.event.AssetDownloadEvent;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.ZizeraDownloadManager;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class AddToDownloadQueueJob extends Job implements Parcelable
{
	static final String TAG = "AddToDownloadQueueJob : ";
	/**
	 * URLs queued by this instance, used only to log whether a URL repeats; it is not written to
	 * the parcel, so a restored job starts with an empty set.
	 */
	Set<String> urls = new HashSet<>();

	public static final Parcelable.Creator<AddToDownloadQueueJob> CREATOR = new Parcelable.Creator<AddToDownloadQueueJob>() {
		public AddToDownloadQueueJob createFromParcel(Parcel in) {
			return new AddToDownloadQueueJob(in);
		}

		public AddToDownloadQueueJob[] newArray(int size) {
			return new AddToDownloadQueueJob[size];
		}
	};
	JSONArray resourceSet;
	String ID;
	String baseUrl;
	int startIndex = 0;

	AddToDownloadQueueJob(Parcel in)
	{
		super(new Params(1).persist());
		Logger.log("AddToDownloadQueueJob : Reading from sql db");
		try {
			// Reads must follow the write order in writeToParcel: the resourceSet JSON text, then
			// ID, then baseUrl.
			resourceSet = new JSONArray(in.readString());
		} catch (JSONException e) {
		}
		ID = in.readString();
		baseUrl = in.readString();
	}

	public AddToDownloadQueueJob(String id, String baseUrl, JSONArray resourceSet)
	{
		super(new Params(1).persist());

		this.resourceSet = resourceSet;
		this.ID = id;
		this.baseUrl = baseUrl;
	}

	@Override
	public void onAdded()
	{
		Logger.log(TAG + " Inside onAdded");
	}

	@Override
	public void onRun() throws Throwable
	{
		Logger.log(TAG + " Inside onRun");
		// startIndex is never changed in this class, so every run walks the whole array from index
		// 0.
		for(int i = startIndex; i < resourceSet.length(); i++) {
			String itemName = resourceSet.getString(i);
			String pathToSave = Settings.getAssetPath(ID, itemName);
			// Plain concatenation with no separator added, so baseUrl "assets/" and item
			// "logo.png" give "assets/logo.png"; baseUrl must carry its own trailing slash.
			String url = baseUrl + itemName;
			Logger.log(TAG + "" + i + " :: duplicate:: " + urls.contains(url));
			urls.add(url);
			ZizeraDownloadManager.Request request = new ZizeraDownloadManager.Request(url, pathToSave);
			AssetDownloadEvent assetDownloadEvent = new AssetDownloadEvent(ID);
			Logger.log(TAG + "" + i + url);
			request.setEventToDispatch(assetDownloadEvent);
			request.setPersist(true);
			Logger.log(TAG+"adding object to download queue for resource " + ID);
			// Every request from one run gets the same job id, derived only from ID and the
			// RESOURCE_DOWNLOAD type.
			String jobid = ZizeraJobManager.getJobID(ID, ZizeraJobManager.JOBTYPE.RESOURCE_DOWNLOAD);
			ZizeraDownloadManager.getDownloadManager().addToQueue(request,jobid);
		}
	}

	@Override
	protected void onCancel()
	{
		Logger.log(TAG + " Inside onCancel");
	}

	@Override
	protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount)
	{
		// No retry is attempted for any failure, so items after a failing index are not queued.
		return RetryConstraint.CANCEL;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i)
	{
		Logger.log(TAG + " Inside writeToParcel");
		parcel.writeString(resourceSet.toString());
		parcel.writeString(ID);
		parcel.writeString(baseUrl);
	}
}
