/*
 * Builds the HTML for one page by filling a template file with values taken from the page
 * manifest, the app manifest, user preferences, settings and fetched remote data. The constructor
 * loads the page manifest and picks the template and config ids. render then runs a fixed series
 * of add steps, each writing entries into the shared context map, and finally reads the template
 * file and passes it with that map to TemplateEngine.convert. A later step replaces an earlier
 * entry that has the same key. Datasource results sit in a static LRU cache shared by every
 * instance until clearCache runs, and the static helpers resolve region, locale and translation
 * placeholders in page ids and child page content.
 */
package com.ec.rpc.template;

import android.util.Log;
import android.util.LruCache;

import com.ec.rpc.ResourceLoader;
import com.ec.rpc.UserPreferences;
import com.ec.rpc.app.Application;
import com.ec.rpc.app.Database;
import com.ec.rpc.component.PageModel;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.exceptions.RPCException;
import com.ec.rpc.core.exceptions.RPCFileCorruptedException;
import com.ec.rpc.core.io.FileManager;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.data.Locale;
import com.ec.rpc.data.Manifest;
import com.ec.rpc.support.PackageHelper;
import com.ec.rpc.ui.RPCActivity;
import com.ec.rpc.ui.provider.RemoteObjectProvider;
import com.ec.rpc.ui.provider.controller.handler.CustomFieldFactory;
import com.ec.rpc.ui.provider.controller.handler.TranslateVariables;
import com.ec.rpc.util.FileUtils;
import com.ec.rpc.util.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds the state for one page, and the context map is never cleared, so a second
 * render on the same instance starts from the entries the first one left.
 */
public final class RPCTemplate {
    /**
     * Template id for the test page; addSettings also checks it to switch every base path to ".".
     */
    public static final String TEST_TEMPLATE_ID = "testcase";
    public static final String DEFAULT_TEMPLATE_ID = "default";

    /**
     * Config names read by addConfig: the debug one is used when Application.isDebugBuild() is
     * true, the release one otherwise.
     */
    public static final String CONFIG_DEBUG = "default";
    public static final String CONFIG_RELEASE = "default_release";

    /**
     * Keys used in the context map, in the settings JSON built by addSettings, and in the device,
     * locale, region and content maps built by addVariableSubstitution.
     */
    public static final String KEY_DEVICE = "device";
    public static final String KEY_SETTINGS = "settings";
    public static final String KEY_PAGE_SETTINGS = "pages";
    public static final String KEY_FILE_VERSION = "version";

    public static final String KEY_LANG_CODE = "langCode";
    public static final String KEY_DEVICE_TYPE = "deviceType";
    public static final String KEY_LAYOUT_DIRECTION = "layoutDirection";
    public static final String KEY_REGION = "region";
    public static final String KEY_LOCALE = "locale";
    public static final String KEY_REPOSITORY_BASEPATH = "repositoryBaseUrl";
    public static final String KEY_THEME_BASE_PATH = "themeBasePath";
    public static final String KEY_SHARED_BASE_PATH = "sharedBasePath";
    public static final String KEY_API_BASE_URL = "apiBase";
    public static final String KEY_API_BASENONCACHE_URL = "apiBaseNonCache";
    public static final String KEY_API_ADMIN_BASE_URL = "apiAdminBase";
    public static final String KEY_APP_VERSION = "appversion";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_CODE = "code";
    public static final String KEY_ALIGN = "align";
    public  static final String KEY_WIDGETS = "widgets";
    public  static final String KEY_ASSET_BASE_URL = "assetBase";
    public  static final String KEY_IMAGEVERSION = "";
    public  static final String KEY_LIVE_URL_PATTERN = "live_url_pattern";

    public static final String KEY_NAVIGATION = "navigation";
    public static final String KEY_HEADER = "header";
    public static final String KEY_ITEMS = "item";
    public  static final String KEY_THEMES = "themes";
    public static final String KEY_PAGES = "page";
    public  static final String KEY_TRANSLATION_CATEGORY = "translations_categories";

    public  static final String CHINA_STORE_BUILD = "china_store_build";

    public  static final String KEY_APP_BUILD_MODE = "buildMode";
    public  static final String KEY_APP_FEATURES = "features";
    public  static final String KEY_TRANSLATION = "translation";

    /**
     * Direction values: ltr or rtl go to the layoutDirection entry, and left or right go to the
     * content align entry, chosen by whether the language is right-to-left.
     */
    public static final String DIRECTION_LTR = "ltr";
    public static final String DIRECTION_RTL = "rtl";
    public static final String DIRECTION_LEFT = "left";
    public static final String DIRECTION_RIGHT = "right";
    /**
     * Keys that addAttributes drops from the page attributes and that addNavigationHeader drops
     * from each navigation item.
     */
    public static final String[] ignoreAttributesList = {"precompile", "template"};

    /**
     * Filled by the add steps and handed whole to TemplateEngine.convert at the end of render;
     * each value is a string, a list, a map or a nested map, depending on which step put it.
     */
    private Map<String, Object> context = new HashMap<>();
    /**
     * Manifest of the page being rendered, loaded in the constructor; addPageAttributes removes
     * keys from the JSON that getmJson returns.
     */
    private Manifest mManifest = new Manifest();
    /**
     * Locale and region JSON from the caller; either may be null, and then several steps fall back
     * to UserPreferences or leave their entries out.
     */
    private JSONObject mLocale;
    private JSONObject mRegion;
    private String mTemplateId;
    private String mConfig;
    /**
     * Passed negated as the third RemoteObjectProvider argument when datasources are fetched.
     */
    private boolean update;
    /**
     * Set by render before any step runs; addPageAttributes uses it to decide whether a failed
     * datasource fetch is skipped or rethrown.
     */
    private boolean onMainThread;
    /**
     * Shared by all instances. Android's LruCache counts each entry as size one by default, so it
     * keeps at most 10 datasource results, keyed by the datasource JSON text.
     */
    private static LruCache<String, JSONObject> responseCache = new LruCache<String, JSONObject>(10);
    /**
     * A page with this id renders with the test template and the test config, whatever the
     * manifest or the build type says.
     */
    public static final String JASMIN_PAGE_ID="app-jasmine-test";

