/*
 * Carries one download request through queued, run and cancel steps that mirror a job's callbacks,
 * announcing each step through the request's AssetDownloadEvent. onAdded makes sure the request
 * has an event and marks it QUEUED. onRun downloads the source to its destination, unless the file
 * already exists and the request is not forced, then marks it COMPLETED. A failed download throws
 * an RPCException whose code shouldReRunOnThrowable turns into a retry decision, and onCancel
 * reports FAILED with that code. onAdded must run before onRun, which reads the event without a
 * null check.
 */
package com.ec.rpc.core.jobs;

import com.ec.rpc.core.exceptions.RPCError;
import com.ec.rpc.core.exceptions.RPCException;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.net.RPCDownloadManager;
import com.ec.rpc.core.net.http.Network;
import com.ec.rpc.core.net.http.NetworkFactory;
import com.ec.rpc.download.DownloadState;
import com.ec.rpc.event.AssetDownloadEvent;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.ec.rpc.util.FileUtils;

final class BaseDownloadResourceAdapter {
	final String TAG = "BaseDownloadResourceJob :";
	final int MAX_RETRY_LIMIT = 5;

	private RPCDownloadManager.Request mRequest;
	/**
	 * Holds the last download response or the one mapped from a throwable; onCancel reads its
	 * error code.
	 */
	private Network.HttpResponse httpResponse = null;

	public BaseDownloadResourceAdapter(RPCDownloadManager.Request request) {
		Logger.log(TAG + "initialising resource adapter for request " + request);
		this.mRequest = request;
	}

	public void onAdded() {
		Logger.log(TAG + " Added to queue :" + this.mRequest.getSource());
		AssetDownloadEvent evt = mRequest.getEventToDispatch();
		// Without an event supplied by the caller, one keyed to the source URL is created and
		// attached, so later steps reuse it.
		if (evt == null) {
			evt = new AssetDownloadEvent(this.mRequest.getSource(),
					DownloadState.QUEUED);
			mRequest.setEventToDispatch(evt);
		} else {
			evt.setStatus(DownloadState.QUEUED);
		}
		AppEventDispatcher.notify(evt);

	}

	public void onRun() throws Throwable {
		Logger.log(TAG + "Inside onRun for url " + mRequest.getSource());
		mRequest.getEventToDispatch().setDestination(mRequest.getDestination());
		// An existing file is reused and reported as COMPLETED unless the request forces a fresh
		// download.
		if (FileUtils.isExits(mRequest.getDestination()) && !mRequest.isForce()) {
			if (mRequest.getEventToDispatch() != null) {
				mRequest.getEventToDispatch().setStatus(
						DownloadState.COMPLETED);
			}

		} else {
			httpResponse = NetworkFactory.getNetwork()
					.downloadFileToDestination(mRequest.getSource(),
							mRequest.getDestination(), null,
							mRequest.getQueryParams());
			if (httpResponse.getResponse() == null) {
				Logger.log("Exception : coming here for exception "
						+ httpResponse.getErrorCode());
				throw new RPCException(httpResponse.getErrorCode());
			} else {
				if (mRequest.getEventToDispatch() != null) {
					mRequest.getEventToDispatch().setStatus(
							DownloadState.COMPLETED);
				}
			}
		}
		if (mRequest.getEventToDispatch() != null) {
			AppEventDispatcher.notify(mRequest.getEventToDispatch());
		}

	}

	protected void onCancel() {
		Logger.log(TAG + "Inside onCancel..");
		Logger.error("Failed to load url " + this.mRequest.getSource()
				+ " , reason:(" + httpResponse.getErrorCode() + " )");
		mRequest.getEventToDispatch().setStatus(DownloadState.FAILED);
		mRequest.getEventToDispatch().setErrorCode(httpResponse.getErrorCode());
		AppEventDispatcher.notify(mRequest.getEventToDispatch());
	}

	protected boolean shouldReRunOnThrowable(Throwable throwable) {
		Logger.error("Failed to load url " + this.mRequest.getSource(),
				throwable);
		httpResponse = RPCError.getHttpResponseByException(throwable);
		Logger.log("Can retry: "
				+ RPCError.canRetry(httpResponse.getErrorCode()) + " for url "
				+ this.mRequest.getSource() + ", "
				+ httpResponse.getErrorCode());
		// True when RPCError allows a retry for the mapped error code; the mapped response stays
		// in httpResponse for onCancel.
		return RPCError.canRetry(httpResponse.getErrorCode());
	}

	protected int getRetryLimit() {
		return 5;
	}

	public RPCDownloadManager.Request getRequest() {
		return this.mRequest;
	}

}
