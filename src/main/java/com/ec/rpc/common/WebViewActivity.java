/*
 * Shows a URL from the launching intent's extras in a full-screen WebView, with a looping loading
 * animation that is hidden when a page finishes. onCreate sets up the window, the WebView settings
 * and the action bar. It then reads "url", rewrites it through the stats handler and passes it
 * through validateUrl to route PDFs to the Google Docs viewer. The openInWebview flag is shared
 * with the inner client: any touch clears it, and after that navigations are also sent to an
 * external browser chooser via openBrowser, which finishes the activity. onDestroy blanks the page
 * before dropping the WebView.
 */
package com.ec.rpc.common;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ec.rpc.actionbar.ActionBar;
import com.ec.rpc.components.RPCActionSettings;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.utils.Utils;
import com.selravik.catalogue.android.ECAnimation;
import com.selravik.catalogue.android.R;

import java.net.URI;
import java.net.URLEncoder;

/**
 * This is common activity to display content within app window
 */
public class WebViewActivity extends BaseFragmentActivity {

	/**
	 * Shows the looping animation from onCreate until MyCustomWebViewClient.onPageFinished hides
	 * it.
	 */
	ImageView loading;
	ProgressBar progressBar;
	WebView mWebView;
	Handler myHandler = new Handler();

	// for actionbar
	TextView abTitile;
	ImageView abTitleImg;
	ActionBar actionBar;
	AnimationDrawable animation;
	/** set to true if URL need to open within webview else open in browser */

	boolean openInWebview = true;
	/**
	 * Holds the stats-rewritten start URL; on tablets shouldOverrideUrlLoading compares each
	 * navigation against it.
	 */
	String mURL = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getIntent().getExtras();
		super.onCreate(bundle);
		try {
			// Hardware acceleration is requested only on Honeycomb or later, and any exception is
			// ignored so the window keeps its default rendering.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			}
		} catch (Exception e) {
		}
		setContentView(R.layout.extended);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // State app in fullscreen.
		
		mWebView = (WebView) findViewById(R.id.webExtended);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		loading = (ImageView) findViewById(R.id.extendedLoading);
		loading.setVisibility(View.VISIBLE);

