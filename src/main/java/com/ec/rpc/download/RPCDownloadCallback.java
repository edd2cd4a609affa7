package com.ec.rpc.download;

import com.ec.rpc.core.exceptions.RPCException;

/**
 * This interface contains the event listening method for a {@link IDownloadJob}.
 *
 * @deprecated Please use {@link Resource} interface for file/directory/publications etc.
 * @see DownloadState
 *
*/
@Deprecated
public interface RPCDownloadCallback {

	/**
	 * This method will be called after job is completed.
	 *
	 * @param id
	 *            Id of the job for which this callback has been raised.
	 *
	 * @see DownloadState#COMPLETED
	 */
	void onCompleted(String id);

	/**
	 * This method will be called on cancel of downloading job or any internal downloading request.
	 *
	 * @param id
	 *            Id of the job for which this callback has been raised.
	 *
	 * @see DownloadState#CANCELED
	 */
	void onCanceled(String id);

	/**
	 * This method will be called on any failing condition during downloading.
	 *
	 * @param id
	 *            Id of the job for which this callback has been raised.
	 * @param exception
	 * 			  Exception for which job failed.
	 *
	 * @see DownloadState#FAILED
	 */
	void onFailed(String id, RPCException exception);

	/**
	 * This method will be called when the job is paused.
	 *
	 * @param id
	 *            Id of the job for which this callback has been raised.
	 * @see DownloadState#PAUSED
	 */
	void onPaused(String id);

	/**
	 * This method will be called on each downloading of a resource.
	 * job can contains many resources download
	 *
	 * @param id
	 *            Id of the job for which this callback has been raised.
	 * @param progress
	 *            Current progress of the download.
	 */
	void onProgress(String id, float progress);

}
