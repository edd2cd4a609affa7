package com.ec.zizera.internal.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The <code>KeyValueMap</code> is used to store and represent data elements in
 * a key-value format.
 * <p>
 * The <code>KeyValueMap</code> provides utility methods for reading JSON data
 * into the map and writing the map out as JSON.
 * </p>
 */
public class KeyValueMap< K, V > extends HashMap< K, V > implements Serializable {
	
	/** Generated serial version UID. */
	private static final long serialVersionUID = 1L;

	/**
	 * Parses the given JSON string and puts its values into this map.
	 * @param jsonStr
	 * @throws JSONException
	 */
	public void putJsonObj( String jsonStr ) throws JSONException {

		JSONObject obj = new JSONObject( jsonStr );
		
		putJsonObj(obj);
	}

	/**
	 * Puts the string values of the given JSON object into this map; nested
	 * objects are flattened into the same map.
	 * @param obj
	 * @throws JSONException
	 */
	@SuppressWarnings("unchecked")
	public void putJsonObj( JSONObject obj ) throws JSONException {

		// JSON keys are always strings. The cast to K is unchecked, so the map receives String
		// keys whatever K is.
		Iterator< K > keys = ( Iterator< K > ) obj.keys();
		
		while( keys.hasNext() ) {
			
			K key = keys.next();
			
			String val = null;
			// A value that cannot be read as a string is read as an object. Its entries are merged
			// into this same map at top level, not under the key. An inner key with the same name
			// as an outer one overwrites it, and which one wins depends on iteration order. A
			// value that is neither (such as an array) makes getJSONObject throw out of this
			// method.
			try
			{
				val = obj.getString( (String) key );
			}
			catch(Exception e)
			{
				//Its json(compound) data
				JSONObject objVal = obj.getJSONObject( (String) key );
				putJsonObj(objVal);
			}
			
			if( val != null ) {
				put( key, ( V ) val );
			}
		}
	}
	
	/**
	 * The output is JSON text, not the HashMap format. Collection.toJSONArray parses this string,
	 * so changing it breaks that method.
	 */
	@Override
    public String toString () {
		return new JSONObject(this).toString();
    }
}
