/*
 * Downloads the zipped HTML widget packages (asset sharing, help, video, shared base, dashboard,
 * dashboard assets and gallery) into the directory given by FileManager.getHTMLDirPath(). Each
 * step builds a URL from Settings.htmlBasePath plus that package's data version. It then checks
 * whether the extracted folder exists and, for most packages, whether isDeleteHTML reports a
 * version change. If a download is needed, it clears the stored version and hands BaseService a
 * CallbackProxy naming the method to run afterwards. The dashboard steps form a chain: dashboard,
 * then base, then baseZipDownloaded, which adds a DashboardAssetDownload to
 * SettingsInitializer.jobQueue and calls the shared outer callback. The gallery job reports
 * through that same callback using the static galleryURL.
 */
package com.ec.rpc.controller;

import android.content.Context;

import com.ec.rpc.common.BaseApp;
import com.ec.rpc.configuration.SettingsInitializer;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.data.BaseService;
import com.ec.rpc.core.data.DbUtil;
import com.ec.rpc.core.data.service.CallbackProxy;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.utils.Utils;

import java.io.File;

import org.json.JSONException;

public class HTMLDownload {
	/**
	 * Folder names looked up directly under the HTML directory to decide whether a package is
	 * already extracted; some checks append /js to them.
	 */
	public static final String HTML_BASE_FOLDERNAME = "HTMLShared.Assets";
	public static final String DASHBOARD_FOLDERNAME = "Dashboard.HTMLWidget";

	public static final String ASSET_SHARING_FOLDERNAME = "AssetSharing.HTMLWidget";
	public static final String HELP_FOLDER_PATH = "Help.HTMLWidget";
	public static final String HTML_VIDEO_FOLDERNAME = "Video.HTMLWidget";

	/**
	 * Zip file names handed to BaseService as the file to save in the HTML directory; unlike the
	 * folder names they are not final.
	 */
	public static String ASSET_SHARING_ZIPFILENAME = "AssetSharing.HTMLWidget.zip";

	public static String HTML_BASE_ZIPFILENAME = "HTMLShared.Assets.zip";

	public static String DASHBOARD_ZIPFILENAME = "Dashboard.HTMLWidget.zip";

	/**
	 * Saved by DashboardAssetDownload, whose existence check uses DASHBOARD_FOLDERNAME, the same
	 * folder the dashboard package is checked against.
	 */
	public static String DASHBOARD_ASSET_ZIPFILENAME = "Dashboard.HTMLWidget.mdpi.zip";

	public static String HELP_ZIPFILENAME = "Help.HTMLWidget.zip";

	public static String HTML_VIDEO_ZIPFILENAME = "Video.HTMLWidget.zip";

	/**
	 * Shared by every DashboardGalleryDownload: each constructor overwrites it, and each
	 * zipDownloaded reports it, so all gallery jobs report the URL of the most recently
	 * constructed one.
	 */
	public static String galleryURL;
	/**
	 * Appended to the gallery base URL, so a base ending in a slash yields base plus
	 * packages/100_00X100_00/.
	 */
	public static final String DASHBOARD_GALLERY_URL = "packages/100_00X100_00/";


	/**
	 * Outer completion callback, read by both baseZipDownloaded methods and by the gallery job; it
	 * stays null when the no-argument constructor is used, and every call site checks for that.
	 */
	private CallbackProxy callback = null;

	CallbackProxy callBack;

	/**
	 * Only the proxy is kept; it is later called with the base download result or with the gallery
	 * URL.
	 */
	public HTMLDownload(Context context, CallbackProxy proxy) {
		this.callback = proxy;
	}

	/**
	 * With this constructor callback stays null, so the chains run without notifying anyone.
	 */
	public HTMLDownload() {
	}

