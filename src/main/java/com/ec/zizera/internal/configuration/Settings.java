package com.ec.zizera.internal.configuration;

import com.ec.zizera.ZizeraApp;
import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.data.Manifest;
import com.ec.zizera.internal.data.QueryParse;
import com.ec.zizera.internal.io.FileManager;
import com.ec.zizera.notification.NotificationReceiver;
import com.ec.zizera.util.URLUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Run-time settings of the framework: values read from ZizeraConfig.json (by
 * SettingsInitializer), flags set while the app runs, the server URLs the app requests and the
 * local paths where it keeps what it downloaded.
 *
 * URLs: data requests go to AppConfig.CDN_BASE_URL (cacheable), data requests that must not be
 * cached and the services go to AppConfig.BASE_URL, the zizera library package to
 * AppConfig.ASSET_BASE_URL. Every base URL ends with '/'.
 */
public final class Settings {

	private Settings() {
	}

	// Values from ZizeraConfig.json (appConfig)
	public static String APP_ID = "";
	public static String CLIENT_NAME = "";
	public static String API_KEY = "";
	/** Pattern of live page URLs; $appid$, $mode$, $baseurl$ ... are replaced. */
	public static String LIVE_URL_PATTERN = "";
	public static boolean SHOW_UPDATE = true;
	public static boolean isJasmineTestBuild = false;

	// Debug server chooser (debug builds, fresh install only)
	public static boolean canShowServerChooser = false;
	public static final String KEY_DEFAULT_SERVER = "default_server";
	public static final CharSequence[] SERVERS = { "http://127.0.0.1:8765/app/" };
	/** The server chosen in the chooser; when set it replaces AppConfig.BASE_URL for API calls. */
	public static String defaultServer = null;

	// Run-time state
	/** null until asked: then a fresh install is one without a stored app manifest. */
	public static Boolean isFreshInstall = null;
	public static boolean launchWithPreBundled = false;
	public static String appState = null;
	public static long appStartTime;
	public static long appEndTime;
	public static long appBreakupStartTime;
	public static boolean showNetworkToast = true;
	public static boolean isAppStateToastShown = false;
	public static boolean useCustomActionBar = false;
	public static boolean allowRestrictedDevices = true;
	public static boolean isAppMobileOrientation = true;
	public static boolean localeRestrictToDefault = false;

	// Features
	public static final String TAG_VIDEO360 = "video360";
	public static final int VIDEO360_MINSDK = 19;

	// China store build
	public static final String chinaCountryCode = "CN";
	public static final String chinaCountryName = "China";
	public static final String disabledNetworks_China = "facebook,twitter,pinterest,googleplus,whatsapp";
	/** Domains a launched page may not open on the China store build. */
	public static JSONArray BLOCK_LIST = new JSONArray();

	/** The page state (URL fragment) of the app's home page. */
	public static final String HOME_FRAGMENT = "home";

	private static String serverDate = null;

	// ---------------------------------------------------------------- URLs

	/** Base of the API and the services: the chosen server, else apiBaseUrl from the config. */
	public static String getApiBaseUrl() {
		return withSlash(defaultServer != null && defaultServer.length() > 0 ? defaultServer : AppConfig.BASE_URL);
	}

	private static String getCdnBaseUrl() {
		if (defaultServer != null && defaultServer.length() > 0)
			return withSlash(defaultServer);
		return withSlash(AppConfig.CDN_BASE_URL);
	}

	/** GET {cdn}apps/{APP_ID}/manifest.json */
	public static String getAppManifestURL() {
		return String.format("%sapps/%s/%s", getCdnBaseUrl(), APP_ID, ZConstants.MANIFEST_FILENAME);
	}

	/** GET {cdn}data/{model} */
	public static String getDataAPIURL(String model) {
		return String.format("%sdata/%s", getCdnBaseUrl(), model);
	}

	/** GET/POST/DELETE {cdn}data/{model}/{scopeOrId} */
	public static String getDataAPIURL(String model, String scopeOrId) {
		if (scopeOrId == null || scopeOrId.length() == 0)
			return getDataAPIURL(model);
		return String.format("%s/%s", getDataAPIURL(model), URLUtils.encode(scopeOrId));
	}

	/** {cdn}data/{model}/{id} */
	public static String getDataAPIURL(String model, Object id) {
		return getDataAPIURL(model, String.valueOf(id));
	}

	/** {cdn}data/{model}/{scope}/{id} */
	public static String getDataAPIURL(String model, String scope, Object id) {
		return String.format("%s/%s", getDataAPIURL(model, scope), URLUtils.encode(String.valueOf(id)));
	}

	/** {cdn}data/{model}[/{options.scope}] */
	public static String getDataAPIURL(String model, JSONObject options) {
		return getDataAPIURL(model, getScope(options));
	}

	/** {cdn}data/{model}[/{options.scope}]?{query} */
	public static String getDataAPIURL(String model, JSONObject options, QueryParse query) {
		return withQuery(getDataAPIURL(model, options), query);
	}

