/*
 * Builds the data behind an HTML asset-sharing widget and turns the widget's share requests into
 * Android intents for social apps, email or Pinterest. A host screen first calls getBundleData,
 * which records the screen in the static prevContext; getQueryParams, getIndexForGallery,
 * getImageURLForGallery and triggerShareAction all read that screen later, so the call must come
 * first. The widget URL comes from getImageAssetsURL, and the widget reads its settings back
 * through getSharableAssets, getSharingInformation and getTranslationForKeys. When the widget asks
 * to share, parseShareJSON stores the type and product id, and triggerShareAction picks a shareTo
 * method by name through reflection and then reports the share to the stats handler. Static
 * helpers download and unzip the widget's HTML bundles when the files are not already on disk.
 */
package com.ec.rpc.controller.addons;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Html;
import android.widget.Toast;

import com.ec.rpc.common.BaseApp;
import com.ec.rpc.common.BaseFragmentActivity;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.components.FeedBack;
import com.ec.rpc.components.RPCActionSettings;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.controller.CatalogueController;
import com.ec.rpc.controller.Dictionary;
import com.ec.rpc.controller.extend.GalleryHotspots;
import com.ec.rpc.controller.statistics.StatsTrackType;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.configuration.PackageNames;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.data.BaseService;
import com.ec.rpc.core.data.DbUtil;
import com.ec.rpc.core.data.JsonUtil;
import com.ec.rpc.core.data.service.CallbackProxy;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.view.SetterGetter;
import com.ec.rpc.core.view.ViewManager;
import com.selravik.catalogue.android.FreeScrollView;
import com.selravik.catalogue.android.RPCAdapter.DGalleryAdapter;
import com.selravik.catalogue.android.extend.GalleryNormalActivity;
import com.selravik.catalogue.android.extend.GalleryNormalShaker;
import com.selravik.catalogue.android.extend.SeamlessActivity;
import com.selravik.catalogue.android.extend.SeamlessCollection;
import com.selravik.catalogue.android.extend.SeamlessExtendActivity;
import com.selravik.catalogue.android.extend.SplitGalleryActivity;
import com.pinterest.pinit.PinIt;
import com.pinterest.pinit.PinItListener;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state of one share: the screen context, the channel that opened the widget, and the
 * link, image and title of the current share, which the shareTo methods read after
 * triggerShareAction sets them.
 */
public class AssetsSharing {
	/**
	 * The share's ids and click data, which getQueryParams fills in and getContextImage reads.
	 */
	JSONObject assetsJSON = null;
	String shareContext = null;
	String clickedChannel = null;
	String spreadId = null;
	String productId = null;
	/**
	 * Set by parseShareJSON before triggerShareAction runs, because triggerShareAction reads type
	 * and productid when it reports the share to the stats handler; both start as empty strings so
	 * those reads do not fail when nothing has set them.
	 */
	String type = "";
	String productid = "";
	private String shareTitle;
	private String shareImageLink = null;
	private String shareLink = null;
	/**
	 * Filled by getSharingInformation from the catalogue's share add-on settings; it stays null
	 * when the catalogue has none.
	 */
	JSONObject sharingJSON = null;
	private CallbackProxy callback = null;
    Context mContext;
	/**
	 * Static, so every instance sees the screen that last called getBundleData; the class-name
	 * checks in the gallery and survey logic go through it.
	 */
	static Context prevContext;

	/**
	 * Passed to PinIt.setPartnerId before every Pinterest share.
	 */
	String PINTEREST_CLIENT_ID  = "YOUR_PINTEREST_PARTNER_ID";
	public AssetsSharing(){
		
	}
	/**
	 * clickContext becomes shareContext, which is one of "page", "product" or "extended_content"
	 * when it comes from getBundleData, and is sent both in the widget URL and in the stats call.
	 */
	public AssetsSharing(Context cntx,String clickContext,String clickedChannel ){
		mContext=cntx;
		this.clickedChannel = clickedChannel;
		shareContext = clickContext;		
	}

