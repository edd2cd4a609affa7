package com.ec.rpc.core.configuration;

import java.util.HashMap;

/**
 * Keys of the share targets the app knows. A key names the app by a part of its package or of its
 * share activity's class name; "a&b" gives two such parts. The public fields are read by
 * reflection (through an instance) to list every key.
 * {@link com.ec.rpc.common.SystemUtils#isAppInstalled(String)} records which targets are installed
 * and the class name of their share activity.
 */
public class PackageNames {

	public final String FACEBOOK = "com.facebook.katana&com.facebook.composer";
	public final String TWITTER = "com.twitter";
	public final String SINAWEIBO = "com.sina.weibo";
	public final String KAIXINREPASTE = "com.kaixin001.activity";
	public final String GMAIL = "gmail&.gm";
	public final String ODNOKLASSNIKI = "ru.ok.android";
	public final String VKONTAKTE = "com.vkontakte.android";
	public final String PINTEREST = "com.pinterest";
	public final String GOOGLEPLUS = "com.google.android.apps.plus";
	public final String INSTAGRAM = "com.instagram.android";

	private static final HashMap<String, Boolean> status = new HashMap<String, Boolean>();
	private static final HashMap<String, String> activityNames = new HashMap<String, String>();

	public static synchronized void clearStatus() {
		status.clear();
	}

	public static synchronized void clearPackageNames() {
		activityNames.clear();
	}

	public static synchronized void setPackageSataus(String key, boolean installed) {
		status.put(key, installed);
	}

	public static synchronized boolean getPackageSataus(String key) {
		Boolean installed = status.get(key);
		return installed != null && installed;
	}

	public static synchronized void setPackageName(String key, String activityName) {
		activityNames.put(key, activityName);
	}

	/**
	 * The class name of the share activity found for the key, or "" when none was found.
	 */
	public static synchronized String getPackageName(String key) {
		String name = activityNames.get(key);
		return name != null ? name : "";
	}
}
