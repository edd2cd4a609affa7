package com.ec.zizera.ui.services;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * The App object allows to create custom events, change the layout, set the user
 * preferences, handle the notifications and others...
 * </p>
 */
@SuppressWarnings("unused")
public interface IAppService {

	/**
	 * Add a notification to Device notification bar.
	 *
	 * @param option
	 *            String with options built in ContentNotificationOptions.js
	 */
	void addToNotify(String option);

	/**
	 * Access to update the content of a task or remove a tasks of the Device.
	 *
	 * @param options
	 *            String with Options built in ContentNotificationOptions.js
	 */
	void editNotifications(String options);

	/**
	 * Remove a tasks of the notification bar.
	 *
	 * @param options
	 *            String Options built in ContentNotificationOptions.js
	 */
	void removeNotifications(String options);

	/**
	 * Set the page progress indicator to set the progress to the given value or
	 * hide it from the dom.
	 *
	 * @param option
	 *            String Options built in ProgressOptions.js
	 * @param callback
	 *            DefaultServiceCallback as IServiceCallBack
	 */
	void setPageProgressUpdate(String option,
			DefaultServiceCallback callback);

	/**
	 * Listen the events raised by the Device.
	 *
	 * @param type
	 *            String representing the type of event
	 * @param callback
	 *            DefaultServiceCallback as IServiceCallBack
	 */
	void addNativeEventListener(String type, DefaultServiceCallback callback);

	/**
	 * Stop listening for events raised by the device.
	 *
	 * @param type
	 *            string representing the type of event.
	 * @param callback
	 *            as {IServiceCallBack}
	 */
	void removeNativeEventListener(String type,
			DefaultServiceCallback callback);

	/**
	 * This method allows to raise custom events with customized data
	 * associated.
	 *
	 * @param type
	 *            String representing the type of event
	 * @param attributes
	 *            JSONObject representing the attribute of the event
	 * @param callback
	 *            DefaultServiceCallback as IServiceCallBack
	 */
	void raiseNativeEvent(String type, JSONObject attributes,
			DefaultServiceCallback callback);

	/**
	 * Get the buildConfigurations of the app.
	 *
	 * @param callback
	 *            DefaultServiceCallback as IServiceCallBack
	 */
	void getBuildConfig(DefaultServiceCallback callback);

	/**
	 * Get the deviceConfig of the app.
	 *
	 * @param callback
	 *            DefaultServiceCallback as IServiceCallBack.class
	 */
	void getDeviceConfig(DefaultServiceCallback callback);

	/**
	 * Sets the orientation of the app and rearrange all component according to
	 * the given orientation parameter.
	 *
	 * @param orientation
	 *            String representing the orientation
	 * @param callback
	 *            DefaultServiceCallback as IServiceCallBack
	 */
	void setOrientation(String orientation, DefaultServiceCallback callback);

	/**
	 * Shares an event in notificaiton bar.
	 *
	 * @param type
	 *            String representing the type of event.
	 * @param options
	 *            any special options for the share like subject, message.
	 * @param callback
	 *            The callback as {IServiceCallBack}
	 */
	void share(String type, JSONObject options,
			DefaultServiceCallback callback);

	/**
	 * add/update user preferences Ex: var opts =
	 * {"item1":"ItemValue1","item2":"ItemValue2"}; successCallback : In case
	 * of success you will have the response.... errorCallback : In case of
	 * error you will have the error code and error message.
	 *
	 * @param options
	 *            form UserPreferenceOptions.js
	 * @param callback
	 *            DefaultServiceCallback as IServiceCallBack
	 */
	void setUserPreference(JSONObject options,
			DefaultServiceCallback callback);

	/**
	 * add/update user preferences Ex: var opts =
	 * {"item1":"ItemValue1","item2":"ItemValue2"}; successCallback : In case
	 * of success you will have the response.... errorCallback : In case of
	 * error you will have the error code and error message.
	 *
	 * @param key
	 *            Name of the preference
	 * @param value
	 *            Value of the preference
	 * @param callback
	 *            DefaultServiceCallback as IServiceCallBack
	 */
	void setUserPreference(String key, String value,
			DefaultServiceCallback callback);

