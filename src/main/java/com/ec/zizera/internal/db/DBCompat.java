package com.ec.zizera.internal.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.os.Build;

public class DBCompat {

	
	/** 
     * Field type constant for integers 
     */ 
    public static final int FIELD_TYPE_INTEGER = 1; 

    /** 
     * Field type constant for floats 
     */ 
    public static final int FIELD_TYPE_FLOAT = 2; 

    /** 
     * Field type constant for strings 
     */ 
    public static final int FIELD_TYPE_STRING = 3; 

    /** 
     * Field type constant for undefined field types 
     */ 
    public static final int FIELD_TYPE_UNKNOWN = -1; 

   

    /** 
     * Compatible method for cursor.getType(). 
     */ 
    public static int getType(Cursor cursor, int columnIndex) { 
        // The 1/2/3 constants match the values of Cursor.FIELD_TYPE_INTEGER, FLOAT and STRING. On
        // the newer path, getType can also return 0 for NULL and 4 for BLOB.
        int fieldType = FIELD_TYPE_UNKNOWN; 
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
            fieldType = cursor.getType(columnIndex); 
        } else { 
        	// The older path works only with an SQLiteCursor; any other cursor throws
        	// ClassCastException. Float is checked before long, and a value matching none of the
        	// three stays FIELD_TYPE_UNKNOWN.
        	SQLiteCursor c = (SQLiteCursor)cursor;
            if (c.isFloat(columnIndex)) { 
                fieldType = FIELD_TYPE_FLOAT; 
            } else if (c.isLong(columnIndex)) { 
                fieldType = FIELD_TYPE_INTEGER; 
            } else if (c.isString(columnIndex)) { 
                fieldType = FIELD_TYPE_STRING; 
            } 
        } 
        return fieldType; 
    } 
}
