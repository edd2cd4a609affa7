/*
 * Help addon that builds local URLs for the help HTML pages and offers a JavaScript bridge to the
 * help web view. getHelpUrl chooses one of four pages under the language folder by catalog or
 * innovation view and by tablet or phone. getHelpHtmlFile points at the help widget's index.html
 * and appends the parameters built by getHelpQueryParams. The right-to-left flag comes from the
 * pager for the catalog view and from ViewManager otherwise. In the bridge, only getTranslation
 * and enableLoading do any work.
 */
package com.ec.rpc.controller.addons;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.ec.rpc.common.RPCWebInterface;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.configuration.SettingsInitializer;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.view.ViewManager;
import com.selravik.catalogue.android.FreeScrollView;
import com.selravik.catalogue.android.HelpActivity;

/*
 * Help view addon.
 */
public class Help extends Init {

    /**
     * Folder under the local HTML path that holds the help widget's index.html.
     */
    public static final String HELP_FOLDER_PATH = "Help.HTMLWidget";

    public Help(String namespace, int catalogue_id, int addon_id) {
        super(namespace, catalogue_id, addon_id);
    }

    @Override
    public void on_data_load() {

    }

    public static class AndroidInterface implements RPCWebInterface {

        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        public AndroidInterface(Context c) {
            mContext = c;
        }

        /**
         * Returns the translations for the given keys
         */
        @JavascriptInterface
        public String getTranslation(String keys[]) {
            // A new AssetsSharing is created for every call to resolve the keys.
            AssetsSharing assetSharing = new AssetsSharing();
            return assetSharing.getTranslationForKeys(keys);
        }

        @Override
        @JavascriptInterface
        public void enableLoading(final String enable) {

            Logger.log("Hide");
            ((Activity) mContext).runOnUiThread(new Thread(new Runnable() {
                public void run() {
                    // Only a HelpActivity shows the processing state; any other activity ignores
                    // the call.
                    if (mContext instanceof HelpActivity) {
                        ((HelpActivity) mContext).showProcessing(enable);
                    }
                }
            }));
        }

        /**
         * The remaining bridge methods do nothing here: getters return null and actions are empty.
         */
        @Override
        @JavascriptInterface
        public String getLiveUrl() {
            return null;
        }


        @Override
        @JavascriptInterface
        public void shareToChannel(String shareAlternative, String sharabelLink) {

        }

        @Override
        @JavascriptInterface
        public void closeAssetView() {

        }

        @Override
        @JavascriptInterface
        public void trackStats(String statsName) {

        }

        @Override
        @JavascriptInterface
        public String getContextImage() {
            return null;
        }

        @Override
        @JavascriptInterface
        public void shareToChannel(String shareJSON) {

        }

        @Override
        @JavascriptInterface
        public String getShareList() {
            return null;
        }

        @Override
        @JavascriptInterface
        public String getShareInfo() {
            return null;
        }
    }

    public static String getHelpUrl(Boolean isCatalog) {
        String retVal = "";
        try {
            // If a step throws, the text built before the failure is returned, or "" if the first
            // step fails.
            retVal = FileManager.getHTMLLocalUrlPath() + "/";
            retVal += SettingsInitializer.getLanguageCode();
            if (isCatalog) {
                // Example: catalog view on a tablet with language "en" gives <html
                // path>/en/helpTab.html?market_code=<code>, plus &is_rtl=true only for
                // right-to-left layouts.
                retVal += (SystemUtils.isTablet()) ? "/helpTab.html" : "/help.html";
            } else {
                retVal += (SystemUtils.isTablet()) ? "/helpInnovationTab.html" : "/helpInnovation.html";
            }
            retVal += "?market_code=";
            retVal += SettingsInitializer.getMarketCode(SettingsInitializer.getMarketId());
            // The RTL source is chosen by isCatalog.
            retVal += ((isCatalog) ? FreeScrollView.pager.isRtl : ViewManager.isRtl) ? "&is_rtl=true" : "";
        } catch (Exception e) {
            Logger.error("Error while getting help link : ", e);
        }
        return retVal;
    }

    
    public static String getHelpHtmlFile(String view) {
	
	// Nothing is caught here; a failure while building the path reaches the caller.
	String intertalPath = FileManager.getHTMLLocalUrlPath();
	Logger.log("help view path:" + intertalPath);
	String helpFilePath = intertalPath + HELP_FOLDER_PATH + "/index.html"
		+ getHelpQueryParams(view);
	Logger.log("help view complete path:" + helpFilePath);
	return helpFilePath;
    }

    public static String getHelpQueryParams(String view) {
	// Only "catalog", in any letter case, reads the pager's RTL flag; a null view throws.
	boolean isRtl = view.equalsIgnoreCase("catalog") ? FreeScrollView.pager.isRtl
		: ViewManager.isRtl;
	final StringBuilder builder = new StringBuilder();
	// add the viewer parameter
	builder.append("?viewer=ndroid");
	// add the market code parameter

	builder.append("&market_code="
		+ SettingsInitializer.currentMarketCode);
	// add the section parameter
	builder.append("&section=" + view);
	// add the device parameter
	builder.append("&device=" + (SystemUtils.isTablet() ? "tablet" : "mobile"));
	// add the is rtl parameter
	if (isRtl) {
	    builder.append("&is_rtl=true");
	}

	builder.append("&dv=" + Settings.dataVersion);

	return builder.toString();
    }

}
