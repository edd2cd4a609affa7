/*
 * Stores page and widget models through greenDAO in one database file under the internal
 * repository path. The constructor opens the database and one session; each method then resolves
 * the DAO for the model's class through getDao and delegates to it. The two filtered queries turn
 * a property-to-value map into a raw condition of "column IS value" terms joined by AND. After
 * close, later calls use a closed database.
 */
package com.ec.rpc.core.db;

import android.content.Context;

import com.ec.rpc.component.BaseModel;
import com.ec.rpc.component.PageModel;
import com.ec.rpc.component.WidgetModel;
import com.ec.rpc.core.io.FileManager;
import com.ec.rpc.core.log.Logger;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class RPCDbHandler {

	private DaoSession daoSession;
	
	DaoMaster.DevOpenHelper helper;
	private DaoMaster daoMaster;
	
	public RPCDbHandler(Context context) {
		
		// The folder is created first so the helper can create the database file inside it.
		File directory = new File(FileManager.getInternalRepositoryPath());
		if (!directory.exists()) {
			directory.mkdirs();
		}
		
		// opening the database
		Logger.log("Database_ initilising database" );
		
		helper = new DaoMaster.DevOpenHelper(context, FileManager.getInternalRepositoryPath() + "/RPCV2CoreSqlite1.db", null);
		// The database is opened writable here, at construction, and the session built on it
		// serves every later call.
		daoMaster = new DaoMaster(helper.getWritableDatabase());
		daoSession =  daoMaster.newSession();

	}

	public long insert(BaseModel model) {
		AbstractDao dao = getDao(model.getClass());
		return dao.insert(model);
	}
	
	public void bulkInsert(List<BaseModel> list)
	{
		// The first element picks the DAO for the whole list, so every item must be of that class;
		// an empty list throws at get(0).
		BaseModel model = list.get(0);
		AbstractDao dao = getDao(model.getClass());
		dao.insertInTx(list);
	}
	
	public void bulkInsertOrReplace(List<BaseModel> list)
	{
		BaseModel model = list.get(0);
		AbstractDao dao = getDao(model.getClass());
		// Rows whose key already exists are replaced instead of causing a conflict, all in one
		// transaction.
		dao.insertOrReplaceInTx(list);
	}
	
	public void update(BaseModel model) {
		AbstractDao dao = getDao(model.getClass());
		dao.update(model);
	}
	
	public void delete(BaseModel model) {
		AbstractDao dao = getDao(model.getClass());
		dao.delete(model);
	}

	public void deleteAll(Class<? extends BaseModel> itemClass) {
		AbstractDao dao = getDao(itemClass);
		dao.deleteAll();
	}

	public long getCount(Class<? extends BaseModel> itemClass) {
		AbstractDao dao = getDao(itemClass);
		return dao.queryBuilder().count();
	}

	public boolean isExist(BaseModel model) {
		AbstractDao dao = getDao(model.getClass());
		// Counts rows whose primary key equals the model's id, so other fields of the model play
		// no part.
		return dao.queryBuilder().where(
				dao.getPkProperty().eq(model.getId())).count() > 0;
	}

	public List getList(Class<? extends BaseModel> itemClass) {
		AbstractDao dao = getDao(itemClass);
		return dao.queryBuilder().build().forCurrentThread().list();	}

	/**
	 * Example: a String property with column TITLE mapped to x and a Boolean with column HIDDEN
	 * mapped to false give "TITLE IS 'x' AND HIDDEN IS 0", with terms in the map's iteration
	 * order.
	 */
	public long getCount(Class<? extends BaseModel> itemClass,
			HashMap<Property, Object> queryMap) {

		Set<Property> propertySet = queryMap.keySet();
		Iterator<Property> propertyIterator = propertySet.iterator();
		AbstractDao dao = getDao(itemClass);
		QueryBuilder qb = dao.queryBuilder();
		
		Object defaultValue = 0;
		Property property = null;
		StringBuilder queryString = new StringBuilder();
		while(propertyIterator.hasNext()){
			property = propertyIterator.next();
			defaultValue = queryMap.get(property);
			// A null value skips every branch and is appended as the bare text null.
			if(property.type.equals(String.class) && defaultValue != null){
				// escape single quotes inside the string literal
				defaultValue = "'"+String.valueOf(defaultValue).replace("'", "''")+"'";
			} else if(defaultValue instanceof Boolean){
				defaultValue = ((Boolean) defaultValue) ? 1 : 0;
			} else if(defaultValue instanceof Date){
				defaultValue = ((Date) defaultValue).getTime();
			}
			// Values are inlined into the SQL. Strings are quoted with single quotes doubled
			// (O'Neil becomes 'O''Neil'), booleans become 1/0, dates their milliseconds as the DAO stores them, other types use toString, and IS lets a null match NULL.
			queryString.append(property.columnName+" IS "+defaultValue);
			if(propertyIterator.hasNext()){
				queryString.append(" AND ");
			}
		}
		
		Logger.log("DAO: query "+queryString);
		
		// The whole string goes in as one raw condition, so no value is bound as an argument.
		qb.where(new WhereCondition.StringCondition(queryString.toString()));
		return qb.count();
	}
	
	/**
	 * Builds the same condition as the filtered getCount, term for term, but returns the matching
	 * rows.
	 */
	public List getList(Class<? extends BaseModel> itemClass,
			HashMap<Property, Object> queryMap) {

		Set<Property> propertySet = queryMap.keySet();
		Iterator<Property> propertyIterator = propertySet.iterator();
		AbstractDao dao = getDao(itemClass);
		QueryBuilder qb = dao.queryBuilder();
		
		Object defaultValue = 0;
		Property property = null;
		StringBuilder queryString = new StringBuilder();
		while(propertyIterator.hasNext()){
			property = propertyIterator.next();
			defaultValue = queryMap.get(property);
			if(property.type.equals(String.class) && defaultValue != null){
				// escape single quotes inside the string literal
				defaultValue = "'"+String.valueOf(defaultValue).replace("'", "''")+"'";
			} else if(defaultValue instanceof Boolean){
				defaultValue = ((Boolean) defaultValue) ? 1 : 0;
			} else if(defaultValue instanceof Date){
				defaultValue = ((Date) defaultValue).getTime();
			}
			queryString.append(property.columnName+" IS "+defaultValue);
			if(propertyIterator.hasNext()){
				queryString.append(" AND ");
			}
		}
		
		Logger.log("DAO: query "+queryString);
		qb.where(new WhereCondition.StringCondition(queryString.toString()));
		return qb.build().forCurrentThread().list();
	}
	
	/**
	 * Finds the stored row with the model's primary key; null means no row matched.
	 */
	public BaseModel getObject(BaseModel model) {
		AbstractDao dao = getDao(model.getClass());
		List baseModels = dao.queryBuilder().where(
				dao.getPkProperty().eq(model.getId())).build()
				.forCurrentThread().list();
		if (baseModels.size() > 0) {
			return (BaseModel) baseModels.get(0);
		} else {
			return null;
		}
	}

	public void close() {
		if (helper != null) {
			helper.close();
		}
	}

	/**
	 * Pages and widgets are mapped. Any other class returns null, and the calling method then fails
	 * on it, so each new model class needs an entry here.
	 */
	private AbstractDao getDao(Class<? extends BaseModel> itemClass) {

		// Classes are compared by exact name, so a subclass of PageModel or WidgetModel also gets
		// null.
		if (itemClass.getName().equals(PageModel.class.getName())) {
			return daoSession.getPageModelDao();
		} else if (itemClass.getName().equals(WidgetModel.class.getName())) {
			return daoSession.getWidgetModelDao();
		} else {
			return null;
		}
	}
}
