/*
 * Shows a help HTML page, chosen by the "helpview" extra, in a WebView with JavaScript and file
 * access on and Help.AndroidInterface exposed to the page as "rpcWebView". When each page
 * finishes, the page's onNativeReady is called, and orientation changes reach its setOrientation.
 * file: links stay in the WebView; any other link goes to another app. A feedback survey may start
 * when the current pager shows a main catalogue of the app season.
 */
package com.selravik.catalogue.android;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ec.rpc.actionbar.ActionBar;
import com.ec.rpc.common.BaseActivity;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.components.FeedBack;
import com.ec.rpc.components.RPCActionSettings;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.controller.Dictionary;
import com.ec.rpc.controller.addons.Help;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.view.ViewManager;
import com.ec.rpc.widget.AutoResizeTextView;

public class HelpActivity extends BaseActivity {

	private WebView helpWebView;
	private RelativeLayout actionBarRoot;
	Context mContext;
	ImageView actionBarImag;
	AutoResizeTextView actionBarText;
	ActionBar actionBar = null;
	public LinearLayout chapterTextLayout;
	ImageView helpLoading;
	AnimationDrawable animation;
	String helpView= "";
	
	/**
	 * Both "back" and "close" finish the activity; any other action does nothing, and a null
	 * action throws.
	 */
	public class JavaScriptClass {
		Context mContext;

		public JavaScriptClass(Context c) {
			mContext = c;
		}

		public void finishAndroidHelpActivity(String action) {
			if (action.equalsIgnoreCase("back")) {
				finishActivity();
			} else if (action.equalsIgnoreCase("close")) {
				finishActivity();
			}

		}
	}
	
	/**
	 * Finishes first, then resets the action bar and main-activity flag, and turns off the exit
	 * animation.
	 */
	@Override
	public void onBackPressed() {
	    this.finish();
	    refreshActionBar(false);
	    setMainActivity(true);
	    overridePendingTransition(0, 0);
	}
	
