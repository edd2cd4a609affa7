/*
 * Maps JSON objects onto SQLite tables reached through the DBSettings singleton. A table named
 * modelName is created with column types guessed from the values of a sample object, rows are
 * inserted or updated by the pkName column, and rows are read back as JSONObjects whose values are
 * all strings. Statements are built as SQL text, with string values passed through
 * convertValueForSql or DatabaseUtils.sqlEscapeString, and run by execute or rawQuery. saveAll
 * chains createTable, isExists and save, so objects must be set before it runs. The remaining
 * helpers issue fixed insert, update and delete statements against specific tables and columns.
 */
package com.ec.rpc.core.data;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;

import com.ec.rpc.core.log.Logger;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonToDB {
    /**
     * Table name spliced into every statement as written; createTable and saveAll create it, and
     * the other methods expect it to exist.
     */
    public String modelName;
    /**
     * Column that identifies a row: isExists and save match on it, and save uses it as the WHERE
     * column for updates. delete also uses it as a value, comparing it to its model argument and
     * to the namespace column.
     */
    public String pkName;
    /**
     * Batch consumed by saveAll; only the three-argument constructor sets it, so after the other
     * constructors it is null until assigned directly.
     */
    public JSONArray objects;

    /**
     * Leaves every field null; concatenating a null modelName or pkName into a statement gives the
     * text null, so both must be assigned before use.
     */
    public JsonToDB() {
    }

    public JsonToDB(String modelName, String pkName, JSONArray objectList) {
        this.modelName = modelName;
        this.pkName = pkName;
        this.objects = objectList;
    }

    /**
     * Binding for single-object saves, lookups and deletes; objects stays null, so saveAll needs
     * it assigned first.
     */
    public JsonToDB(String modelName, String pkName) {
        this.modelName = modelName;
        this.pkName = pkName;
    }

    public void createTable(JSONObject object) throws JSONException {
        // create if missing, then add any columns the table lacks
        String q = "CREATE TABLE IF NOT EXISTS " + modelName + "(";
        Iterator<String> iter = object.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            Object obj = object.get(key);

            // The type follows the Java class of the value: a string containing AUTOINCREMENT is
            // taken as the whole column definition, e.g. "INTEGER PRIMARY KEY AUTOINCREMENT";
            // other strings give VARCHAR, booleans BOOL, and numbers or any other value INT(16).
            String t;
            if (obj == null) {
                t = "VARCHAR";
            } else if (obj instanceof String
                    && ((String) obj).contains("AUTOINCREMENT")) {
                t = (String) obj;
            } else if (obj instanceof String) {
                t = "VARCHAR";
            } else if (obj instanceof Boolean) {
                t = "BOOL";
            } else {
                t = "INT(16)";
            }
            q += key + " " + t + ",";
        }
        // Drops the comma after the last column; e.g. {"id":3,"name":"a"} on model Shop gives
        // CREATE TABLE IF NOT EXISTS Shop(id INT(16),name VARCHAR);
        q = q.substring(0, q.length() - 1);
        q += ");";
        Logger.sqlTrace("Creating Table : " + q);
        this.execute(q);

        // CREATE TABLE IF NOT EXISTS leaves an existing table unchanged, so keys that are new to
        // an existing table reach it only through this ALTER step.
        addColumnIfNotEXISTS(modelName, object);
    }

    public HashMap<String, String> getTableColumns(String tableName) {
        HashMap<String, String> columns = new HashMap<String, String>();

        String cmd = "pragma table_info(" + tableName + ");";

        Cursor cur = DBSettings.getInstance().db.rawQuery(cmd, null);

        while (cur.moveToNext()) {
            columns.put(cur.getString(cur.getColumnIndex("name")),
                    cur.getString(2));
        }
        cur.close();

        return columns;
    }

    /**
     * Adds a column for each key of object that tableName lacks, using the same type rules as
     * createTable. Any failure, including a JSONException, is logged and swallowed, so callers get
     * no signal.
     */
    public void addColumnIfNotEXISTS(String tableName, JSONObject object) {
        try {
            HashMap<String, String> columns = this.getTableColumns(tableName);

            // Keys are checked only when the column count differs from the key count; a table with
            // as many columns as the object has keys is left unchanged even when the names differ.
            if (columns.size() != object.length()) {
                // atleast one column to be added
                Iterator<String> iter = object.keys();
                while (iter.hasNext()) {
                    String key = iter.next();

                    if (!columns.containsKey(key)) {
                        // Add this column
                        Object obj = object.get(key);

                        String t;
                        if (obj == null) {
                            t = "VARCHAR";
                        } else if (obj instanceof String
                                && ((String) obj).contains("AUTOINCREMENT")) {
                            t = (String) obj;
                        } else if (obj instanceof String) {
                            t = "VARCHAR";
                        } else if (obj instanceof Boolean) {
                            t = "BOOL";
                        } else {
                            t = "INT(16)";
                        }
                        // SQLite's ADD COLUMN takes one column per statement, so each missing key
                        // issues its own ALTER.
                        String query = "ALTER TABLE " + tableName
                                + " ADD COLUMN " + key + " " + t;
                        Logger.sqlTrace("ALTER Table : " + query);
                        this.execute(query);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("Error while adding new column : ", e);
        }
    }

    // Dropping Table
    public void dropTable() throws JSONException {
        // IF EXISTS makes this a no-op when the table is missing.
        String q = "DROP TABLE IF EXISTS " + modelName;
        Logger.sqlTrace("Dropping Table : " + q);
        this.execute(q);
    }

    /**
     * Stores every element of objects in modelName. Two or more objects go through one
     * InsertHelper transaction when the model is unregistered or the first object is not yet
     * stored; otherwise, and for a single object, each object goes through save, which updates or
     * inserts by primary key. A non-object element makes getJSONObject throw JSONException.
     */
    public void saveAll() throws JSONException {
        int count = this.objects.length();
        JSONObject object;

        // E.g. three objects for a registered table whose first id 5 is absent take the bulk path;
        // if id 5 is already stored, the sequential path runs instead. Short-circuiting means
        // isExists is reached only for a registered model.
        if ((count > 1 && !DBSettings.getInstance().isModelExists(modelName)) || (count > 1 && !this.isExists(this.objects.getJSONObject(0)))) {
            Logger.sqlTrace("Bulk Inserting - " + modelName);

            object = this.objects.getJSONObject(0);
            // Parallel lists: klist holds the first object's keys and list the matching
            // InsertHelper column index, so entry j of one describes entry j of the other.
            ArrayList<Integer> list = new ArrayList<Integer>();
            ArrayList klist = new ArrayList();

            java.util.Iterator keys = object.keys();
            // Read before the table is created: only a table that existed can hold a later object
            boolean modelExists = DBSettings.getInstance().isModelExists(modelName);
            // Creating a table
            this.createTable(this.objects.getJSONObject(0));

            // Bulk Insert to new table
            DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(
                    DBSettings.getInstance().db, modelName);
            String k;

            // Columns come from the first object alone; a later object lacking one of these keys
            // makes object.get throw JSONException, and any extra keys it has are not stored.
            while (keys.hasNext()) {
                k = keys.next().toString();
                list.add(ih.getColumnIndex(k));
                klist.add(k);
            }

            // All rows form one transaction: if any row throws, the finally block ends it without
            // setTransactionSuccessful, SQLite rolls back the whole batch, and the exception
            // propagates.
            try {
                DBSettings.getInstance().db.beginTransaction();
                for (int i = 0; i < count; i++) {
                    object = this.objects.getJSONObject(i);
                    // Index 0 is never checked, because for a registered model this branch is
                    // entered only when the first object is absent, and in a new table nothing can
                    // be stored yet.
                    if (modelExists && i > 0 && this.isExists(object)) {
                        // already stored: update it, as save does
                        this.save(object);
                        continue;
                    }
                    ih.prepareForInsert();

                    // bind the values one by one by getting the columm index
                    // using ih.getColumndIndex() method
                    for (int j = 0; j < klist.size(); j++) {
                        // Each value is bound as its toString text, so a number 3 is bound as "3"
                        // and a boolean as "true", whereas save writes booleans as 1 and 0.
                        ih.bind(list.get(j), object.get((String) klist.get(j))
                                .toString());
                    }
                    ih.execute();

                }
                DBSettings.getInstance().db.setTransactionSuccessful();
            } finally {
                DBSettings.getInstance().db.endTransaction();
                ih.close();
            }

        } else {

            // Sequential Insert to new table
            for (int i = 0; i < this.objects.length(); i++) {
                object = this.objects.getJSONObject(i);
                // Only the first object shapes the table; a later object with a key that is not a
                // column makes its insert or update statement fail.
                if (i == 0) {
                    // Creating a table
                    this.createTable(object);
                }
                this.save(object);
            }

        }
    }

    /**
     * Selects pkName where it equals the object's converted key value, e.g. id 5 gives select id
     * from Shop where id=5, and reports whether DBSettings found a row. A missing pkName key
     * throws JSONException before the try; any failure inside the try gives false.
     */
    public boolean isExists(JSONObject object) throws JSONException {

        String query = String.format("select %s from %s where %s=%s", pkName,
                this.modelName, pkName, this.convertValueForSql(object.get(pkName)));
        Cursor cursor = null;
        boolean isExist=false;
        try {
             // The cursor passed in is null; the returned result is closed here when it is a
             // Cursor.
             BoolAndObject r = DBSettings.getInstance().isExists(query, cursor);
             isExist = r.status;
             if (r.result instanceof Cursor)
                 ((Cursor) r.result).close();
        }catch (Exception e){}
        return isExist;
    }

    /**
     * Runs the same lookup as isExists(JSONObject) and returns only its status, with any exception
     * inside the try giving false.
     */
    public boolean isExists(JSONObject object,boolean bool) throws JSONException {
        String query = String.format("select %s from %s where %s=%s", pkName,
                this.modelName, pkName, this.convertValueForSql(object.get(pkName)));
        boolean isExist=false;
        try{
            isExist = DBSettings.getInstance().isExists(query, null).status;
        }catch (Exception ex){}

        return isExist;
    }

    /**
     * Finds the first row matching every key=value pair in params and returns it with the match
     * status, e.g. {id:"5", lang:"en"} gives select * from Shop where id='5' AND lang='en', with
     * the pairs in Hashtable enumeration order.
     */
    public BoolAndObject isExists(Hashtable params) throws JSONException {
        Cursor cursor = null;
        String where = "";
        String v;
        JSONObject cmsPage = null;
        Enumeration em = params.keys();

        while (em.hasMoreElements()) {
            // compareTo("") is positive for any non-empty string, so AND is added before every
            // condition after the first.
            if (where.compareTo("") > 0) {
                where += " AND ";
            }

            String key = (String) em.nextElement();
            // Values are cast to String, so every parameter becomes a quoted, escaped literal; a
            // non-String value throws ClassCastException.
            v = this.convertValueForSql((String) params.get(key));

            where += key + "=" + v;
        }
        // With no parameters the query has no WHERE, matches every row, and the table's first row
        // is returned.
        if (where.compareTo("") > 0) {
            where = "where " + where;
        }

        String query = String.format("select * from %s %s", this.modelName,
                where);
        BoolAndObject result = DBSettings.getInstance().isExists(query, cursor);
        cmsPage = new JSONObject();
        // Only the first row is read; with no match the returned object is empty rather than null.
        if (result.status)
            cmsPage = this.getObject((Cursor) result.result, true);
        if (result.result instanceof Cursor)
            ((Cursor) result.result).close();
        if (cursor != null)
            cursor.close();

        return new BoolAndObject(result.status, cmsPage);

    }

    // Strings are quoted and escaped, booleans become 1/0
    private String convertValueForSql(Object obj) {
        String v;
        if (obj.toString() == null)
            v = "null";
        else if (obj instanceof String)
            v = DatabaseUtils.sqlEscapeString(obj.toString());
        else if (obj instanceof Boolean) {
            if ((Boolean) obj)
                v = "1";
            else
                v = "0";
        } else
            v = obj.toString();
        return v;
    }

    // Return One object
    public JSONObject getObject(Hashtable params) throws Exception {
        // Returns the first matching row, or null when none match, because optJSONObject yields
        // null for index 0 of an empty array.
        return this.getObjects(params).optJSONObject(0);
    }

    /**
     * Copies the cursor's current row into a JSONObject with every column read as a string, so an
     * INT value 3 comes back as "3". With moveFirst the first row is read; otherwise the caller
     * must already have positioned the cursor. An empty cursor yields an empty object.
     */
    public JSONObject getObject(Cursor c, boolean moveFirst)
            throws JSONException {
        JSONObject object = new JSONObject();

        if (c.getCount() > 0) {

            if (moveFirst)
                c.moveToFirst();
            for (String col : c.getColumnNames()) {
                int columnIndex = c.getColumnIndex(col);
                object.put(col, c.getString(columnIndex));
            }
        }

        return object;
    }

    // Return objects (list)
    public JSONArray getObjects(Hashtable params, String orderBy)
            throws JSONException {
        String where = "";
        String v;
        Enumeration em = params.keys();
        while (em.hasMoreElements()) {
            if (where.compareTo("") > 0) {
                where += " AND ";
            }

            String key = (String) em.nextElement();
            v = this.convertValueForSql(params.get(key));
            where += key + "=" + v;
        }
        if (orderBy.length() > 0) {
            // With no filters the fragment starts with 1, so getObjects(String) builds where 1
            // ORDER BY name, which matches every row and still sorts it.
            if (where.length() == 0)
                where = "1";
            where += " ORDER BY " + orderBy;
        }

        return this.getObjects(where);

    }
    /**
     * Equality filter with no ordering; no match or an empty table gives an empty array.
     */
    public JSONArray getObjects(Hashtable params) throws JSONException {

        return this.getObjects(params, "");
    }

    /**
     * where is raw SQL placed after the where keyword, possibly ending in ORDER BY; an empty
     * string selects every row. A SQLiteException, such as a missing table, is logged and gives an
     * empty array, and the cursor is closed in every case.
     */
    public JSONArray getObjects(String where) throws JSONException {
        JSONObject object;
        JSONArray results = new JSONArray();
        Cursor cursor = null;
        try {
            String query = String.format("select * from %s", this.modelName);
            if (where.length() > 0) {
                query = String.format("%s where %s", query, where);
            }
            cursor = DBSettings.getInstance().db.rawQuery(query, null);
            Logger.sqlTrace("GetObjects SQL query : " + query);
            // moveToFirst returns false when there are no rows, so the do-while body runs only
            // when at least one row exists.
            if (cursor.moveToFirst()) {
                do {
                    object = this.getObject(cursor, false);
                    results.put(object);
                } while (cursor.moveToNext());
            } else {
                Logger.sqlTrace(this.modelName + " empty");
            }

        } catch (SQLiteException e) {
            Logger.error("Trying to access table which does not Exists : "
                    + this.modelName + " Error : " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }

    /**
     * Returns rows matching every equality in params whose fiels column starts with contains, e.g.
     * contains "ab" gives the pattern 'ab%'. params needs at least one entry because the LIKE
     * clause is always joined with AND; an SQL error is logged and yields an empty array.
     */
    public JSONArray getObjectsContains(Hashtable params, String fiels,
                                        String contains) throws JSONException {
        JSONObject object;
        JSONArray results = new JSONArray();
        String where = "";
        String v;
        // Escaping only quotes the pattern; a % or _ inside contains still acts as a LIKE
        // wildcard.
        String print = DatabaseUtils.sqlEscapeString(contains + "%");

        Enumeration em = params.keys();
        while (em.hasMoreElements()) {
            if (where.compareTo("") > 0) {
                where += " AND ";
            }

            String key = (String) em.nextElement();
            v = this.convertValueForSql(params.get(key));

            where += key + "=" + v;
        }

        String query = String.format("select * from %s", this.modelName);

        query = String.format("%s where %s AND %s like %s", query, where,
                fiels, print);
        Cursor cursor = null;
        try {

            cursor = DBSettings.getInstance().db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    object = this.getObject(cursor, false);
                    results.put(object);
                } while (cursor.moveToNext());
            } else {
                Logger.sqlTrace(this.modelName + " empty");
            }

        } catch (SQLiteException e) {
            Logger.error("Trying to access table which does not Exists : "
                    + this.modelName + " Error : " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }

    public JSONArray getObjectsContains(Hashtable params, String fiels,
                                        String contains, int id) throws JSONException {
        JSONObject object;
        JSONArray results = new JSONArray();
        String where = "";
        String v;
        // E.g. contains "shoes" and id 12 give '/shoes%/12/', matching values that start with
        // /shoes and end with /12/; the same AND precondition on params applies.
        String print = DatabaseUtils.sqlEscapeString("/" + contains + "%/" + id + "/");

        Enumeration em = params.keys();
        while (em.hasMoreElements()) {
            if (where.compareTo("") > 0) {
                where += " AND ";
            }

            String key = (String) em.nextElement();
            v = this.convertValueForSql(params.get(key));

            where += key + "=" + v;
        }

        String query = String.format("select * from %s", this.modelName);

        query = String.format("%s where %s AND %s like %s", query, where,
                fiels, print);

        Logger.log("getObjectContains : " + query + "  : ");
        Cursor cursor = null;
        try {

            cursor = DBSettings.getInstance().db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    object = this.getObject(cursor, false);
                    results.put(object);
                } while (cursor.moveToNext());
            } else {
                Logger.sqlTrace(this.modelName + " empty");
            }

        } catch (SQLiteException e) {
            Logger.error("Trying to access table which does not Exists : "
                    + this.modelName + " Error : " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }

    /**
     * par is the raw select list, e.g. "category" or "a,b"; each distinct combination becomes one
     * object keyed by column name. where follows the same raw fragment rules as
     * getObjects(String).
     */
    public JSONArray getDistinctObjects(String par, String where)
            throws JSONException {
        JSONObject object;
        JSONArray results = new JSONArray();
        Cursor cursor = null;
        try {
            String query = String.format("select DISTINCT %s from %s", par,
                    this.modelName);
            if (where.length() > 0) {
                query = String.format("%s where %s", query, where);
            }
            cursor = DBSettings.getInstance().db.rawQuery(query, null);
            Logger.sqlTrace("GetObjects SQL query : " + query);
            if (cursor.moveToFirst()) {
                do {
                    object = this.getObject(cursor, false);
                    results.put(object);
                } while (cursor.moveToNext());
            } else {
                Logger.sqlTrace(this.modelName + " empty");
            }

        } catch (SQLiteException e) {
            Logger.error("Trying to access table which does not Exists : "
                    + this.modelName + " Error : " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }

    // Saving Both Insert/Update
    public void save(JSONObject jObject) throws JSONException {
        this.save(jObject, false);
    }

    /**
     * Builds an insert and an update from the same keys and runs one of them. forceInsert skips
     * isExists, so only without it must the object carry pkName, whose absence makes isExists
     * throw JSONException. E.g. {"id":5,"name":"a"} with pk id gives insert into Shop(id,name)
     * values(5,'a');
     */
    public void save(JSONObject jObject, Boolean forceInsert)
            throws JSONException {

        String insert = "";
        String values = "";
        Object obj;
        Iterator<?> iter = jObject.keys();
        String id = null;

        String v;
        StringBuilder udateValue = new StringBuilder();

        while (iter.hasNext()) {
            String key = (String) iter.next();
            obj = jObject.get(key);
            v = convertValueForSql(obj);
            // id keeps the SQL literal of the key value, e.g. 'abc' for a string key, so it can go
            // into the update's WHERE unchanged.
            if (key.compareTo(pkName) == 0)
                id = v;

            // A key named q is left out of both statements, so it is never stored as a column.
            if (key.compareTo("q") != 0) {
                insert += key + ",";
                values += v + ",";
                udateValue.append(key + "=" + v + ",");
            }
        }

        // At least one key other than q is required; with none, the substring end index is -1 and
        // a StringIndexOutOfBoundsException is thrown.
        insert = insert.substring(0, insert.length() - 1);
        values = values.substring(0, values.length() - 1);

        // Insert
        String q = String.format("insert into %s(%s) values(%s);",
                this.modelName, insert, values);

        // Update
        if (!forceInsert && this.isExists(jObject)) {

            // The update sets every column, pkName included, to the object's values, e.g. update
            // Shop set id=5,name='a' where id=5;
            String s = udateValue.toString().substring(0,
                    udateValue.toString().length() - 1);
            String qUpdate = "update " + this.modelName + " set " + s + " where " + this.pkName
                    + "=" + id + ";";
            Logger.sqlTrace("Updating data into DB : " + qUpdate);
            this.execute(qUpdate);
        } else {

            Logger.sqlTrace("Inserting data into DB : " + q);
            this.execute(q);
        }

    }

    /**
     * Looks up a row through BaseModel.objectForId with cell_id and reads its grid_id; on failure
     * the error is logged and gridId stays 0. If pkName equals model, rows of modelName with that
     * grid_id are removed; otherwise rows of table model whose namespace equals pkName and whose r
     * column equals the fixed literal below are removed.
     */
    public void delete(String model, int cell_id) {
        String gridCondtion = "";
        String table = this.modelName;
        int gridId = 0;
        try {

            JSONObject catalogue_grid = BaseModel.objectForId(
                    "eccatalogues.CatalogueGrid", cell_id, "catalogue_id");
            gridId = catalogue_grid.getInt("grid_id");
        } catch (Exception e) {
            Logger.error("Error",e);
        }

        if (this.pkName.equals(model)) {
            gridCondtion = "grid_id=" + gridId;
        }
        else {
            table = model;
            // r is compared against one exact string, trailing comma included, not against
            // separate names.
            gridCondtion = "namespace='" + this.pkName + "'"
                    + " AND r='CellSource,AddonHotspot,HotspotProductinformation" + ","
                    + "'";
        }

        String q = "Delete from " + table + " where " + gridCondtion;
        Logger.sqlTrace(q);
        this.execute(q);
    }

    /**
     * Schema changes, saves, updates and deletes in this class pass through this call, except the
     * bulk inserts in saveAll, which use InsertHelper.
     */
    public void execute(String q) {
        DBSettings.getInstance().execute(q);
    }

    public void deleteBookmark(Context context, int cellId) {

        // Removes every row of modelName whose cell_id equals cellId.
        String q = "Delete from " + this.modelName + " where cell_id="
                + cellId;

        Logger.sqlTrace(q);
        this.execute(q);

    }

    public void deleteAllBookmark(Context context, int id) {

        // Removes every row of modelName whose catalogue_id equals id.
        String q = "Delete from " + this.modelName + " where catalogue_id="
                + id;

        Logger.sqlTrace(q);
        this.execute(q);

    }

    public void deleteProductBookmark(Context context, String hotspotId) {

        // Substring match: hotspotId "12" also removes rows whose hotspot_id is "112" or "12,40".
        String q = "Delete from " + this.modelName + " where hotspot_id like "
                + DatabaseUtils.sqlEscapeString("%" + hotspotId + "%");
        this.execute(q);

    }

    /**
     * The caller owns the returned cursor and must close it. oid is SQLite's rowid alias, renamed
     * _id because Android's CursorAdapter requires a column of that name; the table must have the
     * five listed columns.
     */
    public Cursor fetchAllData() {
        return DBSettings.getInstance().db.rawQuery(
                "SELECT oid as _id,storename,id,address,latitude,longitude FROM " + this.modelName
                        + " ORDER BY storename ASC", null);
    }

    public void deleteDownload(int position) {
        // position is compared with pkName as an unquoted number.
        String q = "Delete from " + this.modelName + " where " + pkName
                + "=" + position;

        Logger.sqlTrace(q);
        this.execute(q);
    }

    public void deleteForHome(String name) {
        try {

            // name is quoted and escaped, and a null name becomes the text 'null' through
            // String.valueOf; failures are logged rather than thrown.
            String q = "Delete from " + this.modelName + " where " + pkName
                    + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(name));

            Logger.sqlTrace(q);
            this.execute(q);

        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    public void deleteItem(String path) {
        try {

            // Same quoting as deleteForHome: the key is compared as an escaped string literal.
            String q = "Delete from " + this.modelName + " where " + pkName
                    + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(path));

            Logger.sqlTrace(q);
            this.execute(q);

        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    public void deleteItem(int path) {
        try {

            // Numeric variant: the key is spliced unquoted, e.g. where id=7.
            String q = "Delete from " + this.modelName + " where " + pkName
                    + "=" + path;

            Logger.sqlTrace(q);
            this.execute(q);

        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    public void deleteItem(String dataPath, Boolean value) {
        try {

            // Removes rows where column dataPath is 1 for true or 0 for false, matching how save
            // stores booleans; a null value throws NullPointerException on unboxing, which the
            // catch logs.
            String q = "Delete from " + this.modelName + " where " + dataPath
                    + "=" + (value ? "1" : "0");

            Logger.sqlTrace(q);
            this.execute(q);

        } catch (Exception e) {
            Logger.error(e.toString());
        }

    }

    public void deleteCaches(String strQuery) {

        // strQuery runs as given, so it can be any statement, not only a delete.
        this.execute(strQuery);
    }

    public void updateBookmark(JSONObject model1, String cell_id) {
        // Stores the JSON text of model1 in the data column of the row whose pkName equals
        // cell_id; a null model1 is stored as the text null.
        String jobj = "data=" + DatabaseUtils.sqlEscapeString(String.valueOf(model1));

        String qUpdate = "update " + this.modelName + " set " + jobj + " where "
                + pkName + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(cell_id)) + ";";
        this.execute(qUpdate);

    }

    public void updateBookmark(String modelName, String notes, String pkName, int id) {

        String jobj = "notes=" + DatabaseUtils.sqlEscapeString(String.valueOf(notes));

        // Uses the table and key column passed in rather than the fields, so it can target any
        // table; id is spliced unquoted.
        String qUpdate = "update " + modelName + " set " + jobj + " where "
                + pkName + "=" + id + ";";
        this.execute(qUpdate);

    }

    public void updateProductBookmark(String modelName, String notes,
                                      String pkName, String id) {
        String jobj = "notes=" + DatabaseUtils.sqlEscapeString(String.valueOf(notes));

        // Substring match on pkName, so every row whose key contains id receives the same notes.
        String qUpdate = "update " + modelName + " set " + jobj + " where "
                + pkName + " like " + DatabaseUtils.sqlEscapeString("%" + id + "%");
        this.execute(qUpdate);

    }

    public void updateDashBoard(String modelName, String pkName, int id) {
        // Writes the text 'true', not 1, so readers must compare is_downloded with 'true' rather
        // than with the 1 or 0 that save writes for booleans.
        String jobj = "is_downloded='true'";

        String qUpdate = "update " + modelName + " set " + jobj + " where "
                + pkName + "=" + id + ";";
        this.execute(qUpdate);

    }

    public void updateValue(String pk,
                            String targetColumn, int value) {

        // Sets targetColumn to the unquoted number on the row whose pkName equals pk as a quoted
        // string, e.g. update Shop set count=4 where id='7';
        String qUpdate = "update " + this.modelName + " set " + targetColumn + "="
                + value + " where " + this.pkName + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(pk))
                + ";";

        Logger.sqlTrace("Updating data into DB : " + qUpdate);
        this.execute(qUpdate);

    }

    public void updateRating(int isRated, int count, int remindMe, int noThanks) {

        String jobj = "";
        String count1 = "";
        String remindMe1 = "";
        String noThanks1 = "";

        jobj = ("isRated='" + isRated + "'");
        count1 = ("count='" + count + "'");
        remindMe1 = ("remind_me='" + remindMe + "'");
        noThanks1 = ("no_thanks='" + noThanks + "'");

        // No WHERE clause: every row of PR_AppRate receives these four values, each written as
        // quoted text such as '1'.
        String qUpdate = "update " + "PR_AppRate" + " set "
                + jobj + "," + count1 + "," + remindMe1 + "," + noThanks1 + "";


        this.execute(qUpdate);

    }

    public void insertRating(int isRated, int count, int remindMe, int noThanks) {

        String jobj = "";
        String count1 = "";
        String remindMe1 = "";
        String noThanks1 = "";

        jobj = ("isRated");
        count1 = ("count");
        remindMe1 = ("remind_me");
        noThanks1 = ("no_thanks");


        
        String s = isRated+","+count+","+remindMe+","+noThanks;
        // Adds a row to PR_AppRate with the four integers unquoted, e.g. values(0,3,1,0); the
        // table and column names are fixed, not taken from modelName.
        String q = String.format("insert into %s(%s,%s,%s,%s) values(%s);",
                "PR_AppRate", jobj, count1, remindMe1, noThanks1, s);


        this.execute(q);
    }

    public void insertUpgrade(String version_name, String version_code) {

        String dummy="1";
        String name = "";
        String code = "";
        String id = "";
        name = ("version_name");
        code = ("version_code");
        id = ("id_no");

        String values = DatabaseUtils.sqlEscapeString(String.valueOf(version_name)) + ","
                + DatabaseUtils.sqlEscapeString(String.valueOf(version_code)) + ","
                + DatabaseUtils.sqlEscapeString(dummy);

        // Inserts into UpgradeVersion with both strings quoted and id_no fixed to the text '1'.
        String q = String.format("insert into %s(%s,%s,%s) values(%s);",
                "UpgradeVersion", name, code, id, values);

        this.execute(q);
    }

    public void updateUpgrade(String version_name, String version_code) {

        String name ;
        String code ;

        name = ("version_name=" + DatabaseUtils.sqlEscapeString(String.valueOf(version_name)));
        code = ("version_code=" + DatabaseUtils.sqlEscapeString(String.valueOf(version_code)));


        // No WHERE clause: every UpgradeVersion row receives the new name and code.
        String qUpdate = "update " + "UpgradeVersion" + " set " + name + ","
                + code+ "";


        this.execute(qUpdate);

    }

    public void updateValue(String pk,
                            String targetColumn, String value) {

        // Both value and pk are quoted and escaped; a null value becomes the text 'null'.
        String qUpdate = "update " + this.modelName + " set " + targetColumn + "="
                + DatabaseUtils.sqlEscapeString(String.valueOf(value)) + " where " + this.pkName + "="
                + DatabaseUtils.sqlEscapeString(String.valueOf(pk)) + ";";
        Logger.sqlTrace("Updating data into DB : " + qUpdate);
        this.execute(qUpdate);

    }

    public void alterMydownloads(String modelName, String object) {
        String column_name = object;
        String columnType = "VARCHAR(30)";
        // The column must not exist yet, since SQLite rejects adding a column whose name is
        // already present.
        String query = "ALTER TABLE " + modelName + " ADD COLUMN " + column_name + " " + columnType;
        this.execute(query);
    }

    public void updateFeedBack(int isRated, int count, int remindMe, int noThanks, int id) {
        String ids = "";
        String jobj = "";
        String count1 = "";
        String remindMe1 = "";
        String noThanks1 = "";

        ids = ("id='" + id + "'");
        jobj = new StringBuilder().append("isRated='").append(isRated).append("'").toString();
        count1 = new StringBuilder().append("count='").append(count).append("'").toString();
        remindMe1 = new StringBuilder().append("remind_me='").append(remindMe).append("'").toString();
        noThanks1 = new StringBuilder().append("no_thanks='").append(noThanks).append("'").toString();

        // No WHERE clause: every PR_AppSurveyRate row receives these values, id included, each
        // written as quoted text.
        String qUpdate = new StringBuilder().append("update ").append("PR_AppSurveyRate").append(" set ").append(ids).append(",")
                .append(jobj).append(",").append(count1).append(",").append(remindMe1).append(",").append(noThanks1).append("").toString();


        this.execute(qUpdate);

    }

    public void insertFeedBack(int isRated, int count, int remindMe, int noThanks, int id) {
        String id1 = "";
        String jobj = "";
        String count1 = "";
        String remindMe1 = "";
        String noThanks1 = "";

        id1 = ("id");
        jobj = ("isRated");
        count1 = ("count");
        remindMe1 = ("remind_me");
        noThanks1 = ("no_thanks");

        String s = id + "," + isRated + "," + count + "," + remindMe + "," + noThanks;
        // Adds one PR_AppSurveyRate row with all five integers unquoted, id first.
        String q = String.format("insert into %s(%s,%s,%s,%s,%s) values(%s);",
                "PR_AppSurveyRate", id1, jobj, count1, remindMe1, noThanks1, s);

        this.execute(q);
    }


}
