package com.ec.demo;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.ec.rpc.controller.SettingsInitializer;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.ui.RPCActivity;
import com.ec.rpc.ui.dialogs.DialogsType;
import com.ec.rpc.util.SystemUtils;
import com.ec.rpc.version.ChangeManager;

/**
 * Splash activity that runs the app initialization and then launches the bootstrap page.
 */
public class Splash extends RPCActivity {

	/**
	 * Minimum time the splash stays up, in milliseconds.
	 */
	private static int SPLASH_TIME_OUT = 500;
	/**
	 * Set by whichever of the timer and the initializer finishes first; the second one to finish
	 * launches bootstrap. Both run on the main thread, so they cannot interleave.
	 */
	private volatile boolean canLaunchBootstrap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCurrentPageId("Splash");
		setContentView(R.layout.splash);
		isNativeActivity = true;
		disableChangeManager = true;

		// Blocked devices get a closing alert, and initialization never starts.
		if (Settings.allowRestrictedDevices && !SystemUtils.checkForAllowedDevice()) {
			CustomDialog mCustomDilog = new CustomDialog(this, ChangeManager.ModelType.APPLICATIONS, DialogsType.APP_CLOSE_ALERT,
					getResources().getString(R.string.DEVICE_BLOCK_TITLE), getResources().getString(R.string.DEVICE_BLOCK_MESSAGE),
					false);
			mCustomDilog.setData();
		} else {
			new AppInitializer().execute();
			/*
			 * The bootstrap page is launched once both the splash delay has passed and the initialization has finished.
			 */
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (canLaunchBootstrap) {
						launchPage("bootstrap", null, true);
					} else {
						canLaunchBootstrap = true;
					}

				}
			}, SPLASH_TIME_OUT);
		}
	}

	/**
	 * AsyncTask to run heavy initialization tasks in bg thread.
	 */
	private class AppInitializer extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			/*Initializing settings*/
			new SettingsInitializer().init();
			/*Initializing activity configuration*/
			ActivityConfiguration.init();
			return true;
		}

		@Override
		protected void onPostExecute(Boolean status) {
			// Same handshake as the splash timer: the bootstrap page opens only after both the
			// timer and initialization have finished.
			if (canLaunchBootstrap) {
				launchPage("bootstrap", null, true);
			} else {
				canLaunchBootstrap = true;
			}
		}
	}
}