	  @Override
	    public void onConfigurationChanged(Configuration newConfig) {
	    	super.onConfigurationChanged(newConfig);
	    	// Passes 'portrait' or 'landscape' to the page, which must define setOrientation for
	    	// this to have any effect.
	    	helpWebView.loadUrl("javascript:setOrientation('"+(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT?"portrait":"landscape")+"')");
	    	refreshActionBar(true);
			if (helpWebView != null) {
				// Resizes the WebView to the new screen size after the rotation.
				helpWebView.setLayoutParams(new FrameLayout.LayoutParams(ViewManager.getScreenWidth(mContext),
						ViewManager.getScreenHeight(mContext)));
			}
			setActionBarPadding();
	    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(0, 0);
		
		setContentView(R.layout.help_webview);
		mContext = HelpActivity.this;
		
		// Without extras helpView stays empty, and that empty name is passed to
		// Help.getHelpHtmlFile.
		if(getIntent().getExtras() != null){
			helpView = getIntent().getExtras().getString("helpview");
			Logger.log("help view (current): " + helpView);

		}

		actionBarRoot = (RelativeLayout) findViewById(R.id.action_tool);

		helpWebView = (WebView) findViewById(R.id.helpwebview_addon);
		helpWebView.getSettings().setJavaScriptEnabled(true);
		helpWebView.getSettings().setAllowFileAccess(true);
		helpWebView.clearCache(true);
		helpWebView.clearHistory();
		helpLoading = (ImageView)findViewById(R.id.helploading);
		
		animation = ECAnimation.startAnimation(this);
		// Not one-shot, so the frames loop until the view is hidden.
		animation.setOneShot(false);
		helpLoading.setBackgroundDrawable(animation);
		helpLoading.post(new Starter());
		
		helpLoading.setVisibility(View.VISIBLE);
		// Registered before the first loadUrl so the page can reach rpcWebView from its first
		// load.
		helpWebView.addJavascriptInterface(new Help.AndroidInterface(mContext),
				"rpcWebView");
		
		helpWebView.loadUrl(Help.getHelpHtmlFile(helpView));
		
		helpWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.log("help view (shouldOverrideUrlLoading): " + helpView);
				// Local file pages, as the help's own, load inside this WebView; every other link opens
				// in another app, away from the native bridge.
				if (url.startsWith("file:")) {
					view.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						Logger.log("Activity not found");
					}
				}
				// Returning true stops the WebView from loading the URL itself; the file: branch
				// loads it explicitly.
				return true;
			}

			@Override
			public void onPageFinished(WebView webView, String url) {
				// Runs after every finished page, including file: links followed later.
				helpWebView.loadUrl("javascript:onNativeReady()");
			}
		});
		
		if(actionBar != null) {
			actionBar.removeAllActions();
		}
		setHelpActionBar(this);
		// The pager may be null when no catalogue view is open, so it is checked before its fields
		// are read.
		if(FreeScrollView.pager != null && (FreeScrollView.pager.isMainCatalog) 
				&& (FreeScrollView.pager.catalogSeason.equalsIgnoreCase(ClientSettings.appseason))) {
			FeedBack.initiateSurvey(mContext);
		}
	}

	/**
	 * Only "true", in any case, shows the loader; any other string hides it, and null throws.
	 */
	public void showProcessing(String value) {
		if (value.equalsIgnoreCase("true")) {
			helpLoading.setVisibility(View.VISIBLE);
		} else {
			helpLoading.setVisibility(View.GONE);
		}

	}
	
	private void setHelpActionBar(Context context){
	    setActionListIndex(RPCActionSettings.ActionGroup.ADDON);
	    buildActionBar(context, new Boolean(false),new Boolean(true));
	    actionBar =this.getRPCActionBar();
	    actionBar.setBackgroundColor(Color.parseColor("#FFFFFF"));
	    
	    actionBar.setShadowVisibility(View.GONE);
	    
	    setActionBarPadding();
	    
	    actionBarText = (AutoResizeTextView)actionBar.findViewById(R.id.actionbar_title);
	    chapterTextLayout = (LinearLayout)actionBar.findViewById(R.id.actionbar_title_view);
      setChapterTextLayoutWidth();
	    
	    actionBarText.setTextAuto(Dictionary.getWord("TEXT_HELP_INFO"));
	    actionBarText.setVisibility(View.VISIBLE);
	  }
	
	private void setActionBarPadding() {
    if(getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
      actionBar.setActionBarStyles(8);
    } else {
      actionBar.setActionBarStyles(4);
    }
  }
	
	@Override
	protected void onStop() {
		super.onStop();
		helpWebView.resumeTimers();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// pauseTimers and resumeTimers act on every WebView in the process, not only this one.
		helpWebView.pauseTimers();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		helpWebView.resumeTimers();
	}
	
	private void finishActivity() {
	    finish();
	}
	
	/**
	 * Sets the title area to a fraction of the screen width. Example: a 480-pixel screen at
	 * density 1.0 on a phone gives 480 / 2.5 = 192; a 1080-pixel screen at a higher density gives
	 * 1080 / 2.0 = 540.
	 */
	public void setChapterTextLayoutWidth() {
      if (chapterTextLayout != null) {
         LinearLayout.LayoutParams viewParam = (android.widget.LinearLayout.LayoutParams) chapterTextLayout.getLayoutParams();
         float density = SystemUtils.getDensity();
         float divideBy;
         if (density <= 1.0f && !SystemUtils.isTablet()) {
            divideBy = 2.5f;
         } else {
            divideBy = 2.0f;
         }
         int actionBarTitleLength = (int) ((float) ViewManager.getScreenWidth(mContext) / divideBy);
         viewParam.width = actionBarTitleLength;
         chapterTextLayout.setLayoutParams(viewParam);
      }
   }
	
	/**
	 * Starts the help loading animation after the view has processed the post.
	 */
	class Starter implements Runnable {
        @Override
        public void run() {

              animation.start(); 
        }
  }
}
