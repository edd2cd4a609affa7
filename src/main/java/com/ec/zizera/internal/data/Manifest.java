/*
 * Reads an application manifest in JSON, either from a file path or from an already parsed object,
 * and copies its sections into fields that the getters return. load stores the object in mJson and
 * calls parse, which reads the top-level values and the nested config object first and then runs a
 * fixed sequence of private parsers. Most of those parsers read mJson or mConfigJson rather than
 * the parse argument, so the two must be the same object. Each step sets its field only when its
 * key is present, so a second load keeps earlier values for keys the new manifest lacks. JSON
 * errors are logged or ignored; they are never thrown to callers.
 */
package com.ec.zizera.internal.data;

import com.ec.zizera.exceptions.ZFileCorruptedException;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.page.PageContentType;
import com.ec.zizera.util.FileUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON manifest file parser
 *
 */
public class Manifest implements Serializable {
	/**
	 * JSON key names used by the parsers. RESOURCE_BASE_PATH and RESOURCE_PATH hold the same
	 * string: at the top level it fills resource_path, and inside config.system it fills
	 * resourceBasePath.
	 */
	public static class Key {
		public static final String PAGE_NAME = "page";
		public static final String PAGES = "pages";
		public static final String COLLECTION = "collection";
		public static final String ATTRIBUTES = "attributes";
		public static final String TEMPLATE = "template";
		public static final String TEMPLATES = "templates";
		public static final String NAVIGATION = "navigation";
		public static final String SHARE = "share";
		public static final String URLPREFIX = "url_prefix";
		public static final String PROVIDER = "providers";
		public static final String EVENTS = "events";
		public static final String METHODS = "methods";
		public static final String OPTIONS = "options";
		public static final String SERVICES = "services";
		public static final String STYLES = "styles";
		public static final String CORE = "core";
		public static final String RESOURCES = "resources";
		public static final String RESOURCE_BASE_PATH = "resource_path";
		public static final String CONFIG = "config";
		public static final String ASSETS = "assets";
		public static final String ANALYTICS = "analytics";
		public static final String ANALYTICS_MAPPING = "mapping";
		public static final String MIN_VERSION = "min-version";
		public static final String ENTRYAPP = "entry.app";
		public static final String STATEHANDLER = "stateHandler";
		public static final String POSTLAUNCHAPP = "postlaunch.app";
		public static final String WIDGETS = "widgets";
		public static final String TYPE = "type";
		public static final String DATASET = "dataset";
		public static final String PRECOMPILE = "precompile";
		public static final String ID = "id";
		public static final String ID_UTAG = "utag";
		public static final String EXCLUDE = "exclude";
		public static final String SYSTEM = "system";
		public static final String RESOURCE_URL = "resource_url";
		public static final String RESOURCE_PATH = "resource_path";
		public static final String RESOURCE_URL_PATTERN = "resource_url_pattern";
		public static final String VERSION = "version";
		public static final String CONTENT = "content";
		public static final String THEME = "theme";
		public static final String THEME_NAME = "name";
		public static final String MODELS = "models";
		public static final String REGIONS = "regions";
		public static final String TRANSLATION_CATEGORY = "translation_categories";
		public static final String INDEXING_FIELDS = "indexing_fields";
		public static final String DOMAIN_WHITE_LIST = "domain_white_list";
		public static final String DOMAIN_BLOCK_LIST = "domain_block_list";
		public static final String FEATURES = "features";
		public static final String DATASOURCES = "datasources";
		public static final String CHILDREN = "children";
		public static final String PARENT = "parent";
		public static final String MIN_APP_VERSION ="min-app-version";
		public static final String UPDATE_NOTIFICATION ="update_notification";
		public static final String NOTIFICATION = "notification";
		public static final String MIN_JS_VERSION = "min-js-version";
		public static final String MIN_VIEWER_VERSION = "min-viewer-version";
		public static final String MIN_DATA_VERSION = "min-app-data-version";
		public static final String DISTRIBUTIONS = "distributions";
		public static final String VIEWER_UPDATE = "viewer_update";
	}
	
	private static final long serialVersionUID = 1L;

