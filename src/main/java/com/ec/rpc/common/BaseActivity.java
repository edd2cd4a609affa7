/*
 * Base activity that keeps shared static state current (the last created activity in mContext and
 * the screen orientation) and restores settings, database and API configuration on each resume.
 * Almost every other public method forwards to a per-activity SuperBaseHelper, which owns the
 * action bar, the loader view, download dialogs and the download-service binding. onCreate adds
 * the helper's loader view over the content and starts the download service when the helper
 * reports it unbound. onResume makes this the helper's active activity, binds the service and
 * reapplies configuration. onStop records whether the app went to the background. Static helpers
 * check the "always finish activities" developer option, and a debug dialog lets radio buttons
 * pick the data server in ClientSettings.
 */
package com.ec.rpc.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import com.ec.rpc.actionbar.ActionBar;
import com.ec.rpc.components.CustomDialog;
import com.ec.rpc.components.RPCActionSettings;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.configuration.SettingsInitializer;
import com.ec.rpc.controller.CatalogueController;
import com.ec.rpc.controller.CatalogueDownload;
import com.ec.rpc.controller.Dictionary;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.data.ApplicationState;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.view.ViewManager;
import com.ec.rpc.widget.R;
import com.ec.rpc.widget.popup.QuickActionView;
import com.facebook.AppEventsLogger;

/**
 * 
 * This class used to hold few common property of activity.
 * 
 */
public class BaseActivity extends Activity implements SuperBase {

	/**
	 * Static, so it always points at the most recently created BaseActivity across all instances;
	 * startMyActivity, initResManager and the server dialog all go through it rather than through
	 * the calling instance.
	 */
	static Context mContext;  
	public Bundle extBundle;
	public static QuickActionView mQuickActionBar;
	/**
	 * Shared copy of the orientation, written in onCreate and onConfigurationChanged and returned
	 * by the static getOrientation.
	 */
	static int orientation;
	public ResourceManager mResManager;

	public static Messenger messenger = null;
	
	/**
	 * Each activity owns its own helper, so action bar, loader and background flags are per
	 * instance; only the helper's static mActiveActivity is shared.
	 */
	SuperBaseHelper sBase = new SuperBaseHelper();

	/**
	 * onCreate Method
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		sBase.mContext = this;
		// Orientation is read straight from the resource configuration, so getOrientation is valid
		// as soon as onCreate returns.
		sBase.oriention = getResources().getConfiguration().orientation;
		orientation = sBase.oriention;
		// No content view has been set by this point, so findViewById can return null here; the
		// buildActionBar overloads look the bar up again through setActionBar once a layout
		// exists.
		sBase.actionBar	 = (ActionBar) findViewById(R.id.actionbar);
		// Uses the static mContext set just above, so the ResourceManager is built for this
		// activity on first creation.
		initResManager();
		// The loader is added as an extra full-screen child of the content frame, on top of any
		// layout; onDestroy looks for it there to remove it.
		addContentView(sBase.getLoaderView(this), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		try {
			
			if (savedInstanceState != null) {

				// The "INIT" flag defaults to false when the saved state lacks it.
				boolean prevInit = savedInstanceState.getBoolean("INIT", false);

				// Settings were not loaded before the restore, so load them again
				if (!prevInit && com.ec.rpc.core.configuration.Settings.serverDate.equals("")) {

					// Settings are reloaded only when the restored state was not initialised and
					// no server date has been loaded yet.
					SettingsInitializer setting = new SettingsInitializer();
					setting.execute(null);
				}
			}
			ApplicationState appSt = new ApplicationState(this);
			// The service is started only when the helper reports it unbound; any exception in
			// this block, including the settings reload, is logged and creation continues.
			if (!isDownloadServiceBinded())
				BaseApp.startDownloadService();
		} catch (Exception e) {
			Logger.error("Error : ", e);
		}
	}
	
	protected void onDestroy() {
		// When the helper created a loader view, scan the content frame's direct children for that
		// exact instance and detach it before the activity is torn down.
		if(sBase.loaderView != null) {
		ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
		for (int index =0; index < root.getChildCount(); index++) {
			View child = root.getChildAt(index);
			if(child == sBase.loaderView) {
				root.removeViewAt(index);
			} 
		}
		} 
		super.onDestroy();
	}

	protected void onPause() {
		super.onPause();

		Logger.log("onPause BaseActivity...");
	}

	protected void onResume() {
		// Set before binding and reconfiguring so helper actions, alerts and finishActiveActivity
		// target the screen that is now in front.
		SuperBaseHelper.mActiveActivity = this;
		bindDownloadService();
		// Database and API configuration are rebuilt on every resume from the application context,
		// not this activity, so they survive this activity's destruction.
		SettingsInitializer cs = new SettingsInitializer();
		cs.createDBInstance(BaseApp.getContext());
		cs.setApiConfig(true);
		cs.setHtmlApiConfig();

		// An exception from the framework's onResume is logged and the analytics activation below
		// still runs.
		try {
			super.onResume();
		} catch (Exception e) {
			Logger.error("Error : ", e);
		}
		AppEventsLogger.activateApp(mContext, ClientSettings.facebookAppId);
	}

	// triggered after the activity is launched
	@Override
	protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		// A stop counts as leaving the app unless in-app navigation set mIsSameApp first; the flag
		// is then cleared so each stop is judged afresh. Example: flag true leaves mWentBackgrond
		// unchanged and resets the flag to false.
		if (!sBase.mIsSameApp)
			sBase.mWentBackgrond = true;

		sBase.mIsSameApp = false;
		// Hides the processing indicator so it is not still showing when the activity comes back.
		hideProcessing();
		super.onStop();
	}

	/**
	 * Creates the manager at most once per activity; later calls keep the existing instance.
	 */
	public void initResManager() {
		if (mResManager == null) {
			mResManager = new ResourceManager(mContext);
			mResManager.setActive(true);
		}
	}

