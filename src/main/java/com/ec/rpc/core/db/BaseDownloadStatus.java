/*
 * Persists download requests in a single SQLite table whose SrcUrl column is unique, and wraps
 * insert, replace, update, delete and query calls on it. MyDbHelper creates the table when the
 * database file is first opened, and drops and recreates it when the version is raised. open()
 * must run before any other method, because every operation goes through mDb or mInsert, which
 * open() sets and close() releases. The column index constants follow the projection order of
 * getAllRequests and getRequests, with _id at index 0.
 */
package com.ec.rpc.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ec.rpc.core.log.Logger;

import java.util.Date;

public class BaseDownloadStatus {
	/**
	 * Raising DATABASE_VERSION makes onUpgrade run, and onUpgrade discards every stored row.
	 */
	private static final String DATABASE_NAME = "BaseApplicationStateDb.db";
	private static final int DATABASE_VERSION = 1;

	public static final String REQUESTS_TABLE = "Requests";

	public static final String REQUESTS_ROW_ID = "_id";
	/**
	 * These are indexes into cursors from getAllRequests or getRequests: _id is at 0, so DownId is
	 * at 1 and Priority is at 7.
	 */
	public static final int REQUESTS_DOWNLOADID_COLUMN = 1;
	public static final int REQUESTS_SRCURL_COLUMN = 2;
	public static final int REQUESTS_TARGET_COLUMN = 3;
	public static final int REQUESTS_TIME_COLUMN = 4;
	public static final int REQUESTS_PERCENTAGE_COLUMN = 5;
	public static final int REQUESTS_STATUS_COLUMN = 6;
	public static final int REQUESTS_PRIORITY_COLUMN = 7;

	public static final String REQUESTS_DOWNID_KEY = "DownId";
	public static final String REQUESTS_SRCURL_KEY = "SrcUrl";
	public static final String REQUESTS_TARGET_KEY = "Target";
	public static final String REQUESTS_TIME_KEY = "Time";
	public static final String REQUESTS_PERCENTAGE_KEY = "Percentage";
	public static final String REQUESTS_STATUS_KEY = "Status";
	public static final String REQUESTS_PRIORITY_KEY = "Priority";

	protected SQLiteDatabase mDb;
	private final Context mContext;
	private MyDbHelper mDbHelper;

	/**
	 * SrcUrl is unique, so a second row for the same URL conflicts, and insert and replace handle
	 * that conflict differently.
	 */
	private static final String DATABASE_REQUESTS_CREATE = "create table "
			+ REQUESTS_TABLE
			+ " (_id integer primary key autoincrement, "
			+ REQUESTS_DOWNID_KEY
			+ " integer  , "
			+ REQUESTS_SRCURL_KEY
			+ " text unique , "
			+ REQUESTS_TARGET_KEY
			+ " text  , "
			+ REQUESTS_TIME_KEY
			+ " integer  , "
			+ REQUESTS_PERCENTAGE_KEY
			+ " integer  , "
			+ REQUESTS_STATUS_KEY
			+ " integer  , "
			+ REQUESTS_PRIORITY_KEY
			+ " integer  );";

	/**
	 * Created by open() and bound to mDb; only addRequestToInsert writes through it.
	 */
	DatabaseUtils.InsertHelper mInsert;

	private static class MyDbHelper extends SQLiteOpenHelper {

		public MyDbHelper(final Context context, final String name,
				final SQLiteDatabase.CursorFactory factory, final int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(final SQLiteDatabase db) {
			db.execSQL(DATABASE_REQUESTS_CREATE);
		}

		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
				final int newVersion) {
			Logger.log("Upgrading from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");

			// The table is dropped before recreating it because the create statement has no IF NOT
			// EXISTS and would fail on an existing table.
			db.execSQL("DROP TABLE IF EXISTS " + REQUESTS_TABLE + ";");
			onCreate(db);
		}
	}

	public BaseDownloadStatus(final Context context) {
		mContext = context;
		mDbHelper = new MyDbHelper(mContext, DATABASE_NAME, null,
				DATABASE_VERSION);
	}

	public BaseDownloadStatus open() throws SQLException {
		mDb = mDbHelper.getWritableDatabase();
		// Closes the helper bound to any earlier handle, because getDb() calls open() again on
		// every use.
		if (mInsert != null) {
			mInsert.close();
		}
		mInsert = new DatabaseUtils.InsertHelper(mDb, REQUESTS_TABLE);

		return this;
	}

	public SQLiteDatabase getDb() {
		open();
		return mDb;
	}

	public void close() {
		if (mInsert != null) {
			mInsert.close();
			mInsert = null;
		}
		// Throws if open() was never called, because mDb is then null.
		mDb.close();
	}

	public void beginTransaction() {
		mDb.beginTransaction();
	}

	public void endSuccessfulTransaction() {
		mDb.setTransactionSuccessful();
		// Marking success before ending commits the work, while endTransaction alone rolls it
		// back.
		endTransaction();
	}

