/*
 * Turns internal tracking tags into screen paths of the form "/ecat/<page>/<language>/<mapped
 * path>". The constructor fills a fixed table from the tag strings that StatisticsHandler builds
 * to path fragments. track() looks up the event's view name in that table, formats the screen
 * name, and passes it to invoke_stats under the key "screen_name". The settings and dev-settings
 * hooks hold no state in this class.
 */
package com.ec.rpc.controller.statistics;

import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONObject;

public class StatisticsHandlerGoogle extends StatisticsBaseHandler {

	/**
	 * Keys are exact, case-sensitive view_name tags. Several keys map to the same path, e.g. both
	 * the online and offline variants of an event.
	 */
	private HashMap<String,String> trackParamMapping = new HashMap<String, String>();
	
	public StatisticsHandlerGoogle(){
		// All Common Mapping
		trackParamMapping.put("app_opened>online", "app/opened");
		trackParamMapping.put("app_opened>offline","app/opened");
		trackParamMapping.put("opens>online", "app_home/opens");
		trackParamMapping.put("opens>offline", "app_home/opens");
		trackParamMapping.put("home","app_home>home");
		trackParamMapping.put("language_list>opened>online", "language_list/opened");
		trackParamMapping.put("language_list>opened>offline", "language_list/opened");
		trackParamMapping.put("language_list>changed", "language_list/changed");
		// Both "info>help" and "help>opens" map to "help/opened".
		trackParamMapping.put("info>help", "help/opened");
		trackParamMapping.put("catalogue_opened>online", "catalogue/opened");
		trackParamMapping.put("catalogue_opened>offline","catalogue/opened");
		trackParamMapping.put("catalogue_download>initiated", "catalogue/downloadstarted");
		trackParamMapping.put("catalogue_download>completed", "catalogue/downloadcompleted");
		trackParamMapping.put("logo>clicks", "logo/clicks");
		trackParamMapping.put("view_page>next", "view_page/next");
		trackParamMapping.put("view_page>previous", "view_page/previous");
		trackParamMapping.put("view_page>initial", "view_page/initial");
		trackParamMapping.put("view_page>direct", "view_page/direct");
		trackParamMapping.put("view_page>slide", "view_page/slide");
		trackParamMapping.put("view_page>swipe", "view_page/swipe");
		trackParamMapping.put("view_page>contents", "view_page/contents");
		trackParamMapping.put("view_page>favourites", "view_page/favourites");
		trackParamMapping.put("view_page>search", "view_page/search");
		trackParamMapping.put("view_page>actual", "view_page/actual");
		trackParamMapping.put("view_page>internallinks", "view_page/internallinks");
		trackParamMapping.put("view_page>zooms", "view_page/zooms");
		trackParamMapping.put("view_page>keynext", "view_page/keynext");
		trackParamMapping.put("view_page>keyprevious", "view_page/keyprevious");
		trackParamMapping.put("view_page>keypagedown", "view_page/keypagedown");
		trackParamMapping.put("view_page>keypageup", "view_page/keypageup");
		trackParamMapping.put("content>opens", "contents/opened");
		trackParamMapping.put("share>page>opens", "share/opened");
		trackParamMapping.put("share>page>email>opens", "share/mail/opened");
		trackParamMapping.put("share>page>email>performs", "share/mail/performed");
		trackParamMapping.put("share>page>facebook>opens", "share/facebook/opened");
		trackParamMapping.put("share>page>facebook>performs", "share/facebook/performed");
		trackParamMapping.put("share>page>twitter>opens", "share/twitter/opened");
		trackParamMapping.put("share>page>twitter>performs", "share/twitter/performed");
		trackParamMapping.put("share>page>linkedin>opens", "share/linkedin/opened");
		trackParamMapping.put("share>page>linkedin>performs", "share/linkedin/performed");
		trackParamMapping.put("shopping>opened", "shopping_list/opened");
		trackParamMapping.put("shopping>added", "shopping_list/added");
		trackParamMapping.put("external_links>opens", "external_links/opened");
		trackParamMapping.put("favourites>opens", "favorites/opened");
		trackParamMapping.put("favourites>added_page", "favorites/added");
		trackParamMapping.put("favourites>removed_page", "favorites/removed");
		trackParamMapping.put("help>opens", "help/opened");
		trackParamMapping.put("search>opens", "search/opened");
		trackParamMapping.put("search>performs", "search/performed");
		trackParamMapping.put("print>opens", "print/opened");
		trackParamMapping.put("print>printed", "print/printed");
		trackParamMapping.put("download>opened", "download/opened");
		trackParamMapping.put("download>triggered", "download/triggered");
		trackParamMapping.put("action_overlay>opens", "addbookmark/opened");
	}
	
	@Override
	public void update_settings(JSONObject settings) {
		
	}

	@Override
	public void use_dev_settings() {
		
	}
	
	@Override
	public void invoke_stats(Hashtable<String, Object> stats_values) {
		
	}
	
	@Override
	public void track(StatisticsTrackingParams params) {
		//Build the page that you would like to track
		String screen_name =String.format("/ecat/%s/%s/%s", 
				params.page_name,
				params.language,
				(trackParamMapping.get(params.view_name) != null ? 
									 trackParamMapping.get(params.view_name) : ""));
		
		// Hashtable rejects null values, but screen_name is always a non-null formatted string.
		Hashtable<String, Object> stats_values = new Hashtable<String, Object>();
		stats_values.put("screen_name", screen_name);
		invoke_stats(stats_values);
	}

}
