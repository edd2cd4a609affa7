// Stand-in for the Facebook SDK 3.x GraphObject (sign-in service; 4.x has none): the properties of a Graph API object.
package com.facebook.model;

import org.json.JSONException;
import org.json.JSONObject;

public interface GraphObject {

	void setProperty(String propertyName, Object propertyValue);

	final class Factory {
		private Factory() {
		}

		public static GraphObject create() {
			return new JsonGraphObject(new JSONObject());
		}
	}

	/** Keeps the properties in a JSONObject, as they are sent to the Graph API. */
	final class JsonGraphObject implements GraphObject {
		private final JSONObject json;

		JsonGraphObject(JSONObject json) {
			this.json = json;
		}

		@Override
		public void setProperty(String propertyName, Object propertyValue) {
			try {
				json.putOpt(propertyName, propertyValue);
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}
	}
}