	/** {cdn}data/{model}/{scope}?{query} */
	public static String getDataAPIURL(String model, String scope, QueryParse query) {
		return withQuery(getDataAPIURL(model, scope), query);
	}

	/** {cdn}data/{model}?{query} */
	public static String getDataAPIURL(String model, QueryParse query) {
		return withQuery(getDataAPIURL(model), query);
	}

	/** GET {api}data/{model}: not served from the CDN, e.g. the data versions. */
	public static String getDataNonCacheAPIURL(String model) {
		return String.format("%sdata/%s", getApiBaseUrl(), model);
	}

	/** GET {api}data/{model}?{query} */
	public static String getDataNonCacheAPIURL(String model, QueryParse query) {
		return withQuery(getDataNonCacheAPIURL(model), query);
	}

	/** GET {cdn}data/categories/{locale}: the translation categories of a locale. */
	public static String getCategoriesURL(String localeCode) {
		return getDataAPIURL("categories", localeCode);
	}

	/** GET {cdn}data/categories/{locale}?modules=a,b: translations of the given modules. */
	public static String getTranslationURL(String localeCode, JSONArray modules) {
		StringBuilder names = new StringBuilder();
		if (modules != null) {
			for (int i = 0; i < modules.length(); i++) {
				String name = modules.optString(i, "");
				if (name.length() == 0)
					continue;
				if (names.length() > 0)
					names.append(',');
				names.append(name);
			}
		}
		String url = getCategoriesURL(localeCode);
		return names.length() > 0 ? url + "?modules=" + URLUtils.encode(names.toString()) : url;
	}

	/** GET {api}search/{model}?q={query} */
	public static String getSearchURL(String model, String query) {
		return String.format("%ssearch/%s?q=%s", getApiBaseUrl(), model, URLUtils.encode(query == null ? "" : query));
	}

	/** POST {api}services/notifications/{fcm|baidu}/subscribe/{topic} */
	public static String getNotificationSubscribeServiceUrl(boolean isChinaStoreBuild, String topic) {
		return getNotificationServiceUrl(isChinaStoreBuild, "subscribe", topic);
	}

	/** POST {api}services/notifications/{fcm|baidu}/unsubscribe[/{topic}]; no topic: all topics. */
	public static String getNotificationUnSubscribeServiceUrl(boolean isChinaStoreBuild, String topic) {
		return getNotificationServiceUrl(isChinaStoreBuild, "unsubscribe", topic);
	}

	private static String getNotificationServiceUrl(boolean isChinaStoreBuild, String action, String topic) {
		String url = String.format("%sservices/notifications/%s/%s", getApiBaseUrl(),
				isChinaStoreBuild ? "baidu" : "fcm", action);
		if (topic != null && topic.length() > 0)
			url += "/" + URLUtils.encode(topic);
		return url;
	}

	/**
	 * Folder URL of the zizera library package for a js version: the given URL when there is one,
	 * else {asset}zizera/{version}/ (the package file name is appended by the caller).
	 */
	public static String getZizeraLibUrl(String url, String minJsVersion) {
		if (url != null && url.length() > 0)
			return withSlash(url);
		String version = (minJsVersion == null || minJsVersion.length() == 0) ? "latest" : minJsVersion;
		return String.format("%szizera/%s/", withSlash(AppConfig.ASSET_BASE_URL), version);
	}

	/** Values for the $name$ placeholders of the manifest's URL patterns. */
	public static HashMap<String, String> getDefaultUrlPatternValues() {
		HashMap<String, String> values = new HashMap<>();
		values.put("baseurl", getApiBaseUrl());
		values.put("cdnbaseurl", getCdnBaseUrl());
		values.put("assetbaseurl", withSlash(AppConfig.ASSET_BASE_URL));
		values.put("appid", APP_ID);
		values.put("clientname", CLIENT_NAME);
		values.put("mode", ZizeraApp.BuildConfig.mode);
		values.put("platform", "android");
		return values;
	}

	/** A request to the services (sent with the API key). */
	public static boolean isServices(String url) {
		return url != null && url.startsWith(getApiBaseUrl() + "services/");
	}

	/** A request to the data API (sent with the API key). */
	public static boolean isAPI(String url) {
		return url != null && (url.startsWith(getApiBaseUrl() + "data/") || url.startsWith(getCdnBaseUrl() + "data/")
				|| url.startsWith(getApiBaseUrl() + "search/") || url.startsWith(getCdnBaseUrl() + "apps/"));
	}

	// ---------------------------------------------------------------- local paths

	/** Folder of the downloaded data (external repository). */
	public static String getDataBasePath() {
		return String.format("%s/data/", FileManager.getExternalRepositoryPath());
	}

	/** Folder of a resource's data, e.g. "/publications/{id}"; a URL's under its encoded file name. */
	public static String getDataBasePath(String url) {
		return getDataBasePath() + (url.contains("://") ? URLUtils.getEncodedFileNameFromUrl(url) : url);
	}

