/*
 * Reports the progress of one publication download: its ID, a DownloadState, and an optional
 * message, all set through the constructors. Progress and the asset count are set afterwards
 * through setters and start at 0.
 */
package com.ec.rpc.event;

import com.ec.rpc.download.DownloadState;

public class PublicationDownloadEvent {

	private String pubID;
	private String message;
	/**
	 * Kept when the one-argument constructor is used.
	 */
	private DownloadState mState = DownloadState.INITIALISED;
	private int mProgress;
	private int mAssetsDownloadCount = 0;
	
	public PublicationDownloadEvent(String pubid) 
	{
		this.pubID = pubid;
	}
	
	public PublicationDownloadEvent(String pubid, DownloadState stateparam) 
	{
		this.pubID = pubid;
		mState = stateparam;
	}
	
	public PublicationDownloadEvent(String pubid, DownloadState stateparam,String message) 
	{
		this.pubID = pubid;
		mState = stateparam;
		this.message = message;
	}
	
	
	public String getPubID()
	{
		return pubID;
	}
	
	public DownloadState getState()
	{
		return mState;
	}
	
	public void setProgress(int progressparam)
	{
		mProgress = progressparam;
	}
	
	public int getProgress()
	{
		return mProgress;
	}

	public void setAssetsDownloadCount(int count) {
		mAssetsDownloadCount = count;
	}

	public int getAssetsDownloadCount()
	{
		return mAssetsDownloadCount;
	}
	
	public String getMessage(){
		
		return message;
	}
}
