package com.selravik.catalogue.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ec.rpc.actionbar.ActionBar;
import com.ec.rpc.appupgrade.AppUpgrade;
import com.ec.rpc.common.BaseActivity;
import com.ec.rpc.common.BaseApp;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.components.CustomDialog;
import com.ec.rpc.components.RPCActionSettings;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.configuration.SettingsInitializer;
import com.ec.rpc.controller.DashBoardController;
import com.ec.rpc.controller.Dictionary;
import com.ec.rpc.controller.HTMLDownload;
import com.ec.rpc.controller.Home;
import com.ec.rpc.core.IO.ExternalStorage;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.data.ApplicationState;
import com.ec.rpc.core.data.BaseModel;
import com.ec.rpc.core.data.DbUtil;
import com.ec.rpc.core.data.JsonToDB;
import com.ec.rpc.core.data.JsonUtil;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.view.SetterGetter;
import com.ec.rpc.core.view.ViewManager;
import com.ec.rpc.net.NetworkChangeReceiver;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This class is for App InitActivity activity which extends BaseActivity
 * This class is initially called and it checks the updations and applies to the application<br>
 * Then redirects the user to Dashboard or Welcome page
 * 
 */
public class InitActivity extends BaseActivity {

	/** variable for dictionary which is used to get the keys from js */
	Dictionary dict = null;
	/** Handler for reresh the dashborad */
	Handler hRefresh = null;
	/** The flag to indicate whether the application settings has been reseted */
	Boolean resetSettings = false;
	/** Progress dialog shown while the application is initialised */
	ProgressDialog mProgressDialog;
	/** The dialogue represents the CustomDialog opened onscreen */
	CustomDialog dialogue;
	/** Context */
	public Context mContext;
	/** action bar*/
	ActionBar actionBar;
	/** Relative layout for showing progress bar */
	RelativeLayout progressLayout;
	/** layout parame */
	RelativeLayout.LayoutParams params;
	/**
	 * This method verify whether the app version has been upgraded (for increamental release)
	 */
	private void verifyAppVersionToUpgrade() {
		// These fallbacks apply only if the package lookup throws; the version comparison below
		// then uses 19.
		PackageInfo pInfo = null;
		String versionName = "3.0";
		int versionCode = 19;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = pInfo.versionName;
			versionCode = pInfo.versionCode;
					
		} catch (Exception e) {
			Logger.error("verifyappversiontoupgrade error");
		}

