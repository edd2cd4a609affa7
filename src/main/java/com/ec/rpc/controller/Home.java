/*
 * Manages catalogue downloads on the device: it records download progress in the mydownloads
 * model, sets DashBoard flags, removes catalogue files, directories and database rows, and decides
 * what happens when a user opens a catalogue. processCatalogueView is the main entry point. It
 * reads progress through getDownlodedStatus, then hands off to the activity's download controller,
 * clears stale incomplete downloads through deleteIncompleteDatas, or shows an alert. Deletion is
 * built from deleteDirectory, ApplicationState cleanup and deleteMyDownloads. Instance methods
 * need the Context from the one-argument constructor; they schedule or cancel AlarmManager
 * broadcasts for catalogue online dates, record them in the Notification model, and write locale
 * and welcome values into SharedPreferences.
 */
package com.ec.rpc.controller;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.ec.rpc.common.BaseApp;
import com.ec.rpc.common.BaseFragmentActivity;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.configuration.SettingsInitializer;
import com.ec.rpc.core.IO.ExternalStorage;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.data.ApplicationState;
import com.ec.rpc.core.data.BaseModel;
import com.ec.rpc.core.data.DBSettings;
import com.ec.rpc.core.data.DbUtil;
import com.ec.rpc.core.data.JsonToDB;
import com.ec.rpc.core.data.JsonUtil;
import com.ec.rpc.core.data.service.CallbackProxy;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.view.ViewManager;
import com.selravik.catalogue.android.AlarmReceiver;
import com.selravik.catalogue.android.DeleteQueryCache;
import com.selravik.catalogue.android.FreeScrollView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home {

    /**
     * Editor on the PREFS_NAME preferences file, assigned fresh by each call to add.
     */
    SharedPreferences.Editor editor;
    /**
     * Editor on the "Welcome" preferences file, assigned fresh by each call to isWelcome.
     */
    SharedPreferences.Editor welcomeEdit;
    /**
     * Only the one-argument constructor sets this, and add, isWelcome, initSettings and the alarm
     * methods all dereference it, so instances built with the no-argument constructor can only use
     * the static methods.
     */
    Context context;
    /**
     * Name of the preferences file that add writes to; readers must use exactly this string to see
     * the same values.
     */
    public static final String PREFS_NAME = "MyShardedprefernce";
    /**
     * Static and shared by every instance, so it holds whichever file was opened last: PREFS_NAME
     * after add, "Welcome" after isWelcome.
     */
    static SharedPreferences settings;
    /**
     * add writes the current value under the "count" key; nothing in this class changes it from
     * its initial 0.
     */
    public static int app_run_count = 0;
    public String stored_dev_id = null;
    private static int downloadProgress = 0;

    public Home() {
    }

    /**
     * The context is kept for later calls that open preferences, system services and databases, so
     * pass the application context when the object may outlive an activity.
     */
    public Home(Context applicationContext) {
        context = applicationContext;
    }

    /**
     * Spot-checks that a downloaded catalogue's high-resolution page images exist on disk without
     * testing every page. It checks the last page first, then every tenth page counting down from
     * the last, and returns false at the first missing file after logging its path. For example,
     * 25 pages checks indices 24, 14 and 4. Pages between the sampled indices are not checked.
     */
    private static Boolean isVerifiedDownloadedData(int items) {
        int totalPages = DbUtil.getCellArray(items).length();
        String image_content = DbUtil.getNameOfHighImage(items, SettingsInitializer.getImageConfigByDeviceType(), SystemUtils.getHighImageConfig(false));
        // When no high-image name is recorded for this catalogue and viewer, the default image
        // configuration is used, so the path still resolves to some file name.
        if (image_content == "") {
            image_content = SettingsInitializer.getDefaultImageConfig();
        }
        // Checking the last page first means a download that stopped partway fails on the first
        // lookup.
        String checkPath = FileManager.getCatalogueImagePath(items, totalPages - 1, image_content);
        if (FileManager.checkFilePath(checkPath)) {
            for (int i = totalPages - 1; i >= 0; i = i - 10) {
                checkPath = FileManager.getCatalogueImagePath(items, i, image_content);
                if (!FileManager.checkFilePath(checkPath)) {
                    Logger.error("File Not Found : " + checkPath);
                    return false;
                }
            }
        } else {
            Logger.error("File Not Found : " + checkPath);
            return false;
        }
        return true;
    }

    /**
     * Saves one Notification row keyed on catalogue_id with the alarm time in milliseconds and
     * status "yes". getNotifyCatalogueId later finds this row, and setNotification uses that to
     * avoid scheduling the same catalogue twice. Any exception is logged and swallowed, so the
     * caller cannot tell whether the row was written.
     */
    public static void addNotificationToDb(int catalogue_id, long notiTime) {
        try {
            JSONObject notification_object = new JSONObject();
            JsonToDB notification_record = new JsonToDB("Notification", "catalogue_id");
            notification_object.put("catalogue_id", catalogue_id);
            notification_object.put("notification_time", notiTime);
            notification_object.put("status", "yes");
            notification_record.save(notification_object);

        } catch (Exception e) {
            Logger.error("Error while saving Notification : ", e);
            return;
        }

    }

    /**
     * Acts only when delCompletely is true or the stored progress is exactly 0 or 100; with false,
     * a download at, say, 40% is left untouched. With false, the DashBoard entry is marked deleted
     * and the asset directory is removed, and only if that removal returns true are the app state,
     * mydownloads row, bookmarks and search database cleared. With true, the DashBoard flag, asset
     * directory, bookmarks and search database are skipped, but the hotspot directory, request
     * state and mydownloads row are always removed.
     */
    public static void deleteCatalogue(Context context, int catalougeId, Boolean delCompletely) {
        // Each getDownlodedStatus call is a separate model lookup, so the progress may be read
        // twice here.
        if (delCompletely || getDownlodedStatus(catalougeId) == 100 || getDownlodedStatus(catalougeId) == 0) {
            Logger.log("Deleting catalogue :" + catalougeId);
            if (!delCompletely) {
                Logger.log("Inside deleting catalogue related addons");
                deleteCatalouge(catalougeId);
            }
            // The hotspot directory is removed in both modes, before and independently of the
            // outcome of the asset deletion.
            File hiresDir = new File(FileManager.getHotspotDirPath(catalougeId));
            deleteDirectory(hiresDir);
            File file_content = new File(FileManager.getAssertStoragePath(catalougeId));
            boolean delete_flag = false;
            if (!delCompletely) {
                delete_flag = deleteDirectory(file_content);
            }
            // In the false mode, the records are cleared only when deleteDirectory reports that
            // the root asset directory itself was deleted; a directory that could not be removed
            // keeps its download state.
            if (delete_flag || delCompletely) {
                ApplicationState.remove(catalougeId, "DOWNLOAD");
                ApplicationState appState_obj = new ApplicationState(context);
                // The ApplicationState store is opened just for removeAllRequests and closed right
                // after, so no handle stays open beyond this call.
                appState_obj.open();
                appState_obj.removeAllRequests(catalougeId);
                appState_obj.close();
                deleteMyDownloads(catalougeId);
                if (!delCompletely) {
                    deleteDataBase("Bookmark", "catalogue_id", catalougeId);
                    File file_contents = new File(FileManager.getSearchDBFilePath(catalougeId));
                    file_contents.delete();
                }
            }
        }
    }

    /**
     * Same gate as deleteCatalogue, but the flag works the other way round. True marks the
     * DashBoard entry deleted, removes the asset and hotspot directories, app state, mydownloads
     * row, bookmarks and search database. False with 0 or 100 progress only logs, because
     * delete_flag stays false and the condition below fails.
     */
    public static void deleteCatalogueWhenAppUgrade(Context context, int catalougeId, Boolean delCompletely) {
        if (delCompletely || getDownlodedStatus(catalougeId) == 100 || getDownlodedStatus(catalougeId) == 0) {
            Logger.log("Deleting catalogue :" + catalougeId);
            if (delCompletely) {
                deleteCatalouge(catalougeId);
            }
            File file_content = new File(FileManager.getAssertStoragePath(catalougeId));
            boolean delete_flag = false;
            if (delCompletely) {
                delete_flag = deleteDirectory(file_content);
                File asserDir = new File(FileManager.getHotspotDirPath(catalougeId));
                deleteDirectory(asserDir);
            }
            if (delete_flag || delCompletely) {
                ApplicationState.remove(catalougeId, "DOWNLOAD");
                ApplicationState appState_obj = new ApplicationState(context);
                appState_obj.open();
                appState_obj.removeAllRequests(catalougeId);
                appState_obj.close();
                deleteMyDownloads(catalougeId);
                if (delCompletely) {
                    deleteDataBase("Bookmark", "catalogue_id", catalougeId);
                    File file_contents = new File(FileManager.getSearchDBFilePath(catalougeId));
                    file_contents.delete();
                }
            }
        }
    }

    /*
    *
    * Marks the catalogue as deleted in the dashboard
    * by setting the is_deleted flag to true.
    *  */
    public static void deleteCatalouge(int catalougeId) {
        try {
            JSONObject globalPublish = new JSONObject();
            JsonToDB dashBoard = new JsonToDB("DashBoard", "catalogue_id");
            globalPublish.put("catalogue_id", catalougeId);
            globalPublish.put("is_deleted", true);
            dashBoard.save(globalPublish);
        } catch (JSONException e) {
            Logger.error("Error while delete item in Dashboard : " + e);
            return;
        }
    }

    /**
     * Builds a JsonToDB for the given model and key column and passes the value to deleteDownload.
     * deleteCatalogue uses it with "Bookmark" and "catalogue_id" to drop a catalogue's bookmarks.
     */
    public static void deleteDataBase(String model_name, String col_name, int column_attribute) {
        JsonToDB json_object = new JsonToDB(model_name, col_name);
        json_object.deleteDownload(column_attribute);
    }

    /**
     * Deletes depth first, because File.delete fails on a directory that still has entries. The
     * result is only that of the final delete of dir itself; failures on nested files are ignored,
     * and a path that does not exist returns false. The argument must be a directory or absent,
     * since listFiles is only meaningful for directories.
     */
    public static boolean deleteDirectory(File dir) {
        if (dir.exists()) {
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirectory(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        return (dir.delete());
    }

    /**
     * Removes the catalogue's search database file and its whole internal directory; the boolean
     * results of both deletions are discarded.
     */
    public static void deleteImageWithSqlite(Context contx, int catalouge_id) {
        String sqlFilepath = FileManager.getSearchDBFilePath(catalouge_id);
        File file_contents = new File(sqlFilepath);
        file_contents.delete();
        File delDir = new File(FileManager.getCatalogueInternalDirPath(catalouge_id));
        deleteDirectory(delDir);
    }

    /**
     * Asks JsonToDB.deleteItem to drop DashBoard rows whose is_downloded value is false, the flag
     * that updateCatalougeDownloadStatus writes. Failures are logged only.
     */
    public static void deleteOtherMarketCatalouges(int mid) {
        try {
            JsonToDB deleteObj = new JsonToDB("DashBoard", "id");
            deleteObj.deleteItem("is_downloded", false);
            Logger.log("Deleted other market catalogues...");
        } catch (Exception e) {
            Logger.error("Error while delete item in Dashboard : " + e);
        }
    }

    /*
    ** get the downloading Catalogue count **
    counts the downloads whose progress is below 100
     */

    public static int downloadingCount(int catalogueId) {
        JSONArray download_datas;
        int downloadCount = 0;
        // Every mydownloads row is counted, whatever its catalogue_id.
        try {
            download_datas = BaseModel.objects("eccatalogues.mydownloads");
            if (download_datas.length() != 0) {
                for (int i = 0; i < download_datas.length(); i++) {
                    JSONObject download_object = download_datas.optJSONObject(i);
                    // getInt throws for a row without a numeric progress; the catch below then
                    // returns the count gathered so far instead of failing.
                    if (download_object.getInt("progress") < 100) {
                        downloadCount++;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("Error while getting downloading count : " + e);
            return downloadCount;
        }
        return downloadCount;
    }

    /*
       * get all the catalogue Ids **
       @return (ArrayList)catalogue_ids
       */
    public static ArrayList<Integer> getAllCatalagueIds() {
        ArrayList<Integer> catalogue_ids = new ArrayList<Integer>();
        JSONArray data_catalogue;
        try {
            catalogue_ids.clear();
            data_catalogue = BaseModel.objects("eccatalogues.Catalogue");
            if (data_catalogue.length() != 0) {
                for (int i = 0; i < data_catalogue.length(); i++) {
                    JSONObject DownloadDetail_object = data_catalogue.optJSONObject(i);
                    // A row without an integer id throws here, and the ids collected before it are
                    // still returned.
                    catalogue_ids.add(DownloadDetail_object.getInt("id"));
                }
            }
        } catch (Exception e) {
            Logger.log("Error while get All catalogue Ids");
            return catalogue_ids;
        }
        return catalogue_ids;
    }

    /*
       * using catalogue_id get the size of the catalogue **
       @return (int)size
       Iterates the download details to find the size of the catalogue
       for the current viewer. If the size is not found it returns 0 zero.
       */
    public static int getCatalogueSize(int catalogueId) {
        JSONArray catalogue_download_details;
        int downloadSize = 0;
        try {

            catalogue_download_details = BaseModel.objects("eccatalogues.CatalogueDownloadDetail");
            for (int i = 0; i < catalogue_download_details.length(); i++) {

                JSONObject DownloadDetail_object = catalogue_download_details.optJSONObject(i);
                // optInt yields 0 for a missing catalogue_id, so such rows never match a real id.
                if (Integer.valueOf(DownloadDetail_object.optInt("catalogue_id")) == catalogueId) {
                    // A row counts only when its viewer_id text equals the device's image
                    // configuration name; rows for other viewers are skipped.
                    if (DownloadDetail_object.optString("viewer_id").equals(SettingsInitializer.getImageConfigByDeviceType())) {
                        Logger.log("test");
                        // No break follows, so if several rows match, the last one's size wins.
                        downloadSize = Integer.valueOf(DownloadDetail_object.optInt("size"));
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("Error while getting Size of Catalogue :" + e.toString());
            return downloadSize;
        }
        return downloadSize;
    }

     /*
        using catalogue_id find the downloaded status of Catalogue.
        @return (int) progress
     */

    public static int getDownlodedStatus(int catalogueId) {
        // A missing mydownloads row and a stored progress of 0 both give 0, so callers treat
        // "never started" and "no record" the same; 100 means complete.
        int progress = 0;
        try {
            JSONObject mydownload_content = BaseModel.objectForId("eccatalogues.mydownloads", catalogueId, "catalogue_id");
            if (mydownload_content != null) {
                progress = Integer.valueOf(mydownload_content.optInt("progress"));
            }
            Logger.log("Catalogue Download progress : " + progress);
        } catch (Exception e) {
            Logger.error("Error while getting Downloded Status of Catalogue :" + e.toString());
            return progress;
        }
        return progress;
    }


   /*
    checks whether any catalogue other than the given one has an incomplete download
    @returns Boolean
  */
    public static Boolean hasIncompleteDownload(int items) {
        JSONArray downloadObj;
        downloadObj = null;
        try {
            // The query excludes the given catalogue, so its own partial download does not block
            // it in processCatalogueView.
            JsonToDB model = new JsonToDB(DbUtil.getModelname("eccatalogues.mydownloads"), "id");
            Hashtable params = new Hashtable();
            params.put("progress!", 100);
            params.put("catalogue_id!", items);
            downloadObj = model.getObjects(params, "catalogue_id");
        } catch (JSONException e) {
            Logger.error("Error", e);
        }

        // A JSONException leaves downloadObj null and gives false, the same as no matches, so a
        // failed lookup lets processCatalogueView go on to start the download.
        return (downloadObj != null && downloadObj.length() > 0) ? true : false;

    }

    /**
     * Lists every mydownloads row whose progress is not 100, including the current catalogue. Both
     * an empty result and a failed query return null, never an empty array, so callers must check
     * for null.
     */
    public static JSONArray getIncompletedCatalogue() {
        JSONArray download_data = null;
        try {
            JsonToDB model = new JsonToDB(DbUtil.getModelname("eccatalogues.mydownloads"), "id");
            Hashtable params = new Hashtable();
            params.put("progress!", 100);
            download_data = model.getObjects(params, "catalogue_id");
        } catch (JSONException e) {
            Logger.error("Error", e);
        }

        if (download_data != null && download_data.length() > 0) {
            return download_data;
        } else {
            return null;
        }

    }

    /**
     * Opens "catalogue" plus the pager's catalogue id plus ".sqlite", so id 42 gives
     * catalogue42.sqlite. It opens only when the shared DBSettings connection is still null;
     * initSettings fills the same field, so whichever runs first decides which database is held.
     */
    public static void openCatalogueDb(Context contx) {

        String catlogue_name = "catalogue" + FreeScrollView.pager.catalougeId + ".sqlite";
        try {
            if (DBSettings.getInstance().db == null) {
                DBSettings.getInstance().db = contx.openOrCreateDatabase(catlogue_name, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY, null);
            }
        } catch (SQLException e) {
            Logger.error("Error while open DB connectrion :" + e.getStackTrace().toString());
            return;
        }

    }

    /*
      Deletes downloads that are not complete or whose images are missing.
    */
    public static void removeIncompleteDownload(Context context) {
        // Deletions use delCompletely true. After the loop, DashBoard rows not marked downloaded
        // are dropped and the home view query cache is cleared. A JSONException on any row ends
        // the loop and also skips those two cleanup calls.
        try {
            JsonToDB model = new JsonToDB(DbUtil.getModelname("eccatalogues.mydownloads"), "id");
            JSONArray downloadObj = model.getObjects("");
            for (int i = 0; i < downloadObj.length(); i++) {
                JSONObject downloadItem = downloadObj.optJSONObject(i);
                int catalogue_id = downloadItem.getInt("catalogue_id");
                if (downloadItem.getInt("progress") != 100 || !isVerifiedDownloadedData(catalogue_id)) {
                    deleteCatalogue(context, catalogue_id, true);
                }
            }
            deleteOtherMarketCatalouges(0);
            new DeleteQueryCache().deleteMotherHomeView(true);
        } catch (JSONException e) {
            Logger.error("Error while removing the incomplete downloads");
        }
    }

    /**
     * Loads the image size names for this catalogue and the current viewer type from
     * AddonImageSize. With no rows, the global defaults from SettingsInitializer.setImageConfigs
     * apply instead. Each row of type thumb, gallery or high sets both Settings and ClientSettings
     * to its filename_id. Other types are ignored, and a type with no row keeps its previous
     * value.
     */
    public static void setDownloadImageConfig(int catalog_id) {

        JSONArray imageData;
        JSONObject jo;
        try {
            JsonToDB model = new JsonToDB(DbUtil.getModelname("eccatalogues.AddonImageSize"), "id");
            Hashtable params = new Hashtable();
            params.put("catalogue_id", catalog_id);
            params.put("viewer_id", ViewManager.getViewerType());
            imageData = model.getObjects(params, "type");
            if (imageData == null || imageData.length() == 0) {
                SettingsInitializer.setImageConfigs();
                return;
            }
            // An exception partway through the loop leaves the earlier assignments in place, so
            // the two settings classes may end up with a mix of new and old names.
            for (int i = 0; i < imageData.length(); i++) {
                jo = imageData.getJSONObject(i);
                if ("thumb".equals(jo.getString("type"))) {
                    Settings.sImageThumb = ClientSettings.SETTINGS_IMAGE_THUMB = jo.getString("filename_id");
                } else if ("gallery".equals(jo.getString("type"))) {
                    Settings.sImageGallery = ClientSettings.SETTINGS_IMAGE_GALLERY = jo.getString("filename_id");
                } else if ("high".equals(jo.getString("type"))) {
                    Settings.sImageHigh = ClientSettings.SETTINGS_IMAGE_HIGH = jo.getString("filename_id");
                }
            }
        } catch (Exception e) {
            Logger.error("Error while reading AddonImageSize : " + e);
            return;
        }

    }

    /**
     * Writes only catalogue_id and is_downloded to the DashBoard row keyed by catalogue_id. Rows
     * left with false are the ones deleteOtherMarketCatalouges later removes.
     */
    public static void updateCatalougeDownloadStatus(int catalogue_id, Boolean status) {
        try {
            JSONObject globalPublish = new JSONObject();
            JsonToDB dashBoard = new JsonToDB("DashBoard", "catalogue_id");
            globalPublish.put("catalogue_id", catalogue_id);
            globalPublish.put("is_downloded", status);
            dashBoard.save(globalPublish);
        } catch (Exception e) {
            Logger.error("Error while updating  download status : ", e);
            return;
        }
    }

    /**
     * Writes the mydownloads row keyed by catalogue_id with an empty catalogue_size. The progress
     * value stored here is what getDownlodedStatus, downloadingCount and the incomplete-download
     * queries compare against 100. The parameter hides the static field of the same name.
     */
    public static void updateDownloadProgress(int items, int downloadProgress, String temp_dwnld_catelogue_title) {
        try {
            JSONObject mydownloads = new JSONObject();
            JsonToDB downlods = new JsonToDB("mydownloads", "catalogue_id");
            mydownloads.put("catalogue_id", items);
            mydownloads.put("catalogue_title", temp_dwnld_catelogue_title);
            mydownloads.put("catalogue_size", "");
            mydownloads.put("progress", downloadProgress);
            downlods.save(mydownloads);
        } catch (JSONException e) {
            Logger.error("Error while updating download progress : ", e);
            return;
        }
    }

    /**
     * Once the row is gone, getDownlodedStatus returns 0 for this catalogue and the
     * incomplete-download queries no longer list it.
     */
    public static void deleteMyDownloads(int catalogue_id) {
        JsonToDB jsonDelete = new JsonToDB("mydownloads", "catalogue_id");
        jsonDelete.deleteItem(catalogue_id);
    }

    /**
     * AlarmManager.cancel matches on request code and Intent.filterEquals, which ignores extras.
     * The alarm for a catalogue is therefore found by its id and the AlarmReceiver target,
     * whatever text is put into the bundle.
     */
    private void cancelNotificationAlarm(int catalogueId, boolean isMain, long nTime) {
        Intent myIntent = new Intent(context, AlarmReceiver.class);
        Bundle b = new Bundle();
        b.putLong("time", nTime);
        if (!isMain) {
            b.putString("TranslationText", Dictionary.getWord("LABEL_NOTIFICATION_PUBLICATION"));
        } else {
            b.putString("TranslationText", Dictionary.getWord("LABEL_NOTIFICATION_NEW"));
        }
        myIntent.putExtras(b);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, catalogueId, myIntent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Returns the id itself when a Notification row exists for it, and 0 when none exists or the
     * lookup fails, so setNotification skips catalogues that already have one.
     */
    private int getNotifyCatalogueId(int catalogueId) {
        JSONObject notifyObj;
        try {
            notifyObj = BaseModel.objectForId("eccatalogues.Notification", catalogueId, "catalogue_id");
            if (notifyObj != null) {
                return notifyObj.getInt("catalogue_id");
            }
        } catch (Exception e) {
            Logger.error("Error while taking current catalogue Notfi ", e);
            return 0;
        }
        return 0;
    }

    /**
     * Schedules only when the online date is later than Settings.serverDate and no Notification
     * row exists yet. An empty or malformed onlineDate makes the parse throw, and the catch ends
     * the call with nothing scheduled; scheduleNotifications relies on this for rows without a
     * date. The row is saved before the alarm is set.
     */
    private void setNotification(int catalogueId, String onlineDate, boolean isMain, boolean isReplaceCat, String oldCatName) {

        try {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date serverDate = sdf.parse(Settings.serverDate);
            Date catDate = sdf.parse(onlineDate);
            if (catDate.compareTo(serverDate) > 0) {
                if (catalogueId != getNotifyCatalogueId(catalogueId)) {

                    // The string's fields are set on a UTC calendar, so they are taken as UTC
                    // wall-clock time.
                    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    StringTokenizer st = new StringTokenizer(onlineDate);
                    String date = st.nextToken();
                    String time = st.nextToken();
                    StringTokenizer st1 = new StringTokenizer(date, "-");
                    int year = Integer.parseInt(st1.nextToken());
                    // For a string shaped yyyy-MM-dd HH:mm:ss, a month token of 05 becomes
                    // Calendar month 4.
                    int month = Integer.parseInt(st1.nextToken()) - 1;// in android month is 0 based(0-11)
                    int day = Integer.parseInt(st1.nextToken());

                    cal.set(Calendar.YEAR, year);
                    cal.set(Calendar.MONTH, month);
                    cal.set(Calendar.DAY_OF_MONTH, day);
                    StringTokenizer st2 = new StringTokenizer(time, ":");
                    int hr = Integer.parseInt(st2.nextToken());
                    int min = Integer.parseInt(st2.nextToken());
                    int sec = Integer.parseInt(st2.nextToken());
                    cal.set(Calendar.HOUR_OF_DAY, hr);
                    cal.set(Calendar.MINUTE, min);
                    cal.set(Calendar.SECOND, sec);
                    addNotificationToDb(catalogueId, cal.getTimeInMillis());
                    setNotificationAlarm(catalogueId, isMain, isReplaceCat, oldCatName, cal.getTimeInMillis());
                }
            }
        } catch (Exception e) {
            Logger.error("Long Error" + e);
            return;
        }

    }

    /**
     * The message is chosen in priority order: the update text with the old book name for a
     * replacement, then the publication text when not main, otherwise the new-catalogue text. The
     * request code is the catalogue id, and AlarmManager.set replaces an existing alarm with an
     * equal PendingIntent, so each catalogue holds at most one such alarm. RTC alarms do not wake
     * a sleeping device.
     */
    private void setNotificationAlarm(int catalogueId, boolean isMain, boolean isReplaceCat, String oldCatName, long nTime) {
        Intent myIntent = new Intent(context, AlarmReceiver.class);
        Bundle b = new Bundle();
        b.putLong("time", nTime);
        HashMap<String, String> dictParam = new HashMap<String, String>();
        dictParam.put("book_name", oldCatName);
        if (isReplaceCat) {
            b.putString("TranslationText", Dictionary.getWord("BOOKSHELF_UPDATE_AVAILABLE", dictParam));
        } else if (!isMain) {
            b.putString("TranslationText", Dictionary.getWord("LABEL_NOTIFICATION_PUBLICATION"));
        } else {
            b.putString("TranslationText", Dictionary.getWord("LABEL_NOTIFICATION_NEW"));
        }
        myIntent.putExtras(b);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, catalogueId, myIntent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, nTime, pendingIntent);
        Logger.log("Adding Alarm for Catalogue " + catalogueId);
    }

    /**
     * Overwrites locale, language, device id and run count in PREFS_NAME. commit writes
     * synchronously before returning. It also reassigns the shared static settings field.
     */
    public void add(String locale, String language) {
        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putString("locale", locale);
        editor.putString("language", language);
        editor.putString("dev_id", SystemUtils.getDeviceId());
        editor.putInt("count", app_run_count);
        editor.commit();
    }


    /*
       * Cancels all scheduled notification alarms and clears the Notification table.
       */

    public void cancelAllNotifications() {
        try {
            JSONArray objNotify = BaseModel.objects("eccatalogues.Notification");
            // Any malformed row throws out of the loop, and then the table below is not cleared.
            for (int i = 0; i < objNotify.length(); i++) {
                JSONObject notifyData = objNotify.optJSONObject(i);
                // isMain is always true here; it only changes the extras, which play no part in
                // matching the alarm to cancel.
                cancelNotificationAlarm(notifyData.getInt("catalogue_id"), true, notifyData.getLong("notification_time"));
            }
            // Clearing every Notification row makes getNotifyCatalogueId return 0 again, so a
            // later scheduleNotifications can re-add alarms for the same catalogues.
            JsonToDB notification_content = new JsonToDB("Notification", "catalogue_id");
            notification_content.deleteCaches("Delete from Notification");
        } catch (Exception e) {
            Logger.log("Error while cancel notifications : ", e);
        }

    }

    /**
     * Fetches ecrest.js into the catalogue's internal directory only when the file is missing. The
     * f parameter filters to this catalogue id, and r lists the related addon settings to include.
     * The result is handled by onloadECFile, which CallbackProxy reaches by its method name.
     */
    public void downloadEcrestFile(int catalougeId) {

        String filePath = FileManager.getCatalogueInternalDirPath(catalougeId);
        File jsonFile = new File(filePath + "ecrest.js");
        if (!jsonFile.exists()) {
            BaseModel catalogue = new BaseModel("eccatalogues.Catalogue", "Catalogue", filePath, "ecrest.js", "var ecrest=");
            Hashtable<String, String> query_params = new Hashtable<String, String>();
            query_params.put("f", "id=" + catalougeId);
            query_params.put("r", "AddonSettingsBookmark,AddonSettingsTableOfContent,AddonSettingsHotspot,AddonSettingsStatistics,AddonSettingsSearch,AddonSettingsGallery,AddonSettingsWidget,AddonSettingsPrint,AddonSettingsBasic,AddonSettingsSharing");
            try {
                catalogue.getJsonFromRest(query_params, new CallbackProxy(this, "onloadECFile"));
            } catch (Exception e) {
                Logger.error("Error in Creating Ecrest File: " + e);
                return;
            }
        }
        // This log line runs whether or not a request was made.
        Logger.log("downloaded Ecrest.js ");
    }

    /*
      Initializes the storage paths and opens the main database.
    * */

    public String initSettings(Context contx) {


        // Both locals stay empty, so every return gives the single comma ",".
        String locale="";
        String language="";
        if (context != null) {

            // Each path is filled only while it is empty, so the first caller's values stay for
            // the rest of the process.
            if (ClientSettings.internalStorageFilesPath == "") {
                ClientSettings.internalStorageFilesPath = context.getFilesDir().getPath();
            }
        }

        if (Settings.internalStorageFilesPath == "") {
            Settings.internalStorageFilesPath = ClientSettings.internalStorageFilesPath;
        }

        if (Settings.internalDbPath == "") {
            // The database directory is taken as the parent of the path Android uses for db_name.
            Settings.internalDbPath = context.getDatabasePath(ClientSettings.db_name).getParent();

        }

        try {
            //init Database only one time
            if (DBSettings.getInstance().db == null) {
                // DBSettings.init runs only with a freshly opened connection. If openCatalogueDb
                // set the shared field first, neither the main database nor init happens here.
                DBSettings.getInstance().db = context.openOrCreateDatabase(ClientSettings.db_name, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY, null);
                DBSettings.getInstance().init();
            }
        } catch (SQLException e) {
            Logger.error("Error while open DB connectrion :" + e.getStackTrace().toString());
            return locale.toUpperCase() + "," + language;
        }

        return locale.toUpperCase() + "," + language;
    }

    /**
     * Stores the flag under the key "isWecome" in the "Welcome" file; readers must use that exact
     * spelling. It also reassigns the shared static settings field.
     */
    public void isWelcome(boolean welcome) {
        settings = context.getSharedPreferences("Welcome", Context.MODE_PRIVATE);
        welcomeEdit = settings.edit();
        welcomeEdit.putBoolean("isWecome", welcome);
        welcomeEdit.commit();
    }

    /**
     * Reached through the CallbackProxy built in downloadEcrestFile, which names it by the string
     * "onloadECFile", so renaming this method breaks that callback.
     */
    public void onloadECFile() {
        Logger.log("Ecrest file is downloading and in callback proxy");
    }

    /*
       * This function is used for Scheduling all new and replaced catalogue notifications
       *  */

    public void scheduleNotifications(boolean marketChanged) {
        // There are two passes. The first runs only when ViewManager reports replacements and
        // walks every DashBoard row. The second runs only when marketChanged is true and covers
        // every Catalogue row for the client, market and language. An exception on any row
        // abandons the rest of both passes.
        try {
            Logger.log("Schedule Notifications...");

            String oldCatName = "";
            String onlineDate = "";
            boolean isReplaceCat = false;
            boolean isMain = false;
            JSONArray objCatalogue;
            HashMap<Integer, Integer> replaceCatalogues = ViewManager.getReplaceCatalogueDetails();
            if (replaceCatalogues.size() > 0) {
                JSONArray objGlobal = BaseModel.objects("eccatalogues.DashBoard");
                for (int i = 0; i < objGlobal.length(); i++) {
                    JSONObject catalogueData = objGlobal.optJSONObject(i);
                    // The per-row values are reset so nothing carries over from the previous row.
                    isReplaceCat = false;
                    isMain = false;
                    oldCatName = "";
                    onlineDate = "";
                    int catalogueId = catalogueData.getInt("catalogue_id");
                    // For a replaced catalogue, the map value names the replacing Catalogue row.
                    // That row supplies the id, ismain and online_date, while the old DashBoard
                    // name goes into the update message.
                    if (replaceCatalogues.containsKey(catalogueId)) {
                        oldCatName = catalogueData.getString("name");
                        JSONArray replaceCatObj = BaseModel.objectsForId("eccatalogues.Catalogue", replaceCatalogues.get(catalogueId), "id", "id");
                        // When the replacing row is not found, catalogueData stays the DashBoard
                        // row and onlineDate stays empty, so setNotification runs with the old id
                        // and schedules nothing.
                        if (replaceCatObj != null && replaceCatObj.length() > 0) {
                            catalogueData = replaceCatObj.optJSONObject(0);
                            isReplaceCat = true;
                            catalogueId = catalogueData.getInt("id");
                            // Either "1" or "true" counts as main. DashBoard rows use the columns
                            // is_main and online, while Catalogue rows use ismain and online_date.
                            if ("1".equals(catalogueData.getString("ismain")) || "true".equals(catalogueData.getString("ismain"))) {
                                isMain = true;
                            } else {
                                isMain = false;
                            }
                            if (catalogueData.has("online_date")) {
                                if (catalogueData.getString("online_date") != new Date(Long.MAX_VALUE).toString()) {
                                    onlineDate = catalogueData.getString("online_date");
                                } else {
                                    onlineDate = "";
                                }
                            } else {
                                onlineDate = "";
                            }
                        }
                    } else {
                        if ("1".equals(catalogueData.getString("is_main")) || "true".equals(catalogueData.getString("is_main"))) {
                            isMain = true;
                        } else {
                            isMain = false;
                        }
                        if (catalogueData.has("online")) {
                            if (catalogueData.getString("online") != new Date(Long.MAX_VALUE).toString()) {
                                onlineDate = catalogueData.getString("online");
                            } else {
                                onlineDate = "";
                            }
                        } else {
                            onlineDate = "";
                        }
                    }
                    // An empty onlineDate makes setNotification fail its parse, so that row gets
                    // no alarm.
                    setNotification(catalogueId, onlineDate, isMain, isReplaceCat, oldCatName);
                }
            }

            if (marketChanged) {
                JsonToDB model = new JsonToDB(DbUtil.getModelname("eccatalogues.Catalogue"), "id");
                Hashtable<String, Integer> params = new Hashtable<String, Integer>();
                // Restricts the market pass to catalogues of the configured client, market and
                // language.
                params.put("client_id", ClientSettings.client_id);
                params.put("market_id", SettingsInitializer.getMarketId());
                params.put("language_id", SettingsInitializer.getLanguageId());
                objCatalogue = model.getObjects(params, "id");
                for (int i = 0; i < objCatalogue.length(); i++) {
                    JSONObject marketDefinition = objCatalogue.optJSONObject(i);
                    int catalogueId = marketDefinition.getInt("id");
                    if ("1".equals(marketDefinition.getString("ismain")) || "true".equals(marketDefinition.getString("ismain"))) {
                        isMain = true;
                    } else {
                        isMain = false;
                    }
                    if (marketDefinition.has("online_date")) {
                        if (marketDefinition.getString("online_date") != new Date(Long.MAX_VALUE).toString()) {
                            onlineDate = marketDefinition.getString("online_date");
                        } else {
                            onlineDate = "";
                        }
                    } else {
                        onlineDate = "";
                    }
                    // Market catalogues are never treated as replacements, so they get the new or
                    // publication text.
                    setNotification(catalogueId, onlineDate, isMain, false, "");
                }
            }
        } catch (Exception e) {
            Logger.error("Error while scheduling notification : ", e);
            return;
        }
    }

    /**
     * Opens at page 0 with no forced redownload.
     */
    public static void processCatalogueView(Context mContext, int items) {
        processCatalogueView(mContext, items, 0);
    }

    /**
     * Same as the four-argument form with isRedownload false.
     */
    public static void processCatalogueView(Context mContext, int items, int currentindext) {
        processCatalogueView(mContext, items, currentindext, false);
    }


       /*
        Opens the catalogue if it is downloaded, otherwise starts or offers its download.
        *Params - mContext(context), currentindex (current page index)
     */

    public static void processCatalogueView(Context mContext, int items, int currentindex, boolean isRedownload) {
        int download_size;
        try {
            // The catalogue data version is set before any branch, so even the alert paths leave
            // it updated.
            Settings.catalogueVersion = DbUtil.getCatalogueDataVersion(items);
            // Any stored progress of 1 or more, without a forced redownload, takes this branch.
            // The later branches therefore only see progress 0 or isRedownload true.
            if (getDownlodedStatus(items) >= 1 && !isRedownload) {
                try {

                    // Complete downloads must still have page 0's high image and its thumb on
                    // disk. If either is missing, the catalogue is wiped with delCompletely true,
                    // its storage path is reset and the download restarts. Partial downloads from
                    // 1 to 99 resume at currentindex.
                    if (getDownlodedStatus(items) == 100) {
                        SettingsInitializer.setDownloadImageConfig(items);
                        /*
                            Before call for viewstart we need to check the folder and thumb file exists.
                         */
                        String image_content = DbUtil.getNameOfHighImage(items, SettingsInitializer.getImageConfigByDeviceType(), SystemUtils.getHighImageConfig(false));
                        if (image_content == "") {
                            image_content = SettingsInitializer.getDefaultImageConfig();
                        }
                        File file = new File(FileManager.getCatalogueImagePath(items, 0, image_content));
                        File thumb_file = new File(FileManager.getCatalogueImageDirPath(items, 0) + Settings.sImageThumb);
                        if (file.exists() && thumb_file.exists()) {
                            Logger.log("Process Catalogue dir Exists");
                            ((BaseFragmentActivity) mContext).beginDownloadController(items, currentindex);
                        } else {
                            Logger.log("Process Catalogue dir Not Exists");
                            deleteCatalogue(mContext, items, true);
                            FileManager.setStoragePath(items, 1, FileManager.getCatalogueDirPath(items, false), false);
                            ((BaseFragmentActivity) mContext).beginDownloadController(items);
                        }
                    } else {
                        ((BaseFragmentActivity) mContext).beginDownloadController(items, currentindex);
                    }

                } catch (Exception e) {
                    Logger.error("Error while intent the FreeScrollView..", e);
                    return;
                }
            }
            /*
             * another catalogue has an unfinished download
             * */

            else if (hasIncompleteDownload(items) && !isRedownload) {
                // A blocking download counts as stale after 90 minutes: a page file last modified
                // 120 minutes ago gives 120 ≥ 90 and is deleted. If anything was deleted, the call
                // repeats itself with isRedownload false; otherwise the user gets an in-progress
                // or no-network alert.
                if (deleteIncompleteDatas(90)) {
                    processCatalogueView(mContext, items, currentindex);
                } else {
                    if (SystemUtils.isNetworkConected()) {
                        ((BaseFragmentActivity) mContext).alertAlredyDownloadInProgress(mContext);
                    } else {
                        ((BaseFragmentActivity) mContext).alertNoNetwork(mContext);
                    }
                }
            } else if (getDownlodedStatus(items) < 100 || isRedownload) {
                Logger.log("Starting Catalogue Downloader...");
                if (!SystemUtils.isNetworkConected()) {
                    ((BaseFragmentActivity) mContext).alertNoNetwork(mContext);
                } else {
                    if (SystemUtils.isNetworkConected()) {
                        download_size = getCatalogueSize(items);
                        // A catalogue at progress 0, or a forced redownload, first shows the
                        // download options with its size. The fourth argument tells the activity
                        // whether external storage is available.
                        if (getDownlodedStatus(items) == 0 || isRedownload) {
                            if (ExternalStorage.isAvailable()) {/*If SDCARD exists*/
                                ((BaseFragmentActivity) mContext).alertDownloadOptions(items, download_size, isRedownload, true, mContext);
                            } else if (SystemUtils.isNetworkConected()) {
                                ((BaseFragmentActivity) mContext).alertDownloadOptions(items, download_size, isRedownload, false, mContext);
                            } else {
                                ((BaseFragmentActivity) mContext).alertNoNetwork(mContext);
                            }
                        } else {
                            ((BaseFragmentActivity) mContext).beginDownloadController(items);
                        }
                    }

                }
            }
        } catch (Exception e) {
            Logger.error("Error while invoke the Catalogue controller : ", e);
            return;
        }
    }

    /*
      To check the incomplete download..
      Incomplete download catalogues are deleted...
    * */
    /*
    ** Removes the incomplete downloads whose first image is missing or older than timeDifference minutes
    **
    **return boolean value, true if any incomplete catalogue download was deleted.
     */
    public static boolean deleteIncompleteDatas(int timeDifference) {

        // The age test uses the image for page index 1 and whole minutes from integer division:
        // 6,000,000 ms since the last change gives 6,000,000 / 60,000 = 100 minutes, which meets a
        // 90 threshold. A missing image deletes the catalogue whatever its age. Deletions use
        // BaseApp's context with delCompletely true.
        long dateDifference;
        boolean isDeleteDone = false;
        try {
            JSONArray downloadedCatalogues = getIncompletedCatalogue();

            if (downloadedCatalogues != null && downloadedCatalogues.length() > 0) {
                for (int i = 0; i < downloadedCatalogues.length(); i++) {
                    // A non-numeric catalogue_id throws here, outside the inner try, so the outer
                    // catch ends the whole loop and returns what was deleted so far.
                    int catalogue_id = Integer.parseInt(downloadedCatalogues.optJSONObject(i).getString("catalogue_id"));
                    String image_content = DbUtil.getNameOfHighImage(catalogue_id, SettingsInitializer.getImageConfigByDeviceType(), SystemUtils.getHighImageConfig(false));
                    if (image_content == "") {
                        image_content = SettingsInitializer.getDefaultImageConfig();
                    }
                    String catalouge_image = FileManager.getCatalogueImagePath(catalogue_id, 1, image_content);

                    try {
                        boolean isExists = FileManager.checkFilePath(catalouge_image);
                        Logger.log("Inside download running method :" + isExists);
                        if (isExists) {
                            File file = new File(catalouge_image);
                            Logger.log("Before Date Format : " + file.lastModified());
                            Logger.log("File Date : " + file.lastModified() + " Current Time : " + System.currentTimeMillis());
                            dateDifference = (System.currentTimeMillis()) - file.lastModified();
                            Logger.log("Date Difference : " + dateDifference / (60 * 1000));
                            long timeDiff = dateDifference / (60 * 1000);
                            if (timeDiff >= timeDifference) {
                                deleteCatalogue(BaseApp.getContext(), catalogue_id, true);
                                isDeleteDone = true;
                            }
                        } else {
                            Logger.log("Inside delete catalogue method file path not exist" + timeDifference);
                            deleteCatalogue(BaseApp.getContext(), catalogue_id, true);
                            isDeleteDone = true;
                        }
                    } catch (NumberFormatException e) {
                        Logger.error("Error while deleting incomplete download catalogue :", e);
                    }
                }

            }
        } catch (Exception e) {
            Logger.error("Error while deleting incomplete download catalogue : ", e);
            return isDeleteDone;
        }
        return isDeleteDone;
    }

    /**
     * Deletes every catalogue whose progress is not 100, regardless of age or files. Unlike
     * deleteIncompleteDatas, a row with a bad id is logged and skipped while the loop continues.
     */
    public static void deleteIncompleteCatlogue() {
        try {
            JSONArray downloadedCatalogues = getIncompletedCatalogue();

            if (downloadedCatalogues != null && downloadedCatalogues.length() > 0) {
                for (int i = 0; i < downloadedCatalogues.length(); i++) {
                    try {
                        int catalogue_id = Integer.parseInt(downloadedCatalogues.optJSONObject(i).getString("catalogue_id"));
                        deleteCatalogue(BaseApp.getContext(), catalogue_id, true);
                    } catch (NumberFormatException e) {
                        Logger.error("Error ", e);
                    } catch (JSONException e) {
                        Logger.error("Error ", e);
                    }
                }

            }
        } catch (Exception e) {
            Logger.error("Error in deleting Catalogue ");
        }
    }

    /**
     * Fetches four promo images for the given market and language. The market is lowercased in
     * both paths: market "AB" with language "3" maps the server file dashboard/ab/3/<name> to the
     * same relative path under the local dashboard directory.
     */
    public static void downloadDashBoradFiles(String mainMarket, String language_id) throws IOException {

        final String[] pngfiles = {
                "iPad_dashboard_promo_landscape.jpg",
                "iPad_dashboard_promo_portrait.jpg",
                "iPhone_dashboard_promo_landscape.jpg",
                "iPhone_dashboard_promo_portrait.jpg"};
        File dashboradFiles = new File(FileManager.getDashBoardFilesPath());
        // Only the base dashboard directory is created here; the market and language subfolders
        // that appear in localPath are not.
        if (!dashboradFiles.exists()) {
            dashboradFiles.mkdirs();
            Logger.log("Creating Directory '/data/data..../dashboard/' to save Dahsboard files");
        }
        for (int i = 0; i < pngfiles.length; i++) {
            String serverPath = JsonUtil.getDownloadsFilesPath() + "dashboard/" + mainMarket.toLowerCase() + "/" + language_id + "/" + pngfiles[i];
            String localPath = dashboradFiles.toString() + "/" + mainMarket.toLowerCase() + "/" + language_id + "/" + pngfiles[i];
            FileManager.checkAndDownloadImage(serverPath, localPath);
            Logger.log("Dashboard server path" + serverPath + "local path" + localPath);
        }
    }

}
