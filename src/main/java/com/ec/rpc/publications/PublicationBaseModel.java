/*
 * Holds the fields shared by publication items: id, relative target path, base URL and parent id.
 * They are parsed from a JSON item in the constructor, and the no-argument constructor lets
 * subclasses fill them from a Parcel. On a JSONException the error is logged and any field not yet
 * read stays null. For example, a missing "targetRelativePath" still leaves id set.
 */
package com.ec.rpc.publications;

import com.ec.rpc.core.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PublicationBaseModel {

    private interface KEYS {
        String ID = "id";
        String TARGET_PATH = "targetRelativePath";
    }

    protected String id;
    protected String path;
    protected String baseUrl;
    protected String parentID;

    public PublicationBaseModel() {

    }

    public PublicationBaseModel(JSONObject data, String baseUrl, String parentID) {
        this.baseUrl = baseUrl;
        this.parentID = parentID;

        try {
            this.id = data.getString(KEYS.ID);
            this.path = data.getString(KEYS.TARGET_PATH);

            // Whenever "~/" occurs in the path, the first two characters are removed, e.g.
            // "~/pages/home" becomes "pages/home".
            if (path.contains("~/")) {
                Logger.log("DownloadPageJob : Path contains relative information so ignoring them as asset is always the basepath");
                this.path = path.substring("~/".length());
            }
            Logger.log("DownloadPageJob : path = " + path);

        } catch (JSONException e) {
            Logger.error(e);
        }
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentID() {
        return parentID;
    }

    public String getRelativePath() {
        return path;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
