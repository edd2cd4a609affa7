/*
 * Keeps the dashboard HTML widget and its data in step with the server and local storage.
 * dataVersionChanged refreshes client details, then, for each visited market-language pair that
 * getVisitedMarket parses from the "catalogue" namespace, reloads market catalogues when
 * isMarketVersoinChanged reports a version difference, with updateDashBoardDetails as the callback
 * that copies dates and market id into Dashboard rows. Other methods fetch or copy the widget HTML
 * and hand off to the constructor's CallbackProxy through loadDashboardHTML, download promo
 * images, and write the widget's config.json. The gallery path helpers read the current market and
 * language from SettingsInitializer.
 */
package com.ec.rpc.controller;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;

import com.ec.rpc.common.BaseActivity;
import com.ec.rpc.common.BaseApp;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.configuration.SettingsInitializer;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.data.BaseService;
import com.ec.rpc.core.data.DbUtil;
import com.ec.rpc.core.data.JsonToDB;
import com.ec.rpc.core.data.JsonUtil;
import com.ec.rpc.core.data.service.CallbackProxy;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.view.ViewManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controls the dashboard HTML widget and its local data and config files.
 */

public class DashBoardController {
	/**
	 * These paths, like the others below except DASHBOARD_CONFIG and the gallery dimension, are
	 * relative to FileManager.getHTMLDirPath().
	 */
	private static final String HTML_ASSERTS_CONFIG_PATH = "Dashboard.HTMLWidget/json/config.json";
	private static final String DASHBOARD_CONFIG = "config.js";
	/**
	 * Passed unchanged as the third quoted value built by getDashboardGalleryparams.
	 */
	private static final String DASHBOARD_GALLERY_DIMENSION = "100_00X100_00";
	private static final String SETTINGS_HTML_PATH = "Dashboard.HTMLWidget/json/settings.json";
	private static final String DASHHBOARD_DATA_JSON_PATH = "Dashboard.HTMLWidget/json/data.json";
	private static final String DASHHBOARD_HTML_PATH = "Dashboard.HTMLWidget/index.html";
	private static final String BANNER_GALLERY_JSON_PATH = "Dashboard.HTMLWidget/json/dumy_android.json.txt";
	private static final String GLOBAL_PUB_IMAGE_PATH = "Dashboard.HTMLWidget/images/global_pub.jpg";
	private final String REST_RELATED = "GalleryCatalogueReplacementDetails,AddonGalleryCatalogue,CatalogueDownloadDetail,AddonGallery,CatalogueGrid";
	private final String DATAVERSION_RELATED = "Catalogue,GalleryCatalogueReplacementDetails,CatalogueDownloadDetail,AddonGalleryCatalogue";
	JSONArray objCatalogue = null;
	JSONArray objGlobal = null;
	private boolean isMarketChanged = false;
	/**
	 * Receives whatever loadDashboardHTML is given; it stays null with the one-argument
	 * constructor, and loading then only requests garbage collection.
	 */
	private CallbackProxy callback = null;
	private Context mContext;
	private boolean mrketQueryParamExist;

	
	public DashBoardController(Context context){
		this.mContext = context;
	}
	
	public DashBoardController(Context context, CallbackProxy callback){
		this.mContext = context;
		this.callback = callback;
	}

