// Stand-in for the Metaio AR cloud plugin (engine not rebuilt): no camera or renderer; it gives the
// AR view its web layer and keeps the channel and radar settings it is handed.
package com.metaio.cloud.plugin.view;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.metaio.sdk.MetaioWorldPOIManagerCallback;
import com.metaio.sdk.jni.DataSourceEvent;
import com.metaio.sdk.jni.Vector3d;

public abstract class ARMetaioCloudPluginManager {
	protected final Activity mActivity;
	/** The web layer over the AR view. */
	public WebView mWebview;
	public boolean mIsInLiveMode = false;
	private int mChannel = -1;
	private int mRadarAnchor;
	private Vector3d mRadarOffset, mRadarScale;

	public ARMetaioCloudPluginManager(Activity activity) {
		mActivity = activity;
	}

	public abstract MetaioWorldPOIManagerCallback getMetaioWorldPOIManagerCallback();

	/** Creates the web layer and adds it over the whole of the given view. */
	public void initARELWebView(ViewGroup guiView) {
		mWebview = new WebView(mActivity);
		mWebview.getSettings().setJavaScriptEnabled(true);
		guiView.addView(mWebview, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	public void setChannel(int channel) {
		mChannel = channel;
	}

	public void setRadarProperties(int anchor, Vector3d offset, Vector3d scale) {
		mRadarAnchor = anchor;
		mRadarOffset = offset;
		mRadarScale = scale;
	}

	public void showProgress(boolean show) {
	}

	public void showProgressBar(float progress, boolean show) {
	}

	public void onSceneReady() {
	}

	public void onSurfaceChanged(int width, int height) {
	}

	public void onSurfaceCreated() {
	}

	public void onSurfaceDestroyed() {
	}

	public void onServerEvent(DataSourceEvent event) {
	}
}
