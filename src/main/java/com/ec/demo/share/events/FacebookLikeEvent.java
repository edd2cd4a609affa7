/*
 * Holds a URL, a content type and a ProviderCallBack set once by the constructor. getImageUrl
 * returns the URL field, and all three fields are public, so other code can also reassign them
 * directly.
 */
package com.ec.demo.share.events;

import com.ec.rpc.ui.provider.ProviderCallBack;

public class FacebookLikeEvent {

    public String  mUrl;
    public String contentType;

    public ProviderCallBack callback;

    public FacebookLikeEvent(String url, String contentType, ProviderCallBack callback){
        this.mUrl = url;
        this.callback = callback;
        this.contentType = contentType;
    }

    public String getImageUrl(){
        return mUrl;
    }

    public String getContentType(){
        return contentType;
    }



    public ProviderCallBack getCallback(){
        return callback;
    }
}