	/**
	 * refresh client details, then reload the catalogues of visited markets
	 * whose version changed
	 * 
	 * @throws Exception
	 */
	@SuppressWarnings("unused")
	public void dataVersionChanged() throws Exception {
		ArrayList<String> param = new ArrayList<String>();
		Logger.log("MotherHome Dataversion DownloadedCatalogus Log :" + getDownloadedItems().size());
		Welcome wel = new Welcome("client", new CallbackProxy(this, ""));
			wel.downloadClientDetails();
			// Each entry is a "marketId,languageId" string; for example "12,3" is parsed below
			// into market 12 and language 3.
			param = getVisitedMarket();
			int marketsize = param.size();
			if (marketsize > 0) {

				for (int i = 0; i < marketsize; i++) {
					// A malformed entry or a failing download is logged, and the loop moves on to
					// the next pair.
					try {
						int  marketID = Integer.parseInt(param.get(i).split(",")[0]);
					    int  languageID = Integer.parseInt(param.get(i).split(",")[1]);
					    
					    // Catalogues are reloaded only for pairs whose version differs;
					    // updateDashBoardDetails then receives the result as its callback
					    // argument.
					    boolean isChanged = isMarketVersoinChanged(marketID, languageID);
					    if(isChanged){
								Welcome wel1 = new Welcome(marketID, languageID, true, new CallbackProxy(this,  "updateDashBoardDetails"));
								wel1.downloadMarketCatalogues();
							
							}
					}catch(Exception e){
						Logger.error("Error while refreshing visited market catalogues", e);
					}
				}
			}else{
				
				// No visited pairs: the current market and language are reloaded without any
				// version check.
				Welcome wel2 = new Welcome(SettingsInitializer.getMarketId(), SettingsInitializer.getLanguageId(),true, new CallbackProxy(this,  "updateDashBoardDetails"));
				wel2.downloadMarketCatalogues();
			}
		
	}

	/**
	 * verify market version changes
	 */
	public static boolean isMarketVersoinChanged(int marketID,int languageID){
		// The stored version gets a "v=" prefix and is compared case-insensitively with
		// Settings.version, so a stored 42 becomes "v=42", which matches "V=42" and yields false.
		String lastModifiedVersion = "v="+JsonUtil.getCurrentMarketVersion(marketID, languageID);
		boolean isChanged = false;
		String currentVersion = Settings.version.toLowerCase();
		Logger.log("Market Version "+currentVersion);
		if (lastModifiedVersion.equalsIgnoreCase(currentVersion)) {
			isChanged = false;
		} else {
			isChanged = true;
		}
		return isChanged;
	}

	/**
	 * get market and language pairs of the downloaded catalogues
	 */
	public ArrayList<String> getDownloadedItems() {
		ArrayList<String> param = new ArrayList<String>();
		// Builds the same "market,language" strings as getVisitedMarket, but from downloaded
		// catalogue rows; duplicates are dropped, and a row missing either id is logged and
		// skipped.
		ArrayList<Integer> downloadedIds = DbUtil.getDownloadedCatalogueId();
		for (int i = 0; i < downloadedIds.size(); i++) {
			try {
				JSONObject obj = DbUtil.getCatalogueObject(downloadedIds.get(i));
				String value = String.format("%d,%d", obj.getInt("market_id"), obj.getInt("language_id"));
				if (!param.contains(value))
					param.add(value);
			} catch (JSONException e) {
				Logger.error("Error while getDownloadedItems");
			}
		}

		return param;
	}

