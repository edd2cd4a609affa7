/*
 * Tealium defaults read by UtagTracker: environment always, and account and profile as fallbacks.
 */
package com.selravik.catalogue.android.analytics;

public class Settings {
	public static String utagEnvironemt = "prod";
    public static String utagProfile = "app-dpp-android";
    public static String utagAccount = "YOUR_TEALIUM_ACCOUNT";

}
