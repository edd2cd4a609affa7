/*
 * Keeps a gallery configuration file for one market and language up to date and queues downloads
 * of packaged hotspot content. The context constructor reads any existing config into
 * existingData, then requests the new one. onloadConfig compares each named entry's version with
 * that old snapshot and, on a change, queues either a dashboard gallery download or a forced
 * package download for the hotspot whose url matches the entry's base path. In doInBackground,
 * extended package hotspots from the given hotspot list pass through addGalleryDownloadJob, which
 * queues EmbaddedItems jobs on SettingsInitializer.jobQueue. The static enqueuedEmbeddedItems map
 * records package URLs until their download succeeds.
 */
package com.ec.rpc.controller;

import android.content.Context;
import android.os.AsyncTask;

import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.configuration.SettingsInitializer;
import com.ec.rpc.controller.addons.Hotspots;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.data.BaseModel;
import com.ec.rpc.core.data.BaseService;
import com.ec.rpc.core.data.JsonUtil;
import com.ec.rpc.core.data.service.CallbackProxy;
import com.ec.rpc.core.log.Logger;
import com.jayway.jsonpath.Criteria;
import com.jayway.jsonpath.Filter;
import com.jayway.jsonpath.JsonPath;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryDownload extends AsyncTask<String, String, String> {
	public  Context mContext  ;
	private String FileName = "gallery.js";
	String dictionaryDirPath = "";
	String dictionaryFilePath  = "";
	StringBuilder hotspotListJsonStr = null;
	/**
	 * Snapshot of the config file taken before the new download, mapping each top-level name to
	 * that entry's JSON text; it stays null when there was no file.
	 */
	HashMap<String, String> existingData = null; 
	int catlogueId =0;
	/**
	 * embaddedUrl and embaddeDdestFilePath are overwritten by every addGalleryDownloadJob call,
	 * but each job receives the values at construction, so jobs already queued keep their own.
	 */
	String embaddedUrl = "";
	String embaddeDdestFilePath ="";
	Hotspots hotspot = null;
	/**
	 * Checked only once, at the start of doInBackground; setting it after work has begun has no
	 * effect.
	 */
	private boolean mExitTasksEarly = false;
	private String marketCode ;
	private String languageCode ;
	/**
	 * Static and shared by all instances: maps a package URL to its destination path from
	 * enqueueing until zipDownloaded reports success.
	 */
	public static HashMap<String,String> enqueuedEmbeddedItems = new HashMap<String,String>();
	
	/**
	 * The paths are lower-cased. init runs here and runs again in doInBackground if the task is
	 * executed.
	 */
	public GalleryDownload(Context mCnt, String marketCode , String languageCode, int mainCatalogueIdForScan) {
		this.mContext = mCnt;
		this.marketCode = marketCode;
		this.languageCode = languageCode;
		dictionaryDirPath = FileManager.getGalleryConfigPath(marketCode,languageCode).toLowerCase();
		dictionaryFilePath =  FileManager.getGalleryConfigFilePath(marketCode,languageCode).toLowerCase();
		hotspot = new Hotspots();
		catlogueId = mainCatalogueIdForScan;
		init();
	}
	/**
	 * Leaves marketCode and languageCode null, so downloadConfig does nothing for instances built
	 * this way.
	 */
	public GalleryDownload(StringBuilder hotspotListJsonStrLcl, int mainCatalogueIdForScan) {
		hotspot = new Hotspots();
		hotspotListJsonStr = hotspotListJsonStrLcl;
		catlogueId = mainCatalogueIdForScan;
	}
	/**
	 * The existing file is read before downloadConfig, so existingData holds the content from
	 * before this download and onloadConfig can detect changed versions.
	 */
	private void init() {
		String filePath = dictionaryDirPath + FileName;
		File configFile = new File(filePath);
		if(configFile.exists()) {
			getExistingConfig();
		}
		downloadConfig();
	}	
	
	public void setExitTasksEarly(boolean exitTasksEarly) {
		Logger.log("GalleryDownload : setExitTasksEarly - "+exitTasksEarly);
		mExitTasksEarly = exitTasksEarly;		
	}
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	protected String doInBackground(String... params) {
		Logger.log("Starting Gallery download....");
		 if (!mExitTasksEarly) {
			 init();
			 downloadEmbeddedItems();
			 
        }
		
		return null;
	}
	@Override
    protected void onPostExecute(String nothing) {
        
		// The body is empty, so nothing happens after the task finishes.
		if (!isCancelled() && mExitTasksEarly) {
	
        }
    }
	
	private void downloadConfig(){
		try{
		if(ClientSettings.galleryConfig!=null && marketCode!=null && languageCode != null) {
			
			BaseModel catalogue  = new BaseModel("ecclients.config", "Config", dictionaryDirPath, FileName , "delete_exist");
			// The URL is galleryConfig followed by the lower-case market and language codes joined
			// by an underscore; market SE with language EN gives a name ending in se_en.js.
			String url = ClientSettings.galleryConfig+marketCode.toLowerCase()+"_"+languageCode.toLowerCase()+".js";
			
			// The callback is named by a string, so this string and the onloadConfig method name
			// must stay in step.
			catalogue .getJsonFromRestUrl(url, new CallbackProxy(this, "onloadConfig"));	
		}} catch (Exception e) {
			Logger.error("Error : ",e);
		}
	}
	public void onloadConfig(Object result) {
	  
	
		try {
			// Ignores result and rereads the config file from disk.
			String jsontext =  new String(readBuilder());
			JSONArray names = new JSONObject(jsontext).names();
			if(names.length() > 0) {
				for(int i=0;i<names.length();i++) {
					
					JSONObject cObj = (new JSONObject(jsontext)).getJSONObject(names.get(i).toString());
					if(cObj.length() >0) {
						// Only names present in both the old snapshot and the new file, with
						// differing version strings, trigger work; new names, or a missing
						// snapshot, trigger nothing.
						if(existingData!=null) {
							if(existingData.containsKey(names.get(i).toString())) {
								JSONObject getgalleryObj = new JSONObject(existingData.get(names.get(i).toString()));
								String existingVersion = getgalleryObj.getString("version");
								if(!existingVersion.equalsIgnoreCase(cObj.getString("version"))) {
									// base_path is taken from the old entry, not the new one.
									String basePath = getgalleryObj.getString("base_path");
									
									if(names.get(i).toString().contains("dashboard")){
										HTMLDownload html_download  = new HTMLDownload(this.mContext,new CallbackProxy(mContext, "loadDashboardGallery"));
										HTMLDownload.DashboardGalleryDownload gallery_download  = html_download.new DashboardGalleryDownload(
												JsonUtil.getDashboardGalleryAssetPath(SettingsInitializer.getChannelId(), SettingsInitializer.getMarketId(), SettingsInitializer.getLanguageId()), 
												FileManager.getDashboardGalleryAssetpath(SettingsInitializer.getMarketCode(SettingsInitializer.getMarketId()),SettingsInitializer.getLanguageCode()+"/"),true);
										SettingsInitializer.jobQueue.addActiveJobItem(gallery_download);
									}else{
										// Keeps only the scheme and host of galleryConfig and
										// appends base_path, so any path inside galleryConfig is
										// dropped.
										basePath = new  URL(ClientSettings.galleryConfig).getProtocol()+"://"+new  URL(ClientSettings.galleryConfig).getHost()+basePath;
										Logger.log("gallery replace url :"+basePath);
										try{
											
													JSONArray aaddon_hotspot= getHotspotArraybyUrl(basePath);
													
													// Only the first hotspot with that url is queued; it
													// is forced and is not recorded in
													// enqueuedEmbeddedItems.
													if(aaddon_hotspot.length()>0){
														JSONObject embedded_item = aaddon_hotspot.optJSONObject(0);
														Logger.log("Adding Gallery Download Job : "+i+" - "+embedded_item.toString());
														addGalleryDownloadJob(embedded_item,false,true);
													}
										
										} catch(Exception e) {
											Logger.error("Error while reading Hotspot JsonPath : ",e);
										}
									}
								}
							}
						}
					}
				}
				
			}
			
		} catch(Exception je) {
			Logger.error("Error while getting api config path "+ je);
		}
	
	}
	private JSONArray getHotspotArraybyUrl(String basePath) throws JSONException {
		// Reads the file named hotspot in this catalogue's hotspot directory and selects the
		// all_data entries whose url equals basePath, which is spliced unquoted into the filter.
		JSONArray dataAaddonHotspot = new JSONArray(JsonPath.read(hotspot.readHotspotJson(FileManager.getHotspotDirPath( this.catlogueId)+"hotspot"), "$.all_data[?(@.url == "+basePath+")]", new Filter[0]).toString());
		
		return  dataAaddonHotspot; 
	}
	public void downloadEmbeddedItems(){
		try {
			
			if(hotspotListJsonStr!=null && hotspotListJsonStr.length() > 0) {
				// Keeps hotspots of type extended whose content comes from a package and whose
				// display type is one of the four listed.
				Filter goodpredicate = Filter.filter(
						Criteria.where("type").is("extended").and("content_source").is("package").and("display_type").in("embedded","popup","default","preview")
					    );
				JSONArray json_extended = new JSONArray(JsonPath.read(hotspotListJsonStr.toString(),"$.all_data[?]",goodpredicate).toString());
		
				long startTime;
				// getMinutes gives only the minute within the hour, and the value is used just for
				// the log line.
				startTime =new Date().getMinutes();
				Logger.log("gallery start in miniutes : "+startTime);
			for(int i=0;i<json_extended.length();i++) {
					JSONObject embedded_item = json_extended.getJSONObject(i);
					
					// Items from the list are recorded in enqueuedEmbeddedItems and are downloaded
					// only if their destination is absent.
					addGalleryDownloadJob(embedded_item,true,false);
					
				}
			}
		} catch (JSONException e) {
			Logger.error("Error while downloading embedded content");
		}
	}
	
	/**
	 * Every exception is caught and logged inside, so a bad item is skipped and the caller's loop
	 * carries on.
	 */
	private void addGalleryDownloadJob(JSONObject embedded_item, boolean addTOEnqueue, boolean forceDownload) throws NumberFormatException, JSONException {
		try{
			int hotspot_id =  Integer.parseInt(embedded_item.getString("id"));
			StringBuilder hotspotData = new StringBuilder();
			hotspotData.append(hotspot.readHotspotJsonByCellId(FileManager.getHotspotDirPath( this.catlogueId),embedded_item.getInt("cell_id")));
			if(ClientSettings.isRPCConfig) {
				// When isRPCConfig is set, the package URL gains a resolution segment chosen from
				// the hotspot's frame, giving url + "packages/" + resolution + "/"; otherwise the
				// URL ends at "packages/".
				String resolution  = hotspot.getResolution(hotspotData.toString(), hotspot_id,hotspot.getObjectFromHotspotId(hotspotData.toString(), hotspot_id+"").get("frame").toString());
				embaddedUrl = embedded_item.getString("url")+"packages/"+resolution+"/";
			}else{
				embaddedUrl = embedded_item.getString("url")+"packages/";
			}
			embaddeDdestFilePath = FileManager.getExtendedHotspotImagePath(this.catlogueId,hotspot_id,"");
			if(addTOEnqueue) {
				// The first registration for a URL is kept, yet the job below is queued on every
				// call, even for a URL already waiting.
				if(!enqueuedEmbeddedItems.containsKey(embaddedUrl)){
					enqueuedEmbeddedItems.put(embaddedUrl, embaddeDdestFilePath);
					
				}
				
			}
			Logger.log("gallery start in miniutes "+hotspot_id+"-"+embaddedUrl);
            SettingsInitializer.jobQueue.addActiveJobItem(new EmbaddedItems(embaddedUrl, embaddeDdestFilePath,forceDownload));
		} catch (Exception e){
			Logger.error("Error", e);
			
		}
	}
	/**
	 * True while a URL is waiting for a successful download.
	 */
	public static boolean isEmbaddedItemEnqueued(String embaddedUrl) {
		if(enqueuedEmbeddedItems.containsKey(embaddedUrl)){
			return true;
		}
		return false;
	}
	
	/**
	 * Empty objects are skipped, and existingData is created only when the file has at least one
	 * top-level name.
	 */
	public void getExistingConfig() {
		try {
			String jsontext =  new String(readBuilder());
			JSONArray names = new JSONObject(jsontext).names();
			if(names.length() > 0) {
				existingData = new HashMap<String, String>();
				for(int i=0;i<names.length();i++) {
					JSONObject cObj = (new JSONObject(jsontext)).getJSONObject(names.get(i).toString());
					if(cObj.length() >0){
						existingData.put(names.get(i).toString(), cObj.toString());
					}
				}
				
			}
			
		} catch(Exception je) {
			Logger.error("Error while getting api config path "+ je);
		}
	}
	
	
	/**
	 * Joins the lines without newlines. Returns null when the file cannot be opened, and the
	 * callers' new String(...) then throws into their catch blocks.
	 */
	public StringBuilder readBuilder()  {
		
		String filePath = dictionaryDirPath + FileName;
		StringBuilder builder = null ;
		try {
		BufferedReader bufferedReader = new BufferedReader(new FileReader(new File(filePath)));
		String read = "";
     
		 builder = new StringBuilder("");
		while (true) {
			read = bufferedReader.readLine();
			if (read == null) {
				break;
			}
			builder.append(read);	
		}
		bufferedReader.close();
		}catch(Exception e ){
			Logger.error("Error while getting api config path "+e);
		}
		return  builder; 
	}
	

	/**
	 * Queue job that fetches one zipped package into a destination path.
	 */
	public class EmbaddedItems implements  Runnable{
		
		 String embeddedUrl  = "";
	     String embeddeDdestFilePath  ="";
	     boolean emForceDownload = false;
		    public EmbaddedItems( String url, String destFilePath){
		        embeddedUrl  = url;
		        embeddeDdestFilePath = destFilePath;
		    }
		    public EmbaddedItems( String url, String destFilePath, boolean forceDownloadLoc){
		        embeddedUrl  = url;
		        embeddeDdestFilePath = destFilePath;
		        emForceDownload = forceDownloadLoc;
		    }
		    public void run() {
		    	try{
		    		// The zip name is this device type's gallery image config plus ".zip".
		    		String deviceType = SettingsInitializer.getGalleryImageConfigByDeviceType();
		    		File localPath = new  File(embeddeDdestFilePath);
		    		
		    		// An existing destination is kept unless the job is forced; a forced job
		    		// deletes it before downloading.
		    		if(localPath.exists() && !emForceDownload){
		    			Logger.log("embedded already exist");
		    		} else {
		    			if(localPath.exists()){
		    				localPath.delete();
		    			}
		    			BaseService service = new BaseService(embeddedUrl,embeddeDdestFilePath, deviceType+".zip", true);
		    			service.downloadZippedData(new CallbackProxy(this,"zipDownloaded"));
		    			
		    		 	Logger.log("embedded created : "+embeddeDdestFilePath);
		    		}
		    		
		    	} catch(JSONException e) {
					Logger.error("Error in downloaing hotspots ", e);
				}
		    }
		    
		    /**
		     * Receives the download result: true removes the URL from enqueuedEmbeddedItems, false
		     * queues a forced retry built from Hotspots' own EmbaddedItems class, and any other
		     * value does nothing.
		     */
		    public void zipDownloaded(Object result) {
		    	if(Boolean.class.isInstance(result)  && (Boolean) result) {
		    		Logger.log("Embedded package downloaded successfully - "+embeddedUrl);
		    		if(enqueuedEmbeddedItems.containsKey(embeddedUrl)){
		    			enqueuedEmbeddedItems.remove(embeddedUrl);
		    		}
				} else if(Boolean.class.isInstance(result)  && !(Boolean) result) {
					Logger.log("Embedded package downloaded "+embeddedUrl);
					// Failed download: retry with a forced download
					SettingsInitializer.jobQueue.addActiveJobItem(hotspot.new  EmbaddedItems(embeddedUrl, embeddeDdestFilePath, true));
				}
			}
	}
}
