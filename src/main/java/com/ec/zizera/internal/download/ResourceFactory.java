/*
 * Picks the Resource implementation from the argument. A URL, with or without options, gives a
 * single-file ResourceDownloader; a JSON resource set gives a ZizeraResourceSetDownloader.
 */
package com.ec.zizera.internal.download;

import org.json.JSONObject;

public final class ResourceFactory {

    public static Resource getResource(String url) {
        return new ResourceDownloader(url);
    }

    public static Resource getResource(String url,JSONObject options) {
        return new ResourceDownloader(url,options);
    }

    public static Resource getResource(JSONObject resourceSet) {
        return new ZizeraResourceSetDownloader(resourceSet);
    }
}
