/*
 * Holds one application manifest read from JSON and hands out its sections through getters.
 * load(String) reads a file into a JSONObject and passes it to load(JSONObject). That method
 * stores it as mJson and then calls parse. parse reads the top-level scalar keys itself, then
 * calls private parse helpers that read from mJson, so mJson must be set before they run. Each
 * helper catches its own JSON errors, so an error in one section does not stop the helpers after
 * it. Most fields are assigned only when their key is present, so a later load without a key keeps
 * the earlier value.
 */
package com.ec.rpc.data;

import com.ec.rpc.core.exceptions.RPCFileCorruptedException;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.page.PageContentType;
import com.ec.rpc.template.RPCTemplate;
import com.ec.rpc.util.FileUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Manifest implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Raw value of the "content" key, kept as whatever JSON type it has (object, array, string or
     * number).
     */
    Object content;

    // App details
    private String id;
    private String version;
    private String entryApp;
    private KeyValueMap<String, String> attributes;
    private KeyValueMap<String, String> dataset;
    private KeyValueMap<String, String> mObjects;

    private PageContentType type;
    private String resourceUrl;
    private JSONObject resources;
    private String resource_path;

    private ArrayList<String> pages;
    /**
     * Page ids containing "$rpc.", stored unresolved so getDynamicPages can resolve them again for
     * a given region and locale.
     */
    private ArrayList<String> dynamicPages;
    private ArrayList<JSONObject> widgets;
    private ArrayList<String> translationsCategories;
    private String templateId;

    /**
     * JSON last passed to load(JSONObject). The private parse helpers and getAttributes read from
     * this, not from the argument given to parse.
     */
    private JSONObject mJson;

    private JSONObject services;
    private String path;
    JSONArray providers;
    JSONObject stateHandlers;
    JSONArray analyticProviders;

    private JSONArray theme;
    private String url_prefix;
    private String themeName;
    private JSONObject systemCore;
    private JSONObject systemTemplate;
    private JSONObject systemNotification;
    private JSONObject systemViewerUpdate;

    private String parent;
    private JSONArray childrens;

    private String resourceBasePath;
    private String resourceUrlPattern;
    private String minJsVersion = "";
    private String minViewerVersion = "";
    private boolean update_notification;
    private String minDataVersion = "";

    private JSONObject datasource;
    private JSONObject features;
    private JSONArray blockList;
    private JSONArray whiteList;
    private JSONObject distributions;
    private JSONObject models;
    /**
     * Built by parseModels in the shape "app" -> "models" -> model key -> {"exclude": value}.
     */
    private HashMap<String, HashMap<String, HashMap<String, HashMap<String, Object>>>> exclude;
    private JSONObject regions;

    /**
     * Names of manifest JSON keys. Some are read at more than one nesting level: "providers" is
     * read under both features.share and features.analytics, and "name" is read inside the first
     * theme entry. RESOURCE_PATH and RESOURCE_BASE_PATH hold the same text.
     */
    public static class Key {
        public final static String ID = "id";
        public final static String VERSION = "version";
        public final static String TYPE = "type";
        public final static String RESOURCE_URL = "resource_url";
        public final static String RESOURCE_URL_PATTERN = "resource_url_pattern";
        public final static String PAGES = "pages";
        public final static String WIDGETS = "widgets";
        public final static String TRANSLATION_CATEGORY = "translation_categories";
        public final static String TEMPLATES = "templates";
        public final static String TEMPLATE = "template";
        public final static String SERVICES = "services";
        public final static String OPTIONS = "options";
        public final static String EVENTS = "events";
        public final static String COLLECTION = "collection";
        public final static String PROVIDER = "providers";
        public final static String ATTRIBUTES = "attributes";
        public final static String DATASET = "dataset";
        public final static String RESOURCES = "resources";
        public final static String METHODS = "methods";
        public final static String THEME = "theme";
        public final static String THEME_NAME = "name";
        public final static String PAGE_NAME = "page";
        public final static String MIN_VERSION = "min-version";
        public final static String CORE = "core";
        public final static String RESOURCE_PATH = "resource_path";
        public final static String RESOURCE_BASE_PATH = "resource_path";
        public static final String SYSTEM = "system";
        public static final String PARENT = "parent";
        public static final String CHILDREN = "children";
        public static final String MIN_JS_VERSION = "min-js-version";
        public static final String UPDATE_NOTIFICATION = "update_notification";
        public final static String CONTENT = "content";
        public static final String DATASOURCES = "datasources";
        public final static String FEATURES = "features";
        public final static String ANALYTICS = "analytics";
        public final static String SHARE = "share";
        public final static String URLPREFIX = "url_prefix";
        public final static String ANALYTICS_MAPPING = "mapping";
        public final static String STYLES = "styles";
        public final static String DOMAIN_WHITE_LIST = "domain_white_list";
        public final static String DOMAIN_BLOCK_LIST = "domain_block_list";
        public final static String DISTRIBUTIONS = "distributions";
        public final static String MODELS = "models";
        public final static String EXCLUDE = "exclude";
        public final static String REGIONS = "regions";
        public final static String INDEXING_FIELDS = "indexing_fields";
        public final static String STATEHANDLER = "state_handlers";
        public final static String MIN_VIEWER_VERSION = "min-viewer-version";
        public final static String MIN_DATA_VERSION = "min-app-data-version";
        public final static String PRECOMPILE = "precompile";

        public final static String POSTLAUNCHAPP = "postlaunch.app";
        public final static String ENTRYAPP = "entry.app";

        public final static String VIEWER_UPDATE = "viewer_update";
        public final static String NOTIFICATION = "notification";
        public final static String NAVIGATION = "navigation";
        public final static String ASSETS = "assets";

        public final static String ID_ADB = "adb";
    }

    /**
     * Defaults apply when the manifest has no matching keys. The content type is HTML,
     * update_notification is true, and the minimum versions are empty strings, so their getters
     * return "" rather than null.
     */
    public Manifest() {

        id = null;
        version = null;
        entryApp = null;
        type = PageContentType.HTML_CONTENT;
        url_prefix = null;
        minJsVersion = "";
        minViewerVersion = "";
        update_notification = true;
        minDataVersion = "";
    }

    /**
     * path is recorded before the read, so getPath returns it even when reading fails. A read or
     * JSON error is swallowed, load(JSONObject) then never runs, and every field keeps its current
     * value.
     */
    public void load(String path) {

        this.path = path;
        Logger.log("Trying to read json file..:" + path);
        try {

            String text = FileUtils.readFile(path);
            JSONObject obj = new JSONObject(text);
            Logger.log("Manifest Json : " + obj.toString());
            load(obj);
        } catch (JSONException | RPCFileCorruptedException e) {
        }
    }

    /**
     * mJson must be assigned before parse because the helpers read mJson. Calling parse directly
     * with another object would mix that object's top-level keys with sections taken from the old
     * mJson.
     */
    public void load(JSONObject manifestJson) {
        mJson = manifestJson;
        parse(manifestJson);
    }

    public JSONObject getmJson() {
        return mJson;
    }

    public String getId() {
        return this.id;
    }

    public String getURLPrefix() {
        return this.url_prefix;
    }

    public String getResourceUrl() {
        return this.resourceUrl;
    }

    public String getResourcePath() {
        return this.resource_path;
    }

    public String getPath() {
        return this.path;
    }

    public PageContentType getContentType() {
        return this.type;
    }

    public String getVersion() {
        return this.version;
    }

    public JSONObject getStateHandlers() {
        return stateHandlers;
    }

    public String getEntryApp() {
        return this.entryApp;
    }

    /**
     * Reads mJson on every call instead of using the attributes map. It returns null when nothing
     * is loaded or when "attributes" is missing or not an object; the error is logged.
     */
    public JSONObject getAttributes() {
        return getObject(Key.ATTRIBUTES);
    }

    public KeyValueMap<String, String> getDataset() {
        return dataset;
    }

    public ArrayList<String> getPages() {

        return pages;
    }

    /**
     * Resolves each stored templated page id with RPCTemplate.convertStringRL and drops ids that
     * convert to null. A new list is built on each call, and it is empty when the manifest had no
     * "$rpc." pages.
     */
    public ArrayList<String> getDynamicPages() {
        ArrayList<String> regionPageIds = new ArrayList<>();

        if (dynamicPages != null && dynamicPages.size() > 0) {
            for (String pageId: dynamicPages) {
                String convertedPageid = RPCTemplate.convertStringRL(pageId);
                if (convertedPageid != null) {
                    regionPageIds.add(RPCTemplate.convertStringRL(pageId));
                }
            }
        }
        Logger.log("Pageids based on region : " + regionPageIds);

        return regionPageIds;

    }

    /**
     * Same as the no-argument form, but passes the region and locale explicitly to
     * RPCTemplate.convertString.
     */
    public ArrayList<String> getDynamicPages(String regionCode, String localeCode) {
        ArrayList<String> regionPageIds = new ArrayList<>();

        if (dynamicPages != null && dynamicPages.size() > 0) {
            for (String pageId: dynamicPages) {
                String convertedPageid = RPCTemplate.convertString(pageId, regionCode, localeCode);
                if (convertedPageid != null) {
                    regionPageIds.add(convertedPageid);
                }
            }
        }
        Logger.log("Pageids based on region : " + regionPageIds);
        return regionPageIds;
    }

    public ArrayList<JSONObject> getWidgets() {
        return widgets;
    }

    public ArrayList<String> getTranslationsCategories() {
        return translationsCategories;
    }

    public JSONObject getResources() {
        return resources;
    }

    public JSONArray getProviders() {
        return providers;
    }


    public JSONArray getAnalyticsProviders() {
        return analyticProviders;
    }

    public Object getContent() {
        return content;
    }

    public String getTemplateId() {
        return this.templateId;
    }

    public JSONArray getTheme() {
        return theme;
    }

    public JSONObject getServices() {
        return this.services;
    }

    /**
     * One try covers every step. A JSONException from a top-level key, for example "services" not
     * being an object, skips all later steps, including the helpers and the dataset, attributes
     * and resources keys.
     */
    public void parse(JSONObject jsonObj) {

        try {
            if (jsonObj != null) {

                if (jsonObj.has(Key.ID)) {
                    id = jsonObj.getString(Key.ID);
                }
                if (jsonObj.has(Key.VERSION)) {
                    version = jsonObj.getString(Key.VERSION);
                }

                // Matching is case-insensitive against the toString of HTML_CONTENT and
                // NATIVE_CONTENT. Any other text becomes HYBRID_CONTENT, and an absent key keeps
                // the constructor default of HTML.
                if (jsonObj.has(Key.TYPE)) {
                    String rType = (String) jsonObj.get(Key.TYPE);
                    if (rType.equalsIgnoreCase(PageContentType.HTML_CONTENT.toString())) {
                        type = PageContentType.HTML_CONTENT;
                    } else if (rType.equalsIgnoreCase(PageContentType.NATIVE_CONTENT.toString())) {
                        type = PageContentType.NATIVE_CONTENT;
                    } else {
                        type = PageContentType.HYBRID_CONTENT;
                    }
                }
                if (jsonObj.has(Key.RESOURCE_URL)) {
                    resourceUrl = jsonObj.getString(Key.RESOURCE_URL);
                }
                if (jsonObj.has(Key.RESOURCE_PATH)) {
                    resource_path = jsonObj.getString(Key.RESOURCE_PATH);
                }

                // Unlike most fields, templateId is always reassigned: either the explicit
                // "template" or RPCTemplate's default. Reloading JSON without "template" therefore
                // resets it.
                if (jsonObj.has(Key.TEMPLATE)) {
                    templateId = jsonObj.getString(Key.TEMPLATE);
                } else {
                    templateId = RPCTemplate.getDefaultTemplateId();
                }

                if (jsonObj.has(Key.SERVICES)) {
                    services = jsonObj.getJSONObject(Key.SERVICES);
                }


                parseStateHandlers();
                parsePages();
                parseWidgets();
                parseContent();
                parseProvider();
                parseAppTheme();
                parseSystem();
                parseModels();
                parseTranslationsCategories();
                parseWhiteList();
                parseBlockList();
                parseFeatures();
                parseDataSource();
                parseChildrens();
                parseParents();
                parseDistributions();

                // dataset and attributes are copied into fresh KeyValueMaps on each parse, while
                // resources keeps the JSONObject itself.
                if (jsonObj.has(Key.DATASET)) {
                    dataset = new KeyValueMap<>();
                    dataset.putJsonObj(jsonObj.getJSONObject(Key.DATASET));
                }
                if (jsonObj.has(Key.ATTRIBUTES)) {
                    attributes = new KeyValueMap<>();
                    attributes.putJsonObj(jsonObj.getJSONObject(Key.ATTRIBUTES));
                }
                if (jsonObj.has(Key.RESOURCES)) {
                    resources = jsonObj.getJSONObject(Key.RESOURCES);
                }
            }
        } catch (JSONException e) {
            Logger.error(e.getMessage());
        } catch (NullPointerException e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Example: models {"a":{"exclude":"x"}} gives models set to that object and exclude set to
     * {"app":{"models":{"a":{"exclude":"x"}}}}.
     */
    private void parseModels() {

        if (mJson != null) {
            if (mJson.has(Key.MODELS)) {
                // exclude is replaced before the entries are read. If any model entry is not an
                // object or lacks "exclude", the catch leaves exclude as an empty map while models
                // already holds the raw object.
                exclude = new HashMap<>();
                try {
                    models = mJson.getJSONObject(Key.MODELS);
                    Iterator<String> keys = models.keys();
                    HashMap<String, HashMap<String, HashMap<String, Object>>> modelMap = new HashMap<>();
                    HashMap<String, HashMap<String, Object>> keyToExclude = new HashMap<>();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONObject exclude = models.getJSONObject(key);
                        HashMap<String, Object> excludeHashMap = new HashMap<>();
                        excludeHashMap.put(Key.EXCLUDE, exclude.getString(Key.EXCLUDE));
                        keyToExclude.put(key, excludeHashMap);
                    }
                    modelMap.put(Key.MODELS, keyToExclude);
                    // The loop's local JSONObject named exclude is out of scope here, so this put
                    // goes into the field.
                    exclude.put("app", modelMap);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void parseWhiteList() {
        if (mJson != null) {
            if (mJson.has(Key.DOMAIN_WHITE_LIST)) {
                try {
                    whiteList = mJson.getJSONArray(Key.DOMAIN_WHITE_LIST);
                } catch (JSONException e) {
                }
            }
        }
    }

    private void parseBlockList() {
        if (mJson != null) {
            if (mJson.has(Key.DOMAIN_BLOCK_LIST)) {
                try {
                    blockList = mJson.getJSONArray(Key.DOMAIN_BLOCK_LIST);
                } catch (JSONException e) {
                }
            }
        }
    }

    private void parseFeatures() {
        if (mJson != null) {
            if (mJson.has(Key.FEATURES)) {
                try {
                    features = mJson.getJSONObject(Key.FEATURES);
                } catch (JSONException e) {
                }
            }
        }
    }

    public JSONObject getFeatures() {
        return features;
    }

    public JSONObject getModels() {
        return models;
    }

    public JSONObject getRegions() {
        return regions;
    }

    public HashMap<String, HashMap<String, HashMap<String, HashMap<String, Object>>>> getExclude() {
        return exclude;
    }

    /**
     * A single try covers both the share and the analytics parts. An error in the share section,
     * such as a url_prefix that is not a string and fails the cast, skips reading the analytics
     * providers.
     */
    private void parseProvider() {

        Logger.log("Share_ inside parseProvider 111");

        try {
            if (mJson != null) {
                if (mJson.has(Key.FEATURES)) {
                    JSONObject feature = mJson.getJSONObject(Key.FEATURES);

                    Logger.log("Share_ inside parseProvider 222" + feature);
                    if (feature.has(Key.SHARE)) {
                        JSONObject share = feature.getJSONObject(Key.SHARE);
                        Logger.log("Share_ inside parseProvider 333" + share);

                        if (share.has(Key.URLPREFIX)) {
                            url_prefix = (String) share.get(Key.URLPREFIX);
                        }
                        if (share.has(Key.PROVIDER)) {
                            Logger.log("Share_ inside parseProvider 333" + url_prefix);
                            providers = share.getJSONArray(Key.PROVIDER);
                        }
                    }

                    if (feature.has(Key.ANALYTICS)) {
                        JSONObject analytics = feature.getJSONObject(Key.ANALYTICS);
                        if (analytics.has(Key.PROVIDER)) {
                            analyticProviders = analytics.getJSONArray(Key.PROVIDER);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }

    }

    /**
     * Entries may be objects carrying an "id" or plain strings. Example: ["home",
     * {"id":"x$rpc.y"}] puts "home" and the conversion of "x$rpc.y" into pages, and only the raw
     * "x$rpc.y" into dynamicPages.
     */
    private void parsePages() {

        try {
            if (mJson != null) {
                if (mJson.has(Key.PAGES)) {
                    JSONArray temp = mJson.getJSONArray(Key.PAGES);
                    // Both lists are replaced only when "pages" is present, so they stay null for
                    // a manifest without pages.
                    pages = new ArrayList<>();
                    dynamicPages = new ArrayList<>();

                    for (int i = 0; i < temp.length(); i++) {
                        String pageId;
                        // getJSONObject throws for a plain string entry, so the fallback reads the
                        // entry as a string. If the fallback also throws, the outer catch ends the
                        // loop and keeps the entries added so far.
                        try {
                            pageId = temp.getJSONObject(i).getString(Key.ID);
                        } catch (JSONException e) {
                            pageId = temp.getString(i);
                        }
                        // The raw id is kept for later resolution and the resolved id goes into
                        // pages. If resolution yields null, the id is left out of pages but stays
                        // in dynamicPages.
                        if ((pageId != null) && (pageId.contains("$rpc."))) {
                            dynamicPages.add(pageId);
                            pageId = RPCTemplate.convertStringRL(pageId);
                        }
                        if (pageId != null) {
                            pages.add(pageId);
                        }
                    }
                }
            }

        } catch (Exception e) {
            Logger.error(e.getMessage());
        }

    }

    /**
     * An array value sets theme and takes themeName from its first entry. If that entry is missing
     * or lacks "name", theme stays set and the string read is then tried. A non-array value makes
     * getJSONArray throw, so themeName is read as a string and theme stays unchanged.
     */
    private void parseAppTheme() {
        if (mJson != null) {
            if (mJson.has(Key.THEME)) {
                try {
                    theme = mJson.getJSONArray(Key.THEME);
                    themeName = theme.getJSONObject(0).getString(Key.THEME_NAME);
                } catch (JSONException e) {
                    try {
                        themeName = mJson.getString(Key.THEME);
                    } catch (JSONException e1) {
                    }
                }
            }
        }
    }

    public String getThemeName() {
        return themeName;
    }

    /**
     * Each entry must be a JSON object. A non-object entry ends the loop through the catch,
     * keeping the widgets added before it.
     */
    private void parseWidgets() {

        try {
            if (mJson != null) {
                if (mJson.has(Key.WIDGETS)) {
                    JSONArray temp = mJson.getJSONArray(Key.WIDGETS);
                    widgets = new ArrayList<JSONObject>();
                    for (int i = 0; i < temp.length(); i++) {
                        widgets.add(temp.getJSONObject(i));
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }

    }

    /**
     * Each entry is read as a string. An error ends the loop, keeping the categories collected so
     * far.
     */
    private void parseTranslationsCategories() {

        try {
            if (mJson != null) {
                if (mJson.has(Key.TRANSLATION_CATEGORY)) {
                    JSONArray temp = mJson.getJSONArray(Key.TRANSLATION_CATEGORY);
                    translationsCategories = new ArrayList<String>();
                    for (int i = 0; i < temp.length(); i++) {
                        translationsCategories.add(temp.getString(i));
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * The value is read with getString and parsed again as JSON text, so "state_handlers" is
     * expected to hold a JSON string. A parse failure is logged and the previous stateHandlers is
     * kept.
     */
    private void parseStateHandlers() {

        try {
            if (mJson != null) {
                if (mJson.has(Key.STATEHANDLER)) {
                    stateHandlers = new JSONObject(mJson.getString(Key.STATEHANDLER));
                    Logger.log("stateHandlers = " + stateHandlers);
                }
            }

        } catch (Exception e) {
            Logger.error(e.getMessage());
        }

    }

    /**
     * Stores the value without conversion; callers of getContent must check its type.
     */
    private void parseContent() {
        try {
            if (mJson != null) {
                if (mJson.has(Key.CONTENT)) {
                    content = mJson.get(Key.CONTENT);
                    Logger.log("content => " + content);
                }
            }
        } catch (JSONException e) {
        }
    }


    /**
     * A key missing from "system" keeps its default. resourceBasePath comes from the
     * "resource_path" inside "system", not from the top-level key.
     */
    private void parseSystem() {
        try {
            Logger.log("Inside  parseSystem =" + (mJson != null && mJson.has(Key.SYSTEM)) + " , " + id);
            if (mJson != null) {
                if (mJson.has(Key.SYSTEM)) {
                    JSONObject systemJson = mJson.getJSONObject(Key.SYSTEM);
                    Logger.log("systemJson = > " + systemJson);
                    if (systemJson.has(Key.RESOURCE_PATH)) {
                        resourceBasePath = systemJson.getString(Key.RESOURCE_PATH);
                    }
                    if (systemJson.has(Key.MIN_VIEWER_VERSION)) {
                        minViewerVersion = systemJson.getString(Key.MIN_VIEWER_VERSION);
                    }
                    if (systemJson.has(Key.MIN_JS_VERSION)) {
                        minJsVersion = systemJson.getString(Key.MIN_JS_VERSION);
                    }
                    if (systemJson.has(Key.MIN_DATA_VERSION)) {
                        minDataVersion = systemJson.getString(Key.MIN_DATA_VERSION);
                    }
                    // One try covers every system key, so an error stops the rest. For example, a
                    // non-boolean update_notification leaves core, template, notification and
                    // viewer_update unread.
                    if (systemJson.has(Key.UPDATE_NOTIFICATION)) {
                        update_notification = systemJson.getBoolean(Key.UPDATE_NOTIFICATION);
                    }
                    if (systemJson.has(Key.CORE)) {
                        systemCore = systemJson.getJSONObject(Key.CORE);
                    }
                    if (systemJson.has(Key.TEMPLATE)) {
                        systemTemplate = systemJson.getJSONObject(Key.TEMPLATE);
                    }
                    if (systemJson.has(Key.NOTIFICATION)) {
                        systemNotification = systemJson.getJSONObject(Key.NOTIFICATION);
                    }
                    if (systemJson.has(Key.VIEWER_UPDATE)) {
                        systemViewerUpdate = systemJson.getJSONObject(Key.VIEWER_UPDATE);
                    }
                }
            }
        } catch (JSONException e) {
            Logger.log("Inside parseSystem json exception:" + e);
        }
    }

    private void parseDataSource() {

        if (mJson != null) {
            if (mJson.has(Key.DATASOURCES)) {
                try {
                    datasource = mJson.getJSONObject(Key.DATASOURCES);
                } catch (JSONException e) {
                }
            }
        }
    }

    private void parseChildrens() {
        if (mJson != null) {
            if (mJson.has(Key.CHILDREN)) {
                try {
                    childrens = mJson.getJSONArray(Key.CHILDREN);
                } catch (JSONException e) {
                }
            }
        }
    }

    private void parseParents() {
        if (mJson != null) {
            if (mJson.has(Key.PARENT)) {
                try {
                    parent = mJson.getString(Key.PARENT);
                } catch (JSONException e) {
                }
            }
        }
    }

    private void parseDistributions() {
        if (mJson != null) {
            if (mJson.has(Key.DISTRIBUTIONS)) {
                try {
                    distributions = mJson.getJSONObject(Key.DISTRIBUTIONS);
                } catch (JSONException e) {
                }
            }
        }
    }

    public JSONObject getDistributions() {
        return distributions;
    }

    public JSONObject getSystemCore() {
        return systemCore;
    }

    public JSONObject getSystemTemplate() {
        return systemTemplate;
    }

    public JSONObject getSystemNotification() {
        return systemNotification;
    }

    public JSONObject getSystemViewerUpdate() {
        return systemViewerUpdate;
    }


    public String getParent() {
        return parent;
    }

    public JSONArray getChildrens() {
        return childrens;
    }

    public String getMinJsVersion() {
        return minJsVersion;
    }

    public String getMinViewerVersion() {
        return minViewerVersion;
    }

    public String getMinDataVersion() {
        return minDataVersion;
    }

    public boolean isUpdate_notification() {
        return update_notification;
    }

    public String getResourceBasePath() {
        return resourceBasePath;
    }

    public String getResourceUrlPattern() {
        return resourceUrlPattern;
    }

    /**
     * Returns null, logging the error, when no JSON is loaded or the key is missing or not an
     * object.
     */
    private JSONObject getObject(String key) {
        JSONObject obj = null;
        if (mJson != null) {
            try {
                obj = mJson.getJSONObject(key);
            } catch (Exception e) {
                Logger.error(e.getMessage());
            }
        }
        return obj;
    }

    public JSONObject getDatasource() {
        return datasource;
    }

    public JSONArray getWhiteList() {
        return whiteList;
    }

    public JSONArray getBlockList() {
        return blockList;
    }

    /**
     * Only version is compared, so two manifests with different ids but the same version are
     * equal, and two with null versions are equal too.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Manifest)) {
            return false;
        }
        Manifest manifest = (Manifest) o;
        return version != null ? version.equals(manifest.version) : manifest.version == null;
    }

    @Override
    public int hashCode() {
        // Uses the same single field as equals, so equal manifests share a hash code; a null
        // version hashes to 0.
        return version != null ? version.hashCode() : 0;
    }

    // Sorts the entries by their "order_index" value
    public void sortArrayList(Collection<KeyValueMap<String, Object>> arrayList) {
        // The collection is cast to List, so callers must pass a List, which is then sorted in
        // place in ascending order. Each entry's "order_index" is parsed with toString and then as
        // an int. A missing index throws NullPointerException and non-numeric text throws
        // NumberFormatException. Comparing numbers puts "2" before "10", unlike a string sort.
        Collections.sort((List<KeyValueMap<String, Object>>) arrayList, new Comparator<KeyValueMap<?,?>>() {
            @Override
            public int compare(KeyValueMap<?,?> keyValueMap, KeyValueMap<?,?> keyValueMap2) {
                return Integer.compare(Integer.parseInt(keyValueMap.get("order_index").toString()), Integer.parseInt(keyValueMap2.get("order_index").toString()));
            }
        });
    }

}
