package com.ec.rpc.download;

/**
 * This enum is used to set download policy for the download job.
 * <p>You can specify this to one of the values mentioned in below table</p>
 * <table>
 * 	<tr><td>{@link #ALL}</td><td>Download can happen in WIFI or CELLULAR state.</td></tr>
 * 	<tr><td>{@link #CELLULAR}</td><td>Download will happen only in cellular network.</td></tr>
 * 	<tr><td>{@link #WIFI}</td><td>Download can happen only in wifi.</td></tr>
 * </table>
 *
 * @see DownloadRequest
 * @deprecated Please use {@link Resource} interface for file/directory/publications etc.
 *
*/
@Deprecated
public enum DownloadNetworkType {
	/** Download will happen only in cellular*/
	CELLULAR,
	/** Download can happen only in wifi.*/
	WIFI,
	/** Download can happen in wifi or cellular. */
	ALL}
