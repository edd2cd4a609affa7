/*
 * Connects UI-side calls to native services: preferences through UserPreferences, events through
 * AppEventDispatcher, screen states through StateHandler, translations through ResourceLoader and
 * Locale, sharing through ShareComponentFactory, and the region through RPCLocationManager.
 * Results go back through a DefaultProviderCallback. Some methods answer right away with
 * setData(..., null), while others pass the callback on to the service, which reports later.
 */
package com.ec.rpc.ui.provider;

import android.content.pm.ActivityInfo;

import com.ec.rpc.ResourceLoader;
import com.ec.rpc.UserPreferences;
import com.ec.rpc.app.Application;
import com.ec.rpc.core.exceptions.ERRORCODE;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.data.Locale;
import com.ec.rpc.event.ApplicationEvent;
import com.ec.rpc.event.JSEvent;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.ec.rpc.location.RPCLocationManager;
import com.ec.rpc.share.ShareComponentFactory;
import com.ec.rpc.state.StateHandler;
import com.ec.rpc.util.SystemUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RPCAppProvider implements AppProvider {
	/**
	 * Fetched again from StateHandler.getStateHandler on every state call, so it only holds the
	 * instance used last.
	 */
	StateHandler stateHandler;
	
	

	public RPCAppProvider() {
	}

	// OVERLOAD TO BE USED FOR SET INDIVIDUAL ITEM
	@Override
	public void setUserPreference(String key, String value, final DefaultProviderCallback callBack) {
		UserPreferences.set(key, value);
		// Reports true as soon as UserPreferences.set returns.
		callBack.setData(true, null);
	}

	// OVERLOAD TO BE USED FOR SET MULTIPLE ITEMS
	@Override
	public void setUserPreference(JSONObject settings, final DefaultProviderCallback callBack) {
		// Unlike the single-key form, this passes the callback on, so UserPreferences decides when
		// to report.
		UserPreferences.set(settings, callBack, true);
	}

	// OVERLOAD TO BE USED FOR GET INDIVIDUAL ITEM
	@Override
	public void getUserPreference(String key, final DefaultProviderCallback callBack) {
		UserPreferences.get(key, callBack);
	}

	// OVERLOAD TO BE USED FOR GET MULTIPLE ITEMS
	@Override
	public void getUserPreferences(JSONArray options, DefaultProviderCallback callBack) {
		UserPreferences.get(options, callBack);
	}

	@Override
	public void getUserPreferences(JSONObject options, DefaultProviderCallback callBack) {
		UserPreferences.get(options, callBack);
	}

	@Override
	public void addNativeEventListener(String event, DefaultProviderCallback callBack) {
		// Registering a listener is itself sent as an event. The callback travels inside the
		// JSEvent and is not answered here.
		AppEventDispatcher.notify(new JSEvent(event, callBack));
	}

	@Override
	public void removeNativeEventListener(String event, DefaultProviderCallback callBack) {
		// The removal event carries only the name. The callback gets true once notify returns.
		AppEventDispatcher.notify(new JSEvent(event));
		callBack.setData(true, null);
	}

	@Override
	public void raiseNativeEvent(String event, JSONObject options, DefaultProviderCallback callBack) {
		AppEventDispatcher.notify(new ApplicationEvent(event, options));
		// The true sent here only means the dispatch returned. It is not a result from any
		// handler.
		callBack.setData(true, null);
	}

	@Override
	public void changeState(String type, final DefaultProviderCallback callBack) {
		Logger.log("changeState_key:" + type);
		stateHandler = StateHandler.getStateHandler();
		stateHandler.changeState(type, callBack);

	}

	@Override
	public void changeState(String type, JSONObject contextHandler, final DefaultProviderCallback callBack) {
		Logger.log("changeState_key:" + type + " , " +contextHandler);
		stateHandler = StateHandler.getStateHandler();
		stateHandler.changeState(type, contextHandler, callBack);
	}
	
	@Override
	public void finishState(String address, final DefaultProviderCallback callBack) {
		Logger.log("changeState_key:" + address);
		stateHandler = StateHandler.getStateHandler();
		stateHandler.changeState(address, callBack);

	}

	@Override
	public void getDeviceConfig(DefaultProviderCallback callBack) {
		JSONObject dConfig = SystemUtils.getDeviceSettingsAsJson();
		Logger.log("getDeviceConfig:" + dConfig.toString());

		// The config is sent as JSON text, while getTranslation sends a JSONObject.
		callBack.setData(dConfig.toString(), null);
	}

	@Override
	public void addToNotify(String key) {

		Logger.log("addToNotify_addToNotify:" + key);

	}

	@Override
	public void removeNotifications(String key) {
		Logger.log("removeNotification:" + key);

	}

	@Override
	public void editNotifications(String key) {
		Logger.log("editNotifications:" + key);

	}

	@Override
	public void getTranslation(final String translationKey,final DefaultProviderCallback callBack) {
		final String value=ResourceLoader.getString(translationKey);
		Logger.log("getTranslation_translationKey:" + translationKey);
		Logger.log("getTranslation_value:" + value);
		JSONObject jObject = new JSONObject();
		try {
			// JSONObject.put with a null value stores nothing. So when ResourceLoader has no
			// string for the key, jObject stays empty and the onError branch runs with "{}".
			// Otherwise the result looks like {"title": value}.
			jObject.put(translationKey, value);
			Logger.log("getTranslation_jObject:" + jObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(jObject.length()>0){
			callBack.setData(jObject, null);
		}else{
			callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), jObject.toString());
		}
	}

	@Override
	public void getTranslations(JSONArray translationKey, final DefaultProviderCallback callBack) {
		// The locale code comes from UserPreferences.getLocaleCode(true). Locale loads the
		// requested keys and reports through the callback.
		Locale locale = new Locale(UserPreferences.getLocaleCode(true));
		locale.load(translationKey, callBack);

	}

	@Override
	public void share(String provider, JSONObject option, final DefaultProviderCallback callBack) {
		// A null option throws here, before anything is shared.
		Logger.log("Share_" + option.toString());
		ShareComponentFactory.share(provider, option, callBack);
	}

	@Override
	public void getProviders(JSONObject option, final DefaultProviderCallback callBack) {
		Logger.log("Share_ getting providers");
		ShareComponentFactory.getProviders(option, callBack);
	}

	@Override
	public void getDeviceRegion(DefaultProviderCallback callback) {
		RPCLocationManager.getInstance().getRegionCode(callback);
	}

	@Override
	public void setOrientation(String type, final DefaultProviderCallback callBack) {
		// Matching ignores case. Any value other than landscape or portrait, for example "auto",
		// sets SCREEN_ORIENTATION_UNSPECIFIED. A null type throws.
		if(type.equalsIgnoreCase("landscape")){
			((Application) Application.getContext()).setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else if(type.equalsIgnoreCase("portrait")){
			((Application) Application.getContext()).setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			((Application) Application.getContext()).setOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);			
		}		
	}

	public void setLocale(String countryCode, String languageCode, final DefaultProviderCallback callBack) {
		Logger.log("setLocale_countryCode:" + countryCode);
		Logger.log("setLocale_languageCode:" + languageCode);
		// The ResourceLoader constructor takes the language first and the country second, the
		// reverse of this method's parameter order.
		final ResourceLoader  rl= new ResourceLoader(languageCode, countryCode);
		ResourceLoader.setDefault(rl, callBack);

	}

}
