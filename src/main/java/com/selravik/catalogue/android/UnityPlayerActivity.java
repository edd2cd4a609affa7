package com.selravik.catalogue.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.unity3d.player.UnityPlayer;

/**
 * Shows the Unity player full screen and passes the activity's life cycle on to it.
 * The player is static so that the plugin's static calls (StartUnityClass.quitPlugin) reach the
 * one that runs.
 */
public class UnityPlayerActivity extends Activity {

	protected static UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mUnityPlayer != null) {
			mUnityPlayer.resume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mUnityPlayer != null) {
			mUnityPlayer.pause();
		}
	}

	@Override
	protected void onDestroy() {
		// Only the player this activity made is stopped; a newer one may already run.
		if (mUnityPlayer != null && mUnityPlayer.getContext() == this) {
			mUnityPlayer.quit();
			mUnityPlayer = null;
		}
		super.onDestroy();
	}
}
