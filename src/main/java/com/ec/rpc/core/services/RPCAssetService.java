/*
 * Downloads one URL to a local file on an AsyncTask background thread. The static helpers each
 * start a fresh task with the URL and file path as its two parameters. doInBackground streams the
 * response body into the file and marks any attached AssetDownloadEvent COMPLETED or FAILED. It
 * then reports the outcome through the task's callback, if one is set, and dispatches the event.
 */
package com.ec.rpc.core.services;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ec.rpc.core.exceptions.RPCError;
import com.ec.rpc.core.exceptions.RPCException;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.download.DownloadState;
import com.ec.rpc.download.RPCDownloadCallback;
import com.ec.rpc.event.AssetDownloadEvent;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.ec.rpc.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RPCAssetService extends AsyncTask<String, Void, String>
{
	private static final int IO_BUFFER_SIZE = 4 * 1024;
	String url;
	String widgetID;
	String widgetType;
	String pageID;
	String version;
	AssetDownloadEvent mNofifyEvent;
	Context mContext;
	// Callback in force when this task was created
	RPCDownloadCallback mCallback = mDownloadCallback;
	
	// Completion callback shared by the static download helpers
	static RPCDownloadCallback mDownloadCallback;
	
	public RPCAssetService()
	{
		
	}
	
	public RPCAssetService(Context cxt)
	{
		mContext = cxt;
	}
	
	public RPCAssetService(AssetDownloadEvent event)
	{
		mNofifyEvent = event;
	}
	
	public static void downloadAndSaveImages(String url, String filePath) throws Exception 
	{
		// The task's callback field copies this static when the task is constructed, so clearing
		// it first makes this download report to no callback.
		mDownloadCallback = null;
		new RPCAssetService().execute(url, filePath);
	}
	
	public static void downloadAndSaveManifest(String url, String filePath, RPCDownloadCallback downloadCallback) throws Exception 
	{
		mDownloadCallback = downloadCallback;
		new RPCAssetService().execute(url, filePath);
	}
	
	public static void downloadAndSavePubConfig(String url, String filePath, AssetDownloadEvent nevent) throws Exception 
	{
		// The event is dispatched through AppEventDispatcher once the download ends, whether it
		// succeeded or failed.
		new RPCAssetService(nevent).execute(url, filePath);
	}
	
	@Override
	protected String doInBackground(String... key)
	{
		HttpURLConnection urlConnection = null;
		InputStream in = null ;
		OutputStream out = null;
		String url = key[0];
		String filePath = key[1];
		RPCException failure = null;
		// The parent folder must exist before FileOutputStream can create the file.
		FileUtils.checkNCreateParentDir(filePath);
		Logger.log("Downloading - " + url + " to " + filePath);
		try {
			
			urlConnection = (HttpURLConnection) new URL(url).openConnection();
			// No chunked streaming mode: a GET has no body, and a JDK connection set to stream one refuses to read.
			// Asks for an uncompressed body, so the file receives the bytes exactly as served.
			urlConnection.setRequestProperty("Accept-Encoding", "identity");
			in = new BufferedInputStream(urlConnection.getInputStream(),IO_BUFFER_SIZE);
			out = new FileOutputStream(filePath);
			copyStream(in, out);
			out.flush();
			if(mNofifyEvent != null) mNofifyEvent.setStatus(DownloadState.COMPLETED);
		} 
		catch (Exception e) 
		{
			Logger.error(e);
			// The exception is mapped to an error code through RPCError, and that code is later
			// passed to onFailed.
			failure = new RPCException(RPCError.getHttpResponseByException(e).getErrorCode());
			if(mNofifyEvent != null) mNofifyEvent.setStatus(DownloadState.FAILED);
		} 
		finally 
		{
			// Closing happens in finally so the streams and connection are released on failure
			// too; closeStream logs close errors instead of throwing them.
			closeStream(in);
			closeStream(out);
			if(urlConnection != null) urlConnection.disconnect();
			Logger.log("Asset downloaded sucessfully!! " + mNofifyEvent);
		}
		
		// This runs on the background thread, not the UI thread. A failed download is reported
		// through onFailed.
		if(mCallback != null && failure == null) mCallback.onCompleted(filePath);
		if(mCallback != null && failure != null) mCallback.onFailed(filePath, failure);
		if(mNofifyEvent != null) AppEventDispatcher.notify(mNofifyEvent);
		
		return null;
	}
	
	private static void copyStream(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[IO_BUFFER_SIZE];
		int bytesRead = -1;
		// read returns -1 only at end of stream and may fill less than the 4 KB buffer, so only
		// bytesRead bytes are written each pass.
		while ((bytesRead = input.read(buffer)) != -1) 
		{
			output.write(buffer, 0, bytesRead);
		}
	}

	private static void closeStream(Closeable stream) 
	{
		if (stream != null) 
		{
			try 
			{
				stream.close();
			} 
			catch (IOException e) 
			{
				Log.e("RPCAssetService", "Could not close stream", e);
			}
		}
	}
}
