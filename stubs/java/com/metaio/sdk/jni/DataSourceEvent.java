// Stand-in for the Metaio AR SDK (engine not rebuilt): the server events the AR channel reports.
package com.metaio.sdk.jni;

public enum DataSourceEvent {
	DataSourceEventNoPoisReturned,
	DataSourceEventServerError,
	DataSourceEventCouldNotResolveServer,
	DataSourceEventServerNotReachable
}
