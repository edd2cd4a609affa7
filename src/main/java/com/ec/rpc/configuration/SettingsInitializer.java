/*
 * Sets up the SDK's runtime configuration: storage paths, device traits, the shared SQLite
 * database, and the preferred market and language read from the Preference record with id 1.
 * execute(Handler) starts a chain. setApiConfig fetches config.js, and its callback onloadConfig
 * fills ClientSettings and Settings with URLs and versions. When isGetServerTime is false,
 * onloadConfig then requests marketdefault.js, whose callback builds the dictionary, ensures the
 * database and creates the statistics handler. setHtmlApiConfig separately loads htmlconfig.js for
 * HTML bundle versions and zip names. Static market and language caches are shared by all these
 * steps and are changed through setPreferences. Image size selection and a lazily built thread
 * pool complete the class.
 */
package com.ec.rpc.configuration;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ec.rpc.common.BaseApp;
import com.ec.rpc.common.JobQueue;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.controller.Dictionary;
import com.ec.rpc.controller.HTMLDownload;
import com.ec.rpc.controller.Home;
import com.ec.rpc.controller.statistics.StatisticsHandlerV2;
import com.ec.rpc.core.IO.ExternalStorage;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.configuration.PackageNames;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.data.BaseModel;
import com.ec.rpc.core.data.DBSettings;
import com.ec.rpc.core.data.DbUtil;
import com.ec.rpc.core.data.JsonToDB;
import com.ec.rpc.core.data.JsonUtil;
import com.ec.rpc.core.data.service.CallbackProxy;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.view.ViewManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearly all state is static. The only instance state is isGetServerTime, which carries the flag
 * from setApiConfig to its onloadConfig callback.
 */
public class SettingsInitializer {
	
	/**
	 * Starting values only; initStorageSettings rebases both paths onto
	 * Settings.internalStorageAppPath.
	 */
	public static String apiConfigPath = FileManager.getConfigPath()+"/config/";
	public static String htmlConfigPath = FileManager.getConfigPath()+"/htmlComponentConfig/";
	/**
	 * Cached preference values in which "" and 0 mean not loaded yet, so the getters below go back
	 * to the database until a real value is found.
	 */
	public static String currentLanguageCode = "";
	public static int currentLanguageID = 0;
	public static int currentMarketID = 0;
	public static int currentChannelID = 0;
	public static String currentMarketCode = "";
	/**
	 * Stored by execute(Handler) and handed to Dictionary in buildDictionary, so it is null if the
	 * plain execute() was used instead.
	 */
	public  static Handler onDownloadComplete ;
	/**
	 * True makes BaseModel get "delete_exist" for config.js and makes onloadConfig skip the market
	 * default request.
	 */
	private Boolean isGetServerTime;
	
	/**
	 * With 5 core threads and a 10 slot queue, ThreadPoolExecutor adds extra threads only once the
	 * queue is full. For example, the 16th concurrently pending task starts a sixth thread. Past
	 * 128 threads with a full queue, the default policy rejects tasks with
	 * RejectedExecutionException.
	 */
	private static final int DEFAULT_CORE_POOL_SIZE =  5;
	private static final int DEFAULT_MAXIMUM_POOL_SIZE = 128;
	/**
	 * Idle threads above the core count are kept alive for this many seconds (see TimeUnit.SECONDS
	 * in getExecutor).
	 */
	private static final int DEFAULT_KEEP_ALIVE = 1;

	/**
	 * Guards the lazy creation in getExecutor.
	 */
	private static final Object LOCK = new Object();
    private static final BlockingQueue<Runnable> DEFAULT_JOB_QUEUE =
            new LinkedBlockingQueue<Runnable>(10);
    private static final ThreadFactory DEFAULT_THREAD_FACTORY =
            new ThreadFactory() {
                private final AtomicInteger counter = new AtomicInteger(0);

                @Override
                public Thread newThread(final Runnable runnable) {
                    // Threads are numbered from 1 in creation order, e.g. "RPCSdk #1", "RPCSdk
                    // #2".
                    return new Thread(runnable, "RPCSdk #" + counter.incrementAndGet());
                }
            };

    private static final int DOWNLOAD_QUEUE_MAX_CONCURRENT = 8;

    private static volatile Executor executor;


    /**
     * Shared static queue built with the limit DOWNLOAD_QUEUE_MAX_CONCURRENT (8).
     */
    public static JobQueue jobQueue = new JobQueue(DOWNLOAD_QUEUE_MAX_CONCURRENT);

