/*
 * Hosts one RPCWebView that fills the layout, checks each URL against the app manifest whitelist,
 * and shows a key-blocking progress dialog while pages load. addRPCWebView must run before
 * loadUrl, since loadUrl does nothing without a web view. addRPCWebView also installs the inner
 * client classes; their callbacks hide the web view and show the dialog when a page starts,
 * reverse both when it finishes, and post page events through AppEventDispatcher. canRender
 * decides which URLs may load and hands mailto and market links to other apps. A bundle passed to
 * addRPCWebView is consumed by the next loadUrl.
 */
package com.ec.rpc.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.ec.rpc.ResourceLoader;
import com.ec.rpc.app.Application;
import com.ec.rpc.core.configuration.PackageName;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.io.FileManager;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.net.NetworkManager;
import com.ec.rpc.event.ApplicationEvent;
import com.ec.rpc.event.DeviceEvent;
import com.ec.rpc.event.ShowDialogEvent;
import com.ec.rpc.event.ShowToastEvent;
import com.ec.rpc.event.WebViewLoaded;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.ec.rpc.page.PageContentType;
import com.ec.rpc.support.PackageHelper;
import com.ec.rpc.ui.dialogs.DialogsType;
import com.ec.rpc.util.URLUtils;
import com.ec.rpc.widget.RPCProgressView;

