/*
 * Turns the app's tracking requests into Adobe Mobile Analytics calls. track builds a context-data
 * map from the request's view name, its extra parameters, the open catalogue pager and flags in
 * ClientSettings. It then hands the map to the HashMap overload of invoke_stats, which chooses
 * between trackState and trackAction and picks the name to send. The two methods share the
 * pageName field: track sets it, and invoke_stats reads it and then clears it, so for each event
 * they must run in that order. track resets hotspotView on every call, and resets bannerView and
 * the back-navigation pageViewBy value once they have been written into the map.
 */
package com.ec.rpc.controller.statistics;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.ec.rpc.common.BaseApp;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.configuration.ClientSettings.bannerType;
import com.ec.rpc.configuration.ClientSettings.hotspotType;
import com.ec.rpc.configuration.ClientSettings.pageViewType;
import com.ec.rpc.configuration.SettingsInitializer;
import com.ec.rpc.core.log.Logger;
import com.selravik.catalogue.android.FreeScrollView;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsHandlerOmnitureV2 extends StatisticsBaseHandler {

	public String CHANNEL = "CHANNEL";

	/**
	 * The Hashtable overload required by StatisticsBaseHandler does nothing here. track calls the
	 * HashMap overload below, which the compiler chooses because cData is declared as a HashMap.
	 */
	@Override
	public void invoke_stats(Hashtable<String,Object> params) {

	}

	/**
	 * State shared between track and invoke_stats. track stores the lowercased view name here,
	 * invoke_stats uses it to choose the state or action name and then clears it. A second track
	 * call made before invoke_stats finishes would overwrite it.
	 */
	String pageName = "";

	/**
	 * Sends one analytics hit built from the context-data map. A key containing "_event" marks the
	 * hit as an action. A "page_name" key marks it as a state. Otherwise the name comes from the
	 * pageName field.
	 */
	public void invoke_stats(HashMap<String, Object> params) {

	Logger.log("Tracking ominiture "+params.get("page_name")+"   "+params.size());

		
		Set<Map.Entry<String, Object>> e1 = params.entrySet();

		
		// Stops at the first key containing "_event", including keys with a trailing space such as
		// "hotspot_event ". With several such keys, for example "function_event" and
		// "hotspot_event", which one is found depends on HashMap iteration order.
		Iterator kIterator = e1.iterator();
		
		
		String eventName = "";
		while(kIterator.hasNext()) 
		{

			Map.Entry mapEntry = (Map.Entry)kIterator.next();
			String key=(String) mapEntry.getKey();
			if (key.contains("_event")) 
			{
				eventName = key;
				break;
			}
			else
			{
				eventName="";
			}
		}

		String tmpe;
		
	// Event key present. States still win when track added "page_name" in STATE mode. Otherwise
	// fixed action names are used for some views, and the event key's value is used for the rest.
	if (eventName.length() > 0) 
	{

			if (params.containsKey("page_name")) 
			{
				// In STATE mode track put this same pageName into "page_name", so the field and
				// the map value agree when the call comes from track.
				Analytics.trackState(pageName, params);
				
				tmpe=pageName;
			}
			else if (pageName.contains("external_links")) 
			{
				Analytics.trackAction("externallink", params);
				tmpe = "externallink";
			}
			else if (pageName.contains("email_tap")) 
			{
				Analytics.trackAction("email", params);
				tmpe = "email";
			} 
			else if (pageName.contains("catalogue_download>")||pageName.contains("my_publication>remove")) 
			{
				Analytics.trackAction("catalogue_download", params);
				tmpe = "catalogue_download";
			}
			else if (pageName.contains("like")) 
			{
				Analytics.trackAction("like", params);
				tmpe = "like";
			}
			
			else
			{
				// The action name is the event key's value. For example, {"favourites_event":
				// "favourites"} sends the action "favourites". A null value throws here, and the
				// exception reaches the catch in track.
				Analytics.trackAction(params.get(eventName).toString(), params);
				tmpe=params.get(eventName).toString();
			}
			
		} 

		else 
		{

			// No event key. A state hit uses the "page_name" value, and an action hit uses
			// pageName, with two view names renamed to the action names that are sent.
			if (params.containsKey("page_name")) 
			{
				
				Analytics.trackState(params.get("page_name").toString(), params);
				tmpe=params.get("page_name").toString();
				Logger.log("Tracking Stats3 "+tmpe);
			} 
			else 
			{

				if (pageName.equalsIgnoreCase("export>continue_shopping")) 
				{
					Analytics.trackAction("continue_shopping", params);
					tmpe="continue_shopping";
				}

				else if (pageName.equalsIgnoreCase("rate_this_now")) 
				{
					Analytics.trackAction("leave_feedback_now", params);
					tmpe="leave_feedback_now";
				} 
				else 
				{
					
					Analytics.trackAction(pageName, params);
					
					tmpe=pageName;
				}

			}
		}

			 // Builds a log entry only; nothing here is sent to Analytics. When there was no event
			 // key, the label is reset to pageName, even if a renamed action was sent. A
			 // JSONException is ignored.
			 try {
				 
				 	if(0==eventName.length())
				 	{
				 		tmpe = pageName;
				 	}
				 	
					JSONObject jsonObj = new JSONObject();
					jsonObj.put(tmpe,params);
					
					Logger.log("Tracking Stats for general : "+jsonObj);
			 } catch (JSONException e) {
				}
			 
		 // Cleared so the next hit starts without a name; track assigns a new one before each
		 // call.
		 pageName = "";
	}
	
	/**
	 * Reduces a locale code to one segment after lowercasing it. An empty argument falls back to
	 * the current app language. A code split into three parts returns the middle part, for example
	 * "aa-bb-cc" gives "bb". Two parts joined by an underscore return the second part, so "xx_YY"
	 * gives "yy". Two parts joined by a hyphen return the first part, so "xx-yy" gives "xx".
	 * Anything else returns the first part. A null argument throws.
	 */
	public String splitISOLanguageCode(String language){
		String str = "";
		
		if(language.length()==0){
			str = SettingsInitializer.currentLanguageCode.toLowerCase();
		}else{
			str = language.toLowerCase();
		}
		
		/**
		 * Splitting based on hyphen or underscore.
		 */
		String _pattern = "\\_|\\-";
		String[] _arr = str.split(_pattern);
		
		/**
		 * Picking the language part of the code.
		 */
		if(_arr.length == 3){
			str = _arr[1];
		}else if(_arr.length == 2  && str.split("_").length > 1){
			str = _arr[1];
		}else{
			str = _arr[0];
		}
		
		return str;
	}
	/**
	 * Generic method for track the view & action.
	 */
	@Override
	public void track(StatisticsTrackingParams params) {
		// Context data sent with this hit. Every key added below is passed unchanged to
		// invoke_stats, where any key containing "_event" turns the hit into an action.
		HashMap<String, Object> cData = new HashMap<String, Object>();
		
		try {
			// A null view_name throws here. The outer catch then logs it and drops the hit without
			// calling invoke_stats.
			pageName=params.view_name.toLowerCase();
			if(StatsTrackType.getTrackType()==StatsTrackType.sType.STATE)
			{
				try {
					// Maps a page view of the open catalogue to the publication's name. With
					// catalogueName "cat" on page 4 and page_name "spring", the view "cat>4"
					// becomes "spring>4". With no pager, the resulting exception is caught and the
					// view name is kept.
					pageName=pageName.toLowerCase().equalsIgnoreCase(FreeScrollView.pager.catalogueName+">"+FreeScrollView.pager.currentCell.pageNo)?params.page_name+">"+FreeScrollView.pager.currentCell.pageNo:pageName;
					
					cData.put("page_name", pageName);
					
				} catch (Exception e) {
					cData.put("page_name", pageName);
				}

				// add section
				cData.put("section", FreeScrollView.pager==null||pageName.equalsIgnoreCase("dashboard")?"dashboard":"publication");

			}
			else if(StatsTrackType.getTrackType()==StatsTrackType.sType.ACTION)
			{
			}

			cData.put("platform", "android");
			cData.put("version", params.application);
			cData.put("connection_status", params.connectionStatus);
			
			cData.put("device_orientation", BaseApp.getScreenOrientation());

			String sec;

			// Counts as "dashboard" when no catalogue is open. Otherwise it is the publication
			// name, which then decides where language and country come from.
			sec = (FreeScrollView.pager==null||pageName.equalsIgnoreCase("dashboard"))?"dashboard":params.page_name;
			
			// On the dashboard, language and country come from the current app settings. Otherwise
			// they come from the request, and an empty request country falls back to the current
			// market code.
			if(params.view_name.toLowerCase().contains("piyr")||params.view_name.toLowerCase().contains("scan")||sec.equalsIgnoreCase("dashboard"))
			{
					if(sec.equalsIgnoreCase("dashboard"))
					{
						cData .put("language", splitISOLanguageCode((SettingsInitializer.currentLanguageCode.toLowerCase())));
						cData .put("country", SettingsInitializer.currentMarketCode.toLowerCase());
						cData.put("publication_page", "dashboard");
						cData.put("publication", "dashboard");
	
					}
					else
					{
						cData .put("country", params.country.toLowerCase().length()==0?SettingsInitializer.currentMarketCode.toLowerCase():params.country.toLowerCase());
						cData .put("language", splitISOLanguageCode(params.language.toLowerCase()));
						cData.put("publication_page", FreeScrollView.pager==null?"dashboard":FreeScrollView.pager.currentCell.pageNo);
						cData.put("publication", FreeScrollView.pager==null?"dashboard":params.page_name);
					}
				
	
			}
			else
			{
				cData.put("publication_page", FreeScrollView.pager==null?"dashboard":FreeScrollView.pager.currentCell.pageNo);
				cData.put("publication", FreeScrollView.pager==null?"dashboard":params.page_name);
				cData.put("country", params.country.toLowerCase().length()==0?SettingsInitializer.currentMarketCode.toLowerCase():params.country.toLowerCase());
				cData .put("language", splitISOLanguageCode(params.language.toLowerCase()));
			}

			Logger.log("Tracking Stats " + params.page_name+"-"+(SettingsInitializer.currentLanguageCode.toLowerCase())+"-"+params.language.toLowerCase());
			// Only the first matching branch of this chain runs, so its order matters. For
			// example, "export>continue_shopping" must come before the broader "export" test, and
			// the piyr and scan tests come before the page-navigation test.
			if (params.view_name.equals("search>performs")) 
			{

				if (params.extraParams.eVars != null) {
					Set<Map.Entry<Integer, String>> eventMap = params.extraParams.eVars
							.entrySet();

					// Each entry overwrites the same key, so only the last value iterated is kept.
					for (Iterator i = eventMap.iterator(); i.hasNext();) {
						Map.Entry mapEntry = (Map.Entry) i.next();
						String value = (String) mapEntry.getValue();
						cData.put("internal_search_terms", value);
					}
				}

				if (params.extraParams.properties != null) {
					Set<Map.Entry<Integer, String>> eventMap = params.extraParams.properties
							.entrySet();

					for (Iterator i = eventMap.iterator(); i.hasNext();) {
						Map.Entry mapEntry = (Map.Entry) i.next();
						String value = (String) mapEntry.getValue();
						cData.put("internal_search_results", value);
					}
				}

			}

			// favourites
			else if (params.view_name.equals("favourites")) {
				// A missing entry 101 throws. The outer catch then drops the whole hit.
				if (params.extraParams != null
						&& params.extraParams.eVars!=null&&params.extraParams.eVars.get(101)
								.toString().equalsIgnoreCase("add")) {
					cData.put("favourites_event", "favourites");
					// Product ids are lowercased, and then every "s" is removed. For example,
					// "S12s" becomes "12". The same transform is used for every "&&products" value
					// in this method.
					cData.put("&&products", params.extraParams.products
							.toLowerCase().replace("s", ""));
				}
			} 
			
			
			//bookmarks.
			else if (params.view_name.equals("bookmarks")) 
			{
				if (params.extraParams != null&&params.extraParams.eVars!=null) {
					cData.put("bookmark_event", params.view_name);
					Set<Map.Entry<Integer, String>> _eventMap = params.extraParams.eVars
							.entrySet();

					// As with search terms, each entry overwrites "bookmarked_page", so it ends up
					// as page_name, ">" and the last value iterated.
					for (Iterator _i = _eventMap.iterator(); _i.hasNext();) {
						Map.Entry<Integer, String> _mapEntry = (java.util.Map.Entry<Integer, String>) _i
								.next();
						String value = _mapEntry.getValue();
						cData.put("bookmarked_page", params.page_name + ">"
								+ value);
					}

				}
			} 
			
			//favourites email
			else if (params.view_name.equals("favourites>email")) 
			{
				// These email branches read eVars without null checks, so missing extra parameters
				// throw and the hit is dropped by the outer catch.
				if (params.extraParams.eVars.get(99).toString()
						.equalsIgnoreCase("perform")) {
					cData.put("extended_content_shared", "favourites");
					cData.put("extended_content_type", "product");
					cData.put("source_share", "email");
					cData.put("&&products", params.extraParams.eVars.get(100)
							.toString().toLowerCase().replace("s", ""));
				}
			} 
			//bookmarks email
			else if (params.view_name.equals("bookmarks>email")) {
				if (params.extraParams.eVars.get(99).toString()
						.equalsIgnoreCase("perform")) {
					cData.put("extended_content_shared", "bookmarks");
					cData.put("extended_content_type", "page");
					cData.put("source_share", "email");
				}
			} 
			
			//catalogue_download
			else if (params.view_name.equals("catalogue_download>initiated")) {
				cData.put("publication_download_event", "download_start");
				cData.put("publication_name", params.page_name);
			} 
			//catalogue_download complete
			else if (params.view_name.equals("catalogue_download>completed")) {
				cData.put("publication_download_event", "download_finished");
				cData.put("publication_name", params.page_name);
			}
			
			//publication remove
			else if (params.view_name.equals("my_publication>remove")) {
				// Publication add and remove events take the publication name from extras, not
				// from page_name.
				cData.put("publication_download_event", "removed");
				cData.put("publication_name", params.extras);
			}
			
			//publication added
			else if (params.view_name.equals("my_publication>added")) {
				cData.put("publication_download_event", "added");
				cData.put("publication_name", params.extras);
			}
			
			
			//for piyr
			else if (params.view_name.contains("piyr")) {

				// Views other than start, product and extra report where the flow was opened from.
				// The banner flag is set back to NONE so that context is attributed only once.
				if (params.view_name.contains("start")) {

					cData.put("piyr_type", params.extraParams.eVars.get(100)
							.toString());
					cData.put("piyr_name", params.extraParams.eVars.get(101)
							.toString());
					cData.put("piyr_event", params.extraParams.eVars.get(102)
							.toString());

				} else if (params.view_name.contains("product")) {

					cData.put("piyr_model_event", params.extraParams.eVars
							.get(100).toString());
					cData.put("&&products", params.extraParams.eVars.get(101)
							.toString().toLowerCase().replace("s", ""));

				} else if (params.view_name.contains("extra")) {

					cData.put("piyr_model_event", params.extraParams.eVars
							.get(100).toString());
					cData.put("&&products", params.extraParams.eVars.get(101)
							.toString().toLowerCase().replace("s", ""));

				} 
				else if(ClientSettings.bannerView==bannerType.BANNER)
				{
					cData.put("previous_context ", "banner");
					ClientSettings.bannerView = bannerType.NONE;
				}
				else if(ClientSettings.bannerView==bannerType.BURGER)
				{
					cData.put("previous_context ", "burger_menu");
					ClientSettings.bannerView = bannerType.NONE;
				}
				else if(ClientSettings.bannerView==bannerType.DASHBOARD)
				{
					cData.put("previous_context ", "dashboard");
					ClientSettings.bannerView = bannerType.NONE;
				}

			}
			
			//scan 
			 else if (params.view_name.contains("scan")) {

					// Scan views use eVars 100 to 102, like the 360 branch below. A completed scan
					// also records where it happened: in the app when no catalogue is open,
					// otherwise in the publication.
					if (params.view_name.contains("start")) {

						cData.put("scan_event", params.extraParams.eVars
								.get(100).toString());
					} else if (params.view_name.contains("perform")) {
						cData.put("scan_event", params.extraParams.eVars
								.get(100).toString());
						cData.put("extended_content_name",
								params.extraParams.eVars.get(101).toString()
										.toLowerCase());

					}
					else
					if (params.view_name.contains("complete")) {

						cData.put("scan_event", params.extraParams.eVars
								.get(100).toString());
						cData.put("extended_content_name",
								params.extraParams.eVars.get(101).toString()
										.toLowerCase());
						cData.put("extended_content_type", params.extraParams.eVars.get(102).toString());

						cData.put("extended_content_event", "extended_content");
						cData.put("extended_content_action", "scan");
						cData.put("extended_content_placement", FreeScrollView.pager==null?"scan_in_app":"digital_publication");

					}
					else if(ClientSettings.bannerView==bannerType.BANNER)
					{
						cData.put("previous_context ", "banner");
						ClientSettings.bannerView = bannerType.NONE;
					}
					else if(ClientSettings.bannerView==bannerType.BURGER)
					{
						cData.put("previous_context ", "burger_menu");
						ClientSettings.bannerView = bannerType.NONE;
					}
					else if(ClientSettings.bannerView==bannerType.DASHBOARD)
					{
						cData.put("previous_context ", "dashboard");

						ClientSettings.bannerView = bannerType.NONE;
					}

				}
			 
			 //360 view stats track
			 
			 else if(params.view_name.contains("content>shown"))
			 {
				 
				 	cData.put("scan_event", params.extraParams.eVars
							.get(100).toString());				 	
				 	
				 	cData.put("extended_content_name",params.extraParams.eVars
								.get(101).toString().toString());				 	

				 	cData.put("extended_content_type", params.extraParams.eVars.get(102).toString());

					cData.put("extended_content_event", "extended_content");
					cData.put("extended_content_action", "360");
					cData.put("extended_content_placement", FreeScrollView.pager==null?"scan_in_app":"digital_publication");

				 
			 }
			
			//Page navigation events 
			else if (FreeScrollView.pager!=null&&params.view_name.contains((FreeScrollView.pager.catalogueName+">"+FreeScrollView.pager.currentCell.pageNo))) {
				
				if(ClientSettings.pageViewBy == pageViewType.VIEW_BY_SCROLL)
				{	
					cData.put("function_event", "swipe");
					
					cData.put("previous_context ", StatsTrackType.getPreviousPageView().replace("[?]", params.page_name));
				

				}else if(ClientSettings.pageViewBy == pageViewType.VIEW_BY_LOGO)
				{
					cData.put("previous_context ", "logo");
				}
				else if(ClientSettings.pageViewBy == pageViewType.VIEW_BY_SCRUB)
				{
					cData.put("function_event", "scrub");
					cData.put("previous_context ", StatsTrackType.getPreviousPageView().replace("[?]", params.page_name));
				
				}
				else if(ClientSettings.pageViewBy == pageViewType.VIEW_BY_TOC)
				{
					cData.put("previous_context ", "contents");
				}
				else if(ClientSettings.pageViewBy == pageViewType.VIEW_BY_SEARCH)
				{
					cData.put("previous_context ", "search");
				}
				else if(ClientSettings.pageViewBy == pageViewType.VIEW_BY_INTERNAL_PUBLICATION_PAGE_TAP)
				{
					cData.put("previous_context ", StatsTrackType.getPreviousPageView().replace("[?]", params.page_name));
					cData.put("hotspot_event ", "internal_publication_page_tap");
					cData.put("hotspot_page ", StatsTrackType.getPreviousPageView().replace("[?]", params.page_name));
				}
				else if(ClientSettings.pageViewBy == pageViewType.VIEW_BY_BOOKMARK)
				{
					cData.put("previous_context ", "direct>from_bookmarks");
				}
				else if(ClientSettings.pageViewBy == pageViewType.VIEW_BY_OTHER_BOOKMARK)
				{
					cData.put("previous_context ", "direct>from_other_bookmarks");
				}
				else if(ClientSettings.pageViewBy == pageViewType.VIEW_BY_BACK)
				{
					cData.put("function_event ", "back");
					cData.put("previous_context ", StatsTrackType.getPreviousPageView().replace("[?]", params.page_name));
					// Back is the only navigation method reset here. The other pageViewBy values
					// stay set for later hits.
					ClientSettings.pageViewBy=pageViewType.NONE;
				}
				// These three tests are separate ifs, but each one resets bannerView to NONE, so
				// at most one of them writes. They use the key without a trailing space, which
				// differs from the "previous_context " key written above.
				if(ClientSettings.bannerView==bannerType.BANNER)
				{
					cData.put("previous_context", "banner");
					ClientSettings.bannerView = bannerType.NONE;
				}
				if(ClientSettings.bannerView==bannerType.DASHBOARD)
				{
					cData.put("previous_context", "dashboard");
					ClientSettings.bannerView = bannerType.NONE;
				}
				if(ClientSettings.bannerView==bannerType.GLOBAL)
				{
					cData.put("previous_context", "global_publications");
					ClientSettings.bannerView = bannerType.NONE;
				}
				
			}

			else if(params.view_name.equals("view_product"))
			{
				
				// eVar 53 gives how the product was opened, and eVar 54 holds the product id.
				// Either one missing throws, and the hit is dropped.
				String exParam= params.extraParams.eVars.get(53).toString();
				if(exParam.equalsIgnoreCase("favourites"))
				{
					
					cData.put("previous_context ", exParam.replace("[?]", params.page_name));
				}
				else if(exParam.equalsIgnoreCase("swipe")|exParam.equalsIgnoreCase("click"))
				{
					cData.put("function_event", exParam);
				}
				else if(exParam.equalsIgnoreCase("product_hotspot"))
				{
					
					cData.put("previous_context ", StatsTrackType.getPreviousPageView().replace("[?]", params.page_name));
					cData.put("hotspot_event ", "product_hotspot_tap");
					cData.put("hotspot_page ", StatsTrackType.getPreviousPageView().replace("[?]", params.page_name));
					// The stored page view is used once for a product hotspot and then cleared.
					StatsTrackType.setPreviousPageView("");
				}
				else if(exParam.equalsIgnoreCase("thumbclick"))
				{
					cData.put("previous_context ", "product_tray");
				}
				cData.put("product_view_event ","product_view");
				cData.put("&&products", params.extraParams.eVars.get(54).toString().toLowerCase().replace("s", ""));


			}

			else if (params.view_name.contains("more_info")) {
				cData.put("exit_links", params.extras);
			} 
			
			else if (params.view_name.contains("export>continue_shopping")) {
				cData.put("exit_links", params.extraParams.eVars.get(100)
						.toString());
			}
			
			else if (params.view_name.contains("export")) {
				if (params.view_name.contains("user_signup")) {
					cData.put("shopping_list", "new_user");
				}
				
				
				if (params.view_name.contains("create_bag")) {

					cData.put("&&products", params.extraParams.eVars.get(5).toString().toLowerCase().replace("s", ""));

					cData.put("shopping_list", params.extraParams.eVars.get(6).toString());
				}

			}

			else if (params.view_name.contains("extended_content")) {

				// Share views add nothing here. Sharing is handled after the chain, based on
				// extrasName.
				if (params.view_name.contains("share"))
				{

				} else {

					if (params.view_name.contains("embedded"))
					{

					}
					
					cData.put("extended_content_event", "extended_content");
					cData.put("extended_content_type",
							params.extraParams.extraValues.get("type"));
					cData.put("extended_content_action",
							params.extraParams.extrasName);
					cData.put("extended_content_placement",
					params.extraParams.extraValues.get("placement"));
					cData.put("extended_content_name",
							 params.extraParams.extraValues.get("spreadID").toLowerCase());
					
					// A missing "function_event", "type" or "spreadID" entry in extraValues
					// throws, and the hit is dropped by the outer catch.
					if (params.extraParams.extraValues.get("function_event").toString().length()>0)
						{
						cData.put("function_event", params.extraParams.extraValues.get("function_event"));
						}

					if(ClientSettings.hotspotView == hotspotType.GALLERY_TAP)
					{
						cData.put("hotspot_event", "gallery_tap");
					}
					else if(ClientSettings.hotspotView == hotspotType.INTERNAL_GALLERY_TAP)
					{
						cData.put("hotspot_event", "internal_gallery_tap");
						cData.put("previous_context ", StatsTrackType.getPreviousPageView().replace("[?]", params.page_name));
						
					}
					else if(ClientSettings.hotspotView == hotspotType.VIDEO_TAP||params.extraParams.extraValues.get("type").contains("video_extended"))
					{
						if(!params.extraParams.extrasName.toString().equalsIgnoreCase("video_finished"))
						{
							cData.put("hotspot_event", "video_tap");
						}
					}

				}
			}
			
			else if(params.view_name.contains("hotspot")){
				
				if(ClientSettings.hotspotView == hotspotType.PRODUCT_HOTSPOT_TAP)
				{	
					cData.put("hotspot_event", "product_hotspot_tap");
					// With no pager open this throws, and the hit is dropped.
					cData.put("hotspot_page",params.page_name+">"+FreeScrollView.pager.currentCell.pageNo);

				}

			}
			
			else if (params.view_name.contains("external_links>opens")) {
				cData.put("hotspot_event",
						params.extraParams.eVars.get(100).toString());
				cData.put("exit_links",
						params.extraParams.eVars.get(101).toString());
			}

			// tray views
			else if (params.view_name.equals("product_tray")) {

				if (params.extraParams != null) {
					cData.put("previous_context ", params.extraParams.eVars
							.get(1).toString().replace("[?]", params.page_name));
					cData.put("hotspot_event ", params.extraParams.eVars.get(2)
							.toString());
				}
			}

			// facebook like views.
			else if (params.view_name.equals("like")) {
				if (params.extraParams != null) {
					cData.put("fb_like_event ", "facebook_liked");

					String type = params.extraParams.eVars.get(1).toString();
					if (type.equals("page")) {
						cData.put("fb_like_page ", params.page_name+">"+FreeScrollView.pager.currentCell.pageNo);
					} else if (type.equals("product")) {
						cData.put("&&products ", params.extraParams.eVars
								.get(2).toString().toLowerCase().replace("s", ""));
					}
				}
			}

			else if (params.view_name.equals("leave_feedback_now")
					|| params.view_name.equals("remind_me_later")
					|| params.view_name.equals("rate_this_now")
					|| params.view_name.equals("no_thanks")) {

				// The key is taken from eVar 100 and the value is the view name. If the key
				// contains "_event", invoke_stats sends the view name as the action.
				String context = params.extraParams.eVars.get(100).toString();
				cData.put(context, params.view_name);

			}
			
			else if(params.view_name.equalsIgnoreCase("email_tap"))
			{
				cData.put("exit_links", "mailto");
				cData.put("hotspot_event", params.view_name);
				
			}

			// Applied to every view, so back navigation is reported once even outside the
			// page-turn branch, and then cleared.
			if(ClientSettings.pageViewBy == pageViewType.VIEW_BY_BACK)
			{
				cData.put("function_event ", "back");
				cData.put("previous_context ", StatsTrackType.getPreviousPageView().replace("[?]", params.page_name));
				ClientSettings.pageViewBy=pageViewType.NONE;
			}
			if(ClientSettings.hotspotView == hotspotType.PIYR_HOTSPOT_TAP)
			{
				cData.put("hotspot_event", "piyr_tap");
				cData.put("previous_context ", StatsTrackType.getPreviousPageView().replace("[?]", params.page_name));
			}

			if(ClientSettings.hotspotView == hotspotType.SCAN_HOTSPOT_TAP)
			{
				cData.put("hotspot_event", "scan_tap");
				cData.put("previous_context ", StatsTrackType.getPreviousPageView().replace("[?]", params.page_name));
			}
			
			if(ClientSettings.hotspotView == hotspotType.BOOKMARKS_TAP)
			{
				cData.put("hotspot_event", "bookmarks_tap");
			}

			// hotspotView holds one value, so at most one of these writes happens. Each of them
			// overwrites any "hotspot_event" set earlier in this call.
			if(ClientSettings.hotspotView == hotspotType.SEARCH_TAP)
			{
				cData.put("hotspot_event", "search_tap");
			}
			else if(ClientSettings.hotspotView == hotspotType.CONTENTS_TAP)
			{
				cData.put("hotspot_event", "contents_tap");
			}
			else if(ClientSettings.hotspotView == hotspotType.FAVOURITES_TAP)
			{
				cData.put("hotspot_event", "favourites_tap");
			}
			else if(ClientSettings.hotspotView == hotspotType.HTML_TAP)
			{
				cData.put("hotspot_event", "html_tap");
			}
			
			else if(ClientSettings.hotspotView == hotspotType.STORELOCATOR_TAP)
			{
				cData.put("hotspot_event", "storelocator_tap");
			   }

			else if(ClientSettings.hotspotView == hotspotType.THREE_SIXTY_TAP)
			{
				cData.put("hotspot_event", "360_tap");
			}
			
			
			// Share fields come from eVars 99 to 101, 5 and 6. A missing entry throws inside this
			// inner try. Keys written before the failure stay in the map, and the hit is still
			// sent.
			try {
				if(params.extraParams!=null)
				{
					if(params.extraParams.extrasName.equalsIgnoreCase("share"))
					{
						cData.put("extended_content_shared", params.extraParams.eVars.get(100).toString());
						cData.put("extended_content_type", params.extraParams.eVars.get(99).toString());
						cData.put("source_share", params.extraParams.eVars.get(6).toString());
						cData.put("shared_content_id", params.extraParams.eVars.get(5).toString());
						if(params.extraParams.eVars.get(101).toString().length()>0)
							cData.put("&&products", params.extraParams.eVars.get(101).toString().toLowerCase().replace("s", ""));
					}
				}			
			}
			catch (Exception e) {
			}
			
			// Reset before sending so a hotspot tap attaches to one event only. If an earlier step
			// throws, this line is skipped and the catch below resets the tap instead.
			ClientSettings.hotspotView = hotspotType.NONE;

			
			// Runs inside the outer try, so exceptions from invoke_stats, such as a null event
			// value, are caught below as well.
			invoke_stats(cData);	
		} catch (Exception e) {
			// The hit is lost, and hotspotView is reset so a stale tap does not attach to the next
			// hit. pageName keeps its value until the next track call overwrites it.
			Logger.log("Tracking Stats failed for " + params.view_name + " : " + e);
			ClientSettings.hotspotView = hotspotType.NONE;
		}
		
	}

	/**
	 * Ignores the settings argument. It gives the Adobe Mobile SDK the application context, turns
	 * its debug logging off and starts lifecycle data collection.
	 */
	@Override
	public void update_settings(JSONObject settings) {

		Config.setContext(BaseApp.getContext());
		Config.setDebugLogging(false);
		Config.collectLifecycleData();

	}

	/**
	 * No development-only configuration is applied; the method does nothing.
	 */
	@Override
	public void use_dev_settings() {
	}
	

}
