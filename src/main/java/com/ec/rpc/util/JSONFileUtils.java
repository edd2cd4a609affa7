package com.ec.rpc.util;

import com.ec.rpc.core.exceptions.RPCFileCorruptedException;
import com.ec.rpc.core.log.Logger;
import com.jayway.jsonpath.JsonPath;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * File based JSON repository. Reads JSON objects from a flat file.
 * 
 *
 */
public class JSONFileUtils {

	public static final String WHERE = "where";
	File jsonFile;

	/**
	 * Creates a file based json repository in the specified location
	 * 
	 * @param name
	 *            name of the JSON file
	 */
	public JSONFileUtils(String name) {
		jsonFile = new File(name);
	}

	/**
	 * Execute the supplied query and return the result
	 * 
	 * @param query
	 *            the query with optional where, from, to and limit entries
	 * @return the result of the query execution
	 * @throws JSONException
	 */
	public JSONArray query(JSONObject query) throws JSONException {
		// A missing or empty file gives null rather than an empty array.
		if (!jsonFile.exists()) {
			return null;
		}
			try {

				String json = FileUtils.readFile(jsonFile.toString());

				if (null == json || json.length() <= 0) {
					return null;
				}

				// If query is null, return all
				if (null == query) {
					// The whole file must be a JSON array; anything else is logged and gives null.
					try {
						return new JSONArray(
								FileUtils.readFile(jsonFile.getAbsolutePath()));
					} catch (JSONException e) {
						Logger.error(e);
						return null;
					}
				}

				List<String> filters = getFilters(query);

				Logger.log("filters==>" + filters);

				StringBuilder filterString = new StringBuilder();
				filterString.append("$");

				String from = null;
				String to = null;
				String limit = null;

				// An absent key makes get throw JSONException, which leaves that bound null.
				try {
					from = query.get("from").toString();
				} catch (JSONException e) {
				}
				try {
					to = query.get("to").toString();
				} catch (JSONException e) {
				}

				try {
					limit = query.get("limit").toString();
				} catch (JSONException e) {
				}

				if (from != null && to != null) {

					filterString.append("[" + from + ":" + to + "]");

				} else if (from != null) {

					filterString.append("[" + from + ":" + Integer.MAX_VALUE + "]");

				} else if (to != null) {

					filterString.append("[:" + to + "]");
				}

				Iterator<String> iterator = filters.iterator();

				// Each condition filters the one before it; with none, [*] selects every
				// element.
				if (iterator.hasNext()) {
					filterString.append("[?");

					while (iterator.hasNext()) {

						String filter = iterator.next();

						filterString.append(filter);

						if (iterator.hasNext()) {
							filterString.append("][?");
						} else {
							filterString.append("]");
						}
					}

				} else {
					filterString.append("[*]");
				}

				Logger.log("JSON:: Filter==>" + filterString.toString());

				// Slice comes before the filter: from 0, to 5 and where {"id":3} give
				// $[0:5][?(@.id==3)]. The from and to values are inserted as is, without quotes.
				Object results = JsonPath.parse(json).read(
						filterString.toString());

				Logger.log("JSON:: result = > " + results);

				// A result that cannot be read as a JSON array falls through to return null.
				try {
					JSONArray jsonArray = new JSONArray(results.toString());

					// Limit is applied after slicing and filtering. A non-numeric limit returns
					// the full result, and zero or a negative limit returns an empty array.
					if (limit != null) {

						try {

							JSONArray limitJsonArray = new JSONArray();

							int limitAsInt = Integer.parseInt(limit.trim());

							Logger.log("limitAsInt =>" + limitAsInt);

							for (int i = 0; i < limitAsInt
									&& i < jsonArray.length(); i++) {

								limitJsonArray.put(jsonArray.get(i));
							}

							Logger.log("limitJsonArray =>" + limitJsonArray);

							return limitJsonArray;

						} catch (NumberFormatException n) {
							return jsonArray;
						}
					}
					return jsonArray;

				} catch (JSONException e) {
				}

			} catch (RPCFileCorruptedException e) {
				Logger.error(e);
			}
		return null;
	}

	/**
	 * Gets a JSON object based on the supplied id
	 * 
	 * @param id
	 *            id of the JSON object
	 * @return the JSON object for the supplied id
	 */
	public JSONObject get(Object id) {
		if (!jsonFile.exists()) {
			return null;
		}

			try {

				String json = FileUtils.readFile(jsonFile.toString());

				if (null == json || json.length() <= 0) {
					return null;
				}

				// The id is inserted as is, without quotes. Only the first match is returned; no
				// match makes getJSONObject(0) throw, which ends in null.
				String filter = "$[?(@.id==" + id + ")]";

				Logger.log("filter::::" + filter);

				Object results = JsonPath.parse(json).read(filter);

				Logger.log("results =>" + results);

				try {
					return new JSONArray(results.toString()).getJSONObject(0);
				} catch (JSONException e) {
				}
			} catch (RPCFileCorruptedException e) {
			}
		return null;

	}

	/**
	 * Helper method which helps parse and generate JsonPath filters based on
	 * the where clause supplied as part of the query
	 * 
	 * @param query
	 *            the query
	 * @return list of parse-able JsonPath filters
	 */
	private List<String> getFilters(JSONObject query) {

		List<String> filters = new ArrayList<String>();

		try {
			if (null != query) {
				// A missing where key throws JSONException and leaves the list empty. Each key
				// becomes an equality test: {"id":3} gives (@.id==3).
				Object whereObj = query.get(WHERE);

				if (whereObj instanceof JSONArray) {
					JSONArray whereJsonArray = (JSONArray) whereObj;
					// Every key of every object in the array is collected. A non-object element
					// stops parsing and keeps the filters gathered so far.
					for (int i = 0; i < whereJsonArray.length(); i++) {
						JSONObject exp = whereJsonArray.getJSONObject(i);
						Iterator<String> keys = exp.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							Object val = exp.get(key);
							filters.add(String
									.format("(@.%s==%s)", key, val));
						}
					}
				} else if (whereObj instanceof JSONObject) {
					Iterator<String> keys = ((JSONObject) whereObj).keys();
					while (keys.hasNext()) {
						String key = keys.next();
						Object val = ((JSONObject) whereObj).get(key);
						filters.add(String.format("(@.%s==%s)", key, val));
					}
				}
			}
		} catch (JSONException e) {
			// Not a valid query
		}

		return filters;
	}

	/**
	 * Deletes the JSON repository file; the supplied data is not used
	 * 
	 * @param data
	 *            ignored
	 * @return always 1
	 */
	public long remove(JSONObject data) {
		if (jsonFile.exists()) {
			jsonFile.delete();
		}
		return 1;
	}

	/**
	 * Gets the name of the JSON repository file
	 * 
	 * @return name of the JSON repository
	 */
	public String getName() {
		return jsonFile.toString();
	}

	/**
	 * Checks whether the current JSON repository exist or not
	 * 
	 * @return true when the repository exist, false otherwise
	 */
	public boolean exist() {
		return jsonFile.exists();
	}

}
