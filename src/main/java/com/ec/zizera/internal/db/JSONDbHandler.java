/*
 * Keeps model data in a SQLite database file under the external repository path, one table per
 * model name, and exchanges rows as JSON. create builds a CREATE TABLE statement from a sample
 * object's keys. insert and updateOrInsertObject turn a JSON object into ContentValues. query, get
 * and remove select rows through a condition built by getWhereClause from a "where" entry or a
 * top-level id. Read paths copy each cursor row back into a JSONObject, and failures are logged
 * and reported through the return value rather than thrown.
 */
package com.ec.zizera.internal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ec.zizera.internal.io.FileManager;
import com.ec.zizera.internal.log.Logger;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JSONDbHandler extends BaseDbHandler implements ModelHandler
{
    public JSONDbHandler(Context context)
    {
        // The file name is fixed, so every instance opens the same database file.
        super(context, FileManager.getExternalRepositoryPath() + "/ZizeraV2UserDataSqlite.db", ConstantsCollection.DATABASE_VERSION);
    }

    @Override
    public long create(String name, JSONObject query)
    {
        SQLiteDatabase db = null;
        // Returned unchanged when building or running the statement throws, so callers can tell
        // failure from the value 1 set on success.
        long insertID = ConstantsCollection.INDEX_NOT_DEFINED;

        try {
            db = getWritableDatabase();

            String sbCreateTable = generateRawCreateQuery(name, query);

            Logger.log("Create table query::" + sbCreateTable);

            db.execSQL(sbCreateTable);

            insertID = 1;
        } catch (Exception e) {
            Logger.error(e);
        }

        return insertID;
    }

    /**
     * Each key becomes a column typed by getSqliteType on its value's class, and a key equal to
     * "id" in any case becomes the primary key. For {"name":"a"} on table t the result is CREATE
     * TABLE IF NOT EXISTS t(name <type>, id INTEGER PRIMARY KEY AUTOINCREMENT); and an empty
     * object yields a table holding only that id column. Table and key names are appended as they
     * are, so they must be usable as bare SQL identifiers.
     */
    private String generateRawCreateQuery(String name, JSONObject query)
    {
        //Prepare statement.
        StringBuilder sbCreateTable = new StringBuilder();

        // Add the table name
        sbCreateTable.append("CREATE TABLE IF NOT EXISTS ");
        sbCreateTable.append(name);

        // Add the table rows
        sbCreateTable.append("(");

        // Decides both the separator after each column and whether a generated id column is
        // appended at the end.
        boolean hasPrimaryKey = false;

        // One column per key, typed by its value
        Iterator<String> keys = query.keys();

        while (keys.hasNext()) {
            String key = keys.next();

            // A key whose value cannot be read is logged and produces no column.
            try {
                // get the value of the key
                Object val = query.get(key);

                String rowname = getSqliteType(val.getClass());

                sbCreateTable.append(key);
                sbCreateTable.append(" ");
                sbCreateTable.append(rowname);

                if (key.equalsIgnoreCase("id")) {
                    sbCreateTable.append(" PRIMARY KEY");

                    hasPrimaryKey = true;
                }

                // A separator follows a column when more keys remain, or when no id key has
                // appeared yet, because the generated id column will then follow.
                if (keys.hasNext() || !hasPrimaryKey) {
                    sbCreateTable.append(",");
                    sbCreateTable.append(" ");
                }

            } catch (JSONException e) {
                Logger.log("Invalid json format" + e);
            }
        }

        // Without an "id" key the table still gets an integer autoincrement primary key, which get
        // and id-based conditions rely on.
        if (!hasPrimaryKey) {
            sbCreateTable.append("id");
            sbCreateTable.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        }

        // Close the row
        sbCreateTable.append(")");
        sbCreateTable.append(";");

        return sbCreateTable.toString();
    }

    @Override
    public long insert(String name, JSONObject query)
    {
        SQLiteDatabase db = null;
        // Stays INDEX_NOT_DEFINED when the object yields no content values or the insert throws;
        // otherwise it is what SQLiteDatabase.insert returns, the new row id or -1 on failure.
        long insertID = ConstantsCollection.INDEX_NOT_DEFINED;

        try {
            db = getWritableDatabase();

            ContentValues values = getContentValuesFromJson(query);

            Logger.log("offline Inserting values::" + values);

            if (values.size() > 0) {
                insertID = db.insert(name, null, values);
            }
        } catch (Exception e) {
            Logger.error(e);
        }

        return insertID;
    }

    /**
     * Tries an update first and falls back to insert, so the result is an updated row count on one
     * path but a row id on the other, and INDEX_NOT_DEFINED if anything outside the inner update
     * throws.
     */
    @Override
    public long updateOrInsertObject(String name, JSONObject query)
    {
        SQLiteDatabase db = null;
        long num_of_rows = -1;

        try {
            db = getWritableDatabase();

            // The string round trip makes a copy, so removing "where" leaves the caller's object
            // intact; the copy supplies the column values.
            JSONObject data = new JSONObject(query.toString());
            data.remove("where");

            ContentValues values = getContentValuesFromJson(data);

            // Built from the original query, which still holds "where"; without it a top-level id
            // or ID key becomes the condition and also stays among the values written.
            String whereClause = getWhereClause(query);

            Logger.log("whereClause ==> " + whereClause + " , valies : " + values);

            try {
                // With an empty or null condition no update runs, so the call always reaches the
                // insert.
                if (whereClause != null && whereClause.length() > 0) {
                    num_of_rows = db.update(name, values, whereClause, null);
                }
            } catch (Exception e) {
                Logger.error(e);
            }

            // For {"where":{"id":3},"name":"x"} with no row 3, the update matches nothing and the
            // inserted row holds only name, since "where" was removed from the copy.
            if (num_of_rows <= 0) {
                Logger.log("SQLDB  inserting data inside " + name + " as " + query);
                //Insert entry document
                num_of_rows = insert(name, data);

                Logger.log("SQLDB  number of rows where less to inserting values in db " + values + " , num_of_rows = " + num_of_rows);
            }

            Logger.log("SQLDB number of rows " + num_of_rows);

        } catch (Exception e) {
            Logger.error(e);
            num_of_rows = ConstantsCollection.INDEX_NOT_DEFINED;
        }

        return num_of_rows;
    }

    /**
     * Each of the condition, "sort_by", "limit" and "select" may be null, meaning no filter,
     * default order, no cap or all columns. Returns an empty array when nothing matches or the
     * query throws.
     */
    @Override
    public JSONArray query(String name, JSONObject query)
    {
        SQLiteDatabase db = getReadableDatabase();

        JSONArray jsonArray = new JSONArray();

        Cursor c = null;

        String whereClause = getWhereClause(query);
        Logger.log("whereClause ==> " + whereClause);

        String orderBy = getOrderBy(query);

        String limit = getLimit(query);

        String[] selectInClause = getSelect(query);

        try {
            c = db.query(name, selectInClause, whereClause, null, null, null, orderBy, limit);

            if (c.moveToFirst()) {
                do {
                    try {
                        JSONObject row = new JSONObject();

                        int columnCount = c.getColumnCount();

                        // A column whose reported type is none of string, integer or float is not
                        // put into the row object, so that column is missing from the row's JSON.
                        for (int i = 0; i < columnCount; i++) {
                            // Copy each column by its SQLite type
                            if (DBCompat.getType(c, i) == Cursor.FIELD_TYPE_STRING) {
                                row.put(c.getColumnName(i), c.getString(i));
                            } else if (DBCompat.getType(c, i) == Cursor.FIELD_TYPE_INTEGER) {
                                row.put(c.getColumnName(i), c.getLong(i));
                            } else if (DBCompat.getType(c, i) == Cursor.FIELD_TYPE_FLOAT) {
                                row.put(c.getColumnName(i), c.getDouble(i));
                            }
                        }

                        // A row that fails to convert is logged and skipped, and the remaining
                        // rows are still read.
                        jsonArray.put(row);
                    } catch (JSONException e) {
                        Logger.error(e);
                    }

                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return jsonArray;
    }

    @Override
    public JSONObject get(String name, Object id)
    {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = null;

        JSONArray jsonArray = new JSONArray();

        try {
            String where = "id = ?";

            // The id is bound as an argument via toString rather than placed in the SQL text; only
            // the first matching row is returned, and null when there is none or any step throws.
            c = db.query(name, null, where, new String[]{id.toString()}, null, null, null, null);

            if (c.moveToFirst()) {
                try {
                    JSONObject row = new JSONObject();

                    int columnCount = c.getColumnCount();

                    for (int i = 0; i < columnCount; i++) {
                        // Copy each column by its SQLite type
                        if (DBCompat.getType(c, i) == Cursor.FIELD_TYPE_STRING) {
                            row.put(c.getColumnName(i), c.getString(i));
                        } else if (DBCompat.getType(c, i) == Cursor.FIELD_TYPE_INTEGER) {
                            row.put(c.getColumnName(i), c.getLong(i));
                        } else if (DBCompat.getType(c, i) == Cursor.FIELD_TYPE_FLOAT) {
                            row.put(c.getColumnName(i), c.getDouble(i));
                        }
                    }

                    return row;
                } catch (JSONException e) {
                }
            }
        } catch (Exception e) {
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return null;
    }

    /**
     * Returns the number of deleted rows, or INDEX_NOT_DEFINED when deletion throws. A query with
     * neither "where" nor id gives an empty condition, and SQLiteDatabase.delete then removes
     * every row of the table.
     */
    @Override
    public long remove(String name, JSONObject query)
    {
        long deleteID = ConstantsCollection.INDEX_NOT_DEFINED;
        SQLiteDatabase db = null;

        try {
            db = getWritableDatabase();

            String whereClause = getWhereClause(query);

            Logger.log("whereClause ==> " + whereClause);

            deleteID = db.delete(name, whereClause, null);

        } catch (Exception e) {

        }

        return deleteID;
    }

    /**
     * All three getName overloads return the table name unchanged, whatever the query or id.
     */
    @Override
    public String getName(String name)
    {
        return name;
    }

    @Override
    public String getName(String name, JSONObject query)
    {
        return name;
    }

    @Override
    public String getName(String name, Object id)
    {
        return name;
    }

    /**
     * A "where" array contributes every key of every object, a "where" object every key, and with
     * no "where" a top-level "id", else "ID", becomes a one-element array; all parts are joined
     * with AND. For {"where":[{"a":1},{"b":"x"}]} the result is "a" IS 1 AND "b" IS 'x'. IS rather
     * than = lets JSONObject.NULL match stored NULLs as "a" IS null. Returns "" when there is no
     * condition or "where" has another type, and null for a null query or a JSON error.
     */
    private String getWhereClause(JSONObject query)
    {
        Logger.log("SQLDB inside getWhereClause : " + query);
        StringBuilder selection = new StringBuilder();
        Object o = null;
        if (query != null) {
            try {
                if (query.has("where")) {
                    o = query.get("where");
                } else if (query.has("id") || query.has("id".toUpperCase())) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", query.has("id") ? query.get("id") : query.get("id".toUpperCase()));
                    o = new JSONArray().put(jsonObject);
                }

                Logger.log("SQLDB Inside getWhereClause " + o);

                if (o instanceof JSONArray) {
                    JSONArray whereObjArray = (JSONArray) o;

                    for (int i = 0; i < whereObjArray.length(); i++) {
                        JSONObject jsonExpression = whereObjArray.getJSONObject(i);
                        Iterator<String> iterator = jsonExpression.keys();
                        String key = null;
                        Object value = null;

                        while (iterator.hasNext()) {
                            key = iterator.next();
                            value = jsonExpression.get(key);

                            selection.append(quoteIdentifier(key) + " IS " + toSqlLiteral(value));
                            if (iterator.hasNext()) {
                                selection.append(" AND ");
                            }
                        }

                        if (i < whereObjArray.length() - 1) {
                            selection.append(" AND ");
                        }
                    }
                } else if (o instanceof JSONObject) {
                    JSONObject whereJson = (JSONObject) o;
                    Iterator<String> keys = whereJson.keys();
                    String key = null;
                    Object val = null;

                    while (keys.hasNext()) {
                        //Inside query object
                        key = keys.next();
                        // loop to get the dynamic key
                        val = whereJson.get(key);

                        selection.append(quoteIdentifier(key) + " IS " + toSqlLiteral(val));

                        if (keys.hasNext()) {
                            selection.append(" AND ");
                        }
                    }
                }

                return selection.toString();
            } catch (JSONException e) {
                Logger.error(e);
            }
        }

        return null;
    }

    /**
     * Doubles inner quotes, so a key such as a"b becomes "a""b" and is always read as a column
     * name.
     */
    private static String quoteIdentifier(String identifier)
    {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    /**
     * Every value other than a number, boolean or JSONObject.NULL, nested JSON included, becomes a
     * string passed to sqlEscapeString, which wraps it in single quotes and doubles inner ones:
     * O'Neil becomes 'O''Neil'.
     */
    private static String toSqlLiteral(Object value)
    {
        if (value instanceof Number || value instanceof Boolean || value == JSONObject.NULL) {
            return String.valueOf(value);
        }

        return DatabaseUtils.sqlEscapeString(value.toString());
    }

    /**
     * The "sort_by" text goes into ORDER BY as given; a missing key makes getString throw, leaving
     * null and the default order.
     */
    private String getOrderBy(JSONObject query)
    {
        String orderBy = null;

        if (query != null) {
            try {
                orderBy = query.getString("sort_by");
            } catch (JSONException e) {
            }
        }

        return orderBy;
    }

    /**
     * The "limit" text, such as "10", is passed as the LIMIT clause; a missing key leaves null and
     * no cap.
     */
    private String getLimit(JSONObject query)
    {
        String limit = null;

        if (query != null) {
            try {
                limit = query.getString("limit");
            } catch (JSONException e) {
            }
        }

        return limit;
    }

    /**
     * "select" is split at commas into the column list; a missing key leaves null, which selects
     * all columns.
     */
    private String[] getSelect(JSONObject query)
    {
        String[] selectColumns = null;

        if (query != null) {
            try {
                selectColumns = query.getString("select").split(",");

                for (int i = 0; i < selectColumns.length; i++) {
                    selectColumns[i].trim();
                }
            } catch (JSONException e) {
            }
        }

        return selectColumns;
    }


    @Override
    public void delete(String name)
    {
        // Drops the model's whole table, not just its rows.
        super.deleteTable(name);
    }

    @Override
    public String getResponseFileName()
    {
        // Database results come from no file, so this is null.
        return null;
    }
}
