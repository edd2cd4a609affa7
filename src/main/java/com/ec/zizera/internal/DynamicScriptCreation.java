/*
 * Builds a JavaScript settings snippet and writes it to the generated script path from Settings.
 * The two-argument createScriptFile first stores the JSON under the api name in the
 * "dynamic_script_preferences" preferences and reads all entries back. It then writes the text
 * from getZizeraConfig, which sets region, locale, device type, asset path, repository URL, build
 * config and device capabilities on zizera.settings and zizera.app.device. The one-argument
 * overload instead writes a single zizera.app.appendSettings call wrapping the JSON. Both
 * overloads are synchronized on the class and write to the same path.
 */
package com.ec.zizera.internal;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ec.zizera.UserPreferences;
import com.ec.zizera.ZizeraApp;
import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.io.FileManager;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.util.FileUtils;
import com.ec.zizera.util.SystemUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicScriptCreation {

	public static final String APPEND_SETTING_API = "zizera.app.appendSettings";
	public static final String SCRIPT = "<script>";
	public static final String SCRIPT_CLOSE = "</script>";
	public static final String OPEN_BRACKET = "(";
	public static final String CLOSE_BRACKET = ");";
	public static final String CLOSE_BRACE = "}";
	public static final String OPEN_BRACE = "{";
	public static final String COLOUN = ":";
	public static final String EQUAL = "=";
	public static final String UPPER_COMMA = "'";
	public static final String CLOSE_BRACE_COMMA = "},";
	public static final String CLOSE_BRACE_SEMI_COLOUN = "};";

	public static final String APPEND_PAGE_CONFIG_API = "zizera.page.register";
	public static final String APPEND_PAGE_SETTING = "pageSettings";
	public static final String APPEND_PAGE_SETTING_ID = "publication";
	public static final String APPEND_APP_SETTING = "appSettings";
	public static final String APPEND_IMAGE_VERSIONS_API = "zizera.app.appendImageVersions";

	private DynamicScriptCreation(){
	}

	public static synchronized void createScriptFile(@NonNull String apiName, @NonNull JSONObject jsonObject) {

		// save the data under the api name and read back all stored preferences
		Map<String, ?> dPrefAll = saveAndGetAllPreferences(apiName, jsonObject);
		Logger.log("DynamicScriptCreation::createScriptFile::dPrefAll:" + dPrefAll);

		String withApiData=null;

		// if prefs are present then get all the values
		if (!dPrefAll.isEmpty()) {
			for (Map.Entry<String, ?> entry : dPrefAll.entrySet()) {

				Logger.log("DynamicScriptCreation::createScriptFile for api:" + entry.getKey()
						+ " and value::" + entry.getValue().toString());

				String arr = entry.getValue().toString();

				if (arr != null) {
					// The format joins the parts as
					// zizera.page.register({pageSettings:{id:'publication'},appSettings:{...}});
					// the literal comma in the pattern separates the two settings parts. The
					// arguments come from getPageSetting and getAppSettings, not from the entry.
					withApiData = String.format("%s%s%s%s,%s%s%s", APPEND_PAGE_CONFIG_API, OPEN_BRACKET, OPEN_BRACE,
							getPageSetting(), getAppSettings(), CLOSE_BRACE, CLOSE_BRACKET);
					Logger.log("DynamicScriptCreation::createScriptFile::Single Data:" + withApiData);
				}
			}
		}
		else {
			withApiData = String.format("%s%s%s%s,%s%s%s", APPEND_PAGE_CONFIG_API, OPEN_BRACKET, OPEN_BRACE,
					getPageSetting(), getAppSettings(), CLOSE_BRACE, CLOSE_BRACKET);
		}

		// The text passed to writeFile is the settings assignment script built by getZizeraConfig.
		withApiData = getZizeraConfig();
		Logger.log("DynamicScriptCreation::createScriptFile::withApiData:" + withApiData);
		FileUtils.writeFile(withApiData, Settings.getAppGeneratedJSPath());
	}
	
	public synchronized static void createScriptFile(JSONObject jsonObject){
		// For {"a":1} this produces zizera.app.appendSettings({"a":1});.
		String withApiData = String.format("%s%s%s%s",APPEND_SETTING_API, OPEN_BRACKET, jsonObject.toString(), CLOSE_BRACKET);
		Logger.log("DynamicScriptCreation::createScriptFile::withApiData:" + withApiData);
		FileUtils.writeFile(withApiData, Settings.getAppGeneratedJSPath());
	}

	private static String getZizeraConfig() {
		// The `||{}` keeps an existing zizera.settings object, and the following statements only
		// add keys to it.
		String code = "zizera.settings=zizera.settings||{};";
		code = code + "zizera.settings.region={id:'" + UserPreferences.getRegionId() + "'};";
		code = code + "zizera.settings.locale={id:'" + UserPreferences.getLocaleId() + "'};";
		code = code + "zizera.settings.device={type:'" + SystemUtils.getDeviceType() + "'};";
		code = code + "zizera.settings.publication={assetPath:'/'};";
		code = code + "zizera.settings.repositoryBaseUrl='"+ FileManager.getExternalRepositoryPath() +"';";
		// The build config is inserted as raw JSON rather than in quotes, so it becomes an object
		// literal in the script.
		code = code + "zizera.settings.buildConfig="+ ZizeraApp.BuildConfig.getAsJson() +";";
		code = code + getDeviceCapabilities();
		return code;
	}

	private static String getDeviceCapabilities() {

		JSONObject capabilities = new JSONObject();

		// If a JSONException is thrown, capabilities keeps whichever keys were already set, so the
		// script can carry a partial or empty object.
		try {
			capabilities.put("camera", SystemUtils.hasCamera());
			capabilities.put("gyroscope", SystemUtils.hasGyroscope());
		} catch (JSONException e) {
		}

		String code = "zizera.app.device=zizera.app.device||{};";
		// JSONObject.toString gives, for example, {"camera":true,"gyroscope":false}, which is
		// assigned as an object literal.
		code = code + "zizera.app.device.capabilities="+ capabilities +";";
		return code;
	}

	@NonNull
	private static String getAppSettings() {

		// Yields
		// appSettings:{region:{id:'R'},publication:{assetPath:'P'},endpoint:'E',locale:{id:'L'}},
		// with values taken from UserPreferences and Settings. There is no trailing comma or outer
		// brace, because createScriptFile adds the closing brace and bracket.
		return APPEND_APP_SETTING + COLOUN + OPEN_BRACE + "region" + COLOUN + OPEN_BRACE + "id" + COLOUN + UPPER_COMMA
				+ UserPreferences.getRegionId() + UPPER_COMMA + CLOSE_BRACE_COMMA + "publication" + COLOUN + OPEN_BRACE
				+ "assetPath" + COLOUN + UPPER_COMMA + Settings.getAssetBasePath() + UPPER_COMMA + CLOSE_BRACE_COMMA
				+ "endpoint" + COLOUN + UPPER_COMMA + Settings.getApiBaseUrl() + UPPER_COMMA + "," + "locale" + COLOUN
				+ OPEN_BRACE + "id" + COLOUN + UPPER_COMMA + UserPreferences.getLocaleId() + UPPER_COMMA + CLOSE_BRACE
				+ CLOSE_BRACE;
	}

	@NonNull
	private static String getPageSetting() {

		// Always yields pageSettings:{id:'publication'}, because the id is the constant and not a
		// runtime value.
		return APPEND_PAGE_SETTING + COLOUN + OPEN_BRACE + "id" + COLOUN + UPPER_COMMA + APPEND_PAGE_SETTING_ID
				+ UPPER_COMMA + CLOSE_BRACE;
	}
	
	private static Map<String, ?> saveAndGetAllPreferences(String apiName, JSONObject obj) {
		Logger.log("DynamicScriptCreation:: Inside saveAndGetAllPreferences");
		// Stores obj as a string under apiName, then returns all entries of that preferences file,
		// read with the application context.
		ZizeraPreferences dPref = new ZizeraPreferences("dynamic_script_preferences", Context.MODE_PRIVATE);
		dPref.put(apiName, obj.toString());

		return dPref.getAll(ZizeraApplication.getContext());
	}

}