    /**
     * Synchronous setup. ClientSettings is reset before storage paths are resolved, and the
     * permission check runs only for beta test builds. Package name state is cleared before the
     * publication dimensions are calculated.
     */
    public static void execute(){		
		ClientSettings.reset();
		initStorageSettings();
		BaseApp.getAppVersion(BaseApp.getContext());
		SystemUtils.setDeviceType();
	  	SystemUtils.checkCameraStatus();
	  	SystemUtils.checkScanAvailability();
	  	SystemUtils.isAppInstalled("");
		SystemUtils.setScreenDPI(BaseApp.getContext());
		if(ClientSettings.isBetaTestBuild)
			SystemUtils.checkDevicePermission(BaseApp.getContext());
		PackageNames.clearStatus();
		PackageNames.clearPackageNames();
		ViewManager.calculatePublicationDimention();
		
	}

	/**
	 * The handler must be stored first because buildDictionary, reached later through the callback
	 * chain, passes it to Dictionary.
	 */
	public static void execute(Handler handler){

		onDownloadComplete = handler;
		execute();
		SettingsInitializer cs = new SettingsInitializer();
		// The database is opened before the language and market getters, because they read the
		// Preference record from it.
		cs.createDBInstance(BaseApp.getContext());
		getLanguageId();
		getLanguageCode();
		// Clearing the code defeats the cache check in getMarketCode, so the code is always looked
		// up again through JsonUtil for the stored market.
		currentMarketCode = "";
		currentMarketCode = getMarketCode(getMarketId());
		
		// Passing false lets onloadConfig go on to request the market defaults.
		cs.setApiConfig(false);
		cs.setHtmlApiConfig();
		
	}
	
	
	/**
	 * Lazily loads the code from Preference record 1. If the record is absent, the key is empty or
	 * the read throws, the value stays "" and the next call tries again.
	 */
	public static String getLanguageCode(){
		
		if(currentLanguageCode.equals("")){
			try {
				JSONObject languageDetails = BaseModel.objectForId("ecclients.Preference", 1, "id");
				if(languageDetails != null){
					currentLanguageCode = languageDetails.optString("languageCode");
				}
			} catch (Exception e) {
				Logger.error("getLanguageCode error : ", e);
			}
		}
		
		return currentLanguageCode;
	}
	
	/**
	 * Returns the cache only when the ID matches and a code is held. For ID 0 the current code
	 * comes back unchanged. Otherwise the JsonUtil result overwrites currentLanguageCode, while
	 * currentLanguageID is left as it was.
	 */
	public static String getLanguageCode(int languageID){
		
		if(currentLanguageID == languageID && currentLanguageCode != ""){
			return currentLanguageCode;
		}
		
		if(languageID != 0){
			try {
				
				currentLanguageCode = JsonUtil.getLanguageCode(languageID);										
				
			} catch (Exception e) {
				Logger.error("Error while getting MarketCode : ", e);
			}
		}
		return currentLanguageCode;
	}
	
	/**
	 * optInt yields 0 for a missing key, so a record without languageID leaves the cache unset and
	 * every call queries again.
	 */
	public static int getLanguageId(){
		
		if(currentLanguageID == 0){
			try {
				JSONObject languageDetails = BaseModel.objectForId("ecclients.Preference", 1, "id");
				if(languageDetails != null){
					currentLanguageID = languageDetails.optInt("languageID");
				}
			} catch (Exception e) {
				Logger.error("getLanguageId error : ", e);
			}
		}
		
		return currentLanguageID;
	}
	
	/**
	 * Example: with currentMarketID 12 and a cached code, getMarketCode(12) returns the cache.
	 * getMarketCode(7) asks JsonUtil and overwrites currentMarketCode, but currentMarketID stays
	 * 12 until a caller such as setPreferences updates it. Failures are logged and the previous
	 * code is returned.
	 */
	public static String getMarketCode(int marketId){
		if(currentMarketID == marketId && currentMarketCode != ""){
			return currentMarketCode;			
		}
		
		if(marketId != 0){
			try {
				
				currentMarketCode = JsonUtil.getMarketCode(marketId);										
				
			} catch (Exception e) {
				Logger.error("Error while getting MarketCode : ", e);
			}
		}				
		
		return currentMarketCode;
	}
	
