/*
 * Hosts one catalogue hotspot as a RelativeLayout: the full constructor picks, by widget type and
 * availability checks, either an embedded child (a DGallery, SGallery, VGallery or EWebView) or a
 * centred icon button that opens GalleryWrapperActivity. setAdapter must come after construction,
 * since it wires whichever child now exists to its data and controller. Touches are routed by hand
 * to that child. setLayoutParams shrinks non-embedded hotspots to their icon, centred in the area
 * they were given.
 */
package com.ec.rpc.widget.AdapterView;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.DirectionalViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.ec.rpc.common.BaseFragmentActivity;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.configuration.ClientSettings.hotspotType;
import com.ec.rpc.configuration.GallerySettings;
import com.ec.rpc.controller.addons.IHotspotContentSetter;
import com.ec.rpc.controller.extend.GalleryHotspots.ExGalleryDisplayTypes;
import com.ec.rpc.controller.extend.GalleryHotspots.ExGalleryRestictions;
import com.ec.rpc.controller.extend.GalleryHotspots.ExGalleryTypes;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.view.ViewManager;
import com.ec.rpc.widget.BaseWidgetAdapter;
import com.ec.rpc.widget.DGallery;
import com.ec.rpc.widget.EWebView;
import com.ec.rpc.widget.SGallery;
import com.ec.rpc.widget.VGallery;
import com.selravik.catalogue.android.FreeScrollView;
import com.selravik.catalogue.android.R;
import com.selravik.catalogue.android.RPCAdapter.VideoAdapter;
import com.selravik.catalogue.android.extend.ExGalleryActivityMap;
import com.selravik.catalogue.android.extend.GalleryWrapperActivity;
import com.jayway.jsonpath.JsonPath;
import com.polites.android.RPCLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;

public class RPCWidgetLayout extends RelativeLayout implements IHotspotContentSetter{
	/**
	 * Identify the hotspot for GallerySettings lookups and the launch extras; both stay -1 when
	 * the one-argument constructor is used.
	 */
	int catalogueId =-1;
	int widgetId =-1;
	boolean hasThumbNail = false;
	boolean hasChildren = false;
	boolean isSlideShow = false;
	String numberOfImage = "";
	public String mUrl = "";
	public int mNavigateToCell = -1;
	public String mContent="";
	/**
	 * Kept as strings and passed unchanged as the "screenWidth" and "screenHeight" extras, only
	 * for popup display.
	 */
	public String popupWidth="0";
	public String popupHeight="0";
	String spreadid = "";
	
	/**
	 * The constructor path sets at most one of these four; dispatchTouchEvent and setAdapter test
	 * them in the order dGallery, sGallery, vGallery, eWebView.
	 */
	DGallery dGallery;
	VGallery vGallery;
	SGallery sGallery;
	EWebView eWebView;
	BaseWidgetAdapter wAdapter;
	FragmentManager fragmentManager;
	ExGalleryTypes mWidgetType;
	ExGalleryDisplayTypes mDisplayType;
	String mGalleryShape;
	ViewGroup mContainer;
	
	@Override
	public boolean dispatchTouchEvent(android.view.MotionEvent ev)
	{
		Logger.log("RPCWidgetLayout : dispatchTouchEvent");
		// Touches go straight to the first non-null child in this order. With none of these,
		// super handles them, so other children, such as popup buttons, still get touches.
		if(null != dGallery)
			return dGallery.dispatchTouchEvent(ev);
		else if(null != sGallery)
			return sGallery.dispatchTouchEvent(ev);
		else if(null != vGallery)
			return vGallery.dispatchTouchEvent(ev);
		else if(null != eWebView)
		{
			// For the web view only ACTION_UP is acted on, as a click that opens the extended
			// activity; every other action returns false, and the web view itself is never
			// dispatched the event.
			if(ev.getAction() == MotionEvent.ACTION_UP)
				return eWebView.performClick();
		}
		else
			return super.dispatchTouchEvent(ev);
		return false;
	}
	
	@Override
	
