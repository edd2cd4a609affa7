/*
 * Holds the fields shared by downloadable publication items: the id and target path read from
 * JSON, plus the base URL and parent ID given by the caller. Subclasses call the JSON constructor
 * and then read their own keys; the no-argument constructor lets them fill the fields another way,
 * as from a parcel.
 */
package com.ec.zizera.publications;

import com.ec.zizera.internal.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PublicationBaseModel {


    private interface KEYS {
        String ID = "id";
        String TARGET_PATH = "targetRelativePath";
    }

    protected String baseUrl;
    protected String id;
    protected String parentID;
    protected String path;

    public PublicationBaseModel() {
    }

    public PublicationBaseModel(JSONObject data, String baseUrl, String parentID) {
        this.baseUrl = baseUrl;
        this.parentID = parentID;
        // A missing id or targetRelativePath is only logged, which leaves the remaining fields
        // null.
        try {
            id = data.getString(KEYS.ID);
            path = data.getString(KEYS.TARGET_PATH);

            // When the path contains "~/", the first two characters are dropped, so "~/pages/a"
            // becomes "pages/a".
            if (path.contains("~/")) {
                Logger.log("DownloadPageJob : Path contains relative information so ignoring them as asset is always the basepath");
                path = path.substring("~/".length());
            }

            Logger.log("DownloadPageJob : path = " + path);

        } catch (JSONException ex) {
            Logger.error(ex);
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