	/**
	 * Reads the market from the record's countryID key, using the same lazy rule as getLanguageId.
	 */
	public static int getMarketId(){
		if(currentMarketID == 0){
			try {
				JSONObject languageDetails = BaseModel.objectForId("ecclients.Preference", 1, "id");
				if(languageDetails != null){
					currentMarketID = languageDetails.optInt("countryID");
				}
			} catch (Exception e) {
				Logger.error("getCountryId error : ", e);
			}
		}
		
		return currentMarketID;
	}
	
	
	/**
	 * Never cached: each call asks JsonUtil with the current market and language and stores the
	 * result in currentChannelID. Scan test builds instead return the "channel_id" shared
	 * preference, which defaults to 273300. A non-numeric preference throws inside the try, and
	 * the JsonUtil value is returned.
	 */
	public static int getChannelId(){				
		try {						
			currentChannelID = JsonUtil.getChannelID(getMarketId(), getLanguageId());
			if(ClientSettings.isScanTestBuild){
				String val = PreferenceManager.getDefaultSharedPreferences(BaseApp.getContext()).getString("channel_id", "273300");
				Logger.log("getChannelId, marId %s", val);
				return Integer.parseInt(val);
			}			
		} catch (Exception e) {
			Logger.error("getChannelId error : ", e);
		}
		Logger.log("getChannelId, marId, lanId   : %s,%s,%s", currentChannelID, getMarketId(), getLanguageId());
		
		return currentChannelID;
	}
	
	/**
	 * Outside scan test builds this is always "undefined". In those builds it is the
	 * "trigger_page" shared preference, with the same default.
	 */
	public static String getSpreadId(){				
		String val = "undefined";
		try {
			if(ClientSettings.isScanTestBuild){									
								
				val = PreferenceManager.getDefaultSharedPreferences(BaseApp.getContext()).getString("trigger_page", "undefined");
				Logger.log("getSpreadId - %s", val);												
			}			
		} catch (Exception e) {
			Logger.error("getSpreadId error : ", e);
		}
		
		
		
		return val;
	}
	
	/**
	 * Resolves paths once per process: the internal file path only while it is still empty, and
	 * the database directory likewise. The config paths and the external path are recomputed on
	 * every call.
	 */
	public static void initStorageSettings(){

		Settings.packageName = BaseApp.getMyPackageName();
		ExternalStorage.getAllStorageLocations();

		if(BaseApp.getContext() != null) {

			if(ClientSettings.internalStorageFilesPath ==""){

				// getInternalMemory prefers inbuilt external storage over the app's files
				// directory.
				ClientSettings.internalStorageFilesPath = getInternalMemory();

				Settings.internalStorageFilesPath = ClientSettings.internalStorageFilesPath;
				Settings.internalStorageAppPath = BaseApp.getContext().getFilesDir().getPath();

			}

		}

		if(Settings.internalDbPath =="")
			Settings.internalDbPath = BaseApp.getContext().getDatabasePath(ClientSettings.db_name).getParent();
		
		apiConfigPath = Settings.internalStorageAppPath+"/config/";
		htmlConfigPath = Settings.internalStorageAppPath+"/htmlComponentConfig/";
		Logger.log("Internal Storage File Path : " + Settings.internalStorageFilesPath);
		// Removable storage is used when available; otherwise ExternalStorage's app path.
		Settings.externalStorageFilesPath = ExternalStorage.isAvailable() ? ExternalStorage.getRemovableStoragePath() : ExternalStorage.getAppPath();
		Logger.log("External Storage File Path : " + Settings.externalStorageFilesPath);
		Settings.catGalleryPrefix = ClientSettings.EC_CatalogueGalleryPrefix;
	}
	
	
	/**
	 * Queries AddonImageSize rows for the catalogue and the viewer named by device type. With no
	 * rows, the device type defaults from setImageConfigs apply. Otherwise each row's type picks
	 * the field that takes its filename_id. Every assignment writes Settings and ClientSettings
	 * together so they match, and a thrown exception keeps whatever was already assigned.
	 */
	public static void setDownloadImageConfig(int catalogue_id){
		try{
			
			JsonToDB model = new JsonToDB(DbUtil.getModelname("eccatalogues.AddonImageSize"),"id");
			
			Hashtable params = new Hashtable();
			params.put("catalogue_id", catalogue_id);
			params.put("viewer_id",getImageConfigByDeviceType());
			JSONArray imageData = model.getObjects(params, "type");
			if(imageData == null || imageData.length() == 0){											
				setImageConfigs();										
			}else{
				for( int i =0 ; i < imageData.length(); i++){
					JSONObject jo = imageData.getJSONObject(i);
					
					if("thumb".equals(jo.getString("type"))){
						Settings.sImageThumb = ClientSettings.SETTINGS_IMAGE_THUMB = jo.getString("filename_id");
					}else if("gallery".equals(jo.getString("type"))){
						Settings.sImageGallery = ClientSettings.SETTINGS_IMAGE_GALLERY = jo.getString("filename_id");
					}else if("high".equals(jo.getString("type"))){						
						// A high row triggers a second lookup under the high image viewer, with
						// this row's filename_id as the fallback.
						setDownloadImageConfigForHigh(catalogue_id,jo.getString("filename_id"));						
					}
				}
			}
			Logger.log("Image Configs : thumb,gallery,high = " +ClientSettings.SETTINGS_IMAGE_THUMB +ClientSettings.SETTINGS_IMAGE_GALLERY+ClientSettings.SETTINGS_IMAGE_HIGH);
		}catch(Exception e){
			Logger.error("Error while reading AddonImageSize : "+e);
		}
	}
	
