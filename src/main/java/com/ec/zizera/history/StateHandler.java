/*
 * Maps state names to StateConfig entries (page id, optional page pattern, sub-state, activity)
 * kept in a static map that is filled from the manifest's state handlers JSON. It turns state
 * changes into page loads. changeState posts a ChangeStateEvent through AppEventDispatcher. The
 * singleton's listener, registered in the constructor, then resolves the config, records history
 * for most states, fires a PageLoadEvent and reports to the last callback given.
 * removeStateHandler clears the map and drops the instance, so the next getInstance registers a
 * fresh listener.
 */
package com.ec.zizera.history;

import android.content.Context;

import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.internal.ZizeraPreferences;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.event.ChangeStateEvent;
import com.ec.zizera.internal.event.PageLoadEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.event.listener.BackgroundEventListener;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.ui.services.IServiceCallBack;
import com.ec.zizera.util.FileUtils;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StateHandler {

    public final static String SETTING        = "settings";
    public final static String POST_INSTALL   = "postInstall";
    public final static String POST_LAUNCH_APP   = "postLaunch";
    public final static String ENTRY_APP      = "entryApp";
    public final static String SPLASH         = "splash";

    public final static String BOOTSTRAP = "bootstrap";
    public final static String DEFAULT = "default";

    private static boolean usePostInstallState = false;
	private static StateHandler instance = null;
	private static Object singletonLock = new Object();
	/**
	 * Static and shared by every instance; the first registration of a name wins.
	 */
	private static ConcurrentHashMap<String, StateConfig> stateConfigMap =  new ConcurrentHashMap<String, StateConfig>();
	/**
	 * Holds the callback from the most recent changeState call that takes one; the listener
	 * reports to whatever is stored here when an event is processed.
	 */
	IServiceCallBack callBack = null;

	/**
	 * Provides Routing path data information
	 * @return stateMap
	 */
	public ConcurrentHashMap<String, StateConfig> getStateMap(){
		return stateConfigMap;
	}
    public String getPageId(String state){
        return stateConfigMap.containsKey(state)?stateConfigMap.get(state).getPageID():null;
    }
    /**
     * Falls back to the DEFAULT entry's activity when the state is missing or has no activity;
     * returns null if neither applies.
     */
    public Class getActivity(String state){
        return stateConfigMap.containsKey(state) && stateConfigMap.get(state).getActivity()!=null
               ? stateConfigMap.get(state).getActivity()
               : stateConfigMap.containsKey(DEFAULT)?stateConfigMap.get(DEFAULT).getActivity():null;
    }

	private StateHandler() {
		Logger.log("Inside state change event...2");
		initializeStateHandler();
	}

	public static StateHandler getInstance() {
		// Creation, and so listener registration, happens at most once per instance under this
		// lock.
		synchronized (singletonLock){
			if ( instance == null ){
				instance = new StateHandler();
    			Logger.log("Inside state change event... 1");
			}
		}
		return instance;
	}
	public static boolean hasState(String state){
	   return stateConfigMap.containsKey(state);
    }

    /**
     * This should be called after initialization of the app state.
     * Checks whether the post_install state can be used, as stored in the use_post_install preference.
     */
    public static boolean canUsePostInstallState(){
        // Without a postInstall state, the cached static flag is returned unchanged, which is
        // false unless it was set earlier.
        if(hasState(POST_INSTALL)){
            new ZizeraPreferences("app_preferences", Context.MODE_PRIVATE);
            usePostInstallState = ZizeraPreferences.get("use_post_install", true).booleanValue();
        }
        return usePostInstallState;
    }

	/**
	 * A null object returns at once. A JSONException on one entry skips only that entry, while any
	 * other exception ends the loop and is logged.
	 */
	public static void initAppStateHandler(JSONObject jsonObject){
		try {
			Logger.log("jsonObject :: "+jsonObject);
			if(jsonObject == null) {
				return ;
		    }
			for( @SuppressWarnings("unchecked")
                Iterator<String> iter=jsonObject.keys();iter.hasNext();)
			{
				String key = iter.next();
				// Settings.appState is overwritten for each key, so after the loop it holds the
				// last key iterated.
				Settings.appState = key;
				try
				{
					Object value =  jsonObject.get(key);
					// The value is turned back into text and reparsed. A value without "page"
					// yields a config with all fields null, which the listener later answers with
					// an error.
					StateConfig stateConfig = new StateConfig(value.toString());
					getInstance().registerState(Settings.appState, stateConfig);
				}
				catch(JSONException je)
				{
					je.getMessage();
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	public static void initAppStateHandler(){
		  JSONObject jsonObject ;
		  if(ZizeraApplication.getAppManifest() != null && ZizeraApplication.getAppManifest().getStateHandlers() != null) {

			  try {
					// The manifest's state handlers are stringified and reparsed into a JSONObject
					// before registration.
					jsonObject = new JSONObject(ZizeraApplication.getAppManifest().getStateHandlers().toString().trim());
                    initAppStateHandler(jsonObject);
				} catch (JSONException je) {
					Logger.error(je);
				}
		  }
	}

	public void initializeStateHandler() {
		Logger.log("Inside state change event...3");
		AppEventDispatcher.listen(stateBackgroundEventListener);
	}

	public void removeStateHandler() {
		AppEventDispatcher.ignore(stateBackgroundEventListener);
		stateConfigMap.clear();
		callBack = null;
		// Clearing the instance makes the next getInstance build a new handler and register its
		// listener again.
		instance = null;
	}

	public void registerState(String state, StateConfig navigationData) {
		Logger.log("registerState data==>"+ state + "===>" + navigationData +" , "+ stateConfigMap);
		// We must not allow any duplicate registeration.
		if( !stateConfigMap.containsKey( state ) ){
			stateConfigMap.put( state, navigationData );
		}
	}

	/**
	 * Unlike the other overloads, this one posts the event even for an unregistered state, because
	 * the supplied config travels in the event.
	 */
	public void changeState(String state, StateConfig stateConfig, IServiceCallBack callBack) {
		Logger.log("changeState data==>1 "+ state + "  ===>" + stateConfigMap.containsKey(state)+ "Map--" + stateConfigMap.toString());
		this.callBack = callBack;
		ChangeStateEvent stateEvent = new ChangeStateEvent(state,stateConfig);
		AppEventDispatcher.notify(stateEvent);
	}

	public void changeState(String state, IServiceCallBack callBack) {
		Logger.log("changeState data==>2 "+ state + "  ===>" + stateConfigMap.containsKey(state)+ "Map--" + stateConfigMap.toString());
		this.callBack = callBack;
		// For an unknown state no event is posted, and the callback gets neither setData nor
		// onError.
		if( stateConfigMap.containsKey(state) ) {
			ChangeStateEvent stateEvent = new ChangeStateEvent(state);
			AppEventDispatcher.notify(stateEvent);
		}
	}

	public void changeState(String state, JSONObject options, IServiceCallBack callBack) {
		Logger.log("changeState data==>2 "+ state + "  ===>" + stateConfigMap.containsKey(state)+ "Map--" + stateConfigMap.toString());
		this.callBack = callBack;
		if( stateConfigMap.containsKey(state) ) {
			ChangeStateEvent stateEvent = new ChangeStateEvent(state, options);
			AppEventDispatcher.notify(stateEvent);
		}
	}

	/**
	 * The stored callback is not replaced here, so a callback from an earlier call still receives
	 * this event's result.
	 */
	public void changeState(String state) {
		Logger.log("changeState data==>3 "+ state + "  ===>" + stateConfigMap.containsKey(state)+ "Map--" + stateConfigMap.toString());
		if( stateConfigMap.containsKey(state) ) {
			ChangeStateEvent stateEvent = new ChangeStateEvent(state);
			AppEventDispatcher.notify(stateEvent);
		}
	}

    private BackgroundEventListener<ChangeStateEvent> stateBackgroundEventListener = new BackgroundEventListener<ChangeStateEvent>(ChangeStateEvent.class) {
		@Override
		public void process(ChangeStateEvent event) {
			Logger.log("Inside state change event..." + event.getState());
			String state = event.getState();
			final StateConfig stateConfig ;
			// A config carried in the event takes priority over the registered one.
			if(event.getStateConfig()==null)
				stateConfig = stateConfigMap.get( state );
			else
				stateConfig = event.getStateConfig();
			// A missing config or page id leads to onError with the default error code.
			if( stateConfig != null && stateConfig.getPageID() != null ) {
			    if(!state.equals(POST_INSTALL)){
			        StateHandler.this.resetPostInstall();
                }
				String pageIdPattern = stateConfig.getPagePattern();
				String pageId = stateConfig.getPageID();
				String fragment = stateConfig.getSubState();
				JSONObject params = null;
				if( pageIdPattern != null ) {
                    String pageID = null;
					if( pageID!=null && FileUtils.isExits( Settings.getPageManifestFilePath(pageID)) ){
						pageId = pageID;
						Logger.log("State_ found page"+pageId+" with region code");
					}
				}
                // postInstall and settings pages are loaded but kept out of history, and their
                // options are not read.
                if(!state.equals(POST_INSTALL) && !state.equals(SETTING)){
                    JSONObject jsonObject = event.getOptions();
                    if (jsonObject != null) {
                        if (jsonObject.has("subState")) {
                            try {
                                // A subState or params option overrides the config value; a
                                // malformed entry is ignored and the previous value is kept.
                                fragment = jsonObject.getString("subState");
                            } catch (JSONException je) {
                            }
                        }
                        if (jsonObject.has("params")) {
                            try {
                                params = jsonObject.getJSONObject("params");
                            } catch (JSONException je) {

                            }
                        }
                    }
                    // Entries are pushed with isNewActivity false, so AppHistory.back treats them
                    // as states it may pop.
                    AppHistory.getInstance().push(new ZUrl(false, pageId, fragment, params));
                }
				// The page load event is sent for every resolved state, including postInstall and
				// settings.
				PageLoadEvent pageLoadEvent=new PageLoadEvent( pageId, fragment, params,PageLoadEvent.EventType.CHANGE_STATE);
				AppEventDispatcher.notify(pageLoadEvent);
				Logger.log("Inside state PageLoadEvent..." + state);
				if(StateHandler.this.callBack != null){
					StateHandler.this.callBack.setData(true);
				}

			} else {
				if(StateHandler.this.callBack != null){
					StateHandler.this.callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "false");
				}
			}
		}
	};

	/**
	 * Turns off the use_post_install preference when a state other than post_install is shown.
	 */
	private void resetPostInstall(){
		// The preference is written only when the cached flag is true, which requires an earlier
		// canUsePostInstallState call that found postInstall registered and read true.
		if(hasState(POST_INSTALL) && usePostInstallState ){
			new ZizeraPreferences("app_preferences", Context.MODE_PRIVATE);
			ZizeraPreferences.put("use_post_install", false);
		}
	}

	/**
	 * Class provides application State related data information
	 */
	public static class StateConfig {
	    String page = null;
	    String pagePattern = null;
        String subState = null;
	    /**
	     * Set only through setActivity; the JSON constructor never fills it.
	     */
	    Class activity = null;
	    public StateConfig(){

		}
		/**
		 * "page" is read first, so if it is missing the exception skips the optional
		 * "page-pattern" and "subState" reads and every field stays null.
		 */
		public StateConfig(String stateString){
			try{
				JSONObject json = new JSONObject(stateString);
				this.page = json.getString("page");
				if(json.has("page-pattern"))
					this.pagePattern = json.getString("page-pattern");
	            if(json.has("subState"))
                    this.subState = json.getString("subState");
			}catch(JSONException e){

			}
		}
	    public void setActivity(Class activity){
	        this.activity = activity;
	    }
		public void setPageID(String pageID){
			this.page = pageID;
		}
		public String getPageID() {
			return page;
		}
		public String getPagePattern(){
			return pagePattern;
		}
        public String getSubState(){
            return subState;
        }
	    public Class getActivity(){
	        return activity;
        }
		@Override
		public String toString() {
			// Returns only the page id, which is what the registration log messages print.
			return this.page;
		}
	}

}