	// Manifest json
	private JSONObject mJson;
	
	/**
	 * Filled from the config object's stateHandler value; stays null when config or that key is
	 * absent.
	 */
	JSONObject stateHandlers;

	/**
	 * The manifest's top-level config object, set in parse before the parser calls.
	 * parseStateHandlers, parseSystem, parseFeatures and parseProvider read only this field, so
	 * they find nothing unless it is set first.
	 */
	private JSONObject mConfigJson;

	// Manifest primary key
	private String id = null;
	
	// Manifest version
	private String version = null;
	
	private String resourceUrl;
	
	private String resource_path;
	
	// Path of json..
    private String path;
    
    private String resourceBasePath;
    
	private String resourceUrlPattern;

	//Entry application
	private String entryApp = null;
	
	/**
	 * Stays HTML_CONTENT unless the manifest has a type key.
	 */
	private PageContentType type = PageContentType.HTML_CONTENT;
	
	private JSONObject resources;
	private JSONObject services;

	//Model
	private JSONObject models;
	
	
	/**
	 * Application Attribute.
	 */
	private KeyValueMap<String, String> attributes;
	
	/**
	 * Application data set.
	 */
	private KeyValueMap<String, String> dataset;
	
	private JSONArray theme;
	
	//Prefix used for shared URLs
	private String url_prefix = null;
	
	/**
	 * The minimum versions default to empty strings and are replaced only by values found in
	 * config.system.
	 */
	private String minAppVersion ="";
	private String minJsVersion ="";
	private String minViewerVersion ="";
	/**
	 * Defaults to true when config.system has no update_notification flag.
	 */
	private boolean update_notification =true;
	Object content; 
	private KeyValueMap< String, String > mObjects;
	private String templateId;
	
	//Analytics providers
	JSONArray analyticProviders;
	//Share providers from the app config.
	JSONArray providers;
	
	/**
	 * Null until a manifest with a pages array is parsed; each such parse replaces the list with a
	 * new one.
	 */
	private ArrayList< String > pages;
	private ArrayList< String > dynamicPages;
	
	private ArrayList< JSONObject > widgets;
	
	private ArrayList< String > translationsCategories;
	
	private JSONObject regions; 
	
	private JSONArray whiteList;
	private JSONArray blockList;
	
	/**
	 * Nested as "app", then "models", then the model key, then "exclude", mapped to that model's
	 * exclude string; built by parseModels.
	 */
	private HashMap< String, HashMap< String, HashMap< String, HashMap< String, Object >>>> exclude;
	
	private JSONObject datasource;
	private String minDataVersion = "";
	private String themeName;
	private JSONArray childrens;
	private String parent;

	private JSONObject features;
	private JSONObject distributions;
	private JSONObject systemCore;
	private JSONObject systemTemplate;
	private JSONObject systemNotification;
	private JSONObject systemViewerUpdate;

	/**
	 * Loads manifest file from json file.
	 * @param path of the file
	 */
	public void load( String path ) {
		JSONObject obj = null;
		// Recorded before the read, so getPath returns it even when the file cannot be read or
		// parsed.
		this.path = path;
		if( obj == null ) {	
			Logger.log( "Trying to read json file..:" +path);
			try {
					// A read failure or invalid JSON is caught below and ignored, leaving every
					// field as it was before the call.
					obj = new JSONObject( FileUtils.readFile( path ) );
					Logger.log( "Manifest Json : "+obj.toString());
					load( obj );
			} catch ( JSONException | ZFileCorruptedException e ) {
				
			}
		}
	}

	/**
	 * Loads manifest file from parsed json.
	 * @param manifestJson
	 */
	public void load( JSONObject manifestJson )  {
		// mJson must be assigned before parse runs, because the private parsers read mJson and not
		// the argument.
		mJson = manifestJson;
		parse( mJson );
	}
	
	/**
	 * 
	 * Return manifest json.
	 */
	public JSONObject getmJson(){
		return mJson;
	}
	
	/**
	 * Returns primary ID.
	 * @return
	 */
	public String getId() {
		return this.id;
	}
	
	public String getURLPrefix() {
		return this.url_prefix;
	}
	
