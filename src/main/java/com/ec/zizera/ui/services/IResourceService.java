package com.ec.zizera.ui.services;

import org.json.JSONObject;

/**
 * The resource service provides management capabilities on resources. Resources
 * can be of different type (i.e. audio or video).
 */
@SuppressWarnings("unused")
public interface IResourceService {

	/**
	 * Downloads a resource stored on the server.
	 *
	 * @param resourceType
	 *            String type of the resource to download
	 * @param options
	 *            JSONObject The following attributes are allowed for network
	 *            download: downloadFile as Boolean or String path of the file
	 *            to store
	 * @param callback
	 *            DefaultServiceCallback as IServiceCallBack
	 */
	void download(String resourceType, JSONObject options,
			DefaultServiceCallback callback);

	/**
	 * Downloads a resource set from the network.
	 *
	 * @param options
	 *            JSONObject The following attributes are allowed for network
	 *            download: entityName as String, id as String, downloadAll as
	 *            Boolean
	 * @param callback
	 *            DefaultServiceCallback as IServiceCallBack
	 */
	void downloadResourceSet(JSONObject options,
			DefaultServiceCallback callback);

	/**
	 * Downloads a resource set from the network.
	 *
	 * @param options
	 *            JSONObject An array of resource sets to download from the
	 *            network
	 * @param callback
	 *            DefaultServiceCallback as IServiceCallBack
	 */
	void downloadResourceSets(JSONObject options,
			DefaultServiceCallback callback);

	/**
	 * returns the status of the resource with the given resource type identifier
	 *
	 * @param type
	 *            String type of the resource
	 * @param options
	 *            JSONObject The following attributes are allowed for creation:
	 *            entityName as String, id as String
	 * @param callback
	 *            DefaultServiceCallback as IServiceCallBack
	 */
	void get(String type, JSONObject options,
			DefaultServiceCallback callback);

	/**
	 * Removes the resource of the given resource type identifier
	 *
	 * @param type
	 *            String type of the resource
	 * @param callback
	 *            DefaultServiceCallback as IServiceCallBack
	 */
	void remove(String type, DefaultServiceCallback callback);

	/**
	 * Sets the expiry time of the resource of the given resource type
	 * identifier
	 *
	 * @param type
	 *            String type of the resource
	 * @param options
	 *            JSONObject The following attributes are allowed for creation:
	 *            entityName as String, id as String
	 * @param callback
	 *            DefaultServiceCallback as IServiceCallBack
	 */
	void setExpiry(String type, JSONObject options,
			DefaultServiceCallback callback);

	/**
	 * Returns the content of the resource of the given resource element, which
	 * type should be binary content.
	 *
	 * @param type
	 *            String type of the resource
	 * @param options
	 *            JSONObject The following attributes are allowed for creation:
	 *            entityName as String, id as String
	 * @param callback
	 *            DefaultServiceCallback as IServiceCallBack
	 */
	void getContent(String type, JSONObject options,
			DefaultServiceCallback callback);
}