	/**
	 * Calls initResManager first, so the result is never null.
	 */
	public ResourceManager getResManager() {
		initResManager();
		return mResManager;
	}

	/**
	 * Starts the intent from the last created BaseActivity, whichever instance calls it.
	 */
	public static void startMyActivity(Intent intent) {
		((Activity) mContext).startActivity(intent);
	}

	/**
	 * Resets the screen properties and stores the new orientation
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Clears ViewManager's cached screen metrics, then copies the new orientation to the
		// helper, this class's static and BaseFragmentActivity's static so both base classes
		// report the same value.
		ViewManager.resetScreenProperties();
		sBase.oriention = getResources().getConfiguration().orientation;
		orientation = sBase.oriention;
		BaseFragmentActivity.orientation = sBase.oriention;
	}

	

	/**
	 * Re-finds the action bar in the current layout; each buildActionBar overload calls this first
	 * so the helper builds on the bar of the layout now shown.
	 */
	public void setActionBar() {
		sBase.actionBar	 = (ActionBar) findViewById(R.id.actionbar);
	}

	public ActionBar getRPCActionBar() {
		return sBase.actionBar;
	}

	public void setActionListIndex(RPCActionSettings.ActionGroup index) {
		sBase.mActionListIndex = index;
	}

	public void setMainActivity(boolean isMain) {
		sBase.setMainActivity(isMain);
	}

	public void setMoreActionBar(QuickActionView v) {
		sBase.setMoreActionBar(v);
	}

	public void refreshActionBar(boolean b) {
		sBase.refreshActionBar(b);
	}

	public void finishActiveActivity() {
		sBase.finishActiveActivity();
	}

	public void setActiveActivity(Context paramContext, Boolean isMainActivity) {
		sBase.setActiveActivity(paramContext, isMainActivity);
	}

	/**
	 * Each buildActionBar overload refreshes the action bar reference, then passes its arguments
	 * unchanged to the helper overload of the same shape.
	 */
	public void buildActionBar(Context paramContext) {
		setActionBar();
		sBase.buildActionBar(paramContext);		
	}

	public void buildActionBar(Context paramContext, Boolean isMainActivity) {
		setActionBar();
		sBase.buildActionBar(paramContext, isMainActivity);
	}
	
