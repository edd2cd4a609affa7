package com.ec.zizera.ui.services;

import org.json.JSONObject;

/**
 * <p>
 * The layer service allows to create transparent layer over the screen. This
 * layer can be used to display informations or to get data from the given
 * area...
 * </p>
 *
 */
public interface ILayerService {

	/**
	 * Creates a new Layer object.
	 *
	 * @param name
	 *            Unique name of the layer
	 * @param layerAttributes
	 *            Allowed attributes are { scope as String, store as String,
	 *            labels as Array, type as String, creator as String,
	 *            webResource as WebResource, layer as Layer }
	 * @param callback
	 *            DefaultServiceCallback as IServiceCallBack
	 */
	void create(String name, JSONObject layerAttributes,
			DefaultServiceCallback callback);

	/**
	 * Removes a specified Layer from the view.
	 *
	 * @param name
	 *            String name of the layer.
	 * @param callback
	 *            DefaultServiceCallback as IServiceCallBack
	 */
	void remove(String name, DefaultServiceCallback callback);

	/**
	 * Hide a particular layer.
	 *
	 * @param name
	 *            String name of the layer.
	 * @param callback
	 *            DefaultServiceCallback as IServiceCallBack
	 */
	void hide(String name, DefaultServiceCallback callback);

	/**
	 * Show a particular layer.
	 *
	 * @param name
	 *            String name of the layer.
	 * @param callback
	 *            DefaultServiceCallback as IServiceCallBack
	 */
	void show(String name, DefaultServiceCallback callback);

}
