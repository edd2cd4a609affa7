// Stand-in for the Facebook SDK 3.x Response (sign-in service; the served 4.x has GraphResponse instead): the
// outcome of a stand-in Request, a graph object or an error.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {

	private final GraphObject graphObject;
	private final FacebookRequestError error;

	Response(Request request, GraphObject graphObject, FacebookRequestError error) {
		this.graphObject = graphObject;
		this.error = error;
	}

	/** The answer seen through the given interface, or null when the call brought no object back. */
	public <T extends GraphObject> T getGraphObjectAs(Class<T> graphObjectClass) {
		if (graphObject == null || !graphObjectClass.isInstance(graphObject)) {
			return null;
		}
		return graphObjectClass.cast(graphObject);
	}

	public FacebookRequestError getError() {
		return error;
	}
}