	public boolean onInterceptTouchEvent(MotionEvent ev) {
        Logger.log( "RPCWidgetLayout : onInterceptTouchEvent");
		// Never intercepts, so on the super.dispatchTouchEvent path the children always see the
		// events first.
		return false;
	}
	
	public RPCWidgetLayout(Context context) {
		super(context);
	}

	public RPCWidgetLayout(Context context, int catalogId, int hostpotId, ExGalleryTypes widgetType, ExGalleryDisplayTypes displayType,String shape, ViewGroup parent) {
		super(context);
		// The type, display type and shape must be stored before addGalleryViewAsChild runs,
		// because it and createWidgetView read them; the view's tag then carries the hotspot id.
		catalogueId = catalogId;
		widgetId = hostpotId;
		mWidgetType = widgetType;
		mDisplayType = displayType;
		mGalleryShape = shape;
		mContainer = parent;
		addGalleryViewAsChild();
		this.setTag(hostpotId);
	}

	public void setAdapter(BaseWidgetAdapter adaptor, FragmentManager fm) throws JSONException
	{
		// Stored before any controller is built, so they are already in place when the controller
		// is handed this layout.
		wAdapter = adaptor;
		fragmentManager = fm;
		if(dGallery != null) {
			new DGalleryController(this);
	    } 
	    else if(null != sGallery)
	    {
	    	new SGalleryController(this);		    	
	    }
	    else if(null != vGallery)
		{
	    	// The URL comes from setURL or, if that is still empty, from the first "assert" entry
	    	// of the adapter's data; player settings are looked up by catalogue id, hotspot id and
	    	// type.
	    	vGallery.setVideoUrl(getLinkURL());
	    	new VideoAdapter(GallerySettings.getGallerySettings(catalogueId,widgetId,mWidgetType),getContext()).initVideoSettings(vGallery); 
	    }
	    else if(null != eWebView)
		{
	    	eWebView.loadUrl(getLinkURL());	
			// The same handler goes on both the layout and the web view, so a click reaching
			// either opens the extended activity.
			setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startExtendedActivity(); 
					}
			});
			
			eWebView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startExtendedActivity();
					}
			});
		}
		else
		{
			// Also reached for popup and other non-embedded hotspots, which hold only an icon
			// button, and when an availability check blocked creation.
			Logger.error("Gallery Type is invalid");
		}
	}
	
	public BaseWidgetAdapter getAdapter()
	{
		return wAdapter;
	}

	/**
	 * Resolves the URL lazily: when mUrl is empty, JsonPath "$..assert[*]" collects every value
	 * under any "assert" key at any depth, and the first one, checked by the stats handler, is
	 * cached in mUrl. For data {"items":[{"assert":["a.mp4","b.mp4"]}]} this picks "a.mp4". On any
	 * exception it logs and returns mUrl unchanged.
	 */
	private String getLinkURL() {
		try {
			if (mUrl == "" && wAdapter != null && wAdapter.getDataSet() != null) {
				JSONArray imagesCollection = new JSONArray(JsonPath.read(wAdapter.getDataSet().toString(), "$..assert[*]").toString());
				mUrl = ClientSettings.getStatsHandler().validateStatsQueryParam(imagesCollection.optString(0));
			}

		} catch (Exception e) {
			Logger.error("Error in setWebUrl ", e);
		}

		return mUrl;
	}

	/**
	 * Each type passes its own gate: video types need AllowWhileStreaming, link needs a network
	 * connection, extended types need AllowExtendedType, and piyr and three_sixty need scan and
	 * camera support. When a gate fails nothing is created and the layout stays empty.
	 */
	private void addGalleryViewAsChild() {
		switch (mWidgetType) {
			case video: if(FreeScrollView.checkAndAlertExGalleryAvailability(ExGalleryRestictions.AllowWhileStreaming))  {Logger.log("RPCWidgetLayout : video");createWidgetView(mWidgetType);}
				break;
			case link: Logger.log("RPCWidgetLayout : link");if(SystemUtils.isNetworkConected()) createWidgetView(mWidgetType);
				break;
			case gallery_normal: Logger.log("RPCWidgetLayout : gallery_normal"); createWidgetView(mWidgetType);  
				break;
			case gallery_extend:if(FreeScrollView.checkAndAlertExGalleryAvailability(ExGalleryRestictions.AllowExtendedType)) {Logger.log("RPCWidgetLayout : gallery_extend "); createWidgetView(mWidgetType);}
				break;
			case gallery_extend_slidingrugs: if(FreeScrollView.checkAndAlertExGalleryAvailability(ExGalleryRestictions.AllowExtendedType)) {Logger.log("RPCWidgetLayout : gallery_extend activity"); createWidgetView(mWidgetType);}
				break;
			case gallery_extend_slotmachine:if(FreeScrollView.checkAndAlertExGalleryAvailability(ExGalleryRestictions.AllowExtendedType)) {Logger.log("RPCWidgetLayout : gallery_extend "); createWidgetView(mWidgetType);}
				break;
			case gallery_normal_shaker: Logger.log("RPCWidgetLayout : gallery_normal_shaker "); createWidgetView(mWidgetType); 
				break;
			// video_gallery, seamless_collection and three_sixty set dGallery directly instead of
			// calling createWidgetView, so no view is added here, the display type is ignored, and
			// touches and setAdapter still take the DGallery route.
			case video_gallery: if(FreeScrollView.checkAndAlertExGalleryAvailability(ExGalleryRestictions.AllowWhileStreaming))  {Logger.log("RPCWidgetLayout : video_gallery ");dGallery = new DGallery(getContext());}
				break;
			case seamless: Logger.log("RPCWidgetLayout : seamless "); createWidgetView(mWidgetType);
				break;
			case seamless_collection: if(FreeScrollView.checkAndAlertExGalleryAvailability(ExGalleryRestictions.AllowExtendedType)) {Logger.log("RPCWidgetLayout : seamless_collection ");dGallery = new DGallery(getContext());}
				break;
			case seamless_extend : if(FreeScrollView.checkAndAlertExGalleryAvailability(ExGalleryRestictions.AllowExtendedType)) {Logger.log("RPCWidgetLayout : seamless_extended "); createWidgetView(mWidgetType);}
				break;
			case piyr:  if(FreeScrollView.checkAndAlertExGalleryAvailability(ExGalleryRestictions.AllowExtendedType) && SystemUtils.hasScan && SystemUtils.hasCamera)  {Logger.log("RPCWidgetLayout : piyr "); createWidgetView(mWidgetType);} 
				break;
			case three_sixty:  if( SystemUtils.hasScan && SystemUtils.hasCamera)  {Logger.log("RPCWidgetLayout : three_sixty activity");dGallery = new DGallery(getContext());} 
				break;
			case slide_Show:  Logger.log("RPCWidgetLayout : seamless_extended "); createWidgetView(mWidgetType); 
				break;
			case mix_and_match_gallery_normal:  Logger.log("RPCWidgetLayout : mix_and_match_gallery_normal"); createWidgetView(mWidgetType); 
				break;
			default: Logger.log("Invalid Gallery type...");
				break;

		}
	}

	protected void createWidgetView(ExGalleryTypes widgetType)
	{  
		// Icon buttons wrap their content unless the reported density is negative, in which case
		// they are fixed at 55 by 55 pixels.
		int width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		int height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		if(SystemUtils.getDensity() < 0 ) {
			width = 55;
			height = 55;
		}
		
	  switch(mDisplayType)
	  {
	 	// Only embedded display attaches a real widget view; popup and every other display type
	 	// add just a centred icon button that opens the extended activity.
	 	case embedded: initWidgetView(widgetType);
	 		break;
	 	case popup:  ImageButton exBtn = new ImageButton(getContext());
	        exBtn.setBackgroundResource(getPopupIconResId());
	        // The shape check is case-insensitive; an "invisible" shape keeps the popup button in
	        // the layout but hides it.
	        if(mGalleryShape.equalsIgnoreCase("invisible"))
	        	   exBtn.setVisibility(View.INVISIBLE);
	        else
	        	exBtn.setVisibility(View.VISIBLE);
	        exBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startExtendedActivity();
					
				}
			});
			LayoutParams layoutParams = new LayoutParams(width,height);
			layoutParams.addRule(CENTER_IN_PARENT);
			exBtn.setLayoutParams(layoutParams);
			addView(exBtn);
			break;
			
		default:  ImageButton expBtn = new ImageButton(getContext());
	        expBtn.setBackgroundResource(getPopupIconResId());
	        expBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startExtendedActivity();
					
				}
			});
			LayoutParams lParams = new LayoutParams(width,height);
			lParams.addRule(CENTER_IN_PARENT);
			expBtn.setLayoutParams(lParams);
			addView(expBtn);
		}
	 
	}
	
	private int getPopupIconResId()
	{
	// The initial value is replaced in every branch: both video types get hotspot_video, piyr gets
	// hotspot_piyr, and all others get gallery_popup.
	int resId = R.drawable.hotspot_video;
		switch (mWidgetType)
		{
			case video:
			case video_gallery: resId = R.drawable.hotspot_video;
				break;
			case piyr: resId = R.drawable.hotspot_piyr;
				break;
			default: resId = R.drawable.gallery_popup;
				break;
		}
		return resId;
	}
	
	protected void startExtendedActivity() 
	   {
	    	   // Packs the hotspot identity and type into extras for GalleryWrapperActivity.
	    	   Bundle extras = new Bundle();
	    	   extras.putInt("catalogueId", catalogueId);
	    	   extras.putInt("hotspotId", widgetId);   
	    	   extras.putString("contentType", mWidgetType.name());
	    	   
		 	  if(ExGalleryDisplayTypes.popup == mDisplayType)
		 	  {
		 		 extras.putString("screenType", "popup");
		 		 extras.putString("screenWidth", popupWidth);
		 		 extras.putString("screenHeight", popupHeight);
		 	  }
		 	  // The URL is sent only for popups or links that have one (mUrl as it stands). An
		 	  // embedded hotspot without a URL opens as its content collection says.
		 	  if(ExGalleryDisplayTypes.popup == mDisplayType || mWidgetType == ExGalleryTypes.link && mUrl.length() > 0){
		 		  extras.putString("galleryType", mWidgetType.name());
		    	  extras.putString("hotspotURL", mUrl); 
		 	  }
	    	   extras.putString("spreadId",spreadid);
	    	   // piyr and video need a network; without one an alert is shown and nothing is
	    	   // launched, so the extras built so far are dropped.
	    	   if((mWidgetType == ExGalleryTypes.piyr || mWidgetType == ExGalleryTypes.video) && !SystemUtils.isNetworkConected())
	    	   {
	    		   ViewManager.alertNoNetwork(FreeScrollView.mContext);
	    		   return;
	    	   }
	    	   else if(mWidgetType == ExGalleryTypes.video)
	    	   {
	    		   // The shared static ClientSettings.hotspotView records which kind of tap
	    		   // occurred and is set before the activity starts.
	    		   ClientSettings.hotspotView = hotspotType.VIDEO_TAP;  
	    	   }
	    	   else if(mWidgetType == ExGalleryTypes.piyr)
	    	   {
	    		   ClientSettings.hotspotView = hotspotType.PIYR_HOTSPOT_TAP;  
	    	   }
	    	   else
	    	   {
	    		   ClientSettings.hotspotView = hotspotType.GALLERY_TAP;  
	    	   }
	    	   extras.putBoolean("log_stats", true);

	    	   // Built on FreeScrollView.mContext rather than this view's own context.
	    	   Intent extendedGallery = new Intent(FreeScrollView.mContext, GalleryWrapperActivity.class).putExtras(extras);
	    	   BaseFragmentActivity.startMyActivity(extendedGallery);
	   }
	
	// Invokes the matching attach method (e.g. attachDGallery) by name via reflection
	protected void initWidgetView(ExGalleryTypes widgetType) 
	  {
		  try{
			    Class[] noargs = new Class[0];
				// The attach method name is "attach" plus the name ExGalleryActivityMap gives for
				// the type, such as attachSGallery. Any reflection failure is caught and ignored,
				// leaving the layout without a child.
				Method attachWidget = getClass().getDeclaredMethod("attach"+ExGalleryActivityMap.getWidgetView(widgetType),noargs);
				attachWidget.invoke(this);
		  }
		  catch(IllegalArgumentException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
			
		}
		  
	  }
	  protected void attachDGallery()
	  {
		dGallery = new DGallery(getContext());
		// Lets the gallery mirror this layout's pressed and focused states.
		dGallery.setDuplicateParentStateEnabled(true);
		addView(dGallery);
	  }
	  
	  protected void attachSGallery()
	  {
		sGallery = new SGallery(getContext());
		addView(sGallery);

	  }
	  protected void attachVGallery()
	  {
		vGallery = new VGallery(getContext());
		addView(vGallery);
	  }
	  public void setLayoutParams(android.view.ViewGroup.LayoutParams params) {
		  Logger.log("setLayoutParams width , height :" +params.width+"  "+params.height);
		  // Only logs the video icon's minimum width; the value is not used.
		  Logger.log("setLayoutParams :" +getResources().getDrawable(R.drawable.hotspot_video).getMinimumWidth());
		  // Non-embedded hotspots shrink to an icon centred on the original area
		  if(params instanceof RPCLayout.LayoutParams &&  mDisplayType != ExGalleryDisplayTypes.embedded)
		  {
			  // Example: density 2 gives gap 48, so x 100 with width 200 becomes 100 + (200 - 48)
			  // / 2 = 176, and y moves the same way by height. Both sizes then wrap content. The
			  // caller's params object is changed in place.
			  int gap =(int) (24* SystemUtils.getDensity());
			  ((RPCLayout.LayoutParams) params).x = ((RPCLayout.LayoutParams) params).x + (params.width - gap)/2;
			  ((RPCLayout.LayoutParams) params).y = ((RPCLayout.LayoutParams) params).y + (params.height - gap)/2;
			  params.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
			  params.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		  }
	        super.setLayoutParams(params);
	        // Resizes an embedded web view to the layout's final size, since attachEWebView ran
	        // before layout and used the zero sizes it had then.
	        if(mDisplayType == ExGalleryDisplayTypes.embedded && eWebView != null){
	        	eWebView.setLayoutParams(new LayoutParams(params.width, params.height));
	        } 
	    }

	  protected void attachEWebView()
	  {
		eWebView = new  EWebView(getContext());
		Logger.log("width,height :" + getWidth() + "  " + getHeight());
	    // Called from the constructor, before any layout pass, so getWidth and getHeight are still
	    // 0 here.
	    eWebView.setLayoutParams(new LayoutParams(getWidth(),getHeight()));
	    eWebView.setVisibility(View.VISIBLE);
	    addView(eWebView);
	    
	  }


	 public void setURL(String url)
	  {
	    // A non-empty URL set before setAdapter stops getLinkURL from reading one from the data
	    // set.
	    mUrl = url;
	  }
	 
	 public void setNavigateToCell(int pageId)
	 {
		 mNavigateToCell = pageId;
	 }
	 
	 
	
	 public void setContent(String content)
	  {
	    mContent = content;
	  }
	 
	public DirectionalViewPager getWidgetPager()
	{
		// Dereferences dGallery directly, so callers may use it only when the hotspot has a
		// DGallery.
		return dGallery.mPager;
	}
	
	public void setSpreadId(String openSpreadId)
	{
		spreadid = openSpreadId;
	}

	public void setPopupWidth(String width)
	{
		popupWidth = width;
	}
	
	public void setPopupHeight(String height)
	{
		popupHeight = height;
	}
	
	public void setPagerGesture(boolean isGesture)
	{
		// Enables or disables swiping on each of the gallery's two pagers that exists; does
		// nothing without a DGallery.
		if(dGallery!=null)
		{
			if(dGallery.mPager!=null)
				dGallery.mPager.setPagingEnabled(isGesture);
			
			if(dGallery.fPager!=null)
				dGallery.fPager.setPagingEnabled(isGesture);
		}
	}
	
}
