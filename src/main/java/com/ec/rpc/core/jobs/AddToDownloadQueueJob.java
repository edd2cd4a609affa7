/*
 * Queues one asset download for each entry of a JSON array of item paths, as a persisted job that
 * cancels instead of retrying on any error. onRun first saves a ResourceModel sized to the array.
 * It then turns each item into a request for baseUrl plus the item, saved to the asset path for ID
 * and item. Each request carries an AssetDownloadEvent for ID and goes to the download manager
 * under the resource-download job id. The job is restored from its Parcelable form, which holds
 * only the array, ID and baseUrl.
 */
package com.ec.rpc.core.jobs;

import android.os.Parcel;
import android.os.Parcelable;

import com.ec.rpc.component.ResourceModel;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.net.RPCDownloadManager;
import com.ec.rpc.event.AssetDownloadEvent;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class AddToDownloadQueueJob extends Job implements Parcelable {

	static final String TAG = "AddToDownloadQueueJob : ";
	String ID;
	String baseUrl;
	JSONArray resourceSet;
	/**
	 * Request URLs seen during one run, kept only so the log can show repeats; it is not
	 * parcelled, so a restored job starts with it empty.
	 */
	Set<String> urls = new HashSet<String>();
	/**
	 * First array index that onRun queues; it is not parcelled, so a restored job starts at 0.
	 */
	int startIndex = 0;
	public static final Parcelable.Creator<AddToDownloadQueueJob> CREATOR = new Parcelable.Creator<AddToDownloadQueueJob>() {
		public AddToDownloadQueueJob createFromParcel(Parcel in) {
			return new AddToDownloadQueueJob(in);
		}

		public AddToDownloadQueueJob[] newArray(int size) {
			return new AddToDownloadQueueJob[size];
		}
	};

	public AddToDownloadQueueJob(String id, String url, JSONArray res) {
		super(new Params(1).persist());
		this.resourceSet = res;
		this.ID = id;
		this.baseUrl = url;
	}

	@Override
	public void onAdded() {
		Logger.log(TAG + " Inside onAdded");

	}

	@Override
	public void onRun() throws Throwable {
		Logger.log(TAG + " Inside onRun");
		String saveTo = "";
		String item = "";
		String request = baseUrl;
		RPCDownloadManager.Request eDM_Request;
		AssetDownloadEvent evt;
		String jobid;
		// The set's size, which the set's ResourceDownloadListener counts its downloads against.
		new ResourceModel(ID, resourceSet.length(), 0, resourceSet.length(), ResourceModel.TYPE.RESOURCE).save();
		for (int i = startIndex; i < this.resourceSet.length(); i++) {
			item = this.resourceSet.getString(i);
			saveTo = Settings.getAssetPath(this.ID, item);
			// Plain concatenation: base "assets/" and item "img.png" give "assets/img.png", so
			// baseUrl must carry its own trailing separator.
			request = baseUrl + item;
			Logger.log(TAG + i + " :: duplicate:: " + urls.contains(request));
			urls.add(request);
			eDM_Request = new RPCDownloadManager.Request(request, saveTo);
			evt = new AssetDownloadEvent(ID);
			Logger.log(TAG + i + request);
			eDM_Request.setEventToDispatch(evt);
			eDM_Request.setPersist(true);
			Logger.log(TAG + " adding object to download queue for resource "
					+ this.ID);
			// The id depends only on ID and the job type, so every item of the set is queued under
			// the same download job id.
			jobid = RPCJobManager.getJobID(this.ID,
					RPCJobManager.JOBTYPE.RESOURCE_DOWNLOAD);
			RPCDownloadManager.getDownloadManager().addToQueue(eDM_Request,
					jobid);
		}

	}

	@Override
	protected void onCancel() {
		Logger.log(TAG + " Inside onCancel");

	}

	@Override
	protected RetryConstraint shouldReRunOnThrowable(Throwable throwable,
			int runCount, int maxRunCount) {
		return RetryConstraint.CANCEL;
	}

	/**
	 * Reads the three strings in the order writeToParcel writes them; JSON that cannot be parsed
	 * leaves resourceSet null.
	 */
	AddToDownloadQueueJob(Parcel in) {
		super(new Params(1).persist());
		Logger.log(TAG + "Reading from sql db");
		try {
			this.resourceSet = new JSONArray(in.readString());
		} catch (JSONException e) {
		}
		;
		this.ID = in.readString();
		this.baseUrl = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		Logger.log(TAG + " Inside writeToParcel");
		parcel.writeString(this.resourceSet.toString());
		parcel.writeString(this.ID);
		parcel.writeString(this.baseUrl);
	}

}
