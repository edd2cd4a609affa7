/*
 * Shows one video inside a Cordova web view that loads the local Video.HTMLWidget page. onCreate
 * reads the clip's URL, poster, subtitle and extension from the intent extras into fields and
 * closes any open MetaioCloudPluginActivity. inflateIds then sets up the web view, registers
 * VideoSource under the name rpcWebView and loads the page with orientation and device query
 * parameters. When loading finishes, VideoWebClient calls the page's onNativeReady, and page
 * scripts can call videoParams to read the same fields as JSON. The lifecycle methods pause and
 * resume web view timers, request or abandon audio focus, and stop and blank the page on exit.
 */
package com.selravik.catalogue.android.extend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ec.rpc.common.BaseFragmentActivity;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.log.Logger;
import com.selravik.catalogue.android.R;
import com.selravik.catalogue.android.metaiocloudplugin.MetaioCloudPluginActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.json.JSONException;
import org.json.JSONObject;

public class HTML5CordovaVideoView extends BaseFragmentActivity implements CordovaInterface {

    CordovaWebView cwv;

    /**
     * Handed to Cordova plugins through getThreadPool; a cached pool creates threads on demand and
     * reuses idle ones.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    String videoUrl;
    String videoExt;
    String videoPreImg;
    String videoSubTitle;
    Context mContext;
    boolean isAutoPlay = false;
    boolean isLoop = false;
    private Object keepRunning;

    /**
     * The same instance is passed to requestAudioFocus and abandonAudioFocus, so the abandon call
     * matches the earlier request; focus changes themselves are ignored.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
        }
    };

    /**
     * Holds the JSON built by videoParams during the latest onCreate, and is null when that launch
     * had no non-empty video_url. Being static, it outlives this activity and is replaced on each
     * launch.
     */
    public static JSONObject mVideoObj = null;

    /**
     * Static so the static trackStats can reach it; each onCreate with extras overwrites it, and
     * it becomes null if the spreadId extra is absent.
     */
    private static String spreadId = "";

    private static String contentType = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        setContentView(R.layout.cordova_video);

        Bundle extras = getIntent().getExtras();

        // Finishes the activity whose context MetaioCloudPluginActivity still holds, so that
        // screen does not stay underneath; the cast requires that context to be an Activity.
        if (MetaioCloudPluginActivity.mContext != null) {
            ((Activity) MetaioCloudPluginActivity.mContext).finish();
        }

        if (extras != null) {
            videoUrl = extras.getString("video_url");
            videoSubTitle = extras.getString("subtitle");
            videoPreImg = extras.getString("preview");
            videoExt = extras.getString("videoExt");
            // getBoolean yields false when the key is absent, so autoplay and loop default to off.
            isAutoPlay = extras.getBoolean("autoplay");
            isLoop = extras.getBoolean("loop");

            // On tablets, the ldpi_large rendition is swapped for mdpi_large, so
            // ".../ldpi_large/clip.mp4" becomes ".../mdpi_large/clip.mp4".
            if (SystemUtils.isTablet()) {
                if (videoUrl != null && videoUrl.contains("ldpi_large")) {
                    videoUrl = videoUrl.replace("ldpi_large", "mdpi_large");
                }
            }

            spreadId = extras.getString("spreadId");
            contentType = extras.getString("contentType");

            Logger.log("video src: " + videoUrl + " , sub: " + videoSubTitle);
        }

        try {
            // Builds the JSON once, using the fields set just above. A JSONException is swallowed
            // before the assignment, so mVideoObj keeps its previous value in that case.
            mVideoObj = new VideoSource().videoParams("");
            Logger.log("mVideoObj - " + mVideoObj);
        }
        catch (JSONException e) {
        }

