package com.ec.rpc.download;

/**
 * This abstract class is used to represent a download request.
 *
 * @deprecated Please use {@link Resource} interface for file/directory/publications etc.
 * @see DownloadNetworkType
 * @see DownloadState
 *
*/
@Deprecated
public abstract class DownloadRequest {
	/** URL of the resource to be downloaded. */
	public String url, destinationPath;

	/** Name of the downloading file. */
	public String fileName;

	/**
	 * Defaults to ALL, so a request that never calls setNetworkType may download over either wifi
	 * or cellular.
	 */
	DownloadNetworkType mNetworkType = DownloadNetworkType.ALL;

	/**
	 * The file name stays null with this constructor; use the three-argument form to set it.
	 */
	public DownloadRequest(String url, String destinationPath){
		this.url = url;
		this.destinationPath = destinationPath;
	}

	public DownloadRequest(String url, String destinationPath, String fileName){
		this.url = url;
		this.destinationPath = destinationPath;
		this.fileName = fileName;
	}

	/**
	 * Get the mode of network which will be used while downloading for this job.
	 * @return {@link DownloadNetworkType}
	 */
	public DownloadNetworkType getNetworkType(){
		return this.mNetworkType;
	}

	/**
	 * Set the mode of network which will be used while downloading for this job.
	 * @param type
	 *        Network type to use.
	 */
	public void setNetworkType(DownloadNetworkType type){
		this.mNetworkType = type;
	}
}