import de.greenrobot.common.StringUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class RPCPageView extends RPCLayout {

    RPCWebView rpcWebView;

    Bundle bundle;

    RPCProgressView mDialog;

    /**
     * Nothing in this class changes it from NATIVE_CONTENT.
     */
    private PageContentType contentType = PageContentType.NATIVE_CONTENT;

    public RPCPageView(Context context) {

        super(context);

    }

    public RPCPageView(Context context, AttributeSet attrs) {

        super(context, attrs);

    }

    public RPCPageView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

    }

    public PageContentType getContentType() {
        return contentType;
    }

    public void addRPCWebView(@Nullable Bundle bundle) {
        addRPCWebView(bundle, null);
    }

    public void addRPCWebView(@Nullable Bundle bundle, RPCWebView rpcWebView) {

        // The web view is created or adopted only once; a web view passed on later calls is
        // ignored, while clients and layout params are reset on every call.
        if (this.rpcWebView == null) {
            this.rpcWebView = rpcWebView == null ? new DefaultRPCWebView(getContext()) : rpcWebView;
        }
        this.rpcWebView.getView().setLayoutParams(new RPCLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.rpcWebView.getView().setVisibility(View.VISIBLE);
        this.rpcWebView.setWebViewClient(new RPCWebViewClientImpl());
        this.rpcWebView.setWebChromeClient(new RPCWebChromeClientImpl());
        // A null bundle leaves any pending one in place.
        if (bundle != null) {
            this.bundle = bundle;
        }
        // Keeps repeated calls from adding the same view twice.
        if (this.rpcWebView.getView().getParent() != this) {
            this.addView(this.rpcWebView.getView());
        }
    }

    public void loadUrl(@NonNull String url) {

        // With no manifest loaded the whitelist check is skipped and the URL loads. A rejected URL
        // loads nothing, and the toast appears only in debug builds.
        if (com.ec.rpc.app.Application.getAppManifest() != null && !(canRender(url, com.ec.rpc.app.Application.getAppManifest().getWhiteList()))) {
            if (com.ec.rpc.app.Application.isDebugBuild()) {
                AppEventDispatcher.notify(new ShowToastEvent("Not a valid url..", Toast.LENGTH_LONG));
            }
        } else {
            if (rpcWebView != null) {
                if (bundle != null) {
                    // Saved state wins over the URL, which loads only when restore returns false.
                    // The bundle is cleared after one attempt, so later calls load the URL.
                    Bundle saved = bundle;
                    bundle = null;
                    if (!rpcWebView.restore(saved)) {
                        rpcWebView.loadURL(url);
                    }
                } else {
                    rpcWebView.loadURL(url);
                }
            }
        }
    }

    /**
     * Returns true only for URLs the web view may load: any URL in Jasmine test builds,
     * whitelisted domains, and file URLs naming an existing file under the external repository.
     * mailto and market links are opened in other apps and still return false, so the web view
     * does not load them.
     */
    public boolean canRender(String url, JSONArray whiteList) {

        if (!Settings.isJasmineTestBuild) {
            if (URLUtil.isValidUrl(url)) {
                if (URLUtils.isDomainListed(url, whiteList)) {
                    // do render
                    return true;
                } else if (URLUtil.isFileUrl(url)) {

                    String mainUrl = url;
                    if (url.contains("?")) {
                        mainUrl = StringUtils.fastSplit(url, '?')[0];
                    } else if (url.contains("#")) {
                        mainUrl = StringUtils.fastSplit(url, '#')[0];
                    }
                    mainUrl = mainUrl.substring("file://".length());
                    if (isInsideRepository(mainUrl)) {
                        return new File(mainUrl).exists();
                    }
                }
            } else if (url.startsWith("mailto:")) {
                String email = url.replaceFirst("mailto:", "").trim();
                // Opens the email app when it is installed and enabled, otherwise its store page.
                if (PackageHelper.isInstalled(PackageName.EMAIL.getDefaultPackageName()) && PackageHelper.isAppEnabled(PackageName.EMAIL.getDefaultPackageName())) {
                    openGmail(email);
                } else {
                    Intent gmailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + PackageHelper.getPackageInfo(PackageName.EMAIL.getDefaultPackageName()).getApplicationId()));
                    getContext().startActivity(gmailIntent);
                }
            } else if (url.startsWith("market:")) {

                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getContext().startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    return false;
                }
            }
        } else {
            return true;
        }
        return false;
    }

    private static boolean isInsideRepository(String filePath) {
        try {
            // Canonical paths resolve ".." and links, so "/r/../x" is not inside root "/r"; the
            // added separator keeps "/r2/a" from matching "/r".
            String path = new File(filePath).getCanonicalPath();
            String root = new File(FileManager.getExternalRepositoryPath()).getCanonicalPath();
            return path.startsWith(root + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public void openGmail(String mailToAddress) {

        Intent email = new Intent(Intent.ACTION_SEND);
        email.setPackage(PackageName.EMAIL.getDefaultPackageName());
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{mailToAddress});

        // Falls back in order: a chooser of email apps, a dialog on China store builds, then the
        // email app's store page.
        Intent finalIntent = PackageHelper.customEmailIntentChooser(email, PackageHelper.getEmailIntents());
        // The chooser intent is started from the application context, which is not an Activity, so
        // NEW_TASK is required.
        if (finalIntent != null) {
            finalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Application.getContext().startActivity(finalIntent);
        } else if (Settings.isChinaStoreBuild) {
            AppEventDispatcher.notify(new ShowDialogEvent(DialogsType.APP_INFO, ResourceLoader.getString("DEFAULT_DIALOGUE_TITLE"), ResourceLoader.getString("share.TITLE_EMAIL") + " " + ResourceLoader.getString("app.NOT_INSTALLED")));
        } else {
            Intent gmailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + PackageHelper.getPackageInfo(PackageName.EMAIL.getDefaultPackageName()).getApplicationId()));
            gmailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Application.getContext().startActivity(gmailIntent);
        }
    }

    public RPCWebView getRpcWebView() {

        return rpcWebView;
    }

    public void showProcessing() {
        showProcessing(null, RPCProgressView.Mode.INDETERMINATE.name());
    }

    public void showProcessing(View loaderView, String mode) {

        // The dialog is built once and reused until hideProcessing clears it, so loaderView and
        // mode apply only when it is created.
        if (mDialog == null) {
            mDialog = new RPCProgressView(getContext(), mode);
            if (loaderView != null) {
                mDialog.setProgressView(loaderView);
            }
            mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    // swallow all keys while processing
                    return true;
                }
            });
        }
        // The context must be an Activity; nothing is shown while it is finishing, and an
        // IllegalArgumentException from show is ignored.
        if (mDialog != null && !(((Activity) getContext()).isFinishing())) {
            try {
                mDialog.show();
            } catch (IllegalArgumentException iae) {
            }
        }
    }

    public void hideProcessing() {

        // The reference is cleared only when the dialog was showing; a created but unshown dialog
        // is kept for reuse.
        if (mDialog != null && mDialog.isShowing()) {
            try {
                mDialog.dismiss();
            } catch (IllegalArgumentException iae) {
            }
            mDialog = null;
        }
    }

    /**
     * Logs each console message and returns true to mark it handled.
     */
    private class RPCWebChromeClientImpl implements RPCWebChromeClient {

        @Override
        public boolean onConsoleMessage(String message) {

            Logger.log("WebView: " + message);
            return true;
        }

    }

    private class RPCWebViewClientImpl implements RPCWebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(RPCWebView view, String url) {

            // Returns true when it handles or blocks the URL itself, false to let the web view
            // load it.
            Logger.log("WebView: loading url " + url);

            // Unlike loadUrl, a missing manifest blocks every URL here.
            if (com.ec.rpc.app.Application.getAppManifest() != null && canRender(url, com.ec.rpc.app.Application.getAppManifest().getWhiteList())) {
                if (!NetworkManager.isNetworkAvailable() && URLUtil.isFileUrl(url) && !url.contains("_app_online")) {
                    String fUrl = url;
                    String fragment = "";
                    if (url.contains("#")) {
                        String[] urls = StringUtils.fastSplit(url, '#');
                        fUrl = urls[0];
                        fragment = "#" + urls[1];
                    }

                    if (fUrl.contains("?")) {
                        fUrl += "&_app_online=false";
                    } else {
                        fUrl += "?_app_online=false";
                    }

                    String offlineURL = fUrl + fragment;

                    // Goes through loadUrl, which also consumes any pending saved bundle.
                    loadUrl(offlineURL);
                    return true;
                }
            } else {
                if (com.ec.rpc.app.Application.isDebugBuild()) {
                    AppEventDispatcher.notify(new ShowToastEvent("Not a valid url..", Toast.LENGTH_LONG));
                }
                return true;
            }

            return false;
        }

        @Override
        public void onPageFinished(RPCWebView view, String url) {

            Logger.log("WebView: onPageFinished url " + url + "," + view);
            AppEventDispatcher.notify(new ApplicationEvent(DeviceEvent.PAGE_LOADED.toString(), new JSONObject()));
            // WebViewLoaded gets 1 here and 0 in onPageStarted.
            AppEventDispatcher.notify(new WebViewLoaded(1, url));

            // Reverses onPageStarted: the view reappears and the dialog is dismissed.
            view.show();
            hideProcessing();
        }

        @Override
        public void onPageStarted(RPCWebView view, String url) {

            Logger.log("WebView: onPageStarted url " + url);
            AppEventDispatcher.notify(new WebViewLoaded(0, url));

            view.hide();
            showProcessing();
        }

        @Override
        public void onReceivedLoadError(RPCWebView view, int errorCode, String description, String failingUrl) {

            Logger.log("WEB::WebView: onPageFailed errorCode: " + errorCode + ";description:" + description + ";failingUrl:" + failingUrl);

            // Both cases post an APP_CLOSE_ACTIVITY dialog; only the message depends on network
            // availability.
            if (!NetworkManager.isNetworkAvailable()) {
                AppEventDispatcher.notify(new ShowDialogEvent(DialogsType.APP_CLOSE_ACTIVITY, ResourceLoader.getString("dialogue.DEFAULT_DIALOGUE_TITLE"), ResourceLoader.getString("dialogue.NO_INTERNET")));
            } else {
                AppEventDispatcher.notify(new ShowDialogEvent(DialogsType.APP_CLOSE_ACTIVITY, ResourceLoader.getString("dialogue.DEFAULT_DIALOGUE_TITLE"), ResourceLoader.getString("dialogue.RPC_UNKNOWN_ERROR")));
            }
        }
    }
}
