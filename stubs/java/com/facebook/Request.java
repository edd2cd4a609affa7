// Stand-in for the Facebook SDK 3.x Request (sign-in service; the served 4.x has GraphRequest instead): a Graph API
// call needs an opened session, and no session opens here, so every call is answered with a refusal.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;

public class Request {

	private final Session session;
	private final String graphPath;
	private final HttpMethod httpMethod;
	private GraphObject graphObject;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod) {
		this.session = session;
		this.graphPath = graphPath;
		this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
	}

	public void setGraphObject(GraphObject graphObject) {
		this.graphObject = graphObject;
	}

	public Response executeAndWait() {
		if (session == null || !session.isOpened()) {
			return new Response(this, null, new FacebookRequestError(FacebookRequestError.INVALID_ERROR_CODE,
					"OAuthException", httpMethod + " " + graphPath + ": no opened Facebook session"));
		}
		return new Response(this, null, new FacebookRequestError(FacebookRequestError.INVALID_ERROR_CODE,
				"ServiceUnavailable", httpMethod + " " + graphPath + ": the Graph API is not reachable"));
	}
}
