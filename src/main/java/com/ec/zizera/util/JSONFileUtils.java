/*
 * Runs JsonPath queries over a JSON array kept in one file, whose path is fixed when the object is
 * built. The file is read again on every call. query turns a query object into a JsonPath
 * expression, evaluates it and trims the result. Its optional keys are "where", "from", "to" and
 * "limit", and getFilters supplies the equality predicates. get looks up one element by its id
 * field, and remove deletes the whole file. Most read, parse or evaluation failures end in a null
 * return instead of an exception.
 */
package com.ec.zizera.util;

import com.ec.zizera.exceptions.ZFileCorruptedException;
import com.ec.zizera.internal.log.Logger;
import com.jayway.jsonpath.JsonPath;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONFileUtils {
	File jsonFile;
	public static final String WHERE ="where";
	public JSONFileUtils(String path) {
		jsonFile = new File(path);
	}

	/**
	 * A null query returns the whole file parsed as an array. A missing or empty file, or a result
	 * that is not an array, yields null.
	 */
	public JSONArray query(JSONObject query) throws JSONException{
		try {
			String json = "";
			if (!jsonFile.exists()) {
				return null;
			}

			try {
				json = FileUtils.readFile(jsonFile.toString());
				if (json != null && json.length() > 0) {
					
					if(query == null){
							try {
								return new JSONArray(FileUtils.readFile(jsonFile
										.getAbsolutePath()));
							} catch (JSONException e) {
								Logger.error(e);
							}
					}else{
						List<String> filters = getFilters(query);
						Logger.log("filters==>"+filters);
						
						StringBuilder filterString = new StringBuilder();
						filterString.append("$");
						
						String from = null;
						String to = null;
						String limit = null;
						try {
							 // Each of from, to and limit is optional. A missing key makes get
							 // throw JSONException, which is swallowed, so the value stays null.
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
						
						// Examples: from=2 and to=5 give "$[2:5]"; only from=2 gives
						// "$[2:2147483647]", which reaches the end; only to=5 gives "$[:5]".
						if(from != null && to != null){
							filterString.append("["+from+":"+to+"]");
						}else if(from != null){
							filterString.append("["+from+":"+Integer.MAX_VALUE+"]");
						}else if(to != null){
							filterString.append("[:"+to+"]");
						}
						
						Iterator<String> iterator = filters.iterator();
						// Predicates follow each other, e.g. "[?(@.a==1)][?(@.b==2)]". With no
						// predicates, "[*]" selects every element.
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
						}else{
							filterString.append("[*]");
						}
						Logger.log("JSON:: Filter==>"+filterString.toString());
						// Example: {"from":0,"where":{"a":1}} yields "$[0:2147483647][?(@.a==1)]".
						Object results = JsonPath.parse(json).read(filterString.toString());
						Logger.log("JSON:: result = > "+results);
						try {
							// The JsonPath result is round-tripped through its text. A non-array
							// result throws JSONException here and falls through to the null
							// return.
							JSONArray jsonArray =  new JSONArray(results.toString());
							if(limit != null){
								try {
									JSONArray limitJsonArray = new JSONArray();
									 // The limit is applied after filtering. A limit of "2" over 5
									 // matches keeps the first 2, 0 or a negative value gives an
									 // empty array, and non-numeric text returns every match.
									 int limitAsInt = Integer.parseInt(limit.trim());
									 Logger.log("limitAsInt =>"+limitAsInt);
									 for(int i =0 ; i< limitAsInt && i < jsonArray.length();i++){
										 limitJsonArray.put(jsonArray.get(i));
									 }
									 Logger.log("limitJsonArray =>"+limitJsonArray);
									 return limitJsonArray;
								} catch (NumberFormatException e) {
									return jsonArray;
								}
							 }
							return jsonArray;
						} catch (JSONException e) {
							
						}									
					}
				}
			} catch (ZFileCorruptedException e) {
				Logger.error(e);
			}
		} catch (Exception e) {
		
		}

		return null;
	}

	/**
	 * Returns the first element whose id equals _id, or null when the file is missing or empty or
	 * nothing matches. On no match, getJSONObject(0) on the empty array throws, and that exception
	 * is swallowed.
	 */
	public JSONObject get(Object _id) {
		if (jsonFile.exists()) {
			String json = "";
			try {
				json = FileUtils.readFile(jsonFile.toString());
				if (json != null && json.length() > 0) {
					

						// The id is concatenated by its text, so _id 7 gives "$[?(@.id==7)]".
						String filter = "$[?(@.id==" + _id
								+ ")]";
						Logger.log("filter::::"+filter);
						Object results = JsonPath.parse(json).read(filter);
						Logger.log("results =>"+results);
						try {
							JSONArray array = new JSONArray(results.toString());
							return array.getJSONObject(0);
						} catch (JSONException e) {
						
					}

				}
			} catch (ZFileCorruptedException e) {
			}
		}

		return null;
	}

	/**
	 * "where" may be one object or an array of objects. Each key/value pair becomes one predicate,
	 * and query chains them, so all must hold. Example: [{"a":1},{"b":2}] gives "(@.a==1)" and
	 * "(@.b==2)". A missing "where" gives an empty list.
	 */
	private List<String> getFilters(JSONObject query) {
		List<String> filters = new ArrayList<String>();
		try {
			if (query != null) {
				Object whereObj = query.get(WHERE);
				if (whereObj instanceof JSONArray) {
					JSONArray whereJsonArray = (JSONArray) whereObj;
					for (int i = 0; i < whereJsonArray.length(); i++) {
						JSONObject exp = whereJsonArray.getJSONObject(i);
						Iterator<String> keys = exp.keys();
						while (keys.hasNext()) {
							String key = keys.next();
							Object val = exp.get(key);
							
							filters.add(String.format("(@.%s==%s)", key, val));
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
		}
		return filters;
	}

	

	
	/**
	 * The data argument is ignored. The file is deleted if present, and 1 is returned whether or
	 * not the delete succeeds.
	 */
	public long remove(JSONObject data) {
		if (jsonFile.exists()) {
			
				jsonFile.delete();
				
		}

		return 1;
	}

	

	public String getName() {
		return jsonFile.toString();
	}

	public boolean exist() {
		return jsonFile.exists();
	}

	
}
