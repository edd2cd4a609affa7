/*
 * Hosts the app's web view inside a layout page, decides which URLs it may load, and shows a
 * blocking progress dialog while a page loads. addZizeraWebView must run before loading. It picks
 * or creates the web view and stacks a video container over it. It also wires a chrome client that
 * switches window flags and orientation around fullscreen video, plus the inner client below.
 * loadUrl registers the page with the current activity and then either restores a saved bundle or
 * loads the URL. The inner client sends each navigation through canRender, and its start and
 * finish callbacks drive showProcessing and hideProcessing and post load events.
 */
package com.ec.zizera.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.RelativeLayout;

import com.ec.zizera.ZizeraActivity;
import com.ec.zizera.ZizeraApp;
import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.internal.ResourceLoader;
import com.ec.zizera.internal.configuration.PackageName;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.event.ApplicationErrorEvent;
import com.ec.zizera.internal.event.ApplicationEvent;
import com.ec.zizera.internal.event.DeviceEvent;
import com.ec.zizera.internal.event.ShowDialogEvent;
import com.ec.zizera.internal.event.WebViewLoaded;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.io.FileManager;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.NetworkManager;
import com.ec.zizera.page.PageContentType;
import com.ec.zizera.support.PackageHelper;
import com.ec.zizera.ui.dialogs.DialogsType;
import com.ec.zizera.ui.dialogs.ZProgressView;
import com.ec.zizera.ui.services.IServiceCallBack;
import com.ec.zizera.util.URLUtils;

import de.greenrobot.common.StringUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page hosting a ZizeraWebView that renders the application's HTML content,
 * together with a container used for fullscreen video.
 */
public class ZizeraPageView extends ZizeraLayout {
    /**
     * Only stored and returned here; it starts as NATIVE_CONTENT until setContentType changes it.
     */
    private PageContentType contentType = PageContentType.NATIVE_CONTENT;
    /**
     * Our WebView subclass to show html content.
     */
    private ZizeraWebView zWebView;
    /**
     * Chrome client handling fullscreen video for the web view.
     */
    private ZizeraWebChromeClientImpl webChromeClient;
    /**
     * Progress dialog shared by showProcessing and hideProcessing; it is null whenever no dialog
     * is kept, so the next show builds a fresh one.
     */
    ZProgressView mDialog;
    public ZizeraPageView(Context context) {
        super(context);
    }

    public ZizeraPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZizeraPageView(Context context, AttributeSet attr, int defaultStyle) {
        super(context, attr, defaultStyle);
    }

    // PUBLIC METHODS -----------------------------------------------------------------------------------------------
    public PageContentType getContentType() {
        return contentType;
    }

    public void setContentType(PageContentType value) {
        contentType = value;
    }

    /**
     * Saved navigation state waiting for the next loadUrl; it is set only from a non-null bundle
     * in addZizeraWebView and is cleared after one restore attempt.
     */
    Bundle bundle;

    /**
     * Attach the activity's web view, or a new one if the activity has none.
     */
    public void addZizeraWebView(@Nullable Bundle data) {
        // Requires the current activity to be a ZizeraActivity; if its web view is null, the
        // two-argument overload creates a DefaultZizeraWebView.
        addZizeraWebView(data, ((ZizeraActivity) ZizeraApplication.getActivity()).getWebView());
    }

