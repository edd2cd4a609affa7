/*
 * Refreshes a locale's translation categories in the background and re-renders the pages that
 * depend on them. onRun reads the cached categories file and fetches a versioned categories list
 * when updating, when there is no cache, or when the stored version is old. It then uses
 * getModelsToUpdate to turn that list into the category ids to reload. Those ids are loaded
 * through Locale, and generatePages marks affected pages as unrendered in the database and passes
 * the pages to build to PageGenerator. The update flag decides whether outcomes are sent as
 * data-update events or as translation and network-error events, and the optional ProviderCallBack
 * is notified as well.
 */
package com.ec.rpc.core.jobs;

import com.ec.rpc.R;
import com.ec.rpc.ResourceLoader;
import com.ec.rpc.UserPreferences;
import com.ec.rpc.app.Application;
import com.ec.rpc.app.Database;
import com.ec.rpc.component.PageModel;
import com.ec.rpc.controller.App;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.exceptions.ERRORCODE;
import com.ec.rpc.core.exceptions.RPCError;
import com.ec.rpc.core.exceptions.RPCErrorMessages;
import com.ec.rpc.core.exceptions.RPCException;
import com.ec.rpc.core.exceptions.RPCFileCorruptedException;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.net.NetworkManager;
import com.ec.rpc.core.net.http.Network;
import com.ec.rpc.core.net.http.NetworkFactory;
import com.ec.rpc.data.Locale;
import com.ec.rpc.data.Manifest;
import com.ec.rpc.data.Version;
import com.ec.rpc.event.EventStatus;
import com.ec.rpc.event.NetworkErrorEvent;
import com.ec.rpc.event.OnDataUpdateEvent;
import com.ec.rpc.event.TranslationDownloadEvent;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.ec.rpc.page.PageGenerator;
import com.ec.rpc.template.TemplateUtils;
import com.ec.rpc.ui.provider.ProviderCallBack;
import com.ec.rpc.util.FileUtils;
import com.ec.rpc.util.JSONFileUtils;
import com.ec.rpc.version.DataVersion;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTranslationsJob extends Job {
	
	/**
	 * Both codes are resolved once in the constructor. localeCode uses the true variant of
	 * getLocaleCode and names the cached categories files, while URLs and visited checks
	 * re-resolve the locale with false.
	 */
	String localeCode, regionCode;
	JSONObject mLocale;
	/**
	 * Holds the category ids whose translations must be reloaded. It stays empty until onRun fills
	 * it, and generatePages reads it to decide which rendered pages are stale.
	 */
	ArrayList<String> moduleToDownload = new ArrayList<>();
	boolean update;
	/**
	 * Set either by the download or, after a throw, by shouldReRunOnThrowable from the exception;
	 * onCancel reads it for the error code and message.
	 */
	Network.HttpResponse response;
	JSONObject mRegion = null;
	/**
	 * mUrl is non-null only when the network branch ran, and translationDownloaded pairs it with a
	 * response body to decide whether to persist the categories.
	 */
	String mUrl, categoriesResponse;
	/**
	 * Created only in the network branch; when cached categories are used without it, the null
	 * value is passed to Locale as is.
	 */
	DataVersion dataVersion;
	final int MAX_RETRY_LIMIT = 5;
	ProviderCallBack callBack;

	public DownloadTranslationsJob(JSONObject locale, JSONObject region, ProviderCallBack callBack, boolean update) {
		// Priority 1 with no network requirement or persistence, because onRun handles the offline
		// case itself.
		super(new Params(1));
		this.mLocale = locale;
		this.mRegion = region;
		this.localeCode = (mLocale != null) ? UserPreferences.getLocaleCode(mLocale, true) : null;
		this.regionCode = (mRegion != null) ? UserPreferences.getRegionCode(mRegion) : null;
		this.update = update;
		this.callBack = callBack;
	}

	@Override
	public void onAdded() {

	}

	@Override
	public void onRun() throws Throwable {

		// Offline mode is treated like having no connection, even if the device is connected.
		if(!NetworkManager.isNetworkAvailable() || App.isOfflineMode()){
			if (update) {
				AppEventDispatcher.notify(new OnDataUpdateEvent("translation", EventStatus.FAILURE));
				return;
			}
			else {
				// A locale that was visited before continues so it can use cached categories. An
				// unvisited locale has nothing to fall back on, so it reports an error and stops.
				if (!UserPreferences.isVisited(UserPreferences.getLocaleCode(mLocale, false))) {
					String errmsg = (App.isOfflineMode()) ? ResourceLoader.getString(R.string.RPC_APP_OFFLINE_MODE) : ResourceLoader.getString(R.string.RPC_SERVICE_NOTCONNECTED_NET);
					AppEventDispatcher.notify(new NetworkErrorEvent("translations", errmsg, ERRORCODE.DEFAULT_ERROR.getCode()));
					if (callBack != null) {
						callBack.onError(ERRORCODE.DEFAULT_ERROR.getCode(), errmsg);
					}
					return;
				}
			}
		}
		if (!update) {
			try {
					// Read failures are ignored and leave categoriesResponse null, which forces a
					// download below.
					String filepath = Settings.getDataModalPath("categories",Settings.getCategoriesFileName(localeCode));
					if(FileUtils.isExits(filepath)){
					categoriesResponse = FileUtils.readFile(filepath);}
				} catch (Exception e) {
			}
		}
		if(NetworkManager.isNetworkAvailable()) {
			// An update always re-checks the server, while a normal run goes online only when
			// there is no cache.
			if (update || categoriesResponse == null) {
				mUrl = Settings.getCategoriesURL(UserPreferences.getLocaleCode(mLocale,false));
				dataVersion = new DataVersion("categories");
			// With a cache, the job fetches only when dataVersion reports the URL as old;
			// getUrlWithVersion adds the version to the requested URL.
			if (categoriesResponse == null || dataVersion.isOld(mUrl)) {
					mUrl = dataVersion.getUrlWithVersion(mUrl, true);
					try {
						// Network exceptions are swallowed here; a missing response becomes an
						// RPCException a few lines down.
						response = NetworkFactory.getNetwork().getResponseFromUrl(mUrl, null, null);
					} catch (Exception e) {}

				}
			}
		}
			// A fresh body replaces any cached text.
			if (response != null && response.getResponse() != null) {
				categoriesResponse = response.getResponse().toString();
			}
			// The throw hands control to shouldReRunOnThrowable, which cancels the job, so
			// onCancel reports this failure.
			if(categoriesResponse == null) {
				Logger.log("Error in downloading categories " + ((response != null) ? response.getErrorCode() : ""));
				if ((response != null)){
					throw new RPCException(response.getErrorCode());
				} else {
					throw new RPCException(ERRORCODE.DEFAULT_ERROR.getCode());
				}
			}
		else {
		moduleToDownload = getModelsToUpdate(categoriesResponse, localeCode);
			if (moduleToDownload.size() > 0) {
				Logger.log("Downloading translation for module :: " + moduleToDownload + " with localCode :" + localeCode);
				Locale locale = new Locale(localeCode, dataVersion);
				locale.load(moduleToDownload, true);
				// Both branches call translationDownloaded, so pages are still checked and the
				// success events fire even when no category changed.
				translationDownloaded();

			} else {
				Logger.log("No updates so directly generating template");
				translationDownloaded();
			}
		}
		
	}

	@Override
	protected void onCancel() {
		if (update) {
			AppEventDispatcher.notify(new OnDataUpdateEvent("translation", EventStatus.FAILURE));
		}
		else {
			// Offline mode takes priority for the message, then the response's error code, then
			// the generic not-connected text.
			String errmsg = (App.isOfflineMode()) ? ResourceLoader.getString(R.string.RPC_APP_OFFLINE_MODE) : (response != null) ? RPCErrorMessages.getByCode(response.getErrorCode()) : ResourceLoader.getString(R.string.RPC_SERVICE_NOTCONNECTED_NET);
			AppEventDispatcher.notify(new NetworkErrorEvent("translations", errmsg, ERRORCODE.DEFAULT_ERROR.getCode()));
			if (callBack != null) {
				callBack.onError(response.getErrorCode(), RPCErrorMessages.getByCode(response.getErrorCode()));
			}
		}
		Logger.log("Model updated failure");
	}

	@Override
	protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
		Logger.error("Failed to load url " + mUrl, throwable);
		throwable.printStackTrace();
		// The response is rebuilt from the throwable so onCancel can read an error code; returning
		// CANCEL means the job is not run again.
		response = RPCError.getHttpResponseByException(throwable);
		return RetryConstraint.CANCEL;
	}
	
	@Override
	protected int getRetryLimit() {
		return MAX_RETRY_LIMIT;
	}

	private void translationDownloaded() throws RPCException {
		Logger.log("Translation inside translationDownloaded()");
		// Pages are generated before the categories are stored. If generatePages throws, the file
		// write and dataVersion.register are skipped.
		generatePages();
		
		// Only a fresh download is written and registered; cached text is never rewritten.
		if ((mUrl != null) && (response != null) && (response.getResponse() != null) ) {
			FileUtils.writeFile(categoriesResponse, Settings.getDataBasePath("categories"), Settings.getCategoriesFileName(localeCode));
			dataVersion.register(mUrl);
		}

		if (update) {
			AppEventDispatcher.notify(new OnDataUpdateEvent("translation", EventStatus.SUCCESS));
		} else {
			AppEventDispatcher.notify(new TranslationDownloadEvent(EventStatus.SUCCESS));
		}
		if (callBack != null) {
			callBack.setData(true,null);
		}
	}
	
	@SuppressWarnings("null")
	private void generatePages() throws RPCException {
		// A set, so a page added by both the template scan and the precompile check is generated
		// once.
		Set<String> pageToGenerate = new HashSet<String>();
		if(Application.getAppManifest() != null) {
			ArrayList<String> pages = null;
			// An update prefers the App manifest's pages and falls back to the Application
			// manifest when that is absent.
			if (update && App.getManifest() != null) {
				pages = App.getManifest().getPages();
			} else {
				pages = Application.getAppManifest().getPages();
			}
			for (String page : pages) {
				Logger.log("Trying to generate page:" + page);
				// A page without a manifest file is skipped and the loop moves on to the next page.
				if (FileUtils.isExits(Settings.getPageManifestFilePath(page))) {
					PageModel pageModel = (PageModel) Database.getRPCDbHandler().getObject(new PageModel(page));

					// Force re-render clears every page's flag before the checks below;
					// resetForceRerender after the loop ends that mode for the next run.
					if (App.isForceReRender()) {
						Logger.log("CM_ force render all pages since templates are updated");
						pageModel.setIsRendered(false);
						Database.getRPCDbHandler().update(pageModel);
					}
					Manifest manifest = new Manifest();
					manifest.load(Settings.getPageManifestFilePath(page));
					Logger.log("CM_ checking page update for " + pageModel.getId() + " , " + pageModel.getIsRendered());
					if (pageModel.getIsRendered()) {
						// Locale or region changed: re-render unless html for the new locale already exists
						if ((UserPreferences.getLocale() == null) || (!UserPreferences.getLocaleCode(false).equals(UserPreferences.getLocaleCode(mLocale, false)))
								|| ((regionCode != null) && (UserPreferences.getRegionCode() == null || !UserPreferences.getRegionCode().equals(regionCode)))) {
							// The page and its parent are marked unrendered when no HTML exists
							// for the new locale or when no region is stored.
							if (!new File(Settings.getPageResourcePath(page), Settings.getHtmlFileName(UserPreferences.getLocaleCode(mLocale, false))).exists()||UserPreferences.getRegionCode() ==null) {
							pageModel.setIsRendered(false);
							Database.getRPCDbHandler().update(pageModel);
							if (manifest.getParent() != null) {
								PageModel parentPageModel = (PageModel) Database.getRPCDbHandler().getObject(new PageModel(manifest.getParent()));
								parentPageModel.setIsRendered(false);
								Database.getRPCDbHandler().update(parentPageModel);
							}
						}
					}
						if (moduleToDownload.size() > 0) {
							// The flag is checked again because the steps above may already have
							// cleared it, so only pages that are still rendered are scanned.
							if (pageModel.getIsRendered()) {
								String contentToTranslate = "";
								if ((manifest.getAttributes() != null) && (manifest.getContent() != null)) {
									Logger.log("Adding content and attribute");
									contentToTranslate = manifest.getContent().toString() + manifest.getAttributes().toString();
								} else if (manifest.getContent() != null) {
									Logger.log("Adding content");
									contentToTranslate = manifest.getContent().toString();
								} else if (manifest.getAttributes() != null) {
									Logger.log("Adding attribute");
									contentToTranslate = manifest.getAttributes().toString();
								}
								// Tags between "$rpc.translation." and "$" in the content and
								// attributes are joined with the declared categories. The first
								// match clears the page's and the parent's flags, then the loop
								// breaks.
								ArrayList<String> categories = TemplateUtils.getTags(contentToTranslate, "$rpc.translation.", "$");
								Logger.log("Categories for page " + manifest.getId() + " are " + categories);
								if (manifest.getTranslationsCategories() != null) {
									categories.addAll(manifest.getTranslationsCategories());
								}
								for (String category : categories) {
									if (moduleToDownload.contains(category)) {
										pageModel.setIsRendered(false);
										Database.getRPCDbHandler().update(pageModel);
										if (manifest.getParent() != null) {
											PageModel parentPageModel = (PageModel) Database.getRPCDbHandler().getObject(new PageModel(manifest.getParent()));
											parentPageModel.setIsRendered(false);
											Database.getRPCDbHandler().update(parentPageModel);
										}
										break;
									}
								}
								JSONObject resource = manifest.getResources();
								if ((resource != null) && resource.has("templates")) {
									JSONArray templates = null;
									try {
										templates = resource.getJSONArray("templates");
										for (int i = 0; i < templates.length(); i++) {
											String templateFileName = (String) templates.get(i);
											String localPath = Settings.getResourceBasePath("pages", manifest.getId(), "templates");
											Logger.log("Template localPath:" + localPath);
											// A name that starts with "~" loses its first two
											// characters, so "~/header.html" becomes
											// "header.html".
											if (templateFileName.indexOf("~", 0) == 0) {
												templateFileName = templateFileName.substring(2, templateFileName.length());
											}
											File currentTemplateFile = new File(localPath, templateFileName);
											// "header.html" maps to "header.raw". The HTML file is
											// renamed only when no .raw exists, so an existing
											// .raw is kept and is the file scanned for tags.
											String fileName = templateFileName.replace(".html", ".raw");
											String sourceTemplatePath = localPath + fileName;
											if (!FileUtils.isExits(sourceTemplatePath)) {
												currentTemplateFile.renameTo(new File(sourceTemplatePath));
											}
											ArrayList<String> tags = TemplateUtils.getTags(FileUtils.readFile(sourceTemplatePath), "$rpc.translation.", "$");
											for (String category : tags) {
												if (moduleToDownload.contains(category)) {
													// Only a match found in a template adds the page to
													// pageToGenerate; the earlier checks only clear the
													// rendered flag.
													pageToGenerate.add(page);
													pageModel.setIsRendered(false);
													Database.getRPCDbHandler().update(pageModel);
													if (manifest.getParent() != null) {
														PageModel parentPageModel = (PageModel) Database.getRPCDbHandler().getObject(new PageModel(manifest.getParent()));
														parentPageModel.setIsRendered(false);
														Database.getRPCDbHandler().update(parentPageModel);
													}
													break;
												}
											}
										}
									} catch (JSONException e) {
									} catch (RPCFileCorruptedException e) {
										// A corrupted file ends the scan of the remaining
										// templates for this page, because the loop sits inside
										// the try.
										Logger.error(e);
									}
								}
							}
						}
					}
					// Top-level pages with a true "precompile" attribute are always generated,
					// whether or not a category changed.
					if ((manifest.getAttributes() != null) && (manifest.getParent() == null)) {
						Logger.log("Generating page for " + page);
						JSONObject attrObj = manifest.getAttributes();
						Logger.log("Attribute for page " + manifest.getId() + " is " + attrObj);
						boolean savehtml;
						if (attrObj.has("precompile")) {
							try {
								savehtml = attrObj.getBoolean("precompile");
								if (savehtml) {
									pageToGenerate.add(page);
								}
							} catch (JSONException e) {
							}
						}
					}
				} else {
					continue;
				}
			}
			App.resetForceRerender();
			Logger.log("Generating pages:"+pages);
			Logger.log("Generating::pages::mLocale:"+mLocale);
			Logger.log("Generating::pages::mRegion:"+mRegion);
			if (pageToGenerate.size() > 0) {
				PageGenerator pageGenerator = new PageGenerator(mLocale, mRegion, update);
				pageGenerator.generate(pageToGenerate);

			}
		}
	}
	
	/**
	 * Parses the response as an array of objects with "id" and "version" and compares each one
	 * with the local categories file for langCode.
	 */
	public ArrayList<String> getModelsToUpdate(String response, String langCode) {
		ArrayList<String> modelToUpdate = new ArrayList<String>();
		try {
			JSONArray newAppData = new JSONArray(response);
			JSONFileUtils jsonFile = new JSONFileUtils(Settings.getCategoriesPath(langCode));

			// With no local file, every id in the response is returned.
			if (jsonFile.exist()) {
				for (int i = 0; i < newAppData.length(); i++) {
					JSONObject newObj = newAppData.getJSONObject(i);
					String id = newObj.getString("id");

					Version newVersion = new Version(newObj.getString("version"));
					Logger.log("DUM_ id:" +id);
					Logger.log("DUM_ newVersion:" +newVersion.get());
					JSONObject obj = jsonFile.get(id);
					// An id missing from the local file is always reloaded.
					if (obj == null) {
						modelToUpdate.add(id);
					} else {	
						String oldId = obj.getString("id");	
						Version oldVersion = new Version(obj.getString("version"));
						Logger.log("DUM_ oldVersion:" +oldVersion.get());

						if ((oldId.equalsIgnoreCase(id))) {
							// An entry is reloaded when compareMajor, compareMinor or comparePatch
							// returns 1, or when its language config file is missing.
							if ((newVersion.compareMajor(oldVersion) == 1) || 
								(newVersion.compareMinor(oldVersion) == 1) || 
								(newVersion.comparePatch(oldVersion) == 1)||
								(!FileUtils.isExits(Settings.getLanguageConfigPath(id, langCode)))) {
								modelToUpdate.add(id);								
							} 
						} 
					} 
				}
			} else {
				for (int i = 0; i < newAppData.length(); i++) {
					JSONObject obj = newAppData.getJSONObject(i);
					String id = obj.getString("id");
					modelToUpdate.add(id);
				}
			}
		} catch (JSONException e) {
			// A JSON error stops the scan, and the ids collected so far are returned.
			e.printStackTrace();
		}
		return modelToUpdate;
	}

	/**
	 * Lists the ids stored in the local categories file and skips entries that have no "id".
	 */
	public JSONArray getCategoriesFromFile() {
		JSONArray models = new JSONArray();
		ArrayList<String> modelList = new ArrayList<String>();
		if(FileUtils.isExits(Settings.getCategoriesPath(localeCode))) {
			try {
				String categories = FileUtils.readFile(Settings.getCategoriesPath(localeCode));
				JSONArray data = new JSONArray(categories);
				JSONObject model;
				for (int i = 0; i < data.length(); i++) {
					model = data.getJSONObject(i);
					if (model.has("id")) {
						models.put(model.getString("id"));
					}
				}
			} catch (JSONException e) {} catch (RPCFileCorruptedException e) {
				Logger.error(e);
			}
		} else {
			// Returning null lets callers tell a missing file apart from a file that has no ids.
			models = null;
		}
		return models;
	}
}
