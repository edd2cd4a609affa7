// Stand-in for the Facebook SDK (sign-in service, not rebuilt): the 3.x Graph API request. A call needs an opened
// session, and no session opens here, so every call is answered with an error.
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
					"OAuthException", httpMethod + " " + graphPath + ": no opened Facebook session",
					FacebookRequestError.Category.AUTHENTICATION_REOPEN_SESSION, true));
		}
		return new Response(this, null, new FacebookRequestError(FacebookRequestError.INVALID_ERROR_CODE,
				"ServiceUnavailable", httpMethod + " " + graphPath + ": the Graph API is not reachable",
				FacebookRequestError.Category.SERVER, true));
	}
}
