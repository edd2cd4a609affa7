package com.ec.rpc.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to map json object. <br>
 * Key of this object is json Key and Value is stored as json Value.
 * 
 * @see HashMap
 *
 * @param <Key> Key
 * @param <Value> value
 */
@SuppressWarnings("serial")
public class KeyValueMap<Key, Value> extends HashMap<Key, Value> implements 
			Serializable {

	public void putJsonObj(String jsonStr) throws JSONException {
		JSONObject obj = new JSONObject(jsonStr);
		putJsonObj(obj);
	}

	/**
	 * When getString fails, the value is read as a nested object and its entries are merged into
	 * this same map instead of being stored under key, so nested keys can overwrite outer ones.
	 */
	public void putJsonObj(JSONObject obj) throws JSONException {
		Iterator<Key> keys = (Iterator<Key>) obj.keys();
		while (keys.hasNext()) {
			Key key = keys.next();
			String val = null;
			try {
				val = obj.getString((String) key);
			} catch (Exception e) {
				JSONObject objVal = obj.getJSONObject((String) key);
				this.putJsonObj(objVal);
			}
			if (val != null)
				this.put(key, (Value) val);
		}
	}

	private static final long serialVersionUID = 1L;
	
	/**
	 * Converts map into a JSON string
	 */
	public String toString(){
		// Collection.toJSONArray depends on this being JSON text.
		JSONObject o = new JSONObject(this);
		return o.toString();		
	}
}