	/**
	 * Builds the widget's query string from the current pager state, for example
	 * "?catId=12&cId=5&pId=77&hId=301&sId=0&gIndex=&mId=..." when a product is set. It also saves
	 * productId and spreadId in fields, which getContextImage reads later, so the image chosen
	 * there always matches the last URL that was built.
	 */
	public StringBuilder getQueryParams(String productId, String spreadId)
	{
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("?catId="+FreeScrollView.getPager().catalougeId);
		strBuilder.append("&cId="+FreeScrollView.getPager().currentCell.id);
		// A null product id or "0" means no product, so pId and hId are left out and the URL
		// carries only the page and spread.
		if(productId != null && !productId.equalsIgnoreCase("0"))
		{
			strBuilder.append("&pId="+productId);
			try {
				// The hotspot id is taken from the first large hotspot of the product held by
				// SetterGetter; if the JSON lookup throws, the hId parameter is simply left off.
				strBuilder.append("&hId="+FreeScrollView.hotspots.getProductHotspotObject(SetterGetter.getProductId(), "large").optJSONObject(0).getInt("id"));
			} catch (JSONException e) {}
		}
		strBuilder.append("&sId="+spreadId);
		// getIndexForGallery reads prevContext, so getBundleData must already have been called or
		// this line cannot run.
		strBuilder.append("&gIndex="+getIndexForGallery());
		this.productId = productId;
		this.spreadId = spreadId;
		
		strBuilder.append("&mId="+JsonUtil.getCurrentCatalogueMarket(FreeScrollView.pager.catalougeId));
		strBuilder.append("&lId="+JsonUtil.getLanguageIdForCatalogue(FreeScrollView.pager.catalougeId));
		
		strBuilder.append("&cntxt="+shareContext);
		strBuilder.append("&channel="+clickedChannel);
		strBuilder.append("&page_num="+FreeScrollView.getPager().currentCell.pageNo);
		strBuilder.append("&interface=assetsharing");
		// The orientation, RTL flag, device class and catalogue version let the widget choose its
		// layout without asking the app again.
		strBuilder.append("&orientation="+(BaseApp.getOrientation()==Configuration.ORIENTATION_PORTRAIT?"portrait":"landscape"));
		strBuilder.append("&rtl="+FreeScrollView.getPager().isRtl);
		strBuilder.append("&viewer=ndroid");
		strBuilder.append("&device="+(SystemUtils.isTablet()?"tablet":"mobile"));
		strBuilder.append("&dv="+Settings.catalogueVersion);
		
		return strBuilder;
	}

	/**
	 * Local path of the widget's index page under the HTML root; the folder name is fixed and has
	 * to match the folder the asset zip unpacks into.
	 */
	public String getAssetsHTMLFile()
	{
		String assetPath = FileManager.getHTMLLocalUrlPath()+"AssetSharing.HTMLWidget"+"/index.html";
		Logger.log("Asset view path:"+assetPath);
		return assetPath;
	}

	/**
	 * Full widget URL: the local index page followed by the query string, which also updates
	 * productId and spreadId as a side effect.
	 */
	public String getImageAssetsURL(String productId, String spreadId)
	{
		return getAssetsHTMLFile()+getQueryParams(productId, spreadId);
	}

	public String getProductId(){
		return productId;
	}
	
	public String getSpreaId(){
		return spreadId;
	}

	/**
	 * Runs the share the widget asked for: it stores the link, image and title in fields, calls
	 * the method named "shareTo" plus the channel, and then logs the share. Method names are
	 * case-sensitive, so a channel such as "facebook" must match shareTofacebook exactly; any
	 * other text throws NoSuchMethodException, which is only logged.
	 */
	public void triggerShareAction(String selectedShare, String shareLink, String imageURL, String title) // Here shareLink is URL
	{
		// Starts a feedback survey only when the share began on a screen whose class name contains
		// "Free", the pager shows the main catalogue, and the catalogue season equals one fixed
		// value.
		if(prevContext.getClass().getName().contains("Free") && FreeScrollView.pager.isMainCatalog && FreeScrollView.pager.catalogSeason.equalsIgnoreCase("2014"))
			FeedBack.initiateSurvey(mContext);
		try {
			Class[] args = new Class[0];
			this.shareLink = shareLink;
			shareTitle = title;
			shareImageLink = imageURL;
			// Email may go ahead offline, because the mail app can queue the message; every other
			// channel needs a network connection, or the user sees the no-network alert.
			if(SystemUtils.isNetworkConected() || selectedShare.equalsIgnoreCase("email")){
				// getDeclaredMethod finds the protected shareTo methods of this class with no
				// arguments; the stats below are recorded only when the call returns normally.
				getClass().getDeclaredMethod("shareTo" + selectedShare, args).invoke(this);
				StatsTrackType.setTrackType(StatsTrackType.sType.ACTION);
				if(type.equalsIgnoreCase("extendedcontent")|| type.equalsIgnoreCase("embeddedcontent")){
					// Turns the compound type names into their stats form, for example
					// "extendedcontent" becomes "extended_content" and "embeddedcontent" becomes
					// "embedded_content".
					type = type.replace("dedcon","ded_con");
				}
				// The product id is sent with a leading ";" only when one was given; an empty
				// productid sends "".
				ClientSettings.getStatsHandler().trackShare("share", FreeScrollView.getPager().currentCell.pageNo, 
						type, selectedShare, shareLink, shareImageLink, shareContext, productid.length() == 0 ? "" : ";"+productid);
			}else{
				((BaseFragmentActivity)mContext).alertNoNetwork();
			}

		} catch (IllegalArgumentException e) {
			Logger.error("Error in triggerShareAction", e);
		} catch (IllegalAccessException e) {
			Logger.error("Error in triggerShareAction", e);
		} catch (InvocationTargetException e) {
			// The cause is unwrapped so the log shows the exception thrown inside the shareTo
			// method rather than the reflection wrapper.
			Logger.error("Error in triggerShareAction", e.getCause() != null ? e.getCause() : e);
		} catch (NoSuchMethodException e) {
			Logger.error("Error in triggerShareAction", e);
		}
	}
	
