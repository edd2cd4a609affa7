/*
 * Holds the single TestModelDao for one database and registers it for TestModel. Its identity
 * scope uses the type passed to the constructor.
 */
package com.ec.zizera.internal.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig testModelDaoConfig;

    private final TestModelDao testModelDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so the identity scope set up here stays on this session and does not change the
        // shared config in the map.
        testModelDaoConfig = daoConfigMap.get(TestModelDao.class).clone();
        testModelDaoConfig.initIdentityScope(type);

        testModelDao = new TestModelDao(testModelDaoConfig, this);

        registerDao(TestModel.class, testModelDao);
    }
    
    /**
     * Empties only the in-memory identity cache; table rows are left as they are.
     */
    public void clear() {
        testModelDaoConfig.getIdentityScope().clear();
    }

    public TestModelDao getTestModelDao() {
        return testModelDao;
    }

}
