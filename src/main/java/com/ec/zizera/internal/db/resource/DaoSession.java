/*
 * Builds a greenDAO session on one SQLite database with a single DAO, for ResourceAssociationModel
 * rows. The constructor copies the shared config for that DAO, gives the copy an identity scope of
 * the requested type, builds the DAO on it and registers it with the session. clear() empties that
 * scope's cached entities.
 */
package com.ec.zizera.internal.db.resource;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig resourceAssociationModelDaoConfig;

    private final ResourceAssociationModelDao resourceAssociationModelDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned, so the identity scope set up on the next line belongs to this
        // session. A map without this DAO's entry fails here.
        resourceAssociationModelDaoConfig = daoConfigMap.get(ResourceAssociationModelDao.class).clone();
        resourceAssociationModelDaoConfig.initIdentityScope(type);

        resourceAssociationModelDao = new ResourceAssociationModelDao(resourceAssociationModelDaoConfig, this);

        registerDao(ResourceAssociationModel.class, resourceAssociationModelDao);
    }

    public void clear() {
        resourceAssociationModelDaoConfig.getIdentityScope().clear();
    }

    public ResourceAssociationModelDao getResourceAssociationModelDao() {
        return resourceAssociationModelDao;
    }

}
