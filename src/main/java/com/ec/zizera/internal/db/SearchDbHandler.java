package com.ec.zizera.internal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.ec.zizera.internal.io.FileManager;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.util.DateUtils;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the FTS3 search index database.
 */
public class SearchDbHandler extends BaseDbHandler {

	/**
	 * Instantiates a new SearchDbHandler with the default search DB.
	 * 
	 * @param context
	 *            the context
	 */
	public SearchDbHandler(Context context) {
		super(context, FileManager.getExternalRepositoryPath()
				+ "ZizeraV2SearchIndexSqlite.db",
				ConstantsCollection.DATABASE_VERSION);
	}

	/**
	 * Instantiates a new SearchDbHandler with provided DB path.
	 * 
	 * @param context
	 *            the context
	 * @param dbPath
	 *            the db path
	 */
	public SearchDbHandler(Context context, String dbPath) {
		super(context, dbPath, ConstantsCollection.DATABASE_VERSION);
		new File(dbPath).getParentFile().mkdirs(); // its folder (a publication's data folder) exists when it opens
	}

	/**
	 * Creates the FTS3 virtual table for given table name if it does not exist.
	 * The keys of the JSON structure are used as column names.
	 * 
	 * @param tableName
	 *            the table name
	 * @param tableStructure
	 *            the table structure
	 */
	public void create(String tableName, JSONObject tableStructure) {
		try {
			// Checked first because the generated CREATE statement has no IF NOT EXISTS. Any
			// failure is only logged, so callers get no signal.
			if (!isTableExist(tableName)) {
				SQLiteDatabase db = getWritableDatabase();
				String createQuery = generateRawCreateVirtualQuery(
						tableName, tableStructure);
				Logger.log("Create table query::" + createQuery);
				db.execSQL(createQuery);
			}
		} catch (Exception e) {
			Logger.log("create:Exception:" + e);
		}
	}

	/**
	 * Inserts the data into store.
	 * 
	 * @param tableName
	 *            the table name
	 * @param insertData
	 *            the insert data
	 * @return the row id, or INDEX_NOT_DEFINED if nothing was inserted
	 */
	public long insert(String tableName, JSONObject insertData) {
		try {
			SQLiteDatabase db = getWritableDatabase();

			ContentValues cv = getContentValuesFromJson(insertData);
			// An empty object, or one holding only Java nulls, inserts nothing and returns
			// INDEX_NOT_DEFINED.
			if (cv.size() > 0) {
				return db.insert(tableName, null, cv);
			}
		} catch (Exception e) {
			Logger.error(e);
		}
		return ConstantsCollection.INDEX_NOT_DEFINED;
	}

	public long remove(String tableName, JSONObject whereClause) {
		long status = ConstantsCollection.INDEX_NOT_DEFINED;
		try {
			SQLiteDatabase db = getWritableDatabase();
			List<String> whereArgs = new ArrayList<String>();
			// This fills whereArgs in placeholder order; the array passed to delete must keep that
			// order.
			String query = getWhereClause(whereClause, whereArgs);
			Logger.log("whereClause ==> " + query);
			// An empty or null clause (no "where" or "id" given) removes every row. The return
			// value is the deleted row count, or INDEX_NOT_DEFINED if anything threw.
			status = db.delete(tableName, query,
					whereArgs.toArray(new String[whereArgs.size()]));
		} catch (Exception e) {
			// status stays INDEX_NOT_DEFINED
		}
		return status;
	}

