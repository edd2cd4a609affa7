/*
 * Shared download logic for one ZizeraDownloadManager.Request, called by a job wrapper. onAdded
 * makes sure the request carries an AssetDownloadEvent and announces it as QUEUED. onRun downloads
 * to the destination unless the file already exists and the request is not forced, then marks the
 * event COMPLETED and dispatches it. On failure, shouldReRunOnThrowable turns the throwable into
 * an HTTP response kept in httpResponse, and onCancel reports that response's error code as
 * FAILED.
 */
package com.ec.zizera.internal.jobs;

import com.ec.zizera.exceptions.ZError;
import com.ec.zizera.exceptions.ZException;
import com.ec.zizera.internal.download.DownloadState;
import com.ec.zizera.internal.event.AssetDownloadEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.ZizeraDownloadManager;
import com.ec.zizera.internal.net.http.Network;
import com.ec.zizera.internal.net.http.NetworkFactory;
import com.ec.zizera.util.FileUtils;

final class BaseDownloadResourceAdapter
{
	final String TAG = "BaseDownloadResourceJob :";
	/**
	 * Returned by getRetryLimit.
	 */
	final int MAX_RETRY_LIMIT = 5;
	private ZizeraDownloadManager.Request mRequest;
	/**
	 * Written by onRun or by shouldReRunOnThrowable; onCancel reads the error code from whichever
	 * of them wrote it last.
	 */
	private Network.HttpResponse httpResponse = null;
	
	public BaseDownloadResourceAdapter(ZizeraDownloadManager.Request request)
	{
		Logger.log(TAG + "initialising resource adapter for request " + request);
		mRequest = request;
	}

	public void onAdded()
	{
		Logger.log(TAG + " Added to queue :" + mRequest.getSource());

		AssetDownloadEvent assetDownloadEvent = mRequest.getEventToDispatch();
		if (assetDownloadEvent == null) {
			// When the caller supplied no event, a new one keyed by the source URL is created and
			// stored back on the request, so later steps find it.
			assetDownloadEvent = new AssetDownloadEvent(mRequest.getSource(), DownloadState.QUEUED);
			mRequest.setEventToDispatch(assetDownloadEvent);
		} else {
			assetDownloadEvent.setStatus(DownloadState.QUEUED);
		}
		AppEventDispatcher.notify(assetDownloadEvent);
	}

	public void onRun() throws Throwable
	{
		Logger.log(TAG + "Inside onRun for url " + mRequest.getSource());
		
		// Expects the event that onAdded attached; the destination is copied onto it so listeners
		// know where the file went.
		mRequest.getEventToDispatch().setDestination(mRequest.getDestination());

		Logger.log(TAG + "Inside onRun for url " + mRequest.getSource());
		// Skips the network when the file is already at the destination, unless the request forces
		// a fresh download.
		if(!FileUtils.isExits(mRequest.getDestination())|| mRequest.isForce()) 
		{
			Logger.log(TAG + "Inside onRun for url " + mRequest.getSource());
			
			httpResponse = NetworkFactory.getNetwork().downloadFileToDestination(mRequest.getSource(),mRequest.getDestination(),null,mRequest.getQueryParams());
			
			if ( httpResponse.getResponse()==null ) 
			{
				Logger.log("Exception : coming here for exception " + httpResponse.getErrorCode());
				// A null response body means the download failed; throwing hands the error code to
				// the job framework, which then calls shouldReRunOnThrowable.
				throw new ZException(httpResponse.getErrorCode());

			} else {
				if (mRequest.getEventToDispatch()!=null)
					mRequest.getEventToDispatch().setStatus(DownloadState.COMPLETED);
			}
		}else {
			// File already present and no forced download
			Logger.log(TAG + "Inside onRun for url " + mRequest.getSource());
			if (mRequest.getEventToDispatch()!=null)
				mRequest.getEventToDispatch().setStatus(DownloadState.COMPLETED);
		}
		if (mRequest.getEventToDispatch()!=null) 
		{ 
			Logger.log(TAG + "Notify downloaded url " + mRequest.getSource()); 
			AppEventDispatcher.notify(mRequest.getEventToDispatch()); 
		}
	}

	protected void onCancel()
	{
		Logger.log(TAG + "Inside onCancel..");
		Logger.error("Failed to load url " + mRequest.getSource() + " , reason:(" + httpResponse.getErrorCode() + " )");
		mRequest.getEventToDispatch().setStatus(DownloadState.FAILED);
		mRequest.getEventToDispatch().setErrorCode(httpResponse.getErrorCode());
        AppEventDispatcher.notify(mRequest.getEventToDispatch());
	}

	protected boolean shouldReRunOnThrowable(Throwable throwable)
	{
		Logger.error("Failed to load url " + mRequest.getSource(), throwable);
		httpResponse = ZError.getHttpResponseByException(throwable);
		Logger.log("Can retry: " + ZError.canRetry(httpResponse.getErrorCode()) + " for url " + mRequest.getSource() + ", " + httpResponse.getErrorCode());
		// Retry is allowed only for error codes that ZError.canRetry accepts; the limit on
		// attempts comes from getRetryLimit.
		return ZError.canRetry(httpResponse.getErrorCode());
	}

	protected int getRetryLimit() {
		return MAX_RETRY_LIMIT;
	}

	public ZizeraDownloadManager.Request getRequest()
	{
		return mRequest;
	}
}
