/*
 * Routes tracking events to whichever analytics backends the client's settings enable. The
 * constructor asks for this client's statistics settings, and the callback setStatsHandler builds
 * up to three backend handlers from them, each configured from its own model. Every track call
 * goes to each registered handler in turn. Until that callback has run, the list is empty and
 * events are dropped. The many helper methods only build tag strings (for example "scan>" plus the
 * task, on page "mother_home"). validateStatsQueryParam adds a tracking "cid" parameter to
 * outgoing links.
 */
package com.ec.rpc.controller.statistics;

import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.configuration.SettingsInitializer;
import com.ec.rpc.core.data.BaseModel;
import com.ec.rpc.core.data.service.CallbackProxy;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.utils.Utils;
import com.ec.rpc.core.view.ViewManager;
import com.selravik.catalogue.android.FreeScrollView;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONObject;

public class StatisticsHandler extends StatisticsBaseHandler {

	
	private JSONObject settings = null;
	/**
	 * Filled only by setStatsHandler, in the order Ec, Omniture, Google. Empty before that, or if
	 * the settings request fails.
	 */
	private ArrayList<StatisticsBaseHandler> stats_handler = new ArrayList<StatisticsBaseHandler>();
	
	
	public StatisticsHandler() {
		try
		{
			BaseModel stats = new BaseModel("ecclients.Statistics","Statistics");
			Hashtable<String, String> filter_params = new Hashtable<String, String>();
			filter_params.put("f","client="+ClientSettings.client_id);
			filter_params.put("r","StatisticsOmniture");
			// The proxy calls setStatsHandler by name when the filter request finishes, so
			// renaming that method breaks handler setup.
			CallbackProxy proxy = new CallbackProxy(this, "setStatsHandler");
			stats.filter(filter_params, proxy);
		}
		catch ( Exception e )
		{
			// After a failure here no handlers are ever added, and every track call does nothing.
			Logger.error("Error while creating Stats object " + e.toString());
		}
	}
	
	/**
	 * Builds the model name from the suffix, e.g. "Ec" gives "ecclients.StatisticsEc" and
	 * "StatisticsEc". Only the first stored record is used, and null is passed to update_settings
	 * when there are none. The handler class needs a public no-argument constructor for
	 * newInstance. Any exception returns null, and the caller then skips that backend.
	 */
	private StatisticsBaseHandler init_handler(Class handler, String model_suffix) {
		StatisticsBaseHandler handler_obj = null;
		
		try
		{
			BaseModel stats = new BaseModel("ecclients.Statistics" + model_suffix,"Statistics"+ model_suffix);
			JSONObject stats_settings = null;
			if(stats.objects()!= null && stats.objects().length()>0)
			{
				stats_settings = stats.objects().getJSONObject(0);
			}
			handler_obj = (StatisticsBaseHandler) handler.newInstance();
			handler_obj.update_settings(stats_settings);
		}
		catch ( Exception e )
		{
			Logger.error("Error while init Stats handler " + e.toString());
			handler_obj = null;
		}
		
		return handler_obj;
	}
	
	public void setStatsHandler(Object results) throws Exception
	{
		// The results argument is not read; the settings are read again from the stored
		// "Statistics" objects.
		BaseModel stats = new BaseModel("ecclients.Statistics","Statistics");
		if(stats.objects()!= null && stats.objects().length()>0)
		{
			settings = stats.objects().getJSONObject(0);
			// getInt throws JSONException when a flag is missing. This leaves setStatsHandler with
			// only the handlers added before that flag.
			if(settings.getInt("enable_ecstats") == 1){
				StatisticsBaseHandler ec_handler = init_handler(StatisticsHandlerEc.class, "Ec");
				if(ec_handler != null) {
					stats_handler.add(ec_handler);
				}
			}
			if(settings.getInt("enable_omniturestats") == 1){
				StatisticsBaseHandler omniture_handler = init_handler(StatisticsHandlerOmnitureV2.class, "Omniture");
				if(omniture_handler != null) {
					stats_handler.add(omniture_handler);
				}
			}
			if(settings.getInt("enable_googlestats") == 1){
				StatisticsBaseHandler google_handler = init_handler(StatisticsHandlerGoogle.class, "Google");
				if(google_handler != null) {
					stats_handler.add(google_handler);
				}
			}
		}
	}
	
	@Override
	public void track(StatisticsTrackingParams params) {
		// Handlers run in list order, so an exception thrown from one handler's track skips the
		// handlers after it.
		for(StatisticsBaseHandler handler : stats_handler) {
			handler.track(params);
		}
	}
	
	// All Common Tracking
	/*************************************************************
	 * Note: This is for common track like SCAN, Main Home Page
	 *       Offline & Online details etc...
	 *************************************************************
	 ***/
	
	public void track(String task) {
		track(new StatisticsTrackingParams(task));
	}
	
	public void trackPage(String page, String task) {
		track(new StatisticsTrackingParams(task,page));
	}
	
	public void trackPage(String page, String task, int cat_id) {
		// For example, cat_id 12 sends the extra value "cat_id:12".
		track(new StatisticsTrackingParams(task,page,"cat_id:"+cat_id));
	}
	
	public void track(String tag, String param_name) {
		// The page argument is empty here, and param_name goes in the third position.
		track(new StatisticsTrackingParams(tag,"",param_name));
	}
	
	public void extended_content_type(String param_name, String ext_name) {
		track(new StatisticsTrackingParams(param_name,"mother_home",ext_name));
	}
	

