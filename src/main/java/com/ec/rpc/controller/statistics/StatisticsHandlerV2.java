/*
 * Sends analytics events to a list of statistics handlers that is built from a settings model. The
 * constructor asks for a filtered settings query with setStatsHandler as the callback. That
 * callback reads the first settings object and adds one handler for each enabled flag. Until it
 * runs the list is empty, so track forwards nothing. Each public trackX method builds a
 * StatisticsTrackingParams key, usually a ">"-separated path, with optional NewExtraParams, and
 * passes it to track. Several methods read and write static fields on other classes
 * (StatsTrackType, GalleryWrapperActivity, VideoAndLinkActivity, FreeScrollView), so the order of
 * calls changes what is recorded.
 */
package com.ec.rpc.controller.statistics;

import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.configuration.ClientSettings.hotspotType;
import com.ec.rpc.configuration.SettingsInitializer;
import com.ec.rpc.controller.statistics.StatisticsTrackingParams.NewExtraParams;
import com.ec.rpc.core.data.BaseModel;
import com.ec.rpc.core.data.service.CallbackProxy;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.utils.Utils;
import com.ec.rpc.core.view.ViewManager;
import com.selravik.catalogue.android.FreeScrollView;
import com.selravik.catalogue.android.extend.GalleryWrapperActivity;
import com.selravik.catalogue.android.extend.VideoAndLinkActivity;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsHandlerV2 extends StatisticsBaseHandler {
	/**
	 * First object of the settings model, stored by setStatsHandler; it stays null until then, or
	 * if the model holds no objects.
	 */
	private JSONObject settings = null;
	/**
	 * Handlers that receive every event, in the order setStatsHandler added them. A handler is
	 * present only if its flag was 1 and init_handler returned non-null.
	 */
	private ArrayList<StatisticsBaseHandler> stats_handler;

	public StatisticsHandlerV2() {
		this.stats_handler = new ArrayList<StatisticsBaseHandler>();
		try {
			BaseModel model = new BaseModel(
					"ecclients.Statistics", "Statistics");
			Hashtable<String, String> query_params = new Hashtable<String, String>();
			query_params.put("f", "client=" + ClientSettings.client_id);
			query_params.put("r", "StatisticsOmniture");
			// The proxy gets the method name as a string, so the compiler will not catch a rename
			// of setStatsHandler.
			model.filter(query_params, new CallbackProxy(this, "setStatsHandler"));
		} catch (Exception e) {
			// A failure here is only logged; the handler list stays empty and every later track
			// call does nothing.
			Logger.error("Error while creating Stats object " + e.toString());
		}
	}

	/**
	 * Builds a handler of the given class with its settings. The model name is the base name plus
	 * class_name, and the first object of that model becomes the settings, or null if the model is
	 * empty. The class is created through its no-argument constructor, so update_settings may
	 * receive null settings. Any exception, such as no accessible constructor or a failed cast, is
	 * logged and turns into a null return, which the caller skips.
	 */
	private StatisticsBaseHandler init_handler(Class handler_class, String class_name) {
		StatisticsBaseHandler handler = null;
		try {
			BaseModel model = new BaseModel("ecclients.Statistics"+class_name,
					"Statistics"+class_name);
			JSONObject stats_settings = null;
			if ((model.objects() != null) && (model.objects().length() > 0)) {
				stats_settings = model.objects().getJSONObject(0);
			}

			handler = (StatisticsBaseHandler) handler_class.newInstance();
			handler.update_settings(stats_settings);

		} catch (Exception e) {
			Logger.error("Error while init Stats handler " + e.toString());
			handler = null;
		}
		return handler;
	}

	/**
	 * Rereads the settings model and registers handlers for the flags that are set. Each flag must
	 * be exactly 1; any other number skips that handler. For example, flags 1, 0, 1 register two
	 * handlers, with the first one ahead. getInt throws if a flag key is missing, and that
	 * exception leaves this method while handlers added before it stay in the list. Each call
	 * appends, so calling it a second time would register handlers twice.
	 */
	public void setStatsHandler(Object results) throws Exception {
		BaseModel model = new BaseModel(
				"ecclients.Statistics", "Statistics");
		if ((model.objects() != null) && (model.objects().length() > 0)) {
			settings = model.objects().getJSONObject(0);

			StatisticsBaseHandler handler = null;
			if (settings.getInt("enable_ecstats") == 1) {
				handler = this.init_handler(StatisticsHandlerEc.class, "Ec");
				if (handler != null) {
					stats_handler.add(handler);
				}
			}

			if (settings.getInt("enable_omniturestats") == 1) {
				handler = this.init_handler(StatisticsHandlerOmnitureV2.class,
						"Omniture");
				if (handler != null) {
					stats_handler.add(handler);
				}
			}

			if (settings.getInt("enable_googlestats") == 1) {
				handler = this.init_handler(StatisticsHandlerGoogle.class, "Google");
				if (handler != null) {
					stats_handler.add(handler);
				}
			}
		}
	}

	@Override
	public void track(StatisticsTrackingParams params) {
		// Handlers run one after another on the caller's thread. There is no catch here, so an
		// exception from one handler stops the handlers after it.
		for (StatisticsBaseHandler handler : this.stats_handler) {
			handler.track(params);
		}
	}

	public void track(String key) {
		track(new StatisticsTrackingParams(key));
	}

	/**
	 * The constructor takes the key first and the page second, the reverse of this method's
	 * parameter order.
	 */
	public void trackPage(String page, String key) {
		track(new StatisticsTrackingParams(key, page));
	}

	/**
	 * An empty page string goes in the page slot so that contextData lands in the third
	 * constructor argument.
	 */
	public void track(String key, String contextData) {
		track(new StatisticsTrackingParams(key, "", contextData));
	}

	public void trackHome(String key, String contextData) {
		track(new StatisticsTrackingParams(key,
				"mother_home", contextData));

	}

	public void trackMotherhome(String key) {
		track(new StatisticsTrackingParams(key,
				"mother_home"));
	}

	public void trackDashboardMotherhome(String key, String contextData) {
		track(new StatisticsTrackingParams(key,
				"mother_home", contextData));
	}

	public void trackActionOverlay(String key) {
		track(new StatisticsTrackingParams("actionoverlay>" + key));
	}

	public void trackApplication(String key) {
		track(new StatisticsTrackingParams("app_opened>" + key,
				"mother_home"));
	}

	public void trackBreadCrumb(String key) {
		track(new StatisticsTrackingParams("breadcrumb>" + key));
	}

	public void trackCatalogueDownload(String key) {
		track(new StatisticsTrackingParams("catalogue_download>" + key));
	}

	public void trackCatalogueOpened(String key) {
		track(new StatisticsTrackingParams("catalogue_opened>" + key));
	}

	public void trackContents(String key) {
		track(new StatisticsTrackingParams("contents"));
	}

	public void trackContentsChapter(String key) {
		track(new StatisticsTrackingParams("content>chapter>" + key));
	}

	public void trackExtendedContent(String key) {
		track(new StatisticsTrackingParams("view_extendedcontent>" + key));
	}

	public void trackExternalLinks(String key, String pageContext) {
		NewExtraParams exParams = StatisticsTrackingParams
				.getExtraParamInstance();
		// The numbered slots 100 and 101 carry a fixed tap label and the caller's page context.
		exParams.addEVar(100, "html_tap");
		exParams.addEVar(101, pageContext);
		track(new StatisticsTrackingParams("external_links>" + key, exParams));
	}

	public void trackFavourites(String key) {
		track(new StatisticsTrackingParams("favourites>" + key));
	}

	public void trackShoppingLis(String key) {
		// Passes an empty count and article number to trackShoppingList. Unless key is
		// "create_bag", this records "favourites>product>" plus key.
		trackShoppingList(key, "", "");
	}

	/**
	 * Unlike the one-argument overload, this one uses key as given, with no prefix, and puts url
	 * in slot 100.
	 */
	public void trackShoppingLis(String key, String url) {
		NewExtraParams exParams = StatisticsTrackingParams
				.getExtraParamInstance();
		exParams.addEVar(100, url);
		track(new StatisticsTrackingParams(key, exParams));
	}

	public void trackMotherhomeBookmarks(String key) {
		track(new StatisticsTrackingParams("bookmarks>" + key,
				"mother_home"));
	}

	public void trackMotherhomeFavourites(String key) {
		track(new StatisticsTrackingParams("favourites>" + key,
				"mother_home"));
	}

	public void trackGlobalPublications(String key) {
		track(new StatisticsTrackingParams("global_publications",
				"mother_home"));
	}

	public void trackHelp(String key) {
		track(new StatisticsTrackingParams("help>" + key));
	}

	public void trackHome() {
		track(new StatisticsTrackingParams("home",
				"mother_home"));
	}

	public void trackHome(String key) {
		track(new StatisticsTrackingParams(key,
				"mother_home"));
	}

	public void trackInfo(String key) {
		track(new StatisticsTrackingParams("info>" + key,
				"mother_home"));
	}

	public void trackLanguageList(String key) {
		track(new StatisticsTrackingParams("language_list>" + key,
				"mother_home"));
	}

	public void trackLike(String key) {
		track(new StatisticsTrackingParams("like>" + key));
	}

	public void trackLogoClick(String key) {
		track(new StatisticsTrackingParams("logo"));
	}

	public void trackProduct() {
		track(new StatisticsTrackingParams("view_product"));
	}

	public void trackProduct(String key) {
		track(new StatisticsTrackingParams(key));
	}

	public void trackProduct(String key, String articleNumber) {
		track(new StatisticsTrackingParams(key, "", "", articleNumber));
	}

	/**
	 * Only the key "product_tray" is recorded; any other key sends nothing. Slots 1 and 2 are
	 * filled only for PRODUCT_LIST_TAP; other hotspot types send empty extras.
	 */
	public void trackProduct(String key, hotspotType pageName) {
		if ("product_tray".equals(key)) {
			NewExtraParams exParams = StatisticsTrackingParams
					.getExtraParamInstance();
			if (hotspotType.PRODUCT_LIST_TAP == pageName) {
				exParams.addEVar(1, "productlist_hotspot");
				exParams.addEVar(2, "product_list_tap");
			}
			track(new StatisticsTrackingParams(key, exParams));
		}
	}

	public void trackProductMoreInfo() {
		track(new StatisticsTrackingParams("view_product>more_info"));
	}

	public void trackProductMoreInfo(String link) {
		track(new StatisticsTrackingParams("view_product>more_info", "", link));
	}

	public void trackPageDirectShare(String link) {
		track(new StatisticsTrackingParams("View_page_direct", "", link));
	}

	public void trackScan(String key) {
		track(new StatisticsTrackingParams("scan>" + key,
				"mother_home"));
	}

	public void trackScanExtended(String key, String contextData) {
		track(new StatisticsTrackingParams(key,
				"mother_home", contextData));
	}

	public void trackScanExtended(String key, String pageContext,
			String contextData) {
		track(new StatisticsTrackingParams(key, pageContext, contextData));
	}

	/**
	 * The key "performs" records "search>performs" with event1, property 42 set to the count as
	 * text (17 becomes "17"), and the search string in slot 1. Any other key records plain
	 * "search" and drops both the search string and the count.
	 */
	public void trackSearch(String key, String searchString, int totalCount) {
		if ("performs".equals(key)) {
			NewExtraParams exParams = StatisticsTrackingParams
					.getExtraParamInstance();
			exParams.addEvent("event1");
			exParams.addProperty(42, Integer.toString(totalCount));
			exParams.addEVar(1, searchString);
			track(new StatisticsTrackingParams("search>" + key, exParams));
		} else {
			track(new StatisticsTrackingParams("search"));
		}

	}

	/**
	 * Routes by substring, checking "piyr", then "scan", then "content", so a key containing both
	 * "piyr" and "scan" takes the piyr branch. A null key throws at contains. If jsonObjec fails
	 * to parse or lacks a field, the error is logged and the event is still tracked with whatever
	 * slots were set before the failure.
	 */
	public void trackPIYR(String key, String jsonObjec) {
		/*
		 * PIYR Events Tracking
		 */
		Logger.log("Tracking event:" + key);
		if (key.contains("piyr")) {
			boolean piyrExtra = false;
			// Extra keys count as product events only while a product id saved by an earlier
			// event25 is still held.
			if (key.contains("piyr>extra")
					&& StatsTrackType.productId.length() > 0) {
				piyrExtra = true;
			}

			// "start" is tested before "product", so a key containing both is treated as a start
			// event.
			if (key.contains("start")) {
				NewExtraParams exParams = StatisticsTrackingParams
						.getExtraParamInstance();
				try {
					JSONObject obj = new JSONObject(jsonObjec);
					JSONObject contextObj = obj
							.getJSONObject("eVar");
					exParams.addEVar(100,
							contextObj
									.getString("27"));
					// When field "28" is the literal text "undefined", slot 101 gets a fixed
					// dashboard label instead of that text.
					exParams.addEVar(101,
							!contextObj
									.getString("28")
									.equalsIgnoreCase("undefined") ? contextObj
									.getString("28")
									: "piyr_from_dashboard");
					exParams.addEVar(102, "piyr_shown");
				} catch (JSONException e) {
					Logger.log("Tracking :" + e.toString());
				}
				track(new StatisticsTrackingParams(key, exParams));
			} else if (key.contains("product")
					|| piyrExtra) {
				Logger.log("Stats key1 :" + key);
				NewExtraParams exParams = StatisticsTrackingParams
						.getExtraParamInstance();
				try {
					JSONObject obj = new JSONObject(jsonObjec);
					String event = obj.getString("events");
					Logger.log("Stats key2 :" + event);
					String name = null;
					// An event name other than these three leaves the extras empty, but the event
					// is still tracked.
					if (event.equals("event24")) {
						// model chosen
						name = obj.getString("products");
						exParams.addEVar(100, "model_chosen");
						exParams.addEVar(101, name);
					} else if (event.equals("event25")) {
						// model rendered; remembered for the following product info event
						name = obj.getString("products");
						exParams.addEVar(100, "model_rendered");
						exParams.addEVar(101, name);
						StatsTrackType.setProductId(name);
					} else if (event.equals("event26")) {
						// The id saved by event25 is sent and then cleared. A second event26
						// therefore sends an empty id, and later extra keys stop matching.
						Logger.log("Stats key3 :" + StatsTrackType.productId);
						exParams.addEVar(100, "model_prodinfo");
						exParams.addEVar(101, StatsTrackType.productId);
						StatsTrackType.setProductId("");
					}
				} catch (JSONException e) {
					Logger.log("Tracking :" + e.toString());
				}
				Logger.log("Stats key4 :" + exParams);
				track(new StatisticsTrackingParams(key, exParams));
			}

		} else if (key.contains("scan")) {
			// Scan Events Tracking
			if (key.contains("start")) {
				NewExtraParams exParams = StatisticsTrackingParams
						.getExtraParamInstance();
				try {
					JSONObject obj = new JSONObject(jsonObjec);
					// getJSONObject throws if "properties" is absent; "scan_started" is then not
					// added, but the event is still sent.
					JSONObject contextObj = obj
							.getJSONObject("properties");
					exParams.addEVar(100, "scan_started");
				} catch (JSONException e) {
					Logger.log("Tracking :" + e.toString());
				}
				track(new StatisticsTrackingParams(key, exParams));
			} else if (key.contains("perform")) {
				NewExtraParams exParams = StatisticsTrackingParams
						.getExtraParamInstance();
				try {
					JSONObject obj = new JSONObject(jsonObjec);
					JSONObject contextObj = obj
							.getJSONObject("properties");
					exParams.addEVar(100, "scan_performed");
					exParams.addEVar(101,
							contextObj.getString("26"));
				} catch (JSONException e) {
					Logger.log("Tracking :" + e.toString());
				}
				track(new StatisticsTrackingParams(key, exParams));
			} else if (key.contains("complete")) {
				NewExtraParams exParams = StatisticsTrackingParams
						.getExtraParamInstance();
				try {
					JSONObject obj = new JSONObject(jsonObjec);
					JSONObject contextObj = obj
							.getJSONObject("eVar");
					exParams.addEVar(100,
							obj.getString("events"));
					exParams.addEVar(101,
							contextObj.getString("26"));
					exParams.addEVar(102,
							contextObj.getString("24"));
				} catch (JSONException e) {
					Logger.log("Tracking :" + e.toString());
				}
				track(new StatisticsTrackingParams(key, exParams));
			}
		} else if (key.contains("content")) {
			NewExtraParams exParams = StatisticsTrackingParams
					.getExtraParamInstance();
			try {
				JSONObject obj = new JSONObject(jsonObjec);
				exParams.addEVar(100, "content_shown");
				exParams.addEVar(101,
						obj.getJSONObject("eVar").getString("26"));
				exParams.addEVar(102, obj
								.getJSONObject("eVar").getString("24"));
			} catch (JSONException e) {
				Logger.log("Tracking :" + e.toString());
			}
			track(new StatisticsTrackingParams(key, exParams));
		}
	}

	/**
	 * Sends event6 with the rating value in slot 100 under the caller's key, with no prefix added.
	 */
	public void tracSarveyRating(String key, String ratingValue) {
		NewExtraParams exParams = StatisticsTrackingParams
				.getExtraParamInstance();
		exParams.addEvent("event6");
		exParams.addEVar(100, ratingValue);
		track(new StatisticsTrackingParams(key, exParams));

	}

	public void trackbookmarks(String key, String productnumber) {
		// The branches are checked in order. Any key containing "add" takes the first branch, even
		// "bookmarks>email_add". A key like "email" matches none of them and sends nothing.
		if (key.toString().contains("add")) {
			NewExtraParams exParams = StatisticsTrackingParams
					.getExtraParamInstance();
			exParams.addEvent("event6");
			exParams.addEVar(3, productnumber);
			track(new StatisticsTrackingParams("bookmarks>" + key, exParams));
		} else if (key.length() == 0) {
			NewExtraParams exParams = StatisticsTrackingParams
					.getExtraParamInstance();
			exParams.addEvent("event6");
			exParams.addEVar(3, productnumber);
			track(new StatisticsTrackingParams("bookmarks", exParams));
		} else if (key.toString().contains("bookmarks>email")) {
			NewExtraParams exParams = StatisticsTrackingParams
					.getExtraParamInstance();
			exParams.addEVar(99, productnumber);
			exParams.addEVar(101, key.toString());
			track(new StatisticsTrackingParams("bookmarks>email", exParams));
		}
	}

	/**
	 * Only "add" matches the first branch, compared without regard to case. The product number
	 * goes into the products string after a leading ";", so "123" becomes ";123". A non-empty key
	 * other than "add" is tracked only if it contains "favourites>email".
	 */
	public void trackfavorites(String key, String productnumber,
			String more_page) {
		if (key.equalsIgnoreCase("add")) {
			NewExtraParams exParams = StatisticsTrackingParams
					.getExtraParamInstance();
			exParams.addEvent("event7");
			exParams.addProducts(";" + productnumber);
			track(new StatisticsTrackingParams("favourites>" + key, exParams));
		} else if (key.length() == 0) {
			NewExtraParams exParams = StatisticsTrackingParams
					.getExtraParamInstance();
			exParams.addEvent("event7");
			exParams.addProducts(";" + productnumber);
			exParams.addEVar(101, "add");
			track(new StatisticsTrackingParams("favourites", exParams));
		} else {
			// - share favourites on email

			if (key.toString().contains("favourites>email")) {
				NewExtraParams exParams = StatisticsTrackingParams
						.getExtraParamInstance();
				exParams.addEVar(99, more_page);
				exParams.addEVar(100, productnumber);
				exParams.addEVar(102, "share");

				exParams.addEVar(101, key.toString());
				track(new StatisticsTrackingParams("favourites>email",
						exParams));
			}

		}

	}

	/**
	 * Only "create_bag" sends event8 with the count, article number and a label in slots 4 to 6.
	 * Other keys send the plain path with no extras.
	 */
	public void trackShoppingList(String key, String count, String articleno) {
		if ("create_bag".equals(key)) {
			NewExtraParams exParams = StatisticsTrackingParams
					.getExtraParamInstance();
			exParams.addEvent("event8");
			exParams.addEVar(4, count);
			exParams.addEVar(5, articleno);
			exParams.addEVar(6, "create_bag");

			track(new StatisticsTrackingParams("favourites>product>export>"
					+ key, exParams));
		} else {
			track(new StatisticsTrackingParams("favourites>product>" + key));
		}

	}

	public void trackShare(String key, String page, String type,
			String socialsharename, String link, String imageUrl,
			String clickContext, String productid) {
		// Nothing is recorded unless the key is exactly "share".
		if ("share".equals(key)) {
			NewExtraParams exParams = StatisticsTrackingParams
					.getExtraParamInstance();
			exParams.addEvent("event5");
			exParams.addEVar(5, imageUrl);
			exParams.addExtras(key);
			exParams.addEVar(99, type);
			exParams.addEVar(100, clickContext);
			exParams.addEVar(6, socialsharename);
			exParams.addEVar(40, link);
			exParams.addEVar(101, productid);
			track(new StatisticsTrackingParams("" + key, exParams));
		}
	}

	/**
	 * The event string is "event3,prodView". The key is joined to "share" with no separator, so
	 * "from_extendedcontent" becomes "sharefrom_extendedcontent".
	 */
	public void trackExtendedProduct(String key, String productsType,
			String productNumber) {
		if ("from_extendedcontent".equals(key)) {
			NewExtraParams exParams = StatisticsTrackingParams
					.getExtraParamInstance();
			exParams.addEvent("event" + 3 + "," + "prodView");
			exParams.addEVar(5, productsType);
			exParams.addProducts(productNumber);
			track(new StatisticsTrackingParams("share" + key, exParams));
		} else {
			track(new StatisticsTrackingParams("share" + key));
		}
	}

	public void trackViewProduct(String key, String productsType,
			String productNumber) {
		// replace removes every "s" and "S" from the product number for both slot 54 and the
		// products string, so "S12s3" becomes "123".
		if ("view_product".equals(key)) {
			NewExtraParams exParams = StatisticsTrackingParams
					.getExtraParamInstance();
			exParams.addEvent("event" + 3 + "," + "prodView");
			exParams.addEVar(53, productsType);
			exParams.addEVar(54,
					productNumber.replace("s","").replace("S",""));

			exParams.addProducts(productNumber.replace("s","").replace("S",""));
			track(new StatisticsTrackingParams("" + key, exParams));
		} else {
			track(new StatisticsTrackingParams("" + key));
		}
	}

	public void trackfavoritesViewProduct(String key, String productsType,
			String productNumber) {
		if ("view_product".equals(key)) {
			NewExtraParams exParams = StatisticsTrackingParams
					.getExtraParamInstance();
			exParams.addEvent("event" + 3 + "," + "prodView");
			exParams.addEVar(53, productsType);
			exParams.addEVar(54,
					productNumber.replace("s","").replace("S",""));
			// Only slot 54 gets the stripped number; the products string keeps the raw number.
			exParams.addProducts(productNumber);
			track(new StatisticsTrackingParams(key, exParams));
		} else {
			track(new StatisticsTrackingParams(key));
		}
	}

	public void trackOtherfavoritesViewProduct(String key,
			String productsType, String productNumber) {
		if ("view_product".equals(key)) {
			NewExtraParams exParams = StatisticsTrackingParams
					.getExtraParamInstance();
			exParams.addEvent("event" + 3 + "," + "prodView");
			exParams.addEVar(53, productsType);
			exParams.addEVar(54,
					productNumber.replace("s","").replace("S",""));
			// Only slot 54 gets the stripped number; the products string keeps the raw number.
			exParams.addProducts(productNumber);
			track(new StatisticsTrackingParams(key, exParams));
		} else {
			track(new StatisticsTrackingParams(key));
		}
	}

	public void trackLink(String key, String previous_page,
			String productnumber) {
		// Only "like" is recorded. A null previous_page throws at equals. The ";"-prefixed product
		// number is added only when the previous page is exactly "product".
		if ("like".equals(key)) {
			NewExtraParams exParams = StatisticsTrackingParams
					.getExtraParamInstance();
			exParams.addEVar(1, previous_page);

			if (previous_page.equals("product")) {
				exParams.addEVar(2, ";" + productnumber);
			}
			track(new StatisticsTrackingParams(key, exParams));
		}
	}

	public void trackPiyrProduct(String key, String productsType,
			String productNumber) {
		// Both branches prefix "piyr>". Only "product" adds the event3,prodView event, the type in
		// slot 5 and the product number.
		if ("product".equals(key)) {
			NewExtraParams exParams = StatisticsTrackingParams
					.getExtraParamInstance();
			exParams.addEvent("event" + 3 + "," + "prodView");
			exParams.addEVar(5, productsType);
			exParams.addProducts(productNumber);
			track(new StatisticsTrackingParams("piyr>" + key, exParams));
		} else {
			track(new StatisticsTrackingParams("piyr>" + key));
		}
	}

	public void trackShareCatalogue(String key) {
		track(new StatisticsTrackingParams("share>catalogue>" + key));
	}

	public void trackShareCatalogueHome(String key) {
		track(new StatisticsTrackingParams("share>catalogue>" + key,
				"mother_home"));
	}

	public void trackShareCatalogueEmail(String key) {
		track(new StatisticsTrackingParams("share>catalogue>email>" + key));
	}

	public void trackSharePage(String key) {
		// An empty key gives the bare path, with no trailing ">".
		if (key.length() > 0) {
			track(new StatisticsTrackingParams("share>page>" + key));
		} else {
			track(new StatisticsTrackingParams("share>page"));
		}
	}

	public void trackSharePageEmail(String key) {
		track(new StatisticsTrackingParams("share>page>email>" + key));
	}

	public void trackShareProduct(String key) {
		if (key.length() > 0) {
			track(new StatisticsTrackingParams("share>product>" + key));
		} else {
			track(new StatisticsTrackingParams("share>product"));
		}
	}

	public void trackShareExtendedContent(String key) {
		if (key.length() > 0) {
			track(new StatisticsTrackingParams("share>extended_content>" + key));
		} else {
			track(new StatisticsTrackingParams("share>extended_content"));
		}
	}

	public void trackShareProductEmail(String key) {
		track(new StatisticsTrackingParams("share>product>email>" + key));
	}

	public void trackShareExtendedContentEmail(String key) {
		track(new StatisticsTrackingParams(
				"share>extended_content>email>" + key));
	}

	public void trackShopping(String key) {
		track(new StatisticsTrackingParams("shopping>" + key));
	}

	public void trackStores(String key) {
		track(new StatisticsTrackingParams("storelocator"));
	}

	public void trackViewPage(String key) {
		track(new StatisticsTrackingParams("view_page>" + key));
	}

	public void trackViewPage(String key, String pageNo) {
		NewExtraParams exParams = StatisticsTrackingParams
				.getExtraParamInstance();
		exParams.addEVar(3, pageNo);
		// The page number goes both into the key and into slot 3, so ("view_page", "12") records
		// "view_page>12".
		track(new StatisticsTrackingParams(key + ">" + pageNo, exParams));
	}
	
	/**
	 * Works out which spread an extended-content event belongs to, then tracks it with placement,
	 * spread, type and function-event extras. A null spreadId, or the text "null", falls back to
	 * the gallery id held in GalleryWrapperActivity. A null type, action or event throws further
	 * down.
	 */
	public void	trackExtendedStats(String event,String displayType,String action,String spreadId,String type,String functionEvent) {
		try {
			if(spreadId==null||spreadId.equalsIgnoreCase("null")) {
				spreadId=GalleryWrapperActivity.g_id;
			}
		} catch (Exception e) {
			spreadId=GalleryWrapperActivity.g_id;
		}
		// For example, type "video_clip" with action "start" gives "video_start".
		String stats_action=getExtendedAction(type)+"_"+action.toString();
		
		// a finished video is reported with the spread it was started on
		if(stats_action.equalsIgnoreCase("video_start")) {
			VideoAndLinkActivity.videoFinishSpreadId=spreadId;
		}else if(stats_action.equalsIgnoreCase("video_finished")) {
			spreadId=VideoAndLinkActivity.videoFinishSpreadId;
			VideoAndLinkActivity.videoFinishSpreadId="";
		}
		// && binds tighter than ||. The scroll view's temporary id is therefore used when the id
		// is null or "null", or when it is empty and the type resolves to
		// "image_gallery_embedded".
		if(spreadId==null||spreadId.equalsIgnoreCase("null")||spreadId.length()==0&&getExtendedTypes(type,displayType).contains("image_gallery_embedded")) {
			spreadId=FreeScrollView.tempSpreadId;
		}
		// The gallery id is used up by this call. It is kept as the last used spread when
		// non-empty, then cleared so the next call does not pick it up again.
		if(GalleryWrapperActivity.g_id.length()>0) {
			FreeScrollView.lastUsedSpreadId=GalleryWrapperActivity.g_id;
		}
		GalleryWrapperActivity.g_id="";
		Logger.log("Tracking Extended Stats "+event+" - "+displayType+" - "+action+" - "+spreadId+" - "+type);
		// This static field is left at STATE after the call returns.
		StatsTrackType.trackType=StatsTrackType.sType.STATE;
		 NewExtraParams exParams = StatisticsTrackingParams.getExtraParamInstance();				
		exParams.extrasName=getExtendedAction(type)+"_"+action;				
		// Placement is "scan_in_app" when no scroll pager exists, otherwise "digital_publication".
		exParams.addExtraValue("placement",FreeScrollView.pager==null?"scan_in_app":"digital_publication");
		exParams.addExtraValue("spreadID", spreadId);
		exParams.addExtraValue("type",getExtendedTypes(type,displayType));
		exParams.addExtraValue("function_event",functionEvent);
		// The key is "extended_content>" plus the type with "_feed" removed, plus ">"+event when
		// event is non-empty and the action name is not "gallery_start1". For example, type
		// "video", display "extended" and event "play" give
		// "extended_content>video_extended>play", and an unmatched embedded type gives
		// "extended_content>html_embedded".
		track(new StatisticsTrackingParams("extended_content>"+getExtendedTypes(type,displayType).replace("_feed","")+(event.length()>0&&!exParams.extrasName.equalsIgnoreCase("gallery_start1")?">"+event:""),exParams));
	}
	
	private String getExtendedTypes(String type,String displayType) {
		String extended_type;
		Logger.log("Stats gallery type "+type);
		
		// The order matters. "gallery_extend" must be tested before "gallery", and
		// "seamless_extend" before "seamless". Matching is case-sensitive, so only "slide_Show"
		// with a capital S counts as a gallery.
		if (type.contains("mix_and_match") || type.contains("gallery_extend")) {
					extended_type = "mix_and_match";
		} else if (type.contains("gallery") || type.contains("slide_Show")) {
					extended_type = "image_gallery";
		} else if (type.contains("seamless_extend")) {
					extended_type = "animation";
		} else if (type.contains("video")) {
					extended_type = "video";
		} else if (type.contains("seamless")) {
					extended_type = "interactive_animation";
		} else {
					extended_type = "html_feed";
		}
		// For example, type "seamless_x" with display "inline" returns
		// "interactive_animation_embedded".
		if (displayType.contains("extended")) {
			extended_type += "_extended";
		} else {
			extended_type += "_embedded";
		}
		return extended_type;
	}

	/**
	 * Uses the same test order as getExtendedTypes but returns the shorter labels "gallery" and
	 * "html", with no display suffix.
	 */
	private String getExtendedAction(String spreadType) {
		String actionType = "";
		if (spreadType.contains("mix_and_match")
				|| spreadType.contains("gallery_extend")) {			
			actionType = "mix_and_match";
		} else if (spreadType.contains("gallery") || spreadType.contains("slide_Show")) {			
			actionType = "gallery";
		} else if (spreadType.contains("seamless_extend")) {			
			actionType = "animation";
		} else if (spreadType.contains("video")) {			
			actionType = "video";
		} else if (spreadType.contains("seamless")) {			
			actionType = "interactive_animation";
		} else {			
			actionType = "html";
		}
		return actionType;
	}
	
	/**
	 * Adds a cid query parameter to outbound links. This happens when the domain contains the
	 * first marker, the URL has no "cid=" in any case, and a current page cell exists; it also
	 * happens whenever the domain contains the second marker. Every other URL comes back
	 * unchanged.
	 */
	public String validateStatsQueryParam(String url) {
		 if((Utils.getDomainName(url).toLowerCase().contains("ikea")&&(!url.toLowerCase().contains("cid="))&&FreeScrollView.pager!=null&&FreeScrollView.pager.currentCell!=null)||Utils.getDomainName(url).toLowerCase().contains("securem")) {
			 String privacyFlag="";
			 // The fragment is detached and added back only when there is exactly one "#" followed
			 // by text. With an empty or repeated fragment the cid is appended at the very end.
			 String[] urls=url.split("#");
			 if(urls.length==2) {
				 url=urls[0];
				 privacyFlag=urls[1];
			 }
			 // Uses "&" when a "?" is already present, so "path?x=1#top" becomes
			 // "path?x=1&cid=...#top". Part a7 is the current page number, or "dashboard" when
			 // there is no page cell.
			 url+=((url.contains("?"))?"&":"?")+"cid=a1:"+SettingsInitializer.currentMarketCode.toLowerCase()+
					 "|a2:dpp|a3:"+ViewManager.getOmnitureTrackingCode()
					   +"|a5:android"+
					   "|a7:"+((FreeScrollView.pager!=null&&FreeScrollView.pager.currentCell!=null)?FreeScrollView.pager.currentCell.pageNo:"dashboard");
			 if(!privacyFlag.equalsIgnoreCase("")) {
				 url+="#"+privacyFlag;
			 }
			 Logger.log("Tracking ominiture : ExURL - "+url);
		 }
		 return url;
	}
	
	/**
	 * Same rewrite for a given catalogue and page. It applies only to the first domain marker,
	 * needs no pager and omits the a5 part, and its tracking code comes from catalogueId.
	 */
	public String validateStatsQueryParam(String url, int catalogueId,String pageNo) {
		if((Utils.getDomainName(url).toLowerCase().contains("ikea")&&(!url.toLowerCase().contains("cid=")))) {
			String privacyFlag="";
			 String[] urls=url.split("#");
			 if(urls.length==2) {
				 url=urls[0];
				 privacyFlag=urls[1];
			  }
			url+=((url.contains("?"))?"&":"?")+"cid=a1:"+SettingsInitializer.currentMarketCode.toLowerCase()+
				 "|a2:"+"dpp"+
				 "|a3:"+ViewManager.getOmnitureTrackingCode(catalogueId)+
				 "|a7:"+pageNo;
			if(!privacyFlag.equalsIgnoreCase("")) {
			 	 url+="#"+privacyFlag;
			}
			 Logger.log("Tracking ominiture : ExURL - "+url);
		}
		return url;
	}
	
}
