/*
 * Picks the app's locale and region at startup and reports the outcome as an AppLocaleSetEvent.
 * onRun first makes sure the app data file exists, downloading it from the versions endpoint if
 * needed, and registers the default models. It then matches the device locale tag, or the
 * configured default, against the synced locales list. A match with a default_region is paired
 * with that region from the synced regions list, and a match without one asks the server for the
 * regions that support the tag. When no locale or region can be settled, only the default locale
 * id is stored, yet a success event is still sent. Network errors are thrown, then retried or, on
 * cancel, reported as a failure.
 */
package com.ec.rpc.core.jobs;

import com.ec.rpc.UserPreferences;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.db.ModelHandler;
import com.ec.rpc.core.db.ModelHandlerFactory;
import com.ec.rpc.core.exceptions.RPCError;
import com.ec.rpc.core.exceptions.RPCErrorMessages;
import com.ec.rpc.core.exceptions.RPCException;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.net.http.Network;
import com.ec.rpc.core.net.http.NetworkFactory;
import com.ec.rpc.event.AppLocaleSetEvent;
import com.ec.rpc.event.EventStatus;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.ec.rpc.ui.provider.ProviderCallBack;
import com.ec.rpc.ui.provider.RemoteObjectProvider;
import com.ec.rpc.util.FileUtils;
import com.ec.rpc.util.SystemUtils;
import com.ec.rpc.version.DataUpdateManager;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

