/*
 * Keeps process-wide database handlers, each created on first use with the application context:
 * one ZDbHandler, one default SearchDbHandler, one FileAssociationDbHandler, and a per-model cache
 * of SearchDbHandlers, each opened on a search index file under that model's data path. close
 * releases every handler and empties the cache, so later getters open fresh ones. closeDB releases
 * only the shared handler that matches the given object's type.
 */
package com.ec.zizera.internal;

import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.db.FileAssociationDbHandler;
import com.ec.zizera.internal.db.SearchDbHandler;
import com.ec.zizera.internal.db.ZDbHandler;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.util.FileUtils;

import java.util.HashMap;

public class Database {

	private static ZDbHandler daoHelper;
	private static SearchDbHandler searchDbHandler;
	private static FileAssociationDbHandler fileAssociationDbHandler;
	/**
	 * Cache of per-model search handlers keyed by model id. Entries are added by
	 * getSearchDbHandler(model, modelId) and emptied by close.
	 */
	static HashMap<String,SearchDbHandler> dbHandlerHashMap=new HashMap<String,SearchDbHandler>();
	// constructor
	public Database() {
	}

	public static void initialize() {
		Logger.log("Calling Database init...." + daoHelper);
		// A handler is created only when the field is empty. Repeated calls, including the one
		// inside each getZDbHandler call, reuse it until close or closeDB sets the field back to
		// null.
		if (daoHelper == null) daoHelper = new ZDbHandler(ZizeraApplication.getContext());
	}

	public static synchronized void close() {
		Logger.log("Calling Database init...." + daoHelper);
		if (daoHelper != null) {
			daoHelper.close();
			daoHelper = null;
		}
		if (searchDbHandler != null) {
			searchDbHandler.close();
			searchDbHandler = null;
		}
		if (fileAssociationDbHandler != null) {
			fileAssociationDbHandler.close();
			fileAssociationDbHandler = null;
		}
		// Cached per-model handlers are closed as well, and the map is then cleared, so the next
		// lookup opens new handlers.
		for (SearchDbHandler handler : dbHandlerHashMap.values()) {
			handler.close();
		}
		dbHandlerHashMap.clear();
	}

	public static synchronized void closeDB(Object obj) {
		// Dispatches on the runtime type of obj and closes the matching shared handler, nulling
		// its field so the next getter reopens it. A null field or any other type does nothing.
		if (obj instanceof SearchDbHandler && searchDbHandler != null) {
			searchDbHandler.close();
			searchDbHandler = null;
		} else if (obj instanceof FileAssociationDbHandler && fileAssociationDbHandler != null) {
			fileAssociationDbHandler.close();
			fileAssociationDbHandler = null;
		} else if (obj instanceof ZDbHandler && daoHelper != null) {
			daoHelper.close();
			daoHelper = null;
		}
	}

	public static ZDbHandler getZDbHandler() {
		initialize();
		return daoHelper;
	}
	public static SearchDbHandler getSearchDbHandler() {
		if (searchDbHandler == null) {
			searchDbHandler = new SearchDbHandler(ZizeraApplication.getContext());
		}
		return searchDbHandler;
	}
	public static SearchDbHandler getSearchDbHandler(String model, String modelId) {
		SearchDbHandler searchDbHandler;
		searchDbHandler=dbHandlerHashMap.get(modelId);
		// drop a cached handler whose database file no longer exists
		if(searchDbHandler!=null){
			if(!FileUtils.isExits(Settings.getDataModalPath(model, modelId)+"/ZizeraV2SearchIndexSqlite.db")){
				dbHandlerHashMap.remove(modelId);
				searchDbHandler.close();
				searchDbHandler=null;
			}
		}
		// Reached on a cache miss or after eviction. The new handler is opened on the model's
		// index file and cached under modelId.
		if(searchDbHandler==null){
			searchDbHandler= new SearchDbHandler(ZizeraApplication.getContext(),Settings.getDataModalPath(model, modelId)+"/ZizeraV2SearchIndexSqlite.db");
			dbHandlerHashMap.put(modelId, searchDbHandler);
		}

		return searchDbHandler;
	}

	public static FileAssociationDbHandler getFileAssociationDbHandler() {
		if (fileAssociationDbHandler == null) {
			fileAssociationDbHandler = new FileAssociationDbHandler(ZizeraApplication.getContext());
		}
		return fileAssociationDbHandler;
	}
}
