/*
 * Handles the download service's messages and runs a worker loop over a download queue kept in a
 * database. A message can download one file at once and reply through the service's outMessenger,
 * insert one queue row, expand a publication JSON file into one row per page image, or start a
 * worker thread. Each worker runs processItems forever: every 300 ms it reads a batch of rows
 * whose Status is 0, downloads each one, updates its row and reports progress through outMessenger
 * and DbUtils. The static lockme guards the batch read, the row updates and the publication insert
 * across threads and instances.
 */
package com.ec.rpc.core.net;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.db.DownloadStatus;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.services.RPCAssetService;
import com.ec.rpc.download.DownloadRequest;
import com.ec.rpc.util.DbUtils;
import com.ec.rpc.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * It is a Runnable so that EXECUTE_PENDING_ITEMS can start processItems on its own thread while
 * handleMessage keeps serving the looper.
 */
class DownloadHandler extends Handler implements Runnable {

	private RPCDownloadService rpcDownloadService;
	private static String lockme = "rpc";
	private Context _contenxt;

	public DownloadHandler(RPCDownloadService rpcDownloadService, Looper currentLooper, Context context) {
		super(currentLooper);
		this.rpcDownloadService = rpcDownloadService;
		this._contenxt = context;
	}

	public void processItems() {
		do {
			try {
				ArrayList<Object[]> args = null;
				if (NetworkManager.isConnected()) {

					// lockme is static, so every DownloadHandler instance shares this lock with
					// case ADD_PUBLICATION_TO_QUEUE and the row updates below.
					synchronized (lockme) {
						DownloadStatus as = new DownloadStatus(_contenxt);
						as.open();
						Cursor c = as.getRequests("Status" + "=0");
						boolean recordexists = c.moveToFirst();
						if (recordexists) {
							args = new ArrayList<Object[]>();
							// Counts the rows collected; with the check below, one pass takes at
							// most eleven rows, i from 0 to 10.
							int i = 0;

							while (recordexists) {
								c.getExtras();

								// Array layout used below: [0] row id, [1] url, [2] file path, [3]
								// column 1 reported as the download id, [4] column 5 reported as
								// progress.
								args.add(new Object[] { c.getLong(0), c.getString(2), c.getString(3), c.getInt(1), c.getInt(5) });
								// stops once the row with index 10 has been read
								if (i++ == 10) {
									break;
								}

								recordexists = c.moveToNext();
							}
						}
						c.close();
						as.close();
					}
				} else {
					Logger.error("No Network Connectivie: Connectivie");
					// Reports "000" with -1 to signal that there is no connection.
					sendStatus("000", -1);
				}

				// Downloads run outside the lock, so queue inserts are not blocked while files are
				// fetched.
				if (args != null) {
					for (Object[] s : args) {
						// Connectivity is checked for each item; after a drop, the rest of the
						// batch is skipped until a later pass.
						if (NetworkManager.isConnected()) {
							long index = (Long) s[0];
							String catId = String.valueOf(s[3]);
							int percentageDone = (Integer) s[4];
							try {
								// If this throws, the row is left unchanged, so a later pass reads
								// it again.
								download(s[1].toString(), s[2].toString());
								try {
									synchronized (lockme) {
										DownloadStatus as = new DownloadStatus(_contenxt);
										as.open();
										as.updateRequests(index, new Date(), 100);
										as.close();
										// Reports the row's stored percentage, not 100.
										sendStatus(catId, percentageDone);
									}
								} catch (Exception ex) {
									Logger.error("Error", ex);

								}
							} catch (FileNotFoundException e) {
								Logger.error("File not found", e);
							} catch (ConnectException e) {
								Logger.error("Unable to Connect", e);
							} catch (Exception e) {
								Logger.error("Unable to Connect", e);
							}
						}
					}
				}

			} catch (Exception ex) {
				Logger.error("Error on processItems", ex);
			} finally {
				try {
					// Paces the loop; the sleep runs after every pass, including failed ones, and
					// the loop never exits.
					Thread.sleep(300);
				} catch (InterruptedException e) {
					Logger.error("Error", e);
				}
			}
		} while (true);
	}

