/*
 * Sends tracking to Tealium through a single named instance, "main". initialize() posts work to
 * the UI thread that builds a config from the app's analytics attributes, falling back to
 * Settings, and then registers the instance with lifecycle and install-referrer support. Each
 * tracking method looks the instance up by name and skips sending when it does not exist yet.
 * trackEvent first lets UtagParser compute the name, type and variables, then sends either a view
 * or an event.
 */
package com.selravik.catalogue.android.analytics;

import android.app.Application;
import android.os.Build;

import com.ec.zizera.ZizeraApp;
import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.analytics.AnalyticsBaseTracker;
import com.ec.zizera.analytics.TrackingParams;
import com.ec.zizera.internal.log.Logger;
import com.selravik.catalogue.android.ClientApplication;
import com.tealium.installreferrer.InstallReferrerReceiver;
import com.tealium.internal.data.Dispatch;
import com.tealium.library.DispatchValidator;
import com.tealium.library.Tealium;
import com.tealium.lifecycle.LifeCycle;

import org.json.JSONObject;

public class UtagTracker extends AnalyticsBaseTracker {
	private String TRACK_ID = "";
	public static final String TEALIUM_MAIN = "main";
	/**
	 * Static, so it is shared by every tracker and replaced each time initialize() runs.
	 */
	public static Tealium.Config configuration = null;
	UtagTracker tracker;
	UtagParser TealiumParam;

	public UtagTracker() {
		name = "utag";
		if(TealiumParam==null){
			TealiumParam = new UtagParser();
		}
	}

	@Override
	public AnalyticsBaseTracker getInstance() {
		// The constructor always creates the parser, so this branch runs only if the field has
		// been cleared since.
		if(TealiumParam==null){
			initialize();
		}
		return this;
	}

	@Override
	public void initialize() {
		// The runnable runs later on the UI thread, so this method returns before Tealium exists.
		// Tracking calls made in between find no instance and send nothing.
		ZizeraApplication.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				}
				try {
				    String utagAccount;
				    String utagProfile;
				    
					// Any missing piece of this path, or invalid JSON, throws and lands in the
					// catch, which uses the Settings values for both account and profile.
					JSONObject settingsData = new JSONObject(ZizeraApp.getAppSettings().getJSONObject("features").getJSONArray("analytics").getJSONObject(0).getString("attributes"));
					if (settingsData.has("account")) {
						utagAccount = settingsData.getString("account");
					} else {
						utagAccount = Settings.utagAccount;
					}

					if (settingsData.has("profile")) {
						utagProfile = settingsData.getString("profile");
					} else {
						utagProfile = Settings.utagProfile;
					}

					// Example: the profile "app-{platform}" becomes "app-android".
					utagProfile = utagProfile.replace("{platform}", "android");
					Logger.log("APP:Tealium::initialize:");
					configuration = Tealium.Config.create((Application)ClientApplication.getContext(), utagAccount, utagProfile, Settings.utagEnvironemt);
			      } catch (Exception jsone) {
					  configuration = Tealium.Config.create((Application)ClientApplication.getContext(), Settings.utagAccount, Settings.utagProfile, Settings.utagEnvironemt);
					  Logger.log("APP:Tealium::initialize:"+jsone.toString());
	    		}

				// Added in debug builds only: the validator logs each dispatch and always returns
				// false, so nothing is dropped.
				if (Logger.isDebug()) {
					configuration.getDispatchValidators().add(
							createLifeCycleListener());
				}
			    // Lifecycle is set up before the instance is created, both under the same name,
			    // and the referrer hooks then attach to that name.
			    LifeCycle.setupInstance(TEALIUM_MAIN, configuration, true);
                Tealium.createInstance(TEALIUM_MAIN, configuration);  
                InstallReferrerReceiver.setReferrerPersistent(TEALIUM_MAIN);
                InstallReferrerReceiver.setReferrerVolatile(TEALIUM_MAIN);
			}
		});
		Logger.log("APP:Tealium::initialize:");
	}

	private static DispatchValidator createLifeCycleListener() {
		return new DispatchValidator() {
			@Override
			protected boolean shouldDrop(Dispatch dispatch) {
				String lifeCycleType = dispatch.getString("lifecycle_type");
				Logger.log("LifeCycle: " + dispatch.toJsonString());
				if (lifeCycleType != null) {
					Logger.log("LifeCycle: " + lifeCycleType);
				}
				return false; 
			}
		};
	}

	@Override
	public void trackPageView(TrackingParams params) {
	}


	@Override
	public void trackOnResume(TrackingParams params) {
		// Sends a view named by the category with no extra data.
		Tealium instance = Tealium.getInstance(TEALIUM_MAIN);
		if (instance != null) {
			instance.trackView(params.getCategory(), null);
		}
	}

	@Override
	public void trackEvent(TrackingParams params) {
		TealiumParam.getEventScreenName(params);
		Tealium instance = Tealium.getInstance(TEALIUM_MAIN);
		if (instance != null) {
			// A type of "view", ignoring case, is sent as a view; every other type is sent as an
			// event, both carrying the parser's variable map.
			if (TealiumParam.trackType.equalsIgnoreCase("view")) {
				instance.trackView(TealiumParam.pageName,
						TealiumParam.udoVariables);
			} else {
				instance.trackEvent(TealiumParam.pageName,
						TealiumParam.udoVariables);
			}

		}
		Logger.log("Tracking Stats : "+TealiumParam.pageName+"="+TealiumParam.udoVariables.toString());

	}

	@Override
	public void trackTime(TrackingParams params) {
		Logger.log("");
	}
}
