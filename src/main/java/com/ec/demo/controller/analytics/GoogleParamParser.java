/*
 * Builds slash-separated screen names from TrackingParams under a "/rpc/<tracking code>/<country>"
 * prefix, with the country fixed to "se" by the constructor. page_id and item_id come from the
 * params' options and fall back to "app_home" and "" when absent. A JSONException is logged, and
 * whatever was read before it is kept.
 */
package com.ec.demo.controller.analytics;

import com.ec.rpc.analytics.TrackingParams;
import com.ec.rpc.core.log.Logger;

import org.json.JSONException;

public class GoogleParamParser {
    private final String _prefix = "rpc";
    private final String _trackingCode = "ikea_catalogue_2016";
    private String countryCode;

    public GoogleParamParser(){
        countryCode = "se";
    }

    /**
     * Uses the fixed tracking-code field as the middle path segment.
     */
    private String getScreenPrefix() {
        return getScreenPrefix(_trackingCode);
    }

    private String getScreenPrefix(String trackingCode) {
        return String.format("/%s/%s/%s", _prefix, trackingCode, countryCode);
    }

    public String getOpenScreenName(TrackingParams params) {
        String page_id = "app_home";
        try {
            if (params.getOptions() != null && params.getOptions().has("page_id"))
                page_id = params.getOptions().getString("page_id");
        } catch (JSONException e) {
            Logger.error(e.getMessage());
        }

        // For example, page_id "catalog" gives "/rpc/<tracking code>/se/catalog/opens".
        return String.format("%s/%s/opens", getScreenPrefix(), page_id);
    }

    public String getEventScreenName(TrackingParams params) {
        String page_id="app_home", eventName="", item_id="";
        try {
            eventName = params.getEventName();
            params.getLabel();
            if (params.getOptions()!=null) {
                if (params.getOptions().has("page_id"))
                    page_id = params.getOptions().getString("page_id");
                if (params.getOptions().has("item_id"))
                    item_id = params.getOptions().getString("item_id");
            }
        } catch (JSONException je) {
            Logger.error(je.getMessage());
        }

        // Puts "home" in place of the tracking code. So page "p1", event "tap" and no item_id give
        // "/rpc/home/se/p1/tap/", with a trailing slash.
        return String.format("%s/%s/%s/%s", getScreenPrefix("home"), page_id, eventName, item_id);
    }

}