    /**
     * The manifest is loaded first because the template id is read from it. Example: in a release
     * build, pageId "home" takes the manifest's template id and the default_release config, while
     * JASMIN_PAGE_ID takes "testcase" for both.
     */
    public RPCTemplate(String pageId, JSONObject locale, JSONObject region, boolean update) {
        mManifest.load(Settings.getPageManifestFilePath(pageId));
        mTemplateId = pageId.equals(JASMIN_PAGE_ID) ? TEST_TEMPLATE_ID : mManifest.getTemplateId();
        mLocale = locale;
        mRegion = region;
        this.update = update;
        mConfig = pageId.equals(JASMIN_PAGE_ID) ? TEST_TEMPLATE_ID : (Application.isDebugBuild() ? CONFIG_DEBUG : CONFIG_RELEASE);
    }

    public static String getDefaultTemplateId() {
        return DEFAULT_TEMPLATE_ID;
    }

    /**
     * The order matters where keys collide: addVariableSubstitution runs last, so its device,
     * locale, region and content entries replace content or attribute keys with the same names. A
     * corrupt template file is logged and null is returned. An RPCException from an
     * off-main-thread datasource fetch propagates out of addPageAttributes.
     */
    public String render(boolean onMainThread) throws RPCException {
        //Add page header info.
        this.onMainThread = onMainThread;
        addPageHeader();

        // Add configs.
        addConfig();
        

        // addTheme, then the widget and page script steps, put lists of relative asset paths under
        // the themes, widgets and page keys.
        addTheme();

        // Add settings.
        addSettings();

        addTranslationsCategories();

        addWidgetScripts();
        addPageScripts();

        // Add page specific attributes.
        addPageAttributes();

        addChildPageContent();

        // Add content info.
        addContent();

        // Add attributes info.
        addAttributes();

        // Add translations
        addTranslations();

        addVariableSubstitution();

        // Stays null if reading the template fails, which is then what render returns.
        String templateContent = null;
        try {
            // The template is resolved by template id under the internal repository, then filled
            // from the whole context in one pass.
            String templatePath = Settings.getTemplateFile(FileManager.getInternalRepositoryPath(), mTemplateId);
            templateContent = FileUtils.readFile(templatePath);
            templateContent = TemplateEngine.convert(templateContent, context);

            Log.i("HTML Out put", "HTML out put ----  " + templateContent);
        } catch (RPCFileCorruptedException e) {
            Logger.error(e);
        }

        return templateContent;
    }

    /**
     * Loads every translation in the categories the manifest lists and stores them as one JSON
     * object. No entry is added when the manifest lists none or the lookup gives an empty object.
     */
    private void addTranslationsCategories() {
        ArrayList<String> categories = mManifest.getTranslationsCategories();
        Logger.log("Template_ Categories = > " + categories + " for page :" + mManifest.getId());
        if (categories != null) {
            Locale loc = new Locale(UserPreferences.getLocaleCode(mLocale, true));
            JSONObject translationData = loc.getTranslationsAsJSON(categories);
            Logger.log("Template_ translationData= " + translationData);
            if(translationData.length()>0){
                context.put(KEY_TRANSLATION_CATEGORY, translationData);
            }
            

        }
    }

    /**
     * Without a locale no header entries are written. The locale's id picks a ResourceLoader whose
     * language sets both the lang code and the direction; a locale without an id throws
     * JSONException on the first line, which is swallowed, so nothing is written.
     */
    private void addPageHeader() {
        // get default language code settings
        try {
            if (mLocale == null) { return; }
            String languageCode = mLocale.getString("id");
            ResourceLoader resLoader = ResourceLoader.getInstance(languageCode);

            // add layout direction and lang code
            context.put(KEY_LAYOUT_DIRECTION, SystemUtils.isRTL(resLoader.getLanguage()) ? DIRECTION_RTL : DIRECTION_LTR);
            // The lang code is the loader's language, not the raw locale id. The version entry
            // below is the current time in milliseconds, so it differs on every render.
            context.put(KEY_LANG_CODE, resLoader.getLanguage());
            // add device type
            context.put(KEY_DEVICE_TYPE, SystemUtils.getDeviceType());
            // add filever
            context.put(KEY_FILE_VERSION, new Date().getTime());
        } catch (JSONException e) {
        }
    }

