/*
 * Tracks how far the download of one page or resource id has got: how many files it needs, how
 * many have arrived and how many were queued. The counts persist in the "id_download_queue"
 * preference file as one comma-separated string per id. save writes that string, and the id-only
 * constructor reads it back.
 */
package com.ec.rpc.component;

import android.content.Context;

import com.ec.rpc.RPCPreferences;
import com.ec.rpc.core.log.Logger;

public class ResourceModel {
    static final String TAG = "ResourceModel : ";

    String id;

    /**
     * -1 means no count is known yet, which keeps isDownloading false.
     */
    int numOfResource = -1;
    int downloadCount = 0;
    int addedToQueueCount = 0;

    public String getId() {
        return id;
    }

    TYPE type;

    public int getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public int getAddedToQueueCount() {
        return addedToQueueCount;
    }

    public void setAddedToQueueCount(int addedToQueueCount) {
        this.addedToQueueCount = addedToQueueCount;
    }

    public int getNumOfResource() {
        return numOfResource;
    }

    public enum TYPE {RESOURCE, PAGE};

    public ResourceModel(String id, int numOfResource, int downloadCount, int addedToQueueCount, TYPE type)  {
        this.id = id;
        this.numOfResource = numOfResource;
        this.downloadCount = downloadCount;
        this.addedToQueueCount = addedToQueueCount;
        this.type = type;
    }

    public void save() {
        final String SHPREF_NAME = "id_download_queue";
        // Constructing RPCPreferences switches the static accessors to this file for every later
        // caller as well, so it must come before the put.
        new RPCPreferences(SHPREF_NAME, Context.MODE_PRIVATE);
        // For example, 5 files with 3 downloaded, 5 queued and type PAGE are stored as "5,3,5,1";
        // a null type is stored as RESOURCE.
        RPCPreferences.put(id, numOfResource  + "," + downloadCount + "," +
                addedToQueueCount + "," + (type == null ? TYPE.RESOURCE : type).ordinal());
        Logger.log(TAG + "Setting download counter for " + id + " as " + downloadCount +
                " , number of resource to download is " + numOfResource);
    }

    public ResourceModel(String id) {
        this.id = id;
        final String SHPREF_NAME = "id_download_queue";
        new RPCPreferences(SHPREF_NAME, Context.MODE_PRIVATE);
        try {
            String data = RPCPreferences.get(id, "");
            // An absent key reads as the empty string and leaves the defaults of -1, 0, 0 and no
            // type.
            if (!data.equals("") && data.indexOf(',') > 0) {
                String[] res = data.split(",");
                this.numOfResource = Integer.parseInt(res[0]);
                this.downloadCount = Integer.parseInt(res[1]);
                this.addedToQueueCount = Integer.parseInt(res[2]);
                this.type = TYPE.values()[Integer.parseInt(res[3])];
            }
        } catch (ClassCastException e) {
            Logger.error(e);
        }
    }

    /**
     * Check if this Resource is downloaded
     * @return true if it is downloaded
     */
    public boolean isDownloaded() {
        // True once downloadCount reaches numOfResource; a model with nothing stored (-1 against
        // 0) is not downloaded.
        return numOfResource == downloadCount;
    }

    public boolean isDownloading() {

        return numOfResource > 0;
    }
}
