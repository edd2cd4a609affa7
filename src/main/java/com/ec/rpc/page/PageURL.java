package com.ec.rpc.page;

import android.net.Uri;

import com.ec.rpc.UserPreferences;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.exceptions.RPCException;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.template.RPCTemplate;
import com.ec.rpc.util.FileUtils;

import java.io.File;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PageURL {

    private PageURL() {

    }

    public static String get(String pageId, String fragments, JSONObject params) throws RPCException {
        String localPath = null;

        // The id match ignores case.
        if (pageId.equalsIgnoreCase("app-jasmine-test")) {
            try {
                File myFile = new File(Settings.getTestResourcePath(), "index.html");
                if (myFile.exists()) {
                    localPath = myFile.toString();
                } else {
                    localPath = prepareTestView();
                }
            } catch (RPCException e) {
                // RPCException passes through unchanged; any other failure is replaced by a new
                // RPCException that carries no cause.
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
                throw new RPCException();
            }
        } else {
            // Fetch the LocalPath url
            localPath = new PageGenerator(UserPreferences.getLocale()).generate(pageId, true);
        }
        String s;
        if (params != null && fragments != null) {
            StringBuilder paramString = new StringBuilder();
            Iterator<String> keys = params.keys();
            try {
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Only values are URI-encoded; keys are inserted as they are.
                    String value = Uri.encode(params.get(key).toString());
                    // "&" follows every pair except the last, e.g. {a:1, b:2} gives "a=1&b=2"; an
                    // empty params object leaves a bare trailing "?".
                    if (keys.hasNext())
                        paramString.append(String.format("%s=%s&", key, value));
                    else
                        paramString.append(String.format("%s=%s", key, value));
                }
            } catch (JSONException e) {
                // A JSON error stops the loop, and the pairs built so far are still used.
                Logger.error(e);
            }
            Logger.log("Param:" + paramString);
            s = String.format("file://%s?%s#%s", localPath, paramString.toString(), fragments);
        } else if (params != null) {
            StringBuilder paramString = new StringBuilder();
            Iterator<String> keys = params.keys();
            try {
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = Uri.encode(params.get(key).toString());
                    if (keys.hasNext())
                        paramString.append(String.format("%s=%s&", key, value));
                    else
                        paramString.append(String.format("%s=%s", key, value));
                }
            } catch (JSONException e) {
                Logger.error(e);
            }
            Logger.log("Param:" + paramString);
            s = String.format("file://%s?%s", localPath, paramString.toString());
        } else if (fragments != null) {
            s = String.format("file://%s#%s", localPath, fragments);
        } else {
            s = String.format("file://%s", localPath);
        }
        return s;
    }

    private static String prepareTestView() throws RPCException {
        Logger.log("Insdie prepareTestView");
        // Uses the stored locale and region with update set to false and renders with the
        // main-thread flag set to true.
        RPCTemplate template = new RPCTemplate("app-jasmine-test", UserPreferences.getLocale(), UserPreferences.getRegion(), false);
        String output = template.render(true);
        // Write the output
        String localPath = FileUtils.writeFile(output, Settings.getTestResourcePath(), "index.html");
        Logger.log("prepareWebView localPath:" + localPath);
        return localPath;
    }

    /**
     * Produces {"toolbar":"disable"}; the put of a fixed string cannot reasonably fail, so the
     * exception is ignored.
     */
    public static JSONObject getParamForDisableToolbar() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("toolbar", "disable");
        } catch (JSONException e) {
        }
        return jsonObject;
    }

    public static JSONObject getParamForEnableToolbar() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("toolbar", "enable");
        } catch (JSONException e) {
        }
        return jsonObject;
    }
}
