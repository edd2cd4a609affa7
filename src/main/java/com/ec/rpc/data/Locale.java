/*
 * Loads translation key/value pairs for one locale code, grouped by module (category). Sources are
 * cached per-module files or a server translation URL. Each load variant rebuilds main as module →
 * {key: value}: cached files are read through processJsonArray, and every module that must be
 * fetched is batched into one download call. The worker-thread loads download synchronously and
 * throw RPCException. The callback load resolves a versioned URL asynchronously and delivers main
 * as a JSON string. processModuleWise splits a server response of {category, key, value} entries
 * into main and into per-module files. The getTranslations methods read only cached files and
 * never touch main.
 */
package com.ec.rpc.data;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.ec.rpc.UserPreferences;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.exceptions.ERRORCODE;
import com.ec.rpc.core.exceptions.RPCError;
import com.ec.rpc.core.exceptions.RPCErrorMessages;
import com.ec.rpc.core.exceptions.RPCException;
import com.ec.rpc.core.exceptions.RPCFileCorruptedException;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.net.RPCRestCallback;
import com.ec.rpc.core.net.RPCRestManager;
import com.ec.rpc.core.net.http.Network;
import com.ec.rpc.core.net.http.NetworkFactory;
import com.ec.rpc.ui.provider.ProviderCallBack;
import com.ec.rpc.util.FileUtils;
import com.ec.rpc.version.DataVersion;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provide ways to download locale and its content. 
 *
 */

public class Locale {
	/**
	 * Defaults to UserPreferences.getLocaleCode(true) in the no-argument constructor.
	 */
	private String mLocaleCode;

	public static final String LOCALE_SUPPORT = "locale_support";
	public static final String LOCALE_CODE = "id";
	public static final String DEFAULT_REGION = "default_region";
	/**
	 * Set only by the three-argument constructor. It is used only on the blocking download path,
	 * which otherwise builds a "categories" DataVersion.
	 */
	private DataVersion dv;
	/**
	 * Only the load methods create this, so processModuleWise, reached through download, relies on
	 * a load having run first.
	 */
	JSONObject main;

	public Locale() {
		mLocaleCode = UserPreferences.getLocaleCode(true);
	}

	public Locale(String localeCode) {
		mLocaleCode = localeCode;
	}

	public Locale(String localeCode, DataVersion dataVersion) {
		mLocaleCode = localeCode;
		dv = dataVersion;
	}