	/**
	 * Linear search over getVisitedMarket entries that stops at the first match; no visited
	 * entries gives false, and a non-numeric entry lets NumberFormatException reach the caller.
	 */
	public static boolean isMarketVisited(int marketId, int languageId) {
		boolean isVisted = false;
		int marketId_ = -1;
		int languageId_ = -1;
		ArrayList<String> param = new ArrayList<String>();
		param = getVisitedMarket();
		int marketsize = param.size();
		if (marketsize > 0) {
			for (int i = 0; i < marketsize; i++) {
				 marketId_ = Integer.parseInt(param.get(i).split(",")[0]);
				 languageId_ = Integer.parseInt(param.get(i).split(",")[1]);
				if(marketId == marketId_ && languageId == languageId_){
					isVisted =  true;
					break;
				}
			}
		}
		return isVisted;
	}
	/**
	 * 
	 * get visited market details
	 */
	public static ArrayList<String> getVisitedMarket() {
		ArrayList<String> param = new ArrayList<String>();
		try {
			JSONArray visitedMarkets = JsonUtil.getDatasByNamespace("catalogue");
			if (visitedMarkets != null) {
				Logger.log("Visited Markets : " + visitedMarkets.toString());
				for (int i = 0; i < visitedMarkets.length(); i++) {
					// The "f" filter is split on "/" and segments 2 and 3 are taken; for example
					// "/x/12/3" splits into "", "x", "12", "3" and gives "12,3".
					String filter = visitedMarkets.getJSONObject(i).getString("f");
					// A filter with fewer than four segments throws
					// ArrayIndexOutOfBoundsException, which the JSONException handler below does
					// not catch.
					String fs[] = filter.split("/");
					String marketID = fs[2];String languageID = fs[3];
					String value = String.format("%s,%s", marketID, languageID);
					if (!param.contains(value))
						param.add(value);
			   }
			}
		} catch (JSONException e) {
			Logger.error("Error while getDownloadedItems");
		}

		return param;
	}
	/**
	 * update data for dashboard to show latest content version details for download catalogues
	 * 
	 * @param param
	 * @throws Exception
	 */
	public void updateDashBoardDetails(Object param) throws Exception {

		// param must be a JSONObject carrying marketID and languageID; null does nothing. For each
		// dashboard catalogue of that pair, the online date (index 0), offline date (index 1) and
		// market id are written as three separate Dashboard updates keyed by catalogue_id.
		if (param != null) {
			JSONObject Ids = (JSONObject) param;
			ArrayList<Integer> downloadedIds = DbUtil.getDashboardCatalogueId(Ids.getInt("marketID"),Ids.getInt("languageID"));
			for (int i = 0; i < downloadedIds.size(); i++) {
				Logger.log("updated : " + String.valueOf(downloadedIds.get(i)));
				String date[] = DbUtil.getCatalogueOnlineOfflineDate(downloadedIds.get(i));
				new JsonToDB("Dashboard", "catalogue_id").updateValue(""
						+ String.valueOf(downloadedIds.get(i)), "online", date[0]);
				new JsonToDB("Dashboard", "catalogue_id").updateValue(""
						+ String.valueOf(downloadedIds.get(i)), "offline", date[1]);
				// market id of the catalogue
				new JsonToDB("Dashboard", "catalogue_id").updateValue(""
						+ String.valueOf(downloadedIds.get(i)), "market_id", DbUtil.getMarketId(downloadedIds.get(i)));
			}
		}

	}

	/**
	 * for checking removal of catalogue
	 * 
	 * @param objGlobal
	 * @param catalogueId
	 */
	public static Boolean isDeletedCatalogue(JSONArray objGlobal, int catalogueId) {
		// The first entry with a matching catalogue_id decides: true when its is_deleted is 1,
		// false otherwise. No match, an empty array or any exception, a null array included, gives
		// false.
		Boolean isDeleted = false;
		try {
			if (objGlobal.length() != 0) {
				for (int i = 0; i < objGlobal.length(); i++) {
					JSONObject dashBoardItem = objGlobal.optJSONObject(i);
					if ((catalogueId == Integer
							.parseInt(dashBoardItem.getString("catalogue_id"))) && (1 == dashBoardItem.getInt("is_deleted"))) {
						return true;
					} else if ((catalogueId == Integer
							.parseInt(dashBoardItem.getString("catalogue_id")))) {
						return false;
					}

				}
			}
		} catch (Exception e) {
			Logger.error("Error while checking deleted catalogue");
		}

		return isDeleted;
	}

