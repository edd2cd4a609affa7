/*
 * Serves the app-service requests a page makes. It mostly forwards each request to a shared
 * singleton or static helper: user preferences, the event dispatcher, the state handler, the
 * locale, the location manager or the application context. Results go back through the
 * DefaultServiceCallback passed in. Translation lookups read the locale code from user preferences
 * each time, build a Locale and split a "category.key" string on dots, using only the first two
 * parts. The notification, share and provider calls only log what they receive.
 */
package com.ec.zizera.ui.services;

import android.content.pm.ActivityInfo;

import com.ec.zizera.UserPreferences;
import com.ec.zizera.ZizeraApp;
import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.exceptions.ERRORCODE;
import com.ec.zizera.history.StateHandler;
import com.ec.zizera.internal.Locale;
import com.ec.zizera.internal.ResourceLoader;
import com.ec.zizera.internal.event.ApplicationEvent;
import com.ec.zizera.internal.event.JSEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.location.ZizeraLocationManager;
import com.ec.zizera.util.SystemUtils;

import de.greenrobot.common.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZizeraAppService implements IAppService {

	StateHandler stateHandler;

	@Override
	public void setPageProgressUpdate(String percentage, DefaultServiceCallback callBack) {
		// The percentage is handed straight back to the caller; with a null callback the call does
		// nothing.
		if (callBack != null) {
			callBack.setData(percentage);
		}
	}

	@Override
	public void setUserPreference(String key, String value, DefaultServiceCallback callBack) {
		// This single-key form reports true as soon as the value is set, so callBack must not be
		// null here.
		UserPreferences.set(key, value);
		callBack.setData(true);
	}

	@Override
	public void setUserPreference(JSONObject keyValuePairs, DefaultServiceCallback callBack) {
		// The JSON form hands the callback to UserPreferences, which does the reporting.
		UserPreferences.set(keyValuePairs, callBack, true);
	}

	@Override
	public void getUserPreference(String key, DefaultServiceCallback callBack) {
		UserPreferences.get(key, callBack);
	}

	@Override
	public void getUserPreferences(JSONArray keys, DefaultServiceCallback callBack) {
		UserPreferences.get(keys, callBack);
	}

	@Override
	public void getUserPreferences(JSONObject keys, DefaultServiceCallback callBack) {
		UserPreferences.get(keys, callBack);
	}

	@Override
	public void addNativeEventListener(String eventId, DefaultServiceCallback callBack) {
		// Registering a listener is expressed as a JSEvent that carries the callback, so the
		// dispatcher, not this method, answers the caller later.
		AppEventDispatcher.notify(new JSEvent(eventId, callBack));
	}

	@Override
	public void removeNativeEventListener(String eventId, DefaultServiceCallback callBack) {
		// Removal sends the same JSEvent built without a callback, then reports true straight
		// away.
		AppEventDispatcher.notify(new JSEvent(eventId));
		callBack.setData(true);
	}

	@Override
	public void raiseNativeEvent(String eventId, JSONObject data, final DefaultServiceCallback callback) {
		AppEventDispatcher.notify(new ApplicationEvent(eventId, data));
		// True is reported once notify returns and carries nothing from any listener.
		callback.setData(true);
	}

	@Override
	public void changeState(String key, DefaultServiceCallback callBack) {
		Logger.log("changeState_key:" + key);
		// StateHandler's singleton owns the callback and answers it.
		StateHandler.getInstance().changeState(key, callBack);
	}

	@Override
	public void changeState(String key, JSONObject value, DefaultServiceCallback callBack) {
		Logger.log("changeState_key:" + key + " , " + value);
		StateHandler.getInstance().changeState(key, value, callBack);
	}

	@Override
	public void finishState(String key, DefaultServiceCallback callBack) {
		Logger.log("changeState_key:" + key);
		StateHandler.getInstance().changeState(key, callBack);
	}

	@Override
	public void getDeviceConfig(DefaultServiceCallback callBack) {
		JSONObject dConfig = SystemUtils.getDeviceSettingsAsJson();
		Logger.log("getDeviceConfig:" + dConfig.toString());
		// Device settings are sent back as a JSON string, not as the JSONObject that the
		// translation calls pass.
		callBack.setData(dConfig.toString());
	}

	@Override
	public void getBuildConfig(DefaultServiceCallback callBack) {
		JSONObject buildConfig = ZizeraApp.BuildConfig.getAsJson();
		Logger.log("getBuildConfig:" + buildConfig.toString());
		// As with device config, the build config goes back serialised to a string.
		callBack.setData(buildConfig.toString());
	}

	@Override
	public void addToNotify(String notificationObj) {
		// No callback is taken, and the notification text is only logged.
		Logger.log("addToNotify_addToNotify:" + notificationObj);
	}

	@Override
	public void removeNotifications(String ids) {
		Logger.log("removeNotification:" + ids);
	}

	@Override
	public void editNotifications(String updateObj) {
		Logger.log("editNotifications:" + updateObj);
	}

	@Deprecated
	public void getString(String translationKeyWithCategory, DefaultServiceCallback callBack) {

		try {
			String categoryKey = null, translationKey = null;
			// Only dotted keys go on to the lookup. For example, "menu.title" becomes category
			// "menu" and key "title", and "menu.title.x" uses the same two parts.
			if (translationKeyWithCategory.contains(".") && callBack != null) {
				String[] separated = StringUtils.fastSplit(translationKeyWithCategory, '.');
				categoryKey = separated[0];
				if (separated.length > 1) {
					translationKey = separated[1];
				}
			}
			else {
				// An undotted key is answered with DEFAULT_ERROR and an empty message.
				callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), "");
				return;
			}
			// The lookup runs on a new instance; getTranslation reads no fields, so the result
			// matches a call on this one.
			new ZizeraAppService().getTranslation(categoryKey, translationKey, callBack);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void getTranslation(String categoryKey, String translationKey, DefaultServiceCallback callBack) {
		Logger.log("getTranslation_translationKey:" + translationKey);
		JSONObject mCategoryObject;
		JSONObject jObject = new JSONObject();
		try {
			Locale locale = new Locale(UserPreferences.getLocaleCode(true));
			mCategoryObject = locale.getCategoryObject(categoryKey);
			// A found key gives a one-entry object, such as {"title": "Home"}.
			if (mCategoryObject != null && mCategoryObject.has(translationKey)) {
				jObject.put(translationKey, mCategoryObject.getString(translationKey));
				Logger.log("getTranslation_jObject:" + jObject.toString());
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		// A missing category or key leaves jObject empty, so the caller gets DEFAULT_ERROR with
		// "{}" as the message.
		if (jObject.length() > 0 && callBack != null) {
			callBack.setData(jObject);
		}
		else {
			callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), jObject.toString());
		}

	}

	@Override
	public void getTranslation(String translationCategoryID, DefaultServiceCallback callBack) {
		JSONObject jObject = new JSONObject();

		// With a dot this defers to the two-argument lookup; without one the whole category object
		// is returned.
		if (translationCategoryID.contains(".") && callBack != null) {
			String categoryKey = null, translationKey = null;
			String[] separated = StringUtils.fastSplit(translationCategoryID, '.');
			categoryKey = separated[0];
			if (separated.length > 1) {
				translationKey = separated[1];
			}
			getTranslation(categoryKey, translationKey, callBack);
		}
		else {
			try {
				Locale locale = new Locale(UserPreferences.getLocaleCode(true));
				jObject = locale.getCategoryObject(translationCategoryID);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			// A null category from getCategoryObject falls through to onError with an empty
			// message.
			if (jObject != null && jObject.length() > 0 && callBack != null) {
				callBack.setData(jObject);
			}
			else {
				callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), jObject != null ? jObject.toString() : "");
			}
		}
	}

	@Override
	public void getTranslations(JSONArray categoryKeys, DefaultServiceCallback callBack) {
		try {
			Locale locale = new Locale(UserPreferences.getLocaleCode(true));
			// Locale.load takes the callback and answers for every requested category.
			locale.load(categoryKeys, callBack);
		}
		catch (Exception e) {
		}
	}

	@Override
	public void share(String resourceURl, JSONObject option, DefaultServiceCallback callBack) {

		// Only the option object is logged; the URL and callback are not used.
		Logger.log("Share_" + option.toString());
	}

	@Override
	public void getProviders(JSONObject option, DefaultServiceCallback callBack) {
		Logger.log("Share_ getting providers");
	}

	@Override
	public void getDeviceRegion(DefaultServiceCallback callback) {
		// The location manager resolves the region code and answers the callback.
		ZizeraLocationManager.getInstance().getRegionCode(callback);
	}

	@Override
	public void setOrientation(String value, DefaultServiceCallback callBack) {
		// Matching ignores case. Any value other than "landscape" or "portrait" gives
		// SCREEN_ORIENTATION_UNSPECIFIED, which leaves the choice to the system. The callback is
		// never called.
		if (value.equalsIgnoreCase("landscape")) {
			((ZizeraApplication) ZizeraApplication.getContext()).setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else if (value.equalsIgnoreCase("portrait")) {
			((ZizeraApplication) ZizeraApplication.getContext()).setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else {
			((ZizeraApplication) ZizeraApplication.getContext()).setOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	public void setLocale(String countryCode, String languageCode, DefaultServiceCallback callBack) {
		Logger.log("setLocale_countryCode:" + countryCode);
		Logger.log("setLocale_languageCode:" + languageCode);
		// ResourceLoader takes language first, the reverse of this method's parameter order.
		ResourceLoader resourceLoader = new ResourceLoader(languageCode, countryCode);
		// Installing the loader as default passes on the callback, which reports the result of the
		// switch.
		ResourceLoader.setDefault(resourceLoader, callBack);
	}

}
