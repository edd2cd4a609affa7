package com.ec.rpc.core.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

/**
 * Manages application state in the form of persistent key-value pairs.
 *
 */
public class ApplicationState extends BaseApplicationState {

	/**
	 * Every static helper below reads this field; while it is null they read and write nothing and
	 * return false.
	 */
	public static Context globalContext;
	Context context = null;
	private static final String APPLICATIN_STATE_TRACKING = "ApplicatinStateTracking";
	/**
	 * The constructor, which passes the context on to the base state.
	 */
	public ApplicationState(final Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Updates an existing track-by time.
	 *
	 * @param rowIndex
	 *            the row index of the entry being updated
	 * @param time
	 *            the time when the entry is updated
	 * @param status
	 *            current status of the request
	 * @return the number of rows affected
	 */
	public int updateRequests(long rowIndex, Date time, int status) {
		// Matches a single row by _id; returns 0 when no row has that id.
		String where = "_id" + " = " + rowIndex;
		ContentValues keyValue = new ContentValues();

		// Save the time in unix time in milliseconds
		keyValue.put("Time", time.getTime());
		keyValue.put("Status", status);

		return mDb.update("Requests", keyValue, where, null);
	}

	/**
	 * Updates a request with the specified status, provided it was already
	 * recorded.
	 *
	 * @param rowIndex
	 *            row id of the request
	 * @param time
	 *            Last updated or created.
	 * @param status
	 *            the processing status of a request
	 * @param groupByString
	 *            Optional string to include in the update statement
	 * @return the number of rows updated
	 */
	public int updateRequests(long rowIndex, Date time, int status,
			String groupByString) {
		// A non-empty prefix is joined with AND, e.g. "Kind = 2" and row 5 give "Kind = 2 AND _id
		// = 5"; an empty string leaves only the id condition.
		if (!"".equals(groupByString)) {
			groupByString += " AND ";
		}

		String where = groupByString + "_id" + " = " + rowIndex;
		ContentValues keyValue = new ContentValues();

		// Save the time in unix time in milliseconds
		keyValue.put("Time", time.getTime());
		keyValue.put("Status", status);

		return mDb.update("Requests", keyValue, where, null);
	}

	public static boolean isStepEquals(final String name, final String step) {
		boolean done = false;
		if (globalContext != null) {
			String completedStep = globalContext.getSharedPreferences(
					APPLICATIN_STATE_TRACKING, Context.MODE_PRIVATE).getString(name, null);
			// Compared ignoring case; a missing key yields null, which never matches. step must
			// not be null.
			done = step.equalsIgnoreCase(completedStep) ? true : false;
		}
		return done;
	}

	public static boolean updateStepProgress(final String step,
			final String value) {
		SharedPreferences preferences;
		boolean done = false;
		if (globalContext != null) {
			preferences = globalContext.getSharedPreferences(
					APPLICATIN_STATE_TRACKING, Context.MODE_PRIVATE);
			// commit writes synchronously and returns whether the write succeeded.
			done = preferences.edit().putString(step, value).commit();
		}
		return done;
	}

	public static boolean isStepInitiated(int cateid, final String stepName) {
		boolean done = false;
		if (globalContext != null) {
			SharedPreferences preferences = globalContext.getSharedPreferences(
					APPLICATIN_STATE_TRACKING, Context.MODE_PRIVATE);
			// Per-category keys are the id's digits followed by the step name, e.g. 12 and "Load"
			// give "12Load"; updateStepProgress, isStepCompleted and remove must build keys the
			// same way.
			String id = "" + cateid;
			String initiatedStep = preferences.getString(id + stepName, null);
			done = (initiatedStep != null) ? true : false;
		}
		return done;
	}

	public static boolean isStepInitiated(final String name) {
		boolean done = false;
		if (globalContext != null) {
			String initiatedStep = globalContext.getSharedPreferences(
					APPLICATIN_STATE_TRACKING, Context.MODE_PRIVATE).getString(name, null);
			done = (initiatedStep != null) ? true : false;
		}
		return done;
	}

	public static boolean isStepCompleted(int cateid, final String stepName,
			String checkStatus) {
		boolean done = false;
		if (globalContext != null) {
			SharedPreferences preferences = globalContext.getSharedPreferences(
					APPLICATIN_STATE_TRACKING, Context.MODE_PRIVATE);
			String id = "" + cateid;
			String initiatedStep = preferences.getString(id + stepName, null);
			done = checkStatus.equalsIgnoreCase(initiatedStep) ? true : false;
		}
		return done;
	}

	public static boolean updateStepProgress(final int id, final String step,
			final String value) {
		SharedPreferences preferences;
		boolean done = false;
		if (globalContext != null) {
			preferences = globalContext.getSharedPreferences(
					APPLICATIN_STATE_TRACKING, Context.MODE_PRIVATE);
			done = preferences.edit().putString(id + step, value).commit();
		}
		return done;
	}
	
	public static boolean remove(final int id, final String step) {
		SharedPreferences preferences;
		boolean done = false;
		if (globalContext != null) {
			preferences = globalContext.getSharedPreferences(APPLICATIN_STATE_TRACKING, Context.MODE_PRIVATE);
			preferences.edit().remove(id + step).commit();
			// True whenever the context is set, whatever commit returned.
			done = true;
		}
		return done;
	}
	
	public static boolean removeAll() {
		SharedPreferences preferences;
		boolean done = false;
		if (globalContext != null) {
			preferences = globalContext.getSharedPreferences(APPLICATIN_STATE_TRACKING, Context.MODE_PRIVATE);
			// Clears every key in this file, both plain and id-prefixed entries.
			preferences.edit().clear().commit();
			done = true;
		}
		return done;
	}
}