	/**
	 * Each shareTo method follows one pattern: if the app is installed, send through shareToMedia
	 * or a custom path; if not, ViewManager.SocialAppCheck tells the user, using the channel's
	 * localized label.
	 */
	protected void shareTofacebook()
	{
	    // The "&" key is passed as it stands to SystemUtils and PackageNames, which resolve it to
	    // the target app and its activity.
	    if ( SystemUtils.isAppInstalled("com.facebook.katana&com.facebook.composer") ) {
			shareToMedia("com.facebook.katana", PackageNames.getPackageName("com.facebook.katana&com.facebook.composer") , "facebook", shareLink);
        } else {        	
           ViewManager.SocialAppCheck(Dictionary.getWord("LABEL_CATALOGUE_FACEBOOK"), mContext);
        }
	}

	protected void shareTotwitter()
	{
		if ( SystemUtils.isAppInstalled("com.twitter") ) {
			// Puts the localized hashtag in front of the stored link; shareToMedia reads the
			// field, so the tweet text includes the tag.
			shareLink = Dictionary.getWord("TWITTER_HASH_TAG") + " " + shareLink;
			Logger.log("Tiny Url :" + shareLink);
			shareToMedia("com.twitter.android",  PackageNames.getPackageName("com.twitter"), "twitter", shareLink);
        } else {
          ViewManager.SocialAppCheck(Dictionary.getWord("LABEL_CATALOGUE_TWITTER"), mContext);
        }
	}

	protected void shareTokaixinrepaste()
	{
		if ( SystemUtils.isAppInstalled("com.kaixin001.activity") ) {
			shareToMedia("com.kaixin001.activity", PackageNames.getPackageName("com.kaixin001.activity") , "kaixintre", shareLink);
        } else {
          ViewManager.SocialAppCheck(Dictionary.getWord("LABEL_CATALOGUE_KAIXINREPASTE"), mContext);
        }
	}

	protected void shareTosinaweibo()
	{
		if ( SystemUtils.isAppInstalled("com.sina.weibo") ) {
			shareToMedia("com.sina.weibo", PackageNames.getPackageName("com.sina.weibo") , "sinaweibo", shareLink);
        } else {
          ViewManager.SocialAppCheck(Dictionary.getWord("LABEL_CATALOGUE_SINAWEIBO"), mContext);
        }
	}

	protected void shareTovkontakte()
	{
		if ( SystemUtils.isAppInstalled("com.vkontakte.android") ) {
			shareToMedia("com.vkontakte.android", PackageNames.getPackageName("com.vkontakte.android") , "vkontakte", shareLink);
        } else {
          ViewManager.SocialAppCheck(Dictionary.getWord("LABEL_CATALOGUE_VKONTAKTE"), mContext);
        }
	}

	protected void shareToodnoklassniki()
	{
		if ( SystemUtils.isAppInstalled("ru.ok.android") ) {
			shareToMedia("ru.ok.android", PackageNames.getPackageName("ru.ok.android") , "odnoklassniki", shareLink);
        } else {
          ViewManager.SocialAppCheck(Dictionary.getWord("LABEL_CATALOGUE_ODNOKLASSNIKI"), mContext);
        }
	}

	protected void shareToemail()
	{
	    // With the "gmail&.gm" key installed, the mail goes straight to that component; otherwise
	    // a chooser limited to mail apps is built.
	    if ( SystemUtils.isAppInstalled("gmail&.gm") ) {
			sendMail();
        } else {
		  sendMail_chooser();
        }
	}
	
	/**
	 * Lists the packages that can handle a mailto SENDTO intent; generateCustomChooserIntent uses
	 * this list to keep only real mail apps out of everything that accepts a message/rfc822 SEND.
	 */
	private ArrayList<String> getListOfPackages(){
        ArrayList<String> packagesList = new ArrayList<String>();
        Intent prototype = new Intent(Intent.ACTION_SENDTO);
        prototype.setData(Uri.parse("mailto:"));
        prototype.putExtra(Intent.EXTRA_EMAIL, new String[] {});
        prototype.putExtra(Intent.EXTRA_SUBJECT, "");
        prototype.putExtra(Intent.EXTRA_TEXT, "");
        List<ResolveInfo> resInfo = mContext.getPackageManager().queryIntentActivities(prototype, 0);
        if (!resInfo.isEmpty()){
            for (ResolveInfo resolveInfo : resInfo) {
                // Entries without activityInfo have no package name to add, so they are skipped.
                if (resolveInfo.activityInfo == null)
                    continue;
                packagesList.add(resolveInfo.activityInfo.packageName);
            }
        }

        return packagesList;
    }
	
