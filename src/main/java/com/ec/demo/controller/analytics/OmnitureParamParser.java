/*
 * Turns a TrackingParams (category, event name, label, options) into an analytics hit: postKey,
 * trackType and the cData context map. The public entry points reset cData, copy the params into
 * fields and call TagomnitureTrackingType. That method reads the mapping from LoadData, picks the
 * block for the category and action or the page label, and fills the result fields. Mapping text
 * may hold $category$, $action$, $label$ and $page$, taken from the copied fields, and
 * $options.name$ tags, taken from the options object. Callers read the fields straight after the
 * call, and the returned string is always empty.
 */
package com.ec.demo.controller.analytics;

import android.content.res.AssetManager;

import com.ec.rpc.RPCPreferences;
import com.ec.rpc.analytics.TrackingParams;
import com.ec.rpc.app.Application;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.exceptions.RPCFileCorruptedException;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.net.NetworkManager;
import com.ec.rpc.data.Manifest;
import com.ec.rpc.template.TemplateUtils;
import com.ec.rpc.util.FileUtils;
import com.ec.rpc.util.SystemUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OmnitureParamParser {
    /**
     * Rebuilt on every call; tagged values are layered into it by custom data, global defaults and
     * the block's own data, in that order.
     */
    public HashMap<String, Object> cData=null;
    boolean isState=true;
    String categoryName="";
    String action="";
    String pageName="";
    JSONObject options = null;
    /**
     * Neither postKey nor trackType is reset before a lookup. If the mapping lookup throws before
     * they are assigned, they keep the previous call's values while cData is empty.
     */
    String postKey="";
    String trackType ="";

    /**
     * The preference prefix starts with the app prefix, which is why getDefultTrackingData must
     * test it first.
     */
    String TRACKING_PREF_PREFIX = "$rpc.app.userPreference.";
    String TRACKING_APP_PREFIX = "$rpc.app.";
    String TRACKING_SETTINGS_PREFIX = "$rpc.settings.";

    String KEY_RPC_DATA = "rpc_data";
    String KEY_RPC_PAGE_DATA = "rpc_page_data";
    String KEY_GLOBAL_DATA = "global_data";
    String KEY_TRACK_TYPE = "track_type";
    String KEY_TRACK_PAGE = "track_page";
    String KEY_CUSTOM_DATA = "custom_data";
    String KEY_LINK_NAME = "link_name";
    String KEY_ACTION = "action";
    String KEY_PAGE_NAME = "page_name";
    String KEY_DATA = "data";

    /**
     * categoryName and action are not set here, so $category$ and $action$ in page mappings take
     * the values left by the last event call.
     */
    public String getPageScreenName(TrackingParams params) {
        cData = new HashMap<String, Object>();
        try {
            pageName = params.getLabel();
            options = params.getOptions();
            // A null label or options throws on this line, which is caught below, so the mapping
            // lookup is skipped entirely.
            Logger.log("Tracking Actual Stats : "+pageName.toString()+" : "+options.toString());
            Logger.log("Tracking from web :   rpc.analytics.trackPageView("+pageName.toString()+","+options.toString()+")");
            TagomnitureTrackingType(KEY_RPC_PAGE_DATA);

        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return "";
    }
    public String getEventScreenName(TrackingParams params) {
        cData = new HashMap<String, Object>();
        try {
            categoryName = params.getCategory();
            action = params.getEventName();
            pageName = params.getLabel();
            options = params.getOptions();

            Logger.log("Tracking Actual Stats : "+categoryName.toString()+" : "+action.toString()+" : "+pageName.toString()+" : "+options.toString());
            // The same null rule applies here to category, event name, label and options.
            Logger.log("Tracking from web :   rpc.analytics.trackEvent("+categoryName.toString()+","+action.toString()+","+pageName.toString()+","+options.toString()+")");
            TagomnitureTrackingType(KEY_RPC_DATA);

        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return "";
    }

    /**
     * Expects global_data keyed by track type, rpc_data keyed by category then action, and
     * rpc_page_data.track_page keyed by label. A missing category, action, page or track_type
     * throws, which abandons the call with the error logged and cData left empty.
     */
    public void TagomnitureTrackingType(String tagName){

        try{
            String linkName ="";
            // An empty string comes back when the bundled asset cannot be read, and parsing it
            // below throws and is logged.
            String mapping = LoadData();
            // the mapping may be prefixed with an assignment ("name = {...}")
            String[] mapdataJsonArr = mapping.trim().startsWith("{") ? new String[]{mapping} : mapping.split("=", 2);
            JSONObject rpcDataJsonObj=null;
            // For text such as "var m = {...}", only the part after the first "=" is parsed.
            if(mapdataJsonArr!=null && mapdataJsonArr.length>1){
                rpcDataJsonObj=new JSONObject(mapdataJsonArr[1]);
            }else{
                rpcDataJsonObj=new JSONObject(mapping.toString());
            }
            // A mapping with neither section leaves cData empty and postKey and trackType as they
            // were.
            if(rpcDataJsonObj.has(KEY_RPC_DATA) || rpcDataJsonObj.has(KEY_RPC_PAGE_DATA)){
                JSONObject rpceventJson,mappingEventjson = null;
                // global_data must exist whenever either section does, or the whole lookup throws.
                JSONObject globalDataObj=rpcDataJsonObj.getJSONObject(KEY_GLOBAL_DATA);

                if(tagName.equalsIgnoreCase(KEY_RPC_DATA)){
                    JSONObject appRpcDataObj=rpcDataJsonObj.getJSONObject(KEY_RPC_DATA);
                    // Placeholders are substituted into the category block's raw JSON before it is
                    // parsed, so they also apply to keys. A key written as "$action$" therefore
                    // matches any action. Values are escaped so that quotes or backslashes in them
                    // keep the JSON valid.
                    String baseVal = replaceJsonBaseValues(appRpcDataObj.getJSONObject(categoryName).toString());
                    mappingEventjson= new JSONObject(baseVal);
                    rpceventJson = mappingEventjson.getJSONObject(action);
                    trackType = rpceventJson.getString(KEY_TRACK_TYPE);
                }else{
                    JSONObject appRpcDataObj=rpcDataJsonObj.getJSONObject(KEY_RPC_PAGE_DATA);
                    String baseVal = replaceJsonBaseValues(appRpcDataObj.getJSONObject(KEY_TRACK_PAGE).toString());
                    mappingEventjson= new JSONObject(baseVal);
                    rpceventJson = mappingEventjson.getJSONObject(pageName);
                    trackType = rpceventJson.getString(KEY_TRACK_TYPE);
                }

                if(rpceventJson.has(KEY_CUSTOM_DATA)){
                    String customDataString = "";
                    // custom_data gets plain substitution here, not the escaped kind used for the
                    // mapping blocks.
                    String online_status=replaceBaseValues(rpceventJson.get(KEY_CUSTOM_DATA).toString());
                    if (online_status.contains("$options.")) {
                        ArrayList<String> baseValue = TemplateUtils.getTags(online_status, "$options.", "$");
                        for (int k = 0; k < baseValue.size(); k++) {
                            if (options.has(baseValue.get(k))) {
                                // Each tag is replaced everywhere it occurs. For example,
                                // custom_data
                                // {"$options.country$":{"eq":"se","data":{...}},"default":{...}}
                                // with option country "se" becomes {"se":{"eq":"se",...},...},
                                // ready for CompareData.
                                customDataString = online_status.replace("$options." + baseValue.get(k) + "$", options.getString(baseValue.get(k)));
                                online_status = customDataString;
                            }
                        }
                    }

                    // customDataString is set only when at least one $options tag was found in
                    // options. Without that, CompareData is never run and no default block is
                    // applied.
                    if (customDataString!=null &&  customDataString.length()>0) {
                        CompareData comparecustomData = new CompareData(customDataString);
                        JSONArray customdataArray = comparecustomData.compare();
                        if (customdataArray!=null) {
                            for (int ind = 0; ind < customdataArray.length(); ind++) {
                                // Entries are re-parsed from their string form. A chosen block's
                                // data adds to cData, and its track_type and link_name override
                                // the mapping's own.
                                JSONObject jsObj = new JSONObject(customdataArray.getString(ind));
                                if (jsObj.has("data")) {
                                    collectDataTagValues(jsObj);
                                }
                                if (jsObj.has(KEY_TRACK_TYPE)) {
                                    trackType = jsObj.getString(KEY_TRACK_TYPE);
                                }

                                if (jsObj.has(KEY_LINK_NAME)) {
                                    linkName = jsObj.getString(KEY_LINK_NAME);
                                }
                            }
                        }
                    }
                }

                // getDefultTrackingData fills the same cData map and looks up global_data by the
                // trackType field. The resulting order of precedence is: the block's own data
                // (added next) over global defaults, and global defaults over custom data, except
                // that preference-backed defaults never replace an existing key.
                cData=getDefultTrackingData(trackType,globalDataObj);
                collectDataTagValues(rpceventJson);

                // For an action, postKey is the link name with placeholders filled. For a state,
                // it is the page_name value in cData when present, otherwise empty.
                postKey="";
                if(trackType.equalsIgnoreCase(KEY_ACTION)){
                    String postKey_tmp="";
                    if(linkName.length()>0){
                        postKey_tmp = linkName;
                    }else{
                        // Reached when no custom block gave a link name; link_name is then
                        // required and a missing one throws.
                        postKey_tmp = replaceBaseValues(rpceventJson.getString(KEY_LINK_NAME));
                    }
                    // If the link name has $options tags but none of them exist in options,
                    // postKey stays empty.
                    if (postKey_tmp.contains("$options.")) {
                        ArrayList<String> baseValue = TemplateUtils.getTags(postKey_tmp, "$options.", "$");
                        for(int k=0;k<baseValue.size();k++){
                            if (options.has(baseValue.get(k))) {
                                postKey = postKey_tmp.replace("$options."+baseValue.get(k)+"$",options.getString(baseValue.get(k)));
                                postKey_tmp = postKey;
                            }
                        }
                    } else {
                        postKey =postKey_tmp;
                    }
                }else if(cData.containsKey(KEY_PAGE_NAME)){
                        postKey =cData.get(KEY_PAGE_NAME).toString();
                }
            }

        }catch(JSONException e){
            Logger.error(e.getMessage());
        }
    }

    /**
     * Copies each entry of the block's "data" object into cData, replacing placeholders first. A
     * JSONException stops the copy, and entries already put stay.
     */
    public void  collectDataTagValues(JSONObject rpcEventJson){
        try{
            if(rpcEventJson.has(KEY_DATA)){

                JSONObject datajson = rpcEventJson.getJSONObject(KEY_DATA);
                JSONArray customTagArr = datajson.names();
                for(int j=0;j<customTagArr.length();j++){
                    String originalBaseValue =datajson.getString(customTagArr.getString(j));
                    if(originalBaseValue.contains("$")){
                        originalBaseValue = replaceBaseValues(originalBaseValue);
                    }
                    if(originalBaseValue.contains("$options.")){
                        String customDataString = "";
                        ArrayList<String> baseValue = TemplateUtils.getTags(originalBaseValue, "$options.", "$");
                        for(int k=0;k<baseValue.size();k++){
                            if (options.has(baseValue.get(k))) {
                                customDataString = originalBaseValue.replace("$options."+baseValue.get(k)+"$",options.getString(baseValue.get(k)));
                                originalBaseValue = customDataString;
                            }
                        }
                        // A value with $options tags stores the text from the last successful
                        // replacement. It stores "" when none of its tags exist in options; for
                        // example, "$options.x$" with no x stored gives "".
                        cData.put(customTagArr.getString(j), customDataString);
                    }else{
                        cData.put(customTagArr.getString(j),originalBaseValue);
                    }
                }
            }
        }catch(JSONException e){ }
    }

    /**
     * Plain text substitution; $label$ and $page$ both take pageName. Unlike
     * replaceJsonBaseValues, nothing is escaped.
     */
    public String replaceBaseValues(String customTagss){
        String baseValue= customTagss.toString();
        if (baseValue.contains("$category$")) {
            baseValue = baseValue.replace("$category$",categoryName);
        }
        if (baseValue.contains("$action$")) {
            baseValue = baseValue.replace("$action$",action);
        }
        if (baseValue.contains("$label$")) {
            baseValue = baseValue.replace("$label$",pageName);
        }
        if (baseValue.contains("$page$")) {
            baseValue = baseValue.replace("$page$",pageName);
        }

        return baseValue;
    }

    private String replaceJsonBaseValues(String json){
        return json.replace("$category$", escapeJson(categoryName)).replace("$action$", escapeJson(action))
                .replace("$label$", escapeJson(pageName)).replace("$page$", escapeJson(pageName));
    }

    /**
     * JSONObject.quote adds surrounding quotes plus escapes, and dropping the first and last
     * character keeps just the escaped body. For example, say "hi" becomes say \"hi\".
     */
    private static String escapeJson(String value){
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }
    /**
     * A value "$rpc.app.userPreference.language$" has the prefix and every "$" stripped, leaving
     * "language". That preference is then read, lower-cased, and stored only if the key is not
     * already in cData.
     */
    public HashMap<String, Object> getDefultTrackingData(String type, JSONObject globalDataArr) {
        new RPCPreferences("user_preferences", 0);
        if(globalDataArr!=null){
            try {
                JSONObject tmpDataObj=globalDataArr.getJSONObject(trackType);
                JSONArray defultDataArry = tmpDataObj.names();
                for(int k=0;k<defultDataArry.length();k++){
                    String tmpDefaultValue = tmpDataObj.getString(defultDataArry.getString(k));
                    if (tmpDefaultValue.contains(TRACKING_PREF_PREFIX)) {
                        tmpDefaultValue = tmpDefaultValue.replace(TRACKING_PREF_PREFIX,"").replace("$","");
                        if(!cData.containsKey(defultDataArry.getString(k)))
                            cData.put(defultDataArry.getString(k), RPCPreferences.get(tmpDefaultValue,"").toLowerCase());
                    }else if(tmpDefaultValue.contains(TRACKING_APP_PREFIX)){
                        // App-prefixed values other than platform and version add nothing.
                        if(tmpDefaultValue.contains("platform"))
                            cData.put(defultDataArry.getString(k), "android");
                        else if(tmpDefaultValue.contains("version"))
                            cData.put(defultDataArry.getString(k), "17.00");
                    }else if(tmpDefaultValue.contains(TRACKING_SETTINGS_PREFIX)){
                        // Settings-prefixed values other than device.status and device.orientation
                        // add nothing.
                        if(tmpDefaultValue.contains("device.status"))
                            cData.put(defultDataArry.getString(k),NetworkManager.isNetworkAvailable()? "online" : "offline");
                        else if(tmpDefaultValue.contains("device.orientation"))
                            cData.put(defultDataArry.getString(k),SystemUtils.getDeviceSettingsAsJson().getString("orientation"));
                    }else{
                        // Any other value is stored literally and overwrites an existing key.
                        cData.put(defultDataArry.getString(k), tmpDefaultValue);
                    }
                }
            }catch (JSONException e) { }
        }
        return cData;
    }

    /**
     * The downloaded mapping file is used only when the manifest gives an "adb" mapping version,
     * the file exists, and its JSON has rpc_data or rpc_page_data. Otherwise the bundled
     * adb_mapping.json is used.
     */
    public String LoadData()  {
        String mAdbMappingStr="";
        boolean isHavingVersionFile=false;
        try {
            Logger.log("ADB Loaddata");
            String adbVersion = getADBAnalyticsVersion();
            // The version value only gates the file read; its content is not compared.
            if (adbVersion != null) {
                if (FileUtils.isExits(Settings.getAnalyticsMappingFilePath("adb"))) {
                    Logger.log("ADB Loaddata adbVersion::" + adbVersion);
                    mAdbMappingStr = FileUtils.readFile(Settings.getAnalyticsMappingFilePath("adb"));
                }
            }
            if (mAdbMappingStr != null && !mAdbMappingStr.equalsIgnoreCase("")) {
                String[] mapdataJsonArr = mAdbMappingStr.trim().startsWith("{") ? new String[]{mAdbMappingStr} : mAdbMappingStr.split("=", 2);
                JSONObject rpcDataJsonObj=null;

                if(mapdataJsonArr!=null && mapdataJsonArr.length>1){
                    rpcDataJsonObj=new JSONObject(mapdataJsonArr[1]);
                }else{
                    rpcDataJsonObj=new JSONObject(mAdbMappingStr.toString());
                }

                // Parsed here only to validate it; TagomnitureTrackingType parses the returned
                // text again.
                if(rpcDataJsonObj.has(KEY_RPC_DATA) || rpcDataJsonObj.has(KEY_RPC_PAGE_DATA)){
                    isHavingVersionFile= true;
                }else{
                    isHavingVersionFile= false;
                }
            } else {
                isHavingVersionFile= false;
            }
        } catch (JSONException| RPCFileCorruptedException e) {
        }catch (Exception e){
            isHavingVersionFile= false;
            Logger.log("ADB Loaddata Exception::"+e);
        }
        Logger.log("ADB Loaddata isHavingVersionFile:isHavingVersionFile::"+isHavingVersionFile);
        // fall back to the mapping bundled with the app
        if(!isHavingVersionFile){
            mAdbMappingStr=loadAssetsMapping();
        }
        return mAdbMappingStr;
    }

    /**
     * Reads the whole bundled asset in one read of the size available() reports. An IOException
     * yields "".
     */
    private String loadAssetsMapping() {
        String tContents = "";
        try {
            Logger.log("ADB Loaddata assetFile::");
            AssetManager assetManager = Application.getContext().getAssets();
            InputStream stream = assetManager.open("adb_mapping.json");
            try {
                int size = stream.available();
                byte[] buffer = new byte[size];
                stream.read(buffer);
                tContents = new String(buffer);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            Logger.log("ADB Loaddata IOException::"+e);
        }
        return tContents;
    }

    /**
     * Returns the mapping version of the first manifest analytics provider whose id is "adb" (any
     * case) and whose mapping object has a version. Returns null when there is none or on a
     * JSONException.
     */
    private  String getADBAnalyticsVersion(){
        String adbVersion = null;
        try {
           Logger.log("ADB getADBAnalyticsVersion ::");
            Manifest manifest = Application.getAppManifest();
            JSONArray anArry = manifest.getAnalyticsProviders();
            for (int i = 0; i < anArry.length(); i++) {
                JSONObject obj = anArry.getJSONObject(i);
                // Entries with a mapping but no version do not stop the loop.
                if (obj.has("id") && obj.getString("id").equalsIgnoreCase("adb") && obj.has("mapping")) {
                    JSONObject analyticsMappingObject = obj.getJSONObject("mapping");
                    if (analyticsMappingObject.has("version")) {
                        adbVersion = analyticsMappingObject.getString("version");
                      break;
                    }
                }
            }
        } catch (JSONException e) {
        }
        return adbVersion;
    }
}