    /**
     * Scans the raw content and attribute text for translation tags, loads only those categories,
     * and stores a map from category to key/value pairs. The two texts are joined only so they can
     * be scanned together; when both are null nothing is added.
     */
    private void addTranslations() {
        Map<String, String> tagsModified = new HashMap<String, String>();
        String tags = "";

        if (mManifest.getAttributes() != null && mManifest.getContent() != null) {
            Logger.log("Adding content and attribute");
            tags += mManifest.getContent().toString() + mManifest.getAttributes().toString();
        } else if (mManifest.getContent() != null) {
            Logger.log("Adding content");
            tags += mManifest.getContent().toString();
        } else if (mManifest.getAttributes() != null) {
            Logger.log("Adding attribute");
            tags += mManifest.getAttributes().toString();
        }

        // Also reached when content and attributes exist but their text is empty.
        if (tags.length() == 0) {
            Logger.log("content is null so returning.");
            return;
        }

        // The categories are the names that TemplateUtils.getTags finds between the
        // "$rpc.translation." marker and the following "$".
        ArrayList<String> categories = TemplateUtils.getTags(tags, "$rpc.translation.", "$");

        Logger.log("Categories for pageid : " + mManifest.getId() + " , " + categories);

        Locale loc = new Locale(UserPreferences.getLocaleCode(mLocale, true));
        HashMap<String, HashMap<String, String>> mTransKeys = loc.getTranslations(categories);



        // An empty result leaves the translation key unset rather than mapping it to an empty map.
        if (!mTransKeys.isEmpty()) {
            context.put(KEY_TRANSLATION, mTransKeys);
        }
    }

    /**
     * Adds nested maps for device settings, the locale code, the region code and content
     * alignment. The base paths repeat those in addSettings, but here they sit as a map under
     * device.settings, while addSettings stores one JSON string under the top-level settings key.
     */
    private void addVariableSubstitution() {
        // add settings on device
        HashMap<String, Object> deviceSettings = new HashMap<>();

        deviceSettings.put(KEY_IMAGEVERSION, Settings.getImageVersion());

        // add general settings
        HashMap<String, String> settings = new HashMap<>();
        settings.put(KEY_REPOSITORY_BASEPATH, FileManager.getExternalRepositoryPath());

        // Get theme base path as settings
        String themeName = Application.getAppManifest().getThemeName();
        // Without a theme name the theme path is left out rather than set to null.
        if (themeName != null) {
            settings.put(KEY_THEME_BASE_PATH, Settings.getAppThemeAssetsPath(themeName));
        }

        // Get shared base path as settings
        settings.put(KEY_SHARED_BASE_PATH, Settings.getResourcesLocalBasePath());
        deviceSettings.put(KEY_SETTINGS, settings);

        // add device settings to context
        context.put(KEY_DEVICE, deviceSettings);

        // add locale settings
        if (UserPreferences.getLocale() != null || mLocale != null) {
            // The locale passed in wins over the stored preference; a null code leaves the locale
            // entry out.
            String localeCode = (mLocale == null) ? UserPreferences.getLocaleCode(false) : UserPreferences.getLocaleCode(mLocale, false);
            if (localeCode != null) {
                HashMap<String, String> locale = new HashMap<>();
                locale.put(KEY_CODE, localeCode);
                context.put(KEY_LOCALE, locale);
            }
        }

        // add region settings
        if (UserPreferences.getRegion() != null || mRegion != null) {
            // Same rule as for the locale: the region passed in wins over the stored one, and a
            // null code adds no region entry.
            String regionCode = (mRegion == null) ? UserPreferences.getRegionCode(UserPreferences.getRegion()) : UserPreferences.getRegionCode(mRegion);
            if (regionCode != null) {
                HashMap<String, String> region = new HashMap<>();
                region.put(KEY_CODE, regionCode);
                context.put(KEY_REGION, region);
            }
        }

        // get default language code settings
        try {
            // This return ends the whole method, so the locale and region steps must stay above
            // it; without a locale there is no content alignment entry.
            if (mLocale == null) { return; }
            String languageCode = mLocale.getString("id");
            ResourceLoader resLoader = ResourceLoader.getInstance(languageCode);

            // align content right for rtl languages, left otherwise
            HashMap<String, String> content = new HashMap<>();
            // Example: a language that SystemUtils.isRTL reports as right-to-left gives align
            // right, and any other language gives left.
            content.put(KEY_ALIGN, SystemUtils.isRTL(resLoader.getLanguage()) ? DIRECTION_RIGHT : DIRECTION_LEFT);
            context.put(KEY_CONTENT, content);
        } catch (JSONException e) {
        }
    }

