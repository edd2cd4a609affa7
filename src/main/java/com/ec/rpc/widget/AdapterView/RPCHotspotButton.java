/*
 * An image button laid over a catalogue page for one hotspot. The full constructor stores the
 * hotspot's type, display type, shape and content type, then picks a background drawable and a
 * click listener from them. Setters called after construction fill the URL, content, gallery
 * content, inner id, cell and video data, and the listeners read those fields only at tap time, so
 * the setters must run before the user taps. Most listeners check the network first, then start an
 * activity or hand off to the static Hotspots actions. Detaching the view from its window nulls
 * most fields.
 */
package com.ec.rpc.widget.AdapterView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.ec.rpc.common.BaseFragmentActivity;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.configuration.SettingsInitializer;
import com.ec.rpc.controller.addons.HotspotUtil;
import com.ec.rpc.controller.addons.Hotspots;
import com.ec.rpc.controller.addons.IHotspotContentSetter;
import com.ec.rpc.controller.extend.GalleryHotspots;
import com.ec.rpc.controller.statistics.StatsTrackType;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.view.ViewManager;
import com.selravik.catalogue.android.FreeScrollView;
import com.selravik.catalogue.android.ProductTrayActivity;
import com.selravik.catalogue.android.R;
import com.selravik.catalogue.android.extend.ExGalleryActivityMap;
import com.selravik.catalogue.android.extend.GalleryNormalActivity;
import com.selravik.catalogue.android.extend.VideoAndLinkActivity;
import com.selravik.catalogue.android.metaiocloudplugin.MetaioCloudPluginActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class RPCHotspotButton extends ImageButton implements IHotspotContentSetter {
	
	/**
	 * Both ids stay -1 unless the full constructor supplies them.
	 */
	int catalogueId = -1;
	int hotspotId = -1;
	String mcontentType = "";
	String mUrl = "";
	String mContent = "";
	String mStatus = "";
	/**
	 * Joined with the last used spread id to build the stats key sent with a video tap.
	 */
	String mInnerHotspotId = "";
	/**
	 * Expected in the form "a|b": the second segment becomes the stats id for internal gallery
	 * taps, and the whole string is sent as the spread id for piyr taps.
	 */
	String mGalleryContent = "";
	String subTitle = "";
	Context mcontext = null;
	/**
	 * Target cell for internal navigation; it stays -1 until setNavigateToCell is called.
	 */
	int mNavigateToCell=-1;
	/**
	 * Fallback value for the "vExt" extra when the video item has no usable "ext" array.
	 */
	String extension = ""; 
	
	/**
	 * Video description read on a video tap for the keys "url", "subtitle" and "ext"; it must be
	 * set before such a tap.
	 */
	JSONObject vItem = null;
	Hotspots.HotspotType mType;
	Hotspots.HotspotDisplayTypes mDisplayType;
	Hotspots.HotspotShape mShape;
	
	public RPCHotspotButton(Context context){
		super(context);
	}

	/**
	 * The fields are assigned before setButtonImage because that method and the drawable and
	 * listener choices it makes read mDisplayType, mType, mShape and mcontentType.
	 */
	public RPCHotspotButton(Context context, int catalogueId, int hotspotId, Hotspots.HotspotType type, Hotspots.HotspotDisplayTypes displayType, Hotspots.HotspotShape shape, String contentType) {
		super(context);
		mcontext = context;
		this.catalogueId = catalogueId;
		this.hotspotId = hotspotId;
		mType = type;
		mDisplayType = displayType;
		mShape = shape;
		mcontentType = contentType;
		
		setButtonImage();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// After detach, the listeners would find null type, URL and content fields, so the button
		// is not meant to be reattached and reused.
		clearObjects();
	}
	
	// Touch events are never dispatched to this button
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Logger.log("RPCHotspotButton : dispatchTouchEvent");
		return false;
	}
	
	@Override
	public void setImageResource(int resId) {	
		// Any shape other than icon gets transparent_back whatever id is requested, so only icon
		// hotspots show artwork and the rest act as invisible tap areas.
		super.setImageResource(mShape != Hotspots.HotspotShape.icon ? R.drawable.transparent_back : resId);
	}
	
	@Override
	public void setBackgroundResource(int resid) {
		super.setBackgroundResource(mShape != Hotspots.HotspotShape.icon ? R.drawable.transparent_back : resid);
	}

	public void setURL(String url) {
		// Substitutes the device image configuration for the placeholder. For example,
		// "img/{{device_type}}/a.png" gets that configuration string in place of the braces.
		mUrl = url.replace("{{device_type}}", SettingsInitializer.getGalleryImageConfigByDeviceType());
	}
	
	public void setNavigateToCell(int cellId){
		Logger.log("RPCHotspotButton setNavigateCellId : "+cellId);
		mNavigateToCell=cellId;
	}
	
	public void setContent(String content) {
		mContent = content;
	}
	
	public void setInnerHotspotId(String id) {
		mInnerHotspotId = id;
	}
	
	public void setGalleryContent(String gallery_content) {
		mGalleryContent = gallery_content;
	}
	
	private void setButtonImage() {
		// For hotspot types with no matching case the listener is null, so the button gets no
		// click handler.
		setOnClickListener(getClickListener());
		
		// The none and popup cases and the default branch fall back to the type-based icon. Every
		// choice still passes through the overridden setBackgroundResource, so non-icon shapes
		// stay transparent.
		switch (mDisplayType) {
		case none:
			Logger.log("RPCHotspotButtonLayout : none");
			setBackgroundResource(getBackgroundResId(mType)); 
			break;
		case producttray:
			Logger.log("RPCHotspotButtonLayout : producttray");
			setBackgroundResource(R.drawable.hotspot_product);
			break;
		case list:
			Logger.log("RPCHotspotButtonLayout : list");
			setBackgroundResource(R.drawable.hotspot_list);
			break;
		case store:
			Logger.log("RPCHotspotButtonLayout : store");
			setBackgroundResource(R.drawable.hotspot_protocol);
			break;
		case extended:
			Logger.log("RPCHotspotButtonLayout : extended ");
			setBackgroundResource(R.drawable.download_active);
			break;
		case embedded:
			Logger.log("RPCHotspotButtonLayout : embedded ");
			setBackgroundResource(R.drawable.download_active);
			break;
		case popup:
			Logger.log("RPCHotspotButtonLayout : popup ");
			setBackgroundResource(getBackgroundResId(mType)); 
			break;
		default: 
			Logger.log("RPCHotspotButtonLayout : default ");
			setBackgroundResource(getBackgroundResId(mType)); 
			break;
		}

	}

	/**
	 * The initial hotspot_email value is overwritten by every branch of the switch.
	 */
	private int  getBackgroundResId(Hotspots.HotspotType type){
		int id = R.drawable.hotspot_email;
		switch (type) {
		case internal:
			// An internal hotspot shows the within-page icon only when its shape text equals
			// "icon", ignoring case.
			id = mShape.toString().equalsIgnoreCase("icon") ? R.drawable.hotspot_link_withinpage : R.drawable.transparent_back;
			break;
		case external:
			// External links whose content type is "email", in any case, use the email icon
			// instead of the link icon.
			id =  mcontentType.equalsIgnoreCase("email") ? R.drawable.hotspot_email : R.drawable.hotspot_link;
			break;
		case product:
			id =  R.drawable.hotspot_product;
			break;
		case protocol:
			// The content type string is mapped to a hotspot type first, then to a
			// protocol-specific icon.
			id =  getProtocalResId(HotspotUtil.getHotspotType(mcontentType));
			break;
		case video:
			id =  R.drawable.hotspot_video;
			break;
		case piyr:
			id =  R.drawable.hotspot_piyr;
			break;
		case email:
			id =  R.drawable.hotspot_email;
			break;
		case page:
			id =  R.drawable.hotspot_link_withinpage;
			break;
		case app_close:
			id =  R.drawable.global_publications;
			break;
		default:
			id =  R.drawable.transparent_back;
			break;
			
		}
		return id;
	}
	
	private int getProtocalResId(Hotspots.HotspotType type){
		int id = R.drawable.hotspot_email;
		switch (type) {
			case email:
				id = R.drawable.hotspot_email;
				break;
			case storelocator:
				id = R.drawable.hotspot_locator;
				break;
			case favorites:
				id = R.drawable.hotspot_favourite;
				break;
			case bookmark:
				id = R.drawable.hotspot_bookmark;
				break;
			case toc:
				id = R.drawable.actionbar_toc_active;
				break;
			case search:
				id = R.drawable.actionbar_search_active;
				break;
			case help:
				id = R.drawable.more_help_active;
				break;
			case scan:
				id = R.drawable.btn_piyr_blue;
				break;
			// Protocol kinds with no dedicated icon render transparent.
			default:
				id = R.drawable.transparent_back;
				break;
		}
		return id;
	}
	
	/**
	 * The email type reuses the external listener and the page type reuses the internal one.
	 */
	private OnClickListener getClickListener() {
		
		OnClickListener listener = null;
		switch (mType) {
		case internal:
			Logger.log("RPCHotspotButton : Setting internalLinkListener");
			listener = internalLinkListener;
			break;
		case external:
			Logger.log("RPCHotspotButton : Setting externalLinkListener");
			listener = externalLinkListener;
			break;
		case product:
			Logger.log("RPCHotspotButton : Setting productTrayListener");
			listener = productTrayListener;
			break;
		case protocol:
			Logger.log("RPCHotspotButton : Setting protocolListener");
			listener = protocolListener;
			break;
		case video:
			Logger.log("RPCHotspotButton : Setting videoLinkListener");
			listener = videoLinkListener;
			break;
		case piyr:
			Logger.log("RPCHotspotButton : Setting videoLinkListener");
			listener = piyrListener;
			break;
		case email:
			Logger.log("RPCHotspotButton : Setting videoLinkListener");
			listener = externalLinkListener;
			break;
		case page:
			Logger.log("RPCHotspotButton : Setting internalLinkListener");
			listener = internalLinkListener;
			break;
		default:
			listener = null;
			break;
		}
		return listener;
	}
	
	private OnClickListener videoLinkListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!SystemUtils.isNetworkConected()) {
				ViewManager.alertNoNetwork(mcontext);
			} else {
				try {
					Logger.log("RPCHotspotButton : videoLinkListener OnClickListener called");
					Intent intent = new Intent(mcontext, VideoAndLinkActivity.class);
					// The URL comes from vItem's "url" when present, otherwise from mUrl, with the
					// device placeholder substituted either way.
					intent.putExtra("url",(vItem.has("url") ? vItem.getString("url").toString().replace("{{device_type}}", SettingsInitializer.getGalleryImageConfigByDeviceType()):mUrl));
					intent.putExtra("subTitle",vItem.has("subtitle") ? vItem.getString("subtitle").toString().replace("{{device_type}}", SettingsInitializer.getGalleryImageConfigByDeviceType()) : "");
					intent.putExtra("videoGallery", true);
					intent.putExtra("contentType", mType.name());
					intent.putExtra("loop", mType.name());
					intent.putExtra("autoplay", mType.name());
					// Builds the stats key from the spread id and the inner id; spread 12 with
					// inner id "3" gives "12_3".
					intent.putExtra("spreadIdForStats",FreeScrollView.lastUsedSpreadId+"_"+mInnerHotspotId);
					// Any failure while reading the first element of "ext", such as a missing key
					// or an empty array, falls back to the extension set through setURLExt.
					try {
						intent.putExtra("vExt",vItem.getJSONArray("ext").get(0).toString());
					} catch (Exception e) {
						intent.putExtra("vExt",extension);
					}
					// A JSONException raised while reading vItem is caught, so that tap starts no
					// activity.
					mcontext.startActivity(intent);
				} catch (JSONException e) {
				}
			}
		}
	};
	
	private OnClickListener productTrayListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			if(!SystemUtils.isNetworkConected()) {
				// The alert uses the tapped view's context only when it is a
				// GalleryNormalActivity, and otherwise uses the scroll view's shared context.
				ViewManager.alertNoNetwork((v.getContext() instanceof GalleryNormalActivity) ? v.getContext() : FreeScrollView.mContext);
			} else {
				// Popup product hotspots start the tray without recording a product-list stat.
				if(mDisplayType != Hotspots.HotspotDisplayTypes.popup) {
					StatsTrackType.setTrackType(StatsTrackType.sType.STATE);
					ClientSettings.getStatsHandler().trackProduct("product_tray",ClientSettings.hotspotType.PRODUCT_LIST_TAP);
				}
				
				Logger.log("RPCHotspotButton : OnClickListener called");
				Intent intent = new Intent(mcontext, ProductTrayActivity.class);
				intent.putExtra("isFromVAF",false);
				intent.putExtra("hotspotId", hotspotId+"");
				// isProductList is true only for the list display type, and isfromProduct only for
				// popup.
				intent.putExtra("isProductList",mDisplayType.compareTo(Hotspots.HotspotDisplayTypes.list)==0);
				intent.putExtra("isfromProduct", mDisplayType.compareTo(Hotspots.HotspotDisplayTypes.popup) == 0);
				intent.putExtra("contentvalue", mContent); 
				mcontext.startActivity(intent);

			}
		}
	};  
	
	private OnClickListener externalLinkListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!SystemUtils.isNetworkConected()) {
				ViewManager.alertNoNetwork(mcontext);
			} else {
				Logger.log("RPCHotspotButton : externalLinkListener OnClickListener called");
				Hotspots.externalClickAction(null, mUrl, mContent, mDisplayType);
			}
		}
	};

	private OnClickListener internalLinkListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Logger.log("RPCHotspotButton : internal link triggered");
			
			// Inside a gallery activity with gallery content such as "5|7", stats are recorded for
			// "7" and navigation runs against that activity's context.
			if(v.getContext() instanceof GalleryNormalActivity && !mGalleryContent.equals("") && !mGalleryContent.equals("null") && mGalleryContent.contains("|")) {
				ClientSettings.hotspotView = ClientSettings.hotspotType.INTERNAL_GALLERY_TAP;
				ClientSettings.getStatsHandler().trackExtendedStats(mGalleryContent.split("\\|")[1], "extended", "actual", "null", "gallery_normal", "");
				Hotspots.internalClickAction(mNavigateToCell, mGalleryContent, v.getContext());
				
			} else {
				// The cast requires mcontext to be a BaseFragmentActivity. If that activity was
				// opened with a screenType parameter, it is finished before navigating.
				if(((BaseFragmentActivity)mcontext).paramScreen != null && ((BaseFragmentActivity)mcontext).paramScreen.getString("screenType") != null) {
					((Activity)mcontext).finish();
				}
				
				// The same gallery-content test as above, applied outside a gallery activity,
				// records the display type instead of "extended".
				if(!mGalleryContent.equals("") && !mGalleryContent.equals("null") && mGalleryContent.contains("|")) {
					ClientSettings.hotspotView = ClientSettings.hotspotType.INTERNAL_GALLERY_TAP;
					ClientSettings.getStatsHandler().trackExtendedStats(mGalleryContent.split("\\|")[1], mDisplayType.toString(), "actual", "null", "gallery_normal", "");
					Logger.log("RPCHotspotButton NavigateTo Gallery PAge "+mGalleryContent.split("\\|")[1]);
					Hotspots.internalClickAction(mNavigateToCell, mGalleryContent);
					
				} else {
					ClientSettings.pageViewBy = ClientSettings.pageViewType.VIEW_BY_INTERNAL_PUBLICATION_PAGE_TAP;
					// Records the page being left, so page 4 is stored as "[?]>4".
					StatsTrackType.setPreviousPageView("[?]>"+FreeScrollView.pager.currentCell.pageNo);
					Logger.log("RPCHotspotButton NavigateToCell "+mNavigateToCell);
					Hotspots.internalClickAction(mNavigateToCell);
				}
			}
		}
	};
	
	private OnClickListener protocolListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The network is required only for URLs containing "store"; other protocol actions
			// proceed offline.
			if(!SystemUtils.isNetworkConected() && mUrl.contains("store")) {
				ViewManager.alertNoNetwork(mcontext);
			} else {
				Logger.log("RPCHotspotButton : Default protocolListener called");
				Hotspots.protocolClickAction(mUrl, mcontext);
			}
		}
	}; 
	
	private OnClickListener piyrListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(!SystemUtils.isNetworkConected()) {
				ViewManager.alertNoNetwork(mcontext);
			} else {
				// Only types whose name contains "piyr" launch the scanner. The catalogue id is
				// taken from the shared pager rather than this button's catalogueId.
				if(mType.name().contains("piyr")) {
					ClientSettings.hotspotView = ClientSettings.hotspotType.PIYR_HOTSPOT_TAP;
					Logger.log("RPCHotspotButton : protocalListener OnClickListener called"+ hotspotId+"-"+mGalleryContent);
					Intent intent = new Intent(FreeScrollView.mContext, MetaioCloudPluginActivity.class);
					Bundle extra = new Bundle();
					extra.putInt("catalogueId", FreeScrollView.pager.catalougeId);
					extra.putInt("hotspotId", hotspotId);
					extra.putString("spreadId", mGalleryContent);
					intent.putExtras(extra);
					FreeScrollView.mContext.startActivity(intent);
				}
			}
		}
	};

	// Invokes the "attach<WidgetView>" method of this class by reflection
	protected void initWidgetView(GalleryHotspots.ExGalleryTypes type) {
		try {
			// Looks up a no-argument method named "attach" plus the mapped widget view name among
			// the methods declared on the runtime class. Each reflection failure is caught, so a
			// missing method makes this call do nothing.
			Class cArg[] = new Class[0];
		    Method m  = this.getClass().getDeclaredMethod("attach"+ExGalleryActivityMap.getWidgetView(type),cArg);
		    m.invoke(this);
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (InvocationTargetException e) {
		} catch (NoSuchMethodException e) {}
	}
	
	/**
	 * Only string and enum fields are cleared; the ids, vItem, extension, subTitle and the context
	 * reference are kept.
	 */
	private void clearObjects() {
		mType = null;
		mDisplayType = null;
		mShape = null;
		mcontentType = null;
		mUrl = null;
		mContent = null;
		mInnerHotspotId = null;
		mGalleryContent = null;
	}

	public void setURLExt(String string) {
		extension = string;
		
	}

	public void setSubtitle(String string) {
		subTitle = string;
		
	}
	
	/**
	 * Supplies the url, subtitle and ext values read by the video listener; a video tap without it
	 * set cannot start the player.
	 */
	public void setVideoItems(JSONObject v) {
		vItem = v;
		
	}
}
