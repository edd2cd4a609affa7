/*
 * Loads a gallery's hotspot data off the UI thread and then places one RPCWidgetLayout per hotspot
 * onto an image container. doInBackground builds a GalleryHotspots controller for the catalogue
 * and cell. onPostExecute, back on the UI thread, calls onCreateView and then stops the
 * container's hotspot loader. onCreateView positions each widget from its hotspot frame's
 * percentages via getLayoutParams, then gives it a spread id, a popup size read from the gallery
 * JSON and an adapter over the gallery items. The mExitTasksEarly flag and AsyncTask cancellation
 * are checked at each of these stages, so a page that is going away stops adding widgets.
 */
package com.selravik.catalogue.android.RPCSupport;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.ec.rpc.common.BaseFragmentActivity;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.controller.addons.HotspotUtil;
import com.ec.rpc.controller.extend.GalleryHotspots;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.widget.AdapterView.RPCWidgetLayout;
import com.ec.rpc.widget.BaseWidgetAdapter;
import com.selravik.catalogue.android.FreeScrollView;
import com.jayway.jsonpath.JsonPath;
import com.polites.android.GestureImageView;
import com.polites.android.RPCLayout;

import org.json.JSONArray;

public class EmbeddedWidgetFragment extends  AsyncTask<String, String, String> {
	FragmentManager fManager;
	ViewGroup container;
	ViewGroup[] widgets;
	/**
	 * Holds the parameters of the widget most recently placed, which the pager-gesture size check
	 * reads again.
	 */
	RPCLayout.LayoutParams widgetLayoutparams;
	Context mContext;
	int catalogueId = -1;
	int cellId = -1;
	boolean isShowSecondHalfHotspot = false;
	boolean isSingleImage = false;
	private boolean mExitTasksEarly = false;
	
	/**
	 * Stays null until doInBackground runs without the exit flag set.
	 */
	GalleryHotspots controller = null;

	public EmbeddedWidgetFragment(Context context, FragmentManager fManager,
			ViewGroup container, int catalogueId, int cellId, boolean isShowSecondHalfHotspot, boolean isSingleImage) {
		this.mContext = context;
		this.fManager = fManager;
		this.container = container;
		this.catalogueId = catalogueId;
		this.cellId = cellId;
		this.isShowSecondHalfHotspot = isShowSecondHalfHotspot;
		this.isSingleImage = isSingleImage;
	}

	/**
	 * The flag is read in doInBackground, in onPostExecute and on each loop pass of onCreateView,
	 * so setting it stops work at whichever of those stages comes next.
	 */
	public void setExitTasksEarly(boolean mExitTasksEarly){
		Logger.log("EmbeddedWidgetFragment : setExitTasksEarly - "+mExitTasksEarly);
		this.mExitTasksEarly = mExitTasksEarly;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... paramWigetArr) {
		if(!mExitTasksEarly){
			// The controller is built here so that the hotspot JSON is read off the UI thread. The
			// null result is ignored by onPostExecute.
			controller = new GalleryHotspots(catalogueId, cellId, -1, null);
		}
		return null;
	}

