/*
 * Works out the data version of a model for the user's locale and region, and tags request URLs
 * with it as a dv query parameter. The version comes from the first matching entry in the local
 * app data file. Depending on the mode, it then comes from the server's versions endpoint, whose
 * reply save compares and persists. Blocking and callback variants share the version, oldModel and
 * newModel fields, so one instance resolves its version once and reuses it. One preferences store
 * records registered versioned URLs for isOld, and another maps files to unversioned URLs.
 */
package com.ec.rpc.version;

import android.support.annotation.NonNull;

import com.ec.rpc.RPCPreferences;
import com.ec.rpc.UserPreferences;
import com.ec.rpc.app.Application;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.exceptions.ERRORCODE;
import com.ec.rpc.core.exceptions.RPCError;
import com.ec.rpc.core.exceptions.RPCException;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.net.RPCRestCallback;
import com.ec.rpc.core.net.RPCRestManager;
import com.ec.rpc.core.net.http.Network;
import com.ec.rpc.core.net.http.NetworkFactory;
import com.ec.rpc.ui.provider.ProviderCallBack;
import com.ec.rpc.ui.provider.QueryParse;
import com.ec.rpc.util.JSONFileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataVersion {

    /**
     * Name of the preferences store that maps a file to its URL without the dv parameter.
     */
    private static final String URL_FILE_MAP = "_prefs_url_file_map";

    /**
     * Name of the preferences store whose keys are the versioned URLs passed to register.
     */
    private static final String URL_VERSION = "_prefs_url_version_cache";

    /**
     * Fallback version used when no local entry matches and the server supplies none.
     */
    public static final String DEFAULT_MODEL_VERSION = "0.0.0";

    String model;

    /**
     * Local data file entry matched to this locale and region. It stays null until
     * initModelVersion finds one, and save compares the server reply against it.
     */
    JSONObject oldModel = null;

    /**
     * Set by save only when the server returns exactly one entry.
     */
    JSONObject newModel = null;

    /**
     * Null until resolved; getUrlWithVersion resolves it lazily on first use.
     */
    String version;

    String locale;

    String region;

    /**
     * When true, server failures are reported instead of falling back, and the blocking init does
     * not default version, so it may stay null and callers throw.
     */
    boolean requireUpdated;

    public static final String VERSION = "version";

    public static final String DATA_VERSION = "dv";

    public static final String CLASSIFICATION = "classification";

    public DataVersion(String model) {
        this.model = model;
        this.locale = UserPreferences.getLocaleCode(false);
        this.region = UserPreferences.getRegionCode();
    }

    public DataVersion(String model, String version) {
        this.model = model;
        this.version = version;
        this.locale = UserPreferences.getLocaleCode(false);
        this.region = UserPreferences.getRegionCode();
    }

    /**
     * Locale and region start from user preferences, then the query and scope may override them.
     */
    public DataVersion(String model, JSONObject query, String scope, boolean requireUpdated) {
        this.model = model;
        this.requireUpdated = requireUpdated;
        this.locale = UserPreferences.getLocaleCode(false);
        this.region = UserPreferences.getRegionCode();
        setLocaleRegionFromQuery(query, scope);
    }

    /**
     * Resolves the versioned URL, defaulting or fetching as needed, and returns true when the
     * preferences do not contain that exact URL, meaning register has not stored it.
     */
    public boolean isOld(String url) throws RPCException {
        url = getUrlWithVersion(url, false);
        if(url == null) throw new RPCException(ERRORCODE.DEFAULT_ERROR.getCode());

        RPCPreferences pref = new RPCPreferences(URL_VERSION, 0);
        return !RPCPreferences.contains(Application.getContext(), url);
    }

    /**
     * Callback form of isOld: the boolean arrives through setData with content type "boolean", and
     * errors pass straight through.
     */
    public void isOld(String url, final ProviderCallBack callBack) {
        getUrlWithVersion(url, new ProviderCallBack() {
            @Override
            public void setData(Object url, String contentType) {
                Logger.log("Object_ sending response for getURLVersion " + url);
                RPCPreferences pref = new RPCPreferences(URL_VERSION, 0);
                callBack.setData(!RPCPreferences.contains(Application.getContext(), url.toString()), "boolean");
            }

            @Override
            public void onError(int error, String message) {
                callBack.onError(error, message);
            }
        });
    }

    /**
     * With oldIsGold true, a non-default local version is kept without asking the server.
     */
    public String getUrlWithVersion(String url, boolean oldIsGold) throws RPCException {
        if(version == null) {
            initModelVersion(oldIsGold);
        }

        if(version == null) throw new RPCException(ERRORCODE.DEFAULT_ERROR.getCode());

        return formatUrlWithVersion(url, version);
    }

    /**
     * Same as the two-argument form with oldIsGold false, so the server is consulted whenever the
     * version is unresolved.
     */
    public String getUrlWithVersion(String url) throws RPCException {
        if(version == null) {
            initModelVersion(false);
        }

        if(version == null) throw new RPCException(ERRORCODE.DEFAULT_ERROR.getCode());

        return formatUrlWithVersion(url, version);
    }

    /**
     * Answers synchronously when version is already known. Otherwise it answers after the async
     * init, reading the version field rather than the data passed to the inner callback.
     */
    public void getUrlWithVersion(final String url, final ProviderCallBack callBack) {
        Logger.log("Object_ inside getUrlWithVersion");
        if(version == null) {
            initModelVersion(new ProviderCallBack() {
                @Override
                public void setData(Object data, String contentType) {
                    Logger.log("Object_ inside getUrlWithVersion 222 " + data);
                    callBack.setData(formatUrlWithVersion(url, version), null);
                }

                @Override
                public void onError(int error, String message) {
                    callBack.onError(error, message);
                }
            });
        } else {
            callBack.setData(formatUrlWithVersion(url, version), null);
        }
    }

    /**
     * Stores the versioned URL with an empty value so isOld returns false for it; only the key's
     * presence matters.
     */
    public void register(String url) {
        Logger.log("Object_ registering url " + url);
        RPCPreferences pref = new RPCPreferences(URL_VERSION, 0);
        RPCPreferences.put(url, "");
    }

    public void initModelVersion(boolean oldIsGold) throws RPCException {
        // Without requireUpdated, the default stands in until a local match or the server replaces
        // it.
        if(!requireUpdated) version = DEFAULT_MODEL_VERSION; //default
        JSONFileUtils utils = new JSONFileUtils(Settings.getAppDataFilePath());
        JSONObject query;

        // Without a data file there is no lookup and no server call, and version keeps whatever
        // was set above.
        if(utils.exist()) {
            query = new JSONObject();
            JSONObject where = new JSONObject();
            try {
                where.put("model", model);
                query.put("where", where);
                JSONArray res = utils.query(query);

                if(res != null && res.length() > 0) {
                    for(int i=0; i < res.length(); i++) {
                        boolean locale_flag = false;
                        try {
                            JSONObject jsonObject = res.getJSONObject(i);
                            //check for locale keys first
                            if(jsonObject.has("locale")) {
                                where.put("locale", this.locale);
                                String locale_check = jsonObject.getString("locale");
                                if (this.locale.equals(locale_check)) {
                                    oldModel = jsonObject;
                                    locale_flag = true;
                                }
                            } else if(jsonObject.has("locales")) {
                                JSONArray locale_check = jsonObject.getJSONArray("locales");
                                where.put("locales", this.locale);

                                for(int j=0; j<locale_check.length(); j++) {
                                    String check = locale_check.getString(j);
                                    if(this.locale.equals(check)) {
                                        oldModel = jsonObject;
                                        locale_flag = true;
                                        break;
                                    }
                                }
                            } else {
                                locale_flag = true;
                            }
                            //now check for region
                            if(jsonObject.has("region")) {
                                oldModel = null;
                                where.put("region", this.region);

                                if(locale_flag) {
                                    String region_check = jsonObject.getString("region");
                                    if (this.region.equals(region_check)) oldModel = jsonObject;
                                }
                            } else if(jsonObject.has("regions")) {
                                oldModel = null;
                                where.put("regions", this.region);

                                if(locale_flag) {
                                    JSONArray regions_check = jsonObject.getJSONArray("regions");

                                    for(int j=0; j<regions_check.length(); j++) {
                                        String check = regions_check.getString(j);
                                        if(this.region.equals(check)) {
                                            oldModel = jsonObject;
                                            break;
                                        }
                                    }
                                }
                            } else {
                                // With no region keys, the locale result alone decides.
                                if(locale_flag) oldModel = jsonObject;
                            }

                            //found oldModel no need to go further
                            if(oldModel != null) {
                                if(!requireUpdated) version = oldModel.getString(VERSION);
                                break;
                            }
                        } catch (JSONException e) {
                        }
                    }
                }
                //fetch the model version from the server unless the local one is to be kept
                if(!oldIsGold || version == null || version.equals(DEFAULT_MODEL_VERSION)) {
                    // Example: with oldIsGold true, a local 1.2.0 skips this block, while a
                    // default 0.0.0 still fetches.
                    query.put("where", where);
                    String downUrl = Settings.getDataNonCacheAPIURL("versions", new QueryParse(query));

                    Network network = NetworkFactory.getNetwork();
                    try {
                        Network.HttpResponse httpResponse = network.getResponseFromUrl(downUrl, null, null);
                        // A null body is fatal only with requireUpdated; otherwise the local or
                        // default version stands.
                        if (httpResponse.getResponse() != null){
                            String response = httpResponse.getResponse().toString();
                            save(response);
                        } else if(requireUpdated) {
                            throw new RPCException(httpResponse.getErrorCode());
                        }
                    } catch (Exception e) {
                        // Network and parse failures are swallowed unless requireUpdated, in which
                        // case they are mapped to an error code and thrown.
                        e.printStackTrace();
                        if(requireUpdated) {
                            throw new RPCException(RPCError.getHttpResponseByException(e).getErrorCode());
                        }
                    }
                }
            } catch (JSONException e) {
                if(requireUpdated) {
                    throw new RPCException(RPCError.getHttpResponseByException(e).getErrorCode());
                }
            }
        }
    }

    /**
     * Unlike the blocking form, this always starts from the default and always asks the server
     * when the data file exists.
     */
    public void initModelVersion(final ProviderCallBack callBack) {
        version = DEFAULT_MODEL_VERSION;
        JSONFileUtils utils = new JSONFileUtils(Settings.getAppDataFilePath());
        JSONObject query;

        if(utils.exist()) {
            query = new JSONObject();
            JSONObject where = new JSONObject();
            try {
                where.put("model", model);
                query.put("where", where);
                JSONArray res = utils.query(query);

                if(res != null && res.length() > 0) {
                    for(int i=0; i < res.length(); i++) {
                        boolean locale_flag = false;
                        try {
                            JSONObject jsonObject = res.getJSONObject(i);
                            //check for locale keys first
                            if(jsonObject.has("locale")) {
                                where.put("locale", this.locale);
                                String locale_check = jsonObject.getString("locale");
                                if (this.locale.equals(locale_check)) {
                                    oldModel = jsonObject;
                                    locale_flag = true;
                                }
                            } else if(jsonObject.has("locales")) {
                                JSONArray locale_check = jsonObject.getJSONArray("locales");
                                where.put("locales", this.locale);

                                for(int j=0; j<locale_check.length(); j++) {
                                    String check = locale_check.getString(j);
                                    if(this.locale.equals(check)) {
                                        oldModel = jsonObject;
                                        locale_flag = true;
                                        break;
                                    }
                                }
                            } else {
                                locale_flag = true;
                            }
                            //now check for region
                            if(jsonObject.has("region")) {
                                oldModel = null;
                                where.put("region", this.region);

                                if(locale_flag) {
                                    String region_check = jsonObject.getString("region");
                                    if (this.region.equals(region_check)) oldModel = jsonObject;
                                }
                            } else if(jsonObject.has("regions")) {
                                oldModel = null;
                                where.put("regions", this.region);

                                if(locale_flag) {
                                    JSONArray regions_check = jsonObject.getJSONArray("regions");

                                    for(int j=0; j<regions_check.length(); j++) {
                                        String check = regions_check.getString(j);
                                        if(this.region.equals(check)) {
                                            oldModel = jsonObject;
                                            break;
                                        }
                                    }
                                }
                            } else {
                                if(locale_flag) oldModel = jsonObject;
                            }

                            //found oldModel no need to go further
                            if(oldModel != null) {
                                version = oldModel.getString(VERSION);
                                // With requireUpdated the callback waits for the server. Otherwise
                                // a local match answers now, and the server callbacks below stay
                                // silent because oldModel is set. Either way callBack gets exactly
                                // one answer per server reply.
                                if(!requireUpdated) callBack.setData(version, null);
                                break;
                            }
                        } catch (JSONException e) {
                        }
                    }
                }
                //always fetch the model version from the server
                query.put("where", where);
                String downUrl = Settings.getDataNonCacheAPIURL("versions", new QueryParse(query));

                // Runs asynchronously, so version and oldModel may still change after this method
                // returns.
                RPCRestManager.getRestManager().get(downUrl, new RPCRestCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        Logger.log("DataVersion_ got response for version...");
                        save(response);
                        // Answers only if no local match already answered, or if requireUpdated
                        // made the callback wait.
                        if (oldModel == null || requireUpdated) {
                            callBack.setData(version, null);
                        }
                    }

                    @Override
                    public void onError(int error, String reason) {
                        // With requireUpdated the error is passed on. Otherwise it stays silent
                        // when a local match already answered, and falls back to the current
                        // version when none did.
                        if (requireUpdated) {
                            callBack.onError(error, reason);
                        } else if (oldModel == null) {
                            callBack.setData(version, null);
                        }
                    }

                    @Override
                    public Class<?> getReturnType() {
                        return String.class;
                    }
                });
            } catch (JSONException e) {
                // A failure while building the query answers with the current version, unless a
                // local match already answered.
                if(oldModel == null || requireUpdated) {
                    callBack.setData(version, null);
                }
            }
        } else {
            // No data file, so the callback is answered at once with the default.
            callBack.setData(version, null);
        }
    }

    private void save(String response) {
        try{
            JSONArray res = new JSONArray(response);
            Logger.log("DataVersion_ savig response " + res.length() + " model = " + model);
            // One entry: it is adopted and persisted when there was no local match or its version
            // differs; otherwise the local version is kept.
            if(res.length() == 1){
                newModel = res.getJSONObject(0);
                //if server model has different version
                String version_new = newModel.getString(VERSION);
                // Reloads the local version, since version may have been defaulted before the
                // reply arrived.
                if(oldModel != null) version = oldModel.getString(VERSION);
                Logger.log("DataVersion_ savig response " + version + " , " + version_new);
                if(oldModel == null || !version.equals(version_new)) {
                    Logger.log("DataVersion_ oldversion = " + version + " , newversion = " + version_new);
                    DataUpdateManager dataUpdateManager = new DataUpdateManager();
                    dataUpdateManager.saveDataVersion(response);
                    version = version_new;
                }
            } else if(res.length() > 1) {
                // Several entries: only the first that matches both locale and region is kept and
                // persisted alone. Example: entries en/US and en/GB with instance en/GB persist
                // only the en/GB entry.
                Logger.log("DataVersion_ savig response " + res.length());

                JSONArray savedJSONArray = new JSONArray();
                for(int i=0; i<res.length(); i++) {
                    JSONObject jsonObject = res.getJSONObject(i);
                    // An entry lacking locale or region throws, which ends save with nothing
                    // persisted.
                    String locale_check = jsonObject.getString("locale");
                    String region_check = jsonObject.getString("region");

                    if(locale_check.equals(locale) && region_check.equals(region)) {
                        version = jsonObject.getString(VERSION);
                        savedJSONArray.put(jsonObject);
                        break;
                    }
                }

                // With no match, the version falls back to the default only when there is no local
                // entry; a local entry keeps its version.
                if(savedJSONArray.length() > 0) {
                    DataUpdateManager dataUpdateManager = new DataUpdateManager();
                    dataUpdateManager.saveDataVersion(savedJSONArray.toString());
                } else if(oldModel == null) {
                    version = DEFAULT_MODEL_VERSION;
                }
            }
        }catch(JSONException e){}
    }

    /**
     * Appends with & when the URL already has a query, else with ?. Example: items with 1.2.0
     * gives items?dv=1.2.0, and items?a=b gives items?a=b&dv=1.2.0.
     */
    private String formatUrlWithVersion(String url, String version) {
        if(url.contains("?") || url.contains("&")) {
            return String.format("%s&%s=%s", url, DATA_VERSION, version);
        } else return String.format("%s?%s=%s", url, DATA_VERSION, version);
    }

    /**
     * Stores the URL without its dv suffix, so the mapping stays valid across version changes.
     */
    public static void saveFileInfo(@NonNull String file, @NonNull String url) {
        if(file == null || url == null) return;

        RPCPreferences pref = new RPCPreferences(URL_FILE_MAP, 0);
        RPCPreferences.put(file, getUrlWithoutVersion(url));
    }

    /**
     * Returns an empty string for a null file or a file with no stored URL.
     */
    public static String getUrlFromFile(@NonNull String file) {
        RPCPreferences pref = new RPCPreferences(URL_FILE_MAP, 0);
        if(file == null) return "";
        else return RPCPreferences.get(file, "");
    }

    /**
     * Cuts at the first &dv, or else at ?dv, dropping everything from there on. Example:
     * items?x=1&dv=1.2.0 gives items?x=1.
     */
    public static String getUrlWithoutVersion(String url) {
        if(url.contains("&dv") || url.contains("?dv")) {
            int index = url.indexOf("&dv");
            if(index <= 0) index = url.indexOf("?dv");
            url = url.substring(0, index);
        }
        return url;
    }

    /**
     * Locale comes from the first of locale, locales or classification present in where, and
     * region from region or regions. A non-null scope then overrides the region.
     */
    private void setLocaleRegionFromQuery(JSONObject query, String scope) {

        if(query != null && query.has("where")) {
            try {
                JSONObject where = query.getJSONObject("where");
                //check for locale groups and classification as well
                if(where.has("locale")) {
                    try {
                        locale = where.getString("locale");
                    } catch (JSONException e) {
                    }
                } else if(where.has("locales")) {
                    try {
                        locale = where.getString("locales");
                    } catch (JSONException e) {
                    }
                } else if (where.has("classification")) {
                    try {
                        locale = where.getString("classification");
                    } catch (JSONException e) {
                    }
                }

                // Unlike the locale reads, a failure here is caught by the outer handler; the
                // region keeps its earlier value and scope is still applied.
                if(where.has("region")) {
                    region = where.getString("region");
                } else if(where.has("regions")) {
                    region = where.getString("regions");
                }
            } catch (JSONException e) {}
        }

        if(scope != null) {
            region = scope;
        }
    }
}