	/**
	 * Downloads the asset sharing package when its js subfolder is missing or when the stored
	 * "asset" version differs from Settings.assertDataVersion.
	 */
	public class AssetSharingHTMLDownload implements Runnable {
		@Override
		public void run() {
			BaseService service;
			File tempDirectoryPath;
			File myFile;

			// Both File objects name the same HTML directory: the zip is saved there and package
			// folders are looked up beneath it.
			tempDirectoryPath = new File(FileManager.getHTMLDirPath());
			tempDirectoryPath.mkdirs();

			myFile = new File(FileManager.getHTMLDirPath());
			if (!myFile.exists())
				myFile.mkdirs();

			// For example, a version of 12 gives htmlBasePath + "12/", the folder the zip is
			// fetched from.
			String asset_sharing_url = Settings.htmlBasePath
					+ Settings.assertDataVersion + "/";
			String asset_sharing_path = myFile.getAbsolutePath() + "/"
					+ ASSET_SHARING_FOLDERNAME + "/js";
			File actualPubFile = new File(asset_sharing_path);
			// A missing folder short-circuits the ||, so the stored version is only compared when
			// the folder is already present.
			if (!actualPubFile.exists() || isDeleteHTML(BaseService.HtmlZip.ASSET)) {
				service = new BaseService(asset_sharing_url,
						tempDirectoryPath.getAbsolutePath() + "/",
						ASSET_SHARING_ZIPFILENAME, false);
				service.setHTMLType(BaseService.HtmlZip.ASSET);
				// Clears the key that isDeleteHTML reads for ASSET before the new download starts.
				DbUtil.deleteHTMLQueryCache("asset");
				try {
					// A JSONException is only logged: no retry is made and zipDownloaded is not
					// called.
					service.downloadZippedData(new CallbackProxy(this,
							"zipDownloaded"));
				} catch (JSONException e) {
					Logger.error("Error in downloaing dashboard HTML ", e);
				}
			}
		}

		/**
		 * Ends the asset sharing job; nothing further is chained from here.
		 */
		public void zipDownloaded(Object input) {
			Logger.log("Zip file Asset Downloaded " + input);
		}
	}

	/**
	 * Same check and download as the asset job, but for the help package, keyed "help" and
	 * versioned by Settings.helpDataVersion.
	 */
	public class HelpHTMLDownload implements Runnable {
		@Override
		public void run() {
			downloadNewHelp();
			// Logged once downloadNewHelp has returned, that is, after the download has been
			// handed to BaseService or skipped.
			Logger.log("CacheJobItem stoped...");
		}

		public void downloadNewHelp() {
			BaseService service;
			File tempDirectoryPath;
			File myFile;

			tempDirectoryPath = new File(FileManager.getHTMLDirPath());
			tempDirectoryPath.mkdirs();
			myFile = new File(FileManager.getHTMLDirPath());
			if (!myFile.exists())
				myFile.mkdirs();
			String helpURL = Settings.htmlBasePath + Settings.helpDataVersion
					+ "/";
			String helpPath = myFile.getAbsolutePath() + "/" + HELP_FOLDER_PATH
					+ "/js";
			File actualPubFile = new File(helpPath);
			if (!actualPubFile.exists() || isDeleteHTML(BaseService.HtmlZip.HELP)) {
				service = new BaseService(helpURL, tempDirectoryPath
						.getAbsolutePath() + "/", HELP_ZIPFILENAME, false);
				service.setHTMLType(BaseService.HtmlZip.HELP);
				DbUtil.deleteHTMLQueryCache("help");
				try {
					service.downloadZippedData(new CallbackProxy(this,
							"zipDownloaded"));
				} catch (JSONException e) {
					Logger.error("Error in downloaing dashboard HTML ", e);
				}
			}
		}

		public void zipDownloaded(Object input) {
			Logger.log("Zip file Asset Downloaded " + input);
		}
	}

	/**
	 * Handles the video package; its completion only logs.
	 */
	public class VideoHTMLDownload implements Runnable {
		public void VideoHTMLDownload() {
		}

		@Override
		public void run() {
			BaseService service;
			File tempDirectoryPath;
			File myFile;

			tempDirectoryPath = new File(FileManager.getHTMLDirPath());
			tempDirectoryPath.mkdirs();

			myFile = new File(FileManager.getHTMLDirPath());
			if (!myFile.exists())
				myFile.mkdirs();
			String GalleryURL = Settings.htmlBasePath
					+ Settings.videoDataVersion + "/";
			String GalleryPath = myFile.getAbsolutePath() + "/"
					+ HTML_VIDEO_FOLDERNAME + "/js";
			File videoPubFile = new File(GalleryPath);
			// Only the presence of the js folder is checked, so a changed videoDataVersion alone
			// does not start a download here.
			if (!videoPubFile.exists()) {
				service = new BaseService(GalleryURL, tempDirectoryPath
						.getAbsolutePath() + "/", HTML_VIDEO_ZIPFILENAME, false);
				service.setHTMLType(BaseService.HtmlZip.VIDEO);
				DbUtil.deleteHTMLQueryCache("video");
				try {
					service.downloadZippedData(new CallbackProxy(this,
							"zipDownloaded"));
				} catch (JSONException e) {
					Logger.error("Error in downloaing video HTML ", e);
				}
			}
		}

