/*
 * Shows a hotspot video in a dialog-style activity that closes when touched outside. onCreate
 * reads the catalogue id, hotspot id and video URL from the intent extras, creates a
 * GalleryHotspots controller with a CallbackProxy naming bindView, and configures the VGallery
 * through a VideoAdapter built from that hotspot's video gallery settings. calculateScreenSize
 * stores the window size in dialogWidth and dialogHeight, and setDialogScreen then applies it as
 * strings; this pair runs at startup, on each full-screen toggle and on configuration change.
 */
package com.selravik.catalogue.android.extend;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ec.rpc.actionbar.ActionBar;
import com.ec.rpc.common.BaseApp;
import com.ec.rpc.common.BaseFragmentActivity;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.components.RPCActionSettings;
import com.ec.rpc.configuration.GallerySettings;
import com.ec.rpc.controller.extend.GalleryHotspots;
import com.ec.rpc.core.data.service.CallbackProxy;
import com.ec.rpc.core.view.ViewManager;
import com.ec.rpc.widget.VGallery;
import com.selravik.catalogue.android.R;
import com.selravik.catalogue.android.RPCAdapter.VideoAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoPopUpActivity extends BaseFragmentActivity {

	ActionBar actionBar;
	RelativeLayout actionBarLayout;
	ImageView separaor;
	VGallery vGallery;
	TextView actionBar_Text;
	private String tapString = "";
	private String embededType = "";
	private boolean isLoop = false;
	private boolean isAutoPlay = false;
	private JSONArray cntrlJSONArr;
	Window window;
	/**
	 * Each holds either a pixel size or a LayoutParams constant such as MATCH_PARENT or
	 * WRAP_CONTENT, so callers must not treat them as plain dimensions.
	 */
	int dialogWidth = 0;
	int dialogHeight = 0;
	Context mContext;
	JSONObject vObject;
	GalleryHotspots controller;
	int catalogueId, hotspotId;
	private String videoUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Bundle bundle = this.getIntent().getExtras();
		mContext = this;
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(bundle);
		setContentView(R.layout.video_popup_act);
		setFinishOnTouchOutside(true);
		actionBarLayout = (RelativeLayout) findViewById(R.id.action_tool);
		separaor = (ImageView) findViewById(R.id.separator);
		vGallery = (VGallery) findViewById(R.id.video_gallery);
		// A missing key yields 0 for either id.
		catalogueId = bundle.getInt("catalogueId");
		hotspotId = bundle.getInt("hotspotId");

		controller = new GalleryHotspots(catalogueId, hotspotId, new CallbackProxy(this, "bindView"));

		videoUrl = bundle.getString("videoURL");
		vGallery.setVideoUrl(videoUrl);
		vGallery.setBackgroundColor(Color.BLACK);
		VideoAdapter vAdapter = new VideoAdapter(GallerySettings.getGallerySettings(catalogueId, hotspotId, GalleryHotspots.ExGalleryTypes.video), mContext);
		vAdapter.initVideoSettings(vGallery);
		vGallery.getVideoFullScreenBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flips the gallery's full-screen flag, then resizes the window to match the new
				// state.
				if (!vGallery.isFullScreen) {
					vGallery.isFullScreen = true;
				} else {
					vGallery.isFullScreen = false;
				}
				calculateScreenSize();
				setDialogScreen(dialogWidth + "", dialogHeight + "");
			}
		});
		calculateScreenSize();
		setDialogScreen(dialogWidth + "", dialogHeight + "");
	}

	/**
	 * Example: not full screen, landscape, a 1920 px wide screen gives a width of 960; in portrait
	 * the width is MATCH_PARENT. The height is half the screen only on a tablet in portrait,
	 * otherwise WRAP_CONTENT. In full screen both are MATCH_PARENT. If vGallery is null, the
	 * previous values stay.
	 */
	public void calculateScreenSize() {
		if (vGallery != null) {
			if (!vGallery.isFullScreen) {
				if (BaseApp.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
					dialogWidth = (int) (ViewManager.getScreenWidth(mContext) * 0.5);
				} else {
					dialogWidth = LayoutParams.MATCH_PARENT;
				}
				// The width test uses BaseApp.getOrientation(), while this test uses the
				// activity's own getOrientation().
				if (SystemUtils.isTablet() && getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
					dialogHeight = (int) (ViewManager.getScreenHeight(mContext) * 0.5);
				} else {
					dialogHeight = LayoutParams.WRAP_CONTENT;
				}
			} else {
				dialogWidth = LayoutParams.MATCH_PARENT;
				dialogHeight = LayoutParams.MATCH_PARENT;
			}
		}
	}

	@SuppressWarnings("unused")
	private void buildGalleryACtionBar() {
		if (actionBar != null) {
			actionBar.removeAllActions();
		}
		actionBarLayout.setVisibility(View.VISIBLE);
		separaor.setVisibility(View.VISIBLE);

		setActionListIndex(RPCActionSettings.ActionGroup.ADDON);
		buildActionBar(mContext, false, true);

		actionBar = getRPCActionBar();
		actionBar.setShadowVisibility(View.GONE);
		setActionBarPadding();

		actionBar_Text = (TextView) actionBar.findViewById(R.id.actionbar_title);

	}

	/*
	 * Setting padding to the action bar items
	 */
	private void setActionBarPadding() {
		// Any orientation other than portrait gets style 4.
		if (getOrientation() == Configuration.ORIENTATION_PORTRAIT)
			actionBar.setActionBarStyles(8);
		else
			actionBar.setActionBarStyles(4);
	}

	@Override
	public void onBackPressed() {
		// setMainActivity(true) is called before finish() in place of the default back handling.
		setMainActivity(true);
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Recomputes the size for the new configuration, because this callback runs instead of
		// recreating the activity.
		calculateScreenSize();
		setDialogScreen(dialogWidth + "", dialogHeight + "");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
