/*
 * Feeds the pages of one publication into the download manager and reports the pages that need no
 * download. onRun tells the listener registered for ID how many entries the array holds. For each
 * entry it then asks PublicationDownloaderHelper for a downloader. A page already downloaded is
 * announced at once as COMPLETED, a page not yet started is queued as a DownloadPageJob under the
 * publication's job id, and a missing downloader is announced as FAILED. Unlike the resource job
 * it is not persisted, but it keeps the same three-string parcel form, and any error cancels it.
 */
package com.ec.rpc.core.jobs;

import android.os.Parcel;
import android.os.Parcelable;

import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.net.RPCDownloadManager;
import com.ec.rpc.download.DownloadState;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.ec.rpc.publications.PublicationDownloader;
import com.ec.rpc.publications.PublicationDownloaderHelper;
import com.ec.rpc.publications.PublicationMap;
import com.ec.rpc.publications.PublicationPageDownloadEvent;
import com.ec.rpc.publications.PublicationPageDownloadListener;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddToPublicationDownloadQueue extends Job implements Parcelable {

	static final String TAG = "AddToPublicationDownloadQueue : ";
	String ID;
	String baseUrl;
	JSONArray resourceSet;
	public static final Parcelable.Creator<AddToPublicationDownloadQueue> CREATOR = new Parcelable.Creator<AddToPublicationDownloadQueue>() {
		public AddToPublicationDownloadQueue createFromParcel(Parcel in) {
			return new AddToPublicationDownloadQueue(in);
		}

		public AddToPublicationDownloadQueue[] newArray(int size) {
			return new AddToPublicationDownloadQueue[size];
		}
	};

	public AddToPublicationDownloadQueue(String id, String url, JSONArray res) {
		super(new Params(1));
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
		Logger.log(TAG + " Inside onRun trying ot add to queue "+this.resourceSet);
		String jobdId = RPCJobManager.getJobID(
				PublicationMap.getPublication(this.ID), this.ID,
				RPCJobManager.JOBTYPE.PUBLICATION_DOWNLOAD);

		// Needs a PublicationPageDownloadListener registered under ID before the run. Its total
		// counts every entry, including pages already downloaded, which reach it as COMPLETED
		// events instead of through the queue.
		PublicationPageDownloadListener listener = (PublicationPageDownloadListener) RPCJobManager
				.getJobListener(this.ID);
		listener.setTotalDownloadCount(this.resourceSet.length());
		for (int i = 0; i < this.resourceSet.length(); i++) {
			JSONObject resource = this.resourceSet.getJSONObject(i);
			// The page index defaults to the array position: entry 2 without "pageIndex" reports
			// 2, and with "pageIndex": 7 it reports 7.
			int index = i;
			try {
				index = resource.getInt("pageIndex");
			} catch (JSONException e) {
			}
			PublicationDownloader downloader = PublicationDownloaderHelper
					.getPublicationDownloader(resource, this.baseUrl, this.ID);
			// status is null exactly when no downloader was found, which sends the entry to the
			// failure branch.
			PublicationDownloader.STATUS status = downloader != null ? downloader
					.getStatus() : null;
			if (downloader != null && status == PublicationDownloader.STATUS.DOWNLOADED) {
				Logger.log(TAG + " " + this.ID + " is already downloaded..");
				AppEventDispatcher.notify(new PublicationPageDownloadEvent(
						downloader.getPublicationModel().getParentID(),
						downloader.getPublicationModel().getId(),
						DownloadState.COMPLETED, index));
			} else if ((downloader != null && status == PublicationDownloader.STATUS.NOT_STARTED)) {
				Logger.log(TAG + " adding " + this.baseUrl + " , " + this.ID
						+ ":" + resource + " to queue " + i);
				// Every queued page shares jobdId, built from the publication mapped to ID and
				// from ID itself.
				RPCDownloadManager.getDownloadManager().addJob(jobdId,
						new DownloadPageJob(downloader, PublicationMap
								.getPublication(this.ID), index));

			} else {
				// A null downloader is reported as a failed page. Any other status than DOWNLOADED or
				// NOT_STARTED is only logged; the page is neither queued nor reported.
				Logger.error(TAG + " Failed to add " + this.baseUrl + " , "
						+ this.ID + ":" + resource + " to queue " + status);
				// The FAILED event names ID as the parent and the entry's own id, where the
				// COMPLETED event takes both ids from the downloader's model.
				if (downloader == null)
					AppEventDispatcher.notify(new PublicationPageDownloadEvent(this.ID,
							resource.optString("id"), DownloadState.FAILED, index));
			}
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
	 * Reads the array, ID and baseUrl back in writeToParcel's order; JSON that cannot be parsed
	 * leaves resourceSet null.
	 */
	AddToPublicationDownloadQueue(Parcel in) {
		super(new Params(1));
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