	/**
	 * Inter thread communication. inform the UI thread
	 * 
	 */
	private void sendStatus(String downloadId, int percentDone) {
		Message backMsg = Message.obtain();
		backMsg.arg1 = RPCDownloadService.DOWNLOAD_STATUS;// constant identifier
		Bundle bundle = new Bundle();
		bundle.putString("download_id", downloadId);
		bundle.putInt("percentage", percentDone);
		backMsg.setData(bundle);
		try {
			rpcDownloadService.outMessenger.send(backMsg);
		} catch (RemoteException re) {
			DbUtils.updateDownloadProgress("000", -1);
			Logger.error("Exception sending message : ", re);
		}
		if (downloadId != "000") {
			DbUtils.updateDownloadProgress(downloadId, percentDone);
		}
	}

	private void sendEnqueueStatus(int total, int page) {
		Message backMsg = Message.obtain();
		backMsg.arg1 = RPCDownloadService.ENQUEUE_STATUS;// constant identifier
		Bundle bundle = new Bundle();
		bundle.putInt("download_id", total);
		bundle.putInt("percentage", page);
		backMsg.setData(bundle);
		try {
			rpcDownloadService.outMessenger.send(backMsg);
		} catch (RemoteException re) {
			DbUtils.updateDownloadProgress("download_id", -1);
			Logger.error(re.getMessage());
		}
	}

	public void sendStatus(String status) {
		Message backMsg = Message.obtain();
		backMsg.arg1 = -1;// constant identifier
		Bundle bundle = new Bundle();
		bundle.putString("outputPath", status);
		backMsg.setData(bundle);
		try {
			rpcDownloadService.outMessenger.send(backMsg);
		} catch (RemoteException re) {
			Logger.error(re.getMessage());
		}
	}

