/*
 * Reads and writes user preferences through RPCPreferences in "user_preferences", where locale and
 * region are stored as JSON strings, and runs the workflow for switching locale and region. With
 * validation, set parses both, refuses a never-visited locale while offline, then goes through
 * validateLocale's chain: dynamic pages, region settings, translations and notifications. When
 * that chain succeeds, set calls itself without validation to store every key, mark the locale
 * visited and switch ResourceLoader's default. The static mLocale and mRegion hold the parsed
 * values in use; each set call clears them, and the download steps read them. Getters fall back to
 * default_preferences, or "".
 */
package com.ec.rpc;

import android.content.Context;

import com.ec.rpc.controller.App;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.db.ModelHandler;
import com.ec.rpc.core.db.ModelHandlerFactory;
import com.ec.rpc.core.exceptions.ERRORCODE;
import com.ec.rpc.core.jobs.DownloadDynamicPages;
import com.ec.rpc.core.jobs.DownloadNotifications;
import com.ec.rpc.core.jobs.DownloadTranslationsJob;
import com.ec.rpc.core.jobs.RPCJobManager;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.net.NetworkManager;
import com.ec.rpc.ui.provider.ProviderCallBack;
import com.ec.rpc.ui.provider.RemoteObjectProvider;
import com.ec.rpc.util.SystemUtils;
import com.ec.rpc.util.Utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPreferences {
    /**
     * Regions keys
     */
    public interface REGION_KEYS {
        /**
         * Field names inside the stored region JSON; CONFIG is where getRegionSettngs attaches the
         * matching region_settings record.
         */
        String ID = "id";
        String NAME = "name";
        String CONFIG = "config";
    }

    /**
     * Keys.
     */

    public final static String REGION = "region";
    /**
     * Locale keys
     */
    public static final String LOCALE = "locale";
    /**
     * Fallbacks for get(String) and get(JSONArray) when a key is absent; only locale has one, so
     * get("locale") gives "en_US" before anything is stored and other missing keys give "".
     */
    public static HashMap<String, String> default_preferences = new HashMap<String, String>() {
        {
            put(LOCALE, "en_US");
        }
    };
    /**
     * FALLBACK_ID is used only when getLocaleCode asks for the fallback and the stored value is
     * not empty.
     */
    public interface LOCALE_KEYS {
        String ID = "id";
        String NAME = "name";
        String FALLBACK_ID = "fallback_id";
    }

    private UserPreferences() {
    }

    /**
     * Parsed locale and region being applied; downloadDynamicPages reads these rather than its
     * arguments, so they must be set before validateLocale runs.
     */
    private static JSONObject mLocale, mRegion;
    /**
     * Preference key for a string set of locale codes that have been applied once; isVisited uses
     * it to allow switching while offline.
     */
    private final static String KEY_VISITED = "visited";
    /**
     * For the locale key the value must be a JSON string; if it does not parse, the method returns
     * without storing anything. Other keys are stored unchanged.
     */
    public static void set(final String key, final String value) {
        //Resetting the cached variables
        mLocale = null;
        mRegion = null;
        Logger.log("UserPrefs_ setting user preference 1 : "+key +" , "+value);
        if (key.equals(LOCALE) && mLocale == null) {
            try {
                mLocale = new JSONObject(value);
            } catch (final JSONException e) {
                return;
            }
        }
        Logger.log("UserPrefs_ coming here in setting prefs + "+key+","+value);
        // Every access in this class first constructs RPCPreferences for "user_preferences" and
        // then calls its static put or get; new accessors follow the same order.
        new RPCPreferences("user_preferences", Context.MODE_PRIVATE);
        RPCPreferences.put(key, value);
        if (key.equals(LOCALE)) {
            // For example, a value of {"id":"sv_SE"} makes ResourceLoader.getInstance("sv_SE") the
            // default resource source.
            ResourceLoader.setDefault(ResourceLoader.getInstance(getLocaleCode(mLocale, false)));
        }
    }

    /**
     * With validate true, a non-null callBack is needed, because the offline check and the
     * validation chain call it directly; the other paths check for null first.
     */
    public static void set(final JSONObject data, final ProviderCallBack callBack, final boolean validate) {
        Logger.log("UserPrefs_ setting user preference 2: "+data +" , "+NetworkManager.isNetworkAvailable());
        //Resetting the cached variables
        mLocale = null;
        mRegion = null;
        // Validation only runs when both locale and region are present; if either is missing, the
        // data is stored directly even when validate is true.
        if (validate && data.has(LOCALE) && data.has(REGION)) {
            String localeObject = null;
            try {
                localeObject = data.getString(LOCALE);
                try {
                    mLocale = new JSONObject(localeObject);
                    // A locale that has never been applied is refused when there is no network or
                    // the app is in offline mode; the error text names offline mode when that is
                    // the cause. A visited locale goes on to validation.
                    if ((!isVisited(getLocaleCode(mLocale, false)) && (!NetworkManager.isNetworkAvailable() || App.isOfflineMode()))) {
                        callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), ResourceLoader.getString(App.isOfflineMode() ? R.string.RPC_APP_OFFLINE_MODE : R.string.RPC_SERVICE_NOTCONNECTED_NET));
                        return;
                    }
                } catch (JSONException e1) {
                    Logger.error("Invalud format of locale ", e1);
                    if (callBack != null)
                        callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "Invalid format for locale");
                    return;
                }

                String regionObject = data.getString(REGION);
                try {
                    mRegion = new JSONObject(regionObject);
                } catch (JSONException e1) {
                    Logger.error("Invalud format of region ", e1);
                    Logger.log("UserPrefs_ ex region:"+e1);
                    if (callBack != null)
                        callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "Invalid format for region");
                    return;
                }
                Logger.log("UserPrefs_ localeCode:"+mLocale+"  , "+mRegion+" , "+getRegion());
                Logger.log("UserPrefs_ regionCode is not matching so downloadng dynamic pages");
                    // When the chain succeeds, set is called again with validate false to store
                    // the same data; errors from any step go to the caller's callback.
                    validateLocale(new ProviderCallBack() {
                        @Override
                        public void setData(Object response, String mimeType) {
                            UserPreferences.set(data, callBack, false);
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            if (callBack != null)
                                callBack.onError(errorCode, errorMessage);
                        }
                    }, mLocale, mRegion);
            } catch (JSONException e) {
                // Reached when data.getString fails for locale or region.
                if (callBack != null)
                    callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "");
            }
        } else {
            // The locale is parsed before any key is written, so a malformed locale stops the call
            // with nothing stored.
            if (data.has(LOCALE) && mLocale == null) {
                try {
                    mLocale = new JSONObject(data.getString(LOCALE));
                } catch (final JSONException e) {
                    if (callBack != null)
                        callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "Invalid format");
                    return;
                }
            }
            new RPCPreferences("user_preferences", Context.MODE_PRIVATE);
            try {
                for (final Iterator<String> iterator = data.keys(); iterator.hasNext(); ) {
                    final String key = iterator.next();
                    Logger.log("Adding key===>" + key);
                    final Object keyValue = data.get(key);
                    Logger.log("Adding key Value ===>" + key + "------" + keyValue);

                    // Each top-level key is stored with its raw value, so locale and region are
                    // saved as given, not as the copies changed during validation.
                    RPCPreferences.put(key, keyValue);
                }
                if (data.has(LOCALE)) {
                    // The locale code is recorded as visited before switching resources, so later
                    // offline switches to it pass the check above.
                    visited(getLocaleCode(mLocale, false));
                    ResourceLoader.setDefault(ResourceLoader.getInstance(getLocaleCode(mLocale, false)));
                }
            } catch (final JSONException e) {
                if (callBack != null)
                    callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "");
                return;
            }
            // On success the callback gets Boolean true and no MIME type.
            if (callBack != null)
                callBack.setData(true, null);
        }
    }

    /**
     * An empty stored value is reported as an error; because locale defaults to "en_US", asking
     * for locale never fails this way.
     */
    public static void get(final String key, final ProviderCallBack callBack) {
        final String value = get(key);
        if (value.equals(""))
            callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "");
        else
            callBack.setData(Utils.getStringInJSFormat(value), null);
    }

    public static String get(final String key) {
        new RPCPreferences("user_preferences", Context.MODE_PRIVATE);
        return RPCPreferences.get(key, default_preferences.containsKey(key) ? default_preferences.get(key) : "");
    }

    /**
     * The values in the input object act as per-key defaults: {"theme":"dark"} returns the stored
     * theme, or "dark" if none is stored. Any exception reports an error and drops the partial
     * result.
     */
    public static void get(final JSONObject value, final ProviderCallBack callBack) {
        new RPCPreferences("user_preferences", Context.MODE_PRIVATE);
        final JSONObject data = new JSONObject();
        try {
            for (final Iterator<String> iterator = value.keys(); iterator.hasNext(); ) {
                final String key = iterator.next();
                final Object keyValue = RPCPreferences.get(key, value.get(key));
                Logger.log("get User Preference key value ===>" + keyValue);

                data.put(key, keyValue);

            }
        } catch (final Exception e) {

            callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "");
            return;

        }

        callBack.setData(data, null);
    }

    public static void get(final JSONArray keys, final ProviderCallBack callBack) {
        new RPCPreferences("user_preferences", Context.MODE_PRIVATE);
        Logger.log("get User Preference length===>" + keys.length());
        final JSONObject data = new JSONObject();
        // Missing keys use default_preferences or ""; if any element fails, the whole lookup ends
        // in an error.
        for (int i = 0; i < keys.length(); i++) {
            try {
                final String key = keys.get(i).toString();
                Logger.log("get User Preference key ===>" + key);
                final String value = RPCPreferences.get(key, default_preferences.containsKey(key) ? default_preferences.get(key) : "");
                Logger.log("get User Preference key value ===>" + value);

                data.put(key, value);
            } catch (final JSONException e) {
                callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "");
                return;
            }
        }
        Logger.log("get User Preference key All Value ===>" + data.toString());
        callBack.setData(data, null);
    }
    /**
     * Returns null when no locale is stored, since "" does not parse as JSON, or when the stored
     * text is not JSON.
     */
    public static JSONObject getLocale() {
        new RPCPreferences("user_preferences", Context.MODE_PRIVATE);
        final String localeObject = RPCPreferences.get(LOCALE, "");
        try {
            return new JSONObject(localeObject);
        } catch (final JSONException e) {
            return null;
        }
    }

    public static String getLocaleCode(final boolean onlyFallback) {
        new RPCPreferences("user_preferences", Context.MODE_PRIVATE);
        final String localeObject = RPCPreferences.get(LOCALE, "");
        try {
            final JSONObject localeJson = new JSONObject(localeObject);
            return getLocaleCode(localeJson, onlyFallback);
        } catch (final JSONException e) {
            // Not stored as JSON: hand back the raw stored value
            return localeObject;
        }
    }

    /**
     * With {"id":"de_AT","fallback_id":"de_DE"}, onlyFallback true gives "de_DE" and false gives
     * "de_AT"; with an empty fallback_id both give "de_AT"; a null locale or one without an id
     * gives "".
     */
    public static String getLocaleCode(final JSONObject locale, final boolean onlyFallback) {
        try {
            return onlyFallback && locale != null && locale.has(LOCALE_KEYS.FALLBACK_ID) && !locale.getString(LOCALE_KEYS.FALLBACK_ID).equals("") ? locale.getString(LOCALE_KEYS.FALLBACK_ID) : locale != null && locale.has(LOCALE_KEYS.ID) ? locale.getString(LOCALE_KEYS.ID) : "";
        } catch (final JSONException e) {
            return "";
        }
    }

    public static JSONObject getRegion() {
        new RPCPreferences("user_preferences", Context.MODE_PRIVATE);
        final String regionObject = RPCPreferences.get(REGION, "");
        try {
            return new JSONObject(regionObject);
        } catch (final JSONException e) {
            return null;
        }

    }

    /**
     * Returns null when the stored region is missing or not JSON, but "" when it is JSON without
     * an id.
     */
    public static String getRegionCode() {
        new RPCPreferences("user_preferences", Context.MODE_PRIVATE);

        final String regionObject = RPCPreferences.get(REGION, "");
        try {
            final JSONObject regionJson = new JSONObject(regionObject);
            return getRegionCode(regionJson);
        } catch (final JSONException e) {
            return null;
        }

    }

    /**
     * region is dereferenced, so it must be non-null; a JSON error while reading the id also
     * yields "".
     */
    public static String getRegionCode(final JSONObject region) {
        try{
            if(region.has(REGION_KEYS.ID)){
                return region.getString(REGION_KEYS.ID);
            }
        }catch (JSONException ex){

        }
        return "";
    }

    /**
     * Reads the stored set (an empty set if there is none), adds the code and writes the set back,
     * so adding a code twice leaves one entry.
     */
    private static void visited(final String source) {
        new RPCPreferences("user_preferences", Context.MODE_PRIVATE);
        final Set<String> visitedLocaleSet = new HashSet<String>();
        final Set<String> visitedLocaleSet1 = RPCPreferences.get(KEY_VISITED, visitedLocaleSet);
        visitedLocaleSet1.add(source);
        RPCPreferences.put(KEY_VISITED, visitedLocaleSet1);

    }

    public static boolean isVisited(final String source) {
        new RPCPreferences("user_preferences", Context.MODE_PRIVATE);
        final Set<String> visitedLocaleSet = new HashSet<String>();
        final Set<String> visitedLocaleSet1 = RPCPreferences.get(KEY_VISITED, visitedLocaleSet);
        return visitedLocaleSet1.contains(source);

    }

    /**
     * After the remote "region_settings" fetch succeeds, the file-backed store is queried with the
     * locale code as the id. The first match becomes region.config, the result is adjusted by
     * updateConfigSettings, and the script "rpc.app.appendSettings" is written. The region object
     * passed in is changed in place.
     */
    private static void getRegionSettngs(final ProviderCallBack callBack, final JSONObject region, final JSONObject locale) {
        final RemoteObjectProvider regionProvider = new RemoteObjectProvider("region_settings",null,true);
        regionProvider.find(null,null, new ProviderCallBack() {
            @Override
            public void setData(Object response, String mimeType) {
                Logger.log("UserPrefs_ Region in cache "+mRegion);
                JSONObject filter = new JSONObject();
                try {
                    JSONObject whereClause = new JSONObject();
                    whereClause.put("id",UserPreferences.getLocaleCode(locale,false));
                    filter.put("where",whereClause);
                } catch (JSONException e) {

                }
                ModelHandler modelHandler = ModelHandlerFactory.getModelHandler(null, ModelHandler.TYPE.FILE);
                JSONArray regionSettings = modelHandler.query("region_settings",filter);
                // A null query result reports an error. A JSONException while attaching, such as
                // an empty array with no index 0, skips the script but still reports success.
                if(regionSettings!=null){
                    try {
                        region.put(REGION_KEYS.CONFIG,regionSettings.getJSONObject(0));
                        JSONObject appendSetings = new JSONObject();
                        appendSetings.put(REGION,region);
                        appendSetings = updateConfigSettings(appendSetings);
                        DynamicScriptCreation.createScriptFile("rpc.app.appendSettings",appendSetings);
                    } catch (JSONException e) {
                    }
                    callBack.setData("",mimeType);
                }else{
                    callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(),"");
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(),"");
            }
        });
    }

    /**
     * Edits res in place and returns the same object. If any step throws, for example when config
     * has no features or share entry, the edits made so far are kept and the object is returned.
     */
    private static JSONObject updateConfigSettings(JSONObject res){
        JSONObject myresult=res;
        try{
            if (res.has(REGION) && res.getJSONObject(REGION).has("config")) {
                //Modify data for supported apis
                if(res.getJSONObject(REGION).getJSONObject("config").getJSONObject("features").has(Settings.TAG_VIDEO360)){
                    JSONObject myFeatures=res.getJSONObject(REGION).getJSONObject("config").getJSONObject("features");
                    // Devices below VIDEO360_MINSDK get the 360-video feature set inactive, even
                    // when the server config marked it active.
                    if( SystemUtils.getSdkVersion()>=Settings.VIDEO360_MINSDK){
                        myFeatures.getJSONObject(Settings.TAG_VIDEO360).put("active",true);
                    } else {
                        myFeatures.getJSONObject(Settings.TAG_VIDEO360).put("active",false);
                    }
                    myresult.getJSONObject(REGION).getJSONObject("config").put("features",myFeatures);
                }

                //Modify data for chinese build
                if(Settings.isChinaStoreBuild){
                    JSONArray myprovider=myresult.getJSONObject(REGION).getJSONObject("config").getJSONObject("features").getJSONObject("share").getJSONArray("providers");
                    for(int i=0;i<myprovider.length();i++){
                        if(Settings.disabledNetworks_China.contains(myprovider.getJSONObject(i).getString("provider"))){
                            myprovider.getJSONObject(i).put("provider",myprovider.getJSONObject(i).getString("provider"));
                            myprovider.getJSONObject(i).put("enable",false);
                        }
                    }
                    myresult.getJSONObject(REGION).getJSONObject("config").getJSONObject("features").getJSONObject("share").put("providers",myprovider);
                }

            }
        }catch(Exception e){

        }
        return myresult;
    }

    /**
     * Queued as a background job that calls callBack when it finishes, using the cached mRegion
     * and mLocale.
     */
    private static void downloadDynamicPages(final ProviderCallBack callBack) {
        Logger.log("UserPrefs_ inside downloadDynamicPages 111");
        RPCJobManager.getDefaultJobManager().addJobInBackground(new DownloadDynamicPages(getRegionCode(mRegion), UserPreferences.getLocaleCode(mLocale, false),callBack));
        Logger.log("UserPrefs_ inside downloadDynamicPages 222");
    }

    private static void downloadTranslation(final ProviderCallBack callBack, final JSONObject locale, final JSONObject region) {
        RPCJobManager.getDefaultJobManager().addJobInBackground(new DownloadTranslationsJob(locale, region, callBack,false));
    }

    /**
     * Runs the steps in a fixed order: dynamic pages, region settings, translations, then
     * notifications. Each step starts only after the one before succeeds, and the first failure
     * goes to callBack.onError.
     */
    private static void validateLocale(final ProviderCallBack callBack, final JSONObject locale,
                                       final JSONObject region) {
        downloadDynamicPages(new ProviderCallBack() {
            @Override
            public void onError(int errorCode, String errorMesage) {
                if(callBack!=null){
                    callBack.onError(errorCode,errorMesage);
                }
            }

            @Override
            public void setData(Object response, String mimeType) {
                getRegionSettngs(new ProviderCallBack() {
                    @Override
                    public void setData(Object response, String mimeType) {
                        downloadTranslation(new ProviderCallBack() {
                            @Override
                            public void setData(Object response, String mimeType) {
                                downloadNotification(new ProviderCallBack() {
                                    @Override
                                    public void setData(Object response, String mimeType) {
                                        callBack.setData(response,mimeType);
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMesage) {
                                        // A notification failure is passed to setData instead of
                                        // onError, so the locale switch still completes and set
                                        // goes on to store the preferences.
                                        callBack.setData(errorCode,errorMesage);
                                    }
                                },region,locale);

                            }

                            @Override
                            public void onError(int errorCode, String errorMesage) {
                                callBack.onError(errorCode,errorMesage);
                            }
                        }, locale,region);
                    }

                    @Override
                    public void onError(int errorCode, String errorMesage) {
                        callBack.onError(errorCode,errorMesage);
                    }
               },region,locale);

            }
        });
    }

    /**
     * Takes region before locale, the reverse of downloadTranslation; callers pass region then
     * locale.
     */
    private static void downloadNotification(ProviderCallBack callBack,JSONObject region,JSONObject locale) {
        RPCJobManager.getDefaultJobManager().addJobInBackground(new DownloadNotifications(getRegionCode(region),UserPreferences.getLocaleCode(locale, false),callBack,null));
    }
}
