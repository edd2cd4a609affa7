package com.ec.rpc.core.data;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.EditText;

import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.configuration.PackageNames;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.log.Logger;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static lookups over the BaseModel and JsonToDB models, plus an instance wrapper around one
 * catalogue's search-word SQLite file. Most lookups log errors and return a default (0, -1, "",
 * null or false) instead of throwing.
 */
public class DbUtil {

	static final String KEY_ID = "_id";
	/**
	 * Column matched by the LIKE filter in fetchAllData.
	 */
	static final String KEY_NAME = "line";

	private static final int DATABASE_VERSION = 1;
	private static String dbName;
	private Context context;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;

	public DbUtil(Context ctx, int catalogID) {
		this.context = ctx;
		ContextWrapper cWrapper = new ContextWrapper(ctx);
		// dbName is static, so the last constructed DbUtil sets it. SQLiteOpenHelper takes the
		// name once in its constructor, so the helper must be built after the path is set, as
		// here. For catalogue 12 the file is
		// <filesDir>/media/catalogues/12/data/searchWords.sqlite.
		dbName = cWrapper.getFilesDir().getAbsolutePath() + File.separator + "media" + File.separator + "catalogues" + File.separator + catalogID + File.separator + "data" + File.separator + "searchWords.sqlite";
		dbHelper = new DatabaseHelper(context);
	}
 
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, dbName, null, DATABASE_VERSION);
		}

		/**
		 * onCreate and onUpgrade create nothing, so the lines table must already exist in the
		 * file. If the file is missing, SQLiteOpenHelper creates an empty database and the query
		 * in fetchAllData has no table to read.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
		}
		
		/**
		 * updating database , if user update the application, then this method will be called
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,int newVersion) {
			
		}
	}
	
	public void open() {
		try {
			// If opening fails, the exception is logged and db keeps its previous value, null on
			// a first open. A successful open must come before fetchAllData.
			db = dbHelper.getWritableDatabase();
		} catch (Exception ex) {
			Logger.error("Error while opening search words database : ", ex);
		}
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Returns all search lines containing the given text
	 * @param searchName
	 * @return
	 */
	public Cursor fetchAllData(String searchName) {
		// The term is wrapped in % on both sides, so an empty term matches every row, and % or _
		// inside the term act as LIKE wildcards. Binding the term as an argument keeps quotes in
		// it from changing the SQL.
		return db.rawQuery("SELECT * FROM lines  where line LIKE ? ", new String[] { "%" + searchName + "%" });
	}
	
	
	
	//get the correct grid id for given catalogue
	public static int getGridID(int catalogID) {
		JSONObject gridObj ;	
		int json_gridID=0;
		try {
			gridObj = BaseModel.objectForId("eccatalogues.CatalogueGrid", catalogID, "catalogue_id");
			// getInt throws when no CatalogueGrid row exists, and the error is logged. The result
			// is then 0, the same value getGridId gives.
			json_gridID = gridObj.getInt("grid_id");
		} catch (Exception e2) {
			Logger.log("Error while taking getCatalogueGridId", e2);
		}
		
		
		return json_gridID;
	}
	
	
	/**
	 * This function used to get the replace catalogue id
	 * @param getId - ReplaceID
	 * @return
	 */
	public static int newCatalogueId(int getId){
		JSONObject model  ;
		int newCatalogid = 0;
		try {
			model = BaseModel.objectForId("eccatalogues.GalleryCatalogueReplacementDetails", getId, "catalogue_id");
			newCatalogid = model.getInt("current_version");
		}
		catch (JSONException e) {
			Logger.log("Replace Catalogue Not Available : "+e.getMessage());
			Logger.error("Error", e);
		} catch (Exception e) {
			Logger.log("Replace Catalogue Not Available : "+e.getMessage());
			Logger.error("Error", e);
		}
		return newCatalogid;
	}
	
	/**
	 * This function used to get replace Online data
	 * @param getId - ReplaceID
	 * @return
	 */
	public static String getReplaceOnlineDate(int getId){
		JSONObject model  ;
		String onlineDate = "";
		try {
			model = BaseModel.objectForId("eccatalogues.GalleryCatalogueReplacementDetails", getId, "catalogue_id");
			onlineDate = model.getString("date");
		}
		catch (JSONException e) {
			Logger.log("Replace Catalogue Not Available : "+e.getMessage());
			Logger.error("Error", e);
		} catch (Exception e) {
			Logger.log("Replace Catalogue Not Available : "+e.getMessage());
			Logger.error("Error", e);
		}
		return onlineDate;
	}
	/**
	 * This function used to get the old catalogue id from current catalogue id
	 * @param getId - currentID
	 * @return
	 */
	public static int oldCatalogueId(int getId){
		JSONObject model  ;
		// -1 means no replacement row points at this current version. newCatalogueId returns 0 for
		// its own missing case.
		int newCatalogid = -1;
		try {
			model = BaseModel.objectForId("eccatalogues.GalleryCatalogueReplacementDetails", getId, "current_version");
			if (model!=null) {
				newCatalogid = model.getInt("catalogue_id");				
			}
		} 
		catch (JSONException e) {
			Logger.log("Replace Catalogue Not Available : "+e.getMessage());
			Logger.error("Error", e);
		} catch (Exception e) {
			Logger.log("Replace Catalogue Not Available : "+e.getMessage());
			Logger.error("Error", e);
		}
		return newCatalogid;
	}
	
	/**
	 * This function used to get the block after catalogue is offline flag
	 * @param catalogID - catalogueiD
	 * @return
	 */
	public static boolean isBlockCatalogue(int catalogID){
		JSONObject model  ;
		boolean status = false;
		try {
			model = BaseModel.objectForId("eccatalogues.Catalogue", catalogID, "id");
			if (model!=null) {
				String isBlock = model.getString("block_after_offline");
				// getString renders a JSON boolean as "true" and a number as its digits, so both a
				// stored 1 and true count. Anything else, or a missing key, gives false.
				if ("1".equals(isBlock)|| "true".equals(isBlock)) {
					status = true;
				}
			}  
		} 
		catch (JSONException e) {
			Logger.error("Error", e);
		} catch (Exception e) {
			Logger.error("Error", e);
		}
		return status;
	}
	
	/**
	 * this function used to check the current catalogue version has available in client data from given catalogue Id
	 * @param catalogId
	 * @return
	 */
	public static boolean hasCatalogue(int catalogId){
		JSONObject marDefinition;
		boolean catalgueAvailable =true;
		try {
			marDefinition = BaseModel.objectForId("eccatalogues.Catalogue", catalogId, "id");
			// A missing or empty object, or any lookup error, counts as not available.
			if(marDefinition == null || marDefinition.length()==0){
				catalgueAvailable = false;
			}
		}
		catch(Exception e){
			Logger.error("Error", e);
			catalgueAvailable =false;
		}
		return catalgueAvailable;
	}
	
	
	/**
	 * Returns the online and offline date of the given catalogue
	 * @param catID
	 * @return
	 */
	public static String[] getDates(int catID) {
		JSONObject data;
		// Both entries stay null when the catalogue is missing. If only offline_date is missing,
		// index 0 is already filled when the exception is logged.
		String[] list = new String[2];
		try {
			data = BaseModel.objectForId("eccatalogues.Catalogue", catID, "id");
			if (data != null) {
				list[0] = data.getString("online_date");
				list[1] = data.getString("offline_date");
			}
		} catch (JSONException e) {
			Logger.error("Error", e);
		}catch (Exception e) {
			Logger.error("Error", e);
		}
		
		return list;
	}
	
	
	
	/**
	 * Returns the addon gallery id for the given gallery name
	 * @param catalogueCode
	 * @return
	 */
	public static int getGalleryId(String catalogueCode) {

		int id = 0;
		JSONObject model;
		try {
			model = BaseModel.objectForId("eccatalogues.AddonGallery", catalogueCode, "name");
			// optInt gives 0 when the gallery has no id, and a lookup failure also leaves 0.
			id = model.optInt("id");	
		
		
		} catch (Exception ex) {
			Logger.error("getGalleryId error : ", ex);
		}
		return id;
	}

	/**
	 * function call to get the all downloaded catalogue
	 */
	public static ArrayList<Integer>  getDownloadedCatalogueId() {
		JSONObject obj = null;
		JSONArray objCatalogue = null;
		// Null is returned if reading the DashBoard model throws before the list exists. A failure
		// inside the loop returns the ids gathered so far, without deduplication.
		ArrayList<Integer> catalogueIds = null;
		HashSet<Integer> hs = new HashSet<Integer>();
		try {
			objCatalogue = BaseModel.objects("eccatalogues.DashBoard");
			catalogueIds = new ArrayList<Integer>();
			catalogueIds.clear();
			for (int i = 0; i < objCatalogue.length(); i++) {
					obj = objCatalogue.optJSONObject(i);
					// catalogue_id must parse as an int. A non-numeric value ends the loop through
					// the catch.
					int id = Integer.parseInt(obj.optString("catalogue_id"));
					if (checkDownloaded(id)) {
						catalogueIds.add(id);
					}
			}
			// The HashSet removes duplicate ids but does not keep the order of the dashboard rows.
			hs.addAll(catalogueIds);
			catalogueIds.clear();
			catalogueIds.addAll(hs);
			return catalogueIds;
		} catch (Exception e) {
			 Logger.error("Error", e);
		}
		return catalogueIds;
	}
	
	/**
	 * function call to get the all downloaded catalogue
	 */
	public static ArrayList<Integer>  getDownloadedCatalogueId(int marketId,int languageId) {
		HashSet<Integer> hs = new HashSet<Integer>();
		ArrayList<Integer> catalogueIds = new ArrayList<Integer>();
		try {
			JsonToDB model = new JsonToDB(getModelname("eccatalogues.DashBoard"), "catalogue_id");
			Hashtable<String, Integer> hashTable = new Hashtable<String, Integer>();
			hashTable.put("market_id", marketId);
			hashTable.put("language_id", languageId);
			JSONArray objCatalogue = model.getObjects(hashTable,"is_main" +" "+"desc");				

			for (int i = 0; i < objCatalogue.length(); i++) {
				int id = objCatalogue.getJSONObject(i).getInt("catalogue_id");	
				if (checkDownloaded(id)) {
					 catalogueIds.add(id);
				}
			}
			// Duplicates are dropped here, and the "is_main desc" order from the query is not kept
			// after the HashSet pass.
			hs.addAll(catalogueIds);
			catalogueIds.clear();
			catalogueIds.addAll(hs);
			return catalogueIds;

		} catch (JSONException e) {
			Logger.error("Error while getting downloded details");
		}
		return catalogueIds;
	}
	
	
	/**
	 * function call to get the all Dashboard catalogue
	 */
	public static ArrayList<Integer>  getDashboardCatalogueId(int marketId,int languageId) {
		HashSet<Integer> hs = new HashSet<Integer>();
		ArrayList<Integer> catalogueIds = new ArrayList<Integer>();
		try {
			JsonToDB model = new JsonToDB(getModelname("eccatalogues.DashBoard"), "catalogue_id");
			Hashtable<String, Integer> hashTable = new Hashtable<String, Integer>();
			hashTable.put("market_id", marketId);
			hashTable.put("language_id", languageId);
			JSONArray objCatalogue = model.getObjects(hashTable,"is_main" +" "+"desc");				
			
			for (int i = 0; i < objCatalogue.length(); i++) {
				int id = objCatalogue.getJSONObject(i).getInt("catalogue_id");	
					catalogueIds.add(id);
			}
			// Same deduplication as above; the query order is lost, and every dashboard id is kept
			// whether downloaded or not.
			hs.addAll(catalogueIds);
			catalogueIds.clear();
			catalogueIds.addAll(hs);
			return catalogueIds;
		} catch (JSONException e) {
			Logger.error("Error while getting downloded details");
		}
		return catalogueIds;
	}

	/**
	 * This method return the query cache version value from database
	 * @param namespaceName - value the f field of the cache entry has to match
	 * @param f - name of the field to compare with namespaceName
	 * @return the version of the last matching cache entry
	 * Return the value type of String
	 * Return empty value on error
	 */
	public static String getCurrentVersion(String namespaceName,String f) {
		JSONArray mPR_QueryCacheObject;
		String versionName = "";
		try {
			mPR_QueryCacheObject = BaseModel.objects("eccatalogues.PR_QueryCache");
			for (int i = 0; i < mPR_QueryCacheObject.length(); i++) {
				JSONObject dataPR_QueryCache = mPR_QueryCacheObject.optJSONObject(i);
				// Every match overwrites versionName, so the last match in model order wins. The f
				// value is compared with equals, so a non-string value never matches
				// namespaceName.
				if (dataPR_QueryCache.has("v") && dataPR_QueryCache.has(f)) {
							if(dataPR_QueryCache.get(f).equals(namespaceName)){
							 versionName = dataPR_QueryCache.getString("v");
					}
				}
			}
		} 
		catch (Exception e) {
			 Logger.error("Error", e);	
		}
		return versionName;
	}
	
	/**
	 * Return the current version from the query cache database
	 * @return
	 */
	public static String getCurrentVersion() {
		JSONArray getRelatedModelQuery;
		String versionName = "";
		try {
			getRelatedModelQuery = BaseModel.objects("eccatalogues.PR_QueryCache");
			for (int i = 0; i < getRelatedModelQuery.length(); i++) {
				JSONObject dataRelatedModelQuery = getRelatedModelQuery.optJSONObject(i);
				if (dataRelatedModelQuery.has("v")) {
					versionName =  dataRelatedModelQuery.getString("v");
					// The first v containing a dot ends the search. If none has a dot, the last v
					// seen is returned.
					if(versionName.contains(".")){
						break;
					}
				}
			}
		} 
		catch(Exception e) {
			 Logger.error("Error", e);	
		}
		return versionName;
	}
	
	/**
	 * Description: used to  getMarketId based on Catalogue Id
	 * @param catalogId
	 * @return marketiD of given catalogue
	 */
	 public static int getMarketId(int catalogId){
		 int j_marketId=0;
			 JSONObject catObj = DbUtil.getCatalogueObject(catalogId);
		 try 
		 {
			 if(catObj!=null)
			j_marketId= catObj.optInt("market_id");
			
		 } catch (Exception e) {
			 Logger.error("getMarketId error : ", e);
		 }
		 return j_marketId;
	 }
	 
	 
	 
	 
	 public static int getLanguageId(int catalogId){
		 int j_language=0;
			 JSONObject catObj = DbUtil.getCatalogueObject(catalogId);
		 try 
		 {
			 if(catObj!=null)
			j_language= catObj.optInt("language_id");
			
		 } catch (Exception e) {
			 Logger.error("getMarketId error : ", e);
		 }
		
			return j_language;
	 }
	 
	 public static String getMarketCode(int marketId) {
			// Null is returned when the market is missing, while most other code lookups here
			// return "".
			String mCode = null;
			JSONObject model;
			try {
				model = BaseModel.objectForId("ecclients.Market", marketId, "id");
				if(model != null)
				mCode = model.getString("market_code");
			} catch (Exception e) {
				Logger.error("Error while getting MarketCode : ", e);
			}
			return mCode;
		}
	 
	 /**
	  * Description: get the Catalogue Name based on CatalogueiD
	  * @param catID
	  * @return
	  */	 
	 public static String getAddonGalleryCatalogueName(int catID) {
			JSONObject mCatalogueDetails = null;
			JSONObject mAddonGalleryDetails = null;
			JSONArray addonGalleryCatObjects = null;

			int mGallaryId = 0;

			int dbCataloueID = 0;

			String mCataloueName = "";
			try {
				mCatalogueDetails = BaseModel.objectForId("eccatalogues.Catalogue", catID, "id");
				int mMarketId = mCatalogueDetails.optInt("market_id");
				mCatalogueDetails.optInt("language_id");

				JSONObject mtempMarketDetails = BaseModel.objectForId("eccatalogues.Market", mMarketId, "id");
				String mMarketCode = mtempMarketDetails.optString("market_code").toUpperCase();
				// The gallery name is the upper-cased market code followed by
				// Settings.catGalleryPrefix. For example, code "de" becomes "DE" plus the prefix.
				String marketLangCode = mMarketCode + Settings.catGalleryPrefix;
				mAddonGalleryDetails = BaseModel.objectForId("eccatalogues.AddonGallery", marketLangCode,"name");
				if (mAddonGalleryDetails != null) {
					mGallaryId = mAddonGalleryDetails.optInt("id");
					addonGalleryCatObjects = BaseModel.objectsForId("ecclients.AddonGalleryCatalogue", mGallaryId, "addongallery_id", "id");
					if (addonGalleryCatObjects.length() != 0) {
						for (int i = 0; i < addonGalleryCatObjects.length(); i++) {
							JSONObject jObjGallaryCell = addonGalleryCatObjects.optJSONObject(i);
							// Ids are compared as ints after parsing the stored string. The first
							// row whose catalogue_id equals catID supplies the title; otherwise ""
							// is returned.
							dbCataloueID = Integer.parseInt(jObjGallaryCell.getString("catalogue_id"));
							if (dbCataloueID == catID) {
								mCataloueName = jObjGallaryCell.getString("title");
								break;
							}
						}
					}
				}
			} catch (Exception e) {
				Logger.error("Error while getAddonGalleryCatalogueName : " + e.toString());
			}
			return mCataloueName;
		} 
	 
	 
	
	
	/**
	 * check the catalouge is downloaded or not through DB Record
	 * @param id
	 * @return
	 */
	public static boolean checkDownloaded(int id) {
		JSONObject data;
		boolean dwnStatus =false;
		try {
			data = BaseModel.objectForId("eccatalogues.mydownloads", id,"catalogue_id");
				// Any non-empty mydownloads row counts as downloaded, and its progress value is
				// not checked. A row written by updateDownloadProgress with progress 0 therefore
				// also counts.
				if (data != null&& data.length() > 0) {
					return true;
				}
		} catch (Exception ee) {
			Logger.error("Error While reading download progress :", ee);
		}
		return dwnStatus;
	}
	
	public static String getCountryCode(int catalogueId) {
		JSONObject model = getCatalogueObject(catalogueId);
		String countryCode = "";

		try {
			if (model != null) {
				int countryId = model.getInt("country_id");
				model = BaseModel.objectForId("ecclients.Country", countryId, "id");
				countryCode = model.getString("code");
			}
		} catch (Exception e) {
			Logger.error("Error while taking current catalogue tracking code " + e.toString());
		}
		return countryCode;
	}
	
	public static String getCurrentCatalogueMarket(int catalogId) {
		JSONObject model = getCatalogueObject(catalogId);
		String mCode = "";
		try {
			if (model != null) {
				int mId = model.getInt("market_id");
				model = BaseModel.objectForId("ecclients.Market", mId, "id");
				mCode = model.getString("market_code");

			}
		} catch (Exception e) {
			Logger.error("Error while taking current catalogue tracking code " + e.toString());
		}
		return mCode;
	}
	
	/**
	 * Return the catalogueObject from given catalogueId
	 * @param catalogId CatalogueId
	 * Return Catalogue Object details 
	 */
	public static JSONObject getCatalogueObject(int catalogId){
		JSONObject catalogdata = null;
		try{
			catalogdata = BaseModel.objectForId("eccatalogues.Catalogue", catalogId, "id");
		}
		catch(Exception e){
			Logger.error("Error while getting catalogue object : ",e);
		}
		return catalogdata;
	}
	
	/**
	 * Description: to get online date based on CatalogueId
	 * @param catalogID
	 * @return
	 */
	public static String getCatalogueOnlineDate(int catalogID){
		String mOnlineDate = "";

		try 
		{
			JSONObject mCatalogueObj = DbUtil.getCatalogueObject(catalogID);
			if(mCatalogueObj != null)
			mOnlineDate =  mCatalogueObj.getString("online_date");
		}
		catch (Exception ee) 
		{
			Logger.error("Error while getting catalogue online date : ", ee);
		}
		return mOnlineDate;	
	}
	
	/**
	 * Description: to get online and offline date based on CatalogueId
	 * @param catalogID
	 * @return
	 */
	public static String[] getCatalogueOnlineOfflineDate(int catalogID){
		String[] mDates = new String[2];

		try 
		{
			JSONObject mCatalogueObj = DbUtil.getCatalogueObject(catalogID);
			if(mCatalogueObj != null) {
			mDates[0] =  mCatalogueObj.getString("online_date");
			mDates[1] =  mCatalogueObj.getString("offline_date");
			}
		}
		catch (Exception ee) 
		{
			Logger.error("Error while getting catalogue online date : ", ee);
		}
		return mDates;	
	}
	
	/**
	 * Returns the data version of the given catalogue
	 * @param catalogID
	 * @return
	 */
	public static String getCatalogueDataVersion(int catalogID){
		String dataVersion = "";
		try {
			JSONObject mCatalogueObj = DbUtil.getCatalogueObject(catalogID);
			if(mCatalogueObj != null)
				dataVersion = mCatalogueObj.getString("dataversion");
		} catch (Exception ee1) {
			Logger.error("Error while getting catalogue data version :", ee1);
		}
		return dataVersion;
	}
	
	
	public static String getLanguageCodeForCatalogue(int catId) {
		// When the catalogue or its language_id is missing, -1 is passed on to getLanguageCode,
		// which then looks up id -1.
		int languageId = -1;
			try {
				JSONObject obj = getCatalogueObject(catId);
				if (obj != null)
					languageId = obj.getInt("language_id");
			} catch (Exception e) {
				Logger.error("Error while taking current catalogue tracking code " + e.toString());
			}

		return getLanguageCode(languageId);
	}

	public static String getLanguageCode(int languageId) {
		String language = "";
		JSONObject model;
		try {
			model = BaseModel.objectForId("ecclients.Language", languageId, "id");
			if (model != null) {
				language = model.optString("code");
			}
		} catch (Exception e) {
			Logger.error("Error while  getting LanguageCode : ", e);
		}
		return language;
	}
	
	/**
	 * this function used to get the current catalogue AddonTracking OmnitureTrackingCode
	 * @return omntiure tracking code 
	 */
	public static String getOmnitureTrackingCode(int catalogueId){
		JSONObject model = getCatalogueObject(catalogueId);
		// This value is returned when the catalogue is missing or has no omniture_tracking_code.
		String omntiureCode = "sample_catalogue_2015";
		try {
			if (model !=null) {
				omntiureCode = model.getString("omniture_tracking_code");
			}
		} catch (JSONException e) {
			Logger.error("Error while taking current catalogue tracking code " + e.toString());
		}
		return omntiureCode;
	}
	
	public static String getModelname(String namespace) {
		// "eccatalogues.DashBoard" gives "DashBoard". Only the second segment is returned, so
		// "a.b.c" gives "b". A name without a dot throws ArrayIndexOutOfBoundsException.
		return namespace.split("\\.")[1];
	}	
	
	/**
	 * Deletes the cached data of the namespace when its query cache entry is older than the hotspot TTL
	 * @param namespaceName
	 * @param catalogId
	 */
	public static void deleteQueryCache(String namespaceName,int catalogId) {
		String model;
		try{
			model = getModelname(namespaceName);
		Date today = Calendar.getInstance().getTime();
		JSONArray data = BaseModel.objects("eccatalogues.PR_QueryCache");
		for (int i = 0; i < data.length(); i++) {
			JSONObject jObj = data.optJSONObject(i);
			String nmspace = jObj.optString("namespace");
			String updatedOn = jObj.optString("updatedOn");
			// An updatedOn that is neither yyyy-MM-dd HH:mm:ss nor readable by Date.parse,
			// including an empty one, throws and ends the whole loop through the outer catch.
			long diff = today.getTime() - parseUpdatedOn(updatedOn); // 1 day = 24 hr * 60 min * 60 sec * 1000 ms
			// Integer division rounds down. For example, 36 hours is 129,600,000 ms, which gives 1
			// day, so with hotspotTTL at 2 the entry is kept.
			long diffInDays = diff / (24 * 60 * 60 * 1000);
			// Both the namespace's cached data and the PR_QueryCache rows are deleted, for this
			// catalogue only and only once the entry reaches the TTL.
			if (nmspace.equals(namespaceName) && diffInDays >= Settings.hotspotTTL) {
				JsonToDB deleteTable = new JsonToDB(model,namespaceName);
				deleteTable.delete(namespaceName,catalogId);
				deleteTable.delete("PR_QueryCache",catalogId);
			}
		}
		} catch (Exception e) {
			Logger.error(" delete_queryCache error :" + e.toString());
			Logger.error("Error", e);
		}
	}

	private static long parseUpdatedOn(String updatedOn) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(updatedOn).getTime();
		} catch (java.text.ParseException e) {
			return Date.parse(updatedOn);
		}
	}

	public static void fnSaveProduct(String pnotes, int catalogId, int cellId, Context cxt,String hotspotId, String simagePath, String titleValue,String articleNumber) {

		try {
			JSONObject fnSnObject = new JSONObject();
			JsonToDB saveBookmark = (new JsonToDB("Product", "cell_id"));

			fnSnObject.put("catalogue_id", catalogId);
			fnSnObject.put("cell_id", cellId);
			fnSnObject.put("hotspot_id", hotspotId);
			fnSnObject.put("image_path", simagePath);
			fnSnObject.put("modified", (new Date()).toString());
			// A null pnotes throws here, before save. In that case nothing is stored and the outer
			// catch logs the error and ends the call.
			fnSnObject.put("notes", pnotes.toString());
			fnSnObject.put("title", titleValue);
			fnSnObject.put("articlenumber", articleNumber);
			
			// The product row is saved before any image work, so a failed image download leaves
			// the row in place.
			saveBookmark.save(fnSnObject, true);
			
			// Save the product Images in file
			
			// First Create Directory ProductImage inside of MediaPart(Filespath) and Catalog 
			
            String productPath ;
			productPath = new StringBuilder().append(Settings.internalStorageFilesPath).append("/")
					.append("media").append("/").append("catalogues").append("/").append(catalogId).append("/ProductImage").toString();
			
			Logger.log("Product Path is==>>"+ productPath);
			File productFolder = new File(productPath);
			// The folder is created before the image file, because createNewFile needs the parent
			// directory to exist.
			if (!productFolder.exists()) {
				productFolder.mkdirs();
			}
         
			// The image file is named after the product id of the hotspot
			try
				 {
				// hotspotId must be a JSON object string holding PRODUCT_ID. The image is stored
				// as <PRODUCT_ID>.jpg under ProductImage, for example
				// .../catalogues/12/ProductImage/P1.jpg.
				JSONObject hotspotObj = new JSONObject(hotspotId);
			    Logger.log("Inside After create Directory is present==>>"+simagePath+"==="+productPath +"/"+hotspotObj.getString("PRODUCT_ID").toString()+".jpg");
			    File imgFilePath = new File(productPath + "/"+ hotspotObj.getString("PRODUCT_ID") + ".jpg");
			    if (! imgFilePath.exists()){
			    		 imgFilePath.createNewFile();
			     }
			   //  Now save the Image in the folder	
			    FileManager.downloadAndSaveImages(simagePath, imgFilePath.getAbsolutePath());
			
				 }catch(Exception e)
				 {
				 Logger.log("Error while Save " + e.toString());
				 }
				
				}
				 catch (Exception ee) {
				 Logger.error("Error in Product DB : ", ee);
				 }
		
	}
	

	public static void fnSave(EditText notes, int catalogId, int cellId, Context context, String hotspotId, String imagePath, String title,int pos,int srollPos) {
		try {
			JSONObject fnSnObject = new JSONObject();
			JsonToDB saveBookmark = new JsonToDB("Bookmark", "cell_id");

			fnSnObject.put("catalogue_id", catalogId);
			fnSnObject.put("cell_id", cellId);
			fnSnObject.put("hotspot_id", hotspotId);
			fnSnObject.put("image_path", imagePath);
			fnSnObject.put("notes", notes.getText().toString());
			fnSnObject.put("title", title);

			saveBookmark.save(fnSnObject, true);

		}
		catch (Exception ee) {
			 Logger.error("Error in Bookmark DB"+ee);
		}
	}

	public static void fnShow(Context context, int catalogId) {
		try {
			int notesBookMarkCatId = 0;	
			JSONArray objBookMark=BaseModel.objects("eccatalogues.Bookmark");
			
			ArrayList<String> notesBookMarksList = new ArrayList<String>();
			ArrayList<Integer> notesBookMarksCellId = new ArrayList<Integer>();
			ArrayList<Integer> notesBookMarksbkmId = new ArrayList<Integer>();
			ArrayList<Integer> notesBookMarksHotspotId = new ArrayList<Integer>();
			ArrayList<Integer> notesBookMarksCatalogeId = new ArrayList<Integer>();
			ArrayList<Object> notesBookMarksImagePath = new ArrayList<Object>();
			ArrayList<Object> notesBookMarksHotspotTitle = new ArrayList<Object>();

			
			
			for (int i = 0; i < objBookMark.length(); i++) {
				JSONObject objBK=objBookMark.optJSONObject(i);
				
				notesBookMarkCatId=Integer.parseInt(objBK.optString("catalogue_id"));
				if (notesBookMarkCatId==catalogId) {
					notesBookMarksCatalogeId.add(objBK.optInt("catalogue_id"));
					notesBookMarksbkmId.add(objBK.optInt("bkmId"));
					notesBookMarksList.add(objBK.optString("notes"));
					notesBookMarksCellId.add(objBK.optInt("cell_id"));
					notesBookMarksHotspotId.add(objBK.optInt("hotspot_id"));
					notesBookMarksImagePath.add(objBK.opt("image_path"));
					notesBookMarksHotspotTitle.add(objBK.opt("title"));
				}
			}
			
			} catch (Exception ee) {
			 Logger.error("show bookmark error : " + ee.toString());
		}
	}
	
	/**
	 * this method used to save current HTML data version on database
	 * @param dataVersion
	 */
	public static void setHTMLDataVersion(String dataVersion) {
		// An empty version is replaced by Settings.version before saving.
		if ("".equals(dataVersion)) {
			dataVersion = Settings.version;
		}
		try {
			JsonToDB queryCacheModel = new JsonToDB(
					"PR_QueryCache", "id");
			JSONObject object = new JSONObject();
			object.put("namespace", "HTML");
			object.put("result_ids", dataVersion);
			object.put("updatedOn", "");
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			object.put("updatedOn", sdf.format(new Date()));
			queryCacheModel.save(object, true);
		} catch (JSONException e) {
			Logger.sqlTrace("Error while saving HTML data version : ", e);
		}
	}
	
	/**
	 * This method used to get loaded data version from data base
	 * @return
	 */
	public static int getHTMLDataVersion() {
		JSONArray verObj;
		String dataVer = "v=0.0";
		
		try {
			JsonToDB queryCacheModel = new JsonToDB(getModelname("eccatalogues.PR_QueryCache"), "id");
			Hashtable<String, Object> hashTable = new Hashtable<String, Object>();
			hashTable.put("namespace","HTML");
			verObj = queryCacheModel.getObjects(hashTable, "namespace");
			// No HTML row at all returns 0 before any parsing.
			if (verObj == null || verObj.length()==0) {
				return 0;
			}
			// Only the last matching row's result_ids is kept.
			for (int i=0;i<verObj.length();i++) {				
				dataVer = verObj.getJSONObject(i).getString("result_ids");
			}
		} catch (JSONException e) {
			Logger.error("Error", e);
		}
		// Expects result_ids of the form "v=<digits>", optionally followed by "." or "@". So
		// "v=12.3" gives 12, "v=7@x" gives 7, and the default "v=0.0" gives 0. This parse runs
		// outside the try, so a value without "=" or with a non-numeric leading part throws to the
		// caller.
		return Integer.parseInt(dataVer.split("=")[1].split("[@.]")[0]);
	}	
	
	/**
	 * this method used to save current translation data version into database 
	 * @param dataVersion
	 */
	public static void setTranslationDataVersion(String dataVersion) {
		// An empty version is replaced by Settings.version before saving.
		if ("".equals(dataVersion)) {
			dataVersion = Settings.version;
		}
		try {
			JsonToDB queryCacheModel = new JsonToDB(
					"PR_QueryCache", "id");
			JSONObject object = new JSONObject();
			object.put("namespace", "Translation");
			object.put("result_ids", dataVersion);
			object.put("updatedOn", "");
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			object.put("updatedOn", sdf.format(new Date()));
			queryCacheModel.save(object, true);
		} catch (JSONException e) {
			Logger.sqlTrace("Error while saving HTML data version : ", e);
		}
	}
	/**
	 * This method used to get loaded data version from data base
	 * @return
	 */
	public static String getTranslationDataVersion() {
		JSONArray verObj;
		String dataVer = "v=0.0";
		try {
			JsonToDB queryCacheModel = new JsonToDB(getModelname("eccatalogues.PR_QueryCache"), "id");
			Hashtable<String, Object> hashTable = new Hashtable<String, Object>();
			hashTable.put("namespace","Translation");
			verObj = queryCacheModel.getObjects(hashTable, "namespace");
			if (verObj == null || verObj.length()==0) {
				// "v=0.0" comes back when no Translation row exists. Otherwise the last row's
				// result_ids is returned unparsed.
				return dataVer;
			}
			for (int i=0;i<verObj.length();i++) {				
				dataVer = verObj.getJSONObject(i).getString("result_ids");
			}
		} catch (JSONException e) {
			Logger.error("Error", e);
		}
		return dataVer;
	}	
	/**
	 * this method used to save current catalogue hotspot data version on database
	 * @param dataVersion
	 */
	public static void setHotspotDataVersion(String dataVersion) {
		// An empty version is replaced by Settings.catalogueVersion, not Settings.version.
		if ("".equals(dataVersion)) {
			dataVersion = Settings.catalogueVersion;
		}
		try {
			JsonToDB queryCacheModel = new JsonToDB(
					"PR_QueryCache", "id");
			JSONObject object = new JSONObject();
			object.put("namespace", "AddonHotspot");
			object.put("result_ids", dataVersion);
			object.put("updatedOn", "");
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			object.put("updatedOn", sdf.format(new Date()));
			queryCacheModel.save(object, true);
		} catch (JSONException e) {
			Logger.sqlTrace("Error while saving HTML data version : ", e);
		}
	}
	
	/**
	 * This method used to get loaded data version from data base
	 * @return
	 */
	public static String getHotspotDataVersion(int catalogID) {
		JSONArray verObj;
		String dataVer = "v=0.0";
		
		try {
			JsonToDB queryCacheModel = new JsonToDB(getModelname("eccatalogues.PR_QueryCache"),"id");
			Hashtable<String,Object> hashTable = new Hashtable<String,Object>();
			hashTable.put("namespace", "eccatalogues.AddonHotspot");
			// The filter is "grid_id=" plus the grid id, so grid 42 gives "grid_id=42". A
			// catalogue without a grid gives "grid_id=0".
			hashTable.put("f", "grid_id"+"="+getGridId(catalogID));
			verObj = queryCacheModel.getObjects(hashTable, "namespace");

			if (verObj == null || verObj.length()==0) {
				return dataVer;
			}
			// When several rows match, the last row's v wins. "v=0.0" is returned when none match.
			for (int i=0;i<verObj.length();i++) {				
				dataVer = verObj.getJSONObject(i).getString("v");
			}
		} catch (JSONException e) {
			Logger.error("Error", e);
		}
		return dataVer;
	}	
	
	
	

	/**
	 * this function used to update the download progress information for perticulat catalogueid 
	 * @param catalogID 
	 * @param count  current download %
	 */
	public static void updateDownloadProgress(int catalogID, int count) {
		JSONObject cnt_downloads;
		try {
			Logger.log("Download task UpdateDownload " + catalogID +" "+count );
			cnt_downloads = new JSONObject();
			JsonToDB downloads = new JsonToDB("mydownloads","catalogue_id");
			cnt_downloads.put("catalogue_id", catalogID);
			cnt_downloads.put("catalogue_size", "");
			cnt_downloads.put("progress", count);
			downloads.save(cnt_downloads);
		} catch (Exception e) {
			Logger.error("Error while updating download progress : ", e);
		}
	}
	
	
	/**
	 * this method is used to get the cell source path from given cellid
	 * @param cellId
	 * @return source path
	 */
	public static String getCellSourceUrl(int cellId) {
		JSONObject data;
		String sourcePath = "";
		try {
			data = BaseModel.objectForId("eccatalogues.CellSource", cellId, "cell_id");
			if (data != null) {
				sourcePath = data.getString("url");
			}
		} catch (Exception e) {
			Logger.error("Error while getting Cell Source Url : ", e);
		}
		return sourcePath;
	}
	/**
	 * This function used to get the cellarry from catalogue id
	 * @param catalogID
	 * @return
	 */
	public static JSONArray getCellArray(int catalogID) {
		JSONArray data = null;
		try {
			int grid_id = getGridId(catalogID);
			data = BaseModel.objectsForId("eccatalogues.Cell", grid_id, "grid_id", "id");
		}
		catch(Exception e) {
			Logger.error("Error while getting cellids from model", e);
		}
		return data;
	}

	/**
	 * This function used to get the gridid from catalogue id
	 * @param catalogID
	 * @return
	 */
	public static int getGridId(int catalogID) {
		JSONObject data;
		int gridId = 0;
		try {
			data = BaseModel.objectForId("eccatalogues.CatalogueGrid", catalogID, "catalogue_id");
			if (data != null) {
				gridId = data.getInt("grid_id");
			}
		}
		catch(Exception e) {
			Logger.error("Error while fetching gridId from model",e);
		}
		return gridId;
	}
	
	
	/** this method is used to save the where the catalogue has stored And store path of particular catalogue 
	 * @param catalogueID
	 * @param contentType
	 * @param imagePath
	 * @param isExternal
	 */
	public static void setStoragePath(int catalogueID,int contentType, String imagePath, boolean isExternal) {
		try {
			JSONObject model = new JSONObject();
			JsonToDB mediaTable = new JsonToDB("storagemapping","key");
			// The key is stored as the catalogue id in string form. getStorageMapping looks it up
			// with catalogID+"", so both sides must stay strings.
			model.put("key", catalogueID+"");
			model.put("content_type", contentType);
			model.put("storage_path", imagePath);
			model.put("is_external", isExternal);
			mediaTable.save(model);
		} catch (Exception e1) {
		}
	}
	public static JSONObject getStorageMapping(int catalogID) {
		JSONObject data = null;
		try {
			data = BaseModel.objectForId("eccatalogues.storagemapping",catalogID+"", "key");
		} catch (Exception e) {
			Logger.error("Error while getting Storage Path of Catalogue :",e);
		}
		return data;
	}
	/**
	 * To get the store path of the catalogue 
	 * @param catalogID
	 * @return
	 */
	public static String getStoragePath(int catalogID) {
		JSONObject data;
		String imagePath = "";
		try {
			data = getStorageMapping(catalogID);
			if (data != null) {
				imagePath = data.optString("storage_path");
			}
		} catch (Exception e1) {
			Logger.error("Error while getting Storage Path of Catalogue :",e1);
		}
		return imagePath;
	}
	/**
	 * To get where the  catalogue has stored.. stored in external  or not
	 * @param catalogID
	 * @return
	 */
	public static boolean isStoredInExternal(int catalogID) {
		JSONObject data;
		boolean isExternal = false;
		try {
			data = getStorageMapping(catalogID);
			if (data != null) {
				String isExt = data.getString("is_external");
				// getString renders a stored boolean as "true", so either true or 1 counts as
				// external.
				if("1".equals(isExt) || "true".equals(isExt)){
					isExternal = true;
				 }
			}
		} catch (Exception e1) {
			Logger.error("Error while getting Storage Path of Catalogue :",e1);
		}
		return isExternal;
	}
	
	/**
	 * To get the store bookmarked details of the catalogue for page bookmarks
	 * @param catalougeId
	 * @return
	 */
	public static JSONArray getBookmarkedDatas(int catalougeId) {
		JSONArray data = null;
		try {
			data = BaseModel.objectsForId("eccatalogues.Bookmark", catalougeId, "catalogue_id", "bkmId" );			
		} catch (Exception e1) {
			Logger.error("Error While getting Bokmarked Data");
		}
		return data;
	}
	
	/**
	 * To get the store bookmarked details of the catalogue for product bookmarks
	 * @param catalougeId
	 * @return
	 */
	public static JSONArray getProductBookmarkedDatas(int catalougeId) {
		JSONArray data = null;
		try {
			data = BaseModel.objectsForId("eccatalogues.Product", catalougeId, "catalogue_id", "ProId" );			
		} catch (Exception e1) {
		}
		return data;
	} 

	
	/**
	 * To get the stored page bookmarks of all catalogues
	 * @return
	 */
	public static JSONArray getBookmarkedDatas() {
		JSONArray data = null;
		try {
			data = BaseModel.objects("eccatalogues.Bookmark");			
		} catch (Exception e1) {
			Logger.error("Error While getting Bokmarked Data");
		}
		return data;
	}
	
	/**
	 * To get the stored product bookmarks of all catalogues
	 * @return
	 */
	public static JSONArray getProductBookmarkedDatas() {
		JSONArray data = null;
		try {
			data = BaseModel.objects("eccatalogues.Product");			
		} catch (Exception e1) {
		}
		return data;
	}
	
	/**
	 * Always returns null
	 * @return
	 */
	public static JSONArray getPageBookmarkSingleData() {
		return null;
	}
	
	
	/**
	 * This method representing the path of downloads Folder
	 * @return
	 */
	public static String getDownloadsFilesPath() {
		JSONObject dashboardObj;
		String url = null;
		try {
			// The row is looked up by Settings.clientId. Null is returned when the row is missing
			// or the lookup fails.
			dashboardObj = BaseModel.objectForId("eccatalogues.Downloadfiles", Settings.clientId, "client_id");
			url = dashboardObj.optString("filepath");
		} catch (Exception e) {
			Logger.error("getLanguageNameForId error : ", e);
		}
		return url;
	}
	
	/**
	 * Get the Like Status Based on CellId/product Id from FacebookLike Table
	 * @param cellID
	 * @param pID
	 * @return
	 */
	public static boolean isLiked(int cellID,String pID) {
		boolean getpid = false;
		JsonToDB model;
		try {
			model = new JsonToDB(getModelname("eccatalogues.FacebookLike"),"");
			Hashtable<String, String> hashTable = new Hashtable<String, String>();
			// cell_id goes in as a string because this filter table is typed String.
			hashTable.put("cell_id", String.valueOf(cellID));
			hashTable.put("product_id", pID);
			
			// Any row for this cell and product counts as liked. The status column written by
			// saveFacebookLike is not checked.
			JSONArray object = model.getObjects(hashTable);
			 if (object.length()>0) {
			getpid = true;	
			 }
			Logger.log("facebook data:"+object);
		} catch (Exception e) {
			Logger.error("Error While getting Bokmarked Data");
		}
		return getpid;
	}
	
	
	
	/**
	 * this function used to save the like status into like status table
	 * @param catalogId
	 * @param cellId
	 * @param pID
	 * @param likeStatus
	 */
	public static void saveFacebookLike(int catalogId, int cellId, String pID,String likeStatus) {
		JsonToDB model;
		try {
			JSONObject facbookObj = new JSONObject();
			model = new JsonToDB("FacebookLike","");
			facbookObj.put("catalogue_id", catalogId);
			facbookObj.put("cell_id", cellId);
			facbookObj.put("product_id", pID);
			facbookObj.put("status", likeStatus);
			model.save(facbookObj, true);
			
		}
		catch (Exception e) {
			Logger.error("Error while save FacebookLike");
		}
	}
	
	/**
	 * This method is used to get toc settings from DB
	 * @param catalogueId
	 * @return
	 */
	public static JSONObject getTOCAddonSettings(int catalogueId){
		JSONObject catalogdata = null;
		try{
			catalogdata = BaseModel.objectForId("eccatalogues.AddonSettingsTableOfContent", catalogueId, "catalogue_id");
		}
		catch(Exception e){
			Logger.error("Error while getting catalogue object : ",e);
		}
		return catalogdata;
	}
	
	/**
	 * This method is used to get Share settings from DB
	 * @param catalogueId
	 * @return
	 */
	public static JSONObject getShareAddonSettings(int catalogueId){
		JSONObject catalogdata = null;
		try{
			catalogdata = BaseModel.objectForId("eccatalogues.AddonSettingsSharing", catalogueId, "catalogue_id");
		}
		catch(Exception e){
			Logger.error("Error while getting catalogue object : ",e);
		}
		return catalogdata;
	}
	
	/**
	 * This method is used to get Search settings from DB
	 * @param catalogueId
	 * @return
	 */
	public static JSONObject getSearchAddonSettings(int catalogueId){
		JSONObject catalogdata = null;
		try{
			catalogdata = BaseModel.objectForId("eccatalogues.AddonSettingsSearch", catalogueId, "catalogue_id");
		}
		catch(Exception e){
			Logger.error("Error while getting catalogue object : ",e);
		}
		return catalogdata;
	}
	
	/**
	 * This method is used to get Bookmark settings from DB 
	 * @param catalogueId
	 * @return
	 */
	public static JSONObject getBookmarkAddonSettings(int catalogueId){
		JSONObject catalogdata = null;
		try{
			catalogdata = BaseModel.objectForId("eccatalogues.AddonSettingsBookmark", catalogueId, "catalogue_id");
		}
		catch(Exception e){
			Logger.error("Error while getting catalogue object : ",e);
		}
		return catalogdata;
	}
	
	
	
	/**
	 * This method is used to check toc is enabled in addon or not
	 * @param catalogueId
	 * @return
	 */
	public static boolean isTOCEnabledInAddon(int catalogueId){
		JSONObject catObj = getTOCAddonSettings(catalogueId);
		boolean status = false;
		try {
			if (catObj != null) {
				// The lower-cased value is compared with "true", so "TRUE" also counts. "1" is
				// compared with the raw value. A missing enabled key throws and gives false.
				String j_status = catObj.getString("enabled").toLowerCase();
				if ("true".equals(j_status)|| "1".equals(catObj.getString("enabled"))) {
					status = true;
				}
			}
		} catch (Exception ex) {
			Logger.error("getMarketId error : ", ex);
		}
		return status;
	}
	
	
	
	/**
	 * This method is used to check search is enabled in addon or not
	 * @param catalogueId
	 * @return
	 */
	public static boolean isSearchEnabledInAddon(int catalogueId){
		JSONObject catObj = getSearchAddonSettings(catalogueId);
		boolean status = false;
		try {
			if (catObj != null) {
				String j_status = catObj.getString("enabled").toLowerCase();
				if ("true".equals(j_status)|| "1".equals(catObj.getString("enabled"))) {
					status = true;
				}
			}
		} catch (Exception ex) {
			Logger.error("getMarketId error : ", ex);
		}
		return status;
	}
	
	
	
	/**
	 * This method is used to check bookmark is enabled in addon or not
	 * @param catalogueId
	 * @return
	 */
	public static boolean isBookmarkEnabledInAddon(int catalogueId){
		JSONObject catObj = getBookmarkAddonSettings(catalogueId);
		boolean status = false;
		try {
			if (catObj != null) {
				String j_status = catObj.getString("enabled").toLowerCase();
				if ("true".equals(j_status)|| "1".equals(catObj.getString("enabled"))) {
					status = true;
				}
			}
		} catch (Exception ex) {
			Logger.error("getMarketId error : ", ex);
		}
		return status;
	}
	
	
	
	/**
	 * This method is used to check share is enabled in addon or not
	 * @param catalogueId
	 * @return
	 */
	public static boolean isShareEnabledInAddon(int catalogueId){
		JSONObject catObj = getShareAddonSettings(catalogueId);
		boolean status = false;
		try {
			if (catObj != null) {
				String j_status = catObj.getString("enabled").toLowerCase();
				if ("true".equals(j_status)|| "1".equals(catObj.getString("enabled"))) {
					status = true;
				}
			}
		} catch (Exception ex) {
			Logger.error("getMarketId error : ", ex);
		}
		return status;
	}
	
	
	
	/**
	 * Description: to check email captha is enabled in addon or not
	 * @param catalogueId
	 * @return
	 */
	public static boolean isCaptchaEnabledInAddon(int catalogueId){
		JSONObject catObj = getShareAddonSettings(catalogueId);
		boolean j_status = false;
		try {
			if (catObj != null) {
				String status = catObj.getString("enable_captcha").toLowerCase();
				if ("true".equals(status)|| "1".equals(catObj.getString("enable_captcha"))) {
					j_status = true;
				}
			}
		}
		catch (Exception e) {
			Logger.error("Error while getting email captcha : ", e);
		}
		return j_status;
	}
	
	/**
	 * Description: to check Facebook like is Enabled in Addon or not
	 * @param catalogueId
	 * @return
	 */
	
	public static boolean isFacebookLikeEnableInAddon(int catalogueId){
		JSONObject catObj = getShareAddonSettings(catalogueId);
		boolean status = false;
		try {
			if (catObj != null) {
				String j_status = catObj.getString("enable_like").toLowerCase();
				if ("true".equals(j_status)|| "1".equals(catObj.getString("enable_like"))) {
					status = true;
				}
			}
		} catch (Exception ex) {
			Logger.error("getMarketId error : ", ex);
		}
		return status;
	}
	
	
	/**
	 * Description: to check Shopping List is Enabled in Addon or not
	 * @param catalogueId
	 * @return
	 */
	
	public static boolean isShoppingListEnabledInAddon(int catalogueId){
		JSONObject catObj = getShareAddonSettings(catalogueId);
		boolean status = false;
		try {
			if (catObj != null) {
				String j_status = catObj.getString("enable_shoppinglist").toLowerCase();
				if ("true".equals(j_status)|| "1".equals(catObj.getString("enable_shoppinglist"))) {
					status = true;
				}
			}
		}
		catch (Exception e) {
			Logger.error("Error while getting email captcha : ", e);
		}
		return status;
	}
	
	
	
	
	/**
	 * this method will return the social media visibility list for share functionality. It will return the
	 * list of social media to show or hide
	 * return List
	 */
	
	public static HashMap<String, Boolean> getSocialMediaVisibleList(int catlogueId ){
		HashMap<String, Boolean> smList = new HashMap<String, Boolean>();
		
		try {
			Field[] packNames = PackageNames.class.getFields();
			for (Field pn : packNames) {
				// Every public field of PackageNames is read as a String and starts as false, so
				// each known package name is in the map even when no share settings exist. A
				// non-String field ends the loop through the catch.
				String name = (String)pn.get(new PackageNames());
				smList.put(name, false);
			}
			JSONObject obj = getShareAddonSettings(catlogueId);
			if (obj !=null) {
				
				// Each flag is read with getString, so a missing key throws and leaves that flag
				// and all later ones false. Only the exact value "1" enables a network here, not
				// "true".
				if ("1".equals(obj.getString("enable_facebook"))) {
					smList.put("com.facebook.katana&com.facebook.composer", true);
				}
				if ("1".equals(obj.getString("enable_twitter"))) {
					smList.put(	"com.twitter", true);
				}
				if ("1".equals(obj.getString("enable_kaixinrepaste"))) {
					smList.put(	"com.kaixin001.activity", true);
				}
				if ("1".equals(obj.getString("enable_sinaweibo"))) {
					smList.put(	"com.sina.weibo", true);
				}
				if ("1".equals(obj.getString("enable_vkontakte"))) {
					smList.put(	"com.vkontakte.android", true);
				}
				if ("1".equals(obj.getString("enable_odnoklassniki"))) {
					smList.put(	"ru.ok.android", true);
				}
				if ("1".equals(obj.getString("enable_googleplus"))) {
					smList.put(	"com.google.android.apps.plus", true);
				}
				if ("1".equals(obj.getString("enable_instagram"))) {
					smList.put(	"com.instagram.android", true);
				}
				if ("1".equals(obj.getString("enable_pinterest"))) {
					smList.put(	"com.pinterest", true);
				}
			}
		} 
		catch (Exception ee) 
		{
			Logger.error(ee.getMessage());
		}
		return smList;
	}
	
	
	
	
	
	
	/**
	 * This method is used to get Share settings from DB
	 * @param catalogueId
	 * @return
	 */
	public static JSONObject getShareContent(int catalogueId){
		JSONObject catalogdata = getShareAddonSettings(catalogueId);
		if(catalogdata == null)
			catalogdata = null;
		return catalogdata;
	}
	
	/**
	 * This function used to get the imagename from addonimagesize class
	 * @param catalogueId
	 * @param viewerId
	 * @param highId
	 * @return
	 */
	public static String getNameOfHighImage(int catalogueId,String viewerId,String highId){
		String imageConfig = "";
		try{
			JSONArray _imageData = getAddonImageSize(catalogueId,viewerId);
			if (_imageData != null
					&& _imageData.length() != 0) {
				for (int i = 0; i < _imageData.length(); i++) {
					JSONObject jo = _imageData.getJSONObject(i);
						// When the viewer has a "high" entry, the filename is taken from highId's
						// "high" entries instead, and the last one wins. The viewer's own filename
						// is used only when the highId lookup returns null. Any error gives an
						// empty string.
						if ("high".equals(jo.getString("type"))) {
							JSONArray _highImageJSON = getAddonImageSize(catalogueId,highId);
							if (_highImageJSON != null) {

								for (int j = 0; j < _highImageJSON.length(); j++) {
									JSONObject imageJson = _highImageJSON.getJSONObject(j);
									if ("high".equals(imageJson.getString("type"))) {
										imageConfig = imageJson.getString("filename_id");
									}
								}
							} else {
								imageConfig = jo.getString("filename_id");
							}
						}
					}				
				}
		}catch (Exception ex) {
			}
		return imageConfig;
	 }
	
	public static JSONArray getAddonImageSize(int catalogueId,String viewerType){
		JsonToDB model;
		JSONArray object = null;
		try {
			model = new JsonToDB(getModelname("eccatalogues.AddonImageSize"),"id");
			Hashtable<String,Object> hashTable = new Hashtable<String,Object>();
			hashTable.put("catalogue_id",catalogueId);
			hashTable.put("viewer_id",viewerType);
		
			
			object = model.getObjects(hashTable,"type");
			
		} catch (JSONException e) {
			
		}
		return object;
	}
	
	/** Delete the cache item based on f
	 * @param filter
	 */
	public static void deleteHTMLQueryCache(String filter) {
		
		JsonToDB delete =  new JsonToDB("PR_QueryCache","f");
		delete.deleteItem(filter);
	}
	
	/** Get the v value form query cache based on filter
	 * @param filter
	 */
	public static String getHTMLQueryCache(String filter) {
		String versionName = "";
		try{
				JSONObject objMarkets = BaseModel.objectForId("eccatalogues.PR_QueryCache",filter, "f");
				if(objMarkets!=null){
					versionName = objMarkets.getString("v");
				}
		}catch(Exception e){
			Logger.error("Error on JSONUtil ", e);
		}
		return versionName;
	}
	

	
}
