/*
 * Turns the bundled configuration asset and the installed app manifest into the static settings
 * used across the app, and starts the app's services at launch. init applies the config first and
 * then the manifest, whose distribution URLs override the config's. It then sets up encryption,
 * location, network monitoring, locale resources, error messages, the crash handler and the launch
 * event. AppInstaller also calls setApiBaseUrls after extraction, and save and restore copy the
 * static settings to and from a Bundle.
 */
package com.ec.zizera.internal.controller;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;

import com.ec.zizera.UserPreferences;
import com.ec.zizera.ZizeraApp;
import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.exceptions.ExceptionHandler;
import com.ec.zizera.exceptions.ZErrorMessages;
import com.ec.zizera.internal.DynamicScriptCreation;
import com.ec.zizera.internal.HitsCounter;
import com.ec.zizera.internal.ResourceLoader;
import com.ec.zizera.internal.ZizeraPreferences;
import com.ec.zizera.internal.configuration.AppConfig;
import com.ec.zizera.internal.configuration.BuildConfig;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.configuration.ZConstants;
import com.ec.zizera.internal.data.Manifest;
import com.ec.zizera.internal.event.ApplicationEvent;
import com.ec.zizera.internal.event.DeviceEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.io.FileManager;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.NetworkManager;
import com.ec.zizera.internal.security.ZizeraCryptoFactory;
import com.ec.zizera.location.ZizeraLocationManager;
import com.ec.zizera.util.FileHash;
import com.ec.zizera.util.FileUtils;
import com.ec.zizera.util.SystemUtils;
import com.ec.zizera.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsInitializer {
	
	/**
	 * Each key is optional. The CDN URL falls back to the API URL only when cdnBaseUrl is absent
	 * and apiBaseUrl is present. For example, {"apiBaseUrl":"A"} sets BASE_URL and CDN_BASE_URL to
	 * A and keeps ASSET_BASE_URL. A JSONException is logged and skips writing preferences.
	 */
	public static void setApiBaseUrls(JSONObject distributionObject) {
		try {
			if (distributionObject.has(AppConfig.Attributes.API_BASE_URL))
				AppConfig.BASE_URL = distributionObject.getString(AppConfig.Attributes.API_BASE_URL);

			if (distributionObject.has(AppConfig.Attributes.CDN_BASE_URL))
				AppConfig.CDN_BASE_URL = distributionObject.getString(AppConfig.Attributes.CDN_BASE_URL);
			else if (distributionObject.has(AppConfig.Attributes.API_BASE_URL))
				AppConfig.CDN_BASE_URL = AppConfig.BASE_URL;

			if (distributionObject.has(AppConfig.Attributes.ASSET_BASE_URL))
				AppConfig.ASSET_BASE_URL = distributionObject.getString(AppConfig.Attributes.ASSET_BASE_URL);

			Logger.log(String.format("API Base Urls : %s , %s , %s", AppConfig.CDN_BASE_URL, AppConfig.BASE_URL, AppConfig.ASSET_BASE_URL));

			setApiBaseUrlsToPreferences();
		} catch (JSONException e) {
			Logger.error(e);
		}
	}
	
	/**
	 * Only the API and asset URLs are persisted; the CDN URL is not. Any failure is swallowed.
	 */
	private static void setApiBaseUrlsToPreferences() {
		try {
			UserPreferences.set("base_url", AppConfig.BASE_URL);
			UserPreferences.set("asset_base_url", AppConfig.ASSET_BASE_URL);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Picks the page and thumbnail image size names from the manifest's asset_dimensions, or from
	 * the bundled imageversion.json when the manifest lacks them. It then stores both names in
	 * preferences and in a generated script.
	 */
	public static void initImageVersions(){
		// The page threshold starts at the maximum screen height, so an entry becomes the page
		// version only if its computed value is below that height and below every earlier pick.
		// The thumbnail threshold is 200 scaled by screen density.
		float prev_page_height = SystemUtils.getMaxHeight(), current_height;
		float current_thumb_height = 200 * SystemUtils.getDensity();
		String imageVersion = "M";
		String thumbVersion ="XS";
		JSONObject mJson = null;
		
		JSONArray with_versions;
		try {
			if(FileUtils.isExits(FileManager.getAppManifestFilePath())){
			 Manifest manifest= new Manifest();
			 manifest.load(FileManager.getAppManifestFilePath());
			 mJson = manifest.getmJson();
			}
			if(mJson!=null && mJson.has("asset_dimensions")){
				with_versions = mJson.getJSONArray("asset_dimensions");
			}else{
				AssetManager assetFiles = ZizeraApplication.getContext().getAssets();
				InputStream in = assetFiles.open("imageversion.json");
				String imageVer = FileUtils.readAssetFile(ZizeraApplication.getContext(),in);
				JSONObject imgVerObj = new JSONObject(imageVer);
				 with_versions= imgVerObj.getJSONArray("asset_dimensions");
			}
			for(int i = 0;i<with_versions.length();i++){
				JSONObject obj = with_versions.getJSONObject(i);
				float width=0, height=0;
				// A missing width or height counts as 0, and a missing name as null, which can
				// then be chosen.
				String name=null;
				if(obj.has("width"))
					width = obj.getInt("width");	
				if(obj.has("height"))				
					height = obj.getInt("height");
				if(obj.has("name"))				
				    name = obj.getString("name");					
					
				 current_height = Utils.calculatePageVersion(width, height);
				 // The strict comparison keeps the earlier entry on a tie. If nothing qualifies,
				 // the default M stays.
				 if(current_height<prev_page_height){
				  prev_page_height = current_height;
				  imageVersion = name;
				 }
				 
				 // No minimum is tracked here, so the last entry in array order below the
				 // threshold wins. With density 2 the threshold is 400, so heights 150 then 300
				 // leave the second entry's name. XS stays only if no entry qualifies.
				 if(height<current_thumb_height){
					 thumbVersion = name;
				 }
			}
			
			new ZizeraPreferences("app_preferences",Context.MODE_PRIVATE);
			ZizeraPreferences.put("image_page_version", imageVersion);
			ZizeraPreferences.put("image_thumb_version", thumbVersion);
			
			JSONObject mIversions = new JSONObject();
			mIversions.put("page", imageVersion);
			mIversions.put("thumb", thumbVersion);
		    DynamicScriptCreation.createScriptFile("zizera.app.appendImageVersions",mIversions);
			
		} catch (JSONException e) {
			Logger.error(e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The base_url key holds CDN_BASE_URL, not BASE_URL, and restore writes it back to
	 * CDN_BASE_URL.
	 */
	public static void save(Bundle outState) {
		outState.putString("app_id", Settings.APP_ID);
		outState.putString("client_name", Settings.CLIENT_NAME);
		outState.putString("asset_base_url", AppConfig.ASSET_BASE_URL);
		outState.putString("live_url_pattern", Settings.LIVE_URL_PATTERN);
		outState.putString("base_url", AppConfig.CDN_BASE_URL);
		outState.putBoolean("DEBUG_mode", BuildConfig.isDebuggable);
		outState.putBoolean("show_update", Settings.SHOW_UPDATE);
	}
	
	/**
	 * Only keys present in the bundle overwrite the statics; absent keys leave current values in
	 * place. BASE_URL and API_KEY are not part of the saved state.
	 */
	public static void restore(Bundle savedInstanceState) {
		if (savedInstanceState.containsKey("app_id"))
			Settings.APP_ID = savedInstanceState.getString("app_id");
		if (savedInstanceState.containsKey("client_name"))
			Settings.CLIENT_NAME = savedInstanceState.getString("client_name");
		if (savedInstanceState.containsKey("asset_base_url"))
			AppConfig.ASSET_BASE_URL = savedInstanceState.getString("asset_base_url");
		if (savedInstanceState.containsKey("live_url_pattern"))
			Settings.LIVE_URL_PATTERN = savedInstanceState.getString("live_url_pattern");
		if (savedInstanceState.containsKey("base_url"))
			AppConfig.CDN_BASE_URL = savedInstanceState.getString("base_url");
		if (savedInstanceState.containsKey("DEBUG_mode"))
			BuildConfig.isDebuggable = savedInstanceState.getBoolean("DEBUG_mode");
		if (savedInstanceState.containsKey("show_update"))
			Settings.SHOW_UPDATE = savedInstanceState.getBoolean("show_update");
	}
	
	public void init() {
		//Init developer configuration
		initAppConfigs();

		//initialize Application Manifest.
		setAppManifest();

		// Debug builds disable encryption and file hash checks before crypto init. A failed init
		// also disables encryption.
		if (ZizeraApplication.isDebugBuild()) {
			ZizeraCryptoFactory.disableEncryption();
			FileHash.disableFileHashCheck();
		}
	
		// Check the encryption type
		if (!ZizeraCryptoFactory.init()) {
			Logger.error("Settings crypto library is not initialized.");
			ZizeraCryptoFactory.disableEncryption();
		}
		
		//Initialize location manager
		ZizeraLocationManager.getInstance().init();
		
		SystemUtils.setDeviceConfiguration();
		NetworkManager mNManager = new NetworkManager(ZizeraApplication.getContext());
        mNManager.init();
        NetworkManager.startMonitor(ZizeraApplication.getContext());
        
		// A locale-specific ResourceLoader becomes the default only when a locale code has been
		// stored.
		if (!UserPreferences.getLocaleCode(false).equals(""))
			ResourceLoader.setDefault(ResourceLoader.getInstance(UserPreferences.getLocaleCode(false)));
		
		ZErrorMessages zErrorMsg =new ZErrorMessages(ZizeraApplication.getContext());
		zErrorMsg.initializer();
		// Installed after the error messages are initialized, and replaces any earlier default
		// handler.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());
        HitsCounter.add("app.launch", 1);
        AppEventDispatcher.notify(new ApplicationEvent(DeviceEvent.LOADED.toString(), "App launched / reopened"));

	}

	/**
	 * If the manifest file exists, loads it, registers it with the application and lets its
	 * distributions override the URLs set from the config. Any exception is logged, and the config
	 * values stay in place.
	 */
	private void setAppManifest() {
		try {
			if (FileUtils.isExits(FileManager.getAppManifestFilePath())) {
				Manifest manifest = new Manifest();
				manifest.load(FileManager.getAppManifestFilePath());
				if (manifest != null) {
					ZizeraApplication.setAppManifest(manifest);
					if (manifest.getDistributions() != null) {
						setApiBaseUrls(manifest.getDistributions());
					}
				} else
					FileUtils.deleteFile(FileManager.getAppManifestFilePath());
				Logger.log("APPINIT_ app manifest is set");
			}
		} catch (Exception e) {
			Logger.log("APPINIT_ setAppManifest Exception:"+e);
		}
	}

	/**
	 * Both branches open the same constant file name. When the asset is missing, open throws, the
	 * error is logged and null is returned, which makes initAppConfigs do nothing.
	 */
	private JSONObject getConfig(){
		JSONObject configJson = null;
		try { 
			AssetManager assetFiles = ZizeraApplication.getContext().getAssets();
			String configFile = ZConstants.ZIZERA_CONFIG_FILENAME;
			InputStream in;
			if (configFile == null || configFile.equalsIgnoreCase("") || !Arrays.asList(assetFiles.list("")).contains(configFile)) {
				configFile = ZConstants.ZIZERA_CONFIG_FILENAME;
				in = assetFiles.open(configFile);
			} else {
				in = assetFiles.open(configFile);
			}
			configJson = new JSONObject(FileUtils.readAssetFile(ZizeraApplication.getContext(), in));
		} catch (Exception e) {
			Logger.error(e);
		}
		return configJson;
	}

	/**
	 * Requires an appConfig object in the config; without it, getJSONObject throws and nothing is
	 * applied. Keys are applied in order, so an error midway keeps the settings already written.
	 */
	private void initAppConfigs() {
		try {
			JSONObject configObj = getConfig();
			if (configObj == null)
				return;
			JSONObject appConfig = configObj.getJSONObject(AppConfig.Attributes.APPCONFIG);

			if (appConfig.has(AppConfig.Attributes.API_KEY))
				Settings.API_KEY = appConfig.getString(AppConfig.Attributes.API_KEY);
			// The value is trimmed and compared ignoring case, so " TRUE " enables it; any other
			// text disables it.
			if (appConfig.has(AppConfig.Attributes.CHINA_STORE_BUILD))
                ZizeraApp.BuildConfig.isChinaStoreBuild = (appConfig.getString(AppConfig.Attributes.CHINA_STORE_BUILD).trim()
                        .equalsIgnoreCase("true"));

			// In a Jasmine test build, the jasmineAppId key wins over applicationId when present;
			// otherwise applicationId is used if present.
			if (Settings.isJasmineTestBuild && appConfig.has(AppConfig.Attributes.JASMINE_APPID))
				Settings.APP_ID = appConfig.getString(AppConfig.Attributes.JASMINE_APPID);
			else if (appConfig.has(AppConfig.Attributes.APPLICATION_ID))
				Settings.APP_ID = appConfig.getString(AppConfig.Attributes.APPLICATION_ID);
			Logger.log("BuildConfig Flavour : " + Settings.APP_ID + " - " + Settings.isJasmineTestBuild);
			
			if (appConfig.has(AppConfig.Attributes.CLIENT_NAME))
				Settings.CLIENT_NAME = appConfig.getString(AppConfig.Attributes.CLIENT_NAME);

			if (appConfig.has(AppConfig.Attributes.APPLICATION_MODE))
				ZizeraApp.BuildConfig.mode = appConfig.getString(AppConfig.Attributes.APPLICATION_MODE);

			setApiBaseUrls(appConfig);

			if(appConfig.has(AppConfig.Attributes.LIVE_URL_PATTERN))
				Settings.LIVE_URL_PATTERN = appConfig.getString(AppConfig.Attributes.LIVE_URL_PATTERN);

			// Only "Bundled", in any case, selects bundled localization, and every other value
			// selects dynamic. An absent key leaves the current type.
			if(appConfig.has(AppConfig.Attributes.LOCALE_TYPE)){
			    if (appConfig.getString(AppConfig.Attributes.LOCALE_TYPE).equalsIgnoreCase("Bundled"))
			        ResourceLoader.mLocalizationType = ResourceLoader.LocalizationType.BUNDLED;
			    else
			        ResourceLoader.mLocalizationType = ResourceLoader.LocalizationType.DYNAMIC;
			}

			// "true" in any case turns debugging on, any other value turns it off, and an absent
			// key keeps the current flag.
			if(appConfig.has(AppConfig.Attributes.ENABLE_DEBUG)){
                if(appConfig.getString(AppConfig.Attributes.ENABLE_DEBUG).equalsIgnoreCase("true"))
                    BuildConfig.isDebuggable = true;
				else
                    BuildConfig.isDebuggable = false;
            }
		} catch (JSONException e) {
			Logger.error(e);
		}
	}
}
