// Stand-in for the Metaio AR SDK (engine not rebuilt): callbacks of the points-of-interest view.
package com.metaio.sdk;

import android.app.Activity;
import android.graphics.Bitmap;

public class MetaioWorldPOIManagerCallback {
	protected final Activity mActivity;

	public MetaioWorldPOIManagerCallback(Activity activity) {
		mActivity = activity;
	}

	/** The radar was tapped. */
	public void onRadarPicked() {
	}

	/** A screenshot of the AR view was taken. */
	protected void onSaveScreenshot(Bitmap bitmap, boolean saveToGalleryWithoutDialog) {
	}
}
