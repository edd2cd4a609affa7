/*
 * Finds data models whose server version is newer than the local one and tracks their downloads
 * through a shared state. checkDataUpdates moves to CHECKING_UPDATES and calls compareDataVersion,
 * which queries the "versions" endpoint. When a local version file exists, each returned model is
 * checked with DataVersion.isOld, stale ones are queued in mDataItems and counted in
 * dataDownloadCounter, and the response is merged into version.json. Otherwise the full version
 * list is fetched and written as a baseline. The onUpdateEvent listener counts down one per
 * OnDataUpdateEvent and ends the round in READY_TO_RUN or ERROR.
 */
package com.ec.zizera.internal.version;

import com.ec.zizera.UserPreferences;
import com.ec.zizera.exceptions.ZException;
import com.ec.zizera.exceptions.ZFileCorruptedException;
import com.ec.zizera.internal.AppManager;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.controller.Dictionary;
import com.ec.zizera.internal.data.QueryParse;
import com.ec.zizera.internal.event.EventStatus;
import com.ec.zizera.internal.event.OnDataUpdateEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.event.listener.BackgroundEventListener;
import com.ec.zizera.internal.io.FileManager;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.ZRestCallback;
import com.ec.zizera.internal.net.ZizeraRestManager;
import com.ec.zizera.ui.services.RemoteObjectService;
import com.ec.zizera.ui.services.UpdateCallback;
import com.ec.zizera.util.FileUtils;
import com.ec.zizera.util.JSONFileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataUpdateManager {
	
	/**
	 * Holds the number of distinct queued ModelUpdate keys; addDataItems increments it, and each
	 * success or failure event decrements it until it reaches zero or below.
	 */
	protected AtomicInteger dataDownloadCounter = new AtomicInteger(0);
	/**
	 * Names sent in the version query; compareDataVersion handles only these three and skips any
	 * other model in the response.
	 */
	public static Set<String> MODELS_TO_UPDATE = new HashSet<String>(){{
		add("region_settings");
		add("categories");
		add("notifications");
	}};
	public static final String VERSION = "version";
	public String mDataModelId;
	
	public static final String DATAVERSION_MODEL = "versions";
	
	/**
	 * Key for a queued update; locale and region default to "" so that equals and hashCode can
	 * call methods on them when only a model name is given.
	 */
	public static class ModelUpdate {
		String locale = "";
		String region = "";
		String model;
		public ModelUpdate(String model) {
			this.model = model;
		}
		public ModelUpdate(String model, String locale) {
			this.locale = locale;
			this.model = model;
		}
		public ModelUpdate(String model, String locale, String region) {
			this.locale = locale;
			this.model = model;
			this.region = region;
		}
		
		public String getLocale() {
			return locale;
		}
		public String getModel() {
			return model;
		}
		public String getRegion() {
			return region;
		}
		
		@Override
		public boolean equals(Object o) {
			// All three fields must match, and hashCode sums the same three string hashes, so
			// equal keys such as two new ModelUpdate("categories") objects land on the same map
			// entry.
			ModelUpdate modelUpdate = (ModelUpdate) o;
			return modelUpdate.getModel().equals(model) && modelUpdate.getLocale().equals(locale) 
						&& modelUpdate.getRegion().equals(region);
		}
		@Override
		public int hashCode() {
			return model.hashCode()+locale.hashCode()+region.hashCode();
		}
	}
	
	public static DataUpdateManager mDataUpdateManager;
	/**
	 * Maps each stale model key to the version string the server reported for it.
	 */
	private HashMap <ModelUpdate,String> mDataItems = new HashMap<ModelUpdate,String>();
	
	public enum UPDATE_STATE {
		READY_TO_RUN, 
		CHECKING_UPDATES, 	
		DOWNLOADING,
		UPDATING,
		ERROR,
		CANCELLED_BY_USER
	};
	
	private UPDATE_STATE state = UPDATE_STATE.READY_TO_RUN;
	/**
	 * Instance field initializers run before the constructor body, so onUpdateEvent already exists
	 * here even though it is declared at the end of the class.
	 */
	public DataUpdateManager () {
		if (!AppEventDispatcher.isListening(onUpdateEvent)) {
			AppEventDispatcher.listen(onUpdateEvent);
		}
		Logger.log("DUM_ State:" + state);
	}
	
	public static synchronized DataUpdateManager getInstance() {
		if (mDataUpdateManager == null) {
			mDataUpdateManager = new DataUpdateManager();
		}
		return mDataUpdateManager;
	}
	
	/**
	 * A key that is already present is ignored and not counted, so two "categories" entries in one
	 * response leave the counter at 1.
	 */
	public void addDataItems (ModelUpdate dataItem,String version) {
		if (!mDataItems.containsKey(dataItem)) {
			mDataItems.put(dataItem, version);
			dataDownloadCounter.incrementAndGet();
		}
	}
	public HashMap <ModelUpdate,String> getDataItems () {
		return mDataItems;
	}
	public void checkDataUpdates(String mModelId) {		
		mDataModelId = mModelId;
		Logger.log("DUM_ State of data manager : " + getState() + " , " + AppManager.getAppState());
		// Runs only when the manifest file exists, the app state is READY_TO_USE, and no check or download
		// is in progress (READY_TO_RUN or ERROR).
		if (FileUtils.isExits(FileManager.getAppManifestFilePath())
				&& (AppManager.getAppState() == AppManager.State.READY_TO_USE)
				&& (getState() == UPDATE_STATE.READY_TO_RUN 
					|| getState() == UPDATE_STATE.ERROR)) 
		{
			// Moving out of READY_TO_RUN before the request keeps a second call made while waiting
			// from passing the check above.
			setState(UPDATE_STATE.CHECKING_UPDATES);
			compareDataVersion();
		}
			
	}
	
	private void compareDataVersion() {
		// Builds the query {"where":{"model":[...]}}; the model order follows HashSet iteration
		// and is not fixed.
		JSONArray models = new JSONArray();
		for (String model : MODELS_TO_UPDATE) {
			models.put(model);
		}
		
		JSONObject query = new JSONObject();
		try {
			JSONObject modelJson = new JSONObject();
			modelJson.put("model", models);
			query.put("where", modelJson);
		} catch (JSONException e) {
		}
		String url = Settings.getDataNonCacheAPIURL(DATAVERSION_MODEL,new QueryParse(query));
		Logger.log("DUM_ url = " + url);
		JSONFileUtils jsonFileUtils = new JSONFileUtils(Settings.getAppDataFilePath());
		// With a local version file the versions are compared; without one the second request
		// below only stores a baseline and queues nothing.
		if (jsonFileUtils.exist()) {
			ZizeraRestManager.getRestManager().get(url, new ZRestCallback<String>() {
				@Override
				public Class<?> getReturnType() {
					return String.class;
				}

				@Override
				public void onSuccess(String object) {
					try {
						JSONArray modelsToCheck = new JSONArray(object);
						for (int i = 0; i < modelsToCheck.length(); i++) {
							JSONObject modelToCheck = modelsToCheck.getJSONObject(i);
							// A missing "version" or "model" key throws JSONException, which is
							// caught by the outer handler and stops the loop; entries queued
							// before it stay queued.
							String version = modelToCheck.getString(VERSION);
							String model = modelToCheck.getString("model");
							DataVersion dataVersion = new DataVersion(model, version);

							String queryUrl = null;
							ModelUpdate modelUpdate = null;

							if (model.equals("categories")) {
								queryUrl = Settings.getCategoriesURL(UserPreferences.getLocaleCode(false));
								modelUpdate = new ModelUpdate(model);
							} else if (model.equals("region_settings")) {
								queryUrl = Settings.getDataAPIURL(model);
								modelUpdate = new ModelUpdate(model);
							} else if(model.equals("notifications")) {						
									// Only the first locale in the entry's list that the user has
									// visited is used: with locales ["en","fr"] and only "fr"
									// visited, the key becomes ("notifications","fr",region), and
									// the entry is skipped when no listed locale was visited.
									JSONArray locales = modelToCheck.getJSONArray("locales");
									String region = modelToCheck.getString("region");
									for (int j = 0; j < locales.length(); j++) {
										String locale = locales.getString(j);
										if (UserPreferences.isVisited(locale)) {
											JSONObject localeJson = new JSONObject();
											localeJson.put("locales", locale);
											JSONObject where = new JSONObject();
											where.put("where", localeJson);
											queryUrl = Settings.getDataAPIURL(model, region, new QueryParse(where));
											modelUpdate = new ModelUpdate(model, locale, region);
											break;
										}
									}
									
									if (queryUrl == null) {
										continue;
									}
							} else {
								continue;
							}

						try {
								// A ZException for one model is logged and the loop moves on to
								// the next entry.
								if (dataVersion.isOld(queryUrl)) {
									Logger.log("DUM_ is old " + model);
									addDataItems(modelUpdate,version);
								} else {
									Logger.log("DUM_ is fresh " + model);
								}
						} catch (ZException e) {
								Logger.error(e);
							}
						}

					} catch (JSONException e) {
						Logger.error(e);
					}

					// When anything is queued, the state stays at CHECKING_UPDATES and only the
					// event listener returns it to READY_TO_RUN or ERROR; with nothing queued the
					// round ends here.
					if (getDataItems().size() > 0) {
						saveDataVersion(object);
					} else {
						setState(UPDATE_STATE.READY_TO_RUN);
					}
				}

				@Override
				public void onError(int code, String message) {
					Logger.error("DUM_ version check failed " + code + " " + message);
					// ERROR is one of the two states that the gate in checkDataUpdates accepts, so
					// a later call can retry.
					setState(UPDATE_STATE.ERROR);
				}
			});
		} else {
			url = Settings.getDataNonCacheAPIURL(DATAVERSION_MODEL);
			ZizeraRestManager.getRestManager().get(url, new ZRestCallback<String>() {
				@Override
				public Class<?> getReturnType() {
					return String.class;
				}

				@Override
				public void onSuccess(String object) {
					// The raw response is stored as version.json under the data base path, and no
					// model is queued on this path.
					FileUtils.writeFile(object, Settings.getDataBasePath(), "version.json");
					setState(UPDATE_STATE.READY_TO_RUN);
				}

				@Override
				public void onError(int code, String message) {
					Logger.error("DUM_ version download failed " + code + " " + message);
					setState(UPDATE_STATE.ERROR);
				}
			});
		}
	}
	
	/**
	 * Lists the entries of the data base folder except "categories". For each model in the saved
	 * version file that has such an entry, it builds a URL carrying the saved version, registers
	 * it with DataVersion and stores it in the model's config file. A JSONException or ZException
	 * ends the loop without a log entry.
	 */
	public void registerDefaultModels () {
		Logger.log("DUM_ inside registering default models");
		JSONFileUtils file = new JSONFileUtils(Settings.getAppDataFilePath());
		Logger.log("DUM_ registering default models");
		String url;
		List<String> defaultModels = null;
		File dataFolder = new File(Settings.getDataBasePath());
		if (dataFolder.exists()) {
			String[] fileNames=dataFolder.list(new FilenameFilter() {
		        @Override
		        public boolean accept(File dir, String filename)
		        {return !filename.equals("categories"); }
		    });
			defaultModels = Arrays.asList(fileNames);
		}

		// Runs only when the version file exists and the data folder holds at least one entry
		// other than "categories".
		if (file.exist() && defaultModels != null && defaultModels.size()>0) {
			try {
				JSONArray data = file.query(null);
				Logger.log("DUM_ data from version " + data);
				for (int i = 0; i < data.length(); i++) {
					String model = data.getJSONObject(i).getString("model");
					if (defaultModels.contains(model)) {
						// Only "locales" asks for results sorted by name; every other model uses
						// the plain data URL.
						if (model.equals("locales")) {
							JSONObject sortBy = new JSONObject();
							sortBy.put("sort_by", "name");
							url = Settings.getDataAPIURL(model, new QueryParse(sortBy));
						} else {
							url = Settings.getDataAPIURL(model);
						}
						String version = data.getJSONObject(i).getString("version");
						DataVersion dataVersion = new DataVersion(model, version);
						String urlWithVersion = dataVersion.getUrlWithVersion(url);
						Logger.log("DUM_ REgister default model " + urlWithVersion);
						dataVersion.register(urlWithVersion);
						String modelFileName = FileManager.getModelConfigPath(model);
						DataVersion.saveFileInfo(modelFileName, urlWithVersion);
					}
				}
			} catch (JSONException | ZException e) {
			}
		}
	}
	
	public UPDATE_STATE getState() {
		return state;
	}
	
	public void setState(UPDATE_STATE state) {
		if (state == UPDATE_STATE.ERROR) {
			Logger.log("DUM_ State of data update manager set to error");
		}
		this.state = state;
	}

	/**
	 * Starts an update of one model through a RemoteObjectService built from the model id and
	 * scope, passing the version and a new UpdateCallback.
	 */
	private void remoteProviderDownload(String modelId, String version, String scope) {
		RemoteObjectService mROP = new RemoteObjectService(modelId,scope);
		mROP.update(modelId, version, new UpdateCallback());
	}
	
	/**
	 * Merges the response into the saved array by "id": a matching id is replaced at its old index
	 * and a new id is appended. For example, saved [a:v1, b] and response [a:v2, c] give [a:v2, b,
	 * c]. A null response does nothing, and a corrupted saved file is logged with nothing written.
	 */
	public synchronized void saveDataVersion(String responseToSave) {
		Logger.log("DUM_ saving data version response " + responseToSave);
		if (responseToSave != null) {
			try {
				JSONArray dataresponseArray = new JSONArray(responseToSave);
				try {				
					String savedDataversion = FileUtils.readFile(Settings.getAppDataFilePath());
					JSONArray saveArray = new JSONArray(savedDataversion);
					JSONArray modifiedSavedArray = new JSONArray(savedDataversion);
					for (int i = 0; i < dataresponseArray.length(); i++) {
						JSONObject dataresponse = dataresponseArray.getJSONObject(i);
						String id = dataresponse.getString("id");
						boolean isNewEntry = true;
						for (int j = 0; j < saveArray.length(); j++) {
							String savedId = saveArray.getJSONObject(j).getString("id");
							if (id.equals(savedId)) {
								Logger.log("DUM_ modify json at " + j + " , " + dataresponse);
								modifiedSavedArray.put(j, dataresponse);
								isNewEntry = false;
								break;
							}
						}
						if (isNewEntry) {
							modifiedSavedArray.put(dataresponse);
						}
					}
					Logger.log("DUM_ saving data to " + modifiedSavedArray);
					FileUtils.writeFile(modifiedSavedArray.toString(), Settings.getDataBasePath(), "version.json");
				} catch (ZFileCorruptedException e) {
					Logger.error("DUM_ error while saving the response");
				}
			} catch (JSONException e) {
				Logger.error("DUM_ error while saving the response " + e);
			}
		}
	}
	
	/**
	 * Only SUCCESS and FAILURE events count down. The status of the event that brings the counter
	 * to zero decides the final state: with 2 queued, a failure then a success ends in
	 * READY_TO_RUN and refreshes the dictionary for the current locale.
	 */
	BackgroundEventListener<OnDataUpdateEvent> onUpdateEvent = new BackgroundEventListener<OnDataUpdateEvent>(OnDataUpdateEvent.class) {	
		@Override
		public void process(OnDataUpdateEvent event) {
			if (event.getStatus() == EventStatus.SUCCESS) {
				if (dataDownloadCounter.decrementAndGet()<=0) {
					setState(DataUpdateManager.UPDATE_STATE.READY_TO_RUN);
					Dictionary.getInstance(UserPreferences.getLocaleCode(true)).updateAll(UserPreferences.getLocaleCode(true));;
					Logger.log("DUM_ ========== ALL DATA MODELS UPDATED ===============");
				} 
			} else if (event.getStatus() == EventStatus.FAILURE) {
				Logger.log("DUM_ data model " + event.getDataModel() + " not updated");
				if (dataDownloadCounter.decrementAndGet() <=0 ) {
					setState(DataUpdateManager.UPDATE_STATE.ERROR);
					Logger.log("DUM_ ========== ALL DATA MODELS UPDATED WITH ERROR ===============");
				}
			} 
		}
	};
	
}
