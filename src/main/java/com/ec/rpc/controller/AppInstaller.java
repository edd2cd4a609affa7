/*
 * Performs first-install setup. It copies the bundled repository from the APK assets into internal
 * storage and loads the app manifest from the copied files. It then applies the manifest's API
 * base URLs and records every page and widget version in the database. Progress is reported
 * through AppLoadEvent at 0 and 75. start() is the entry point and does work only while the
 * fresh-install flag is set.
 */
package com.ec.rpc.controller;

import android.content.Context;

import com.ec.rpc.app.Application;
import com.ec.rpc.app.Database;
import com.ec.rpc.component.BaseModel;
import com.ec.rpc.component.PageModel;
import com.ec.rpc.component.WidgetModel;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.io.FileManager;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.data.Manifest;
import com.ec.rpc.event.AppLoadEvent;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.ec.rpc.page.PageManager;
import com.ec.rpc.util.FileUtils;
import com.ec.rpc.widget.WidgetManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInstaller {
    /**
     * Passed to PageManager and WidgetManager; the asset checks use Application.getContext()
     * instead.
     */
    private Context mContext;

    public AppInstaller(Context mContext) {
        this.mContext = mContext;
    }

    public void start() {
        // The flag is cleared even when no repository.zip is bundled, so later start() calls do
        // nothing until it is set again.
        if (Settings.isFreshInstall()) {
            moveRepositoryToStorage();
            Settings.isFreshInstall = false;
        }
    }

    private void moveRepositoryToStorage() {
        // Without repository.zip in the asset root, nothing is copied and no load event is sent.
        boolean repo_zip_file_exists = FileUtils.isAssetFileExist(
                Application.getContext(), "", "repository.zip"
        );
        if (repo_zip_file_exists) {
            AppEventDispatcher.notify(
                    new AppLoadEvent(AppLoadEvent.Status.STARTED, 0));
            Logger.log("Asset file exist so ready to copy");
            // A pre-extracted repository/resources asset folder is preferred, and the whole
            // repository asset directory is copied. Otherwise the zip is extracted into internal
            // storage.
            if (FileUtils.isAssetFileExist(Application.getContext(), "repository", "resources")) {
                Logger.log("APPINIT_ repository resource folder is present in apk");
                FileUtils.copyAssetsDir(
                        Application.getContext(), "repository", FileManager.getInternalStorage()
                );
            } else {
                Logger.log("APPINIT_ repository zip file only is present in apk");
                FileUtils.copyRepositoryZipAndExtract(Application.getContext(), "", FileManager.getInternalStorage());
            }
            Manifest appManifest = new Manifest();
            // The manifest path is read only after the copy or extraction, since that step is what
            // places the file there.
            File file = new File(Settings.getAppManifestFilePath());
            Logger.log("CM_ appManifest.path:" + file.getPath());
            Logger.log("CM_ appManifest.exists:" + file.exists());
            // If the manifest is absent, the registry is not updated and the 75 progress event is
            // never sent.
            if (file.exists()) {
                appManifest.load(Settings.getAppManifestFilePath());
                Application.setAppManifest(appManifest);
                // Base URLs are replaced only when the manifest lists distributions.
                if (appManifest.getDistributions() != null) {
                    SettingsInitializer.setApiBaseUrls(appManifest.getDistributions());
                }
                // Must follow setAppManifest, because updateComponentRegistry reads the page list
                // from Application.getAppManifest().
                updateComponentRegistry();
                AppEventDispatcher.notify(
                        new AppLoadEvent(AppLoadEvent.Status.STARTED, 75)
                );
            }
        }
    }

    /**
     * Loads each page manifest named by the app manifest and builds a PageModel for it. It then
     * collects that page's widgets, using widgetSet to skip repeated ids. For example, page A with
     * widgets w1 and w2 plus page B with w2 yields two page models and two widget models, with
     * w2's manifest loaded once.
     */
    private void updateComponentRegistry() {
        Logger.log("Inside updateComponentRegistry");
        PageManager pMgr = new PageManager(mContext);
        WidgetManager wMgr = new WidgetManager(mContext);
        ArrayList<String> pageList = Application.getAppManifest().getPages();
        Logger.log("Appinstall pageList=" + pageList);
        List<BaseModel> pageModelList = new ArrayList<>();
        List<BaseModel> widgetModelList = new ArrayList<>();
        Set<String> widgetSet = new HashSet<>();
        for (String p : pageList) {
            Manifest pageManifest = pMgr.loadAndGetManifest(p);
            pageModelList.add(new PageModel(pageManifest.getId(), pageManifest.getContentType().toString(), pageManifest.getVersion(), false, false));

            ArrayList<JSONObject> widgetList = pageManifest.getWidgets();
            if (widgetList != null) {
                for (JSONObject w : widgetList) {
                    try {
                        // getString throws JSONException when the widget object has no id. That
                        // widget is logged and skipped, and the loop continues.
                        String widgetId = w.getString("id");
                        if (!widgetSet.contains(widgetId)) {
                            widgetSet.add(widgetId);
                            Manifest widgetManifest = wMgr.loadAndGetManifest(widgetId);
                            widgetModelList.add(new WidgetModel(widgetId, widgetManifest.getContentType().toString(), widgetManifest.getVersion()));
                        }
                    } catch (JSONException e) {
                        Logger.error(e);
                    }
                }
            }
        }
        // Pages and widgets are written in separate try blocks, so a failed page insert does not
        // prevent the widget insert. Errors are logged.
        try {
            Database.getRPCDbHandler().bulkInsertOrReplace(pageModelList);
        } catch (Exception e) {
            Logger.error(e);
        }
        try {
            Database.getRPCDbHandler().bulkInsertOrReplace(widgetModelList);
        } catch (Exception e) {
            Logger.error(e);
        }

        Logger.log("Adding page and widget");
        // Listeners are released only after both inserts have been attempted.
        pMgr.unregisterListeners();
        wMgr.unregister();
    }


}
