/*
 * Application subclass that maps framework state ids to the activities that render them and keeps
 * push-notification topics in step with the chosen locale. onCreate registers the state handlers,
 * adding the demo page only in debug builds, and then listens for "app.preference.change" events.
 * When such an event carries an "app.localeId", the notification provider is registered again if
 * no device token is stored. Every current topic subscription is then dropped, and the locale id
 * is subscribed to as the new topic. The notification helpers only log the service results.
 */
package com.selravik.catalogue.android;

import android.content.Context;

import com.ec.zizera.UserPreferences;
import com.ec.zizera.ZizeraApp;
import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.ZizeraEventListener;
import com.ec.zizera.ZizeraServices;
import com.ec.zizera.internal.ZizeraPreferences;
import com.ec.zizera.internal.event.ApplicationEvent;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.ui.services.DefaultServiceCallback;
import com.ec.zizera.ui.services.ZizeraNotificationService;
import com.selravik.catalogue.android.notification.FCMNotificationProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client application contains the Common functionalities shared across application
 * Regisering of the state and actvity load.
 * It is based on ZizeraApplication class.
 *
 */

public class ClientApplication extends ZizeraApplication {
	/**
	 * Public ids for the scan and in-app browser states, registered against their activities in
	 * onCreate.
	 */
	public static String APP_SCAN_PAGE = "app-piyr";
	public static String IN_APP_BROWSER = "in-app-browser";
	/**
	 * Set to this application object at the start of onCreate.
	 */
	private static Context instance;
	// Handles DEBUG mode
	public static String APP_DEMO_PAGE = "app-demo";
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// With this zizera will handle these Activity..
		ZizeraApp.registerStateHandler("splash", Splash.class);
		ZizeraApp.registerStateHandler("bootstrap", BootstrapActivity.class);
		ZizeraApp.registerStateHandler("default", PageActivity.class);
		ZizeraApp.registerStateHandler(APP_SCAN_PAGE, PIYRMainActivity.class);
		ZizeraApp.registerStateHandler(IN_APP_BROWSER, ChromeWebview.class);

		// Demo page will be available only for Develop build
		if (this.isDebugBuild()) {
			ZizeraApp.registerStateHandler(APP_DEMO_PAGE, DemoActivity.class);
		}
		//Handling user preference..
		ZizeraApp.Events.listenTo("app.preference.change",
				new ZizeraEventListener<ApplicationEvent>() {
			@Override
			public void process(ApplicationEvent event) {
				// The event data is cast to JSONObject. Any other type throws into the
				// catch, which logs it, and no subscription change happens.
				if (event.getData() != null) {
					try {
						JSONObject prefObj = (JSONObject) event.getData();

						// An event without "app.localeId", such as one carrying only a region
						// change, leaves subscriptions untouched.
						if (prefObj.has("app.localeId")) {
							new ZizeraPreferences("user_preferences", Context.MODE_PRIVATE);
							String deviceTocket = UserPreferences
									.get("device_token");
							// A null or empty stored device token causes FCMNotificationProvider
							// to be registered again before the topics are changed.
							if (deviceTocket == null
									|| deviceTocket.length() <= 0) {
								ZizeraServices.registerServiceType(
												ZizeraServices.ServiceType.NOTIFICATIONS,
												new FCMNotificationProvider());
							}

							// unsubscribeAll only requests the topic list and unsubscribes inside
							// its callback; nothing here waits for those calls before the
							// subscribe on the next lines.
							unsubscribeAll();
							Logger.log("app.preference.change"
									+ prefObj.getString("app.localeId"));
							// The locale id itself becomes the topic, so a locale id "en_GB"
							// subscribes to the topic "en_GB".
							subscribeNotification(prefObj.getString("app.localeId"));
						}

					} catch (Exception e) {
						Logger.log("app.preference.change error:" + e);
					}
				}
            }
		});
	}
	// Unsubscribe push notification with topic..
	public void unSubscribeNotification(String topic){
        ZizeraServices.getNotificationService();
        ZizeraNotificationService.unSubscribe(topic, new DefaultServiceCallback() {
    		
    		@Override
    		public void setData(Object data) {
    			Logger.log("unSubscribe:::data:"+data);
    		}

    		@Override
    		public void onError(int errorCode, String errorMessage) {
    			Logger.log("unSubscribe:::code:"+errorCode+";errorMessage:"+errorMessage);
    		}
    	});
}

	// Subscribing push notification with topic..
	public void subscribeNotification(String topic){

		ZizeraServices.getNotificationService();
		ZizeraNotificationService.subscribe(topic, new DefaultServiceCallback() {


			@Override
			public void setData(Object data) {
				Logger.log("subscribe:::data:"+data);

			}

			@Override
			public void onError(int errorCode, String errorMessage) {
				Logger.log("subscribe:::code:"+errorCode+";errorMessage:"+errorMessage);

			}
		});
}

	// unSubscribing all from push notification subscribed topics..
public void unsubscribeAll() {
        ZizeraServices.getNotificationService();
        // The result must be a JSONArray of objects that each hold a "topic" string. Data of any
        // other type does nothing, and an entry without "topic" is logged and skipped while the
        // loop goes on.
        ZizeraNotificationService.getSubscribedTopics( new DefaultServiceCallback() {

    			@Override
    			public void setData(Object data) {
    				Logger.log("subscribe:::data:"+data);
    				if(data instanceof JSONArray){
    					JSONArray allLocal = (JSONArray)data;
    					for (int i = 0; i < allLocal.length(); i++) {
    						String topic;
    						try {
    							topic = allLocal.getJSONObject(i).getString("topic");
    							unSubscribeNotification(topic);
    						} catch (JSONException e) {
    							Logger.log("Error ehile unsubscribe");
    						}
				 
    					}
    				}
    			}

    			@Override
    			public void onError(int errorCode, String errorMessage) {
    				Logger.log("subscribe:::code:"+errorCode+";errorMessage:"+errorMessage);

    			}
    		});
        
    }
	
	

}
