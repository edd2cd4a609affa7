/*
 * Shared helper that activities delegate to for building the action bar, running an animated
 * loader, showing progress and alert dialogs, guiding catalogue downloads and binding a download
 * service. Building the action bar records the current activity in a static field and finishes the
 * previously recorded one, unless the helper is flagged as main or only a refresh was requested. A
 * download runs from alertDownloadOptions, which picks internal or external storage or falls back
 * to a storage-specific alert when space is short, to beginDownloadController, which stores the
 * controller in a static field that the getters return. Many of the dialog, download and service
 * methods use the mContext field, several cast it to Activity, and the Handler-based hides need a
 * thread with a Looper.
 */
package com.ec.rpc.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ec.rpc.actionbar.ActionBar;
import com.ec.rpc.components.CustomDialog;
import com.ec.rpc.components.RPCActionBar;
import com.ec.rpc.components.RPCActionSettings;
import com.ec.rpc.configuration.SettingsInitializer;
import com.ec.rpc.controller.CatalogueController;
import com.ec.rpc.controller.CatalogueDownload;
import com.ec.rpc.controller.Dictionary;
import com.ec.rpc.controller.Home;
import com.ec.rpc.core.IO.ExternalStorage;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.data.DbUtil;
import com.ec.rpc.core.data.JsonUtil;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.view.ViewManager;
import com.ec.rpc.net.DownloadServiceMessenger;
import com.ec.rpc.widget.popup.QuickActionView;
import com.selravik.catalogue.android.DashboardActivityV2;
import com.selravik.catalogue.android.FreeScrollView;
import com.selravik.catalogue.android.R;
import com.selravik.catalogue.android.ViewAllFavouriteActivity;

import java.util.HashMap;

import org.json.JSONException;

/**
 * Helper with the common SuperBase implementations
 * (action bar, loader, download dialogs and download service binding).
 *
 */
public class SuperBaseHelper implements SuperBase {
	
	boolean mWentBackgrond = false;
	public boolean mIsSameApp = false;
	/**
	 * When true, finishActiveActivity does nothing; the buildActionBar overloads set it from their
	 * arguments, and the four-argument overload also sets it after finding a same-class activity.
	 */
	public Boolean mIsMainActivity = false;
	/**
	 * One-shot flag: while true, buildActionBar neither finishes the active activity nor runs the
	 * same-class check, and a completed rebuild resets it to false.
	 */
	public Boolean mIsRefreshOnly = false;
	ActionBar actionBar =null;
	Context mContext = null;
	public ResourceManager mResManager =null;
	/**
	 * Static, so the activity last passed to setActiveActivity is shared by every helper instance,
	 * which lets one screen's helper finish another screen.
	 */
	static Activity mActiveActivity; 
	public int oriention;
	RPCActionBar rpcActionbar; 
	
	/**
	 * contains reference of ActionListIndex of actions to be accessed.
	 */
	public RPCActionSettings.ActionGroup mActionListIndex;
		 
	public Bundle extBundle;
	/**
	 * Static; set by setMoreActionBar and handed to the action bar only by the five-argument
	 * buildActionBar.
	 */
	public static QuickActionView mQuickActionBar = null;
	/**
	 * Static and replaced on every beginDownloadController call; getDownloadController
	 * dereferences it, so a download must have been started first.
	 */
	public static CatalogueController dController = null;
	/**
	 * Created lazily by showProcessing and cleared by hideProcessing, so the next showProcessing
	 * after a hide builds a new dialog.
	 */
	CustomDialog mProgress = null;
	/**
	 * Reused across showDownloadProgress calls; the delayed hides dismiss it but leave the
	 * reference set.
	 */
	public ProgressDialog dProgressDialog = null;
    
    /*
     *  (non-Javadoc)
	 * @see com.ec.rpc.common.SuperBase#finishActiveActivity()
     *  finishes active activity. 
     */
	@Override
	public void finishActiveActivity() {
		// The guard reads this helper's own flag, so a helper marked as main never finishes the
		// shared active activity, even when it belongs to another screen.
		if (mActiveActivity!=null && !this.mIsMainActivity) {
			mActiveActivity.finish();
		}
	}
	
	@Override
	public void setActiveActivity(Context paramContext, Boolean isMainActivity ){
		// The cast requires an Activity; any other Context throws ClassCastException.
		mActiveActivity = (Activity)paramContext;
		mIsMainActivity = isMainActivity;
	}
	
	public void setMainActivity(boolean isMain ){
		mIsMainActivity = isMain;
	}
	
	public void setActionListIndex(RPCActionSettings.ActionGroup index ){
		mActionListIndex = index;
	}
	
	public void setMoreActionBar(QuickActionView moreActionBar ){
		mQuickActionBar = moreActionBar;
	}
	
