package com.selravik.catalogue.android.metaiocloudplugin;

import android.app.Activity;
import android.os.Bundle;

import com.metaio.cloud.plugin.view.ARMetaioCloudPluginManager;
import com.metaio.sdk.MetaioWorldPOIManagerCallback;

/**
 * Base of the AR scan screen: creates the cloud plugin manager and the points-of-interest
 * callback, through the subclass's factories, before the subclass's onCreate goes on.
 */
public abstract class MetaioCloudPluginBaseActivity extends Activity {

	protected ARMetaioCloudPluginManager mMetaioCloudPluginManager;
	protected MetaioWorldPOIManagerCallback mMetaioWorldPOIManagerCallback;

	public abstract MetaioWorldPOIManagerCallback getMetaioWorldPOIManagerCallback();

	public abstract ARMetaioCloudPluginManager getARMetaioCloudPluginManagerInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMetaioCloudPluginManager = getARMetaioCloudPluginManagerInstance();
		mMetaioWorldPOIManagerCallback = getMetaioWorldPOIManagerCallback();
	}
}