	public String getResourceUrl(){
		return resourceUrl;
	}
	public String getResourcePath(){
		return resource_path;
	}
	public String getPath() {
		return this.path;
	}
	public PageContentType getContentType(){
		return this.type;
	}
	
	public String getVersion() {
		return this.version;
	}
	
	public JSONObject getStateHandlers(){
		return this.stateHandlers;
	}

	public String getEntryApp(){
		return this.entryApp;
	}
	
	public JSONObject getAttributes(){
		// Reads the raw attributes object from mJson on each call instead of returning the
		// attributes map. It logs and returns null when the key is missing or its value is not an
		// object.
		return this.getObject(Key.ATTRIBUTES);
	}
	
	public KeyValueMap< String, String > getDataset(){
		return this.dataset;
	}
	
	public ArrayList<  String > getPages () {
		return this.pages;
	}
	
	public ArrayList<  String > getDynamicPages(){
		
		ArrayList< String > regionPageIds = new ArrayList< String>();
		
		return regionPageIds;
	}
	
	public ArrayList<  String > getDynamicPages( String regionCode, String localeCode){
		
		ArrayList< String > regionPageIds = new ArrayList< String>();
		return regionPageIds;
	}
	
	
	
	public ArrayList<  JSONObject > getWidgets () {
		return this.widgets;
	}
	
	
	public ArrayList<  String > getTranslationsCategories () {
		return this.translationsCategories;
	}
	
	public JSONObject getResources(){
		return this.resources;
	}
	
	public JSONArray getProviders() {
		return this.providers;
	}
	
	public JSONArray getAnalyticsProviders(){
		return this.analyticProviders;
	}

	public Object getContent() {
		return this.content;
	}
	
	public String getTemplateId() {
		return this.templateId;
	}
	
	public JSONArray getTheme (){
		return this.theme;
	}
	
	public JSONObject getServices(){
		return this.services;
	}

	/**
	 * 
	 * Parses the manifest json.
	 * 
	 */
	public void parse( JSONObject jsonObj ){
		// A null manifest leaves every field unchanged.
		if( jsonObj == null ) {
			return; // No manifest..
		}
		
		// A JSONException in one of the direct reads here skips every later step. The private
		// parsers catch their own errors, so a bad section inside one of them does not stop the
		// ones after it.
		try {

			if (jsonObj.has(Key.ID)) {
				this.id = jsonObj.getString(Key.ID);
			}
			if (jsonObj.has(Key.VERSION)) {
				this.version = jsonObj.getString(Key.VERSION);
			}
			if (jsonObj.has(Key.RESOURCE_URL)) {
				this.resourceUrl = jsonObj.getString(Key.RESOURCE_URL);
			}
			if (jsonObj.has(Key.RESOURCE_PATH)) {
				this.resource_path = jsonObj.getString(Key.RESOURCE_PATH);
			}
			if (jsonObj.has(Key.RESOURCE_URL_PATTERN)) {
				this.resourceUrlPattern = jsonObj.getString(Key.RESOURCE_URL_PATTERN);
			}
			if (jsonObj.has(Key.CONFIG)) {
				mConfigJson = jsonObj.getJSONObject(Key.CONFIG);
			}
			// The config-based parsers run after id and mConfigJson are set; parseSystem logs the
			// id read above.
			parseStateHandlers();
			parseSystem();
			parseFeatures();
			parsePages();

			parseWidgets();
			parseContent();
			parseProvider();
			parseAppTheme();
			parseModels();
			parseTranslationsCategories();
			parseWhiteList();
			parseBlockList();
			parseDataSource();
			parseChildrens();
			parseParents();
			parseDistributions();

			if (jsonObj.has(Key.TEMPLATE)) {
				this.templateId = jsonObj.getString(Key.TEMPLATE);
			}
			if (jsonObj.has(Key.SERVICES)) {
				this.services = jsonObj.getJSONObject(Key.SERVICES);
			}
			// putJsonObj flattens nested objects into the same map, so an inner key with the same
			// name can overwrite an outer key's value.
			if (jsonObj.has(Key.DATASET)) {
				dataset = new KeyValueMap <> ();
				dataset.putJsonObj(jsonObj.getJSONObject(Key.DATASET));
			}
			if (jsonObj.has(Key.ATTRIBUTES)) {
				attributes = new KeyValueMap <> ();
				attributes.putJsonObj(jsonObj.getJSONObject(Key.ATTRIBUTES));
			}
			if (jsonObj.has(Key.RESOURCES)) {
				resources = jsonObj.getJSONObject(Key.RESOURCES);
			}
			// Case is ignored. Any value that matches neither HTML_CONTENT's nor NATIVE_CONTENT's
			// string form selects HYBRID_CONTENT.
			if (jsonObj.has(Key.TYPE)) {
				String rType = (String) jsonObj.get(Key.TYPE);
				if (rType.equalsIgnoreCase(PageContentType.HTML_CONTENT.toString())) {
					this.type = PageContentType.HTML_CONTENT;
				} else if (rType.equalsIgnoreCase(PageContentType.NATIVE_CONTENT.toString())) {
					this.type = PageContentType.NATIVE_CONTENT;
				} else {
					this.type = PageContentType.HYBRID_CONTENT;
				}
			}
		} catch (JSONException e1) {
			Logger.error(e1.getMessage());
		} catch (NullPointerException e2) {
			Logger.error(e2.getMessage());
		}

	}
	
