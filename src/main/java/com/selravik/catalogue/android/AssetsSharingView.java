/*
 * Hosts a full-window web page for sharing catalogue assets and bridges it to native code.
 * onCreate reads context, spreadId, productId and channel from the launching intent, builds an
 * AssetsSharing controller from them, and loads the URL that controller produces into a
 * JavaScript-enabled WebView. The page calls back through the "assetsharing" interface to fetch
 * translations, share lists and sharing info, start a share, toggle the loading image, record
 * stats or close the screen. After each page load the native side calls onNativeReady() in the
 * page, and orientation changes reach it through setOrientation.
 */
package com.selravik.catalogue.android;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ec.rpc.common.BaseFragmentActivity;
import com.ec.rpc.common.RPCWebInterface;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.controller.addons.AssetsSharing;
import com.ec.rpc.controller.statistics.StatsTrackType;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.view.ViewManager;
import com.ec.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class AssetsSharingView extends BaseFragmentActivity implements
		View.OnClickListener {

	WebView mWebView;
	AssetsSharing assetsController;
	public ImageView loadingImage;
	AnimationDrawable animation;
	int width, height;
	RelativeLayout emptyLayout, webLayout;
	Context mContext;
	Bundle bundle = null;
	String currentContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assetsweb);
		try {
			// The hardware acceleration flag is requested only on Honeycomb and later. A failure
			// is logged and the screen is still built.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
						WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		} catch (Exception e) {
			Logger.log("Hardware Accelration error");
		}
		mContext = this;

		// The launching intent must carry these extras. currentContext is kept because
		// setShareStats later picks the stats event by it.
		Bundle dataBundle = getIntent().getExtras();
		currentContext = dataBundle.getString("context");
		String spreadId = dataBundle.getString("spreadId");
		String productId = dataBundle.getString("productId");
		String channel = dataBundle.getString("channel");

		assetsController = new AssetsSharing(mContext, currentContext, channel);
		webLayout = (RelativeLayout) findViewById(R.id.weblayout);
		webLayout.setOnClickListener(this);
		mWebView = (WebView) findViewById(R.id.webview);
		loadingImage = (ImageView) findViewById(R.id.assetloading);
		animation = ECAnimation.startAnimation(this);
		animation.setOneShot(false);

		loadingImage.setBackgroundDrawable(animation);
		// start the loading throbber once the view is attached
		loadingImage.post(new Starter());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new customWebChromeClient());
		setLayoutParams();
		mWebView.setWebViewClient(new MyCustomWebViewClient());
		// The cache, including disk files, and the history are cleared before the first load, so
		// each opening of this screen fetches the sharing page fresh.
		mWebView.clearCache(true);
		mWebView.clearHistory();
		mWebView.clearView();
		// The page sees AndroidInterface as the JavaScript object "assetsharing". Only its
		// @JavascriptInterface methods can be called from the page.
		mWebView.addJavascriptInterface(new AndroidInterface(mContext),
				"assetsharing");
		mWebView.loadUrl(assetsController.getImageAssetsURL(productId, spreadId));
	}

	/**
	 * Returns 75% of the screen width and 30% of its height. For example, a 1080x1920 screen gives
	 * 810 and 576.
	 */
	public int[] getScreenDimension() {
		return new int[] {
				(int) (0.75 * ViewManager.getScreenWidth()),
				(int) (0.30 * ViewManager.getScreenHeight()) };
	}

	/**
	 * Only tablets are resized; phones keep the size from the XML layout. The WebView is centred
	 * and made 30 units (converted by Utils.toPix) narrower than the screen. Its height is 45% of
	 * the screen on large tablets and 50% on others, so a 1600-pixel-high large tablet gets 720.
	 */
	private void setLayoutParams() {
		if (SystemUtils.isTablet()) {
			RelativeLayout.LayoutParams mLayoutParms = (RelativeLayout.LayoutParams) mWebView
					.getLayoutParams();
			mLayoutParms.addRule(RelativeLayout.CENTER_IN_PARENT);
			mLayoutParms.width = (int) (ViewManager.getScreenWidth() - Utils
					.toPix(30F, mContext));
			double ratio = SystemUtils.isLargeTablet() ? 0.45 : 0.5;
			mLayoutParms.height = (int) (ViewManager.getScreenHeight() * ratio);
			mWebView.setLayoutParams(mLayoutParms);
		}
	}

	/**
	 * Logs JavaScript alerts, then leaves alert and new-window handling to the default
	 * WebChromeClient behaviour.
	 */
	public class customWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			Logger.log("inside webchrome Alert" + message);
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog,
				boolean isUserGesture, Message resultMsg) {
			return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
		}

	};

	/**
	 * Any value other than "true", compared case-insensitively, hides the image. GONE is used, so
	 * the hidden image takes no layout space.
	 */
	public void showProcessing(String isVisible) {
		if (isVisible.equalsIgnoreCase("true"))
			loadingImage.setVisibility(View.VISIBLE);
		else
			loadingImage.setVisibility(View.GONE);

	}

	/**
	 * WebView calls these methods on its own background thread, not the UI thread. Any method that
	 * touches views therefore has to hand the work to the UI thread.
	 */
	public class AndroidInterface implements RPCWebInterface {

		Context mContext;

		/** Instantiate the interface and set the context 
		 * @param c */
		public AndroidInterface(Context c) {
			mContext = c;
		}
		@JavascriptInterface
		public String getTranslation(String[] keys) {
			Logger.log("Get Tranlsation ");
			return assetsController.getTranslationForKeys(keys);
		}

		@JavascriptInterface
		public String getContextImage() {
			Logger.log("getContextImage");
			return assetsController.getContextImage();
		}

		@JavascriptInterface
		public void shareToChannel(String channel, String url) {
			Logger.log("ShareTOChannel :" + channel + "  " + url);

		}

		@JavascriptInterface
		public String getShareList() {
			Logger.log("getShareList");
			return assetsController.getSharableAssets();
		}

		@JavascriptInterface
		public String getLiveUrl() {
			Logger.log("getLiveUrl");
			// Builds the link from the catalougeId of FreeScrollView's current pager.
			return ViewManager.getEmailPath(FreeScrollView.getPager().catalougeId);
		}

		@JavascriptInterface
		public String getShareInfo() {
			Logger.log("getContextImage");
			return assetsController.getSharingInformation();
		}

		@JavascriptInterface
		public void closeAssetView() {
			finish();
		}

		@JavascriptInterface
		public void shareToChannel(String shareJSON) {
			Logger.log("ShareTOChannel :" + shareJSON);
			// While a share is already being processed, new requests are dropped, so repeated taps
			// cannot start a second share. Malformed JSON is only logged.
			if (!((BaseFragmentActivity) mContext).isProcessing()) {
				Logger.log("ShareTOChannel : proceed " + shareJSON);
				((BaseFragmentActivity) mContext).showProcessing();
				try {
					assetsController.parseShareJSON(new JSONObject(shareJSON));
				} catch (JSONException e) {
					Logger.error("shareToChannel ", e);
				}
			}
		}

		@JavascriptInterface
		public void enableLoading(final String enable) {
			Logger.log("enableLoading : " + enable);
			// runOnUiThread only calls this Thread's run(); no new thread is started. The
			// visibility change therefore executes on the UI thread, as view updates require.
			Thread t = new Thread(new Runnable() {
				public void run() {
					((AssetsSharingView) mContext).showProcessing(enable);
				}
			});
			AssetsSharingView.this.runOnUiThread(t);
		}

		@JavascriptInterface
		public void trackStats(String string) {
			Logger.log("TrackStats " + string);
			setShareStats(string);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The layout is recomputed because the screen dimensions change with orientation. The page
		// is told "portrait" only for portrait; every other value is sent as "landscape".
		setLayoutParams();
		mWebView.loadUrl("javascript:setOrientation" + "('"
				+ (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape") + "')");
	}

	public void onClick(View v) {
		// Tapping the layout around the WebView closes the screen.
		if (v.getId() == R.id.weblayout)
			finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		((BaseFragmentActivity) mContext).hideProcessing();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Every branch sets the STATE track type first. It then records a page share, a product share,
	 * or, for any other context, an extended-content share.
	 */
	private void setShareStats(String share) {
		if (currentContext.equalsIgnoreCase("page")) {
			StatsTrackType.setTrackType(StatsTrackType.sType.STATE);
			ClientSettings.getStatsHandler().trackSharePage("");
		} else if (currentContext.equalsIgnoreCase("product")) {
			StatsTrackType.setTrackType(StatsTrackType.sType.STATE);
			ClientSettings.getStatsHandler().trackShareProduct("");
		} else {
			StatsTrackType.setTrackType(StatsTrackType.sType.STATE);
			ClientSettings.getStatsHandler().trackShareExtendedContent("");
		}

	}

	public class MyCustomWebViewClient extends WebViewClient {
		public int count = 0;

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Logger.log("PTV : onPageStarted - " + url);
			loadingImage.setVisibility(View.VISIBLE);
		}

		/**
		 * Returning true stops the WebView from following any link. The loaded page stays, and
		 * only loadUrl calls from native code change what is shown.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView webview, String url) {
			Logger.log("PTV : shouldOverrideUrlLoading - " + url);
			return true;

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Logger.log("PTV : onPageFinished - " + url);
			// Tells the page the native bridge is ready. The loading image shown in onPageStarted
			// is not hidden here; the page can hide it through enableLoading.
			mWebView.loadUrl("javascript:onNativeReady()");
		}
	}

	class Starter implements Runnable {
		public void run() {
			animation.start();
		}
	}
}
