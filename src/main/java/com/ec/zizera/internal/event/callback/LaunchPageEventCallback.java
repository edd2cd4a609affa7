/*
 * Handles a page-launch request from JSON data: it resolves the target page, records it in
 * AppHistory and posts an OPEN PageLoadEvent through AppEventDispatcher. On builds flagged
 * isChinaStoreBuild, a request whose params url URLUtils.isDomainListed matches against
 * Settings.BLOCK_LIST gets neither the history entry nor the event.
 */
package com.ec.zizera.internal.event.callback;

import com.ec.zizera.ZizeraApp;
import com.ec.zizera.history.AppHistory;
import com.ec.zizera.history.StateHandler;
import com.ec.zizera.history.ZUrl;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.event.PageLoadEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.util.URLUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchPageEventCallback implements EventCallback{

    @Override
    public void invokeCallback(Object data) {
        Logger.log("Inside invokeCallback "+data);
        try {
            JSONObject jO = new JSONObject(data.toString());
            String pageID = "";
            String subState = "";
            // A page key wins. Otherwise state is required and is mapped to a page ID by
            // StateHandler, and subState is read only in that branch, so it stays empty when page
            // is given. With neither key present, getString throws and the JSONException is
            // logged.
            if(jO.has("page")){
                pageID = jO.getString("page");
            }else{
                String state = jO.getString("state");
                pageID = StateHandler.getInstance().getPageId(state);
                if(jO.has("subState")){
                    subState = jO.getString("subState");
                }
            }
            JSONObject params = null;
            if(jO.has("params")){
                params = jO.getJSONObject("params");
            }
            // History is pushed before any dispatch, and only when the block check below lets
            // the event through.
            if(!ZizeraApp.BuildConfig.isChinaStoreBuild || params == null || !params.has("url")
                    || (params.getString("url") != null && !URLUtils.isDomainListed(params.getString("url"), Settings.BLOCK_LIST))) {
                // Example: on a store build whose params hold a block-listed url, every clause
                // above is false and the push is skipped. Without params, without a url, or on
                // another build, the push always happens.
                AppHistory.getInstance().push(new ZUrl(true, pageID));
            }
            PageLoadEvent pageLoadEvent;
            // With no params, the raw data becomes the payload and the fragment stays null. With
            // params, subState becomes the fragment, and both params and data are carried.
            if(params == null) {
                pageLoadEvent = new PageLoadEvent(pageID, data, PageLoadEvent.EventType.OPEN);
            }else if(params != null && data != null){
                pageLoadEvent = new PageLoadEvent(pageID, subState, params,data, PageLoadEvent.EventType.OPEN);
            } else{
                pageLoadEvent = new PageLoadEvent(pageID,subState,params, PageLoadEvent.EventType.OPEN);
            }
            // Dispatch follows the same rule as the history push: only a block-listed url on a
            // store build stops the event.
            if(!ZizeraApp.BuildConfig.isChinaStoreBuild){
                AppEventDispatcher.notify(pageLoadEvent);
            }else{
                if(params == null){
                    AppEventDispatcher.notify(pageLoadEvent);
                }else{
                    if(params.has("url")) {
                        if(params.has("url") && params.getString("url") != null) {
                            if (!URLUtils.isDomainListed(params.getString("url"), Settings.BLOCK_LIST)) {
                                AppEventDispatcher.notify(pageLoadEvent);
                            }
                        }
                    }else{
                        AppEventDispatcher.notify(pageLoadEvent);
                    }
                }
            }
        } catch (JSONException e) {
            Logger.error(e);
        }
    }

    @Override
    public void removeCallback() {

    }
}