	private void parseModels(){
		
		if( (mJson != null) && mJson.has(Key.MODELS) ) {

			// exclude is replaced with an empty map before reading, so a failure below leaves it
			// empty rather than keeping the previous manifest's data.
			exclude = new HashMap<>();

			try {
				models = mJson.getJSONObject(Key.MODELS);


				Iterator<String> keys = models.keys();

				HashMap<String, HashMap<String, HashMap<String, Object>>> modelMap = new HashMap<>();
				HashMap<String, HashMap<String, Object>> keyToExclude = new HashMap<>();
				while (keys.hasNext()) {

					String key = keys.next();
					// Each model entry must be an object with a string exclude value. Otherwise
					// the JSONException ends the loop before "app" is added, while models is
					// already set.
					JSONObject exclude = models.getJSONObject(key);

					HashMap<String, Object> excludeHashMap = new HashMap<>();
					excludeHashMap.put(Key.EXCLUDE, exclude.getString(Key.EXCLUDE));

					keyToExclude.put(key,excludeHashMap);
				}

				modelMap.put(Key.MODELS,keyToExclude);
				// For example, models {"user":{"exclude":"a"}} makes
				// exclude.get("app").get("models").get("user").get("exclude") equal "a".
				this.exclude.put("app",modelMap);

			} catch (JSONException e) {

				e.printStackTrace();
			}

		}
	}


	private void parseWhiteList(){
			// A value that is not an array is ignored, and whiteList keeps its previous value;
			// parseBlockList below follows the same rule.
			if( (mJson != null) && mJson.has(Key.DOMAIN_WHITE_LIST) ) {
				try {
					whiteList = mJson.getJSONArray (Key.DOMAIN_WHITE_LIST);
				} catch( JSONException e ) {
				}
			}
	}

	private void parseBlockList(){
		if( (mJson != null) && mJson.has(Key.DOMAIN_BLOCK_LIST) ) {
			try {
				blockList = mJson.getJSONArray (Key.DOMAIN_BLOCK_LIST);
			} catch( JSONException e ) {
			}
		}
	}

	private void parseFeatures(){
		// features is taken from config, not from the top level of the manifest.
		if( (mConfigJson != null) && mConfigJson.has(Key.FEATURES) ) {
			try {
				features = mConfigJson.getJSONObject (Key.FEATURES);
			} catch( JSONException e ) {
			}
		}
	}

	public JSONObject getAppConfig(){
		return mConfigJson;
	}

	public JSONObject getFeatures(){
		return features;
	}

	public JSONObject getModels(){
		return models;
	}

	public JSONObject getRegions(){
		return regions;
	}



	public HashMap<String, HashMap<String, HashMap<String, HashMap<String, Object>>>> getExclude(){
		return exclude;
	}


