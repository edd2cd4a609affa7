/*
 * Gives one unit of work over the page and widget tables. Each session copies the master's DAO
 * configurations, gives the copies the chosen identity scope, and builds one DAO per table on the
 * shared database.
 */
package com.ec.rpc.core.db;

import android.database.sqlite.SQLiteDatabase;

import com.ec.rpc.component.PageModel;
import com.ec.rpc.component.WidgetModel;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Session over the framework's database: the page and widget DAOs.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig pageModelDaoConfig;
    private final DaoConfig widgetModelDaoConfig;

    private final PageModelDao pageModelDao;
    private final WidgetModelDao widgetModelDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity cache apart from other sessions built from the
        // same master map; a DAO class missing from the map makes this line throw.
        pageModelDaoConfig = daoConfigMap.get(PageModelDao.class).clone();
        pageModelDaoConfig.initIdentityScope(type);
        widgetModelDaoConfig = daoConfigMap.get(WidgetModelDao.class).clone();
        widgetModelDaoConfig.initIdentityScope(type);

        pageModelDao = new PageModelDao(pageModelDaoConfig, this);
        widgetModelDao = new WidgetModelDao(widgetModelDaoConfig, this);

        registerDao(PageModel.class, pageModelDao);
        registerDao(WidgetModel.class, widgetModelDao);
    }

    /**
     * Empties only the cached entities, not the tables, so later loads read from the database
     * again.
     */
    public void clear() {
        pageModelDaoConfig.getIdentityScope().clear();
        widgetModelDaoConfig.getIdentityScope().clear();
    }

    public PageModelDao getPageModelDao() {
        return pageModelDao;
    }

    public WidgetModelDao getWidgetModelDao() {
        return widgetModelDao;
    }
}
