/*
 * A WebView subclass that serves as the app's ZizeraWebView: setup runs from every constructor,
 * turns on JavaScript, DOM storage and file access, turns off caching and form or password saving,
 * and exposes a script bridge bound to the hosting Activity. The constructor's Context must be an
 * Activity, because setup casts it and keeps it in mActivity, which registerReceiver and
 * unregisterReceiver then use. Script evaluation and fragment navigation pick between a
 * javascript: URL and evaluateJavascript by API level 19. Wrapper methods adapt the app's client
 * interfaces and state-saving calls to the platform WebView API.
 */
package com.ec.zizera.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.web.ZJSInterfaceInstance;

@SuppressLint("NewApi") public class DefaultZizeraWebView extends WebView implements ZizeraWebView {
	private ZizeraWebChromeClientImpl videoEnabledWebChromeClient;
    private BroadcastReceiver receiver;
	Activity mActivity;
	private ZJSInterfaceInstance mJsi;
	
	
	public DefaultZizeraWebView(Context context) {
        super(context);
        setup(context);
    }
    public DefaultZizeraWebView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        setup(ctx);
    }
    public DefaultZizeraWebView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        setup(ctx);
    }
    
    
    /**
     * Caching is suppressed twice: clearCache(true) drops what is already stored, and
     * LOAD_NO_CACHE stops new loads from using the cache. setInitialScale(0) keeps the WebView's
     * default zoom.
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void setup(Context context) {
    	setInitialScale(0);
    	setVerticalScrollBarEnabled(false);
    	clearCache(true);
    	WebSettings ws = getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		ws.setBuiltInZoomControls(false);
		ws.setAllowFileAccess(true);
		ws.setLoadsImagesAutomatically(true);
		ws.setSupportMultipleWindows(true);
		ws.setDomStorageEnabled(true);
		ws.setDatabaseEnabled(false);
		ws.setAppCacheEnabled(false);
		
		// Remote debugging is only turned on for debug builds on API 19 and above, the level where
		// the static debugging switch exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && ZizeraApplication.isDebugBuild())
			enableRemoteDebugging();

		// Pages loaded from file URLs may read other file URLs but not content from any other
		// origin.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			 ws.setAllowUniversalAccessFromFileURLs(false);
			 ws.setAllowFileAccessFromFileURLs(true);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			ws.setMediaPlaybackRequiresUserGesture(false);
		ws.setSaveFormData(false);
		ws.setSavePassword(false);
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// This cast throws ClassCastException if the view was inflated with a non-Activity
		// Context.
		addJavascriptInterface((Activity)context);
		requestFocus(View.FOCUS_DOWN);
	    // The receiver is created once per instance; registerReceiver and unregisterReceiver do
	    // nothing while it is null.
	    if(receiver == null)
		    receiver = new BroadcastReceiver() {
			@Override
		    public void onReceive(Context context, Intent intent) {
				updateUserAgentString();
			}
		    };	 
    }
    
    /**
     * setWebContentsDebuggingEnabled is static, so the setting applies to every WebView in the
     * process, not just this one.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT) private void enableRemoteDebugging() {
        try {
        	WebView.setWebContentsDebuggingEnabled(true);
        } catch (final IllegalArgumentException e) {
            Logger.error("Failed to set debugging enable", e);
        }

    }
    
    /**
     * Page scripts reach mJsi through the global name zizeraJSInterface; the same Activity is kept
     * for receiver registration.
     */
    private void addJavascriptInterface(Activity a) {
    	Logger.log("Adding javascript interface:::");
    	this.mActivity = a;
		mJsi = new ZJSInterfaceInstance(this, a);
		addJavascriptInterface(mJsi, "zizeraJSInterface");//zizera js interface
	}
    
	private void updateUserAgentString() {
    	getSettings().getUserAgentString();	
	}

	
	@Override
	public void loadDataWithBaseURL(String mUrl, String data, String mimeType, String encode, String history) {
		super.loadDataWithBaseURL(mUrl, data, mimeType, encode, history);
	}

	@Override
	public void loadURL(String mUrl) {
		loadUrl(mUrl, null);	
	}
	
	/**
	 * cachePolicy is only logged; the call goes to the plain WebView reload.
	 */
	@Override
	public void reload(int cachePolicy) { 
		Logger.log("WebView: calling loadUrl " + cachePolicy);
		super.reload();
    }
	
	/**
	 * For the name intro, the script run is location.hash='#intro', which jumps to that anchor
	 * without reloading the page.
	 */
	@Override
	public void loadFragment(String urlFragmentName) {
		Logger.log("WebView:: loading fragment:" + urlFragmentName);
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { /* Lower that 19 so trying load url to go to a fragment*/
			Logger.log("WebView :: Lower that 19 so trying load url to go to a fragment:" + urlFragmentName);
			loadURL("javascript:location.hash='#" + urlFragmentName+"'"); 
		}else { /* Above 19 so trying evaluate script to go to a fragment*/
			Logger.log("Above 19 so trying evaluate script to go to a fragment:" +urlFragmentName);
			this.evaluateJavascript("location.hash='#" + urlFragmentName +"'", new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String s) {
					Logger.log("WebView:: log " +s);
				}
			});
		}
	}

	@Override
	public void unregisterReceiver() {
		if(receiver != null)
			mActivity.unregisterReceiver(receiver);
		
	}

	/**
	 * Registers for ACTION_CONFIGURATION_CHANGED on the Activity; each call should be balanced by
	 * unregisterReceiver before the Activity is destroyed.
	 */
	@Override
	public void registerReceiver() {
		if(receiver != null) {
			IntentFilter i = new IntentFilter();
		    i.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		    mActivity.registerReceiver(receiver, i);
		}
	}
 
	/**
	 * Each platform callback is forwarded with this view rather than the raw WebView argument, and
	 * the app client runs before the default handling.
	 */
	@Override
	public void setWebViewClient(final ZizeraWebViewClient webViewClient) {
		setWebViewClient( new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return webViewClient.shouldOverrideUrlLoading(DefaultZizeraWebView.this, url); 
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				webViewClient.onPageStarted(DefaultZizeraWebView.this, url);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				webViewClient.onPageFinished(DefaultZizeraWebView.this, url);
				super.onPageFinished(view, url);
			}
		});	
	}

	@Override
	public void setWebChromeClient(ZizeraWebChromeClient webChromeClient) {
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void setWebChromeClient(ZizeraWebChromeClientImpl webChromeClient) {
		if(webChromeClient instanceof ZizeraWebChromeClientImpl)
            videoEnabledWebChromeClient = webChromeClient;
		super.setWebChromeClient(webChromeClient);
	}

	@Override
	public View getView() {
		return this;
	}


	/**
	 * restoreState returns null when the bundle holds no usable state, which this maps to false.
	 */
	@Override
	public boolean restore(Bundle savedInstanceState) {
		WebBackForwardList wbl = super.restoreState(savedInstanceState);
		if(wbl != null)
			return true;
		return false;
	}

	/**
	 * saveState returns null when nothing could be saved, which this maps to false.
	 */
	@Override
	public boolean save(Bundle outState) {
		WebBackForwardList wbl = super.saveState(outState);
		if(wbl != null)
			return true;
		return false;
	}

	/**
	 * A list of size 1 holds only the current page, so true means there is an earlier page to go
	 * back to.
	 */
	@Override
	public boolean containsHistory() {
		if (copyBackForwardList().getSize() > 1) {
			return true;
		}
		return false;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}


	@Override
	public boolean onNewIntent(Intent intent) {
		return false;
	}

	/**
	 * Before API 19, the script runs as a javascript: URL; from 19 onwards, evaluateJavascript
	 * runs it and the returned value is ignored.
	 */
	@Override
	public void evaluateJS(String script) {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			loadURL("javascript:"+script);
		}else {
			evaluateJavascript(script, new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String s) {
				  
				}
			});
		}
		
	}

	@Override
	public void show() {
		this.setVisibility(VISIBLE);
	}

	/**
	 * GONE also removes the view from layout, unlike INVISIBLE.
	 */
	@Override
	public void hide() {
		this.setVisibility(GONE);
	}
	



}
