/*
 * Shares a URL and title, plus an optional imagePath, to the named medium through SocialShare. The
 * callback form of shareTo reports success as true or false through setData, and the plain form
 * drops that result.
 */
package com.ec.rpc.ui.provider;

import com.ec.rpc.SocialShare;
import com.ec.rpc.core.log.Logger;

import org.json.JSONObject;

/**
 * This provider connect with RPC SocialShare.
 * 
 *
 */
public class RPCShareActionProvider  implements ShareActionProvider{

    @Override
	public void shareTo(String media, String data) {
    	doShare(media, data);
	}

	@Override
	public void shareTo(String media, String data, DefaultProviderCallback callBack) {
		if(doShare(media, data))
        	callBack.setData(true, null);
    	else
    		callBack.setData(false, null);
	}

    /**
     * Does share to media based on input supplied.
     * 
     */
	private boolean doShare(String media, String data) {
		// flag becomes true only after shareToMedia returns; any exception, from unparseable JSON,
		// a missing URL or title, or the share call itself, is logged and yields false.
		boolean flag = false;
		try {
			JSONObject obj = new JSONObject(data.toString());
			String url = obj.getString("URL");
			String title = obj.getString("title");
			String imagePath = "";

			if (obj.has("imagePath"))
				imagePath = obj.getString("imagePath");
			SocialShare.shareToMedia(media, url, title, imagePath);
			flag = true;
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
		return flag;
	}
    

}
