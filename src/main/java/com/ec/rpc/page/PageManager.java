/*
 * Downloads pages (their manifests, resource archives and individual resource files), records them
 * in the database and reports progress through application events. A manifest is fetched over REST
 * and stored, then download() queues either a zip or one request per resource file. The asset
 * listener unpacks zips and counts finished files per page, and when a page is done a PAGE event
 * is dispatched. The page listener counts those events down in componentDownloadCounter and, at
 * zero, starts widget downloads or hands widget versions to ChangeManager. After ALL_WIDGETS,
 * child pages named in the manifests go to a second PageManager built with isChildren true, whose
 * ALL_CHILD_PAGES event leads this manager to notifyDownloaded. During a major update, manifests
 * and resources are written under the id prefixed with "temp.", so the plain id's files are not
 * overwritten.
 */
package com.ec.rpc.page;

import android.content.Context;

import com.ec.rpc.ComponentManager;
import com.ec.rpc.UserPreferences;
import com.ec.rpc.app.Database;
import com.ec.rpc.component.PageModel;
import com.ec.rpc.controller.App;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.exceptions.RPCException;
import com.ec.rpc.core.io.ZipManager;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.net.RPCDownloadManager;
import com.ec.rpc.core.net.RPCRestCallback;
import com.ec.rpc.core.net.RPCRestManager;
import com.ec.rpc.data.KeyValueMap;
import com.ec.rpc.data.Manifest;
import com.ec.rpc.data.Version;
import com.ec.rpc.download.DownloadState;
import com.ec.rpc.event.AppLoadEvent;
import com.ec.rpc.event.ApplicationEvent;
import com.ec.rpc.event.AssetDownloadEvent;
import com.ec.rpc.event.ComponentDownloadEvent;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.ec.rpc.event.listener.BackgroundEventListener;
import com.ec.rpc.template.RPCTemplate;
import com.ec.rpc.util.FileUtils;
import com.ec.rpc.util.URLUtils;
import com.ec.rpc.version.ChangeManager;
import com.ec.rpc.widget.WidgetManager;

