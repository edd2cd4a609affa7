package com.ec.rpc.download;

/**
 * This interface represents the activities supported by a download job.
 * <p>Using this interface managers can manage the download queue.</p>
 *
 *
 * @deprecated Please use {@link Resource} interface for file/directory/publications etc.
 *
 */
@Deprecated
public interface IDownloadJob {
	/**
	 * Executes the download job.
	 *
	 * @see #getDownloadRequest(String)
	 */
	void execute();
	/**
	 * Executes the download job.
	 *
	 * @param downloadRequest
	 *            Downloading request for this job.
	 * @see #getDownloadRequest(String)
	 */
	void execute(DownloadRequest downloadRequest);

	/**
	 * Executes the download job.
	 *
	 * @param downloadRequest
	 *            Downloading request for this job.
	 * @param callback
	 *            Event notifier for this request.
	 * @see #getDownloadRequest(String)
	 */
	void execute(DownloadRequest downloadRequest,
			RPCDownloadCallback callback);


	/**
	 * Attaches an download request on this job with a callback.
	 *
	 * @param id id of download request
	 * @param callback
	 *            Event notifiers for this job state.
	 */
	void setListener(long id, RPCDownloadCallback callback);

	/**
	 * Attaches a callback on this job for events.
	 *
	 * @param callback
	 *            Event notifiers for this job state.
	 */
	void setListener(RPCDownloadCallback callback);

	/**
	 * Stops downloading of the job.
	 *
	 * @param id
	 *            Download request id/resource id.
	 */
	void pause(String id);

	/**
	 * Cancel download.
	 *
	 * @param id
	 *            Download request id/resource id.
	 */
	void cancel(String id);

	/**
	 * Resume downloading of the job, if not running.
	 *
	 * @param id
	 *            Download request id/resource id.
	 */
	void resume(String id);

	/**
	 * Get the {@link DownloadRequest} associated with download/resource id.
	 *
	 * @param id
	 *            Download request id/resource id.
	 * @return {@link DownloadRequest} for the given id.
	 *
	 * @see #getState(String)
	 */
	DownloadRequest getDownloadRequest(String id);

	/**
	 * Get current state of the job.
	 *
	 * @param id
	 *            Download request id/resource id.
	 * @return Current downloading state of this job.
	 *
	 * @see DownloadState
	 */
	DownloadState getState(String id);
}