	/**
	 * Handle message
	 */
	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		String urlPath;
		String fileName;
		String outputPath;
		switch (msg.arg1) {
		case RPCDownloadService.DOWNLOAD_IMMEDIATELY:
			urlPath = data.getString("urlPath");
			fileName = data.getString("fileName");
			outputPath = null;
			try {
				// Runs on this handler's looper thread, so other messages wait until the download
				// finishes; outputPath stays null if it throws.
				outputPath = download(urlPath, fileName);
			} catch (Exception e) {
				e.printStackTrace();
			}

			Message backMsg = Message.obtain();
			// The reply's arg1 comes from the service's result field rather than from a fixed
			// constant.
			backMsg.arg1 = rpcDownloadService.result;
			Bundle bundle = new Bundle();
			bundle.putString("outputPath", outputPath);
			backMsg.setData(bundle);
			try {
				rpcDownloadService.outMessenger.send(backMsg);
			} catch (RemoteException re) {
				Logger.error("Exception sending message : " + re.getMessage());
			}
			break;
		case RPCDownloadService.ADD_TO_QUEUE:
			try {
				urlPath = data.getString("urlPath");
				fileName = data.getString("fileName");
				// Missing extras default to 0 progress and an empty download id.
				int percentage = data.getInt("percentage", 0);
				String dId = data.getString("download_id", "");
				addQueueToDB(dId, urlPath, fileName, percentage);
			} catch (Exception ex) {
				Logger.error("Error", ex);
			}
			break;
		case RPCDownloadService.ADD_PUBLICATION_TO_QUEUE:
			// Held while the page rows are written, so no worker batch read runs at the same time.
			synchronized (lockme) {
				enqueuePublicationToDownload(data.getString("download_id", ""), data.getString("filePath", ""));
			}
			break;
		case RPCDownloadService.EXECUTE_PENDING_ITEMS:
			/* start in new thread */
			Thread t = new Thread(this);
			t.setName("EXECUTE_PENDING_ITEMS");
			t.start();
			break;
		}

	}

	@Override
	public void run() {
		processItems();
	}

	private void addQueueToDB(String downloadId, String urlPath, String fileName, int percentage) {
		Logger.log("Item %s to %s is queued.", urlPath, fileName);
		DownloadStatus as = new DownloadStatus(_contenxt);
		as.open();
		as.addRequests(downloadId, urlPath, fileName, new Date(), percentage, 0, 0);
		as.close();

	}

	private void enqueuePublicationToDownload(String downloadId, String filePath) {
		Logger.log("downloadAssets;");
		String toDownloadName = "medium.jpg";
		File f = new File(filePath);
		// A missing file enqueues nothing and reports nothing.
		if (f.exists()) {
			DownloadStatus as = null;
			try {
				JSONObject obj = new JSONObject(FileUtils.readFile(filePath));
				JSONObject attrs = obj.getJSONObject("data").getJSONObject("attrs");
				JSONObject metadata = attrs.getJSONObject("metadata");
				Logger.log("META DATA" + metadata.toString());
				// The value is discarded, but getString throws when the key is absent, so a
				// publication with no id ends in the catch below.
				metadata.getString("id");
				String baseUrl = metadata.getString("asset_base_url");
				JSONArray pages = attrs.getJSONArray("PAGES");

				as = new DownloadStatus(_contenxt);
				as.open();
				// All page rows go in one transaction; any exception below ends it without
				// endSuccessfulTransaction.
				as.beginTransaction();
				// Twice the page count is the denominator, so page rows get percentages below 50:
				// with 5 pages they get 0, 10, 20, 30 and 40.
				final int totalDownloads = pages.length() * 2;
				int p = 0;
				for (int i = 0; i < pages.length(); i++) {
					String pageId = pages.getJSONObject(i).getString("id");
					// No separator is added between baseUrl and the page id: base "img/" and page
					// "p1" give "img/p1/medium.jpg".
					String url = String.format("%s%s/%s", baseUrl, pageId, toDownloadName);
					String localPath = Settings.getPageImagePath(pageId, "medium.jpg");
					Logger.log("downloadAssets url :" + url);
					DownloadRequestObj obj1 = new DownloadRequestObj(downloadId, url, localPath, toDownloadName, toDownloadName);
					addRequestInToRegistry(as, obj1, (int) (p++ * 100 / (totalDownloads * 1.0)));
				}
				as.endSuccessfulTransaction();
				as.close();
			} catch (Exception ex) {
				Logger.error(ex);
				if (as != null) {
					try {
						as.endTransaction();
					} catch (Exception e) {
						Logger.error(e);
					}
					as.close();
				}
			}

		}
	}

	/**
	 * Adds the owning download id and a file type to a DownloadRequest's url, destination and file
	 * name.
	 */
	public class DownloadRequestObj extends DownloadRequest {

		public String fileType;
		public String downloadId;

		public DownloadRequestObj(String downloadId, String url, String destinationPath, String fileName, String fileType) {
			super(url, destinationPath, fileName);
			this.downloadId = downloadId;
			this.fileType = fileType;
		}
	}

	private void addRequestInToRegistry(DownloadStatus as, DownloadRequestObj request, int percent) {
		if (request.fileType == "extra") {
		}
		// Queues the row inside the caller's open transaction; fileType and fileName are not
		// stored.
		as.addRequestToInsert(request.downloadId, request.url, request.destinationPath, new Date(), percent, 0, 0);

	}

	/**
	 * Downloads the file unless it already exists
	 * 
	 * @throws Exception
	 */
	private String download(String urlPath, String fileName) throws Exception {
		/** add parameter to images item URL **/
		String params = Settings.getImageStatsParam();
		// For example, urlPath "img/p1/medium.jpg" with params "w=1" gives
		// "img/p1/medium.jpg?w=1"; the params are always appended.
		String url = String.format("%s?%s", urlPath, params);
		Logger.log("Download %s to %s", url, fileName);

		File output = new File(fileName);
		File f = output.getParentFile();
		if (!f.exists()) {
			f.mkdirs();
		}
		// An existing file is never fetched again, and its path is still returned as if it had
		// been downloaded.
		if (!output.exists()) {
			RPCAssetService.downloadAndSaveImages(url, fileName);
		}
		return output.getAbsolutePath();
	}
}