	/**
	 * For each module, reparses the whole response and keeps entries whose category matches the
	 * module ignoring case and that have both key and value. Those entries go to <module>.json and
	 * into main. A module with no matches still gets an empty object and an empty file. Any
	 * exception stops the remaining modules, is printed and is returned; null means success.
	 */
	private Exception processModuleWise(String response, JSONArray moduleArray, String langCode)
	{
		try {
			for(int p=0; p<moduleArray.length(); p++)
			{
				String module=moduleArray.getString(p);
				JSONObject moduleObj=new JSONObject();
				JSONArray moduleSaveArray=new JSONArray();
				JSONArray contentArray=new JSONArray(response);
				for(int i=0; i<contentArray.length(); i++)
				{
					JSONObject key_value=contentArray.getJSONObject(i);
					// An entry without "category" makes getString throw. For example, with modules
					// [a, b], a bad entry found while scanning for b returns the exception, while
					// a's object stays in main and its file stays written.
					if(key_value.getString("category").equalsIgnoreCase(module))
					{
						if(key_value.has("key")&&key_value.has("value"))
						{
							moduleObj.put(key_value.getString("key"), key_value.getString("value"));
							moduleSaveArray.put(key_value);
						}
					}
				}
				main.put(module,moduleObj);
				//Write module file
				FileUtils.writeFile(moduleSaveArray.toString(), Settings.getLanguageModuleBasePath(langCode), module+".json");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return e;
		} catch (Exception e) {
			e.printStackTrace();
			return e;
		}
		return null;
	}

	private void download(final JSONArray module, final ProviderCallBack callBack) throws RPCException {
		Logger.log("getTranslationFromServer_langCode::" + mLocaleCode);
		Logger.log("getTranslationFromServer_module::" + module);
		Logger.log("Trying to download translation for module:"
				+ Settings.getTranslationURL(mLocaleCode, module));
		// With a callback the work is asynchronous: first the versioned URL is resolved, then
		// RPCRestManager performs the GET.
		if(callBack!=null) {
			DataVersion dataVersion = new DataVersion("categories");
			dataVersion.getUrlWithVersion(Settings.getTranslationURL(mLocaleCode, module), new ProviderCallBack() {
				@Override public void setData(@NonNull Object url, @Nullable String contentType) {
					RPCRestManager.getRestManager().get((String) url, new RPCRestCallback<String>() {



						@Override public void onSuccess(String response) {

							// The Exception returned by processModuleWise is ignored here.
							// Whatever main holds, even after a partial split, is delivered as
							// success.
							processModuleWise(response,module,mLocaleCode);
							callBack.setData(main.toString(), null);
						}

						@Override public void onError(int errorCode, String errorMessage) {

							// Falls back to the cached modules loaded earlier. For example, with
							// two cached modules and one missing, a network failure still delivers
							// the two without an error.
							if (main.length() > 0) {

								callBack.setData(main.toString(), null);
							} else {
								callBack.onError(errorCode, errorMessage);
							}

						}

						@Override public Class<?> getReturnType() {
							return String.class;
						}

					});
				}

				@Override public void onError(final int errorCode, final String errorMessage) {
					if (main.length() > 0) {
						callBack.setData(main.toString(), null);
					} else {
						callBack.onError(errorCode, errorMessage);
					}
				}
			});
		}else {
			// Without a callback, this path blocks the calling thread until the response is
			// processed.
			Network network = NetworkFactory.getNetwork();
			Network.HttpResponse httpResponse;
			try {
				DataVersion dataVersion;
				if (dv == null) {
					dataVersion = new DataVersion("categories");
				} else {
					dataVersion = dv;
				}
				// The boolean overload returns the versioned URL directly, unlike the callback
				// overload used above.
				String url = dataVersion.getUrlWithVersion(Settings.getTranslationURL(mLocaleCode, module),true);
				httpResponse = network.getResponseFromUrl(url, null, null);
				if (httpResponse.getResponse() != null) {
					//download all module;
					String response = httpResponse.getResponse().toString();

					Exception moduleError = processModuleWise(response,module,mLocaleCode);
					if (moduleError != null) {
						throw moduleError;
					}
				} else {
					// A null body becomes an RPCException carrying the HTTP error code; the catch
					// below still converts it.
					throw new RPCException(
							httpResponse.getErrorCode());
				}
			} catch (Exception e) {
				// Every failure, including processModuleWise errors and the exception thrown
				// above, is mapped by RPCError to an error code and rethrown, so callers see only
				// that code.
				httpResponse = RPCError.getHttpResponseByException(e);
				throw new RPCException(
						httpResponse.getErrorCode());
			}
		}
	}

	/**
	 * Unlike getTranslations, every entry must have key and value. A missing one throws; the
	 * exception is printed and only the pairs read before it are returned. For example, if the
	 * third entry lacks "value", the object holds the first two.
	 */
	private JSONObject processJsonArray(String jsonArray)
	{
		JSONObject moduleObj=new JSONObject();
		try {
			JSONArray contentArray=new JSONArray(jsonArray);
			for(int i=0; i<contentArray.length();i++)
			{

				JSONObject key_value = contentArray.getJSONObject(i);
				moduleObj.put(key_value.getString("key"), key_value.getString("value"));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return moduleObj;
	}

	/**
	 * Modules with a cached file are read into main. With modules [a, b], only a cached and
	 * forceUpdate false, a is read from disk and b is downloaded. forceUpdate sends all of them to
	 * download.
	 */
	@WorkerThread public void load(ArrayList<String> modules, boolean forceUpdate)
			throws JSONException, RPCException {
		main = new JSONObject();
		JSONArray moduleToDownlaod = new JSONArray();
		for (String module : modules) {
			final File localeFile = new File(Settings.getLanguageConfigPath(module, mLocaleCode));
			if (forceUpdate || !localeFile.exists()) {
				moduleToDownlaod.put(module);
				continue;
			}
			JSONObject moduleObj=processJsonArray(FileUtils.readFile(localeFile.getAbsolutePath()));
			main.put(module,moduleObj);
		}

		if(moduleToDownlaod.length()>0) {
			download(moduleToDownlaod, null);
		}
	}

	/**
	 * Same logic as the list overload, but module ids are taken from a JSONArray by index.
	 */
	@WorkerThread public void load(JSONArray modules, boolean forceUpdate)
			throws JSONException, RPCException {
		main = new JSONObject();
		JSONArray moduleToDownlaod = new JSONArray();
		for (int i = 0; i < modules.length(); i++) {
			String id = modules.getString(i);
			final File localeFile = new File(Settings.getLanguageConfigPath(id, mLocaleCode));
			if (forceUpdate || !localeFile.exists()) {
				moduleToDownlaod.put(id);
				continue;
			}
			JSONObject moduleObj=processJsonArray(FileUtils.readFile(localeFile.getAbsolutePath()));
			main.put(id,moduleObj);
		}
		if(moduleToDownlaod.length()>0) {
			download(moduleToDownlaod, null);
		}
	}


	/**
	 * Has no forceUpdate, so only missing files trigger a download. Every outcome is reported
	 * through callBack: setData with main as a string, or onError.
	 */
	@MainThread public void load(JSONArray modules, ProviderCallBack callBack) {


		try {
			main = new JSONObject();
			JSONArray moduleToDownlaod = new JSONArray();
			for (int i = 0; i < modules.length(); i++) {
				String id = modules.getString(i);
				final File localeFile = new File(Settings.getLanguageConfigPath(id, mLocaleCode));
				if (!localeFile.exists()) {
					moduleToDownlaod.put(id);
					continue;
				}
				JSONObject moduleObj=processJsonArray(FileUtils.readFile(localeFile.getAbsolutePath()));
				main.put(id,moduleObj);
			}
			if(moduleToDownlaod.length()>0) {
				download(moduleToDownlaod,callBack);
			}else {
				// When every module is cached, the callback fires immediately on the calling
				// thread.
				callBack.setData(main.toString(),null);
			}
		}catch (JSONException e) {
			// A JSON failure is turned into an error code and a matching message.
			int errorCode= RPCError.getHttpResponseByException(e).getErrorCode();
			String errorMessage=RPCErrorMessages.getByCode(errorCode);
			callBack.onError(errorCode,errorMessage);
		}
		catch (RPCException e) {
			// An RPCException is reported with the default code and an empty message.
			callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(),"");
		}

	}

	/**
	 * This will return hash map of the locale id and its translation key values.
	 *
	 * @param categories
	 * @return
	 */
	@MainThread
	@NonNull
	public HashMap<String, HashMap<String, String>> getTranslations(@NonNull ArrayList<String> categories) {
		HashMap<String, HashMap<String, String>> translationKeys = new HashMap<>();
		for(String cat: categories){
			// Each result is keyed by its own category, so a duplicated category just overwrites
			// itself.
			translationKeys.putAll(getTranslations(cat));
		}
		return translationKeys;
	}

	/**
	 * This will return hash map of the locale id and its translation key values.
	 *
	 * @param category
	 * @return
	 */
	@MainThread
	@NonNull
	public HashMap<String, HashMap<String, String>> getTranslations(@NonNull String category) {
		// Reads only the cached file. The category gets an entry whenever the file yields text,
		// even if parsing fails partway, and then holds the pairs read before the error.
		HashMap<String, HashMap<String, String>> translationId = new HashMap<>();
		HashMap<String, String> translationKeyValues = new HashMap<>();
		String path=Settings.getLanguageConfigPath(category, mLocaleCode);
		JSONArray array;

		Logger.log("addContent path: " + path);
		try {
			String jFile = FileUtils.readFile(path);
			if (jFile != null) {
				try {
					array = new JSONArray(jFile);
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = array.getJSONObject(i);
						// Entries missing key or value are skipped rather than failing, unlike
						// processJsonArray.
						if (item.has("key") && item.has("value")) {
							translationKeyValues.put(
									item.getString("key"),
									item.getString("value"));
						}
					}
				} catch (JSONException e) {
					Logger.error(e);
				}
				translationId.put(category, translationKeyValues);
			}
		} catch (RPCFileCorruptedException e) {
			Logger.error(e);
		}

		return translationId;
	}

	/**
	 * This will return a JSON object of each category and its translation key values.
	 *
	 * @param categories
	 * @return
	 */
	@MainThread
	@NonNull
	public JSONObject getTranslationsAsJSON(@NonNull ArrayList<String> categories) {
		JSONObject translationKeys = new JSONObject();
		for(String cat: categories){
			try {
				// A category whose put throws is silently left out of the result.
				translationKeys.put(cat, getTranslationsAsJSON(cat));
			} catch (JSONException e) {

			}
		}
		return translationKeys;
	}

	/**
	 * This will return a JSON object of the translation key values of the category.
	 *
	 * @param category
	 * @return
	 */
	@MainThread
	@NonNull
	public JSONObject getTranslationsAsJSON(@NonNull String category) {
		// Returns a flat object. An absent or unreadable file yields an empty object, not a
		// missing category.
		JSONObject translationKeyValues = new JSONObject();
		String path=Settings.getLanguageConfigPath(category, mLocaleCode);
		JSONArray array;

		Logger.log("addContent path: " + path);
		try {
			String jFile = FileUtils.readFile(path);
			if (jFile != null) {
				try {
					array = new JSONArray(jFile);
					for (int i = 0; i < array.length(); i++) {
						JSONObject item = array.getJSONObject(i);
						if (item.has("key") && item.has("value")) {
							translationKeyValues.put(
									item.getString("key"),
									item.getString("value"));
						}
					}
				} catch (JSONException e) {
					Logger.error(e);
				}

			}
		} catch (RPCFileCorruptedException e) {
			Logger.error(e);
		}

		return translationKeyValues;
	}
}