	/**
	 * 
	 * download HTML for current language
	 */
	public static void HTMLFileDownload() {

		String lancode = null;
		
		int langaugeId = -1;
		// Any failure while resolving the language leaves lancode null, and then no HTML download
		// is attempted.
		try {
			langaugeId = SettingsInitializer.getLanguageId();
			 lancode = JsonUtil.getLanguageCode(langaugeId);
			SettingsInitializer.getMarketCode(SettingsInitializer.getMarketId());
		} catch (Exception e) {
		}

		if (lancode != null && lancode.length() > 0) {
			try {
				CatalogueController.downloadHtmlFromServer(lancode);

			} catch (IOException e) {
				Logger.error("Current Language country code is failure in MotherHome");
			}
		}

	}

	/**
	 * 
	 * download promo images from server
	 * 
	 */
	public static BitmapDrawable downloadPromoImages() throws IOException {

		// Tablets get the iPad-named image, all other devices the iPhone-named one.
		String imageName = SystemUtils.isTablet() ? "iPad_dashboard_promo_portrait.jpg" : "iPhone_dashboard_promo_portrait.jpg";
		BitmapDrawable iconDrawable = null;
		try {
			// The same promoImageURL template is filled twice: with the downloads path for the
			// server URL and with the local banner directory for the file path, using lower-cased
			// market and language codes in both.
			String promoURL = ClientSettings.promoImageURL.replace(
					"[FILE_PATH]",
					JsonUtil.getDownloadsFilesPath() + "dashboard");
			promoURL = promoURL.replace("[MARKET_CODE]",
					SettingsInitializer.getMarketCode(SettingsInitializer.getMarketId()).toLowerCase());
			promoURL = promoURL.replace("[LANGUAGE_CODE]",
					SettingsInitializer.getLanguageCode().toLowerCase());

			promoURL = promoURL.replace("[IMAGE_NAME]",
					imageName);

			String dirFile = ClientSettings.promoImageURL.replace(
					"[FILE_PATH]", FileManager.getDashboardBannerFilePath());
			dirFile = dirFile.replace("[MARKET_CODE]",
					SettingsInitializer.getMarketCode(SettingsInitializer.getMarketId()).toLowerCase());
			dirFile = dirFile.replace("[LANGUAGE_CODE]",
					SettingsInitializer.getLanguageCode().toLowerCase());

			dirFile = dirFile.replace("[IMAGE_NAME]",
					imageName);
			Logger.log("promoimage: serverpath:"+promoURL+" ,local path: "+dirFile);
			// Any failure is logged and null is returned, so callers must handle a null drawable
			// despite the throws clause.
			iconDrawable = FileManager.checkAndDownloadImage(promoURL, dirFile);

		} catch (Exception e) {
			Logger.error("error while getting promo image: ", e);
		}

		return iconDrawable;
	}

	/**
	 * download HTML template for dashboard
	 */

	public void downloadDashboardHTML() {
		String url = "http://catalogue-test.example/2015/media/htmlcomponent/15.0.0/";
		String htmlPath = FileManager.getHTMLDirPath();
		// Check and download and unzip HTML file from server
		File folderCheck = new File(FileManager.getHTMLDirPath()
				+ "Dashboard.HTMLWidget");
		// The widget zip is fetched only when the Dashboard.HTMLWidget folder is missing; either
		// way loadDashboardHTML runs, as the download callback or directly with null.
		if (!folderCheck.exists()) {

			BaseService htmlDownloader = new BaseService(url, htmlPath,
					"Dashboard.HTMLWidget.zip", false);
			try {
				htmlDownloader
						.downloadZippedData(new CallbackProxy(this, "loadDashboardHTML"));
			} catch (JSONException e) {
				Logger.error("Error in downloaing dashboard HTML ", e);
			}
		} else {
			loadDashboardHTML(null);
		}
	}

	/**
	 * Forwards its argument to the callback; exceptions and OutOfMemoryError are logged, and
	 * garbage collection is requested afterwards in every case.
	 */
	public void loadDashboardHTML(Object object) {
		try {
			if (this.callback != null) {
				this.callback.call(object);
			}
		} catch (Exception je) {
			Logger.error("Error while downloading Dashboard HTML", je);
		}catch(OutOfMemoryError oom) {
			System.gc();
			Logger.error("OME");
		} finally {
			System.gc();
		}
	}

