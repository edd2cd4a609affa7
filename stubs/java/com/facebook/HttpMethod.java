// Stand-in for the Facebook SDK (sign-in service, not rebuilt): the HTTP methods of a Graph API request.
package com.facebook;

public enum HttpMethod {
	GET, POST
}