    /**
     * Builds one JSON object of runtime settings and stores its text in context. Any JSONException
     * from a put abandons the whole object, so in that case no settings entry is written.
     */
    private void addSettings() {
        try {
            JSONObject settings = new JSONObject();
            settings.put(KEY_DEVICE, SystemUtils.getDeviceSettingsAsJson());
            // The test template gets "." for every base path instead of device paths.
            if (mTemplateId.equals(TEST_TEMPLATE_ID)) {
                settings.put(KEY_REPOSITORY_BASEPATH, ".");
                settings.put(KEY_THEME_BASE_PATH, ".");
                settings.put(KEY_SHARED_BASE_PATH, ".");
            } else {
                settings.put(KEY_REPOSITORY_BASEPATH, FileManager.getExternalRepositoryPath());

                // Add theme base path as settings
                String themeName = Application.getAppManifest().getThemeName();
                if (themeName != null) {
                    settings.put(KEY_THEME_BASE_PATH, Settings.getAppThemeAssetsPath(themeName));
                }
                settings.put(KEY_SHARED_BASE_PATH, Settings.getResourcesLocalBasePath());
            }

            try {
                // Kept in its own try so a failure here does not lose the other settings.
                String buildMode = Application.isDebugBuild() ? "debug" : "release";
                settings.put(KEY_APP_BUILD_MODE, buildMode);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // add locale settings
            if (UserPreferences.getLocale() != null || mLocale != null) {
                // The full locale JSON is stored here, not only its code.
                JSONObject locale = (mLocale == null) ? UserPreferences.getLocale() : mLocale;
                settings.put(KEY_LOCALE, locale);
            }

            settings.put(KEY_API_ADMIN_BASE_URL, Settings.getApiAdminBaseUrl());
            settings.put(KEY_API_BASE_URL, Settings.getApiBaseUrl());
            settings.put(KEY_API_BASENONCACHE_URL, Settings.getApiBaseNonCacheUrl());
            settings.put(KEY_APP_VERSION, PackageHelper.getApplicationVersionName(Application.getContext().getPackageName()));
            settings.put(CHINA_STORE_BUILD, Settings.isChinaStoreBuild);

            // The asset base URL and the live URL pattern are added only when they are set and
            // non-empty.
            if (Settings.ASSET_BASE_URL != null && Settings.ASSET_BASE_URL.length() > 0) {
                settings.put(KEY_ASSET_BASE_URL, Settings.ASSET_BASE_URL);
            }
            if (Settings.LIVE_URL_PATTERN != null && Settings.LIVE_URL_PATTERN.length() > 0) {
                settings.put(KEY_LIVE_URL_PATTERN, Settings.LIVE_URL_PATTERN);
            }

            //######## App features ##############

            if (Application.getAppManifest().getFeatures() != null) {
                // The features object is passed through updateFeaturesSettings before it is
                // stored, so its video360 flag reflects this device.
                settings.put(KEY_APP_FEATURES, updateFeaturesSettings(Application.getAppManifest().getFeatures()));
            }

            //######## App features ##############


            Logger.log("Setting context for settings key : " + settings + " for id" + mManifest.getId());
            // Stored as text, not as a JSONObject, so the template receives the serialized JSON.
            context.put(KEY_SETTINGS, settings.toString());


        } catch (JSONException e) {
        }
    }

    /**
     * Changes the given object in place and returns the same reference. When a video360 entry
     * exists, its active flag is set to whether the SDK level is at least
     * Settings.VIDEO360_MINSDK; if the minimum were 21, a device at 19 would get false. Any
     * exception is ignored and the object is returned as it stood.
     */
    private static JSONObject updateFeaturesSettings(JSONObject res) {

        JSONObject myresult = res;
        try {
            if (myresult.has(Settings.TAG_VIDEO360)) {
                if (SystemUtils.getSdkVersion() >= Settings.VIDEO360_MINSDK) {
                    myresult.getJSONObject(Settings.TAG_VIDEO360).put("active", true);
                } else {
                    myresult.getJSONObject(Settings.TAG_VIDEO360).put("active", false);
                }
            }


        } catch (Exception e) {
        }
        return myresult;
    }

    /**
     * Turns the page manifest JSON into the page settings entry. It removes content, template,
     * resources and widgets, and replaces the datasources description with the fetched data keyed
     * by collection name. The manifest JSON itself is changed, and the result is stored as text.
     */
    private void addPageAttributes() throws RPCException {
        JSONObject pageJson = mManifest.getmJson();
        if (pageJson.has("content")) {
            pageJson.remove("content");
        }
        if (pageJson.has("template")) {
            pageJson.remove("template");
        }

        if (pageJson.has("resources")) {
            pageJson.remove("resources");
        }

        if (pageJson.has("widgets")) {
            pageJson.remove("widgets");
        }

        if (pageJson.has("datasources")) {

            JSONObject adsData = mManifest.getDatasource();
            Logger.log("Data: dataSource = " + adsData);
            // The cache key is the datasource JSON text taken before the custom field loop below
            // adds locale values to it.
            String cacheKey = adsData.toString();
            if (adsData != null) {
                JSONObject response = responseCache.get(cacheKey);
                // On a cache miss each model is fetched in turn and gathered into a fresh response
                // object.
                if (response == null) {
                    response = new JSONObject();
                    Iterator<String> keys = adsData.keys();
                    while (keys.hasNext()) {
                        String model = keys.next();
                        Logger.log("Data: dataSource , model = " + model);
                        try {
                            JSONArray res;
                            JSONObject modelObject = adsData.getJSONObject(model);
                            if (modelObject != null) {
                                // Each model must name a collection. The response is keyed by
                                // collection, so when two models share a collection only the later
                                // one's data remains.
                                String collection = modelObject.getString("collection");
                                JSONObject options = null;
                                if(modelObject.has("options")){
                                     options = modelObject.getJSONObject("options");
                                    if(options.has("customFields")){
                                        JSONArray customFields = options.getJSONArray("customFields");
                                        JSONArray modifiedCustomFields = new JSONArray();

                                        for (int i = 0; i < customFields.length(); i++) {
                                            JSONObject customField = customFields.getJSONObject(i);
                                            if(customField.has("type")){
                                                // Only fields whose handler class is exactly
                                                // TranslateVariables get the current locale code; a
                                                // subclass would not match this class comparison.
                                                if (CustomFieldFactory.getCustomFieldHandler(customField.getString("type")).getClass() == TranslateVariables.class) {
                                                    customField.put("locale",UserPreferences.getLocaleCode(mLocale , true));
                                                }
                                            }


                                            Logger.log("Data: adding modified custom field "+customField);
                                            modifiedCustomFields.put(customField);

                                        }
                                        // The rebuilt array, with every field copied over whether
                                        // changed or not, replaces the original under
                                        // customFields.
                                        options.put("customFields",modifiedCustomFields);
                                    }
                                }

                                Logger.log("Data: options " + options);

                                RemoteObjectProvider provider = new RemoteObjectProvider(collection, null, !update);
                                res = null;

                                String mResponse = null;
                                try {
                                    // On the main thread an RPCException is dropped and the
                                    // collection gets an empty array; on other threads it is
                                    // rethrown, so render fails.
                                    mResponse = provider.findSync(null, options, !onMainThread);
                                } catch (RPCException exception) {
                                    if (onMainThread) {
                                        // skip resource
                                    } else {
                                        throw exception;
                                    }
                                }

                                Logger.log("Data: dataSource , response = " +mResponse);

                                // A response that is not JSON array text throws JSONException,
                                // which is caught below, so that model is left out of the
                                // response.
                                if (mResponse != null && mResponse.length() > 0) {
                                    res = new JSONArray(mResponse);
                                }


                                // empty response is stored as an empty array
                                if (res == null) {
                                    res = new JSONArray();
                                }

                                response.put(collection, res);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Only a non-empty response is cached. A response that holds only empty arrays
                    // from skipped fetches still counts as non-empty, so it is cached and reused
                    // until evicted or cleared.
                    if (response != null && response.length() > 0) {
                        responseCache.put(cacheKey, response);
                    }
                } else {
                    Logger.log("Template_ got the response from cache");
                }

                // When no model produced anything, the manifest's own datasources value stays in
                // the page JSON.
                if (response.length() > 0) {
                    try {
                        pageJson.put("datasources", response);
                    } catch (JSONException e) {
                    }
                }
            }
        }

        Logger.log("addPageAttributes after remove template, resources and content:" + pageJson.toString());

        context.put(KEY_PAGE_SETTINGS, pageJson.toString());

    }

    /**
     * Reads the config file chosen in the constructor. Each top-level key must hold an array of
     * strings, which becomes a list under the same context key. A non-array value throws
     * JSONException and stops the loop, so keys read before it stay and the rest are dropped; a
     * corrupt file adds nothing.
     */
    private void addConfig() {
        try {
            String jsonFilePath = mConfig;
            if (jsonFilePath != null) {
                Logger.log("jsonFilePath =>" + jsonFilePath);
                String mJsonString = FileUtils.readFile(Settings.getTemplateConfigFile(FileManager.getInternalRepositoryPath(), jsonFilePath));
                Logger.log("Scripts===>" + mTemplateId + "--------" + mJsonString);
                JSONObject configJsonData = new JSONObject(mJsonString);
                Iterator<String> keys = configJsonData.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONArray configVals = configJsonData.getJSONArray(key);
                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < configVals.length(); i++) {
                        String filePath = configVals.getString(i);
                        list.add(filePath);
                        Logger.log("Adding New scripts===>" + filePath);
                    }
                    context.put(key, list);
                }
            }
        } catch (JSONException e) {
            Logger.error(e);
        } catch (RPCFileCorruptedException e) {
            Logger.error(e);
        }
    }

    /**
     * Adds the stylesheet and script of the page's theme, taking the page manifest's theme name
     * over the site's. Only theme entries whose name matches ignoring case are used, and each path
     * is added only when its styles or scripts folder exists. The themes list is stored whenever
     * the site has a theme array, even if it stays empty.
     */
    private void addTheme() {
        Manifest siteManifest = Application.getAppManifest();
        if (siteManifest.getTheme() != null) {
            List<HashMap<String, List<String>>> pages = new ArrayList<>();

            JSONArray theme = siteManifest.getTheme();
            String siteThemeName = siteManifest.getThemeName();
            if (mManifest.getThemeName() != null) {
                siteThemeName = mManifest.getThemeName();
            }
            for (int i = 0; i < theme.length(); i++) {
                try {
                    JSONObject jsonTheme = theme.getJSONObject(i);

                    HashMap<String, List<String>> pagename = new HashMap<>();
                    String pageThemeName = jsonTheme.getString("name");
                    String filePath;
                    if ((siteThemeName.equalsIgnoreCase(pageThemeName))) {
                        Logger.log("PageId - " + mManifest.getId() + " Theme name -" + siteThemeName);
                        //get styles
                        if (FileUtils.isExits(Settings.getAppThemeAssetsPath(pageThemeName) + "styles/")) {
                            List<String> list = new ArrayList<>();
                            // The path is relative to the page, pointing into the theme's assets,
                            // and is not the absolute folder checked above.
                            filePath = "../../theme/" + pageThemeName + "/assets/styles/index.css";
                            Logger.log("adding filepath ===>" + filePath);
                            list.add(filePath);
                            pagename.put("styles", list);
                            pages.add(pagename);
                        }

                        //get scripts
                        if (FileUtils.isExits(Settings.getAppThemeAssetsPath(pageThemeName) + "scripts/")) {
                            List<String> list = new ArrayList<>();
                            filePath = "../../theme/" + pageThemeName + "/assets/scripts/index.js";
                            Logger.log("adding filepath ===>" + filePath);
                            list.add(filePath);
                            pagename.put("scripts", list);
                            // pagename is the same map that was already added after styles, so
                            // scripts adds it only when styles did not. Example: with both folders
                            // there is one entry holding styles and scripts; with only scripts
                            // there is one entry holding scripts.
                            if (pagename.size() == 1) pages.add(pagename);
                        }
                    }


                } catch (JSONException e) {
                }
            }
            Logger.log("Adding themes in context ::  " + pages);
            context.put(KEY_THEMES, pages);
        }
    }

    /**
     * Uses the manifest's resources, or failing that the "assets" object of the page's config
     * file. Each asset type becomes a map from type to path list; the templates key is skipped.
     */
    private void addPageScripts() {
        JSONObject jsonData = mManifest.getResources();
        if (jsonData == null) {
            File myFile = new File(Settings.getPageConfigJSFilePath(mManifest.getId()));
            if (myFile.exists()) {
                try {
                    String includeStr = FileUtils.readFile(myFile.toString());
                    Log.d("", "JSON DATA FROm file" + includeStr);
                    JSONObject jsonObj = new JSONObject(includeStr);
                    jsonData = jsonObj.getJSONObject("assets");
                } catch (JSONException e) {
                    Logger.error(e);
                } catch (RPCFileCorruptedException e) {
                    Logger.error(e);
                }
            }
        }

        if (jsonData != null) {
            Iterator<?> keys = jsonData.keys();
            List<HashMap<String, List<String>>> pages = new ArrayList<>();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                if (key.equals("templates")) {
                    continue;
                }
                HashMap<String, List<String>> pagename = new HashMap<>();
                try {
                    if (jsonData.get(key) instanceof JSONArray) {
                        JSONArray configVals = (JSONArray) jsonData.get(key);
                        List<String> list = new ArrayList<>();
                        for (int i = 0; i < configVals.length(); i++) {
                            String filePath = configVals.getString(i);
                            // Everything up to and including "~/" is cut off before the type
                            // folder is prefixed. Example: key "scripts" with "~/main.js" becomes
                            // "assets/scripts/main.js".
                            int index = filePath.indexOf("~/");
                            if (index >= 0) {
                                filePath = filePath.substring(index + "~/".length());
                            }
                            filePath = "assets/" + key + "/" + filePath;
                            list.add(filePath);
                            Logger.log("Adding New page scripts===>" + filePath);
                        }
                        pagename.put(key, list);

                    }
                } catch (JSONException e) {
                }
                // Every key that is not skipped adds a map, so a non-array value adds an empty
                // map.
                pages.add(pagename);
            }
            context.put(KEY_PAGES, pages);
        }

    }

    /**
     * For each widget id in the page manifest, reads the widget's asset lists from its config
     * file, or from its manifest when no config file exists, and stores the relative paths per
     * asset type. A widget with neither file, with no usable asset object, or with an unreadable
     * file is skipped and adds no entry.
     */
    private void addWidgetScripts() {

        List<HashMap<String, List<String>>> widgets = new ArrayList<>();


        ArrayList<JSONObject> widgetList = mManifest.getWidgets();

        if (widgetList != null) {
            for (JSONObject jsonTheme : widgetList) {
                try {
                    boolean usePackageJSON = false;

                    String widgetName = jsonTheme.getString("id");
                    Logger.log("Widget: adding " + widgetName + " from page " + mManifest.getId());
                    HashMap<String, List<String>> widgetsList = new HashMap<>();

                    // widget config file first, widget manifest as fallback.
                    File myFile = new File(Settings.getWidgetConfigJSFilePath(widgetName));
                    Logger.log("Widget: adding " + widgetName + " from page " + mManifest.getId());
                    // Falls back to the widget manifest; usePackageJSON records which file was
                    // read, since the two keep their lists under different keys.
                    if (!myFile.exists()) {
                        Logger.log("Widget: widget config exist ? " + myFile);
                        myFile = new File(Settings.getWidgetManifestFilePath(widgetName));
                        if (!myFile.exists()) {
                            continue;
                        }
                        usePackageJSON =
                                true;
                    }

                    if (myFile.exists()) {
                        try {
                            String includeStr = FileUtils.readFile(myFile.toString());
                            Logger.log("Widget: JSON DATA FROm file" + includeStr);
                            JSONObject jsonObj = new JSONObject(includeStr);

                            JSONObject jsonData = null;
                            if (jsonObj.has("resources") || jsonObj.has("assets")) {
                                // The config file's lists are under assets and the manifest's
                                // under resources. If the file holds only the other key,
                                // getJSONObject throws and the widget is skipped.
                                jsonData = jsonObj.getJSONObject(usePackageJSON ? "resources" : "assets");
                                Logger.log("Widget: JSON DATA FROm file  assetsData" + jsonData);
                            } else {
                                continue;
                            }

                            Iterator<String> keys = jsonData.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                String filePath;
                                // Every value in the asset object must be an array, or the whole
                                // widget is skipped through the catch below.
                                JSONArray configVals = jsonData.getJSONArray(key);
                                List<String> list = new ArrayList<>();
                                for (int i = 0; i < configVals.length(); i++) {
                                    // Example: widget "slider" with key "styles" and file
                                    // "main.css" gives
                                    // "../../widgets/slider/assets/styles/main.css".
                                    filePath = "../../widgets/" + widgetName + "/assets/" + key + "/" + configVals.getString(i);
                                    list.add(filePath);
                                    Logger.log("Widget: Adding New scripts===>" + filePath);
                                }
                                widgetsList.put(key, list);
                            }
                        } catch (JSONException e) {
                            Logger.error(e);
                            e.printStackTrace();
                            continue;
                        } catch (RPCFileCorruptedException e) {
                            Logger.error(e);
                            continue;
                        }

                    }
                    Logger.log("widgetname : " + widgetsList);
                    widgets.add(widgetsList);
                } catch (JSONException e) {
                }
            }
            // Stored only when the manifest has a widget list; the list may be empty if every
            // widget was skipped.
            context.put(KEY_WIDGETS, widgets);
        }
    }

