/*
 * Turns a JSON query object into a URL query string. The constructor reads each known key once and
 * stores a ready-made "name=value" fragment in its own field. toString then joins the fragments
 * that are not null with "&", in the fixed order where, scope, select, from, to, limit, sort_by.
 * The where and select keys go through their own helper methods, which read the stored query
 * object. The other keys are copied after a fixed prefix.
 */
package com.ec.rpc.ui.provider;

import com.ec.rpc.core.log.Logger;
import com.ec.rpc.util.URLUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryParse {
	/**
	 * Set at the start of parse, before the helpers run, because parseWhereClause and
	 * parseSelectQuery read the query from this field.
	 */
	private JSONObject mQuery;

	/**
	 * Each field holds a finished fragment, or null when the key was absent or parsing stopped
	 * before reaching it.
	 */
	private String scope = null;
	private String where = null;
	private String select = null;
	private String from = null;
	private String to = null;
	private String limit = null;
	private String sortBy = null;

	public QueryParse(JSONObject query) {
		parse(query);
	}
	
	public static final String QUERY_SCOPE = "scope";
	public static final String QUERY_SElECT = "select";
	public static final String QUERY_FROM= "from";
	public static final String QUERY_TO= "to";
	public static final String QUERY_SORT_BY= "sort_by";
	public static final String QUERY_WHERE= "where";
	public static final String QUERY_LIMIT= "limit";


	private void parse(JSONObject query) {

		// A null query leaves every fragment null, so toString returns null.
		if (query != null) {
			try {
				mQuery = query;

				
				if (mQuery.has(QUERY_SCOPE)) {
					// The output name has a leading underscore ("_scope="), unlike the JSON key.
					scope = "_scope=" + mQuery.getString(QUERY_SCOPE);
				}
				
				if (mQuery.has(QUERY_WHERE)) {
					where = parseWhereClause();
				}
				
				if (mQuery.has(QUERY_SElECT)) {
					select = parseSelectQuery();
				}

				if (mQuery.has(QUERY_FROM)) {
					from = "from=" + mQuery.getString(QUERY_FROM);
				}
				
				if (mQuery.has(QUERY_TO)) {
					to = "to=" + mQuery.getString(QUERY_TO);
				}
				
				if (mQuery.has(QUERY_LIMIT)) {
					limit = "limit=" + mQuery.getString(QUERY_LIMIT);
				}
				
				if (mQuery.has(QUERY_SORT_BY)) {
					sortBy = "sort_by=" + mQuery.getString(QUERY_SORT_BY);
				}
				
			} catch (JSONException e) {
				// A JSONException stops the remaining keys. Fragments already built are kept.
				e.printStackTrace();
			}
		}
	}

	/**
	 * The where clause is either an object mapping keys to a value or an
	 * array of values, e.g. { "rp_name":"AI124", "rpc_id":["AI124","AAC145"] },
	 * or an array of plain expressions and such objects.
	 */
	private String parseWhereClause() throws JSONException {
		// Collects one or more "where=" parameters joined by "&". It stays null when nothing
		// usable is found.
		String w = null;
		Object whereClause = mQuery.get(QUERY_WHERE);
		Logger.log("Query_ whereClause = " + whereClause);

		// In object form each key becomes its own parameter. For example,
		// {"rp_name":"AI124","rpc_id":["AI124","AAC145"]} gives
		// where=rp_name+is+AI124&where=rpc_id+in+AI124,AAC145, with each value passed through
		// URLUtils.encode. Keys appear in the order keys() yields them.
		if (whereClause instanceof JSONObject) {
			JSONObject whr = (JSONObject) whereClause;

			Iterator<?> iter = whr.keys();
			while (iter.hasNext()) {
				String key = (String) iter.next();
				Logger.log("Query_ key = " + key);

				try {
					// The value is turned into text and then parsed again as a JSONArray. If that
					// parse succeeds the value is a list; if it throws, the value is a single
					// item.
					String value = whr.get(key).toString();

					String isRin = "is";
					try {
						JSONArray obj = new JSONArray(value);

						// value was an array : { rp_name: ['AI124','AAC123'] }

						Logger.log("parseWhereClause - " + obj);

						String val = "";
					    
						for (int i=0 ; i < obj.length(); i++) {
							// Adds a comma only before the second and later items, so
							// ["AI124","AAC145"] becomes "AI124,AAC145".
							val += String.format("%s%s",(val.length() > 0) ? "," : "",obj.getString(i).toString());
						}
						
						value = val;
						isRin = "in";
						
						// For an empty array this getString throws. Because value and isRin were
						// already set, the catch only logs, and the key still produces "key+in+"
						// with an empty value.
						Logger.log("parseWhereClause - "+ obj.getString(0).toString());
					} catch (JSONException e) {
						/*
						 * value was a single item : { rp_name: 'AI124' }
						 */
						Logger.log("parseWhereClause STR- " + value);

					}
					// Only the value is encoded. The key and the operator are joined with "+",
					// which a URL query reads as a space.
					value=	URLUtils.encode(value);

					Logger.log("parseWhereClause STR- " + value);
					if (w == null) {
						w = String.format("where=%s+%s+%s", key,isRin, value);
					} else {
						w = String.format("%s&where=%s+%s+%s", w, key, isRin, value);
					}
					
				} catch (JSONException e) {
				}

			}

		} else if (whereClause instanceof JSONArray) {
			// In array form, string elements are used unencoded as whole expressions. Object
			// elements are expanded like the object form.
			JSONArray whrArray = (JSONArray) whereClause;

			for (int i= 0; i < whrArray.length();i++) {
				Object obj= whrArray.get(i);				
				if (obj instanceof String) {
					String expr = (String) obj;
					if (w == null) {
						w = String.format("where=%s", expr);
					} else {
						w = String.format("%s&where=%s", w, expr);
					}
				}else{
					//its a json object inside the array 
					Logger.log("Query_ inside where clause for json object array ");
					// Any element that is neither a String nor a JSONObject throws
					// ClassCastException here, which parse does not catch.
					JSONObject jsonExpression=(JSONObject)obj;
					String query=null;
					Logger.log("Query_ inside where clause for json object array "  +jsonExpression);
					
					Iterator<?> iterator = jsonExpression.keys();
					while (iterator.hasNext()) {
						String key = (String) iterator.next();						
						
						try {
							String value = jsonExpression.get(key).toString();

							String isRin = "is";
							try {
								JSONArray objArray = new JSONArray(value);
								// value was an array : { rp_name: ['AI124','AAC123'] }

								Logger.log("Query_ parseWhereClause - " + obj);

								String val = "";
							    
								for (int k=0 ; k < objArray.length(); k++) {
									val += String.format("%s%s",(val.length() > 0) ? "," : "",objArray.getString(k).toString());
								}
								
								value = val;
								isRin = "in";
								
								Logger.log("Query_ parseWhereClause - "+ objArray.getString(0).toString());
							} catch (JSONException e) {
								/*
								 * value was a single item : { rp_name: 'AI124' }
								 */
								Logger.log("Query_ parseWhereClause STR- " + value);

							}
							value=	URLUtils.encode(value);
		
							Logger.log("Query_ parseWhereClause STR- " + value);
							if (query == null) {
								query = String.format("%s+%s+%s", key,isRin, value);
							} else {
								query = String.format("%s&where=%s+%s+%s", query, key, isRin, value);
							}
						} catch (JSONException e) {
						}

					}
					if(query!=null){
						if (w == null) {
							w = String.format("where=%s", query);
						} else {
							w = String.format("%s&where=%s", w, query);
						}
					}
				}
			}
		}

		return w;
	}

	private String parseSelectQuery() throws JSONException {
		String s = null;
		
		// An array joins its items with commas after one "select=", for example ["rp_id","miles"]
		// gives select=rp_id,miles. An empty array leaves s null, so no select is sent.
		if(mQuery.get(QUERY_SElECT) instanceof JSONArray ) {
			/* this json is of the form :  [ 'rp_id', 'miles' ] */
			JSONArray selArray = mQuery.getJSONArray(QUERY_SElECT);
			
			for (int i=0; i < selArray.length(); i++) {
				if (s == null) {
					s = String.format("select=%s", selArray.get(i));
				} else {
					s = String.format("%s,%s", s, selArray.get(i));
				}
			}
		} else {
			/* this json is of the form : "rp_id" */
			s = "select=" + mQuery.getString(QUERY_SElECT);
		}
		
		return s;
	}

	@Override
	public String toString() {

		// s stays null until the first fragment is found, and each later fragment gets a "&"
		// before it. For example, where plus limit gives "where=...&limit=10".
		String s = null;

		if (where != null) {
			s = "" + where;
		}

		if (scope != null) {
			s = (s != null) ? (s + "&") : "" ;
			s += scope;
		}

		if (select != null) {
			s = (s != null) ? (s + "&") : "" ;
			s += select;
		}
		
		if (from != null) {
			s = (s != null) ? (s + "&") : "" ;
			s += from;
		}
		
		if (to != null) {
			s = (s != null) ? (s + "&") : "" ;
			s += to;
		}
		
		if (limit != null) {
			s = (s != null) ? (s + "&") : "" ;
			s += limit;
		}
		
		if (sortBy != null) {
			s = (s != null) ? (s + "&") : "" ;
			s += sortBy;
		}		
		Logger.log("Query_Parse : " + s);

		return s;
	}

}
