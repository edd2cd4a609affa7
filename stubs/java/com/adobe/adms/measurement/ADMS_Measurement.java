// Stand-in for Adobe's ADMS measurement library (analytics host, not rebuilt): holds the variables of the current hit; track() records it locally, nothing is sent.
package com.adobe.adms.measurement;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ADMS_Measurement {

	private static ADMS_Measurement instance;

	private String reportSuiteIDs;
	private String charSet;
	private String currencyCode;
	private String trackingServer;
	private boolean offlineTrackingEnabled;
	private boolean debugLogging;
	private String channel;
	private String appState;
	private String events;
	private String products;
	private final Map<Integer, String> props = new HashMap<Integer, String>();
	private final Map<Integer, String> evars = new HashMap<Integer, String>();
	private final List<String> trackedHits = new ArrayList<String>();

	private ADMS_Measurement() {
	}

	public static synchronized ADMS_Measurement sharedInstance(Context context) {
		if (instance == null)
			instance = new ADMS_Measurement();
		return instance;
	}

	public void setReportSuiteIDs(String ids) { reportSuiteIDs = ids; }
	public void setCharSet(String charSet) { this.charSet = charSet; }
	public void setCurrencyCode(String code) { currencyCode = code; }
	public String getCurrencyCode() { return currencyCode; }
	public void setTrackingServer(String server) { trackingServer = server; }
	public void setOfflineTrackingEnabled(boolean enabled) { offlineTrackingEnabled = enabled; }
	public void setDebugLogging(boolean debug) { debugLogging = debug; }
	public void setChannel(String channel) { this.channel = channel; }
	public void setAppState(String state) { appState = state; }
	public String getAppState() { return appState; }
	public void setEvents(String events) { this.events = events; }
	public void setProducts(String products) { this.products = products; }
	public void setProp(int index, String value) { props.put(index, value); }
	public String getProp(int index) { return props.get(index); }
	public void setEvar(int index, String value) { evars.put(index, value); }

	/** Clears the variables of the current hit. */
	public void clearVars() {
		channel = null;
		appState = null;
		events = null;
		products = null;
		props.clear();
		evars.clear();
	}

	/** Records the current hit (for the report suite, when one is set). */
	public synchronized void track() {
		if (reportSuiteIDs == null)
			return;
		trackedHits.add(appState + " channel=" + channel + " events=" + events + " products=" + products + " props="
				+ props + " evars=" + evars);
	}

	/**
	 * Adobe's ADMS_Measurement has no getTrackedHits. This stub adds it and returns a copy of the
	 * hits recorded by track().
	 */
	public synchronized List<String> getTrackedHits() {
		return new ArrayList<String>(trackedHits);
	}
}
