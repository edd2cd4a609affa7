/*
 * Places hotspot views over a catalogue image inside a container, as an AsyncTask: doInBackground
 * only resolves the Hotspots controller on the worker thread, and onPostExecute then builds and
 * adds the views on the UI thread unless the task was cancelled. Two modes exist, chosen by
 * whether a gallery hotspot JSON string was passed. Gallery mode parses that string and keeps the
 * entries keyed by the URL path, while cell mode asks the controller for the cell's hotspot array.
 * In both, each frame is read as percentages of the image and turned into pixel margins and sizes
 * by getLayoutParams and its percentage, offset and scale helpers, which read the container's size
 * and its first child image.
 */
package com.selravik.catalogue.android.RPCSupport;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.DirectionalViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.ec.rpc.common.BaseFragmentActivity;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.controller.addons.HotspotUtil;
import com.ec.rpc.controller.addons.Hotspots;
import com.ec.rpc.controller.extend.GalleryHotspots;
import com.ec.rpc.core.data.JsonUtil;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.widget.AdapterView.RPCHotspotButton;
import com.ec.rpc.widget.AdapterView.RPCWidgetLayout;
import com.ec.rpc.widget.BaseWidgetAdapter;
import com.ec.rpc.widget.RPCImageView;
import com.selravik.catalogue.android.FreeScrollView;
import com.selravik.catalogue.android.extend.GalleryNormalActivity;
import com.polites.android.GestureImageView;
import com.polites.android.RPCLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotspotViewFragment extends AsyncTask<String, String, String> {
	
	Context mContext;
	ViewGroup container;
	/**
	 * Only the cell-mode constructor sets this, and addRPCWidgetLayout passes it on to each
	 * widget, so in gallery mode the widgets get null.
	 */
	FragmentManager fManager;
	int catalogueId = -1;
	int cellId = -1;
	/**
	 * In portrait, selects which half of a two-page frame range this view shows: true keeps
	 * hotspots with x of 50 or more, false keeps those below 50.
	 */
	boolean isShowSecondHalfHotspot = false;
	boolean isSingleImage = false;
	/**
	 * Set in doInBackground and read in onCreateView; the AsyncTask ordering makes the worker's
	 * write visible to onPostExecute on the UI thread.
	 */
	Hotspots controller = null;
	/**
	 * A non-empty value switches the task to gallery mode, both in onPostExecute and in
	 * getLayoutParams, where it forces full-width scaling with centring offsets.
	 */
	String mGallertHotspot = "";
	String mUrlPath = "";
	
	/**
	 * Cell-mode constructor; it leaves the gallery string empty, so onPostExecute will call
	 * onCreateView.
	 */
	public HotspotViewFragment(Context context, FragmentManager fm, ViewGroup container, int catalogueId,
			int cellId, boolean isShowSecondHalfHotspot, boolean isSingleImage) {
		mContext = context;
		fManager = fm;
		this.container = container;
		this.catalogueId = catalogueId;
		this.cellId = cellId;
		this.isShowSecondHalfHotspot = isShowSecondHalfHotspot;
		this.isSingleImage = isSingleImage;
	}
	
	/**
	 * Gallery-mode constructor; cellId stays -1, fManager stays null and isSingleImage stays
	 * false, and the non-empty hotspot string makes onPostExecute draw from it.
	 */
	public HotspotViewFragment(Context context, RPCLayout container, int catalougeId, String urlPath, String hotspot) {
		mContext = context;
		this.container = container;
		catalogueId = catalougeId;
		mGallertHotspot = hotspot;
		mUrlPath = urlPath;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	};
	
	@Override
	protected String doInBackground(String... params) {
		Logger.log("calling doInBackground");
		// The controller is only needed in cell mode, and a shared instance on FreeScrollView is
		// reused when one exists instead of building a new one for the catalogue.
		if (mGallertHotspot.length() == 0) {
		    controller = (FreeScrollView.hotspots == null)? new Hotspots(catalogueId): FreeScrollView.hotspots;
		}
		return null;
	}

    /**
     * Expects a JSON array of objects, each mapping a path tag to an array of hotspot definitions.
     * A missing "id" or "frame" throws JSONException, which leaves the loops at once, so later
     * hotspots are not added and reValidate is not reached.
     */
    private void drawInContextHotspot() {
    	try {
    		JSONArray arrayHotspot = new JSONArray(mGallertHotspot.toString());
    		int legnth = arrayHotspot.length();
    		for (int i = 0; i < legnth; i++) {
    			JSONObject objHotspot = arrayHotspot.getJSONObject(i);
    			// The tag depends only on mUrlPath, so it is the same on every pass; only objects
    			// holding that key contribute hotspots.
    			String tag =SystemUtils.splitPath(mUrlPath);
    			if (objHotspot.has(tag)) {
    				JSONArray hotspot = (JSONArray) objHotspot.get(tag);
    				int hotspotLen = hotspot.length();
    				if (hotspotLen > 0) {
    					for (int j = 0; j < hotspotLen; j++) {
    						JSONObject detHotspot = hotspot.getJSONObject(j);
    						
    						String shape = "";
    						if (detHotspot.has("shape")) {
    							shape = detHotspot.getString("shape");
    						}
    						 
    						// Without a "content" key the content id falls back to 1.
    						String contents = "1";
    						if (detHotspot.has("content")) {
    							contents = detHotspot.getString("content");    							
    						}
    						
    						int content = -1;
    						// Only the part before the first pipe is parsed, so "12|abc" gives 12;
    						// text that is not a number leaves content at -1, while the full
    						// string is still kept through setGalleryContent.
    						if (contents.contains("|")) {
    							String[] str = contents.split("\\|");
    							try {
    								content = Integer.parseInt(str[0]);
    							} catch (NumberFormatException numberFormatException) {
    							}
        					}
    						else{
    							try {
    								content = Integer.parseInt(contents);
    							} catch (NumberFormatException numberFormatException) {
    							}
    						}
    						
    						String displayType = "";
    						if (detHotspot.has("display_type")) {
    							displayType = detHotspot.getString("display_type");
    						} 
    						
    						String contentType = "";
    						if (detHotspot.has("content_type")) {
    							contentType = detHotspot.getString("content_type");
    						} 
    						
    						
    						RPCHotspotButton btn = new RPCHotspotButton(mContext, catalogueId, content, HotspotUtil.getHotspotType(detHotspot.has("type") ? detHotspot.getString("type") : ""),
    								HotspotUtil.getDisplayType(displayType), HotspotUtil.getHotspotShape(shape), contentType);
    						btn.setContent(String.valueOf(content));
    						btn.setInnerHotspotId(detHotspot.getString("id"));
							btn.setGalleryContent(contents);
							btn.setURL(detHotspot.has("url") ? detHotspot.getString("url") : "");
							btn.setVideoItems(detHotspot.has("item") ?  detHotspot.getJSONObject("item") : new JSONObject());
							btn.setURLExt(detHotspot.has("ext") ? (detHotspot.getJSONArray("ext").optString(0)) : "");							
							btn.setSubtitle(detHotspot.has("subtitle") ? detHotspot.getJSONArray("subtitle").optString(0) : "");
							btn.setNavigateToCell(detHotspot.has("navigate_to_cell_id") ?  
									(detHotspot.isNull("navigate_to_cell_id") ? -1 : detHotspot.getInt("navigate_to_cell_id")) : -1);
    						// For page hotspots the "content" value is a page number, converted to
    						// a cell id in the pager's catalogue; this replaces any
    						// navigate_to_cell_id set just above.
    						if (detHotspot.has("type") && detHotspot.getString("type").equalsIgnoreCase("page")) {
        						String pageNo = detHotspot.getString("content");
								btn.setNavigateToCell(JsonUtil.getCellIdByPageNo(
										FreeScrollView.pager.catalougeId,
										pageNo));
							}
    						
							// Shapes containing "icon" are not drawn at frame size and get the
							// fixed or wrap-content size that getLayoutParams picks.
							btn.setLayoutParams(getLayoutParams(container, new Hotspots.Frame(detHotspot.getString("frame")), 
									(!shape.contains("icon"))));
							
							if(container != null){
								container.addView(btn);
							}
    					}
    				}
    			}
    		}
    		reValidate(container);
    	} catch (JSONException e) {
    		Logger.error("error while draw hotspot: " + e);
    	}
    }

	/**
	 * Needs both a parent and a grandparent; the layout is forced on the container and requested
	 * on the grandparent so the new children are measured and drawn. The great-grandparent is
	 * invalidated too when it is a DirectionalViewPager.
	 */
	private void reValidate(ViewGroup container) {
		if (container != null && ((View) container.getParent())!=null && ((View) container.getParent().getParent())!=null) {
			container.forceLayout();
			container.requestLayout();
			container.postInvalidate();
			
			((View) container.getParent().getParent()).requestLayout();
			((View) container.getParent().getParent()).postInvalidate();
			if (container.getParent().getParent().getParent() instanceof DirectionalViewPager) {
				((DirectionalViewPager) container.getParent().getParent().getParent()).postInvalidate();
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		Logger.log("calling onPostExecute");
		if(!isCancelled()){
			// The mode check mirrors doInBackground: in cell mode the controller is set by now,
			// and onCreateView relies on it.
			if (mGallertHotspot.length() > 0) {
				drawInContextHotspot();
			} else {
				onCreateView(container);
			}
		}
	};

	/**
	 * Adds views into the given container, not the field, and always returns null. Each definition
	 * has its own try block, so one bad entry only skips that hotspot, and the loop stops early
	 * once the task is cancelled.
	 */
	public ViewGroup onCreateView(ViewGroup container) {
		JSONArray hotspotJSON = controller.getHotspotJson(cellId);
		if(hotspotJSON != null){
			for (int i = 0; i < hotspotJSON.length() && !isCancelled(); i++) {
				JSONObject hotspotDefinition = hotspotJSON.optJSONObject(i);
				Logger.log("HotspotViewFragment : hotspotJSON - " + hotspotJSON);
				
				if (hotspotDefinition != null) {
					try {
						String status = "", content ="";
						
						if (hotspotDefinition.has("status")) {
							status = hotspotDefinition.getString("status");
						}
						
						if (hotspotDefinition.has("content")) {
							content = hotspotDefinition.getString("content");
						}
						
						// Hotspots whose status is not "final", or that have no status, are
						// skipped.
						if (status.equalsIgnoreCase("final")) //Displays only final status hotspots
						{
							if (GalleryHotspots.ExGalleryDisplayTypes.embedded == HotspotUtil.getExGalleryDisplayType(hotspotDefinition.has("display_type") ? hotspotDefinition.getString("display_type") : ""))
							{ //RPCWidgetLayout
								addRPCWidgetLayout(container, hotspotDefinition);
							}
							else //RPCHotspotButton
							{
								// In cell mode, button content holding a pipe is skipped rather
								// than split as in gallery mode.
								if (!content.contains("|")) {
									addRPCHotspotButton(container, hotspotDefinition);
								}
							}
						}
					}
					catch (Exception e) {
						Logger.error("Error while adding Hotspot button");
					}
				}
			}
		}
		
		return null;
	}

	/**
	 * Unlike gallery mode, the button's id argument here is the hotspot's own "id" (or -1), and
	 * content is passed through as the raw string.
	 */
	private void addRPCHotspotButton(ViewGroup container,
			JSONObject hotspotDefinition) {
		Logger.log("HotspotViewFragment : addRPCHotspotButton   " + hotspotDefinition);
		
		try {
			String shape = "";
			if (hotspotDefinition.has("shape")) {
				shape = hotspotDefinition.getString("shape");
			}
			
			RPCHotspotButton btn = new RPCHotspotButton(mContext, 
					catalogueId, 
					hotspotDefinition.has("id") ? hotspotDefinition.getInt("id") : -1, 
					HotspotUtil.getHotspotType(hotspotDefinition.has("type") ? hotspotDefinition.getString("type") : ""), 
					HotspotUtil.getDisplayType(hotspotDefinition.has("display_type") ? hotspotDefinition.getString("display_type") : ""), 
					HotspotUtil.getHotspotShape(shape), 
					hotspotDefinition.has("content_type") ? hotspotDefinition.getString("content_type") : "");
			
			btn.setContent(hotspotDefinition.has("content") ? hotspotDefinition.getString("content") : "");
			btn.setURL(hotspotDefinition.has("url") ? hotspotDefinition.getString("url") : "");
			btn.setVideoItems(hotspotDefinition.has("item") ? hotspotDefinition.getJSONObject("item") : new JSONObject());
			btn.setNavigateToCell(hotspotDefinition.has("navigate_to_cell_id") ?  
					(hotspotDefinition.isNull("navigate_to_cell_id") ? -1 : hotspotDefinition.getInt("navigate_to_cell_id")) : -1);
			
			// Only the "invisible" shape keeps the real frame size; every other shape gets the
			// fixed or wrap-content size.
			btn.setLayoutParams(getLayoutParams(container, 
					new Hotspots.Frame(hotspotDefinition.getString("frame")),
					shape.equalsIgnoreCase("invisible")));
			container.addView(btn);
		}
		catch(Exception ex)
		{
			Logger.error("Error while draw hotspot - ", ex);
		}
	}

	/**
	 * Embedded hotspots become link widgets sized to the full frame; the widget is added to the
	 * container before its URL is set.
	 */
	private void addRPCWidgetLayout(ViewGroup container, JSONObject hotspotDefinition) {
		
		Logger.log("HotspotViewFragment : addRPCWidgetLayout");
		try
		{
			if(!isCancelled()){
				RPCWidgetLayout widget = new RPCWidgetLayout(mContext, 
						catalogueId, 
						hotspotDefinition.has("id") ? hotspotDefinition.getInt("id") : -1, 
						GalleryHotspots.ExGalleryTypes.link , 
						HotspotUtil.getRestrictedDisplayType(GalleryHotspots.ExGalleryTypes.link, HotspotUtil.getExGalleryDisplayType(hotspotDefinition.has("display_type") ? hotspotDefinition.getString("display_type") : "")),
						"", 
						container);
	
				widget.setLayoutParams(getLayoutParams(container, new Hotspots.Frame(hotspotDefinition.getString("frame")), true));
				container.addView(widget);
				widget.setURL(hotspotDefinition.has("url") ? hotspotDefinition.getString("url") : "");
				
				BaseWidgetAdapter widgetAdapter = new BaseWidgetAdapter(){};
				
					widget.setAdapter(null, fManager);
					
					if(isCancelled()){
					}
			}
		}
		catch (JSONException e) {
			Logger.error("Error while adding widget layout - ", e);
		}
	}	
	
	/**
	 * Frame values are percentages of the image, and the helpers return pixels per percent.
	 * Example: a container 1000 px wide gives 10 px per percent, so frame.x = 25 yields a 250 px
	 * left margin. With none of the branch conditions met, or in portrait with a frame on the
	 * other half, all four values stay 0.
	 */
	private RPCLayout.LayoutParams getLayoutParams(ViewGroup container, Hotspots.Frame frame, boolean drawActualFrameSize) {
		int margin_left = 0, margin_top = 0, width = 0, height = 0;
				
		if (BaseFragmentActivity.getOrientation() == Configuration.ORIENTATION_LANDSCAPE || isSingleImage || mGallertHotspot.length() > 0) {
			margin_left = (int) (frame.x * getWidthPercentage(container)) + getStartX();
			margin_top = (int) (frame.y * getHeightPercentage(container)) + getStartY();
			width = (int) (frame.width * getWidthPercentage(container));
			height = (int) (frame.height * getHeightPercentage(container));
		}
		else
		if (Configuration.ORIENTATION_PORTRAIT == BaseFragmentActivity.getOrientation()) { //Portrait - Half Frame Hotspots
			if (isShowSecondHalfHotspot) {
				// The second half is shifted left by 50 and scaled against half the width: with x
				// = 75 on a 500 px container, (75 - 50) * 10 gives 250 px. Only getStartX is added
				// here, not getStartY.
				if (frame.x >= 50.0) {
					frame.x = frame.x - 50.0f;
					margin_left = (int) (frame.x * getWidthPercentage(container, true)) + getStartX();
					margin_top = (int) (frame.y * getHeightPercentage(container));
					width = (int) (frame.width * getWidthPercentage(container, true));
					height = (int) (frame.height * getHeightPercentage(container));
				}
			} else {
				// The first half uses no centring offsets at all.
				if (frame.x < 50.0) {
					margin_left = (int) (frame.x * getWidthPercentage(container, true));
					margin_top = (int) (frame.y * getHeightPercentage(container));
					width = (int) (frame.width * getWidthPercentage(container, true));
					height = (int) (frame.height * getHeightPercentage(container));
				}
			}
		} 
		
		// The frame's position is kept, but the size becomes 55 px when the density helper reports
		// a negative value outside GalleryNormalActivity, and wrap-content otherwise.
		if(!drawActualFrameSize){
			width = (SystemUtils.getDensity() < 0 && !(container.getContext() instanceof GalleryNormalActivity))? 55 : ViewGroup.LayoutParams.WRAP_CONTENT;
			height = (SystemUtils.getDensity() < 0 && !(container.getContext() instanceof GalleryNormalActivity))? 55 : ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		
		Logger.log("ExGallery : Layout Params - " + String.format("%s, %s, %s, %s", width, height, margin_left, margin_top));
		return new RPCLayout.LayoutParams(width, height, margin_left, margin_top);
	}

	private float getWidthPercentage(ViewGroup c) {
    	return getWidthPercentage(c, false);
    }

	/**
	 * Returns pixels per one percent of width, or per percent of half the width when half is true.
	 * For a GestureImageView the starting scale cancels out, leaving image width over the
	 * percentage. Otherwise the container width is used, except in GalleryNormalActivity with an
	 * image first child, where the drawn image width (intrinsic width times getScale) is used.
	 */
	private float getWidthPercentage(ViewGroup c, boolean half) {
    	int widthPercentage = 100;
		
		if (half) widthPercentage = 50;

		float defaultScreen = 0;
    	if (c != null && c instanceof GestureImageView) {
    		GestureImageView T = ((GestureImageView) c);
    		defaultScreen = (T.getImageWidth() * T.getStartingScale()) / (T.getStartingScale() * widthPercentage); 
    	} else if (c != null) {
    		float imageWidth = c.getWidth();
    		
    		if(c != null && c.getChildAt(0) != null && c.getChildAt(0) instanceof RPCImageView && ((RPCImageView)c.getChildAt(0)).getDrawable() != null) {
				float intrinsicWidth = ((RPCImageView)c.getChildAt(0)).getDrawable().getIntrinsicWidth();

				if (c.getContext() instanceof GalleryNormalActivity) {
					imageWidth = intrinsicWidth * getScale();
				}
			}
    		
    		defaultScreen = imageWidth / widthPercentage;
		}
		
		return defaultScreen;
    }
	
    private float getHeightPercentage(ViewGroup c) {
    	return getHeightPercentage(c, false);
    }

	/**
	 * Same as the width version, but for height: the GestureImageView image height, or the
	 * container height, replaced by the drawn image height in GalleryNormalActivity.
	 */
	private float getHeightPercentage(ViewGroup c, boolean half) {
		int heightPercentage = 100;
		
		if (half) heightPercentage = 50;
		
    	float defaultScreen = 0;
    	if (c != null && c instanceof GestureImageView) {
    		GestureImageView T = ((GestureImageView) c);
    		defaultScreen = (T.getImageHeight() * T.getStartingScale()) / (T.getStartingScale() * heightPercentage);
    	} else if (c != null) {
    		float imageHeight = c.getHeight();
    		
    		if(c != null && c.getChildAt(0) != null && c.getChildAt(0) instanceof RPCImageView && ((RPCImageView)c.getChildAt(0)).getDrawable() != null) {
				float intrinsicHeight = ((RPCImageView)c.getChildAt(0)).getDrawable().getIntrinsicHeight();
				
				if (c.getContext() instanceof GalleryNormalActivity) {
					imageHeight = intrinsicHeight * getScale();
				}
			}    		
    		defaultScreen = imageHeight / heightPercentage;
		}
		
		return defaultScreen;
    }

    /**
     * Gives the left gap of an image centred in the container, and only in GalleryNormalActivity
     * with an RPCImageView first child that has a drawable; in every other case it is 0.
     */
    private int getStartX() {
    	float imageWidth = 0f, containerWidth = 0f;
    	
    	if(container != null){
    		if (container != null && container.getChildAt(0) != null && container.getChildAt(0) instanceof RPCImageView && ((RPCImageView)container.getChildAt(0)).getDrawable() != null) {
    			imageWidth = ((RPCImageView)container.getChildAt(0)).getDrawable().getIntrinsicWidth();
    			containerWidth = container.getWidth();
    			
				Logger.log("ExGallery : getStartX " + containerWidth + "-" + imageWidth);
				if (container.getContext() instanceof GalleryNormalActivity) {
					float imageActualWidth = imageWidth * getScale();
					containerWidth = (containerWidth - imageActualWidth)/2;
					Logger.log("ExGallery : getStartX " + containerWidth + "-" + imageWidth);
					return (int) containerWidth;
				}
    		}
    	}
    	
		return 0;
	}
    
	/**
	 * The vertical partner of getStartX. Example: a 1080x1920 container holding an 800x600 image
	 * scales it by 1.35 to 1080x810, so the top offset is (1920 - 810) / 2 = 555.
	 */
	private int getStartY() {
    	float imageHeight = 0f, containerHeight = 0f;
    	
    	if(container != null){
    		if (container != null && container.getChildAt(0) != null && container.getChildAt(0) instanceof RPCImageView && ((RPCImageView)container.getChildAt(0)).getDrawable() != null) {
    			imageHeight = ((RPCImageView)container.getChildAt(0)).getDrawable().getIntrinsicHeight();
    			containerHeight = container.getHeight();
    			
    			Logger.log("ExGallery : getStartY " + containerHeight + "-" + imageHeight);
				if (container.getContext() instanceof GalleryNormalActivity) {
					float imageActualHeight = imageHeight * getScale();
					containerHeight = (containerHeight - imageActualHeight)/2;
					Logger.log("ExGallery : getStarty " + containerHeight + "-" + imageHeight);
					return (int) containerHeight;
				}
    		}
    	}
    	
		return 0;
	}
	
	/**
	 * Fit-inside scale for the first child's drawable: the width-based scale is used when the
	 * image fits both ways with it, otherwise the height-based one. For 800x600 in 1080x1920,
	 * 1080/800 = 1.35 gives 810 px of height, which fits, so 1.35 is returned. Without such an
	 * image the result is 1.
	 */
	private float getScale(){
    	float scale = 1;
    	float horizontalScale = 1;
    	float verticalScale = 1;
    	
		float imageWidth = 0f, containerWidth = 0f, imageHeight = 0, containerHeight = 0;
		
    	if(container != null){
    		if (container != null && container.getChildAt(0) != null && container.getChildAt(0) instanceof RPCImageView && ((RPCImageView)container.getChildAt(0)).getDrawable() != null) {
    			imageWidth = ((RPCImageView)container.getChildAt(0)).getDrawable().getIntrinsicWidth();
    			containerWidth = container.getWidth();
    			
    			imageHeight = ((RPCImageView)container.getChildAt(0)).getDrawable().getIntrinsicHeight();
    			containerHeight = container.getHeight();
				
    			horizontalScale = containerWidth / imageWidth;
    			verticalScale = containerHeight / imageHeight;
    			
    			if(imageWidth * horizontalScale <= containerWidth && imageHeight * horizontalScale <= containerHeight){
    				scale = horizontalScale;
    				Logger.log("ExGallery getScale : " + scale);
    			} else{
    				scale = verticalScale;
    				Logger.log("ExGallery getScale : " + scale);
    			}
    		}
    	}
    	
		return scale;
	}
}
