/*
 * Plays a video in a WebView that can go fullscreen, loading the local Video.HTMLWidget page under
 * a plain white action bar. onCreate reads the video fields from the intent extras and sets up the
 * web view. It installs a VideoEnabledWebChromeClient that switches between the normal layout and
 * the video layout and changes window flags when fullscreen toggles, then loads the page with
 * orientation and device query parameters. After load, videoWebViewClient calls the page's
 * onNativeReady, and the page can read the video fields through the rpcWebView bridge as a JSON
 * string. Orientation changes are passed to the page's setOrientation, and going back leaves
 * fullscreen and blanks the page.
 */
package com.selravik.catalogue.android.extend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ec.rpc.actionbar.ActionBar;
import com.ec.rpc.common.BaseActivity;
import com.ec.rpc.common.BaseApp;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.components.RPCActionSettings;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.view.ViewManager;
import com.ec.rpc.widget.video.VideoEnabledWebChromeClient;
import com.ec.rpc.widget.video.VideoEnabledWebView;
import com.selravik.catalogue.android.R;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class HTMLVideoView2 extends BaseActivity {
    private VideoEnabledWebView webView;
    ActionBar actionBar;
    TextView actionBarText;
    RelativeLayout actionbarContainer;
    ImageView actionBarImag;
    View loadingView;
    private VideoEnabledWebChromeClient webChromeClient;
    FrameLayout videoView;
    View nonVideoLayout;
    ViewGroup videoLayout;
    String videoUrl;
    String videoExt;
    String videoPreImg;
    String videoSubTitle;
    Context mContext;
    boolean isAutoPlay = false;
    boolean isLoop = false;
    LayoutInflater layoutInflater;
    /**
     * sWidth and sHeight hold percentages from getVideoScreenByPercentage, not pixels, and only
     * setVideoLayoutSize assigns them.
     */
    int sWidth = 0;
    int sHeight = 0;

    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_view);
        mContext = this;

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            videoUrl = extras.getString("url");
            videoSubTitle = extras.getString("subtitle");
            videoPreImg = extras.getString("preview");
            videoExt = extras.getString("videoExt");
            isAutoPlay = extras.getBoolean("autoplay");
            isLoop = extras.getBoolean("loop");
            Logger.log("video src: " + videoUrl + " , sub: " + videoSubTitle);
        }

        // On a fresh creation actionBar is still null here, so this only clears actions when the
        // field was already set; setVideoActionBar below assigns it.
        if (actionBar != null) {
            actionBar.removeAllActions();
        }

        setVideoActionBar();
        actionbarContainer = (RelativeLayout) findViewById(R.id.actionbar_view);

        webView = (VideoEnabledWebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        webView.getSettings().setBuiltInZoomControls(false);
        webView.setScrollbarFadingEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // Registered before loadUrl so rpcWebView already exists when the page's scripts first
        // run.
        webView.addJavascriptInterface(new VideoSource(), "rpcWebView");

        nonVideoLayout = findViewById(R.id.nonVideoLayout);
        videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
        loadingView = getLayoutInflater().inflate(R.layout.video_loading_view, null);
        // Passes both layouts so the client can move the video between nonVideoLayout and
        // videoLayout when the page goes fullscreen. No loading view is given, and the empty
        // onProgressChanged ignores load progress.
        webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, null, webView) {
            @SuppressLint("NewApi")
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }
        };

        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @SuppressLint("NewApi")
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                if (fullscreen) {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    // FLAG_FULLSCREEN hides the status bar and FLAG_KEEP_SCREEN_ON keeps the
                    // display awake during playback; setting them with |= leaves the other window
                    // flags untouched.
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        // From API 14 onward the system bars are also dimmed with low-profile
                        // mode.
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                }
                else {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    // &= ~ clears only these two bits, so the other window flags keep their values
                    // when fullscreen ends.
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }
            }
        });
        webView.setWebChromeClient(webChromeClient);

        webView.setWebViewClient(new videoWebViewClient());

        String assetPath = FileManager.getHTMLLocalUrlPath() + "Video.HTMLWidget" + "/index.html"
                + getVideoQueryParam(true);
        webView.loadUrl(assetPath);

    }

    private void setVideoActionBar() {
        setActionListIndex(RPCActionSettings.ActionGroup.ADDON);
        buildActionBar(mContext, false, true);
        actionBar = getRPCActionBar();
        setActionBarPadding();
        // The white background, hidden shadow and hidden title text and image leave an empty bar
        // above the video.
        actionBar.setBackgroundColor(Color.parseColor("#FFFFFF"));
        actionBar.setShadowVisibility(View.GONE);

        actionBarText = (TextView) actionBar.findViewById(R.id.actionbar_title);

        actionBarImag = (ImageView) actionBar.findViewById(R.id.actionbar_titleImage);
        actionBarImag.setVisibility(View.GONE);
        actionBarText.setVisibility(View.GONE);

    }

    private void setActionBarPadding() {
        // Portrait passes style 8 to the action bar, and every other orientation passes 4.
        if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            actionBar.setActionBarStyles(8);
        }
        else {
            actionBar.setActionBarStyles(4);
        }
    }

    private String getVideoQueryParam(boolean isNeedParam) {
        String param = "";
        if (isNeedParam) {
            param = "?viewer=ndroid";

            // orientation
            param += "&orientation=" + getCurrentOrientation();

            // device
            param += "&device=" + (SystemUtils.isTablet() ? "tablet" : "mobile");

            Logger.log("video query param: " + param);
        }
        return param;
    }

    private String getCurrentOrientation() {
        String orien = null;
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orien = "landscape";
        }
        else if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            orien = "portrait";
        }
        return orien;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (webView != null) {
            // Any orientation other than portrait, including undefined, is sent as landscape, so
            // the page always gets one of these two values.
            webView.loadUrl("javascript:setOrientation('"
                    + (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape") + "')");
        }
    }

    public class videoWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.log("video web page url: " + url);
            // Runs once a page has loaded, so onNativeReady is defined when it is called. super is
            // not invoked here.
            view.loadUrl("javascript:onNativeReady()");
        }

    }

    class VideoSource {
        @JavascriptInterface
        public String videoParams() throws JSONException {
            Logger.log("video sources: called");
            JSONObject videoObj = null;
            if (videoUrl.length() > 0) {
                videoObj = new JSONObject();
                videoObj.put("source", videoUrl);
                videoObj.put("ext", videoExt);
                videoObj.put("poster", videoPreImg);
                videoObj.put("autoplay", true);
                videoObj.put("loop", true);
                videoObj.put("viewer", "android");
                videoObj.put("deviceversion", Build.VERSION.SDK_INT);
                videoObj.put("subs", videoSubTitle);

                Logger.log("video sources: " + videoUrl + ", " + videoExt + ", " + videoPreImg + ", " + videoSubTitle);
            }

            return videoObj != null ? videoObj.toString() : null;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (webChromeClient != null) {
            // Asks the chrome client to leave any fullscreen video view before the page is
            // replaced with about:blank.
            webChromeClient.onHideCustomView();
        }

        if (webView != null) {
            webView.loadUrl("about:blank");
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Blanking the page before destroy stops playback and scripts before the view is
            // released.
            webView.loadUrl("about:blank");
            webView.destroy();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void setVideoLayoutSize() {
        // The cast requires the web view's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) webView.getLayoutParams();
        Logger.log("video webview wid" + param.width + "he : " + param.height);
        if (BaseApp.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape example: a 1920x1080 screen gives a 960x540 web view.
            param.width = (int) (ViewManager.getScreenWidth(mContext) * 0.5);
            param.height = (int) (ViewManager.getScreenHeight(mContext) * 0.5);
        }
        else if (BaseApp.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait example on a phone 1080 wide and 1920 high: width 1080 and height 960,
            // centred vertically. A tablet gets half the screen width instead, and both device
            // types get half the height.
            param.width = SystemUtils.isTablet() ? (int) (ViewManager.getScreenWidth(mContext) * 0.5) : ViewManager
                    .getScreenWidth(mContext);
            param.height = (int) (ViewManager.getScreenHeight(mContext) * (SystemUtils.isTablet() ? 0.5 : 0.5));
            param.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        webView.setLayoutParams(param);
        // Calls getVideoScreenByPercentage twice; both calls return the same pair because device
        // type and orientation do not change in between.
        sWidth = getVideoScreenByPercentage()[0];
        sHeight = getVideoScreenByPercentage()[1];
    }

    private int[] getVideoScreenByPercentage() {

        final int MOB_WIDTH_PERCENT = 100;
        final int MOB_HEIGHT_PERCENT = 50;

        final int TAB_WIDTH_PERCENT = 50;
        final int TAB_HEIGHT_PERCENT = 50;

        int[] screen = new int[2];
        // Tablet gets 50% by 50% in any orientation. A phone gets 100% by 50% in portrait and 50%
        // by 50% otherwise.
        if (SystemUtils.isTablet()) {
            screen[0] = TAB_WIDTH_PERCENT;
            screen[1] = TAB_HEIGHT_PERCENT;
        }
        else {

            // Considering landscape mode as tablet and get the width & height for video.
            screen[0] = (BaseApp.getOrientation() == Configuration.ORIENTATION_PORTRAIT) ? MOB_WIDTH_PERCENT : TAB_WIDTH_PERCENT;
            screen[1] = MOB_HEIGHT_PERCENT;
        }
        return screen;
    }
}
