// Stand-in for the Pinterest PinIt SDK (share host, not rebuilt): opens the Pinterest pin page in a browser with the pin's url, image and description, and reports to the listener.
package com.pinterest.pinit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PinIt {

	private static String partnerId;
	private static boolean debugMode;

	private String url;
	private String imageUrl;
	private String description;
	private PinItListener listener;

	public static void setPartnerId(String id) {
		partnerId = id;
	}

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setListener(PinItListener listener) {
		this.listener = listener;
	}

	/** Opens the pin page; without an image there is nothing to pin and the pin is not completed. */
	public void doPinIt(Context context) {
		if (listener != null)
			listener.onStart();
		if (imageUrl == null || imageUrl.length() == 0) {
			if (listener != null)
				listener.onComplete(false);
			return;
		}
		try {
			Uri uri = Uri.parse("https://www.pinterest.com/pin/create/button/").buildUpon()
					.appendQueryParameter("url", url == null ? "" : url)
					.appendQueryParameter("media", imageUrl)
					.appendQueryParameter("description", description == null ? "" : description).build();
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			if (listener != null)
				listener.onComplete(true);
		} catch (Exception e) {
			if (listener != null)
				listener.onException(e);
		}
	}
}
