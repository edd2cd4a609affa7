/*
 * Runs the screen where the user picks a market and a language, used for first-run welcome, for
 * the settings view and for browsing global publications. onCreate chooses the mode from the
 * intent, builds the action bar and labels, and starts a client download. finishDownloadClient
 * then builds the market and language controls. Picking a market from the dialog fills the
 * language rows, and a language tick enables the come-in button. Pressing it either opens the
 * global publications screen or saves the choice, waits for the new dictionary, fetches catalogues
 * when needed and opens the dashboard. marketId and languageID carry the current selection through
 * all of these steps.
 */
package com.selravik.catalogue.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ec.rpc.actionbar.ActionBar;
import com.ec.rpc.common.BaseActivity;
import com.ec.rpc.common.BaseApp;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.components.CustomDialog;
import com.ec.rpc.components.FeedBack;
import com.ec.rpc.components.Notifications;
import com.ec.rpc.components.RPCActionSettings;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.configuration.SettingsInitializer;
import com.ec.rpc.controller.DashBoardController;
import com.ec.rpc.controller.Dictionary;
import com.ec.rpc.controller.Home;
import com.ec.rpc.controller.PopupView;
import com.ec.rpc.controller.Welcome;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.data.BaseModel;
import com.ec.rpc.core.data.DbUtil;
import com.ec.rpc.core.data.JsonToDB;
import com.ec.rpc.core.data.JsonUtil;
import com.ec.rpc.core.data.service.CallbackProxy;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.utils.Utils;
import com.ec.rpc.core.view.ViewManager;
import com.ec.rpc.preference.SettingssActivity;

import java.io.File;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Click handling for the market row, the language rows and the come-in button all runs through
 * onClick, which dispatches on each view's string tag.
 */
