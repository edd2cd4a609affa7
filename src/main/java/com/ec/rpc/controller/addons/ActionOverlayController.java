/*
 * Shares the current catalogue, page or product through other apps by building ACTION_SEND intents
 * aimed at fixed package components and starting them from the held Activity. shareToSocialMedia
 * records the share context in currentActionStatus and sends each matched network label to
 * navigateToSharePage, which reads that status. That method builds link text from ViewManager's
 * email path, the pager's current page number and, for products, the hotspot id, and adds a ref
 * parameter. sendMail builds a Gmail intent with an HTML body and an attached image saved to
 * external storage. shareToInstagram attaches a stored catalogue image file. getBitmapFromURL and
 * getStatsName are standalone helpers.
 */
package com.ec.rpc.controller.addons;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;

import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.configuration.SettingsInitializer;
import com.ec.rpc.controller.Dictionary;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.configuration.PackageNames;
import com.ec.rpc.core.data.DbUtil;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.view.CataloguePager;
import com.ec.rpc.core.view.SetterGetter;
import com.ec.rpc.core.view.ViewManager;
import com.selravik.catalogue.android.FreeScrollView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;

public class ActionOverlayController {

	Activity act;
	ViewManager viewManage = new ViewManager();
	/**
	 * Set by shareToSocialMedia before navigateToSharePage reads it; the values checked are
	 * "pages", "products", "catalogue" and "maincatalogue", compared without regard to case.
	 */
	public String currentActionStatus = "";
	/**
	 * Static, so each instance built with the two-argument constructor overwrites the context for
	 * all instances.
	 */
	static Context conxt;

	public ActionOverlayController() {
	}

	public ActionOverlayController(Activity activityPage, Context context) {
		this.act = activityPage;
		conxt = context;
	}

	private void navigateToSharePage(String pckName, String pckActivityName,
			String actionName, int catalogue_id) {

		ComponentName comp = new ComponentName(pckName, pckActivityName);
		try {
			Intent intent = null;
			JSONArray catalogueDescription = null;

			// Product data is loaded only for the products status; the product branches below read
			// the id from its first element.
			if(currentActionStatus.equalsIgnoreCase("products")) {
				catalogueDescription = FreeScrollView.hotspots.getProductHotspotObject(SetterGetter.getProductId(), "large");
			}

			intent = new Intent(Intent.ACTION_SEND);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setComponent(comp);
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { " " });
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT,Dictionary.getWord("LABEL_EMAIL_HEADER_C14"));