	public void trackMotherhome(String task) {
		track(new StatisticsTrackingParams(task,"mother_home"));
	}
	
	public void trackActionOverlay(String task) {
		track(new StatisticsTrackingParams("actionoverlay>"+task));
	}

	public void trackApplication(String task) {
		track(new StatisticsTrackingParams("app_opened>"+task,"mother_home"));
	}
	
	public void trackBreadCrumb(String task) {
		track(new StatisticsTrackingParams("breadcrumb>"+task));
	}
	
	public void trackCatalogueDownload(String task) {
		track(new StatisticsTrackingParams("catalogue_download>"+task));
	}
	
	public void trackCatalogueOpened(String task) {
		track(new StatisticsTrackingParams("catalogue_opened>"+task));
	}
	
	public void trackContents(String task) {
		track(new StatisticsTrackingParams("content>"+task));
	}
	
	public void trackContentsChapter(String task) {
		track(new StatisticsTrackingParams("content>chapter>"+task));
	}
	
	public void trackExtendedContent(String task) {
		track(new StatisticsTrackingParams("view_extendedcontent>"+task));
	}
	
	public void trackExternalLinks(String task) {
		track(new StatisticsTrackingParams("external_links>"+task));
	}
	
	public void trackFavourites(String task) {
		track(new StatisticsTrackingParams("favourites>"+task));
	}
	
	public void trackMotherhomeBookmarks(String task) {
		track(new StatisticsTrackingParams("bookmarks>"+task,"mother_home"));
	}
	
	public void trackMotherhomeFavourites(String task) {
		track(new StatisticsTrackingParams("favourites>"+task,"mother_home"));
	}
	
	public void trackGlobalPublications(String task) {
		track(new StatisticsTrackingParams("global_publications>"+task,"mother_home"));
	}

	public void trackHelp(String task) {
		track(new StatisticsTrackingParams("help>"+task));
	}
	
	public void trackHome() {
		track(new StatisticsTrackingParams("home","mother_home"));
	}
	
	public void trackHome(String task) {
		track(new StatisticsTrackingParams(task,"mother_home"));
	}
	
	public void trackInfo(String task) {
		track(new StatisticsTrackingParams("info>"+task,"mother_home"));
	}
	
	public void trackLanguageList(String task) {
		track(new StatisticsTrackingParams("language_list>"+task,"mother_home"));
	}
	
	public void trackLike(String task) {
		track(new StatisticsTrackingParams("like>"+task));
	}
	
	public void trackLogoClick(String task) {
		track(new StatisticsTrackingParams("logo>"+task));
	}
	
	public void trackProduct() {
		track(new StatisticsTrackingParams("view_product"));
	}

	public void trackProduct(String task) {
		track(new StatisticsTrackingParams(task));
	}
	
	public void trackProduct(String task,String product) {
		// The product goes in the fourth position, with empty page and extra strings before it.
		track(new StatisticsTrackingParams(task,"","",product));
	}
	
	public void trackProductMoreInfo() {
		track(new StatisticsTrackingParams("view_product>more_info"));
	}
	
	public void trackScan(String task) {
		track(new StatisticsTrackingParams("scan>"+task,"mother_home"));
	}

	public void trackScanExtended(String task, String ext_name) {
		track(new StatisticsTrackingParams(task,"mother_home",ext_name));
	}
	
	public void trackScanExtended(String task, String page, String ext_name) {
		track(new StatisticsTrackingParams(task,page,ext_name));
	}
	
	public String validateStatsQueryParam(String exURL) {
		String tempVar ="";
		// A pager with a current cell is also required, since its page number ends the cid value.
		// Without one the URL comes back unchanged.
		if (Utils.getDomainName(exURL).toLowerCase().contains("ikea") && !exURL.toLowerCase().contains("cid=") && FreeScrollView.pager!=null && FreeScrollView.pager.currentCell!=null)
		{
			
			String[] tempStr= exURL.split("#");
			if (tempStr.length==2){
				exURL=tempStr[0];tempVar=tempStr[1];
			} 
			exURL = exURL + (exURL.contains("?")?"&":"?")+"cid="+SettingsInitializer.currentMarketCode.toLowerCase()+"|dpp|"+ViewManager.getOmnitureTrackingCode()+"|"+(FreeScrollView.pager!=null?FreeScrollView.pager.currentCell.pageNo:"");
			if (!tempVar.equalsIgnoreCase(""))
				exURL = exURL +"#" + tempVar; 
			Logger.log("Tracking ominiture : ExURL - "+exURL);
		}
		return exURL;
	}
	
	
	/**
	 * Same rewrite, but the catalogue id and page number come from the caller, so no pager is
	 * needed.
	 */
	public String validateStatsQueryParam(String exURL, int catalogueId,String pageNumber) {
		String tempVar ="";
		if (Utils.getDomainName(exURL).toLowerCase().contains("ikea") && !exURL.toLowerCase().contains("cid="))
		{
			String[] tempStr= exURL.split("#");
			if (tempStr.length==2){
				exURL=tempStr[0];tempVar=tempStr[1];
			} 
			exURL = exURL + (exURL.contains("?")?"&":"?")+"cid="+SettingsInitializer.currentMarketCode.toLowerCase()+"|dpp|"+ViewManager.getOmnitureTrackingCode(catalogueId)+"|"+pageNumber;
			if (!tempVar.equalsIgnoreCase(""))
				exURL = exURL +"#" + tempVar; 
			Logger.log("Tracking ominiture : ExURL - "+exURL);
		}
		return exURL;
	}
	
	
}