	/**
	 * With no rows, currentType becomes the high image. Otherwise each "high" row overwrites the
	 * setting in turn, so the last one wins, and if none is "high" the previous value stays.
	 */
	public static void setDownloadImageConfigForHigh(int catalogue_id,String currentType){
		try{
			
			JsonToDB model = new JsonToDB(DbUtil.getModelname("eccatalogues.AddonImageSize"),"id");
			
			Hashtable params = new Hashtable();
			params.put("catalogue_id", catalogue_id);			
			params.put("viewer_id", SystemUtils.getHighImageConfig(false));
			JSONArray imageData = model.getObjects(params, "type");
			if(imageData == null || imageData.length() == 0){					
				ClientSettings.SETTINGS_IMAGE_HIGH=currentType;
				Settings.sImageHigh=currentType;
			}else{
				for( int i =0 ; i < imageData.length(); i++){
					JSONObject jo = imageData.getJSONObject(i);
					
					if("high".equals(jo.getString("type"))){						
						Settings.sImageHigh=ClientSettings.SETTINGS_IMAGE_HIGH =jo.getString("filename_id");						
					}
				}
			}
		}catch(Exception e){
			Logger.error("Error while reading AddonImageSize For High : "+e);
		}
	}
	
	/**
	 * Maps device type 3 to "android_high", 2 to "android_medium" and anything else to
	 * "android_low". These are the viewer_id values used by setDownloadImageConfig.
	 */
	public static String getImageConfigByDeviceType(){
		String imageConfig = "android_low";
		if( 3 == SystemUtils.getDeviceType() ){			
			imageConfig =	"android_high";						
		} else if( 2 == SystemUtils.getDeviceType() ){			
			imageConfig =	"android_medium";						
		}else{
			imageConfig =	"android_low";
		}							
		return imageConfig;
	}
	
	/**
	 * A configured galleryConfigSettings overrides the value from SystemUtils.
	 */
	public static String getGalleryImageConfigByDeviceType(){
		
		if (ClientSettings.galleryConfigSettings == null) {
			return SystemUtils.getHighImageConfig(true);
		}
		else {
			return ClientSettings.galleryConfigSettings;
		}
	}
	

	/**
	 * Device type defaults for all three image sizes. For example, type 2 gives high
	 * "mediumlarge.jpg", gallery "small.jpg" and thumb "thumbBig.jpg", while unknown types use the
	 * smallest set.
	 */
	public static void setImageConfigs(){				
		
		
		if( 3 == SystemUtils.getDeviceType() ){
			ClientSettings.SETTINGS_IMAGE_HIGH = "large.jpg";					
			Settings.sImageHigh="large.jpg";
			ClientSettings.SETTINGS_IMAGE_GALLERY = "small.jpg";			
			Settings.sImageGallery="small.jpg";
			ClientSettings.SETTINGS_IMAGE_THUMB = "thumbBig.jpg";			
			Settings.sImageThumb="thumbBig.jpg";
		} else if( 2 == SystemUtils.getDeviceType() ){				
			ClientSettings.SETTINGS_IMAGE_HIGH="mediumlarge.jpg";			
			Settings.sImageHigh="mediumlarge.jpg";
			ClientSettings.SETTINGS_IMAGE_GALLERY = "small.jpg";			
			Settings.sImageGallery="small.jpg";
			ClientSettings.SETTINGS_IMAGE_THUMB = "thumbBig.jpg";			
			Settings.sImageThumb="thumbBig.jpg";
		}else{				
			ClientSettings.SETTINGS_IMAGE_HIGH="medium.jpg";			
			Settings.sImageHigh="medium.jpg";
			ClientSettings.SETTINGS_IMAGE_GALLERY="thumb.jpg";			
			Settings.sImageGallery="thumb.jpg";
			ClientSettings.SETTINGS_IMAGE_THUMB = "thumb.jpg";		
			Settings.sImageThumb="thumb.jpg";
		}
	}
	
