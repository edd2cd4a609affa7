/*
 * Holds the app's SQLiteDatabase handle in a singleton and creates the app's local tables. init
 * builds, for each table, a JSONObject whose keys name the columns and hands it to a JsonToDB
 * along with the key column name. Most tables get their own try block, so one failed creation is
 * logged and the rest still run. execute, isExists and isModelExists all use the public db field,
 * which must be assigned before they are called. isModelExists remembers positive answers in
 * tableCache.
 */
package com.ec.rpc.core.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ec.rpc.core.log.Logger;

import java.util.Hashtable;

import org.json.JSONObject;

public class DBSettings {

	public SQLiteDatabase db;

	int version = 0;
	/**
	 * Created on the first positive lookup in isModelExists; it only ever stores true.
	 */
	Hashtable<String, Object> tableCache = null;
	
	
	public void init() {
		Logger.log("Initialize the DBSettings....");
		
		// Failures for Welcome and UpgradeVersion are logged like those of the other tables.
		try {
			String tableName = "Welcome";
			
			JSONObject alterSettings = new JSONObject();
			alterSettings.put("isWecome", false);
			// The second constructor argument names the key column for the table; here it is
			// catalogue_id, while the row describes only isWecome.
			JsonToDB queryCacheModel = new JsonToDB(tableName, "catalogue_id");
			queryCacheModel.createTable(alterSettings);
		} catch (Exception e) {
			Logger.error("Error while creating Welcome Table : " + e.getMessage());
		}
		
		try {			
			String tableName = "UpgradeVersion";
			
			JSONObject setting = new JSONObject();
			setting.put("version_name", "");
			setting.put("version_code", "");
			// Columns are typed from these sample values: id_no is stored as the string "1" rather
			// than a number.
			setting.put("id_no", "1");
			JsonToDB queryCacheModel = new JsonToDB(tableName, "version_name");
			queryCacheModel.createTable(setting);
		} catch (Exception e) {
			Logger.error("Error while creating UpgradeVersion Table : " + e.getMessage());
		}
			
		try {
			String tableName = "Preference";
			
			JSONObject setting = new JSONObject();
			setting.put("id", 1);
			setting.put("countryID", "");
			setting.put("languageID", "");
			setting.put("languageCode", "");

			JsonToDB queryCacheModel = new JsonToDB(tableName, "id");
			queryCacheModel.createTable(setting);
		} catch (Exception e) {
			Logger.error("Error while creating preference Table : " + e.getMessage());
		}

		try {
			String tableName = "mydownloads";

			JSONObject setting = new JSONObject();
			setting.put("catalogue_id", "");
			setting.put("catalogue_title", "");
			setting.put("catalogue_size", "");
			setting.put("progress", "");

			JsonToDB queryCacheModel = new JsonToDB(tableName, "catalogue_id");
			queryCacheModel.createTable(setting);
		} catch (Exception e) {
			Logger.error("Error while creating mydownloads Table : " + e.getMessage());
		}
		
		try {
			String tableName = "PR_QueryCache";

			JSONObject setting = new JSONObject();
			// Every PR_QueryCache column is given an empty string. saveNUnzipJob in BaseService
			// later writes rows here keyed by id, holding namespace, version and date fields.
			setting.put("id", "");
			setting.put("namespace", "");
			setting.put("f", "");
			setting.put("s", "");
			setting.put("l", "");
			setting.put("r", "");
			setting.put("v", "");
			setting.put("cv", "");
			setting.put("av", "");
			setting.put("fy", "");
			setting.put("ob", "");
			setting.put("pk_name", "");
			setting.put("result_ids", "");
			setting.put("related_id", "");
			setting.put("updatedOn", "");
			setting.put("hotspot", "");
			setting.put("hv", "");

			JsonToDB queryCacheModel = new JsonToDB(tableName, "id");
			queryCacheModel.createTable(setting);
		} catch (Exception e) {
			Logger.error("Error while creating Table : " + e.getMessage());
		}
		
		
		try {
			String tableName = "Product";
			
			JSONObject setting = new JSONObject();
			// Some values, as here, are the SQL text INTEGER PRIMARY KEY AUTOINCREMENT rather than
			// sample data, and that column is also passed as the key.
			setting.put("ProId", "INTEGER PRIMARY KEY AUTOINCREMENT");
			setting.put("catalogue_id", 0);
			setting.put("cell_id", 0);			
			setting.put("hotspot_id", "");
			setting.put("image_path", "");
			setting.put("modified", "");
			setting.put("notes", "");
			setting.put("title", "");
			setting.put("articlenumber", "");

			JsonToDB queryCacheModel = new JsonToDB(tableName, "ProId");
			queryCacheModel.createTable(setting);
		} catch (Exception e) {
			Logger.error("Error while creating Table : " + e.getMessage());
		}
		
		try {
			String tableName = "Bookmark";
			
			JSONObject setting = new JSONObject();
			setting.put("bkmId", "INTEGER PRIMARY KEY AUTOINCREMENT");
			setting.put("catalogue_id", 0);
			setting.put("cell_id", 0);			
			setting.put("hotspot_id", 0);
			setting.put("image_path", "");
			setting.put("screenpos", 0);
			setting.put("notes", "");
			setting.put("title", "");
			setting.put("image_position", 0);
			

			JsonToDB queryCacheModel = new JsonToDB(tableName, "bkmId");
			queryCacheModel.createTable(setting);
		} catch (Exception e) {
			Logger.error("Error while creating Table : " + e.getMessage());
		}
		
		try {
			String tableName = "GloblaFavourites";
			
			JSONObject setting = new JSONObject();
			setting.put("id", "INTEGER PRIMARY KEY AUTOINCREMENT");
			setting.put("market_id", 0);
			setting.put("language_id", 0);			
			setting.put("catalogue_id", 0);
			setting.put("item_id", 0);
			setting.put("type", 0);
			setting.put("active_mode", 0);
			setting.put("data", "");
			
			

			JsonToDB queryCacheModel = new JsonToDB(tableName, "id");
			queryCacheModel.createTable(setting);
		} catch (Exception e) {
			Logger.error("Error while creating Table : " + e.getMessage());
		}
		
		try {
			String tableName = "FacebookLike";

			JSONObject setting = new JSONObject();
			setting.put("catalogue_id", 0);
			setting.put("cell_id", 0);
			setting.put("product_id", "");
			setting.put("status", "");

			JsonToDB queryCacheModel = new JsonToDB(tableName, "catalogue_id");
			queryCacheModel.createTable(setting);
		} catch (Exception e) {
			Logger.error("Error while creating FacbookLike Table : " + e.getMessage());
		}
		
		try {
			String tableName = "DashBoard";
			
			JSONObject setting = new JSONObject();
			setting.put("catalogue_id", "INTEGER PRIMARY KEY AUTOINCREMENT");
			setting.put("market_id", "");
			setting.put("language_id", "");			
			setting.put("name", "");
			setting.put("online", "");
			setting.put("offline", "");
			// Unlike the other columns, season carries a non-empty sample value.
			setting.put("season", "2013");
			setting.put("is_deleted", false);
			setting.put("is_downloded", false);
			setting.put("is_main", false);
			setting.put("position", 0);
			

			JsonToDB queryCacheModel = new JsonToDB(tableName, "catalogue_id");
			queryCacheModel.createTable(setting);
		} catch (Exception e) {
			Logger.error("Error while creating Table : " + e.getMessage());
		}

		try {
			String tableName = "ShoppingList";

			JSONObject setting = new JSONObject();
			setting.put("id", "INTEGER PRIMARY KEY AUTOINCREMENT");
			setting.put("catalogue_id", 0);
			setting.put("Cell_id", 0);			
			setting.put("content", "");
			setting.put("quantity", 0);
			setting.put("hotspot_id", 0);
			
			

			JsonToDB queryCacheModel = new JsonToDB(tableName, "id");
			queryCacheModel.createTable(setting);
		} catch (Exception e) {
			Logger.error("Error while creating Table : " + e.getMessage());
		}
		

		// These three tables share one try block, so a failure creating storagemapping also skips
		// PR_AppSurveyRate and PR_AppRate.
		try {
			JSONObject setting = new JSONObject();
			String tableName = "storagemapping";
			setting.put("key", "");
			setting.put("content_type", 0);
			setting.put("storage_path", "");
			setting.put("is_external", false);
			JsonToDB queryCacheModel = new JsonToDB(tableName, "key");
			queryCacheModel.createTable(setting);

			JSONObject Rate = new JSONObject();
			tableName = "PR_AppSurveyRate";
			Rate.put("id",0);
			Rate.put("isRated", 0);
			Rate.put("count", 0);
			Rate.put("remind_me", 0);
			Rate.put("no_thanks", 0);
			JsonToDB RateModel = new JsonToDB(tableName, "id");
			RateModel.createTable(Rate);

			JSONObject Oldrate = new JSONObject();
			tableName = "PR_AppRate";
			Oldrate.put("isRated", 0);
			Oldrate.put("count", 0);
			Oldrate.put("remind_me", 0);
			Oldrate.put("no_thanks", 0);
			// The key column given is id, which the sample row for PR_AppRate does not contain.
			JsonToDB OldRateModel = new JsonToDB(tableName, "id");
			OldRateModel.createTable(Oldrate);
		} catch (Exception e) {
			Logger.error("Error while creating Table : " + e.getMessage());
		}
	}

