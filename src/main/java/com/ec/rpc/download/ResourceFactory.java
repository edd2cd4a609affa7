/*
 * Creates Resource objects: a URL, with or without options, gives a single-resource downloader; a
 * JSON resource set gives a set downloader.
 */
package com.ec.rpc.download;

import org.json.JSONObject;

public final class ResourceFactory {

    public static Resource getResource(String url){return new ResourceDownloader(url);}

    public static Resource getResource(String url,JSONObject options){return new ResourceDownloader(url,options);}

    public static Resource getResource(JSONObject resourceSet){return new RPCResourceSetDownloader(resourceSet);}
}