	/**
	 * Returns the same high image name that setImageConfigs would assign, without changing any
	 * setting.
	 */
	public static String getDefaultImageConfig(){
		String imageHigh = "";
		if( 3 == SystemUtils.getDeviceType() ){		
			imageHigh = "large.jpg";			
		} else if( 2 == SystemUtils.getDeviceType() ){				
			imageHigh = "mediumlarge.jpg";			
		}else{
			imageHigh = "medium.jpg";			
		}
		return imageHigh;
	}
	
	/**
	 * Reloads the cached language if unset. When it is still unset, it falls back to the market
	 * defaults that onloadMarketDefaultConfig reads.
	 */
	public void buildDictionary(){		
			
		if(currentLanguageCode =="")
			getLanguageCode();
		
		if(currentLanguageID == 0)
			getLanguageId();
		
		int languageId = (currentLanguageID == 0) ? ClientSettings.defulatLanguageID : currentLanguageID;
		String langCode = (currentLanguageCode == "") ? ClientSettings.defaultLanguageCode : currentLanguageCode;

		new Dictionary(languageId, langCode, onDownloadComplete);

		
	}
	
	/**
	 * Opens the database only when none is held, so init() runs once per opened connection. On
	 * SQLException the error is logged and db stays null.
	 */
	public void createDBInstance(Context context){
		
		try{
			if(DBSettings.getInstance().db == null){
				DBSettings.getInstance().db = context.openOrCreateDatabase(ClientSettings.db_name, SQLiteDatabase.CREATE_IF_NECESSARY, null);
				DBSettings.getInstance().init();
			}
		}catch(SQLException e){
			Logger.error("Error while open DB connectrion :",e);
		}
		
	}	
	
	/**
	 * Callback for setApiConfig. The response argument is ignored and the saved config.js under
	 * apiConfigPath is read instead. Lines are joined without separators before JSON parsing, and
	 * only the first element of "config" is used.
	 */
	public void onloadConfig(Object responce) {

		try {
			String filePath = apiConfigPath + "config.js";
			BufferedReader bufferedReader = new BufferedReader(new FileReader(new File(filePath)));
			StringBuilder stringBuilder = new StringBuilder("");
			String read;
			while ((read = bufferedReader.readLine()) != null) {
				stringBuilder.append(read);
			}
			bufferedReader.close();
			String jsontext = new String(stringBuilder);		

			JSONObject allResp = new JSONObject(jsontext);
			JSONArray configData = allResp.getJSONArray("config");
			
			if(configData.length() > 0){
				JSONObject configObj = configData.getJSONObject(0);
				Logger.log("API cofig : "+configObj);
				// A URL is accepted only if it contains "http". Otherwise base_path is kept, and
				// it is also the fallback for the REST and asset manifest URLs.
				ClientSettings.base_path = configObj.getString("apiurl").contains("http") ? configObj.getString("apiurl") : ClientSettings.base_path;
				ClientSettings.api_base_path =configObj.getString("ecresturl").contains("http") ? configObj.getString("ecresturl") : ClientSettings.base_path;
				ClientSettings.galleryConfig = configObj.has("asset_manifest") ? configObj.getString("asset_manifest").contains("http")? configObj.getString("asset_manifest") :  ClientSettings.base_path : ClientSettings.base_path;
				// skipmarket and noncacheurl are required: if either is missing, getString throws
				// and initializeCoreSettings is skipped for this response.
				ClientSettings.skipMarkets = configObj.getString("skipmarket");
				ClientSettings.non_cache_url = configObj.getString("noncacheurl");
				
				initializeCoreSettings(configObj);
			}else{				
				// An empty config array still initializes core settings, with only the defaults.
				initializeCoreSettings(null);
			}						
			Logger.log("ClientSettings.base_path : "+ClientSettings.base_path + " : "+Settings.sBasePath);					
		} catch (Exception e) {				
			Logger.error("Error while getting api config path "+e);
		}
		
		Logger.log("Settings Initializer onLoadConfig :"+ (isGetServerTime ? false : true));
		// Runs even after a parse failure, as long as the fetch was not the server time variant.
		if(!isGetServerTime)
			setMarketDefaultConfig();
	}


