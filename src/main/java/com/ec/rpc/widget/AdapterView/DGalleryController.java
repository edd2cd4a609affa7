/*
 * Builds a widget's embedded gallery from the parent layout's JSON data set, queried with
 * JsonPath, and gives the resulting image lists to pager adapters on the shared gallery view. The
 * constructor copies the gallery and widget adapter from the parent, then fills gallery assets,
 * thumbnails and settings, in that order. With no children in the data set, one pager shows every
 * asset. Otherwise the first child feeds a front pager and later children feed a back pager, sized
 * by virtual frames. Each image is held as a pair of remote URL and local file path.
 */
package com.ec.rpc.widget.AdapterView;

import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.ec.rpc.configuration.GallerySettings;
import com.ec.rpc.controller.addons.Hotspots;
import com.ec.rpc.controller.extend.GalleryHotspots;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.widget.BaseWidgetAdapter;
import com.ec.rpc.widget.DGallery;
import com.selravik.catalogue.android.RPCAdapter.DGalleryAdapter;
import com.selravik.catalogue.android.RPCAdapter.GalleryAdapter;
import com.selravik.catalogue.android.RPCAdapter.ThumbGalleryAdapter;
import com.jayway.jsonpath.Filter;
import com.jayway.jsonpath.JsonPath;
import com.polites.android.RPCLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DGalleryController {

	DGallery dGallery;
	BaseWidgetAdapter wAdapter;
	RPCWidgetLayout mParent;

	public DGalleryController(RPCWidgetLayout mParent) {
		this.mParent = mParent;
		this.dGallery = mParent.dGallery;
		this.wAdapter = mParent.wAdapter;
		// init must run after both references are copied, since every step it calls reads dGallery
		// and wAdapter.
		init();
	}

	public DGallery getGallery() {
		return null;
	}

	/**
	 * Order matters: the asset step fills the thumbnail URL list that setThumbImageAdapter checks,
	 * so running thumbnails first would find the list empty in single mode.
	 */
	private void init() {
		setGalleryAssetsToAdapter();
		setThumbImageAdapter();
		setSettingsAdapter();
	}

	private JSONArray getBackGroundImage() {
		JSONArray array;
		try {

			// Any exception, including an unreadable data set, yields an empty array, so callers
			// just skip the background.
			array = new JSONArray(JsonPath.read(
					wAdapter.getDataSet().toString(), "parent..background", new Filter[0])
					.toString());

		} catch (Exception e) {
			array = new JSONArray();
		}
		return array;
	}

	private void setSettingsAdapter() {
		JSONObject settings = GallerySettings.getGallerySettings(
				mParent.catalogueId, mParent.widgetId, mParent.mWidgetType);
		GalleryAdapter galleryAdapter = new GalleryAdapter(settings,
				mParent.getContext());
		galleryAdapter.initiateSettings(dGallery);
	}

	private void setThumbImageAdapter() {
		// Within this class only setSingleGalleryAsserts adds thumbnail URLs.
		if (wAdapter.getThumbImageUrlList().size() > 0) {

			ThumbGalleryAdapter adapter = new ThumbGalleryAdapter(
					wAdapter.getThumbImageUrlList());
			dGallery.setThumbnail(adapter);
			dGallery.mPager.setBackgroundColor(Color.WHITE);
			dGallery.mPager.setOffscreenPageLimit(0);
		}
	}

	public void setGalleryAssetsToAdapter() {
		JSONArray childrenCollection = getChildrens();
		// An empty children result selects the single gallery; assets are parsed before the
		// adapter is built so the list passed in is already populated.
		if (childrenCollection.length() == 0) {
			setSingleGalleryAsserts();
			DGalleryAdapter adapter = new DGalleryAdapter(
					mParent.fragmentManager, wAdapter.getImageUrlList(),
					wAdapter.getgalleryHotspot());
			adapter.setTrackOnmniture(true);
			dGallery.setAdapter(adapter);
			adapter.setExtendedValues(mParent.spreadid, mParent.mWidgetType
					.name().toString(), "embedded_content");
		} else if (childrenCollection.length() > 0) {
			setExtendGalleryAsserts();
			DGalleryAdapter adapter = new DGalleryAdapter(
					mParent.fragmentManager,
					wAdapter.getBackGalleryImageUrlList(),
					wAdapter.getgalleryHotspot());
			adapter.setTrackOnmniture(true);
			// Both pagers get the parent's full width and height at origin 0,0, so front and back
			// occupy the same area.
			RPCLayout.LayoutParams backParams = new RPCLayout.LayoutParams(
					mParent.getLayoutParams().width, mParent.getLayoutParams().height,
					0, 0);
			adapter.setLayoutParams(backParams);
			dGallery.setAdapter(adapter);
			dGallery.mPager.setOffscreenPageLimit(0);
			adapter.setExtendedValuesMix(mParent.spreadid, mParent.mWidgetType
					.name().toString(), "embedded_content");
			adapter.setGalleryPager(dGallery.fPager,dGallery.mPager);

			DGalleryAdapter fAdapter = new DGalleryAdapter(
					mParent.fragmentManager,
					wAdapter.getFrontGalleryImageUrlList(),
					wAdapter.getgalleryHotspot());
			fAdapter.setTrackOnmniture(true);
			RPCLayout.LayoutParams frontParams = new RPCLayout.LayoutParams(
					mParent.getLayoutParams().width, mParent.getLayoutParams().height,
					0, 0);
			fAdapter.setLayoutParams(frontParams);
			dGallery.setFrontGalleryAdapter(fAdapter);
			dGallery.fPager.setOffscreenPageLimit(0);
			// The front adapter is tagged "embedded_content1", apart from the back adapter's
			// "embedded_content".
			fAdapter.setExtendedValuesMix(mParent.spreadid, mParent.mWidgetType
					.name().toString(), "embedded_content1");
			fAdapter.setGalleryPager(dGallery.fPager,dGallery.mPager);
		}

	}

	public void setExtendGalleryAsserts() {
		try {
			if (wAdapter != null && wAdapter.getDataSet() != null) {
				int backSwipePer = 0, topSwipePer = 0;
				boolean isFrontTop = false;

				JSONArray childrenCollection = getChildrens();
				JSONArray vFrames = getVirtualFrames();
				JSONArray mode = getMode();
				// With no mode in the data set, get(0) throws and the outer catch logs it. The
				// touch listener is then never attached, but the background below still loads.
				String galleryMode = mode.get(0).toString();

				// Child 0 fills the front URL list and every later child the back list. Each child
				// is an object whose first key holds an array, and that array's first element
				// carries the "assert" images.
				for (int i = 0; i < childrenCollection.length(); i++) {
					JSONObject array = new JSONObject(childrenCollection.opt(i)
							.toString());
					String key = array.names().get(0).toString();

					JSONArray arr = new JSONArray(array.get(key).toString());
					JSONArray imagesCollection = new JSONArray(JsonPath.read(
							arr.optJSONObject(0).toString(), "assert", new Filter[0])
							.toString());
					if (i == 0) {
						wAdapter.getFrontGalleryImageUrlList().addAll(
								parseNGetAssertList(imagesCollection));
					} else {
						wAdapter.getBackGalleryImageUrlList().addAll(
								parseNGetAssertList(imagesCollection));
					}
					// Each child's virtual frame, matched by index, gives its swipe share: width
					// in vertical mode, height otherwise. A frame with x == 0 counts as the top
					// one. Example in vertical mode: front frame x=0 width 40 and back frame x=40
					// width 60 give topSwipePer 40, backSwipePer 60 and isFrontTop true.
					if (i == 0) {
						int frontSwipePer = (int) (galleryMode.equalsIgnoreCase("vertical")?
									new Hotspots.Frame(vFrames.getString(i)).width
									: new Hotspots.Frame(vFrames.getString(i)).height);
						 isFrontTop = (new Hotspots.Frame(vFrames.getString(i)).x == 0);
						 if(isFrontTop) topSwipePer = frontSwipePer;
					} else {
						// With more than two children, backSwipePer ends as the last child's
						// value.
						backSwipePer = (int) (galleryMode.equalsIgnoreCase("vertical")?
									new Hotspots.Frame(vFrames.getString(i)).width
									: new Hotspots.Frame(vFrames.getString(i)).height);
						boolean isBackTop = (new Hotspots.Frame(vFrames.getString(i)).x == 0);
						 if(isBackTop) topSwipePer = backSwipePer;
					}

				}
				dGallery.attachTouchListenerForSplitGallery(true, topSwipePer, backSwipePer, isFrontTop);
			}
		} catch (Exception e) {
			Logger.error("Error on setExtendGalleryAsserts : ", e);
		}

		// The background sits outside the asset try block, so it loads even when the asset step
		// failed.
		JSONArray backGroundArray = getBackGroundImage();
		if (backGroundArray.length() > 0) {
			try {
				String backGroundImage = null;
				backGroundImage = FileManager.getExtendedHotspotImagePath(
						mParent.catalogueId, mParent.widgetId,
						backGroundArray.get(0).toString());
				try {
					// A decode that runs out of memory is logged and leaves the image unset;
					// System.gc runs either way.
					dGallery.uncoverBack
					.setImageBitmap(BitmapFactory.decodeFile(backGroundImage));
				} catch (OutOfMemoryError e) {
					Logger.error("Out of Memory Error ", e);
				} finally {
					System.gc();
				}

			} catch (JSONException e) {
				Logger.error("Error in Setting background Image");
			}
		}

	}

	private void setSingleGalleryAsserts() {
		try {
			if (wAdapter != null && wAdapter.getDataSet() != null) {
				// Matches anywhere in the data set are appended to the existing lists, not
				// replacing them.
				JSONArray imagesCollection = new JSONArray(JsonPath.read(
						wAdapter.getDataSet().toString(), "$..assert[*]", new Filter[0])
						.toString());
				wAdapter.getImageUrlList().addAll(
						parseNGetAssertList(imagesCollection));

				JSONArray thumbCollection = new JSONArray(JsonPath.read(
						wAdapter.getDataSet().toString(), "$..thumbnail_path[*]", new Filter[0])
						.toString());
				wAdapter.getThumbImageUrlList().addAll(
						parseNGetAssertList(thumbCollection));

				JSONArray hotspotCollection = new JSONArray(JsonPath.read(
						wAdapter.getDataSet().toString(), "$..hotspots", new Filter[0])
						.toString());
				// Only the first hotspots match is kept. An empty match throws from get(0) and is
				// logged, after the image and thumbnail lists are already filled.
				wAdapter.setGalleryHotspots(hotspotCollection.get(0).toString());
			}
		} catch (Exception e) {
			Logger.error("Error on setSingleGalleryAsserts : ", e);
		}
	}

	private JSONArray getChildrens() {
		JSONArray array;
		try {

			// Only JSONException is caught here, unlike getBackGroundImage and getMode, so other
			// exceptions from JsonPath reach the caller.
			array = new JSONArray(JsonPath.read(
					wAdapter.getDataSet().toString(), "parent..children[*]", new Filter[0])
					.toString());

		} catch (JSONException e) {
			array = new JSONArray();
		}
		return array;
	}

	private JSONArray getVirtualFrames() {
		JSONArray array;
		try {

			// Frames come back in document order and are paired with children by index; each entry
			// is a string parsed by Hotspots.Frame.
			array = new JSONArray(JsonPath.read(
					wAdapter.getDataSet().toString(), "parent..virtual_frame[*]", new Filter[0])
					.toString());

		} catch (JSONException e) {
			array = new JSONArray();
		}
		return array;
	}

	private JSONArray getMode() {
		JSONArray array;
		try {

			array = new JSONArray(JsonPath.read(
					wAdapter.getDataSet().toString(), "parent..mode", new Filter[0])
					.toString());

		} catch (Exception e) {
			array = new JSONArray();
		}
		return array;
	}

	/**
	 * Each image string becomes {url, localPath}. Display types other than none and extended pass
	 * the whole string to the widget-id overload for the path. For none and extended, the file
	 * name after the last "/" is appended to the path returned for the catalogue and widget type
	 * name; "a/b/c.jpg" appends "c.jpg". An exception ends the loop and returns the pairs built so
	 * far.
	 */
	private ArrayList<String[]> parseNGetAssertList(JSONArray imagesCollection) {
		ArrayList<String[]> asserts = new ArrayList<String[]>();
		try {
			for (int i = 0; i < imagesCollection.length(); i++) {

				String localPath = "";

				if (mParent.mDisplayType != GalleryHotspots.ExGalleryDisplayTypes.none && mParent.mDisplayType != GalleryHotspots.ExGalleryDisplayTypes.extended) {
					localPath = FileManager
							.getExtendedHotspotImagePath(
									mParent.catalogueId, mParent.widgetId, imagesCollection
											.getString(i));
				} else {

					String imgName = imagesCollection.getString(i);
					localPath = FileManager.getExtendedHotspotImagePath(
							mParent.catalogueId, mParent.mWidgetType.name())
							+ imgName.substring(imgName.lastIndexOf("/") + 1);
				}

				String imgUrl = imagesCollection.get(i).toString();
				String[] urls = new String[] { imgUrl, localPath };

				Logger.log("Emb Gallery : ImageUrl " + imgUrl + " " + localPath);

				asserts.add(urls);

			}
		} catch (Exception e) {
		}
		return asserts;
	}

}
