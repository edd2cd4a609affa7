/*
 * Maps state names to StateConfig entries, each with a page id and an optional page pattern,
 * loaded from the app manifest by initAppStateHandler. The changeState overloads post a
 * ChangeStateEvent through AppEventDispatcher. A background listener, subscribed when the
 * singleton is built, resolves the config for the event and picks the page id, using a
 * region-specific page when one exists. It then pushes history, fires a PageLoadEvent and answers
 * the stored callback. A preference flag decides whether the post-install state may still be used.
 */
package com.ec.rpc.state;

import android.content.Context;

import com.ec.rpc.RPCPreferences;
import com.ec.rpc.app.Application;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.exceptions.ERRORCODE;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.event.ChangeStateEvent;
import com.ec.rpc.event.PageLoadEvent;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.ec.rpc.event.listener.BackgroundEventListener;
import com.ec.rpc.history.AppHistory;
import com.ec.rpc.history.RPCUrl;
import com.ec.rpc.template.RPCTemplate;
import com.ec.rpc.ui.provider.ProviderCallBack;
import com.ec.rpc.util.FileUtils;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StateHandler {	
	public static final String ENTRY_APP = "entry-app";
	public static final String SETTING = "settings";
	public static final String POSTINSTALL = "postinstall-app";
    public static final String POSTLAUNCHAPP = "postlaunch-app";
    /**
     * Cached result of canUsePostInstallState, also read by resetPostInstall. It stays false until
     * canUsePostInstallState runs with a postinstall state registered.
     */
    private static boolean usePostInstallState = false;

	private static StateHandler instance = null;
	private static Object singletonLock = new Object();

	/**
	 * Static, so registrations outlive any one handler instance until removeStateHandler clears
	 * them.
	 */
	private static ConcurrentHashMap<String, StateConfig> stateStateConfigMap = new ConcurrentHashMap<String, StateConfig>();
    /**
     * Callback from the latest changeState overload that takes one. The listener answers whichever
     * callback is stored at the moment it runs.
     */
    ProviderCallBack callBack = null;

    /**
     * Private, so instances come only from getStateHandler. Construction subscribes the
     * change-state listener to the dispatcher.
     */
    private StateHandler() {
		Logger.log("Inside state change event...2");
        initializeStateHandler();

	}

    public void initializeStateHandler() {
        Logger.log("Inside state change event...3");

        AppEventDispatcher.listen(stateBackgroundEventListener);
    }

    /**
     * Unsubscribes the listener, drops all states and the callback, and resets the singleton. The
     * next getStateHandler call then builds and subscribes a fresh handler.
     */
    public void removeStateHandler() {
        AppEventDispatcher.ignore(stateBackgroundEventListener);
        stateStateConfigMap.clear();
        callBack = null;
        instance = null;
    }

	/**
	 * The first registration wins. A state name already in the map keeps its original config.
	 */
	public void registerState(String state, StateConfig stateConfig) {
		Logger.log("registerState data==>"+state+"===>"+stateConfig+" , "+stateStateConfigMap);
		if (!stateStateConfigMap.containsKey(state)) {
			stateStateConfigMap.put(state, stateConfig);
			Logger.log("registerState data==>"+stateStateConfigMap);
		}
	}

	/**
	 * Posts the given config without checking the map, so an unregistered state works here too.
	 * The listener uses this config in place of any registered one.
	 */
	public void changeState(String state, StateConfig stateConfig, ProviderCallBack callback) {

		Logger.log("changeState data==>1 "+state+"  ===>"+stateStateConfigMap.containsKey(state)+"Map--"+stateStateConfigMap.toString());
        callBack = callback;
		ChangeStateEvent changeStateEvent = new ChangeStateEvent(state, stateConfig);
		AppEventDispatcher.notify(changeStateEvent);
	}

    /**
     * For an unknown state nothing is posted, so the callback is stored but this call never
     * answers it.
     */
    public void changeState(String state, ProviderCallBack callback) {

        Logger.log("changeState data==>2 "+state+"  ===>"+stateStateConfigMap.containsKey(state)+"Map--"+stateStateConfigMap.toString());
        callBack = callback;
        if (stateStateConfigMap.containsKey(state)) {
      
            ChangeStateEvent changeStateEvent = new ChangeStateEvent(state);
            AppEventDispatcher.notify(changeStateEvent);
        }
    }

    /**
     * Passes options with the event. The listener reads subState and params from them for every
     * state except settings and postinstall.
     */
    public void changeState(String state, JSONObject stateOptions, ProviderCallBack callback) {

        Logger.log("changeState data==>2 "+state+"  ===>"+stateStateConfigMap.containsKey(state)+"Map--"+stateStateConfigMap.toString());
        callBack = callback;
        if (stateStateConfigMap.containsKey(state)) {

            ChangeStateEvent changeStateEvent = new ChangeStateEvent(state,stateOptions);
            AppEventDispatcher.notify(changeStateEvent);
        }
    }

     /**
      * Leaves the stored callback unchanged, so the listener reports to the callback of an earlier
      * call, if any.
      */
     public void changeState(String state) {

        Logger.log("changeState data==>3 "+state+"  ===>"+stateStateConfigMap.containsKey(state)+"Map--"+stateStateConfigMap.toString());
        if (stateStateConfigMap.containsKey(state)) {
            ChangeStateEvent changeStateEvent = new ChangeStateEvent(state);
            AppEventDispatcher.notify(changeStateEvent);
        }
    }

	public static ConcurrentHashMap<String, StateConfig> getStateMap() {
		return stateStateConfigMap;
	}
	
	/**
	 * Creates the one handler on first use, under singletonLock.
	 */
	public static StateHandler getStateHandler() {
		synchronized (singletonLock) {
			if (instance == null) {
				instance = new StateHandler();
				Logger.log("Inside state change event... 1");
			}
		}
		return instance;
	}
	
	public static boolean hasState(String key) {
		return stateStateConfigMap.containsKey(key);
	}
	
	/**
	 * Reads use_post_install (default true) only when a postinstall state is registered. Otherwise
	 * it returns the last cached value, which starts as false.
	 */
	public static boolean canUsePostInstallState() {
		if (hasState(POSTINSTALL)) {
			new RPCPreferences("app_preferences", Context.MODE_PRIVATE);
			usePostInstallState = RPCPreferences.get("use_post_install", true);
		}
		return usePostInstallState;
	}

	/**
	 * Turns the preference off so the post-install state stops being offered. It acts only if a
	 * postinstall state exists and canUsePostInstallState last returned true.
	 */
	private void resetPostInstall() {
		if (hasState(POSTINSTALL) && usePostInstallState) {
			new RPCPreferences("app_preferences", Context.MODE_PRIVATE);
			RPCPreferences.put("use_post_install", false);
		}
	}

	/**
	 * Registers each key of the manifest's state-handler object as a state, building its
	 * StateConfig from the value's string form. Settings.appState is left holding the last key
	 * iterated.
	 */
	public static void initAppStateHandler(){
		if(null != Application.getAppManifest() && null != Application.getAppManifest().getStateHandlers()){
			try {
				JSONObject jsonObject = new JSONObject(Application.getAppManifest().getStateHandlers().toString().trim());
				Logger.log("jsonObject :: " + jsonObject);
				if(null != jsonObject){
					Iterator<String> iterator = jsonObject.keys();
					while (iterator.hasNext()) {
						String key = iterator.next();
						Settings.appState = key;
						// A JSONException here skips only this key, and the remaining keys are
						// still registered.
						try {
							// Key-value pairs
							Object value = jsonObject.get(key);
							StateConfig stateConfig = new StateConfig(value.toString());
							StateHandler.getStateHandler().registerState(Settings.appState, stateConfig);
						} catch (JSONException e) {
							e.getMessage();
						}
					}
				}
			} catch (JSONException e) {
				Logger.error(e);
			}
		}
	}
	
	/**
	 * Built from JSON such as {"page":"home"}, which gives page "home" and pagePattern null. If
	 * "page" is missing or the JSON is invalid, both fields stay null, and the listener then
	 * rejects the state.
	 */
	public static class StateConfig {
		public String page = null;
        public String pagePattern = null;

		public StateConfig(String stateConfig) {				
			try {
				JSONObject stateJson = new JSONObject(stateConfig);
				page = stateJson.getString("page");
                if(stateJson.has("page-pattern")){
                    pagePattern= stateJson.getString("page-pattern");
                }


			} catch (JSONException e) {
			}			
		}
		
		public String getPageID() {
			return page;
		}

        public String getPagePattern() {
            return pagePattern;
        }
		
		/**
		 * Returns the page id, which may be null.
		 */
		@Override
		public String toString() {			
			return page;
		}		
	}

    /**
     * Handles each ChangeStateEvent. A config carried in the event overrides the registered one.
     * With no usable page id, the stored callback gets an error whose message is "false".
     */
    private BackgroundEventListener<ChangeStateEvent> stateBackgroundEventListener = new BackgroundEventListener<ChangeStateEvent>(ChangeStateEvent.class) {
        @Override
        public void process(ChangeStateEvent e) {
            Logger.log("Inside state change event..."+e.getState());
            String state = e.getState();
            StateConfig stateConfig = null;
            if(e.getStateConfig()==null) {
                stateConfig = stateStateConfigMap.get(state);
            } else {
                stateConfig = e.getStateConfig();
            }
            if (stateConfig != null && stateConfig.getPageID()!=null) {
                // A change to any state other than postinstall ends the post-install phase.
                if (!state.equals(POSTINSTALL)) {
                    resetPostInstall();
                }
                String pattern= stateConfig.getPagePattern();
                String pageID = stateConfig.getPageID();
                String fragmentName=null;
                JSONObject options=null;
                // The resolved pattern id replaces the page only if a page manifest file exists
                // for it. Otherwise the plain page id is used.
                if(pattern!=null) {
                    String patternId = RPCTemplate.convertStringRL(pattern);
                    if (patternId != null && FileUtils.isExits(Settings.getPageManifestFilePath(patternId))) {
                        pageID = patternId;
                        Logger.log("State_ found page" + pageID + " with region code");
                    }
                }

                // Settings and post-install pages load with no history entry and with no sub-state
                // or params, even when options were passed.
                if (!state.equals(POSTINSTALL) && !state.equals(SETTING)) {
                    JSONObject stateOptions =e.getOptions();
                    if(stateOptions!=null){
                        if (stateOptions.has("subState")) {
                            // A subState or params value of the wrong type is ignored and left
                            // null.
                            try {
                                fragmentName = stateOptions.getString("subState");
                            } catch (JSONException ee) {
                            }
                        }
                        if (stateOptions.has("params")) {
                            try {
                                options = stateOptions.getJSONObject("params");
                            } catch (JSONException ee) {
                            }
                        }
                    }


                    // History is pushed before the page load event is sent.
                    AppHistory.getInstance().push(new RPCUrl(false, pageID,fragmentName, options));
                }
                PageLoadEvent pageLoadEvent=new PageLoadEvent(pageID, fragmentName, options, PageLoadEvent.EventType.CHANGE_STATE);
                AppEventDispatcher.notify(pageLoadEvent);
                    Logger.log("Inside state PageLoadEvent..."+state);
                // Success is reported once the load event has been dispatched.
                if(callBack!=null){
                    callBack.setData(true,null);
                }
                  
            }else {
                if(callBack!=null){
                    callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(),"false");
                }
            }
        }
    };
	
}
