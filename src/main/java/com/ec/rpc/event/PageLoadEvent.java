/*
 * Describes a page navigation request: the target page ID, an optional fragment, JSON params, a
 * raw payload, and an EventType that says whether to open, close, refresh or change state. Each
 * constructor fills a different subset, and the fields it is not given stay null.
 */
package com.ec.rpc.event;

import org.json.JSONObject;

public class PageLoadEvent {
		
	/**
	 * Every constructor takes a type, so this CHANGE_STATE default is always overwritten.
	 */
	private EventType type = EventType.CHANGE_STATE;
	private String pageID;
	private String fragment;
	private JSONObject params;
	private String dataProvider;
	Object data;
	public PageLoadEvent(String pageID, EventType type) {
		this.pageID = pageID;
		this.type = type;
	}
	
	public PageLoadEvent(String pageID,Object data, EventType type) {
		this.pageID = pageID;
		this.data = data;
		this.type = type;
	}
	
	public PageLoadEvent(String pageID,String fragment, EventType type) {
		this.pageID = pageID;
		this.fragment = fragment;
		this.type = type;
	}
	
	public PageLoadEvent(String pageID,String fragment,JSONObject params, EventType type) {
		this.pageID = pageID;
		this.fragment = fragment;
		this.type = type;
		this.params = params;
	}
	
	public PageLoadEvent(String pageID,String fragment,JSONObject params,Object data, EventType type) {
		this.pageID = pageID;
		this.fragment = fragment;
		this.type = type;
		this.data = data;
		this.params = params;
	}
	
	public String getPageID() {
		return pageID;
	}

	public String getFragment() {
		return fragment;
	}
	
	public Object getObject() {
		return data;
	}
	
	public EventType getType() {
		return type;
	}

	/**
	 * PageLoadEventListener pops history for CLOSE and launches for all others; only CHANGE_STATE
	 * asks to take the activity from the front page.
	 */
	public static enum EventType {
		CLOSE,
		OPEN,
		REFRESH,
		CHANGE_STATE;
	}

	public JSONObject getParams() {
		return params;
	}
}