	/**
	 * Reads share and analytics settings from config.features. url_prefix and providers come from
	 * its share object. Any error, such as a url_prefix that is not a string, is logged and skips
	 * the rest of the method, including analytics.
	 */
	private void parseProvider(){
			Logger.log( "Share_ inside parseProvider 111");
			try {
                if( (mConfigJson != null) && mConfigJson.has(Key.FEATURES) ) {
                    JSONObject feature = mConfigJson.getJSONObject(Key.FEATURES);
                    Logger.log( "Share_ inside parseProvider 222" +feature);
                    if (feature.has(Key.SHARE)) {
                        JSONObject share = feature.getJSONObject(Key.SHARE);
                        Logger.log( "Share_ inside parseProvider 333" +share);

                        if (share.has(Key.URLPREFIX)) {
                            url_prefix = (String) share.get(Key.URLPREFIX);
                        }
                        if (share.has(Key.PROVIDER)) {
                            Logger.log("Share_ inside parseProvider 333" + url_prefix);
                            providers = share.getJSONArray(Key.PROVIDER);
                        }
                    }

				if (feature.has(Key.ANALYTICS)) {
					Object analyticsObj = feature.get(Key.ANALYTICS);
					// Analytics can take two forms. "analytics":[...] is used directly as the
					// provider list. "analytics":{"providers":[...]} is unwrapped to its providers
					// array, and without that key analyticProviders keeps its previous value.
					if (analyticsObj instanceof JSONArray) {
						analyticProviders = feature.getJSONArray(Key.ANALYTICS);
					}else if (analyticsObj instanceof JSONObject){
						JSONObject analytics = feature.getJSONObject(Key.ANALYTICS);
						if (analytics.has(Key.PROVIDER)) {
							analyticProviders = analytics.getJSONArray(Key.PROVIDER);
						}
					}
				}
                }
			} catch( Exception e ) {
                Logger.error(e.getMessage());
			}
	}

	/**
	 * Collects page ids in manifest order. Entries may be objects carrying an id or bare id
	 * strings, so [{"id":"a"},"b"] yields ["a","b"]. dynamicPages is only created empty here. If
	 * an entry fails both forms, the error is logged and pages keeps the ids added before it.
	 */
	private void parsePages () {
		try {
			if( (mJson != null) && mJson.has(Key.PAGES) ) {
				JSONArray temp = mJson.getJSONArray (Key.PAGES);
				pages =  new ArrayList< String > ();
				dynamicPages = new ArrayList< String > ();
					for( int i = 0; i < temp.length (); i++ ) {
						String pageId = null;
						// Pages are either objects with an id or plain id strings
						try {
							// A bare string entry makes getJSONObject throw, and the catch then
							// reads the same index as a string.
							pageId = temp.getJSONObject(i).getString (Key.ID);
						} catch( JSONException e ) {
							pageId = temp.getString (i);
						}
						
						if(pageId != null){
							// Inserting at index i keeps each id at its position in the manifest
							// array.
							pages.add (i, pageId);
						}
					}
			}
		} catch( Exception e ) {
            Logger.error(e.getMessage());
		}
	}
	
	/**
	 * When theme is an array, themeName comes from the name of its first element. When
	 * getJSONArray fails, themeName is read as a plain string, so "theme":"dark" gives themeName
	 * "dark" and leaves theme unchanged. An empty array, or a first element without a name, fails
	 * both reads and leaves themeName as it was.
	 */
	private void parseAppTheme(){
		if( (mJson != null) && mJson.has(Key.THEME) ) {
			try {
				theme = mJson.getJSONArray (Key.THEME);
				themeName = theme.getJSONObject( 0 ).getString( Key.THEME_NAME);
			} catch( JSONException e ) {
				try{
					themeName = mJson.getString( Key.THEME);
				}catch( JSONException f ){

				}
			}
		}
	}

	public String getThemeName(){
		return themeName;
	}

	/**
	 * Every entry must be a JSON object. A non-object entry is logged and leaves the widgets added
	 * before it.
	 */
	private void parseWidgets () {
		try {
			if( (mJson != null) && mJson.has(Key.WIDGETS) ) {
				JSONArray temp = mJson.getJSONArray (Key.WIDGETS);
				widgets =  new ArrayList< JSONObject > ();
				for( int i = 0; i < temp.length (); i++ ) {
					widgets.add(temp.getJSONObject(i));
				}
			}
		} catch( Exception e ) {
            Logger.error(e.getMessage());
		}
	}
	
