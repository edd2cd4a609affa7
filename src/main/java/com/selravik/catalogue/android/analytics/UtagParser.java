/*
 * Builds the page name, tracking type and variable map for one tracking call, which UtagTracker
 * reads immediately afterwards. getEventScreenName copies the category, event name and options
 * from TrackingParams into fields and then loads a JSON mapping. The mapping comes from the
 * configured "utag" file when present, otherwise from the bundled utag.json asset. For each
 * recognised key under the mapping's global_data, a live value from app state is computed, and
 * every option is then added on top. Each call replaces the map and fields left by the previous
 * one.
 */
package com.selravik.catalogue.android.analytics;

import com.ec.zizera.ZizeraApp;
import com.ec.zizera.analytics.TrackingParams;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.util.FileUtils;
import com.selravik.catalogue.android.ClientApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UtagParser {
	public HashMap<String, Object> udoVariables = null;
	String pageName = "";
	JSONObject options = null;
	String trackType = "";
	String KEY_GLOBAL_DATA = "global_data";

	/**
	 * Always returns an empty string; the real results are udoVariables, pageName and trackType.
	 * Any exception, including a null category, name or options reaching the log lines, is logged
	 * and leaves the map empty.
	 */
	public String getEventScreenName(TrackingParams params) {

		udoVariables = new HashMap<String, Object>();

		try {
			trackType = params.getCategory();
			pageName = params.getEventName();
			options = params.getOptions();

			Logger.log("Tracking Actual Stats : " + trackType.toString() + " : "
					+ pageName.toString() + " : " + options.toString());

			Logger.log("Tracking from web :   rpc.analytics.trackEvent("
					+ trackType.toString() + "," + pageName.toString() + ","
					+ options.toString() + ")");

			utagTrackingDatas(KEY_GLOBAL_DATA);

		} catch (Exception e) {
			Logger.error(e.getMessage());
		}

		return "";
	}

	public void utagTrackingDatas(String tagName) {
		try {
			String mapping = LoadData();
			// The mapping may be prefixed with an assignment ("name = {...}")
			String[] splitMapping = mapping.trim().startsWith("{") ? new String[]{mapping} : mapping.split("=", 2);

			JSONObject rpcMapping;
			if (splitMapping != null && splitMapping.length > 1) {
				rpcMapping = new JSONObject(splitMapping[1]);
			} else {
				rpcMapping = new JSONObject(mapping.toString());
			}

			// Without a global_data entry, the map stays empty, and options are not added either.
			if (rpcMapping.has(tagName)) {
				JSONObject globalData = rpcMapping.getJSONObject(tagName);
				getGlobalTrackingData(trackType, globalData);
				// Options are added after the computed globals, so an option with the same key,
				// for example environment, replaces the computed value.
				if (options != null && options.length() > 0) {
					JSONArray extraUDO = options.names();
					for (int iCount = 0; iCount < extraUDO.length(); iCount++) {
						String keyName = extraUDO.getString(iCount);
						udoVariables.put(keyName, options.getString(keyName));

					}
				}
			}

		} catch (JSONException e) {
			Logger.error(e.getMessage());
		}
	}

	/**
	 * Only keys present in global_data are filled, and the mapping's own values are ignored in
	 * favour of live app state. Unrecognised keys are skipped. A JSON error while reading the keys
	 * stops filling but keeps the entries added so far.
	 */
	public HashMap<String, Object> getGlobalTrackingData(String type,
			JSONObject globalObj) {

		String utagValue = "";
		if (globalObj != null) {
			try {
				JSONArray globalNames = globalObj.names();

				// Defaults are used when the analytics attributes lack mode or environment, or
				// when reading them throws.
				String mode = "qa|";
				String environment = "dev";
				try {

					JSONObject settingsData = null;

					Logger.log("Tracking 1"
							+ ZizeraApp.getAppSettings().toString());

					// attributes is a JSON string nested inside the first analytics feature, so it
					// is parsed a second time.
					settingsData = new JSONObject(
							ZizeraApp.getAppSettings().getJSONObject("features")
									.getJSONArray("analytics").getJSONObject(0)
									.getString("attributes"));

					if (settingsData.has("mode")) {
						mode = settingsData.getString("mode");
					} else {
						mode = "qa|";
					}

					if (settingsData.has("environment")) {
						environment = settingsData.getString("environment");
					} else {
						environment = "dev";
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				for (int j = 0; j < globalNames.length(); j++) {

					if (globalNames.getString(j).equalsIgnoreCase("environment")) {
						udoVariables.put(globalNames.getString(j), environment);
					} else if (globalNames.getString(j).equalsIgnoreCase(
							"site_platform")) {
						udoVariables
								.put(globalNames.getString(j), "dpp|android");
					}

					else if (globalNames.getString(j)
							.equalsIgnoreCase("version")) {
						// Example: mode "QA|", version name 2.1 and code 30 give "qa|2.1|30".
						utagValue = mode.toLowerCase()
								+ ZizeraApp.getAppVersionName()
								+ "|" + ZizeraApp.getAppVersionCode();
						udoVariables.put(globalNames.getString(j),
								utagValue.toLowerCase());
					} else if (globalNames.getString(j).equalsIgnoreCase(
							"visit_country")) {
						utagValue = ZizeraApp.getRegionId();
						udoVariables.put(globalNames.getString(j), utagValue
								.toLowerCase()
								);
					} else if (globalNames.getString(j).equalsIgnoreCase(
							"visit_language")) {

						utagValue = ZizeraApp.getLocaleId();
						// Example: "en_US" splits into two parts and contains an underscore, so
						// the result is "en". "en-US" has no underscore and takes the second part,
						// giving "us" after lowercasing. A three-part id such as "zh-Hans-CN"
						// takes the first part, giving "zh".
						utagValue = getAnalyticsLangaugeid(utagValue);
						udoVariables.put(globalNames.getString(j), utagValue
								.toLowerCase());
					} else if (globalNames.getString(j).equalsIgnoreCase(
							"connection_status")) {
						utagValue = ZizeraApp.isNetworkAvailable() ? "online"
								: "offline";
						udoVariables.put(globalNames.getString(j), utagValue);

					} else if (globalNames.getString(j).equalsIgnoreCase(
							"device_orientation")) {
						utagValue = ZizeraApp.getDeviceOrientation();
						udoVariables.put(globalNames.getString(j), utagValue
								.toLowerCase());
					}

				}

			} catch (JSONException e) {

			}
		}

		return udoVariables;
	}

	/**
	 * Prefers the downloaded mapping file and falls back to the bundled asset when the file is
	 * missing or reading it throws. The result is an empty string if both fail, and parsing it
	 * later throws JSONException, which is then logged.
	 */
	public String LoadData() {

		String mAdbMappingStr = "";

		try {
			try {
				if (FileUtils.isExits(com.ec.zizera.internal.configuration.Settings
						.getAnalyticsMappingFilePath("utag"))) {
					mAdbMappingStr = FileUtils
							.readFile(com.ec.zizera.internal.configuration.Settings
									.getAnalyticsMappingFilePath("utag"));
				} else {
					mAdbMappingStr = loadAssetsMapping();
				}

			} catch (Exception ex) {
				mAdbMappingStr = loadAssetsMapping();
				Logger.log("There is no mapping path available::" + ex);
			}

		} catch (Exception ex) {
			Logger.log("ADB Loaddata Exception::" + ex);
		}
		return mAdbMappingStr;
	}

	private String loadAssetsMapping() {
		String tContents = "";

		try {
			Logger.log("ADB Loaddata assetFile::");

			InputStream stream = ClientApplication.getContext().getAssets().open("utag.json");
			try {
				// The buffer is sized by available() and filled by a single read call. It is
				// decoded with the platform default charset, which is UTF-8 on Android.
				int size = stream.available();
				byte[] buffer = new byte[size];
				stream.read(buffer);
				tContents = new String(buffer);
			} finally {
				stream.close();
			}

		} catch (IOException ex) {
			Logger.log("ADB Loaddata IOException::" + ex);
		}

		return tContents;

	}

	/**
	 * The id is split on both '_' and '-'; the examples at the visit_language branch trace the
	 * cases.
	 */
	private String getAnalyticsLangaugeid(String languageId) {

		String lang = languageId;
		String langSplitArr1[] = languageId.split("_|-");

		if (langSplitArr1.length == 3
				|| ((langSplitArr1.length == 2) && (languageId.split("_").length > 1))) {

			lang = langSplitArr1[0];
		} else {
			lang = langSplitArr1[1];
		}
		return lang;

	}
}
