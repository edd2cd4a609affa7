/*
 * Drives the app-update check as a single shared state machine whose current state starts from a
 * value stored in preferences. checkUpdates asks canStartChangeManagement whether the network is
 * up and the current state allows a new run. initializeCM then creates or reuses a static
 * AppManager, moves to CHECKING_APP_UPDATE and hands the check to that manager. setState treats
 * ERROR and READY_TO_RUN as the end of a run: it destroys and drops the AppManager, and on
 * READY_TO_RUN it publishes the manager's manifest to the application.
 */
package com.ec.zizera.internal.version;

import android.content.Context;

import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.history.StateHandler;
import com.ec.zizera.internal.AppManager;
import com.ec.zizera.internal.ZizeraPreferences;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.NetworkManager;

public class ChangeManager {

	public static enum ModelType  {
		APPLICATIONS,
	}
	public static enum UPDATE_STATE {
		READY_TO_RUN, 
		CHECKING_APP_UPDATE,  
		NOTIFIED_APP_UPDATE,
		START_APPLY_UPDATE,
		APP_IS_DOWNLOADING,
		APP_IS_UPDATED,
		ERROR,
		CANCELLED_BY_USER};
		
		
		private static ChangeManager instance;

		public enum UpdateType {
			MAJOR, MINOR, PATCH, NONE
		}
		
		private static AppManager mAppMgr;
		private UPDATE_STATE state = UPDATE_STATE.READY_TO_RUN;
		
		public static AppManager getAppMgr () {
			return mAppMgr;
		}
		private ChangeManager() {
			new ZizeraPreferences("app_preferences", Context.MODE_PRIVATE);
			// The stored value is an index into UPDATE_STATE.values(), defaulting to 0
			// (READY_TO_RUN) when nothing is saved; a saved 5 restores APP_IS_UPDATED, so
			// reordering the enum constants changes which state a saved number brings back.
			int ordinal = ZizeraPreferences.get("cm_state", UPDATE_STATE.READY_TO_RUN.ordinal()).intValue();
			Logger.log("CM_ ordinal:" + ordinal);
			state = UPDATE_STATE.values()[ordinal];
			Logger.log("CM_ State:" + state);
		}
		
		public static synchronized ChangeManager getInstance() {
			if (instance == null)
				instance = new ChangeManager();
			return instance;
		}

		public synchronized void checkUpdates(ModelType model) {
			Logger.log("CM_ AppManager State : " + AppManager.getAppState());
			Logger.log("CM_ ChangeManager State : " + state  + " , model : " + model+",postSTATE:"+StateHandler.canUsePostInstallState());
			
			if (canStartChangeManagement(model)) {
				initializeCM(model);
			} else {
				Logger.log("CM_ Not Started : " + AppManager.getAppState());
			}
		}
		
		/**
		 * Returns false when there is no network, or when the model is APPLICATIONS and the state
		 * is CHECKING_APP_UPDATE, APP_IS_DOWNLOADING or APP_IS_UPDATED, the three states missing
		 * from the allowed list; every other case returns true.
		 */
		public boolean canStartChangeManagement(ModelType model) {
			boolean canStart = true;
			Logger.log("CM_  canStartChangeManagement ;StateHandler.canUsePostInstallState():"+StateHandler.canUsePostInstallState()+";state:"+state);
			if  (!NetworkManager.isNetworkAvailable()) {
				canStart = false;
			} 
			
			else if (!(state == UPDATE_STATE.READY_TO_RUN || state == UPDATE_STATE.ERROR || state == UPDATE_STATE.CANCELLED_BY_USER  || state == UPDATE_STATE.NOTIFIED_APP_UPDATE || state == UPDATE_STATE.START_APPLY_UPDATE) 
					&& model == ModelType.APPLICATIONS) {
				canStart = false;
			}  
			return canStart;
		}
		public void initializeCM(ModelType model) {
			if (model == ModelType.APPLICATIONS ) {
				if (mAppMgr == null)
					mAppMgr = new AppManager(ZizeraApplication.getContext());
				mAppMgr.initialiseListeners();
				// The state is set before the manager's check starts, so a second checkUpdates
				// call during the check is refused by canStartChangeManagement.
				setState(UPDATE_STATE.CHECKING_APP_UPDATE);
				mAppMgr.checkUpdates(model);
			}
		}
		
		
		public UPDATE_STATE getState() {
			Logger.log("CM_ STATE : " + state);
			return state;
		}
		
		/**
		 * On ERROR both branches run: the AppManager is destroyed and nulled first, then the
		 * manifest is cleared, and a later initializeCM builds a fresh manager.
		 */
		public void setState(UPDATE_STATE state) {
			if (state == UPDATE_STATE.ERROR || state == UPDATE_STATE.READY_TO_RUN) {
				Logger.log("CM_ State of change manager set to " + state);
				if (state == UPDATE_STATE.READY_TO_RUN && AppManager.getManifest()!=null ) {
					ZizeraApplication.setAppManifest(AppManager.getManifest());
				}
				if (mAppMgr != null) {
					mAppMgr.destroy();
					mAppMgr = null;
				}
			}
			
			if (state == UPDATE_STATE.CANCELLED_BY_USER || state == UPDATE_STATE.ERROR) {
				AppManager.setManifest(null);
			}
			this.state = state;
		}
}