	/**
	 * Joins gallery config path, image config, dimension and asset path with the separator "','",
	 * leaving the outer quotes to the caller.
	 */
	public static String getDashboardGalleryparams(Object returnPath){
		return getDashboardGalleryConfigPath(returnPath.toString())+"','"+
		SettingsInitializer.getGalleryImageConfigByDeviceType()+
		"','"+DASHBOARD_GALLERY_DIMENSION+
		"','"+FileManager.getDashboardGalleryAssetpath(SettingsInitializer.getMarketCode(SettingsInitializer.getMarketId()),SettingsInitializer.getLanguageCode());
	}
	
	
	/**
	 * move assets to sdcard
	 */
	public void moveDashboardHtmlToSDcard(){
		// If index.html is missing, the widget assets are copied with copyBaseHTML as the copy's
		// callback; otherwise copyBaseHTML runs at once, so shared assets are checked in both
		// cases.
		File dashboardHtml = new File(FileManager.getHTMLDirPath()+DASHHBOARD_HTML_PATH);
		if(!dashboardHtml.exists()){
			FileManager.copyAssetsToSdcard(this.mContext, "Dashboard.HTMLWidget", FileManager.getHTMLDirPath(),new CallbackProxy(this, "copyBaseHTML"));
		}else{
         this.copyBaseHTML(null);
		}
	}
	
	/**
	 * Copies HTMLShared.Assets only when that folder does not exist yet; param is used only for
	 * logging.
	 */
	public void copyBaseHTML(Object param){
		File dashboardBaseHtml = new File(FileManager.getHTMLDirPath()+"HTMLShared.Assets");
		if(!dashboardBaseHtml.exists()){
			Logger.log("CallBack Called "+param );
			FileManager.copyAssetsToSdcard(this.mContext, "HTMLShared.Assets", FileManager.getHTMLDirPath(),null);
		}	}
	/**
	 * get local gallery config path for the given asset
	 * 
	 * @param assetpath
	 */
	public static String getDashboardGalleryConfigPath(String assetpath) {
		// Gallery asset path for the current market and language, then "/", the FileManager asset
		// path of assetpath, then config.js.
		return FileManager.getDashboardGalleryAssetpath(SettingsInitializer.getMarketCode(SettingsInitializer.getMarketId()),
				SettingsInitializer.getLanguageCode())+ "/" + FileManager.getAssetpath(assetpath.toString()) + DASHBOARD_CONFIG;
	}

	/**
	 * get HTML config path for local
	 */
	public static String getHTMLConfigPath() {
		return FileManager.getHTMLDirPath() + HTML_ASSERTS_CONFIG_PATH;
	}

	/**
	 * get HTML Gallery path for local
	 */
	public static String getBannerGalleryPath() {
		return FileManager.getHTMLDirPath() + BANNER_GALLERY_JSON_PATH;
	}

	/**
	 * get HTML JSON dashboard data path for local
	 */

	public static String getDashboardDataPath() {
		return FileManager.getHTMLDirPath() + DASHHBOARD_DATA_JSON_PATH;
	}

	public static String getGlobalPubImagePath() {
		return FileManager.getHTMLDirPath() + GLOBAL_PUB_IMAGE_PATH;
	}

	/**
	 * get HTML dashboard path for local.
	 */
	public static String getDashboardHTMLPath() {
		// Appends the orientation query, for example "?oType=portrait", so the page opens with the
		// current orientation.
		return FileManager.getHTMLDirPath() + DASHHBOARD_HTML_PATH + getDashboardHTMLQueryParams();
	}

	public static String getSettingsHTMLpath(){
		return FileManager.getHTMLDirPath() + SETTINGS_HTML_PATH;
	}

