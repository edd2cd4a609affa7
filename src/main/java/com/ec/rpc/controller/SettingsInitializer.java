/*
 * Bootstraps the app's global configuration at launch and carries part of it across activity
 * re-creation. init reads bundled JSON assets into static Settings fields, lets a stored app
 * manifest override the API URLs, picks image size names, and starts crypto, networking, screen
 * monitoring, the database and error handling in a fixed order. setApiBaseUrls and
 * initImageVersions are public so other code can re-run them, and save and restore copy a subset
 * of Settings into and out of a Bundle. State lives in Settings, preferences and other singletons;
 * the class holds none itself.
 */
package com.ec.rpc.controller;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;

import com.ec.rpc.DynamicScriptCreation;
import com.ec.rpc.HitsCounter;
import com.ec.rpc.RPCPreferences;
import com.ec.rpc.ResourceLoader;
import com.ec.rpc.ScreenStateListener;
import com.ec.rpc.UserPreferences;
import com.ec.rpc.app.Application;
import com.ec.rpc.app.Database;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.exceptions.ExceptionHandler;
import com.ec.rpc.core.exceptions.RPCErrorMessages;
import com.ec.rpc.core.exceptions.RPCSentry;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.net.NetworkManager;
import com.ec.rpc.data.Manifest;
import com.ec.rpc.event.ApplicationEvent;
import com.ec.rpc.event.DeviceEvent;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.ec.rpc.location.RPCLocationManager;
import com.ec.rpc.security.RPCCryptoFactory;
import com.ec.rpc.util.FileHash;
import com.ec.rpc.util.FileUtils;
import com.ec.rpc.util.SystemUtils;
import com.ec.rpc.util.Utils;
import com.ec.rpc.version.ChangeManager;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RPC Settings initializer
 * <p>
 * Initialize and restore basic app configurations
 * <p>
 */
public class SettingsInitializer {
    /**
     * Order matters: initAppConfigs runs first because setAppManifest compares the stored manifest
     * id with Settings.APP_ID, and the manifest URLs then overwrite those from the config asset;
     * config errors are only logged, so later steps use whatever Settings already held.
     */
    public void init() {



        //Get current application configurations from RPCConfig.json
        initAppConfigs();


        //disable encryption and file hash check in debug builds
        if (Application.isDebugBuild()) {
            Logger.log("APPINIT application is debug mode");
            // Debug builds turn encryption and file hash checks off here, before crypto
            // initialization runs.
            RPCCryptoFactory.disableEncryption();
            FileHash.disableFileHashCheck();
        }

        //RPC crypto initialization
        if (!RPCCryptoFactory.init()) {
            // A failed crypto init does not stop startup; the app continues with encryption
            // disabled.
            Logger.error("Settings crypto library is not initialized.");
            RPCCryptoFactory.disableEncryption();
        }

        //initialize location manager
        RPCLocationManager.getInstance();

        //RPC data initialization
        SystemUtils.setDeviceConfiguration();

        // The instance is initialized and a static monitor is started on the application context;
        // the local reference is dropped when init returns.
        NetworkManager mNManager = new NetworkManager(Application.getContext());
        mNManager.init();
        NetworkManager.startMonitor(Application.getContext());

        ScreenStateListener.getInstance().startMonitor();

        /*
        *Check for language setting and get localized strings
        *
        * */
        if (!UserPreferences.getLocaleCode(false).equals("")) {
            // The default resource loader switches locale only when a stored locale code is
            // present.
            ResourceLoader.setDefault(ResourceLoader.getInstance(UserPreferences.getLocaleCode(false)));
        }

        //set App manifest
        setAppManifest();


        /**
         *
         * Load image version code
         *
         * */
        if (Settings.getImageVersion() == null || Settings.getThumbVersion() == null)
            initImageVersions();

        initChangeManager();

        /*
        *
        * RPC Database initialization
        *
        *
        * */
        Database.initialize();

        /**--------
         *
         * Catching unhandled exceptions
         *
         * --------------**/
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());
        RPCErrorMessages RPCMsg = new RPCErrorMessages(Application.getContext());
        RPCMsg.initializer();
        ResourceLoader.setDefault(ResourceLoader.getDefault(), null);

        /*
        * Initialize Sentry logger
        * */
        RPCSentry.getInstance();