    /**
     * Puts the page body into context: either one entry per key of a content object, or a single
     * body entry for string content. Before $rpc. tags are converted, child page references are
     * rewritten to read from the app map that addChildPageContent builds.
     */
    private void addContent() {
        Logger.log("addContent:" + mManifest.getId());

        Object contentData = mManifest.getContent();

        // Null or empty-text content marks the page invalid through RPCActivity.addInvalidPages
        // and adds nothing.
        if (contentData == null || contentData.toString().length() == 0) {
            Logger.error("Empty content for page !!!! " + mManifest.getId());
            RPCActivity.addInvalidPages(mManifest.getId());
            return;
        }

        try {
            if (contentData instanceof JSONObject) {
                Logger.log("contentData DATA:= JSONObject");

                String key;
                Iterator<String> jsonObject = ((JSONObject) contentData).keys();
                // An object with no keys is logged, but unlike the case above the page is not
                // marked invalid.
                if (!jsonObject.hasNext()) {
                    Logger.error("Empty content for page !!!! " + mManifest.getId());
                    return;
                }
                while (jsonObject.hasNext()) {
                    key = jsonObject.next();
                    String val = ((JSONObject) contentData).get(key).toString();

                    // The literal codes put in here match the ids that addChildPageContent
                    // resolves with convertString, so the rewritten references find their keys.
                    if (mManifest.getChildrens() != null && mRegion != null) {
                        val = val.replace("$rpc.region.id$", UserPreferences.getRegionCode(mRegion));
                        val = val.replace("$rpc.locale.id$", UserPreferences.getLocaleCode(mLocale, false));

                        // Rewrites the $rpc.app.getChildPageContent(...) call form into the dotted
                        // getChildPageContent path under the app entry.
                        val = TemplateUtils.convertTags(val, "$rpc.app.getChildPageContent(", ")", "$rpc.app.getChildPageContent.", "");
                    }

                    String valWithNewTag = TemplateUtils.convertTags(val, "$rpc.", "$");

                    context.put(key, valWithNewTag);
                }
            } else {
                // Content that is not a JSONObject is cast to String, so it must be one of those
                // two types.
                String content = (String) contentData;

                if (mManifest.getChildrens() != null && mRegion != null) {
                    content = content.replace("$rpc.region.id$", UserPreferences.getRegionCode(mRegion));
                    content = content.replace("$rpc.locale.id$", UserPreferences.getLocaleCode(mLocale, false));

                    content = TemplateUtils.convertTags(content, "$rpc.app.getChildPageContent(", ")", "$rpc.app.getChildPageContent.", "");
                }

                String contentWithNewTag = TemplateUtils.convertTags(content, "$rpc.", "$");
                context.put("body", contentWithNewTag);
            }
        } catch (JSONException e) {
            Logger.log("contentData DATA:= " + e.getMessage());
            e.printStackTrace();
        }
        Logger.log("addContent mManifest.getId(): " + mManifest.getId());
    }


