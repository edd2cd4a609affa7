/*
 * Turns a tapped hotspot's URL into a screen change. The constructor lowercases the URL and runs
 * only the first branch whose substring test matches, checking in a fixed order from store number
 * through to scan. Most branches set the static ClientSettings.hotspotView tap type, and several
 * also record a statistics event. Most then start an activity from the static
 * FreeScrollView.mContext, so that context must already be set. Branches that close or replace the
 * current screen cast the passed context to Activity, and a URL matching no branch does nothing.
 */
package com.ec.rpc.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ec.rpc.components.RPCActionSettings.ActionGroup;
import com.ec.rpc.components.RPCActionSettings.ActionName;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.configuration.ClientSettings.hotspotType;
import com.ec.rpc.controller.statistics.StatsTrackType;
import com.ec.rpc.core.log.Logger;
import com.selravik.catalogue.android.FreeScrollView;
import com.selravik.catalogue.android.HelpActivity;
import com.selravik.catalogue.android.SearchActivity;
import com.selravik.catalogue.android.StoreList;
import com.selravik.catalogue.android.TOCActivity;
import com.selravik.catalogue.android.ViewAllFavouriteActivity;
import com.selravik.catalogue.android.metaiocloudplugin.MetaioCloudPluginActivity;

import org.json.JSONException;

public class HotSpotProtocol {