	/**
	 * Holder class: Java initializes INSTANCE only when getInstance first touches DBInstance, and
	 * the class loader makes that single creation thread-safe.
	 */
	private static class DBInstance {
		public static final DBSettings INSTANCE = new DBSettings();
	}
	
	
	/**
	 * Runs SQL that returns no rows; db must already be set.
	 */
	public void execute(String query) {
		db.execSQL(query);
	}

	

	/**
	 * Returns whether the query found any row, together with the open cursor, which is left for
	 * the caller to close. Any exception yields false with a null cursor.
	 */
	public BoolAndObject isExists(String query, Cursor cursor) {
		boolean isExists = false;
		Cursor mCursor = null;
		BoolAndObject result = new BoolAndObject(isExists, null);
		try {
			mCursor = db.rawQuery(query, null);
			isExists = (mCursor.getCount() > 0) ? true : false;
			result = new BoolAndObject(isExists, mCursor);
		} catch (Exception e) {

		}
		return result;
	}

	
	public static DBSettings getInstance() {

		return DBInstance.INSTANCE;
	}
	
	public boolean isModelExists(String tableName) {
		boolean result = false;

		// A cached true sets the result, and since the query below only ever sets true, a cached
		// table is reported as existing even if the query finds nothing.
		if (tableCache != null) {
			Boolean object = (Boolean) tableCache.get(tableName);
			result = (object != null ? object : false);
		}

		
		// The table name is bound as a parameter rather than joined into the SQL text.
		Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?",
				new String[]{String.valueOf(tableName)});
		if(cursor != null){
			if (cursor.getCount() > 0) {
				cursor.close();
				
				if(tableCache != null){
					tableCache.put(tableName, true);
				}else {
					tableCache = new Hashtable();
					tableCache.put(tableName, true);
				}
				// A missing table is never cached, so every lookup for an absent table queries
				// sqlite_master again.
				result = true;
			}
			cursor.close();
		
		}

		return result;
	}

}
