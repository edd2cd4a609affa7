/*
 * Turns a database cursor into a JSONArray holding one JSONObject per row, with column names as
 * keys and every value read as a string. getArrayForCursor moves to the first row and calls
 * getObject for each position until moveToNext fails. One lazily created shared instance serves
 * all callers.
 */
package com.ec.rpc.search;

import android.database.Cursor;

import com.ec.rpc.core.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SearchModel class is used to handle search results
 */
public class SearchModel {

    private static SearchModel search;

    private SearchModel() {

    }

    /**
     * Get an instance of SearchModel if not null else create a new object
     * @return {@link SearchModel}
     */
    public static SearchModel getInstance() {
        if (search == null) {
            search = new SearchModel();
            return search;
        } else {
            return search;
        }
    }

    public JSONArray getArrayForCursor(Cursor cursor) {
        JSONArray results = new JSONArray();

        // An empty cursor yields an empty array. A row that raises JSONException is logged and
        // left out.
        if (cursor.moveToFirst()) {
            do {
                try {
                    JSONObject object = this.getObject(cursor);
                    results.put(object);
                } catch (JSONException e) {
                    Logger.error("Error", e);
                }
            } while (cursor.moveToNext());
        }

        return results;
    }

    public JSONObject getObject(Cursor cursor) throws JSONException {
        JSONObject object = new JSONObject();

        // A zero-count cursor gives an empty object.
        if (cursor.getCount() > 0) {

            for (String col : cursor.getColumnNames()) {
                int columnIndex = cursor.getColumnIndex(col);
                // Values are read with getString. A null column passes null to JSONObject.put,
                // which removes the key, so null columns are absent from the object.
                object.put(col, cursor.getString(columnIndex));
            }

            return object;
        } else {
            return object;
        }
    }
}