	/**
	 * Callback for setHtmlApiConfig that reads the saved htmlconfig.js. base_url is required. Each
	 * optional section sets a version in Settings together with the matching zip name in
	 * HTMLDownload, and an absent section leaves the earlier pair in place.
	 */
	public void onloadHtmlConfig(Object responce) {
		String filePath = htmlConfigPath + "htmlconfig.js";
		try {

			BufferedReader bufferedReader = new BufferedReader(new FileReader(
					new File(filePath)));
			StringBuilder stringBuilder = new StringBuilder("");
			String read;
			while ((read = bufferedReader.readLine()) != null) {
				stringBuilder.append(read);
			}
			bufferedReader.close();
			String jsontext = new String(stringBuilder);

			JSONObject allResp = new JSONObject(jsontext);
			
			Settings.htmlBasePath = allResp.getString("base_url");
			if(allResp.has("dashboard")){
				Settings.dashboardDataVersion = allResp.getJSONObject("dashboard").getString("version");
				HTMLDownload.DASHBOARD_ZIPFILENAME = allResp.getJSONObject("dashboard").getString("name");
			}
			if(allResp.has("base")) {
				
				Settings.baseDataVersion = allResp.getJSONObject("base").getString("version");
				HTMLDownload.HTML_BASE_ZIPFILENAME = allResp.getJSONObject("base").getString("name");																			
			}
			if(allResp.has("asset_sharing")) {
				
				Settings.assertDataVersion = allResp.getJSONObject("asset_sharing").getString("version");
				HTMLDownload.ASSET_SHARING_ZIPFILENAME = allResp.getJSONObject("asset_sharing").getString("name");											
			}
			if(allResp.has("help")) {
				Settings.helpDataVersion = allResp.getJSONObject("help").getString("version");
				HTMLDownload.HELP_ZIPFILENAME = allResp.getJSONObject("help").getString("name");
			}
			if(allResp.has("dashboard_assets")) {
				Settings.dashboardAssetDataVersion = allResp.getJSONObject("dashboard_assets").getString("version");
				HTMLDownload.DASHBOARD_ASSET_ZIPFILENAME = allResp.getJSONObject("dashboard_assets").getString("name");
			}
			if(allResp.has("video")) {
				Settings.videoDataVersion = allResp.getJSONObject("video").getString("version");
				HTMLDownload.HTML_VIDEO_ZIPFILENAME = allResp.getJSONObject("video").getString("name");
			}
			Logger.log("html confg :" + allResp.toString());
			
		} catch (Exception e) {
			Logger.error("Error : "+e.getMessage());					
		}
	}
	
	/**
	 * Copies ClientSettings paths into Settings. serverDate starts as the device clock formatted
	 * as yyyy-MM-dd HH:mm:ss. A config object then supplies dataversion (e.g. "12" gives version
	 * "v=12") and the lowercased json_dataversion or "na". It also supplies the server's
	 * currenttime, except on prelive builds.
	 */
	public void initializeCoreSettings(JSONObject configObj){
		
		try {

			Settings.sBasePath = ClientSettings.base_path;
			Settings.apiBasePath = ClientSettings.api_base_path;
			Settings.ecRestSeasonParam=ClientSettings.ecRestSeasonParam;

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			Settings.serverDate = sdf.format(new Date());
			if(configObj != null){
				Settings.dataVersion = configObj.getString("dataversion");
				Settings.version = "v="+Settings.dataVersion;
				Settings.hotspotVersion = configObj.has("json_dataversion") ? configObj.getString("json_dataversion").toLowerCase() : "na";
				Settings.serverDate = ClientSettings.isPreliveBuild ? sdf.format(new Date()) : configObj.getString("currenttime");
			}
			
		} catch (Exception e) {
			
		}
		// Called even when the settings above failed part way, since that exception is swallowed.
		shoppingListSettings(configObj);
	}
	
