/*
 * Routes object create, get, save, remove and find calls for a named model to a storage provider
 * chosen from an options object. getProvider builds a LocalObjectService backed by SQL only when
 * options has store equal to "local". Null options and every other store value give a
 * RemoteObjectService, so the overloads without options always go remote. Each call creates a
 * fresh provider, and nothing is cached between calls.
 */
package com.ec.zizera.ui.services;

import com.ec.zizera.internal.db.ModelHandler;
import com.ec.zizera.internal.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ZizeraObjectService {

	/**
	 * Builds {"store":"remote"}, which picks the same remote provider with a null scope that null
	 * options would.
	 */
	@SuppressWarnings("deprecation")
	public void create(String modelName, JSONObject object, DefaultServiceCallback callback) {
		JSONObject options = new JSONObject();
		try{
			options.put("store", "remote");
		}catch(JSONException e){
		}
		IObjectService provider = getProvider(modelName, options);
		provider.create(object, callback);
	}

	/**
	 * The store comparison is exact and case-sensitive, so "Local" falls through to remote. Scope
	 * is passed to either provider and stays null when the key is absent.
	 */
	private IObjectService getProvider(String modelName, JSONObject options) {
		IObjectService provider = null;
		if(options == null){
			provider = new RemoteObjectService(modelName, null);
		}else{
			String store = null;
			if(options.has("store")){
				try{
					store = options.getString("store");
				}catch (JSONException e){}
			}
			String scope = null;
			if(options.has("scope")){
				try{
					scope = options.getString("scope");
				}catch (JSONException e){}
			}
			Logger.log("Object: initialising object "+ store);
			if (store != null && store.equals("local")) {
				//using local default object store & requested model
				Logger.log("Object: initialising local object");
				provider = new LocalObjectService(modelName, scope, ModelHandler.TYPE.SQLDB);
			} else {
				//using remote object store
				Logger.log("Object: initialising remote object");
				provider = new RemoteObjectService(modelName, scope);
			}
		}
		return provider;
	}

	public void create(String modelName, JSONObject data, JSONObject options, DefaultServiceCallback callback) {
		IObjectService provider = getProvider(modelName, options);
		provider.create(data, callback);
	}
	public void get(String modelName, Integer id, DefaultServiceCallback callback){
		IObjectService provider = getProvider(modelName, null);
		provider.get(id, callback);
	}
	public void get (String modelName, Integer id, JSONObject options, DefaultServiceCallback callback){
		IObjectService provider = getProvider(modelName, options);
		provider.get(id, callback);
	}

	public void get(String modelName, String id, DefaultServiceCallback callback){
		IObjectService provider = getProvider(modelName, null);
		provider.get(id, callback);
	}
	public void get(String modelName, String id, JSONObject options, DefaultServiceCallback callback){
		IObjectService provider = getProvider(modelName, options);
		provider.get(id, callback);
	}
	public void save(String modelName, JSONObject data, DefaultServiceCallback callback){
		IObjectService provider = getProvider(modelName, null);
		provider.save(data, callback);
	}
	public void save(String modelName, JSONObject data, JSONObject options, DefaultServiceCallback callback){
		IObjectService provider = getProvider(modelName, options);
		provider.save(data, callback);
	}
	public void remove(String modelName, JSONObject data, DefaultServiceCallback callback){
		IObjectService provider = getProvider(modelName, null);
		provider.remove(data, callback);
	}
	public void remove(String modelName, JSONObject data, JSONObject options, DefaultServiceCallback callback){
		IObjectService provider = getProvider(modelName, options);
		provider.remove(data, callback);
	}

	@SuppressWarnings("deprecation")
	public void find(String modelName, JSONObject query, DefaultServiceCallback callback) {
		IObjectService provider = getProvider(modelName, null);
		provider.find(query, null, callback);
	}
	/**
	 * Null query and options are passed, so what an unfiltered find returns is up to the provider.
	 */
	public void find(String modelName, DefaultServiceCallback callback) {
		IObjectService provider = getProvider(modelName, null);
		provider.find(null, null, callback);
	}
	public void find(String modelName, JSONObject query, JSONObject options, DefaultServiceCallback callback){
		IObjectService provider = getProvider(modelName, options);
		provider.find(query, options, callback);
	}
}