	private void parseTranslationsCategories () {
		try {
			// Entries are read as strings. A failure is logged and keeps the categories added
			// before it.
			if( (mJson != null) && mJson.has(Key.TRANSLATION_CATEGORY) ) {
				JSONArray temp = mJson.getJSONArray (Key.TRANSLATION_CATEGORY);
				translationsCategories =  new ArrayList< String > ();
				for( int i = 0; i < temp.length (); i++ ) {
					translationsCategories.add(temp.getString(i));
				}
			}
		} catch( Exception e ) {
            Logger.error(e.getMessage());
		}
	}
	
	private void parseStateHandlers(){
		try{
			if(mConfigJson != null){
				if(mConfigJson.has(Key.STATEHANDLER)){
					// The value is read through getString and parsed again with new JSONObject, so
					// a stateHandler stored as JSON text becomes an object here.
					stateHandlers = new JSONObject(mConfigJson.getString(Key.STATEHANDLER));
					Logger.log("stateHandlers = "+stateHandlers);
				}
			}
			
			
		} catch( Exception e ) {
            Logger.error(e.getMessage());
		}
	}
	
	private void parseContent(){
		try{
			if( (mJson != null) && mJson.has(Key.CONTENT) ) {
				// Kept as whatever JSON value the manifest holds, whether an object, array, string
				// or number; getContent callers must check its type.
				content = mJson.get(Key.CONTENT);
                Logger.log("content => "+content);
			}
		}catch(JSONException e){

		}
	}
	/**
	 * Reads optional version limits, notification settings, the resource base path and the core
	 * and template objects from config.system, each key overriding its default. A wrong type at
	 * any key stops the keys after it; values set before it remain.
	 */
	private void parseSystem(){
		try{
			Logger.log("Inside  parseSystem =" + (mConfigJson != null && mConfigJson.has(Key.SYSTEM))+" , "+ id);
			if(mConfigJson != null){
				if(mConfigJson.has(Key.SYSTEM)){
					JSONObject systemJson = mConfigJson.getJSONObject(Key.SYSTEM);
					Logger.log("systemJson = > "+systemJson);
					if(systemJson.has(Key.MIN_APP_VERSION)){
						minAppVersion = systemJson.getString(Key.MIN_APP_VERSION);
					}
					if(systemJson.has(Key.UPDATE_NOTIFICATION)){
						// getBoolean also accepts the strings "true" and "false" for this flag.
						update_notification = systemJson.getBoolean(Key.UPDATE_NOTIFICATION);
					}
					if(systemJson.has(Key.NOTIFICATION)){
						systemNotification = systemJson.getJSONObject(Key.NOTIFICATION);
					}
					if(systemJson.has(Key.VIEWER_UPDATE)){
						systemViewerUpdate = systemJson.getJSONObject(Key.VIEWER_UPDATE);
					}
					if(systemJson.has(Key.RESOURCE_PATH)){
						resourceBasePath = systemJson.getString(Key.RESOURCE_PATH);
					}
					if(systemJson.has(Key.MIN_VIEWER_VERSION)){
						minViewerVersion = systemJson.getString(Key.MIN_VIEWER_VERSION);
					}
					if(systemJson.has(Key.MIN_JS_VERSION)){
						minJsVersion = systemJson.getString(Key.MIN_JS_VERSION);
					}
					if(systemJson.has(Key.MIN_DATA_VERSION)){
						minDataVersion = systemJson.getString(Key.MIN_DATA_VERSION);
					}
					if(systemJson.has(Key.CORE)){
						systemCore = systemJson.getJSONObject(Key.CORE);
					}
					if(systemJson.has(Key.TEMPLATE)){
						systemTemplate = systemJson.getJSONObject(Key.TEMPLATE);
					}
				}
			}
		}catch(JSONException e){
			Logger.log("Inside parseSystem json exception:"+e);
		}
	}
	