    /**
     * Builds the app.getChildPageContent map from resolved child page id to translated content,
     * which the rewritten references in addContent read. It runs only when the page lists children
     * and a region was passed. As a side effect, each child whose manifest exists has its
     * PageModel marked rendered in the database.
     */
    private void addChildPageContent() {

        if (mManifest.getChildrens() != null && mRegion != null) {
            Logger.log("Template: " + mRegion + " , " + mLocale + " , " + UserPreferences.getRegion() + "," + UserPreferences.getLocale());
            JSONArray childPageid = mManifest.getChildrens();

            HashMap<String, HashMap<String, String>> childpageContent = new HashMap<String, HashMap<String, String>>();
            HashMap<String, String> tempMap = new HashMap<>();

            for (int i = 0; i < childPageid.length(); i++) {
                try {
                    // A JSONException here or further down skips only this child.
                    String pageid = childPageid.getString(i);

                    // Region and locale placeholders in the child id are resolved first, so the
                    // map key is the concrete page id.
                    pageid = convertString(pageid, UserPreferences.getRegionCode(mRegion), UserPreferences.getLocaleCode(mLocale, false));

                    Manifest manifest = new Manifest();

                    String childContent = "";
                    // A child without a manifest file maps to an empty string, so its reference
                    // renders empty.
                    if (!FileUtils.isExits(Settings.getPageManifestFilePath(pageid))) {
                        tempMap.put(pageid, "");
                    } else {
                        manifest.load(Settings.getPageManifestFilePath(pageid));

                        PageModel pg = (PageModel) Database.getRPCDbHandler().getObject(new PageModel(pageid));
                        pg.setIsRendered(true);
                        Database.getRPCDbHandler().update(pg);

                        String childContentData = manifest.getContent().toString();

                        // The child's content is translated now, because it is inserted as
                        // finished text.
                        childContent = getTranslatedText(childContentData, UserPreferences.getLocaleCode(mLocale, true));

                        tempMap.put(pageid, childContent);

                        Logger.log("childContent :" + childContent);
                    }
                } catch (JSONException e) {
                }
            }

            childpageContent.put("getChildPageContent", tempMap);
            Logger.log("Template: childpageContent=" + childpageContent);
            context.put("app", childpageContent);

        }

    }

