/*
 * Shares a catalogue link through a custom chooser and sends share analytics. shareTo stores the
 * link, the provider name and the share JSON, fetches the thumbnail named by "displayThumbURL",
 * and calls shareAction whether or not that fetch succeeds. shareAction lists every app that
 * accepts plain-text ACTION_SEND and builds a labelled, explicitly targeted intent for each one,
 * with extras that depend on the package. These intents become initial intents of a chooser whose
 * main intent is an image share to one fixed package.
 */
package com.selravik.catalogue.android;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import com.ec.zizera.ZizeraApp;
import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.ZizeraServices;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.share.ShareProvider;
import com.ec.zizera.ui.services.DefaultServiceCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IKEAShareProvider extends ShareProvider {

	String shareUrlLink;
	String shareProviderName;
	/**
	 * Static, so every instance shares it and it outlives the call; the analytics method reads
	 * whatever the latest shareTo stored here.
	 */
	public static JSONObject jsShareObject;
	/**
	 * Used as the chooser title; it stays "Share" unless the translation lookup yields a TITLE.
	 */
	String shareHeader = "Share";
	String localPath = "";

	enum SHARE {
		ikeashare, system,
	}

	@Override
	public void shareTo(String shareUrl, JSONObject shareObj,
			String providerName, DefaultServiceCallback callBack) {
		this.shareProviderName = providerName;
		IKEAShareProvider.jsShareObject = shareObj;
		this.shareUrlLink = shareUrl;
		try {
			// The chooser is opened only from this callback, so if "displayThumbURL" is missing
			// the JSONException is logged and nothing is shown.
			ZizeraApp.Services.getResourceService().get(
					jsShareObject.getString("displayThumbURL"), null,
					new DefaultServiceCallback() {
						@Override
						public void setData(Object data) {
							Logger.log("Data " + data.toString());
							// The local path is the returned value with every double quote
							// removed, e.g. "\"/data/x.jpg\"" becomes /data/x.jpg.
							localPath = data.toString().replace("\"", "");
							shareAction();
						}

						@Override
						public void onError(int code, String errorMessage) {
							// A failed download still shares, but localPath keeps its previous
							// value.
							shareAction();
						}
					});
		} catch (JSONException ex) {
			Logger.log("Error while downloading displayThumbURL"
					+ ex.toString());
		}
	}

	/**
	 * Opens the chooser only when the provider name is "ikeashare"; "system" and any other name
	 * return without showing anything. Any exception while building or starting the chooser is
	 * caught and logged.
	 */
	public void shareAction() {

		ZizeraApp.Services.getAppService().getTranslation("share.TITLE",
				new DefaultServiceCallback() {

					@Override
					public void setData(Object data) {
						
						try {
						  JSONObject jsData= (JSONObject)data;
						  shareHeader =jsData.getString("TITLE");
						  
						} catch (JSONException e) {

						}

					}

					@Override
					public void onError(int code, String errorMessage) {
						Logger.log(errorMessage.toString());
					}

				});

		try {
			if (!this.shareProviderName.equalsIgnoreCase("" + SHARE.system)) {
				if (shareProviderName.equalsIgnoreCase("" + SHARE.ikeashare)) {
					Uri uriPath = null;
					if (localPath.length() != 0) {
						File imagePath = new File(localPath);
						uriPath = Uri.fromFile(imagePath);
					}
					String title = "";
					if (jsShareObject != null) {
						if (jsShareObject.has("title")) {
							title = jsShareObject.getString("title");
						}
						if (jsShareObject.has("imagePath")) {
							jsShareObject.getString("imagePath");
						}
					}
					List<LabeledIntent> intentList = new ArrayList<>();
					PackageManager pManager = ZizeraApplication.getActivity()
							.getPackageManager();
					// This query only decides which apps are listed; each listed app then gets its
					// own explicitly targeted intent below.
					Intent textSharingIntenet = new Intent(
							Intent.ACTION_SEND);
					textSharingIntenet.setType("text/plain");
					List<ResolveInfo> resInfo = pManager
							.queryIntentActivities(textSharingIntenet, 0);
					
		     		Intent intent = null;

					for (ResolveInfo info : resInfo) {
					
						// A new intent is made on each pass, so after the loop this holds the one
						// from the last pass. On API 22 and up it becomes the broadcast behind the
						// chooser's IntentSender.
						intent = new Intent(ZizeraApplication.getActivity(),ShareBroadcastReceiver.class);
							Intent intent1 = new Intent();
							String packageName = info.activityInfo.packageName;
							String className = info.activityInfo.name;

							// Branches match a lowercase substring of the package name, so any
							// package that contains the fragment takes that branch.
							if (packageName.toLowerCase().contains("com.vkontakte.android")) {
								intent1.setComponent(new ComponentName(packageName, className));
								intent1.setAction(Intent.ACTION_SEND);
								intent1.setType("text/plain");
								intent1.putExtra(
										android.content.Intent.EXTRA_TEXT,
										shareUrlLink);
								intent1.putExtra(android.content.Intent.EXTRA_SUBJECT,title);
								intentList.add(new LabeledIntent(intent1, packageName, info.loadLabel(pManager), info.icon));
							} else if (packageName.toLowerCase().contains("com.pinte")) {
								intent1.setComponent(new ComponentName(packageName, className));
								intent1.putExtra("com.pinterest.EXTRA_DESCRIPTION", title);
								intent1.setAction(Intent.ACTION_SEND);
								intent1.setType("text/plain");
								intent1.putExtra(android.content.Intent.EXTRA_TEXT, shareUrlLink);
								intentList.add(new LabeledIntent(intent1, packageName, info.loadLabel(pManager), info.icon));
							} else {
								intent1.setComponent(new ComponentName(packageName, className));
								intent1.setAction(Intent.ACTION_SEND);
								// A package containing "com.sina.weibo" gets an image stream and
								// image type. One containing "com.google.android.gm" gets the
								// stream with no type set. Every other package gets text/plain,
								// and all three carry the subject and the link.
								if (packageName.toLowerCase().contains("com.sina.weibo")) {
									intent1.setType("image/*");
									intent1.putExtra(android.content.Intent.EXTRA_STREAM, uriPath);
								}else if (packageName.toLowerCase().contains("com.google.android.gm")) {
									intent1.putExtra(android.content.Intent.EXTRA_STREAM, uriPath);
								}
								
								else {
									intent1.setType("text/plain");
								}
								intent1.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
								intent1.putExtra(android.content.Intent.EXTRA_TEXT, shareUrlLink);
								intentList.add(new LabeledIntent(intent1, packageName,info.loadLabel(pManager), info.icon));
							}
						
					}
					final LabeledIntent[] extraIntents = intentList
							.toArray(new LabeledIntent[intentList.size()]);

					// The main intent is an image share limited to one package; the plain-text
					// targets reach the chooser only through INITIAL_INTENTS.
					Intent instagramIntenet = new Intent();
					instagramIntenet.setAction(Intent.ACTION_SEND);
					instagramIntenet.setType("image/*");
					instagramIntenet.setPackage("com.instagram.android");
					if (uriPath != null) {
						instagramIntenet.putExtra(Intent.EXTRA_STREAM, uriPath);
					} else {
						instagramIntenet.putExtra(Intent.EXTRA_STREAM, "");
					}
					Intent shareIntent;
					if (isSupport22()) {
						shareIntent = chooserIntentAPI22(instagramIntenet,intent);
					} else {
						shareIntent = chooserIntentAPI21(instagramIntenet);
					}
					shareIntent.putExtra("android.intent.extra.INITIAL_INTENTS",extraIntents);
					shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ClientApplication.getActivity().startActivity(shareIntent);
				}
			}
		} catch (Exception e) {
			Logger.error("Error on showing share intent: " + e.toString());
		}
		
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
	private Intent chooserIntentAPI22(Intent instagramIntenet, Intent intent) {
		PendingIntent pendingIntent = null;
			// FLAG_CANCEL_CURRENT cancels an earlier matching pending broadcast, so each chooser
			// gets a fresh sender.
			pendingIntent = PendingIntent.getBroadcast(ZizeraApplication.getActivity(), 0, intent,PendingIntent.FLAG_CANCEL_CURRENT);
		return Intent.createChooser(instagramIntenet,shareHeader, pendingIntent.getIntentSender());
	}

	private Intent chooserIntentAPI21(Intent instagramIntenet) {
		return Intent.createChooser(instagramIntenet, shareHeader);
	}

	/**
	 * Intent.createChooser accepts an IntentSender only from API 22 (LOLLIPOP_MR1), so older
	 * devices get the two-argument form.
	 */
	static boolean isSupport22() {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1);
	}

	/**
	 * Needs shareTo to have run first. from_page must split on '>' into at least five parts, e.g.
	 * "a>b>c>d>e" gives site_level_1 a, publication_name b, publication_chapter c,
	 * publication_page d and publication_page_level e.
	 */
	public void trackTealiumCall() {
		try {
			JSONObject params = new JSONObject();
			String from_page = jsShareObject.getString("from_page");
			String[] from_page_column = from_page.split(">");
			params.put("navigation_event", "tap");
			params.put("site_level_1", from_page_column[0]);
			params.put("publication_page", from_page_column[3]);
			params.put("publication_name", from_page_column[1]);
			params.put("publication_chapter", from_page_column[2]);
			params.put("publication_page_level", from_page_column[4]);
			params.put("page_name", from_page);
			params.put("previous_page_name", from_page);
			params.put("popup_name", "share_dialog_share_to");
			params.put("pagination_type", jsShareObject.getString("pagination_type"));
			ZizeraServices.getAnalyticsService().trackEvent("link", from_page,"", params);
		}
		catch (JSONException ex) {
			Logger.log("Error while tracking launch share " + ex.getMessage());
		}
	}

}
