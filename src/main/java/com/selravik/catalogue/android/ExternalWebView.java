/*
 * Opens the "url" extra in a full-screen WebView after two changes to it. The stats handler first
 * rewrites its query, adding the catalogue and spread ids when the extras carry them. validateUrl
 * then sends PDF links to the Google Docs viewer. A looping animation in the loading image runs
 * until a page finishes loading, and links clicked in the page go through validateUrl as well. On
 * back, a close event is sent to the stats handler when a spread id or content type was supplied,
 * then the activity finishes.
 */
package com.selravik.catalogue.android;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import com.ec.rpc.common.BaseFragmentActivity;
import com.ec.rpc.components.RPCActionSettings;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.utils.Utils;

public class ExternalWebView extends BaseFragmentActivity
{
	WebView mWebView;
	ProgressBar progressBar;

	AnimationDrawable animation;
	ImageView loading;
	ImageView actionBarImag;
	TextView actionBarText;
	ActionBar actionBar;
	Handler myHandler = new Handler();
	String spreadId = null;
	String contentType = null;

	@Override
	public void onCreate(Bundle icicle)
	{
		Bundle extras = getIntent().getExtras();
		// super.onCreate is given the intent extras, not the saved instance state.
		super.onCreate(extras);

		try
		{
			// Hardware acceleration is requested on API 11 and later, and any failure is logged
			// and ignored.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				// hardware acceleration
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			}
		} catch (Exception e)
		{
			Logger.log("Hardware Accelration error");
		}

		setContentView(R.layout.extended);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mWebView = (WebView) findViewById(R.id.webExtended);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		loading = (ImageView) findViewById(R.id.extendedLoading);
		loading.setVisibility(View.VISIBLE);
		animation = ECAnimation.startAnimation(this);
		animation.setOneShot(false);
		loading.setBackgroundDrawable(animation);
		// The animation is started from a Runnable posted to the loading view, so it begins after
		// the view is attached.
		loading.post(new Starter());

		mWebView.setVerticalScrollBarEnabled(true);

		mWebView.getSettings().setJavaScriptEnabled(true);
		
		
		mWebView.setWebChromeClient(new WebChromeClient());
		// The later setWebViewClient and setWebChromeClient calls replace both clients set here,
		// because a WebView keeps only the last client of each kind.
		mWebView.setWebViewClient(new MyCustomWebViewClient() {

			public void onProgressChanged(WebView view, int newProgress)
			{
			}
		});
		if (actionBar != null)
		{
			actionBar.removeAllActions();
		}
		setWebActionBar(this);

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setAllowFileAccess(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			// From API 16, file URLs may not read other files or other origins, while file access
			// itself stays allowed.
			mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
			mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}
		mWebView.getSettings().setLoadsImagesAutomatically(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setNeedInitialFocus(false);
		mWebView.setFocusable(true);
		mWebView.setFocusableInTouchMode(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.setWebViewClient(new MyCustomWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.clearCache(true);
		mWebView.clearHistory();
		mWebView.clearView();
		
		extras = getIntent().getExtras();
		String url = extras.getString("url");
		// The three-argument form is used only when both ids are present and the spread id is
		// non-null; otherwise only the URL is passed.
		if (extras.containsKey("catalogueId") && extras.containsKey("spreadId")
				&& extras.getString("spreadId") != null)
		{
			url = ClientSettings.getStatsHandler().validateStatsQueryParam(url, extras.getInt("catalogueId"),
					extras.getString("spreadId"));
		} else
		{
			url = ClientSettings.getStatsHandler().validateStatsQueryParam(url);
		}
		// Kept for onBackPressed, which reports a close event when either value is set.
		spreadId = extras.containsKey("spreadId") ? extras.getString("spreadId") : null;
		contentType = extras.containsKey("content_type") ? extras.getString("content_type") : null;
		Logger.log("Extended Url : " + url);
		// Starts the page at 100 percent scale.
		mWebView.setInitialScale(100);
		mWebView.loadUrl(validateUrl(url));
		
        
	}

	public class MyCustomWebViewClient extends WebViewClient
	{
		boolean timeout = true;

	

		@Override
		public void onPageFinished(WebView webView, String url)
		{
			Logger.log(":onPageFinished: " + url);
			// The loading image is hidden when any page finishes, and this class does not show it
			// again for later pages.
			loading.setVisibility(View.GONE);
			timeout = false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			new Thread(new Runnable()
			{

				public void run()
				{

					try
					{

						Thread.sleep(1000);

					} catch (InterruptedException e)
					{
						Logger.error("Error", e);
					}
				}
			}).start();
			
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url)
		{
			Logger.log("shouldOverrideUrlLoading: " + url);
			// Links clicked inside the page also go through validateUrl, so linked PDFs open in
			// the viewer too.
			url = ExternalWebView.this.validateUrl(url);
			webView.loadUrl(url);
			return true;
		}
	}

	class Starter implements Runnable
	{
		public void run()
		{
			animation.start();
		}
	}
	// PDF links are shown through the Google Docs viewer
	public String validateUrl(String url){
		// Matches ".pdf" anywhere in the URL, including the query. A link ending in a.pdf is
		// percent-encoded by Uri.encode, with ':' becoming %3A and '/' becoming %2F, and passed as
		// the viewer's url parameter. Links already on the viewer's domain are left as they are,
		// so they are not wrapped twice.
		if(url.contains(".pdf")){
			String domainName = Utils.getDomainName(url);
			if(!domainName.contains("docs.google.com"))
			url ="http://docs.google.com/gview?embedded=true&url="+Uri.encode(url);
		}
		return url;
	}
	@Override
	protected void onDestroy()
	{
		// Replaces the page with a blank one before the reference is dropped, so the loaded
		// content stops.
		mWebView.loadUrl("about:blank");
		mWebView = null;
		super.onDestroy();
	}	

	private void setWebActionBar(ExternalWebView mContext)
	{
		setActionListIndex(RPCActionSettings.ActionGroup.ADDON);
		buildActionBar(mContext, false, true);
		actionBar = getRPCActionBar();
		setActionBarPadding();
		actionBar.setBackgroundColor(Color.parseColor("#FFFFFF"));
		actionBar.setShadowVisibility(View.GONE);

		actionBarText = (TextView) actionBar.findViewById(R.id.actionbar_title);
		actionBarImag = (ImageView) actionBar.findViewById(R.id.actionbar_titleImage);
		actionBarImag.setVisibility(View.GONE);
		// Both the title text and the title image are hidden, so this screen has no title.
		actionBarText.setVisibility(View.GONE);

	}

	private void setActionBarPadding()
	{
		if (getOrientation() == Configuration.ORIENTATION_PORTRAIT)
		{
			actionBar.setActionBarStyles(8);
		} else
		{
			actionBar.setActionBarStyles(4);
		}
	}

	@Override
	public void onBackPressed()
	{
		Logger.log("Video onBack " + contentType);
		// The close event is sent when either the spread id or the content type is present, with
		// empty strings for the other arguments.
		if ((spreadId != null) || (contentType != null))
			ClientSettings.getStatsHandler().trackExtendedStats("", "extended_content", "close", spreadId, contentType,
					"");
		setMainActivity(true);
		this.finish();

	}	
}
