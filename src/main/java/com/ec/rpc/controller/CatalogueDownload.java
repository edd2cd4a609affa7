/*
 * Drives one catalogue's download. start() either submits a request to the background download
 * service through BaseApp and marks the DOWNLOAD step in ApplicationState as started, or, when
 * that step is already recorded as Completed, re-reports progress 100 through DbUtil. setProgress
 * receives percentages and negative error codes and fans them out to the static progress labels of
 * FreeScrollView and DashboardActivity, finishing dashboard, favourite and statistics bookkeeping
 * at 100. The three-argument constructor supplies the Context and ECMatrix that
 * sendRequestToDownloadService and the catalogue-view launch rely on.
 */
package com.ec.rpc.controller;

import android.content.Context;
import android.view.View;

import com.ec.rpc.common.BaseApp;
import com.ec.rpc.common.BaseFragmentActivity;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.configuration.SettingsInitializer;
import com.ec.rpc.controller.statistics.StatsTrackType;
import com.ec.rpc.core.data.ApplicationState;
import com.ec.rpc.core.data.DbUtil;
import com.ec.rpc.core.data.JsonToDB;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.view.ECMatrix;
import com.selravik.catalogue.android.DashboardActivity;
import com.selravik.catalogue.android.FreeScrollView;

public class CatalogueDownload {
	/**
	 * Stays -1 until a constructor sets it; every ApplicationState, DbUtil and Home call here is
	 * keyed on this id.
	 */
	public int catalogue_id = -1;
	/**
	 * Cast to BaseFragmentActivity to show progress and open the catalogue view; the one-argument
	 * constructor leaves it null, which makes setProgress skip the view launch.
	 */
	public Context mContext;
	public ECMatrix cellmatrix;
	/**
	 * Empty by default; filled from ClientSettings.download_extra_files only when search is
	 * enabled in the catalogue's addon, and passed along with the download request.
	 */
	public String[] extra_files = {};
	
	public CatalogueDownload(int catalogue_id){
		this.catalogue_id = catalogue_id;
	}
	
	public CatalogueDownload(Context context,int catalogue_id,ECMatrix cellmatrix){
		this.mContext = context;
		this.catalogue_id = catalogue_id;
		this.cellmatrix = cellmatrix;
		if(DbUtil.isSearchEnabledInAddon(catalogue_id)){
			this.extra_files = ClientSettings.download_extra_files;
		}
	}
	
	/**
	 * Send download request to the download service
	 */
	private void sendRequestToDownloadService(){
		Logger.log("Sending request to DownloadService for Catalogue Id: "+catalogue_id);
		// High-quality and thumbnail image sets are requested together in one submission.
		String[] quality_to_download = {ClientSettings.SETTINGS_IMAGE_HIGH,ClientSettings.SETTINGS_IMAGE_THUMB};
		((BaseFragmentActivity) mContext).showDownloadProgress(Dictionary.getWord("LABEL_RESUME_PROCESSING"));
		// cellmatrix.XLength() goes into the request, so cellmatrix must have been set through the
		// three-argument constructor.
		BaseApp.submitRequest(catalogue_id, this.cellmatrix.XLength(), quality_to_download, extra_files);
		 
	}
	
	public interface CatalogueDownloadDelegate{
		void on_completed();
		void on_failed(int error_code);
		void on_progress(float progress);
	}
	
	/**
	 * One file to fetch: base path, file name and type, tied to the cell it belongs to; as a
	 * non-static inner class it needs an enclosing CatalogueDownload instance.
	 */
	public class CatalogueDownloadRequest{
		public int cell_id;
		public String base_path;
		public String file_name;
		public String file_type;
		
		public CatalogueDownloadRequest(String basePath,String filename,String file_type,int cell_id){
			this.base_path = basePath;
			this.file_name = filename;
			this.file_type = file_type;
			this.cell_id = cell_id;
		}
	}
	