			// Facebook links never get the hashtag prefix. For any status other than pages,
			// products, catalogue or maincatalogue, this branch sets no type and no text.
			if(actionName.equals(Dictionary.getWord("LABEL_CATALOGUE_FACEBOOK"))) {
				if(!currentActionStatus.equalsIgnoreCase("catalogue") && !currentActionStatus.equalsIgnoreCase("maincatalogue")) {
					if (currentActionStatus.equalsIgnoreCase("pages")) {
						intent.setType("application/octet-stream");
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, getSharePageUrl(catalogue_id) + "&ref=" + actionName);

					} else if(currentActionStatus.equalsIgnoreCase("products")) {
						Logger.log("Product details JSOn :"+catalogueDescription);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, getSharePageUrl(catalogue_id) + "&rpid=" + catalogueDescription.optJSONObject(0).getString("id") + "&ref=" + actionName);
					}
				} else {
					intent.setType("application/octet-stream");
					intent.setType("text/plain");
					// Whole-catalogue shares always link to page 1.
					intent.putExtra(Intent.EXTRA_TEXT, ViewManager.getEmailPath(catalogue_id) + "?page_no=1&ref=" + actionName);
				}
			}  else {
				if (currentActionStatus.equalsIgnoreCase("pages")) {
					intent.setType("text/plain");
					// Only Twitter gets the hashtag prefix, e.g. "<tag>
					// <path>?page_no=4&ref=<label>"; other networks get the link alone.
					intent.putExtra(Intent.EXTRA_TEXT, ((actionName.equals(Dictionary.getWord("LABEL_CATALOGUE_TWITTER"))) ? Dictionary.getWord("TWITTER_HASH_TAG") + " " : "") + getSharePageUrl(catalogue_id) + "&ref=" + actionName );
				} else if(currentActionStatus.equalsIgnoreCase("products"))  {
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT,((actionName.equals(Dictionary.getWord("LABEL_CATALOGUE_TWITTER"))) ? Dictionary.getWord("TWITTER_HASH_TAG") + " " : "") + getSharePageUrl(catalogue_id) + "&rpid=" + catalogueDescription.optJSONObject(0).getString("id") + "&ref=" + actionName );
				} else {
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, ((actionName.equals(Dictionary.getWord("LABEL_CATALOGUE_TWITTER"))) ? Dictionary.getWord("TWITTER_HASH_TAG") + " " : "") + ViewManager.getEmailPath(catalogue_id) + "?page_no=1&ref=" + actionName);
				}
			}
			// If the target app is not installed, startActivity throws ActivityNotFoundException,
			// which the catch below logs.
			act.startActivity(intent);
		} catch (Exception e) {
			Logger.error("Error on navigateToSharePage : ", e);
		}

	}

	public String getSharePageUrl(int cat_id) {
		// Starts the query string, so callers append further parameters with "&"; e.g. a current
		// cell on page 12 gives "<path>?page_no=12".
		return ViewManager.getEmailPath(cat_id) +"?page_no="+ FreeScrollView.pager.getCellData(FreeScrollView.pager.currentCell.id).pageNo;
	}

	/**
	 * Picks an image and a link for the given status, saves the image under a fixed file name,
	 * fills the localized mail template with the link, and starts the Gmail compose activity. Any
	 * failure is logged instead of thrown.
	 */
	public void sendMail(Activity act, String currentClickStatus, int catalogue_id) {

		try {
			Bitmap orgbitmap = null;
			String imgfilename = "IKEA.jpg";
			JSONArray catalogueDescription = null;
			String imagepath = null;
			ComponentName comp = new ComponentName("com.google.android.gm", PackageNames.getPackageName("gmail&.gm"));
			HashMap<String, String> param = new HashMap<String, String>();

			if(currentClickStatus.equalsIgnoreCase("products")) {
				catalogueDescription = FreeScrollView.hotspots.getProductHotspotObject(SetterGetter.getProductId(), "large");
			}
			if (currentClickStatus.equalsIgnoreCase("pages")) {
				// The thumbnail index comes from the current cell's position in the pager
				// navigation.
				int thumb_index = FreeScrollView.pager.getSelectionPositionByNavigationId(FreeScrollView.pager.currentCell.id);
				orgbitmap = CataloguePager.getThumbImageDrawable(thumb_index);
				imagepath = ViewManager.getEmailPath(catalogue_id) + "?page_no=" + FreeScrollView.pager.getCellData(FreeScrollView.pager.currentCell.id).pageNo +"&ref=android-email";

			} else if(currentClickStatus.equalsIgnoreCase("catalogue")){
				// In right-to-left catalogues the cover is the last cell, e.g. 20 cells give index
				// 19; otherwise it is index 0.
				int thumb_index = ((FreeScrollView.pager.isRtl) ? FreeScrollView.pager.getCellSize() -1 : 0);
				orgbitmap = CataloguePager.getThumbImageDrawable(thumb_index);
				imagepath = ViewManager.getEmailPath(catalogue_id) + "?ref=android-email";

			} else if(currentClickStatus.equalsIgnoreCase("maincatalogue")) {
				orgbitmap = FileManager.getCatalogueDashboardImages(catalogue_id).getBitmap();
				imagepath = ViewManager.getEmailPath(catalogue_id) + "?ref=android-email";
			} else{
				// Products and any other status end up here; the share is counted as an email open
				// before the image download.
				ClientSettings.getStatsHandler().trackShareProductEmail("opens");
				//Getting product image
				try {
					// A failed product image download is only logged, and the link is still built
					// below.
					FileManager.checkAndDownloadImage(catalogueDescription.optJSONObject(0).getString("thumbimage"), Environment
							.getExternalStorageDirectory() + "/download/" + catalogueDescription.optJSONObject(0).getString("name") + ".jpg");
				} catch(Exception e) {
					Logger.error("Error in Share");
				}

				imagepath = ViewManager.getEmailPath(catalogue_id) + "?page_no=" + FreeScrollView.pager.getCellData(FreeScrollView.pager.currentCell.id).pageNo + "&rpid=" + catalogueDescription.optJSONObject(0).getString("id") + "&ref=android-email";
			}
			// The template gets the same link under both keys.
			param.put("url", imagepath);
			param.put("urlname",imagepath);

			// Saving Image in SDcard

			try {
				// Product images were already downloaded under the product name, so only other
				// statuses save the bitmap under the fixed name.
				if(!currentClickStatus.equals("products")) {
					FileManager.saveToSDCard(act, orgbitmap, imgfilename);
				}
			} catch (Exception e) {
				Logger.error("ActionOVerlayController : SendMail : ", e);
			}

			//Setting Mail Text
			String mailText = "<span>" + Dictionary.getWord("LABEL_EMAIL_INFO", param) + "</span>";

			// Start the mail intent
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setComponent(comp);
			// An attachment is added for non-product shares, or for products whose first hotspot
			// entry has a thumbimage; the file name matches the one written above.
			if((catalogueDescription !=null && catalogueDescription.optJSONObject(0).has("thumbimage")) || !currentClickStatus.equals("products")) {
				intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + Environment.getExternalStorageDirectory() + "/download/" + ((currentClickStatus.equals("products")) ? catalogueDescription.optJSONObject(0).getString("name") +".jpg" : imgfilename)));

			}
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { " " });
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT,Dictionary.getWord("LABEL_EMAIL_HEADER_C14"));
			// Html.fromHtml turns the span markup into styled text for the mail body.
			intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(mailText));
			act.startActivity(intent);
		} catch (Exception e) {
			Logger.error("Error on sendMail : ", e);
		}

	}

	/**
	 * The status must be stored before navigateToSharePage runs, because that method reads it.
	 * Names are matched against localized labels without regard to case. A name matching no label
	 * does nothing, and Instagram ignores status and catalogue_id.
	 */
	public void shareToSocialMedia(String name, String status, int catalogue_id) {
		currentActionStatus = status;

		if (name.equalsIgnoreCase(Dictionary.getWord("LABEL_CATALOGUE_FACEBOOK"))) {
			navigateToSharePage("com.facebook.katana",PackageNames.getPackageName("com.facebook.katana&com.facebook.composer"), name,
					catalogue_id);
		} else if (name.equalsIgnoreCase(Dictionary.getWord("LABEL_CATALOGUE_TWITTER"))) {
			navigateToSharePage("com.twitter.android",PackageNames.getPackageName("com.twitter"), name,
					catalogue_id);
		} else if (name.equalsIgnoreCase(Dictionary.getWord("LABEL_CATALOGUE_KAIXINREPASTE"))) {
			navigateToSharePage("com.kaixin001.activity",PackageNames.getPackageName("com.kaixin001.activity"), name,
					catalogue_id);
		} else if (name.equalsIgnoreCase(Dictionary.getWord("LABEL_CATALOGUE_SINAWEIBO"))) {
			navigateToSharePage("com.sina.weibo",PackageNames.getPackageName("com.sina.weibo"), name,
					catalogue_id);
		} else if (name.equalsIgnoreCase(Dictionary.getWord("LABEL_CATALOGUE_VKONTAKTE"))) {
			navigateToSharePage("com.vkontakte.android",PackageNames.getPackageName("com.vkontakte.android"), name,
					catalogue_id);
		} else if (name.equalsIgnoreCase(Dictionary.getWord("LABEL_CATALOGUE_ODNOKLASSNIKI"))) {
			navigateToSharePage("ru.ok.android",PackageNames.getPackageName("ru.ok.android"), name,
					catalogue_id);
		} else if (name.equalsIgnoreCase(Dictionary.getWord("LABEL_CATALOGUE_PINTEREST"))) {
			navigateToSharePage("com.pinterest",PackageNames.getPackageName("com.pinterest"), name,
					catalogue_id);
		} else if (name.equalsIgnoreCase(Dictionary.getWord("LABEL_CATALOGUE_GOOGLEPLUS"))) {
			navigateToSharePage("com.google.android.apps.plus",PackageNames.getPackageName("com.google.android.apps.plus"), name,
					catalogue_id);
		} else if (name.equalsIgnoreCase(Dictionary.getWord("LABEL_CATALOGUE_INSTAGRAM"))) {
			shareToInstagram();
		}

	}

	public void shareToInstagram(){
		try {
			ComponentName  comp = new ComponentName("com.instagram.android",PackageNames.getPackageName("com.instagram.android"));
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setComponent(comp);
			intent.setType("image/*");
			String imagename = DbUtil.getNameOfHighImage(FreeScrollView.pager.catalougeId,
					SettingsInitializer.getImageConfigByDeviceType(),
					SystemUtils.getHighImageConfig(false));
			// When no high-resolution image name is found, the default image configuration is used
			// instead.
			if("".equals(imagename))
				imagename =SettingsInitializer.getDefaultImageConfig();
			intent.putExtra(Intent.EXTRA_STREAM,Uri.parse("file:///" + FileManager.getCatalogueImagePath(FreeScrollView.pager.catalougeId, 0, imagename)));
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT,Dictionary.getWord("LABEL_EMAIL_HEADER_C14"));
			act.startActivity(intent);
		} catch (Exception e) {
			Logger.error("Error on shareToInstagram : ", e);
		}
	}

	/**
	 * Returns null when the connection or read throws IOException, or when the data cannot be
	 * decoded; the stream and connection are released either way.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		Bitmap myBitmap = null;
		HttpURLConnection connection = null;
		InputStream input = null;
		try {
			URL url = new URL(src);
			connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			input = connection.getInputStream();

			myBitmap = BitmapFactory.decodeStream(input);
		} catch (IOException e) {
			Logger.error("Error on getBitmapFromURL : ", e);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					Logger.error("Error on getBitmapFromURL : ", e);
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}

		return myBitmap;
	}

	/**
	 * The four networks whose labels are localized map to fixed ASCII keys; any other label is
	 * lowercased, e.g. "Twitter" gives "twitter". Matching here is case-sensitive, unlike
	 * shareToSocialMedia.
	 */
	public String getStatsName(String name) {
		
		String statsName=null;
		
		if (name.equals(Dictionary.getWord("LABEL_CATALOGUE_SINAWEIBO"))) {
			statsName="sinaweibo";
		}else if (name.equals(Dictionary.getWord("LABEL_CATALOGUE_KAIXINREPASTE"))) {
			statsName="kaixinrepaste";
		}
		else if (name.equals(Dictionary.getWord("LABEL_CATALOGUE_ODNOKLASSNIKI"))) {
			statsName="odnoklassniki";
		}
		else if (name.equals(Dictionary.getWord("LABEL_CATALOGUE_VKONTAKTE"))) {
			statsName="vkontakte";
		}
		else
			statsName=name.toLowerCase();

		return statsName;
		
		
	}

}