    /**
     * Copies each manifest attribute into context after converting its $rpc. tags, except the
     * ignored keys and navigation, which addNavigationHeader reshapes. Other values are cast to
     * String, so they are expected to be strings.
     */
    private void addAttributes() {
        JSONObject attr = mManifest.getAttributes();

        if (attr == null) {
            return;
        }

        List<String> ignoreAttributes = Arrays.asList(ignoreAttributesList);
        String key;

        Iterator<String> jsonObject = attr.keys();
        while (jsonObject.hasNext()) {
            key = jsonObject.next();
            if (ignoreAttributes.contains(key)) {
                continue;
            }
            try {
                Object val = attr.get(key);
                if (key.equals(KEY_NAVIGATION))
                    addNavigationHeader((JSONObject) val);
                else {
                    String valWithNewTag = TemplateUtils.convertTags((String) val, "$rpc.", "$");
                    context.put(key, valWithNewTag);
                }
            } catch (JSONException e) {
            }
        }


    }

    /**
     * Reshapes navigation.header.items into nested lists for the template. Example:
     * {"header":{"items":[{"title":"A","template":"x"}]}} becomes
     * [{header:[{item:[{title:"A"}]}]}], with template dropped as an ignored key.
     */
    private void addNavigationHeader(JSONObject navigation) {

        JSONObject header = null;
        JSONArray item = null;

        //header
        List<HashMap<String, List<HashMap<String, List<HashMap<String, String>>>>>> headerMapList=new ArrayList<HashMap<String, List<HashMap<String, List<HashMap<String, String>>>>>>();
        HashMap<String, List<HashMap<String, List<HashMap<String, String>>>>> headerMap = new HashMap<String, List<HashMap<String, List<HashMap<String, String>>>>>();


        // item
        HashMap<String, List<HashMap<String, String>>> itemMap = new HashMap<String, List<HashMap<String, String>>>();
        List<HashMap<String, List<HashMap<String, String>>>> itemMapList = new ArrayList<HashMap<String, List<HashMap<String, String>>>>();

        //items data of navigation
        List<HashMap<String, String>> itemData = new ArrayList<HashMap<String, String>>();

        String key;

        try {
            if (navigation != null) {
                // A navigation without a header or items throws JSONException; it is caught, and
                // an empty list is still stored.
                header = navigation.getJSONObject(KEY_HEADER);
            }
            if (header != null) {
                item = header.getJSONArray("items");
            }
            if (item != null) {
                List<String> ignoreAttributes = Arrays.asList(ignoreAttributesList);
                for (int i = 0; i < item.length(); i++) {
                    Logger.log("addNavigationHeader loop");
                    JSONObject jsonObject = item.getJSONObject(i);
                    Iterator<String> keys = jsonObject.keys();
                    HashMap<String, String> items = new HashMap<String, String>();
                    while (keys.hasNext()) {
                        key = keys.next();
                        if (ignoreAttributes.contains(key)) {
                            continue;
                        }
                        try {
                            // Values are stored with toString, so nested objects reach the
                            // template as JSON text.
                            items.put(key, jsonObject.get(key).toString());

                        } catch (JSONException e) {
                        }
                    }
                    itemData.add(items);
                }
                itemMap.put(KEY_ITEMS, itemData);
                itemMapList.add(itemMap);
                headerMap.put(KEY_HEADER, itemMapList);
                headerMapList.add(headerMap);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        context.put(KEY_NAVIGATION, headerMapList);
    }

    /**
     * Resolves a page id with the stored region and locale, and returns null when either
     * preference is unset.
     */
    public static String convertStringRL(String pageid) {
        if( UserPreferences.getRegion() == null||UserPreferences.getLocale() == null){
          return null;
        }
        return convertString(pageid, UserPreferences.getRegionCode(), UserPreferences.getLocaleCode(false));
    }

    /**
     * Resolves region and locale placeholders in a page id. $rpc. tags are first converted to the
     * engine's syntax, then TemplateEngine.convert fills them from a map where region.id and
     * locale.id hold the given codes; a null code leaves its part of the map out.
     */
    public static String convertString(String pageid, String rcode, String lcode) {
        if (pageid.contains("$rpc.")) {
            pageid = TemplateUtils.convertTags(pageid, "$rpc.", "$");
        }

        HashMap<String, HashMap<String, String>> map = new HashMap<String, HashMap<String, String>>();

        if (rcode != null) {
            HashMap<String, String> region_code = new HashMap<String, String>();
            region_code.put("id", rcode);
            map.put("region", region_code);
        }
        if (lcode != null) {
            HashMap<String, String> locale_code = new HashMap<String, String>();
            locale_code.put("id", lcode);
            map.put("locale", locale_code);
        }

        String converted = TemplateEngine.convert(pageid, map);
        Logger.log("CUSTOM_ map = " + map + " , pattern=" + pageid + " , converted=" + converted);
        return converted;
    }

    /**
     * Replaces the translation tags in a text with values for the given locale, returning the text
     * unchanged when it has no such tags.
     */
    public static String getTranslatedText(String child, String localeCode) {
        ArrayList<String> categories = TemplateUtils.getTags(child, "$rpc.translation.", "$");

        if (categories == null || categories.size() <= 0) {
            return child;
        }

        Logger.log("Template_ getTranslatedText categories = " + categories);
        Locale loc = new Locale(localeCode);
        HashMap<String, HashMap<String, String>> mTransKeys = loc.getTranslations(categories);

        Logger.log("Template_ getTranslatedText mTransKeys = " + mTransKeys);

        HashMap<String, Object> map = new HashMap<>();
        // Kept under the same translation key that addTranslations uses, so tags resolve the same
        // way in child content as in the page.
        map.put("translation", mTransKeys);

        child = TemplateUtils.convertTags(child, "$rpc.", "$");
        String converted = TemplateEngine.convert(child, map);
        Logger.log("RPCAlarm_ translated text " + converted);
        return converted;
    }

    /**
     * Empties the shared datasource cache, so the next render of any page fetches its datasources
     * again.
     */
    public static void clearCache() {
        // clear the response cached
        responseCache.evictAll();
    }
}
