/*
 * Connects a model namespace to a local database cache and a REST list endpoint. In filter, a
 * query already recorded in the PR_QueryCache table is answered at once from local rows. A new
 * query is fetched over HTTP, and a background task stores its rows and related models, records
 * the returned ids in the cache and then calls the caller back. The file-backed methods keep the
 * raw JSON response in a file and answer later calls from that file. Callers' callbacks wait in a
 * shared table keyed by the query string or by "url", so the key stored before a request must
 * match the key recovered from its response.
 */
package com.ec.rpc.core.data;

import android.database.DatabaseUtils;
import android.os.AsyncTask;

import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.data.service.CallbackProxy;
import com.ec.rpc.core.data.service.HTTPHandler;
import com.ec.rpc.core.log.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseModel {
	/**
	 * Request parameters copied into the query string, in this fixed order; any other key in the
	 * params table is ignored.
	 */
	private String[] queryParams = new String[] { "r", "s", "f", "l", "ob" };

	/**
	 * Pending callbacks keyed by the string from createQueryParam, or by "url" for the URL fetch;
	 * a second request with the same key replaces the earlier callback.
	 */
	private Hashtable callbacks;
	public String modelName;
	public String namespace;
	public String namespacePath;
	public String destDirPath;
	public String destFileName;
	/**
	 * Plain concatenation of directory and file name, so the directory must end with a separator;
	 * it stays null with the two-argument constructor, so the file-backed methods need one of the
	 * longer constructors.
	 */
	private String destAbsFilePath;
	/**
	 * Text that saveJson places before the saved JSON; the value "delete_exist" (any case) instead
	 * forces a refetch in getJsonFromRestUrl and the overwrite flag in saveJsonUrl.
	 */
	public String contentToAppend;

	public BaseModel(String namespace, String modelName) {
		this.namespace = namespace;
		this.modelName = modelName;
		// For example, "eccatalogues.Catalogue" becomes "eccatalogues/Catalogue/", the URL segment
		// placed before "list/?".
		this.namespacePath = this.namespace.replace('.', '/').concat("/");
		this.callbacks = new Hashtable();
	}

	public BaseModel(String namespace, String modelName, String destFilePath,
			String destFileName) {
		this.namespace = namespace;
		this.modelName = modelName;
		this.namespacePath = this.namespace.replace('.', '/').concat("/");
		this.destDirPath = destFilePath;
		this.destFileName = destFileName;
		this.destAbsFilePath = destFilePath + destFileName;
		this.contentToAppend = "";
		this.callbacks = new Hashtable();
	}

	public BaseModel(String namespace, String modelName, String destFilePath,
			String destFileName, String contentToAppend) {
		this.namespace = namespace;
		this.modelName = modelName;
		this.namespacePath = this.namespace.replace('.', '/').concat("/");
		this.destDirPath = destFilePath;
		this.destFileName = destFileName;
		this.destAbsFilePath = destFilePath + destFileName;
		this.contentToAppend = contentToAppend;
		this.callbacks = new Hashtable();
	}

	public JSONArray objects() throws Exception {
		// The empty filter string reads the model table's rows, with "id" as key column.
		JsonToDB jsonModels = new JsonToDB(modelName, "id");
		return jsonModels.getObjects("");
	}

	public JSONArray objectsForId(int catalogueId, String fieldName,
			String orderBy) throws Exception {
		JsonToDB jsonModels = new JsonToDB(modelName, fieldName);
		Hashtable fieldData = new Hashtable();
		// Single equality filter, for example {fieldName: 5}, which getObjects turns into a row
		// query.
		fieldData.put(fieldName, catalogueId);
		return jsonModels.getObjects(fieldData, orderBy);
	}

	public JSONArray objectsForId(int catalogueId, String fieldName)
			throws Exception {
		return objectsForId(catalogueId, fieldName, "");
	}

	public JSONObject objectForId(int catalogueId, String fieldName)
			throws Exception {
		JsonToDB jsonModels = new JsonToDB(modelName, fieldName);
		Hashtable fieldData = new Hashtable();
		fieldData.put(fieldName, catalogueId);
		return jsonModels.getObject(fieldData);
	}

	public JSONObject objectForId(String catalogueId, String fieldName)
			throws Exception {
		JsonToDB jsonModels = new JsonToDB(modelName, fieldName);
		Hashtable fieldData = new Hashtable();
		fieldData.put(fieldName, catalogueId);
		return jsonModels.getObject(fieldData);
	}

	public void filter(Hashtable params, final CallbackProxy cb)
			throws JSONException {
		// Built before the cache check so that one string serves as both the callback key and the
		// request URL.
		String q = createQueryParam(params);

		// Check if the Query Result Exists in the QueryCache Table
		JsonToDB queryCacheModel = new JsonToDB("PR_QueryCache", "id");
		BoolAndObject check = queryCacheModel.isExists(params);
		if (check.status) {
			Logger.sqlTrace("Fetching data from " + modelName + " : " + params);
			JSONObject query = (JSONObject) check.result;
			// The cache entry names the primary-key column and holds the comma-separated ids the
			// server returned, which become an IN filter over local rows.
			JsonToDB jsonModels = new JsonToDB(modelName,
					query.getString("pk_name"));
			JSONArray allData = jsonModels.getObjects(buildInClause(
					jsonModels.pkName, query.get("result_ids")));
			// Cache hits call back at once on the calling thread; a JSONArray argument selects the
			// overload that calls cb without a null check, so cb must be non-null.
			this.handleCallback(allData, cb);
		} else {
			Logger.sqlTrace("HTTPHandler fetching data from " + modelName + " : "
					+ params);
			// Stored before the request starts so the background job started by requestCompleted
			// can find it when the response arrives.
			this.callbacks.put(q, cb);
			String url = Settings.apiBasePath + this.namespacePath + "list/?"
					+ q;
			Logger.log("URLs: " + url);
			HTTPHandler http = new HTTPHandler(new CallbackProxy(this,
					"requestCompleted"));
			http.execute(url);

		}
	}

	public void requestCompleted(final Object result) {
		Logger.sqlTrace("HTTPHandler completed and saving data into DBBBB : ", result);
		// Passing true makes the background job look up and call the waiting callback once rows
		// are saved.
		this.addServerDataToDB(result, true);
	}

	public void getJsonFromRestUrl(String url, final CallbackProxy cb)
			throws JSONException {

		Logger.sqlTrace("HTTPHandler fetching data from " + url);
		this.callbacks.put("url", cb);
		File ecRestFile = new File(destAbsFilePath);
		// The saved file is reused only if it exists and contentToAppend is not "delete_exist";
		// otherwise the URL is fetched again.
		if (!(!ecRestFile.exists() || this.contentToAppend
				.equalsIgnoreCase("delete_exist"))) {
			this.handleCallback(FileManager.readJsonFile(destAbsFilePath),
					(CallbackProxy) this.callbacks.get("url"));
		} else {
			HTTPHandler http = new HTTPHandler(new CallbackProxy(this,
					"saveJsonUrl"));
			http.execute(url);
		}
	}

	public void saveJsonUrl(final Object object) throws JSONException {

		if (object != null) {
			Logger.sqlTrace("HTTPHandler completed and saving JSON : ", object);
			String restData = object.toString();
			try {
				if (this.contentToAppend.equalsIgnoreCase("delete_exist")) {
					FileManager.saveJson(restData, destDirPath, destFileName,
							true);
				} else {
					FileManager.saveJson(restData, destDirPath, destFileName);
				}
			} catch (Exception e) {
				Logger.error("Error while Creating ecrest.js file"
						+ e.getStackTrace().toString());
			}
		}
		// The callback gets null here even after a successful save, so the data reaches the caller
		// only through the file; the null literal selects the JSONArray overload, which calls cb
		// without checking it.
		this.handleCallback(null, (CallbackProxy) this.callbacks.get("url"));
	}

	public void getJsonFromRest(Hashtable params, final CallbackProxy cb)
			throws JSONException {

		String q = createQueryParam(params);
		this.callbacks.put(q, cb);
		File ecRestFile = new File(destAbsFilePath);
		// Unlike getJsonFromRestUrl, an existing file is always reused here and nothing forces a
		// refetch.
		if (!ecRestFile.exists()) {
			Logger.sqlTrace("HTTPHandler fetching data from " + modelName + " : "
					+ params);
			this.callbacks.put(q, cb);
			String url = Settings.apiBasePath + this.namespacePath + "list/?"
					+ q;

			HTTPHandler http = new HTTPHandler(new CallbackProxy(this,
					"saveJson"));
			http.execute(url);

		} else {
			this.handleCallback(FileManager.readJsonFile(destAbsFilePath),
					(CallbackProxy) this.callbacks.get(q));
		}
	}

	public void saveJson(final Object object) throws JSONException {
		Logger.sqlTrace("HTTPHandler completed and saving JSON : " + destDirPath + destFileName);
		JSONObject json = (JSONObject) object;
		JSONObject params = json.getJSONObject("params");
		JSONArray allData = json.getJSONArray("all_data");
		// The prefix goes before the whole response text, including params and all_data.
		String jsonData = this.contentToAppend + object.toString();
		JsonToDB queryCacheModel = new JsonToDB("PR_QueryCache", "id");

		String resultIds = getResultIds(allData, params);
		params.put("result_ids", resultIds);
		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		params.put("updatedOn", s.format(new Date()));
		// Records the query and its ids in PR_QueryCache; here the rows themselves go only to the
		// file, not to the model table.
		queryCacheModel.save(params, true);
		try {
			FileManager.saveJson(jsonData, destDirPath, destFileName);
		} catch (Exception e) {
			Logger.error("Error while Creating ecrest.js file"
					+ e.getStackTrace().toString());
		}
		// The key comes straight from the response's params.q, or is "url" when the response has
		// none.
		String q = (params.get("q") != null) ? (String) params.get("q") : "url";
		this.handleCallback(object, (CallbackProxy) this.callbacks.get(q));
	}

	public void addServerDataToDB(Object data, boolean executeCallback) {
		addServerDataToDBJob ds = new addServerDataToDBJob(this.modelName,
				executeCallback);
		// Runs as an AsyncTask, so saving happens off the calling thread and the callback arrives
		// later through onPostExecute.
		ds.execute(data);
	}

	private String getResultIds(JSONArray allData, JSONObject params)
			throws JSONException {
		// Example: pk_name "id" with rows {id:3} and {id:7} yields "3,7"; an empty array yields
		// "".
		String resultIds = "";
		for (int i = 0; i < allData.length(); i++) {
			if (i != 0) {
				resultIds = resultIds + ",";
			}
			JSONObject r = (JSONObject) allData.get(i);
			resultIds += r.getString(params.getString("pk_name"));
		}
		return resultIds;
	}

	private void handleCallback(JSONArray allData, final CallbackProxy cb) {
		cb.call(allData);
	}

	private static String buildInClause(String column, Object ids) {
		StringBuilder clause = new StringBuilder();
		// The column is double-quoted with inner quotes doubled, and each id becomes an SQL string
		// literal; for example, column id and ids "3,,7" give "id" in ('3','7'), with the empty
		// piece skipped.
		clause.append('"').append(String.valueOf(column).replace("\"", "\"\""))
				.append("\" in (");
		boolean first = true;
		for (String id : String.valueOf(ids).split(",")) {
			if (id.length() == 0) {
				continue;
			}
			if (!first) {
				clause.append(',');
			}
			clause.append(DatabaseUtils.sqlEscapeString(id));
			first = false;
		}
		return clause.append(')').toString();
	}

	private void handleCallback(Object allData, final CallbackProxy cb) {
		if (cb != null) {
			cb.call(allData);
		}
	}

	public class addServerDataToDBJob extends
			AsyncTask<Object, Object, Object> {
		/**
		 * Saves the rows, then the cache entry, then recurses into each related namespace with
		 * executeCallback false, so only the top-level call sets callbackKey.
		 */
		public void addDataToDb(String modelName, Object rest_data,
				boolean executeCallback) {
			try {
				JSONObject restData = (JSONObject) rest_data;
				JSONObject params = restData.getJSONObject("params");
				JSONArray allData = restData.getJSONArray("all_data");
				// Rows are keyed by the primary-key column that the server names in
				// params.pk_name.
				JsonToDB jsonModels = new JsonToDB(modelName,
						params.getString("pk_name"), allData);
				jsonModels.saveAll();
				JsonToDB queryCacheModel = new JsonToDB("PR_QueryCache", "id");

				String resultIds = getResultIds(allData, params);
				params.put("result_ids", resultIds);
				SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				params.put("updatedOn", s.format(new Date()));
				queryCacheModel.save(params, true);
				if (restData.has("related")) {
					JSONObject related = restData.getJSONObject("related");
					Iterator<String> iter = related.keys();
					while (iter.hasNext()) {
						String namespace = iter.next();
						String modelName1 = DbUtil.getModelname(namespace);
						JSONObject rest_data1 = related
								.getJSONObject(namespace);
						// Each related entry must have the same params and all_data shape as the
						// top-level response.
						this.addDataToDb(modelName1, rest_data1, false);
					}
				} else {
					if (executeCallback) {
						Logger.log("Related data missing");
					}
				}
				if (executeCallback) {
					// If q is missing, the exception is caught below and callbackKey stays "", so
					// onPostExecute later finds no callback.
					this.callbackKey = params.get("q").toString();
				}

			} catch (Exception e) {
				// Any failure, including one after a partial save, is only logged; the task still
				// finishes and onPostExecute still runs.
				Logger.log("Error while loading the data from server %s",
						e.toString());
				Logger.error("Error", e);
			}
		}

		private String modelName = "";
		private boolean doCallback = false;
		private String callbackKey = "";

		public addServerDataToDBJob(String modelName, boolean doCallback) {
			this.modelName = modelName;
			this.doCallback = doCallback;
		}

		@Override
		protected Object doInBackground(Object... data_string) {
			// Saving runs first on the worker thread; all_data is then read again as the task's
			// result for the callback, or null if it is absent.
			this.addDataToDb(modelName, data_string[0], this.doCallback);
			JSONObject data = (JSONObject) data_string[0];
			JSONArray returnedData = null;
			try {
				returnedData = data.getJSONArray("all_data");
			} catch (Exception e) {
				// Not every response carries all_data
			}
			return returnedData;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (this.doCallback) {
				if (callbacks != null) {
					// The response's q goes through getQueryParam to match the key stored by
					// filter; an unmatched key gives null, and the Object overload then skips the
					// call.
					CallbackProxy cb = (CallbackProxy) callbacks.get(getQueryParam(this.callbackKey));
					handleCallback(result, cb);
				}
			}
		}
	}

	public String createQueryParam(Hashtable params) {
		String response = "";
		// Looks for "cell" anywhere in the table's text, keys or values and in any case, to choose
		// the catalogue version over the data version.
		if (params.toString().toLowerCase().contains("cell")) {
			response = "o=json&v=" + Settings.catalogueVersion + "&"
					+ Settings.ecRestSeasonParam;
		} else {
			response = "o=json&v=" + Settings.dataVersion + "&"
					+ Settings.ecRestSeasonParam;
		}
		for (String q : this.queryParams) {
			// Values must be Strings, or the cast throws ClassCastException, and they are appended
			// without URL encoding; for example, {r:"X", f:"id=5"} yields
			// "o=json&v=<version>&<season param>&r=X&f=id=5".
			String v = (String) params.get(q);
			if (q.length() != 0 && v != null) {
				response += "&" + q + "=" + v;
			}
		}
		return response;
	}

	public String getQueryParam(String params) {
		// Decode the URL-encoded pipe separator
		return params.toString().replace("%7C", "|");
	}

	public static void loadCatalogueRelatedModels(int catalogueId,
			final CallbackProxy cb) throws JSONException {
		// Load Catalogue Related Models r=Settings.catRelatedModels
		// f=id="+catalogueId
		BaseModel catalogue = new BaseModel("eccatalogues.Catalogue", "Catalogue");
		Hashtable queryParams = new Hashtable();
		queryParams.put("r", Settings.catRelatedModels);
		queryParams.put("f", "id=" + catalogueId);
		// Goes through filter, so a cached query is answered from the database, and otherwise the
		// related models are stored when the response arrives.
		catalogue.filter(queryParams, cb);
	}

	public static JSONArray objects(String namespace) throws Exception {
		// The model name is derived from the namespace by DbUtil.getModelname, so these static
		// helpers need only the namespace.
		BaseModel bm = new BaseModel(namespace,
				DbUtil.getModelname(namespace));
		return bm.objects();
	}

	public static JSONObject objectForId(String namespace, int catalogueId,
			String fieldName) throws Exception {
		BaseModel bm = new BaseModel(namespace,
				DbUtil.getModelname(namespace));
		return bm.objectForId(catalogueId, fieldName);
	}

	public static JSONObject objectForId(String namespace, String catalogueId,
			String fieldName) throws Exception {
		BaseModel bm = new BaseModel(namespace,
				DbUtil.getModelname(namespace));
		return bm.objectForId(catalogueId, fieldName);
	}

	public static JSONArray objectsForId(String namespace, int catalogueId,
			String fieldName, String orderBy) throws Exception {
		BaseModel bm = new BaseModel(namespace,
				DbUtil.getModelname(namespace));
		return bm.objectsForId(catalogueId, fieldName, orderBy);
	}
}