	private void parseDataSource(){
		// A datasources value that is not an object is ignored; children, parent and distributions
		// below follow the same pattern for their own types.
		if( (mJson != null) && mJson.has(Key.DATASOURCES) ) {
			try {
				datasource = mJson.getJSONObject(Key.DATASOURCES);
			} catch ( JSONException e) {
				
			}
		}
	}

	private void parseChildrens(){
		if( (mJson != null) && mJson.has(Key.CHILDREN) ) {
			try {
				childrens = mJson.getJSONArray(Key.CHILDREN);
			} catch ( JSONException e) {

			}
		}
	}

	private void parseParents(){
		if( (mJson != null) && mJson.has(Key.PARENT) ) {
			try {
				parent = mJson.getString(Key.PARENT);
			} catch ( JSONException e) {

			}
		}
	}

	private void parseDistributions(){
		if( (mJson != null) && mJson.has(Key.DISTRIBUTIONS) ) {
			try {
				distributions = mJson.getJSONObject(Key.DISTRIBUTIONS);
			} catch ( JSONException e) {

			}
		}
	}

	public JSONObject getDistributions(){
		return distributions;
	}

	public JSONObject getSystemCore(){
		return systemCore;
	}

	public JSONObject getSystemTemplate(){
		return systemTemplate;
	}
	
	public JSONObject getSystemNotification(){
		return systemNotification;
	}

	public JSONObject getSystemViewerUpdate(){
		return systemViewerUpdate;
	}


	public String getParent(){
		return parent;
	}

	public JSONArray getChildrens(){
		return childrens;
	}
	
	
	public String getMinJsVersion(){
		return minJsVersion;
	}
	
	public String getMinViewerVersion(){
		return minViewerVersion;
	}
	
	public String getMinDataVersion(){
		return minDataVersion;
	}
	
	/**
	 * Returns true unless config.system set update_notification to false.
	 */
	public boolean isUpdate_notification(){
		return update_notification;
	}
	
	/**
	 * Comes from config.system, unlike getResourcePath, which returns the top-level value under
	 * the same key name.
	 */
	public String getResourceBasePath(){
		return resourceBasePath;
	}
	
	public String getResourceUrlPattern() {
		return resourceUrlPattern;
	}
	
	/**
	 * Returns null when no manifest is loaded or when the key is missing or not an object; only
	 * the second case is logged.
	 */
	private JSONObject getObject(String key) {
		JSONObject obj = null;
		if( mJson != null ) {
			try {
				obj = mJson.getJSONObject( key );
			} catch( Exception e ) {
                Logger.error(e.getMessage());
			}
		}
		return obj;
	}
	
	public JSONObject getDatasource(){
		return datasource;
	}
	
	public JSONArray getWhiteList(){
		return whiteList;
	}

	public JSONArray getBlockList(){
		return blockList;
	}
	
	@Override
	public boolean equals (Object o){
		// Equality rests on version alone, so two manifests with different ids but version "2" are
		// equal. A manifest with a null version equals nothing, not even itself.
		if (!(o instanceof Manifest)) {
			return false;
		}
		Manifest manifest = (Manifest) o;
		return this.version != null && this.version.equals (manifest.version);
	}
	

	
	/**
	 * Sorts the list in place, in ascending numeric order of each entry's order_index. Each entry
	 * needs an order_index whose toString parses as an int; a missing key causes a
	 * NullPointerException and a non-numeric one a NumberFormatException, and both reach the
	 * caller.
	 */
	public  void sortArrayList(Collection<KeyValueMap<String, Object>> arrayList) {
		Collections.sort(arrayList, new Comparator<KeyValueMap<?, ?>>() {
			@Override
			public int compare(KeyValueMap<?, ?> keyValueMap, KeyValueMap<?, ?> keyValueMap2) {

				// Comparing parsed ints puts "2" before "10": Integer.compare(2, 10) is negative,
				// whereas comparing the strings would put "10" first.
				return Integer.compare(Integer.parseInt(keyValueMap.get("order_index").toString()), Integer.parseInt(keyValueMap2.get("order_index").toString()));
			}
		} );
	}
	
}