 /**
  * Sends the share by mail through a chooser: it downloads the share image as an attachment,
  * builds an HTML body around the link and limits the chooser to the apps getListOfPackages finds.
  */
 public void sendMail_chooser()
  {
    String base=FilenameUtils.getBaseName(shareImageLink);
    HashMap<String, String> param = new HashMap<String,String>();
    // The attachment goes in the external download folder, named after the base name of the image
    // URL with ".jpg" added, for example "…/shoe_01.png" gives "download/shoe_01.jpg".
    String localPath=Environment.getExternalStorageDirectory()+"/download/"+base+".jpg";//Downloading picture for mail
    try{
    	// The old file is deleted first so a stale image of the same name is not attached; if the
    	// download throws, the error is logged and the intent is still sent with the file path.
    	FileManager.deleteFile(localPath);
    	FileManager.checkAndDownloadImage(shareImageLink,localPath);
    } catch(Exception e) {
    	Logger.error("Error in Share");
    }
    // Both template parameters get the share link, so the localized LABEL_EMAIL_INFO text shows
    // the link as its own label.
    param.put("url", shareLink);
	param.put("urlname", shareLink);
    String mailText = "<span>" + Dictionary.getWord("LABEL_EMAIL_INFO", param) + "</span>";
    Intent emailIntent = new Intent(Intent.ACTION_SEND);
    emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///"+localPath));
    emailIntent.setType("message/rfc822");
    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {" "});
    // When the title is empty, a default localized subject is used; parseShareJSON passes ""
    // rather than null when the widget sends no title.
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle.equals("") ? Dictionary.getWord("LABEL_EMAIL_HEADER_C15") : shareTitle);
    emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(mailText));
    
    Intent chooser = generateCustomChooserIntent(emailIntent, getListOfPackages());
    
    // A null chooser means no mail app matched, so the user is told that the email app is missing.
    if(chooser != null){
    	((BaseFragmentActivity)mContext).startActivity(chooser);
    }else{
    	ViewManager.SocialAppCheck(Dictionary.getWord("LABEL_CATALOGUE_EMAIL"), mContext);
    }
  }
 
 /**
  * Builds a chooser limited to the given packages, or returns null if none of them can handle the intent.
  *
  * @param givenChoices  package names to offer
  */