	public void buildActionBar(Context paramContext, Boolean isMainActivity, Boolean isRefreshOnly) {
		setActionBar();
		sBase.buildActionBar(paramContext, isMainActivity,isRefreshOnly);
	}

	public void buildActionBar(Context paramContext, Boolean isMainActivity,
                               int selectedIndex) {
		setActionBar();
		sBase.buildActionBar(paramContext, isMainActivity, selectedIndex);
	}

	public void buildActionBar(Context paramContext, Boolean isMainActivity,
                               Boolean isRefreshOnly, int selectedIndex, Boolean paramDontHide) {
		setActionBar();
		sBase.buildActionBar(paramContext, isMainActivity, isRefreshOnly,
				selectedIndex, paramDontHide);
	}

	public static int getOrientation() {
		return orientation;
	}

	/**
	 * To show processing view
	 */
	public void startLoader(Context context) {
		sBase.startLoader(context);
	}

	/**
	 * To hide the processing View
	 */
	public void stopLoader() {
		sBase.stopLoader();
	}

	/**
	 * Returns true when the "always finish activities" developer option is on, after showing a
	 * non-cancelable dialog; otherwise returns false without any UI. The parameter shadows the
	 * static mContext, so the dialog and its button use the caller's context, while the setting is
	 * read through the application context.
	 */
	public static boolean isSystemSettingsEnabled(Context mContext) {

		int finishActivityKeep;
		boolean isSystemSettingsEnabled = false;
		// Get DontKeepActivities system settings
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// From API 17 the option lives in Settings.Global, before that in Settings.System; a
			// missing value reads as 0, meaning off.
			finishActivityKeep = android.provider.Settings.System.getInt(
					BaseApp.getContext().getContentResolver(),
					android.provider.Settings.Global.ALWAYS_FINISH_ACTIVITIES,
					0);
		} else {
			finishActivityKeep = android.provider.Settings.System.getInt(
					BaseApp.getContext().getContentResolver(),
					android.provider.Settings.System.ALWAYS_FINISH_ACTIVITIES,
					0);
		}

