/*
 * Keeps a queue of download requests in a database table and works through it. Messages from the
 * service add requests to the queue, run one download at once, or start the worker. The worker
 * thread loops forever: it reads a batch of rows still at REQUEST_STATUS_INITIATE under lockme,
 * downloads each one outside the lock, then takes the lock again to mark the row completed and
 * report progress. Progress and enqueue counts go back to the bound client through
 * DownloadServiceMessenger.outMessenger. When a report cannot be sent, it is also written through
 * DbUtil.
 */
package com.ec.rpc.net;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.data.ApplicationState;
import com.ec.rpc.core.data.BaseModel;
import com.ec.rpc.core.data.DbUtil;
import com.ec.rpc.core.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadHandler extends Handler implements Runnable {

	/**
	 * Message codes, read from Message.arg1 rather than Message.what, both in handleMessage and in
	 * the replies sent to the client.
	 */
	public static final int ADD_TO_QUEUE = 98;
	public static final int DOWNLOAD_IMMEDIATELY = 97;
	public static final int ADD_CATALOGUE_TO_QUEUE = 90;
	public static final int CATALOUGE_DOWNLOAD_STATUS = 999;
	public static final int ENQUEUE_STATUS = 998;
	public static final int EXECUTE_PENDING_ITEMS = 99;

	/**
	 * Values of the Status column in the request table; a row stays at REQUEST_STATUS_INITIATE
	 * until a download succeeds.
	 */
	public static final int REQUEST_STATUS_COMPLETED = 100;
	public static final int REQUEST_STATUS_STARTED = 1;
	public static final int REQUEST_STATUS_INITIATE = 0;

	public static final String URLPATH = "urlPath";
	public static final String FILENAME = "fileName";
	public static final String CATALOUGE_ID = "cat_id";
	public static final String PERCENTAGE = "percentage";
	/**
	 * Uses the same key string as URLPATH, so a reply bundle and a request bundle read the path
	 * under one key.
	 */
	public static final String RESULTPATH = "urlPath";

	private static final int IO_BUFFER_SIZE = 4 * 1024;
	
	/**
	 * Nothing in this class assigns this after its initializer, so DOWNLOAD_IMMEDIATELY replies
	 * always carry 0 in arg1.
	 */
	private int result = 0;
	/**
	 * Static, so every handler instance and DownloadTask in the process locks on the same object
	 * when reading or updating the request table.
	 */
	private static String lockme = "downloadQueueLock";
	private Context mContenxt;
	/**
	 * Static guard, set once by run(), so only one processItems loop runs per process no matter
	 * how many EXECUTE_PENDING_ITEMS messages arrive.
	 */
	private static boolean isRunnuing = false;

	public DownloadHandler(Looper looper, Context context) {
		super(looper);
		this.mContenxt = context;
	}
	
	public void processItems()
	{
		// Never returns; the worker thread that calls it is occupied for the life of the process.
		while (true) {
			ArrayList<Object[]> tasks = null;
			try {

				// With no network, a -1 status is sent and the pass is skipped; the finally block
				// still sleeps 300 ms, so it polls rather than spins.
				if (!NetworkChangeReceiver.isNetConnected) {
					Log.i("No Network Connectivie: ", "Connectivie");
					sendStatus(0, -1);
					continue;
				}

				// The lock covers only the read of pending rows, so handleMessage can enqueue new
				// rows while downloads run.
				synchronized (lockme) {
					ApplicationState as = new ApplicationState(this.mContenxt);
					as.open();
					Cursor c = as.getRequests("Status"
							+ "=" + REQUEST_STATUS_INITIATE);
					if (c.moveToFirst()) {
						tasks = new ArrayList<Object[]>();
						int i = 0;
						do {
							c.getExtras();
							tasks.add(new Object[] { c.getLong(0),
									c.getString(2), // server path
									c.getString(3), // local path
									c.getInt(1), // cat id
									c.getInt(5) });

							// The check happens after the add, with i counting from 0, so a batch
							// holds at most 11 rows.
							if (i++ == 10)
								break;

						} while (c.moveToNext());
					}

					c.close();
					as.close();
				}

				// Each array holds row id, server path, local path, catalogue id and stored
				// percentage, in the order built above.
				if (tasks != null) {
					Logger.log("Download task added - " + tasks.size());
					for (Object[] item : tasks) {
						if (!NetworkChangeReceiver.isNetConnected) {
							Log.i("No Network Connectivie: ", "Connectivie");
							sendStatus(0, -1);
							continue;
						}
						
						Long index = (Long)item[0];
						int catId = (Integer)item[3];
						int percentage = (Integer)item[4];
						
						// A failed download leaves its row at REQUEST_STATUS_INITIATE, so the next
						// pass picks it up again.
						try {
							this.download(item[1].toString(), item[2].toString());
						} catch (FileNotFoundException e) {
							Logger.error("File not found", e);
							continue;
						} catch (ConnectException e){
							Logger.error("Unable to Connect", e);
							continue;
						} catch (Exception e) {
							Logger.error("Unable to Connect", e);
							continue;
						}
						
						// The stored percentage from enqueue time is reported, not a recount of
						// completed rows.
						try {
							synchronized (lockme) {
								ApplicationState as = new ApplicationState(mContenxt);
								as.open();
								as.updateRequests(index, new Date(),REQUEST_STATUS_COMPLETED);
								as.close();
								this.sendStatus(catId,percentage);
							}

						} catch (Exception e) {
							Logger.error("Error", e);
						}
					}
				}
			} catch (Exception e) {
				Logger.error("Error on processItems", e);
			} finally {
				// Runs after every pass, including those cut short by continue, which throttles
				// the loop to at most one pass per 300 ms.
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					Logger.error("Error", e);
				}
			}
		}
	}

	/**
	 * Catalogue id 0 means a general status such as the no-network -1; any other id is reported
	 * only while that catalogue's DOWNLOAD step is initiated.
	 */
	private void sendStatus(int catId,int percentage) {
		
		if(catId == 0 || ApplicationState.isStepInitiated(catId, "DOWNLOAD")) {
					Message backMsg = Message.obtain();
					//Set Message Type
					backMsg.arg1 = CATALOUGE_DOWNLOAD_STATUS;
					//Bundle to hold catalog id and percentage
					Bundle bundle = new Bundle();
					bundle.putInt(CATALOUGE_ID, catId);
					bundle.putInt(PERCENTAGE, percentage);
					backMsg.setData(bundle);
				
					try {
						DownloadServiceMessenger.outMessenger.send(backMsg);
					} catch (RemoteException e) {
						// If the client cannot be reached, a global -1 progress is recorded
						// instead.
						DbUtil.updateDownloadProgress(0, -1);
						Logger.error("Exception sending message : ",e);
					}
					// Non-zero catalogues also have their progress saved, so it survives even when
					// the client is not listening.
					if(catId != 0)
						DbUtil.updateDownloadProgress(catId, percentage);
		}
	}

	/**
	 * Reuses the CATALOUGE_ID and PERCENTAGE keys, here holding the total source count and the
	 * current source index.
	 */
	private void sendEnqueueStatus(int total,int page) {
		Message backMsg = Message.obtain();
		//Set Message Type
		backMsg.arg1 = ENQUEUE_STATUS;
		//Bundle to hold total count and current page
		Bundle bundle = new Bundle();
		bundle.putInt(CATALOUGE_ID, total);
		bundle.putInt(PERCENTAGE, page);
		backMsg.setData(bundle);
	
		try {
			DownloadServiceMessenger.outMessenger.send(backMsg);
		} catch (RemoteException e) {
			DbUtil.updateDownloadProgress(0, -1);
			Logger.error("Exception sending message : ",e);
		}
	}

	public void sendStatus(String outputPath) {

		Message backMsg = Message.obtain();
		// As an int this literal is -1, which marks a reply that carries only a result path.
		backMsg.arg1 = 0xFFFFFFFF;

		Bundle bundle = new Bundle();
		bundle.putString(RESULTPATH, outputPath);
		backMsg.setData(bundle);

		try {
			DownloadServiceMessenger.outMessenger.send(backMsg);
		} catch (RemoteException e) {
			Log.w(getClass().getName(), "Exception sending message", e);
		}
	}
	
	 /**
	  * Runs on the service's HandlerThread looper, so enqueueing and immediate downloads run one
	  * after another, apart from the processItems worker thread.
	  */
	 @Override public void handleMessage(Message msg) {
		 
		Bundle bundle = msg.getData();
		switch (msg.arg1) {
		// The break inside the synchronized block leaves the switch, so there is no fall-through
		// into DOWNLOAD_IMMEDIATELY.
		case ADD_CATALOGUE_TO_QUEUE: {
			synchronized(lockme) {
				enqueueItemsForDownload(bundle.getInt(CATALOUGE_ID, 0), bundle.getInt(
						PERCENTAGE, 0), bundle.getStringArray(FILENAME), bundle.getStringArray(URLPATH));
				break;
			}
		}
		case DOWNLOAD_IMMEDIATELY: {
			String urlPath = bundle.getString(URLPATH);
			String fileName = bundle.getString(FILENAME);

			String outputPath = null;
			try {
				outputPath = download(urlPath, fileName);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// On failure outputPath stays null, so the client gets a null path in the reply.
			Message backMsg = Message.obtain();
			backMsg.arg1 = result;

			Bundle outputBundle = new Bundle();
			outputBundle.putString(RESULTPATH, outputPath);
			backMsg.setData(outputBundle);

			try {
				DownloadServiceMessenger.outMessenger.send(backMsg);
			} catch (RemoteException e) {
				Logger.error("Exception sending message : " + e.getMessage());
			}
			break;
		}

		case ADD_TO_QUEUE: {
			try {
				String urlPath = bundle.getString(URLPATH);
				String fileName = bundle.getString(FILENAME);
				int percentage = bundle.getInt(PERCENTAGE, 0);
				int catId = bundle.getInt(CATALOUGE_ID, 0);
				
				addQueueToDB(catId,urlPath, fileName,percentage);
			} catch (Exception e) {
				Logger.error("Error", e);
			}

			break;
		}
		// Each message starts a new thread, but run() returns at once if a loop is already active.
		case EXECUTE_PENDING_ITEMS: {
			
			Thread t = new Thread(this);
			t.setName("EXECUTE_PENDING_ITEMS");
			t.start();
			break;
		}
        default:
            break;
		}
	}

	
	@Override
	public void run() {
		Logger.log("Download Handler Started");
		// The check and set happen together under the class lock, so two threads started close
		// together cannot both enter processItems.
		synchronized (DownloadHandler.class) {
			if (isRunnuing)
				return;
			// processItems never returns, so mark the loop as running first
			isRunnuing = true;
		}
		processItems();
	}

	/**
	 * Inserts a single INITIATE row; the worker loop picks it up on its next pass.
	 */
	private void addQueueToDB(int catalogId, String urlPath, String fileName,int progress) {
		Logger.log("Item %s to %s is queued.", urlPath, fileName);

		ApplicationState as = new ApplicationState(this.mContenxt);
		as.open();
		as.addRequests(catalogId, urlPath, fileName, new Date(),progress, REQUEST_STATUS_INITIATE, 0);
		as.close();
	}

	/**
	 * Holds one file to queue; the callers shown pass cellId 0, and fileType "extra" selects the
	 * database-file path in addRequestToQueue.
	 */
	public class CatalogueDownloadRequest {
		public String basePath;
		public String fileName;
		public String fileType;
		public int catalogueId;
		public int cellId;

		public CatalogueDownloadRequest(int catalogId, int cellId,
				String basePath, String fileName,String fileTypes) {
			this.catalogueId = catalogId;
			this.basePath = basePath;
			this.fileName = fileName;
			this.fileType = fileTypes;
			this.cellId = cellId;
		}
	}

	/**
	 * The second argument arrives from the PERCENTAGE bundle value but is not read here; totalFile
	 * lists extra files queued after the cell sources.
	 */
	private void enqueueItemsForDownload(int catalogueId, int cellCount,
			String[] fileNames,String[] totalFile) {

		try {

			JSONArray arrCells = DbUtil.getCellArray(catalogueId);
			ApplicationState as;
			if (arrCells != null) {

				ArrayList<String> files = new ArrayList<String>();

				for (int i = 0; i < arrCells.length(); i++) {
					JSONObject cell = arrCells.optJSONObject(i);
					int cellId = Integer.parseInt(cell.getString("id"));

					JSONArray cellSource = BaseModel.objectsForId(
							"eccatalogues.CellSource", cellId, "cell_id",
							"id");

					for (int j = 0; j < cellSource.length(); j++) {
						JSONObject source = cellSource.optJSONObject(j);
						source.getString("url");
						files.add(source.getString("url"));
					}
				}

				// Doubled, so the cell-source rows span about the first half of the percentage
				// range. Example: 2 URLs and 1 file name give totalSize 4 and progress 0 then 25.
				int totalSize = files.size() * 2;
				as = new ApplicationState(this.mContenxt);
				as.open();
				as.beginTransaction();

				int filecount = 0;
				for (int filename = 0; filename < files.size(); filename++) {
					for (String fileName : fileNames) {
						CatalogueDownloadRequest item = new CatalogueDownloadRequest(
								catalogueId, 0, files.get(filename), fileName,
								"_" + fileName);

						// filecount counts every URL and file-name pair. Example: 3 URLs with 2
						// file names give totalSize 6 and progress 0, 16, 33, 50, 66, 83.
						this.addRequestToQueue(as, item,
								(int) ((filecount++ * 100) / (totalSize * 1.0)));
					}
					
					// Reported once per source URL, after all its file names are queued.
					sendEnqueueStatus(files.size(),filename);
				}

				as.endSuccessfulTransaction();
				as.close();
			}
			
			as = new ApplicationState(this.mContenxt);
			as.open();
			as.beginTransaction();
			
			// Each extra file is queued at 100 percent and has its local path replaced by the
			// catalogue's search database path.
			for(String extraFile : totalFile)
			{
				CatalogueDownloadRequest item = new CatalogueDownloadRequest(catalogueId,
						0, FileManager.getCataloguePath(catalogueId)+ FileManager.getFolderPath(extraFile), FileManager.getFileName(extraFile),"extra");
				this.addRequestToQueue(as, item,100);
			}

			as.endSuccessfulTransaction();
			as.close();
			
		} catch (Exception e) {
			Logger.error("Error While Adding to Queue ", e);
		}
	}

	/**
	 * Inserts through the caller's open transaction; the caller opens, commits and closes the
	 * ApplicationState.
	 */
	private void addRequestToQueue(ApplicationState as,
			CatalogueDownloadRequest req, int progress) {
		String serverPath = FileManager.getServerPath(req.catalogueId, req.basePath + File.separator + req.fileName);
		String localPath = FileManager.getImagePath(req.catalogueId, req.basePath + File.separator + req.fileName);

		if(req.fileType == "extra")
				localPath = Settings.internalDbPath + File.separator + "search" + req.catalogueId + ".sqlite";
		
		Logger.log("Download addRequestToQueue - " + serverPath + " : " + localPath);
		as.addRequestToInsert(req.catalogueId, serverPath, localPath,
				new Date(), progress, REQUEST_STATUS_INITIATE, 0);
	}

	/**
	 * The image-stats query string is always added with a leading '?'.
	 */
	private String download(String urlPath, String fileName) throws Exception {

		urlPath = String.format("%s?%s", urlPath,
				FileManager.getImageStatsParam());

		Logger.log("Download %s to %s", urlPath, fileName);

		File output = new File(fileName);
		File f = output.getParentFile();
		if (!f.exists())
			f.mkdirs();

		// An existing local file counts as done: nothing is downloaded, and its path is still
		// returned, so a request that is run again succeeds at once.
		if (!output.exists())
			FileManager.downloadAndSaveImages(urlPath, fileName);

		return output.getAbsolutePath();
	}
	
	
	/**
	 * Downloads one queued row and marks it completed, like one pass of the processItems loop, but
	 * it recounts the percentage from the table.
	 */
	private class DownloadTask implements Runnable {

		private Context mContenxt;
		private String urlPath;
		private String localPath;
		long index;
		int catId;
		int percentage;

		public DownloadTask(String _urlPath, String _localPath)
				throws Exception {
			this.urlPath = _urlPath;
			this.localPath = _localPath;
		}

		public DownloadTask(Context context, Object[] obj) throws Exception {
			this.mContenxt = context;
			this.urlPath = obj[1].toString();
			this.localPath = obj[2].toString();
			this.index = (Long)obj[0];
			this.catId = (Integer)obj[3];
			this.percentage = (Integer)obj[4];
		}

		public void run() {

			try {
				download(this.urlPath, this.localPath);

				try {
					synchronized (lockme) {
						ApplicationState as = new ApplicationState(this.mContenxt);
						as.open();
						as.updateRequests(this.index, new Date(),REQUEST_STATUS_COMPLETED);
						as.close();
						// Unlike processItems, this sends a percentage recounted from completed
						// rows rather than the value stored at enqueue time.
						sendStatus(this.catId, getDownloadPercentage(this.catId));
					}

				} catch (Exception e) {
					Logger.error("Error", e);
				}
				
				Logger.log("Download Completed : " + this.index 
						+ "-" + getDownloadPercentage(this.catId) + " - " 
						+ new Date().toLocaleString());

			} catch (Exception e) {}
		}

		private String download(String urlPath, String fileName)
				throws Exception {

			urlPath = String.format("%s?%s", urlPath,
					FileManager.getImageStatsParam());

			Logger.log("Download %s to %s", urlPath, fileName);

			File output = new File(fileName);
			File f = output.getParentFile();
			if (!f.exists())
				f.mkdirs();

			if (!output.exists())
				FileManager.downloadAndSaveImages(urlPath, fileName);

			return output.getAbsolutePath();
		}
	}
	

	/**
	 * Two count queries on the table give completed and total rows for the catalogue, and the
	 * ratio is rounded down by integer division. Example: 3 of 8 gives 37.
	 */
	private int getDownloadPercentage(int catId) {

		ApplicationState as = new ApplicationState(this.mContenxt);
		as.open();
		Cursor c = as.getRequests("CatId" + "=" + catId);
		int totalRowCount = c.getCount();
		c.close();

		String query = "CatId" + "=" + catId + " AND "
				+ "Status" + "="
				+ REQUEST_STATUS_COMPLETED;
		c = as.getRequests(query);
		int completedRowCount = c.getCount();

		c.close();
		as.close();

		Logger.log("Download Completed : " + completedRowCount + " / "
				+ totalRowCount);

		return (completedRowCount * 100) / totalRowCount;
	}
}
