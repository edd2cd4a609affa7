/*
 * Static helpers for the catalogue screens. The date methods share one parser that accepts a
 * timestamp or a plain day and treats empty or "null" text as no date. They compare against the
 * server date from Settings and fall back to the device clock. The layout methods convert a view's
 * params, clear the opposing alignment rule and set the params back, so a view can be flipped
 * between sides repeatedly.
 */
package com.ec.rpc.core.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.log.Logger;

import java.net.URI;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Helpers of the catalogue screens: dates of publications against the server date, layout rules
 * for right-to-left screens, the keyboard and the device.
 */
public final class Utils {

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Milliseconds in a day, used to turn a time difference into whole days.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	private Utils() {
	}

	public static Hashtable<String, String> createHashTable(String key, String value) {
		Hashtable<String, String> table = new Hashtable<String, String>();
		table.put(key, value);
		return table;
	}

	/**
	 * Returns null for missing or unparseable text, but logs only the unparseable case.
	 */
	private static Date parse(String date) {
		if (date == null || date.length() == 0 || date.equalsIgnoreCase("null"))
			return null;
		// The full timestamp is tried first because DateFormat.parse reads only a leading part of
		// the text, so the day-only pattern would also accept a timestamp and drop its time.
		String[] formats = { DATE_FORMAT, "yyyy-MM-dd" };
		for (String format : formats) {
			try {
				return new SimpleDateFormat(format, Locale.US).parse(date);
			} catch (ParseException e) {
				// next format
			}
		}
		Logger.error("Unknown date " + date);
		return null;
	}

	private static Date serverDate() {
		Date date = parse(Settings.getServerDate());
		return date != null ? date : new Date();
	}

	/** Whole days from the server date to the date (negative when it lies in the past). */
	public static int dayDifference(String date) {
		Date d = parse(date);
		if (d == null)
			return 0;
		// Integer division truncates toward zero: 36 hours ahead gives 1, 36 hours behind gives
		// -1, and anything under a day either way gives 0, as does a missing date.
		return (int) ((d.getTime() - serverDate().getTime()) / DAY);
	}

	/** The online date has been reached (a missing date counts as reached). */
	public static boolean isOnline(String onlineDate) {
		Date d = parse(onlineDate);
		// before is false when both dates are equal, so the exact online moment already counts as
		// online.
		return d == null || !serverDate().before(d);
	}

	/** The offline date has been reached (a missing date never is). */
	public static boolean isOffline(String offlineDate) {
		Date d = parse(offlineDate);
		return d != null && !serverDate().before(d);
	}

	/** The date in the device's medium date format, or the text itself when it is no date. */
	public static String getLocaleDate(String date) {
		Date d = parse(date);
		return d == null ? date : DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(d);
	}

	public static String getDomainName(String url) {
		try {
			String host = new URI(url).getHost();
			if (host == null)
				return "";
			return host.startsWith("www.") ? host.substring(4) : host;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getManufacturerName() {
		return Build.MANUFACTURER;
	}

	public static boolean isTablet(Context context) {
		// The masked size bucket is compared as a number, so both large and xlarge screens count
		// as tablets.
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static void hideKeypad(EditText editText, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && editText != null)
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public static RelativeLayout.LayoutParams relativeLayoutParams(int width, int height) {
		return new RelativeLayout.LayoutParams(width, height);
	}

	/**
	 * Existing RelativeLayout params are changed in place; other params are copied by width and
	 * height, and a view without params gets wrap-content on both sides.
	 */
	private static RelativeLayout.LayoutParams relativeParams(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params instanceof RelativeLayout.LayoutParams)
			return (RelativeLayout.LayoutParams) params;
		return params == null
				? new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
				: new RelativeLayout.LayoutParams(params);
	}

	public static void setAlignParentLeft(View view) {
		RelativeLayout.LayoutParams params = relativeParams(view);
		// A rule value of 0 clears the opposite alignment, which would otherwise stretch the view
		// between both parent edges.
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		view.setLayoutParams(params);
	}

	public static void setAlignParentRight(View view) {
		RelativeLayout.LayoutParams params = relativeParams(view);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		view.setLayoutParams(params);
	}

	public static void setAlignParentCenter(View view) {
		RelativeLayout.LayoutParams params = relativeParams(view);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		view.setLayoutParams(params);
	}

	public static void setReltiveLayoutPositionTop(View view) {
		RelativeLayout.LayoutParams params = relativeParams(view);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		view.setLayoutParams(params);
	}

	/** Puts a view at the right end of its (horizontal) linear layout parent. */
	public static void setLinearParamRight(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		LinearLayout.LayoutParams linParams = params instanceof LinearLayout.LayoutParams
				? (LinearLayout.LayoutParams) params
				: params != null ? new LinearLayout.LayoutParams(params)
				: new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		linParams.gravity = android.view.Gravity.RIGHT;
		view.setLayoutParams(linParams);
		// In a horizontal LinearLayout the horizontal part of a child's gravity is not applied, so
		// the parent's own horizontal gravity is set, which moves every child of that parent to
		// the right end.
		if (view.getParent() instanceof LinearLayout
				&& ((LinearLayout) view.getParent()).getOrientation() == LinearLayout.HORIZONTAL)
			((LinearLayout) view.getParent()).setHorizontalGravity(android.view.Gravity.RIGHT);
	}
}
