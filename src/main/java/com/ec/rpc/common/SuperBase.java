package com.ec.rpc.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;

import com.ec.rpc.controller.CatalogueController;
import com.ec.rpc.controller.CatalogueDownload;
import com.ec.rpc.widget.popup.QuickActionView;

/**
 * This class can be used to write the common code needed for both
 * BaseFragmentActivity and BaseActivity
 *
 */
public interface SuperBase {
	/**
	 * Interface fields are implicitly public static final, so every value here is a constant no
	 * implementation can change. The flags the activities write through SuperBaseHelper are
	 * separate, writable fields of the same name.
	 */
	static public boolean mIsSameApp = false;
	static public boolean mWentBackgrond = false;
	static public int oriention = Configuration.ORIENTATION_UNDEFINED;

	/**
	 * Always null; BaseFragmentActivity records the current activity on SuperBaseHelper instead.
	 */
	static public Activity mActiveActivity = null;
	/**
	 * Static and final as well despite the missing modifiers, so shared by every implementation.
	 */
	public Boolean mIsMainActivity = false;
	public Boolean mIsRefreshOnly = false;

	/**
	 * Always null, like dController and dProgressDialog below.
	 */
	static public QuickActionView mQuickActionBar = null;
	static CatalogueController dController = null;
	static ProgressDialog dProgressDialog = null;

	/** The action bar item id's. */
	public static class ActionBarItem {
		/** The Constant SEARCH_ACTIVITY. */
		public static final int SEARCH_ACTIVITY = 1;
		/** The Constant BOOKMARK_ACTIVITY. */
		public static final int BOOKMARK_ACTIVITY = 3;
		/** The Constant HELP_ACTIVITY. */
		public static final int HELP_ACTIVITY = 4;
		/** The Constant TOC_ACTIVITY. */
		public static final int TOC_ACTIVITY = 5;
	}

	/***
	 * Sets the reference to the current activity so it can be closed eventually
	 * 
	 * <p>
	 * Typically one creates a new activity this method should be called with
	 * reference to the parent activity. When the new activity is built
	 * successfully {@link #finishActiveActivity() finishActiveActivity()} can
	 * be called which will call finish to close the calling activity.
	 * </p>
	 * 
	 * @param activity
	 *            The activity which creates the child activity.
	 */
	public void setActiveActivity(Context activity, Boolean IsMainActivity);

	/***
	 * Calls finish on reference to the activity provided just before launching
	 * a new activity.
	 * 
	 * <p>
	 * This method should be called only to close the activity which called a
	 * new activity and the new activity was built successfully.
	 * </p>
	 */
	public void finishActiveActivity();

	/**
	 * Builds the ActionBar for the App with default landing page. Note that
	 * you have to use setActiveActivity() method before calling this.
	 */
	public void buildActionBar(Context activity);

	/***
	 * Builds the ActionBar for the App with default landing page. Note that
	 * you have to use setActiveActivity() method before calling this.
	 */
	public void buildActionBar(Context activity, Boolean isMainActivity);

	/**
	 * Builds the ActionBar for the App with default landing page. Note that
	 * you have to use setActiveActivity() method before calling this. The
	 * passed value configures the refresh of the action bar.
	 */
	public void buildActionBar(Context activity, Boolean isMainActivity,
			Boolean isRefreshLibrary);

	/**
	 * Builds the ActionBar for the App View. Note that you have to use
	 * setActiveActivity() method before calling this method. The active action
	 * group is selected based on the value passed.
	 */
	public void buildActionBar(Context activity, Boolean isMainActivity,
			int actionGroupReceived);

	/*****
	 * Builds the ActionBar for the App View. Note that you have to use
	 * setActiveActivity() method before calling this method. The active action
	 * group is selected based on the value passed and you can configure the
	 * refresh functionality.
	 */
	public void buildActionBar(Context activity, Boolean isMainActivity,
			Boolean isRefreshLibrary, int actionGroupReceived,
			Boolean paramDontHide);

	/** Overloaded method to startloader with context. */

	public void startLoader(Context context);

	public void stopLoader();

	/**
	 * BaseFragmentActivity creates its manager on the first call and returns the same instance
	 * afterwards.
	 */
	public ResourceManager getResManager();

	/*****
	 * It shows download progress dialog if there is not other
	 */
	void showDownloadProgress(String downloadMessage);

	/*
	 * It updates download progress dialog only if that is matching with current
	 * progress
	 */
	void updateDownloadProgress(int progress, int downloadedAmount);

	/*****
	 * It will start download service if called and will call callback method
	 */
	void beginDownloadController(int productId);

	// overloaded method
	void beginDownloadController(int productId, int pageNumber);

	/**
	 * 
	 * @return CatalogueController
	 */
	CatalogueController getCatalogueController();

	/**
	 * 
	 * @return the download manager of catalog.
	 */
	CatalogueDownload getDownloadController();

	/** hides the download progress view if showing */
	void hideDownloadProgress();

	// overloaded method
	void openCatalogueView(int productId);

	// overloaded method
	void openCatalogueView(int productId, int pageNumber);

	/*****
	 * Check product downloaded or not. If it is not downloaded, will start
	 * downloading also
	 */
	boolean canOpenSubActivity(int productId);

	/*****
	 * Check product downloaded or not. If it is not downloaded, will start
	 * downloading also
	 */
	boolean canOpenSubActivity(int productId, boolean isShowAlertDialog);

	/** This method shows an alert that no network is available. */
	void alertNoNetwork(Context context);

	/** This method shows an alert that a download is already in progress. */
	void alertAlredyDownloadInProgress();

	/** This method shows an alert that a download is already in progress. */
	void alertAlredyDownloadInProgress(Context context);

	/**
	 * This method shows a alert dialog whenever user try to continue downloads
	 * to removable storage
	 */
	void alertDonwloadToRemovableStorage(int productId, int size,
			Context context, boolean isNavNeed);

	// overloaded method
	void alertDonwloadToNonRemovableStorage(int productId, int size,
			Context context, boolean isNavNeed);

	/*** This methods shows alterdialog for different options to download */
	void alertDownloadOptions(int productId, int size,
			boolean isAlertWPopupNavigatable, boolean fromMore, Context context);

	// overloaded method
	void alertNotAccessibleWhileDownloading(Context context);

	/** This method shows a alert dialog when service is not able to bind. */
	void alertNotAccessibleInDevice(Context context);

	/***
	 * This method shows an alert dialog for features that would not be
	 * accessible prompting to enable the network.
	 */
	void alertFeatureNotAccessable(Context context);

	/** Binds to the download service. */
	void bindDownloadService();

	/** Unbinds from the download service. */
	void unbindDownloadService();

	boolean isDownloadServiceBinded();

	boolean isDownloadServiceKilled();

	// Overloaded Methods
	void alertNoNetwork();

	/**
	 * Context-free overloads of the alerts above; each implementation chooses the context itself.
	 */
	void alertNotAccessibleWhileDownloading();

	void alertNotAccessibleInDevice();

	void alertFeatureNotAccessable();

	/** This method prevents multiple onClicks. */
	void showProcessing();

	/**
	 * BaseFragmentActivity calls this on every stop and after back navigation.
	 */
	void hideProcessing();

	/**
	 * The argument is a delay; BaseFragmentActivity names it delaySeconds.
	 */
	void hideProcessing(int i);

	/**
	 * Lets callers check the state set by showProcessing and hideProcessing.
	 */
	public boolean isProcessing();

	/** This method shows normal alert of catalogue offline. */

	void alertCatalogueNotOnline(Context context);
}
