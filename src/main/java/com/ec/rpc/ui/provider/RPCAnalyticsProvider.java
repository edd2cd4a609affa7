/*
 * Passes page views, events, timings and attribute resets straight to the AnalyticsManager
 * singleton. It keeps no state of its own and adds no checks.
 */
package com.ec.rpc.ui.provider;

import com.ec.rpc.analytics.AnalyticsManager;

import org.json.JSONObject;

public class RPCAnalyticsProvider {
	
	public void trackPageView(String name) {
		AnalyticsManager.getInstance().trackPageView(name);
	}
	
	public void trackPageView(String name,JSONObject option) {
		AnalyticsManager.getInstance().trackPageView(name,option);
	}
	
	public void trackEvent(String category, String action,String label,JSONObject options) {
		AnalyticsManager.getInstance().trackEvent(category, action,label,options);
	}
	
	public void trackTime(String category, String action, String value) {
		AnalyticsManager.getInstance().trackTime(category, action,value);	
	}
	
	public void resetAttributes(String domain, String type) {
		AnalyticsManager.getInstance().resetAttributes(domain, type);
	}
	
	
	
	public void resetAttributes(String domain, String type,final DefaultProviderCallback callBack) {
		AnalyticsManager.getInstance().resetAttributes(domain, type);
	}
}
