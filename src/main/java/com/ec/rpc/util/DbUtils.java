package com.ec.rpc.util;

/**
 * Does nothing.
 *
 */
public class DbUtils { 

	/**
	 * Does nothing.
	 * @param downloadId
	 * @param progress
	 */
	public static void updateDownloadProgress(String downloadId, int progress) {
	}
}
