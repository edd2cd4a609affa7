/*
 * Builds a greenDAO session that owns a single DAO for ResourceAssociationModel rows. It gives
 * that DAO its own copy of the config and identity scope, registers it with the base session, and
 * exposes it along with a way to empty its cache.
 */
package com.ec.rpc.resource;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig resourceAssociationModelDaoConfig;

    private final ResourceAssociationModelDao resourceAssociationModelDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The shared config is cloned so the identity scope set next belongs to this session
        // alone; the map must hold an entry for this DAO class.
        resourceAssociationModelDaoConfig = daoConfigMap.get(ResourceAssociationModelDao.class).clone();
        resourceAssociationModelDaoConfig.initIdentityScope(type);

        resourceAssociationModelDao = new ResourceAssociationModelDao(resourceAssociationModelDaoConfig, this);

        registerDao(ResourceAssociationModel.class, resourceAssociationModelDao);
    }

    public void clear() {
        // Drops only the cached entity instances; stored rows are left as they are.
        resourceAssociationModelDaoConfig.getIdentityScope().clear();

    }

    public ResourceAssociationModelDao getResourceAssociationModelDao() {
        return resourceAssociationModelDao;
    }

}