	/**
	 * All work happens during construction and the object keeps no state. Because every test uses
	 * contains, branch order decides overlaps: a URL with both "help" and "search" opens help, and
	 * a URL with "storenumber" never reaches the plain store locator branch.
	 */
	public HotSpotProtocol(String protocolURL, Context mcontext) throws JSONException{
		Logger.log("protocolURL" + protocolURL);
		// Lowercasing makes every later test case-insensitive, but it also lowercases query
		// values, so the country code and the search key arrive in lower case.
		protocolURL = protocolURL.toLowerCase();
		if (protocolURL.contains("storenumber")) {
			ClientSettings.hotspotView = hotspotType.STORELOCATOR_TAP;
			StatsTrackType.setTrackType(StatsTrackType.sType.STATE);			
			ClientSettings.getStatsHandler().track("storelocator");
			Uri uri = Uri.parse(protocolURL);
			// The countrycode parameter is optional; when present it is uppercased below.
			String countrycode = uri.getQueryParameter("countrycode");
			// This can be null when "storenumber" appears only outside the query, for example in
			// the path, and StoreList then receives a null extra.
			String  storenumber = uri.getQueryParameter("storenumber");
			Logger.log("the country code is " + countrycode);
			Logger.log("the storenumber is "+ storenumber);

			Intent storeIntent = new Intent(FreeScrollView.mContext,
					StoreList.class);
			Bundle bundle = new Bundle();
			// locale should be 'GB' when the URL has 'GB'
			bundle.putString("locale", countrycode == null ? null : countrycode.toUpperCase());
			bundle.putString("storenumber", storenumber);
			storeIntent.putExtras(bundle);
			FreeScrollView.mContext.startActivity(storeIntent);
		} else if (protocolURL.contains("open") && protocolURL.contains("storelocator")) {
			// Reached only when "storenumber" is absent and both "open" and "storelocator" appear;
			// StoreList opens with no locale or store extras.
			ClientSettings.hotspotView = hotspotType.STORELOCATOR_TAP;
			StatsTrackType.setTrackType(StatsTrackType.sType.STATE);			
			ClientSettings.getStatsHandler().track("storelocator");
			Intent mapHotspot = new Intent(FreeScrollView.mContext,
					StoreList.class);
			FreeScrollView.mContext.startActivity(mapHotspot);
			
		} 
		else if (protocolURL.toLowerCase().contains("toc")) {
			/*
			 * the condtion is applied if the activity is not of freeScrollView.
			 * for other catagories the activity is finished before opening the TOCActivity 
			 * */
			if(!(((Activity)mcontext) instanceof FreeScrollView)){
				((Activity) mcontext).finish();	
			}
			ClientSettings.hotspotView = hotspotType.CONTENTS_TAP;			
			// mcontext must be an Activity here, as the cast above throws otherwise. Unlike most
			// branches, this intent is built and started from mcontext rather than
			// FreeScrollView.mContext.
			Intent toc = new Intent(mcontext, TOCActivity.class);
			mcontext.startActivity(toc);

		} else if (protocolURL.contains("help")) {
			Intent help = new Intent(FreeScrollView.mContext, HelpActivity.class);
			ClientSettings.hotspotView = hotspotType.HTML_TAP;
			StatsTrackType.setTrackType(StatsTrackType.sType.STATE);			
			ClientSettings.getStatsHandler().track("help");
			FreeScrollView.mContext.startActivity(help);
		} else if (protocolURL.contains("search")) {
			/*
			 * the condtion is applied if the activity is not of freeScrollView.
			 * for other catagories the activity is finished before opening the SearchActivity 
			 * */
			if(!(((Activity)mcontext) instanceof FreeScrollView)){
				((Activity) mcontext).finish();
			}
			ClientSettings.hotspotView = hotspotType.SEARCH_TAP;
			Intent search = new Intent(FreeScrollView.mContext,
					SearchActivity.class);
			// The key is the value after the search marker's '=', e.g. "...?search_word=sofa"
			// gives "sofa"; without an '=' after the marker no key is passed.
			if(protocolURL.contains("search_word") || protocolURL.contains("?search")){
				int keyStart = protocolURL.indexOf('=', protocolURL.indexOf(
						protocolURL.contains("search_word") ? "search_word" : "?search"));
				if (keyStart >= 0) {
					int keyEnd = protocolURL.indexOf('&', keyStart);
					String searchKey = protocolURL.substring(keyStart + 1,
							keyEnd < 0 ? protocolURL.length() : keyEnd);
					search.putExtra("search_key_word", searchKey);
				}
			}
			// fromGallery is set on every search intent, whether or not a key was found.
			search.putExtra("fromGallery", true);
			FreeScrollView.mContext.startActivity(search);
		} else if (protocolURL.contains("close")) {
			/*
			 * The close hotspot functionality
			 * when the hotspot is tapped in Application other than freescroll view,the activity has to be finished 
			 * for freescroll view it is deligated to the back functiionality
			 * */
			if(((Activity)mcontext) instanceof FreeScrollView){
				((Activity)mcontext).onBackPressed();
			}else{
				((Activity) mcontext).finish();
			}		
			
		} else if(protocolURL.contains("bookmark")){
			
			// Bookmarks and favourites open the same activity and differ only in the contentView
			// ordinal. Both read the pager's captcha and shopping-list flags, so
			// FreeScrollView.getPager() must not return null here.
			Intent bookmark = new Intent(FreeScrollView.mContext,ViewAllFavouriteActivity.class)
							.putExtra("captcha", FreeScrollView.getPager().isCaptchaEnabled())
							.putExtra("shoppingEnabled", FreeScrollView.getPager().isShoppingListEnabled())
							.putExtra("parentView", ActionGroup.CATALOGUE.ordinal())
							.putExtra("contentView",ActionName.BOOKMARK.ordinal());
			FreeScrollView.mContext.startActivity(bookmark);
			ClientSettings.hotspotView = hotspotType.BOOKMARKS_TAP;
		}else if(protocolURL.contains("favorites")){
			
			Intent favourites = new Intent(FreeScrollView.mContext,ViewAllFavouriteActivity.class)
					.putExtra("captcha", FreeScrollView.getPager().isCaptchaEnabled())
					.putExtra("shoppingEnabled", FreeScrollView.getPager().isShoppingListEnabled())
					.putExtra("parentView", ActionGroup.CATALOGUE.ordinal())
					.putExtra("contentView",ActionName.FAVOURITE.ordinal());
	        FreeScrollView.mContext.startActivity(favourites);
	        ClientSettings.hotspotView = hotspotType.FAVOURITES_TAP;	
		} else if (protocolURL.contains("scan")) {
			// Scan passes the pager's catalougeId and two true flags that mark the launch as
			// coming from the dashboard and from the book.
			ClientSettings.hotspotView = hotspotType.SCAN_HOTSPOT_TAP;
			StatsTrackType.setTrackType(StatsTrackType.sType.STATE);			
			ClientSettings.getStatsHandler().track("scan");
			Intent intent=new Intent(FreeScrollView.mContext,MetaioCloudPluginActivity.class);
			intent.putExtra("catalogueId", FreeScrollView.pager.catalougeId);
			intent.putExtra("isFromDashboard",true);
			intent.putExtra("isFromBook",true);
			FreeScrollView.mContext.startActivity(intent);
		} 
	}
}