	/**
	 * Callback for setMarketDefaultConfig. The first marketDefaults entry supplies the fallback
	 * language. The dictionary is then built whether or not parsing succeeded. The finally block
	 * creates the statistics handler even if opening the database throws.
	 */
	public void onloadMarketDefaultConfig(Object responce) {

		try {
			String filePath = apiConfigPath + "marketdefault.js";
			BufferedReader bufferedReader = new BufferedReader(new FileReader(new File(filePath)));
			StringBuilder stringBuilder = new StringBuilder("");
			String read;
			while ((read = bufferedReader.readLine()) != null) {
				stringBuilder.append(read);
			}
			bufferedReader.close();
			String jsontext = new String(stringBuilder);
			
			JSONObject allResp = new JSONObject(jsontext);
			JSONArray configData = allResp.getJSONArray("marketDefaults");
			
			if(configData.length() > 0){				
				JSONObject configObj = configData.getJSONObject(0);
				ClientSettings.defulatLanguageID = configObj.getInt("language_id");
				ClientSettings.defaultLanguageCode = configObj.getString("language_code");
			}
			Logger.log("Default Language Settings : "+ClientSettings.defulatLanguageID + " : "+ClientSettings.defaultLanguageCode);
		} catch (Exception e) {			
			Logger.error("Error while getting default market settings "+e);
		}
		
		buildDictionary();

		try{
			createDBInstance(BaseApp.getContext());	
		}
		catch(Exception e){

		}
		finally {
			try{
				ClientSettings.statsHandler = new StatisticsHandlerV2();
			}
			catch (Exception e) {
				Logger.error("Error",e);
			}

		}

	}
	
	/**
	 * Stores the flag for onloadConfig before the request. The callback is named to CallbackProxy
	 * as the string "onloadConfig".
	 */
	public void setApiConfig(Boolean isget) {

		isGetServerTime = isget;
		BaseModel catalogue = new BaseModel("ecclients.config", "Config",apiConfigPath, "config.js",isGetServerTime ? "delete_exist" : "");
		try {
			catalogue.getJsonFromRestUrl(ClientSettings.apiConfigPath, new CallbackProxy(this, "onloadConfig"));		
		} catch (Exception e) {
			Logger.error( "Error : ", e );
		}
	}
	
	public void setHtmlApiConfig() {
		String tempVersion = "v="+JsonUtil.getClientVersion();
		BaseModel catalogue = null;
		
		// Example: a client version 40 gives "v=40". If that differs (ignoring case) from
		// Settings.version, the saved htmlconfig.js is requested with "delete_exist".
		if( ! tempVersion.equalsIgnoreCase(Settings.version) ){
			catalogue = new BaseModel("", "",htmlConfigPath, "htmlconfig.js","delete_exist");
		}else{
			catalogue = new BaseModel("", "",htmlConfigPath, "htmlconfig.js","");
		}
		
		try {
			// The device dimension goes to the server as the device_type query parameter.
			catalogue.getJsonFromRestUrl(ClientSettings.htmlConfigPath+ "/?device_type="+SystemUtils.getDeviceDimension(), new CallbackProxy(this, "onloadHtmlConfig"));
			
		} catch (Exception e) {
			Logger.error( "Error : ", e );
		}
	}
	public void setMarketDefaultConfig() {

		// Example: with Settings.version "v=12" and an English locale, the URL ends
		// "&v=12&country=SE&language=en".
		String finalUrl = ClientSettings.marketConfigPath+"&"+Settings.version+"&country=SE"+"&language="+ Locale.getDefault().getLanguage();
		Logger.log("Local : "+finalUrl);
		BaseModel catalogue = new BaseModel("ecclients.marketdefault", "MarketDefault",apiConfigPath, "marketdefault.js");
		try {
			catalogue.getJsonFromRestUrl(finalUrl, new CallbackProxy(this, "onloadMarketDefaultConfig"));
		
		} catch (Exception e) {
			Logger.error("Error MarketDefault: "+e);
		}
	}
	
	/**
	 * Takes the package name from the application context, not from the context passed in.
	 */
	public void setPackageName(Context context) {
		ClientSettings.packageName = context.getApplicationContext().getPackageName();
	}	
	

	
	/**
	 * Acts only when the market, language ID or language code changes. It saves Preference record
	 * 1, the same record the lazy getters read, then refreshes the caches and deletes other
	 * markets' catalogues. The caches are updated even if building the record threw.
	 */
	public static void setPreferences(int languageID, int marketID, String languageCode) {
		if(currentMarketID != marketID || currentLanguageID != languageID || !TextUtils.equals(currentLanguageCode, languageCode)){

			try {					
				JSONObject languageObject = new JSONObject();
				JsonToDB savebookmark = new JsonToDB("Preference", "id");
				
				languageObject.put("id", 1);
				languageObject.put("languageID", languageID);
				languageObject.put("countryID", marketID);
				languageObject.put("languageCode", languageCode);
				
				savebookmark.save(languageObject);
				
			} catch (JSONException e) {
				Logger.error("setLanguageId error : ", e);
			}
			
			// Runs before currentMarketID is updated, so a new market ID misses the cache and is
			// looked up.
			currentMarketCode = getMarketCode(marketID);
			currentMarketID = marketID;
			currentLanguageID = languageID;
			currentLanguageCode = languageCode;
			
			Logger.log("CurrentMarket : " + currentMarketID +currentMarketCode + " Language Code : "+ currentLanguageID + currentLanguageCode);
			
			Home.  deleteOtherMarketCatalouges(currentMarketID);
			
		}
		
		

	}	
	
