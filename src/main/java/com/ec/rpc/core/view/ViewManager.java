/*
 * Static helper layer shared by the catalogue screens. It turns device class and density into
 * fixed thumbnail and dialog sizes, reads single rows from the local catalogue tables through
 * BaseModel, keeps small flags in SharedPreferences, and drives the viewer's toolbars, dialogs and
 * share actions. Screen sizes, device scale, RTL state and publication sizes are kept in static
 * fields. The screen fields act as lazy caches in which 0 means "not read yet", and
 * resetScreenProperties clears them. Many methods read FreeScrollView's static pager and views, so
 * they only work while that screen has set them up.
 */
package com.ec.rpc.core.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ec.rpc.common.BaseApp;
import com.ec.rpc.common.BaseFragmentActivity;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.components.CustomDialog;
import com.ec.rpc.components.FeedBack;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.configuration.SettingsInitializer;
import com.ec.rpc.controller.Dictionary;
import com.ec.rpc.controller.addons.ActionOverlayController;
import com.ec.rpc.core.data.BaseModel;
import com.ec.rpc.core.data.DbUtil;
import com.ec.rpc.core.data.JsonToDB;
import com.ec.rpc.core.data.JsonUtil;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.utils.UIUtils;
import com.selravik.catalogue.android.DashboardActivityV2;
import com.selravik.catalogue.android.FreeScrollView;
import com.selravik.catalogue.android.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewManager {

	/**
     * segment of device is permitted or not.
     */
    public static Boolean isPermittedDevice = false;

    /**
     * Pages has rtl language then it will be true.
     */
    public static Boolean isRtl = false;

    /**
     * cached screen dimensions of device in pixels.
     */
    public static int screenHeight, screenWidth, screenWidthMax, screenHeightMax;

    /**
     * density of device.
     */
    public static float deviceScale = 0;

    /**
     * publication thumbnail dimensions in pixels.
     */
    public static int PUB_WIDTH=1, PUB_HEIGHT=1, PUB_MORE_HEIGHT=1;
    
    /***
	 * Function : calculateThumbImageSize Calculate the thumb image size
	 * parameter : Context
	 * return : Array of width and height
	 ***/
	public static int[] calculateThumbImageSize(Context context) {
		// Delegates to the two-argument overload with false, so both calls give the same tablet-
		// and density-based size.
		return calculateThumbImageSize(context, false);
	}

	/***
	 * Function : calculateThumbImageSize Calculate the thumb image size
	 * parameter : Context
	 * return : Array of width and height
	 ***/
	public static int[] calculateThumbImageSize(Context context,
			Boolean isSingleImage) {

		// These defaults are always replaced below. The result is [width, height] in pixels:
		// 260x180 on tablets, and on phones 500x280 at density 3 or more, 280x150 at density 2 up
		// to 3, and 180x120 below 2.
		int height = 120;
		int width = 180;

		if (SystemUtils.isTablet()) {
			width = 260;
			height =180;
		
		} else {
			// The density tests run from the highest threshold down, so density 2.5 fails ">= 3",
			// passes ">= 2", and gives 280 wide by 150 high.
			width = SystemUtils.getDensity() >= 3 ? 500
					: (SystemUtils.getDensity() >= 2) ? 280 : 180;
			height = SystemUtils.getDensity() >= 3 ? 280
					: (SystemUtils.getDensity() >= 2) ? 150 : 120;

		}

		return new int[] { width, height };
	}

	public static int[] calculateProductThumbImageSize(Context context,
			Boolean isPortraiteImage) {

		int height = 120;
		int width = 180;

		// Phones get a square cell chosen by density (350, 200 or 130) and tablets a fixed
		// 160x150. The array is ordered [width, height].
		if (!SystemUtils.isTablet()) {
			width = SystemUtils.getDensity() >= 3 ? 350
					: (SystemUtils.getDensity() >= 2) ? 200 : 130;
			height = SystemUtils.getDensity() >= 3 ? 350
					: (SystemUtils.getDensity() >= 2) ? 200 : 130;

			// Phones get 20 pixels of extra height above the square, so density 3 gives 350x370
			// and density 1 gives 130x150.
			height += 20;
		} else {
			height = 150;

			width = 160;
		}

		return new int[] { width, height };
	}

	/***
	 * Function : calculateThumbImageSizeForSubChapter Calculate the thumb image size
	 * parameter : Context return : Array of width and height
	 ***/
	public static int[] calculateThumbImageSizeForSubChapter(Context context,
			Boolean isPortraiteImage) {

		// The tablet size depends on orientation: portrait is 150x195 and landscape is 220x165.
		// Phones replace both values whatever the orientation.
		int height = isPortraiteImage ? 195 : 165;
		int width = isPortraiteImage ? 150 : 220;

		if (!SystemUtils.isTablet()) {
			// The phone height does not rise with density. Density 2 or more gives 300x180,
			// density between 1 and 2 (for example 1.5) gives 205x90, and density 1 or less gives
			// 200x120.
			height = SystemUtils.getDensity() >= 2 ? 180
					: (SystemUtils.getDensity() > 1) ? 90 : 120;
			width = SystemUtils.getDensity() >= 2 ? 300
					: (SystemUtils.getDensity() > 1) ? 205 : 200;

		}

		// For portrait images the width becomes the WRAP_CONTENT flag, so callers get a layout
		// constant rather than a pixel count and the view takes its width from its content while
		// the height stays fixed.
		width = isPortraiteImage ? LinearLayout.LayoutParams.WRAP_CONTENT : width;

		return new int[] { width, height };
	}

	public static int[] calculateThumbImageSizeForShare(Context context,
			Boolean isPortraiteImage) {

		int height;
		int width;

		// Landscape and portrait start from different tablet sizes (250x195 and 150x195). Phones
		// then choose from three density bands, split at 2 and at just above 1.
		if (!isPortraiteImage) {
			height = 195;
			width = 250;
			if (!SystemUtils.isTablet()) {

				height = SystemUtils.getDensity() >= 2 ? 250
						: (SystemUtils.getDensity() > 1) ? 195 : 120;
				width = SystemUtils.getDensity() >= 2 ? 350
						: (SystemUtils.getDensity() > 1) ? 245 : 200;
			}
		} else {
			height = 195;
			width = 150;
			Logger.log("Device Scale :" + getScale(context));
			if (!SystemUtils.isTablet()) {
				// Portrait phone example: density 2 gives 240 wide by 260 high, while density 1
				// gives 200 wide by 120 high, which is wider than it is tall.
				height = SystemUtils.getDensity() >= 2 ? 260
						: (SystemUtils.getDensity() > 1) ? 195 : 120;
				width = SystemUtils.getDensity() >= 2 ? 240
						: (SystemUtils.getDensity() > 1) ? 165 : 200;
			}
		}
		return new int[] { width, height };
	}

	public static int[] calculateThumbImageSizeWithShadow(Context context,
			Boolean isPortraiteImage) {

		int height = 350;
		int width = 350;

		// Tablets keep 350x350. Phones use 450x350, 345x300 or 300x220 as density drops through
		// the 2 and above-1 thresholds.
		if (!SystemUtils.isTablet()) {

			height = SystemUtils.getDensity() >= 2 ? 350
					: (SystemUtils.getDensity() > 1) ? 300 : 220;
			width = SystemUtils.getDensity() >= 2 ? 450
					: (SystemUtils.getDensity() > 1) ? 345 : 300;

		}

		// As with the sub-chapter size, a portrait request returns WRAP_CONTENT as the width.
		width = isPortraiteImage ? LinearLayout.LayoutParams.WRAP_CONTENT : width;

		return new int[] { width, height };
	}

	/**
	 * Returns either an empty list or exactly two strings, [title, position], taken from the first
	 * AddonGalleryCatalogue row of the market's gallery whose catalogue_id matches. Lookup errors
	 * are logged and give the empty list.
	 */
	public static ArrayList<String> getGalleryArrayPosById(int catalogue_id) {
		// This parse runs outside the try block. A "-1" from getAddonGalleryId simply matches no
		// rows, but a non-numeric id would throw to the caller.
		int AddonGalleryId = Integer.parseInt(getAddonGalleryId());
		ArrayList<String> data = new ArrayList<String>();
		try {
			JSONArray AddonGallery = BaseModel.objectsForId(
					"eccatalogues.AddonGalleryCatalogue", AddonGalleryId,
					"addongallery_id", "position");
			if (AddonGallery.length() != 0) {
				for (int i = 0; i < AddonGallery.length(); i++) {
					JSONObject cell_definition = AddonGallery.optJSONObject(i);
					int dbCatID = Integer.parseInt(cell_definition
							.getString("catalogue_id"));
					if (dbCatID == catalogue_id) {
						cell_definition.getString("title");
						cell_definition.getString("position");
						data.add(cell_definition.getString("title"));
						data.add(cell_definition.getString("position"));
						// The method returns on the first match, so any later rows for the same
						// catalogue are never read.
						return data;
					}
				}
			}
		} catch (Exception e) {
			Logger.error("getMarketCode error : ", e);
		}
		return data;
	}

	/**
	 * The gallery is found by name: the current market code in upper case followed by
	 * ClientSettings.EC_CatalogueGalleryPrefix. A market code "se" therefore searches for "SE"
	 * plus the prefix.
	 */
	public static String getAddonGalleryId() {
		JSONObject AddonGallery;

		String gallery_id = "-1";
		try {
			AddonGallery = BaseModel.objectForId(
					"eccatalogues.AddonGallery",
					SettingsInitializer
							.getMarketCode(SettingsInitializer.getMarketId())
							.toUpperCase() + ClientSettings.EC_CatalogueGalleryPrefix,
					"name");
			// If no row matches, or the lookup throws, "-1" is returned and callers see no
			// gallery.
			if (AddonGallery != null) {
				gallery_id = AddonGallery.getString("id");
			}
		} catch (Exception e) {
			Logger.error("getMarketCode error : ", e);
		}
		return gallery_id;

	}

	/**
	 * Reads a boolean stored under the version key passed in, from the "splash" preferences file
	 * that also holds the rate counter read by getRateCount. A missing key or any failure gives
	 * false.
	 */
	public static Boolean getAppUpgrade(Context mContext, String vCode) {
		SharedPreferences settings;
		Boolean status = false;
		try {
			settings = mContext.getSharedPreferences("splash",
					Context.MODE_PRIVATE);
			status = settings.getBoolean(vCode, false);
		} catch (Exception ex) {
		}
		Logger.log("Get App Upgrade : " + vCode + " - " + status);
		return status;
	}

	/**
	 * Resolution order: if the viewer pager and its context are set, the pager's language is used.
	 * Otherwise the dashboard activity's catalogue controller supplies a catalogue id for a
	 * JsonUtil lookup. If neither is available the result is "". The dashboard context must be a
	 * BaseFragmentActivity or the cast throws.
	 */
	public static String getCurrentCatalogueLanguageCode() {
		String languageCode = "";
		if (FreeScrollView.pager != null && FreeScrollView.mContext != null) {
			languageCode = FreeScrollView.pager.languageCode;
		} else if (BaseApp.getDashboardContext() != null) {
			if (((BaseFragmentActivity) BaseApp.getDashboardContext())
					.getCatalogueController() != null) {
				languageCode = JsonUtil
						.getLanguageCodeForCatalogue(((BaseFragmentActivity) BaseApp
								.getDashboardContext()).getCatalogueController().catalogue_id);
			} else {
				languageCode = "";
				// This retry is wrapped in a try block that ignores errors, so any failure leaves
				// the empty string.
				try {
					languageCode = JsonUtil
							.getLanguageCodeForCatalogue(((BaseFragmentActivity) BaseApp
									.getDashboardContext())
									.getCatalogueController().catalogue_id);
				} catch (Exception ex) {
				}
			}
		}
		return languageCode;
	}

	/**
	 * Follows the same pager, then dashboard, then empty-string order as
	 * getCurrentCatalogueLanguageCode, but returns the catalogue's market code.
	 */
	public static String getCurrentCatalogueMarketCode() {
		String currentCatalogMarket = "";
		if (FreeScrollView.pager != null && FreeScrollView.mContext != null) {

			currentCatalogMarket = FreeScrollView.pager.marketCode;
		} else if (BaseApp.getDashboardContext() != null) {
			if (((BaseFragmentActivity) BaseApp.getDashboardContext())
					.getCatalogueController() != null) {
				currentCatalogMarket = JsonUtil
						.getCurrentCatalogueMarket(((BaseFragmentActivity) BaseApp
								.getDashboardContext())
								.getCatalogueController().catalogue_id);
			} else {
				currentCatalogMarket = "";
				try {
					currentCatalogMarket = JsonUtil
							.getCurrentCatalogueMarket(((BaseFragmentActivity) BaseApp
									.getDashboardContext())
									.getCatalogueController().catalogue_id);
				} catch (Exception ex) {
				}
			}
		}
		return currentCatalogMarket;
	}

	/**
	 * Unlike the two methods above, only the pager is checked, not FreeScrollView.mContext. The
	 * dashboard fallback reads the code through DbUtil instead of JsonUtil.
	 */
	public static String getCurrentCatalogueTrackingCode() {
		String tracking_code = "";
		if (FreeScrollView.pager != null) {
			tracking_code = FreeScrollView.pager.omnitureTrackingCode;
		} else if (BaseApp.getDashboardContext() != null) {
			if (((BaseFragmentActivity) BaseApp.getDashboardContext())
					.getCatalogueController() != null) {
				tracking_code = DbUtil
						.getOmnitureTrackingCode(((BaseFragmentActivity) BaseApp
								.getDashboardContext())
								.getCatalogueController().catalogue_id);
			} else {
				tracking_code = "";
			}
		}
		return tracking_code;
	}

	/**
	 * Builds "market/language", falling back to "us/en". The market comes from settings in lower
	 * case. The language comes from the open pager, or otherwise from the scan catalogue's
	 * irw_language.
	 */
	public static String marketAndLanguageCode() {
		String market = "us";
		String language = "en";
		try {
			market = SettingsInitializer.getMarketCode(
					SettingsInitializer.getMarketId()).toLowerCase();
			if (FreeScrollView.pager != null) {
				language = FreeScrollView.pager.irwLanguage;
			} else {
				language = getIRWLanguageCode(DashboardActivityV2.mainCatalogueIdForScan);
			}
			// Only one short code is kept. "xx_YY" keeps the part after the underscore ("en_GB"
			// gives "GB"), and "xx-YY" keeps the part before the hyphen ("sv-SE" gives "sv"). Case
			// is left unchanged.
			if (language.contains("_")) {
				String foo[] = language.split("_");
				language = foo[1];
			} else if (language.contains("-")) {
				String foo[] = language.split("-");
				language = foo[0];
			}
		} catch (Exception e) {
			Logger.log("Error :" + e);
		}
		return market + "/" + language;
	}

	/**
	 * Errors are not caught here. A missing catalogue row or field throws to the caller, and
	 * marketAndLanguageCode catches it.
	 */
	public static String getIRWLanguageCode(int catalogue_id) throws Exception {
		JSONObject data_cataloge = BaseModel.objectForId(
				"eccatalogues.Catalogue", catalogue_id, "id");
		return data_cataloge.get("irw_language").toString();
	}

	/**
	 * The density is cached in the static deviceScale, with 0 meaning not read yet. The context
	 * must be an Activity for the cast. resetScreenProperties does not clear this value, so it
	 * keeps the first density read.
	 */
	public static float getDeviceScale(Context mContext) {
		if (deviceScale != 0)
			return deviceScale;

		else {
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) mContext).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			deviceScale = dm.density;
			return deviceScale;
		}
	}

	/**
	 * Reads "DisclaimerCode" from the "Disclaimer" preferences, which setDisclaimer writes. It
	 * returns 0 when the value is unset or the read fails.
	 */
	public static int getDisclaimer(Context mContext) {
		SharedPreferences settings;
		int disclaimer = 0;
		try {
			settings = mContext.getSharedPreferences("Disclaimer", Context.MODE_PRIVATE);
			disclaimer = settings.getInt("DisclaimerCode", 0);
		} catch (Exception e) {
			Logger.error("Error on getDisclaimer : ", e);
		}
		return disclaimer;
	}

	/**
	 * Returns the catalogue's live_url, or null when the row or field is missing.
	 */
	public static String getEmailPath(int catalogue_id) {
		String emailPath = null;
		try {
			JSONObject datacatalogue = BaseModel.objectForId(
					"eccatalogues.Catalogue", catalogue_id, "id");
			emailPath = datacatalogue.getString("live_url");
		} catch (Exception e) {
			Logger.log("Error while taking getCatalogueGridId", e);
		}
		return emailPath;
	}

	/**
	 * Looks up the hotspot row by its product_id string. Errors are logged and give null.
	 */
	public static JSONObject getHotspotInformation(String product_id) {
		JSONObject data_catalogueActivity = null;
		try {
			data_catalogueActivity = BaseModel.objectForId(
					"eccatalogues.HotspotProductInformation", product_id,
					"product_id");
		} catch (Exception e) {
			Logger.log("Error while taking getHotspotInformation", e);
		}
		return data_catalogueActivity;
	}

	/**
	 * Gives the same result as getHTMLHelpPath: the download help path, or null if JsonUtil
	 * throws.
	 */
	public static String getHTMLFilePath() {
		String mHelpPath = null;
		try {
			mHelpPath = JsonUtil.getDownloadHelpPath();
		} catch (Exception e) {
			Logger.error("getLanguageNameForId error : ", e);
		}
		return mHelpPath;
	}

	public static String getHTMLHelpPath() {
		String mHelpPath = null;
		try {
			mHelpPath = JsonUtil.getDownloadHelpPath();
		} catch (Exception e) {
			Logger.error("getLanguageNameForId error : ", e);
		}
		return mHelpPath;
	}

	/**
	 * Depends on FreeScrollView.pager and its current cell. A null pager or a missing cell row
	 * throws to the caller.
	 */
	public static String getPageNo() throws Exception {
		JSONObject data_cell = BaseModel.objectForId("eccatalogues.Cell",
				FreeScrollView.pager.currentCell.id, "id");
		return data_cell.get("page_no").toString();
	}

	/**
	 * Uses the catalogue id held in FreeScrollView.id.
	 */
	public static String getOmnitureTrackingCode() {
		return getOmnitureTrackingCode(FreeScrollView.id);
	}

	public static String getOmnitureTrackingCode(int catalog_id) {
		String omnitureTrackingCode = "";
		try {
			JSONObject data_cataloge = BaseModel.objectForId(
					"eccatalogues.Catalogue", catalog_id, "id");
			// A missing row or field leaves the tracking code as "".
			if (data_cataloge != null)
				omnitureTrackingCode = data_cataloge
						.getString("omniture_tracking_code");
		} catch (Exception e) {
			Logger.log("Error while getting omniture_tracking_code", e);
		}
		return omnitureTrackingCode;
	}

	/**
	 * Reads the "count" integer from the "splash" preferences, giving 0 when it is unset or the
	 * read fails.
	 */
	public static int getRateCount(Context mContext) {
		SharedPreferences settings;
		int catalog_count = 0;
		try {
			settings = mContext.getSharedPreferences("splash",
					Context.MODE_PRIVATE);
			catalog_count = settings.getInt("count", 0);
		} catch (Exception e) {
		}
		return catalog_count;
	}

	/**
	 * Builds a map from old catalogue id to its replacement version, keeping only replacements
	 * that are present locally. For example, a row with catalogue_id 10 and current_version 12
	 * adds 10 to 12 only when DbUtil.hasCatalogue(12) is true.
	 */
	public static HashMap<Integer, Integer> getReplaceCatalogueDetails() {
		HashMap<Integer, Integer> hMapCatalogue = new HashMap<Integer, Integer>();
		JSONArray replacecatalogue;
		try {
			replacecatalogue = BaseModel
					.objects("eccatalogues.GalleryCatalogueReplacementDetails");

			for (int i = 0; i < replacecatalogue.length(); i++) {
				JSONObject cell_definition = replacecatalogue.optJSONObject(i);
				int nOldCataogueId = (cell_definition.getInt("catalogue_id"));
				int nNewCataogueId = (cell_definition.getInt("current_version"));
				if (DbUtil.hasCatalogue(nNewCataogueId))
					hMapCatalogue.put(nOldCataogueId, nNewCataogueId);
				else {
					new JsonToDB("Dashboard", "catalogue_id")
							.deleteItem(nNewCataogueId);
					new JsonToDB("Catalogue", "id")
							.deleteItem(nNewCataogueId);
				}
			}
			return hMapCatalogue;
		} catch (Exception e) {
			Logger.log("Replace Catalogue Not Available");
			return hMapCatalogue;
		}
	}

	/**
	 * Reads the density each time from the context's resources, with no caching, unlike
	 * getDeviceScale.
	 */
	public static float getScale(Context mContext) {
		return mContext.getResources().getDisplayMetrics().density;
	}

	/**
	 * getter method for returning screen height.
	 * 
	 * @return returns screenHeight.
	 */
	public static int getScreenHeight() {
		// Lazily caches the height from the application resources at first use. The value keeps
		// the orientation of that moment until resetScreenProperties sets it back to 0.
		if (screenHeight != 0) {
			return screenHeight;
		} else {
			screenHeight = BaseApp.getMyResources().getDisplayMetrics().heightPixels;
			return screenHeight;
		}
	}

	public static int getScreenHeight(Context mContext) {
		// These locals hide the static caches, so this overload never fills or reads them. A null
		// context gives 480. Any other context must be an Activity.
		int screenHeight = 480, screenWidth = 480;
		if (mContext != null) {
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) mContext).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
		}
		return screenHeight;
	}

	public static int getScreenHeightMax() {
		if (screenHeightMax != 0) {
			return screenHeightMax;
		} else {
			// Both maxima are filled together: screenWidthMax holds the shorter side and
			// screenHeightMax the longer one, whatever the orientation. A 1920x1080 landscape
			// screen stores 1080 and 1920.
			screenWidthMax = getScreenWidth() < getScreenHeight() ? getScreenWidth()
					: getScreenHeight();
			screenHeightMax = getScreenWidth() > getScreenHeight() ? getScreenWidth()
					: getScreenHeight();
			return screenHeightMax;
		}
	}

	/**
	 * getter method for returning screen width.
	 * 
	 * @return returns screenWidth.
	 */
	public static int getScreenWidth() {
		if (screenWidth != 0) {
			return screenWidth;
		} else {
			screenWidth = BaseApp.getMyResources().getDisplayMetrics().widthPixels;
			return screenWidth;
		}
	}

	/**
	 * Like getScreenHeight(Context), this reads the Activity's display each time and returns 480
	 * when the context is null.
	 */
	public static int getScreenWidth(Context mContext) {
		int screenHeight = 480, screenWidth = 480;
		if (mContext != null) {
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) mContext).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
		}
		return screenWidth;
	}

	public static int getScreenWidthMax() {
		if (screenWidthMax != 0) {
			return screenWidthMax;
		} else {
			// Fills the same pair as getScreenHeightMax, so whichever of the two is called first
			// sets both values.
			screenWidthMax = getScreenWidth() < getScreenHeight() ? getScreenWidth()
					: getScreenHeight();
			screenHeightMax = getScreenWidth() > getScreenHeight() ? getScreenWidth()
					: getScreenHeight();

			return screenWidthMax;
		}
	}

	/**
	 * Shares the cached pair with the no-argument version. Once either version has set it, the
	 * context passed here is not read again.
	 */
	public static int getScreenWidthMax(Context cont) {
		if (screenWidthMax != 0) {
			return screenWidthMax;
		} else {
			screenWidthMax = getScreenWidth(cont) < ViewManager
					.getScreenHeight(cont) ? getScreenWidth(cont)
					: getScreenHeight(cont);
			screenHeightMax = getScreenWidth(cont) > ViewManager
					.getScreenHeight(cont) ? getScreenWidth(cont)
					: ViewManager.getScreenHeight(cont);

			return screenWidthMax;
		}
	}

	/**
	 * Reads min_char from the pager catalogue's search settings. A null pager or a missing row is
	 * logged and gives 0.
	 */
	public static int getSearchMinChar() {
		int searchMinChar = 0;
		try {

			JSONObject AddonSettingsSearch = BaseModel.objectForId(
					"eccatalogues.AddonSettingsSearch",
					FreeScrollView.pager.catalougeId, "catalogue_id");
			searchMinChar = AddonSettingsSearch.getInt("min_char");
		} catch (Exception e) {
			Logger.error("Error in Search Character" + e.toString());
		}
		return searchMinChar;
	}

	public static int getTotalPages() {

		ArrayList cell_id = null;
		try {
			// Counts the cells in every Cell row whose grid_id matches the grid found here. The
			// whole Cell table is scanned.
			JSONObject data_catalogue = BaseModel.objectForId(
					"eccatalogues.CatalogueGrid", 100, "catalogue_id");
			int grid_id = data_catalogue.getInt("grid_id");
			JSONArray data_cell = BaseModel.objects("eccatalogues.Cell");
			cell_id = new ArrayList();
			for (int i = 0; i < data_cell.length(); i++) {
				JSONObject cell_definition = data_cell.optJSONObject(i);
				// optString returns "" for a missing grid_id and parseInt then throws. The count
				// returned is then the number of matches found before that row, and 0 only if the
				// failure came before the list was made.
				int data_cell_grid_id = Integer.parseInt(cell_definition
						.optString("grid_id"));
				if (data_cell_grid_id == grid_id) {
					cell_id.add(cell_definition.optInt("id"));
				}
			}
		} catch (Exception e) {
			Logger.error("Error in total_pages : " + e.toString());
		}

		return cell_id == null ? 0 : cell_id.size();
	}

	/**
	 * Distinguishes only tablet from phone, using SystemUtils.isTablet.
	 */
	public static String getViewerType() {
		return SystemUtils.isTablet() ? "android_tab" : "android_phone";
	}

	public static boolean getWelcomeStatus(Context mContext) {
		boolean welcome = false;
		try {
			SharedPreferences settings = mContext.getSharedPreferences(
					"Welcome", Context.MODE_PRIVATE);
			welcome = settings.getBoolean("key", false);

			// Falls back to "isWecome", the key setWelcomeStatus writes, when the "key" entry is
			// false or missing.
			if (!welcome) {
				welcome = settings
						.getBoolean("isWecome", false);
			}

		} catch (Exception e) {
			// Any read failure is logged, and the method returns the value read so far, which is
			// false unless the "key" entry was already true.
			Logger.error(e.toString());
		}

		return welcome;
	}

	/**
	 * Returns the cell's x only when the cell belongs to the grid of the catalogue in
	 * FreeScrollView.id, and 0 otherwise. Missing rows or non-numeric fields throw to the caller.
	 */
	public static int getXPosition(int cell_id) throws Exception {
		JSONObject data_catalogue = BaseModel.objectForId(
				"eccatalogues.CatalogueGrid", FreeScrollView.id, "catalogue_id");
		int grid_id = Integer.parseInt(data_catalogue.get("grid_id")
				.toString());
		JSONObject data_catalogue_cell = BaseModel.objectForId(
				"eccatalogues.Cell", cell_id, "id");
		int cell_grid_id = Integer.parseInt(data_catalogue_cell.get("grid_id")
				.toString());
		int x = 0;
		if (cell_grid_id == grid_id) {
			x = Integer.parseInt(data_catalogue_cell.get("x").toString());
		}
		return x;
	}

	/**
	 * Same grid check as getXPosition, returning the cell's y, or 0 when the cell is on another
	 * grid.
	 */
	public static int getYPosition(int cell_id) throws Exception {
		JSONObject data_catalogue = BaseModel.objectForId(
				"eccatalogues.CatalogueGrid", FreeScrollView.id, "catalogue_id");
		int grid_id = Integer.parseInt(data_catalogue.get("grid_id")
				.toString());
		JSONObject data_catalogue_cell = BaseModel.objectForId(
				"eccatalogues.Cell", cell_id, "id");
		int cell_grid_id = Integer.parseInt(data_catalogue_cell.get("grid_id")
				.toString());
		int y = 0;
		if (cell_grid_id == grid_id) {
			y = Integer.parseInt(data_catalogue_cell.get("y").toString());
		}
		return y;
	}

	/**
	 * Returns the catalogue's language_id rather than a flag. optInt gives 0 when the field is
	 * missing, and 0 is also returned when the row lookup throws.
	 */
	public static int hasCatalogue(int catalogue_id) {
		int languageId = 0;
		try {
			JSONObject datacatalogue = BaseModel.objectForId(
					"eccatalogues.Catalogue", catalogue_id, "id");
			languageId = datacatalogue.optInt("language_id");
		} catch (Exception e) {
			Logger.error("getLanguageId error : ", e);
		}
		return languageId;
	}

	/**
	 * Reads is_downloded from the dashboard row. A missing row or field is logged and gives false.
	 */
	public static boolean isDownloaded(int catalogue_id) {
		Boolean state = false;
		try {
			JSONObject dataDashboard = BaseModel.objectForId(
					"eccatalogues.DashBoard", catalogue_id, "catalogue_id");
			state = dataDashboard.getBoolean("is_downloded");
		} catch (JSONException e) {
			Logger.error("Error", e);
		} catch (Exception e) {
			Logger.error("Error", e);
		}
		return state;
	}

	/**
	 * Gathers every gallery id that lists the catalogue. It then checks each gallery's upper-cased
	 * name for the gallery prefix and stops at the first hit. Unlike getAddonGalleryId, this
	 * matches the prefix for any market.
	 */
	public static boolean isAndroidCatalogue(int mCatID) {
		boolean isAndroid = false;
		ArrayList<Integer> mAddonGallery_id = new ArrayList<Integer>();
		try {
			JSONArray AddonGalleryCatalogue = BaseModel.objectsForId(
					"eccatalogues.AddonGalleryCatalogue", mCatID,
					"catalogue_id", "id");
			mAddonGallery_id.clear();
			for (int i = 0; i < AddonGalleryCatalogue.length(); i++) {
				JSONObject dataGallery = AddonGalleryCatalogue.optJSONObject(i);
				mAddonGallery_id.add(dataGallery.getInt("addongallery_id"));

			}
			for (int i = 0; i < mAddonGallery_id.size(); i++) {
				JSONObject AddonGallery = BaseModel.objectForId(
						"eccatalogues.AddonGallery",
						mAddonGallery_id.get(i).intValue(), "id");
				String Android_name = AddonGallery.getString("name")
						.toUpperCase();
				if (Android_name.contains(ClientSettings.EC_CatalogueGalleryPrefix)) {
					isAndroid = true;
					break;
				}
			}
		} catch (Exception e) {
			// On a failure the flag keeps its current value, which is still false because a match
			// breaks out of the loop before any further lookup.
			Logger.log("isIOSCatalogue Not Available : " + e.getMessage());
		}
		return isAndroid;
	}

	public static LinearLayout.LayoutParams linearLayoutParams(int width,
			int height) {
		return new LinearLayout.LayoutParams(
				width, height);
	}

	public static RelativeLayout.LayoutParams relativeLayoutParams(int width,
			int height) {
		return new RelativeLayout.LayoutParams(
				width, height);

	}

	/**
	 * Returns the whole Catalogue row for the id, or null when the lookup fails.
	 */
	public static JSONObject replaceCatalogueDetails(int catalogue_id) {
		JSONObject replacecatalogue = null;
		try {
			replacecatalogue = BaseModel.objectForId(
					"eccatalogues.Catalogue", catalogue_id, "id");
		} catch (JSONException e) {
			Logger.log("Replace Catalogue Not Available : " + e.getMessage());
			Logger.error("Error", e);
		} catch (Exception e) {
			Logger.log("Replace Catalogue Not Available : " + e.getMessage());
			Logger.error("Error", e);
		}
		return replacecatalogue;
	}

	/**
	 * Sets isRtl from an exact, case-sensitive match against ClientSettings.rtlLanguageCode. A
	 * null or unlisted code leaves it false, and a later match cannot undo an earlier one.
	 */
	public static void resetRTL(String languageCode) {
		isRtl = false;
		for (int q = 0; q < ClientSettings.rtlLanguageCode.length; q++) {
			if (ClientSettings.rtlLanguageCode[q].equals(languageCode)) {
				isRtl = true;
			}
		}
	}

	/**
	 * Sets the four screen caches back to 0 so the next getter reads the display metrics again.
	 * Without this the first size read stays in use. deviceScale is left as it is.
	 */
	public static void resetScreenProperties() {
		screenWidth = 0;
		screenHeight = 0;
		screenWidthMax = 0;
		screenHeightMax = 0;
	}

	/**
	 * commit writes synchronously, so getDisclaimer sees the new id as soon as this returns.
	 */
	public static void setDisclaimer(Context mContext, int id) {
		SharedPreferences settings = mContext.getSharedPreferences(
				"Disclaimer", Context.MODE_PRIVATE);
		SharedPreferences.Editor marketEdit = settings.edit();
		marketEdit.putInt("DisclaimerCode", id);
		marketEdit.commit();
	}

	/**
	 * Writes only "isWecome", which getWelcomeStatus checks after its "key" entry.
	 */
	public static void setWelcomeStatus(Context mContext, boolean status) {
		SharedPreferences settings = mContext.getSharedPreferences(
				"Welcome", Context.MODE_PRIVATE);
		SharedPreferences.Editor lagEdit = settings.edit();
		lagEdit.putBoolean("isWecome", status);
		lagEdit.commit();
	}

	/**
	 * Shows a one-button dialog whose OK only dismisses it. The cancel button is hidden and the OK
	 * caption is set after show.
	 */
	public static void alertNoNetwork(Context mContext) {
		final CustomDialog dialogue = new CustomDialog(mContext,
				Dictionary.getWord("TITLE_CATALOGUE"),
				Dictionary.getWord("ALERT_NET_NOT_AVAILABLE"), false);
		dialogue.setOkButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialogue.dismiss();
			}

		});
		dialogue.show();
		dialogue.setCancelButtonVisible(View.INVISIBLE);
		dialogue.setOkCaption(Dictionary.getWord("LABEL_DOWNLOAD_OK"));

	}

	/**
	 * The context must be an Activity. The dialog cannot be cancelled, so OK is the only way out,
	 * and pressing it finishes that activity.
	 */
	public static void alertNoNetworkNFinishActivity(Context mContext) {
		final Context mContext_ = mContext;
		final CustomDialog dialogue = new CustomDialog(mContext_,
				Dictionary.getWord("TITLE_CATALOGUE"),
				Dictionary.getWord("ALERT_NET_NOT_AVAILABLE"), false);
		dialogue.setOkButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialogue.dismiss();
				((Activity) mContext_).finish();
			}

		});
		dialogue.show();
		dialogue.setCancelButtonVisible(View.INVISIBLE);
		dialogue.setOkCaption(Dictionary.getWord("LABEL_DOWNLOAD_OK"));
		dialogue.getDialog().setCancelable(false);
	}

	/**
	 * Same layout as alertNoNetwork, but uses the POPUP_MESSAGE_NET_CONNECTION text.
	 */
	public static void alertproductNoNetwork(Context mContext) {
		final CustomDialog dialogue = new CustomDialog(mContext,
				Dictionary.getWord("TITLE_CATALOGUE"),
				Dictionary.getWord("POPUP_MESSAGE_NET_CONNECTION"), false);
		dialogue.setOkButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialogue.dismiss();
			}

		});
		dialogue.show();
		dialogue.setCancelButtonVisible(View.INVISIBLE);
		dialogue.setOkCaption(Dictionary.getWord("LABEL_DOWNLOAD_OK"));

	}

	public static void hideAddons(boolean forceToHide) {
		// A forced hide only closes the overlay menu, footer and extended layout, leaving the
		// header and slider as they are. The non-forced path toggles the full toolbar through
		// flipFlipToolbar.
		if (forceToHide) {
			if (FreeScrollView.overlayMenu != null)
				FreeScrollView.overlayMenu.setVisibility(View.GONE);
			FreeScrollView.footer.translateVisibility(View.GONE);
			FreeScrollView.extendedLayout.setVisibility(View.GONE);
		} else {
			flipFlipToolbar(false);
		}
	}

	/*
	 * Hide or Show the Toolbar
	 */
	public static void flipFlipToolbar(boolean foceToHide) {
		// Each step uses FreeScrollView's static views. Any exception, such as a null header when
		// the viewer is not built, is swallowed, so the method can stop part way without a sign.
		Logger.log("flipFlipToolbar - " + foceToHide);
		try {
			
			if (foceToHide) {

				// A forced hide in landscape also hides the header and disables the slider. In
				// portrait it keeps the action bar and action layout visible instead.
				if (BaseFragmentActivity.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
					if (FreeScrollView.overlayMenu != null)
						FreeScrollView.overlayMenu.setVisibility(View.GONE);

					FreeScrollView.footer.translateVisibility(View.GONE);
					FreeScrollView.extendedLayout.setVisibility(View.GONE);
					FreeScrollView.header.translateVisibility(View.GONE);
					FreeScrollView.slider.setEnabled(false);
					FreeScrollView.slider.hideMask();
				} else {
					if (FreeScrollView.overlayMenu != null)
						FreeScrollView.overlayMenu.setVisibility(View.GONE);
					FreeScrollView.extendedLayout.setVisibility(View.GONE);
					FreeScrollView.footer.translateVisibility(View.GONE);
					FreeScrollView.actionBar.setVisibility(View.VISIBLE);
					FreeScrollView.actionlayout.setVisibility(View.VISIBLE);

				}
			} else if (FreeScrollView.overlayMenu == null
					|| FreeScrollView.overlayMenu.getVisibility() != View.VISIBLE) {

				// This branch runs when the overlay menu is absent or hidden. It rebuilds the
				// overlay for the current cell, fades it in over 750 ms and refreshes the product
				// count.
				Animation fadeIn = AnimationUtils.loadAnimation(
						BaseApp.getContext(), R.anim.fade_in);
				fadeIn.setDuration(750);

				if (FreeScrollView.hotspots != null
						&& FreeScrollView.pager != null
						&& FreeScrollView.hotspots
								.hasExtendedContentForCellId(FreeScrollView.pager.currentCell.id)) {
					if (FreeScrollView.extendedLayout.getVisibility() == View.GONE) {
						((FreeScrollView) FreeScrollView.mContext)
								.setOverlayMenu(FreeScrollView.pager.currentCell.id);
					}
				} else {
					FreeScrollView.extendedLayout.setVisibility(View.GONE);
				}
				((FreeScrollView) FreeScrollView.mContext)
						.setOverlayMenu(FreeScrollView.pager.currentCell.id);
				if (FreeScrollView.overlayMenu != null) {
					FreeScrollView.overlayMenu.startAnimation(fadeIn);
					FreeScrollView.overlayMenu.setVisibility(View.VISIBLE);
				}
				((FreeScrollView) FreeScrollView.mContext).productCountCheck();

			} else {

				// This branch runs when the overlay menu is visible. Overlay, extended layout and
				// footer are faded out or hidden only if the header is not GONE.
				if (FreeScrollView.header.getVisibility() != View.GONE) {
					Animation fadeOut = AnimationUtils.loadAnimation(
							BaseApp.getContext(), R.anim.fade_out);

					fadeOut.setDuration(750);
					if (FreeScrollView.overlayMenu != null) {
						FreeScrollView.overlayMenu.startAnimation(fadeOut);
						FreeScrollView.overlayMenu.setVisibility(View.GONE);
					}
					if (FreeScrollView.extendedLayout.getVisibility() == View.VISIBLE) {
						FreeScrollView.extendedLayout.startAnimation(fadeOut);
					}

					FreeScrollView.extendedLayout.setVisibility(View.GONE);

					FreeScrollView.footer.translateVisibility(View.GONE);
				}
			}

			if (FreeScrollView.overlayMenu != null) {
				if (FreeScrollView.overlayMenu.getVisibility() == View.VISIBLE) {
					if (foceToHide) {
						FreeScrollView.overlayMenu.setVisibility(View.GONE);
					}

				}
			}

			// The header toggles. A visible header is hidden and the slider disabled. A hidden
			// header is shown and the slider enabled, but only when not forcing a hide. After a
			// forced landscape hide the header is already gone, so nothing changes here.
			if (FreeScrollView.header.getVisibility() == View.VISIBLE
					|| (FreeScrollView.header.getVisibility() == View.VISIBLE && foceToHide)) {
				FreeScrollView.header.translateVisibility(View.GONE);
				FreeScrollView.slider.setEnabled(false);
				FreeScrollView.slider.hideMask();
			} else {
				if (!foceToHide) {
					FreeScrollView.header.translateVisibility(View.VISIBLE);
					FreeScrollView.slider.setEnabled(true);
				}
			}

			FreeScrollView.slider.hideMask();
		} catch (Exception e) {
		}

	}

	public static void SocialAppCheck(String appName1, Context mContext) {

		// For the "CN" market the exact, case-sensitive code gets a "not installed" dialog. Every
		// other market is sent to the store page for the app. The OK handler casts the context to
		// BaseFragmentActivity to clear the processing indicator.
		if (SettingsInitializer.getMarketCode(SettingsInitializer.getMarketId()).equals("CN")) {
			final Context mContext_ = mContext;
			final CustomDialog appDialog = new CustomDialog(mContext_,
					Dictionary.getWord("TITLE_CATALOGUE"), appName1 + " "
							+ Dictionary.getWord("LABEL_NOT_INSTALLED"), false);
			appDialog.setOkButtonClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					((BaseFragmentActivity) mContext_).hideProcessing();
					appDialog.dismiss();

				}

			});

			appDialog.show();
			appDialog.setCancelButtonVisible(View.INVISIBLE);
			appDialog.setOkCaption(Dictionary.getWord("LABEL_DOWNLOAD_OK"));
		} else {
			openPlayStore(appName1, mContext);
		}
	}

	private static void openPlayStore(String appName1, Context mContext) {
		// App names are matched case-insensitively against the localised labels from Dictionary. A
		// name that matches no label opens nothing.
		if (appName1
				.equalsIgnoreCase(Dictionary.getWord("LABEL_CATALOGUE_FACEBOOK"))) {
			playStoreIntent(mContext, "com.facebook.katana");
		} else if (appName1
				.equalsIgnoreCase(Dictionary.getWord("LABEL_CATALOGUE_TWITTER"))) {
			playStoreIntent(mContext, "com.twitter.android");
		} else if (appName1
				.equalsIgnoreCase(Dictionary
						.getWord("LABEL_CATALOGUE_SINAWEIBO"))) {
			playStoreIntent(mContext, "com.sina.weibo");
		} else if (appName1
				.equalsIgnoreCase(Dictionary
						.getWord("LABEL_CATALOGUE_KAIXINREPASTE"))) {
			playStoreIntent(mContext, "com.kaixin001.activity");
		} else if (appName1
				.equalsIgnoreCase(Dictionary
						.getWord("LABEL_CATALOGUE_VKONTAKTE"))) {
			playStoreIntent(mContext, "com.vkontakte.android");
		} else if (appName1
				.equalsIgnoreCase(Dictionary
						.getWord("LABEL_CATALOGUE_ODNOKLASSNIKI"))) {
			playStoreIntent(mContext, "ru.ok.android");
		} else if (appName1
				.equalsIgnoreCase(Dictionary
						.getWord("LABEL_CATALOGUE_PINTEREST"))) {
			playStoreIntent(mContext, "com.pinterest");
		} else if (appName1
				.equalsIgnoreCase(Dictionary
						.getWord("LABEL_CATALOGUE_GOOGLEPLUS"))) {
			playStoreIntent(mContext, "com.google.android.apps.plus");
		} else if (appName1
				.equalsIgnoreCase(Dictionary
						.getWord("LABEL_CATALOGUE_INSTAGRAM"))) {
			playStoreIntent(mContext, "com.instagram.android");
		}
	}

	private static void playStoreIntent(Context mContext, String packAppName) {
		Intent shareIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + packAppName));
		mContext.startActivity(shareIntent);
	}

	public static void shareItems(String appName1, String msg, Context context,
			int catclogue_id) {
		Context mContext = context;
		ActionOverlayController eOverlay = new ActionOverlayController(
				(Activity) context, mContext);
		// Only contexts whose class name contains "Free" check the pager's main-catalogue flag and
		// season, and may start the feedback survey. The cast to Activity above must hold for
		// every caller.
		if (context.getClass().getName().contains("Free")) {

			if (FreeScrollView.pager.isMainCatalog
					&& FreeScrollView.pager.catalogSeason
							.equalsIgnoreCase("2014")) {
				FeedBack.initiateSurvey(context);
			}
		}
		
		// The email label goes to sendMail and every other name to the social share. Both are
		// skipped while FeedBack.isSurveyAlertOpen is true.
		if (appName1.equalsIgnoreCase(Dictionary.getWord("LABEL_CATALOGUE_EMAIL"))) {
			if (!FeedBack.isSurveyAlertOpen) {
				eOverlay.sendMail((Activity) context, msg, catclogue_id);
			}
		} else {
			if (!FeedBack.isSurveyAlertOpen) {
				eOverlay.shareToSocialMedia(appName1, msg, catclogue_id);
			}
		}
	}

	public static void calculatePublicationDimention() {
		// Sets all three publication sizes through UIUtils.toPix. Phones use 80 by 100 with 40 for
		// "more", tablets 100 by 120 with 55, and large tablets 120 by 140 with 50. Until this
		// runs, the fields hold 1.
		PUB_WIDTH = (int) UIUtils
				.toPix(
						SystemUtils.isTablet() ? (SystemUtils.isLargeTablet()?120:100) : 80,
						BaseApp.getContext());

		PUB_HEIGHT = (int) UIUtils
				.toPix(
						SystemUtils.isTablet() ? (SystemUtils.isLargeTablet()?140:120) : 100,
						BaseApp.getContext());
		PUB_MORE_HEIGHT = (int) UIUtils
				.toPix(SystemUtils.isTablet() ? (SystemUtils.isLargeTablet()?50:55) : 40,
						BaseApp.getContext());
	}

	/**
	 * common size calculations for publications
	 */

	public static int calcScreenWidthByPercentage(Context mContext) {
		// Both orientations use 80 percent of the current Activity width, so 1080 pixels gives
		// 864.
		int w = getScreenWidth(mContext);
		float value;
		if (BaseApp.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			value = (float) (w * 0.8);
		} else {
			value = (float) (w * 0.8);
		}
		return Math.round(value);
	}

	public static int calcScreenHeightByPercentage(Context mContext) {
		// Portrait uses 25 percent of the height and landscape 90 percent, so a 1920-pixel
		// portrait screen gives 480.
		int h = getScreenHeight(mContext);
		float value;
		if (BaseApp.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			value = (float) (0.25 * h);
		} else {
			value = (float) (0.9 * h);
		}
		return Math.round(value);
	}

	/**
	 * Takes a percentage from 0 to 100 and rounds the result. 50 on a 1080-pixel width gives 540,
	 * in either orientation.
	 */
	public static int calcScreenWidthByPercentage(Context mContext, float w) {
		int width = getScreenWidth(mContext);
		float value;
		if (BaseApp.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			value = w / 100 * width;
		} else {
			value = w / 100 * width;
		}
		return Math.round(value);
	}

	/**
	 * Same percentage rule applied to the Activity's height.
	 */
	public static int calcScreenHeightByPercentage(Context mContext, float h) {
		int height = getScreenHeight(mContext);
		float value;
		if (BaseApp.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			value = h / 100 * height;
		} else {
			value = h / 100 * height;
		}
		return Math.round(value);
	}

	public static int[] getDialogScreen(Context mContext, int width, int height) {
		// A 0 argument means 100 percent. The action bar height is added to the height only when
		// the width is not 100 and a non-zero height was passed. For example, 80 and 60 on
		// 1080x1920 with a 168-pixel bar give [864, 1152 + 168 = 1320].
		int tempHeight = height;
		width = width == 0 ? 100 : width;
		height = height == 0 ? 100 : height;
		int[] popupValue = new int[2];
		popupValue[0] = calcScreenWidthByPercentage(mContext, width);
		popupValue[1] = calcScreenHeightByPercentage(mContext, height)
				+ (width != 100 && tempHeight != 0 ? FreeScrollView.actionBar
						.getHeight() : 0);
		return popupValue;
	}

	/**
	 * Requires FreeScrollView's pager arrows to exist, since they are not null-checked.
	 */
	public static void showPagerArrows() {
		FreeScrollView.pagerLeftArrow.setVisibility(View.VISIBLE);
		FreeScrollView.pagerRightArrow.setVisibility(View.VISIBLE);
	}

	public static void hidePagerArrows() {
		FreeScrollView.pagerLeftArrow.setVisibility(View.GONE);
		FreeScrollView.pagerRightArrow.setVisibility(View.GONE);
	}

}
