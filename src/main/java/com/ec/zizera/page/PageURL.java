package com.ec.zizera.page;

import android.net.Uri;

import com.ec.zizera.UserPreferences;
import com.ec.zizera.exceptions.ZException;
import com.ec.zizera.internal.io.FileManager;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.util.URLUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class which helps to build url to be called.
 */
public class PageURL {

    /**
     * Private constructor to avoid instantiating PageURL class.
     */
    private PageURL() {

    }

    /**
     * Builds the local url of a page's index file for the in app webview.
     *
     * @param pageId    - The id of the page
     * @param fragments - the fragment to append to the url.
     * @param params    - the params to be sent as query string.
     * @return This will return the url for generating webview
     */
    public static String get(String pageId, String fragments, JSONObject params) {
        // Example: locale "en" gives ".../en_index.html", and an empty locale id gives
        // ".../index.html".
        String localPath = String.format("file://%s", FileManager.getPageResourcePath(pageId));


        if (!"".equals(UserPreferences.getLocaleId())) {
            localPath += String.format("/%s_index.html", UserPreferences.getLocaleId());
        } else {
            localPath += "/index.html";
        }
        Logger.log("Param:" + localPath);
        StringBuilder paramString;

        // Pairs are joined as key=value with '&' in the object's key order, values URL-encoded.
        // Example: {"toolbar":"disable","a":1} and fragment "top" give
        // "index.html?toolbar=disable&a=1#top".
        if (params != null && fragments != null) {
            paramString = new StringBuilder();
            Iterator<String> keys = params.keys();
            try {
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = Uri.encode(params.get(key).toString());
                    if (keys.hasNext()) {
                        paramString.append(String.format("%s=%s&", key, value));
                    } else {
                        paramString.append(String.format("%s=%s", key, value));
                    }
                }
            } catch (JSONException e) {
                Logger.error(e);
            }

            // An empty params object still yields "?" followed by "#fragment".
            localPath = String.format("%s?%s#%s", localPath, paramString.toString(), fragments);

        } else if (params != null) {
            paramString = new StringBuilder();
            Iterator<String> keys = params.keys();
            try {
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = Uri.encode(params.get(key).toString());
                    if (keys.hasNext()) {
                        paramString.append(String.format("%s=%s&", key, value));
                    } else {
                        paramString.append(String.format("%s=%s", key, value));
                    }
                }
            } catch (JSONException e) {
                Logger.error(e);
            }
            Logger.log("Param:" + paramString);
            localPath = String.format("%s?%s", localPath, paramString.toString());

        } else if (fragments != null) {
            localPath = String.format("%s#%s", localPath, fragments);
        }

        // Every branch, including no params and no fragment, passes through this.
        return URLUtils.appendAppOnlineParams(localPath);
    }

    /**
     * This API is used to get the test url for prepare the webview
     *
     * @return This will return the url for generating webview
     * @throws ZException - Thrown if unknown error happen while creating the url
     */
    private static String prepareTestView() throws ZException {
        String localPath = null;
        Logger.log("Insdie prepareTestView");
        Logger.log("prepareWebView localPath:" + localPath);

        return localPath;
    }

    /**
     * Generate the param with toobar disable.
     *
     * @return This will return the json object.
     */
    public static JSONObject getParamForDisableToolbar() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("toolbar", "disable");
        } catch (JSONException ex) {
            // No need to handle the exception as we are appending one parameter.
        }
        return jsonObject;
    }

    /**
     * Generate the param with toobar enable.
     *
     * @return This will return the json object.
     */
    public static JSONObject getParamForEnableToolbar() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("toolbar", "enable");
        } catch (JSONException ex) {
            // No need to handle the exception as we are appending one parameter.
        }
        return jsonObject;
    }


}
