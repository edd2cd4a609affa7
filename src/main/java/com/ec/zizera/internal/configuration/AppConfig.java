/*
 * Global, mutable endpoint settings. The three base URLs start as built-in defaults, and
 * SettingsInitializer overwrites them at runtime from the bundled config and the app manifest.
 * Attributes names the JSON keys those values are read from. Because the fields are static, every
 * reader sees whichever value was written last.
 */
package com.ec.zizera.internal.configuration;

public final class AppConfig {

	public static String BASE_URL = "http://development-app.example/app/";

	public static String CDN_BASE_URL = "http://development-app.example/app/";

	public static String ASSET_BASE_URL = "http://assets.example/";

	public static boolean isStreaming = false;

	public static interface Attributes {
		public static final String APPCONFIG = "appConfig";
		public static final String APPLICATION_ID = "applicationId";
		public static final String CLIENT_NAME = "clientName";
		public static final String APPLICATION_MODE = "mode";
		public static final String API_KEY = "apiKey";
		public static final String LIVE_URL_PATTERN = "liveUrlPattern";
		public static final String API_BASE_URL = "apiBaseUrl";
		public static final String CDN_BASE_URL = "cdnBaseUrl";
		public static final String ASSET_BASE_URL = "assetBaseUrl";
		public static final String LOCALE_TYPE = "localeType";
		public static final String CHINA_STORE_BUILD = "chinaStoreBuild";
		public static final String JASMINE_APPID = "jasmineAppId";
		public static final String ENABLE_DEBUG = "enableDebug";
	}

}