	/**
	 * Reuses the Preference layout under id 200: languageID holds the version code, languageCode
	 * the version name, and countryID is 0.
	 */
	public static void setAppVerToPreferences(int version, String versionName) {
		try {					
			JSONObject languageObject = new JSONObject();
			JsonToDB savebookmark = new JsonToDB("Preference", "id");
			
			languageObject.put("id", 200);
			languageObject.put("languageID", version);
			languageObject.put("languageCode", versionName);
			languageObject.put("countryID", 0);
			
			savebookmark.save(languageObject);
			
		} catch (JSONException e) {
			Logger.error("setLanguageId error : ", e);
		}

	}	
	
	/**
	 * Returns null when record 200 is missing or the read fails.
	 */
	public static JSONObject getAppVerFromPreferences(){
		
		JSONObject verObj = null;
		try {
			verObj = BaseModel.objectForId("ecclients.Preference", 200, "id");

		} catch (Exception e) {
			Logger.error("Error while getting version : ", e);
		}
		
		return verObj;
	}

	/**
	 * Reads the version code back from the languageID key, giving 0 when no record exists.
	 */
	public static int getAppVerCodeFromPreferences(){

		int appVerCode = 0;
		try {
			JSONObject verObj = getAppVerFromPreferences();
			if(verObj != null){				
				appVerCode = verObj.optInt("languageID");		
			}
		} catch (Exception e) {
			Logger.error("Error while getting version : ", e);
		}

		return appVerCode;
	}
	
	/**
	 * Return Application Internal Memory Path
	 */
	public static String getInternalMemory(){
		// Starts from the app's files directory and switches to ExternalStorage's app path when
		// inbuilt storage is available.
		String internalPath = BaseApp.getContext().getFilesDir().getPath();
		if(ExternalStorage.isInbuiltAvailable()){
			internalPath = ExternalStorage.getAppPath();
		}
		
		return internalPath;
		
	}
	
	/**
	 * Copies the season parameter again, since initializeCoreSettings copies it only during config
	 * loading.
	 */
	public static void setEcRestSeasonParam() {
		Settings.ecRestSeasonParam=ClientSettings.ecRestSeasonParam;				
	}

	/**
	 * Creates the pool on the first call and returns the same instance afterwards. Creation and
	 * return both happen under LOCK, so concurrent first calls cannot build two pools.
	 */
	public static Executor getExecutor() {

		synchronized (LOCK) {
			if (executor == null) {

				Executor newExecutor = executor;

				if (newExecutor == null) {

					newExecutor = new ThreadPoolExecutor(DEFAULT_CORE_POOL_SIZE,
							DEFAULT_MAXIMUM_POOL_SIZE,
							DEFAULT_KEEP_ALIVE,
							TimeUnit.SECONDS,
							DEFAULT_JOB_QUEUE,
							DEFAULT_THREAD_FACTORY);
				}
				executor = newExecutor;
			}
			return executor;
		}
	}
	
	/**
	 * The six keys are read in order. The first missing key throws, stopping the rest while
	 * keeping earlier values, and the exception is ignored. A null object changes nothing.
	 */
	private void shoppingListSettings(JSONObject configObj){
		
		if(configObj != null){
			try{
				 ClientSettings.forgotLink = configObj.getString("forgetpassword");
				 ClientSettings.shoppingLoginLink = configObj.getString("shopping_login"); 
				 ClientSettings.shoppingLogoutLink = configObj.getString("shopping_logout");
				 ClientSettings.createShoppingLink = configObj.getString("createshoppinglist");
				 ClientSettings.creatreUser = configObj.getString("createuser");
				 ClientSettings.gotoIkeaMobileLink = configObj.getString("gotoikea_mobile");
			}catch(Exception e){}
		}
		
	}
	
}