	public static String getDashboardHTMLQueryParams(){
		// Any orientation other than portrait, undefined included, is reported as landscape.
		return "?oType="+(( BaseActivity.getOrientation()==Configuration.ORIENTATION_PORTRAIT)?"portrait":"landscape");
	}
	/**
	 * create HTML json config file, keep track of  resume catalogues information's
	 */

	public static void intiHTMLConfigSettings() {
		// Same as the one-argument form with createActivity false.
		intiHTMLConfigSettings(false);
	}

	/**
	 * create HTML json config file, keep track of resume catalogues
	 * information's
	 */

	public static void intiHTMLConfigSettings(boolean createActivity) {
		// Builds one object holding layout direction, device type, the createActivity flag, dates,
		// the first config entry and the current market and language, then writes it as a
		// single-element array to getHTMLConfigPath(). Without a dashboard activity, target_date
		// is empty and ismain_online is false.
		try {
			JSONObject ob = new JSONObject();
			ob.put("content_type", ViewManager.isRtl ? "right_left"
					: "left_right");
			String device = SystemUtils.isTablet() ? "tablet" : "mobile";

			if (BaseApp.getDashboardActivity() != null) {
				Logger.log("Config Data" + device + "  "
						+ Settings.serverDate
						+ "  "
						+ BaseApp.getDashboardActivity().mainCatalogueOnlineDate
						+ "  "
						+ BaseApp.getDashboardActivity().hasMainCatalogue);
			}
			ob.put("device_type", device);
			ob.put("createActivity", createActivity);
			ob.put("target_date",BaseApp.getDashboardActivity() == null ? "" : BaseApp.getDashboardActivity()
							.mainCatalogueOnlineDate);
			ob.put("current_date", Settings.serverDate);

			ob.put("ismain_online",BaseApp.getDashboardActivity() == null ? false : BaseApp.getDashboardActivity()
							.hasMainCatalogue);
			// config
			String configpath = SettingsInitializer.apiConfigPath + DASHBOARD_CONFIG;

			JSONObject resume_catalogue_config_folder;
			// Any failure reading config.js or its config array jumps to the handler, so no file
			// is written.
			resume_catalogue_config_folder = FileManager.readJsonFile(configpath);

			JSONArray config = resume_catalogue_config_folder.getJSONArray("config");
			ob.put("config", config.optJSONObject(0));

			// Client setting
			JSONObject client_settings = new JSONObject();
			client_settings.put("market_id",
					SettingsInitializer.getMarketId());
			client_settings.put("market_code", SettingsInitializer
					.getMarketCode(SettingsInitializer.getMarketId()));
			client_settings.put("language_id",
					SettingsInitializer.getLanguageId());
			client_settings.put("language_code", SettingsInitializer
					.getLanguageCode(SettingsInitializer.getLanguageId()));
			ob.put("client_settings", client_settings);
			JSONArray array = new JSONArray();
			array.put(ob);
			FileManager.writeFile(getHTMLConfigPath(), array.toString()
					.getBytes());

		} catch (Exception e) {
			Logger.error("Error while writing dashboard HTML config", e);
		}

	}

	public static int getPublicationDateDifference() {
		// Stays 28 when the settings file is absent, lacks newPubDayDifference or fails to read or
		// parse; the value is stored as a string and parsed here.
		int newPubDayDifference = 28;
		JSONObject resume_catalogue_config_folder;
		try {
			resume_catalogue_config_folder = FileManager.readJsonFile(getSettingsHTMLpath());
			if(resume_catalogue_config_folder!=null){	
				if(resume_catalogue_config_folder.has("newPubDayDifference"))
				newPubDayDifference = 	Integer.parseInt(resume_catalogue_config_folder.getString("newPubDayDifference"));
				else
					newPubDayDifference = 28;
			}
		} catch (Exception e) {
			Logger.error("Error",e);
		}
		return newPubDayDifference;

	}
}
