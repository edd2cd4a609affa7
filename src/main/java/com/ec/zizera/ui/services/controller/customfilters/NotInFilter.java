package com.ec.zizera.ui.services.controller.customfilters;

import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.log.Logger;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Rejects the value if any entry of the given array equals it.
 *
 */
public class NotInFilter implements Compare{
	
	@Override
	public boolean compare(Object value1,Object value2) {
		
		Logger.log("NotInFilter :" + value1 + "," + value2);
		boolean result = true;
		
		String searchText = String.valueOf(value1);
		// A string operand never rejects. Only an array operand can.
		if (value2 instanceof String) {
			
			if ( ((String)value2).startsWith("$zizera.app.") && ZizeraApplication.getAppManifest().getExclude() == null) {
			}
		
		} else if (value2 instanceof JSONArray) {
			JSONArray idToFilters = (JSONArray)value2;
			
	        try {
				for (int i = 0 ; i < idToFilters.length(); i++) {
					String idToFilter = idToFilters.getString(i);
					// This is an exact match, so an entry "ab12" rejects only the value "ab12".
					if(idToFilter.equals(searchText)){
						result = false;
						break;
					}
				}
			} catch (JSONException e) {
				// format issue
				result = false;
			}
		}
		return result;
	}

}
