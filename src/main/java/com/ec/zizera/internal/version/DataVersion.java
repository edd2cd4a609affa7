/*
 * Works out which data version applies to a model for the current locale and region, and adds it
 * to API URLs as a "dv" query parameter. It also remembers which versioned URLs have already been
 * fetched. initModelVersion, in a blocking or a callback form, finds the model's record in the
 * local app data file and may then query the "versions" endpoint, letting save adopt and persist a
 * newer record. getUrlWithVersion resolves the version on first use and caches it in the version
 * field. isOld reports a versioned URL as old until register has stored it in the URL preference
 * file.
 */
package com.ec.zizera.internal.version;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ec.zizera.UserPreferences;
import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.exceptions.ZError;
import com.ec.zizera.exceptions.ZException;
import com.ec.zizera.internal.ZizeraPreferences;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.data.QueryParse;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.ZRestCallback;
import com.ec.zizera.internal.net.ZizeraRestManager;
import com.ec.zizera.internal.net.http.Network;
import com.ec.zizera.internal.net.http.NetworkFactory;
import com.ec.zizera.ui.services.IServiceCallBack;
import com.ec.zizera.util.JSONFileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance serves one model; locale and region start from the user's preferences and may be
 * overridden from a query, and the resolved version stays cached on the instance, so a changed
 * locale or region needs a new instance.
 */
public class DataVersion {
    /**
     * Version reported when no local record supplies one; in the blocking path with oldIsGold, a
     * local version equal to this still triggers a remote check.
     */
    public static final String DEFAULT_MODEL_VERSION = "0.0.0";
    /**
     * Query parameter name appended by formatUrlWithVersion; getUrlWithoutVersion cuts from "?dv"
     * or "&dv", so the two must stay in step.
     */
    public static final String DATA_VERSION = "dv";
    public static final String CLASSIFICATION = "classification";
    public static final String VERSION = "version";

    /**
     * oldModel is the local app-data record that matched model, locale and region; newModel is the
     * single record returned by the versions endpoint. Both persist on the instance, and the
     * callback path reads oldModel after the network reply to decide whether it still has to
     * answer.
     */
    JSONObject oldModel = null, newModel = null;
    String model, version, locale, region;
    /**
     * When true, the local record's version is not taken as the answer: the version comes from the
     * remote reply via save, and failures in the blocking path raise ZException.
     */
    boolean requireUpdated;

    /**
     * Preference file whose keys are versioned URLs already registered; values are empty, only
     * presence counts.
     */
    private static final String URL_VERSION = "_prefs_url_version_cache";
    /**
     * Preference file mapping a file name to its API URL with the dv parameter removed.
     */
    private static final String URL_FILE_MAP = "_prefs_url_file_map";



    public DataVersion(String model) {
        this.model = model;
        locale = UserPreferences.getLocaleCode(false);
        region = UserPreferences.getRegionCode();
    }

    /**
     * Presetting version skips the lookup in getUrlWithVersion, which only resolves when version
     * is null.
     */
    public DataVersion(String model, String version) {
        this.model = model;
        this.version = version;
        locale = UserPreferences.getLocaleCode(false);
        region = UserPreferences.getRegionCode();
    }

    /**
     * Values from the query's where clause and from scope are applied after the preference
     * defaults, so they take precedence.
     */
    public DataVersion(String model, JSONObject query, String scope, boolean requireUpdated) {
        this.model = model;
        this.requireUpdated = requireUpdated;
        locale = UserPreferences.getLocaleCode(false);
        region = UserPreferences.getRegionCode();
        setLocaleRegionFromQuery(query, scope);
    }

    /**
     * The null check covers callers that ignore the annotations; storing the URL without its
     * version means a version change still maps the file to the same URL.
     */
    public static void saveFileInfo(@NonNull String fileName, @NonNull String apiURL) {
        if (fileName == null || apiURL == null) return;

        ZizeraPreferences urlPrefs = new ZizeraPreferences(URL_FILE_MAP, Context.MODE_PRIVATE);
        //store fileName as key so when merge, it will override if already exist
        urlPrefs.put(fileName, getUrlWithoutVersion(apiURL));
    }

