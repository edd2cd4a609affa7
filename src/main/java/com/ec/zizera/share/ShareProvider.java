/*
 * Base for share targets whose shareTo, empty by default, subclasses override to deliver content.
 */
package com.ec.zizera.share;

import com.ec.zizera.ui.services.DefaultServiceCallback;

import org.json.JSONObject;

public abstract class ShareProvider {
	
	public void shareTo (String shareText, JSONObject image, String tag, DefaultServiceCallback defaultCallback) {
	}
	

}