    public void addZizeraWebView(@Nullable Bundle data, ZizeraWebView view) {
        // The first web view kept is reused on later calls, so the view argument is ignored once
        // zWebView is set.
        if (zWebView == null) {
            zWebView = (view == null) ? new DefaultZizeraWebView(
                    getContext()) : view;
        }
        // Each call builds a new video container and chrome client; the container is added after
        // the web view, so it is the later child of this layout.
        RelativeLayout videoContainer = new RelativeLayout(
                ZizeraApplication.getActivity());
        videoContainer.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        zWebView.getView().setLayoutParams(
                new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));
        zWebView.getView().setVisibility(View.VISIBLE);
        // The chrome client takes the web view's view as a DefaultZizeraWebView, so any other view
        // type fails here with ClassCastException.
        webChromeClient = new ZizeraWebChromeClientImpl(ZizeraPageView.this,
                videoContainer,
                (DefaultZizeraWebView) zWebView.getView());
        webChromeClient.setOnToggledFullscreen(new ZizeraWebChromeClientImpl.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                // Entering fullscreen adds FLAG_FULLSCREEN and FLAG_KEEP_SCREEN_ON, switches the
                // system UI to low profile from API 14 on, and unlocks the orientation so video
                // can rotate.
                if (fullscreen) {
                    WindowManager.LayoutParams attrs = ZizeraApplication.getActivity()
                            .getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    ZizeraApplication.getActivity()
                            .getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        ZizeraApplication.getActivity()
                                .getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                    ZizeraApplication app = (ZizeraApplication) ZizeraApplication.getContext();
                    app.setOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                } else {
                    // Leaving fullscreen removes keep-screen-on, resets system UI visibility and
                    // locks the app back to portrait; the final setFlags call leaves
                    // FLAG_FULLSCREEN set on the window.
                    WindowManager.LayoutParams attrs = ZizeraApplication.getActivity().getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    ZizeraApplication.getActivity().getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        ZizeraApplication.getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                    ZizeraApplication.getActivity().getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    ZizeraApplication app = (ZizeraApplication) ZizeraApplication.getContext();
                    app.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                }
            }
        });
        zWebView.setWebChromeClient(webChromeClient);
        zWebView.setWebViewClient(new ZizeraWebViewClientImpl());
        // A null bundle keeps any bundle stored by an earlier call.
        if (data != null) {
            this.bundle = data;
        }
        addView(zWebView.getView());
        addView(videoContainer);
    }

    public ZizeraWebChromeClientImpl getWebChromeClient() {
        return webChromeClient;
    }

    /**
     * This page is registered as the activity's web view first. With a stored bundle, restoring is
     * tried once, on the next load, and the URL is loaded only when restore returns false. Nothing
     * happens while zWebView is null.
     */
    public void loadUrl(@NonNull String URL) {

        ((ZizeraActivity) ZizeraApplication.getActivity()).setWebView(ZizeraPageView.this);
        if (zWebView != null) {
            if (bundle != null) {
                if (!zWebView.restore(bundle)) {
                    zWebView.loadURL(URL);
                }
                bundle = null;
            } else {
                zWebView.loadURL(URL);
            }
        }
    }

    // UTILS --------------------------------------------------------------------------------------------------------
    public boolean canRender(String URL, JSONArray domainList) {
        // Test builds accept every URL and skip all checks and intent launches below.
        if (Settings.isJasmineTestBuild)
            return true;
        if (URLUtil.isValidUrl(URL)) {
            // A whitelisted domain is accepted whatever its scheme, before the file check runs.
            if (URLUtils.isDomainListed(URL, domainList))
                return true;
            if (URLUtil.isFileUrl(URL)) {
                // Before showing the <webview> text/html content of the file, we
                // need to check if the file actually
                // exists.

                String filePath = URL;

                // check if the file path contains eventual parameters
                if (URL.contains("?"))
                    filePath = StringUtils.fastSplit(URL, '?')[0];
                else if (URL.contains("#"))
                    filePath = StringUtils.fastSplit(URL, '#')[0];

                filePath = filePath.substring("file://".length());
                // Local files outside the repository, and valid non-whitelisted URLs of other
                // schemes, fall through to false.
                if (isInsideRepository(filePath)) {
                    File f = new File(filePath);
                    return f.exists();
                }
            }
        } else if (URL.startsWith("mailto:")) {
            String address = URL.replaceFirst("mailto:", "").trim();
            openEmail(address);
        } else if (URL.startsWith("market:")) {
            try {
                Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));

                // If no store app handles the link, the exception is swallowed and the method
                // still returns false.
                getContext().startActivity(market);
            } catch (ActivityNotFoundException ate) {
            }
        }
        return false;
    }

    private static boolean isInsideRepository(String filePath) {
        try {
            // Both paths are canonicalized first, which resolves .. segments and symbolic links.
            // With root /data/repo, the added separator means neither /data/repo itself nor
            // /data/repo2/x matches.
            String path = new File(filePath).getCanonicalPath();
            String root = new File(FileManager.getExternalRepositoryPath()).getCanonicalPath();
            return path.startsWith(root + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside the repository.
            return false;
        }
    }

    public void openEmail(String emailAddress) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("image/*");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendEmailIntent(i, null);
    }

    public void sendEmailIntent(Intent intent, IServiceCallBack callBack) {
        // Prefer the default email app when it is installed and enabled.
        if (PackageHelper.isInstalled(PackageName.EMAIL.getDefaultPackageName()) && (PackageHelper.isAppEnabled(PackageName.EMAIL.getDefaultPackageName()))) {
            intent.setPackage(PackageName.EMAIL.getDefaultPackageName());
            openShareIntent(intent);
        } else {
            // Otherwise a chooser over the installed email intents is tried; null means there are
            // none, and the callback goes on to emailAppsNotInstalled.
            Intent chooser = PackageHelper.customEmailIntentChooser(intent, PackageHelper.getEmailIntents());
            if (chooser != null) {

                openShareIntent(chooser);
            } else {
                emailAppsNotInstalled(callBack);
            }
        }
    }

    /**
     * callBack is not used here. China store builds show an info dialog, and other builds open the
     * default email app's store page.
     */
    public void emailAppsNotInstalled(IServiceCallBack callBack) {
        if (ZizeraApp.BuildConfig.isChinaStoreBuild) {
            AppEventDispatcher.notify(new ShowDialogEvent(DialogsType.APP_INFO, ResourceLoader.getString("dialogue.DEFAULT_DIALOGUE_TITLE"), ResourceLoader.getString("share.TITLE_EMAIL") + " " + ResourceLoader.getString("app.NOT_INSTALLED")));
        } else {
            try {
                openShareIntent(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + PackageHelper.getPackageInfo(PackageName.EMAIL.getDefaultPackageName()).getApplicationId())));
            } catch (android.content.ActivityNotFoundException anfe) {
                openShareIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + PackageHelper.getPackageInfo(PackageName.EMAIL.getDefaultPackageName()).getApplicationId())));
            }
        }
    }

    private void openShareIntent(Intent intent) {
        // NEW_TASK is needed because the intent is started from the application context rather
        // than an activity; any flags already on the intent are replaced.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ZizeraApplication.getContext().startActivity(intent);
    }

    public ZizeraWebView getZizeraWebView() {
        return zWebView;
    }

    /**
     * Client for this page's web view: filters navigation, rewrites offline file URLs, and ties
     * load callbacks to the progress dialog and app events.
     */
    private class ZizeraWebViewClientImpl implements ZizeraWebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(ZizeraWebView view, String url) {
            Logger.log("WebView: loading url " + url);
            // Returning false lets the web view load the URL itself. A missing manifest or a URL
            // that canRender rejects ends in true, which blocks the load.
            if (ZizeraApplication.getAppManifest() != null && canRender(url, ZizeraApplication.getAppManifest().getWhiteList())) {
                // offline local pages get the _app_online=false parameter

                if (!NetworkManager.isNetworkAvailable()
                        && URLUtil.isFileUrl(url)
                        && !url.contains("_app_online")) {

                    String urlWithOutFragment = url;
                    String fragment = "";

                    if (url.contains("#")) {
                        // split to allow appending the parameter right behind the
                        // url and before the fragment !
                        String[] urls = StringUtils.fastSplit(url, '#');
                        urlWithOutFragment = urls[0];
                        fragment = "#" + urls[1];
                    }

                    if (urlWithOutFragment.contains("?"))
                        urlWithOutFragment = urlWithOutFragment
                                + "&_app_online=false";
                    else
                        urlWithOutFragment = urlWithOutFragment
                                + "?_app_online=false";

                    url = urlWithOutFragment + fragment;

                    // The rewritten URL goes through this page's loadUrl, and the _app_online
                    // check above stops it from being rewritten again when it returns here; true
                    // cancels the original load.
                    loadUrl(url);

                    return true;

                }
                return false;
            } else if (ZizeraApplication.isDebugBuild()) {
            }
            // URLs that can't be rendered are blocked
            return true;
        }

        @Override
        public void onPageFinished(ZizeraWebView view, String url) {
            Logger.log("WebView: onPageFinished url " + url + "," + view);
            // Posts a page-loaded event and a WebViewLoaded notice, then reveals the view and
            // dismisses the dialog that onPageStarted opened.
            AppEventDispatcher.notify(new ApplicationEvent(DeviceEvent.PAGE_LOADED.toString(), new JSONObject()));
            AppEventDispatcher.notify(new WebViewLoaded(1, url));
            view.show();
            hideProcessing();
            Logger.showBreakupLoadingTime("ZizeraPageView onPageFinished:");
        }

        @Override
        public void onPageStarted(ZizeraWebView view, String url) {
            Logger.log("WebView: onPageStarted url " + url);
            // Hides the web view until onPageFinished shows it again, and opens the blocking
            // progress dialog.
            AppEventDispatcher.notify(new WebViewLoaded(0, url));
            view.hide();
            Logger.showBreakupLoadingTime("ZizeraPageView onPageStarted:");
            showProcessing();
        }

        @Override
        public void onReceivedLoadError(ZizeraWebView view, int errorCode, String description, String failingUrl) {
            Logger.log("WEB::WebView: onPageFailed errorCode: " + errorCode + ";description:" + description + ";failingUrl:" + failingUrl);
            String descriptions = ResourceLoader.getString("dialogue.ZIZERA_UNKNOWN_ERROR");
            // Starts from the unknown-error code and text, which are replaced by the no-network
            // ones when offline; the web view's own code and description are only logged.
            int errorcode = ERRORCODE.UNKNOWN_ERROR.getCode();
            if (!NetworkManager.isNetworkAvailable()) {
                descriptions = ResourceLoader.getString("dialogue.NO_INTERNET");
                errorcode = ERRORCODE.NO_NETWORK.getCode();
            }
            AppEventDispatcher.notify(new ApplicationErrorEvent("app.error", errorcode, descriptions));
        }
    }
    public void showProcessing() {
        // Uses indeterminate mode with no custom progress view.
        showProcessing(null, ZProgressView.Mode.INDETERMINATE.name());
    }

    /**
     * Display a "loading" dialog (without message)
     */
    public void showProcessing(View view, String mode) {
        // Mode and view are used only when a new dialog is built; an existing dialog is shown
        // again unchanged.
        if (mDialog == null) {
            mDialog = new ZProgressView(getContext(), mode);
            if (view != null)
                mDialog.setProgressView(view);
            mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    // Consuming every key, back included, keeps the user from dismissing the
                    // dialog while a page loads.
                    return true;

                }
            });
        }
        // getContext must be an Activity; showing is skipped while that activity is finishing.
        if (mDialog != null && !((Activity) getContext()).isFinishing()) {
            try {
                mDialog.show();
            } catch (IllegalArgumentException e) {
                // the dialog's window is no longer attached
            }
        }
    }

    /**
     * Hide a "loading" dialog
     */
    public void hideProcessing() {
        // A dialog that exists but is not showing is kept, so its mode carries over to the next
        // showProcessing.
        if (mDialog != null && mDialog.isShowing()) {
            try {
                mDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the dialog's window is no longer attached
            }
            // Dropping the reference makes the next showProcessing create a new dialog.
            mDialog = null;
        }
    }
}