		// If the system does not keep activities, show an alert and send the
		// user to the system settings to disable that
		if (finishActivityKeep == 1) {
			// Only the value 1 triggers the dialog: its OK button finishes the given activity and
			// opens the development settings screen so the user can turn the option off.
			CustomDialog dialogue = new CustomDialog(mContext,
					Dictionary.getWord("TITLE_CATALOGUE"),
					Dictionary.getWord("LABEL_SETTINGS_DONT_KEEP_ACTIVITY"),
					false);
			dialogue.setOkButtonClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					((Activity) mContext).finish();
					Intent intent = new Intent(
							android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
					mContext.startActivity(intent);
				}
			});

			dialogue.show();
			dialogue.setOkCaption("Settings");
			dialogue.setDialogCancelable(false);
			dialogue.setCancelButtonVisible(View.INVISIBLE);

			isSystemSettingsEnabled = true;
		}
		return isSystemSettingsEnabled;
	}

	public void showServerOptionsInDebug(boolean isFreshInstall,
                                         DialogInterface.OnClickListener clickListener) {
		// Inflates the server-choice layout with the last created activity's inflater and presets
		// it via loadServerDefaut. The caller's listener handles only the positive button; the
		// server choice itself is applied as each radio button is clicked through
		// onServerOptionClicked.
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		View convertView = ((Activity) mContext).getLayoutInflater().inflate(
				com.selravik.catalogue.android.R.layout.server_option, null);
		loadServerDefaut(convertView, isFreshInstall);
		ad.setTitle("Select Server");
		ad.setIcon(com.selravik.catalogue.android.R.drawable.ic_server);
		ad.setView(convertView);

		ad.setPositiveButton(Dictionary.getWord("LABEL_DOWNLOAD_OK"),
				clickListener);
		ad.show();

	}

	/**
	 * Radio click handler: only a button that is now checked changes ClientSettings.dataServer,
	 * but ClientSettings.reset runs on every click, including one with an unknown id.
	 */
	public void onServerOptionClicked(View view) {
		// Is the view now checked?
		boolean checked = ((RadioButton) view).isChecked();
		// Check which radio button was clicked
		switch (view.getId()) {
		case com.selravik.catalogue.android.R.id.live:
			if (checked) {
				com.ec.rpc.configuration.ClientSettings.dataServer = Settings.DATASERVER.LIVE;
			}
			break;
		case com.selravik.catalogue.android.R.id.gen:
			if (checked) {
				com.ec.rpc.configuration.ClientSettings.dataServer = Settings.DATASERVER.GEN;
			}
			break;
		case com.selravik.catalogue.android.R.id.review:
			if (checked) {
				com.ec.rpc.configuration.ClientSettings.dataServer = Settings.DATASERVER.REVIEW;
			}
			break;
		case com.selravik.catalogue.android.R.id.dev:
			if (checked) {
				com.ec.rpc.configuration.ClientSettings.dataServer = Settings.DATASERVER.DEV;
			}
			break;
		default:
			break;
		}
		ClientSettings.reset();

	}

	/**
	 * Copies the toggle's checked state straight into ClientSettings.isPreliveBuild.
	 */
	public void onPreLiveClicked(View view) {

		// Is the view now checked?
		boolean checked = ((ToggleButton) view).isChecked();
		ClientSettings.isPreliveBuild = checked;

	}

	public void loadServerDefaut(View convertView, boolean isFreshInstall) {

		// On an existing install every button in the server group is disabled, so the current
		// server is shown but cannot be changed; the prelive toggle stays enabled.
		if (!isFreshInstall) {
			RadioGroup rg = (RadioGroup) convertView
					.findViewById(com.selravik.catalogue.android.R.id.server_group);
			for (int i = 0; i < rg.getChildCount(); i++) {
				((RadioButton) rg.getChildAt(i)).setEnabled(false);
			}
		}
		// Checks the button matching the current data server; any other value falls back to
		// checking LIVE.
		switch (com.ec.rpc.configuration.ClientSettings.dataServer) {
		case LIVE:
			((RadioButton) convertView.findViewById(com.selravik.catalogue.android.R.id.live)).setChecked(true);
			break;
		case GEN:
			((RadioButton) convertView.findViewById(com.selravik.catalogue.android.R.id.gen)).setChecked(true);
			break;
		case REVIEW:
			((RadioButton) convertView.findViewById(com.selravik.catalogue.android.R.id.review))
					.setChecked(true);
			break;
		case DEV:
			((RadioButton) convertView.findViewById(com.selravik.catalogue.android.R.id.dev)).setChecked(true);
			break;
		default:
			((RadioButton) convertView.findViewById(com.selravik.catalogue.android.R.id.live)).setChecked(true);
			break;
		}

		if (ClientSettings.isPreliveBuild)
			((ToggleButton) convertView.findViewById(com.selravik.catalogue.android.R.id.pre_live))
					.setChecked(true);
		else
			((ToggleButton) convertView.findViewById(com.selravik.catalogue.android.R.id.pre_live))
					.setChecked(false);

	}

	
	
	/**
	 * Publishes the service binder as BaseApp.messenger on connect and clears it on disconnect.
	 */
	private ServiceConnection conn = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
			BaseApp.messenger = new Messenger(binder);
		}

		public void onServiceDisconnected(ComponentName className) {
			BaseApp.messenger = null;
		}
	};
	



	/**
	 * The methods below implement SuperBase by forwarding unchanged to the helper, except the
	 * no-argument alertNotAccessibleWhileDownloading, which passes the static mContext.
	 */
	@Override
	public void showDownloadProgress(String strMsg) {
		sBase.showDownloadProgress(strMsg);

	}
	
	@Override
	public void updateDownloadProgress(int catId, int progress) {
		sBase.updateDownloadProgress(catId, progress);
		
	}
	
	@Override
	public void beginDownloadController(int catalogue_id) {
		sBase.beginDownloadController(catalogue_id);
		
	}
	
	@Override
	public void beginDownloadController(int catalogue_id, int item) {
		sBase.beginDownloadController(catalogue_id, item);
		
	}
	
	@Override
	public CatalogueController getCatalogueController() {
		return sBase.getCatalogueController();
	}
	
	@Override
	public CatalogueDownload getDownloadController() {
		return sBase.getDownloadController();
		
	}
	
	@Override
	public void hideDownloadProgress() {
		sBase.hideDownloadProgress();
		
	}
	
	@Override
	public void openCatalogueView(int catlogueId) {
		sBase.openCatalogueView(catlogueId);
		
	}


	@Override
	public void openCatalogueView(int catlogueId, int happyID) {
		sBase.openCatalogueView(catlogueId, happyID);
		
	}
	
	@Override
	public boolean canOpenSubActivity(int catalogueId) {
		return sBase.canOpenSubActivity(catalogueId);
	}

	@Override
	public boolean canOpenSubActivity(int catalogueId,boolean canFinishActivity) {
		return sBase.canOpenSubActivity(catalogueId, canFinishActivity);
	}
	
	@Override
	public void alertNoNetwork(Context context) {
		sBase.alertNoNetwork(context);
	}
	
	@Override
	public void alertAlredyDownloadInProgress() {
		sBase.alertAlredyDownloadInProgress();
		
	}
	
	@Override
	public void alertAlredyDownloadInProgress(Context context) {
		sBase.alertAlredyDownloadInProgress(context);
		
	}
	
	@Override
	public void alertDonwloadToRemovableStorage(int catalogue_id,int download_size, Context context, boolean isDownloaded) {
		sBase.alertDonwloadToRemovableStorage(catalogue_id, download_size, context, isDownloaded);
	}


	@Override
	public void alertDonwloadToNonRemovableStorage(int catId, int size,Context context, boolean isDownloaded) {
		sBase.alertDonwloadToNonRemovableStorage(catId, size, context, isDownloaded);
		
	}
	
	@Override
	public void alertDownloadOptions(int catalogueId, int download_size,boolean isRedownload, final boolean showExtOption,Context context) {
	
		 sBase.alertDownloadOptions(catalogueId, download_size, isRedownload, showExtOption, context);
	}
	
	@Override
	public void alertNotAccessibleWhileDownloading(Context context) {
		 sBase.alertNotAccessibleWhileDownloading(context);
	}


	@Override
	public void alertNotAccessibleInDevice(Context context) {
		sBase.alertNotAccessibleInDevice(context);
		
	}
	
	@Override
	public void alertFeatureNotAccessable(Context context) {
		sBase.alertFeatureNotAccessable(context);
		
	}
	
	@Override
	public void bindDownloadService() {
		sBase.bindDownloadService();

	}

	@Override
	public void unbindDownloadService() {
		sBase.unbindDownloadService();
		
	}
	
	/**
	 * onCreate uses this helper-reported state to decide whether the download service must be
	 * started.
	 */
	@Override
	public boolean isDownloadServiceBinded() {
		return sBase.isDownloadServiceBinded();
	}
	
	@Override
	public boolean isDownloadServiceKilled() {
		return sBase.isDownloadServiceKilled();
	}
	
	@Override
	public void alertNoNetwork() {
		sBase.alertNoNetwork();
		
	}

	
	@Override
	public void alertNotAccessibleWhileDownloading() {
		sBase.alertNotAccessibleWhileDownloading(mContext);
		
	}

	@Override
	public void alertNotAccessibleInDevice() {
		sBase.alertNotAccessibleInDevice();
		
	}
	
	@Override
	public void alertFeatureNotAccessable() {
		sBase.alertFeatureNotAccessable();
		
	}
	
	@Override
	public void showProcessing() {
		sBase.showProcessing();
		
	}
	
	@Override
	public void hideProcessing() {
		sBase.hideProcessing();
		
	}
	
	@Override
	public void hideProcessing(int delay) {
		sBase.hideProcessing(delay);
		
	}
	
	@Override
	public boolean isProcessing() {
		return sBase.isProcessing();
	}
	
	@Override
	public void alertCatalogueNotOnline(Context context) {
		sBase.alertCatalogueNotOnline(context);
	}

}