	public void refreshActionBar(boolean canRefresh ){
		mIsRefreshOnly = canRefresh;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ec.rpc.common.SuperBase#buildActionBar(android.content.Context)
	 */
	@Override
	public void buildActionBar(Context paramContext){
		// Reuses the stored main flag and passes -1 as the selected index.
		buildActionBar(paramContext,mIsMainActivity,-1 );
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ec.rpc.common.SuperBase#buildActionBar(android.content.Context, java.lang.Boolean)
	 */
	@Override
	public void buildActionBar(Context paramContext, Boolean isMainActivity ){
		// Stored before delegating because the four-argument overload reads the field, not its
		// parameter, when deciding whether to finish.
		mIsMainActivity = isMainActivity;
		buildActionBar(paramContext,mIsMainActivity,-1);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ec.rpc.common.SuperBase#buildActionBar(android.content.Context, java.lang.Boolean, java.lang.Boolean)
	 */
	@Override
	public void buildActionBar(Context paramContext, Boolean isMainActivity, Boolean isRefreshOnly ){
		// Both fields must be set first, since the delegated overload reads them to decide whether
		// to finish the active activity.
		mIsMainActivity = isMainActivity;
		mIsRefreshOnly = isRefreshOnly ;
		buildActionBar(paramContext,mIsMainActivity,-1 );
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ec.rpc.common.SuperBase#buildActionBar(android.content.Context, java.lang.Boolean, int)
	 */
	@Override
	public void buildActionBar(Context paramContext,Boolean isMainActivity,int selectedIndex ){
        // Finishes the recorded activity unless this helper is main or only refreshing; e.g.
        // opening one sub screen from another finishes the earlier one.
        if(!mIsMainActivity && !mIsRefreshOnly )
        	finishActiveActivity();
        
		//If the current activity is of the same class as the active activity
		if( mActiveActivity!=null &&
			!mIsRefreshOnly &&
			mActiveActivity.getClass() == ((Activity)paramContext).getClass()){
			// In this branch no action bar is built and the recorded activity is not replaced;
			// setting the flag afterwards makes later finishActiveActivity calls on this helper do
			// nothing.
			finishActiveActivity();
			mIsMainActivity = true;
		}else {
			// Otherwise this activity becomes the shared active one and the bar is rebuilt from
			// mActionListIndex, so setActionListIndex must be called before this for the intended
			// actions to appear.
			setActiveActivity(paramContext,isMainActivity);
			// Clears actions left from the previous screen before new ones are created.
			actionBar.removeAllActions();
			rpcActionbar = new RPCActionBar(paramContext,actionBar,selectedIndex);
			rpcActionbar.createActions(paramContext,mActionListIndex);
			// Clearing the flag here makes the next build finish activities again unless refresh
			// is requested anew.
			mIsRefreshOnly = false;
		}		
	}

	/*
	 * (non-Javadoc)
	 * @see com.ec.rpc.common.SuperBase#buildActionBar(android.content.Context, java.lang.Boolean, java.lang.Boolean, int, java.lang.Boolean)
	 */
	@Override
	public void buildActionBar(Context paramContext, Boolean isMainActivity, Boolean isRefreshOnly,int selectedIndex,Boolean paramDontHide ){
		// Here only the refresh flag gates the first finish; finishActiveActivity itself still
		// skips it when mIsMainActivity is set.
		mIsRefreshOnly = isRefreshOnly;
		if(!mIsRefreshOnly )
        	finishActiveActivity();
        
		//If the current activity is of the same class as the active activity
		if( mActiveActivity!=null &&
			!mIsRefreshOnly &&
			mActiveActivity.getClass() == ((Activity)paramContext).getClass()){
			// Unlike the four-argument overload, the main flag is left unchanged in this branch.
			finishActiveActivity();
		}else {
			setActiveActivity(paramContext,isMainActivity);
			// The dont-hide flag and the shared quick action view are both set on the new bar
			// before createActions runs.
			rpcActionbar = new RPCActionBar(paramContext,actionBar,selectedIndex,paramDontHide);
			rpcActionbar.quickActionBar = mQuickActionBar;
			rpcActionbar.createActions(paramContext,mActionListIndex);
			mIsRefreshOnly = false;
		}		
	}
	
	/**
	 * Built once per helper by getLoaderView; its FrameLayout parameters fill the parent and
	 * centre the loader image.
	 */
	public LinearLayout loaderView;
	ImageView loaderImage;
	AnimationDrawable animation;
	@Override
	public void startLoader(Context context) {
		// getLoaderImage also assigns the loaderImage field, which the following lines and
		// stopLoader rely on; a fresh animation is built on every call.
		getLoaderImage(context).setVisibility(View.VISIBLE);
		animation = getAnimationDrawable(context);
		// Not one-shot, so the six frames loop until the drawable is stopped.
		animation.setOneShot(false);
		loaderImage.setBackgroundDrawable(animation);
		loaderImage.post(new Starter());
	}
	
	@Override
	public void stopLoader() {
		// Only hides the image; startLoader must have run first or loaderImage is still null.
		loaderImage.setVisibility(View.GONE);
	}
	
	public ImageView getLoaderImage(Context context) {
		if(loaderImage == null) {
			loaderImage = new ImageView(context);
			loaderImage.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		return loaderImage;
	}
	
	public LinearLayout getLoaderView(Context context) {
		if(loaderView == null) {
			loaderView =  new LinearLayout(context);
			loaderView.setId(9991);
			// FILL_PARENT in both directions with centre gravity keeps the image in the middle of
			// the covered area.
			loaderView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
			loaderView.setGravity(Gravity.CENTER);
			loaderView.addView(getLoaderImage(context));
		}
		return loaderView;
	}
	
	/**
	 * Three drawables added twice with 100 ms each gives six frames, so one full pass takes 600
	 * ms; the context must be an Activity for the cast.
	 */
	public AnimationDrawable getAnimationDrawable(Context context) {
		Activity activity = (Activity) context;
		AnimationDrawable animation = new AnimationDrawable();
		animation.addFrame(activity.getResources().getDrawable(R.drawable.loading_flower1), 100);
		animation.addFrame(activity.getResources().getDrawable(R.drawable.loading_flower2), 100);
		animation.addFrame(activity.getResources().getDrawable(R.drawable.loading_flower3), 100);
		animation.addFrame(activity.getResources().getDrawable(R.drawable.loading_flower1), 100);
		animation.addFrame(activity.getResources().getDrawable(R.drawable.loading_flower2), 100);
		animation.addFrame(activity.getResources().getDrawable(R.drawable.loading_flower3), 100);
		return animation;
	}
	
	/**
	 * Runs from the image's message queue and starts whatever drawable the animation field holds
	 * at that moment.
	 */
	class Starter implements Runnable {
		public void run() {
			animation.start();
		}
	}
	
	@Override
	public ResourceManager getResManager() {
		return null;
	}

	@Override
	public void showDownloadProgress(String message){
	    // The dialog is reused, and message, drawable and non-cancelable state are reapplied on
	    // each call, so repeated calls only change the text; any exception is logged and not
	    // thrown.
	    try{
	        if(dProgressDialog == null){
	        	dProgressDialog = new ProgressDialog(mContext);
	        }
	        
	        dProgressDialog.setMessage(message);
	        dProgressDialog.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progress_horizontal_holo_light));
	        dProgressDialog.setCancelable(false);
	    
	        // The isShowing check keeps a repeated call from showing the same dialog twice.
	        if(!dProgressDialog.isShowing()){
	        	dProgressDialog.show();
	        }
	    } catch(Exception e){
	        Logger.error(e.getMessage());
	    }
	}
	
	@Override
	public void updateDownloadProgress(int total, int progress){
		// total is ignored and progress only picks the text: -1 gives the network alert, any other
		// value the preparing message; both are scheduled to close after 10,000 ms.
		if (progress == -1){
			showDownloadProgress(Dictionary.getWord("ALERT_NET_NOT_AVAILABLE"));
	    } else{
	    	showDownloadProgress(Dictionary.getWord("ALERT_PREPARE_DOWNLOAD_C14"));
	    }
		hideDownloadProgress(10000);
	}
	
	@Override
	public void hideDownloadProgress(){
	    // A zero delay still goes through the Handler, so the dismiss runs on a later pass of the
	    // looper, not during this call.
	    hideDownloadProgress(0);
	}

	private void hideDownloadProgress(int delay){
		// new Handler() binds to the calling thread's Looper, so callers need one, normally the UI
		// thread. Each call schedules its own dismiss: after beginDownloadController schedules
		// 60,000 ms, a dialog reshown within that minute is closed when the earlier one fires.
		new Handler().postDelayed(new Runnable() {
			public void run() {
			    if(dProgressDialog != null && dProgressDialog.isShowing()){
			    	try{
			            dProgressDialog.dismiss();
			        } catch(IllegalArgumentException e){}
			    }
			}
		}, delay);
	}
	
	@Override
	public void beginDownloadController(int catalogueId){
		// Starts the download at cell 0.
		beginDownloadController(catalogueId, 0);
	}
	
	@Override
	public void beginDownloadController(int catalogueId, int startCellId){
	    Logger.log("Begin Download Controller "+catalogueId+"  "+Home.getDownlodedStatus(catalogueId));
	    // Reports the current status and gallery name to Home before the controller starts.
	    Home.updateDownloadProgress(catalogueId, Home.getDownlodedStatus(catalogueId), JsonUtil.getAddonGalleryCatalogueName(catalogueId));
	    SystemUtils.fixOrientationchanges(mContext);
	    try{
	        // Replaces the shared static controller; startCellId is assigned before begin() so it
	        // is in place when begin runs.
	        dController = new CatalogueController(mContext, catalogueId, this);
	        dController.startCellId = startCellId;
	        dController.begin();
	        
	        // Only when the status read after begin() is 0 is the contacting-server message shown,
	        // and it is closed after 60,000 ms at most.
	        if(Home.getDownlodedStatus(catalogueId) == 0){
	        	showDownloadProgress(Dictionary.getWord("LABEL_DOWNLOAD_CONTACTSERVER"));
	        	hideDownloadProgress(60000);
	        }
	    } catch (Exception e){
	        // Any exception is logged only; dController may already hold the new controller.
	        Logger.error("Error while starting the download controller..",e);
	    }
	}
	
	@Override
	public CatalogueController getCatalogueController(){
	    return dController;
	}
	
	@Override
	public CatalogueDownload getDownloadController(){
		// Returns the download handler of the last started controller.
		return dController.downloadHandler;
	}
	
	@Override
	public void openCatalogueView(int catlogueId){
		openCatalogueView(catlogueId, 0);
	}
	
	@Override
	public void openCatalogueView(int catlogueId, int startCellId){
	    try{
	        // Opening is skipped, with a log entry, when the app already marks the catalogue view
	        // active and its static context is set.
	        if(BaseApp.isCatalogueViewActive() && FreeScrollView.mContext != null){
	            Logger.log("Already Opened Cataloge View of "+catlogueId+" to"+startCellId);
	        } else{
	            // Both the active flag and Home's download status are updated before the finishing
	            // check below.
	            BaseApp.setCatalogueViewActive(true);
	            Home.updateCatalougeDownloadStatus(catlogueId, true);
	            
	            if(!((Activity) mContext).isFinishing()){
	                Logger.log("Opening Cataloge View of "+catlogueId+" to"+startCellId);
	                SettingsInitializer.setDownloadImageConfig(catlogueId);
	                
	                // Opens the view when no catalogue view context exists or the existing one is
	                // not finishing; otherwise the wait dialog below is shown.
	                if(FreeScrollView.mContext == null || (FreeScrollView.mContext != null && !((Activity) FreeScrollView.mContext).isFinishing())){
	                    Logger.log("Opening Intent Cataloge View of "+catlogueId+" to"+startCellId);
	                    // CLEAR_TOP brings an existing catalogue view instance in the task to the
	                    // front instead of stacking another; the extras carry the id, start cell
	                    // and a finish-caller flag, and the caller is finished after starting it.
	                    Intent newIntent = new Intent(mContext, FreeScrollView.class);
	                    newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                    Bundle bundle = new Bundle();
	                    bundle.putInt("id", catlogueId);
	                    bundle.putInt("startCellId", startCellId);
	                    bundle.putBoolean("finishCallerActivity", true);
	                    newIntent.putExtras(bundle);
	                    BaseApp.setActivity((Activity) mContext);
	                    ((Activity) mContext).startActivity(newIntent);
	                    ((Activity) mContext).finish();
	                } else if(!((Activity) mContext).isFinishing()){
	                    // Reached when the existing catalogue view is finishing; only the OK side
	                    // of the wait dialog is left visible.
	                    final CustomDialog dialogue = new CustomDialog(mContext, Dictionary.getWord("TITLE_CATALOGUE"), Dictionary.getWord("LABEL_TWITTER_WAIT")+"...", false);
	                    dialogue.show();
	                    dialogue.setCancelButtonVisible(View.INVISIBLE);
	                }
	            }
	        }
	    } catch (Exception e){
	        Logger.error("Error while invoke the Catalogue controller : "+e.getMessage());
	    }
	}
	
	@Override
	public void alertAlredyDownloadInProgress(){
		alertAlredyDownloadInProgress(mContext);
	}
	
	@Override
	public void alertAlredyDownloadInProgress(Context context){
	    // Message-only dialog with the cancel button hidden.
	    final CustomDialog dialogue = new CustomDialog(context, Dictionary.getWord("TITLE_CATALOGUE"), Dictionary.getWord("LABEL_DOWNLOAD_NOT_POSSIBLE"), false);
	    dialogue.show();
	    dialogue.setCancelButtonVisible(View.INVISIBLE);
	}
	
	@Override
	public void alertNoNetwork(final Context mContext){
	    // The parameter shadows the field, so this dialog uses the argument; its OK handler
	    // requires a BaseActivity or BaseFragmentActivity, or the cast fails.
	    final CustomDialog dialogue = new CustomDialog(mContext, Dictionary.getWord("TITLE_CATALOGUE"), Dictionary.getWord("ALERT_NET_NOT_AVAILABLE"), false);
	    
	    dialogue.setOkButtonClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	if(mContext  instanceof BaseActivity){
	        		((BaseActivity) mContext).hideProcessing();
	        	} else{
	        		((BaseFragmentActivity) mContext).hideProcessing();
	        	}
	        	dialogue.dismiss();
	        }
	    });
	    dialogue.show();
	    dialogue.setCancelButtonVisible(View.INVISIBLE);
	    dialogue.setOkCaption(Dictionary.getWord("LABEL_DOWNLOAD_OK"));
	}
	
