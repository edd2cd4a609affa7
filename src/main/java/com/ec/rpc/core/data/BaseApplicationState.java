package com.ec.rpc.core.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Date;

/**
 * The queue of catalogue file downloads, one row per file in the table Requests:
 * _id, CatId, ServerPath, LocalPath, Time (ms), Progress (the catalogue's download progress once this file is
 * in), Status (0 queued, 100 done), Retries; in that order in the rows read, as in BaseDownloadStatus.
 * Open with {@link #open()} before use and {@link #close()} after.
 */
public class BaseApplicationState {

	private static final String DATABASE_NAME = "ApplicationState.db";
	private static final int DATABASE_VERSION = 1;
	protected static final String TABLE_REQUESTS = "Requests";

	private final DatabaseHelper helper;
	protected SQLiteDatabase mDb;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_REQUESTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "CatId INTEGER, ServerPath TEXT, LocalPath TEXT, Time INTEGER, Progress INTEGER, "
					+ "Status INTEGER, Retries INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_REQUESTS);
			onCreate(db);
		}
	}

	public BaseApplicationState(Context context) {
		helper = new DatabaseHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
	}

	public BaseApplicationState open() {
		mDb = helper.getWritableDatabase();
		return this;
	}

	public void close() {
		helper.close();
	}

	public void beginTransaction() {
		mDb.beginTransaction();
	}

	/** Commits the transaction begun by {@link #beginTransaction()}. */
	public void endSuccessfulTransaction() {
		try {
			mDb.setTransactionSuccessful();
		} finally {
			mDb.endTransaction();
		}
	}

	private ContentValues values(int catId, String serverPath, String localPath, Date time, int progress,
			int status, int retries) {
		ContentValues values = new ContentValues();
		values.put("CatId", catId);
		values.put("ServerPath", serverPath);
		values.put("LocalPath", localPath);
		values.put("Time", time.getTime());
		values.put("Status", status);
		values.put("Progress", progress);
		values.put("Retries", retries);
		return values;
	}

	/** Queues one file; returns its row id (-1 on failure). */
	public long addRequests(int catId, String serverPath, String localPath, Date time, int progress,
			int status, int retries) {
		return mDb.insert(TABLE_REQUESTS, null,
				values(catId, serverPath, localPath, time, progress, status, retries));
	}

	/** Queues one file inside a transaction of many, replacing a row of the same files. */
	public long addRequestToInsert(int catId, String serverPath, String localPath, Date time, int progress,
			int status, int retries) {
		mDb.delete(TABLE_REQUESTS, "ServerPath = ? AND LocalPath = ?", new String[] { serverPath, localPath });
		return addRequests(catId, serverPath, localPath, time, progress, status, retries);
	}

	/** The rows matching the where clause (all rows for null), oldest first. */
	public Cursor getRequests(String where) {
		return mDb.query(TABLE_REQUESTS, new String[] { "_id", "CatId", "ServerPath", "LocalPath", "Time",
				"Progress", "Status", "Retries" }, where, null, null, null, "_id");
	}

	public int removeAllRequests() {
		return mDb.delete(TABLE_REQUESTS, null, null);
	}

	public int removeAllRequests(int catId) {
		return mDb.delete(TABLE_REQUESTS, "CatId = ?", new String[] { String.valueOf(catId) });
	}
}