		public void zipDownloaded(Object input) {
			Logger.log("Zip file HTML Video Downloaded " + input);
		}
	}

	/**
	 * Base package job that always ends in baseZipDownloaded, either after the download or
	 * straight away when the folder exists.
	 */
	public class HTMLBaseDownload implements Runnable {

		@Override
		public void run() {
			BaseService service;
			File tempDirectoryPath;
			File myFile;

			tempDirectoryPath = new File(FileManager.getHTMLDirPath());
			tempDirectoryPath.mkdirs();

			myFile = new File(FileManager.getHTMLDirPath());
			if (!myFile.exists())
				myFile.mkdirs();

			String html_download_url = Settings.htmlBasePath
					+ Settings.baseDataVersion + "/";
			String base_html_path = myFile.getAbsolutePath() + "/"
					+ HTML_BASE_FOLDERNAME;
			File actualPubFile = new File(base_html_path);
			// Only the folder's presence is checked here, unlike the outer HTMLBaseDownload
			// method, which also compares the stored base version.
			if (!actualPubFile.exists()) {
				service = new BaseService(html_download_url,
						tempDirectoryPath.getAbsolutePath() + "/",
						HTML_BASE_ZIPFILENAME, false);
				service.setHTMLType(BaseService.HtmlZip.BASE);
				DbUtil.deleteHTMLQueryCache("base");
				try {
					service.downloadZippedData(new CallbackProxy(this,
							"baseZipDownloaded"));
				} catch (JSONException e) {
					Logger.error("Error in downloaing dashboard HTML ", e);
				}
			} else {
				// The package is already present, so the chain continues at once with a null
				// result.
				baseZipDownloaded(null);
			}

		}

		/**
		 * Notifies callback before queueing the dashboard asset job. If the callback throws, the
		 * catch below logs it and the asset job is never queued.
		 */
		public void baseZipDownloaded(Object input) {
			Logger.log("Zip file Asset Downloaded " + input);
			try {
				if (callback != null) {
					callback.call(input);
				}
				SettingsInitializer.jobQueue.addActiveJobItem(
						new DashboardAssetDownload());
			} catch (Exception je) {
				Logger.error("Error while downloading Dashboard HTML", je);
			} catch (OutOfMemoryError e) {
				System.gc();
				Logger.error("OME");
			} finally {
				System.gc();
			}
		}
	}

	/**
	 * Dashboard package job. Its completion continues into the outer instance's HTMLBaseDownload
	 * method, so the base step and then the asset job follow.
	 */
	public class DashboardHTMLDownload implements Runnable {
		@Override
		public void run() {
			BaseService service;
			File tempDirectoryPath;
			File myFile;

			tempDirectoryPath = new File(FileManager.getHTMLDirPath());
			tempDirectoryPath.mkdirs();
			myFile = new File(FileManager.getHTMLDirPath());
			if (!myFile.exists())
				myFile.mkdirs();

			String dashboard_url = Settings.htmlBasePath
					+ Settings.dashboardDataVersion + "/";
			String export_pubs_path = myFile.getAbsolutePath() + "/"
					+ DASHBOARD_FOLDERNAME;
			File actualPubFile = new File(export_pubs_path);
			Logger.log("Dashboard HTML " + actualPubFile.getAbsolutePath());
			if (!actualPubFile.exists() || isDeleteHTML(BaseService.HtmlZip.DASHBOARD)) {
				service = new BaseService(dashboard_url,
						tempDirectoryPath.getAbsolutePath() + "/",
						DASHBOARD_ZIPFILENAME, false);
				service.setHTMLType(BaseService.HtmlZip.DASHBOARD);
				DbUtil.deleteHTMLQueryCache("dashboard");
				try {
					service.downloadZippedData(new CallbackProxy(this,
							"zipDownloaded"));
				} catch (JSONException e) {
					Logger.error("Error in downloaing dashboard HTML ", e);
				}
			} else {
				// Dashboard is present and at the current version, so the chain moves on to the
				// base step.
				zipDownloaded(null);
			}
		}

