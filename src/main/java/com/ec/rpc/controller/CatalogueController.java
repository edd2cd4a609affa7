/*
 * Drives the loading and page navigation of one catalogue. A stage machine walks through
 * CatalogueStages by reflection: each public stage method does its work and then asks change_stage
 * for the following stage. Steps that wait on model loads resume through CallbackProxy callbacks
 * such as on_data_loaded and addons_data_loaded. The catalogue grid's cells are placed in an
 * ECMatrix with their flow neighbours linked. CatalogueCell controllers are created for the shown
 * cell and its linked neighbours, and are unloaded once they lie beyond the image cache reach.
 * Events go to the optional delegate and then to this object, and static helpers fetch files and
 * unpack HTML bundles.
 */
package com.ec.rpc.controller;

import android.content.Context;

import com.ec.rpc.common.BaseFragmentActivity;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.controller.addons.Hotspots;
import com.ec.rpc.controller.addons.Init;
import com.ec.rpc.controller.addons.ProductTrayController;
import com.ec.rpc.controller.addons.TableOfContent;
import com.ec.rpc.controller.statistics.StatsTrackType;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.data.BaseModel;
import com.ec.rpc.core.data.CellFrame;
import com.ec.rpc.core.data.DbUtil;
import com.ec.rpc.core.data.ECNull;
import com.ec.rpc.core.data.service.CallbackProxy;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.utils.Utils;
import com.ec.rpc.core.view.ECMatrix;
import com.ec.rpc.core.view.ViewManager;
import com.selravik.catalogue.android.CatalogueGridView;
import com.selravik.catalogue.android.FreeScrollView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogueController {
	
	/**
	 * Static, so it is shared by every controller instance; navigate_to writes the target cell id
	 * here before snapping the view.
	 */
	public static int currentCellId;
	public CatalogueGridView content_holder;
	public ECMatrix cellmatrix;
	/**
	 * cells maps a cell id to its loaded CatalogueCell, and add_ons maps an addon's model_path
	 * namespace to its Init controller.
	 */
	public Hashtable cells, add_ons;
	public int catalogue_id, startCellId;
	public BaseModel model;
	public String subscribe_id;
	public Object delegate;
	/**
	 * Holds the stage most recently entered by change_stage; the constructor sets it to begin.
	 */
	public CatalogueStages stage;	
	/**
	 * Its center is the id of the cell currently shown, and top/right/bottom/left hold the ids of
	 * its flow neighbours, where 0 means none.
	 */
	public CellFrame current_cell;
	public Context mContext;
	/**
	 * Static flag set to true as soon as addons_init starts, before any addon is built.
	 */
	public static boolean isCalledAllAddons = false;
	public CatalogueDownload downloadHandler;	
	public int auto_navigate_to_cell_id = 0;
	public int content_holder_width;
	public int content_holder_height;
	public Pager pager; 
	public static boolean isCurrentPageBookmarked = false;
	public boolean download_started_now;
	
	/**
	 * Only sets up empty containers; nothing loads until begin() is called, and model stays null
	 * until on_data_loaded assigns it.
	 */
	public CatalogueController(Context c, int catalogue_id, Object delegate) throws Exception {
		
		this.mContext = c;
		this.catalogue_id = catalogue_id;
		
		current_cell = new CellFrame();
		cells = new Hashtable();
		cellmatrix = new ECMatrix();
		add_ons = new Hashtable();
		subscribe_id = "";
		model = null;
		stage = CatalogueStages.begin;
		this.delegate = delegate;
	}
	
	/**
	 * Every target is allowed: the ordinal check has an empty body, so this always returns true.
	 */
	private boolean can_change_stage(CatalogueStages to_stage) {
		boolean allow = true;
		
		if (to_stage.ordinal() < CatalogueStages.addons_init.ordinal()) {
		}
		
		return allow;
	}
	
	private void change_stage(CatalogueStages to_stage) throws Exception {
		change_stage(to_stage, new  Hashtable());
	}
	
	/**
	 * Moves to the constant after to_stage, not to to_stage itself, so a stage method passes its
	 * own stage to advance. If to_stage is the last constant, next_stage equals it and nothing
	 * happens, which ends the chain.
	 */
	private void change_stage(CatalogueStages to_stage, Hashtable params) throws Exception {
		CatalogueStages next_stage = to_stage;
		
		if (to_stage.ordinal() < CatalogueStages.values().length-1) {
			next_stage = CatalogueStages.values()[to_stage.ordinal()+1];
		}
		
		if (can_change_stage(to_stage)) {
			if (!next_stage.equals(to_stage)) {
				// The stage is set before the events fire and before the handler runs, so
				// listeners already see the new stage.
				stage = next_stage;
				
				triger_event("catalogue_on_stage_change", params);
				triger_event("catalogue_on_"+stage.name(), params);
				
				final Class[] args = new Class[0];
				
				Logger.log("Download Stage : " + to_stage.name() + "to" + next_stage.name() + " : " + current_cell.center);
				
				// each stage is handled by the public method of the same name
				getClass().getMethod(stage.name(), args).invoke(this);
			}
		}
	}

	
	public void fire(String event, Hashtable params) {
		triger_event("catalogue_on_"+event, params);
	}
	
	public void fireForCell(String event, Hashtable params) {
		triger_event("cataloguecell_on_"+event, params);
	}
	
	/**
	 * The event name is handed to the delegate first, when one is set, and then to this
	 * controller. Names such as cataloguecell_on_show match handlers defined here.
	 */
	private void triger_event(String event, Hashtable params) {
		
		if (delegate != null) {
			new CallbackProxy(delegate, event).call(params);
		}
		
		new CallbackProxy(this, event).call(params);  
	}
	
	
	/**
	 * Entry point of the chain; passing init makes change_stage run the stage that follows init.
	 */
	public void begin() throws Exception {
		Logger.log("Catalogue Controller Stage : begin()");
		change_stage(CatalogueStages.init);
	}
	
	 public void addons_init() throws Exception {
    	try {
    		Logger.log("Catalogue Controller Stage : addons_init()");
    		
    		// Each entry names an addon by its model_path; the model name with "AddonSettings"
    		// removed gives the class in the addons package. For example, if getModelname returns
    		// "HotspotsAddonSettings", the class loaded is com.ec.rpc.controller.addons.Hotspots.
    		JSONArray data = BaseModel.objects("eccatalogues.Addons");
    		
    		isCalledAllAddons = true;
    		for (int i=0; i<data.length(); i++) {
    			Logger.log(data.getString(i));
    			
    			JSONObject addon_definition = data.optJSONObject(i);
    			String namespace = addon_definition.optString("model_path");
    			String model_name = "com.ec.rpc.controller.addons."+DbUtil.getModelname(namespace).replace("AddonSettings", "");
    			
    			Class addonClass = Class.forName(model_name);
        		// Addon classes must declare a public (String, int, int) constructor; they receive
        		// the namespace, this catalogue id and 0.
        		Class[] classParam = {java.lang.String.class, java.lang.Integer.TYPE, java.lang.Integer.TYPE};
        		Constructor addonConst = addonClass.getConstructor(classParam); 
        		Object[] objectParam = {namespace, catalogue_id, 0};	
        		Init addon = (Init) addonConst.newInstance(objectParam);
        		
        		add_ons.put(namespace, addon);
        		
        		Hashtable params = new Hashtable();
    			params.put("addon_definition", addon_definition);
    			params.put("addon_ctrl", addon);
        		
    			triger_event("catalogue_on_one_addon_init", params);
    		}
    		
    	} catch (SecurityException securityException) {
    		Logger.log("SecurityException :" + securityException.toString());
    		Logger.error("Error", securityException);
		} catch (IllegalArgumentException illegalArgumentException) {
			Logger.log("IllegalArgumentException :" + illegalArgumentException.toString());
			Logger.error("Error", illegalArgumentException);
		} catch (JSONException jsonException) {
			Logger.log("JSONException :" + jsonException.toString());
			Logger.error("Error", jsonException);
		} catch (ClassNotFoundException classNotFoundException) {
			Logger.log("ClassNotFoundException :" + classNotFoundException.toString());
			Logger.error("Error", classNotFoundException);
		} catch (NoSuchMethodException noSuchMethodException) {
			Logger.log("NoSuchMethodException :" + noSuchMethodException.toString());
			Logger.error("Error", noSuchMethodException);
		} catch (InstantiationException instantiationException) {
			Logger.log("InstantiationException :" + instantiationException.toString());
			Logger.error("Error", instantiationException);
		} catch (IllegalAccessException illegalAccessException) {
			Logger.log("IllegalAccessException :" + illegalAccessException.toString());
			Logger.error("Error", illegalAccessException);
		} catch (InvocationTargetException invocationTargetException) {
			Logger.error("Error", invocationTargetException);
		} catch (Exception e) {
			Logger.error("Error", e);
		}	
    	
    	
		try {
			change_stage(CatalogueStages.addons_init);
		}
		 catch (Exception e) {
				Logger.log("Exception :" + e.toString());
				Logger.error("Error", e);
		}
	}
	 
	 
	 public void addons_load() throws Exception {
	    	Logger.log("Catalogue Controller Stage : addons_load()");
	    	
	    	// Hashtable enumeration order is unspecified, so addons are loaded in no fixed order.
	    	Enumeration em = add_ons.keys();
	 		while (em.hasMoreElements()) {
	 			Init addon = (Init) add_ons.get(em.nextElement());
	 			addon.on_load();
	 			
	 			Hashtable params = new Hashtable();
	 			params.put("addon", addon);
	 			
	 			triger_event("catalogue_on_one_addons_data_load", params);
	 		}
	 		
	    	change_stage(CatalogueStages.addons_load);
	    }
	 
	 public void addons_data_load() throws Exception {
	    	Logger.log("Catalogue Controller Stage : addons_data_load()");
	    	
	    	// Builds a comma-separated list of the addons' model names. For example, two addons
	    	// with model names A and B give "A,B".
	    	String related = "";
	    	Enumeration em = add_ons.keys();
	    	while (em.hasMoreElements()) {
	    		if (related.length() > 0) {
	    			related += ",";
	    		}
	    		
	    		Init addon = (Init) add_ons.get(em.nextElement());
	    		related += addon.model_name;
	    	}
	    	
	    	// model is only assigned in on_data_loaded; if it is still null when addons exist,
	    	// filter throws NullPointerException. With no addons, addons_data_loaded is never
	    	// called from here.
	    	if (related.length() > 0) {
	    		Hashtable params = new Hashtable();
	    		params.put("f", "id=" + catalogue_id);
	    		params.put("r", related);
	    		
	    		model.filter(params, new CallbackProxy(this, "addons_data_loaded"));
	    	}
	    	
	    	new Hotspots(catalogue_id);
	    	new ProductTrayController(catalogue_id);
	    	new TableOfContent(catalogue_id);
	    }
	 
	 /**
	  * Reached through the filter callback and does not call change_stage, so the stage chain goes
	  * no further. It starts the download for any status other than 100 and then builds the Pager.
	  */
	 public void addons_data_loaded(Object result) throws Exception {
	    	Logger.log("Catalogue Controller Stage : addons_data_loaded()");
	    	
	    	// Download tracking is recorded only when the stored status is zero or below.
	    	if (Home.getDownlodedStatus(catalogue_id) <= 0) {
	    		StatsTrackType.setTrackType(StatsTrackType.sType.ACTION);
	    		ClientSettings.getStatsHandler().trackCatalogueDownload("initiated");
	    	}
	    	
	    	if (Home.getDownlodedStatus(catalogue_id) != 100) {
	    		Logger.log("Catalogue Controller Stage : begin_download()");
	    		begin_download();
	    	}
	    	
	    	pager = new Pager(catalogue_id, new CallbackProxy(this, "onPagerLoaded"));
	    }
	 
	 public void data_load() throws Exception {   
	    	Logger.log("Catalogue Controller Stage : data_load()");
	    	
	    	// Completion comes back through on_data_loaded, which continues the stage chain.
	    	BaseModel.loadCatalogueRelatedModels(catalogue_id, new CallbackProxy(this, "on_data_loaded"));    	
	    }
	 
	 public void on_data_loaded(Object result) throws Exception {
	    	Logger.log("Catalogue Controller Stage : on_data_loaded()");
	    	
	    	
	    	model = new BaseModel("eccatalogues.Catalogue", "Catalogue");
	    
	    	// The matrix must be built before advancing, because later stages read cellmatrix.
	    	createCellMatrix();
	    	change_stage(CatalogueStages.data_load);
	    }
	 
	    public void load() throws Exception {
	    	change_stage(CatalogueStages.load);
	    }
	    
	    public void navigation_init() throws Exception {
	    	
	    }
	    
	    public void createCellMatrix() throws Exception {
	    	
	    	// Only cells whose grid_id matches the grid assigned to this catalogue are placed;
	    	// each one is stored at its own x,y slot.
	    	int grid_id = Integer.parseInt(BaseModel.objectForId("eccatalogues.CatalogueGrid", catalogue_id, "catalogue_id").get("grid_id").toString());
			JSONArray data = BaseModel.objects("eccatalogues.Cell");
			
			for (int i=0; i<data.length(); i++) {
				JSONObject c = data.getJSONObject(i);
				
				int data_cell_grid_id = Integer.parseInt(c.optString("grid_id"));
			    
				if (grid_id == data_cell_grid_id) {
					int x = c.getInt("x");
					int y = c.getInt("y");
					// Only the cell id and the JSON row are filled in here; center is used as the
					// cell id throughout this class.
					CellFrame frame = new CellFrame(0, 0, 0, 0, c.getInt("id"), c);
					cellmatrix.add(x, y, frame);
				}
			}
			
			for (int i=0; i<cellmatrix.XLength(); i++) {
				for (int j=0; j<cellmatrix.YLength(i); j++) {
					Object object = cellmatrix.get(i, j);
					
					if (!(object instanceof ECNull)) {
						CellFrame c = (CellFrame) object;
						// flow needs at least four characters, read as top, right, bottom, left.
						// For example, "0110" links only the right and bottom neighbours. A link
						// is only set when that slot has a cell, otherwise it stays 0.
						String flow = ((JSONObject) c.object).getString("flow");
						
						if (flow.charAt(3) == '1') {    // left
							if (cellmatrix.hasValue(i-1,j)) {
								
								CellFrame near = (CellFrame) cellmatrix.get(i-1,j);
								c.left = near.center;
							}
						}
						
						// y grows downward, so bottom is j+1 and top is j-1.
						if (flow.charAt(2) == '1') {    // bottom
							if (cellmatrix.hasValue(i, j+1)) {
								
								CellFrame near = (CellFrame) cellmatrix.get(i, j+1);
								c.bottom = near.center;
							}
						}
						
						if (flow.charAt(1) == '1') {    // right
							if (cellmatrix.hasValue(i+1, j)) {
								
								CellFrame near = (CellFrame) cellmatrix.get(i+1,j);
								c.right = near.center;
							}
						}
						
						if (flow.charAt(0) == '1') {    // top
							if (cellmatrix.hasValue(i,j-1)) {
								
								CellFrame near = (CellFrame) cellmatrix.get(i,j-1);
								c.top = near.center;
							}
						}
						
						// Writes the frame back with its four links filled in.
						cellmatrix.set(i, j, c);
						
					}
				}
			}
		}
	    
	    
	    public enum CatalogueFlowDirection {
	    	top, right, bottom, left
	    }
	    
	    /**
	     * Uses plain matrix adjacency and ignores the flow links. If the neighbouring slot holds
	     * ECNull, the original id is returned unchanged. For example, a cell at (2,0) moving left
	     * reads (1,0).
	     */
	    public int get_near_cell_id(CatalogueFlowDirection direction, int cell_id) {
	    	
	    	int[] position = get_matrix_position(cell_id);
	    	
	    	switch (direction) {
			case top:
				position[1]--;
				break;
			case right:
				position[0]++;
				break;
			case bottom:
				position[1]++;
				break;
			case left:
				position[0]--;
				break;
			default:
				break;
			}
	    	
	    	Object object = cellmatrix.get(position[0], position[1]);
	    	
	    	if (!(object instanceof ECNull)) {
	    		CellFrame c = (CellFrame) object;
	    		cell_id = c.center;
	    	}
	    	
	    	return cell_id;
	    }
	    
	    
	    /**
	     * Scans the whole matrix and keeps the last match. If the id is not found, it returns
	     * {0,0}, the default contents of the array.
	     */
	    public int[] get_matrix_position(int cell_id) {
	    	
	    	int[] position = new int[2];
	    	
	    	for (int i = 0; i < cellmatrix.XLength(); i++) {
				for (int j = 0; j < cellmatrix.YLength(i); j++) {
					Object object = cellmatrix.get(i, j);
					
					if (!(object instanceof ECNull)) {
						CellFrame c = (CellFrame) object;
						
						if (cell_id == c.center) {
							position[0] = i;
							position[1] = j;
						}
					}
				}
			}
	    	
	    	return position;
	    }
	    
	    
	    /**
	     * Loads along the flow links, so directions whose link is 0 are skipped by load_cell.
	     */
	    public void load_near_cells() throws Exception {
	    	load_cell(current_cell.top);
	    	load_cell(current_cell.right);
	    	load_cell(current_cell.bottom);
	    	load_cell(current_cell.left);
	    }
	    
	    /**
	     * Does nothing for id 0 or for a cell that is already in cells, so repeated calls create
	     * no second CatalogueCell.
	     */
	    public void load_cell(int cell_id) throws Exception {
	    	
	    	if (cell_id != 0) {
	    		
	    		if (!cells.containsKey(cell_id)) {
	    			
	    			JSONObject cell = BaseModel.objectForId("eccatalogues.Cell", cell_id, "id");

	    			final CatalogueCell cell_ctrl = new CatalogueCell(cell_id, cell.getInt("grid_id"), add_ons, this, this);
	    			cells.put(cell_id, cell_ctrl);
	    		}
	    		
	    	}
	    }
	    
	    public void cataloguecell_on_assert_load(Object params) {
	    	unload_distance_cell();
	    }
	    
	    private void move_cell(int x, int cell_id) {
	    }
	    
	    /**
	     * params must be a Hashtable with an "id" entry. Moving current_cell and preloading its
	     * neighbours happens here, not in navigate_to.
	     */
	    public void cataloguecell_on_show(Object params) throws Exception {
	    	int shown_cell_id = Integer.parseInt(((Hashtable) params).get("id").toString());
	    	
	    	if (shown_cell_id != current_cell.center) {
	    		
	    		int[] position = get_matrix_position(shown_cell_id);
	    		
	    		current_cell = (CellFrame) cellmatrix.get(position[0], position[1]);
	    		
	    		load_near_cells();
	    	}
	    }
	    
	    
	    /**
	     * Expects a cell at matrix slot (0,0); an ECNull there fails the cast.
	     */
	    public void cell_init() throws Exception {   
	 	   
	    	CellFrame cell = (CellFrame) cellmatrix.get(0, 0);
			load_cell(cell.center);
				
	    }
		   
		   
	    public void cell_loaded(Object params) throws Exception {
	    	
	    }
	    
		public Pager getPager() {
			return pager;
		}
	    
	    /**
	     * Opens the catalogue view only when the stored download status is at least 1. mContext
	     * must be a BaseFragmentActivity.
	     */
	    public void onPagerLoaded(Object obj ){
	    	Logger.log("Pager Object Loaded");
	    	if(Home.getDownlodedStatus(catalogue_id)>=1)
	    	((BaseFragmentActivity) mContext).openCatalogueView(catalogue_id,startCellId);
	    }

	/**
	 * Each call replaces downloadHandler with a new CatalogueDownload built over the current cell
	 * matrix.
	 */
	public void begin_download() {
		downloadHandler = new CatalogueDownload(mContext,catalogue_id, cellmatrix);
		downloadHandler.start();
	}
	
	/**
	 * Reads the whole response into memory before creating the file, so a read failure leaves no
	 * file written. IOException is logged and not rethrown, so callers cannot tell whether the
	 * download worked.
	 */
	public static void downloadFromUrl(String fileURL, String localPath, String fileName) {
		
		
		 try {
				URL url = new URL(fileURL);
				File file = new File(localPath+"/"+fileName);
				Logger.log("Server Path for Action Overlay=>"+fileURL); 			 
				System.currentTimeMillis();
				URLConnection ucon  = url.openConnection();			 
				InputStream is = ucon.getInputStream();
				try {
				BufferedInputStream bis = new BufferedInputStream(is);
				// 50 is only the starting capacity; the buffer grows as bytes are appended.
				ByteArrayBuffer baf = new ByteArrayBuffer(50);
				int current = 0;
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				} 			      
				FileOutputStream fos = new FileOutputStream(file);
				try {
					fos.write(baf.toByteArray());
				} finally {
					fos.close();
				}
				} finally {
					is.close();
				}
			} catch (IOException e) {
				Logger.error("Error on DownloadFromUrl :" + e.getStackTrace().toString());
			}
		
		
	}
	
	/**
	 * Both checks look inside the HTML directory: the shared bundle is fetched only when files/js
	 * is missing, and the language bundle only when the language's folder is missing. For example,
	 * languageCode "en" checks <dir>/en and downloads en.zip from the help path.
	 */
	public static void downloadHtmlFromServer(String languageCode) throws IOException {
		
		
		File tempDirectoryPath = new File(FileManager.getHTMLDirPath());
		tempDirectoryPath.mkdirs();
		File myFile = new File(FileManager.getHTMLDirPath());
		if (!myFile.exists()) {
			// create the directory
			myFile.mkdirs();
			Logger.log("Creating Directory '../files/web/' to save HTML files");
		}
		File htmlSupportingFilePath = new File(myFile.getAbsolutePath()  + "/files/js");

		if (!htmlSupportingFilePath.exists()) {
			CatalogueController.downloadFromUrl(ViewManager.getHTMLFilePath() + "files.zip", tempDirectoryPath.getAbsolutePath(),	"files.zip");					
			// The archive is saved into the HTML directory and unpacked in place there.
			FileManager.unZipFileFromPath(tempDirectoryPath.getAbsolutePath() +"/files.zip", myFile.getAbsolutePath() + "/", false, "");
			DbUtil.setHTMLDataVersion("");
		}
		File htmlFilesPath = new File(myFile.getAbsolutePath()  + "/" + languageCode);

		if (!htmlFilesPath.exists()) {
			CatalogueController.downloadFromUrl(ViewManager.getHTMLHelpPath() + languageCode + ".zip", tempDirectoryPath.getAbsolutePath(), languageCode + ".zip");
			FileManager.unZipFileFromPath(tempDirectoryPath.getAbsolutePath() + "/" +languageCode + ".zip", myFile.getAbsolutePath() + "/", true, languageCode);
		}
		
	}
	
	/**
	 * Manage Cell Removal
	 */
	public void unload_distance_cell() {
		Vector<Integer> near_cells = new Vector<Integer>();
		// Starts all four walkers at the current cell; the id is used for every direction.
		CellFrame cell_n_direction = new CellFrame(current_cell.center,current_cell.center,current_cell.center,current_cell.center,current_cell.center,null);
		int i;
		// Get Cells Within max image cache limits
		for(i=0; i < ClientSettings.max_image_cache;i++){
			cell_n_direction.top = get_near_cell_id(CatalogueFlowDirection.top, cell_n_direction.top);
			cell_n_direction.right = get_near_cell_id(CatalogueFlowDirection.right, cell_n_direction.right);
			cell_n_direction.bottom = get_near_cell_id(CatalogueFlowDirection.bottom, cell_n_direction.bottom);
			cell_n_direction.left = get_near_cell_id(CatalogueFlowDirection.left, cell_n_direction.left);
			
			if(!near_cells.contains(cell_n_direction.top)){
				near_cells.add(cell_n_direction.top);
			}
			
			if(!near_cells.contains(cell_n_direction.right)){
				near_cells.add(cell_n_direction.right);
			}
			
			if(!near_cells.contains(cell_n_direction.bottom)){
				near_cells.add(cell_n_direction.bottom);
			}
			
			if(!near_cells.contains(cell_n_direction.left)){
				near_cells.add(cell_n_direction.left);
			}
		}
		
		near_cells.add(current_cell.center);
		// Iterates over a copy of the keys, so removing entries from cells inside the loop does
		// not disturb the iteration.
		Vector<Integer> loaded_cells = new Vector<Integer>(cells.keySet());
		for(i=0; i < loaded_cells.size(); i++){
			int cell_id = loaded_cells.get(i);
			// Cells off the four straight lines from the current cell, diagonals included, are
			// unloaded even when they are close.
			if (!near_cells.contains(cell_id)) {
				Logger.trace("Removing " + cell_id);
				CatalogueCell cell = (CatalogueCell) cells.get(cell_id);
				cell.unload();
				cells.remove(cell_id);
			}
		}

	}

	public void navigate_by_direction(CatalogueFlowDirection direction) {   	
    	int cell_id = get_near_cell_id(direction, current_cell.center);
    	navigate_to(cell_id);
    }

    /**
     * Positions without a cell are ignored, so there is no navigation.
     */
    public void navigate_by_position(int x, int y) {   	
    	if (cellmatrix.hasValue(x, y)) {
    		CellFrame c = (CellFrame) cellmatrix.get(x, y);
    		navigate_to(c.center);
    	}
    }

	public void navigate_to_last() {
		// Goes to the last column, row 0.
		navigate_by_position(cellmatrix.XLength()-1, 0);
	}

	public void navigate_to_first() {   		
		navigate_by_position(0, 0);
	}
    /**
     * Does nothing when the target is already shown. content_holder must be set before this is
     * called, since this class never assigns it.
     */
    public void navigate_to(int cell_id) {
    	if (cell_id != current_cell.center) {
    		currentCellId = cell_id;
    		content_holder.forceSnapViewTo(cell_id);
    		navigated_to(cell_id);
    	}
    }
	public void navigated_to(int cell_id) {
		// Fires the cell show event, which cataloguecell_on_show handles to update current_cell
		// and load the neighbours.
		fireForCell("show", Utils.createHashTable("id", cell_id+""));  
		
		String related = "";
		Enumeration em = add_ons.keys();
		while (em.hasMoreElements()) {
			if (related.length() > 0) {
				related += ",";
			}
			
			Init init = (Init) add_ons.get(em.nextElement());
		}
		
		try{
			
			BaseModel.objectForId("eccatalogues.Cell", cell_id, "id").get("page_no").toString();
			int total_pages = FreeScrollView.pager.getTotalPages();
			
			int bottom_offset = total_pages * 2 - 2;
			
		}
		catch(Exception e){
		}
	}
}
