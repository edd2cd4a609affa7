/*
 * Holds the local image path, link URL, title and callback that WeChatUtils reads when it builds a
 * share. The constructor leaves isTimeLine at its default false, and WeChatUtils takes the
 * timeline choice as a separate argument instead.
 */
package com.ec.demo.share.events;

import com.ec.rpc.ui.provider.ProviderCallBack;

public class WeChatShareEvent {

    public String imageLocalPath;
    public String URL;
    public String title;
    boolean isTimeLine;

    public ProviderCallBack callback;

    public WeChatShareEvent(final String imageLocalPath, final String URL, String title, final ProviderCallBack callback) {
        this.imageLocalPath = imageLocalPath;
        this.URL = URL;
        this.title = title;
        this.callback = callback;

    }

    public String getImageLocalPath() {
        return imageLocalPath;
    }

    public String getURL() {
        return URL;
    }

    public String getTitle() {
        return title;
    }

    public ProviderCallBack getCallback() {
        return callback;
    }

}
