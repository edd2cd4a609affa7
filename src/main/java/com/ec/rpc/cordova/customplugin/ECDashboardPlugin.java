/*
 * Receives dashboard actions from the Cordova web layer and maps each action name to a trigger
 * method. The triggers update shared settings, record statistics or open a native screen. execute
 * stores the call's arguments and callback in fields before dispatching, so every trigger reads
 * the arguments of the latest call and replies through its callback. Triggers that open a screen
 * first check the dashboard's processing flag and then call showProcessing, so a second request
 * made while processing starts nothing. Most triggers return true; triggerCreateActivity can
 * return false, which Cordova reports as an unhandled action.
 */
package com.ec.rpc.cordova.customplugin;

import android.content.Intent;
import android.os.Build;

import com.ec.rpc.common.BaseApp;
import com.ec.rpc.common.BaseFragmentActivity;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.components.RPCActionSettings;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.controller.Dictionary;
import com.ec.rpc.controller.statistics.StatsTrackType;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.data.DbUtil;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.utils.Utils;
import com.ec.rpc.core.view.SetterGetter;
import com.selravik.catalogue.android.DashboardActivityV2;
import com.selravik.catalogue.android.HelpActivity;
import com.selravik.catalogue.android.StoreList;
import com.selravik.catalogue.android.TermsActivity;
import com.selravik.catalogue.android.ViewAllFavouriteActivity;
import com.selravik.catalogue.android.WelcomeActivity;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ECDashboardPlugin extends CordovaPlugin {
    /**
     * Callback of the most recent execute call. Triggers that reply use it, and replies marked
     * keep-callback leave it open on the web side.
     */
    CallbackContext callBack;
    /**
     * Arguments of the most recent execute call, replaced on each call.
     */
    JSONArray dashboardJSON = null;

    /**
     * Set to 1 when a myPublicationClicked call's first argument is true, and to 0 when it is
     * false or the argument array is null. A missing or non-boolean first argument leaves it as it
     * was.
     */
    public  static int ECDashboardPlugin_cnt = 0;

    /**
     * Action strings are matched to these constants by exact, case-sensitive name, including
     * Store_locator.
     */
    public enum DashboardAction {
        showCopyright, openCatalogue, myPublicationClicked, findCamera, deleteCatalogue, showScan, Store_locator,
        showHelp, placeInYourRoom, bookmarkClicked, favouriteClicked, showSettings, getTranslation, createActivity,
        trackStatus,hide
    }

        
    @Override
    public boolean execute(String action, JSONArray args,CallbackContext callbackContext) throws JSONException {
        // Stored before dispatch because the trigger methods take no parameters and read these
        // fields.
        dashboardJSON=args;
        boolean b = true;
        callBack = callbackContext;
        Logger.log("ECDashboard : " + action+"  "+args);
        // valueOf throws IllegalArgumentException for an unknown action name. It is not caught
        // here, so it propagates out of execute.
        switch (DashboardAction.valueOf(action)) {

            case showCopyright:
            	b = triggerShowCopyRight();
                break;

            case openCatalogue:
            	b = triggerOpenCatalogue();
                break;

            case myPublicationClicked :
            	b = triggerMyPublication();
                break;

            case findCamera:
            	b = triggerFindCamera();
                break;
                
            case deleteCatalogue:
            	b = triggerDeleteCatalogue();
                break;
                
            case showScan:
            	b = triggerScan();
                break;
                
            case  Store_locator: 
            	b = triggerStoreLocator();
                break;
                
            case showHelp:
            	b = triggerShowHelp();
                break;

            case placeInYourRoom :
            	b = triggerPlaceInYourRoom();
                break;

            case bookmarkClicked:
            	b = triggerBookmark();
                break;

            case favouriteClicked:
            	b = triggerFavourite();
                break;
                
            case showSettings:
            	b = triggerShowSettings();
                break;
                
            case getTranslation:
            	b = triggerGetTranslation();
                break;
                
            case createActivity:
            	b = triggerCreateActivity();
                break; 
                
            case trackStatus:
            	b = triggerStats();
                break;  
                
            case hide:     
            	// Posts a hide message under the splashscreen id to plugins listening on the web
            	// view, then completes the call with no payload.
            	webView.postMessage("splashscreen", "hide");
            	 callbackContext.success();
            	break;
        }

        return b;

    }

	/**
	 * Sets the track type to STATE first. Example: "banner" only sets BANNER and tracks nothing;
	 * "burger_menu>scan" sets BURGER and tracks "scan"; "piyr" sets DASHBOARD and tracks "piyr".
	 * Any other name keeps bannerView and is tracked as given.
	 */
	private boolean triggerStats() {
		try {

			// A missing first argument throws JSONException, which is logged, and the call still
			// returns true.
			String pageName = dashboardJSON.getString(0).toString();
			StatsTrackType.setTrackType(StatsTrackType.sType.STATE);
			if( pageName.equalsIgnoreCase("banner")) {
        		ClientSettings.bannerView = ClientSettings.bannerType.BANNER;
        	} else {
        		if (pageName.contains("burger_menu>scan") || pageName.contains("burger_menu>piyr")){
        			ClientSettings.bannerView = ClientSettings.bannerType.BURGER;
        		} else if ( pageName.equalsIgnoreCase("scan") || (pageName).equalsIgnoreCase("piyr")){
        			ClientSettings.bannerView = ClientSettings.bannerType.DASHBOARD;
        		}
        		// Removing the burger_menu> prefix makes menu and dashboard taps report the same
        		// page name, so only bannerView tells them apart.
        		ClientSettings.getStatsHandler().trackMotherhome(pageName.replace("burger_menu>", ""));
        	}
			 Logger.log("Stats Trigger Stats "+ pageName);
		} catch (JSONException e) {
            Logger.error("Error in dashboard Status", e);
		}
		return true;
	}

	/**
	 * Returns false only while the dashboard came from the splash screen. isMarketChanged is
	 * logged but does not affect the result.
	 */
	private boolean triggerCreateActivity() {
        Logger.log("Inside Refrsh"+(BaseApp.getDashboardActivity().isFromSplash || BaseApp.getDashboardActivity().isMarketChanged));
        if (!BaseApp.getDashboardActivity().isFromSplash) {
            return true;
        }
        return false;
    }

	/**
	 * Each argument must be a JSON object, and its key names are looked up. Only keys whose
	 * dictionary word differs from the key are returned. A non-object argument throws, and then
	 * an error is sent. The callback is kept open so later results can reuse it.
	 */
	private boolean triggerGetTranslation() {
		try {
			JSONObject mTransobj = new JSONObject();
			
			for (int i = 0; i < dashboardJSON.length(); i++) {
				JSONObject obj = dashboardJSON.getJSONObject(i);
				 JSONArray iter = obj.names();
				 // names() gives null for an object with no keys, so empty objects are skipped.
				 if (iter == null) continue;
				    for (int j = 0; j < iter.length(); j++) {
				    	if (!iter.getString(j).equals(Dictionary.getWord(iter.getString(j)))) {
				    	 Logger.log("Dashboard Get Translation : "+iter.getString(j)+" : "+Dictionary.getWord(iter.getString(j)));
				  	    mTransobj.put(iter.getString(j), Dictionary.getWord(iter.getString(j)));
				    	}
				    }
			}

			PluginResult dataResult = new PluginResult(PluginResult.Status.OK,
					mTransobj);
			dataResult.setKeepCallback(true);
			callBack.sendPluginResult(dataResult);
			
		} catch (JSONException e) {
			callBack.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.getMessage()));
		}
		return true;
	}

	/**
	 * Marks the view as settings and opens WelcomeActivity with the SETTINGS ordinal as its
	 * content view. Nothing happens while the dashboard is processing.
	 */
	private boolean triggerShowSettings() {

        if (!((BaseFragmentActivity) BaseApp.getDashboardContext()).isProcessing()) {
            ((BaseFragmentActivity) BaseApp.getDashboardContext()).showProcessing();
            SetterGetter.setView("settings");
            Intent settings = new Intent(BaseApp.getDashboardActivity(), WelcomeActivity.class);
            settings.putExtra("contentView", RPCActionSettings.ActionName.SETTINGS.ordinal());
            BaseApp.getDashboardActivity().startActivity(settings);
        }
		
		
		return true;
	}

	/**
	 * bookmarkViewBy is switched to the favourites view even when the dashboard is busy and no
	 * screen opens. A missing first argument is ignored.
	 */
	private boolean triggerFavourite() {
		
		try {
			String catalogueId = "";
			if ((dashboardJSON.length()) > 0) {
				catalogueId = dashboardJSON.getString(0).toString();
			}
			ClientSettings.bookmarkViewBy = ClientSettings.bookmarkViewType.VIEW_BY_FAV;
			if ((catalogueId.length()) > 0) {

			}
		} catch (JSONException e) {

		}

        if (!((BaseFragmentActivity) BaseApp.getDashboardContext()).isProcessing()) {
            ((BaseFragmentActivity) BaseApp.getDashboardContext()).showProcessing();

			Intent favourites = new Intent(BaseApp.getDashboardActivity(), ViewAllFavouriteActivity.class);
			// The shopping list and captcha flags come from the addon settings of
			// DashboardActivityV2.mainCatalogueIdForScan.
			favourites.putExtra("shoppingEnabled", DbUtil.isShoppingListEnabledInAddon(DashboardActivityV2.mainCatalogueIdForScan));
			favourites.putExtra("captcha", DbUtil.isCaptchaEnabledInAddon(DashboardActivityV2.mainCatalogueIdForScan));
			favourites.putExtra("parentView", RPCActionSettings.ActionGroup.DASHBOARD.ordinal());
			favourites.putExtra("contentView", RPCActionSettings.ActionName.FAVOURITE.ordinal());
			BaseApp.getDashboardActivity().startActivity(favourites);
		}
		return true;
	}

	/**
	 * Same flow as triggerFavourite, but it selects the bookmark view and passes no shopping list
	 * flag.
	 */
	private boolean triggerBookmark() {

		try {
			String catalogueId = "";
			if ((dashboardJSON.length()) > 0) {
				catalogueId = dashboardJSON.getString(0).toString();
			}
			ClientSettings.bookmarkViewBy = ClientSettings.bookmarkViewType.VIEW_BY_BOOKMARK;
			if ((catalogueId.length()) > 0) {

			}
		} catch (JSONException e) {

		}

        if (!((BaseFragmentActivity) BaseApp.getDashboardContext()).isProcessing()) {
            ((BaseFragmentActivity) BaseApp.getDashboardContext()).showProcessing();

			Intent bookmarks = new Intent(BaseApp.getDashboardActivity(), ViewAllFavouriteActivity.class);
			bookmarks.putExtra("captcha", DbUtil.isCaptchaEnabledInAddon(DashboardActivityV2.mainCatalogueIdForScan));
			bookmarks.putExtra("contentView", RPCActionSettings.ActionName.BOOKMARK.ordinal());
			bookmarks.putExtra("parentView", RPCActionSettings.ActionGroup.DASHBOARD.ordinal());
			bookmarks.putExtra("contentView", RPCActionSettings.ActionName.BOOKMARK.ordinal());

			BaseApp.getDashboardActivity().startActivity(bookmarks);

		}

		return true;

	}

	private boolean triggerPlaceInYourRoom() {
		Logger.log("Dashboard piyr"+dashboardJSON);
		try {
			String pageName = "";
			if ((dashboardJSON.length()) > 0) {
				pageName = dashboardJSON.getString(0).toString();
			}
			// Tracking runs only when the first argument is longer than one character and is not
			// the text "null". An empty or missing argument still reaches the scanner step below
			// but records no stats.
			if (pageName.length() > 1 && !pageName.equalsIgnoreCase("null")) {
                ClientSettings.bannerView = ClientSettings.bannerType.BANNER;
				StatsTrackType.setTrackType(StatsTrackType.sType.STATE);
				ClientSettings.getStatsHandler().trackMotherhome("piyr");
			}
		} catch (JSONException e) {
		}
		// The scanner opens only on devices with both scan support and a camera, and not while the
		// dashboard is processing. It passes the tag PIYR_from_Dashboard, where the plain scan
		// action passes null.
		if (SystemUtils.hasScan && SystemUtils.hasCamera) {
            if (!((BaseFragmentActivity) BaseApp.getDashboardContext()).isProcessing()) {
                ((BaseFragmentActivity) BaseApp.getDashboardContext()).showProcessing();
                ((DashboardActivityV2) BaseApp.getDashboardContext()).openScan("PIYR_from_Dashboard");
            }
		}
		return true;
	}

	

	private boolean triggerShowHelp() {
        if (!((BaseFragmentActivity) BaseApp.getDashboardContext()).isProcessing()) {
            // Help opens only when the HTML directory path exists. Otherwise a not-accessible
            // alert is shown and showProcessing is not called.
            File helpFile = new File(FileManager.getHTMLDirPath());
            if(helpFile.exists()) {
                ((BaseFragmentActivity) BaseApp.getDashboardContext()).showProcessing();
                Intent help = new Intent(BaseApp.getDashboardActivity(),
                        HelpActivity.class).putExtra("helpview", "dashboard");
                BaseApp.getDashboardActivity().startActivity(help);
            }else{
            	 BaseApp.getDashboardActivity().alertFeatureNotAccessable();
            }
        }
		return true;
	}

	private boolean triggerStoreLocator() {
        try {
        	String catalogueId = "";
			if((dashboardJSON.length()) >0){
			catalogueId = dashboardJSON.getString(0).toString();
			}
			if((catalogueId.length()) >0){

			}
		} catch (JSONException e1) {

		}
		
		// Opens StoreList with no extras unless the dashboard is processing.
		if (!((BaseFragmentActivity) BaseApp.getDashboardContext()).isProcessing()) {
            ((BaseFragmentActivity) BaseApp.getDashboardContext()).showProcessing();
            Intent storeList = new Intent(BaseApp.getDashboardActivity(), StoreList.class);
            BaseApp.getDashboardActivity().startActivity(storeList);
        }
		return true;
	}

	private boolean triggerScan() {

        Logger.log("Dashboard scan"+dashboardJSON);
        try {
            String pageName = "";
            if ((dashboardJSON.length()) > 0) {
                pageName = dashboardJSON.getString(0).toString();
            }
            // Same rule as triggerPlaceInYourRoom: an argument of at least two characters, other
            // than "null", records a scan visit with BANNER and STATE.
            if (pageName.length() > 1 && !pageName.equalsIgnoreCase("null")) {
                Logger.log("Stats Trigger Stats Scan 1");
                ClientSettings.bannerView = ClientSettings.bannerType.BANNER;
                StatsTrackType.setTrackType(StatsTrackType.sType.STATE);
                ClientSettings.getStatsHandler().trackMotherhome("scan");
            }

        } catch (JSONException e) {

        }
        if (SystemUtils.hasScan && SystemUtils.hasCamera) {
            if (!((BaseFragmentActivity) BaseApp.getDashboardContext()).isProcessing()) {
                BaseApp.getDashboardActivity().showProcessing();
                BaseApp.getDashboardActivity().openScan(null);
            }
        }
			return true;
	}




	/**
	 * The first argument must be an integer catalogue id; otherwise JSONException skips both the
	 * delete and the tracking. Deletion is started first, then the track type is set to ACTION
	 * before trackHome, so the removal is recorded as an action with that catalogue's tracking
	 * code.
	 */
	private boolean triggerDeleteCatalogue() {

		try {
		BaseApp.getDashboardActivity().new DeleteAsyncTask(dashboardJSON.getInt(0)).execute();

	

        StatsTrackType.trackType = StatsTrackType.sType.ACTION;
			ClientSettings.getStatsHandler().trackHome("my_publication>remove", DbUtil.getOmnitureTrackingCode((dashboardJSON.getInt(0))));

		} catch (JSONException e) {

		}

		return true;
	}

	/**
	 * Replies with a boolean on a kept callback. The value is true when hasScan, hasCamera and the
	 * dashboard's isScanAvailable all hold and the device-name test does not match.
	 */
	private boolean triggerFindCamera() {

        String hasScan = String.valueOf(SystemUtils.hasScan);
        String hasCamera = String.valueOf(SystemUtils.hasCamera);

        Logger.log("Has Scan : " +hasScan+"  "+hasCamera+"  "+BaseApp.getDashboardActivity().isScanAvailable);
        PluginResult dataResult = new PluginResult(PluginResult.Status.OK, (FileManager.getDeviceName().toLowerCase().contains("GT-P7510") && FileManager.getDeviceName().toLowerCase().contains("Picasso") && FileManager.getDeviceName().toLowerCase().contains("XOOM") && FileManager.getDeviceName().toLowerCase().contains("GT-P7500"))?false:(SystemUtils.hasScan && SystemUtils.hasCamera && BaseApp.getDashboardActivity().isScanAvailable)?true:false );
				dataResult.setKeepCallback(true);
		        callBack.sendPluginResult(dataResult);

       Logger.log("Manufacture Name " + Utils.getManufacturerName()+"  "+Build.MODEL+"  "+FileManager.getDeviceName());


		return true;
	}

	/**
	 * A null argument array counts as false and sets the counter to 0.
	 */
	private boolean triggerMyPublication() {

        try {
            if((dashboardJSON!=null && dashboardJSON.getBoolean(0)))
            {
                ECDashboardPlugin_cnt =1;
            }
            else
            {
                ECDashboardPlugin_cnt =0;
            }
        }
        catch (JSONException e) {
            //Do Nothing
        }
        Logger.log("Trigger MyPublication "+ ECDashboardPlugin_cnt);
        return true;
	}

	/**
	 * Accepts four forms of first argument. "GLOBALPUB" tracks an open and shows the library.
	 * "id=42&page=3" uses the value after = in the part before the first &, giving 42. "42,banner"
	 * gives 42 and sets BANNER, while other text after the comma keeps bannerView. A plain 42
	 * gives 42 and sets DASHBOARD.
	 */
	private boolean triggerOpenCatalogue() {

		try {
			Logger.log("dashboard json"+dashboardJSON.toString());

			if ((dashboardJSON != null)
					&& dashboardJSON.getString(0).equals("GLOBALPUB")) {
				ClientSettings.getStatsHandler().trackGlobalPublications("opens");
				SetterGetter.setView("library");
                Intent welCome = new Intent(BaseApp.getDashboardActivity(),
                        WelcomeActivity.class);
                welCome.putExtra("contentView", RPCActionSettings.ActionName.GLOBALPUB.ordinal());
                BaseApp.getDashboardActivity().startActivity(welCome);
			} else {
				int catId = 0;
				Logger.log("Dashboard Open Catalogue:"+dashboardJSON);
                if(dashboardJSON.get(0).toString().contains("&")) {
                    String[] splitStr = dashboardJSON.get(0).toString().split("&");
                    splitStr = splitStr[0].split("=");
                    // A non-numeric id, or a part with no =, throws a runtime exception that the
                    // JSONException catch below does not handle.
                    catId = Integer.parseInt(splitStr[1].toString());
                } else {
                    String dashbaordJs = dashboardJSON.get(0).toString();
                    if(dashbaordJs.contains(",")) {
                        if(dashbaordJs.split(",")[1].equalsIgnoreCase("banner")){
                            ClientSettings.bannerView = ClientSettings.bannerType.BANNER;
                        }
                        catId = Integer.parseInt(dashbaordJs.split(",")[0]);
                    } else{
                        catId = dashboardJSON.getInt(0);
                        ClientSettings.bannerView = ClientSettings.bannerType.DASHBOARD;
                    }
                }
                // Every form other than GLOBALPUB ends here with the parsed catalogue id.
                BaseApp.getDashboardActivity().catalogueClickAction(catId);
			}

		} catch (JSONException e1) {
			
		}
		
		
		return true;
		
	}

	/**
	 * Opens TermsActivity unless the dashboard is processing; no extras are passed.
	 */
	private boolean triggerShowCopyRight() {

        if (!((BaseFragmentActivity) BaseApp.getDashboardContext()).isProcessing()) {
            BaseApp.getDashboardActivity().showProcessing();

            Intent terms = new Intent(BaseApp.getDashboardActivity(),
                    TermsActivity.class);

            BaseApp.getDashboardActivity().startActivity(terms);

        }
        return true;
	}

}
