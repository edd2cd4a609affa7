package com.ec.zizera.ui.services;

import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.share.ShareProvider;
import com.ec.zizera.share.SocialShareHandler;

import java.util.ArrayList;

import org.json.JSONObject;

public class ZizeraShareService extends ShareProvider {
	private static final String DEFAULT_PROVIDER = "system";
	/**
	 * Shared across all instances. Duplicates are allowed, and every registered provider receives
	 * every share aimed at a provider other than "system".
	 */
	private static ArrayList<ShareProvider> mProviders;
	
	public static void registerProvider(ShareProvider provider) {
		
		if(mProviders == null) {
			mProviders = new ArrayList<ShareProvider>();
		}
		mProviders.add(provider);
	}

	public void shareTo(String imagePathUrl, JSONObject nativeSharing, DefaultServiceCallback callBack) {
		// The callback gets true or false after doShare. After an exception it receives onError
		// and then false.
		if(doShare(imagePathUrl, nativeSharing, DEFAULT_PROVIDER, callBack)) {
			callBack.setData(true);
		} else {
			callBack.setData(false);
		}
	}
	@Override
	public void shareTo(String imagePathUrl, JSONObject nativeSharing, String provider, DefaultServiceCallback callBack) {
		if(doShare(imagePathUrl, nativeSharing, provider, callBack)) {
			callBack.setData(true);
		} else {
			callBack.setData(false);
		}
	}
	
	/**
	 * A null or "system" provider name (case-insensitive) shares through SocialShareHandler, and
	 * on that path nativeSharing must not be null. Any other name is passed, unchanged, to every
	 * registered provider. On that path success is false when no provider is registered or one throws.
	 */
	public static boolean doShare(String imagePathUrl, JSONObject nativeSharing, String provider, DefaultServiceCallback callBack) {
		boolean success = true;
		String displayThumbURL = "";
		String title="";
		String imagePath = "";
		if(provider == null || provider.toLowerCase().equals(DEFAULT_PROVIDER)) {
			try {
				if (nativeSharing.has("title")) {
					title = nativeSharing.getString("title");
				}
				if (nativeSharing.has("displayThumbURL")) {
					displayThumbURL = nativeSharing.getString("displayThumbURL");
				}
				if (nativeSharing.has("imagePath")) {
					imagePath = nativeSharing.getString("imagePath");
				}
				SocialShareHandler.shareTo(imagePathUrl, displayThumbURL,title,imagePath);
			} catch(Exception e) {
				Logger.error(e.getMessage());
				callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), e.getMessage());
				success = false;
			}
		} else {
			
			// With no providers registered the callback receives this error and the method
			// returns false.
			if(mProviders == null || mProviders.size() < 1) {
				callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "Invalid provider");
				return false;
			}
			try {
				for(ShareProvider sProvider : mProviders) {
					sProvider.shareTo(imagePathUrl, nativeSharing, provider, callBack);
				}
				
			} catch(Exception e) {
				Logger.error(e.getMessage());
				callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), e.getMessage());
				success = false;
			}
		}
		return success;
    }
}