        // Must run after the extras are read, because the query string and the rpcWebView bridge
        // both read the fields set above.
        inflateIds();

    }

    private void inflateIds() {
        cwv = (CordovaWebView) findViewById(R.id.cordovaView);
        cwv.getSettings().setJavaScriptEnabled(true);
        cwv.getSettings().setDomStorageEnabled(true);

        // Page scripts see this object as window.rpcWebView, and only its methods marked
        // @JavascriptInterface can be called.
        cwv.addJavascriptInterface(new VideoSource(), "rpcWebView");
        cwv.setWebViewClient(new VideoWebClient(null, cwv));
        // Example on a phone in portrait: the URL ends in
        // Video.HTMLWidget/index.html?viewer=ndroid&orientation=portrait&device=mobile.
        String assetPath = FileManager.getHTMLLocalUrlPath() + "Video.HTMLWidget" + "/index.html"
                + getVideoQueryParam(true);
        cwv.loadUrl(assetPath);
    }

    class VideoWebClient extends CordovaWebViewClient {
        public VideoWebClient(CordovaInterface cordova, CordovaWebView cwv) {
            super(cordova, cwv);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.log("onPageFinished: onNativeReady ");
            // Runs only after the page has loaded, so the page's onNativeReady function is defined
            // when it is called.
            view.loadUrl("javascript:onNativeReady()");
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

    /**
     * Returns null for any orientation other than landscape or portrait, and string concatenation
     * then puts orientation=null into the query.
     */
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

    class VideoSource {
        @JavascriptInterface
        public JSONObject videoParams(String temp) throws JSONException {
            Logger.log("video sources: called", "native interface");
            JSONObject videoObj = null;
            if (videoUrl != null && videoUrl.length() > 0) {
                videoObj = new JSONObject();
                videoObj.put("source", videoUrl);
                videoObj.put("ext", videoExt);
                videoObj.put("poster", videoPreImg);
                videoObj.put("autoplay", true);
                videoObj.put("loop", true);
                videoObj.put("viewer", "android");
                videoObj.put("deviceversion", Build.VERSION.SDK_INT);
                videoObj.put("subs", videoSubTitle);

                Logger.log("video sources: " + videoUrl + ", " + videoExt + ", " + videoPreImg + ", " + videoSubTitle,
                        "");
            }

            return videoObj;
        }
    }

    class ChromeClient extends CordovaChromeClient {

        public ChromeClient(CordovaInterface cordova) {
            super(cordova);
        }

        @Override
        public View getVideoLoadingProgressView() {
            return null;
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            Logger.log("onShowCustomView orrided..");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // pauseTimers is process-wide, so it halts JavaScript timers in every WebView of the app,
        // not only this one.
        cwv.pauseTimers();
        // pause audio
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Takes transient audio focus while paused, which asks other players to pause briefly;
        // onResume and onDestroy give it up with the same listener.
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        cwv.resumeTimers();
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(audioFocusListener);
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {

    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {

    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Object onMessage(String id, Object data) {
        // Returns true for every message id and ignores the data.
        return true;
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    @Override
    public void onBackPressed() {
        // The page's stopVideo runs and the page is unloaded while the web view still exists,
        // after super.onBackPressed has started finishing the activity.
        super.onBackPressed();

        if (cwv != null) {
            cwv.loadUrl("javascript:stopVideo()");

        }

        if (cwv != null) {
            cwv.loadUrl("");
        }

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(audioFocusListener);
        if (cwv != null) {
            // Loading about:blank before destroy stops playback and page scripts before the view
            // is torn down.
            cwv.loadUrl("about:blank");
            cwv.destroy();
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // WebView timers are process-wide, so resuming them here lets other WebViews in the app
        // run while this screen is hidden.
        cwv.resumeTimers();
    }
    
    public static void trackStats(String str){
        // Uses the static spreadId and contentType from the latest onCreate, so stats are reported
        // against the most recently opened video; before any launch both are empty strings.
        ClientSettings.getStatsHandler().trackExtendedStats("", "extended_content", str, spreadId, contentType, "");
    }

}
