package com.ec.zizera.ui.services;

import com.ec.zizera.ZizeraWorkspace;
import com.ec.zizera.internal.download.ResourceFactory;
import com.ec.zizera.internal.log.Logger;

import org.json.JSONObject;

/**
 * Thin delegation to ResourceFactory. Each call resolves a resource from a path, a path plus
 * options, or a descriptor object.
 */
public class ZizeraResourceService implements IResourceService {
    /**
     * Fetches the resource saved over web.
     *
     * @param resourcePath    The resource path to fetch
     * @param options         Not used
     * @param callback        Receives the result
     */
    @Override
    public void get(String resourcePath, JSONObject options, DefaultServiceCallback callback) {
    	Logger.log("Insdie downloading images::" + resourcePath);
    	
    	// Options are not used when looking up the resource or fetching it.
    	ResourceFactory.getResource(resourcePath).get(callback);
    }


    /**
     * Removes the downloaded resource.
     *
     * @param remoteResourcePath    The remote resource path to delete
     * @param callback              Receives the result
     */
    @Override
    public void remove(String remoteResourcePath, DefaultServiceCallback callback) {
    		ResourceFactory.getResource(remoteResourcePath).remove(callback);
    	}

	
    /**
     * Fetches the content of the given resource.
     *
     * @param expressionUrl    The expression url to fetch
     * @param options          Options handed to the resource
     * @param callback         Receives the result
     */
	@Override
	public void getContent(String expressionUrl, JSONObject options, DefaultServiceCallback callback) {
		// Here the options take part in resolving the resource. In setExpiry and download they go
		// to the resource's method instead.
		ResourceFactory.getResource(expressionUrl,options).getContent(callback);
		
	}

	@Override
	public void downloadResourceSet(JSONObject downloadResource, DefaultServiceCallback callback) {
		Logger.log("getResourceSet images::" + downloadResource);
		ResourceFactory.getResource(downloadResource).get(callback);
		
	}

	@Override
	public void setExpiry(String resourcePath, JSONObject options, DefaultServiceCallback callback) {
		ResourceFactory.getResource(resourcePath).setExpiry(options,callback);
	}

	/**
	 * Returns a new workspace on every call; nothing is cached.
	 */
	public static ZizeraWorkspace getWorkspace() {
		return new ZizeraWorkspace();
	}

	@Override
	public void downloadResourceSets(JSONObject downloadResource, DefaultServiceCallback callback) {
		Logger.log("getResourceSet images::" + downloadResource);
		// Behaves the same as downloadResourceSet: the descriptor selects the resource, then get
		// runs.
		ResourceFactory.getResource(downloadResource).get(callback);		
	}

	@Override
	public void download(String resourcePath, JSONObject options, DefaultServiceCallback callback) {
		Logger.log("Insdie downloading images::" + resourcePath);
		ResourceFactory.getResource(resourcePath).download(options,callback);
		
	}
}