		public void zipDownloaded(Object input) {
			Logger.log("Zip file Asset Downloaded " + input);

			// Calls the outer method HTMLBaseDownload(), not the inner class of the same name, so
			// the base step here also compares versions.
			HTMLBaseDownload();
		}

	}

	/**
	 * Completion target of the outer DashboardHTMLDownload method, whether the dashboard was
	 * downloaded or skipped.
	 */
	public void zipDownloaded(Object input) {
		Logger.log("Zip file Asset Downloaded " + input);

		HTMLBaseDownload();
	}

	/**
	 * Outer base step. It downloads when the base folder is missing or its stored "base" version
	 * differs, and otherwise goes straight to baseZipDownloaded with null.
	 */
	public void HTMLBaseDownload() {
		File tempDirectoryPath;
		File myFile;

		tempDirectoryPath = new File(FileManager.getHTMLDirPath());
		tempDirectoryPath.mkdirs();
		myFile = new File(FileManager.getHTMLDirPath());
		if (!myFile.exists())
			myFile.mkdirs();

		String html_download_url = Settings.htmlBasePath
				+ Settings.baseDataVersion + "/";
		String base_html_path = myFile.getAbsolutePath() + "/"
				+ HTML_BASE_FOLDERNAME;
		File actualPubFile = new File(base_html_path);
		if (!actualPubFile.exists()
				|| isDeleteHTML(BaseService.HtmlZip.BASE)) {
			BaseService mbaseService = new BaseService(html_download_url,
					tempDirectoryPath.getAbsolutePath() + "/",
					HTML_BASE_ZIPFILENAME, false);
			mbaseService.setHTMLType(BaseService.HtmlZip.BASE);
			DbUtil.deleteHTMLQueryCache("base");
			try {
				mbaseService.downloadZippedData(new CallbackProxy(this,
						"baseZipDownloaded"));
			} catch (JSONException e) {
				Logger.error("Error in downloaing dashboard HTML ", e);
			}
		} else {
			baseZipDownloaded(null);
		}
	}

	/**
	 * Queues the asset job before calling callback, so a callback that throws still leaves
	 * DashboardAssetDownload queued.
	 */
	public void baseZipDownloaded(Object input) {
		Logger.log("Zip file Asset Downloaded " + input);
		try {
			SettingsInitializer.jobQueue.addActiveJobItem(
					new DashboardAssetDownload());
			if (callback != null) {
				callback.call(input);
			}
		} catch (Exception je) {
			Logger.error("Error while downloading Dashboard HTML", je);
		} catch (OutOfMemoryError e) {
			System.gc();
			Logger.error("OME");
		} finally {
			System.gc();
		}
	}

	/**
	 * Starts the dashboard chain on the calling thread: dashboard, then zipDownloaded, then
	 * HTMLBaseDownload, then baseZipDownloaded, then DashboardAssetDownload on the job queue.
	 */
	public void DashboardHTMLDownload() {
		File tempDirectoryPath;
		File myFile;

		tempDirectoryPath = new File(FileManager.getHTMLDirPath());
		tempDirectoryPath.mkdirs();
		myFile = new File(FileManager.getHTMLDirPath());
		if (!myFile.exists())
			myFile.mkdirs();

		String dashboard_url = Settings.htmlBasePath
				+ Settings.dashboardDataVersion + "/";
		String export_pubs_path = myFile.getAbsolutePath() + "/"
				+ DASHBOARD_FOLDERNAME;
		File actualPubFile = new File(export_pubs_path);
		Logger.log("Dashboard HTML " + actualPubFile.getAbsolutePath());
		if (!actualPubFile.exists()
				|| isDeleteHTML(BaseService.HtmlZip.DASHBOARD)) {
			BaseService mbaseService = new BaseService(dashboard_url,
					tempDirectoryPath.getAbsolutePath() + "/",
					DASHBOARD_ZIPFILENAME, false);
			mbaseService.setHTMLType(BaseService.HtmlZip.DASHBOARD);
			DbUtil.deleteHTMLQueryCache("dashboard");
			try {
				mbaseService.downloadZippedData(new CallbackProxy(this,
						"zipDownloaded"));
			} catch (JSONException e) {
				Logger.error("Error in downloaing dashboard HTML ", e);
			}
		} else {
			zipDownloaded(null);
		}

	}

