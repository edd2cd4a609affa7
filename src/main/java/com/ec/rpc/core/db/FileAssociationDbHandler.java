/*
 * Keeps a symmetric set of links between string ids, storing each id's linked ids as JSON array
 * text in that id's own ResourceAssociationModel row. The constructor opens the database file
 * under the external repository path and creates a session, and every read and write goes through
 * that session's DAO. addLink and removeLink update both rows of a pair so that each side lists
 * the other, and these writers are synchronized on the instance. getLinkedFolder parses a row back
 * into an array, and close releases the helper.
 */
package com.ec.rpc.core.db;

import android.content.Context;

import com.ec.rpc.core.io.FileManager;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.resource.DaoMaster;
import com.ec.rpc.resource.DaoSession;
import com.ec.rpc.resource.ResourceAssociationModel;
import com.ec.rpc.resource.ResourceAssociationModelDao;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FileAssociationDbHandler {

    DaoMaster.DevOpenHelper helper;

    private static final String TAG = "Association_";

    private DaoMaster daoMaster;
    private DaoSession daoSession;

    public FileAssociationDbHandler(Context context) {
        // The directory is created first because the database file cannot be opened inside a
        // missing folder.
        File f = new File(FileManager.getExternalRepositoryPath());
        if (!f.exists()) {
            f.mkdirs();
        }
        helper = new DaoMaster.DevOpenHelper(context,
                FileManager.getExternalRepositoryPath() + "/" + ConstantsCollection.FILE_DATABASE_NAME, null);
        daoMaster = new DaoMaster(helper.getWritableDatabase());
        daoSession = daoMaster.newSession();
    }

    public void close() {
        if (helper != null) {
            helper.close();
        }
    }

    public synchronized void addLink(String id, String idToLink) {

        Logger.log(TAG + " addlink " + id + " , " + idToLink);

        JSONArray associatedIdsArray = new JSONArray();

        ResourceAssociationModel resourceAssociationModel = new ResourceAssociationModel(id);
        // The query is by primary key, so the list holds at most one row.
        List<ResourceAssociationModel> ids = getDao().queryBuilder().where(getDao().getPkProperty().eq(id)).list();
        String associatedIds = null;

        // With no row, a fresh model holding an empty array is written. With unparseable JSON, the
        // error is logged and the stored list is replaced by the new id alone.
        if (ids != null && ids.size() >= 1) {
            resourceAssociationModel = ids.get(0);
            try {
                associatedIds = resourceAssociationModel.getAssociatedIds();
                if (associatedIds != null)
                    associatedIdsArray = new JSONArray(associatedIds);
            } catch (JSONException e) {
                Logger.error(e);
            }
        }

        // Skips the write when idToLink already appears in the stored list. Repeated calls
        // therefore add no duplicate entry.
        if (!containsId(associatedIdsArray, idToLink)) {
            associatedIdsArray.put(idToLink);

            resourceAssociationModel.setAssociatedIds(associatedIdsArray.toString());
            getDao().insertOrReplace(resourceAssociationModel);

        }

        // Mirror step: for addLink("A", "B") with A storing ["C"], A becomes ["C","B"] and B gains
        // "A"; a repeat call writes nothing.
        JSONArray associatedIdsArray1 = new JSONArray();

        ResourceAssociationModel resourceAssociationModel1 = new ResourceAssociationModel(idToLink);
        ids = getDao().queryBuilder().where(getDao().getPkProperty().eq(idToLink)).list();


        if (ids != null && ids.size() >= 1) {
            resourceAssociationModel1 = ids.get(0);
            try {
                associatedIds = resourceAssociationModel1.getAssociatedIds();
                if (associatedIds != null)
                    associatedIdsArray1 = new JSONArray(associatedIds);
            } catch (JSONException e) {
                Logger.error(e);
            }
        }

        if (!containsId(associatedIdsArray1, id)) {
            associatedIdsArray1.put(id);
            resourceAssociationModel1.setAssociatedIds(associatedIdsArray1.toString());
            getDao().insertOrReplace(resourceAssociationModel1);
        }

    }

    public synchronized void removeLink(String from, String id) {

        Logger.log(TAG + " removeLink from " + from + " , " + id);
        String associatedIds;

        ResourceAssociationModel resourceAssociationModel = new ResourceAssociationModel(from);
        // If from has no row or does not list id, nothing is written and id's row is left
        // unchanged.
        List<ResourceAssociationModel> ids = getDao().queryBuilder().where(getDao().getPkProperty().eq(from)).list();

        if (ids != null && ids.size() >= 1) {
            try {
                resourceAssociationModel = ids.get(0);
                associatedIds = resourceAssociationModel.getAssociatedIds();

                if (associatedIds != null) {
                    JSONArray associatedIdsArray = new JSONArray(
                            associatedIds);

                    Logger.log(TAG + "associatedIdsArray = " + associatedIdsArray);


                    // Only the first matching entry is removed; addLink never adds a duplicate.
                    for (int i = 0; i < associatedIdsArray.length(); i++) {
                        if (id.equals(associatedIdsArray.getString(i))) {
                            associatedIdsArray.remove(i);
                            resourceAssociationModel.setAssociatedIds(associatedIdsArray.toString());
                            // After saving, the reverse removeLink call drops from out of id's
                            // list. Its own reverse call then finds no match in from's list and
                            // returns, which ends the recursion. Synchronized locks are reentrant,
                            // so this does not block.
                            getDao().insertOrReplace(resourceAssociationModel);

                            // reverse removal of assoc table
                            removeLink(id, from);
                            return;
                        }
                    }
                }
            } catch (JSONException e) {
                Logger.error(e);
            }
        }
    }


    public JSONArray getLinkedFolder(String id) {


        List<ResourceAssociationModel> ids = getDao().queryBuilder().where(getDao().getPkProperty().eq(id)).list();

        if (ids != null && ids.size() >= 1) {
            try {
                ResourceAssociationModel resourceAssociationModel = ids.get(0);
                String associatedIds = resourceAssociationModel.getAssociatedIds();

                if (associatedIds != null)
                    return new JSONArray(resourceAssociationModel.getAssociatedIds());
                // Returns an empty array for a missing row, a null list or unparseable JSON, and
                // never returns null.
                return new JSONArray();

            } catch (JSONException e) {
            }
        }
        return new JSONArray();
    }

    public synchronized void delete(String id) {
        // Deletes only this id's row; other rows that list id keep it.
        getDao().deleteByKey(id);
    }


    private ResourceAssociationModelDao getDao() {
        return daoSession.getResourceAssociationModelDao();
    }

    private static boolean containsId(JSONArray array, String value) {
        for (int i = 0; i < array.length(); i++) {
            // optString with a null fallback makes missing entries compare unequal; value must not
            // be null.
            if (value.equals(array.optString(i, null))) {
                return true;
            }
        }
        return false;
    }
}
