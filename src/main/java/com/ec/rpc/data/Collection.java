/*
 * A list of KeyValueMap entries that can turn itself into a JSONArray.
 */
package com.ec.rpc.data;

import com.ec.rpc.core.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressWarnings({ "hiding", "serial" })
public class Collection<T> extends ArrayList<KeyValueMap<?,?>>{
	private static final long serialVersionUID = 1L;

	public JSONArray toJSONArray()
	{
		JSONArray a=new JSONArray();
		try {
			// The list's string form is bracketed, comma-joined map JSON, so it parses as an
			// array; if parsing fails, the empty array is returned.
			a=new JSONArray(this.toString());
		} catch (JSONException e) {
			Logger.error(e);
		}
		return a;
	}
}
