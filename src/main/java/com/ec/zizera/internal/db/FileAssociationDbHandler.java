package com.ec.zizera.internal.db;

import android.content.Context;

import com.ec.zizera.internal.db.resource.DaoMaster;
import com.ec.zizera.internal.db.resource.DaoSession;
import com.ec.zizera.internal.db.resource.ResourceAssociationModel;
import com.ec.zizera.internal.db.resource.ResourceAssociationModelDao;
import com.ec.zizera.internal.io.FileManager;
import com.ec.zizera.internal.log.Logger;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FileAssociationDbHandler
{
    private static final String TAG = "Association_";

    DaoMaster.DevOpenHelper helper;
    private DaoMaster daoMaster;
    private DaoSession daoSession;

    public FileAssociationDbHandler(Context context)
    {
        // Checking for external directory
        File f = new File(FileManager.getExternalRepositoryPath());

        if (!f.exists()) { // Checking for directory exists or not
            f.mkdirs(); // If not exists create it
        }

        helper = new DaoMaster.DevOpenHelper(context, FileManager.getExternalRepositoryPath() + "/ZizeraV2FileSqlite.db", null);
        daoMaster = new DaoMaster(helper.getWritableDatabase());
        daoSession = daoMaster.newSession();
    }

    /**
     * Used to close the connection to the database.
     */
    public void close()
    {
        if (helper != null) {
            helper.close();
        }
    }

    /**
     * This is used to add a link to the database
     *
     * @param id    The name/key of the current folder in the database
     * @param idToLink The name/key of the folder to be linked with the current folder
     */
    public synchronized void addLink(String id, String idToLink)
    {
        Logger.log(TAG + " addlink " + id + " , " + idToLink);

        // Array of ids linked with current folder by {id}
        JSONArray associatedIdsArray = new JSONArray();
        ResourceAssociationModel resourceAssociationModel;

        // Linked ids as a JSON string
        String associatedIds = null;

        resourceAssociationModel = new ResourceAssociationModel(id);

        List<ResourceAssociationModel> ids = getDao().queryBuilder().where(getDao().getPkProperty().eq(id)).list();

        // Check if id exists in database
        if (ids != null && ids.size() >= 1) {
            resourceAssociationModel = ids.get(0);

            try {
                // If associated ids exists add to that
                associatedIds = resourceAssociationModel.getAssociatedIds();

                if (associatedIds != null) {
                    associatedIdsArray = new JSONArray(associatedIds);
                }

            } catch (JSONException e) {
                Logger.error(e);
            }
        }

        // Add link of {idToLink} to the array of linked {id}
        if (!containsId(associatedIdsArray, idToLink)) {
            associatedIdsArray.put(idToLink);

            // Add back the {id} links array to the database
            resourceAssociationModel.setAssociatedIds(associatedIdsArray.toString());

            getDao().insertOrReplace(resourceAssociationModel);
        }

        // Array of ids linked with folder {idToLink}
        JSONArray idToLinkArray = new JSONArray();
        ResourceAssociationModel idToLinkModel;

        // Linked ids as a JSON string
        associatedIds = null;

        // New model for {idToLink} if it does not exist yet
        idToLinkModel = new ResourceAssociationModel(idToLink);

        ids = getDao().queryBuilder().where(getDao().getPkProperty().eq(idToLink)).list();

        if (ids != null && ids.size() >= 1) {
            idToLinkModel = ids.get(0);

            try {
                associatedIds = idToLinkModel.getAssociatedIds();

                if (associatedIds != null) {
                    idToLinkArray = new JSONArray(associatedIds);
                }
            } catch (JSONException e) {
                Logger.error(e);
            }
        }

        // Add link of {id} to the array of linked {idToLink}
        if (!containsId(idToLinkArray, id)) {
            idToLinkArray.put(id);

            // Add back the {idToLink} links array to the database
            idToLinkModel.setAssociatedIds(idToLinkArray.toString());
            getDao().insertOrReplace(idToLinkModel);
        }
    }

    /**
     * Remove link from the database
     *
     * @param fromId The linked folder name
     * @param id     The folder name to be removed from linked folder
     */
    public synchronized void removeLink(String fromId, String id)
    {
        Logger.log(TAG + " removeLink from " + fromId + " , " + id);

        ResourceAssociationModel resourceAssociationModel = new ResourceAssociationModel(fromId);

        List<ResourceAssociationModel> ids = getDao().queryBuilder().where(getDao().getPkProperty().eq(fromId)).list();

        if (ids != null && ids.size() >= 1) {
            try {
                resourceAssociationModel = ids.get(0);

                String associatedIds = resourceAssociationModel.getAssociatedIds();

                if (associatedIds != null) {
                    JSONArray associatedIdsArray = new JSONArray(associatedIds);
                    Logger.log(TAG + "associatedIdsArray = " + associatedIdsArray);

                    for (int i = 0; i < associatedIdsArray.length(); i++) {
                        if (id.equals(associatedIdsArray.getString(i))) {
                            associatedIdsArray.remove(i);
                            resourceAssociationModel.setAssociatedIds(associatedIdsArray.toString());
                            getDao().insertOrReplace(resourceAssociationModel);
                            // Remove the reverse link as well
                            removeLink(id, fromId);

                            break;
                        }
                    }
                }
            } catch (JSONException e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Retrieve linked folders by id.
     *
     * @param id The folder id
     *
     * @return A JSONArray object that represents the retrieve folder links
     */
    public JSONArray getLinkedFolder(String id)
    {
        // Get links of given {id}
        List<ResourceAssociationModel> ids = getDao().queryBuilder().where(getDao().getPkProperty().eq(id)).list();
        ResourceAssociationModel resourceAssociationModel;

        if (ids != null && ids.size() >= 1) {
            try {
                resourceAssociationModel = ids.get(0);

                String associatedIds = resourceAssociationModel.getAssociatedIds();

                if (associatedIds != null) {
                    return new JSONArray(resourceAssociationModel.getAssociatedIds());
                } else {
                    return new JSONArray();
                }
            } catch (JSONException e) {
                return new JSONArray();
            }
        }

        return new JSONArray();
    }

    /**
     * Remove an entry from the database
     *
     * @param id The name/id of the folder
     */
    public synchronized void delete(String id)
    {
        getDao().deleteByKey(id);
    }

    // Get the DAO ResourceAssociationModelDao
    private ResourceAssociationModelDao getDao()
    {
        return daoSession.getResourceAssociationModelDao();
    }

    private static boolean containsId(JSONArray array, String value)
    {
        for (int i = 0; i < array.length(); i++) {
            if (value.equals(array.optString(i, null))) {
                return true;
            }
        }
        return false;
    }
}
