/*
 * Shows a hotspot's collection of seamless image sets as pages of a ViewPager, one page per child
 * that has images, with a row of tappable indicators above it. onCreate reads the ids from the
 * intent extras, builds a GalleryHotspots controller and calls readJsonGallery. readJsonGallery
 * fills two parallel lists, pagerImage with each page's preview and sourcePaths with all its
 * images, then always calls setUp. setUp binds both lists to a SeamlessCollectionAdapter and
 * builds the indicator row, with downloaded previews on large tablets and slider drawables
 * elsewhere. Taps on an indicator and page swipes both go through indicatorColor to mark the
 * current page.
 */
package com.selravik.catalogue.android.extend;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ec.rpc.actionbar.ActionBar;
import com.ec.rpc.common.BaseFragmentActivity;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.components.RPCActionSettings;
import com.ec.rpc.controller.extend.GalleryHotspots;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.data.service.CallbackProxy;
import com.ec.rpc.core.log.Logger;
import com.selravik.catalogue.android.R;
import com.selravik.catalogue.android.RPCAdapter.SeamlessCollectionAdapter;
import com.selravik.catalogue.android.RPCAdapter.SeemlessAdapter;
import com.jayway.jsonpath.JsonPath;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SeamlessCollection extends BaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	ActionBar actionBar;
	JSONArray imagesCollection;
	JSONObject gallerySettings;
	int catalogueId;
	int hotspotId;
	GalleryHotspots controller;
	public Context mContext;
	ViewPager galleryPager;
	public Bundle bundle;
	JSONArray thumbnail;
	LinearLayout mainLayout;
	LinearLayout tablet_mainLayout;

	String caption, icon;

	int maxProgress = 0;
	/**
	 * thumb holds one indicator image per page; arrThumb holds the marker shown under the selected
	 * page and is only filled on large tablets, the only case where indicatorColor reads it.
	 */
	ImageView[] arrThumb;
	ImageView[] thumb;
	/**
	 * Text view for action bar 
	 */
	TextView actionBar_Text;

	int temp = 0;
	int nThImage = 0;
	/**
	 * Filled together in readJsonGallery, so index i of sourcePaths and of pagerImage describe the
	 * same page.
	 */
	ArrayList<AllImage> sourcePaths = new ArrayList<AllImage>();
	ArrayList<ViewPagerImage> pagerImage = new ArrayList<ViewPagerImage>();

	String spreadId = null;

	/**
	 * current item seeked in a particular hotspot
	 */
	private int currentItemInCollection = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		bundle = getIntent().getExtras();
		super.onCreate(bundle);
		setContentView(R.layout.seamless_collection);
		mContext = this;
		startLoader(mContext);
		buildGalleryACtionBar();

		catalogueId = bundle.getInt("catalogueId");
		hotspotId = bundle.getInt("hotspotId");
		spreadId = (bundle.containsKey("spreadId")) ? bundle.getString("spreadId") : null;

		controller = new GalleryHotspots(catalogueId, hotspotId, new CallbackProxy(this, "bindView"));
		// Here the spread id is used exactly as given in the extras, including null.
		controller.setHotspotSpreadId(spreadId);
		readJsonGallery();

	}

	private void buildGalleryACtionBar() {
		if (actionBar != null) {
			actionBar.removeAllActions();
		}
		setActionListIndex(RPCActionSettings.ActionGroup.EXTENDED);
		buildActionBar(mContext, false, true);
		actionBar = getRPCActionBar();
		setActionBarPadding();
		actionBar.setShadowVisibility(View.VISIBLE);
		actionBar_Text = (TextView) actionBar.findViewById(R.id.actionbar_title);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The padding style is applied after the refresh so it matches the new orientation.
		refreshActionBar(true);
		setActionBarPadding();
	}

	private void setActionBarPadding() {
		if (this.getOrientation() == Configuration.ORIENTATION_PORTRAIT)
			actionBar.setActionBarStyles(8);
		else
			actionBar.setActionBarStyles(4);
	}

	@Override
	public void onClick(View v) {
		// Each indicator's view id is its page index, set in the top-image builders, so the id
		// picks both the indicator and the page; e.g. tapping the third indicator (id 2) scrolls
		// to page 2, and onPageSelected repeats the indicator update.
		indicatorColor(v.getId());
		galleryPager.setCurrentItem(v.getId(), true);
	}

	public void indicatorColor(int selectedId) {
		// Large tablets keep their preview images and show only the selected page's marker; other
		// devices swap each indicator's bitmap between the selected and unselected slider
		// drawables.
		if (SystemUtils.isLargeTablet()) {

			for (int i = 0; i < arrThumb.length; i++) {
				if (i == selectedId)
					arrThumb[i].setVisibility(View.VISIBLE);
				else
					arrThumb[i].setVisibility(View.GONE);
			}
		} else {
			for (int i = 0; i < thumb.length; i++) {
				
				if (i == selectedId)

					thumb[i].setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.slider));

				else
					thumb[i].setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.slider_unselected));
			}
		}

	}

	@Override
	public void onBackPressed() {
		setMainActivity(true);
		finish();
	}

	private void readJsonGallery() {
		try {
			JSONObject json = controller.exGalleryItems;
			// Each child's "seamless" value is a JSON array in text form; its element at index 2
			// carries the "assert" list of image addresses for that page.
			JSONArray childrenCollection = new JSONArray(JsonPath.read(json.toString(), "parent..children[*]").toString());

			// An empty caption is used when there is no CollectionAttributes caption.
			caption = new JSONArray(JsonPath.read(json.toString(), ".parent..CollectionAttributes..caption").toString()).optString(0);

			for (int i = 0; i < childrenCollection.length(); i++) {

				JSONArray array = new JSONArray(childrenCollection.optJSONObject(i).optString("seamless"));
				imagesCollection = new JSONArray(array.getJSONObject(2).get("assert").toString());
				Logger.log("dummy Seamless Collection  assert : " + imagesCollection);
				if (imagesCollection.length() == 0)
					continue;
				String sourcePath[] = new String[imagesCollection.length()];
				String urlPath[] = new String[imagesCollection.length()];

				for (int j = 0; j < imagesCollection.length(); j++) {
					
					// Local files sit in the shared seamless_collection folder under the name
					// after the last "/", e.g. ".../x/p1.jpg" is stored as p1.jpg there.
					sourcePath[j] = FileManager.getExtendedHotspotImagePath(catalogueId, GalleryHotspots.ExGalleryTypes.seamless_collection.name()) + imagesCollection.getString(j).substring(imagesCollection.getString(j).lastIndexOf("/") + 1);
					urlPath[j] = imagesCollection.get(j).toString();
				}

				// A page's preview is the first image of its child. A child with an empty list gets
				// no page.
				pagerImage.add(new ViewPagerImage(imagesCollection.get(0).toString(), sourcePath[0]));
				sourcePaths.add(new AllImage(urlPath, sourcePath));
			}

			// Reached only when every child parsed; a failure jumps to the catch and keeps the
			// pages built so far.
			actionBar_Text.setText(caption.equals("")?"":caption);

		} catch (Exception e) {
			// setUp runs regardless, so a partial or empty pager is shown rather than the loader
			// staying up.
			Logger.log("Error parsing json in seamless activity :", e);

		}

		setUp();

	}

	private void setUp() {
		stopLoader();
		galleryPager = (ViewPager) findViewById(R.id.gallery_pager);

		// The adapter gets both parallel lists; pagerImage.size() also sets how many indicators
		// are built below.
		SeamlessCollectionAdapter seemLessAdapter = new SeamlessCollectionAdapter(getSupportFragmentManager(), this, pagerImage, sourcePaths);
		galleryPager.setAdapter(seemLessAdapter);
		galleryPager.setOnPageChangeListener(this);
		new SeemlessAdapter(gallerySettings, getApplicationContext());
		mainLayout = (LinearLayout) findViewById(R.id.thumb_indicator);

		tablet_mainLayout = (LinearLayout) findViewById(R.id.thumb_tab_indicator);
		// Both indicator layouts come from the content view, but only the one for this device
		// class is made visible and filled.
		if (SystemUtils.isLargeTablet()) {
			tablet_mainLayout.setVisibility(View.VISIBLE);
			setTabletTopImageCollection();
		} else {
			mainLayout.setVisibility(View.VISIBLE);
			setMobileTopImageCollection();

		}
	}

	
	public ViewPager getWidgetPager() {
		return galleryPager;
	}

	public void setMobileTopImageCollection() {
		arrThumb = new ImageView[pagerImage.size()];
		thumb = new ImageView[pagerImage.size()];

		for (int i = 0; i < pagerImage.size(); i++) {
			LinearLayout innerIdicatorView = new LinearLayout(getApplicationContext());
			LinearLayout.LayoutParams ViewlayoutParams = new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.WRAP_CONTENT);
			innerIdicatorView.setLayoutParams(ViewlayoutParams);
			innerIdicatorView.setOrientation(LinearLayout.VERTICAL);

			thumb[i] = new ImageView(getApplicationContext());
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.WRAP_CONTENT);
			thumb[i].setLayoutParams(layoutParams);

			thumb[i].setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.slider_unselected));
			// Page 0 starts as selected because the pager opens on its first page; every other
			// cell keeps the unselected drawable.
			if (i == 0)

				thumb[i].setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.slider));

			innerIdicatorView.addView(thumb[i]);
			innerIdicatorView.setOnClickListener(this);
			// The page index as view id is what onClick passes to setCurrentItem.
			innerIdicatorView.setId(i);
			innerIdicatorView.setTag("group_items");

			mainLayout.addView(innerIdicatorView);

		}

		// FrameLayout params pin the whole row to the top across the full width.
		FrameLayout.LayoutParams ViewlayoutParamsMain = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP);
		mainLayout.setLayoutParams(ViewlayoutParamsMain);

	}

	public void setTabletTopImageCollection() {
		tablet_mainLayout.setVisibility(View.VISIBLE);
		arrThumb = new ImageView[pagerImage.size()];
		thumb = new ImageView[pagerImage.size()];

		for (int i = 0; i < pagerImage.size(); i++) {
			LinearLayout innerIdicatorView = new LinearLayout(getApplicationContext());
			// Tablet cells are 100 by 90 with 5 padding on each side, holding a 100 by 75 preview
			// and, below it, the hidden selection marker.
			LinearLayout.LayoutParams ViewlayoutParams = new LinearLayout.LayoutParams(100, 90);
			innerIdicatorView.setLayoutParams(ViewlayoutParams);
			innerIdicatorView.setOrientation(LinearLayout.VERTICAL);
			innerIdicatorView.setPadding(5, 5, 5, 5);

			thumb[i] = new ImageView(getApplicationContext());
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(100, 75);
			thumb[i].setLayoutParams(layoutParams);
			if (!SystemUtils.isLargeTablet())
				thumb[i].setImageBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.slider_unselected));
			else
				thumb[i].setImageBitmap(FileManager.checkAndDownloadImage(pagerImage.get(i).url, pagerImage.get(i).localPath).getBitmap());

			arrThumb[i] = new ImageView(getApplicationContext());
			arrThumb[i].setImageResource(R.drawable.topbar_hidden);
			// No marker shows until a page is selected, so at first none is visible, even for page
			// 0.
			arrThumb[i].setVisibility(View.GONE);

			innerIdicatorView.addView(thumb[i]);
			innerIdicatorView.setOnClickListener(this);
			innerIdicatorView.addView(arrThumb[i]);
			innerIdicatorView.setId(i);
			innerIdicatorView.setTag("group_items");

			tablet_mainLayout.addView(innerIdicatorView);
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int index) {
		// Called for swipes and for setCurrentItem from onClick, keeping the indicator row in step
		// with the pager.
		indicatorColor(index);
	}

	/**
	 * All images of one page: url[i] and localPath[i] refer to the same image.
	 */
	public class AllImage {
		public String url[] = null;
		public String localPath[] = null;

		public AllImage(String[] imageUrl, String[] localImagePath) {
			this.url = imageUrl;
			this.localPath = localImagePath;
		}
	}

	/**
	 * The preview of one page: its first image's address and local path.
	 */
	public class ViewPagerImage {
		public String url;
		public String localPath;

		public ViewPagerImage(String imageUrl, String localbasePath) {
			this.url = imageUrl;
			this.localPath = localbasePath;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// clearObjects empties both indicator layouts, which setUp assigns, and sets pagerImage to
		// null, so nothing may read these fields after onDestroy.
		clearObjects();
		System.gc();
	}

	private void clearObjects() {
		actionBar = null;
		actionBar_Text = null;
		arrThumb = null;
		caption = null;
		controller = null;
		galleryPager = null;
		gallerySettings = null;
		icon = null;
		imagesCollection = null;
		mContext = null;
		mainLayout.removeAllViews();
		mainLayout = null;
		pagerImage.clear();
		pagerImage = null;
		tablet_mainLayout.removeAllViews();
		tablet_mainLayout = null;

		thumbnail = null;
	}

	/**
	 * Stores a position reported from outside; getCurrentSeekedItem returns it unchanged, and this
	 * class does not read it otherwise.
	 */
	public void setCurrentSeekedItem(int pos) {
		this.currentItemInCollection = pos;
	}

	public int getCurrentCollectionPage() {
		return (galleryPager.getCurrentItem() + 1);// page start with zero, that's
													// why added 1
	}

	public int getCurrentSeekedItem() {
		return currentItemInCollection;
	}
}
