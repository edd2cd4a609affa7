/*
 * Describes a request to open, close, refresh or change the state of a page, identified by page
 * ID. It can also carry a fragment, JSON params and an arbitrary payload. Each constructor fills a
 * different subset of these fields, and the ones it does not set stay null.
 */
package com.ec.zizera.internal.event;

import org.json.JSONObject;

public class PageLoadEvent {

    private String pageID;
    private String fragment;
    Object data;
    /**
     * Every constructor overwrites this CHANGE_STATE default, so the default never survives
     * construction.
     */
    private EventType type = EventType.CHANGE_STATE;
    private String dataProvider;
    private JSONObject params;

    public enum EventType{
        CLOSE,OPEN,REFRESH,CHANGE_STATE
    }

    public PageLoadEvent(String id, EventType type){
        this.pageID = id;
        this.type = type;
    }

    /**
     * In the payload form, fragment and params stay null.
     */
    public PageLoadEvent(String id, Object obj, EventType type){
         this.pageID = id;
         this.data = obj;
        this.type = type;

    }

    public PageLoadEvent(String id, String fragment, EventType type){
        this.pageID = id;
        this.fragment = fragment;
        this.type = type;

    }
    public PageLoadEvent(String id, String fragment, JSONObject params, EventType type){
        this.pageID = id;
        this.fragment = fragment;
        this.type = type;
        this.params = params;
    }
    public PageLoadEvent(String id, String fragment, JSONObject params, Object object, EventType type){
        this.pageID = id;
        this.fragment = fragment;
        this.type = type;
        this.data = object;
        this.params = params;

    }
    public String getPageID() {
        return pageID;
    }

    public String getFragment() {
        return fragment;
    }

    /**
     * Returns the payload held in the data field; the launch callback passes its raw
     * invokeCallback argument here.
     */
    public Object getObject(){
        return data;
    }

    public EventType getType() {
        return type;
    }

    public JSONObject getParams() {
        return params;
    }
}