        /*
        * Initialize HitsCounter
        * */
        Logger.log("HitsCounter");
        // Each run of init, including a reopen, adds one to the app.launch counter before the
        // LOADED device event is dispatched.
        HitsCounter.add("app.launch", 1);
        AppEventDispatcher.notify(new ApplicationEvent(DeviceEvent.LOADED.toString(), "App launched / reopened"));
    }

    /**
     * Set App Manifest if exist . Saved dynamic manifest will overwrite with the config value
     */
    private void setAppManifest() {

        // A stored manifest whose id differs from the APP_ID read from the config asset is
        // deleted, not applied; a matching one with a distributions object overrides the base URLs
        // through setApiBaseUrls.
        if (FileUtils.isExits(Settings.getAppManifestFilePath())) {
            Manifest manifest = new Manifest();
            manifest.load(Settings.getAppManifestFilePath());

            //check for same appid from Settings
            if (manifest.getId().equals(Settings.APP_ID)) {
                Application.setAppManifest(manifest);
                JSONObject distributions = manifest.getDistributions();
                if (distributions != null) {
                    setApiBaseUrls(manifest.getDistributions());
                }

            } else {
                FileUtils.deleteFile(Settings.getAppManifestFilePath());
            }
            Logger.log("APPINIT_ app manifest is set");
        }
    }

    /**
     * Initialize application configurations from config file in asset
     */
    @SuppressWarnings("boxing")
    private void initAppConfigs() {
        try {
            // The JSON must hold distributions.attributes with the CONFIG_KEYS values; api_key,
            // the chosen app id key, client, live_url_pattern, locale_type and enable_debug are
            // required, and a missing one throws JSONException, leaving the fields after it unset.
            InputStream in = Application.getContext().getAssets().open("setting/RPCConfig.json");
            JSONObject jsonObject = new JSONObject(FileUtils.readAssetFile(Application.getContext(), in));

            JSONObject buildAttributes = (JSONObject) jsonObject.get(CONFIG_KEYS.KEY_DIST);
            JSONObject object = buildAttributes.getJSONObject(CONFIG_KEYS.KEY_ATTRS);

            Settings.API_KEY = object.getString(CONFIG_KEYS.KEY_API);
            if (object.has(CONFIG_KEYS.KEY_CHINA_BUILD)) {
                // Only the string true, ignoring case and surrounding spaces, sets the flag: "
                // TRUE " gives true, "yes" gives false; an absent key keeps the earlier value.
                Settings.isChinaStoreBuild = object.getString(CONFIG_KEYS.KEY_CHINA_BUILD)
                        .trim()
                        .equalsIgnoreCase("true");
            }

            // The jasmine test flag must already be set before this runs, since it decides which
            // app id key is read.
            if (Settings.isJasmineTestBuild) {
                Settings.APP_ID = object.getString(CONFIG_KEYS.KEY_JASMINE_APPID);
            } else {
                Settings.APP_ID = object.getString(CONFIG_KEYS.KEY_APPID);
            }
            Logger.log("BuildConfig Flavour : " + Settings.APP_ID + " - " + Settings.isJasmineTestBuild);
            Settings.CLIENT_NAME = object.getString(CONFIG_KEYS.KEY_CLIENT);

            setApiBaseUrls(object);
            Settings.LIVE_URL_PATTERN = object.getString(CONFIG_KEYS.KEY_LIVE_URL);

            // Any locale_type other than Bundled, case ignored, such as "dynamic", selects dynamic
            // localization.
            if (object.getString(CONFIG_KEYS.KEY_LOCALE).equalsIgnoreCase("Bundled")) {
                ResourceLoader.mLocalizationType = ResourceLoader.LocalizationType.BUNDLED;
            } else {
                ResourceLoader.mLocalizationType = ResourceLoader.LocalizationType.DYNAMIC;
            }

            // Unlike the store flag this value is not trimmed, so " true" with a leading space
            // leaves debug mode off.
            if (object.getString(CONFIG_KEYS.KEY_ENABLE_DEBUG).equalsIgnoreCase("true"))
                Settings.isDebugMode = true;
            else
                Settings.isDebugMode = false;
        } catch (JSONException e) {
            Logger.error(e);
        } catch (IOException e) {
            Logger.error(e);
        }
    }

    @SuppressWarnings("boxing")
    private void initChangeManager() {
        // A failure reading the changeset asset is only logged; the change manager is still
        // prepared below.
        try {
            InputStream in = Application.getContext().getAssets().open("setting/changeset.json");
            JSONObject jsonObject = new JSONObject(FileUtils.readAssetFile(Application.getContext(), in));

            Settings.mJsonChangeSetObject = jsonObject.getJSONObject(CHANGESET_KEYS.CHANGESET_HEAD);
            Settings.mChangeSetServiceUrl = Settings.mJsonChangeSetObject.getString(CHANGESET_KEYS.CHANGESET_URL);
        } catch (JSONException e) {
            Logger.error(e);
        } catch (IOException e) {
            Logger.error(e);
        }
        // SHOW_UPDATE is forced on at every init; save and restore carry it across re-creation.
        Settings.SHOW_UPDATE = true;
        // initialize ChangeManger
        App.setManifest(null);
        // An update cancelled by the user or ended in error is reset to READY_TO_RUN so it can run
        // again; other states are kept.
        if (ChangeManager.getInstance().getState() == ChangeManager.UPDATE_STATE.CANCELLED_BY_USER
                || ChangeManager.getInstance().getState() == ChangeManager.UPDATE_STATE.ERROR) {
            ChangeManager.getInstance().setState(ChangeManager.UPDATE_STATE.READY_TO_RUN);
        }
    }

    /**
     * Each URL is overwritten only when its key exists, so a partial object keeps earlier values;
     * without noncache_base_url the non-cache URL follows base_url, e.g. {base_url: X} sets both
     * to X while {} changes neither. The results are then copied into user preferences.
     */
    public static void setApiBaseUrls(JSONObject object) {
        try {
            if (object.has(CONFIG_KEYS.KEY_BASE_URL))
                Settings.BASE_URL = object.getString(CONFIG_KEYS.KEY_BASE_URL);

            if (object.has(CONFIG_KEYS.KEY_NONCACHE_BASE_URL))
                Settings.NONCACHE_BASE_URL = object.getString(CONFIG_KEYS.KEY_NONCACHE_BASE_URL);
            else if (object.has(CONFIG_KEYS.KEY_BASE_URL))
                Settings.NONCACHE_BASE_URL = Settings.BASE_URL;

            if (object.has(CONFIG_KEYS.KEY_ASSET_URL))
                Settings.ASSET_BASE_URL = object.getString(CONFIG_KEYS.KEY_ASSET_URL);

            Logger.log(String.format("API Base Urls : %s , %s , %s", Settings.NONCACHE_BASE_URL,
                    Settings.BASE_URL, Settings.ASSET_BASE_URL));
            setApiBaseUrlsToPreferences();

        } catch (JSONException e) {
            Logger.error(e);
        }
    }

    /**
     * Stores only BASE_URL and ASSET_BASE_URL; any exception from the preference store is caught
     * here so URL setup carries on.
     */
    private static void setApiBaseUrlsToPreferences() {
        try {
            UserPreferences.set("base_url", Settings.BASE_URL);
            UserPreferences.set("asset_base_url", Settings.ASSET_BASE_URL);
        } catch (Exception e) {

        }
    }

    /**
     * Chooses a page image size name and a thumbnail size name from asset_dimensions, taken from
     * the stored manifest when it has that list and otherwise from the bundled imageversion asset,
     * then saves both to preferences and passes them as {page, thumb} to a generated script.
     */
    public static void initImageVersions() {
        // smallest page height found so far, starting from the screen's max height
        float prev_page_height = SystemUtils.getMaxHeight();
        // Thumb threshold in pixels: at density 2.0 it is 400, so any entry with height under 400
        // qualifies.
        float current_thumb_height = 200 * SystemUtils.getDensity();
        String imageVersion = "M"; //Default asset version
        String thumbVersion = "XS"; //Default thumb version
        JSONArray versions;
        JSONObject mJson = null;
        try {
            //Check manifest config
            // if found assign the asset version to imageVersion
            if (FileUtils.isExits(Settings.getAppManifestFilePath())) {
                Manifest manifest = new Manifest();
                manifest.load(Settings.getAppManifestFilePath());
                mJson = manifest.getmJson();
            }

            if (mJson != null && mJson.has("asset_dimensions")) {
                versions = mJson.getJSONArray("asset_dimensions");
            } else {
                AssetManager assetFiles = Application.getContext().getAssets();
                InputStream in = assetFiles.open("setting/imageversion.json");
                String imageVer = FileUtils.readAssetFile(Application.getContext(), in);
                JSONObject imgVerObj = new JSONObject(imageVer);
                versions = imgVerObj.getJSONArray("asset_dimensions");
            }

            // Trace with max height 1920, density 2, and suppose calculatePageVersion gives 600
            // for S (height 300) and 1200 for M (height 800): S sets page and thumb to S; M is
            // neither below 600 nor under 400, so both stay S. The last entry under the thumb
            // threshold in list order wins the thumb.
            for (int i = 0; i < versions.length(); i++) {
                JSONObject obj = versions.getJSONObject(i);
                float width = 0;
                float height = 0;
                String name = null;
                // A missing width or height counts as 0 and a missing name as null, and a null
                // name can still be chosen.
                if (obj.has("width"))
                    width = obj.getInt("width");
                if (obj.has("height"))
                    height = obj.getInt("height");
                if (obj.has("name"))
                    name = obj.getString("name");

                float current_height = Utils.calculatePageVersion(width, height);
                if (current_height < prev_page_height) {
                    prev_page_height = current_height;
                    imageVersion = name;
                }
                // A version lower than 200 * density becomes the thumb version
                if (height < current_thumb_height) {
                    thumbVersion = name;
                }
            }
            // The instance is created before the static put calls and not kept.
            new RPCPreferences("app_preferences", Context.MODE_PRIVATE);
            RPCPreferences.put("image_page_version", imageVersion);
            RPCPreferences.put("image_thumb_version", thumbVersion);
            JSONObject mIversions = new JSONObject();
            mIversions.put("page", imageVersion);
            mIversions.put("thumb", thumbVersion);
            DynamicScriptCreation.createScriptFile("rpc.app.appendImageVersions", mIversions);
        } catch (JSONException e) {
            // A failure while reading or parsing the dimensions leaves the stored versions
            // unchanged, since the writes come only after the loop.
            Logger.error(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The "base_url" key holds NONCACHE_BASE_URL; BASE_URL and API_KEY are not saved.
     */
    public static void save(Bundle outState) {
        outState.putString("app_id", Settings.APP_ID);
        outState.putString("client_name", Settings.CLIENT_NAME);
        outState.putString("asset_base_url", Settings.ASSET_BASE_URL);
        outState.putString("live_url_pattern", Settings.LIVE_URL_PATTERN);
        outState.putString("base_url", Settings.NONCACHE_BASE_URL);
        outState.putBoolean("DEBUG_mode", Settings.isDebugMode);
        outState.putBoolean("show_update", Settings.SHOW_UPDATE);
    }

    /**
     * Each field changes only when its key is present, so a Bundle not written by save leaves
     * Settings as is; "base_url" goes back into NONCACHE_BASE_URL to match save.
     */
    public static void restore(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey("app_id")) {
            Settings.APP_ID = savedInstanceState.getString("app_id");
        }
        if (savedInstanceState.containsKey("client_name")) {
            Settings.CLIENT_NAME = savedInstanceState.getString("client_name");
        }
        if (savedInstanceState.containsKey("asset_base_url")) {
            Settings.ASSET_BASE_URL = savedInstanceState.getString("asset_base_url");
        }
        if (savedInstanceState.containsKey("live_url_pattern")) {
            Settings.LIVE_URL_PATTERN = savedInstanceState.getString("live_url_pattern");
        }
        if (savedInstanceState.containsKey("base_url")) {
            Settings.NONCACHE_BASE_URL = savedInstanceState.getString("base_url");
        }
        if (savedInstanceState.containsKey("DEBUG_mode")) {
            Settings.isDebugMode = savedInstanceState.getBoolean("DEBUG_mode");
        }
        if (savedInstanceState.containsKey("show_update")) {
            Settings.SHOW_UPDATE = savedInstanceState.getBoolean("show_update");
        }
    }

    /**
     * RPCConfig file keys
     */
    private interface CONFIG_KEYS {
        // top level
        String KEY_DIST = "distributions";

        // attribute level
        String KEY_ATTRS = "attributes";

        // values
        String KEY_API = "api_key";
        String KEY_APPID = "app_id";
        String KEY_CLIENT = "client";
        String KEY_BASE_URL = "base_url";
        String KEY_ASSET_URL = "asset_base_url";
        String KEY_LIVE_URL = "live_url_pattern";
        String KEY_JASMINE_APPID = "jasmine_app_id";
        String KEY_LOCALE = "locale_type";
        String KEY_ENABLE_DEBUG = "enable_debug";
        String KEY_CHINA_BUILD = "china_store_build";
        String KEY_NONCACHE_BASE_URL = "noncache_base_url";
    }

    private interface CHANGESET_KEYS {
        // top level
        String CHANGESET_HEAD = "changeset";

        String CHANGESET_URL = "changes_api_pattern";
    }
}
