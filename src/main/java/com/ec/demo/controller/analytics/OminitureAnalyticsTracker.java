/*
 * Sends page views, events and a one-time location hit through the com.adobe.mobile Analytics SDK.
 * The first getInstance call runs initialize, which reads tracking_id from config, sets up the SDK
 * Config with the application context and lifecycle collection, registers the location listener
 * and tries a location hit at once. Page and event tracking let the shared OmnitureParamParser
 * fill its postKey, trackType and cData fields, then read those fields. Each call therefore sends
 * whatever the latest parse left there.
 */
package com.ec.demo.controller.analytics;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.ec.rpc.HitsCounter;
import com.ec.rpc.UserPreferences;
import com.ec.rpc.analytics.AnalyticsBaseTracker;
import com.ec.rpc.analytics.TrackingParams;
import com.ec.rpc.app.Application;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.event.ApplicationEvent;
import com.ec.rpc.event.DeviceEvent;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.ec.rpc.event.listener.BackgroundEventListener;
import com.ec.rpc.location.RPCLocationManager;

import java.util.HashMap;

import org.json.JSONObject;

public class OminitureAnalyticsTracker extends AnalyticsBaseTracker {

	/**
	 * Non-null once initialize has run; getInstance tests it, yet the instance it returns is
	 * always this object.
	 */
	OminitureAnalyticsTracker tracker;
	OmnitureParamParser ominitureParam;
	private String TRACK_ID ="";

	public OminitureAnalyticsTracker(JSONObject config) {
		name = "ominiture";
		this.config = config;
		ominitureParam = new OmnitureParamParser();
	}
	public OminitureAnalyticsTracker() {
		name = "ominiture";
		ominitureParam = new OmnitureParamParser();
	}

	@Override
	public AnalyticsBaseTracker getInstance() {
		if (tracker == null) {
			initialize();
		}

		return this;
	}

	@Override
	public void initialize() {
		// initialize dereferences config, which only the JSONObject constructor here assigns.
		tracker = new OminitureAnalyticsTracker();
		if (config.has("tracking_id")) {
			try {
				TRACK_ID = config.getString("tracking_id");
			} catch (Exception e) {
				Logger.error(e);
			}
		}

		Config.setContext(Application.getContext());
		Config.setDebugLogging(false);
		Config.collectLifecycleData();

		// Listener for app lifecycle
		if(!AppEventDispatcher.isListening(onLocationTrackEvent)){
			AppEventDispatcher.listen(onLocationTrackEvent);
		}

		//location
		trackLocation();
		tracker.TRACK_ID = TRACK_ID;
	}

	// track view
	@Override
	public void trackPageView(TrackingParams params) {
		ominitureParam.getPageScreenName(params);
		// Any trackType other than "state" (case-insensitive), including the empty initial value,
		// is sent as an action.
		if(ominitureParam.trackType.equalsIgnoreCase("state")){
			Analytics.trackState(ominitureParam.postKey, ominitureParam.cData);
		}else{
			Analytics.trackAction(ominitureParam.postKey, ominitureParam.cData);
		}
		Logger.log("Tracking Stats : "+ominitureParam.postKey+"="+ominitureParam.cData.toString());
	}

	// event track
	@Override
	public void trackEvent(TrackingParams params) {
		Logger.log(params.toString());
		ominitureParam.getEventScreenName(params);
		if(ominitureParam.trackType.equalsIgnoreCase("state")){
			Analytics.trackState(ominitureParam.postKey, ominitureParam.cData);
		}else{
			Analytics.trackAction(ominitureParam.postKey, ominitureParam.cData);
		}

		Logger.log("Tracking Stats : "+ominitureParam.postKey+"="+ominitureParam.cData.toString());
	}

	@Override
	public void trackTime(TrackingParams params) {
		Logger.log("");
	}

	// Location Tracking
	private void trackLocation(){
		// A location hit needs three things: the "app.location.tracked" preference not yet
		// "tracked", at least one counted store open, and the GPS provider enabled.
		int storeVistedCount  = HitsCounter.getCount("app.store.open");
		boolean hasVisitedStore = (storeVistedCount > 0 ? true: false);
		LocationManager lm = (LocationManager)Application.getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = lm.isProviderEnabled( LocationManager.GPS_PROVIDER );

		Logger.log("LifeCycle-" + RPCLocationManager.getInstance().getLatitude() + "-" + RPCLocationManager.getInstance().isLocationFixed() + "-" + isGPSEnabled);

		if (!UserPreferences.get("app.location.tracked").equalsIgnoreCase("tracked") && hasVisitedStore && isGPSEnabled) {
			HashMap<String, Object> contextData = new HashMap<String, Object>();
			contextData.put("myapp.location.LocationSource", "GPS");
			// The Location gets an empty provider name and is filled from RPCLocationManager's
			// current coordinates.
			Location location = new Location("");
			location.setLatitude(RPCLocationManager.getInstance().getLatitude());
			location.setLongitude(RPCLocationManager.getInstance().getLongitude());
			Analytics.trackLocation(location, contextData);

			// Dropping the listener and saving the preference together make later loads and
			// resumes skip the location hit.
			AppEventDispatcher.ignore(onLocationTrackEvent);
			UserPreferences.set("app.location.tracked", "tracked");

			Logger.log("LifeCycle- Tracked");
		}
	}

	BackgroundEventListener<ApplicationEvent> onLocationTrackEvent = new BackgroundEventListener<ApplicationEvent>(ApplicationEvent.class) {
		@Override
		public void process(ApplicationEvent appEvent) {
				
			// Only LOADED and RESUME events retry the location hit, and exceptions are logged so
			// they do not escape the listener.
			try{
				//Tracking call
				if (appEvent.getEventName().equalsIgnoreCase(DeviceEvent.LOADED.toString())
						|| appEvent.getEventName().equalsIgnoreCase(DeviceEvent.RESUME.toString())) {
					trackLocation();

			}}catch(Exception e){ Logger.error(e); }
		};
	};
	
}