	@Override
	protected void onPostExecute(String paramCount) {
		if (!isCancelled() && !mExitTasksEarly) {
			onCreateView(container);
			stopLoader();
		}
	}
   
   
   public ViewGroup onCreateView(ViewGroup container) {
		View widget;
		BaseWidgetAdapter adapter;
		try{
				// Cancellation is re-checked on every iteration, so no further widgets are added
				// once it is set. An exception in one iteration is logged and the rest of that
				// hotspot is skipped, and widgets added so far remain.
				for (int i = 0; i < controller.getGalleyCount() && (!isCancelled() && !mExitTasksEarly); i++) {
					try{
						if (controller.readHotspotJsonById(controller.getGalleyHotspotId(i))) {
							// Widgets are only built for hotspots whose JSON the controller could
							// read. The display type passed in is the one HotspotUtil restricts
							// for this gallery type.
							widget = new RPCWidgetLayout(mContext,catalogueId,controller.getGalleyHotspotId(i),controller.getGalleyType(i),
								HotspotUtil.getRestrictedDisplayType(controller.getGalleyType(i), 
										controller.getDisplayType(i)),
								controller.getGalleyIconShape(i),container);
							
							if(isCancelled() || mExitTasksEarly){
								// This clears every child of the container, including widgets
								// placed on earlier passes, so a cancelled page is left without
								// partial hotspots.
								container.removeAllViews();
								return null;
							}
							// getLayoutParams casts container to GestureImageView, so any other
							// container type throws and this hotspot is skipped.
							widgetLayoutparams = getLayoutParams(container, controller.getFrame());
							widget.setLayoutParams(widgetLayoutparams);
							container.addView(widget);
							
							 // Each widget gets its own empty adapter subclass, but all of them
							 // register the same exGalleryItems data.
							 adapter = new BaseWidgetAdapter() {
								 
							 	};
								 
							 adapter.registerDataSet(controller.exGalleryItems);
							 	// A hotspot spreadid that is empty or the text "null" counts as
							 	// missing and falls through to the parent entry of the gallery
							 	// items.
							 	if(!controller.getHotspotObj(controller.getGalleyHotspotId(i)).getString("spreadid").toString().equalsIgnoreCase("null") 
										&& controller.getHotspotObj(controller.getGalleyHotspotId(i)).getString("spreadid").toString().length()!=0){
							 		((RPCWidgetLayout)widget).setSpreadId(controller.getHotspotObj(controller.getGalleyHotspotId(i)).getString("spreadid").toString());
						 			// tempSpreadId is static, so it keeps the spread id of the
						 			// last widget set up by any instance.
						 			FreeScrollView.tempSpreadId = controller.getHotspotObj(controller.getGalleyHotspotId(i)).getString("spreadid").toString();
							 	}else{
							 		// Fall back to the gallery's parent entry: g_id first, then spreadid
							 		try{
							 			((RPCWidgetLayout)widget).setSpreadId(controller.exGalleryItems.getJSONArray("parent").getJSONObject(0).getJSONObject(controller.getGalleyType(i).toString()).get("g_id").toString());
							 			FreeScrollView.tempSpreadId = controller.exGalleryItems.getJSONArray("parent").getJSONObject(0).getJSONObject(controller.getGalleyType(i).toString()).get("g_id").toString();
							 		}catch(Exception e){
							 			((RPCWidgetLayout)widget).setSpreadId(controller.exGalleryItems.getJSONArray("parent").getJSONObject(0).getJSONObject(controller.getGalleyType(i).toString()).get("spreadid").toString());
							 			// If the spreadid lookup fails as well, the exception
							 			// reaches the per-hotspot catch and the rest of this
							 			// widget's setup is skipped.
							 			FreeScrollView.tempSpreadId = controller.exGalleryItems.getJSONArray("parent").getJSONObject(0).getJSONObject(controller.getGalleyType(i).toString()).get("spreadid").toString();
							 		}
							 	}
							 	((RPCWidgetLayout)widget).setPopupWidth(getPopupWidth(controller.getGalleyType(i).toString()));
							 	((RPCWidgetLayout)widget).setPopupHeight(getPopupHeight(controller.getGalleyType(i).toString()));
							 	((RPCWidgetLayout)widget).setAdapter(adapter,fManager);
							 	
							 	// getImageWidth()/2 is integer division. For an 800x600 image,
							 	// 500x400 parameters exceed both 400 and 300, so pager swiping is
							 	// turned off, while 500x200 leaves it on.
							 	Logger.log("Gallery Size Compare :"+((RPCWidgetLayout)widget).getWidth()+"   "+((RPCWidgetLayout)widget).getHeight()+"   "+((GestureImageView)container).getImageWidth()+"    "+((GestureImageView)container).getImageHeight());
							 	// Widgets covering more than half of the image in both directions disable pager swiping
							 	if(widgetLayoutparams.width > (((GestureImageView)container).getImageWidth()/2) && widgetLayoutparams.height > (((GestureImageView)container).getImageHeight()/2)){
							 		(((RPCWidgetLayout)widget)).setPagerGesture(false);
							 	}
						}
					}catch(Exception e){
						Logger.log("EmbeddedWidgetFragment : gallery widget "+i+" skipped - "+e);
					}
				}
		}catch(Exception e){
			Logger.log("EmbeddedWidgetFragment : onCreateView failed - "+e);
		}
		return null;
	}
   
   /**
    * Takes the first spreadid found at any depth of the gallery items and returns "" if none is
    * found or parsing fails.
    */
   private String getSpreadIdFromJson(){
	   String spreadid = "";
		try {
			spreadid = new JSONArray(
					  JsonPath.read(controller.exGalleryItems.toString(), "$..spreadid").toString()).get(0).toString();
		} catch (Exception e) {
		}
	   return spreadid;
   }
   
   /**
    * Uses the "mobile" sizes unless the device is a tablet or large tablet. It reads the first
    * h_content at any depth, then that content's first popupsize, then the width for the device
    * key. Any failure along the way falls back to the default popupWidth of a new RPCWidgetLayout.
    */
   private String getPopupWidth(String widgetType){
	   String popupWidth = "";
	   try {
		   String viewStatus = "";
		   if (!SystemUtils.isTablet() && !SystemUtils.isLargeTablet()) {
				viewStatus = "mobile";
		   } else {
				viewStatus = "tablet";
		   }
		   String h_content = new JSONArray(JsonPath.read(controller.exGalleryItems.toString(), "$..h_content").toString()).get(0).toString();
		   popupWidth = new JSONArray(JsonPath.read(h_content, "$..popupsize").toString()).getJSONObject(0).getJSONObject(viewStatus).get("width").toString();
	   } catch (Exception e) {
		   RPCWidgetLayout rpcWidgetLayout = new RPCWidgetLayout(mContext);
		   popupWidth = rpcWidgetLayout.popupWidth;
	   }
	   return popupWidth;
   }
   