	/** The stored data versions (version.json in the data folder). */
	public static String getAppDataFilePath() {
		return getDataBasePath() + "version.json";
	}

	public static String getDataModalPath(String model, String modelId) {
		return String.format("%s%s/%s", getDataBasePath(), model, modelId);
	}

	/** Folder of the downloaded assets (external repository). */
	public static String getAssetBasePath() {
		return String.format("%s/assets/", FileManager.getExternalRepositoryPath());
	}

	/** Local file of an asset; a URL is stored under its encoded file name. */
	public static String getAssetPath(String name) {
		if (name != null && name.contains("://"))
			name = URLUtils.getEncodedFileNameFromUrl(name);
		return getAssetBasePath() + name;
	}

	public static String getAssetPath(String relativePath, String name) {
		if (relativePath == null || relativePath.length() == 0)
			return getAssetPath(name);
		return String.format("%s%s/%s", getAssetBasePath(), relativePath, name);
	}

	/** Folder the app package (app.zip, delta-app.zip) is downloaded to and unpacked in. */
	public static String getAppResourceZipPath() {
		return FileManager.getAppManifestBasePath();
	}

	public static String getPageManifestBasePath(String id) {
		return FileManager.getPageResourcePath(id) + "/";
	}

	public static String getPageManifestFilePath(String id) {
		return getPageManifestBasePath(id) + ZConstants.MANIFEST_FILENAME;
	}

	public static String getWidgetsLocalBasePath() {
		return FileManager.getAppManifestBasePath() + "widgets/";
	}

	public static String getWidgetResourcePath(String id) {
		return getWidgetsLocalBasePath() + id;
	}

	public static String getWidgetManifestBasePath(String id) {
		return getWidgetResourcePath(id) + "/";
	}

	public static String getWidgetManifestFilePath(String id) {
		return getWidgetManifestBasePath(id) + ZConstants.MANIFEST_FILENAME;
	}

	/** Folder of the downloaded translation modules of a language. */
	public static String getLanguageModuleBasePath(String langCode) {
		return String.format("%stranslations/%s/", FileManager.getResourcesPath(), langCode);
	}

	/** A downloaded translation module ({module}.json). */
	public static String getLanguageConfigPath(String module, String langCode) {
		return getLanguageModuleBasePath(langCode) + module + ".json";
	}

	/** The translations bundled with the app package, as a script ({locale}.js). */
	public static String getResourcesTranslationsJSFilePath(String localeCode) {
		return String.format("%stranslations/%s.js", getAppResourceZipPath(), localeCode);
	}

	/** The field mapping of an analytics provider (e.g. "utag"), from the app package. */
	public static String getAnalyticsMappingFilePath(String provider) {
		return String.format("%sanalytics/%s.json", FileManager.getResourcesPath(), provider);
	}

	/** The script the app writes for its pages (settings, image versions). */
	public static String getAppGeneratedJSPath() {
		return FileManager.getResourcesPath() + "zizera-generated.js";
	}

	public static String getLogFilePath() {
		return FileManager.getExternalStoragePath() + "/logs/zizera.log";
	}

	// ---------------------------------------------------------------- state

	public static boolean isFreshInstall() {
		if (isFreshInstall == null)
			isFreshInstall = !new File(FileManager.getAppManifestFilePath()).exists();
		return isFreshInstall;
	}

	/** The Date header of the last server response; the device time before any response. */
	public static String getServerDate() {
		if (serverDate == null) {
			java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'",
					java.util.Locale.US);
			format.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
			return format.format(new java.util.Date());
		}
		return serverDate;
	}

	public static void setServerDate(String date) {
		serverDate = date;
	}

	/** The page state "home" of the app's entry page (any page when the manifest names none). */
	public static boolean isAppHome(String pageId, String fragment) {
		if (fragment == null || !HOME_FRAGMENT.equalsIgnoreCase(fragment))
			return false;
		Manifest manifest = ZizeraApplication.getAppManifest();
		String entry = manifest != null ? manifest.getEntryApp() : null;
		return entry == null || entry.length() == 0 || entry.equals(pageId);
	}

	public static Class<?> getNotificationReciever() {
		return NotificationReceiver.class;
	}

	// ---------------------------------------------------------------- helpers

	private static String getScope(JSONObject options) {
		if (options == null || !options.has(QueryParse.QUERY_SCOPE))
			return null;
		try {
			return options.getString(QueryParse.QUERY_SCOPE);
		} catch (JSONException e) {
			return null;
		}
	}

	private static String withQuery(String url, QueryParse query) {
		String q = query != null ? query.toString() : null;
		if (q == null || q.length() == 0)
			return url;
		if (q.startsWith("?") || q.startsWith("&"))
			q = q.substring(1);
		return url + (url.contains("?") ? "&" : "?") + q;
	}

	private static String withSlash(String url) {
		if (url == null)
			return "";
		return url.endsWith("/") ? url : url + "/";
	}
}