		// Starting the animation is deferred with post, so Starter runs after the view is attached
		// and laid out.
		animation = ECAnimation.startAnimation(this);
		animation.setOneShot(false);
		loading.setBackgroundDrawable(animation);
		loading.post(new Starter());

		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient());
		
		mWebView.setWebViewClient(new MyCustomWebViewClient(){
	      public void onProgressChanged(WebView view, int newProgress) {

	      }
	    });
		
		//remove existing actionbar
		if (actionBar != null) {
			actionBar.removeAllActions();
		}

		//to display actionbar in the content
		setWebActionBar(this);

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		
		// Tablets keep the layout width, while phones use a wide viewport with overview mode so
		// the page is zoomed out to fit the screen.
		if(SystemUtils.isTablet()) {
			mWebView.getSettings().setUseWideViewPort(false); // tablet
		} else {
			mWebView.getSettings().setLoadWithOverviewMode(true); // mobile
			mWebView.getSettings().setUseWideViewPort(true);
		}
		
		mWebView.getSettings().setNeedInitialFocus(false);
		mWebView.setFocusable(true);
		mWebView.setFocusableInTouchMode(true);

		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.setWebViewClient(new MyCustomWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Cache, history and current view are cleared so every open of this activity starts from a
		// fresh state.
		mWebView.clearCache(true);
		mWebView.clearHistory();
		mWebView.clearView();

		// The first touch marks user interaction, which makes later link loads open in a browser;
		// returning false still lets the WebView handle the touch.
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				openInWebview = false;
				return false;
			}
		});

		bundle = getIntent().getExtras();

		if (bundle.containsKey("screenType")) {
			if (bundle.getString("screenType").equalsIgnoreCase("popup"))
				openInWebview = true;
		}
		mURL = bundle.getString("url");

		// Catalogue and spread ids are passed to the stats handler only when both keys exist and
		// spreadId is non-null; otherwise the single-argument form is used.
		if (bundle.containsKey("catalogueId") && bundle.containsKey("spreadId") && bundle.getString("spreadId") != null) {
			mURL = ClientSettings.getStatsHandler().validateStatsQueryParam(mURL, bundle.getInt("catalogueId"), bundle.getString("spreadId"));
		} else {
			mURL = ClientSettings.getStatsHandler().validateStatsQueryParam(mURL);
		}
		Logger.log("Extended Url : " + mURL);
		mWebView.setInitialScale(100);
		mWebView.loadUrl(validateUrl(mURL));
	}

	public String validateUrl(String url) {

		String validateURL = url;

		// check PDF
		if (validateURL.contains(".pdf")) {
			if (!Utils.getDomainName(validateURL).contains("docs.google.com"))
				validateURL = "http://docs.google.com/gview?embedded=true&url=" + Uri.encode(validateURL);

		}

		return validateURL;
	}


	/**
	 * Offers a chooser for viewing the link and closes this activity; if no activity can handle
	 * it, the error is only logged and the activity stays open.
	 */
	public void openBrowser(String downloadLink) {
		try {
			startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadLink)), "Chose browser"));
			finish();
		} catch (ActivityNotFoundException ex) {
			Logger.log("Activity not found");
		}
	}



	public class MyCustomWebViewClient extends WebViewClient {
		boolean timeout = true;

		/**
		 * Any finished page, including later navigations, hides the loading image.
		 */
		public void onPageFinished(WebView webView, String url) {
			Logger.log(":onPageFinished: " + url);
			loading.setVisibility(View.GONE);
			timeout = false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						Logger.error("Error", e);
					}
				}
			}).start();

		}

		/**
		 * Because && binds tighter than ||, a non-PDF URL goes to the browser after a touch on
		 * phones, and on tablets only when it differs from mURL. A PDF off docs.google.com always
		 * goes to the browser. Returning false lets the WebView load the URL as well.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			Logger.log("shouldOverrideUrlLoading: " + url);
			if (url.contains(".pdf")) {
				if (!Utils.getDomainName(url).contains("docs.google.com")) {
					openBrowser(url);
				}
			} else if (!url.contains(".pdf") && (SystemUtils.isTablet() && isUrlEquals(mURL, url) == false && openInWebview == false) || (!SystemUtils.isTablet() && openInWebview == false)) {
				openBrowser(url);
			}

			return false;
		}

		/**
		 * Both strings are URL-encoded as UTF-8 before being parsed, so the comparison is close to
		 * an exact text match: a trailing slash makes two URLs unequal, and any parse or encoding
		 * exception gives false.
		 */
		private boolean isUrlEquals(String homePageUrl, String url) {

			boolean isEquals = false;
			try {
				URI u1 = new URI(URLEncoder.encode(homePageUrl, "UTF-8"));
				URI u2 = new URI(URLEncoder.encode(url, "UTF-8"));
				Logger.log("isUrlEquals: " + u1 + " - " + u2);
				if (u1.compareTo(u2) == 0) {
					isEquals = true;
				}
			} catch (Exception e) {
				Logger.error("isUrlEquals: " + homePageUrl + " - " + url + e.getMessage());
			}

			return isEquals;
		}
	}

	/**
	 * Called when the activity is about to be destroyed.
	 */
	@Override
	protected void onDestroy() {
		// Loading a blank page stops the current content before the WebView reference is cleared.
		mWebView.loadUrl("about:blank");
		mWebView = null;
		super.onDestroy();
	}

	/**
	 * Posted from onCreate to start the loading animation once the image view is on screen.
	 */
	class Starter implements Runnable {
		@Override
		public void run() {
			animation.start();
		}
	}

	// To set action bar.
	private void setWebActionBar(WebViewActivity mContext) {
		// The ADDON action group is selected before the bar is built, and actionBar is read only
		// after buildActionBar has run.
		setActionListIndex(RPCActionSettings.ActionGroup.ADDON);
		buildActionBar(mContext, false, true);
		actionBar = getRPCActionBar();
		setActionBarPadding();
		actionBar.setBackgroundColor(Color.parseColor("#FFFFFF"));
		actionBar.setShadowVisibility(View.GONE);
		abTitile = (TextView) actionBar.findViewById(R.id.actionbar_title);
		abTitleImg = (ImageView) actionBar.findViewById(R.id.actionbar_titleImage);

		// Both the title text and the title image are hidden, leaving only the bar's actions
		// visible.
		abTitleImg.setVisibility(View.GONE);
		abTitile.setVisibility(View.GONE);

	}

	/**
	 * Portrait selects style 8, and every other orientation selects style 4.
	 */
	private void setActionBarPadding() {
		if (getOrientation() == Configuration.ORIENTATION_PORTRAIT)
			actionBar.setActionBarStyles(8);
		else
			actionBar.setActionBarStyles(4);
	}
}