    public static String getUrlFromFile(@NonNull String fileName) {
        //get url from fileName
        ZizeraPreferences urlPrefs = new ZizeraPreferences(URL_FILE_MAP, Context.MODE_PRIVATE);
        // Returns an empty string both for a null name and for a name never saved.
        return (fileName == null) ? "" : urlPrefs.get(fileName, "");
    }

    /**
     * Cuts everything from the first "&dv", or from "?dv" when that is absent, so "a?x=1&dv=1.2.0"
     * becomes "a?x=1" and "a?dv=2" becomes "a"; a URL with neither is returned unchanged.
     */
    public static String getUrlWithoutVersion(String url) {
        if (url.contains("&dv") || url.contains("?dv")) {
            int index = url.indexOf("&dv");
            if (index <= 0) index = url.indexOf("?dv");
            url = url.substring(0, index);
        }
        return url;
    }

    /**
     * Resolves the version with oldIsGold false, so the first call also checks the server, then
     * reports true while the versioned URL has not been registered; a ZException from resolving
     * propagates.
     */
    public boolean isOld(String apiURLQueryString) throws ZException{
        String urlWithVersion = getUrlWithVersion(apiURLQueryString, false);
        // IF URL IS NOT FOUND IN REGISTER THAN, URL IS OLD OTHERWISE IT IS UDATED
        if (urlWithVersion == null) throw new ZException(ERRORCODE.DEFAULT_ERROR.getCode());
        ZizeraPreferences urlPrefs = new ZizeraPreferences(URL_VERSION, Context.MODE_PRIVATE);
        return !urlPrefs.contains(ZizeraApplication.getContext(), urlWithVersion);
    }

    /**
     * Callback form of the check: the callback receives a Boolean, true when the versioned URL is
     * not registered, and any error is passed on unchanged.
     */
    public void isOld(String apiURLQueryString, IServiceCallBack callBack) {
        getUrlWithVersion(apiURLQueryString, new IServiceCallBack(){
            @Override
            public void setData(Object data) {
                Logger.log("Object_ sending response for getURLVersion "+data);
                // IF URL IS NOT FOUND IN REGISTER THAN, URL IS OLD OTHERWISE IT IS UDATED
                ZizeraPreferences urlPrefs = new ZizeraPreferences(URL_VERSION, Context.MODE_PRIVATE);
                callBack.setData(!urlPrefs.contains(ZizeraApplication.getContext(), data.toString()));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                callBack.onError(errorCode, errorMsg);
            }
        });
    }

    /**
     * With oldIsGold true, a local version other than DEFAULT_MODEL_VERSION is kept without
     * contacting the server. A version still null after resolving, which happens when
     * requireUpdated is set and save assigned nothing, raises ZException.
     */
    public String getUrlWithVersion(String apiURL, boolean oldIsGold) throws ZException {
        if (version == null) initModelVersion(oldIsGold);
        if (version == null) throw new ZException(ERRORCODE.DEFAULT_ERROR.getCode());
        return formatUrlWithVersion(apiURL, version);
    }

    /**
     * Behaves as the two-argument form with oldIsGold false.
     */
    public String getUrlWithVersion(String apiURL) throws ZException {
        if (version == null) initModelVersion(false);
        if (version == null) throw new ZException(ERRORCODE.DEFAULT_ERROR.getCode());
        return formatUrlWithVersion(apiURL, version);
    }

    /**
     * The URL is built from the version field, which initModelVersion has already set before
     * answering, rather than from the delivered data; with a cached version the callback runs
     * immediately.
     */
    public void getUrlWithVersion(String apiURL, IServiceCallBack callBack) {
        Logger.log("Object_ inside getUrlWithVersion");
        if (version == null) {
            initModelVersion(new IServiceCallBack() {
                @Override
                public void setData(Object data) {
                    Logger.log("Object_ inside getUrlWithVersion 222 " + data);
                    callBack.setData(formatUrlWithVersion(apiURL, version));
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    callBack.onError(errorCode, errorMsg);
                }
            });
        } else callBack.setData(formatUrlWithVersion(apiURL, version));
    }

    /**
     * Marks a versioned URL as fetched so isOld returns false for it; a new version yields a
     * different URL, which reads as old again.
     */
    public void register(String url) {
        Logger.log("Object_ registering url "+url);
        ZizeraPreferences urlPrefs = new ZizeraPreferences(URL_VERSION, Context.MODE_PRIVATE);
        urlPrefs.put(url, "");
    }