public class WelcomeActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Holds the markets shown in the market dialog; loadMarketPopup rebuilds it and the dialog's
	 * click handler indexes it by position.
	 */
	PopupView[] popupViews;
	RelativeLayout relLanguage;
	/**
	 * Chooses which of the welcome, settings or global publication layouts and action bars are
	 * used; onCreate fixes it from the intent.
	 */
	private RPCActionSettings.ActionName mContentView;
	 /**
	  * The langRel, langText and langTick arrays are parallel, with one entry per language slot in
	  * Welcome's id tables, filled by makeVisibleLanguages.
	  */
	 RelativeLayout[] langRel;

	TextView[] langText;
	ImageView[] langTick;
	Boolean isLanguageUpdate = false;
	/**
	 * Languages of the selected market; showLanguageList fills it and setLanguageSelectedIcon
	 * reads it, so it is null until the first market has been shown.
	 */
	JSONArray objLanguages = null;
	Dictionary dict = null;
	LinearLayout marketLayout;
	CustomDialog dialogue;
	/**
	 * Static reference to the running activity, set in onCreate and used by callbacks, dialogs and
	 * timers that need a Context.
	 */
	public static Context mContext;
	TextView actionBarText;
	AnimationDrawable animation;
	ImageView actionBarHelp;
	TextView actionBarHelpText;
	/**
	 * Language currently selected; it is saved with marketId when come-in is pressed.
	 */
	int languageID;
	/**
	 * Indexed by a language row's view id, which showLanguageList sets to the row's position.
	 */
	Integer[] languageIds;
	String[] languages;
	RelativeLayout relMarket;
	protected int marketId;
	RelativeLayout parentLayout;
	RelativeLayout welCome;
	RelativeLayout settings;
	RelativeLayout library;
	RelativeLayout relComeIn;

	TextView welcomeText, textWelcomeMessage, textComeon, textMoreBublication,
			txtSettingTitle, textSelectMarket,textSettingsSelectCountry, labelSelectLanguage;
	/**
	 * True when the come-in button should open global publications instead of saving settings.
	 */
	boolean fromGlobalPublication;

	/**
	 * Records a "help" stat event and then opens HelpActivity.
	 */
	public View.OnClickListener helpClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ClientSettings.getStatsHandler().trackInfo("help");
			Intent help = new Intent(getApplicationContext(), HelpActivity.class);
			startActivity(help);
		}
	};

	/**
	 * count and startMillis track the tap burst checked in onTouchEvent.
	 */
	private int count = 0;
	private long startMillis = 0l;

	ActionBar actionBar;
	
	ProgressBar mProgressBar;
	RelativeLayout.LayoutParams params;
	RelativeLayout progressLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mContext = this;
		overridePendingTransition(0, 0);
		setContentView(R.layout.welcome);
		if (getIntent().getExtras() != null
				&& getIntent().hasExtra("contentView")) {
			// The extra is an ordinal into ActionName.values(), so it must be a valid index;
			// without the extra the screen opens in settings mode.
			mContentView = RPCActionSettings.ActionName.values()[getIntent()
					.getExtras().getInt("contentView")];
		} else {
			mContentView = RPCActionSettings.ActionName.SETTINGS;
		}
		// Marks the welcome flow unfinished; it is set true again once a choice is confirmed in
		// onClick.
		if (mContentView == RPCActionSettings.ActionName.WELCOME)
			ViewManager.setWelcomeStatus(mContext, false);

		

		marketLayout = (LinearLayout) findViewById(R.id.liner_market_root);
		// Kept invisible until finishDownloadClient has the client details needed to fill it.
		marketLayout.setVisibility(View.INVISIBLE);
		
		progressLayout = (RelativeLayout) findViewById(R.id.parentLayout);

		// In beta builds a device that is not permitted gets a blocking dialog whose OK closes the
		// screen.
		if (ClientSettings.isBetaTestBuild)
			checkPermission();

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Needs mContentView set first, because the action bar group depends on it.
		actionBarContent();
		
		welcomeText = (TextView) findViewById(R.id.text_welcome);
		textWelcomeMessage = (TextView) findViewById(R.id.text_welcomeMessage);
		textMoreBublication = (TextView) findViewById(R.id.textMoreBublication);
		textMoreBublication.setText(Dictionary
				.getWord("TEXT_DROPDOWN_GLOBAL_LIBRARY"));
		// Each label is anchored to the right edge for right-to-left layouts and to the left
		// otherwise.
		RelativeLayout.LayoutParams globalParam = settingLayoutParams(textMoreBublication);
		textMoreBublication.setLayoutParams(globalParam);
		txtSettingTitle = (TextView) findViewById(R.id.textSettingTitle);
		txtSettingTitle.setText(Dictionary
				.getWord("TEXT_HELP_SETTINGS_TITLE"));
		RelativeLayout.LayoutParams settingParam = settingLayoutParams(txtSettingTitle);
		txtSettingTitle.setLayoutParams(settingParam);
		textSettingsSelectCountry = (TextView) findViewById(R.id.textSettingsSelectCountry);
		textSettingsSelectCountry.setText(Dictionary.getWord("LABEL_SELECT_COUNTRY"));
		RelativeLayout.LayoutParams countryParam = settingLayoutParams(textSettingsSelectCountry);
		textSettingsSelectCountry.setLayoutParams(countryParam);

		setWelcomeTitleAndMessage();

		// Progress bar shown while the client details are downloading.
		
		mProgressBar = new ProgressBar(mContext);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.setMargins(30, 0, 30, 0);
        mProgressBar.setLayoutParams(params);
        mProgressBar.setIndeterminate(true);
        // The bar sits in the parent layout centred; finishDownloadClient hides it when the
        // download completes.
        progressLayout.addView(mProgressBar);
        mProgressBar.setVisibility(View.VISIBLE);

		// Completion arrives later in finishDownloadClient, so the market controls are not touched
		// here.
		downloadClient(); 
	}

	/**
	 * Changes the view's existing params in place and returns them; the view must already have
	 * RelativeLayout params.
	 */
	private RelativeLayout.LayoutParams settingLayoutParams(View view) {
		RelativeLayout.LayoutParams param = ((RelativeLayout.LayoutParams)view.getLayoutParams());
		param.addRule(ViewManager.isRtl ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
		return param;
	}
	

	private void setWelcomeTitleAndMessage() {
		welcomeText.setText(Dictionary
				.getWord("TEXT_WELCOME_PAGE_TITLE"));
		textWelcomeMessage.setText(Dictionary
				.getWord("TEXT_ADDITIONAL_CONTENT_C15"));
		
		RelativeLayout.LayoutParams welcomeParam = settingLayoutParams(welcomeText);
		RelativeLayout.LayoutParams welcomeMsgParam = settingLayoutParams(textWelcomeMessage);
		welcomeText.setLayoutParams(welcomeParam);
		textWelcomeMessage.setLayoutParams(welcomeMsgParam);
	}

	/**
	 * Looks up the market, language and come-in controls and wires their tags; it must run before
	 * showLanguageList, which uses these fields. Come-in starts disabled until a language is
	 * chosen.
	 */
	private void setUpLanguage() {

		relMarket = (RelativeLayout) findViewById(R.id.rel_market);
		relLanguage = (RelativeLayout) findViewById(R.id.rel_language);
		textSelectMarket = (TextView) findViewById(R.id.text_selectLocation);
		
		textSelectMarket.setText(
				Dictionary.getWord("TEXT_DROPDOWN_SELECT_LOCATION"));	
		textComeon = (TextView) findViewById(R.id.textComon);
		relComeIn = (RelativeLayout) findViewById(R.id.rel_comeIn);
		relComeIn.setTag("comeon");
		relComeIn.setOnClickListener(this);
		relMarket.setTag("market");
		relMarket.setOnClickListener(this);
		relComeIn.setEnabled(false);

		parentLayout = (RelativeLayout) findViewById(R.id.parentLayout);
		welCome = (RelativeLayout) findViewById(R.id.welCome);
		settings = (RelativeLayout) findViewById(R.id.settings);
		library = (RelativeLayout) findViewById(R.id.library);
		labelSelectLanguage = (TextView) findViewById(R.id.labelSelectLanguage);
		labelSelectLanguage.setText(Dictionary.getWord("TEXT_DROPDOWN_SELECT_LANGUAGE"));
		RelativeLayout.LayoutParams languageParam = settingLayoutParams(labelSelectLanguage);
		labelSelectLanguage.setLayoutParams(languageParam);

	}

	/**
	 * Binds each language slot from Welcome's id tables and swaps tick and label sides for
	 * right-to-left layouts.
	 */
	protected void makeVisibleLanguages() {

		langRel = new RelativeLayout[Welcome.relativeLanguage.length];
		langText = new TextView[Welcome.relativeLanguage.length];
		langTick = new ImageView[Welcome.relativeLanguage.length];

		for (int i = 0; i < Welcome.relativeLanguage.length; i++) {
			langRel[i] = (RelativeLayout) findViewById(Welcome.relativeLanguage[i]);
			langText[i] = (TextView) findViewById(Welcome.textLanguage[i]);
			langTick[i] = (ImageView) findViewById(Welcome.imageLanguage[i]);
			if (ViewManager.isRtl) {
				Utils.setAlignParentLeft(langTick[i]);
				Utils.setAlignParentRight(langText[i]);
			} else {
			    Utils.setAlignParentRight(langTick[i]);
				Utils.setAlignParentLeft(langText[i]);
			}
		}

	}

	/**
	 * Shows the selected market's name and fills the language rows for marketId. Market code "AUE"
	 * is looked up under the "AU" dictionary key; if the market lookup throws, the key is built
	 * from a null code. The market must not have more languages than there are slots in langRel,
	 * since rows are indexed directly.
	 */
	protected void showLanguageList() {
		String marketCode = null;
		try {
			JSONObject marketDetails = JsonUtil.getMarketObject(marketId);
			marketDetails.optString("name");
			marketCode = marketDetails.optString("market_code");
			marketCode = marketCode.replace("AUE", "AU");
			textSelectMarket.setText(Dictionary.getWord("LABEL_COUNTRY_"+marketCode));
		} catch (Exception e1) {
			Logger.error("showLanguageList error : " + e1.toString());
		}
		textSelectMarket
				.setText(Dictionary.getWord("LABEL_COUNTRY_"+marketCode));

		try {
			// A failed lookup is treated as a market with no languages, which hides the language
			// section.
			objLanguages = JsonUtil.getCountryChannelsObjects(marketId);
		} catch (Exception e) {
			Logger.error("showLanguageList error : " + e.toString());		
			Logger.error("Error", e);
			objLanguages = new JSONArray();
		}
		if (objLanguages.length() != 0) {
			relLanguage.setVisibility(View.VISIBLE);
			// Clears all rows first so rows left from a market with more languages do not stay
			// visible.
			recycleLanguageListView();

			languages = new String[objLanguages.length()];
			languageIds = new Integer[objLanguages.length()];
			// A single language is selected at once: its tick is shown, languageID is set and
			// come-in is enabled without a tap.
			if (objLanguages.length() == 1)
				for (int i = 0; i < 1; i++) {
					JSONObject marketDefinition = objLanguages
							.optJSONObject(i);
					languageIds[i] = Integer.parseInt(marketDefinition.optString("language_id").toString());
					try {
						languages[i] = (JsonUtil
								.getLanguageCode(marketDefinition.optInt("language_id")));
					} catch (Exception e) {
						Logger.error("Error", e);
						languages[i] = "";
					}
					langRel[i].setVisibility(View.VISIBLE);
					langRel[i].setBackgroundResource(R.drawable.button_back);
					langText[i].setText(Dictionary.getWord("LABEL_LANGUAGES_"+languages[i].toUpperCase()));
					langTick[i].setVisibility(View.VISIBLE);
					languageID = languageIds[i];
					
					relComeIn.setBackgroundResource(R.drawable.ic_home_bg_blue_dark);
					textComeon.setTextColor(Color.WHITE);
					relComeIn.setEnabled(true);			
				}
			else
				for (int i = 0; i < objLanguages.length(); i++) {
					JSONObject marketDefinition = objLanguages
							.optJSONObject(i);
					languageIds[i] = Integer.parseInt(marketDefinition.optString("language_id").toString());
					try {
						languages[i] = (JsonUtil
								.getLanguageCode(marketDefinition.optInt("language_id")));
					} catch (Exception e) {
						Logger.error("Error", e);
						languages[i] = "";
					}
					langRel[i].setVisibility(View.VISIBLE);
					if (i == objLanguages.length() - 1) {
						langRel[i].setBackgroundResource(R.drawable.button_back);
					} else {
						langRel[i]
								.setBackgroundResource(R.drawable.button_first);
					}
					langRel[i].setTag("language");
					langRel[i].setId(i);
					langRel[i].setOnClickListener(this);
					langText[i].setText(Dictionary.getWord("LABEL_LANGUAGES_"+languages[i].toUpperCase()));
				}
		} else {
			relLanguage.setVisibility(View.GONE);
		}

	}

	/**
	 * Hides the market list, shows a progress bar and polls the dictionary every 200 ms over a
	 * one-second countdown. A tick that finds the dictionary ready cancels the timer and calls
	 * onFinish, which opens the dashboard and closes this screen; otherwise the tick restarts the
	 * countdown.
	 */
	public void checkTranslatedStatus(final Dictionary dictionary) {		
		LinearLayout marketList = (LinearLayout) findViewById(R.id.layTitle1);
		if (marketList != null)
			marketList.setVisibility(View.GONE);
		
		mProgressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleInverse);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.setMargins(30, 0, 30, 0);
        mProgressBar.setLayoutParams(params);
        mProgressBar.setIndeterminate(true);
        progressLayout.addView(mProgressBar);
		
		new CountDownTimer(1000, 200) {

			@Override
			public void onFinish() {
				cancel();
				Logger.log("TranslationCounter : Completed "
						+ dictionary.hasDictionary());
				Intent intent = new Intent(mContext,
						BaseApp.getDashboardIntent());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}

			@Override
			public void onTick(long millisUntilFinished) {
				if (dictionary.hasDictionary()) {
					cancel();
					onFinish();
				} else
					this.start();
			}
		}.start();

	}

	/**
	 * The callback names finishDownloadClient by string, so that method name and this string must
	 * stay in step.
	 */
	public void downloadClient() {
		Welcome welcome = new Welcome("client", new CallbackProxy(this,
				"finishDownloadClient"));
		welcome.downloadClientDetails();

	}

	/**
	 * Called once the client details are downloaded; sets up the market and
	 * language selection for the current content view.
	 */
	public void finishDownloadClient(Object result) throws Exception {
		// setUpLanguage must come before makeVisibleLanguages and showLanguageList, which read the
		// fields it binds. In settings mode the saved market and language are loaded, and
		// setLanguageSelectedIcon runs after showLanguageList because it needs objLanguages and
		// languageIds.
		mProgressBar.setVisibility(View.GONE);
		marketLayout.setVisibility(View.VISIBLE);
		setUpLanguage();
		makeVisibleLanguages();

		if (mContentView == RPCActionSettings.ActionName.WELCOME) {
			isLanguageUpdate = false;
			textComeon.setText(Dictionary
					.getWord("BUTTON_COME_ON_IN"));
			welCome.setVisibility(View.VISIBLE);
		} else if (mContentView == RPCActionSettings.ActionName.SETTINGS) {
			marketId = SettingsInitializer.getMarketId();
			languageID = SettingsInitializer.getLanguageId();
			showLanguageList();
			setLanguageSelectedIcon(languageID);
			textComeon.setText(Dictionary
					.getWord("BUTTON_UPDATE_SETTINGS")); 
			settings.setVisibility(View.VISIBLE);
			fromGlobalPublication = false;
		} else if (mContentView == RPCActionSettings.ActionName.GLOBALPUB) {
			library.setVisibility(View.VISIBLE);
			textComeon.setText(Dictionary.getWord("BUTTON_NEXT"));
			fromGlobalPublication = true;
		}
		relComeIn.setVisibility(View.VISIBLE);
		relMarket.setVisibility(View.VISIBLE);

	}

	/**
	 * Returns the language's display_name from the local Language model, or null when the lookup
	 * throws.
	 */
	public String getLanguageNameForId(int languageId) throws Exception {
		String languageName = null;
		try {
			languageName = BaseModel.objectForId("ecclients.Language",
					languageId, "id").optString("display_name");
		} catch (Exception e) {
			Logger.error("getLanguageNameForId error : " + e.toString());
		}
		return languageName;
	}

	@Override
	public void onClick(View v) {

		Logger.log("GP: languageID-" + languageID);

		// Market taps open the dialog only when loadMarketPopup found at least one market.
		if (v.getTag().toString().compareTo("market") == 0) {

			if (loadMarketPopup()) {
				openMarketDialoge();
			}

		} else if (v.getTag().toString().compareTo("language") == 0) {

			// Clears every tick so that only the tapped language shows one.
			for (int i = 0; i < langTick.length; i++) {
				langTick[i].setVisibility(View.GONE);
			}

			// The row's view id was set to its index in showLanguageList, so it maps straight to
			// languageIds.
			setLanguageSelectedIcon(languageIds[v.getId()]);
			languageID = languageIds[v.getId()];	
			relComeIn.setBackgroundResource(R.drawable.ic_home_bg_blue_dark);
			textComeon.setTextColor(Color.WHITE);			
		} else if (v.getTag().toString().compareTo("comeon") == 0) {
			// With no network nothing is saved; an alert is shown instead.
			if (!SystemUtils.isNetworkConected()) {
				alertNoNetwork(mContext);
			} else {
				// The global publication path passes market, language and shown market name as
				// extras and keeps this screen open.
				if (fromGlobalPublication) {
					ViewManager.setWelcomeStatus(mContext, true);
					Bundle globalExtra = new Bundle();
					globalExtra.clear();
					globalExtra.putInt("marketID", marketId);
					globalExtra.putInt("languageID", languageID);
					globalExtra.putString("marketName", textSelectMarket
							.getText().toString());

					final Intent global = new Intent(getApplicationContext(),
							GlobalPublicationsActivity.class)
							.putExtras(globalExtra);
					startActivity(global);
				} else {
					try {
						// Saves the choice, clears existing notifications and marks the welcome
						// flow done before the new dictionary loads.
						SettingsInitializer.setPreferences(languageID, marketId,
							JsonUtil.getLanguageCode(languageID));
						Home home = new Home(mContext); 
						home.cancelAllNotifications();					
						ViewManager.setWelcomeStatus(mContext, true);
						// Dictionary posts what == 1 to this handler when its translations are
						// parsed; reload then runs on the main thread.
						Handler hRefresh = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								if (msg.what == 1) {
									Logger.log("Start after parsed translation js - "
											+ dict.hasDictionary());
									reload();
								}
							}
						};
	
						((RelativeLayout) findViewById(R.id.loading_view))
								.setVisibility(View.VISIBLE);
						RelativeLayout layout = (RelativeLayout) findViewById(R.id.actionbar_transparent_view);
						// Builds the dictionary for the chosen language after setPreferences, so
						// getLanguageCode reflects the new choice.
						dict = new Dictionary(languageID,
								SettingsInitializer.getLanguageCode(), hRefresh);
						mProgressBar.setVisibility(View.VISIBLE);

					} catch (Exception e) {
						// On failure the loading overlay is hidden again so the user can retry.
						Logger.error("Error selecting market : "
								+ e.getMessage());
						((RelativeLayout) findViewById(R.id.loading_view))
								.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Runs the animation drawable held in the animation field.
	 */
	class Starter implements Runnable {

		@Override
		public void run() {
			animation.start();
		}
	}

	/**
	 * Lists popupViews as a single-choice dialog with nothing checked at first. Choosing a market
	 * disables come-in with the light background before showLanguageList, which re-enables it only
	 * when the market has one language.
	 */
	public void openMarketDialoge() {
		ListAdapter adapter = new PopupViewControllerAdapter(this, popupViews);
		AlertDialog.Builder ad = new AlertDialog.Builder(this);

		ad.setNegativeButton(Dictionary.getWord("LABEL_DOWNLOAD_CANCEL"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		ad.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int pos) {
						marketId = popupViews[pos].get_market_id();
						relComeIn.setBackgroundResource(R.drawable.ic_home_bg_blue_light);
						relComeIn.setEnabled(false);
						showLanguageList();
						dialog.cancel();
					}
				});

		ad.show();
	}

	/**
	 * Opens the dashboard at once when the market and language folder exists and the market was
	 * visited before. Otherwise it creates the folder, downloads the catalogues and lets the
	 * callback call callDashboard.
	 */
	void reload() {

		Logger.log("Reloading after selected the market");
		String markerDirPath = FileManager.getMarketCatalogueDirPath(marketId,
				languageID);
		File myFile = new File(markerDirPath);
		if (myFile.exists()
				&& DashBoardController.isMarketVisited(marketId, languageID)) {
			callDashboard(null);
		} else {
			if (!myFile.exists()) {
				myFile.mkdirs();
			}
			Welcome welcome = new Welcome(marketId, languageID,
					new CallbackProxy(WelcomeActivity.this, "callDashboard"));
			welcome.downloadMarketCatalogues();
		}
	}

	/**
	 * Queues a job that refreshes the market's custom notifications, then opens the dashboard with
	 * flags telling it the market changed, and closes this screen.
	 */
	public void callDashboard(Object result) {

		DashBoardController.intiHTMLConfigSettings(false);

		SettingsInitializer.jobQueue
				.addActiveJobItem(new CustomNotificationJobItem());

		Intent intent = new Intent(this, BaseApp.getDashboardIntent())
				.putExtra("isFromWelcomeView", true);

		intent.putExtra("isMarketChanged", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();

	}

	/**
	 * The dialog cannot be dismissed by back or an outside touch, so OK, which finishes the
	 * activity, is the only exit.
	 */
	private void checkPermission() {
		if (!SystemUtils.isPermittedDevice()) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setCancelable(false);
			alertDialog.setMessage("This device is not permitted for beta testing");
			alertDialog.setPositiveButton(Dictionary.getWord("LABEL_DOWNLOAD_OK"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			alertDialog.show();
		}
	}

	/**
	 * A countdown whose finish runs the same market and language setup as finishDownloadClient and
	 * also starts a new client download; its ticks do nothing.
	 */
	class LoadCounter extends CountDownTimer {

		public LoadCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);

		}

		@Override
		public void onFinish() {	
			
			setUpLanguage();
			makeVisibleLanguages();
			downloadClient();
					
			if (mContentView == RPCActionSettings.ActionName.WELCOME) {
				isLanguageUpdate = false;
				textComeon.setText(Dictionary
						.getWord("BUTTON_COME_ON_IN"));
				welCome.setVisibility(View.VISIBLE);
			} else if (mContentView == RPCActionSettings.ActionName.SETTINGS) {
				marketId = SettingsInitializer.getMarketId();
				languageID = SettingsInitializer.getLanguageId();
				showLanguageList();
				setLanguageSelectedIcon(languageID);
				textComeon.setText(Dictionary
						.getWord("BUTTON_UPDATE_SETTINGS")); 
				settings.setVisibility(View.VISIBLE);
				fromGlobalPublication = false;
				Logger.log("CurrentMarket : " + marketId + " Language Code : "
						+ languageID);
			} else if (mContentView == RPCActionSettings.ActionName.GLOBALPUB) {
				library.setVisibility(View.VISIBLE);
				textComeon.setText(Dictionary.getWord("BUTTON_NEXT"));
				fromGlobalPublication = true;
			}
			relComeIn.setVisibility(View.VISIBLE);
			relMarket.setVisibility(View.VISIBLE);
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}
	}

	/**
	 * Shows each market as a country label taken from the dictionary, with the same AUE to AU key
	 * mapping as showLanguageList.
	 */
	class PopupViewControllerAdapter extends ArrayAdapter {
		private LayoutInflater inflater;

		@SuppressWarnings("rawtypes")
		public PopupViewControllerAdapter(Context context, PopupView[] objects) {
			super(context, RESOURCE, objects);
			inflater = LayoutInflater.from(context);
		}

		private static final int RESOURCE = R.layout.country_row;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view = convertView;
			// Inflates a row only when no recycled view is given; a recycled row brings its
			// ViewHolder in its tag, which skips the lookup.
			if (view == null) {

				view = inflater.inflate(RESOURCE, null);

				holder = new ViewHolder();
				holder.countryName = (TextView) view.findViewById(R.id.txtView);
				view.setTag(holder);
			} else {

				holder = (ViewHolder) view.getTag();
			}

			PopupView flag = (PopupView) getItem(position);
			// The label is set only for a real item.
			if (flag != null) {
				holder.countryName.setText(Dictionary.getWord("LABEL_COUNTRY_"+flag.getCode().replace("AUE", "AU").toUpperCase()));
			}
			holder.countryName.setTextColor(Color.BLACK);
			return view;
		}

		class ViewHolder {

			TextView countryName;
		}
	}

	/**
	 * Hides every slot and blanks its text; the arrays from makeVisibleLanguages must already
	 * exist.
	 */
	private void recycleLanguageListView() {
		for (int i = 0; i < langRel.length; i++) {
			langRel[i].setVisibility(View.GONE);
			langText[i].setText("");
			langTick[i].setVisibility(View.GONE);

		}

	}

	/**
	 * Refreshes languageIds from objLanguages and ticks the first entry equal to id, enabling
	 * come-in. If none match, no tick shows and come-in keeps its state; languageIds must be at
	 * least as long as objLanguages.
	 */
	private void setLanguageSelectedIcon(int id) {
		for (int i = 0; i < objLanguages.length(); i++) {
			JSONObject marketDefinition = objLanguages.optJSONObject(i);
			languageIds[i] = Integer.parseInt(marketDefinition.optString("language_id").toString());
			if (languageIds[i] == id) {
				langTick[i].setVisibility(View.VISIBLE);
				
				relComeIn.setBackgroundResource(R.drawable.ic_home_bg_blue_dark);
				textComeon.setTextColor(Color.WHITE);
				relComeIn.setEnabled(true);
				break;
			}
		}
	}

	/**
	 * Fixes the drawable's bounds to 40 by 40 pixels, as drawables used in text need set bounds.
	 */
	private Drawable getBoundedDrawable(int id) {
		Drawable img = getResources().getDrawable(id);
		img.setBounds(0, 0, 40, 40);
		return img;
	}

	/**
	 * Rebuilds popupViews from all markets minus those listed in ClientSettings.skipMarkets, a
	 * comma list matched against each code in lower or upper case. With "au,NZ", market AU is
	 * skipped because "au" matches, and NZ because "NZ" matches. Returns false, leaving popupViews
	 * unchanged, when there are no markets.
	 */
	private boolean loadMarketPopup() {
		JSONArray objMarkets = JsonUtil.getMarketObjects();
		if (objMarkets == null || objMarkets.length() == 0)
			return false;
		List<String> skipMarkets = null;
		if (ClientSettings.skipMarkets.length() > 0) {
			skipMarkets = Arrays.asList(ClientSettings.skipMarkets.split(","));
		}

		// The array starts with one slot per market and is trimmed to the kept markets below.
		popupViews = new PopupView[objMarkets.length()];

		int i = 0;
		for (int j = 0; j < objMarkets.length(); j++) {
			JSONObject marketDefinition = objMarkets.optJSONObject(j);
			int marketId = marketDefinition.optInt("id");
			String marketName = marketDefinition.optString("name");
			String marketCode = marketDefinition.optString("market_code");
			// country_id must be a numeric string; parseInt throws otherwise and the exception
			// leaves this method.
			int marketCountryId = Integer.parseInt(marketDefinition
					.optString("country_id"));
			// The guard stops writes past the array's end.
			if (i < popupViews.length) {
				if (skipMarkets != null && skipMarkets.size() == 0) {
					popupViews[i++] = new PopupView(marketId, marketName,
							marketCode, marketCountryId,
							getBoundedDrawable(R.drawable.icon));
				} else if (skipMarkets != null && skipMarkets.size() > 0
						&& (!(skipMarkets.contains(marketCode.toLowerCase()) || skipMarkets
								.contains(marketCode.toUpperCase())))) {
					popupViews[i++] = new PopupView(marketId, marketName,
							marketCode, marketCountryId,
							getBoundedDrawable(R.drawable.icon));
				} else if (skipMarkets == null) {
					popupViews[i++] = new PopupView(marketId, marketName,
							marketCode, marketCountryId,
							getBoundedDrawable(R.drawable.icon));
				}
			}

		}

		// Trims unused slots: five markets with two skipped give an array of three.
		popupViews = Arrays.copyOf(popupViews, i);
		return true;
	}

	/**
	 * Set the Action bar content as per the content view.
	 */
	private void actionBarContent() {

		// Clears actions from a bar built earlier so they are not added twice.
		if (actionBar != null) {
			actionBar.removeAllActions();
		}

		if (mContentView == RPCActionSettings.ActionName.WELCOME) {

			setActionListIndex(RPCActionSettings.ActionGroup.WELCOME);
			buildActionBar(mContext, false, true);

			actionBar = getRPCActionBar();
			actionBar.setBackgroundColor(Color.WHITE);
			setActionBarPadding();
			// Rating setup is started only in welcome mode.
			FeedBack.initiateRating(mContext);

		} else if (mContentView == RPCActionSettings.ActionName.SETTINGS) {

			setActionListIndex(RPCActionSettings.ActionGroup.STORE);
			buildWelcomeBar(0);

		} else {

			// Any mode other than welcome and settings, such as global publications, uses the
			// store group.
			setActionListIndex(RPCActionSettings.ActionGroup.STORE);
			buildWelcomeBar(1);
		}
	}

	/**
	 * Builds the white bar with orientation styling and hides its title text.
	 */
	private void buildWelcomeBar(int i) {

		buildActionBar(mContext, false, true);
		actionBar = getRPCActionBar();
		setActionBarPadding();

		actionBar.setBackgroundColor(Color.WHITE);

		actionBarText = (TextView) actionBar.findViewById(R.id.actionbar_title);

		if (i == 1) {

			actionBarText.setVisibility(View.GONE);
		}
		actionBarText.setVisibility(View.GONE);
	    
	}

	/**
	 * Passes 8 in portrait and 4 otherwise; onConfigurationChanged calls it again so the style
	 * follows rotation.
	 */
	private void setActionBarPadding() {
		if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			actionBar
					.setActionBarStyles(8);
		} else {
			actionBar
					.setActionBarStyles(4);
		}
	}

	/**
	 * Runs customNotification when the job queue executes it; callDashboard queues it.
	 */
	public class CustomNotificationJobItem implements Runnable {

		@Override
		public void run() {
			customNotification();
		}

	}

	/**
	 * Clears the cached and shown custom notifications for marketId, then asks for the
	 * notifications of this client and market whose platform is android or all. The reply goes to
	 * setCustomNotification by name.
	 */
	public void customNotification() {

		try {
			DeleteQueryCache deleteQueryCache = new DeleteQueryCache();
			deleteQueryCache.deleteCustomNotification(marketId);

			Notifications notify = new Notifications(mContext,
					BaseApp.getContext());
			notify.removeCustomNotifications();

			BaseModel catalogue = new BaseModel(
					"eccatalogues.Notification", "Notification");
			Hashtable<String, String> queryParams = new Hashtable<String, String>();
			queryParams
					.put("f", "client=" + Settings.clientId + ",market="
							+ marketId
							+ ",target_platform=android||all");

			catalogue.filter(queryParams, new CallbackProxy(this,
					"setCustomNotification"));

		} catch (JSONException ex) {
			Logger.error("Error while getting customnotification");
		}
	}

	/**
	 * Skips a null or "[]" reply. Otherwise it reads the stored notifications for client and
	 * market and schedules them in the current language.
	 */
	public void setCustomNotification(Object result) {

		if (result != null && !result.toString().equalsIgnoreCase("[]")) {

			JsonToDB model = new JsonToDB(DbUtil.getModelname("eccatalogues.Notification"), "id");

			Hashtable<String, Integer> params = new Hashtable<String, Integer>();
			params.put("client", Settings.clientId);
			params.put("market", marketId);
			JSONArray objNotification = null;

			try {
				objNotification = model.getObjects(params, "id");
			} catch (JSONException e) {
				Logger.log("objnotification value is null");
			}

			if (objNotification != null && objNotification.length() > 0) {
				Notifications notify = new Notifications(mContext,
						BaseApp.getContext());
				notify.setCustomNotifications(objNotification, languageID);
			}

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilds the action bar for the new configuration before its padding style is set again.
		refreshActionBar(true);
		setActionBarPadding();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Drops the reference to the progress bar added to the layout.
		mProgressBar = null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The server option is added only in debug logging with server options enabled, using the
		// string resource id as item id.
		if (Logger.isDebug() && ClientSettings.canShowServerOptions) {
			menu.add(Menu.NONE, R.string.server, Menu.NONE, R.string.server);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.string.server) {
			showServerOptionsInDebug(false, null);
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean flag = false;
		int eventaction = event.getAction();

		// Seven taps within three seconds open the scan test login.
		if (eventaction == MotionEvent.ACTION_UP) {
			flag = true;
			long time = System.currentTimeMillis();

			// The three-second window starts at the burst's first tap. Taps at 0 and then up to
			// 2900 ms reach seven and open the dialog; a tap at 3100 ms starts a new burst at one
			// and clears the scan test flag.
			if (startMillis == 0 || (time - startMillis) > 3000) {
				startMillis = time;
				count = 1;
				ClientSettings.isScanTestBuild = false;
			} else {
				count++;
			}
			if (count == 7) {
				startMillis = 0;
				count = 0;
				Logger.log( "7 Taps");
				showScanTestLoginDialog();
			}
		}
		return flag;
	}

	/**
	 * The OK button compares the typed text with ClientSettings.scanTestBuildPWd. A match sets the
	 * scan test flag, opens settings marked as from the dashboard and closes this screen; a
	 * mismatch dismisses the dialog with a toast.
	 */
	private void showScanTestLoginDialog() {
		final Dialog d = new Dialog(this);
		d.setContentView(R.layout.settings_login);
		d.setTitle(R.string.settings_login_title);
		Button okBtn = (Button) d.findViewById(R.id.btn_ok);
		Button cancelBtn = (Button) d.findViewById(R.id.btn_cancel);
		final EditText password = (EditText) d
				.findViewById(R.id.password_text);

		d.show();

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.log("Password length : "
						+ password.getText().length());
				if (password.getText().toString()
						.equals(ClientSettings.scanTestBuildPWd)) {
					Logger.log("Password : Success... ");

					ClientSettings.isScanTestBuild = true;
					mContext.startActivity(new Intent(mContext, SettingssActivity.class).putExtra("isFromDashboard", true));
					d.dismiss();
					((Activity) mContext).finish();
				} else {
					d.dismiss();
					Toast
							.makeText(mContext, "Invalid Password...",
									Toast.LENGTH_SHORT).show();
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
	}
}
