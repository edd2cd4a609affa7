/*
 * Shows the page at ProductTrayActivity.moreInfoLink in a full-screen WebView, with the "prodname"
 * extra as the action bar title. onCreate sets up the window, the action bar and the WebView,
 * clears the cache and history, then loads the link. The web client shows the progress bar while a
 * page loads and keeps every link inside this WebView. The static webViewOpened is true from
 * onCreate until onDestroy, and the WebView timers are paused and resumed with the activity.
 */
package com.selravik.catalogue.android;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ec.rpc.actionbar.ActionBar;
import com.ec.rpc.common.BaseFragmentActivity;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.components.RPCActionSettings;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.view.ViewManager;
import com.ec.rpc.widget.AutoResizeTextView;

public class ExtendedWebView extends BaseFragmentActivity
{
	WebView extendedWebView;
	private ProgressBar progressBar;
	String prodname;
	AnimationDrawable animation;
	Context mContext;
	LinearLayout chapterTextLayout;
	/**
	 * Static, so other classes can read whether this screen is currently open.
	 */
	public static boolean webViewOpened = false;
	ImageView loading;

	public AnimationDrawable actionLoading;

	AutoResizeTextView actionBarText;
	ImageView actionBarImag;
	ActionBar actionBar;

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		setContentView(R.layout.extended);

		webViewOpened = true;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		extendedWebView = (WebView) findViewById(R.id.webExtended);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);

		// getExtras returns null when the intent carries no extras, so the launching intent must
		// supply them.
		Bundle extras = getIntent().getExtras();
		prodname = extras.getString("prodname");
		mContext = this;

		extendedWebView.setVerticalScrollBarEnabled(false);

		extendedWebView.getSettings().setJavaScriptEnabled(true);

		// actionBar is assigned only in setWebActionBar, so on a fresh create it is still null
		// here.
		if (actionBar != null)
		{
			actionBar.removeAllActions();
		}
		setWebActionBar(this);
		extendedWebView.setWebViewClient(new MyCustomWebViewClient());
		

		WebSettings webSettings = extendedWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		extendedWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		
		// Cache, history and the current view are cleared before each load, so every opening
		// starts without the earlier pages.
		extendedWebView.clearCache(true);
		extendedWebView.clearHistory();
		extendedWebView.clearView();
		extendedWebView.loadUrl(ProductTrayActivity.moreInfoLink);
		Logger.log("Extended Url : " + ProductTrayActivity.moreInfoLink);

	
	}

	class Starter implements Runnable
	{
		public void run()
		{
			animation.start();
		}
	}

	private void setWebActionBar(ExtendedWebView mContext)
	{
		setActionListIndex(RPCActionSettings.ActionGroup.ADDON);
		buildActionBar(mContext, false, true);
		actionBar = getRPCActionBar();
		actionBar.setBackgroundColor(Color.parseColor("#FFFFFF"));
		setActionBarPadding();
		actionBar.setShadowVisibility(View.GONE);

		actionBarText = (AutoResizeTextView) actionBar.findViewById(R.id.actionbar_title);
		actionBarImag = (ImageView) actionBar.findViewById(R.id.actionbar_titleImage);
		actionBarImag.setVisibility(View.GONE);
		actionBarText.setVisibility(View.VISIBLE);
		chapterTextLayout = (LinearLayout) actionBar.findViewById(R.id.actionbar_title_view);

		setChapterTextLayoutWidth();
		actionBarText.setTextAuto(prodname);
	}

	private void setActionBarPadding()
	{
		// Style 8 is used in portrait and style 4 otherwise; the style is set again on each
		// configuration change.
		if (getOrientation() == Configuration.ORIENTATION_PORTRAIT)
		{
			actionBar.setActionBarStyles(8);
		} else
		{
			actionBar.setActionBarStyles(4);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		refreshActionBar(true);
		setActionBarPadding();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		extendedWebView.resumeTimers();
		
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		// pauseTimers and resumeTimers act on all WebViews in the process, not only this one.
		extendedWebView.pauseTimers();
	}

	@Override
	protected void onResume() {
		super.onResume();
		extendedWebView.resumeTimers();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		webViewOpened = false;
	}

	public class MyCustomWebViewClient extends WebViewClient
	{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			progressBar.setVisibility(View.VISIBLE);
			Logger.log("onPageStarted: " + url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url)
		{
			Logger.log("shouldOverrideUrlLoading: " + url);
			// Every link loads in the same WebView, and returning true stops the system from
			// handing it to another app.
			webView.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView webView, String url)
		{
			Logger.log(":onPageFinished: " + url);
			progressBar.setVisibility(View.GONE);
		}
	}

	public void setChapterTextLayoutWidth()
	{
		if (chapterTextLayout != null)
		{
			LinearLayout.LayoutParams viewParam = (LinearLayout.LayoutParams) chapterTextLayout.getLayoutParams();
			// The title area is half the screen width on dense screens or tablets and 1/2.5 of it
			// otherwise. A 720 px screen at density 2 gives 360 px, and a 480 px phone screen at
			// density 1 gives 192 px.
			float divideBy = (SystemUtils.getDensity() > 1.0f || SystemUtils.isTablet()) ? 2.0f : 2.5F;
			viewParam.width = (int)((ViewManager.getScreenWidth(mContext) / divideBy));
			chapterTextLayout.setLayoutParams(viewParam);
		}
	}
}
