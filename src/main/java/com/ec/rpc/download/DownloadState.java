package com.ec.rpc.download;

/**
 * This enum is used to represent the state of downloading job.
 */
public enum DownloadState {
	/** Job is initialized.*/
	INITIALISED,
	/** Job is waiting for download to start.*/
	QUEUED,
	/** Job is in between downloading.*/
	DOWNLOADING,
	/** Job has stopped downloading*/
	PAUSED,
	/** Job has been cancelled by user.*/
	CANCELED,
	/** Job has finished downloading with complete data.*/
	COMPLETED,
	/** Job has stopped downloading due to error.*/
	FAILED
}
