/*
 * Lists the catalogues published for one market and language and lets the user pick one for the
 * dashboard. onCreate reads the market, language and name from the intent, starts a loading
 * animation and calls setUpMotherHome. That method either downloads the market catalogues, with
 * onloadMother as the callback, or calls onloadMother directly. onloadMother filters the rows into
 * globalCatalogueDetails, and Catalogue_grid fetches their dashboard images in the background
 * before the list is shown. onItemClick saves the chosen row into the DashBoard table and opens
 * the dashboard, first asking the user when an older downloaded catalogue is linked to it.
 */
package com.selravik.catalogue.android;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ec.rpc.actionbar.ActionBar;
import com.ec.rpc.common.BaseActivity;
import com.ec.rpc.common.BaseApp;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.components.CustomDialog;
import com.ec.rpc.components.RPCActionSettings;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.controller.CatalogueController;
import com.ec.rpc.controller.Dictionary;
import com.ec.rpc.controller.Home;
import com.ec.rpc.controller.Welcome;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.data.DbUtil;
import com.ec.rpc.core.data.JsonToDB;
import com.ec.rpc.core.data.JsonUtil;
import com.ec.rpc.core.data.service.CallbackProxy;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.utils.Utils;
import com.ec.rpc.core.view.ViewManager;
import com.selravik.catalogue.android.RPCAdapter.GlobalAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalPublicationsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
  
  TextView actionBarText;
  /**
   * Static, so it holds the market of the most recently created instance; setUpMotherHome and
   * onloadMother read it rather than an instance field.
   */
  public static int marketId;
  public static CatalogueController controller;
  public String marketName;
  public int langID;
  public static CatalogueGridView contentHolder;
  public CatalogueController downloadController;
  public static ArrayList<Boolean> downloadList = new ArrayList<Boolean>();
  
  ArrayList<Integer> langugeId = new ArrayList<Integer>();
  
  ImageView loading;
  
  AnimationDrawable animation;
  
  ActionBar actionBar;
  ImageView actionBarHelp;
  TextView actionBarHelpText;
  CustomDialog dialogue;
  ListView globalList;
  /**
   * Rows shown in the list, in list order, so onItemClick can index it directly with the clicked
   * position.
   */
  ArrayList<CatalougeDetail> globalCatalogueDetails = new ArrayList<CatalougeDetail>();
  GlobalAdapter adapter;
  /**
   * Maps a catalogue id to the id of the catalogue that replaces it; onloadMother refills it and
   * keeps the previous map when ViewManager throws.
   */
  HashMap<Integer, Integer> replaceDet = new HashMap<Integer, Integer>();
  /**
   * Kept in a field so the dialogue's cancel listener can read it after onItemClick has returned.
   */
  int oldId;
  
  public View.OnClickListener helpClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      ClientSettings.getStatsHandler().trackInfo("help");
      Intent help = new Intent(getApplicationContext(), HelpActivity.class);
      startActivity(help);
    }
  };
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Zero resources turn off the enter and exit transition animations.
    overridePendingTransition(0, 0);
    setContentView(R.layout.global_list);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
    WindowManager.LayoutParams.FLAG_FULLSCREEN);
    
    globalList = (ListView) findViewById(R.id.global);
    globalList.setOnItemClickListener(this);
    
    // The extras are assumed present; a missing int key reads as 0.
    Bundle bundle = getIntent().getExtras();  
    marketId = bundle.getInt("marketID");
    langID = bundle.getInt("languageID");
    marketName = bundle.getString("marketName");
    
    loading = (ImageView) findViewById(R.id.loading);
    
    Logger.log("GP: languageID-" + langID);
    
    animation = ECAnimation.startAnimation(this);
    
    loading.setBackgroundDrawable(animation);
    // Starting is posted to the view's queue so it runs after the view is attached, because
    // calling start on an AnimationDrawable during onCreate may not animate.
    loading.post(new Starter());

    buildGlobalPublicationBar();
    setUpMotherHome();
  }
  
  private void buildGlobalPublicationBar(){
    // Null on the first call, since the bar is only assigned below.
    if (actionBar != null) {
      actionBar.removeAllActions();
    }
    this.setActionListIndex(RPCActionSettings.ActionGroup.STORE);
    buildActionBar(this, new Boolean(false), new Boolean(true));
    actionBar = this.getRPCActionBar();
    setActionBarPadding();
  }
  
  private void setActionBarPadding() {
    if (this.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
      actionBar.setActionBarStyles(8);
    } else {
      actionBar.setActionBarStyles(4);
    }
  }
  
  @Override
  public void onBackPressed() {
    super.onBackPressed();
    finish();
  }
  
  /**
   * One listed catalogue; online and offline hold the date strings, or an empty string when the
   * row has no usable date.
   */
  public class CatalougeDetail {
    public int id;
    public String name;
    public String online;
    public String offline;
    public Boolean isMain;
    public String season;
    public CatalougeDetail() {
    }
    public CatalougeDetail(int id, String name, String online, String offline, String season, Boolean isMain) {
      this.id = id;
      this.name = name;
      this.online = online;
      this.offline = offline;
      this.isMain = isMain;
      this.season = season;
    }
  }
  
  /**
   * Builds one DashBoard row keyed on catalogue_id and saves it through JsonToDB. is_deleted is
   * always false, and is_downloded is true only when Home.getDownlodedStatus returns more than 0.
   * Any JSONException from put propagates to the caller.
   */
  public static void addCatalogue(Integer catalogueID, String marketID, String languageID, 
      String catalogueName, String online, String offline, String season, Boolean isMain, int position) throws JSONException {
  
    Logger.log("Adding catalogue to dashboard " + catalogueID  + " " + catalogueName);
    JSONObject globalPublish = new JSONObject();
    JsonToDB dashBoard = new JsonToDB("DashBoard", "catalogue_id");
    
    globalPublish.put("catalogue_id", catalogueID);
    globalPublish.put("language_id", languageID);
    globalPublish.put("market_id", marketID);
    globalPublish.put("name", catalogueName);
    globalPublish.put("online", online);
    globalPublish.put("offline", offline);
    globalPublish.put("season", season);
    globalPublish.put("is_deleted", false);
    globalPublish.put("is_downloded", Home.getDownlodedStatus(catalogueID)>0? true:false);
    globalPublish.put("is_main", isMain);
    globalPublish.put("position", position);
    dashBoard.save(globalPublish);
  }
  
  @Override
  public void onItemClick(AdapterView<?> parent, View v, final int pos, long id) {
    // Adding a catalogue needs a network; without one only the alert is shown and nothing is
    // saved.
    if(!SystemUtils.isNetworkConected()) {
      ViewManager.alertNoNetwork(this);
    } else {
      try {
        // The row is saved before the branch below, so it is on the dashboard whichever way the
        // dialogue is answered.
        addCatalogue(globalCatalogueDetails.get(pos).id, ""+marketId, ""+langID,
            globalCatalogueDetails.get(pos).name, globalCatalogueDetails.get(pos).online,
            globalCatalogueDetails.get(pos).offline, globalCatalogueDetails.get(pos).season,    
            globalCatalogueDetails.get(pos).isMain, 
            JsonUtil.getAddonGalleryCataloguePosition(
                globalCatalogueDetails.get(pos).id));
        
        oldId = DbUtil.oldCatalogueId(globalCatalogueDetails.get(pos).id);
        // The OK button is captioned as cancel and only dismisses. The cancel button is captioned
        // as proceed: it marks the old catalogue deleted, removes its images and opens the
        // dashboard with newCatalogueId.
        if(DbUtil.checkDownloaded(oldId)) {
          HashMap<String, String> param = new HashMap<String, String>();
          param.put("book_name", ""+JsonUtil.getAddonGalleryCatalogueName(
              oldId));
          dialogue = new CustomDialog(GlobalPublicationsActivity.this, Dictionary.getWord("BOOKSHELF_ALERT_DOWNLOAD_UPDATE", param), false);
          dialogue.setCancelButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              DeleteQueryCache update = new DeleteQueryCache();
              update.updateDeletedCatalogue(oldId);
              Home.deleteImageWithSqlite(getApplicationContext(), oldId);
              finish();
              Intent refreshActivity = new Intent(GlobalPublicationsActivity.this,
                  BaseApp.getDashboardIntent());
              refreshActivity.putExtra("newCatalogueId", globalCatalogueDetails.get(pos).id);
              startActivity(refreshActivity);
              dialogue.dismiss();
            }
          });
          
          dialogue.setOkButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              dialogue.dismiss();
            }
          });
         
          // Captions are set after show, on the dialogue that is already displayed.
          dialogue.show();
          dialogue.setOkCaption(Dictionary.getWord("BOOKSHELF_ALERT_DOWNLOAD_CANCEL"));
          dialogue.setCancelCaption(Dictionary.getWord("BOOKSHELF_ALERT_DOWNLOAD_PROCEED"));
        } else {
          Intent motherHome = new Intent( GlobalPublicationsActivity.this, BaseApp.getDashboardIntent() );
          Bundle bundleObject = new Bundle();
          bundleObject.putBoolean("isOnline", Utils.isOnline(
              globalCatalogueDetails.get(pos).online));
          bundleObject.putInt("catalogueId", globalCatalogueDetails.get(pos).id);
          bundleObject.putBoolean("isGlobalPublication", true);    
          motherHome.putExtras( bundleObject );
          motherHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          motherHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
          startActivity(motherHome);
          finish();
        }
      } catch (JSONException e) {
        Logger.log("Global Publications: Error occured when add a catalogue");
      }
    }
  }
  
  /**
   * Shows a message with a single OK button; when show_country_dialogue is true, OK also closes
   * this activity, and every call here passes true.
   */
  private void alertNoCataloge(String msg, final boolean show_country_dialogue) {
    dialogue = new CustomDialog(this,
        "", msg, false);
    
    dialogue.setOkButtonClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if(show_country_dialogue) {
          finish();
        }
      }
    });
    dialogue.show();
    dialogue.setCancelButtonVisible(View.INVISIBLE);
    dialogue.setOkCaption(Dictionary.getWord("LABEL_DOWNLOAD_OK"));
  }
  
  /**
   * Its name is passed as a string to CallbackProxy in setUpMotherHome, so a rename must change
   * that string too. A row is kept only if it is online, not offline, not replaced by a live
   * catalogue and of the app season.
   */
  public void onloadMother(Object value) throws Exception {
    JSONArray marketCatalogue = null;

    try {
      marketCatalogue = JsonUtil.getCatalogueObjects(marketId, langID);
    } catch(Exception e) {
      Logger.error("Error while reading Catalogue table : " + e.getMessage());
      // A failed read becomes an empty array, which leads to the no-catalogue alert below.
      marketCatalogue = new JSONArray();
    }
    // Cleared first so a second load does not duplicate rows.
    globalCatalogueDetails.clear();
    
    if(marketCatalogue.length() != 0) {
      try {
        replaceDet = ViewManager.getReplaceCatalogueDetails();
      } catch (Exception e) {
        Logger.error("Error in Replaace", e);
      }
      for(int i=0; i<marketCatalogue.length(); i++) {
        Boolean isOnline = false;
          boolean onlineReplace = false;
          JSONObject object = marketCatalogue.optJSONObject(i);
          // The id is stored as a string; a non-numeric value throws out of this method, and
          // setUpMotherHome's catch then shows the alert.
          int id = Integer.parseInt(object.getString("id"));
          // Only the exact strings "1" and "true" count as main; "TRUE" or "yes" give false.
          Boolean isMain = "1".equals(object.getString("ismain")) || "true".equals(object.getString("ismain"))?
              new Boolean(true):new Boolean(false);
          String online;
          // A date equal to the string form of Date(Long.MAX_VALUE) is treated like a missing date
          // and becomes empty.
          if(object.has("online_date") && 
              !object.getString("online_date").equals(new Date(Long.MAX_VALUE).toString())) {
            online = object.getString("online_date");
          } else {
            online = "";
          }
          String offline;
          if(object.has("offline_date") && 
              !object.getString("offline_date").equals(new Date(Long.MAX_VALUE).toString())) {
            offline = object.getString("offline_date");
          } else {
            offline = "";
          }
          String season = object.getString("season"); 
          // Example: if id 12 maps to 40 and 40's online date has passed while its offline date
          // has not, onlineReplace is true and row 12 is hidden.
          if(replaceDet.containsKey(id)) {
            // Dates of the catalogue that replaces this one
            int newID = replaceDet.get(id);
            // Index 0 is used as the online date and index 1 as the offline date.
            String[] replaceCat = {
                DbUtil.getDates(newID)[0],
                DbUtil.getDates(newID)[1]
                };
            if(Utils.isOnline(replaceCat[0]) && !Utils.isOffline(replaceCat[1])) {
              onlineReplace = true;
            } else {
              onlineReplace = false;
            }
          }
          // A prelive build lists every row regardless of dates and replacements, but the season
          // check below still applies.
          if((Utils.isOnline(online) && 
              !Utils.isOffline(offline) && !onlineReplace) || ClientSettings.isPreliveBuild) {
            isOnline = true;
          }
  
          // The season must match ClientSettings.appseason, ignoring case.
          if(isOnline && season.equalsIgnoreCase(ClientSettings.appseason)) {
            globalCatalogueDetails.add(new CatalougeDetail(id, object.getString("name"), 
                online, offline, season, isMain));
          }
        }
      }
    
    // The adapter is built now but attached only in Catalogue_grid's onPostExecute, after the
    // images are fetched.
    if(globalCatalogueDetails.size() != 0) {
      adapter = new GlobalAdapter(GlobalPublicationsActivity.this, globalCatalogueDetails);
      new Catalogue_grid().execute();
    } else {
      alertNoCataloge(Dictionary.getWord("ALERT_NO_CATALOGUE_AVAILABLE"), true);
    }
  }
  
  private void setUpMotherHome() {
    try {
      Home homeController = new Home(getApplicationContext());
      homeController.initSettings(getApplicationContext());
      String dirPath = FileManager.getMarketCatalogueDirPath( marketId,
          langID);
      File myFile = new File(dirPath);
      // A missing directory triggers the download, and the directory is created first, so later
      // launches take the direct onloadMother path.
      if (!myFile.exists()) {
        myFile.mkdirs();
        CallbackProxy callback = new CallbackProxy(GlobalPublicationsActivity.this, "onloadMother");
        Welcome welcome = new Welcome(marketId, langID, callback);
        welcome.downloadMarketCatalogues();
      } else {
        onloadMother(null);
      }
    } catch (Exception e) {
      Logger.error("Global publications: Error loading catalogues", e);
      alertNoCataloge(Dictionary.getWord("ALERT_NO_CATALOGUE_AVAILABLE"), true);
    }
  }
  
  private void showCatalogue() {
    loading.setVisibility(View.GONE);
    globalList.setAdapter(adapter);
  }
  
  /**
   * Fetches each listed catalogue's dashboard images off the UI thread. An exception stops the
   * loop at that row, but the list is still shown.
   */
  class Catalogue_grid extends AsyncTask {
    @Override
    protected Object doInBackground(Object... params) {
      try {
        for(int i=0; i<globalCatalogueDetails.size(); i++) {
          FileManager.getCatalogueDashboardImages(globalCatalogueDetails.get(i).id);
        }
      } catch(Exception e) {
        Logger.log("Global publications: Error to get catalogue dashboard images");
      }
      return true;
    }
    
    @Override
    protected void onPostExecute(Object result) {
      showCatalogue();
    }
  }
  
  /**
   * Starts the loading animation once the loading view has processed the post.
   */
  class Starter implements Runnable {
    @Override
    public void run() {

      animation.start(); 
    }
  }
}
