/*
 * Static, process-wide state reached through plain accessors: a dashboard flag, product, tray and
 * info ids, an open-product flag, a notification flag, the current cell, a chapter name, a view
 * message and survey counters. Each setter overwrites its value without checks, and the values
 * last as long as the process.
 */
package com.ec.rpc.core.view;

public class SetterGetter {
	static boolean isActivity = true;
	static String productTrayId;
	/**
	 * Read and written both directly and through setCurrentCell and getCurrentCell.
	 */
	public static int isExixtingPos = 0;
	/**
	 * Assigned by isProductOpen and read by getProductOpen, as well as directly.
	 */
	public static boolean isProduct = false;
	static boolean notification = false;
	static String productid = "";
	static String productinfoid = "";
	public static int survey_appcount = 0;
	public static int survey_remind_cndvalue = 0;
	public static int survey_remindme_value = 0;
	public static int survey_nothanks_value = 0;

	public static String getProductTrayId() {
		return productTrayId;
	}

	public static void setProductTrayId(String pID) {
		productTrayId = pID;
	}

	public static String getProductId() {
		return productid;
	}

	public static String getProductInfoId() {
		return productinfoid;
	}

	public static boolean isDashboardActivity() {
		return isActivity;
	}

	public static boolean getProductOpen() {
		return isProduct;
	}

	public static boolean isNotificationEnable() {
		return notification;
	}

	public static void isProductOpen(boolean is) {
		isProduct = is;
	}

	public static void setActivityIsDashboard(boolean activity) {
		isActivity = activity;
	}

	public static void setCurrentCell(int c) {
		isExixtingPos = c;
	}

	public static int getCurrentCell() {
		return isExixtingPos;
	}

	public static void setNotificationEnable(boolean is) {
		notification = is;
	}

	public static void setProductId(String _id) {
		productid = _id;
	}

	public static void setProductInfoId(String _id) {
		productinfoid = _id;
	}

	/**
	 * Holds this default until setChapterName is called.
	 */
	static String chapterName = "Table of Content";

	public static String getChapterName() {
		return chapterName;
	}

	public static void setChapterName(String c) {
		chapterName = c;
	}

	static String viewMessage = "";

	public static void setView(String check) {
		viewMessage = check;
	}
}
