package com.ec.rpc.core.configuration;

import com.ec.rpc.RPCPreferences;
import com.ec.rpc.core.io.FileManager;
import com.ec.rpc.ui.provider.QueryParse;
import com.ec.rpc.util.URLUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Run-time settings of the framework: the values read from setting/RPCConfig.json and
 * setting/changeset.json (by {@link com.ec.rpc.controller.SettingsInitializer}), those of the
 * catalogue screens (set by {@link com.ec.rpc.configuration.SettingsInitializer}), flags set
 * while the app runs, the server URLs the app requests and the local paths where it keeps what
 * it downloaded.
 *
 * URLs: cacheable data requests go to {@link #BASE_URL}, data that must not be cached to
 * {@link #NONCACHE_BASE_URL}, assets to {@link #ASSET_BASE_URL}. Every base URL ends with '/'.
 * Local files live under the repository of {@link FileManager#getExternalRepositoryPath()}.
 */
public final class Settings {

	private Settings() {
	}

	/** The catalogue servers a build can be pointed at. */
	public enum DATASERVER {
		DEV, GEN, REVIEW, LIVE
	}

	// ---------------------------------------------------------------- RPCConfig.json

	public static String API_KEY = "";
	public static String APP_ID = "";
	public static String CLIENT_NAME = "";
	public static String BASE_URL = "";
	public static String NONCACHE_BASE_URL = "";
	public static String ASSET_BASE_URL = "";
	/** Pattern of live page URLs. */
	public static String LIVE_URL_PATTERN = "";
	public static boolean isChinaStoreBuild = false;
	public static boolean isJasmineTestBuild = false;
	public static boolean isDebugMode = false;

	// ---------------------------------------------------------------- changeset.json

	public static JSONObject mJsonChangeSetObject;
	/** Pattern of the changes service: $model$ and $params$ are replaced. */
	public static String mChangeSetServiceUrl;
	public static boolean SHOW_UPDATE = true;

	// ---------------------------------------------------------------- run-time state

	/** null until asked: then a fresh install is one without a stored app manifest. */
	public static Boolean isFreshInstall = null;
	public static String appState = null;
	public static String appVersion = "";
	public static String packageName = "";
	public static String pageResume = "page resumed";
	public static boolean showNetworkToast = true;
	public static boolean isAppStateToastShown = false;
	public static boolean useCustomActionBar = false;
	public static boolean allowRestrictedDevices = false;
	public static boolean isAppMobileOrientation = true;
	public static boolean localeRestrictToDefault = false;

	/** Date and time of the server ("yyyy-MM-dd HH:mm:ss"), the device's until a server tells. */
	public static String serverDate = "";

	private static String appHomePage;
	private static String appHomeFragment;
	private static Class<?> notificationReceiver;

	// ---------------------------------------------------------------- features

	public static final String TAG_VIDEO360 = "video360";
	public static final int VIDEO360_MINSDK = 19;

	public static final String chinaCountryCode = "CN";
	public static final String chinaCountryName = "China";
	/** Share providers that are off on the China store build. */
	public static final String disabledNetworks_China = "facebook,twitter,pinterest,googleplus,whatsapp";
	/** Domains a page may not open. */
	public static JSONArray BLOCK_LIST = new JSONArray();

	// ---------------------------------------------------------------- catalogue screens

	public static DATASERVER dataServer = DATASERVER.LIVE;
	public static String sBasePath = "";
	public static String apiBasePath = "";
	public static String htmlBasePath = "";
	public static String ecRestSeasonParam = "";
	public static String internalStorageFilesPath = "";
	public static String internalStorageAppPath = "";
	public static String internalDbPath = "";
	public static String externalStorageFilesPath = "";
	public static String catGalleryPrefix = "";
	/** Related models loaded with a catalogue (the r parameter), as the client's settings name them. */
	public static String catRelatedModels = com.ec.rpc.configuration.ClientSettings.catalogue_related_models;
	public static int clientId = com.ec.rpc.configuration.ClientSettings.client_id;
	/** Days a hotspot namespace is kept before it is fetched again. */
	public static int hotspotTTL = 7;

	public static String sImageThumb = "thumb.jpg";
	public static String sImageGallery = "small.jpg";
	public static String sImageHigh = "medium.jpg";

	/** The data version of the catalogue API ("v=" + dataVersion). */
	public static String version = "";
	public static String dataVersion = "";
	public static String hotspotVersion = "na";
	public static String catalogueVersion = "";
	public static String dashboardDataVersion = "";
	public static String baseDataVersion = "";
	public static String assertDataVersion = "";
	public static String helpDataVersion = "";
	public static String dashboardAssetDataVersion = "";
	public static String videoDataVersion = "";

	// ---------------------------------------------------------------- URLs

	public static String getBaseUrl() {
		return withSlash(BASE_URL);
	}

	public static String getNoncacheBaseUrl() {
		return withSlash(NONCACHE_BASE_URL.length() > 0 ? NONCACHE_BASE_URL : BASE_URL);
	}

	public static String getApiBaseUrl() {
		return getBaseUrl() + "api/";
	}

	public static String getApiBaseNonCacheUrl() {
		return getNoncacheBaseUrl() + "api/";
	}

	public static String getApiAdminBaseUrl() {
		return getNoncacheBaseUrl() + "admin/api/";
	}

	/** GET {base}apps/{APP_ID}/manifest.json */
	public static String getAppManifestURL() {
		return String.format("%sapps/%s/manifest.json", getBaseUrl(), APP_ID);
	}

	public static String getPageManifestURL(String id) {
		return String.format("%spages/%s/manifest.json", getBaseUrl(), id);
	}

	public static String getWidgetManifestURL(String id) {
		return String.format("%swidgets/%s/manifest.json", getBaseUrl(), id);
	}

	/** Folder on the server of one key of a component's resources. */
	public static String getResourceServerPath(String componentType, String id, String version, String key) {
		return String.format("%s%s/%s/%s/%s/", getBaseUrl(), componentType, id, version, key);
	}

	/**
	 * An asset of a catalogue service, {asset}{servicePath}/{fileName}?cv=..&v=..&{season}, asked for with the
	 * versions the app holds (callers add further parameters); the catalogue screens' assets are on their data
	 * server.
	 */
	public static String getBaseAssertUrl(String servicePath, String fileName) {
		return String.format("%s%s/%s?cv=%s&v=%s&%s", withSlash(ASSET_BASE_URL.length() > 0 ? ASSET_BASE_URL : sBasePath),
				trimSlashes(servicePath), fileName, catalogueVersion, dataVersion, ecRestSeasonParam);
	}

	/** GET {base}data/{model} */
	public static String getDataAPIURL(String model) {
		return String.format("%sdata/%s", getBaseUrl(), model);
	}

	/** GET/POST/DELETE {base}data/{model}/{scope} */
	public static String getDataAPIURL(String model, String scope) {
		if (scope == null || scope.length() == 0)
			return getDataAPIURL(model);
		return String.format("%s/%s", getDataAPIURL(model), URLUtils.encode(scope));
	}

	/** {base}data/{model}/{id} */
	public static String getDataAPIURL(String model, Object id) {
		return getDataAPIURL(model, id == null ? null : id.toString());
	}

	/** {base}data/{model}/{scope}/{id} */
	public static String getDataAPIURL(String model, String scope, Object id) {
		return String.format("%s/%s", getDataAPIURL(model, scope), URLUtils.encode(String.valueOf(id)));
	}

	/** {base}data/{model}[/{options.scope}] */
	public static String getDataAPIURL(String model, JSONObject options) {
		return getDataAPIURL(model, getScope(options));
	}

	/** {base}data/{model}[/{options.scope}]?{query} */
	public static String getDataAPIURL(String model, JSONObject options, QueryParse query) {
		return withQuery(getDataAPIURL(model, options), query);
	}

	/** {base}data/{model}/{scope}?{query} */
	public static String getDataAPIURL(String model, String scope, QueryParse query) {
		return withQuery(getDataAPIURL(model, scope), query);
	}

	/** {base}data/{model}?{query} */
	public static String getDataAPIURL(String model, QueryParse query) {
		return withQuery(getDataAPIURL(model), query);
	}

	/** GET {noncache}data/{model}: data that is not cached, e.g. the data versions. */
	public static String getDataNonCacheAPIURL(String model) {
		return String.format("%sdata/%s", getNoncacheBaseUrl(), model);
	}

	public static String getDataNonCacheAPIURL(String model, QueryParse query) {
		return withQuery(getDataNonCacheAPIURL(model), query);
	}

	/** The translation categories of a locale. */
	public static String getCategoriesURL(String localeCode) {
		return getDataAPIURL("categories", localeCode);
	}

	/** Translations of the given modules of a locale: ?modules=a,b */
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

	/** One setting of a region: {base}data/region_settings/{region}?select={key} */
	public static String getRegionUrl(String region, String key) {
		return String.format("%s?select=%s", getDataAPIURL("region_settings", region), URLUtils.encode(key));
	}

	/** GET {base}search/{model}?q={query} */
	public static String getSearchURL(String model, String query) {
		return String.format("%ssearch/%s?q=%s", getBaseUrl(), model, URLUtils.encode(query == null ? "" : query));
	}

	/**
	 * The changes of a model since the given parameters, from changeset.json's pattern
	 * ($model$, $params$, $baseurl$, $appid$) or else {noncache}changes/{model}?{params}.
	 */
	public static String getChangeApi(String model, String params) {
		String p = params == null ? "" : params;
		if (mChangeSetServiceUrl != null && mChangeSetServiceUrl.length() > 0) {
			String url = mChangeSetServiceUrl.replace("$baseurl$", getNoncacheBaseUrl()).replace("$appid$", APP_ID)
					.replace("$model$", model);
			if (url.contains("$params$"))
				return url.replace("$params$", p);
			return p.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + p;
		}
		return String.format("%schanges/%s%s", getNoncacheBaseUrl(), model, p.length() == 0 ? "" : "?" + p);
	}

	/** Parameters added to every downloaded image URL for the image statistics. */
	public static String getImageStatsParam() {
		return String.format("app=%s&client=%s&platform=android&version=%s", URLUtils.encode(APP_ID),
				URLUtils.encode(CLIENT_NAME), URLUtils.encode(appVersion));
	}

	/** The API key goes with requests to the services. */
	public static boolean isServices(String url) {
		return url != null && (url.startsWith(getApiBaseUrl()) || url.startsWith(getApiBaseNonCacheUrl()));
	}

	/** The API key goes with requests to the data API. */
	public static boolean isAPI(String url) {
		return url != null && (url.startsWith(getBaseUrl() + "data/") || url.startsWith(getNoncacheBaseUrl() + "data/")
				|| url.startsWith(getBaseUrl() + "search/") || url.startsWith(getNoncacheBaseUrl() + "changes/"));
	}

	// ---------------------------------------------------------------- local paths

	private static String repository() {
		return FileManager.getExternalRepositoryPath();
	}

	public static String getAppManifestBasePath() {
		return repository() + "/app/";
	}

	public static String getAppManifestFilePath() {
		return getAppManifestBasePath() + "manifest.json";
	}

	/** The script the app writes for its pages (settings, image versions). */
	public static String getAppGeneratedJSPath() {
		return getAppManifestBasePath() + "rpc-generated.js";
	}

	public static String getAppThemeAssetsPath(String themeName) {
		return String.format("%s/themes/%s/", repository(), themeName);
	}

	public static String getDataBasePath() {
		return repository() + "/data/";
	}

	/** Folder of a model's data ("" gives the data folder itself). */
	public static String getDataBasePath(String model) {
		if (model == null || model.length() == 0)
			return getDataBasePath();
		if (model.contains("://"))
			model = URLUtils.getEncodedFileNameFromUrl(model);
		return getDataBasePath() + model + "/";
	}

	public static String getDataModalPath(String model, String modelId) {
		return getDataBasePath(model) + modelId;
	}

	/** The stored data versions. */
	public static String getAppDataFilePath() {
		return getDataBasePath() + "version.json";
	}

	public static String getCategoriesFileName(String localeCode) {
		return "categories_" + localeCode + ".json";
	}

	public static String getCategoriesPath(String localeCode) {
		return getDataModalPath("categories", getCategoriesFileName(localeCode));
	}

	public static String getAnalyticsMappingFilePath(String type) {
		return getDataModalPath("analytics", type + "_mapping.json");
	}

	public static String getAppLocalePath() {
		return repository() + "/locale/";
	}

	public static String getLanguageModuleBasePath(String langCode) {
		return getAppLocalePath() + langCode + "/";
	}

	public static String getLanguageConfigPath(String module, String langCode) {
		return getLanguageModuleBasePath(langCode) + module + ".json";
	}

	public static String getAssetBasePath() {
		return repository() + "/assets/";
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

	public static String getResourcesLocalBasePath() {
		return repository() + "/resources/";
	}

	/** Folder of a component's unpacked resources: {repository}/{type}/{id} */
	public static String getResourceBasePath(String componentType, String id) {
		return String.format("%s/%s/%s", repository(), componentType, id);
	}

	public static String getResourceBasePath(String componentType, String id, String key) {
		return getResourceBasePath(componentType, id) + "/" + key + "/";
	}

	public static String getPageBasePath() {
		return repository() + "/pages/";
	}

	public static String getPageResourcePath(String id) {
		return getPageBasePath() + id;
	}

	public static String getPageResourcePath(String id, String fileName) {
		return getPageResourcePath(id) + "/" + fileName;
	}

	public static String getPageManifestBasePath(String id) {
		return String.format("%s/manifests/pages/%s/", repository(), id);
	}

	public static String getPageManifestFilePath(String id) {
		return getPageManifestBasePath(id) + "manifest.json";
	}

	public static String getPageConfigJSFilePath(String id) {
		return getPageResourcePath(id, "config.js");
	}

	public static String getPageImagePath(String pageId, String fileName) {
		return String.format("%s/images/pages/%s/%s", repository(), pageId, fileName);
	}

	/** The page's HTML rendered for a locale. */
	public static String getHtmlFileName(String localeCode) {
		return (localeCode == null || localeCode.length() == 0 ? "index" : "index_" + localeCode) + ".html";
	}

	public static String getWidgetsLocalBasePath() {
		return repository() + "/widgets/";
	}

	public static String getWidgetResourcePath(String id) {
		return getWidgetsLocalBasePath() + id;
	}

	public static String getWidgetResourcePath(String id, String fileName) {
		return getWidgetResourcePath(id) + "/" + fileName;
	}

	public static String getWidgetManifestBasePath(String id) {
		return String.format("%s/manifests/widgets/%s/", repository(), id);
	}

	public static String getWidgetManifestFilePath(String id) {
		return getWidgetManifestBasePath(id) + "manifest.json";
	}

	public static String getWidgetConfigJSFilePath(String id) {
		return getWidgetResourcePath(id, "config.js");
	}

	public static String getTemplateFile(String repositoryPath, String templateId) {
		return String.format("%s/templates/%s.html", repositoryPath, templateId);
	}

	public static String getTemplateConfigFile(String repositoryPath, String fileName) {
		return String.format("%s/templates/%s", repositoryPath, fileName);
	}

	/** Where the test pages of a test build are written. */
	public static String getTestResourcePath() {
		return repository() + "/test/";
	}

	// ---------------------------------------------------------------- image versions

	/** The page image version chosen by SettingsInitializer.initImageVersions, null before. */
	public static String getImageVersion() {
		new RPCPreferences("app_preferences", 0);
		return RPCPreferences.get("image_page_version", (String) null);
	}

	public static String getThumbVersion() {
		new RPCPreferences("app_preferences", 0);
		return RPCPreferences.get("image_thumb_version", (String) null);
	}

	// ---------------------------------------------------------------- state

	public static boolean isFreshInstall() {
		if (isFreshInstall == null)
			isFreshInstall = !new File(getAppManifestFilePath()).exists();
		return isFreshInstall;
	}

	public static String getServerDate() {
		if (serverDate == null || serverDate.length() == 0)
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		return serverDate;
	}

	public static void setServerDate(String date) {
		serverDate = date;
	}

	public static void setAppHome(String pageId, String fragment) {
		appHomePage = pageId;
		appHomeFragment = fragment;
	}

	/** The page and fragment set by {@link #setAppHome}; false while none is set. */
	public static boolean isAppHome(String pageId, String fragment) {
		return appHomePage != null && appHomePage.equals(pageId)
				&& (appHomeFragment == null ? fragment == null : appHomeFragment.equals(fragment));
	}

	public static void setNotificationReciever(Class<?> receiver) {
		notificationReceiver = receiver;
	}

	public static Class<?> getNotificationReciever() {
		return notificationReceiver;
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

	private static String trimSlashes(String path) {
		String p = path == null ? "" : path;
		while (p.startsWith("/"))
			p = p.substring(1);
		while (p.endsWith("/"))
			p = p.substring(0, p.length() - 1);
		return p;
	}
}