private Intent generateCustomChooserIntent(Intent prototype, ArrayList<String> givenChoices){
        // Only the prototype's action and type are used to query handlers, so every app that
        // accepts the type is found and then filtered by package name.
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        List<HashMap<String, String>> intentMetaInfo = new ArrayList<HashMap<String, String>>();
        Intent dummy = new Intent(prototype.getAction());
        dummy.setType(prototype.getType());
        List<ResolveInfo> resInfo = mContext.getPackageManager().queryIntentActivities(dummy, 0);
        Logger.log("SHARE resInfo :"+resInfo);
        if (!resInfo.isEmpty()){
            for (ResolveInfo resolveInfo : resInfo) {
                // Drops any handler whose package is not in givenChoices.
                if (resolveInfo.activityInfo == null || !givenChoices.contains(resolveInfo.activityInfo.packageName))
                    continue;

                HashMap<String, String> info = new HashMap<String, String>();
                info.put("packageName", resolveInfo.activityInfo.packageName);
                info.put("className", resolveInfo.activityInfo.name);
                info.put("simpleName", String.valueOf(resolveInfo.activityInfo.loadLabel(mContext.getPackageManager())));
                intentMetaInfo.add(info);
            }
            Logger.log("SHARE intentMetaInfo :"+intentMetaInfo);
            
            if (!intentMetaInfo.isEmpty()) {
                // sorting for nice readability
                Collections.sort(intentMetaInfo, new Comparator<HashMap<String, String>>() {
                    @Override
                    public int compare(HashMap<String, String> map, HashMap<String, String> map2) {
                        // Sorts the apps by their visible label, so the chooser order does not
                        // depend on the order the package manager returned them in.
                        return map.get("simpleName").compareTo(map2.get("simpleName"));
                    }
                });

                
                // create the custom intent list
                for (HashMap<String, String> metaInfo : intentMetaInfo) {
                    // Each clone keeps the prototype's extras and gets pointed at one specific
                    // activity, so the chooser shows that activity and not the whole app's
                    // handlers.
                    Intent targetedShareIntent = (Intent) prototype.clone();
                    targetedShareIntent.setPackage(metaInfo.get("packageName"));
                    targetedShareIntent.setClassName(metaInfo.get("packageName"), metaInfo.get("className"));
                    targetedShareIntents.add(targetedShareIntent);
                }

                // The last intent in sorted order becomes the chooser's main target and the rest
                // go in as initial intents; with apps A, B and C, C is the target and A and B are
                // added, so all three appear.
                Intent intent1=Intent.createChooser(targetedShareIntents.remove(targetedShareIntents.size() - 1 ), Dictionary.getWord("IPAD_LABEL_SHARE_CATALOGUE"));
                intent1.putExtra(Intent.EXTRA_INITIAL_INTENTS,  targetedShareIntents.toArray(new Parcelable[] {}));
                return intent1;
            }
        }else{
            // The toast shows only when no app at all handles the type; when apps exist but none
            // passes the filter, the method returns null without one.
            Toast.makeText(mContext, "No Mail Apps!!", Toast.LENGTH_SHORT).show();
        }

        return null;
    }

	/**
	 * Pinterest goes through the PinIt SDK rather than a plain SEND intent, because the pin needs
	 * both the image URL and the page link.
	 */
	protected void shareTopinterest()
	{
		if ( SystemUtils.isAppInstalled("com.pinterest") ) {
			pinterestShare(mContext, shareLink, shareImageLink);
        } else {
          ViewManager.SocialAppCheck(Dictionary.getWord("LABEL_CATALOGUE_PINTEREST"), mContext);
        }
	}

	protected void shareTogoogleplus()
	{
		Logger.log("googleplus :"+shareLink);
		if ( SystemUtils.isAppInstalled("com.google.android.apps.plus") ) {
			shareToMedia("com.google.android.apps.plus",  PackageNames.getPackageName("com.google.android.apps.plus"), "googleplus" , shareLink);
        } else {
          ViewManager.SocialAppCheck(Dictionary.getWord("LABEL_CATALOGUE_GOOGLEPLUS"), mContext);
        }
	}

	protected void shareToinstagram()
	{
		if ( SystemUtils.isAppInstalled("com.instagram.android") ) {
			shareToInstagram();
        } else {
          ViewManager.SocialAppCheck(Dictionary.getWord("LABEL_CATALOGUE_INSTAGRAM"), mContext);
        }
	}

	/**
	 * Opens the named activity of the given package with a text/plain SEND intent. The body text
	 * is read from the shareLink field rather than the parameter, and the subject falls back to
	 * the default localized header when the title is empty.
	 */
	public void shareToMedia(String packName, String activityName, String shareName, String shareLink) {
		Logger.log(String.format(
				"activity name - %s, shareTitle - %s, shareLink - %s  ", activityName, shareTitle, shareLink));

		ComponentName compName;
		compName = new ComponentName(packName, activityName);
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		// CATEGORY_LAUNCHER is added and the explicit component is set, so the intent goes to that
		// one activity and no chooser opens.
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(compName);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] {" "});
		Logger.log("Share Title : " + shareTitle);
		intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle.equals("") ? Dictionary.getWord("LABEL_EMAIL_HEADER_C15") : shareTitle);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, this.shareLink);
		mContext.startActivity(intent);
	}

	/**
	 * Builds a pin from the image URL, the page link and the title (or the default header), then
	 * starts it with doPinIt. On completion the listener hides the host activity's processing
	 * indicator after a one-second delay.
	 */
	public void pinterestShare(final Context mContext, String shareLink, String shareImageLink){
		final PinIt pinIt = new PinIt();
		PinIt.setPartnerId(PINTEREST_CLIENT_ID);
		PinIt.setDebugMode(false);           // enables debug output - set to false for production
		pinIt.setImageUrl(shareImageLink);
		pinIt.setDescription(shareTitle.equals("") ? Dictionary.getWord("LABEL_EMAIL_HEADER_C15") : shareTitle); // For description or message on the pin

		pinIt.setUrl(shareLink);
		pinIt.setListener(new PinItListener() {
			@Override
			public void onComplete(boolean completed) {
				super.onComplete(completed);
				// The Handler is bound to the looper of the thread that calls onComplete, and the
				// delayed hide runs on that thread.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						((BaseFragmentActivity) mContext).hideProcessing();
					}
				}, 1000);
				Logger.log("Pinterest onComplete");
			}

			@Override
			public void onException(Exception e) {
				super.onException(e);
				Logger.log("Pinterest onException");
			}

			@Override
			public void onStart() {
				super.onStart();
				Logger.log("Pinterest onStart");
			}
		});

		// The listener must be set before doPinIt so that its start, complete and exception
		// callbacks are received.
		pinIt.doPinIt(mContext);
	}

    public void shareToInstagram(){
        try{
            String base=FilenameUtils.getBaseName(shareImageLink);
            ComponentName instagramName = new ComponentName("com.instagram.android", PackageNames.getPackageName("com.instagram.android"));
            String localPath=Environment.getExternalStorageDirectory()+"/download/"+base+".jpg";
            try{
                FileManager.deleteFile(localPath);
                FileManager.checkAndDownloadImage(shareImageLink,localPath);
            } catch(Exception e) {
                Logger.error("Error in Share");
            }
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setComponent(instagramName);
            emailIntent.setType("image/*");
            emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///"+localPath));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle.equals("") ? Dictionary.getWord("LABEL_EMAIL_HEADER_C15") : shareTitle);
            ((BaseFragmentActivity) mContext).startActivity(emailIntent);
        } catch (Exception e) {
            Logger.error("Error on sendMail : ", e);
        }
    }
	
	/**
	 * Sends the share straight to the Gmail component, with the downloaded image attached and the
	 * same HTML body and subject rules as sendMail_chooser; any exception is logged and no intent
	 * is sent.
	 */
	public void sendMail() {
		try {
			String base=FilenameUtils.getBaseName(shareImageLink);
			ComponentName gmailName = new ComponentName("com.google.android.gm", PackageNames.getPackageName("gmail&.gm"));
			HashMap<String, String> param = new HashMap<String,String>();
			// No branch of this shareContext check changes the mail, so every context gets the
			// same body.
			if(shareContext.equalsIgnoreCase("page") || shareContext.equalsIgnoreCase("product")){
			}else if(shareContext.equalsIgnoreCase("extendedcontent")){
			}

			String localPath=Environment.getExternalStorageDirectory()+"/download/"+base+".jpg";//Downloading picture for mail
			try{
				FileManager.deleteFile(localPath);
				FileManager.checkAndDownloadImage(shareImageLink,localPath);
			} catch(Exception e) {
				Logger.error("Error in Share");
			}
			param.put("url", shareLink);
			param.put("urlname", shareLink);
			String mailText = "<span>" + Dictionary.getWord("LABEL_EMAIL_INFO", param) + "</span>";

			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setComponent(gmailName);

			emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///"+localPath));
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {" "});
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle.equals("") ? Dictionary.getWord("LABEL_EMAIL_HEADER_C15") : shareTitle);
			emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(mailText));
			((BaseFragmentActivity) mContext).startActivity(emailIntent);
		} catch (Exception e) {
			Logger.error("Error on sendMail : ", e);
		}
	}

	/**
	 * Turns a localized channel label back into its stats key. The four localized channels are
	 * matched against their dictionary words, and any other label is just lower-cased, for example
	 * "Facebook" gives "facebook".
	 */
	public String getStatsName(String share){
		String name;

		if( share.equals(Dictionary.getWord("LABEL_CATALOGUE_SINAWEIBO"))){
			name = "sinaweibo";
		}else if(share.equals(Dictionary.getWord("LABEL_CATALOGUE_KAIXINREPASTE"))){
			name = "kaixinrepaste";
		}else if(share.equals(Dictionary.getWord("LABEL_CATALOGUE_ODNOKLASSNIKI"))){
			name = "odnoklassniki";
		}else if(share.equals(Dictionary.getWord("LABEL_CATALOGUE_VKONTAKTE"))){
			name = "vkontakte";
		}else{
			name = share.toLowerCase();
		}

		return name;
	}

	/**
	 * Builds the comma-separated list of channels the widget may offer, in a fixed order. Each
	 * social channel needs the market check to pass and must be enabled for the catalogue, and
	 * email is always added last; for example, outside the Chinese and Russian markets with only
	 * Facebook and Pinterest enabled, the result is "facebook,pinterest,email".
	 */
	public String getSharableAssets(){
		ArrayList<String>sharableList = new ArrayList<String>();

		// Facebook, Twitter, Pinterest, Google+ and Instagram are left out in the Chinese market,
		// where Weibo and Kaixin are offered; VKontakte and Odnoklassniki are offered only in the
		// Russian market.
		if(!RPCActionSettings.isChineseMarket() && 
				FreeScrollView.getPager().isSocialMediaEnabled("com.facebook.katana&com.facebook.composer"))
			sharableList.add("facebook");

		if(!RPCActionSettings.isChineseMarket() && FreeScrollView.getPager().isSocialMediaEnabled("com.twitter"))
			sharableList.add("twitter");

		if(RPCActionSettings.isChineseMarket() && FreeScrollView.getPager().isSocialMediaEnabled("com.sina.weibo"))
			sharableList.add("sinaweibo");

		if(RPCActionSettings.isChineseMarket() && FreeScrollView.getPager().isSocialMediaEnabled("com.kaixin001.activity"))
			sharableList.add("kaixinrepaste");

		if(RPCActionSettings.isRussianMarket() && FreeScrollView.getPager().isSocialMediaEnabled("com.vkontakte.android"))
			sharableList.add("vkontakte");

		if(RPCActionSettings.isRussianMarket() && FreeScrollView.getPager().isSocialMediaEnabled("ru.ok.android"))
			sharableList.add("odnoklassniki");

		if(!RPCActionSettings.isChineseMarket() && FreeScrollView.getPager().isSocialMediaEnabled("com.pinterest"))
			sharableList.add("pinterest");

		if(!RPCActionSettings.isChineseMarket() && FreeScrollView.getPager().isSocialMediaEnabled("com.google.android.apps.plus"))
			sharableList.add("googleplus");

		if(!RPCActionSettings.isChineseMarket() && FreeScrollView.getPager().isSocialMediaEnabled("com.instagram.android"))
			sharableList.add("instagram");

		sharableList.add("email");

		String [] shareArray = new String[sharableList.size()];
		// The strings are joined into a plain string because the widget reads it as one list.
		String shareAssets = StringUtils.join(sharableList.toArray(shareArray), ",");

		Logger.log("shareAssets "+shareAssets);
		return shareAssets;
	}

	/**
	 * Fills the bundle with the share context, ids and channel based on the calling screen's class
	 * name, and records the screen in prevContext for later calls. The "Free" check comes before
	 * the "Produc" check, so a class name that contains both is treated as a page.
	 */
	public static Bundle getBundleData(Context mContext,Bundle bundle, String channel){
		prevContext = mContext;

		if(mContext.getClass().getName().contains("Free")){
			bundle.putString("context", "page");
			bundle.putString("productId", "0");
			bundle.putString("spreadId", "0");
		}else if(mContext.getClass().getName().contains("Produc")){
			bundle.putString("context", "product");
			bundle.putString("productId", SetterGetter.getProductId());
			bundle.putString("spreadId", "0");
		}else{
			bundle.putString("context", "extended_content");
			bundle.putString("productId", "0");
			// Extended content gives the current gallery spread as its spread id, and productId
			// "0" marks that no product is set.
			bundle.putString("spreadId", GalleryHotspots.getSpreadID());
		}

		bundle.putString("channel", channel);

		return bundle;
	}
	/**
	 * Picks the image to share. A product id other than "0" uses the product's large detail image,
	 * a spread id other than "0" uses the current gallery image, and otherwise the page's
	 * high-resolution image is used; both ids come from the last getQueryParams call.
	 */
	public String getContextImage(){

		String imageURL = "";

		if(getProductId()!=null && !getProductId().equalsIgnoreCase("0")){
			try {
				// Only the first large hotspot entry is read; if the JSON lookup throws, an empty
				// string is returned.
				imageURL = FreeScrollView.hotspots.getProductHotspotObject(getProductId(), "large").
						optJSONObject(0).getString("detailimage");
			} catch (JSONException e) {
				Logger.error("Error in JSOnException", e);
			}	
		}else if(getSpreaId()!=null && !getSpreaId().equalsIgnoreCase("0")){
			imageURL = getImageURLForGallery();
		}else{
			imageURL = FileManager.getImageStoragePath(FreeScrollView.pager.catalougeId,
					FileManager.getImageReletivePath(FreeScrollView.pager.catalougeId, FreeScrollView.pager.currentCell.id, ""), Settings.sImageHigh);
		}

		Logger.log("Context :"+imageURL);

		return imageURL;
	}

	/**
	 * Returns the local path of the image shown on the gallery screen in prevContext. A
	 * SeamlessActivity gives index 1 of the first image-array entry, and any screen the checks do
	 * not match gives "".
	 */
	private String getImageURLForGallery(){
		return prevContext.getClass().getName().contains("GalleryNormalActivity") ?  
				((DGalleryAdapter)((GalleryNormalActivity) prevContext).getWidgetPager().
				getAdapter()).getCurrentImgInfo().localPath :

		prevContext.getClass().getName().contains("GalleryNormalShaker") ?  
				((DGalleryAdapter)((GalleryNormalShaker) prevContext).getWidgetPager().
				getAdapter()).getCurrentImgInfo().localPath : 

		prevContext.getClass().getName().contains("SeamlessActivity") ?
				((SeamlessActivity) prevContext).getImageArray().get(0)[1] :

		"";
	}

	/**
	 * Returns the gallery position for the widget, made 1-based by adding one to the adapter's
	 * virtual position. SeamlessCollection gives "page,seekedItem", for example "3,2", and
	 * SplitGalleryActivity gives "front,back" from its two pagers; a screen the checks do not
	 * match gives "", which is sent as an empty gIndex.
	 */
	private String getIndexForGallery(){
		return prevContext.getClass().getName().contains("GalleryNormalActivity") ?
				String.valueOf(((DGalleryAdapter) ((GalleryNormalActivity) prevContext).getWidgetPager().
						getAdapter()).getVirtualPosition(((DGalleryAdapter) (((GalleryNormalActivity) prevContext)).getWidgetPager().
								getAdapter()).getCurrentImgInfo().position) +1)  
								:

									prevContext.getClass().getName().contains("GalleryNormalShaker") ?  
											String.valueOf(((DGalleryAdapter)((GalleryNormalShaker) prevContext).getWidgetPager().
													getAdapter()).getVirtualPosition(((DGalleryAdapter) (((GalleryNormalShaker) prevContext)).getWidgetPager().
															getAdapter()).getCurrentImgInfo().position) +1)
															: 
				prevContext.getClass().getName().contains("SeamlessActivity") ?
						String.valueOf(((SeamlessActivity) prevContext).getIndexForShare())

						: prevContext.getClass().getName().contains("SeamlessCollection") ?
								(((SeamlessCollection) prevContext).getWidgetPager().getCurrentItem() + 1 )+ ","+ ((SeamlessCollection) prevContext).getCurrentSeekedItem()
								: prevContext.getClass().getName().contains("SplitGalleryActivity") ?
										String.valueOf(((DGalleryAdapter)((SplitGalleryActivity) prevContext).getFrontWidgetPager().
												getAdapter()).getVirtualPosition(((DGalleryAdapter) (((SplitGalleryActivity) prevContext)).getFrontWidgetPager().
														getAdapter()).getCurrentImgInfo().position) +1) + "," + String.valueOf(((DGalleryAdapter)((SplitGalleryActivity) prevContext).getBackWidgetPager().
																getAdapter()).getVirtualPosition(((DGalleryAdapter) (((SplitGalleryActivity) prevContext)).getBackWidgetPager().
																		getAdapter()).getCurrentImgInfo().position) +1) 
										: 
											prevContext.getClass().getName().contains("SeamlessExtendActivity") ? 
													String.valueOf(((SeamlessExtendActivity)prevContext).getActiveCuePosition())

													:
														"";
	}

	/**
	 * Returns a JSON object that maps each key to its dictionary word, for example
	 * {"LABEL_X":"…"}; a repeated key keeps the last value, and a key that fails to go in is
	 * logged and skipped.
	 */
	public String getTranslationForKeys(String translationKeys[]){
		JSONObject shareTranlation = new JSONObject();
		for(int i = 0;i <translationKeys.length;i++){
			try {
				shareTranlation.put(translationKeys[i].toString(),
						Dictionary.getWord(translationKeys[i].toString()));
			} catch (JSONException e) {
				Logger.error("Error in GetTranslation", e);
			}	
		}
		Logger.log("Tranlstion :"+shareTranlation.toString());
		return shareTranlation.toString();
	}

	/**
	 * Collects what the widget needs to build share text: the live email URL, the page's server
	 * path, the sharing title and content, and the base path. A fixed default is used for the
	 * title and content when the catalogue has no share settings.
	 */
	public String getSharingInformation(){
		sharingJSON = DbUtil.getShareAddonSettings(FreeScrollView.getPager().catalougeId);
		JSONObject object = new JSONObject();
		try {
			object.put("liveUrl", ViewManager.getEmailPath(FreeScrollView.getPager().catalougeId));
			object.put("pageAbsolutePath", FileManager.getServerPath(FreeScrollView.getPager().catalougeId, FreeScrollView.getPager().currentCell.id));
			// If the settings exist but lack one of these keys, getString throws, the rest of the
			// puts are skipped, and only the keys set so far are returned.
			object.put("catalogueTitle", sharingJSON != null ? sharingJSON.getString("social_sharing_title") : "Acme Catalogue");
			object.put("catalogueContent", sharingJSON != null ? sharingJSON.getString("social_sharing_content") : "Acme Catalogue");
			object.put("basePath", ClientSettings.base_path);
			Logger.log("gteSHaring information : "+object.toString());
		} catch (JSONException e) {
			Logger.error("Error in getSharingInformation",e);
		}
		return object.toString();
	}

	/**
	 * Entry point for a share request from the widget. "channel", "sharelink", "media" and "type"
	 * must be present, or the JSONException skips the share; "product_id" and "title" are optional
	 * and default to "".
	 */
	public void parseShareJSON(JSONObject shareJSON){
		try {
			Logger.log("parseJSON "+shareJSON.getString("channel")+"  "+shareJSON.getString("sharelink")+"   "+shareJSON.getString("media") 
					);
			// type and productid must be set before triggerShareAction, which reads them when it
			// records the stats.
			type = shareJSON.getString("type");
			productid = shareJSON.has("product_id") ? shareJSON.getString("product_id") : "";
			Logger.log("sharejson"+shareJSON.toString());
			triggerShareAction(shareJSON.getString("channel"),shareJSON.getString("sharelink"),
					shareJSON.getString("media"),shareJSON.has("title") ? 
							(shareJSON.getString("title").equals("") ? "" : shareJSON.getString("title")) : "");

		} catch (JSONException e) {
			Logger.error("parseJSON",e);
		}
	}
	
	/**
	 * A background job that makes sure both HTML bundles are on disk, one after the other; each
	 * call returns at once if the bundle's js folder already exists.
	 */
	public static class HTMLDownloadJobItem implements Runnable{
		@Override
		public void run() {
			Logger.log("HTMLJob running...");
			AssetFileDownload("asset_sharing");
			AssetFileDownload("HTMLSharedAssets");
			Logger.log("CacheJobItem stoped...");
		}
		
	}
	
	/**
	 * Treats the bundle's js folder as the sign that it is installed: if it is missing, the zip is
	 * fetched through BaseService into the dashboard HTML path; if it is present, only the finish
	 * log runs.
	 */
	public static void downloadAssetSharingHTML(String zipName){
		String downloadURL = JsonUtil.getDownloadImageAssetsPath();
		File assetFile = new File(FileManager.getHTMLDirPath()+"/"+zipName+"/js");
		if(!assetFile.exists()){
			final BaseService service = new BaseService(downloadURL,  
					FileManager.getDashboardHTMLBasePath(), zipName + ".zip", false);
			try {
				service.downloadZippedData(null);
			} catch (JSONException e) {
				Logger.error("Error in downloaing dashboard HTML ",e);
			}
		}else{
			loadAssetHTML(null);
		}
	}
	
	/**
	 * Only logs the result; it runs when the bundle is already present.
	 */
	public static void loadAssetHTML(Object result){
		Logger.log("Asset Sharing download FInished "+result);
	}
	
	/**
	 * Downloads zipFileName + ".zip" from the asset server into the HTML root and unzips it there,
	 * unless its js folder already exists. This runs in order on the calling thread, so the unzip
	 * starts only after downloadFromUrl returns.
	 */
	public static void AssetFileDownload(String zipFileName){

		File f = new File(FileManager.getHTMLDirPath());

		// Makes sure the HTML root exists before the download writes into it; mkdirs does nothing
		// when the folder is already there.
		f.mkdirs();
		File myFile = new File(FileManager.getHTMLDirPath());

		if(!myFile.exists()) {
			myFile.mkdirs();
			Logger.log("Creating Directory '../files/web/' to save HTML files");
		}

		
		// An unzipped bundle is expected to contain a js folder, so its presence is treated as a
		// complete install.
		File assetFilePath = new File(myFile.getAbsolutePath()+"/"+zipFileName+"/js");

		if(!assetFilePath.exists()) {
						
			CatalogueController.downloadFromUrl(JsonUtil.getDownloadImageAssetsPath()+ 
					zipFileName+ ".zip", f.getAbsolutePath(), zipFileName+ ".zip");
			
			FileManager.unZipFileFromPath(f.getAbsolutePath()+"/"+zipFileName+".zip", myFile.getAbsolutePath()+"/", false, "");
		}
	}
}