	/**
	 * Returns the rows of the given table matching the query, either through
	 * an FTS MATCH or a LIKE search over the given columns.
	 * 
	 * @param tableName
	 *            the table name
	 * @param queryValue
	 *            the value to search for
	 * @param searchColumns
	 *            the columns to search in
	 * @return the JSON array, or null on error
	 */
	public JSONArray query(String tableName, String queryValue,
			String[] searchColumns) {

		/*
		 * Search queries are of 2 types: 1. FTS MATCH query 2. SQL LIKE
		 * query. A query containing '?' or a '*' directly followed by a
		 * character other than a space uses the LIKE route, where '*' is
		 * replaced with '%'. Otherwise the FTS MATCH route is used.
		 */
		boolean isFTSQueryPossible = true;
		// replace '?' with '_' as it is used as wild char by SQLITE
		if (queryValue.contains("?")) {
			// '_' is the LIKE single-character wildcard, so the rewritten value only makes sense
			// on the LIKE route.
			queryValue = queryValue.replaceAll("\\?", "_");
			isFTSQueryPossible = false;
		}

		if (queryValue.contains("*")) {
			// check '*' does not appear with some word
			if (isFTSQueryPossible) {
				int wildcharIndex = -1;
				wildcharIndex = queryValue.indexOf("*");
				// A '*' followed by a space, or at the very end, stays as an FTS prefix marker.
				// Any '*' followed by another character forces the LIKE route. For example, "doc*
				// report" stays MATCH, while "do*c" becomes LIKE "%do%c%".
				while (wildcharIndex >= 0
						&& wildcharIndex < queryValue.length() - 1) {
					char nextChar = queryValue.charAt(wildcharIndex + 1);
					// check if appears char other then space
					if (nextChar != ' ') {
						isFTSQueryPossible = false;
						break;
					}
					wildcharIndex = queryValue.indexOf("*", wildcharIndex + 1);
				}
			}

			if (!isFTSQueryPossible) {
				// '*' becomes '%' only for LIKE; on the MATCH route it must stay '*' for prefix
				// matching.
				queryValue = queryValue.replaceAll("\\*", "%");
			}
		}
		Logger.log("doOfflineSearch query:" + queryValue
				+ " , fts query possible ? " + isFTSQueryPossible);

		// cols for select
		String[] colsToReturn = null;

		// selection criteria with argument
		String whereClause = null;
		String values[] = null;

		StringBuilder selection = new StringBuilder();
		if (!isFTSQueryPossible) {
			// searchColumns must be non-null here. Each column gets its own "col LIKE ?" joined by
			// OR, and every placeholder is bound to the same "%value%".
			values = new String[searchColumns.length];
			for (int i = 0; i < searchColumns.length; i++) {
				String column = searchColumns[i];
				selection.append(column);
				selection.append(" ");
				selection.append("LIKE");
				selection.append(" ");
				selection.append("?");

				// check not last item
				if (i < (searchColumns.length - 1)) {
					selection.append(" ");
					selection.append(" OR ");
					selection.append(" ");
				}
				values[i] = "%" + queryValue + "%";
			}
		} else {
			// FTS MATCH statements needs to use table name and not the sql
			// aliases provided with the table name.
			values = new String[1];
			// Only the first search column is used for MATCH. With no columns, matching against
			// the table name searches every column of the FTS table.
			selection.append(tableName);
			if (searchColumns != null && searchColumns.length > 0) {
				selection.append(".");
				selection.append(searchColumns[0]);
			}
			selection.append(" ");
			selection.append("MATCH");
			selection.append(" ");
			selection.append("?");
			values[0] = queryValue;
		}

		// debug
		whereClause = selection.toString();
		Logger.log("Selection query = " + whereClause);

		// and arguments
		for (String arg : values) {
			Logger.log("Selection arguments = " + arg);
		}

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(tableName);

		Cursor cursor = null;
		JSONArray jsonArrayResult;
		try {
			cursor = qb.query(getReadableDatabase(), colsToReturn, whereClause,
					values, null, null, null);

			jsonArrayResult = new JSONArray();
			if (cursor.moveToFirst()) {
				Logger.log("Results are available");
				// array of column available in result set
				String[] resultCol = cursor.getColumnNames();

				do {
					// JSONObject to add to Response
					JSONObject result = new JSONObject();

					// go over all values
					for (int i = 0; i < resultCol.length; i++) {
						Object val = null;
						String name;

						// BLOB and NULL columns fall to the default branch and are left out of the
						// row's JSON object.
						int colType = cursor.getType(i);
						switch (colType) {
						case Cursor.FIELD_TYPE_STRING:
							val = cursor.getString(i);
							break;
						case Cursor.FIELD_TYPE_FLOAT:
							val = cursor.getFloat(i);
							break;
						case Cursor.FIELD_TYPE_INTEGER:
							val = cursor.getInt(i);
							break;
						default:
							val = null;
							break;
						}
						Logger.log(" val = " + val);

						// add to result
						name = resultCol[i];
						// if val is not null, add value to result
						if (val != null) {
							try {
								result.put(name, val);
								Logger.log(" Adding into result = " + result);
							} catch (JSONException e) {
								Logger.error(e);
							}
						}
					}
					jsonArrayResult.put(result);
				} while (cursor.moveToNext());
				// DEBUG
				Logger.log("Number of result "
						+ jsonArrayResult.length());
				Logger.log("Returning result "
						+ jsonArrayResult);
			} else {
				Logger.log("Results are not available");
			}
		} catch (Exception ex) {
			Logger.error(ex);
			// null signals an error, while an empty array means no rows matched.
			return null;
		} finally {
			// Runs on every path, including the early return on error.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return jsonArrayResult;
	}

	public void delete(String tableName) {
		deleteTable(tableName);
	}

	// Database creation sql statement
	private String generateRawCreateVirtualQuery(String tableName,
			JSONObject tableStructure) {
		StringBuilder createTable = new StringBuilder();
		// Only the JSON keys are used, as untyped FTS columns, and the values are ignored. For
		// example, {"title":1,"body":2} on table notes gives CREATE VIRTUAL TABLE notes USING fts3
		// (title , body );
		createTable.append("CREATE VIRTUAL TABLE");
		createTable.append(" ");
		createTable.append(tableName);
		// append USING fts3
		createTable.append(" ");
		createTable.append("USING");
		createTable.append(" ");
		createTable.append("fts3");
		createTable.append(" ");
		createTable.append("(");
		Iterator<String> iterator = tableStructure.keys();
		while (iterator.hasNext()) {
			String name = iterator.next();
			try {
				tableStructure.get(name);
				createTable.append(name);
				createTable.append(" ");

				// check for last column
				if (iterator.hasNext()) {
					createTable.append(",");
					createTable.append(" ");
				}
			} catch (JSONException e) {
				Logger.log("Invalid json format" + e);
				continue;
			}
		}
		createTable.append(")");
		createTable.append(";");
		return createTable.toString();
	}

	@Override
	protected ContentValues getContentValuesFromJson(JSONObject rowValue) {
		ContentValues cv = new ContentValues();
		String fieldValue = null;
		String fieldName = null;
		Object fieldNodeValue = null;
		Iterator<?> iterator = rowValue.keys();

		while (iterator.hasNext()) {
			fieldNodeValue = null;
			fieldName = (String) iterator.next();
			try {
				fieldNodeValue = rowValue.get(fieldName);
				// JSONObject.NULL is a non-null sentinel; it is stored as a SQL NULL.
				if (null != fieldNodeValue) {
					fieldValue = null;

					/*
					 * Converting values based on its data-type. Yet ONLY date
					 * data-type has been customized
					 */
					if (fieldNodeValue.getClass().equals(Date.class)) {
						try {
							fieldValue = DateUtils
									.DateToValue((Date) fieldNodeValue);
						} catch (ParseException e) {
							Logger.error(e);
						}
					} else if (fieldNodeValue != JSONObject.NULL) {
						fieldValue = fieldNodeValue.toString();
					}
					cv.put(fieldName, fieldValue);
				}
			} catch (JSONException e) {
				Logger.log("Exception thrown for parsing json::" + e);
			}
		}
		return cv;
	}

	/**
	 * Generates where clause as per JSON input, taken from its "where" entry
	 * (a JSONArray or JSONObject of key-value pairs) or else from its "id".
	 * 
	 * @param whereJsonObject
	 *            the where json object
	 * @return the where clause
	 */
	private String getWhereClause(JSONObject whereJsonObject) {
		return getWhereClause(whereJsonObject, new ArrayList<String>());
	}

	private String getWhereClause(JSONObject whereJsonObject,
			List<String> whereArgs) {
		Logger.log("SQLDB inside getWhereClause : " + whereJsonObject);
		StringBuilder queryClause = new StringBuilder();

		if (null != whereJsonObject) {
			try {
				Object whereObject = null;
				if (whereJsonObject.has("where")) {
					whereObject = whereJsonObject
							.get("where");
				} else if (whereJsonObject
						.has("id".toUpperCase())
						|| whereJsonObject
								.has("id")) {
					JSONObject id = new JSONObject();
					id.put("id", whereJsonObject
							.get(whereJsonObject.has("id") ? "id" : "id".toUpperCase()));
					whereObject = (new JSONArray()).put(id);
				}

				Logger.log("SQLDB Inside getWhereClause " + whereObject);

				// Array entries are ANDed, and so are the keys inside each entry. For example,
				// [{"a":1},{"b":"x"}] gives "a" IS 1 AND "b" IS ? with args ["x"].
				if (whereObject instanceof JSONArray) {
					JSONArray jsonArray = (JSONArray) whereObject;
					for (int j = 0; j < jsonArray.length(); j++) {
						JSONObject expressionObject = jsonArray.getJSONObject(j);
						Iterator<?> keys = expressionObject.keys();
						while (keys.hasNext()) {
							String key = (String) keys.next();
							
							 Object value = expressionObject.get(key);
							
							appendCondition(queryClause, key, value, whereArgs);

							if (keys.hasNext()) {
								queryClause
										.append(" AND ");
							}
						}

						if (j < jsonArray.length() - 1) {
							queryClause.append(" AND ");
						}
					}
				} else if (whereObject instanceof JSONObject) {
					JSONObject wherePart = (JSONObject) whereObject;
					Iterator<?> whereKeysIterator = wherePart.keys();
					// multiple key-value pairs will be AND
					while (whereKeysIterator.hasNext()) {
						String key = (String) whereKeysIterator.next();
						Object value = wherePart.get(key);
						appendCondition(queryClause, key, value, whereArgs);
						if (whereKeysIterator.hasNext()) {
							queryClause.append(" AND ");
						}
					}
				}
				return queryClause.toString();
			} catch (JSONException e) {
				Logger.error(e);
				return null;
			}
		}
		return null;
	}

	private void appendCondition(StringBuilder clause, String key,
			Object value, List<String> whereArgs) {
		// The key is quoted as an identifier with embedded quotes doubled. IS is used instead of =
		// so a NULL value also matches.
		clause.append('"').append(key.replace("\"", "\"\"")).append("\" IS ");
		// Numbers, Booleans and JSONObject.NULL are written inline through toString. Every other
		// value is bound as a string argument, in the same order as its '?'.
		if (value instanceof Number || value instanceof Boolean
				|| value == JSONObject.NULL) {
			clause.append(value);
		} else {
			clause.append('?');
			whereArgs.add(value.toString());
		}
	}

}
