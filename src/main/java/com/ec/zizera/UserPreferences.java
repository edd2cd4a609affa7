/*
 * Stores and reads user preferences in the private "user_preferences" store and drives changes of
 * the app's locale and region. The single-key set() writes one value. The JSONObject set() either
 * writes every key at once or, when validation is asked for and a locale id is present, first
 * queues a translation job and then a notification job, and writes the keys only after the
 * translation succeeds. Write paths that apply a locale also point ResourceLoader's default at the
 * new locale code and send an "app.preference.change" event. The static mLocale and mRegion hold
 * id-only JSON objects: set(String, String) and setAppLocale() clear and rebuild them, and
 * downloadDynamicPages() reads them.
 */
package com.ec.zizera;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.internal.DynamicScriptCreation;
import com.ec.zizera.internal.ResourceLoader;
import com.ec.zizera.internal.ZizeraPreferences;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.event.ApplicationEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.jobs.DownloadDynamicPages;
import com.ec.zizera.internal.jobs.DownloadNotifications;
import com.ec.zizera.internal.jobs.LoadTranslationJob;
import com.ec.zizera.internal.jobs.ZizeraJobManager;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.NetworkManager;
import com.ec.zizera.ui.services.IServiceCallBack;
import com.ec.zizera.ui.services.RemoteObjectService;
import com.ec.zizera.util.SystemUtils;
import com.ec.zizera.util.Utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPreferences {

    /**
     * LOCALE and LOCALE_ID both count as locale keys in the single-key set(), compared without
     * regard to case. The validated path of the JSONObject set() looks only at LOCALE_ID and
     * REGION_ID.
     */
    public static final String LOCALE = "locale";
    public static final String REGION = "region";
    public static final String LOCALE_ID = "app.localeId";
    public static final String REGION_ID = "app.regionId";
    /**
     * Store key for the set of locale codes recorded by visited().
     */
    private static final String KEY_VISITED = "visited";
    /**
     * Cached locale and region objects that hold only an id. They are never persisted.
     */
    private static JSONObject mLocale;
    private static JSONObject mRegion;

    /**
     * Field names used inside locale objects. getLocaleCode() reads the same names as literal
     * strings.
     */
    public interface LOCALE_KEYS {
        String ID = "id";
        String NAME = "name";
        String FALLBACK_ID = "fallback_id";
    }

    /**
     * Field names used inside region objects. getRegionCode() and updateConfigSettings() read "id"
     * and "config" directly.
     */
    public interface REGION_KEYS {
        String ID = "id";
        String NAME = "name";
        String CONFIG = "config";
    }

    /**
     * Fallbacks used by get(String) and get(JSONArray) when a key has nothing stored. Only LOCALE
     * has an entry, so get("locale") gives "en_US" on a fresh store. The map is public and
     * mutable, so entries added at runtime apply to later reads.
     */
    public static HashMap<String, String> default_preferences = new HashMap<String, String>() {
        {
            put(LOCALE, "en_US");
        }
    };

    /**
     * Example: set("app.localeId", "fr_FR") caches {"id":"fr_FR"} in mLocale, stores "fr_FR", sets
     * ResourceLoader's default to the instance for "fr_FR" and sends {"app.localeId":"fr_FR"} as
     * the event payload. key must not be null, since equalsIgnoreCase is called on it.
     */
    public static void set(String key, String value) {
        mLocale = null;
        mRegion = null;

        Logger.log("UserPrefs_ setting user preference 1 : " + key + " , " + value);

        if ((key.equalsIgnoreCase(LOCALE_ID) || key.equalsIgnoreCase(LOCALE))
                && mLocale == null) {
            try {
                mLocale = new JSONObject().put(LOCALE_KEYS.ID, value);
            } catch (JSONException e) {
                // On a JSON failure nothing is stored and no event is sent.
                return;
            }
        }

        Logger.log("UserPrefs_ coming here in setting prefs + " + key + "," + value);
        // Each call opens a new handle on the same store. Every method in this class uses the
        // "user_preferences" name with MODE_PRIVATE.
        ZizeraPreferences prefs = new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);
        prefs.put(key, value);

        if (key.equalsIgnoreCase(LOCALE_ID) || key.equalsIgnoreCase(LOCALE)) {
            // getLocaleCode(mLocale, false) yields the id cached above, which is this call's raw
            // value.
            ResourceLoader.setDefault(ResourceLoader.getInstance(getLocaleCode(mLocale, false)));
        }

        // A failure while notifying is logged and swallowed, so the stored value stays in place.
        try {
            AppEventDispatcher.notify(new ApplicationEvent("app.preference.change", new JSONObject().put(key, value)));
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Entry point for bulk writes. validate true plus a locale id takes the download-first route;
     * anything else stores at once.
     */
    public static void set(JSONObject data, IServiceCallBack callBack, final boolean validate) {
        if (hasAppLocalePreference(data) && validate) {
            setAppLocale(data, callBack, validate);
        } else {
            set(data, callBack);
        }
    }

    /**
     * The region test never changes the result: this is true exactly when data has LOCALE_ID, with
     * or without REGION_ID.
     */
    private static boolean hasAppLocalePreference(JSONObject data) {
        return data.has(LOCALE_ID) && data.has(REGION_ID) || data.has(LOCALE_ID);

    }

    /**
     * Builds locale and region objects from the ids in data and hands them to validateLocale().
     * The keys in data are written only from its success callback, after which
     * writeLocaleRegions() reports to callBack. Failures at each stage reach callBack.onError when
     * callBack is non-null.
     */
    private static void setAppLocale(final JSONObject data, final IServiceCallBack callBack, final boolean validate) {
        Logger.log("UserPrefs_ setting user preference 2: " + data + " , " + NetworkManager.isNetworkAvailable());
        mLocale = null;
        mRegion = null;
        if (validate && hasAppLocalePreference(data)) {
            try {
                String localeID = data.getString(LOCALE_ID);
                try {
                    mLocale = new JSONObject().put(LOCALE_KEYS.ID, localeID);
                } catch (JSONException e) {
                    Logger.error("Invalud format of locale ", e);
                    if (callBack != null)
                        callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "Invalid format for locale");
                    return;
                }

                // If data has a locale id but no region id, getString throws here. The outer catch
                // then reports DEFAULT_ERROR with an empty message, and nothing is stored or
                // downloaded.
                String regionID = data.getString(REGION_ID);
                try {
                    mRegion = new JSONObject().put(REGION_KEYS.ID, regionID);
                } catch (JSONException e) {

                    Logger.error("Invalud format of region ", e);
                    if (callBack != null)
                        callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "Invalid format for region");
                    return;
                }
                // Copied into final locals so the callbacks keep these objects even if a later
                // call clears or replaces the static fields.
                final JSONObject appLocale = mLocale;
                final JSONObject appRegion = mRegion;
                validateLocale(new IServiceCallBack() {
                    @Override
                    public void setData(Object res) {

                        // This nested call runs only after the translation job succeeds, so the
                        // keys are stored only once the new locale has loaded. With validate false
                        // it goes to the private set(), which rebuilds mLocale from the same id.
                        UserPreferences.set(data, new IServiceCallBack() {
                            @Override
                            public void setData(@NonNull Object data) {
                                // The region object here holds only an id. writeLocaleRegions()
                                // therefore finds no config and writes the region as is.
                                writeLocaleRegions(callBack, appRegion, appLocale);
                            }

                            @Override
                            public void onError(int code, String errorMessage) {
                                if (callBack != null)
                                    callBack.onError(code, errorMessage);
                            }
                        }, false);
                    }

                    @Override
                    public void onError(int code, String errorMessage) {
                        if (callBack != null)
                            callBack.onError(code, errorMessage);
                    }
                }, mLocale, mRegion);

            } catch (
                    JSONException e)

            {
                // Reached from the getString calls above; the message is left empty.
                if (callBack != null)
                    callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "");
            }

        } else

        {
            set(data, callBack);
        }

    }

    /**
     * Stores every key of data and reports Boolean true to callBack. When a locale id is present,
     * it first marks that locale visited and switches ResourceLoader to it.
     */
    private static void set(JSONObject data, IServiceCallBack callBack) {
        // The locale is always rebuilt from data when a locale id is present.
        // setAppLocale() sets it before it reaches here.
        if (hasAppLocalePreference(data)) {
            try {
                mLocale = new JSONObject().put(LOCALE_KEYS.ID, data.getString(LOCALE_ID));
            } catch (JSONException e) {

                if (callBack != null)
                    callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "Invalid format");
                return;
            }
        }

        ZizeraPreferences prefs = new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);
        try {
            if (hasAppLocalePreference(data)) {
                // Visiting and the ResourceLoader switch happen before any key is stored. A JSON
                // failure in the loop below leaves both effects in place, while only some keys may
                // have been written.
                visited(getLocaleCode(mLocale, false));
                ResourceLoader.setDefault(ResourceLoader.getInstance(getLocaleCode(mLocale, false)));
            }

            Iterator<String> keys = data.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                Logger.log("Adding key===>" + key);
                Object keyValue = data.get(key);
                Logger.log("Adding key Value ===>" + key + "------" + keyValue);
                // Each value is passed on as the Object taken from data, so non-string values
                // reach prefs.put unconverted, unlike set(String, String).
                prefs.put(key, keyValue);
            }
            // The whole data object is the event payload, sent once rather than once per key.
            AppEventDispatcher.notify(new ApplicationEvent("app.preference.change", data));
        } catch (
                JSONException e)

        {
            if (callBack != null)
                callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "");
            return;
        }

        // Reached only when the loop and the event raised no JSONException.
        if (callBack != null)
            callBack.setData(true);

    }

    /**
     * An empty result, whether stored or from a key with no default, goes to onError. Otherwise
     * the value is passed through Utils.getStringInJSFormat. callBack must not be null.
     */
    public static void get(String key, IServiceCallBack callBack) {
        String value = get(key);
        if (value.equals(""))
            callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "");
        else
            callBack.setData(Utils.getStringInJSFormat(value));
    }

    public static String get(String key) {
        ZizeraPreferences prefs = new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);
        // Fallback order: default_preferences entry if there is one, else "".
        return prefs.get(key, default_preferences.containsKey(key) ? default_preferences.get(key) : "");
    }

    /**
     * Uses value's own entry for each key as the fallback for prefs.get, so default_preferences is
     * not consulted here. Any exception drops the whole result and reports DEFAULT_ERROR.
     */
    public static void get(JSONObject value, IServiceCallBack callBack) {
        ZizeraPreferences prefs = new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);
        JSONObject data = new JSONObject();

        try {
            Iterator<String> keys = value.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object keyValue = prefs.get(key, value.get(key));
                Logger.log("get User Preference key value ===>" + keyValue);
                data.put(key,keyValue);
            }
        } catch (Exception e) {
            callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "");
            return;
        }

        callBack.setData(data);
    }

    /**
     * Does the same lookup as get(String) for each array element. The first element that fails
     * stops the loop and reports DEFAULT_ERROR, and no partial object is sent.
     */
    public static void get(JSONArray keys, IServiceCallBack callBack) {
        ZizeraPreferences prefs = new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);
        Logger.log("get User Preference length===>" + keys.length());
        JSONObject data = new JSONObject();
        for (int i = 0; i < keys.length(); ++i) {
            String key;
            try {
                // Elements become keys through toString(), so a number 5 is looked up as "5".
                key = keys.get(i).toString();
                Logger.log("get User Preference key ===>" + key);
                String value = prefs.get(key, default_preferences.containsKey(key) ? default_preferences.get(key) : "");
                Logger.log("get User Preference key value ===>" + value);
                data.put(key, value);
            } catch (JSONException e) {
                callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "");
                return;
            }
        }
        Logger.log("get User Preference key All Value ===>" + data.toString());
        callBack.setData(data);

    }

    /**
     * Parses the stored LOCALE text as a JSON object. Empty or non-JSON text, such as a plain
     * "en_US", leaves the result null. default_preferences is not used here.
     */
    public static JSONObject getLocale() {
        ZizeraPreferences prefs = new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);
        String localeObject = prefs.get(LOCALE, "");
        JSONObject object = null;

        try {
            object = new JSONObject(localeObject);
        } catch (JSONException e) {
        }

        return object;
    }

    /**
     * Passes "" as the fallback rather than consulting default_preferences.
     */
    public static String getLocaleId() {

        ZizeraPreferences prefs = new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);
        return prefs.get(LOCALE_ID, "");
    }

    public static String getLocaleCode(boolean fallback) {
        ZizeraPreferences prefs = new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);
        String localeJson = prefs.get(LOCALE, "");

        return getLocaleId();
    }

    /**
     * Picks fallback_id when fallback is true and that field is present and non-empty, else id,
     * else "". Example: {"id":"pt_BR","fallback_id":"pt_PT"} gives "pt_PT" with fallback true and
     * "pt_BR" with false, and a null locale gives "".
     */
    public static String getLocaleCode(JSONObject locale, boolean fallback) {
        String localeCode = "";
        try {
            localeCode = (fallback && locale != null && locale.has("fallback_id") && !locale.getString("fallback_id").equals("")) ?
                    locale.getString("fallback_id") : (locale != null && locale.has("id")) ?
                    locale.getString("id") : "";
        } catch (JSONException e) {
        }
        return localeCode;
    }

    /**
     * Works like getLocale() for the REGION key: it gives null when the stored text is empty or
     * not a JSON object.
     */
    public static JSONObject getRegion() {
        ZizeraPreferences prefs = new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);
        String regionObject = prefs.get(REGION, "");
        JSONObject object = null;

        try {
            object = new JSONObject(regionObject);
        } catch (JSONException e) {
        }

        return object;
    }

    public static String getRegionId() {
        ZizeraPreferences prefs = new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);
        return prefs.get(REGION_ID, "");
    }

    /**
     * Code and id are the same value here: the stored REGION_ID.
     */
    public static String getRegionCode() {
        return getRegionId();
    }

    /**
     * Gives "" when region has no "id" or reading it throws. region must not be null.
     */
    public static String getRegionCode(JSONObject region) {
        try {
            if (region.has("id"))
                return region.getString("id");
            else
                return "";
        } catch (JSONException e) {
            return "";
        }
    }

    /* module to keep track of visited locale */

    private static void visited(String locale) {
        // Loads the stored set, with a new empty set as the fallback, adds locale and writes the
        // set back. Adding a code already present leaves the set unchanged. Only the bulk set()
        // calls this, when a locale id is applied.
        ZizeraPreferences prefs = new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);
        Set<String> visitedLocaleSet = new HashSet<String>();
        visitedLocaleSet = prefs.get(KEY_VISITED, visitedLocaleSet);
        visitedLocaleSet.add(locale);
        prefs.put(KEY_VISITED, visitedLocaleSet);
    }

    /**
     * Visits are recorded only by the bulk set(); the single-key set() never adds to this set.
     */
    public static boolean isVisited(String locale) {
        ZizeraPreferences prefs = new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);
        Set<String> visitedLocaleSet = new HashSet<String>();
        visitedLocaleSet = prefs.get(KEY_VISITED, visitedLocaleSet);

        return visitedLocaleSet.contains(locale);
    }

    /**
     * Returns the set read under KEY_VISITED, with a new empty set as the fallback.
     */
    public static Set<String> getVisistedLocales() {
        ZizeraPreferences prefs = new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);
        Set<String> visitedLocaleSet = new HashSet<String>();
        visitedLocaleSet = prefs.get(KEY_VISITED, visitedLocaleSet);

        return visitedLocaleSet;
    }

    /**
     * Wraps region under "region", applies updateConfigSettings() and writes the result through
     * DynamicScriptCreation as "zizera.page.register", then reports true. A JSONException on that
     * path skips both the script and the callback, so callBack is not called at all.
     */
    private static void writeLocaleRegions(final IServiceCallBack callBack, JSONObject region, JSONObject locale) {
        JSONObject query = new JSONObject();
        try {
            JSONObject clause = new JSONObject();
            clause.put(LOCALE_KEYS.ID, getLocaleCode(locale, false));
            query.put("where", clause);
        } catch (JSONException e) {

        }

        JSONObject res;
        try {

            res = new JSONObject();
            res.put("region", region);
            res = updateConfigSettings(res);

            DynamicScriptCreation.createScriptFile("zizera.page.register", res);
            if (callBack != null)
                callBack.setData(true);
        } catch (JSONException e) {

        }
    }

    private static void getRegionSettngs(final IServiceCallBack callBack, final JSONObject region, final JSONObject locale) {

        // Fetches "region_settings" through RemoteObjectService with null arguments. The script
        // below is built from the region argument.
        RemoteObjectService provider = new RemoteObjectService("region_settings", null, true);
        provider.find(null, null, new IServiceCallBack() {
            @Override
            public void setData(Object data) {


                Logger.log("UserPrefs_ Region in cache " + mRegion);
                JSONObject query = new JSONObject();
                try {
                    JSONObject clause = new JSONObject();
                    clause.put(LOCALE_KEYS.ID, getLocaleCode(locale, false));
                    query.put("where", clause);
                } catch (JSONException e) {

                }

                JSONObject res;
                try {

                    res = new JSONObject();
                    res.put("region", region);

                    res = updateConfigSettings(res);


                    DynamicScriptCreation.createScriptFile("zizera.page.register", res);
                } catch (JSONException e) {

                }
                // Called even when the script step threw. callBack must not be null here or in
                // onError.
                callBack.setData("");
            }

            @Override
            public void onError(int code, String errorMessage) {
                // The remote code and message are replaced with DEFAULT_ERROR and "".
                callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "");
            }
        });
    }

    /**
     * Edits res in place and returns that same object. Under region.config.features it sets the
     * video360 entry's active flag from the SDK level: a device below Settings.VIDEO360_MINSDK
     * gets false. On China store builds it sets enable false on each share provider listed in
     * Settings.disabledNetworks_China. A missing level throws, the catch swallows it, and edits
     * already made stay.
     */
    private static JSONObject updateConfigSettings(JSONObject res) {
        JSONObject myresult = res;
        try {
            if (res.has("region") && res.getJSONObject("region").has("config")) {
                JSONObject myFeatures = res.getJSONObject("region").getJSONObject("config").getJSONObject("features");

                if (myFeatures.has(Settings.TAG_VIDEO360)) {
                    if (SystemUtils.getSdkVersion() >= Settings.VIDEO360_MINSDK) {

                        myFeatures.getJSONObject(Settings.TAG_VIDEO360).put("active", true);
                    } else {
                        myFeatures.getJSONObject(Settings.TAG_VIDEO360).put("active", false);
                    }
                    myresult.getJSONObject("region").getJSONObject("config").put("features", myFeatures);
                }

                // Reached only when config and features exist. A missing share or providers entry
                // throws into the catch below.
                if (ZizeraApp.BuildConfig.isChinaStoreBuild) {
                    JSONArray myprovider = myresult.getJSONObject("region").getJSONObject("config").getJSONObject("features").getJSONObject("share").getJSONArray("providers");
                    for (int i = 0; i < myprovider.length(); i++) {
                        if (Settings.disabledNetworks_China.contains(myprovider.getJSONObject(i).getString("provider"))) {
                            myprovider.getJSONObject(i).put("provider", myprovider.getJSONObject(i).getString("provider"));
                            myprovider.getJSONObject(i).put("enable", false);
                        }
                    }
                    myresult.getJSONObject("region").getJSONObject("config").getJSONObject("features").getJSONObject("share").put("providers", myprovider);
                }
            }
        } catch (Exception e) {
        }
        return myresult;
    }

    //==============  start job to download latest source files ========================//
    private static void downloadDynamicPages(final IServiceCallBack callBack) {
        Logger.log("UserPrefs_ inside downloadDynamicPages 111");
        // Takes the ids from the static mRegion and mLocale, not from arguments, so the job uses
        // whatever was cached most recently.
        ZizeraJobManager.getDefaultJobManager().addJobInBackground(new DownloadDynamicPages(getRegionCode(mRegion), getLocaleCode(mLocale, false), callBack));
        Logger.log("UserPrefs_ inside downloadDynamicPages 222");
    }

    private static void downloadTranslation(final IServiceCallBack callBack, JSONObject locale, JSONObject region) {
        Logger.error("downloadTranslation locale:" + locale + ";region:" + region);
        // Passes the whole locale and region objects, not their codes, and hands callBack to the
        // job.
        ZizeraJobManager.getDefaultJobManager().addJobInBackground(new LoadTranslationJob(locale, region, callBack, false));
    }

    /**
     * Runs the translation job first. A translation failure goes to callBack.onError with the
     * job's own code and message, and the notification job is then not queued. callBack must not
     * be null.
     */
    private static void validateLocale(final IServiceCallBack callBack, JSONObject locale, JSONObject region) {
        downloadTranslation(new IServiceCallBack() {
            @Override
            public void setData(Object data) {
                // Then the locale's notifications; success is reported as "" either way.
                downloadNotification(new IServiceCallBack() {
                    @Override
                    public void setData(Object data) {
                        callBack.setData("");
                    }

                    @Override
                    public void onError(int code, String errorMessage) {
                        callBack.setData("");
                    }
                }, region, locale);
            }

            @Override
            public void onError(int code, String errorMessage) {

                callBack.onError(code, errorMessage);
            }
        }, locale, region);
    }

    @Deprecated
    private static void validateLocale_old(final IServiceCallBack callBack, final JSONObject locale, final JSONObject region) {
        // Chain: dynamic pages, then region settings, then translation. callBack finally receives
        // the region-settings step's response, not the translation data.
        downloadDynamicPages(new IServiceCallBack() {
            @Override
            public void setData(Object response) {

                getRegionSettngs(new IServiceCallBack() {
                    @Override
                    public void setData(Object response) {
                        downloadTranslation(new IServiceCallBack() {
                            @Override
                            public void setData(Object data) {
                                callBack.setData(response);
                            }

                            @Override
                            public void onError(int code, String errorMessage) {
                                callBack.onError(code, errorMessage);
                            }
                        }, locale, region);
                    }

                    @Override
                    public void onError(int code, String errorMessage) {
                        callBack.onError(code, errorMessage);
                    }
                }, region, locale);
            }

            @Override
            public void onError(int code, String errorMessage) {
                if (callBack != null)
                    callBack.onError(code, errorMessage);
            }
        });
    }

    private static void downloadNotification(IServiceCallBack callBack, JSONObject region, JSONObject locale) {
        // Takes region before locale, unlike downloadTranslation(). Both objects are reduced to
        // their id codes before the job is queued.
        ZizeraJobManager.getDefaultJobManager().addJobInBackground(new DownloadNotifications(getRegionCode(region), getLocaleCode(locale, false), callBack, null));
    }

}
