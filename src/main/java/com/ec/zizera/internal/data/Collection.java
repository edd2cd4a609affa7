package com.ec.zizera.internal.data;

import com.ec.zizera.internal.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * List of <code>KeyValueMap</code> entries that can be converted to a JSON array.
 */
public class Collection< T > extends ArrayList< KeyValueMap< ?, ? >> {
	
	private static final long serialVersionUID = 1L;
	
	public Collection() {
	}
	
	/**
	 * Relies on KeyValueMap.toString emitting JSON text. With entries {"a":"1"} and {"b":"2"}, the
	 * list prints as [{"a":"1"}, {"b":"2"}], which parses to a two-element array. If parsing
	 * fails, the empty array is returned.
	 */
	public JSONArray toJSONArray() {
		JSONArray jsonArray = new JSONArray();
		
		try {
			jsonArray = new JSONArray( toString() );
		} catch (JSONException e) {
			Logger.error( e );
		}
		
		return jsonArray;
	}
}
