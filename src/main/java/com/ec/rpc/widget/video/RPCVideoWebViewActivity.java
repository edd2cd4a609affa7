/*
 * Abstract activity that shows a VideoEnabledWebView loading a page from the app's assets. The
 * intent's url and subtitle extras are exposed to the page's JavaScript through an object
 * registered as androidVideo. A VideoEnabledWebChromeClient is given the video and non-video
 * layouts, and its fullscreen callback switches the window's fullscreen and keep-screen-on flags.
 */
package com.ec.rpc.widget.video;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ec.rpc.widget.R;

public abstract class RPCVideoWebViewActivity extends Activity{

	Context mcontext;
	LayoutInflater layoutInflater;
	FrameLayout videoView;
	private VideoEnabledWebView webView;
	private VideoEnabledWebChromeClient webChromeClient;
	String videoUrl;
	String videoSubTitle;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.video_view);
		
		// Without extras both values stay null, and the JavaScript getters then return null.
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			videoUrl=bundle.getString("url");
			videoSubTitle=bundle.getString("subtitle");
		}

		webView = (VideoEnabledWebView) findViewById(R.id.webView);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// JavaScript must be enabled for the page to reach the androidVideo bridge; the cache mode
		// tells the WebView not to use its cache.
		webView.getSettings().setJavaScriptEnabled(true);
		// The bridge is registered before loadUrl so that it is present when the page loads.
		webView.addJavascriptInterface(new VideoSource(videoUrl,videoSubTitle), "androidVideo");

		// Video callbacks
		View nonVideoLayout = findViewById(R.id.nonVideoLayout);
		ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);

		View loadingView = getLayoutInflater().inflate(R.layout.video_loading_view, null);
		// Built with both layouts, the loading view and the WebView it serves; progress updates
		// are dropped by the empty override.
		webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, webView)
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress) {

			}
		};

		webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback()
		{
			@Override
			public void toggledFullscreen(boolean fullscreen)
			{
				// Entering fullscreen sets the fullscreen and keep-screen-on flags and switches
				// system UI to low profile on API 14 and above. Leaving clears both flags and
				// makes the system UI fully visible again.
				if (fullscreen)
				{
					WindowManager.LayoutParams attrs = getWindow().getAttributes();
					attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					getWindow().setAttributes(attrs);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					{
						//noinspection all
						getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
					}
				}
				else
				{
					WindowManager.LayoutParams attrs = getWindow().getAttributes();
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					getWindow().setAttributes(attrs);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					{
						//noinspection all
						getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
					}
				}

			}
		});
		webView.setWebChromeClient(webChromeClient);


		webView.loadUrl("file:///android_asset/Test/index.html");
	}

	// This class allows you to get these properties from Javascript
	class VideoSource
	{
		String videoSource;
		String subTitleSrc;

		/**
		 * Values are captured when the object is created, so later changes to the activity's
		 * fields are not seen by the page.
		 */
		VideoSource(String vSrc, String subSrc){
			this.videoSource=vSrc;
			this.subTitleSrc=subSrc;
		}
		/**
		 * Only methods marked with JavascriptInterface can be called from the page on API 17 and
		 * above.
		 */
		@JavascriptInterface
		public String getVideoSource()
		{
			Log.d("video: called", "video");
			return videoSource;
		}

		@JavascriptInterface
		public String getSubTitle()
		{
			return subTitleSrc;
		}
	}

}
