/*
 * Holds an image path, a URL, a description and a ProviderCallBack, all set by the constructor.
 * The getters return the fields unchanged, and since every field is public, other code can also
 * reassign them directly.
 */
package com.ec.demo.share.events;

import com.ec.rpc.ui.provider.ProviderCallBack;

public class PinterestShareEvent {

    public String imagePath;
    public String URL;
    public String description;

    public ProviderCallBack callback;

    public PinterestShareEvent(final String imagePath, final String URL, String description, final ProviderCallBack callback) {
        this.imagePath = imagePath;
        this.URL = URL;
        this.description = description;
        this.callback = callback;
    }


    public String getImagePath() {
        return imagePath;
    }

    public String getURL() {
        return URL;
    }

    public String getDescription() {
        return description;
    }

    public ProviderCallBack getCallback() {
        return callback;
    }
}
