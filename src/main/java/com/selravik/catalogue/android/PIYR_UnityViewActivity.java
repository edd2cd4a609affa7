/*
 * Shows the Unity player view locked to portrait; if StartUnityClass.GetScene() returns null
 * during creation, the activity finishes straight away.
 */
package com.selravik.catalogue.android;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.belmeria.ikeapot.StartUnityClass;

public class PIYR_UnityViewActivity extends UnityPlayerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if(StartUnityClass.GetScene()==null){
			super.finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
}
