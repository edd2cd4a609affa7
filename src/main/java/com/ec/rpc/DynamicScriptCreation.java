/*
 * Writes a generated JavaScript file at Settings.getAppGeneratedJSPath() made of calls such as
 * rpc.app.appendSettings({...}); that carry JSON data. The one-argument form writes a single
 * appendSettings call. The two-argument form first stores the JSON under its API name in a
 * preferences file, then writes one call per stored API, so data from earlier APIs is kept. Both
 * forms are synchronized on the class, so two writes never run at once.
 */
package com.ec.rpc;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ec.rpc.app.Application;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.util.FileUtils;

import java.util.Map;

import org.json.JSONObject;

public class DynamicScriptCreation {

    public static final String APPEND_SETTING_API = "rpc.app.appendSettings";
    public static final String APPEND_IMAGE_VERSIONS_API = "rpc.app.appendImageVersions";
    public static final String CLOSE_BRACKET = ");";
    public static final String OPEN_BRACKET = "(";

    private DynamicScriptCreation() {
    }

    public static synchronized void createScriptFile(JSONObject currentData) {
        // For data {"a":1} the content written is rpc.app.appendSettings({"a":1});.
        String apiData = String.format("%s%s%s%s", APPEND_SETTING_API, OPEN_BRACKET, currentData.toString(), CLOSE_BRACKET);
        Logger.log("DynamicScriptCreation::createScriptFile::withApiData:" + apiData);
        FileUtils.writeFile(apiData, Settings.getAppGeneratedJSPath());
    }

    public static synchronized void createScriptFile(@NonNull String api, @NonNull JSONObject currentData) {
        String writeData = "";
        Map<String, ?> dPrefAll = saveAndGetAllPreferences(api, currentData);
        Logger.log("DynamicScriptCreation::createScriptFile::dPrefAll:" + dPrefAll);
        // The stored map already holds the current API because it was just saved. The else branch
        // writes only the current call.
        if (!dPrefAll.isEmpty()) {
            for (Map.Entry<String, ?> entry : dPrefAll.entrySet()) {
                Logger.log("DynamicScriptCreation::createScriptFile for api:" + entry.getKey() + " and value::" + entry.getValue().toString());
                if (entry.getValue().toString() != null) {
                    // Each call is preceded by a space, giving for example "
                    // rpc.app.appendSettings({...}); rpc.app.appendImageVersions({...});".
                    writeData = writeData + " " + String.format("%s%s%s%s", entry.getKey(), OPEN_BRACKET, entry.getValue().toString(), CLOSE_BRACKET);
                }
            }
        } else {
            writeData = writeData + " " + String.format("%s%s%s%s", api, OPEN_BRACKET, currentData.toString(), CLOSE_BRACKET);
        }
        Logger.log("DynamicScriptCreation::createScriptFile::withApiData:" + writeData);
        FileUtils.writeFile(writeData, Settings.getAppGeneratedJSPath());
    }

    /**
     * Method to save and retrieve all the key-value preferences
     */
    private static Map<String, ?> saveAndGetAllPreferences(String api, JSONObject currentData) {
        Logger.log("DynamicScriptCreation:: Inside saveAndGetAllPreferences");
        new RPCPreferences("dynamic_script_preferences", Context.MODE_PRIVATE);
        // Storing under the API name replaces that API's earlier data, so each API appears at most
        // once in the script.
        RPCPreferences.put(api, currentData.toString());
        return RPCPreferences.getAll(Application.getContext());
    }
}
