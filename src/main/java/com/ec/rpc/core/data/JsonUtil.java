/*
 * Looks up records in JSON files and database models for markets, languages, country channels,
 * catalogues, add-on galleries and cached data versions, and deep-merges JSON objects and arrays.
 * The file readers hand a JsonPath filter over the top-level "all_data" array to a path that
 * FileManager builds from a Client or Catalogue value, and return the first match or all matches.
 * Catalogue, gallery and version lookups go through BaseModel or JsonToDB instead. Most getters
 * catch every exception, log it and return a fallback (null, 0, -1, 1 or an empty string), so
 * callers must check for these values instead of catching errors.
 */
package com.ec.rpc.core.data;

import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.log.Logger;
import com.jayway.jsonpath.Criteria;
import com.jayway.jsonpath.Filter;
import com.jayway.jsonpath.JsonPath;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	public static final String MARKET = "market";
	public static final String LANGUAGE = "language";
	public static final String DOWNLOADFILES = "downloadfiles";
	public static final String COUNTRY_CHANNEL = "countrychannel";
	public static final String CATALOGUE = "catalogue";
	public static final String GALLERY_REPLACE_CATALOGUE = "galleryreplacecatalogue";
	public static final String ADDONGALLRY = "addongallery";
	public static final String ADDONGALLRY_CATALOGUE = "addongallerycatalogue";
	public static final String CATALOGUE_DOWNLOAD_DETAILS = "cataloguedownloaddetails";

	/**
	 * Each value is passed to FileManager.getClientDirJsonPath to pick which client-level JSON
	 * file a getter reads.
	 */
	public enum Client {
		MARKET, LANGUAGE, COUNTRY_CHANNEL, DOWNLOADFILES
	}

	/**
	 * Each value is passed to FileManager.getCatalogueDirJsonPath together with a market and
	 * language id, so every market/language pair has its own set of these files.
	 */
	public enum Catalogue {
		CATALOGUE, GALLERY_REPLACE_CATALOGUE, ADDONGALLRY, ADDONGALLRY_CATALOGUE, CATALOGUE_DOWNLOAD_DETAILS
	}

	/** merging the two jsonarrays **/
	public static JSONArray merge(JSONArray source, JSONArray target) throws JSONException {

		// Stays an empty array if the merge throws, so a failed merge looks like an empty result
		// instead of null.
		JSONArray resJSON = new JSONArray();
		try {
			// Both arrays are wrapped under the same key so the object merge below applies its
			// array rule. For example, source [{"a":1}] and target [{"a":0,"b":2}] give
			// [{"a":1,"b":2}]; arrays of different lengths give the source array unchanged.
			resJSON = merge(new JSONObject().put("target", source), new JSONObject().put("target", target))
					.getJSONArray("target");
		} catch (Exception e) {
			Logger.error("Error while merging JSONArray : ", e);
		}
		return resJSON;
	}

	/**
	 * This function merge two JSONOjects the values of source overwrite object
	 * of target
	 */

	public static JSONObject merge(JSONObject source, JSONObject target) throws JSONException {
		// The target is changed in place and returned, and the source is only read; keys are
		// visited in the source's own iteration order.
		Iterator<String> keys = source.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = source.get(key);

			// Keys found only in the source are added to the target, and keys found only in the
			// target are kept untouched.
			if (!target.has(key)) {
				// new value for "key":
				target.put(key, value);
			} else {
				// existing value for "key" - recursively deep merge:
				if (value instanceof JSONArray) {
					JSONArray values = (JSONArray) value;
					JSONArray targetValues = target.getJSONArray(key);
					// Arrays of equal length are merged element by element by index. Pairs of
					// JSONObjects are deep merged, and any other source element replaces the
					// target element at that index.
					if (values.length() == targetValues.length()) {
						for (int i = 0; i < values.length(); i++) {
							Object sourceItem = values.get(i);
							Object targetItem = targetValues.get(i);
							if (sourceItem instanceof JSONObject && targetItem instanceof JSONObject) {
								merge((JSONObject) sourceItem, (JSONObject) targetItem);
							} else {
								targetValues.put(i, sourceItem);
							}
						}
					} else {
						// When the lengths differ, no elements are paired and the whole source
						// array replaces the target array, so [1,2] merged onto [5,6,7] gives
						// [1,2].
						target.put(key, values);
					}
				} else if (value instanceof JSONObject) {
					JSONObject valueJson = (JSONObject) value;
					// If the target holds a non-object under this key, getJSONObject throws
					// JSONException, and it leaves this method. For example, source {"a":{"x":1}}
					// onto target {"a":5} fails instead of overwriting; an array value over a
					// non-array fails the same way at getJSONArray.
					merge(valueJson, target.getJSONObject(key));
				} else {
					// Scalars, and JSONObject.NULL, overwrite whatever the target held under the
					// key.
					target.put(key, value);
				}
			}
		}
		// The same instance that was passed as target, now holding the merged values.
		return target;
	}

	/**
	 * Builds a JsonPath filter over "all_data" by concatenating text; for field "id" and value 5
	 * the path is $.all_data[?(@.id == 5)]. Only the first match is returned; no match makes
	 * getJSONObject(0) throw, which is logged, and null is returned.
	 */
	public static JSONObject objectForId(String jsonPath, String field, int value) {
		JSONObject marketDetails = null;
		try {
			Object data = JsonPath.read(new File(jsonPath), "$.all_data[?(@." + field + " == " + value + ")]");
			marketDetails = new JSONArray(data.toString()).getJSONObject(0);
		} catch (Exception e) {
			Logger.error("Error on JSONUtil ", e);
		}
		return marketDetails;
	}

	/**
	 * The string is inserted into the filter exactly as given, with no quotes added, so its text
	 * becomes part of the JsonPath expression; the rest behaves like the int overload.
	 */
	public static JSONObject objectForId(String jsonPath, String field, String value) {
		JSONObject marketDetails = null;
		try {
			Object data = JsonPath.read(new File(jsonPath), "$.all_data[?(@." + field + " == " + value + ")]");
			marketDetails = new JSONArray(data.toString()).getJSONObject(0);
		} catch (Exception e) {
			Logger.error("Error on JSONUtil ", e);
		}
		return marketDetails;
	}

	/**
	 * Returns every match, possibly an empty array; null only if the file can't be read or parsed.
	 */
	public static JSONArray objectsForId(String jsonPath, String field, int value) {
		JSONArray marketDetails = null;
		try {
			Object data = JsonPath.read(new File(jsonPath), "$.all_data[?(@." + field + " == " + value + ")]");
			marketDetails = new JSONArray(data.toString());
		} catch (Exception e) {
			Logger.error("Error on JSONUtil ", e);
		}
		return marketDetails;
	}

	/**
	 * Reads the whole file through FileManager with no filtering and returns its "all_data" array,
	 * or null if that fails.
	 */
	public static JSONArray objects(String jsonPath) {
		JSONArray marketDetails = null;
		try {
			marketDetails = FileManager.readJsonFile(jsonPath).getJSONArray("all_data");
		} catch (Exception e) {
			Logger.error("Error on JSONUtil ", e);
		}
		return marketDetails;
	}

	public static JSONObject objectForId(String jsonPath, Filter filter) {
		JSONObject channel = null;
		try {
			// The "?" placeholder in the path is bound to the given Filter, so criteria such as
			// several ANDed fields can be used without building text.
			Object data = JsonPath.read(new File(jsonPath), "$.all_data[?]", filter);
			channel = new JSONArray(data.toString()).getJSONObject(0);
		} catch (Exception e) {
			Logger.error("Error on JSONUtil ", e);
		}
		return channel;
	}

	public static JSONArray objectsForId(String jsonPath, Filter filter) {
		JSONArray channel = null;
		try {
			// Like the filter lookup above, but keeps every match instead of the first.
			Object data = JsonPath.read(new File(jsonPath), "$.all_data[?]", filter);
			channel = new JSONArray(data.toString());
		} catch (Exception e) {
			Logger.error("Error on JSONUtil ", e);
		}
		return channel;
	}

	/**
	 * @parameter : marketID
	 * @return : Returns the market code from market json
	 */
	public static String getMarketCode(int marketID) {
		String marketCode = null;
		try {
			// If the market is not found, getMarketObject returns null and the call throws inside
			// the try, so null is returned.
			marketCode = getMarketObject(marketID).getString("market_code");
		} catch (Exception e) {
			Logger.error("error while getting market code");
		}
		return marketCode;
	}

	/**
	 * @parameter : langaugeID
	 * @return : Returns the language code from language json
	 */
	public static String getLanguageCode(int langaugeID) {
		String marketCode = null;
		try {
			// Unknown language ids give null in the same way as getMarketCode.
			marketCode = getLanguageObject(langaugeID).getString("code");
		} catch (Exception e) {
			Logger.error("error while getting langauge code");
		}
		return marketCode;
	}

	/**
	 * @parameter : null
	 * @return : Returns the help directory path
	 */
	public static String getDownloadHelpPath() {
		String filePath = null;
		try {
			// Reads "helppath" from the download-files row of the current client; null when that
			// row or field is missing.
			filePath = getDownloadFileObject().getString("helppath");
		} catch (Exception e) {
			Logger.error("error while getting download help path");
		}
		return filePath;
	}

	/**
	 * @parameter : null
	 * @return : Returns the image assets base path
	 */
	public static String getDownloadImageAssetsPath() {
		String filePath = null;
		try {
			// A fixed base URL is returned instead of a value read from the download-files JSON,
			// so this try block never reaches its catch.
			filePath = "http://assets.example/android_assets/";
		} catch (Exception e) {
			Logger.error("error while getting download help path");
		}
		return filePath;
	}

	/**
	 * @parameter : null
	 * @return : Returns the static html base path
	 */
	public static String getDownloadHTMLBasePath() {
		String filePath = null;
		try {
			// Returns the same fixed base URL as getDownloadImageAssetsPath.
			filePath = "http://assets.example/android_assets/";
		} catch (Exception e) {
			Logger.error("error while getting download help path");
		}
		return filePath;
	}

	/**
	 * @parameter : null
	 * @return : Returns the download files path
	 */
	public static String getDownloadsFilesPath() {
		String filePath = null;
		try {
			// Reads "filepath" from the same client row as getDownloadHelpPath.
			filePath = getDownloadFileObject().getString("filepath");
		} catch (Exception e) {
			Logger.error("error while getting download file path");
		}
		return filePath;
	}

	/**
	 * @parameter : marketID
	 * @return : returns survay url of particular market
	 */
	public static String getMarketSurvayURL(int marketID) {
		String survayUrl = null;
		try {
			// Null when the market is missing or has no "survey_url" field.
			survayUrl = getMarketObject(marketID).getString("survey_url");
		} catch (Exception e) {
			Logger.error("error while getting syrvey url");
		}
		return survayUrl;
	}

	/**
	 * @parameter : marketID, languageID
	 * @return : Returns the channelID of particular language and market
	 */
	public static int getChannelID(int marketID, int languageID) {
		int channelID = 0;
		try {
			// 0 when no channel row exists for the current client, market and language, or when
			// "channel" is missing or not numeric.
			channelID = getCountryChannelsObject(marketID, languageID).getInt("channel");
		} catch (Exception e) {
			Logger.error("error while getting channel id");
		}
		return channelID;
	}

	/**
	 * @parameter : marketID
	 * @return : Returns the market object
	 */
	public static JSONObject getMarketObject(int marketID) {
		// Matches the market row whose "id" equals marketID; null when none matches.
		return objectForId(FileManager.getClientDirJsonPath(Client.MARKET), "id", marketID);
	}

	/**
	 * @parameter : null
	 * @return : Returns all market objects
	 */
	public static JSONArray getMarketObjects() {
		return objects(FileManager.getClientDirJsonPath(Client.MARKET));
	}

	/**
	 * @parameter : languageID
	 * @return : Returns the language object
	 */
	public static JSONObject getLanguageObject(int languageID) {
		return objectForId(FileManager.getClientDirJsonPath(Client.LANGUAGE), "id", languageID);
	}

	/**
	 * @parameter : null
	 * @return : Returns all language objects
	 */
	public static JSONArray getLanguageObjects() {
		return objects(FileManager.getClientDirJsonPath(Client.LANGUAGE));
	}

	/**
	 * @parameter : null
	 * @return : Returns the object downloads
	 */
	public static JSONObject getDownloadFileObject() {
		// Selects the row whose "client_id" equals Settings.clientId, so each client has its own
		// download settings.
		return objectForId(FileManager.getClientDirJsonPath(Client.DOWNLOADFILES), "client_id",
				Settings.clientId);
	}

	/**
	 * @parameter : marketID, languageID
	 * @return : Returns the particular CountryChannels object
	 */
	public static JSONObject getCountryChannelsObject(int marketID, int languageID) {
		// All three criteria must hold: the current client, the market and the language. Only the
		// first matching row is used.
		Filter filter = Filter.filter(Criteria.where("client_id").is(Settings.clientId).and("market_id").is(marketID)
				.and("language_id").is(languageID));
		return objectForId(FileManager.getClientDirJsonPath(Client.COUNTRY_CHANNEL), filter);
	}

	/**
	 * @parameter : marketID
	 * @return : Returns the market CountryChannels objects
	 */
	public static JSONArray getCountryChannelsObjects(int marketID) {
		// Unlike the two-argument overload, rows are matched on market_id alone, so rows for every
		// client and language of the market are returned.
		return objectsForId(FileManager.getClientDirJsonPath(Client.COUNTRY_CHANNEL),
				"market_id", marketID);
	}

	/**
	 * @parameter : marketID, languageID
	 * @return : Returns the particular CountryChannels objects
	 */
	public static JSONArray getCountryChannelsObjects(int marketID, int languageID) {
		Filter filter = Filter.filter(Criteria.where("client_id").is(Settings.clientId).and("market_id").is(marketID)
				.and("language_id").is(languageID));
		return objectsForId(FileManager.getClientDirJsonPath(Client.COUNTRY_CHANNEL), filter);
	}

	public static JSONArray getCatalogueObjects(int marketId, int languageId) {
		// Returns the whole catalogue list of one market and language, or null if the file can't
		// be read.
		return objects(FileManager.getCatalogueDirJsonPath(marketId, languageId, Catalogue.CATALOGUE));
	}

	public static JSONObject getCatalogueObjectByid(int marketId, int languageId, int catalogueId) {
		return objectForId(FileManager.getCatalogueDirJsonPath(marketId, languageId, Catalogue.CATALOGUE), "id", catalogueId);
	}

	public static JSONObject getGalleryReplaceObject(int marketId, int languageId, int catalogueId) {
		// Gallery-replace rows are keyed by "catalogue_id", not "id".
		return objectForId(FileManager.getCatalogueDirJsonPath(marketId, languageId, Catalogue.GALLERY_REPLACE_CATALOGUE),
				"catalogue_id", catalogueId);
	}

	public static JSONObject getAddonGalleryObject(int marketId, int languageId, String galleryName) {
		// The gallery name is inserted into the filter text unchanged, as in the String overload
		// of objectForId.
		return objectForId(FileManager.getCatalogueDirJsonPath(marketId, languageId, Catalogue.ADDONGALLRY), "name", galleryName);
	}

	public static JSONObject getAddonGalleryCatalogueObject(int marketId, int languageId, int galleryId) {
		// Matches on "addongallery_id", the id returned by getAddonGalleryId.
		return objectForId(FileManager.getCatalogueDirJsonPath(marketId, languageId, Catalogue.ADDONGALLRY_CATALOGUE),
				"addongallery_id", galleryId);
	}

	public static int getCatalogueMarketId(int marketId, int languageId, int catalogueId) {
		int mId = 0;
		try {
			// This reads the catalogue row's "market_id" field. 0 is returned when the row is not
			// found.
			mId = getCatalogueObjectByid(marketId, languageId, catalogueId).getInt("market_id");
		} catch (Exception e) {
			Logger.error("error while getting getCatalogueMarketId");
		}
		return mId;
	}

	public static int getAddonGalleryId(int marketId, int languageId, String galleryName) {
		int galleryId = 0;
		try {
			// 0 when no gallery has this name or its "id" is not numeric.
			galleryId = getAddonGalleryObject(marketId, languageId, galleryName).getInt("id");
		} catch (Exception e) {
			Logger.error("error while getting galleryid");
		}
		return galleryId;
	}

	public static int newCatalogueId(int marketId, int languageId, int catalogueId) {
		int newCatalogueId = 0;
		try {
			// Returns the gallery-replace row's "current_version" for the catalogue, or 0 when
			// there is none.
			newCatalogueId = getGalleryReplaceObject(marketId, languageId, catalogueId).getInt("current_version");
		} catch (Exception e) {
			Logger.error("Error while getting newcatalogueid");
		}
		return newCatalogueId;
	}

	/**
	 * Finds the catalogue in the Catalogue model, takes its market code, and finds that market's
	 * add-on gallery. It then scans the gallery's AddonGalleryCatalogue rows for the one whose
	 * "catalogue_id" equals catId. For example, for catId 42 with rows whose catalogue_id values
	 * are "17" and "42", the second row's "title" is returned. An empty string is returned when no
	 * row matches or any step fails.
	 */
	public static String getAddonGalleryCatalogueName(int catId) {
		String catalogueName = "";
		JSONObject cellDefinition;
		try {
			JSONObject catalogueDetails = BaseModel.objectForId("eccatalogues.Catalogue", catId, "id");
			int marketID = catalogueDetails.optInt("market_id");
			// languageID is read here but not used by the lookups below.
			int languageID = catalogueDetails.optInt("language_id");
			String marketCode = getMarketCode(marketID);
			// The gallery name is the market code followed by Settings.catGalleryPrefix.
			JSONObject addonGalleryDetails = BaseModel.objectForId("eccatalogues.AddonGallery", marketCode+Settings.catGalleryPrefix, "name");
			
			//check for IOS
			if(addonGalleryDetails==null||addonGalleryDetails.length()==0){
				addonGalleryDetails= BaseModel.objectForId("eccatalogues.AddonGallery", marketCode+"-IOS", "name");
			}
			
			int galleryID = addonGalleryDetails.optInt("id");
			JSONArray addonGalleryCatDetails = BaseModel.objectsForId("ecclients.AddonGalleryCatalogue", galleryID, "addongallery_id", "id");
			if (addonGalleryCatDetails.length() != 0) {
				for (int i = 0; i < addonGalleryCatDetails.length(); i++) {
					cellDefinition = addonGalleryCatDetails.optJSONObject(i);
					// catalogue_id is read as a string and parsed; a non-numeric value throws and
					// ends the whole scan with an empty string.
					int dbCatID = Integer.parseInt(cellDefinition.getString("catalogue_id"));
					if (dbCatID == catId) {
						catalogueName = cellDefinition.getString("title");
						break;
					}
				}
			}
		} catch (Exception e) {
			Logger.error("Error while getAddonGalleryCatalogueName : " + e.toString());
		}
		return catalogueName;

	}

	public static int getAddonGalleryCataloguePosition(int catId) {
		// 1 is the default when the catalogue, gallery or row is missing, or when any step throws.
		int cataloguePosition = 1;
		JSONObject cellDefinition;
		try {
			
			int marketID = BaseModel.objectForId("eccatalogues.Catalogue", catId, "id").optInt("market_id");
			String marketCode = getMarketCode(marketID);
			// Resolves the gallery the same way as getAddonGalleryCatalogueName: first by prefix
			// name, then by the "-IOS" name.
			JSONObject addonGalleryDetails = BaseModel.objectForId("eccatalogues.AddonGallery", marketCode+Settings.catGalleryPrefix, "name");
			
			//check for IOS
			if(addonGalleryDetails==null||addonGalleryDetails.length()==0){
				addonGalleryDetails= BaseModel.objectForId("eccatalogues.AddonGallery",  marketCode+"-IOS", "name");
			}
			int galleryID = addonGalleryDetails.optInt("id");
			JSONArray addonGalleryCatDetails = BaseModel.objectsForId("ecclients.AddonGalleryCatalogue", galleryID, "addongallery_id", "id");
			if (addonGalleryCatDetails.length() != 0) {
				for (int i = 0; i < addonGalleryCatDetails.length(); i++) {
					cellDefinition = addonGalleryCatDetails.optJSONObject(i);
					int dbCatID = Integer.parseInt(cellDefinition.getString("catalogue_id"));
					if (dbCatID == catId) {
						// "position" is stored as a string and parsed; if it is not numeric, the
						// default 1 is kept.
						cataloguePosition = Integer.parseInt(cellDefinition.getString("position"));
						break;
					}
				}
			}
		} catch (Exception e) {
			Logger.error("Error while getAddonGalleryCataloguePosition : " + e.toString());
		}
		return cataloguePosition;
	}

	public static String getCurrentCatalogueMarket(int catalogueId) {
		// Empty string when the catalogue is missing; null when the catalogue exists but its
		// market can't be resolved, since getMarketCode returns null then.
		JSONObject model = JsonUtil.getCatalogueObject(catalogueId);
		String code = "";
		if (model != null) {
			try {
				int marketId = model.getInt("market_id");
				code = getMarketCode(marketId);
			} catch (Exception e) {
				Logger.error("Error while taking current catalogue tracking code " + e.toString());
			}
		}
		return code;
	}

	/**
	 * @parameter : catalogueId
	 * @return : Returns the particular catalogue object
	 */
	public static JSONObject getCatalogueObject(int catalogueId) {
		JSONObject catalogueObj = null;
		try {
			// Reads from the Catalogue database model, not from the catalogue JSON files used by
			// getCatalogueObjectByid.
			catalogueObj = BaseModel.objectForId("eccatalogues.Catalogue", catalogueId, "id");
		} catch (Exception e) {
			Logger.error("Error while getting catalogue object : ", e);
		}
		return catalogueObj;
	}

	public static String getLanguageCodeForCatalogue(int catalogueId) {
		// When the catalogue is missing, -1 is passed to getLanguageCode, which returns null
		// unless a language row with id -1 exists.
		int languageId = -1;
		try {
			JSONObject model = JsonUtil.getCatalogueObject(catalogueId);
			if (model != null) {
				languageId = model.getInt("language_id");
			}
		} catch (Exception e) {
			Logger.error("Error while taking current catalogue tracking code " + e.toString());
		}
		return JsonUtil.getLanguageCode(languageId);
	}
	
	public static int getLanguageIdForCatalogue(int catalogueId) {
		// -1 means the catalogue was not found or has no numeric "language_id".
		int languageId = -1;
		try {
			JSONObject model = JsonUtil.getCatalogueObject(catalogueId);
			if (model != null) {
				languageId = model.getInt("language_id");
			}
		} catch (Exception e) {
			Logger.error("Error while taking current catalogue tracking code " + e.toString());
		}
		return languageId;
	}
	

	/**
	 * @parameter : namespace
	 * @return : Returns the namespace versions
	 */
	public static JSONArray getDatasByNamespace(String namespace) {
		JSONArray marketQuery = null;
		try {
			// Queries the PR_QueryCache model, keyed by "id", for rows whose "namespace" equals
			// the argument; null on failure.
			JsonToDB model = new JsonToDB(DbUtil.getModelname("eccatalogues.PR_QueryCache"), "id");
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("namespace", namespace);
			marketQuery = model.getObjects(params, "namespace");
		} catch (Exception e) {
			Logger.error("Error on JSONUtil ", e);
		}
		return marketQuery;
	}

	public static String getCurrentMarketVersion(int marketID, int languageID) {
		String versionName = "";
		JSONObject marketQuery = null;
		// For market 3 and language 7 the key is "/catalogue/3/7/". It is matched against field
		// "f", and the version comes from "v"; an empty string is returned when no row exists.
		String namespace = String.format("/%s/%d/%d/", "catalogue", marketID, languageID);
		try {
			marketQuery = BaseModel.objectForId("eccatalogues.PR_QueryCache", namespace, "f");
			if (marketQuery != null)
				versionName = marketQuery.getString("v");
		} catch (Exception e) {
			Logger.error("Error on JSONUtil ", e);
		}
		return versionName;
	}

	public static String getTranslationVersion(int languageID) {
		String versionName = "";
		JSONObject marketQuery = null;
		// For language 7 the key is "/translation/7/", looked up the same way as the catalogue
		// version.
		String namespace = String.format("/%s/%d/", "translation", languageID);
		try {
			marketQuery = BaseModel.objectForId("eccatalogues.PR_QueryCache", namespace, "f");
			if (marketQuery != null)
				versionName = marketQuery.getString("v");
		} catch (Exception e) {
			Logger.error("Error on JSONUtil ", e);
		}
		return versionName;
	}
	
	public static String getClientVersion() {
		String versionName = "";
		JSONObject objMarkets = null;
		try {
			// One cache row keyed "/client/" holds the client data version; an empty string is
			// returned when it is absent.
			objMarkets = BaseModel.objectForId("eccatalogues.PR_QueryCache", "/client/", "f");
			if(objMarkets!=null) 
				versionName = objMarkets.getString("v");
		}catch(Exception e) {
			Logger.error("Error on JSONUtil ", e);
		}
		return versionName;
	}

	public static String getHotspotDataVersion(int catalogueId) {
		String versionName = "";
		JSONArray marketQuery = null;
		String namespace = String.format("%s", "hotspot");
		try {
			JsonToDB model = new JsonToDB(DbUtil.getModelname("eccatalogues.PR_QueryCache"), "id");
			Hashtable<String, Integer> params = new Hashtable<String, Integer>();
			params.put("1", 1);
			// Searches PR_QueryCache rows through getObjectsContains using "f", "hotspot" and the
			// catalogue id; the rows it matches depend on JsonToDB.
			marketQuery = model.getObjectsContains(params, "f", "hotspot", catalogueId);
			Logger.log("getHotspotDataVersion : " + marketQuery.toString());
			if (marketQuery != null) {
				if (marketQuery.length() > 0) {
					// Only the first row is used. Its "cv" and "hv" are joined with a dash, so
					// "12" and "3" give "12-3"; no rows or any failure give an empty string.
					versionName = marketQuery.getJSONObject(0).getString("cv") + "-" + marketQuery.getJSONObject(0).getString("hv");
				}
			}
		} catch (Exception e) {
			Logger.error("Error on JSONUtil ", e);
		}
		return versionName;
	}

	public static String getDashboardGalleryAssetPath(int channelId, int marketId, int languageId) {
		String absPath = "";
		// The channel row is chosen by the current client, market and language only; channelId
		// plays no part in the lookup.
		JSONObject countryChannel = JsonUtil.getCountryChannelsObject(marketId, languageId);
		Logger.log("Dashboard Gallery Path : " + countryChannel);
		if (countryChannel != null) {
			if (countryChannel.has("galleryassetpath")) {
				try {
					// Surrounding whitespace is trimmed; a missing row or field gives an empty
					// string.
					absPath = countryChannel.getString("galleryassetpath").trim();
				} catch (JSONException e) {

				}
			}
		}
		return absPath;
	}

	public static int getCellIdByPageNo(int catalogueId, String pageNo) {
		int cellId = -1;
		try {
			// Reads "cells.js" from the catalogue's hotspot directory and matches "page_no"
			// against the page number. That number is inserted into the filter text unchanged, so
			// its form must match how page_no is stored.
			cellId = JsonUtil.objectForId(FileManager.getHotspotDirPath(catalogueId) + "cells.js", "page_no", pageNo).getInt("id");
		} catch (Exception e) {
			// no matching cell: -1 is returned
		}
		return cellId;
	}

}