import de.greenrobot.common.StringUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageManager extends ComponentManager {
    KeyValueMap<String, String> meta;
	String pageURL;

	/**
	 * Drives the staging from pages to widgets to child pages. It reacts to PAGE events for ids
	 * this manager contains, to the ALL_CHILD_PAGES event of a child manager, and to the
	 * ALL_WIDGETS event that follows widget downloads.
	 */
	BackgroundEventListener<ComponentDownloadEvent> widgetDownloadEvent = new BackgroundEventListener<ComponentDownloadEvent>(
			ComponentDownloadEvent.class) {
		@Override
		public void process(ComponentDownloadEvent event) {

            Logger.log("CM_ Event generated for widget downloaded as  "+event.getType() + ","+event.getId()+" , "+ componentDownloadCounter.get()+","+event.getStatus() + ","+ isChildren);
			if (event.getType() == ComponentDownloadEvent.Type.PAGE) {
				// put an entry to check if the event is downloaded by this
				// manager or not
				if (event.getId() != null && contains(event.getId())) {

					// The failure is recorded before the counter moves, so the
					// isErrorInDownloading checks below already see this page.
					if (event.getStatus() == DownloadState.FAILED) {

						setErrorInDownloading(event.getId());
					}
					if (event.getStatus() == DownloadState.COMPLETED
							|| event.getStatus() == DownloadState.FAILED) {
						// Each COMPLETED or FAILED event for a contained id lowers the
						// pending-page count by one. Other statuses leave it unchanged and cannot
						// trigger the zero check below.
						componentDownloadCounter.decrementAndGet();
						//  Handling the widget Downloading if there is Major Update.
						if(!isErrorInDownloading()){
							// For a major update, the widget ids and versions listed in the staged
							// "temp." manifest are gathered into widgetsToUpdate for
							// ChangeManager. An entry lacking "id" or "version" throws a
							// JSONException, which is caught, so that entry is skipped.
							if(isMajorUpdate(event.getId())) {
								Manifest mManifest = loadAndGetManifest("temp."+event.getId());
								ArrayList<JSONObject> widgets = mManifest.getWidgets();
								Logger.log("CM_ Widget need to be check for update for page - " + event.getId() + " " + widgets);
								if (widgets != null) {
									for (JSONObject widgetJson : widgets) {
										try {
											widgetsToUpdate.put(widgetJson.getString("id"), new Version(widgetJson.getString("version")));
										} catch (JSONException e) {
										}
									}
								}
							}
						}
					}

					Logger.log("Page downloaded : " + event.getId()
							+ " , pageCounter : "
							+ componentDownloadCounter.get());
					// This runs only when the last counted page arrives; the AppLoadEvent reports
					// the load as started at progress 50.
					if (componentDownloadCounter.get() == 0) {
						AppEventDispatcher
								.notify(new AppLoadEvent(
										AppLoadEvent.Status.STARTED, 50));

                        Logger.log("CM_ ");
						// On a normal load, widget ids are taken from the stored manifest of every
						// page that did not fail and has a manifest file. wMgr.contains keeps a
						// widget shared by several pages from being added twice.
						if (isNoneUpdate()) {
							WidgetManager wMgr = new WidgetManager(mContext);
							Set<String> pages = getItems().keySet();
							for (String pageid : pages) {
                                if(!getErrorInDownloadIDs().contains(pageid)) {
                                    if (FileUtils.isExits(Settings.getPageManifestFilePath(pageid))) {
                                        Manifest mManifest = loadAndGetManifest(pageid);
                                        ArrayList<JSONObject> widgets = mManifest.getWidgets();
                                        Logger.log("Initiate widget download for page - " + pageid + " " + widgets);
                                        if (widgets != null) {
                                            for (JSONObject widgetJSON : widgets) {
                                                try {
                                                    String widgetId = widgetJSON.getString("id");
                                                    if (!wMgr.contains(widgetId)) {
                                                        wMgr.addItem(widgetId);
                                                    }
                                                } catch (JSONException jsonException) {
                                                }
                                            }
                                        }
                                    }
                                }
							}
							if (wMgr.getCount() > 0) {
								wMgr.downloadAll();
							} else {
								// No widget download was started, so no ALL_WIDGETS event will
								// arrive and completion is reported here; the child-page lookup in
								// the ALL_WIDGETS branch does not run on this path.
								notifyDownloaded();
								Logger.log("CM_ ======= No widget in this page  ========");
							}
						}else if (!isErrorInDownloading()) {
                            Logger.log("CM_ ======= PAGES GOT UPDATED  ========");

							Logger.log("CM_ ======= STARTS WIDGETS UPDATE =======");
                            App.setReload();
							Logger.log("CM_ checking widget update for : " +widgetsToUpdate);
                            if(widgetsToUpdate.size() > 0){

                                ChangeManager.getInstance().setState(ChangeManager.UPDATE_STATE.CHECKING_WIDGET_UPDATE);
                                ChangeManager.getInstance().notifyWidgetsUpdate(ChangeManager.ModelType.WIDGETS,  widgetsToUpdate);
                            }else {
                                ChangeManager.getInstance().setState(ChangeManager.UPDATE_STATE.WIDGET_IS_DOWNLOADED);
                                notifyDownloaded();
                            }
                        } else {
							Logger.log("CM_ There was some error in downloading of some of the pages so send error to change manager");
							// On this path only the ChangeManager state changes; notifyDownloaded
							// is not called, so the listeners stay registered and ALL_PAGES is not
							// sent.
							ChangeManager.getInstance().setState(ChangeManager.UPDATE_STATE.ERROR);
						}
					}
				} else {
					// Do nothing, not added by this manager
				}

			} else if (event.getType() == ComponentDownloadEvent.Type.ALL_CHILD_PAGES
					&& !isChildren) {
				// Only a top-level manager handles this branch, because a child manager dispatches
				// ALL_CHILD_PAGES itself from notifyDownloaded. A failed child batch still
				// finishes the load unless an app update is running, in which case ChangeManager
				// is set to ERROR.
				if (event.getStatus() == DownloadState.COMPLETED) {
					notifyDownloaded();
				} else if (event.getStatus() == DownloadState.FAILED) {
					if(isAppUpdating()){
						Logger.log("CM_ Error in updating widget");
						ChangeManager.getInstance().setState(ChangeManager.UPDATE_STATE.ERROR);
					}else {
						notifyDownloaded();
					}
				}
				return;
			} else if (event.getType() == ComponentDownloadEvent.Type.ALL_WIDGETS) {
				if (event.getStatus() == DownloadState.COMPLETED) {
					if(isAppUpdating()) {
						ChangeManager.getInstance().setState(ChangeManager.UPDATE_STATE.WIDGET_IS_UPDATED);
					}
				} else if(isAppUpdating()){
					Logger.log("CM_ Error in updating widget");
					ChangeManager.getInstance().setState(ChangeManager.UPDATE_STATE.ERROR);
					// During an update a widget failure ends handling here, so no child pages are
					// collected.
					return;
				}

				// Constructing the child manager registers its own listeners. Its ALL_CHILD_PAGES
				// event later reaches the branch above on this manager.
				PageManager pageManager = new PageManager(mContext, true);

				Set<String> ids = getItems().keySet();
				for (String id : ids) {
        			if (FileUtils.isExits(Settings.getPageManifestFilePath(id))) {
						Manifest mManifest;
						if(isMajorUpdate(id)){
							mManifest = loadAndGetManifest("temp."+id);
						}else {
							mManifest = loadAndGetManifest(id);
						}
						if (mManifest.getChildrens() != null && mManifest
								.getChildrens().length() > 0) {
							JSONArray childrens = mManifest.getChildrens();
							for (int i = 0; i < childrens.length(); i++) {
								try {
									String children = childrens.getString(i);
									String pageid = RPCTemplate.convertString(children, UserPreferences.getRegionCode(),
											UserPreferences.getLocaleCode(false));
									if (!pageManager.contains(pageid)) {
										pageManager.addItem(pageid);
									}

								} catch (JSONException e) {
								}
							}
						}
					}
				}
				if (pageManager.getCount() > 0) {
					if(isAppUpdating()){
						// During an app update the child pages go through updatePages, which also
						// sets ChangeManager to PAGE_IS_DOWNLOADING; otherwise they are fetched
						// with downloadAll.
						pageManager.updatePages();
					}else {
						pageManager.downloadAll();
					}
				} else {
					// No child pages were found, so the listeners that the child manager
					// registered in its constructor are removed, and this manager reports
					// completion itself.
					pageManager.unregisterListeners();
					notifyDownloaded();
				}
			}
		}
	};

	/**
	 * Handles finished or failed asset downloads whose download id is a page this manager contains
	 * and whose destination lies under the page base path.
	 */
	BackgroundEventListener<AssetDownloadEvent> assetDownloadEvent = new BackgroundEventListener<AssetDownloadEvent>(
			AssetDownloadEvent.class) {
		@Override
		public void process(AssetDownloadEvent event) {

            Logger.log("Inside AssetDownloadEvent process 11:: for page :: "+ event.getDestination()+" , "+Settings.getPageBasePath()+", event.getAssetType():"+event.getAssetType()+",getDownloadID:"+event.getDownloadID());
			if (!contains(event.getDownloadID())) {
				// do nothing
                Logger.log("Inside AssetDownloadEvent process 22:: !contains(event.getDownloadID()");
				return;
			}

			if (event.getDestination() != null
					&& event.getDestination().contains(Settings.getPageBasePath())) {
                Logger.log("Inside AssetDownloadEvent process 33:: event.getDestination() != null");
				// The destination lies inside the page's resource folder, plain or staged. For a
				// zip, it is unpacked there first. Each completed file then goes to
				// resourceDownloaded, which counts it against the page.
				if (event.getDestination().contains(
						Settings.getResourceBasePath(componentType,
								event.getDownloadID()))
						|| (event.getDestination().contains(
                                Settings.getResourceBasePath(
                                        componentType, "temp." +event.getDownloadID())))) {

					// check for zip of page tar.gz
                    Logger.log("Inside AssetDownloadEvent process 44::Page Resource downloaded to location :: "+ event.getDestination());
					if (event.getStatus() == DownloadState.COMPLETED) {
                        Logger.log("Inside AssetDownloadEvent process 55::COMPLETED");
						if (event.getAssetType() == AssetDownloadEvent.Type.ZIP) {
							ZipManager zip = new ZipManager();

							// The staged "temp." folder is used only when the page is in a major
							// update and its resource path already exists; otherwise the zip goes
							// into the plain folder.
							if(isMajorUpdate(event.getDownloadID()) && FileUtils.isExits(Settings.getPageResourcePath(event.getDownloadID()))){
								zip.unZipNDelete(event.getDestination(),
                                        Settings.getResourceBasePath(
                                                componentType, "temp." +event.getDownloadID()));
							}else {
								zip.unZipNDelete(event.getDestination(),
										Settings.getResourceBasePath(componentType, event.getDownloadID()));
							}
						}
						resourceDownloaded(event.getDownloadID());
					} else if (event.getStatus() == DownloadState.FAILED) {
                        Logger.log("Inside AssetDownloadEvent process 66:Failed to download page "+ event.getDownloadID()+" resource reason:"+event.getMessage());
						if (!isAppUpdating()) {
						}

						// A failed asset is turned into a PAGE FAILED event, which the page
						// listener counts down and records as an error.
						AppEventDispatcher.notify(new ComponentDownloadEvent(
								ComponentDownloadEvent.Type.PAGE, DownloadState.FAILED,
								event.getDownloadID()));
					}
				} else {
					// check for zip of page tar.gz
                    Logger.log("Inside AssetDownloadEvent process 77::AssetDownloadEvent.Type.ZIP");
					// Any other destination under the page base path is taken to be a whole-page
					// zip and is unpacked via unPackComponent. Non-zip events that land here are
					// ignored.
					if (event.getAssetType() == AssetDownloadEvent.Type.ZIP) {
						if (event.getStatus() == DownloadState.COMPLETED) {
							unPackComponent(event.getDownloadID());
						} else if (event.getStatus() == DownloadState.FAILED) {
                            Logger.log("Failed to download page "+ event.getDownloadID()+" reason :"+event.getMessage());
							if (!isAppUpdating()) {
							}

							AppEventDispatcher.notify(new ComponentDownloadEvent(
									ComponentDownloadEvent.Type.PAGE, DownloadState.FAILED,
									event.getDownloadID()));

						}

					}
				}
			}
		}
	};
    /**
     * Maps widget id to the version named in the staged manifests of major-updated pages. When
     * several pages list the same widget, the last one read wins.
     */
    HashMap<String, Version> widgetsToUpdate = new HashMap<>();
	/**
	 * Set by notifyDownloaded so that the final ALL_PAGES or ALL_CHILD_PAGES event is dispatched
	 * at most once per manager.
	 */
	private boolean eventDispatched = false;
	/**
	 * True only for managers built through the boolean constructor. It decides which completion
	 * event notifyDownloaded sends and whether ALL_CHILD_PAGES events are handled.
	 */
	private boolean isChildren;

	/**
	 * Sets only the component type. No context is stored and no listener is registered, so the
	 * event-driven download flow is inactive for this instance.
	 */
	public PageManager() {
		setComponentType("pages");
	}

	/**
	 * Each listener is registered only if it is not already listening. They stay registered until
	 * unregisterListeners, which notifyDownloaded calls once the pages are done.
	 */
	public PageManager(Context context, ChangeManager.UpdateType updateType) {
		this.mContext = context;
        Logger.log("Regster events for page..");
		if (!AppEventDispatcher.isListening(widgetDownloadEvent)) {
			AppEventDispatcher.listen(widgetDownloadEvent);
		}
		if (!AppEventDispatcher.isListening(assetDownloadEvent)) {
			AppEventDispatcher.listen(assetDownloadEvent);
		}
		setComponentType("pages");
        setUpdateType(updateType);
	}

    public PageManager(Context context) {
        this(context, ChangeManager.UpdateType.NONE);
    }

	/**
	 * Runs the context constructor first, so a child manager is also registered on the dispatcher
	 * before the flag is set.
	 */
	public PageManager(Context context, boolean isChildren) {
		this(context);
		this.isChildren = isChildren;
	}

	@Override
	public void init() {
        ;
	}

	public void unregisterListeners() {
        Logger.log("Calling unrgister page events...");
		AppEventDispatcher.ignore(widgetDownloadEvent);
		AppEventDispatcher.ignore(assetDownloadEvent);
	}

	@Override
	public boolean isUpToDate(String id) {
		return false;
	}

	@Override
	public KeyValueMap<?, ?> getItem(String id) {
		return null;
	}

	/**
	 * A request is made only when no manifest is stored, a refetch is forced, or
	 * updateManifest(id) returns true; otherwise the call returns without dispatching any event.
	 */
	@Override
	public void downloadManifest(final String id,
			final boolean isForceDownload) {

        Logger.log("Dynamic: downloading manifest for " + id);
		if (!isManifestDownloaded(id) || isForceDownload || updateManifest(id)) {
			RPCRestManager.getRestManager().get(
					Settings.getPageManifestURL(id),
					new RPCRestCallback<String>() {

						@Override
						public void onSuccess(String response) {

							// For a major update the response is written under the "temp." id and
							// read back from there, leaving the current manifest.json for id
							// untouched.
							if(isMajorUpdate(id)) {
                                Logger.log("RN_ getPageManifestBasePath:"+Settings.getPageManifestBasePath("temp."+id) );
								FileUtils
										.writeFile(
												response,
                                                Settings.getPageManifestBasePath("temp." + id),
                                                "manifest.json");
							}else {

								FileUtils
										.writeFile(
												response,
												Settings.getPageManifestBasePath(id),
												"manifest.json");
							}
							Manifest mManifest ;
                            if(isMajorUpdate(id)) {
                                mManifest = loadAndGetManifest("temp." + id);
						    }else{
                                mManifest = loadAndGetManifest(id);
                            }

                            // Pages that are not native content go on to download() for their
                            // resources. Native-content pages have nothing more to fetch, so they
                            // are registered (unless updating) and reported complete.
                            if (mManifest.getContentType() != PageContentType.NATIVE_CONTENT) {
                                Logger.log("downloading WIDGETS for page : " + mManifest.getId());
                                download(mManifest.getId(), isForceDownload);
                            } else {
                                if (!updating(id)) {
                                    updateRegistry(id, false);
                                }
                                AppEventDispatcher.notify(new ComponentDownloadEvent(
                                        ComponentDownloadEvent.Type.PAGE, DownloadState.COMPLETED, id));
                            }
						}

						@Override
						public void onError(int code, String error) {
                            Logger.log("Error in downloading page manifest :" + code + ","
									+ error);
							// A 404 is reported as COMPLETED, so a page without a server manifest
							// still counts down without setting the error flag; any other error
							// code reports FAILED.
							if (code == HttpURLConnection.HTTP_NOT_FOUND) {
								AppEventDispatcher
										.notify(new ComponentDownloadEvent(
												ComponentDownloadEvent.Type.PAGE,
												DownloadState.COMPLETED, id));
							} else {
								AppEventDispatcher
										.notify(new ComponentDownloadEvent(
												ComponentDownloadEvent.Type.PAGE,
												DownloadState.FAILED, id));
							}
						}

						@Override
						public Class<?> getReturnType() {
							return String.class;
						}
					});
		}
	}

	/**
	 * Deletes the stored files and database rows of top-level pages that are not listed in the app
	 * manifest. Rows flagged as children are never removed here.
	 */
	public void removeUnusedPagesData() {
		Set<String> pages = new HashSet<>();
		pages.addAll(App.getManifest().getPages());

		List<PageModel> pageModels = Database.getRPCDbHandler().getList(PageModel.class);
		for(PageModel pageModel : pageModels) {
			if(!pageModel.getIsChildren()) {
				String pageId = pageModel.getId();
				if(!pages.contains(pageId)) {
					Logger.log("Unused page is " + pageId + " and it will be removed..");
					deleteForSDCard(pageId);
					deleteFromDB(pageModel);
				}
			}
		}

	}

	/**
	 * Marks every stored page as unrendered, then hands the page ids from the app manifest to a
	 * PageGenerator built with the user's locale and region. An RPCException from generate is
	 * caught without being reported.
	 */
	public void reRenderAllPages() {
		Set<String> pages = new HashSet<>();
		pages.addAll(App.getManifest().getPages());

		List<PageModel> pageModels = Database.getRPCDbHandler().getList(PageModel.class);
		for(PageModel pageModel : pageModels) {
			pageModel.setIsRendered(false);
			Database.getRPCDbHandler().update(pageModel);
		}

		PageGenerator pageGenerator = new PageGenerator(UserPreferences.getLocale(), UserPreferences.getRegion(), true);
		try {
			pageGenerator.generate(pages);
		}
		catch (RPCException exception) {

		}
	}

    /**
     * Download all page for the product with default content
     */
	@Override
	public void downloadAll() {

		// Pages with a stored manifest either complete at once (native content) or go to
		// download(id). Pages without one go to downloadManifest, whose success callback continues
		// into download. The stored-manifest case reads the plain path, never the staged one.
		Set<String> ids = getItems().keySet();
		for (String id : ids) {

			if (isManifestDownloaded(id)) {
				Manifest manifest = new Manifest();
				manifest.load(Settings.getPageManifestFilePath(id));

				if (manifest.getContentType() != PageContentType.NATIVE_CONTENT) {
					download(id);
				} else {
					if (!updating(id)) {
						updateRegistry(id, false);
					}
					AppEventDispatcher.notify(new ComponentDownloadEvent(
							ComponentDownloadEvent.Type.PAGE,
							DownloadState.COMPLETED, id));
				}
			} else {
				downloadManifest(id);
			}

		}

	}

	/**
	 * MAJOR and NONE entries force the manifest to be fetched again. MINOR entries refetch only
	 * when no manifest is stored or updateManifest says so. Each id's type is set on the manager
	 * just before its request.
	 */
	public void updatePages(){
		ChangeManager.getInstance().setState(ChangeManager.UPDATE_STATE.PAGE_IS_DOWNLOADING);
		Logger.log("CM_ getUpdateItems():"+getUpdateItems());
		Set<String> ids = getUpdateItems().keySet();
		for (String id : ids) {
			if (getUpdateItems().get(id) == ChangeManager.UpdateType.MAJOR || getUpdateItems().get(id) == ChangeManager.UpdateType.NONE) {
				setUpdateType(getUpdateItems().get(id));
				downloadManifest(id,true);
			}else if (getUpdateItems().get(id) == ChangeManager.UpdateType.MINOR) {
				setUpdateType(getUpdateItems().get(id));
				downloadManifest(id);
			}
		}
	}

	/**
	 * This method used for forcefully download the page from the server. Even
	 * if the page exists in the resource.
	 *
	 * @param id
     * @param isForceDownload
	 */
	@Override
	public void download(String id, boolean isForceDownload) {
		// A page already on disk and not forced completes without network traffic, so its PAGE
		// event is still sent and counted.
		if (isDownloaded(id) && !isForceDownload) {
			if (!updating(id)) {
				updateRegistry(id, false);
			}
			AppEventDispatcher.notify(new ComponentDownloadEvent(
					ComponentDownloadEvent.Type.PAGE,
					DownloadState.COMPLETED, id));
		} else {

			// Without a manifest the manifest is fetched first, and its success callback calls
			// download again.
			if (!isManifestDownloaded(id)) {
				downloadManifest(id);
			} else {
				Manifest mManifest;
				if(isMajorUpdate(id)){
					mManifest =  loadAndGetManifest("temp."+id);
				}else {
					mManifest = loadAndGetManifest(id);
				}
				// Resources come in one of three forms, tried in this order: a zip at resourcePath
				// relative to the base URL, a zip at the absolute resourceUrl, or a set of
				// separate files in the resources block.
				if (mManifest.getResourcePath() != null) {
					String url = Settings.getBaseUrl()
							+ mManifest.getResourcePath();

                    Logger.log("Inside page resource url ::"+ url+" for id :"+mManifest.getId());

					RPCDownloadManager.Request request ;

					// Saved to the staged "temp." path only for a major update of a page whose
					// resources already exist; otherwise it is saved under the file name taken
					// from the URL.
					if(this.isMajorUpdate(id)&& FileUtils.isExits(Settings.getPageResourcePath(id))){
                        Logger.log("RN_ PathToSave:"+Settings.getPageResourcePath("temp." +id));
						request = new RPCDownloadManager.Request(
								url,
                                Settings.getPageResourcePath("temp."+id));
					}else {
						request = new RPCDownloadManager.Request(
								url,
								Settings.getPageResourcePath(URLUtils
										.getFileNameFromUrl(url)));
					}
					// The zip counts as one pending asset for the page. The event carries id as
					// its download id, so the asset listener recognises it as belonging to this
					// manager.
					enqueuedResourceCounter.put(id, new AtomicInteger(1));
					AssetDownloadEvent assetDownloadEvent = new AssetDownloadEvent(
							id);
					assetDownloadEvent.setAssetType(AssetDownloadEvent.Type.ZIP);
					request.setEventToDispatch(assetDownloadEvent);
					RPCDownloadManager.getDownloadManager().addToQueue(request);
                    Logger.log("Widget Manager zip URL ::"+ url);
				} else if (mManifest.getResourceUrl() != null) {
					String url = mManifest.getResourceUrl();

					Logger.log("Inside page resource url ::"+ url+" for id :"+mManifest.getId());

					RPCDownloadManager.Request request ;

					// Same staging rule as the resourcePath branch above.
					if(this.isMajorUpdate(id)&& FileUtils.isExits(Settings.getPageResourcePath(id))){
                        Logger.log("RN_ PathToSave:"+Settings.getPageResourcePath("temp." +id));
						request = new RPCDownloadManager.Request(
								url,
								Settings.getPageResourcePath("temp."+id));
					}else {
						request = new RPCDownloadManager.Request(
								url,
								Settings.getPageResourcePath(URLUtils
										.getFileNameFromUrl(url)));
					}
					enqueuedResourceCounter.put(id, new AtomicInteger(1));
					AssetDownloadEvent assetDownloadEvent = new AssetDownloadEvent(
							id);
					assetDownloadEvent.setAssetType(AssetDownloadEvent.Type.ZIP);
					request.setEventToDispatch(assetDownloadEvent);
					RPCDownloadManager.getDownloadManager().addToQueue(request);
                    Logger.log("Widget Manager zip URL ::"+ url);
				} else {

                    Logger.log("Inside downlaod :"+ mManifest.getResources() +" , " +mManifest.getId());

					// With resource files listed, they are fetched into the staged folder during a
					// major update of an existing page, otherwise into the plain one. With none,
					// the page is complete now.
					if (mManifest.getResources() != null
							&& mManifest.getResources().length() > 0) {
                        Logger.log("Manifest getResources : " + mManifest.getResources());
						if (isMajorUpdate(id) && FileUtils.isExits(Settings
                                .getPageResourcePath(id))) {
							updateResourceBlocks("temp." + id);
						} else {
							downloadResourceBlocks(id);
						}
					} else {
						if (!updating(id)) {
							updateRegistry(id, false);
						}
						AppEventDispatcher
								.notify(new ComponentDownloadEvent(
										ComponentDownloadEvent.Type.PAGE,
										DownloadState.COMPLETED, id));
					}
				}
			}
		}
	}

	/**
	 * A page counts as downloaded when its manifest folder holds more than one file; a folder
	 * holding only manifest.json gives a count of 1, so it is not downloaded.
	 */
	@Override
	public boolean isDownloaded(String id) {
		return FileUtils.getFileCount(Settings
				.getPageManifestBasePath(id)) > 1;

	}

	/**
	 * Builds a PageModel from the manifest stored under removeSuffixNew(id): its id, content type,
	 * version and rendered flag, with the children flag true when the manifest has a parent. The
	 * row is inserted or updated as needed. Any exception is logged and no event is sent.
	 */
	@Override
	public void updateRegistry(String id, boolean isRendered) {
        Logger.log("RN_ id:"+id+","+isRendered);
		String s = removeSuffixNew(id);
		try {
			Manifest mManifest = loadAndGetManifest(s);

			PageModel pageModel = new PageModel(mManifest.getId(), mManifest
					.getContentType().toString(), mManifest.getVersion(),
					isRendered, (mManifest.getParent() != null));
			if (!Database.getRPCDbHandler().isExist(pageModel)) {
                Logger.log("RN_ insering model "+pageModel.getId());
                Database.getRPCDbHandler().insert(pageModel);
			} else {
                Logger.log("RN_ updating model "+pageModel.getId()+","+pageModel.getIsRendered());
                Database.getRPCDbHandler().update(pageModel);
			}
            Logger.log("Notify Page download completed - " + s);

		} catch (Exception e) {
			Logger.error(e);
		}
	}

	@Override
	public boolean isManifestDownloaded(String id) {
		return FileUtils.isExits(Settings.getPageManifestFilePath(id));
	}

	public void notifyDownloaded() {
        Logger.log("CM_ notifyDownloaded eventDispatched:"+eventDispatched);
		Logger.log("CM_ notifyDownloaded componentDownloadCounter:"+componentDownloadCounter.get());
		// Acts only once no counted page is pending and nothing has been dispatched yet. Listeners
		// are removed before dispatch, so this manager handles no further events afterwards.
		if (componentDownloadCounter.get() <= 0 && !eventDispatched) {
			eventDispatched = true;
			unregisterListeners();
			if (isChildren) {
				// A child manager answers its parent with FAILED if any of its pages failed,
				// otherwise COMPLETED.
				AppEventDispatcher.notify(new ComponentDownloadEvent(
                        ComponentDownloadEvent.Type.ALL_CHILD_PAGES, isErrorInDownloading() ?
                        DownloadState.FAILED : DownloadState.COMPLETED));
			} else {
				// During an update ChangeManager moves to PAGE_IS_DOWNLOADED and the app state to
				// RECOVERING before the pages are announced.
				if(isAppUpdating()){
					ChangeManager.getInstance().setState(ChangeManager.UPDATE_STATE.PAGE_IS_DOWNLOADED);
                    Logger.log("APP STATE > : APP_IS_RECOVERING");
                    // 7 = APP_IS_RECOVERING
                    App.setAppState(App.State.RECOVERING);
				}
				Logger.log("CM_ notifyDownloaded");
				// Per-page update events are sent before ALL_PAGES.
				notifyUpdatedPages();
				Logger.log("CM_ notifying app");
				AppEventDispatcher.notify(new ComponentDownloadEvent(
						ComponentDownloadEvent.Type.ALL_PAGES, isErrorInDownloading() ?
                        DownloadState.FAILED : DownloadState.COMPLETED));

			}
		}
	}

	/**
	 * Dispatches one "app.page.update" event for each update item, carrying {"page": id}. A
	 * JSONException stops the remaining events.
	 */
	private void notifyUpdatedPages(){
		Logger.log("CM_ keySet:"+getUpdateItems().keySet());
		Logger.log("CM_ Stopping CM");
		try {
			for (String id : getUpdateItems().keySet()) {
				JSONObject obj = new JSONObject();
				obj.put("page", id);
				AppEventDispatcher.notify(new ApplicationEvent("app.page.update",obj));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unpacks the zip named by resourceUrl's file name into the page base path, taking it from the
	 * staged folder during a major update of an existing page. Pages that only had a resourcePath
	 * zip skip the unpack step. Afterwards any listed resource files are fetched; otherwise the
	 * page is reported complete.
	 */
	@Override
	public void unPackComponent(String id) {
		final String pageId = id;
		Manifest mManifest;
		if(isMajorUpdate(id)&& FileUtils.isExits(Settings.getPageResourcePath(id)) ){
			mManifest = loadAndGetManifest("temp."+id);
		}else {
			mManifest = loadAndGetManifest(id);
		}
		if (mManifest.getResourceUrl() != null) {
			ZipManager zip = new ZipManager();
			if(isMajorUpdate(id) && FileUtils.isExits(Settings.getPageResourcePath(id))){
				zip.unZipNDelete(Settings.getPageResourcePath("temp."+mManifest.getId(),URLUtils.getFileNameFromUrl(mManifest.getResourceUrl())), Settings.getPageBasePath());
			}else {
				zip.unZipNDelete(Settings.getPageResourcePath(mManifest.getId(),URLUtils.getFileNameFromUrl(mManifest.getResourceUrl())), Settings.getPageBasePath());
			}
		}
        Logger.log("Loading manifest for page::" + mManifest.getId());
		if (mManifest.getResources() != null
                && mManifest.getResources().length() > 0) {

            if (isMajorUpdate(id) && FileUtils.isExits(Settings.getPageResourcePath(id))) {
                updateResourceBlocks("temp." + id);
            } else {
                downloadResourceBlocks(pageId);
            }
		} else {
            if (!updating(pageId)) {
				updateRegistry(pageId, false);
			}
			AppEventDispatcher
					.notify(new ComponentDownloadEvent(
							ComponentDownloadEvent.Type.PAGE,
							DownloadState.COMPLETED, id));
		}
	}

	/**
	 * Walks the resources object twice. The first pass sums the lengths of all array values so the
	 * page's full count is stored before any file is queued, so no file's completion meets a
	 * missing or partial counter. Non-array values are skipped. For example,
	 * {"img":["a.png","b.png"],"css":["x.css"]} gives 3.
	 */
	public void downloadResourceBlocks(String id) {
		Manifest mManifest = loadAndGetManifest(id);
		JSONObject resource = mManifest.getResources();
		if (resource != null) {
			Iterator<?> keys = resource.keys();
			int counter = 0;
			while (keys.hasNext()) {
				String key = (String) keys.next();
				try {
					if (resource.get(key) instanceof JSONArray) {
						JSONArray array = (JSONArray) resource.get(key);
						int assetsToDownload = array.length();
						counter += assetsToDownload;
					}
				} catch (JSONException e) {
				}
			}
            Logger.log("RN_id : Adding id to map " +id);
			enqueuedResourceCounter.put(id, new AtomicInteger(counter));
			// A resources object with only empty arrays or non-array values completes the page at
			// once, since no file event would ever arrive.
			if (counter == 0) {
				if (!updating(id)) {
					updateRegistry(id, false);
				}
				AppEventDispatcher.notify(new ComponentDownloadEvent(
						ComponentDownloadEvent.Type.PAGE, DownloadState.COMPLETED,
						id));
				return;
			}
			keys = resource.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				try {
					if (resource.get(key) instanceof JSONArray) {
						JSONArray array = (JSONArray) resource.get(key);
						for (int i = 0; i < array.length(); i++) {
							String serverPath = (String) array.get(i);
							String localPath = Settings.getResourceBasePath(
									componentType,mManifest.getId(), key);
							String fileName = "";
							// An entry starting with "~" is relative: the file name is the text
							// from index 2 on, cut at the first "#". The server path is rebuilt
							// from the type, manifest id, version and key. For example,
							// "~/img/a.png#x" gives "img/a.png". Other entries are full URLs named
							// by their last path part.
							if (serverPath.indexOf("~", 0) == 0) {
								fileName = serverPath.substring(2,
										serverPath.length());
								if (fileName.contains("#")) {
									String[] files = StringUtils.fastSplit(
											fileName, '#');
									fileName = files[0];
								}
								serverPath = Settings
										.getResourceServerPath(componentType,
												mManifest.getId(), mManifest.getVersion(),
												key);
							} else {
								fileName = URLUtils
										.getFileNameFromUrl(serverPath);
							}

							// Each file is queued with this page id as owner, so its completion
							// decrements this page's counter.
							downloadResource(serverPath, localPath, fileName,
									id);
						}
					}
				} catch (JSONException e) {
                    Logger.error(e);
				}
			}
		}
	}

	/**
	 * Same two-pass scheme as downloadResourceBlocks, but for a staged id. The manifest and local
	 * paths use the "temp." id, while the counter, registry, events and download owner use
	 * removeSuffixNew(id), the key resourceDownloaded looks up.
	 */
	public void updateResourceBlocks(String id) {

		Logger.log("updateResourceBlocks RN_ id:"+ id);
		Manifest mManifest = loadAndGetManifest(id);
		Logger.log("RN_ id: 22222");
		JSONObject resource = mManifest.getResources();
		Logger.log("RN_ id: 3333"+ resource);
		if (resource != null) {
			Iterator<?> keys = resource.keys();
			int counter = 0;
			while (keys.hasNext()) {
				String key = (String) keys.next();
				try {
					if (resource.get(key) instanceof JSONArray) {
						JSONArray array = (JSONArray) resource.get(key);
						int assetsToDownload = array.length();
						counter += assetsToDownload;
					}
				} catch (JSONException e) {
				}
			}
            Logger.log("RN_ id: Adding id to map for id :" +removeSuffixNew(id));
			enqueuedResourceCounter.put(removeSuffixNew(id), new AtomicInteger(counter));
			if (counter == 0) {
				if (!updating(removeSuffixNew(id))) {
					updateRegistry(removeSuffixNew(id), false);
				}
				AppEventDispatcher.notify(new ComponentDownloadEvent(
						ComponentDownloadEvent.Type.PAGE, DownloadState.COMPLETED,
						removeSuffixNew(id)));
				return;
			}
			keys = resource.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				try {
					if (resource.get(key) instanceof JSONArray) {
						JSONArray array = (JSONArray) resource.get(key);
						for (int i = 0; i < array.length(); i++) {
							String serverPath = (String) array.get(i);
							String localPath = Settings.getResourceBasePath(
									componentType,id, key);
							String fileName = "";
							if (serverPath.indexOf("~", 0) == 0) {
								// As in downloadResourceBlocks, any '#' part is cut from the file
								// name.
								fileName = serverPath.substring(2,
										serverPath.length());
								if (fileName.contains("#")) {
									String[] files = StringUtils.fastSplit(
											fileName, '#');
									fileName = files[0];
								}

								// The server path is built from the manifest's own id and version,
								// not from the staged id.
								serverPath = Settings
										.getResourceServerPath(componentType,
												mManifest.getId(), mManifest.getVersion(),
												key);
							} else {
								fileName = URLUtils
										.getFileNameFromUrl(serverPath);
							}

							downloadResource(serverPath, localPath, fileName, removeSuffixNew(id));

						}
					}
				} catch (JSONException e) {
                    Logger.error(e);
				}
			}
		}
	}

	/**
	 * Decrements the counter stored under removeSuffixNew(id). With a count of 3, the third call
	 * reaches zero, registers the page unless it is updating, and dispatches PAGE COMPLETED. When
	 * no counter exists, the call only logs.
	 */
	@Override
	public void resourceDownloaded(String id) {
        Logger.log(id);
		String s = removeSuffixNew(id);
		AtomicInteger counter = enqueuedResourceCounter.get(s);
        Logger.log("Calling update registry for id:" + s+" , counter : "+counter);
		if (counter != null) {
			if (counter.decrementAndGet() <= 0) {
                Logger.log("Calling update registry for id:" + s+" , counter : "+counter);
				if (!updating(s)) {
					updateRegistry(s, false);
				}
				AppEventDispatcher.notify(new ComponentDownloadEvent(
						ComponentDownloadEvent.Type.PAGE, DownloadState.COMPLETED,
						s));
			}else{
                Logger.log("Decrementing counter :: " + counter + " for id:" + s);
			}
		} else {
            Logger.log("Decrementing counter :: " + counter + " for id:" + s);
		}

	}

	/**
	 * Collects the pages of both the App manifest and the Application manifest without duplicates.
	 * Each page, and each child resolved for the user's region and locale, goes through
	 * renameFolder and is registered again as unrendered when that returns true.
	 */
	public void renameAndRevertAllPages() {
		Set<String> pages = new HashSet<>();
		pages.addAll(App.getManifest().getPages());
		pages.addAll(com.ec.rpc.app.Application.getAppManifest().getPages());

		Logger.log("CM_ pages in app manifest " + pages);
		for (String page : pages) {
            Logger.log("CM_ renaming page " + page);
			if (renameFolder(page)) {
				updateRegistry(page, false);
			}
			// The manifest is loaded after the rename, so children are read from whatever manifest
			// now sits under the page's id.
			Manifest manifest = loadAndGetManifest(page);
			if (manifest.getChildrens() != null) {
				JSONArray childrens = manifest.getChildrens();
				for (int i = 0; i < childrens.length(); i++) {
					try {
						String childPage = childrens.getString(i);
						childPage = RPCTemplate.convertString(childPage, UserPreferences.getRegionCode(),
								UserPreferences.getLocaleCode(false));
						if (renameFolder(childPage)) {
							updateRegistry(childPage, false);
						}
					} catch (JSONException e) {
					}
				}
			}
		}
	}
}