	public void endTransaction() {
		mDb.endTransaction();
	}

	public long addRequests(final String DownId, final String SrcUrl,
			final String Target, final Date Time, final Integer Percentage,
			final Integer Status, final Integer Priority) {
		final ContentValues initialValue = new ContentValues();

		initialValue.put(REQUESTS_DOWNID_KEY, DownId);
		initialValue.put(REQUESTS_SRCURL_KEY, SrcUrl);
		initialValue.put(REQUESTS_TARGET_KEY, Target);
		// Time is stored as epoch milliseconds and must not be null.
		initialValue.put(REQUESTS_TIME_KEY, Time.getTime());
		initialValue.put(REQUESTS_PERCENTAGE_KEY, Percentage);
		initialValue.put(REQUESTS_STATUS_KEY, Status);
		initialValue.put(REQUESTS_PRIORITY_KEY, Priority);

		// Returns the new row id, or -1 when the insert fails, for instance on a duplicate SrcUrl.
		return mDb.insert(REQUESTS_TABLE, null, initialValue);
	}

	public void addRequestToInsert(final String DownId, final String SrcUrl,
			final String Target, final Date Time, final Integer Percentage,
			final Integer Status, final Integer Priority) {
		final ContentValues initialValue = new ContentValues();

		initialValue.put(REQUESTS_DOWNID_KEY, DownId);
		initialValue.put(REQUESTS_SRCURL_KEY, SrcUrl);
		initialValue.put(REQUESTS_TARGET_KEY, Target);
		initialValue.put(REQUESTS_TIME_KEY, Time.getTime());
		initialValue.put(REQUESTS_PERCENTAGE_KEY, Percentage);
		initialValue.put(REQUESTS_STATUS_KEY, Status);
		initialValue.put(REQUESTS_PRIORITY_KEY, Priority);

		// replace issues INSERT OR REPLACE, so a row with the same SrcUrl is deleted and a new row
		// with a new _id takes its place.
		mInsert.replace(initialValue);
	}

	public long updateRequests(final long rowIndex, final String DownId,
			final String SrcUrl, final String Target, final Date Time,
			final Integer Percentage, final Integer Status,
			final Integer Priority) {
		// Matches on _id, so at most one row changes and the result is 1 or 0.
		final String where = REQUESTS_ROW_ID + " = " + rowIndex;

		final ContentValues args = new ContentValues();
		args.put(REQUESTS_DOWNID_KEY, DownId);
		args.put(REQUESTS_SRCURL_KEY, SrcUrl);
		args.put(REQUESTS_TARGET_KEY, Target);
		args.put(REQUESTS_TIME_KEY, Time.getTime());
		args.put(REQUESTS_PERCENTAGE_KEY, Percentage);
		args.put(REQUESTS_STATUS_KEY, Status);
		args.put(REQUESTS_PRIORITY_KEY, Priority);

		return mDb.update(REQUESTS_TABLE, args, where, null);
	}

	public boolean removeRequests(final Long rowIndex) {
		return mDb.delete(REQUESTS_TABLE, REQUESTS_ROW_ID + " = " + rowIndex,
				null) > 0;
	}

	public boolean removeAllRequests(final String DownId) {
		if (DownId == null) {
			return false;
		}
		// DownId is bound as an argument; a null DownId is refused above and returns false without
		// touching the table.
		return mDb.delete(REQUESTS_TABLE, REQUESTS_DOWNID_KEY + " = ?",
				new String[] { DownId }) > 0;
	}

	public boolean removeAllRequests() {
		// A null where clause deletes every row; true means at least one row was removed.
		return mDb.delete(REQUESTS_TABLE, null, null) > 0;
	}

	public Cursor getAllRequests() {
		return mDb.query(REQUESTS_TABLE, new String[] { REQUESTS_ROW_ID,
				REQUESTS_DOWNID_KEY, REQUESTS_SRCURL_KEY, REQUESTS_TARGET_KEY,
				REQUESTS_TIME_KEY, REQUESTS_PERCENTAGE_KEY,
				REQUESTS_STATUS_KEY, REQUESTS_PRIORITY_KEY }, null, null, null,
				null, null);
	}

	public Cursor getRequests(final String cond) {
		final Cursor mCursor = mDb.query(REQUESTS_TABLE, new String[] {
				REQUESTS_ROW_ID, REQUESTS_DOWNID_KEY, REQUESTS_SRCURL_KEY,
				REQUESTS_TARGET_KEY, REQUESTS_TIME_KEY,
				REQUESTS_PERCENTAGE_KEY, REQUESTS_STATUS_KEY,
				REQUESTS_PRIORITY_KEY }, cond, null, null, null, null);
		if (mCursor != null) {
			// Positions the cursor on the first row so callers can read it without moving; on an
			// empty result there is no row to read.
			mCursor.moveToFirst();
		}

		return mCursor;
	}
}
