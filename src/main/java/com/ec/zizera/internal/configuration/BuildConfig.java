package com.ec.zizera.internal.configuration;

import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.support.PackageHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class BuildConfig {

	public String appVersion = "1.0.0";
	public final String storeVersion = PackageHelper.getApplicationVersionName(ZizeraApplication.getContext().getPackageName());
	public final String buildNumber = PackageHelper.getApplicationVersionCode(ZizeraApplication.getContext().getPackageName());
    public String sdkVersion = "1.0";
	public String type = "debug";
	public String mode = "dev";
    public boolean isChinaStoreBuild = false;
	public static Boolean isDebuggable = false;

	public static interface Types {
		public static final String DEBUG = "debug";
		public static final String RELEASE = "release";
	}

	public JSONObject getAsJson() {
		JSONObject config = new JSONObject();
		try {
			config.put("appVersion", appVersion);
            config.put("storeVersion", storeVersion);
            config.put("buildNumber", buildNumber);
            config.put("sdkVersion", sdkVersion);
            config.put("type", type);
            config.put("mode", mode);
            config.put("chinaStoreBuild", isChinaStoreBuild);
		} catch (JSONException e) {
			
		}
		return config;
	}
}
