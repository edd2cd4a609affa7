/*
 * Loads a catalogue's hotspot definitions from cached files or a zipped download, answers lookups
 * over them, and turns hotspot taps into screen jumps, web pages, mail, video and product-tray
 * screens. A constructor resolves the catalogue's directories and then either downloads the
 * hotspot data with loadHotspots as callback, or, when the cached directory is still fresh, reads
 * hotspot.js straight into hotspotListJsonStr. HotspotSaveTask writes one <cell_id>.js file per
 * cell from a list it is given, and most query methods re-read those per-cell files and filter
 * their all_data array with JsonPath. Tap handling runs through static methods that share popup
 * size and screenType fields with openWebView, so whatever sets those fields must run before the
 * web view opens. Embedded packages are queued as EmbaddedItems jobs and tracked in the static
 * enqueuedEmbeddedItems map until their zip reports success.
 */
package com.ec.rpc.controller.addons;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.ec.rpc.common.BaseApp;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.common.WebViewActivity;
import com.ec.rpc.components.CustomDialog;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.configuration.SettingsInitializer;
import com.ec.rpc.controller.Dictionary;
import com.ec.rpc.controller.GalleryDownload;
import com.ec.rpc.controller.HotSpotProtocol;
import com.ec.rpc.controller.statistics.StatsTrackType;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.configuration.PackageNames;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.data.BaseService;
import com.ec.rpc.core.data.DbUtil;
import com.ec.rpc.core.data.JsonUtil;
import com.ec.rpc.core.data.service.CallbackProxy;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.utils.Utils;
import com.ec.rpc.core.view.ViewManager;
import com.ec.rpc.widget.AdapterView.RPCWidgetLayout;
import com.selravik.catalogue.android.FreeScrollView;
import com.selravik.catalogue.android.ProductTrayActivity;
import com.selravik.catalogue.android.extend.GalleryNormalActivity;
import com.jayway.jsonpath.Criteria;
import com.jayway.jsonpath.Filter;
import com.jayway.jsonpath.JsonPath;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Hotspots {
	/**
	 * Holds the retrying widget-navigation task; each call of the two-argument internalClickAction
	 * replaces it, and a running task reposts whatever this field holds at that moment.
	 */
	static Runnable navTask;
	/**
	 * Name of the whole-catalogue hotspot list inside filePath; per-cell files sit beside it as
	 * <cell_id>.js.
	 */
	private final String fileName = "hotspot.js";
	private final String productsFileName = "products.js";
	/**
	 * File names are appended to these directory strings with no separator added, so each
	 * directory string must end with one; the absolute paths stay empty when the three-argument
	 * constructor is used.
	 */
	private String filePath = "", productFilePath = "", absoluteFilePath = "", absoluteProductsFilePath = "";
	/**
	 * Stays zero with the no-argument constructor, which only the embedded-package retry path
	 * uses.
	 */
	int catalogue_id = 0;

	/**
	 * Whole-catalogue hotspot list, filled by loadHotspots and replaced by
	 * getHotspotIdFromSpreadId; the cell-id, embedded and link queries read it and treat an empty
	 * builder as no data.
	 */
	public StringBuilder hotspotListJsonStr = new StringBuilder();
	/**
	 * JSON of a single cell, overwritten by getExtendedContentObj, getContentForHotspotId and the
	 * hotspot-id constructor; hasProductTray reads whichever cell it last held.
	 */
	public StringBuilder hotspotJsonStr = new StringBuilder();
	/**
	 * The product lookups below store the file text into FreeScrollView.hotspots but filter this
	 * instance's field, so they see fresh data only when called on that shared instance;
	 * getProductsLength reads it as left by them.
	 */
	public String productsHotspotJsonStr = "";

	private final String selectors = "id,cell_id,frame,navigate_to_cell_id,content,type,content_source,content_type,variation,url,spreadid";
	private final String related = "extendedcontentcollection,itemattributes,collectionattributes";
	private final String productSelectors = "cell_id,grid_id,articlenumber,product_id,detailimage,id,imagetype,name,facts,price,url,thumbimage";
	public Hashtable<String, String[]> shoppingData = new Hashtable<String, String[]>();

	/**
	 * The view's tag must hold an integer string naming the target cell; any other tag makes
	 * parseInt throw inside onClick.
	 */
	private View.OnClickListener internalClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Hotspots.internalClickAction(Integer.parseInt(v.getTag().toString()));
		}
	};

	/**
	 * Uses the text of the view's tag as the URL for externalClickAction.
	 */
	private View.OnClickListener externalClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Hotspots.externalClickAction(v, v.getTag().toString());
		}
	};

	private View.OnClickListener shopClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Logger.log(" Iniside Shop OnLXikc");
		}
	};

	/**
	 * Values match the lowercase type strings in the hotspot JSON, which lets parseHotspotType map
	 * them with valueOf.
	 */
	public enum HotspotType {
		none, internal, external, product, tray, protocol, video, piyr, email, storelocator, favorites, bookmark, page, toc, search, help, app_close, scan

	};

	public enum HotspotShape {
		none, invisible, icon, preview
	};

	/**
	 * Popup size and screen type read by openWebView. The four-argument externalClickAction resets
	 * them and getExtendedContentObj sets them for package content; being static they are shared
	 * by every instance and persist past a single tap.
	 */
	public static String popupWidth = "0";
	public static String popupHeight = "0";
	public static String screenType = "";
	static String productid = "";
	/**
	 * Last widget navigation string applied; internalClickAction(int) clears it to empty after a
	 * successful cell lookup.
	 */
	public static String mGalleryContent = "";

	public static boolean tempVal = false;
	/**
	 * Holds only the minute of the hour, 0 to 59, from Date.getMinutes, not a full timestamp.
	 */
	public static long downloadStartTime = new Date().getMinutes();
	/**
	 * Maps an embedded package URL to its destination directory while its download is pending;
	 * entries are added in downloadEmbeddedItems and removed when that URL's zip reports success.
	 */
	public static HashMap<String, String> enqueuedEmbeddedItems = new HashMap<String, String>();

	public enum HotspotDisplayTypes {
		none, producttray, list, store, extended, embedded, popup, preview
	}

	/**
	 * Enum.valueOf is case-sensitive and throws for unknown or null names; both fall back to none,
	 * so "external" gives external but "External" gives none.
	 */
	public static HotspotType parseHotspotType(String type) {
		try {
			return HotspotType.valueOf(type);
		} catch (Exception e) {
			return HotspotType.none;
		}
	}

	/**
	 * Same fallback as parseHotspotType: an unknown, differently cased or null shape name gives
	 * none.
	 */
	public static HotspotShape parseHotspotShape(String type) {
		try {
			return HotspotShape.valueOf(type);
		} catch (Exception e) {
			return HotspotShape.none;
		}
	}

	/**
	 * Same fallback: an unknown, differently cased or null display type gives none.
	 */
	public static HotspotDisplayTypes parseDisplayType(String type) {
		try {
			return HotspotDisplayTypes.valueOf(type);
		} catch (Exception e) {
			return HotspotDisplayTypes.none;
		}
	}

	/**
	 * Leaves paths empty and downloads nothing; EmbaddedItems.zipDownloaded uses it only as the
	 * outer instance for a new retry job.
	 */
	public Hotspots() {

	}

	/**
	 * Value holder returned by getExtendedContentObj; its screen fields are copies of the static
	 * popup state at the time of that call.
	 */
	public class ExtendedContentObj {
		public boolean isExtendedContentAvailable = false;
		public int hotspotId = 0;
		public String spreadid = "";
		public String contentType = "";
		public String thumbnailURL = "";
		public String iconURL = "";
		public String screenType = "";
		public String screenWidth = "";
		public String screenHeight = "";
	}

	/**
	 * Resolves both directories, records the catalogue data version in Settings, then loads or
	 * downloads the catalogue list and requests product data if its folder is missing.
	 */
	public Hotspots(int catID) {
		catalogue_id = catID;
		filePath = FileManager.getHotspotDirPath(catalogue_id);
		absoluteFilePath = filePath + fileName;

		productFilePath = FileManager.getProductHotspotDirPath(catalogue_id);
		absoluteProductsFilePath = productFilePath + productsFileName;
		Settings.catalogueVersion = DbUtil.getCatalogueDataVersion(catalogue_id);

		downloadCatalogueHotspotJSON(catalogue_id);
		downloadProductHotspotJSON(catalogue_id);

	}

	/**
	 * Skips product data and leaves the absolute paths empty; after loading the list it maps
	 * hotspotId to its cell and keeps that cell's JSON in hotspotJsonStr.
	 */
	public Hotspots(int catID, int hotspotId, Boolean isDownloadProductHotspot) {
		catalogue_id = catID;
		filePath = FileManager.getHotspotDirPath(catalogue_id);

		productFilePath = FileManager.getProductHotspotDirPath(catalogue_id);
		Settings.catalogueVersion = DbUtil.getCatalogueDataVersion(catalogue_id);

		downloadCatalogueHotspotJSON(catalogue_id);

		// Depends on the list loaded just above; when it is empty or the id is not an extended
		// hotspot the cell id is 0, and reading 0.js gives an empty string unless such a file
		// exists.
		hotspotJsonStr = new StringBuilder(readHotspotJsonByCellId(getCellIdByHotspotId(hotspotId)));
	}

	/**
	 * Same as the one-argument constructor except that product data is requested only when the
	 * flag is true; a null Boolean throws when unboxed.
	 */
	public Hotspots(int catID, Boolean isDownloadProductHotspot) {
		catalogue_id = catID;
		filePath = FileManager.getHotspotDirPath(catalogue_id);
		absoluteFilePath = filePath + fileName;

		productFilePath = FileManager.getProductHotspotDirPath(catalogue_id);
		absoluteProductsFilePath = productFilePath + productsFileName;
		Settings.catalogueVersion = DbUtil.getCatalogueDataVersion(catalogue_id);

		downloadCatalogueHotspotJSON(catalogue_id);

		if (isDownloadProductHotspot) {
			downloadProductHotspotJSON(catalogue_id);
		}
	}

	/**
	 * Returns the cell_id of the first list entry whose id matches, but only when that entry's
	 * type is extended; another type, no match, an empty list or a parse error all give 0.
	 */
	private int getCellIdByHotspotId(int hotspotID) {
		int cellID = 0;
		try {
			if (hotspotListJsonStr.length() != 0) {
				Filter filter = Filter.filter(Criteria.where("id").eq(hotspotID));
				// The ? in the path is bound to the filter above, and the JsonPath result list is
				// turned back into an org.json array through its string form.
				JSONArray dataAaddonHotspot = new JSONArray(JsonPath.read(hotspotListJsonStr.toString(), "$.all_data[?]", filter).toString());
				if (dataAaddonHotspot.length() > 0) {
					JSONObject hotspotDefinition = dataAaddonHotspot.getJSONObject(0);
					if (hotspotDefinition.getString("type").compareTo("extended") == 0) {
						cellID = hotspotDefinition.getInt("cell_id");
					}
				}
			}
		} catch (Exception e) {
			Logger.error("Error while geting the cellid from hotspotID passed from GalleryHotspot", e);
		}
		return cellID;
	}

	/**
	 * Directory that holds hotspot.js and the per-cell files for a catalogue.
	 */
	public static String getFilePath(int catalogueId) {
		return FileManager.getHotspotDirPath(catalogueId);
	}

	/**
	 * Removes the catalogue's whole hotspot directory, so the next constructor finds it missing
	 * and downloads again.
	 */
	public static boolean deleteJsonFiles(int catalogueId) {
		String path = getFilePath(catalogueId);
		return FileManager.deleteDirectory(path);
	}

	/**
	 * Downloads when the directory is missing or isDeleteHotspot judges it stale, with
	 * loadHotspots(result) as callback; otherwise loads the cached file with a null result, which
	 * skips the GalleryDownload step. Short-circuit || runs isDeleteHotspot only for an existing
	 * directory, and that check may delete the directory itself.
	 */
	private void downloadCatalogueHotspotJSON(int catalogueId) {

		File jsonFile = new File(filePath);
		if (!jsonFile.exists() || isDeleteHotspot()) {
			BaseService service;
			try {
				service = new BaseService("hotspot/" + catalogueId, filePath, false);
				service.downloadZippedData(new CallbackProxy(this, "loadHotspots"));
			} catch (JSONException e) {
				Logger.error("Error in downloaing hotspots ", e);
			}
		} else {
			loadHotspots(null);
		}
		Logger.log("downloaded Hotspots ");
	}

	/**
	 * Keeps the cache only when the folder is under a day old, the catalogue part of the stored
	 * hotspot version equals the database catalogue version, and the hotspot part equals
	 * Settings.hotspotVersion, or when there is no network. Otherwise it deletes the hotspot
	 * folder and the extended image folder and returns true.
	 */
	private boolean isDeleteHotspot() {
		boolean isDelete = false;
		String creationDate = getHotspotCreationDate(BaseApp.getContext());
		int dateDiff = 0;
		// A creation date of "0" means no folder, so dateDiff stays 0 and age never forces a
		// refresh.
		if (!creationDate.equalsIgnoreCase("0")) {
			dateDiff = Math.abs(Utils.dayDifference(creationDate));
		}
		String ver = JsonUtil.getHotspotDataVersion(catalogue_id).toLowerCase();
		// The stored version has the form catalogue-hotspot: "12-3" gives catalogue part "12" and
		// hotspot part "3", while "12" with no dash is used whole for both checks.
		String prQueryVrsion = ver.split("-")[0];
		String dbVersion = DbUtil.getCatalogueDataVersion(catalogue_id).toLowerCase();
		boolean isVersionUnchanged = prQueryVrsion.equalsIgnoreCase(dbVersion);

		boolean isHotspotVersionUnchanged = Settings.hotspotVersion.equalsIgnoreCase(ver.contains("-") ? ver.split("-")[1] : ver);
		// An empty catalogue part counts as matching the database version, leaving only age and
		// hotspot version able to force a refresh.
		if (prQueryVrsion.toString().length() == 0) {
			isVersionUnchanged = true;
		}

		// Without network the cache is always kept, whatever its age or version.
		if (((dateDiff < 1) && isVersionUnchanged && isHotspotVersionUnchanged) || !SystemUtils.isNetworkConected()) {
			// DO NOT DELETE THE DIRECTORY
		} else {
			Logger.log("Clear " + catalogue_id + " Directory");
			Logger.log("Clear " + JsonUtil.getHotspotDataVersion(catalogue_id) + " Directory " + DbUtil.getCatalogueDataVersion(catalogue_id));
			DbUtil.getHotspotDataVersion(catalogue_id);
			FileManager.deleteDirectory(filePath);
			FileManager.deleteDirectory(FileManager.getExtendedHotspotImagePath(catalogue_id));
			isDelete = true;
		}
		return isDelete;
	}

	/**
	 * Returns the folder's last-modified time as yyyy-MM-dd HH:mm:ss in the default time zone, or
	 * "0" when the folder does not exist.
	 */
	public String getHotspotCreationDate(Context context) {

		String str = "0";
		File createdDir = new File(filePath);
		if (createdDir.exists()) {
			Logger.log("Inside Directory Exist For Hotspot");
			long date = createdDir.lastModified();

			java.sql.Date d = new java.sql.Date(date);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			str = format.format(d);
		}
		return str.toString();
	}

	/**
	 * Requests product data only when its folder is missing; unlike the catalogue list there is no
	 * age or version check, so cached product data stays until the folder is removed.
	 */
	private void downloadProductHotspotJSON(int catalogueId) {
		File jsonFile = new File(productFilePath);
		if (!jsonFile.exists()) {
			BaseService service;
			try {
				service = new BaseService("hotspotproducts/" + catalogueId, productFilePath, false);
				service.downloadZippedData(new CallbackProxy(this, "loadProductsHotspots"));
			} catch (JSONException e) {
				Logger.error("Error in downloading product hotspot ", e);
			}

		}
	}

	/**
	 * Popup variant: on tablets it reads the size from content shaped like
	 * {"popupsize":{"tablet":{"width":..,"height":..}}} and sets screenType to popup before
	 * delegating. On phones, or for any other display type, size resets to 0 and screenType to
	 * empty, so openWebView opens full screen.
	 */
	public static void externalClickAction(final View v, final String contentURL, String contentValue, HotspotDisplayTypes mDisplayType) {

		popupWidth = "0";
		popupHeight = "0";
		screenType = "";
		String viewProp;
		if (SystemUtils.isTablet() || SystemUtils.isLargeTablet()) {
			viewProp = "tablet";
		} else {
			viewProp = "mobile";
		}

		if (HotspotDisplayTypes.popup == mDisplayType) {
			if (viewProp.equalsIgnoreCase("tablet"))
				try {
					// A null contentValue throws here and the outer catch swallows it, leaving the
					// reset values in place.
					if (contentValue.length() > 0) {
						try {

							JSONObject objContent = new JSONObject(contentValue).getJSONObject("popupsize").getJSONObject("tablet");

							popupWidth = objContent.getString("width");
							popupHeight = objContent.getString("height");
							screenType = "popup";
						} catch (JSONException e) {
							Logger.error("Error while setting popup size", e);
						}
					}
				} catch (Exception e) {

				}
		}
		externalClickAction(null, contentURL);
	}

	/**
	 * Routes a URL by substring checks in a fixed order: anything containing video in any case,
	 * then youtube matched case-sensitively, then mailto without and with subject, and anything
	 * else opens in WebViewActivity. Order matters, so a YouTube URL that contains video takes the
	 * first branch. Without network only the no-network alert is shown.
	 */
	public static void externalClickAction(final View v, final String contentURL) {
		Logger.log("External Hotspot url" + contentURL);
		if (!SystemUtils.isNetworkConected()) {
			ViewManager.alertNoNetwork(FreeScrollView.mContext);
		} else {
			if (contentURL.toLowerCase().contains("video")) {
				// When the flash player package is missing, and the device model string does not
				// contain the listed model name, the user is offered a help page instead of the
				// video.
				if (!isFlashPlayerAvailable() && !Build.MODEL.contains("HTC One")) {

					final CustomDialog dialogue = new CustomDialog(FreeScrollView.mContext, Dictionary.getWord("TITLE_CATALOGUE"),
							Dictionary.getWord("LABEL_FLASH_PLAYER_INSTALL") + " - Flash Player?", false);

					dialogue.setOkButtonClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String url = "http://helpx.adobe.com/flash-player/kb/archived-flash-player-versions.html";
							openWebView(url);
							dialogue.dismiss();
						}
					});
					dialogue.show();
				} else {
					openWebView(contentURL);
				}

			} else if (contentURL.contains("youtube")) {
				// Opens the YouTube app when it is installed or when SystemUtils.isappchecked
				// accepts it; if no activity can handle the intent, the web view is used instead.
				try {
					if (SystemUtils.isAppInstalled("com.google.android.youtube")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(contentURL));
						intent.setData(Uri.parse(contentURL));
						intent.setPackage("com.google.android.youtube");
						FreeScrollView.mContext.startActivity(intent);
					} else if (SystemUtils.isappchecked("com.google.android.youtube", FreeScrollView.mContext)) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(contentURL));
						intent.setData(Uri.parse(contentURL));
						intent.setPackage("com.google.android.youtube");
						FreeScrollView.mContext.startActivity(intent);
					} else {
						openWebView(contentURL);
					}
				} catch (final ActivityNotFoundException ex) {
					openWebView(contentURL);
				}
			}

			else if (contentURL.toLowerCase().contains("mailto") && !contentURL.toLowerCase().contains("subject")) {
				// Counts the tap as an email_tap action before the mail intent is built.
				StatsTrackType.setTrackType(StatsTrackType.sType.ACTION);
				ClientSettings.getStatsHandler().track("email_tap");
				String to = "";
				try {
					Uri uri = Uri.parse(contentURL);
					// The recipient is the part of the encoded query before the first =, with %20
					// turned into spaces; any failure, such as a URI with no query, leaves it
					// empty.
					to = uri.getEncodedQuery().toString().split("=")[0].replace("%20", " ");
				} catch (Exception e) {
				}
				// With the mail app behind the gmail&.gm key installed, the intent targets it
				// directly by component; otherwise a chooser over message/rfc822 handlers is
				// shown.
				if (SystemUtils.isAppInstalled("gmail&.gm")) {
					Intent email = new Intent(Intent.ACTION_SEND);
					ComponentName gmailName = new ComponentName("com.google.android.gm", PackageNames.getPackageName("gmail&.gm"));
					email.setComponent(gmailName);
					email.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
					email.putExtra(Intent.EXTRA_SUBJECT, "");
					email.putExtra(Intent.EXTRA_TEXT, "");
					email.setType("text/plain");
					FreeScrollView.mContext.startActivity(email);
				} else {
					Intent email = new Intent(Intent.ACTION_SEND);
					email.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
					email.putExtra(Intent.EXTRA_SUBJECT, "");
					email.setType("message/rfc822");
					FreeScrollView.mContext.startActivity(Intent.createChooser(email, ""));
				}
			}

			else if (contentURL.toLowerCase().contains("mailto") && (contentURL.toLowerCase().contains("subject"))) {
				// Like the branch above, but the text after the first = becomes the subject; a
				// query with no = still fills the recipient, then the split index 1 throws and
				// leaves the subject empty.
				String to = "";
				String subject = "";
				try {
					Uri uri = Uri.parse(contentURL);
					to = uri.getEncodedQuery().toString().split("=")[0].replace("%20", " ");
					subject = uri.getEncodedQuery().toString().split("=")[1].replace("%20", " ");
				} catch (Exception e) {
				}
				if (SystemUtils.isAppInstalled("gmail&.gm")) {
					Intent email = new Intent(Intent.ACTION_SEND);
					ComponentName gmailName = new ComponentName("com.google.android.gm", PackageNames.getPackageName("gmail&.gm"));
					email.setComponent(gmailName);
					email.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
					email.putExtra(Intent.EXTRA_SUBJECT, subject);
					email.putExtra(Intent.EXTRA_TEXT, "");
					email.setType("text/plain");
					FreeScrollView.mContext.startActivity(email);
				} else {
					Intent email = new Intent(Intent.ACTION_SEND);
					email.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
					email.putExtra(Intent.EXTRA_SUBJECT, subject);
					email.setType("message/rfc822");
					FreeScrollView.mContext.startActivity(Intent.createChooser(email, ""));
				}
			}

			else {
				openWebView(contentURL);
			}
		}
	}

	/**
	 * Maps the cell id to a screen index and jumps there without animation. If the lookup throws,
	 * the jump still happens to screen 0 and the gallery content is not cleared; a failing jump is
	 * swallowed.
	 */
	public static void internalClickAction(int navigateToCellId) {
		int navigateToPos = 0;
		try {
			navigateToPos = FreeScrollView.pager.getScreenByCellId(navigateToCellId);
			setGalleryContent("");
		} catch (Exception e) {
		}
		try {
			FreeScrollView.mViewPager.setCurrentScreen(navigateToPos, false);
		} catch (Exception e) {
		}
	}

	/**
	 * Content has the form widgetHotspotId|page with a one-based page, so "42|3" finds the
	 * RPCWidgetLayout tagged 42 on the current screen and shows its page index 2. If that widget
	 * is not on screen yet, the task reposts itself every 500 ms up to 20 times after a first run
	 * at 100 ms, about ten seconds in all.
	 */
	public static void internalClickAction(final int navigateToCellId, final String content) {

		try {

			navTask = new Runnable() {
				// retries left; kept across reposts of the same task
				int iteration = 20;

				@Override
				public void run() {
					boolean isProcessed = false;

					// Parsing happens inside run, so a malformed content string throws when the
					// task runs, outside the try that only wraps the posting.
					int widgetHotspotId = Integer.parseInt(content.split("\\|")[0]);
					int navigateToWidgetPage = Integer.parseInt(content.split("\\|")[1]);
					if (FreeScrollView.mViewPager != null && FreeScrollView.mViewPager.mCurrentView != null) {
						int count = FreeScrollView.mViewPager.mCurrentView.getChildCount();
						// The loop goes up to count inclusive; getChildAt beyond the last child
						// returns null, which the null check skips.
						for (int i = 0; i <= count; i++) {
							View v = FreeScrollView.mViewPager.mCurrentView.getChildAt(i);
							if (v != null && v instanceof RPCWidgetLayout) {
								RPCWidgetLayout widgetLayout = ((RPCWidgetLayout) v);
								// Comparing against an int unboxes the tag, so widget tags must be
								// Integer objects; another tag type throws ClassCastException.
								if (widgetLayout != null && widgetLayout.getTag() != null && (widgetHotspotId == (Integer) widgetLayout.getTag())) {
									if (widgetLayout.getWidgetPager() != null) {

										isProcessed = true;
										widgetLayout.getWidgetPager().setCurrentItem(navigateToWidgetPage - 1);
										widgetLayout.getWidgetPager().reValidate();

										Hotspots.setGalleryContent(content);
									}

								}
							}
						}
					}
					// Reposts whatever navTask holds now, so if another call has replaced it
					// meanwhile, the newer task is the one that gets retried.
					if (!isProcessed && iteration > 0) {
						FreeScrollView.mViewPager.postDelayed(navTask, 500);
						iteration--;
					}
				}
			};
			FreeScrollView.mViewPager.postDelayed(navTask, 100);
		} catch (Exception e) {
			Logger.error("Error on internalClickAction : ", e);
		}

	}

	/**
	 * Gallery variant: same widgetHotspotId|page format, but only the page is used, applied at
	 * once to the activity's own widget pager with no retry; any context other than
	 * GalleryNormalActivity does nothing.
	 */
	public static void internalClickAction(final int navigateToCellId, String content, Context context) {

		try {
			int widgetHotspotId = Integer.parseInt(content.split("\\|")[0]);
			int navigateToWidgetPage = Integer.parseInt(content.split("\\|")[1]);
			if (context != null && context instanceof GalleryNormalActivity) {
				GalleryNormalActivity rpcGallery = ((GalleryNormalActivity) context);
				if (rpcGallery.getWidgetPager() != null) {

					rpcGallery.getWidgetPager().setCurrentItem(navigateToWidgetPage - 1);
					rpcGallery.getWidgetPager().reValidate();

				}
			}
		} catch (Exception e) {
			Logger.error("Error on internalClickAction : ", e);
		}

	}

	/**
	 * Uses the comma-separated variation when it is non-empty, so "a,b" gives two ids; otherwise
	 * it uses the single content value.
	 */
	private void shopClickAction(int hotspotID, String content, String variation) {
		String[] productList = { content };
		if ((variation != null) && (!(variation.equals("")))) {
			productList = variation.split(",");
		}
		if (productList != null) {
			int length = productList.length;
		}
	}

	private void extendedClickAction(String contentURL, Boolean isVideo) {
		if (isVideo) {
			ClientSettings.getStatsHandler().trackExtendedContent("video");

			Intent tostart = new Intent(Intent.ACTION_VIEW);
			tostart.setDataAndType(Uri.parse(contentURL), "video/*");
			FreeScrollView.mContext.startActivity(tostart);
		} else {
			ClientSettings.getStatsHandler().trackExtendedContent("url");
			if (contentURL.contains("youtube.com")) {

				String youTube = contentURL;
				// Turns an embed link into a watch link. For ".../embed/abc?cid=7", splitting on
				// "cid" gives ".../embed/abc?", the replace gives ".../watch?v=abc?", and dropping
				// the last character leaves ".../watch?v=abc". The last character is dropped only
				// when "cid" is present.
				String youtubeLink = youTube.split("cid")[0].replace("embed/", "watch?v=");
				if (youTube.contains("cid"))
					youtubeLink = youtubeLink.substring(0, youtubeLink.length() - 1);
				Intent videoClient = new Intent(Intent.ACTION_VIEW);
				videoClient.setData(Uri.parse(youtubeLink));
				videoClient.setPackage("com.google.android.youtube");
				FreeScrollView.mContext.startActivity(videoClient);

			} else {
				openWebView(contentURL);
			}

		}
	}

	/**
	 * The new HotSpotProtocol instance is not kept, so the tap is handled entirely during its
	 * construction; any exception is logged and the tap dropped.
	 */
	public static void protocolClickAction(String protcolURL, Context mcontext) {
		try {

			new HotSpotProtocol(protcolURL, mcontext);

		} catch (Exception e) {
			Logger.log("Error while checking protocol hotspots", e);
		}
	}

	/**
	 * True only when the package manager returns info for the flash player package; a missing
	 * package or a null context both end as false.
	 */
	public static boolean isFlashPlayerAvailable() {
		boolean status = false;
		try {
			PackageManager pm = FreeScrollView.mContext.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo("com.adobe.flashplayer", 0);
			if (ai != null) {
				status = true;
			}
		} catch (Exception e) {
			Logger.error("Error while checking flash player");
		}

		return status;
	}

	/**
	 * Reads the current cell's file, selects entries with the tapped id, and dispatches each one
	 * by lowercased type. Internal and external act only when content_type is any or none, product
	 * by display_type popup or list, extended by content_type html or video, and shop only when
	 * the pager reports products. An entry missing type, content_type or display_type throws, is
	 * logged and skipped.
	 */
	public void onClickHotspot(int hotspotId) {
		JSONArray dataAaddonHotspot = null;
		try {
			// The id is pasted into the JsonPath expression, so it is compared as written against
			// the stored id; a read failure leaves the array null and the tap does nothing.
			dataAaddonHotspot = new JSONArray(JsonPath.read(readHotspotJsonByCellId(FreeScrollView.pager.currentCell.id), "$.all_data[?(@.id == " + hotspotId + ")]").toString());
		} catch (Exception e) {
			Logger.error("Error while reading Hotspot JsonPath : ", e);
		}
		if (dataAaddonHotspot != null) {
			for (int i = 0; i < dataAaddonHotspot.length(); i++) {

				JSONObject hotspotDefinition = dataAaddonHotspot.optJSONObject(i);
				try {

					String hotspotType = hotspotDefinition.getString("type").toLowerCase();
					String contentType = hotspotDefinition.getString("content_type");
					String displayType = hotspotDefinition.getString("display_type");
					if (hotspotType.compareTo("internal") == 0) {
						if ((contentType.compareTo("any") == 0) || (contentType.compareTo("none") == 0)) {
							internalClickAction(hotspotDefinition.getInt("navigate_to_cell_id"));
						}
					}

					else if (hotspotType.compareTo("external") == 0) {
						Logger.log("The External Hotspot in screen" + FreeScrollView.pager.currentPosition);
						if ((contentType.compareTo("any") == 0) || ((contentType.compareTo("none") == 0))) {
							externalClickAction(null, hotspotDefinition.getString("url"));
						}
					}

					else if (hotspotType.compareTo("protocol") == 0) {
						protocolClickAction(hotspotDefinition.getString("url"), FreeScrollView.mContext);
					}

					else if (hotspotType.compareTo("product") == 0) {
						if (displayType.compareTo("popup") == 0) {
							// Popup opens the tray for this hotspot's content value, whereas list
							// passes only the hotspot id with isProductList.
							Intent prodActionIntent = new Intent(FreeScrollView.mContext, ProductTrayActivity.class);
							prodActionIntent.putExtra("isfromProduct", true);
							prodActionIntent.putExtra("hotspotId", hotspotDefinition.getString("id"));
							prodActionIntent.putExtra("contentvalue", hotspotDefinition.getString("content"));
							FreeScrollView.mContext.startActivity(prodActionIntent);
						} else if (displayType.compareTo("list") == 0) {
							Intent prodActionIntent = new Intent(FreeScrollView.mContext, ProductTrayActivity.class);
							prodActionIntent.putExtra("isProductList", true);
							prodActionIntent.putExtra("hotspotId", hotspotDefinition.getString("id"));
							FreeScrollView.mContext.startActivity(prodActionIntent);
						}
					}

					else if (hotspotType.compareTo("extended") == 0) {
						Logger.log("The Extended content Hotspot in screen" + FreeScrollView.pager.currentPosition);

						if (contentType.compareTo("html") == 0) {
							extendedClickAction(hotspotDefinition.getString("url"), false);
						} else if (contentType.compareTo("video") == 0) {
							extendedClickAction(hotspotDefinition.getString("url"), true);
						}

					}
					// Shop Click Action
					else if (hotspotType.compareTo("shop") == 0 && FreeScrollView.pager.isProductAvailable.equals("true")) {
						Logger.log("The Shop Hotspot in screen" + FreeScrollView.pager.currentPosition);
						if ((contentType.compareTo("shop")) == 0) {
							shopClickAction(hotspotId, hotspotDefinition.getString("content"), hotspotDefinition.getString("variation"));
						}
					}

				}

				catch (Exception e) {
					Logger.error("Error while parsing Hotspot content : ", e);
				}

			}

			return;
		}
	}

	/**
	 * Serves as download callback and direct loader: reads hotspot.js line by line, joined with no
	 * separator, into hotspotListJsonStr. A non-null result means the data was just downloaded, so
	 * GalleryDownload starts with the list; the cached path passes null and skips it. Read or
	 * memory failures leave the previous list in place.
	 */
	public void loadHotspots(Object result) {
		Logger.log("Hotspots : onloadHotspots");
		try {
			BufferedReader bufferedReader = new BufferedReader(new FileReader(new File(filePath + fileName)));
			StringBuilder builder = new StringBuilder("");
			String inputString;
			while ((inputString = bufferedReader.readLine()) != null) {
				builder.append(inputString);
			}
			bufferedReader.close();
			// The builder is assigned, not appended, so it replaces any list held before.
			hotspotListJsonStr = builder;
			if (result != null) {
				GalleryDownload gallery = new GalleryDownload(hotspotListJsonStr, catalogue_id);
				gallery.execute("");
			}
		} catch (Exception je) {
			Logger.error("Error while parsing hotspot json" + je.getMessage());
		} catch (OutOfMemoryError e) {
			System.gc();
			Logger.error("OME");
		} finally {
			System.gc();
		}
	}

	/**
	 * Selects extended hotspots whose content comes from a package and whose display type is
	 * embedded, popup, default or preview, and queues one EmbaddedItems job per hotspot. On RPC
	 * configs the URL gains a resolution folder from getResolution, such as url +
	 * "packages/100_00X100_00/"; otherwise it is url + "packages/".
	 */
	private void downloadEmbeddedItems() {
		try {
			if (hotspotListJsonStr != null && hotspotListJsonStr.length() > 0) {
				Filter filter = Filter.filter(Criteria.where("type").is("extended").and("content_source").is("package").and("display_type")
						.in("embedded", "popup", "default", "preview"));
				JSONArray json = new JSONArray(JsonPath.read(hotspotListJsonStr.toString(), "$.all_data[?]", filter).toString());
				FileManager.getExtendedHotspotDirPath(catalogue_id);
				downloadStartTime = new Date().getMinutes();

				Logger.log("gallery start in miniutes : " + json);
				Logger.log("gallery start in miniutes : " + downloadStartTime);
				for (int i = 0; i < json.length(); i++) {
					Logger.log("gallery start in miniutes : ");
					JSONObject embeddedObject = json.getJSONObject(i);
					int hotspot_id = Integer.parseInt(embeddedObject.getString("id"));
					// Each hotspot's own cell file is read so getResolution can see its frame,
					// display_type and content_type.
					StringBuilder hotspotData = new StringBuilder(readHotspotJsonByCellId(embeddedObject.getInt("cell_id")));
					String embaddedUrl = "";
					if (ClientSettings.isRPCConfig) {
						String resolution = getResolution(hotspotData.toString(), hotspot_id, getObjectFromHotspotId(hotspotData.toString(), hotspot_id + "").get("frame")
								.toString());
						embaddedUrl = embeddedObject.getString("url") + "packages/" + resolution + "/";
					} else {
						embaddedUrl = embeddedObject.getString("url") + "packages/";
					}
					String embaddeDdestFilePath = FileManager.getExtendedHotspotImagePath(catalogue_id, hotspot_id, "");
					// The map keeps the first destination for a URL, yet a job is queued for every
					// hotspot even when its URL repeats.
					if (!enqueuedEmbeddedItems.containsKey(embaddedUrl)) {
						enqueuedEmbeddedItems.put(embaddedUrl, embaddeDdestFilePath);
					}
					Logger.log("gallery start in miniutes " + hotspot_id + "-" + embaddedUrl);
					SettingsInitializer.jobQueue.addActiveJobItem(new EmbaddedItems(embaddedUrl, embaddeDdestFilePath));

				}

			}
		} catch (JSONException e) {
			Logger.error("Error while downloading embedded content");
		}
	}

	/**
	 * Builds a folder name such as 12_50X8_00 from the hotspot frame size. When
	 * SystemUtils.getMemoryType returns 16 or 32, for popups, and for video, metaio or link
	 * content, the result is 100_00X100_00, which is also returned on any error.
	 */
	public String getResolution(String hotspotData, int hotspot_id, String frame) {
		String resolution = "";
		try {
			if (32 == SystemUtils.getMemoryType() || 16 == SystemUtils.getMemoryType()) {
				resolution = "100_00X100_00";
				Logger.log("Merged : " + resolution);
				return resolution;
			}

			final JSONObject objHotspot = getObjectFromHotspotId(hotspotData.toString(), hotspot_id + "");
			resolution = "100_00X100_00";
			if (objHotspot.getString("display_type").toString().equalsIgnoreCase("popup") || (objHotspot.getString("content_type").toString().equalsIgnoreCase("video"))
					|| (objHotspot.getString("content_type").toString().equalsIgnoreCase("metaio")) || (objHotspot.getString("content_type").toString().equalsIgnoreCase("link"))) {
				resolution = "100_00X100_00";
			} else {
				// The frame string is x,y,width,height; only width and height feed the name.
				Hotspots.Frame f = new Hotspots.Frame(frame);
				NumberFormat nf_us = NumberFormat.getInstance(Locale.US);
				nf_us.setMaximumFractionDigits(2);
				// US locale with at most two decimals: width 12.5 gives "12.5", then "12_5",
				// padded to "12_50"; 40 gives "40", then "40_00"; 7.25 stays "7_25". Values from
				// 1000 up keep a grouping comma, so 1000 gives "1,000_00".
				String w = nf_us.format(f.width).replace(".", "_");
				String h = nf_us.format(f.height).replace(".", "_");
				if (!w.contains("_"))
					w = w + "_00";
				if (!h.contains("_"))
					h = h + "_00";
				// Pads a single fractional digit to two; index 1 exists because the previous step
				// guarantees an underscore.
				if (w.contains("_") && w.split("_")[1].length() <= 1)
					w = w + "0";
				if (h.contains("_") && h.split("_")[1].length() <= 1)
					h = h + "0";

				resolution = w + "X" + h;
			}

			return resolution;
		} catch (NumberFormatException e) {
			Logger.error("error while getting resolution" + e.getMessage());
			return resolution;
		} catch (Exception e) {
			Logger.error("error while getting resolution" + e.getMessage());
			return resolution;
		}
	}

	/**
	 * This function read json from the file system and send the json as string
	 * 
	 * @return String
	 */

	public String readHotspotJsonByCellId(int cellId) {
		StringBuilder builder = new StringBuilder("");
		try {

			// The per-cell file is the directory followed by the cell id, so cell 15 reads
			// <filePath>15.js; a missing file or read error gives an empty string, which callers
			// test by length.
			File file = new File(String.format("%s%d.js", filePath, cellId));

			if (file.exists()) {
				BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
				String inputString;
				while ((inputString = bufferedReader.readLine()) != null) {
					builder.append(inputString);
				}
				bufferedReader.close();
			}
		} catch (Exception e) {
			Logger.error("Error while reading hotspot json", e);
		}

		return builder.toString();
	}

	/**
	 * This function read json from the file system and send the json as string
	 * 
	 * @return String
	 */

	public String readHotspotJsonByCellId(String filePath, int cellId) {
		StringBuilder builder = new StringBuilder("");
		try {

			// Same as the one-argument form but with a caller-supplied directory, which must end
			// with a separator.
			File file = new File(String.format("%s%d.js", filePath, cellId));

			if (file.exists()) {
				BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
				String inputString;
				while ((inputString = bufferedReader.readLine()) != null) {
					builder.append(inputString);
				}
				bufferedReader.close();
			}
		} catch (Exception e) {
			Logger.error("Error while reading hotspot json", e);
		}

		return builder.toString();
	}

	/**
	 * This function read json from the file system and send the json as string
	 * 
	 * @return String
	 */

	public String readProductHotspotJson() {
		StringBuilder builder = new StringBuilder("");
		try {

			// Whole product list, products.js in the product directory, joined into one string;
			// empty when the file is absent.
			File file = new File(String.format("%sproducts.js", productFilePath));
			if (file.exists()) {
				BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
				String inputString;
				while ((inputString = bufferedReader.readLine()) != null) {
					builder.append(inputString);
				}
				bufferedReader.close();
			}
		} catch (Exception e) {
			Logger.error("Error while reading hotspot json", e);
		}

		return builder.toString();
	}

	/**
	 * This function read json from the file system and send the json as string
	 * 
	 * @return String
	 */

	public String readProductHotspotJsonByCellId(int cellId) {
		StringBuilder builder = new StringBuilder("");
		try {

			// Per-cell product file, so cell 15 reads <productFilePath>15.js; empty when absent.
			File file = new File(String.format("%s%d.js", productFilePath, cellId));

			if (file.exists()) {
				BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
				String inputString;
				while ((inputString = bufferedReader.readLine()) != null) {
					builder.append(inputString);
				}
				bufferedReader.close();
			}
		} catch (Exception e) {
			Logger.error("Error while reading hotspot json", e);
		}

		return builder.toString();
	}

	/**
	 * This function read json from the file system and send the json as string
	 * 
	 * @return String
	 */

	public String readHotspotJson(String fileName) {
		StringBuilder builder = new StringBuilder("");
		try {
			// The name is given without extension, so readHotspotJson("hotspot") reads the same
			// hotspot.js as loadHotspots.
			File file = new File(String.format("%s%s.js", filePath, fileName));

			if (file.exists()) {
				BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
				String inputString;
				while ((inputString = bufferedReader.readLine()) != null) {
					builder.append(inputString);
				}
				bufferedReader.close();
			}
		} catch (Exception e) {
			Logger.error("Error while reading hotspot json", e);
		}

		return builder.toString();
	}

	public void loadProductsHotspots() {

	}

	/**
	 * Without network it shows an alert and opens nothing; otherwise it records the link as opened
	 * and starts WebViewActivity with the url, adding popup size only while screenType is popup.
	 * screenType is static and externalClickAction(View, String) does not reset it, so a popup
	 * setting left by an earlier call also applies there.
	 */
	public static void openWebView(String url) {
		if (!SystemUtils.isNetworkConected()) {
			final CustomDialog dialogue = new CustomDialog(FreeScrollView.mContext, Dictionary.getWord("TITLE_CATALOGUE"), Dictionary.getWord("ALERT_NET_NOT_AVAILABLE"), false);
			dialogue.show();
			dialogue.setCancelButtonVisible(View.INVISIBLE);
		} else {
			StatsTrackType.setTrackType(StatsTrackType.sType.ACTION);
			ClientSettings.getStatsHandler().trackExternalLinks("opens", url);
			Bundle information = new Bundle();
			information.putString("url", url);

			if (screenType.equalsIgnoreCase("popup")) {
				information.putString("screenType", screenType);
				information.putString("screenWidth", popupWidth);
				information.putString("screenHeight", popupHeight);
			}
			Intent externalHotspot = new Intent(FreeScrollView.mContext, WebViewActivity.class);
			externalHotspot.putExtras(information);
			FreeScrollView.mContext.startActivity(externalHotspot);
		}
	}

	/**
	 * Job that downloads one embedded package zip, named from the device's gallery image config as
	 * <config>.zip, into its destination unless that destination already exists and no forced
	 * download was asked. A false result queues a forced retry; a true result removes the URL from
	 * the pending map.
	 */
	public class EmbaddedItems implements Runnable {
		String embeddedUrl = "";
		String embeddeDdestFilePath = "";
		boolean emForceDownload = false;

		public EmbaddedItems(String url, String destFilePath) {
			embeddedUrl = url;
			embeddeDdestFilePath = destFilePath;
		}

		public EmbaddedItems(String url, String destFilePath, boolean forceDownload) {
			embeddedUrl = url;
			embeddeDdestFilePath = destFilePath;
			emForceDownload = forceDownload;
		}

		@Override
		public void run() {
			try {
				String deviceType = SettingsInitializer.getGalleryImageConfigByDeviceType();
				File localPath = new File(embeddeDdestFilePath);
				// An existing destination is taken as complete unless emForceDownload is set, and
				// only the retry path sets it.
				if (localPath.exists() && !emForceDownload) {
					Logger.log("embedded already exist");
				} else {
					BaseService service = new BaseService(embeddedUrl, embeddeDdestFilePath, deviceType + ".zip", true);
					service.downloadZippedData(new CallbackProxy(this, "zipDownloaded"));
					Logger.log("embedded created : " + embeddeDdestFilePath);
				}
			} catch (JSONException e) {
				Logger.error("Error in downloaing hotspots ", e);
			}
		}

		public void zipDownloaded(Object result) {
			// Only Boolean results count; null or any other object leaves the map and the job
			// queue untouched.
			if (Boolean.class.isInstance(result) && (Boolean) result) {
				Logger.log("Embedded package downloaded successfully - " + embeddedUrl);
				if (enqueuedEmbeddedItems.containsKey(embeddedUrl)) {
					enqueuedEmbeddedItems.remove(embeddedUrl);
				}
			}
			else if(Boolean.class.isInstance(result) && !(Boolean) result)
			{
				Logger.log("Embedded package downloaded " + embeddedUrl);
				// The retry job's outer instance is a fresh no-argument Hotspots, since the job
				// uses only its own fields and the static map. Forcing bypasses the existence
				// check, and retries repeat for as long as downloads report false.
				SettingsInitializer.jobQueue.addActiveJobItem(new Hotspots().new EmbaddedItems(embeddedUrl,embeddeDdestFilePath, true));
			}
		}
	}

	/**
	 * Filters the current cell's product entries for productId and the current cell id; a failing
	 * query is swallowed and returns null, while no match gives an empty array.
	 */
	public JSONArray getProductHotspotObject(String productId) throws JSONException {
		JSONArray json = null;
		FreeScrollView.hotspots.productsHotspotJsonStr = readProductHotspotJsonByCellId(FreeScrollView.pager.currentCell.id);
		if (FreeScrollView.hotspots.productsHotspotJsonStr != null) {
			Filter filter = Filter.filter(Criteria.where("product_id").is(productId).and("cell_id").is(FreeScrollView.pager.currentCell.id));
			try {
				json = new JSONArray(JsonPath.read(productsHotspotJsonStr, "$.all_data[?]", filter).toString());
			} catch (Exception e) {
			}
		}
		return json;
	}

	/**
	 * Also matches imagetype and skips the query when the cell file is empty, returning null;
	 * unlike the one-argument form, JsonPath errors propagate to the caller.
	 */
	public JSONArray getProductHotspotObject(String productId, String imageType) throws JSONException {
		JSONArray json = null;
		FreeScrollView.hotspots.productsHotspotJsonStr = readProductHotspotJsonByCellId(FreeScrollView.pager.currentCell.id);
		if ((FreeScrollView.hotspots.productsHotspotJsonStr != null) && FreeScrollView.hotspots.productsHotspotJsonStr.length() > 0) {
			Filter filter = Filter.filter(Criteria.where("product_id").is(productId).and("cell_id").is(FreeScrollView.pager.currentCell.id).and("imagetype")
					.is(imageType));
			json = new JSONArray(JsonPath.read(productsHotspotJsonStr, "$.all_data[?]", filter).toString());
			Logger.log("product info for current cellid" + json);
		}
		return json;
	}

	/**
	 * Looks up hotspotId in the current cell and returns its content field as text, or empty when
	 * the id is absent or content is missing. An absent id makes get(0) throw JSONException, which
	 * is logged.
	 */
	public String getContentForHotspotId(String hotspotId) {
		String content = "";
		JSONObject contentHotspotJson = null;
		FreeScrollView.hotspots.hotspotJsonStr = new StringBuilder(readHotspotJsonByCellId(FreeScrollView.pager.currentCell.id));
		if (FreeScrollView.hotspots.hotspotJsonStr != null) {
			try {
				contentHotspotJson = new JSONObject(new JSONArray(JsonPath.read(hotspotJsonStr.toString(), "$.all_data[?(@.id==" + hotspotId + ")]").toString()).get(0).toString());
			} catch (JSONException e) {
				Logger.error("Error in getContentForHotspotId", e);
			}

			if ((contentHotspotJson != null) && contentHotspotJson.has("content")) {
				try {
					content = contentHotspotJson.get("content").toString();
				} catch (JSONException e) {
				}
			}
		}
		return content;
	}

	/**
	 * Same lookup against caller-supplied JSON, so no shared field is touched.
	 */
	public String getContentForHotspotId(String hotspotsData, String hotspotId) {
		String content = "";
		JSONObject contentHotspotJson = null;

		try {
			contentHotspotJson = new JSONObject(new JSONArray(JsonPath.read(hotspotsData.toString(), "$.all_data[?(@.id==" + hotspotId + ")]").toString()).get(0).toString());
		} catch (JSONException e) {
			Logger.error("Error in getContentForHotspotId", e);
		}

		if ((contentHotspotJson != null) && contentHotspotJson.has("content")) {
			try {
				content = contentHotspotJson.get("content").toString();
			} catch (JSONException e) {
			}
		}
		return content;
	}

	/**
	 * Returns the whole entry for the id, or null when it is absent; getResolution reads
	 * display_type and content_type from it.
	 */
	public JSONObject getObjectFromHotspotId(String hotspotsData, String hotspotId) {
		JSONObject contentHotspotJson = null;

		try {
			contentHotspotJson = new JSONObject(new JSONArray(JsonPath.read(hotspotsData.toString(), "$.all_data[?(@.id==" + hotspotId + ")]").toString()).get(0).toString());
		} catch (JSONException e) {
			Logger.error("Error in getContentForHotspotId", e);
		}

		if ((contentHotspotJson != null) && contentHotspotJson.has("frame")) {
		}
		return contentHotspotJson;
	}

	/**
	 * Matches entries in the whole list whose content equals articleId; the id is placed unquoted
	 * in the path expression.
	 */
	public JSONArray getProductContentObjectForArticleId(String articleId) {

		JSONArray productJson = null;

		try {
			productJson = new JSONArray(JsonPath.read(hotspotListJsonStr.toString(), "$.all_data[?(@.content == " + articleId + ")]").toString());
		} catch (JSONException e) {
			Logger.error("Error ", e);
		}
		return productJson;
	}

	/**
	 * Two steps: find the product entry by product id or global id in products.js, then read the
	 * per-cell product file named by that entry's cell_id and return every entry with its
	 * product_id. Returns null when the first step finds nothing.
	 */
	public JSONArray getProductHotspotObjectForArticleId(String articleId) throws JSONException {

		JSONArray productJson = getProductObjByGlobalId(articleId);
		JSONArray json = null;
		if (productJson != null && productJson.length() > 0) {
			json = new JSONArray(JsonPath.read(readProductHotspotJsonByCellId(productJson.getJSONObject(0).getInt("cell_id")),
					"$.all_data[?(@.product_id == " + productJson.getJSONObject(0).getString("product_id") + ")]").toString());
			Logger.log("Global Prod Info : " + json);
		}
		return json;
	}

	/**
	 * Tries product_id first and falls back to globalproduct_id only when nothing matched; a
	 * failure in the first read returns null, and an empty array means neither field matched.
	 */
	public JSONArray getProductObjByGlobalId(String articleId) {

		JSONArray json = null;
		try {

			json = new JSONArray(JsonPath.read(readProductHotspotJson(), "$.all_data[?(@.product_id == " + articleId + ")]").toString());
			if (json.length() == 0) {
				json = new JSONArray(JsonPath.read(readProductHotspotJson(), "$.all_data[?(@.globalproduct_id == " + articleId + ")]").toString());
			}

		} catch (Exception e) {
		}
		Logger.log("Global Prod ID : " + json);
		return json;
	}

	/**
	 * Filters one cell's product file by image type and article number after storing the file text
	 * on FreeScrollView.hotspots.
	 */
	public JSONArray getLargeImageHotspotIdByCellid1(int cell_id, String imageType, String articleNumber) throws JSONException {
		JSONArray json = null;
		FreeScrollView.hotspots.productsHotspotJsonStr = readProductHotspotJsonByCellId(cell_id);
		if (FreeScrollView.hotspots.productsHotspotJsonStr != null) {
			Filter filter = Filter.filter(Criteria.where("cell_id").is(cell_id).and("imagetype").is(imageType).and("articlenumber").is(articleNumber));
			json = new JSONArray(JsonPath.read(productsHotspotJsonStr, "$.all_data[?]", filter).toString());
			Logger.log("product Large Image hotspot ID info for current cellid" + json);
		}
		return json;
	}

	/**
	 * Same filter without touching shared state; returns null rather than an empty array when the
	 * cell has no product file.
	 */
	public JSONArray getLargeImageHotspotIdByCellid(int cell_id, String imageType, String articleNumber) throws JSONException {
		JSONArray json = null;
		String JsonStr = readProductHotspotJsonByCellId(cell_id);
		if (JsonStr != null && JsonStr.length() > 0) {
			Filter filter = Filter.filter(Criteria.where("cell_id").is(cell_id).and("imagetype").is(imageType).and("articlenumber").is(articleNumber));
			json = new JSONArray(JsonPath.read(JsonStr, "$.all_data[?]", filter).toString());
			Logger.log("product Large Image hotspot ID info for current cellid" + json);
		}
		return json;
	}

	/**
	 * True only when the cell's own file has at least one entry and productsHotspotJsonStr has at
	 * least one product for that cell; any failure returns false.
	 */
	public Boolean hasProductTray(int cellId) {
		boolean isProductTrayAvailable = false;

		try {
			// This result is replaced on the next line, but if hotspotJsonStr does not parse, the
			// method still ends here with false.
			JSONArray dataAaddonHotspot = new JSONArray(JsonPath.read(hotspotJsonStr.toString(), "$.all_data[?(@.cell_id == " + cellId + ")]").toString());
			dataAaddonHotspot = new JSONArray(JsonPath.read(readHotspotJsonByCellId(cellId), "$.all_data[?(@.cell_id == " + cellId + ")]").toString());

			if (dataAaddonHotspot.length() > 0 && getProductsLength(cellId) > 0) {
				isProductTrayAvailable = true;
			} else {
				isProductTrayAvailable = false;
			}
		} catch (Exception e) {
			Logger.error("Error while checking the products hotspot availability status", e);
		}

		return isProductTrayAvailable;
	}

	/**
	 * Counts product entries for the cell in productsHotspotJsonStr, so a product lookup for that
	 * cell must have filled the field first.
	 */
	public int getProductsLength(int cellId) throws JSONException {

		JSONArray dataHotspotProduct = new JSONArray(JsonPath.read(productsHotspotJsonStr, "$.all_data[?(@.cell_id == " + cellId + ")]").toString());
		return dataHotspotProduct.length();
	}

	/**
	 * Delegates to getExtendedContentObj, so calling it also overwrites hotspotJsonStr and, for
	 * package content, the static popup fields.
	 */
	public Boolean hasExtendedContent(int cellId) {
		boolean isExtendedContentAvailable = false;

		ExtendedContentObj obj = getExtendedContentObj(cellId);
		isExtendedContentAvailable = obj.isExtendedContentAvailable;

		return isExtendedContentAvailable;
	}

	/**
	 * Returns the cell's link hotspots other than extended, tray and inline ones, or null when the
	 * loaded list has no link type for the cell or the query fails.
	 */
	public JSONArray getHotspotJson(int cellId) {
		if (hasLinksForCellId(cellId)) {
			try {
				Filter filter = Filter.filter(Criteria.where("cell_id").eq(cellId).and("type").ne("extended").and("type").ne("tray").and("content_source").ne("inline"));
				return new JSONArray(JsonPath.read(readHotspotJsonByCellId(cellId), "$.all_data[?]", filter).toString());
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Looks for the first extended hotspot with preview display in the cell's file. For package
	 * content the icon field becomes the content type, gallery mapping to gallery_normal,
	 * mix_and_match_gallery to mix_and_match_gallery_normal and 360 to three_sixty; the url
	 * becomes the thumbnail and the static popup fields become popup, 100, 100. With no match the
	 * object reports unavailable with content type gallery.
	 */
	public ExtendedContentObj getExtendedContentObj(int cellId) {
		boolean isExtendedContentAvailable = false;
		int hotspotId = 0;
		String spreadid = "";
		String contentType = "gallery";
		String thumbnail = "";
		String icon = "";
		ExtendedContentObj retObj = new ExtendedContentObj();
		try {
			hotspotJsonStr = new StringBuilder(readHotspotJsonByCellId(cellId));

			Logger.log("Extended hotspot content : " + hotspotJsonStr);
			if (hotspotJsonStr.length() > 0) {
				Filter filter = Filter.filter(Criteria.where("cell_id").eq(cellId).and("type").eq("extended").and("display_type").eq("preview"));
				JSONArray dataAaddonHotspot = new JSONArray(JsonPath.read(hotspotJsonStr.toString(), "$.all_data[?]", filter).toString());
				if (dataAaddonHotspot.length() > 0) {
					JSONObject hotspotDefinition = dataAaddonHotspot.getJSONObject(0);
					if (hotspotDefinition.getString("type").compareTo("extended") == 0) {
						Logger.log("Extended : " + hotspotDefinition.toString());
						isExtendedContentAvailable = true;
						hotspotId = hotspotDefinition.getInt("id");
						spreadid = hotspotDefinition.getString("spreadid");
						Logger.log("Extended hotspot spreadId,hotspotID :" + spreadid + "," + hotspotId);
						if (hotspotDefinition.getString("content_source").compareTo("package") == 0) {
							contentType = hotspotDefinition.getString("icon");
							if (contentType.equalsIgnoreCase("gallery")) {
								contentType = contentType.replace("gallery", "gallery_normal");
							} else if (contentType.equalsIgnoreCase("mix_and_match_gallery")) {
								contentType = contentType.replace("mix_and_match_gallery", "mix_and_match_gallery_normal");
							}
							if (contentType.equalsIgnoreCase("360")) {
								contentType = "three_sixty";
							}
							thumbnail = hotspotDefinition.getString("url");
							Logger.log("Thumb Url : " + thumbnail + "-" + contentType);
							screenType = "popup";
							popupWidth = "100";
							popupHeight = "100";
						}
					} else {
						JSONArray temp = new JSONArray(JsonPath.read(
								JsonPath.read(hotspotJsonStr.toString(), "$.related.['eccatalogues.ExtendedContentCollection']").toString(),
								"$.all_data.[?(@.addonhotspot_id == '" + hotspotId + "')].id").toString());
						int coolectionId = Integer.parseInt(temp.length() > 0 ? temp.getString(0) : "0");
						JSONArray temp1 = new JSONArray(JsonPath.read(
								JsonPath.read(hotspotJsonStr.toString(), "$.related.['eccatalogues.CollectionAttributes']").toString(),
								"$.all_data.[?(@.extendedcontentcollection_id == '" + coolectionId + "')]").toString());
						if (temp1 != null && temp1.length() > 0) {
							contentType = temp1.getJSONObject(0).getString("preset");
							Logger.log("contentType %s", contentType);
							if (contentType.equalsIgnoreCase("360")) {
								contentType = "three_sixty";
							}

							if (temp1.getJSONObject(0).getString("thumbnail") != null) {
								thumbnail = temp1.getJSONObject(0).getString("thumbnail");
							} else {
								thumbnail = "";
							}
							if (temp1.getJSONObject(0).getString("icon") != null) {
								icon = temp1.getJSONObject(0).getString("icon");
							} else {
								icon = "";
							}
						}

					}

				} else {
					isExtendedContentAvailable = false;
				}
			}
		} catch (Exception e) {
			Logger.error("Error while checking the products hotspot availability status", e);
		} catch (OutOfMemoryError e) {
			Logger.error("Out of Memeory Error in Extended Hotspot ", e);
			System.gc();
		}
		// The screen fields copy the static popup state, which may come from an earlier tap when
		// this cell set nothing.
		retObj.isExtendedContentAvailable = isExtendedContentAvailable;
		retObj.hotspotId = hotspotId;
		retObj.spreadid = spreadid;
		retObj.contentType = contentType;
		retObj.thumbnailURL = thumbnail;
		retObj.iconURL = icon;
		retObj.screenType = screenType;
		retObj.screenWidth = popupWidth;
		retObj.screenHeight = popupHeight;
		return retObj;
	}

	/**
	 * Reloads hotspot.js into hotspotListJsonStr, replacing any list held, and returns the id of
	 * the first entry with the spread id when it is extended, otherwise 0.
	 */
	public int getHotspotIdFromSpreadId(String spreadId) {
		int hotspotId = 0;
		try {
			hotspotListJsonStr = new StringBuilder(readHotspotJson("hotspot"));
			if (hotspotListJsonStr.length() > 0) {
				Filter filter = Filter.filter(Criteria.where("spreadid").eq(spreadId));
				JSONArray dataAaddonHotspot = new JSONArray(JsonPath.read(hotspotListJsonStr.toString(), "$.all_data[?]", filter).toString());
				if (dataAaddonHotspot.length() > 0) {
					JSONObject hotspotDefinition = dataAaddonHotspot.getJSONObject(0);
					if (hotspotDefinition.getString("type").compareTo("extended") == 0) {
						hotspotId = hotspotDefinition.getInt("id");
					}
				}
			}
		} catch (Exception e) {
			Logger.error("Error while geting the hotspotId from spreadID passed from metaioCloudARView", e);
		}
		return hotspotId;
	}

	/**
	 * Writes one <cell_id>.js per distinct cell in the list JSON it is given, skipping cells whose
	 * file already exists; it reports true in every case, even after an error.
	 */
	public class HotspotSaveTask extends AsyncTask<StringBuilder, String, Boolean> {

		@Override
		protected Boolean doInBackground(StringBuilder... param) {

			if (param[0].toString() != "") {
				try {

					List<Integer> cellIdFromHotspot = JsonPath.read(param[0].toString(), "$.all_data[*].cell_id");

					// The TreeSet drops repeated cell ids and sorts them, so ids 5, 3, 5 write
					// 3.js and then 5.js, each once.
					Set<Integer> cellIdNoDuplicates = new TreeSet<Integer>(cellIdFromHotspot);

					for (Integer cellId : cellIdNoDuplicates) {
						File jsonFile = new File(filePath + String.format("%d.js", cellId));
						if (jsonFile.exists()) {
							Logger.log("Hotspot json File Exist :" + jsonFile.getAbsolutePath());
							// Skips a per-cell file already on disk; the remaining cells are
							// still written.
							continue;
						} else {
							Logger.log("Hotspot json File Not Exist :" + jsonFile.getAbsolutePath());

							Filter filter = Filter.filter(Criteria.where("cell_id").eq(cellId));
							String jsonStr = JsonPath.read(param[0].toString(), "$.all_data[?]", filter).toString();
							if (jsonStr != "") {
								FileManager.saveJson(jsonStr, filePath, String.format("%d.js", cellId), true);
							}
						}

					}

				} catch (Exception e) {
					Logger.error("Error while saving hotspot json", e);
				}
			}
			return true;
		}

	}

	/**
	 * True while a download for this URL is pending, that is, queued and not yet reported
	 * successful.
	 */
	public static boolean isEmbaddedItemEnqueued(String embeddedUrl) {
		return enqueuedEmbeddedItems.containsKey(embeddedUrl);
	}

	/**
	 * Checks the whole loaded list rather than the cell file for any extended hotspot on the cell;
	 * false when no list is loaded.
	 */
	public boolean hasExtendedContentForCellId(int cell_id) {
		boolean hasExtended = false;
		try {
			if (hotspotListJsonStr != null && hotspotListJsonStr.length() > 0) {
				Filter filter = Filter.filter(Criteria.where("type").is("extended").and("cell_id").is(cell_id));
				JSONArray json = new JSONArray(JsonPath.read(hotspotListJsonStr.toString(), "$.all_data[?]", filter).toString());
				if (json.length() > 0) {
					hasExtended = true;
				}
			} else {
				Logger.log("Hotspot Json is empty");
			}
		} catch (JSONException e) {
			Logger.error("Error ", e);
		}
		return hasExtended;
	}

	/**
	 * True when the loaded list has any external, internal, extended, product or protocol hotspot
	 * on the cell; getHotspotJson uses it as a gate.
	 */
	public boolean hasLinksForCellId(int cell_id) {
		boolean hasLink = false;
		try {
			if (hotspotListJsonStr != null && hotspotListJsonStr.length() > 0) {
				Filter filter = Filter.filter(Criteria.where("type").in("external", "internal", "extended", "product", "protocol").and("cell_id").is(cell_id));
				JSONArray json = new JSONArray(JsonPath.read(hotspotListJsonStr.toString(), "$.all_data[?]", filter).toString());
				if (json.length() > 0) {
					hasLink = true;
				}
			}
		} catch (JSONException e) {
			Logger.error("Error ", e);
		}
		return hasLink;
	}

	/**
	 * The content goes into a static field, so every instance sees the latest value.
	 */
	public static void setGalleryContent(String content) {
		mGalleryContent = content;
	}

	public String getGalleryContent() {
		return mGalleryContent;
	}

	// return Hotspot frame values as float datatype
	public static class Frame {

		public float x, y, width, height;

		/**
		 * Keeps absolute values, so "-10,5,20.5,8" gives x 10, y 5, width 20.5 and height 8. A
		 * non-numeric part resets all four to 0, while fewer than four parts throws
		 * ArrayIndexOutOfBoundsException, which this catch does not cover.
		 */
		public Frame(String paramFrame) {
			String[] frameVals = paramFrame.split(",");
			try {
				x = Math.abs(Float.parseFloat(frameVals[0]));
				y = Math.abs(Float.parseFloat(frameVals[1]));
				width = Math.abs(Float.parseFloat(frameVals[2]));
				height = Math.abs(Float.parseFloat(frameVals[3]));
			} catch (NumberFormatException e) {
				x = y = width = height = 0.0f;
			}
		}
	}

	/**
	 * A zero-size frame at the origin.
	 */
	public static Frame getOverlayHotspotFrame() {
		return new Frame("0.0,0.0,0.0,0.0");
	}
}
