/*
 * Event kinds for the deprecated handler, which routes by substring.
 */
package com.ec.rpc.event;

@Deprecated
public enum RPCEventType {
	APP_EVENT,
	PAGE_EVENT, 
	WIDGET_EVENT, 
	ON_LOAD
}
