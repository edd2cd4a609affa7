/*
 * Adds a status-and-time update to BaseDownloadStatus and keeps step progress for downloads as
 * strings in a private preferences file. The static helpers read and write that file through
 * globalContext, which must be assigned before use; while it is null, each helper does nothing and
 * returns false. The two-argument forms key entries by downloadId and key joined with no
 * separator. For example, isStepInitiated("42unzip") sees what updateStepProgress("42", "unzip",
 * "done") wrote.
 */
package com.ec.rpc.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class DownloadStatus extends BaseDownloadStatus{
    Context context;
    /**
     * Static and shared by every helper below; the constructor does not set it.
     */
    public static Context globalContext;
    public DownloadStatus(Context context) {
        super(context);
        this.context=context;
    }
    private static final String DOWNLOAD_STATE_TRACKING = "RPCDownloadStateTracking";

    public static boolean isStepEquals(String key, String ExpectedValue) {
        boolean isEqual = false;
        if(globalContext != null) {
            SharedPreferences pref = globalContext.getSharedPreferences(DOWNLOAD_STATE_TRACKING, Context.MODE_PRIVATE);
            String Actualvalue = pref.getString(key, null);
            // Case is ignored, so a stored "DONE" equals an expected "done"; a missing key yields
            // null and therefore false. ExpectedValue is dereferenced, so it must not be null.
            isEqual = ExpectedValue.equalsIgnoreCase(Actualvalue);
        }
        return isEqual;
    }

    public static boolean updateStepProgress(String key, String value) {
        boolean updateSuccess = false;
        if(globalContext != null) {
            SharedPreferences pref = globalContext.getSharedPreferences(DOWNLOAD_STATE_TRACKING, Context.MODE_PRIVATE);
            // commit writes synchronously and returns whether the write reached storage.
            updateSuccess = pref.edit().putString(key,value).commit();
        }
        return updateSuccess;
    }

    public static boolean isStepInitiated(String downloadId, String key) {
        boolean isStepInitiated = false;
        if(globalContext != null){
            SharedPreferences pref = globalContext.getSharedPreferences(DOWNLOAD_STATE_TRACKING, Context.MODE_PRIVATE);
            String Actualvalue = pref.getString(downloadId + key, null);
            // Any stored value counts as initiated, whatever its text; only an absent key does
            // not.
            if(Actualvalue != null){
                isStepInitiated = true;
            }
        }
        return isStepInitiated;
    }

    public static boolean isStepInitiated(String key) {
        boolean isStepInitiated = false;
        if(globalContext != null){
            SharedPreferences pref = globalContext.getSharedPreferences(DOWNLOAD_STATE_TRACKING, Context.MODE_PRIVATE);
            String Actualvalue = pref.getString(key, null);
            if(Actualvalue != null){
                isStepInitiated = true;
            }
        }
        return isStepInitiated;
    }

    public static boolean isStepCompleted(String downloadId, String key, String ExpectedValue) {
        boolean isComplete = false;
        if(globalContext != null){
            SharedPreferences pref = globalContext.getSharedPreferences(DOWNLOAD_STATE_TRACKING, Context.MODE_PRIVATE);
            // Uses the same joined key that the three-argument updateStepProgress writes.
            String Actualvalue = pref.getString(downloadId + key,null);
            isComplete = ExpectedValue.equalsIgnoreCase(Actualvalue);
        }
        return isComplete;
    }

    public static boolean updateStepProgress(String downloadId, String key, String value) {
        boolean updateSuccess = false;
        if(globalContext != null){
            SharedPreferences pref = globalContext.getSharedPreferences(DOWNLOAD_STATE_TRACKING, Context.MODE_PRIVATE);
            updateSuccess = pref.edit().putString(downloadId + key, value).commit();
        }
        return updateSuccess;
    }

    public static boolean remove(String downloadId, String key) {
        boolean removeSuccess = false;
        if(globalContext != null){
            SharedPreferences pref = globalContext.getSharedPreferences(DOWNLOAD_STATE_TRACKING, Context.MODE_PRIVATE);
            pref.edit().remove(downloadId + key).commit();
            // This is set after commit without checking its result, so true only means
            // globalContext was available.
            removeSuccess = true;

        }
        return removeSuccess;
    }

    public static boolean removeAll() {
        boolean removeSuccess = false;
        if(globalContext != null){
            SharedPreferences pref = globalContext.getSharedPreferences(DOWNLOAD_STATE_TRACKING, Context.MODE_PRIVATE);
            // clear empties the whole preferences file, for all downloads and for both key forms.
            pref.edit().clear().commit();
            removeSuccess = true;

        }
        return removeSuccess;
    }

    /**
     * Changes only Time and Status and leaves the other columns as stored. It returns the rows
     * changed, 1 or 0 since _id is the key, and requires open().
     */
    public int updateRequests (final long rowIndex, final Date Time,final int Status) {
        final String where = REQUESTS_ROW_ID + " = " + rowIndex;

        final ContentValues args = new ContentValues();
        args.put(REQUESTS_TIME_KEY, Time.getTime());
        args.put(REQUESTS_STATUS_KEY, Status);
        return mDb.update(REQUESTS_TABLE, args, where, null);
    }
}
