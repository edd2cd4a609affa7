/*
 * A download job fetches a live-publication config to a local folder and then fetches cover images
 * for it. Each execute overload stores the request and callback it is given, then runs
 * downloadDataFromApi. On REST success, downloadAssets reads config.js from the destination folder
 * and requests a medium cover image for each live entry that is not already on disk. Only after
 * that is onCompleted called with the stored id. A REST failure goes to onFailed instead. A
 * request must be stored before execute() runs, or reading its url throws NullPointerException.
 */
package com.ec.rpc.data;

import android.content.Context;

import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.exceptions.RPCException;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.services.RPCAssetService;
import com.ec.rpc.core.services.RPCRestService;
import com.ec.rpc.core.services.RPCServiceCallBack;
import com.ec.rpc.download.DownloadNetworkType;
import com.ec.rpc.download.DownloadRequest;
import com.ec.rpc.download.DownloadState;
import com.ec.rpc.download.IDownloadJob;
import com.ec.rpc.download.RPCDownloadCallback;
import com.ec.rpc.util.FileUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class downloads data from API calls.
 * 
 */
public class DataDownloader implements IDownloadJob {

	/**
	 * Supplies url, destinationPath and fileName. It is set only by the execute overloads that
	 * take a request.
	 */
	private DownloadRequest mDownloadRequest;
	private Context mContext;
	private RPCDownloadCallback mDownloadCallback;
	/**
	 * Id echoed in both callbacks. It stays null when the single-argument constructor is used.
	 */
	private String mDownloadId;
	private DownloadNetworkType networkType;

	{
		// The instance initializer gives both constructors the ALL network type.
		networkType = DownloadNetworkType.ALL;
	}

	public DataDownloader(Context context) {
		mContext = context;
	}

	public DataDownloader(Context context, String id) {
		mContext = context;
		mDownloadId = id;
	}

	@Override
	public void execute() {
		// Uses whatever request and callback were stored last, so a no-argument call repeats the
		// previous download.
		downloadDataFromApi();
	}

	@Override
	public void execute(DownloadRequest downloadRequest) {
		this.mDownloadRequest = downloadRequest;
		execute();

	}

	@Override
	public void execute(DownloadRequest downloadRequest,
			RPCDownloadCallback downloadCallback) {
		this.mDownloadRequest = downloadRequest;
		this.mDownloadCallback = downloadCallback;
		execute();
	}

	@Override
	public void cancel(String downloadId) {

	}

	@Override
	public void pause(String downloadId) {

	}

	@Override
	public void resume(String downloadId) {

	}

	@Override
	public DownloadState getState(String downloadId) {
		return null;
	}

	@Override
	public DownloadRequest getDownloadRequest(String downloadId) {
		return null;
	}

	@Override
	public void setListener(RPCDownloadCallback downloadCallback) {
		mDownloadCallback = downloadCallback;

	}

	@Override
	public void setListener(long downloadId, RPCDownloadCallback downloadCallback) {
		// The numeric id is ignored. The one stored listener is simply replaced.
		this.setListener(downloadCallback);

	}

	private void downloadDataFromApi() {
		// The service is built from the request url. The path and file name are passed to
		// downloadLivePublication below.
		RPCRestService dSvc = new RPCRestService(mContext,
				mDownloadRequest.url);
		Logger.log("CONFIG.JS url" + mDownloadRequest.url);
		Logger.log("CONFIG.JS path" + mDownloadRequest.destinationPath);

		dSvc.downloadLivePublication(mDownloadRequest.destinationPath,mDownloadRequest.fileName, new RPCServiceCallBack() {

					@Override
					public void onSuccess(int errorCode,String jsonString) {

						File directory = new File(
								mDownloadRequest.destinationPath);

						// This check only logs. Assets are attempted whether or not the folder
						// exists.
						if (directory.exists()) {
							Logger.log("FIle is available");

						}

						// Runs before onCompleted, so cover downloads are requested before
						// completion is reported.
						downloadAssets();

						if (mDownloadCallback != null) {
							mDownloadCallback.onCompleted(mDownloadId);
						}
					}

					@Override
					public void onError(int errorCode, String error) {

						if (mDownloadCallback != null) {
							// Every REST error code is wrapped under the same exception name,
							// whatever its value.
							mDownloadCallback.onFailed(
									mDownloadId,
									new RPCException("RPCRestForbiddenException",
											errorCode));
						}

					}

				});

	}

	/*
	 * Downloads the cover images of the live publications listed in config.js
	 */
	private void downloadAssets() {
		JSONArray sJsonArray;
		// config.js is expected to be a JSON array of publication entries at the destination path.
		File configjsFile = new File(mDownloadRequest.destinationPath+ "/config.js");
		Logger.log("FILE PATH FOR DATA JS   "+ mDownloadRequest.destinationPath+ "/config.js");
		if (configjsFile.exists()) {
			try {
				sJsonArray = new JSONArray(FileUtils.readFile(mDownloadRequest.destinationPath+ "/config.js"));
				Logger.log("getJSONArray" + sJsonArray.toString());
				for(int i=0; i< sJsonArray.length();i++){
					JSONObject sJsonObject = sJsonArray.getJSONObject(i);
					String assetPath=sJsonObject.getString("asset_path");
					String coverId=sJsonObject.getString("cover_page");
					// For example, asset_path "a/" and cover_page "42" give "a/42/medium.jpg",
					// which is saved at the page-image path for cover 42.
					String imageUrl = assetPath + coverId+"/medium.jpg";
					String filePath=Settings.getPageImagePath(coverId,"medium.jpg");
					Logger.log("getJSONArray" + sJsonObject.getString("STATUS"));
					File file=new File(filePath);
					// Images already present are skipped. If an entry lacks STATUS, getString
					// throws, the loop ends and the remaining entries are not processed.
					if(!file.exists()&&sJsonObject.getString("STATUS").equals("live")){
						Logger.log("Live STATUSLive STATUS");
						RPCAssetService.downloadAndSaveImages(imageUrl, filePath);
					}
 				}
			} catch (JSONException e) {
				Logger.error(e);
			} catch (Exception e) {
				Logger.error(e);
			}

		}
	}

}
