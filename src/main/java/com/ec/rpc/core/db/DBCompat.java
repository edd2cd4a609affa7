package com.ec.rpc.core.db;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.os.Build;

/**
 * Lint is suppressed because Cursor.getType is called only behind the runtime API check below.
 */
@SuppressLint("NewApi")
public class DBCompat {
	
	// These constants correspond to the return value of Cursor.getType(int),
	// defined in API level 11.
    /**
     * Value returned by {@link #getType} when a field is in an unknown type.
     */
	public static final int FIELD_TYPE_UNKNOWN = -1;
	
    /**
     * Value returned by {@link #getType} when a field is in a float type.
     */
	public static final int FIELD_TYPE_FLOAT = 2;

    /**
     * Value returned by {@link #getType} when a field is in a integer type.
     */
	public static final int FIELD_TYPE_INTEGER = 1;

    /**
     * Value returned by {@link #getType} when a field is in a string type.
     */
	public static final int FIELD_TYPE_STRING = 3;

	/**
	 * Returns a value indicating the type of the data contained in the
	 * specified column.
	 * 
	 * @param cursor Original cursor
	 * @param columnIndex The zero-based index of the target column.
	 * @return the value will be one of {@link #FIELD_TYPE_STRING},
	 *         {@link #FIELD_TYPE_INTEGER}, {@link #FIELD_TYPE_FLOAT}, or
	 *         {@link #FIELD_TYPE_UNKNOWN}.
	 */
	public static int getType(Cursor cursor, int columnIndex) {
		// Below API 11 the cursor must be a SQLiteCursor, or the cast throws ClassCastException.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return cursor.getType(columnIndex);
		} else {
			SQLiteCursor c = (SQLiteCursor)cursor;
			// Checked in the order float, long, string. Null and blob values fall through to
			// FIELD_TYPE_UNKNOWN.
			if (c.isFloat(columnIndex)) {
				return FIELD_TYPE_FLOAT;
			}
			if (c.isLong(columnIndex)) {
				return FIELD_TYPE_INTEGER;
			}
			if (c.isString(columnIndex)) {
				return FIELD_TYPE_STRING;
			}
		}
		return FIELD_TYPE_UNKNOWN;
	}
}
