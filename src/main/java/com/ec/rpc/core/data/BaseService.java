/*
 * Fetches JSON or zip data over HTTP through HTTPHandler, caches it as a file at destDirPath +
 * destFileName, and hands the result to a caller's CallbackProxy. Each public fetch method stores
 * the caller's callback in the callbacks table under the key "url". If the file already exists, it
 * answers straight from that file. Otherwise it starts an HTTPHandler job whose completion calls
 * back, by method name, into saveJsonUrl, saveJson or saveNUnzip. The zip path then runs
 * saveNUnzipJob as an AsyncTask, which records a PR_QueryCache row, unzips the archive, may load
 * catalogue.js into the Catalogue model, and finally passes a Boolean status to the stored
 * callback. All requests share the one "url" slot, so a second request on the same instance
 * replaces the callback that a pending first request will receive.
 */
package com.ec.rpc.core.data;

import android.os.AsyncTask;

import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.IO.ZipManager;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.data.service.CallbackProxy;
import com.ec.rpc.core.data.service.HTTPHandler;
import com.ec.rpc.core.log.Logger;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseService {
	public boolean canInsertToDb;
	
	public boolean canForceDownload;
	
	// resource appended to the service path
	public String resourceValue;
	
	// path of service
	public String servicePath;
	
	// download file name 
	public String destFileName;
	
	// destination folder path
	public String destDirPath;
	
	// absolute file path for saved file
	public String destAbsFilePath;
	
	// content to append
	public String contentToAppend;
		
	// callbacks keyed by request type
	private Hashtable callbacks;
	
	public static enum HtmlZip {
		DASHBOARD, DASHBOARDASSET, ASSET, HELP, BASE, VIDEO, NONE
	}

	public HtmlZip HTMLType = HtmlZip.NONE;
	
	public BaseService(String sPath, String resource, String destPath
			, String fName) {
		// Dots become path separators and a trailing slash is added, so "a.b" becomes "a/b/";
		// these first two constructors add no leading slash.
		servicePath = sPath.replace('.', '/').concat("/");
		resourceValue = resource;
		destDirPath = destPath;
		destFileName = fName;
		// destPath is joined as given, so it must end with a separator for the file to land inside
		// that folder.
		destAbsFilePath = destPath + destFileName;
		contentToAppend = "";
		callbacks = new Hashtable();
	}
	
	public BaseService(String sPath, String resource, String destPath
			, String fName, String contentAppend) {
		servicePath = sPath.replace('.', '/').concat("/");
		resourceValue = resource;
		destDirPath = destPath;
		destFileName = fName;
		destAbsFilePath = destPath + destFileName;
		contentToAppend = contentAppend;
		callbacks = new Hashtable();
	}
	
	public BaseService(String resource, String destPath
			, String fName, boolean canforceDownload) {
		// The resource is kept verbatim; downloadZippedData builds the URL from it directly when
		// it contains "http".
		servicePath = resource;
		destDirPath = destPath;
		destFileName = fName;
		destAbsFilePath = destPath + destFileName;
		canForceDownload = canforceDownload;
		callbacks = new Hashtable();
	}
	
	public BaseService(String resource, String destPath, boolean canforceDownload) {
		// Both slashes are added, so "catalogues.12" becomes "/catalogues/12/". saveNUnzipJob
		// relies on this leading slash to extract the namespace, and getId relies on the
		// separators to find the numeric segments.
		servicePath = "/".concat(resource.replace('.', '/').concat("/"));
		destDirPath = destPath;
		destFileName = "data.zip";
		destAbsFilePath = destPath + destFileName;
		canForceDownload = canforceDownload;
		callbacks = new Hashtable();
	}
	
	public BaseService(String resource, String destPath, boolean canforceDownload, boolean insertToDb) {
		servicePath = "/".concat(resource.replace('.', '/').concat("/"));
		destDirPath = destPath;
		destFileName = "data.zip";
		destAbsFilePath = destPath + destFileName;
		canForceDownload = canforceDownload;
		// When canInsertToDb is true, saveNUnzipJob loads catalogue.js into the Catalogue model
		// after unzipping.
		canInsertToDb = insertToDb;
		callbacks = new Hashtable();
	}
	
	/**
	 * Cache first: an existing file answers synchronously with no network call; otherwise the
	 * answer arrives later through saveJsonUrl.
	 */
	public void getJsonFromRestUrl(String restUrl, CallbackProxy callback)
			throws JSONException {
		Logger.sqlTrace("HTTPHandler fetching data from " + (restUrl));
		callbacks.put("url", callback);
		File jsonFile = new File(destAbsFilePath);
		if (!jsonFile.exists()) {
			HTTPHandler job = new HTTPHandler(new CallbackProxy(this,
					"saveJsonUrl"));
			job.execute(restUrl);
		} else {
			handleCallback(FileManager.readJsonFile(destAbsFilePath),
					(CallbackProxy) callbacks.get("url"));
		}

	}

	/**
	 * HTTPHandler completion target named in getJsonFromRestUrl; the result must be a JSONObject
	 * or null because of the cast below.
	 */
	public void saveJsonUrl(Object result) throws JSONException {
		if (result != null) {
			Logger.sqlTrace("HTTPHandler completed and saving JSON : ", result);
			String output = result.toString();
			try {
				// The marker "delete_exist" in contentToAppend only selects the four-argument
				// saveJson call; here it is never written into the file.
				if("delete_exist".equals(contentToAppend)){
					FileManager.saveJson(output, destDirPath, destFileName, true);
				}else{
					FileManager.saveJson(output, destDirPath, destFileName);
				}
				
			} catch (Exception e) {
				Logger.error("Error while Creating ecrest.js file" + e.getStackTrace().toString());
			}
		}
		// The callback runs even when result is null, so the caller receives null when the fetch
		// produced nothing.
		handleCallback((JSONObject) result, (CallbackProxy) callbacks.get("url"));
	}

	public void getJsonFromRest(Hashtable params, CallbackProxy callback)
			throws JSONException {
		// The params table is only logged; it does not enter the URL.
		callbacks.put("url", callback);
		File jsonFile = new File(destAbsFilePath);
		if (!jsonFile.exists()) {
			Logger.log("BaseService fetching data from " + (resourceValue) + " : " + params);
			// For servicePath "a/b/" and resourceValue "list", this gives sBasePath +
			// "services/a/b/list?v=" + dataVersion + "&" + the season parameter.
			String url = Settings.sBasePath +"services/" + servicePath + resourceValue + "?v="+ Settings.dataVersion
					+ "&"+ Settings.ecRestSeasonParam;
			HTTPHandler job = new HTTPHandler(new CallbackProxy(this, "saveJson"));
			job.execute(url);
		} else {
			handleCallback(
					FileManager.readJsonFile(destAbsFilePath),
					(CallbackProxy) callbacks.get("url"));
		}
		
	}

	/**
	 * Completion target for getJsonFromRest; the file text is contentToAppend followed by the
	 * result, but the callback receives the unprefixed result.
	 */
	public void saveJson(Object result) throws JSONException {

			Logger.log("BaseService completed and saving JSON : " + destDirPath + destFileName);
			try {
				String output = contentToAppend + result.toString();
				FileManager.saveJson(output, destDirPath, destFileName);
				
			} catch (Exception e) {
				Logger.error(
						"Error while Creating json file from service", e);
			}
			
			
			handleCallback(result, (CallbackProxy) callbacks.get("url"));
	}

	
	public void downloadZippedData(CallbackProxy callback) throws JSONException{
		callbacks.put("url", callback);
		File zipFile = new File(destAbsFilePath);
		// A download happens when the archive is missing or when a forced download is requested;
		// otherwise the existing archive goes straight to the unzip step.
		if (!zipFile.exists() || this.canForceDownload) {
			String url = Settings.getBaseAssertUrl(servicePath, destFileName);
			
			if(servicePath.contains("http")){
				// A servicePath containing "http" is taken as the full base URL, replacing the URL
				// from Settings.getBaseAssertUrl.
				url = servicePath + destFileName 
						+ "?cv=" + Settings.catalogueVersion +"&v="+ Settings.dataVersion
						+ "&"+ Settings.ecRestSeasonParam;
			}
			
			Boolean isHotspotProductRequired = servicePath.contains("hotspotproducts")
					|| servicePath.contains("hotspot");
			// The hotspot version is appended only for paths mentioning "hotspot".
			String hotSpotVersion = (isHotspotProductRequired ? "&hv=" + Settings.hotspotVersion : "");
			url = url + hotSpotVersion;
			Logger.log("BaseService downloading zipped data : " + url);
			// HTTPHandler is given the folder, file name and ZIP format, so it writes the archive
			// to destAbsFilePath itself.
			HTTPHandler job = new HTTPHandler(new CallbackProxy(this, "saveNUnzip"),
					destDirPath, destFileName , HTTPHandler.OUTPUT_FORMATE.ZIP );
			job.execute(url);
		} else {
			saveNUnzip(null);
		}

	}
	
	/**
	 * The download result is not used; the job works from the file on disk, and its doInBackground
	 * ignores its parameters.
	 */
	public void saveNUnzip(Object result) throws JSONException{
		Logger.log("BaseService completed and saving file : " + destDirPath + destFileName);
		saveNUnzipJob job = new saveNUnzipJob(servicePath, true);
		job.execute(result);
	}
	
	
	/**
	 * AsyncTask that runs saveNUnzip off the UI thread and delivers its Boolean status in
	 * onPostExecute. Its own servicePath field feeds only the namespace; getId and
	 * getHTMLServiceType read the outer field.
	 */
	public class saveNUnzipJob extends AsyncTask<Object, Object, Object> {
		private boolean doCallback = false;
		private String callbackKey = "url";
		
		private String servicePath;

		public saveNUnzipJob(String servPath, boolean doCb) {
			servicePath = servPath;
			doCallback = doCb;
			
		}
		
		
		
		public boolean saveNUnzip(){
			Logger.log("BaseService completed and saving file : " + destDirPath + destFileName);
			boolean status = false;
			// Any exception in the steps below leaves status false, and that false is what the
			// callback receives.
			try {
				JsonToDB queryCacheModel = new JsonToDB("PR_QueryCache", "id");
				JSONObject updateSet = new JSONObject();
				updateSet.put("id", getId());
				// fy takes the last four characters of the season parameter and av takes
				// characters 3 to 5. A parameter shorter than six characters throws here.
				updateSet.put("fy", Settings.ecRestSeasonParam.substring(Settings.ecRestSeasonParam.length()-4));
				updateSet.put("av", Settings.ecRestSeasonParam.substring(3, 6));
				updateSet.put("f",  getHTMLServiceType());
				// Takes the text from index 1 up to the next slash at or after index 2, so
				// "/catalogues/12/" yields "catalogues". With no such slash, indexOf returns -1
				// and substring throws.
				updateSet.put("namespace", servicePath.substring(1, servicePath.indexOf("/", 2)));
				updateSet.put("q", "v=" + Settings.dataVersion + "&"+ Settings.ecRestSeasonParam);
				updateSet.put("cv",  Settings.catalogueVersion);
				updateSet.put("v",  getHTMLVersion());
				updateSet.put("hv",  Settings.hotspotVersion);
				SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				updateSet.put("updatedOn", sdf.format(new Date()));
				
				// The second argument is true when this section's version differs from
				// Settings.dataVersion, ignoring case; for NONE the two are equal, so it is false.
				queryCacheModel.save(updateSet, !((getHTMLVersion()).equalsIgnoreCase((Settings.dataVersion)) ? true:false));
				
				if(getHTMLServiceType() == "help" || 
						getHTMLServiceType() == "dashboard" ||
						getHTMLServiceType() == "asset" ||
						getHTMLServiceType() == "base" ){
					Logger.log("Dashbpard " + getHTMLServiceType() + ": "
							+ BaseModel.objectForId("eccatalogues.PR_QueryCache", getHTMLServiceType(), "f"));
				}
				ZipManager zip = new ZipManager();
				// An unzip failure becomes an IOException, so catalogue insertion is skipped and
				// status stays false.
				if(!zip.unZipNDelete(destAbsFilePath, destDirPath)) throw new IOException("Error while unzip " + destAbsFilePath);
				if(canInsertToDb){
					JSONObject jsonObject = FileManager.readJsonFile(destDirPath + "catalogue.js");
					if(jsonObject != null){
						BaseModel catModel = new BaseModel("eccatalogues.Catalogue", "Catalogue");
						catModel.addServerDataToDB(jsonObject ,false);
					}
					
				}
				status = true;
			} catch (Exception e) {
				Logger.error("Error while Creating json file from service", e);
			}

			return status;
			
		
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			return saveNUnzip();
		}
		
		@Override
		protected void onPostExecute(Object output) {
			if (doCallback) {
				// Reads from the enclosing instance's shared table, so the callback is whichever
				// was stored last under "url".
				handleCallback(output, (CallbackProxy) callbacks.get(callbackKey));
			}
		}
	}
	
	
	// "2" followed by every numeric segment of the service path
	private int getId(){
		// For "/catalogues/12/3/", the empty and non-numeric segments fail to parse and are
		// skipped, giving "2" + "12" + "3", which is 2123. Too many digits overflow int in the
		// final parse, which throws.
		String id = "2";
		String paths[] = servicePath.split("/");
		for (String path : paths) {
			Integer idn = -1;
			try{
				idn = Integer.parseInt(path);
			}catch(ClassCastException e){
				
			}catch(NumberFormatException e){
				
			}
			if(-1 != idn){
				id+=path; 
			}
		}
		return Integer.parseInt(id);
	}

	

	private void handleCallback(Object allData, CallbackProxy callback) {
		// Every result path, cached or downloaded, ends here.
		callback.call(allData);
	}

	public void setHTMLType(HtmlZip htmlType) {
		this.HTMLType = htmlType;
	}
	
	public String getHTMLServiceType(){
		String serviceType = servicePath;
		// Each line replaces the value only when HTMLType matches; NONE keeps servicePath, which
		// is what gets stored as f in PR_QueryCache.
		serviceType = (HtmlZip.DASHBOARD == HTMLType ? "dashboard": serviceType);
		serviceType = (HtmlZip.ASSET == HTMLType ? "asset" : serviceType);
		serviceType = (HtmlZip.BASE == HTMLType ? "base" : serviceType);
		serviceType = (HtmlZip.HELP == HTMLType ? "help" : serviceType);
		serviceType = (HtmlZip.VIDEO == HTMLType ? "video" : serviceType);
		serviceType = (HtmlZip.DASHBOARDASSET == HTMLType ? "dashboardAsset" : serviceType);
		return serviceType;
			
	}
	
	public String getHTMLVersion(){
		String versonsType = Settings.dataVersion;
		// Same selection as getHTMLServiceType; NONE keeps Settings.dataVersion.
		versonsType = (HtmlZip.DASHBOARD == HTMLType ? Settings.dashboardDataVersion: versonsType);
		versonsType = (HtmlZip.ASSET == HTMLType ? Settings.assertDataVersion : versonsType);
		versonsType = (HtmlZip.BASE == HTMLType ? Settings.baseDataVersion : versonsType);
		versonsType = (HtmlZip.HELP == HTMLType ? Settings.helpDataVersion : versonsType);
		versonsType = (HtmlZip.VIDEO == HTMLType ? Settings.videoDataVersion : versonsType);
		versonsType = (HtmlZip.DASHBOARDASSET == HTMLType ? Settings.dashboardAssetDataVersion : versonsType);
		
		return versonsType;
	}
}