   /**
    * Mirrors getPopupWidth but reads "height", with the default popupHeight as the fallback.
    */
   private String getPopupHeight(String widgetType){
	   String popupHeight = "";
	   try {
		   String viewStatus = "";
		   if (!SystemUtils.isTablet() && !SystemUtils.isLargeTablet()) {
				viewStatus = "mobile";
		   } else {
				viewStatus = "tablet";
		   }
		   String h_content = new JSONArray(JsonPath.read(controller.exGalleryItems.toString(), "$..h_content").toString()).get(0).toString();
		   popupHeight = new JSONArray(JsonPath.read(h_content, "$..popupsize").toString()).getJSONObject(0).getJSONObject(viewStatus).get("height").toString();
	   } catch (Exception e) {
		   RPCWidgetLayout rpcWidgetLayout = new RPCWidgetLayout(mContext);
		   popupHeight = rpcWidgetLayout.popupHeight;
	   }
	   return popupHeight;
   }

   /**
    * Only a GestureImageView container has a hotspot loader, so other container types are left
    * alone.
    */
   private void startLoader(){
		if(container instanceof GestureImageView){
			((GestureImageView)container).startHotspotLoader();
		}
	}

	private void stopLoader(){
		if(container instanceof GestureImageView){
			((GestureImageView)container).stopHotspotLoader();
		}
	}
	/**
	 * Forces a new layout pass and posts a redraw for the container and its parent so that newly
	 * added widgets show.
	 */
	private void reValidate(ViewGroup container){
		if(container!=null){
			Logger.log("Pager : Revalidate the page with widgets - "+container.getChildCount());
			container.forceLayout();
			container.requestLayout();
			container.postInvalidate();
	((View)container.getParent()).postInvalidate();
		}
	}
	   
	/**
	 * Frame values are percentages of the image. Because getStartingScale appears in both
	 * numerator and denominator it cancels, so in landscape, or for a single image, x = frame.x *
	 * imageWidth / 100, for example 25 on an 800-pixel image gives 200.
	 */
	private RPCLayout.LayoutParams getLayoutParams(ViewGroup container,
			GalleryHotspots.Frame frame) {
		int x = 0, y = 0, width = 0, height = 0;

		GestureImageView image = ((GestureImageView) container);
		if (Configuration.ORIENTATION_LANDSCAPE == BaseFragmentActivity.getOrientation() || isSingleImage){
			
			int imageWidth = image.getImageWidth();
			int imageHeight = image.getImageHeight();
			x = Math.round(frame.x
					* (imageWidth * image.getStartingScale())
					/ (image.getStartingScale() * 100));
			y = Math.round(frame.y
					* (imageHeight * image.getStartingScale())
					/ (image.getStartingScale() * 100));
			width = Math.round(frame.width
					* (imageWidth * image.getStartingScale())
					/ (image.getStartingScale() * 100));
			height = Math.round(frame.height
					* (imageHeight * image.getStartingScale())
					/ (image.getStartingScale() * 100));
		} else if (Configuration.ORIENTATION_PORTRAIT == BaseFragmentActivity.getOrientation()) {
			// In portrait each page shows one half of the spread, so x and width are scaled by 50
			if (isShowSecondHalfHotspot) {
				// The second-half page only takes hotspots starting at 50% or beyond. It shifts x
				// in place on the passed frame object and divides by 50, so frame.x 75 on an
				// 800-pixel image becomes 25 and then 400.
				if (frame.x >= 50) {
					frame.x = frame.x - 50;

					int imageWidth = image.getImageWidth();
					int imageHeight = image.getImageHeight();
					x = Math.round(frame.x
							* (imageWidth * image.getStartingScale())
							/ (image.getStartingScale() * 50));
					y = Math.round(frame.y
							* (imageHeight * image.getStartingScale())
							/ (image.getStartingScale() * 100));
					width = Math.round(frame.width
							* (imageWidth * image.getStartingScale())
							/ (image.getStartingScale() * 50));
					height = Math.round(frame.height
							* (imageHeight * image.getStartingScale())
							/ (image.getStartingScale() * 100));
				}
			} else {
				// The first-half page takes hotspots starting before 50%, so frame.x 20 on an
				// 800-pixel image gives 320. A hotspot on the other half keeps all four values at
				// 0, which gives a zero-size widget at the origin.
				if (frame.x < 50) {

					int imageWidth = image.getImageWidth();
					int imageHeight = image.getImageHeight();
					x = Math.round(frame.x
							* (imageWidth * image.getStartingScale())
							/ (image.getStartingScale() * 50));
					y = Math.round(frame.y
							* (imageHeight * image.getStartingScale())
							/ (image.getStartingScale() * 100));
					width = Math.round(frame.width
							* (imageWidth * image.getStartingScale())
							/ (image.getStartingScale() * 50));
					height = Math.round(frame.height
							* (imageHeight * image.getStartingScale())
							/ (image.getStartingScale() * 100));
				}
			}
		}

		Logger.log("ExGallery : Layout Params - "
				+ String.format("%s, %s, %s, %s", width, height, x, y));
		return new RPCLayout.LayoutParams(width, height, x, y);
	}

	}