	/**
	 * Compares the cached data version of the given HTML package with the
	 * current one.
	 * 
	 * @param type
	 * @return true if version is not matched else false
	 */
	public boolean isDeleteHTML(BaseService.HtmlZip type) {

		// Each type pairs a cache key with a Settings version and compares them ignoring case:
		// stored "V2" against current "v2" gives false, while "v1" against "v2" gives true.
		if (type == BaseService.HtmlZip.HELP) {
			Logger.log("Help dataversion " + DbUtil.getHTMLQueryCache("help")
					+ "   " + Settings.helpDataVersion);
			if (DbUtil.getHTMLQueryCache("help").equalsIgnoreCase(
					Settings.helpDataVersion))
				return false;
			else
				return true;
		}

		if (type == BaseService.HtmlZip.ASSET) {
			Logger.log("Dataversion asset " + DbUtil.getHTMLQueryCache("asset")
					+ "   " + Settings.assertDataVersion);
			if (DbUtil.getHTMLQueryCache("asset").equalsIgnoreCase(
					Settings.assertDataVersion))
				return false;
			else
				return true;
		}

		if (type == BaseService.HtmlZip.BASE) {
			Logger.log("Dataversion base " + DbUtil.getHTMLQueryCache("base")
					+ "   " + Settings.baseDataVersion);
			if (DbUtil.getHTMLQueryCache("base").equalsIgnoreCase(
					Settings.baseDataVersion))
				return false;
			else
				return true;
		}

		if (type == BaseService.HtmlZip.DASHBOARD) {
			Logger.log("Dataversion dashboard "
					+ DbUtil.getHTMLQueryCache("dashboard") + "   "
					+ Settings.dashboardDataVersion);
			if (DbUtil
					.getHTMLQueryCache("dashboard")
					.equalsIgnoreCase(Settings.dashboardDataVersion))
				return false;
			else
				return true;
		}

		// Dashboard assets use their own key, "dashboardAsset", separate from the "dashboard" key
		// of the dashboard package itself.
		if (type == BaseService.HtmlZip.DASHBOARDASSET) {
			Logger.log("Dataversion dashboard "
					+ DbUtil.getHTMLQueryCache("dashboardAsset")
					+ "   " + Settings.dashboardAssetDataVersion);
			if (DbUtil.getHTMLQueryCache("dashboardAsset")
					.equalsIgnoreCase(Settings.dashboardAssetDataVersion))
				return false;
			else
				return true;
		}

		if (type == BaseService.HtmlZip.VIDEO) {
			Logger.log("Dataversion dashboard "
					+ DbUtil.getHTMLQueryCache("video") + "   "
					+ Settings.videoDataVersion);
			if (DbUtil.getHTMLQueryCache("video").equalsIgnoreCase(
					Settings.videoDataVersion))
				return false;
			else
				return true;
		}

		// Any type not matched above is reported as unchanged.
		return false;
	}