    /**
     * Sets version from the first local record matching model, locale and region, then may refresh
     * it from the versions endpoint through save. Without requireUpdated the start value is
     * "0.0.0", so a missing file, no records or no match still leave a usable version; with it,
     * version stays as it was until save assigns one.
     */
    public void initModelVersion(boolean oldIsGold) throws ZException {
        if (!requireUpdated) version = "0.0.0";
        JSONFileUtils jsonFileUtils = new JSONFileUtils(Settings.getAppDataFilePath());
        // With no app data file there is neither a lookup nor a request.
        if (jsonFileUtils.exist()) {

            //CHECK LOCALE VALID FOR OLDMODEL, AND REGION VALID FOR OLDMODEL
            JSONObject query = new JSONObject();
            // q filters the local query by model and also collects locale and region keys as
            // records are checked, so the later versions request filters on the same fields the
            // local records use.
            JSONObject q = new JSONObject();
            try {
                q.put("model", model);
                query.put("where", q);
                JSONArray r = jsonFileUtils.query(query);
                // A null or empty result skips both the matching and the request.
                if (r != null && r.length() > 0) {
                    for (int i = 0; i < r.length(); i++) {
                        // canContinue is true when the record's locale matches or it has no locale
                        // constraint; the region is compared only in that case.
                        boolean canContinue = false;
                        try {
                            JSONObject m = r.getJSONObject(i);
                            if (m.has("locale")) {
                                q.put("locale", locale);
                                String l = m.getString("locale");
                                if (locale.equals(l)) {
                                    oldModel = m;
                                    canContinue = true;
                                }
                            } else if (m.has("locales")) {
                                JSONArray lc = m.getJSONArray("locales");
                                q.put("locales", locale);
                                for (int j = 0; j < lc.length(); j++) {
                                    String l = lc.getString(j);
                                    if (locale.equals(l)) {
                                        oldModel = m;
                                        canContinue = true;
                                        break;
                                    }
                                }
                            } else canContinue = true;

                            // A region field clears any locale match, so a record is kept only
                            // when both its locale and its region match; a record with no region
                            // field is kept here when its locale matched or it has no locale field.
                            if (m.has("region")) {
                                oldModel = null;
                                q.put("region", region);
                                if (canContinue) {
                                    String l = m.getString("region");
                                    if (region.equals(l)) {
                                        oldModel = m;
                                    }
                                }
                            } else if (m.has("regions")) {
                                oldModel = null;
                                q.put("regions", region);
                                if (canContinue) {
                                    JSONArray lc = m.getJSONArray("regions");
                                    for (int j = 0; j < lc.length(); j++) {
                                        String l = lc.getString(j);
                                        if (region.equals(l)) {
                                            oldModel = m;
                                            break;
                                        }
                                    }
                                }
                            } else if (canContinue) {
                                oldModel = m;
                            }

                            // The first record passing both checks wins; later records are not
                            // examined.
                            if (oldModel != null) {// find a model match our query
                                if (!requireUpdated) version = oldModel.getString(VERSION);
                                break;
                            }

                        } catch (JSONException e) {
                            // not valid model object
                        }
                    }
                    //GET IF OLDMODEL ARE GOLD OR NOT
                    boolean oldIsGoldAssetFile = true;
                    // Example: oldIsGold true and local version "2.1.0" keeps "2.1.0" and returns
                    // without a request, while a local "0.0.0" still goes to the server.
                    if (oldIsGold && version != null) {
                        //IF GOLD OBJECT AND MODEL VERSION SAVE ON THE APP, USE ASSET AND DONT UPDATE AT ALL
                        oldIsGoldAssetFile = version.equals(DEFAULT_MODEL_VERSION);
                    }

                    if (!oldIsGoldAssetFile) {
                        // IF OLD IS GOLD, KEEP THE LOCAL VERSION
                       return;
                    }

                    // Re-adding q makes the versions request use the filter as extended by the
                    // loop.
                    query.put("where", q);
                    String getVersionURL = Settings.getDataNonCacheAPIURL("versions", new QueryParse(query));

                    // A URL containing "null" ends resolution with whatever version is already
                    // set.
                    if (getVersionURL.contains("null")) {
                        return;
                    }

                    Network network = NetworkFactory.getNetwork();
                    try {
                        // Blocking request: a reply body goes to save; an empty reply or any
                        // exception is ignored unless requireUpdated, which turns it into a
                        // ZException carrying the returned or mapped error code.
                        Network.HttpResponse hr = network.getResponseFromUrl(getVersionURL, null, null);
                        if (hr.getResponse() != null) {
                            save(hr.getResponse().toString());
                            return;
                        }
                        if (requireUpdated) throw new ZException(hr.getErrorCode());
                        return;
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        if (requireUpdated) throw new ZException(ZError.getHttpResponseByException(e1).getErrorCode());
                        return;
                    }
                }
            } catch (JSONException e) {
                // A failure building the query surfaces only when requireUpdated is set.
                if (requireUpdated) throw new ZException(ZError.getHttpResponseByException(e).getErrorCode());
            }
        }
    }

