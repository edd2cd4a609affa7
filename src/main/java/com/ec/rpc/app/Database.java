/*
 * Static holder for lazily created database handlers: one main handler, one default search
 * handler, one file-association handler, plus search handlers cached per data-model id. Each
 * getter builds its handler with the application context on first use. close and closeDB null the
 * fields they close, so the next getter call builds a fresh handler.
 */
package com.ec.rpc.app;

import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.db.FileAssociationDbHandler;
import com.ec.rpc.core.db.RPCDbHandler;
import com.ec.rpc.core.db.SearchDbHandler;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.util.FileUtils;

import java.util.HashMap;

/**
 * Purpose: This is the provider class for all the Database Component.
 */
public class Database {

    private static RPCDbHandler daoHelper;
    private static SearchDbHandler searchDbHandler;
    /**
     * Keyed by dmId alone. A cached handler is reused whatever model is passed, as long as the
     * index file exists under the path built from that model and dmId.
     */
    static HashMap<String, SearchDbHandler> dbHandlerHashMap = new HashMap<String, SearchDbHandler>();
    private static FileAssociationDbHandler fileAssociationDbHandler;

    /**
     * Creates the main database handler if it does not exist yet.
     */
    public static void initialize() {
        Logger.log("Calling Database initialise...." + daoHelper);
        if (null == daoHelper) {
            daoHelper = new RPCDbHandler(Application.getContext());
        }


    }

    /**
     * Closes the three shared handlers and the per-model handlers kept in dbHandlerHashMap.
     */
    public static synchronized void close() {
        Logger.log("Calling Database initialise...." + daoHelper);
        if (null != daoHelper) {
            daoHelper.close();
            daoHelper = null;
        }
        if (null != searchDbHandler) {
            searchDbHandler.close();
            searchDbHandler = null;
        }

        if (null != fileAssociationDbHandler) {
            fileAssociationDbHandler.close();
            fileAssociationDbHandler = null;
        }
        // Per-model handlers are closed and the map is emptied, so getSearchDbHandler(model, dmId)
        // builds new ones afterwards.
        for (SearchDbHandler handler : dbHandlerHashMap.values()) {
            handler.close();
        }
        dbHandlerHashMap.clear();


    }

    /**
     * Only the argument's type is checked, never its identity. Any SearchDbHandler passed here
     * closes the shared default search handler, while handlers cached in dbHandlerHashMap stay
     * open.
     */
    public static synchronized void closeDB(Object dbHandler) {
        if(dbHandler instanceof SearchDbHandler && null != searchDbHandler) {
            searchDbHandler.close();
            searchDbHandler =null;
        } else if(dbHandler instanceof FileAssociationDbHandler && null != fileAssociationDbHandler) {
            fileAssociationDbHandler.close();
            fileAssociationDbHandler =null;
        } else if(dbHandler instanceof RPCDbHandler && null != daoHelper) {
            daoHelper.close();
            daoHelper = null;
        }
    }

    public static RPCDbHandler getRPCDbHandler() {
        // Going through initialize means the main handler is rebuilt after close or closeDB nulled
        // it.
        initialize();
        return daoHelper;
    }

    public static SearchDbHandler getSearchDbHandler() {
        if (null == searchDbHandler) {
            searchDbHandler = new SearchDbHandler(Application.getContext());
        }
        return searchDbHandler;
    }

    public static SearchDbHandler getSearchDbHandler(String model, String dmId) {
        SearchDbHandler customSearchHandler = dbHandlerHashMap.get(dmId);
        // If the index file has vanished from disk, the stale cached handler is removed and
        // closed. For example, a handler cached under dmId "a" whose file was deleted is replaced
        // by a new handler on the same path.
        if (null != customSearchHandler && !(FileUtils.isExits(Settings.getDataModalPath(model, dmId) + "/" + "RPCV2SearchIndexSqlite.db"))) {
            dbHandlerHashMap.remove(dmId);
            customSearchHandler.close();
            customSearchHandler = null;
        }
        if (null == customSearchHandler) {
            customSearchHandler = new SearchDbHandler(Application.getContext(), Settings.getDataModalPath(model, dmId) + "/" + "RPCV2SearchIndexSqlite.db");
            dbHandlerHashMap.put(dmId, customSearchHandler);
        }
        return customSearchHandler;
    }

    public static FileAssociationDbHandler getFileAssociationDbHandler() {
        if (null == fileAssociationDbHandler) {
            fileAssociationDbHandler = new FileAssociationDbHandler(Application.getContext());
        }
        return fileAssociationDbHandler;
    }


}