import java.net.HttpURLConnection;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppLocaleInitJob extends Job {

	/**
	 * Last locale and region chosen by onRun, logged at its end; region stays null unless a region
	 * is actually found.
	 */
	private JSONObject region;
	private JSONObject locale;
	/**
	 * Set only by shouldReRunOnThrowable, since the local of the same name in onRun shadows it.
	 * onCancel reads it, so it is non-null there only after a throwable was handled.
	 */
	Network.HttpResponse httpResponse;

	public AppLocaleInitJob() {
		super(new Params(1));
	}

	@Override
	public void onAdded() {

	}

	@Override
	public void onRun() throws Throwable {
		Locale deviceLocale = SystemUtils.getDeviceLocale();

		if (!FileUtils.isExits(Settings.getAppDataFilePath())) {
			Network.HttpResponse response = NetworkFactory
					.getNetwork()
					.downloadFileToDestination(
							Settings.getDataNonCacheAPIURL("versions"),
							Settings.getAppDataFilePath(), null, null);
			// A null response means the download failed; its error code is thrown so that
			// shouldReRunOnThrowable can decide whether to retry.
			if (response.getResponse() == null)
				throw new RPCException(response.getErrorCode());
		}
		DataUpdateManager dataUpdateManager = new DataUpdateManager();
		dataUpdateManager.registerDefaultModels();

		// A missing or empty device locale skips the lookup and stores the default locale id
		// alone.
		if (deviceLocale == null || deviceLocale.toString().length() <= 0) {
			Logger.log("APPINIT_ Device does not have any available locale so moving to settings page");
			String l = UserPreferences.default_preferences.get("locale");
			locale = new JSONObject();
			locale.put("id", l);
			Logger.log("APPINIT notifiy applocaleset 888");
			UserPreferences.set("locale", locale.toString());
			AppEventDispatcher.notify(new AppLocaleSetEvent(EventStatus.SUCCESS));
		} else {
			String tag = deviceLocale.toString();
			// When set, the device locale is ignored and the lookup always uses the default locale
			// tag.
			if (Settings.localeRestrictToDefault) {
				tag = UserPreferences.default_preferences.get("locale");
			}

			Logger.log("APPINIT_ locale found as :" + tag);
			JSONArray locales = null, regions = null;
			RemoteObjectProvider localeProvider = new RemoteObjectProvider(
					"locales", null, true);
			JSONObject localeQuery = new JSONObject();
			localeQuery.put("sort_by", "name");
			// A non-null result is taken to mean the locales list is available. Otherwise locales
			// stays null and the default locale is stored below.
			boolean isLocaleUpdated = (localeProvider.findSync(localeQuery,
					null, false) != null);
			if (isLocaleUpdated) {
				// Builds {"where":{"id":tag}} for the file-backed locales store; for example, tag
				// en_US gives {"where":{"id":"en_US"}}.
				JSONObject query = new JSONObject();
				try {
					JSONObject where = new JSONObject();
					where.put("id", tag);
					query.put("where", where);
				} catch (JSONException e) {
				}
				locales = ModelHandlerFactory.getModelHandler(null,
						ModelHandler.TYPE.FILE).query("locales", query);
			}
			if (locales == null || locales.length() <= 0) {
				Logger.log("APPINIT_ no locale is available so moving to settings page");
				String l = UserPreferences.default_preferences.get("locale");
				locale = new JSONObject();
				locale.put("id", l);
				UserPreferences.set("locale", locale.toString());
				Logger.log("APPINIT notifiy applocaleset 777");
				AppEventDispatcher.notify(new AppLocaleSetEvent(EventStatus.SUCCESS));
			} else {
				// Only the first match is used, and its fallback_id is copied only when it is
				// present and not an empty string.
				JSONObject locobj = locales.getJSONObject(0);
				locale = new JSONObject();
				locale.put("id", locobj.getString("id"));
				if (locobj.has("fallback_id")) {
					if (!locobj.getString("fallback_id").equals("")) {
						locale.put("fallback_id",
								locobj.getString("fallback_id"));
					}
				}
				locale.put("name", locobj.getString("name"));

				// A locale that names a default region resolves that region locally; without one,
				// the server is asked in the else branch.
				if (locobj.has("default_region")) {
					RemoteObjectProvider regionProvider = new RemoteObjectProvider(
							"regions", null, true);
					if (regionProvider.findSync(null, null, false) != null) {
						JSONObject query = new JSONObject();
						try {
							JSONObject where = new JSONObject();
							where.put("id", locobj.getString("default_region"));
							query.put("where", where);
						} catch (JSONException e) {
						}
						regions = ModelHandlerFactory.getModelHandler(null,
								ModelHandler.TYPE.FILE).query("regions", query);
					}
					// An unknown default region discards the matched locale, so only the default
					// locale id is stored and no region.
					if (regions == null || regions.length() <= 0) {
						Logger.log("APPINIT_ no  region so moving to settings page");
						Logger.log("APPINIT_ no region found so moving to settings page after resetting the locale to en");
						String l = UserPreferences.default_preferences
								.get("locale");
						locale = new JSONObject();
						locale.put("id", l);
						UserPreferences.set("locale", locale.toString());
						Logger.log("APPINIT notifiy applocaleset 222");
						AppEventDispatcher.notify(new AppLocaleSetEvent(
								EventStatus.SUCCESS));
					} else {
						JSONObject regobj = regions.getJSONObject(0);
						region = new JSONObject();
						region.put("id", regobj.getString("id"));
						region.put("name", regobj.getString("name"));
						Logger.log("APPINIT_ setting device region as "
								+ this.region);
						JSONObject obj = new JSONObject();
						obj.put("locale", locale.toString());
						obj.put("region", region.toString());

						// Locale and region are saved together, and the event waits for the save:
						// setData reports success, and onError reports failure with the message
						// for the error code.
						UserPreferences.set(obj, new ProviderCallBack() {

							@Override
							public void setData(Object data, String dataType) {
								Logger.log("APPINIT_ notifiy applocaleset 111");
								AppEventDispatcher
										.notify(new AppLocaleSetEvent(
												EventStatus.SUCCESS));

							}

							@Override
							public void onError(int errorCode,
									String errorMessage) {
								AppEventDispatcher
										.notify(new AppLocaleSetEvent(
												EventStatus.FAILURE,
												RPCErrorMessages
														.getByCode(errorCode)));
							}
						}, true);

					}

				} else {
					// Asks the server, through the locale_support region URL, which regions
					// support the tag.
					String url = Settings.getRegionUrl(tag, "locale_support");
					Network.HttpResponse httpResponse = NetworkFactory.getNetwork()
							.getResponseFromUrl(url, null, null);
					if (httpResponse.getResponse() != null) {
						regions = new JSONArray(httpResponse
								.getResponse().toString());
					} else if (httpResponse.getErrorCode() == HttpURLConnection.HTTP_NOT_FOUND) {
						// A 404 means no region supports the tag. The default locale alone is
						// stored and success is reported here, and regions stays null, so the
						// check below sends nothing more.
						Logger.log("APPINIT_ no region found so moving to settings page after resetting the locale to en");
						String l = UserPreferences.default_preferences
								.get("locale");
						locale = new JSONObject();
						locale.put("id", l);
						UserPreferences.set("locale", locale.toString());
						Logger.log("APPINIT notifiy applocaleset 333");
						AppEventDispatcher.notify(new AppLocaleSetEvent(
								EventStatus.SUCCESS));
					} else {
						// Any other failure throws and hands the error code to the retry logic.
						throw new RPCException(httpResponse.getErrorCode());
					}

					// An empty list from a successful response reports success without storing the
					// matched locale.
					if (regions == null || regions.length() <= 0) {
						if (httpResponse.getResponse() != null) {
							Logger.log("APPINIT notifiy applocaleset 666");
							AppEventDispatcher.notify(new AppLocaleSetEvent(
									EventStatus.SUCCESS));
						}
					} else {

						// Exactly one region is saved with the locale automatically. With several
						// regions nothing is saved and only success is reported; the log notes a
						// move to the settings page.
						if (regions.length() == 1) {
							JSONObject regobj = regions.getJSONObject(0);
							region = new JSONObject();
							region.put("id", regobj.getString("id"));
							region.put("name", regobj.getString("name"));
							JSONObject obj = new JSONObject();
							obj.put("locale", locale.toString());
							obj.put("region", region.toString());

							// Save app locale and region
							Logger.log("APPINIT_ setting device region as "
									+ this.region);
							UserPreferences.set(obj, new ProviderCallBack() {

								@Override
								public void setData(Object data,
										String dataType) {
									Logger.log("APPINIT notifiy applocaleset 444");
									AppEventDispatcher
											.notify(new AppLocaleSetEvent(
													EventStatus.SUCCESS));

								}

								@Override
								public void onError(int errorCode,
										String errorMessage) {
									AppEventDispatcher
											.notify(new AppLocaleSetEvent(
													EventStatus.FAILURE,
													RPCErrorMessages
															.getByCode(errorCode)));
								}
							}, true);

						} else {
							Logger.log("APPINIT_ giving multiple region so moving to settings page");
							Logger.log("APPINIT notifiy applocaleset 555");
							AppEventDispatcher.notify(new AppLocaleSetEvent(
									EventStatus.SUCCESS));
						}

					}
				}
			}

		}
		Logger.log("APPINIT_ locale : " + this.locale + " , region : "
				+ this.region);
	}

	@Override
	protected void onCancel() {
		// Builds the failure message from the error code that shouldReRunOnThrowable captured.
		AppEventDispatcher.notify(new AppLocaleSetEvent(EventStatus.FAILURE,
				RPCErrorMessages.getByCode(httpResponse.getErrorCode())));
	}

	@Override
	protected RetryConstraint shouldReRunOnThrowable(Throwable throwable,
			int runCount, int maxRunCount) {
		Logger.error(throwable);
		throwable.printStackTrace();
		// The throwable is mapped to a response whose error code both decides the retry and is
		// kept for onCancel.
		httpResponse = RPCError.getHttpResponseByException(throwable);
		return RPCError.canRetry(httpResponse.getErrorCode()) ? RetryConstraint.RETRY
				: RetryConstraint.CANCEL;
	}
}