	/**
	 * Get user preference : getUserPreference( {"item1":"backgroundColor"}, {
	 * successCallback : In case of success you will have the response..
	 * errorCallback : In case of error you will have the error code and error
	 * message..return the requrisite items.
	 *
	 * @param key
	 *            Key must be inside the options to get the value
	 * @param callback
	 *            DefaultServiceCallback as IServiceCallBack
	 */
	void getUserPreference(String key, DefaultServiceCallback callback);

	/**
	 * Get user preference : getUserPreference( {"item1":"backgroundColor"}, {
	 * successCallback : In case of success you will have the response..
	 * errorCallback : In case of error you will have the error code and error
	 * message..return the requrisite items.
	 *
	 * @param keys
	 *            Key must be inside the options to get the value
	 * @param callback
	 *            DefaultServiceCallback as IServiceCallBack
	 */
	void getUserPreferences(JSONObject keys, DefaultServiceCallback callback);

	/**
	 * Get user preference : getUserPreference( {"item1":"backgroundColor"}, {
	 * successCallback : In case of success you will have the response..
	 * errorCallback : In case of error you will have the error code and error
	 * message..return the requrisite items.
	 *
	 * @param keys
	 *            Keys must be inside the array list to get the value
	 * @param callback
	 *            DefaultServiceCallback as IServiceCallBack
	 */
	void getUserPreferences(JSONArray keys, DefaultServiceCallback callback);

	/**
	 * This method is used to get the translation model resource.
	 *
	 * @param key
	 *            Translate key to get the
	 * @param callback
	 *            DefaultServiceCallback as IServiceCallBack
	 */
	void getTranslation(String key, DefaultServiceCallback callback);

	/**
	 * This method to get the translations of any language.
	 *
	 * @param key
	 *            Translate key to get the
	 * @param locale
	 *            particular locale of the language
	 * @param callback
	 *            DefaultServiceCallback as IServiceCallBack
	 */
	void getTranslation(String key, String locale,
			DefaultServiceCallback callback);

	/**
	 * This method to get the translations object of any language.
	 *
	 * @param keys
	 *            Translate key to get the
	 * @param callback
	 *            DefaultServiceCallback as IServiceCallBack
	 */
	void getTranslations(JSONArray keys, DefaultServiceCallback callback);

	/**
	 * This service method allows you to get provider informations.
	 * Sending the {"empty" : false} guaranties that you will get only those
	 * provider informations which are active. Sending the {"empty" : true}
	 * guaranties that you will get only those provider informations which are
	 * NOT active.
	 *
	 * @param filter
	 *            JSONObject for filters
	 * @param callback
	 *            DefaultServiceCallback as IServiceCallBack
	 */
	void getProviders(JSONObject filter, DefaultServiceCallback callback);

	/**
	 * get device Region
	 *
	 * @param callback
	 *            DefaultServiceCallback as IServiceCallBack
	 */
	void getDeviceRegion(DefaultServiceCallback callback);

	/**
	 * Change the state of the window.
	 *
	 * @param type
	 *            String representing the type
	 * @param callback
	 *            DefaultServiceCallback as IServiceCallBack
	 */
	void changeState(String type, DefaultServiceCallback callback);

	/**
	 * Change state of the window on criteria specified.
	 *
	 * @param type
	 *            String representing the type
	 * @param state
	 *            JSONObject representing the state
	 * @param callback
	 *            DefaultServiceCallback as IServiceCallBack
	 */
	void changeState(String type, JSONObject state,
			DefaultServiceCallback callback);

	/**
	 * Finish a state of the window and do that particular action.
	 *
	 * @param type
	 *            String representing the type
	 * @param callback
	 *            DefaultServiceCallback as IServiceCallBack
	 */
	void finishState(String type, DefaultServiceCallback callback);
}