	/**
	 *  ## Update Catalogue Download progress to all UI ##
	 */
	public void setProgress(int progress){
		// Values 0 to 2 mark the catalogue as downloading on the Home screen; a value of 2 also
		// falls in the 2 to 10 window below, so both effects happen for it.
		if(progress>=0&&progress<=2){
			Home.updateCatalougeDownloadStatus(catalogue_id,true);
		}
		// Completion: record the step as Completed, then update favourites, statistics and the
		// stored DashBoard row, then hide the in-progress labels.
		if (progress == 100) {
			ApplicationState.updateStepProgress(catalogue_id, "DOWNLOAD", "Completed");
			GlobalFavourite.forceUpdateFavourite("active_mode", catalogue_id, 0);
			StatsTrackType.trackType = StatsTrackType.sType.ACTION;
			ClientSettings.getStatsHandler().trackCatalogueDownload("completed");
			// A failure while writing the DashBoard row is only logged, so the label handling
			// below still runs.
			try {
				JsonToDB downloads = new JsonToDB(null, null);
				downloads.updateDashBoard("DashBoard", "catalogue_id", catalogue_id);
			} catch (Exception e) {
				Logger.error("Error while updating progress : "+catalogue_id, e);
			}
			if (FreeScrollView.downloadInitProgressText != null) {
				FreeScrollView.downloadInitProgressText.setVisibility(View.GONE);
			}
			// When the dashboard label is absent but a dashboard context exists, the dashboard
			// activity is asked to refresh its publication container instead.
			if (DashboardActivity.downloadProgressText != null) {
				DashboardActivity.downloadProgressText.setVisibility(View.GONE);
			} else if(BaseApp.getDashboardContext()!=null){
				BaseApp.getDashboardActivity().setRefreshPubContainer(true);
				BaseApp.getDashboardActivity().refreshDashBoardIfDataChange();
			}
			
		} 
		// -1 shows the no-network message and -2 the SD-card-removed message in place of a
		// percentage; every other value, 100 included, is forwarded as a percentage to whichever
		// labels exist.
		try {

			if (progress == -1) {
				//Show network not available error to current activity
				if (FreeScrollView.downloadInitProgressText != null) {
					FreeScrollView.downloadInitProgressText.setText(Dictionary.getWord("ALERT_NET_NOT_AVAILABLE"));
				}
				if (DashboardActivity.downloadProgressText != null) {
					DashboardActivity.downloadProgressText.setText(Dictionary.getWord("ALERT_NET_NOT_AVAILABLE"));
				}
			} else if(progress==-2){
				
				if (FreeScrollView.downloadInitProgressText != null) {
					FreeScrollView.downloadInitProgressText.setText(Dictionary.getWord("ALERT_SDCARD_REMOVED"));
				}
				if (DashboardActivity.downloadProgressText != null) {
					DashboardActivity.downloadProgressText.setText(Dictionary.getWord("ALERT_SDCARD_REMOVED"));
				}
			} else {
				
				if (FreeScrollView.downloadInitProgressText != null) {
					FreeScrollView.setDownloadProgress(progress);
				}
				if (DashboardActivity.downloadProgressText != null) {
					DashboardActivity.setDownloadProgress(progress);
				}
			}

			// Opens the catalogue view only when the FreeScrollView label is absent and a Context
			// was given; for example, progress 3 and then 7 with that label null call
			// openCatalogueView twice, once per value in the 2 to 10 window.
			if (progress >= 2 && progress <= 10 && FreeScrollView.downloadInitProgressText == null && mContext != null) {
				Logger.log("Starting Catalogue View...");
				((BaseFragmentActivity) mContext).openCatalogueView(catalogue_id);
			}
		} catch (NullPointerException nex) {
			// A NullPointerException from any label or activity call is logged here instead of
			// reaching whoever reported the progress.
			Logger.error("Error while updating download progress..", nex);
		}

	}
	
	/**
	 * Start the download, or report completion if it has already finished
	 */
	public void start(){
		// The service request is sent only on the first start(); once the step is marked in
		// progress, later calls take the else branch.
		if (!ApplicationState.isStepInitiated(catalogue_id,"DOWNLOAD")) { // First time
			Logger.log("Catalogue Download : start("+catalogue_id+")");
			SettingsInitializer.setDownloadImageConfig(catalogue_id);
			sendRequestToDownloadService();
			ApplicationState.updateStepProgress(catalogue_id,"DOWNLOAD","IN-PROGESS");
		} else {
			// A started but unfinished download is left alone; a finished one has 100 reported
			// again through DbUtil.updateDownloadProgress.
			if (ApplicationState.isStepCompleted(catalogue_id,"DOWNLOAD","Completed")) {
				DbUtil.updateDownloadProgress(catalogue_id, 100);
			}
		}
	}

}