	/**
	 * Final job of the dashboard chain, queued by baseZipDownloaded; unlike the other jobs it does
	 * not create the HTML directory a second time.
	 */
	public class DashboardAssetDownload implements Runnable {
		@Override
		public void run() {
			BaseService service;
			File tempDirectoryPath;

			tempDirectoryPath = new File(FileManager.getHTMLDirPath());
			tempDirectoryPath.mkdirs();

			File myFile = new File(FileManager.getHTMLDirPath());

			String dashboard_Asset_url = Settings.htmlBasePath
					+ Settings.dashboardAssetDataVersion + "/";
			String export_Asset_path = myFile.getAbsolutePath() + "/"
					+ DASHBOARD_FOLDERNAME;
			File actualPubFile = new File(export_Asset_path);
			// The download is skipped only when the Dashboard folder exists and the stored
			// dashboardAsset version matches. A missing folder always leads to fetching the
			// asset zip.
			if (actualPubFile.exists()
					&& !isDeleteHTML(BaseService.HtmlZip.DASHBOARDASSET)) {
				dashboardAssetZipDownloaded(null);
			} else {
				service = new BaseService(dashboard_Asset_url,
						tempDirectoryPath.getAbsolutePath() + "/",
						DASHBOARD_ASSET_ZIPFILENAME, false);
				service.setHTMLType(BaseService.HtmlZip.DASHBOARDASSET);
				// Cleared only on the download path; a skipped run leaves the stored version as it
				// was.
				DbUtil.deleteHTMLQueryCache("dashboardAsset");
				try {
					service.downloadZippedData(new CallbackProxy(this,
							"dashboardAssetZipDownloaded"));
				} catch (JSONException e) {
					Logger.error("Error in downloaing dashboard HTML ", e);
				}
			}
		}

		/**
		 * Ends the chain; the outer callback has already been called by baseZipDownloaded.
		 */
		public void dashboardAssetZipDownloaded(Object input) {
			Logger.log("Zip file Asset Downloaded " + input);
		}
	}

	/**
	 * Downloads the gallery zip for the dashboard into a caller-given folder, then reports
	 * galleryURL through the outer callback.
	 */
	public class DashboardGalleryDownload implements Runnable {

		String dashboardGalleryUrl = "";
		String dashboardGalleryFilePath = "";

		boolean emForceDownload = false;

		public DashboardGalleryDownload(String dashboardGalleryUrl,
				String dashboardGalleryFilePath, boolean emForceDownload) {
			this.dashboardGalleryUrl = dashboardGalleryUrl;
			this.dashboardGalleryFilePath = dashboardGalleryFilePath;
			this.emForceDownload = emForceDownload;
			// Writing the shared static means a later gallery job replaces the URL this job will
			// report.
			galleryURL = dashboardGalleryUrl;

		}

		@Override
		public void run() {
			String downloadURL = "";
			try {
				// Names the saved zip: the file is galleryFolder + ".zip" inside
				// dashboardGalleryFilePath.
				String galleryFolder = SettingsInitializer.getGalleryImageConfigByDeviceType();
				File GalleryFilePath = new File(dashboardGalleryFilePath);

				Logger.log("Dashboard Gallery :" + dashboardGalleryUrl);

				// Without a usable online date, or when Utils.isOnline rejects it, no download
				// happens, but zipDownloaded still notifies callback with galleryURL.
				if (BaseApp.getDashboardActivity().mainCatalogueOnlineDate == null || BaseApp.getDashboardActivity().mainCatalogueOnlineDate.equalsIgnoreCase("") ||
						!Utils.isOnline(BaseApp.getDashboardActivity().mainCatalogueOnlineDate)) {
					zipDownloaded(null);
				} else if (!GalleryFilePath.exists()
						&& !dashboardGalleryUrl.equals("")
						&& !dashboardGalleryUrl.equals("null") || emForceDownload) {
					// Because && binds tighter than ||, emForceDownload alone forces this branch;
					// with an empty URL the download URL becomes just packages/100_00X100_00/.
					downloadURL = dashboardGalleryUrl + DASHBOARD_GALLERY_URL;

					BaseService service = new BaseService(downloadURL,
							dashboardGalleryFilePath, galleryFolder + ".zip",
							true);
					service.downloadZippedData(new CallbackProxy(this,"zipDownloaded"));
					Logger.log("embedded created : " + dashboardGalleryFilePath);
				} else {
					// Reached when the folder exists, or the URL is empty or the text "null" and
					// no force is set.
					zipDownloaded(galleryURL);

				}
			} catch (JSONException e) {
				// On JSONException callback is not called, so the caller gets no gallery result.
				Logger.error("Error in downloaing hotspots ", e);
			}
		}

		/**
		 * The input is only logged; callback always receives the static galleryURL, whichever
		 * branch led here.
		 */
		public void zipDownloaded(Object input) {
			Logger.log("Zip DashboardGallery file Downloaded " + input);
			if (callback != null) {
				callback.call(galleryURL);
			}
		}
	}
}
