package com.ec.rpc.ui.provider;

import com.ec.rpc.core.db.ModelHandler;
import com.ec.rpc.core.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responds to JavaScript calls to Object. It instantiates either a local or a
 * remote implementation based on options.
 */
class RPCObjectProvider {

	/**
	 * Creates an entry in the remote store.
	 * @param model
	 * @param data
	 * @param callBack
	 */
	public void create(String model, JSONObject data,
			final DefaultProviderCallback callBack) {
		// The two-argument create always targets the remote store. With a literal key and value the
		// put does not throw, so the empty catch is never reached.
		JSONObject options = new JSONObject();
		try {
			options.put("store", "remote");
		} catch (JSONException e) {
		}
		ObjectProvider provider = getProvider(model, options);
		provider.create(data, callBack);

	}

	/**
	 * Initialises Local provider or remote provider based on options.
	 * 
	 * @param model
	 * @param options
	 * @return
	 */
	private ObjectProvider getProvider(String model, JSONObject options) {
		// A null options object, a missing or unreadable "store", or any value other than "local"
		// gives a RemoteObjectProvider. Only "local" gives a LocalObjectProvider backed by
		// ModelHandler.TYPE.SQLDB. Scope stays null unless options carry a readable "scope".
		String store = null;
		String scope = null;
		ObjectProvider provider = null;

		// Without options no scope can be read, so the remote provider is built with a null scope.
		if (options == null) {
			provider = new RemoteObjectProvider(model, scope);
		} else {

			if (options.has("store")) {
				try {
					store = options.getString("store");
				} catch (JSONException e) {
				}
			}
			if (options.has("scope")) {
				try {
					scope = options.getString("scope");
				} catch (JSONException e) {
				}
			}
			Logger.log("Object: initialising object " + store);
			// The comparison is case-sensitive, so "Local" selects the remote provider.
			if (store != null && store.equals("local")) {
				Logger.log("Object: initialising local object");
				provider = new LocalObjectProvider(model, scope,
						ModelHandler.TYPE.SQLDB);
			} else {
				Logger.log("Object: initialising remote object");
				provider = new RemoteObjectProvider(model, scope);
			}
		}
		return provider;

	}

	/**
	 * Creates an entry.
	 * @param model
	 * @param data
	 * @param options
	 * @param callBack
	 */
	public void create(String model, JSONObject data, JSONObject options,
					   final DefaultProviderCallback callBack) {

		ObjectProvider provider = getProvider(model, options);
		provider.create(data, callBack);
	}

	/**
	 * Get single entry by Id.
	 * @param model
	 * @param id
	 * @param callBack
	 */
	public void get(String model, Integer id, final DefaultProviderCallback callBack) {
        // Overloads that take no options always use the remote provider with a null scope.
        ObjectProvider provider = getProvider(model, null);
		provider.get(id,callBack);

	}

	/**
	 * Get single entry by Id.
	 * @param model
	 * @param id
	 * @param options
	 * @param callBack
	 */
	public void get(String model, Integer id, JSONObject options,
					final DefaultProviderCallback callBack) {
        ObjectProvider provider = getProvider(model, options);
        provider.get(id,callBack);

	}

	/**
	 * Get single entry by Id
	 * @param model
	 * @param id
	 * @param callBack
	 */
	public void get(String model, String id, final DefaultProviderCallback callBack) {

        ObjectProvider provider = getProvider(model, null);
        provider.get(id,callBack);


	}

	/**
	 * Get single entry by id.
	 * @param model
	 * @param id
	 * @param options
	 * @param callBack
	 */
	public void get(String model, String id, JSONObject options,final DefaultProviderCallback callBack) {
        ObjectProvider provider = getProvider(model, options);
        provider.get(id,callBack);

	}

	/**
	 * Edit existing entry.
	 * @param model
	 * @param data
	 * @param callBack
	 */
	public void save(String model, JSONObject data,final DefaultProviderCallback callBack) {

		ObjectProvider provider = getProvider(model, null);
		provider.save(data,callBack);


	}
	/**
	 * Edit existing entry.
	 * @param model
	 * @param data
	 * @param options
	 * @param callBack
	 */
	public void save(String model, JSONObject data, JSONObject options,final DefaultProviderCallback callBack) {
		ObjectProvider provider = getProvider(model, options);
		provider.save(data,callBack);
	}

	/**
	 * Remove existing entry.
	 * @param model
	 * @param data
	 * @param callBack
	 */
	public void remove(String model, JSONObject data,final DefaultProviderCallback callBack) {

		ObjectProvider provider = getProvider(model, null);
		provider.remove(data,callBack);

	}


	/**
	 * Remove existing entry.
	 * @param model
	 * @param query
	 * @param options
	 * @param callBack
	 */
	public void remove(String model, JSONObject query, JSONObject options,final DefaultProviderCallback callBack) {

		ObjectProvider provider = getProvider(model, options);
		provider.remove(query, callBack);
	}

	/**
	 * Find entries based on query and returns the array of entries.
	 * @param model
	 * @param query
	 * @param callBack
	 */
	public void find(String model, JSONObject query,final DefaultProviderCallback callBack) {


		ObjectProvider provider = getProvider(model, null);
		// The provider's find receives null options here, unlike the overload that takes options.
		provider.find(query,null, callBack);
	}

	/**
	 * Find all entries of particular data model.
	 * @param model
	 * @param callBack
	 */
	public void find( String model, final DefaultProviderCallback callBack) {

		ObjectProvider provider = getProvider(model, null);
		provider.find(null, null, callBack);
	}

	/**
	 * Find entries based on query and returns the array of entries.
	 * @param model
	 * @param query
	 * @param options
	 * @param callBack
	 */
	public void find( String model, JSONObject query, JSONObject options, final DefaultProviderCallback callBack) {

		ObjectProvider provider = getProvider(model, options);
		// options is used twice: first to choose the store and scope, then passed on to the
		// provider's find.
		provider.find(query, options, callBack);
	}

}