    /**
     * Callback form of the lookup; version always starts at DEFAULT_MODEL_VERSION, even with
     * requireUpdated. The callback gets the version once: right after the local match when no
     * update is required, otherwise after the request ends, and directly when the file is missing,
     * no records come back or the query cannot be built.
     */
    public void initModelVersion(IServiceCallBack callBack) {
        version = DEFAULT_MODEL_VERSION;
        JSONFileUtils jsonFileUtils = new JSONFileUtils(Settings.getAppDataFilePath());
        if (jsonFileUtils.exist()) {
            //CHECK LOCALE VALID FOR OLDMODEL, AND REGION VALID FOR OLDMODEL
            JSONObject query = new JSONObject();
            JSONObject q = new JSONObject();
            try {
                q.put("model", model);
                query.put("where", q);
                JSONArray r = jsonFileUtils.query(query);
                if (r != null && r.length() > 0) {
                    for (int i = 0; i < r.length(); i++) {
                        boolean canContinue = false;
                        try {
                            JSONObject m = r.getJSONObject(i);
                            if (m.has("locale")) {
                                q.put("locale", locale);
                                String l = m.getString("locale");
                                if (locale.equals(l)) {
                                    oldModel = m;
                                    canContinue = true;
                                }
                            } else if (m.has("locales")) {
                                JSONArray lc = m.getJSONArray("locales");
                                q.put("locales", locale);
                                for (int j = 0; j < lc.length(); j++) {
                                    String l = lc.getString(j);
                                    if (locale.equals(l)) {
                                        oldModel = m;
                                        canContinue = true;
                                        break;
                                    }
                                }
                            } else canContinue = true;

                            if (m.has("region")) {
                                oldModel = null;
                                q.put("region", region);
                                if (canContinue) {
                                    String l = m.getString("region");
                                    if (region.equals(l)) {
                                        oldModel = m;
                                    }
                                }
                            } else if (m.has("regions")) {
                                oldModel = null;
                                q.put("regions", region);
                                if (canContinue) {
                                    JSONArray lc = m.getJSONArray("regions");
                                    for (int j = 0; j < lc.length(); j++) {
                                        String l = lc.getString(j);
                                        if (region.equals(l)) {
                                            oldModel = m;
                                            break;
                                        }
                                    }
                                }
                            } else if (canContinue) {
                                oldModel = m;
                            }

                            if (oldModel != null) {// find a model match our query
                                // Without requireUpdated the local version is answered at once,
                                // but only the loop ends, so the versions request below still runs
                                // and save may persist a newer record for later use.
                                version = oldModel.getString(VERSION);
                                if (!requireUpdated) {
                                    //if old model found and it no updated is required, return back the version
                                    callBack.setData(version);
                                }
                                break;
                            }

                        } catch (JSONException e) {
                            // not valid model object
                        }
                    }

                    query.put("where", q);
                    String getVersionURL = Settings.getDataNonCacheAPIURL("versions", new QueryParse(query));
                    if (getVersionURL.contains("null")) {
                        // The guard stops a second answer when the local version was already
                        // delivered.
                        if (oldModel == null || requireUpdated) callBack.setData(version);
                        return;
                    }


                    // Asynchronous request; each outcome answers only if nothing was answered yet,
                    // and on error the answer is the local version or the default.
                    ZizeraRestManager.getRestManager().get(getVersionURL, new ZRestCallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            Logger.log("DataVersion_ got response for version...");
                            save(response);
                            if (oldModel == null || requireUpdated) {
                                //if we dont have an old model fetched or requires updated, once we are here, it means
                                // that the new version has been saved, so return it
                                callBack.setData(version);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            if (oldModel == null || requireUpdated)
                                callBack.setData(version);
                        }

                        @Override
                        public Class<?> getReturnType() {
                            return String.class;
                        }
                    });
                    return;
                }

                // Reached only when the local query returned no records.
                callBack.setData(version);
            } catch (JSONException e1) {
                if (oldModel == null || requireUpdated) callBack.setData(version);
            }
        } else callBack.setData(version);
    }

    /**
     * Adopts a versions reply. For one record, the local version is compared with the remote one:
     * local "1.0.0" against remote "1.1.0" persists the reply through DataUpdateManager and sets
     * "1.1.0", while equal versions persist nothing. With no local record the reply is always
     * persisted. For several records, the first whose locale and region equal this instance's is
     * persisted alone. A malformed reply is ignored.
     */
    private void save(String response) {
        try {
            JSONArray arr = new JSONArray(response);
            Logger.log("DataVersion_ savig response "+arr.length()+" model = "+model);
            if (arr.length() == 1) {  // SINGLE MODEL
                newModel = arr.getJSONObject(0);
                // IF VERSIONS ARE DIFFERENT, SAVE THE NEW VERSION
                String newVersion = newModel.getString(VERSION);
                if (oldModel != null)
                    version = oldModel.getString(VERSION);
                Logger.log("DataVersion_ savig response "+version+" , "+newVersion);
                if (oldModel == null || !version.equals(newVersion)) {
                    Logger.log("DataVersion_ oldversion = "+version+" , newversion = "+newVersion);
                    new DataUpdateManager().saveDataVersion(response);
                    version = newVersion;
                }
            } else if (arr.length() > 1) {
                Logger.log("DataVersion_ savig response "+arr.length());
                // KEEP ONLY THE MODEL MATCHING LOCALE AND REGION
                JSONArray mod = new JSONArray();
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject m = arr.getJSONObject(i);
                    // Records using locales or regions arrays, or lacking either field, are
                    // skipped here.
                    if (!m.has("locale") || !m.has("region")) continue;
                    String l = m.getString("locale");
                    String r = m.getString("region");
                    if (l.equals(locale) && r.equals(region)) {
                        version = m.getString(VERSION);
                        mod.put(m);
                        break;
                    }
                }
                // With no matching record and no local one, version falls back to the default;
                // with a local record it keeps the current value.
                if (mod.length() > 0) new DataUpdateManager().saveDataVersion(mod.toString());

                else if (oldModel == null) version = DEFAULT_MODEL_VERSION;

            }
        } catch (JSONException e) { }
    }

    /**
     * Adds "?" when the URL has no query yet, otherwise "&": "api/items" with "1.2.0" gives
     * "api/items?dv=1.2.0", and "api/items?m=x" gives "api/items?m=x&dv=1.2.0".
     */
    private String formatUrlWithVersion(String url, String version) {
        return (!url.contains("?") && !url.contains("&")) ? String.format("%s?%s=%s", url, DATA_VERSION, version)
                : String.format("%s&%s=%s", url, DATA_VERSION, version);
    }

    /**
     * Takes the locale from the where clause's locale, locales or classification key, whichever
     * comes first in that order, and the region from region or regions. A failed region read is
     * swallowed, keeping any locale already taken. A non-null scope replaces the region regardless
     * of the query.
     */
    private void setLocaleRegionFromQuery(JSONObject query, String scope) {
        if (query != null && query.has("where")) {
            try {
                JSONObject q = query.getJSONObject("where");
                if (q.has("locale")) {
                    try {
                        locale = q.getString("locale");
                    } catch (JSONException e) {}
                } else if (q.has("locales")) {
                    try {
                        locale = q.getString("locales");
                    } catch (JSONException e) {}
                } else if (q.has("classification")) {
                    try {
                        locale = q.getString("classification");
                    } catch (JSONException e) {}
                }

                if (q.has("region")) {
                    region = q.getString("region");
                } else if (q.has("regions")) {
                    region = q.getString("regions");
                }
            } catch (JSONException e) {
            }
        }

        if (scope != null) region = scope;
    }
}
