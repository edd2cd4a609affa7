/*
 * Builds a single RPCPageView for each renderer and loads a local page URL into it. The view is
 * created lazily with a white background. The page-rendering overloads attach the web view, from
 * the bundle and the optional supplied RPCWebView, only at the moment of creation. The URL comes
 * from the "url" param when present, otherwise from PageURL.get, which may render the page first.
 */
package com.ec.rpc.page;

import android.content.Context;
import android.os.Bundle;

import com.ec.rpc.core.exceptions.RPCException;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.ui.RPCPageView;
import com.ec.rpc.ui.RPCWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class PageRenderer {
	private Context mContext;
	private String localPath = "about:blank";
	RPCWebView rpcWebView;
	RPCPageView mRPCPageView;
	private Bundle bundle;

	public PageRenderer(Context mCxt, Bundle bundle) {
		mContext = mCxt;
		this.bundle = bundle;
	}

	public PageRenderer(Context mCxt, Bundle bundle, RPCWebView rpcWebView) {
		mContext = mCxt;
		this.bundle = bundle;
		this.rpcWebView = rpcWebView;
	}

	/**
	 * Render the page layout
	 * 
	 * @param pageId
	 */
	public RPCPageView render(String pageId, String fragments) {
		return render(pageId, fragments, null);
	}

	/**
	 * Render the page layout with fragments and url params
	 * 
	 * @param pageId
	 */
	public RPCPageView render(String pageId, String fragments, JSONObject params) {

		// Later calls reuse this view and only load a new URL into it.
		if (mRPCPageView == null) {
			// Create RootLayout - Webview
			mRPCPageView = new RPCPageView(mContext);
			mRPCPageView.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
			// rpcWebView is null when the two-argument constructor was used, and it is passed on
			// as null.
			mRPCPageView.addRPCWebView(bundle, rpcWebView);
		}

		return renderNGetHTMLView(pageId, fragments, params, mRPCPageView);
	}

	/**
	 * If this runs first, a later render(pageId, ...) finds the view already created and never
	 * calls addRPCWebView.
	 */
	public RPCPageView render() {
		if (mRPCPageView == null) {
			mRPCPageView = new RPCPageView(mContext);
			mRPCPageView.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
		}
		return mRPCPageView;
	}

	private RPCPageView renderNGetHTMLView(String pageId, String fragments, JSONObject params, RPCPageView rootView) {
		try {
			String url = null;
			// An explicit "url" param wins and the fragments and other params are ignored; if
			// reading it fails, url stays null.
			if (params != null && params.has("url")) {
				try {
					url = params.getString("url");
				} catch (JSONException e) {
				}
			} else {
				url = PageURL.get(pageId, fragments, params);
			}
			Logger.log("RENDER url " + url);
			rootView.loadUrl(url);
		} catch (RPCException e) {
			Logger.error(e);
			e.printStackTrace();
		}

		return rootView;
	}
}