		// On a fresh install only the install preparation and version record run; the download
		// service is not stopped or restarted and request state is not cleared.
		if (isFreshInstall()) {
			AppUpgrade appUpgrade = new AppUpgrade(mContext);
			appUpgrade.prepareFreashInstall();
			SettingsInitializer.setAppVerToPreferences(versionCode, versionName);
		} else if (!isFreshInstall() && SettingsInitializer.getAppVerCodeFromPreferences() != versionCode) {
			// The download service is stopped before any migration touches storage, and is
			// restarted only after the version is recorded and the request table is cleared.
			Logger.log("App Version changed from : " + SettingsInitializer.getAppVerCodeFromPreferences() + " to " + versionCode);
			BaseApp.stopDownloadService();
			// Stored codes below 19 take the UI-format upgrade, which also resets the market to 0
			// while keeping the language, so the welcome flow runs again.
			if(SettingsInitializer.getAppVerCodeFromPreferences() < 19) {
				// upgrade to new UI format
				resetSettings = true;
				SettingsInitializer.setPreferences(SettingsInitializer.getLanguageId(), 0, SettingsInitializer.getLanguageCode());
				AppUpgrade appUpgrade = new AppUpgrade(mContext);
				appUpgrade.upgradeC13ToC14();
			} else if(SettingsInitializer.getAppVerCodeFromPreferences() > 19) {
				// A stored code of exactly 19 matches neither branch and gets only the shared
				// reset below. Code 22 with no Catalogue rows is uninstalled and the database is
				// rebuilt before the storage mapping path is checked.
				if(SettingsInitializer.getAppVerCodeFromPreferences() == 22 && !isCatalogueTableAvailable()) {
					AppUpgrade appUpgrade = new AppUpgrade(mContext);
					appUpgrade.uninstall();
					SettingsInitializer cs = new SettingsInitializer();
					cs.createDBInstance(mContext);
					resetSettings = true;
					SettingsInitializer.setPreferences(SettingsInitializer.getLanguageId(), 0,SettingsInitializer.getLanguageCode());
					appUpgrade.checkAndUpdatingStorageMappingPath();					
				} else {
					SettingsInitializer cs = new SettingsInitializer();
					cs.createDBInstance(mContext);
					dropNotification();
					resetSettings = true;
					AppUpgrade appUpgrade = new AppUpgrade(mContext);
					appUpgrade.increamentalUpgrade();
					SettingsInitializer.setPreferences(SettingsInitializer.getLanguageId(), 0, SettingsInitializer.getLanguageCode());
				}
			} 
			
			// The new version is written only after the migration branch, so a run that throws
			// earlier leaves the old code stored and the branch runs again on the next start.
			SettingsInitializer.setAppVerToPreferences(versionCode, versionName);
			ApplicationState.removeAll();
			// !important if aplication states remains storing, it will not download again 
			ApplicationState as = new ApplicationState(BaseApp.getContext());
			// The request table must be emptied before the service restarts.
			as.open();
			as.removeAllRequests();
			as.close();
			Home.deleteIncompleteDatas(0);
			BaseApp.startDownloadService();
		}

	}
	
	/**
	 * The order of the last three calls matters: the network check may start the background
	 * initialisation before the removable storage is cleared.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.init_splash);
		mContext = InitActivity.this;
		
		// A launch with no extras throws at getExtras() and lands in the catch. Missing keys read
		// as 0, so preferences change only when both market and language ids are present.
		try{
			if(getIntent()!= null){
				int catalogueId=getIntent().getExtras().getInt("catalogueId");
				int languageId=getIntent().getExtras().getInt("languageId");
				int marketId=getIntent().getExtras().getInt("marketId");
				Logger.log("Notifi cancel:"+catalogueId+" - "+ languageId+"-"+marketId);
				if(!(marketId == 0||languageId == 0))
					SettingsInitializer.setPreferences(languageId, marketId, JsonUtil.getLanguageCode(languageId));				
			}			
		}catch (Exception e) {
			Logger.log("Error to get catalogueid and langid");
		}		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		progressLayout=(RelativeLayout)findViewById(R.id.progres_layout);
		// ProgressDialog.show already displays the dialog. It cannot be cancelled and stays up
		// until dashboardAssets dismisses it, or until the activity finishes.
		mProgressDialog = ProgressDialog.show(mContext, "", Dictionary.getWord("LABEL_RESUME_PROCESSING"), true);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();

		// The handler is created on the UI thread, so the dashboard copy is started from there
		// when message 1 arrives.
		hRefresh = new Handler() {
			@Override
			public void handleMessage(Message msg)
		    {
				if(msg.what==1)
				{
					Logger.log("Start after parsed translation js");				
					checkAndDownloadDashboardFile();
				}
		    }
		};

		setSplashActionBar();
		checkNetworkForAppInstall();
		deleteDataFromSD();
		
		if(Logger.isDebug()){
			getFacebookHashKey();
		}
		
	}
	
	private void deleteDataFromSD(){
		// Clearing removable storage happens only while isFreshInstall() reports a fresh install;
		// failures are logged and startup continues.
		try{
			//only for fresh install
			if(isFreshInstall()){
				Logger.log("App Fresh Install Clearing directory.. "+ 
					ExternalStorage.getRemovableStoragePath());
				FileManager.deleteDirectory(ExternalStorage.getRemovableStoragePath());
			}
		}catch (Exception e) {
			Logger.error("Error while deleting the data in removable SD card",e);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	private void setSplashActionBar(){
		// actionBar is null on the first call, so there is nothing to remove yet.
		if(actionBar!=null) {
			actionBar.removeAllActions();
		}
		setActionListIndex(RPCActionSettings.ActionGroup.WELCOME);
		buildActionBar(mContext,false,true);
		actionBar =  getRPCActionBar();
		setActionBarPadding();
		actionBar.setBackgroundColor(android.graphics.Color.WHITE);		
	}
	
	/**
	 * This method is done to check network connectivitiy for app install. If Network is not available, show Alert
	 */
	public void checkNetworkForAppInstall() {
		
		NetworkChangeReceiver net = new NetworkChangeReceiver();
		net.context = mContext;
		net.run();
		
		// Without a network on a fresh install or upgrade, initialisation never starts; OK only
		// finishes the activity, and Cancel is hidden.
		if((isFreshInstall() || isAppUpgrade()) && !SystemUtils.isNetworkConected()) {
			CustomDialog dialogue = new CustomDialog(this, Dictionary.getWord("TITLE_CATALOGUE"), Dictionary.getWord("ALERT_NET_NOT_AVAILABLE"), false);
			dialogue.setOkButtonClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					finish();
				}
			});
			dialogue.show();
			dialogue.setCancelButtonVisible(View.INVISIBLE);
		} else {
			// In debug builds with server options enabled, initialisation waits until a server
			// option is clicked.
			if(isFreshInstall() && Logger.isDebug() && ClientSettings.canShowServerOptions)
				showServerOptionsInDebug(true,new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						new generateTranslation().execute();
					}
				});
			else
				new generateTranslation().execute();
		}

	}

	/**
	 * This method is to check whether the application has been upgraded
	 * @return Boolean value represents the application upgradation
	 */
	public boolean isAppUpgrade() {
		// Returns false if the package lookup fails, and always false on a fresh install.
		boolean upgrade = false;
		try {
			PackageInfo pInfo;
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			if (!isFreshInstall() && SettingsInitializer.getAppVerCodeFromPreferences() != pInfo.versionCode)
				upgrade = true;

		} catch (Exception e) {
			Logger.error("isAppUpgrade error");
		}

		return upgrade;
	}

	// When the catalog list is completed, we start dashboard or welcome activity
	/**
	 * A notification when the catalogue list is completed
	 *
	 * The activity redirects the user to dashboard or welcome page  
	 */
	public void callNextActivity() {
		// Both branches call finish(), so the splash screen is not left on the back stack. The
		// dashboard opens only when welcome is done and no reset was flagged.
		SetterGetter.setView("welcome");

		if (ViewManager.getWelcomeStatus(this.getApplicationContext()) && !resetSettings) {
			DashBoardController.intiHTMLConfigSettings(true);
			startActivity(new Intent(InitActivity.this ,BaseApp.getDashboardIntent()).putExtra("isFromSplash", true));
		} else {
			DashBoardController.intiHTMLConfigSettings(true);
			startActivity(new Intent(InitActivity.this ,WelcomeActivity.class).putExtra("contentView", RPCActionSettings.ActionName.WELCOME.ordinal()));			
		}
		finish();
	}

	/**
	 * This method creates the AsyncTask object to write the Dashboard HTML file to the SD card
	 */
	public void checkAndDownloadDashboardFile() {
		// CopyTask writes the file off the UI thread; onPostExecute runs back on the UI thread,
		// where the dialog and activity calls are made.
		new CopyTask().execute();
	}

	/**
	 * Asynctask to copy the dasborad file to SD card
	 */
	class CopyTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			new DashBoardController(mContext).moveDashboardHtmlToSDcard();
			return null;
		}
		@Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            dashboardAssets(null);
        }
	}
	
	/**
	 * This method is executed after writing the dasborad to SD card
	 *
	 * @param result
	 */
	public void dashboardAssets(Object result) {
		Logger.log("dashboardAsset Finished");
		// The dashboard download job is queued before the next activity starts.
		mProgressDialog.dismiss();
		// Initiate the download queue of application
		SettingsInitializer.jobQueue.addActiveJobItem(new HTMLDownload(mContext, null).new DashboardHTMLDownload());
		callNextActivity();
	}

	/**
	 * This method verify whether the app version upgrade process completes successfully
	 */
	private void verifyUpgradeProcess() {
		// The same fallbacks as verifyAppVersionToUpgrade: 19 and "3.0" are used if the package
		// lookup fails.
		PackageInfo pInfo = null;
		String versionName = "3.0";
		int versionCode = 19;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = pInfo.versionName;
			versionCode = pInfo.versionCode;
		} catch (Exception e) {
			Logger.error("verifyupgradeprocess error");		
		}
		
				if (!isFreshInstall() && SettingsInitializer.getAppVerCodeFromPreferences() != versionCode) {
					SettingsInitializer.setAppVerToPreferences(versionCode, versionName);
					resetSettings = true;
					SettingsInitializer.setPreferences(SettingsInitializer.getLanguageId(), 0, SettingsInitializer.getLanguageCode());				
					Logger.log("App Version changed to : " + versionCode + " - " + versionName);
				}
				
				// A market id of 0 always forces the welcome flow, even with no version change.
				if (SettingsInitializer.getMarketId() == 0)
				{
					resetSettings = true;	
				}

		Logger.log("AppUpgrade.isUpgrade : " + AppUpgrade.isUpgrade);

		if(!AppUpgrade.isUpgrade) {
			try {
				JsonToDB js = new JsonToDB("", "");
				if(isFreshInstall()) {
					// Each entry name under media/catalogues is parsed as an integer catalogue id.
					// A non-numeric name throws and ends the loop in the catch below.
					boolean filesExist = FileManager.checkFilePath(Settings.internalStorageFilesPath + "/media/catalogues");
					Logger.log("File Exist : " + filesExist);
					if(filesExist) {
						File file = new File(Settings.internalStorageFilesPath + "/media/catalogues");
						for(int i = 0; i < file.listFiles().length; i++) {
							int id = Integer.parseInt(file.listFiles()[i].getName());
							Logger.log("Delete ID Number : " + id);
							Home.deleteCatalogue(mContext, id, true);
						}
					}
				}
				// getUpgradeObject() returns null if its query fails; length() then throws into
				// the catch below. The stored row is compared by version_name only, ignoring case.
				if(getUpgradeObject().length() == 0 && !isFreshInstall()) {
					Logger.log("App Version changed");
					js.insertUpgrade(versionName, versionCode + "");
					Logger.log("App Version changed " + versionName, versionCode + "");
					AppUpgrade.isUpgrade = true;
					AppUpgrade appUpgrade = new AppUpgrade(mContext);
				} else if(getUpgradeObject().length() == 0 && isFreshInstall()) {
					js.insertUpgrade(versionName, versionCode + "");
				} else {
					String Appupgradever = getUpgradeObject().getJSONObject(0).getString("version_name");
					if(!Appupgradever.equalsIgnoreCase(versionName)) {
					js.updateUpgrade(versionName, versionCode + "");
					AppUpgrade.isUpgrade = false;
				} else {
					AppUpgrade.isUpgrade = false;
				}
			}
			} catch(Exception e) {
				Logger.error("Error on App upgrade : ", e);
			}
		}
	}
    
	/**
	 * This method is done when the application gets upgraded
	 */
	public void appUpgradeProcess()
    {
        try
        {
            // Deletes the app's internal files and databases directories, then shows the dialog.
            String filepath = "/data/data/"  + getApplicationContext().getPackageName() + "/files/";
            File fileContent = new File(filepath);
            if (fileContent.exists())
               FileManager.deleteDirectory(fileContent);
            
            filepath =  "/data/data/"  + getApplicationContext().getPackageName() + "/databases/";
            fileContent = new File(filepath);
            if (fileContent.exists())
               FileManager.deleteDirectory(fileContent);
                      
            CustomDialog dialog = new CustomDialog(getApplicationContext(), "The previous Example catalogue is no longer valid. Please select your country to download the latest edition.",false);
            dialog.show();
        }
        catch(Exception e)
        {
           Logger.error("" + e);
        }
    }
    
	/**
	 * Getting upgrade JSONArray Object from DB
	 * @return JSONArray
	 */
	public JSONArray getUpgradeObject(){
		JSONArray objUpgrade = null;
		try {
			// Only the row with id_no 1 is queried, so the upgrade record is treated as a single
			// row.
			JsonToDB model = new JsonToDB(DbUtil.getModelname("eccatalogues.UpgradeVersion"), "id");
			Hashtable<String, Integer> params;
			params = new Hashtable<String, Integer>();
			params.put("id_no",1);
			objUpgrade = model.getObjects(params, "id_no");
		}catch (Exception e) {
			Logger.error("Error while getting UpgradeObject from dashboard class");
		}
		return objUpgrade;
	}
	
	/**
	 * This is a per-process cache. Once it is false, config.js is never checked again until the
	 * process restarts.
	 */
	static Boolean isFreashInstall = true;
	
	/**
	 * This method verifies whether the application has been newly installed
	 * @return Boolean
	 */
	public boolean isFreshInstall() {
		
		if(isFreashInstall) {
			try {				
				// The presence of config.js marks an existing install; any error reading it counts
				// as a fresh install.
				File configFile = new File(BaseApp.getContext().getFilesDir().getPath() + "/config/config.js");
				if (configFile.exists()) {
					isFreashInstall = false;
				} else {
					Logger.log("Installing Fresh App..");
					isFreashInstall = true;
				}
			} catch (Exception e) {
				isFreashInstall = true;
				Logger.error("Error : ", e);
			}			
		}
		return isFreashInstall;
		
	}
	
	/**
	 * Returns the cached value without checking the file, so it stays true until an instance calls
	 * isFreshInstall().
	 */
	public static boolean getFreshInstall() {
		return isFreashInstall;
	}

	/**
	 * This method verify whether the installed version contains Catalogue table 
	 */
	public boolean isCatalogueTableAvailable()
	{
		
		// An empty table and a failed query both count as unavailable.
		boolean isExists=false;
		try {
			JSONArray queryCache;
			queryCache = BaseModel.objects("eccatalogues.Catalogue");
			if(queryCache.length() > 0){
				isExists=true;
			}
		} catch (JSONException e) {
			Logger.log("json value empty");
		} catch (Exception e) {
			Logger.log("isCatalogueTableAvailable value error");
		}
		return isExists;
	}

	/**
	 * If notification value is 0,drop the notification table from the db
	 */
	public void dropNotification()
	{
		try
		{
			JSONArray obj;		
			obj = BaseModel.objects("eccatalogues.Notification");
			// The table is dropped only when it holds no rows; stored notifications are kept.
			if(obj==null || obj.length()==0)
			{
				new JsonToDB("Notification","").dropTable();
			}

		}catch (Exception e) {
			Logger.error("Error while drop notification");
		}
	}

	/**
	 * Initialises storage settings, the database and the app version in the background,
	 * then starts the settings execution which notifies hRefresh.
	 */
	private class generateTranslation extends AsyncTask<Void, Void, Void> {

		/**
		 * The order matters: storage paths, then the database, then the version migration, all off
		 * the UI thread. SettingsInitializer.execute then reports back through hRefresh.
		 */
		@Override
		protected Void doInBackground(Void... params) {

			Logger.log("Start doInBackground");
			SettingsInitializer.initStorageSettings();
			SettingsInitializer cs = new SettingsInitializer();
			cs.createDBInstance(mContext);
			verifyAppVersionToUpgrade();
			SettingsInitializer.execute(hRefresh);			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
		}

	}
	/**
	 *  set padding left and right for action bar based on platform orientation
	 */
	private void setActionBarPadding(){
		if(actionBar!=null){
			if(getOrientation()==Configuration.ORIENTATION_PORTRAIT){
				actionBar.setActionBarStyles(8);
			}
			else{
				actionBar.setActionBarStyles(4);
			}
		}
	}
	
	/*
	 * Get the hashKey for facebook. Only in debug mode
	 */
	private void getFacebookHashKey(){
		// This runs only in debug builds. It logs the Base64 of the SHA digest of each signature
		// of the named package.
		try {
	         PackageInfo info = getPackageManager().getPackageInfo("com.facebook.samples.hellofacebook", 
	                 PackageManager.GET_SIGNATURES);
	         for (Signature signature : info.signatures) {
	             MessageDigest md = MessageDigest.getInstance("SHA");
	             md.update(signature.toByteArray());
	             String sign = Base64.encodeToString(md.digest(), Base64.DEFAULT);
	             Logger.log("Facebook KeyHash: ", sign);
	             }
		     } catch (PackageManager.NameNotFoundException e) {
		    	 Logger.error("Facebook application name cannot be found");
		     } catch (NoSuchAlgorithmException e) {
		    	 Logger.error("Requested facebook algorithm could not be found");
		} 
	}

}
