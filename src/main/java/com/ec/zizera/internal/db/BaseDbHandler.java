/*
 * Abstract SQLiteOpenHelper base whose onCreate and onUpgrade do nothing. It offers helpers to map
 * a Java class to a SQLite column type, close a database while logging failures, check a table
 * against sqlite_master, convert JSON to ContentValues, and drop a table.
 */
package com.ec.zizera.internal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.util.DateUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseDbHandler extends SQLiteOpenHelper {

    public BaseDbHandler(Context context, String dbName, int dbVersion) {
        super(context, dbName, null, dbVersion);
    }
    
    /**
     * String maps to " VARCHAR(50)" with a leading space, matching SQLITE_TEXT. Integer, Long,
     * Number and Date map to INTEGER, Double maps to DOUBLE, and every other class, such as
     * Boolean or Float, falls back to TEXT.
     */
    public static String getSqliteType(Class<?> c){
        String type = "TEXT";
        if (c.equals(String.class))
            type = " VARCHAR(50)";
        else if (c.equals(Integer.class) || c.equals(Long.class) || c.equals(Number.class) || c.equals(Date.class))
            type = "INTEGER";
        else if (c.equals(Double.class))
            type = "DOUBLE";
        return type;
    }

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

    protected void closeDB(SQLiteDatabase db) {
        if (db != null) {
            try {
                db.close();
            } catch (Exception ex) {
                Logger.error(ex);
            }
        }
    }

    /**
     * Binds the name to the trailing "?" of the sqlite_master query and returns true only when at
     * least one row comes back. A null cursor or any exception gives false. The finally block
     * closes the cursor if it is still open.
     */
    protected boolean isTableExist(String tableName) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        boolean result = true;
        try {
            cursor = db.rawQuery(ConstantsCollection.SQLITE_DISTINCT_TABLE_EXIST + ConstantsCollection.SQLITE_QUESTIONMARK,
                    new String[]{tableName});
            if (cursor != null) {
                if (cursor.getCount() <= 0) {
                    result = false;
                }
                cursor.close();
            } else {
                result = false;
            }
        } catch (Exception ex) {
            result = false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Each JSON key becomes a column of the same name. A Date goes through DateUtils.DateToValue;
     * if that throws, the column is put as null. JSONObject.NULL also becomes a null column value.
     * Any other value is stored as its toString text, so numbers and nested objects end up as
     * strings.
     */
    protected ContentValues getContentValuesFromJson(JSONObject data) {

        ContentValues values = new ContentValues();

        Iterator<String> iterator = data.keys();

        while (iterator.hasNext()) {

            String fieldName = iterator.next();

            try {
                Object val = data.get(fieldName);
                if (val != null) {
                    String rawValue = null;
                    if(val.getClass().equals(Date.class)) {
                        try {
                            rawValue = DateUtils.DateToValue((Date) val);
                        } catch (ParseException e) {
                            Logger.error(e);
                        }
                    } else if (val != JSONObject.NULL) {
                        rawValue = val.toString();
                    }
                    values.put(fieldName, rawValue);
                }
            } catch (JSONException e) {
                Logger.log("Exception thrown for parsing json::" + e);
            }
        }
        return values;
    }

    /**
     * The name is joined into the SQL unquoted, so it must be a plain identifier.
     */
    public void deleteTable(String tableName) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        Logger.log("Deleting table " + tableName);
    }
}