	@Override
	public void alertDownloadOptions(final int catalogueId, final int download_size, final boolean isRedownload, final boolean showExtOption, final Context mContext){
	    ((BaseFragmentActivity)mContext).hideProcessing();
	    HashMap<String, String> param  = new HashMap<String, String>();
	    // RTL layouts use a different placeholder key and getWordRTL; e.g. download_size 250 puts
	    // "250" into the map either way.
	    param.put(ViewManager.isRtl ? "___" : "size", Integer.toString(download_size));
	    String alertMsg; 
	    if(ViewManager.isRtl){
	    	alertMsg = Dictionary.getWordRTL("LABEL_DOWNLOAD_DATA", param);
	    } else{
	    	alertMsg = Dictionary.getWord("LABEL_DOWNLOAD_DATA", param);
	    }
	    final String alertTitle = Dictionary.getWord("LABEL_DOWNLOAD_PROCEED");
	    
	    // With showExtOption false this equals hasIntSpace; both are computed once here and the
	    // click handlers use these values, not a fresh check.
	    final boolean hasStorageSpace = ExternalStorage.hasSpace(download_size, showExtOption);
	    final boolean hasIntSpace = ExternalStorage.hasSpace(download_size, false);
	    
	    final CustomDialog dialogue = new CustomDialog(mContext, alertTitle, alertMsg, false);
	    // Three-button mode: the cancel button means internal storage, the rate button external
	    // storage, and OK aborts; captions are assigned after show.
	    if(showExtOption){
	        dialogue.setCancelButtonClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                // Internal choice: deletes the old copy on a redownload, points storage at the
	                // internal directory and starts the download; without space it switches to the
	                // internal storage alert.
	                if(hasIntSpace){
	                    if(isRedownload){
	                        Home.deleteCatalogue(mContext, catalogueId, true);
	                    }
	                    try{
	                        // A JSONException is logged and the download still starts.
	                        FileManager.setStoragePath(catalogueId, 1, FileManager.getCatalogueDirPath(catalogueId, false), false);
	                    } catch(JSONException e){
	                        Logger.error("Error : ", e);
	                    }
	                    beginDownloadController(catalogueId);
	                    dialogue.dismiss();
	                } else{
	                    dialogue.dismiss();
	                    alertDonwloadToNonRemovableStorage(catalogueId, download_size, mContext, false);
	                }
	            }
	        });
	        dialogue.setRateButtonClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                // External choice mirrors the internal one with the external directory,
	                // falling back to the removable storage alert.
	                if(hasStorageSpace){
	                    if(isRedownload){
	                        Home.deleteCatalogue(mContext, catalogueId, true);
	                    }
	                    try{
	                        FileManager.setStoragePath(catalogueId, 1, FileManager.getCatalogueDirPath(catalogueId, true), true);
	                    } catch(JSONException e){
	                        Logger.error("Error : ", e);
	                    }
	                    beginDownloadController(catalogueId);
	                    dialogue.dismiss();
	                } else{
	                    dialogue.dismiss();
	                    alertDonwloadToRemovableStorage(catalogueId, download_size, mContext, false);
	                }
	            }
	        });
	        
	        dialogue.setOkButtonClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                // Aborting hides both indicators; on the favourites screen an extra notice
	                // follows.
	                hideProcessing();
	                hideDownloadProgress();
	                Logger.log("REmove");
	                if(mContext instanceof ViewAllFavouriteActivity){
	                    favouriteCancel();
	                }
	                dialogue.dismiss();
	            }
	        });
	        dialogue.setButtonLayOrientation(1);
	        try{
	            dialogue.show();
	        } catch(Exception e){
	            Logger.error(e.getMessage());
	        }
	        // Rate visibility and all captions are set after show, the same order used by the
	        // other dialogs here.
	        dialogue.setRateButtonVisible(View.VISIBLE);
	        dialogue.setCancelCaption(Dictionary.getWord("LABEL_DOWNLOAD_INTERNAL"));
	        dialogue.setRateCaption(Dictionary.getWord("LABEL_DOWNLOAD_EXTERNAL"));
	        dialogue.setOkCaption(Dictionary.getWord("LABEL_DOWNLOAD_CANCEL"));    
	    } else{
	        // Two-button mode: when replace is enabled, cancel finishes this activity and starts
	        // the dashboard intent with isEdit; otherwise it only hides the indicators.
	        dialogue.setCancelButtonClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                BaseApp.getDashboardActivity();
	                if(DashboardActivityV2.isReplaceEnabled){
	                    ((Activity) mContext).finish();
	                    Intent refresh_activity = new Intent(mContext, BaseApp.getDashboardIntent());
	                    refresh_activity.putExtra("isEdit", true);
	                    mContext.startActivity(refresh_activity);
	                } else{
	                    hideProcessing();
	                    hideDownloadProgress();
	                    if(mContext instanceof ViewAllFavouriteActivity){
	                        favouriteCancel();
	                    }
	                }
	                dialogue.dismiss();
	            }
	        });
	        
	        dialogue.setOkButtonClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                dialogue.dismiss();
	                // OK: if built-in storage exists but lacked space, the internal storage alert
	                // is shown; otherwise the same internal download flow runs.
	                if(ExternalStorage.isInbuiltAvailable() && !hasIntSpace){
	                    alertDonwloadToNonRemovableStorage(catalogueId, download_size, mContext, false);
	                } else{
	                    if(isRedownload){
	                        Home.deleteCatalogue(mContext, catalogueId, true);
	                    }
	                    try{
	                        FileManager.setStoragePath(catalogueId, 1, FileManager.getCatalogueDirPath(catalogueId, false), false);
	                    } catch(JSONException e){
	                        Logger.error("Error : ", e);
	                    }
	                    beginDownloadController(catalogueId);
	                    
	                }
	            }
	        });
	        try{
	            dialogue.show();
	            dialogue.setOkCaption(Dictionary.getWord("LABEL_DOWNLOAD_OK"));
	        } catch(Exception e){
	            Logger.error(e.getMessage());
	        }
	    }
	}
	
	/**
	 * Uses the static favourites context rather than any caller-supplied context.
	 */
	private void favouriteCancel(){
	    final CustomDialog dialogue = new CustomDialog(ViewAllFavouriteActivity.mContext, Dictionary.getWord("TITLE_CATALOGUE"), Dictionary.getWord("FAV_DOWN_CANCEL_INFO"), false);
	    
	    dialogue.setOkButtonClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            dialogue.dismiss();
	        }
	    });
	    dialogue.show();
	    dialogue.setCancelButtonVisible(View.INVISIBLE);
	    dialogue.setOkCaption(Dictionary.getWord("LABEL_DOWNLOAD_OK"));
	}
	
	@Override
	public void alertDonwloadToRemovableStorage(final int catalogue_id, final int download_size, final Context mContext, final boolean isDownloaded){
	    String alertMsg = "";
	    String cancel_text = "";
	    String continue_text = "";
	    String reDownload_text = "";
	    boolean isVisible = false;
	    // The external space check applies only while a removable card is reported available.
	    boolean hasStorageSpace = ExternalStorage.hasSpace(download_size, ExternalStorage.isAvailable());
	    
	    // The message is set later by whichever branch below applies.
	    final CustomDialog dialogue = new CustomDialog(mContext, Dictionary.getWord("TITLE_CATALOGUE"), false);
	    dialogue.setCancelButtonClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            hideProcessing();
	            hideDownloadProgress();
	            
	            dialogue.dismiss();
	        }
	    });
	    
	    // OK with a card present switches the external path only when the redownload flag is set,
	    // refuses while a download is incomplete, and otherwise opens the catalogue; with no card
	    // it reopens this alert with the same arguments.
	    dialogue.setOkButtonClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            dialogue.dismiss();
	            if(ExternalStorage.isAvailable()){
	                
	                if(dialogue.getRedownload()){
	                    Logger.log("Removable Storage Path : "+ExternalStorage.getRemovableStoragePath());
	                    Settings.externalStorageFilesPath = ExternalStorage.getRemovableStoragePath();
	                }
	                
	                if(Home.hasIncompleteDownload(catalogue_id)){
	                    alertAlredyDownloadInProgress(mContext);
	                } else{
	                    Home.processCatalogueView(mContext, catalogue_id, 0, !dialogue.getRedownload());
	                }
	            } else{
	                alertDonwloadToRemovableStorage(catalogue_id, download_size, mContext, isDownloaded);
	            }
	        }
	    });
	    
	    // The rate button is visible only in the no-card branch; if the card is still absent it
	    // opens the catalogue with the last argument true.
	    dialogue.setRateButtonClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            dialogue.dismiss();
	            if(!ExternalStorage.isAvailable()){
	                if(Home.hasIncompleteDownload(catalogue_id)){
	                    alertAlredyDownloadInProgress(mContext);
	                } else{
	                    Home.processCatalogueView(mContext, catalogue_id, 0, true);
	                }
	            }
	        }
	    });
	    
	    // Branches are tested in order: card present, asset path missing and already downloaded;
	    // card present without space; no card; otherwise. E.g. card present, enough space and
	    // isDownloaded false reach the last branch.
	    if(ExternalStorage.isAvailable() && !FileManager.checkFilePath(FileManager.getAssertStoragePath(catalogue_id)) && isDownloaded){
	        alertMsg = Dictionary.getWord("ALERT_SDCARD_REDOWNLOAD");
	        continue_text = Dictionary.getWord("LABEL_SDCARD_REDOWNLOAD");
	        cancel_text = Dictionary.getWord("LABEL_DOWNLOAD_CANCEL");
	        isVisible = false;
	        dialogue.setRedownload(false);
	    } else if(ExternalStorage.isAvailable() && !hasStorageSpace){
	        alertMsg = Dictionary.getWord("ALERT_MESSAGE_SDCARD_NOTENOUGH");
	        continue_text = Dictionary.getWord("LABEL_DOWNLOAD_CONTINUE");
	        cancel_text = Dictionary.getWord("LABEL_DOWNLOAD_CANCEL");
	        isVisible = false;
	        dialogue.setRedownload(false);
	    } else if(!ExternalStorage.isAvailable()){
	        alertMsg = Dictionary.getWord("ALERT_SDCARD_NOT_AVAILABLE");
	        reDownload_text = Dictionary.getWord("LABEL_SDCARD_REDOWNLOAD");
	        continue_text = Dictionary.getWord("LABEL_DOWNLOAD_CONTINUE");
	        cancel_text = Dictionary.getWord("LABEL_DOWNLOAD_CANCEL");
	        isVisible = true;
	        dialogue.setRedownload(true);
	        dialogue.setButtonLayOrientation(1);
	    } else{
	        alertMsg = Dictionary.getWord("ALERT_SDCARD_REMOVED");
	        continue_text = Dictionary.getWord("LABEL_DOWNLOAD_CONTINUE");
	        cancel_text = Dictionary.getWord("LABEL_DOWNLOAD_CANCEL");
	        isVisible = false;
	    }
	    
	    dialogue.setDialogMessage(alertMsg);
	    dialogue.show();
	    // reDownload_text is empty except in the no-card branch.
	    dialogue.setRateCaption(reDownload_text);
	    dialogue.setCancelCaption(cancel_text);
	    dialogue.setOkCaption(continue_text);
	    
	    if(isVisible){
	        dialogue.setRateButtonVisible(View.VISIBLE);
	    } else{
	        dialogue.setRateButtonVisible(View.GONE);
	    }
	}
	
	@Override
	public void alertDonwloadToNonRemovableStorage(final int catId, final int size, final Context mContext, final boolean isDownloaded){
	    String alertMsg = null;
	    String cancel_text = "";
	    String continue_text = "";
	    
	    // Checks internal space only.
	    boolean hasStorageSpace = ExternalStorage.hasSpace(size, false);
	    
	    final CustomDialog dialogue = new CustomDialog(mContext, Dictionary.getWord("TITLE_CATALOGUE"), false);
	    dialogue.setCancelButtonClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            hideProcessing();
	            hideDownloadProgress();
	            dialogue.dismiss();
	        }
	    });
	    
	    // OK always opens the catalogue with the last argument true.
	    dialogue.setOkButtonClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            dialogue.dismiss();
	            
	            Home.processCatalogueView(mContext, catId, 0, true);
	        }
	    });
	    
	    // Downloaded with the asset path missing gives the redownload text; not downloaded and
	    // short of space gives the not-enough text; any other case leaves alertMsg null and both
	    // captions empty.
	    if(isDownloaded){
	        if(!FileManager.checkFilePath(FileManager.getAssertStoragePath(catId)) && isDownloaded){
	            alertMsg = Dictionary.getWord("ALERT_SDCARD_REDOWNLOAD");
	            continue_text = Dictionary.getWord("LABEL_SDCARD_REDOWNLOAD");
	            cancel_text = Dictionary.getWord("LABEL_DOWNLOAD_CANCEL");
	        }
	    } else if(!hasStorageSpace){
	        alertMsg = Dictionary.getWord("ALERT_MESSAGE_INTERNAL_SDCARD_NOTENOUGH");
	        continue_text = Dictionary.getWord("LABEL_DOWNLOAD_CONTINUE");
	        cancel_text = Dictionary.getWord("LABEL_DOWNLOAD_CANCEL");
	    }
	    
	    dialogue.setDialogMessage(alertMsg);
	    dialogue.show();
	    dialogue.setCancelCaption(cancel_text);
	    dialogue.setOkCaption(continue_text);
	    dialogue.setRateButtonVisible(View.GONE);
	}
	
	@Override
	public void alertNotAccessibleWhileDownloading(final Context mContext){
	    final CustomDialog dialogue = new CustomDialog(mContext, Dictionary.getWord("TITLE_CATALOGUE"), Dictionary.getWord("LABEL_FEATURE_NOT_ACCESSIBLE"), false);
	    dialogue.show();
	    dialogue.setCancelButtonVisible(View.INVISIBLE);
	}
	
	@Override
	public void alertNotAccessibleInDevice(final Context mContext){
	    final CustomDialog dialogue = new CustomDialog(mContext, Dictionary.getWord("TITLE_CATALOGUE"), Dictionary.getWord("ALERT_FEATURE_NOT_AVAILABLE_C14"), false);
	    dialogue.show();
	    dialogue.setCancelButtonVisible(View.INVISIBLE);
	}
	
	@Override
	public void alertFeatureNotAccessable(final Context mContext){
	    final CustomDialog dialogue = new CustomDialog(mContext, Dictionary.getWord("TITLE_CATALOGUE"), Dictionary.getWord("DOWNLOAD_ALERT_PLEASE_WAIT"), false);
	    dialogue.show();
	    dialogue.setCancelButtonVisible(View.INVISIBLE);
	}
	
	@Override
	public boolean canOpenSubActivity(int catalogueId){
		return canOpenSubActivity(catalogueId, true);
	}
	
	@Override
	public boolean canOpenSubActivity(int catalogueId, boolean canFinishActivity){
	    boolean isCompleted = false;
	    // Only a status of exactly 100 returns true; otherwise a toast is shown on the catalogue
	    // view's static context and, when allowed, mContext is finished and the helper marked
	    // main.
	    if(Home.getDownlodedStatus(catalogueId) == 100){
	        isCompleted = true;
	    } else{
	        Toast.makeText(FreeScrollView.mContext, Dictionary.getWord("LABEL_FEATURE_NOT_ACCESSIBLE")+"... ", 2000).show();
	        if(canFinishActivity){
	            ((Activity) mContext).finish();
	            setMainActivity(true);
	        }
	    }
	    return isCompleted;
	}
	
	@Override
	public void bindDownloadService(){
	    // Binds only when isDownloadServiceBinded is false; the Messenger wraps BaseApp.handler,
	    // so messages sent through it arrive on that handler.
	    Logger.log("DSvc : Re-Binding download service onResume...");
	    try{
	        if(!isDownloadServiceBinded()){
	        	Intent intent = new Intent(BaseApp.getContext(), DownloadServiceMessenger.class);
	            intent.putExtra("Source", "Dashboard");
	            intent.putExtra("MESSENGER", new Messenger(BaseApp.handler));
	            mContext.bindService(intent, BaseApp.conn, Context.BIND_AUTO_CREATE);
	            // Records progress 100 for id 0 through DbUtil after the bind request.
	            DbUtil.updateDownloadProgress(0, 100);
	        }
	    } catch(Exception e){
	        Logger.error("Error : ", e);
	    }
	}
	
	@Override
	public void unbindDownloadService(){
	    try{
	        if(isDownloadServiceBinded()){
	            // After unbinding, status -1 is written for id 0 through Home.
	            mContext.unbindService(BaseApp.conn);
	            Home.updateDownloadProgress(0, -1, "service");
	        }
	    } catch(Exception e){
	        Logger.error("Error : ", e);
	    }
	}
	
	@Override
	public boolean isDownloadServiceBinded(){
	    boolean status = false;
	    // Id 0 holds the service state rather than a catalogue.
	    int svcStatus = Home.getDownlodedStatus(0);
	    Logger.log("DSvc : Download service status : "+svcStatus);
	    
	    // A status of 0 reinitialises storage settings and the database, writes -1 and returns
	    // false; e.g. 0 gives false, 100 gives true, -1 gives false.
	    if(svcStatus == 0){
	        SettingsInitializer.initStorageSettings();
	        SettingsInitializer cs = new SettingsInitializer();
	        cs.createDBInstance(mContext);
	        Home.updateDownloadProgress(0, -1, "service");
	        svcStatus = -1;
	    }
	    
	    if(svcStatus == 100)
	        status = true;
	    
	    return status;
	}
	
	@Override
	public boolean isDownloadServiceKilled(){
	    boolean status = false;
	    int svcStatus = Home.getDownlodedStatus(0);
	    Logger.log("DSvc : Download service statue : "+svcStatus);
	    
	    // Only -99 counts as killed.
	    if(svcStatus == -99)
	        status = true;
	    
	    return status;
	}
	
	@Override
	public void alertNoNetwork(){
		alertNoNetwork(mContext);
	}
	
	@Override
	public void alertNotAccessibleWhileDownloading(){
		alertNotAccessibleWhileDownloading(mContext);
	}
	
	@Override
	public void alertNotAccessibleInDevice(){
		alertNotAccessibleInDevice(mContext);
	}
	
	@Override
	public void alertFeatureNotAccessable(){
		alertFeatureNotAccessable(mContext);
	}
	
	@Override
	public void showProcessing(){
	    try{
	        if(mProgress == null){
	        	mProgress = new CustomDialog(mContext, Dictionary.getWord("TITLE_CATALOGUE"), false);
	        }
	        
	        // Each call passes a new ProgressBar to the same dialog, and only while mContext is
	        // set and not finishing.
	        if(mContext != null && !((Activity) mContext).isFinishing()){
	            ProgressBar loaderBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleInverse);
	            mProgress.showProgressView(loaderBar);
	        }
	    } catch(Exception e){
	        Logger.error(e.getMessage());
	    }
	}
	
	@Override
	public void hideProcessing(){
		if(mProgress != null){
			// Clearing the reference makes isProcessing return false and the next showProcessing
			// build a new dialog.
			mProgress.dismiss();
			mProgress = null;
		}
	}
	
	@Override
	public boolean isProcessing(){
	    if(mProgress != null){
	    	return mProgress.isAlterWindowShowing();
	    } else{
	    	return false;
	    }
	}
	
	@Override
	public void hideProcessing(int delay){
	    // Runs on the calling thread's Looper and hides whatever mProgress holds when it fires, so
	    // a dialog shown after scheduling is also closed.
	    new Handler().postDelayed(new Runnable() {
	        @Override
	        public void run() {
	            hideProcessing();
	        }
	    }, delay);
	}
	
	@Override
	public void alertCatalogueNotOnline(final Context context){
	    // The dialog and its listener use the context argument.
	    final CustomDialog dialogue = new CustomDialog(context, Dictionary.getWord("TITLE_CATALOGUE"), Dictionary.getWord("DASH_NOSCAN_ALERT"), false);
	    
	    dialogue.setOkButtonClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            // The context must be a BaseActivity or BaseFragmentActivity or the cast fails.
	            if(context  instanceof BaseActivity){
	                ((BaseActivity) context).hideProcessing();
	            } else{
	                ((BaseFragmentActivity) context).hideProcessing();
	            }
	            dialogue.dismiss();
	        }
	    });
	    dialogue.show();
	    dialogue.setCancelButtonVisible(View.INVISIBLE);
	}

}
