/*
 * Builds and caches per-hotspot gallery JSON for a catalogue. Each constructor loads hotspot JSON
 * holding an all_data array, either from FreeScrollView.hotspots for one cell or from a Hotspots
 * instance. It then filters the entries and writes a derived "<id>.js" file under the catalogue's
 * extended hotspot directory. Packaged content is built from a downloaded config.js through
 * formControlJson and formJsonStructure; other content is built from the related collection arrays
 * by getGalleryItems. Intermediate results live in shared mutable fields that are reset for each
 * hotspot, and they are handed to the CallbackProxy. galleryIdMap and galleryShapeMap back the
 * position-based getters.
 */
package com.ec.rpc.controller.extend;

import android.os.AsyncTask;

import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.configuration.SettingsInitializer;
import com.ec.rpc.controller.Home;
import com.ec.rpc.controller.addons.Hotspots;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.data.BaseModel;
import com.ec.rpc.core.data.JsonUtil;
import com.ec.rpc.core.data.service.CallbackProxy;
import com.ec.rpc.core.log.Logger;
import com.selravik.catalogue.android.FreeScrollView;
import com.selravik.catalogue.android.extend.GalleryWrapperActivity;
import com.jayway.jsonpath.Criteria;
import com.jayway.jsonpath.Filter;
import com.jayway.jsonpath.JsonPath;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryHotspots {
	
	/**
	 * Joined to filePath to form absoluteFilePath, and used as the target file name when
	 * downloadCatalogueHotspotJSON fetches cell data.
	 */
	private final String fileName = "ex_hotspot.js";
	private final String productsFileName = "products.js";
	/**
	 * Set by every constructor to the catalogue's extended hotspot directory; per-hotspot names
	 * such as "<id>.js" and "<id>_ctrl.js" are appended to it without adding any separator here.
	 */
	private String filePath = "";
	private String absoluteFilePath = "";
	private CallbackProxy callback = null;
	/**
	 * Source text for every JsonPath lookup in this class: it is expected to hold an all_data
	 * array and, for non-package galleries, a related object. Each constructor and loadHotspots
	 * replace it.
	 */
	public StringBuilder hotspotJsonStr = new StringBuilder();
	private final String selectors ="id,cell_id,frame,navigate_to_cell_id,content,type,content_type,variation,url";
	/**
	 * Sent as the "r" request parameter in downloadCatalogueHotspotJSON, asking for these related
	 * collections together with the cell.
	 */
	private final String related ="AddonHotSpot,HotspotProductinformation,extendedcontentcollection,itemattributes,collectionattributes";
	/**
	 * Result gallery JSON, keyed "parent"; parseNSaveGalleryJson saves it as "<id>.js", and it is
	 * passed to the callback.
	 */
	public JSONObject exGalleryItems = new JSONObject();
	/**
	 * Receives the "controls" object built by formControlJson; it is saved as "<id>_ctrl.js" only
	 * for package content.
	 */
	JSONObject emControlItems = new JSONObject();
	public ExGalleryProperties exGalleryProperties = new ExGalleryProperties();
	/**
	 * Collects one control object per item of a collection while isLooping is true;
	 * formControlJson publishes it as controls.collections on the last item.
	 */
	JSONArray  controlArray = new JSONArray(); 
	/**
	 * Collects one item object per member of a mix or seamless_collection gallery;
	 * formJsonStructure wraps it under "children" on the last item.
	 */
	JSONArray embeddedTempArray = new JSONArray();
	JSONObject hotspotObject = new JSONObject();
	/**
	 * This buffer is appended to by every formJsonStructure call and is cleared before each
	 * packaged hotspot is parsed.
	 */
	StringBuilder hotspotData = new StringBuilder();
	/**
	 * Only the keys are consulted: they name the attrs fields that formControlJson copies into
	 * moveTOItems.
	 */
	private HashMap<String, String> attrMap =new HashMap<String, String>();
	public  Frame hotspotFrame;
	/**
	 * Stays null unless a package gallery is being formed. It then gathers the mode,
	 * virtual_frame, background and display_text values that formJsonStructure copies into each
	 * item, with background kept apart.
	 */
	JSONObject moveTOItems =null;
	JSONObject background = new JSONObject();
	/**
	 * When true, parseNSaveGalleryJson rebuilds a hotspot's gallery even if its cached "<id>.js"
	 * file already exists.
	 */
	boolean reformJson =false;
	int catalogueId = -1;
	int cellID =-1;
	String displayType = "";
	String galleryType ="";
	String contentSource = "";
	String configFrame = "";
	
	/**
	 * Static, so the spread id set by the spread constructor is shared by every instance and read
	 * through getSpreadID.
	 */
	public static String spreadID = null;
	
	/**
	 * Substituted for the {{device_type}} placeholder. Outside RPC config it also becomes the
	 * resolution.
	 */
	String deviceType = SettingsInitializer.getGalleryImageConfigByDeviceType();
	String resolution = "100_00X100_00";
	/**
	 * Substituted for {{domain}}; in RPC config it is replaced by the host of the hotspot's url.
	 */
	String urlHost = "gallery-cdn.example";
	/**
	 * Set once formControlJson sees an attrs field named slide_show; formJsonStructure then keys
	 * the item "slide_Show" instead of the preset.
	 */
	boolean isSlideShow = false;
	/**
	 * For a mix or seamless_collection gallery this is true for every item but the last. While it
	 * is true, formControlJson and formJsonStructure only accumulate; when it is false they
	 * publish the result.
	 */
	boolean isLooping = false;
	/**
	 * The hotspot's "content" value, copied into each item as h_content.
	 */
	String hotspotContent = "";
	/**
	 * Used as the id filter when needHotspotId is set; parseNSaveEmbeddedGalleryJson overwrites it
	 * with each matching entry's id.
	 */
	int hotspotId = -1;
	
	/**
	 * Maps hotspot id to "<preset key>#<display type>". Being a HashMap, the position getters walk
	 * it in hash order, not in insertion order.
	 */
	private HashMap<Integer, String > galleryIdMap = new HashMap<Integer, String>() ;
	/**
	 * Maps hotspot id to its shape string; it is filled for every embedded entry before that
	 * entry's gallery is built.
	 */
	private HashMap<Integer, String > galleryShapeMap = new HashMap<Integer, String>() ;
	
	/**
	 * getGalleyType resolves the part before '#' with valueOf, which is case-sensitive, so a
	 * preset key must equal one of these names exactly. This is why "360" presets are rewritten to
	 * "three_sixty" elsewhere.
	 */
	public enum ExGalleryTypes {
		none,
		video,
		link,
		gallery_normal,
		gallery_extend,
		gallery_extend_slidingrugs,
		gallery_extend_slotmachine,
		gallery_normal_shaker,
		video_gallery,
		seamless,
		seamless_collection,
		seamless_extend,
		piyr,
		three_sixty,
		slide_Show,
		mix_and_match_gallery_normal
	}
	
	/**
	 * getDisplayType resolves the stored display type with valueOf after mapping "default" to
	 * none.
	 */
	public enum ExGalleryDisplayTypes {
		none,
		extended,
		embedded,
		popup
	}
	
	public enum ExGalleryRestictions{
		AllowWhileStreaming,
		AllowExtendedType,
		AllowPiyrAnd360
	}
	
	/**
	 * Removes the whole extended hotspot directory of the catalogue, so every cached per-cell,
	 * per-hotspot and control file goes with it. Returns FileManager's deletion status.
	 */
	public static boolean deleteJsonFiles(int catalogueId) {
		boolean status = true;
		String dirToDelete = FileManager
				.getExtendedHotspotDirPath(catalogueId);
		status = FileManager.deleteDirectory(dirToDelete);
		return status;
	}
	
	/**
	 * Splits a full all_data JSON, passed as the first parameter, into one "<cell_id>.js" file per
	 * cell in filePath.
	 */
	public class HotspotSaveTask extends AsyncTask<StringBuilder, String, Boolean> {

		@Override
		protected Boolean doInBackground(StringBuilder... params) {
			
			// Empty input writes nothing, yet the task still reports true.
			if(!params[0].toString().isEmpty()){
				try{
					// The TreeSet drops duplicate cell ids and orders them ascending, so each cell
					// file is written at most once; for example, ids [7,3,7] give cells 3 then 7.
					List<Integer> cellIdList = JsonPath.read(params[0].toString(),"$.all_data[*].cell_id");    
					Set<Integer> cellIdSet = new TreeSet<Integer>(cellIdList);
					for (Iterator<Integer> cellIdItr = cellIdSet.iterator(); cellIdItr.hasNext();) {
						Integer cell_id = cellIdItr.next();
						File jsonFile = new File(filePath + String.format("%d.js", cell_id));
						// An existing cell file is kept as it is, so changed source data is not
						// rewritten until deleteJsonFiles clears the directory.
						if (!jsonFile.exists()) {
							Filter cellIdFilter = Filter.filter(Criteria.where("cell_id").eq(cell_id));
							// Selects every all_data entry of this cell; the resulting array text
							// is appended to hotspotJsonStr as well as saved.
							String cellHotspotJson = JsonPath.read(params[0].toString(), "$.all_data[?]",cellIdFilter).toString();
							if(cellHotspotJson != ""){
								hotspotJsonStr.append(cellHotspotJson);
							}
							FileManager.saveJson(cellHotspotJson, filePath,
									String.format("%d.js", cell_id), true);
						}
						else {
							continue;
						}
							
						
					}
				}catch (Exception ex) {
					// A failure stops the remaining cells; files written before it stay on disk.
					Logger.error("Error while saving hotspot json", ex);
				}
			}
			return true;
		}
	
	}
	
	/**
	 * Cell-wide constructor: it loads hotspot JSON for the cell and processes every packaged
	 * extended hotspot on it, without restricting the query to one hotspot id.
	 */
	public GalleryHotspots(int catalogueId, int cell_id, int hotspot_id, CallbackProxy callback) {
		this.catalogueId = catalogueId;
		cellID = cell_id;
		this.filePath = FileManager.getExtendedHotspotDirPath(catalogueId);
		this.absoluteFilePath = this.filePath + fileName;
		this.callback = callback;
		
		// With a FreeScrollView hotspot store, only this cell's JSON is read; otherwise a Hotspots
		// instance supplies its full hotspot JSON.
		if(FreeScrollView.hotspots != null){
			hotspotJsonStr = new StringBuilder(FreeScrollView.hotspots
					.readHotspotJsonByCellId(cell_id));
		}else{
			Hotspots hotspot = new Hotspots(catalogueId, hotspot_id,false);
			hotspotJsonStr =hotspot.hotspotJsonStr;
		}
		parseNSaveEmbeddedGalleryJson(false);
	}
	
	/**
	 * Single-hotspot constructor: it resolves the cell that holds hotspot_id and builds only that
	 * hotspot's gallery.
	 */
	public GalleryHotspots(int catalogueId, int hotspot_id, CallbackProxy callback) {
		this.catalogueId = catalogueId;
		cellID = -1;
		hotspotId = hotspot_id;
		this.filePath = FileManager.getExtendedHotspotDirPath(catalogueId);
		this.absoluteFilePath = this.filePath + fileName;
		this.callback = callback;
		
		if(FreeScrollView.hotspots != null){
			// Coming from the book, the full hotspot JSON is loaded and the cell is looked up by
			// hotspot id; otherwise the pager's current cell and its JSON are used.
			if(GalleryWrapperActivity.isFromBook.equalsIgnoreCase("true")){
				Hotspots hotspot = new Hotspots(catalogueId, hotspot_id,false);
				hotspotJsonStr =hotspot.hotspotJsonStr;
				cellID = getCellId(hotspot_id);
			}else{
				cellID = FreeScrollView.pager.currentCell.id;
				hotspotJsonStr = new StringBuilder(FreeScrollView.hotspots
					.readHotspotJsonByCellId(FreeScrollView.pager.currentCell.id));
			}
		}else{
			Hotspots hotspot = new Hotspots(catalogueId, hotspot_id,false);
			hotspotJsonStr =hotspot.hotspotJsonStr;
			// getCellId returns -1 when the id is not found, and parseNSaveEmbeddedGalleryJson
			// then does nothing.
			cellID = getCellId(hotspot_id);
		}
		parseNSaveEmbeddedGalleryJson(true);
	}
	
	/**
	 * @return the spreadID
	 */
	public static String getSpreadID() {
		return spreadID;
	}

	/**
	 * Spread constructor: it stores the spread id statically and builds the file for hotspot_id
	 * directly. Because contentSource is still "", an uncached build takes the getGalleryItems
	 * path, not the package path.
	 */
	public GalleryHotspots(int catalogueId, int hotspot_id, String spreadId, CallbackProxy callback) {
		this.catalogueId = catalogueId;
		cellID = -1;
		this.filePath = FileManager.getExtendedHotspotDirPath(catalogueId);
		this.absoluteFilePath = this.filePath + fileName;
		this.callback = callback;
		setHotspotSpreadId(spreadId);
		if(FreeScrollView.hotspots != null){
			hotspotJsonStr = new StringBuilder(FreeScrollView.hotspots
					.readHotspotJsonByCellId(FreeScrollView.pager.currentCell.id));
		}else{
			Hotspots hotspot = new Hotspots(catalogueId, hotspot_id,false);
			hotspotJsonStr =hotspot.hotspotJsonStr;
		}
		parseNSaveGalleryJson(hotspot_id);
	}
	
	public void setHotspotSpreadId(String spreadId) {
		GalleryHotspots.spreadID= spreadId;
	}
		
	
	/**
	 * Returns the cell_id of the first all_data entry whose id equals hotspot_id, using a filter
	 * expression built by string concatenation. Any failure, including no match (optJSONObject
	 * gives null), leaves -1.
	 */
	public int getCellId(int hotspot_id){
		int cell_id = -1;
		if(hotspotJsonStr != null){
			try{
				JSONArray addonHotspotArray = new JSONArray((JsonPath
						.read(hotspotJsonStr.toString(),
								"$.all_data[?(@.id == " + hotspot_id + ")]"))
						.toString());
				 cell_id = addonHotspotArray.optJSONObject(0).getInt("cell_id");
			}catch (Exception excep) {
				
			}
		}
		return cell_id;
	}
	
	
	
	/**
	 * Finds the packaged extended entries of cellID, optionally narrowed to hotspotId. For each
	 * one it records display type, type, content source and shape, builds and saves the gallery,
	 * then registers it in galleryIdMap.
	 */
	private void parseNSaveEmbeddedGalleryJson(boolean needHotspotId){
		//created Common lookup attribute for getting common json
		attrMap.put("mode", "mode");
		attrMap.put("virtual_frame", "virtual_frame");
		attrMap.put("background", "background");
		attrMap.put("display_text", "display_text");
		
		// Requires a resolved cell; with cellID -1 nothing is built and no gallery is registered.
		if(cellID != -1 && hotspotJsonStr != null){
			int length = hotspotJsonStr.length();
			try{
				if (length > 0) {
					Filter attrFilter =null;
					
					if(needHotspotId){
						// Only the single-hotspot constructor passes true, after setting hotspotId
						// to the requested id.
						attrFilter = Filter.filter(Criteria.where("cell_id").eq(cellID).and("type").eq("extended").and("content_source").eq("package").and("id").eq(hotspotId));
					}else{
						attrFilter = Filter.filter(Criteria.where("cell_id").eq(cellID).and("type").eq("extended").and("content_source").eq("package"));
					}

					JSONArray addonHotspotArray = new JSONArray((JsonPath.read(hotspotJsonStr.toString(),"$.all_data[?]",attrFilter)).toString());
					
					// With no packaged extended entry, it falls back to an external entry with
					// default content source, this id and embedded display. The cell-wide
					// constructor leaves hotspotId at -1 for this query.
					if(addonHotspotArray.length()==0){
						attrFilter = Filter.filter(Criteria.where("cell_id").eq(cellID).and("type").eq("external").and("content_source").eq("default").and("id").eq(hotspotId).and("display_type").eq("embedded"));
					}

					// When the first query matched, the filter is unchanged, so this query repeats
					// it and returns the same entries.
					JSONArray embeddedJsonArray = new JSONArray((JsonPath.read(hotspotJsonStr.toString(),"$.all_data[?]",attrFilter)).toString());
					for(int cnt =0; cnt < embeddedJsonArray.length(); cnt++){
						//initiated variable
						exGalleryItems = new JSONObject();
						emControlItems = new JSONObject();
						hotspotData.setLength(0);
						embeddedTempArray = new JSONArray();
						controlArray = new JSONArray();
						JSONObject obj = embeddedJsonArray.optJSONObject(cnt);
						displayType = obj.getString("display_type");
						galleryType = obj.getString("type");
						contentSource = obj.getString("content_source");
						 
						// The id is parsed from its string form; a non-numeric id throws, and the
						// outer catch then skips the remaining entries.
						hotspotId =Integer.parseInt(obj.getString("id"));	
						
						galleryShapeMap.put(hotspotId, obj.getString("shape"));
						//forming json
						parseNSaveGalleryJson(hotspotId);
						//EX gallery enquedata
						enqueueGalleryIds(hotspotId);
					}
				}
			}catch (Exception e) {
				Logger.error("Error while parsing hotspot json to get display type : ", e);
			}
		}
	}
	
	/**
	 * Builds and saves the gallery for one hotspot unless "<id>.js" is cached, in which case the
	 * cached JSON is read and passed to the callback.
	 */
	private void parseNSaveGalleryJson(int hotspotId){
		File jsonFile = new File(filePath + String.format("%d.js", hotspotId));
		if (!jsonFile.exists() || reformJson) {
			if(hotspotJsonStr != null && hotspotJsonStr.length() > 0){
				
				// contentSource comes from the entry being processed by
				// parseNSaveEmbeddedGalleryJson; package content also yields a separate control
				// file.
				if(contentSource.equalsIgnoreCase("package")){
					getEmbeddedGalleryItems(hotspotId);
					if(emControlItems.length() > 0){
						try {
							FileManager.saveJson(emControlItems.toString(), filePath, hotspotId+"_ctrl.js", true);
						} catch (Exception e) {
							Logger.error("Error while saving Em Hotspot json : ", e);
						}
					}
				}else{
					getGalleryItems(hotspotId);
				}
				// Only a non-empty result is saved, so a failed or pending build leaves no file
				// and the next call tries again.
				if(exGalleryItems.length() > 0){
					try {
						FileManager.saveJson(exGalleryItems.toString(), filePath, jsonFile.getName(),true);
					} catch (Exception e) {
						Logger.error("Error while saving Em Hotspot json : ", e);
					}
				}
			}
		}else{
			// On a cache hit the callback fires here; on a build, getGalleryItems or
			// getEmbeddedGalleryItems fires it instead.
			exGalleryItems = FileManager.readJsonFile(jsonFile.getAbsolutePath());
			if (callback != null) {
				callback.call(exGalleryItems);
			}
			Logger.log("Ex Gallery : Reading Gallery Json filepath - "
					+ jsonFile.getAbsolutePath()
					+ " jsonFile.exists() - "
					+ jsonFile.exists());
		}
	}
	
	
	/**
	 * Loads the cached "<id>.js" into exGalleryItems and sets hotspotFrame from the hotspot JSON.
	 * Returns false without touching either when no file exists.
	 */
	public boolean readHotspotJsonById(int hotspot_id) {
		boolean isFileExists = false;
		File jsonFile = new File(filePath + String.format("%d.js", hotspot_id));
		Logger.log("Ex Gallery : Reading Gallery Json filepath - "
				+ jsonFile.getAbsolutePath()
				+ " jsonFile.exists() - "
				+ jsonFile.exists());
		if (jsonFile.exists()) {
			exGalleryItems = FileManager.readJsonFile(jsonFile.getAbsolutePath());
			isFileExists = true;
			setFrame(hotspot_id);
		}
		return isFileExists;
	}

	
	/**
	 * Takes the frame string of the all_data entry with this id. A "frame" in the gallery's
	 * platform attributes (attrs:android:*) replaces it when present.
	 */
	private void setFrame( int hotspotId) {
		
		Filter spreadHotspotFilter = Filter.filter(Criteria
				.where("id").is(hotspotId));
		try {
			JSONArray frameArray = new JSONArray(
					JsonPath.read(hotspotJsonStr.toString(), "$.all_data[?]..frame", spreadHotspotFilter).toString());
			// With no matching entry, get(0) throws a JSONException that is caught below, and
			// hotspotFrame keeps its previous value.
			String frames = frameArray.get(0).toString();
			Logger.log("Frame for Hotspot ID : " + frames);
			hotspotFrame = new Frame(frames);
			configFrame = "";
			try {
				if (exGalleryItems != null && exGalleryItems.length() > 0) {
					// parent[0] is an object keyed by the preset. The inner step descends into
					// that key's value; if the value is not an object, mainObj stays the outer
					// object.
					JSONObject mainObj = exGalleryItems.getJSONArray("parent").getJSONObject(0);
					try{
					 mainObj = mainObj.getJSONObject(exGalleryItems.getJSONArray("parent").getJSONObject(0).names().getString(0));
					}catch (Exception e) {
					}
					Logger.log("Frame for Hotspot :" + mainObj);
					if (mainObj.has("attrs:android:*")) {
						String customAttribs = mainObj.getString("attrs:android:*");
						// The override must contain both "attrs" and "frame" and parse as an
						// object whose attrs member holds a frame value.
						if(customAttribs.contains("attrs") && customAttribs.contains("frame")){
							JSONObject customAttribObj = new JSONObject(customAttribs);
							String attribs = customAttribObj.getString("attrs");
							JSONObject attribObj = new JSONObject(attribs);
							configFrame = attribObj.getString("frame");
							Logger.log("Frame for Hotspot :" + configFrame);
						}
					}
					// An empty configFrame keeps the frame taken from the hotspot entry.
					if(configFrame.length() > 0){
						hotspotFrame = new Frame(configFrame);
					}
				}
			} catch (Exception e1) {
				Logger.error("Error in set custom Frame : "+ e1.getMessage());
			}
			Logger.log("Frame for Hotspot :" + hotspotFrame + "-" + configFrame);
		} catch (JSONException e) {
			Logger.error("Error in set Frame : ", e);
		}
	}

	/**
	 * Sets hotspotFrame from the frame of the all_data entry with this id only, without any
	 * override from the gallery attributes.
	 */
	private void setSpreadId(int hotspotId) {
		Filter spreadHotspotFilter = Filter.filter(Criteria
				.where("id").is(hotspotId));
		try {
			JSONArray frameArray = new JSONArray(
					JsonPath.read(hotspotJsonStr.toString(), "$.all_data[?]..frame", spreadHotspotFilter).toString());
			String frame = frameArray.get(0).toString();
			Logger.log("Frame for Hotspot ID : " + frame);
			hotspotFrame = new Frame(frame);
			Logger.log("Frame for Hotspot :" + hotspotFrame);
		} catch (JSONException e) {
			Logger.error("Error in set Frame : ", e);
		}
	}
	
	
	
	
	public Frame getFrame(){
		return hotspotFrame;
	}
	
	
	/**
	 * Parses "x,y,width,height" and stores absolute values; for example "-10,20,300,40" gives 10,
	 * 20, 300, 40. Non-numeric parts reset all four to 0. Fewer than four parts raise
	 * ArrayIndexOutOfBoundsException, which this constructor does not catch.
	 */
	public class Frame{
		public float x;
		public float y;
		public float width;
		public float height;
		
		public Frame(String paramFrame){
			String[] frameVals = paramFrame.split(",");
			try{
				x = Math.abs(Float.parseFloat(frameVals[0]));
				y = Math.abs(Float.parseFloat(frameVals[1]));
				width = Math.abs(Float.parseFloat(frameVals[2]));
				height = Math.abs(Float.parseFloat(frameVals[3]));
			}catch (NumberFormatException e) {
				x = 0;
				y = 0;
				width = 0;
				height = 0;
			}
		}
	}
	
	/**
	 * Registers a built gallery under its hotspot id as "<first key of parent[0]>#<displayType>";
	 * for example, parent [{"gallery_normal":{…}}] with display type embedded gives
	 * "gallery_normal#embedded". Without a parent array the JSONException is logged and nothing is
	 * stored.
	 */
	private void enqueueGalleryIds(int galleryIds){
		if(exGalleryItems != null){
		JSONObject mainObj;
		try {
			mainObj = exGalleryItems.getJSONArray("parent").getJSONObject(0);	
		
			JSONArray array = mainObj.names();
			if(array.length() != 0){
			String name = array.getString(0);
			Logger.log("Ex Gallery : Name of the Gallery into enqueueGalleryIds : " + name);
			
			if (name != null && !name.equals("")) {
				galleryIdMap.put(galleryIds, String.format("%s#%s", name, displayType));
			}
			
			}
		} catch (JSONException e) {
			Logger.error("Error while enqueue Ex gallery : ",e);
		}
		
		}
	}
	

	public int getGalleyCount(){
		return galleryIdMap.size();
	}
	
	/**
	 * Walks the map, counting position down to 0, and returns that entry's key; -1 when position
	 * is not below the map size.
	 */
	public int getGalleyHotspotId(int position){
		int galleryId = -1;
		Iterator it = galleryIdMap.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<Integer, String> e = (Map.Entry<Integer, String>) it.next();
			if(position == 0){
				galleryId = e.getKey();
				break;
			}else{
				position--;
			}
		}
		return galleryId;
	}
	
	/**
	 * At the given position it resolves the name before '#' with valueOf. A stored "null" name
	 * does not break, so position turns negative and the result stays none. An unknown name throws
	 * IllegalArgumentException to the caller.
	 */
	public ExGalleryTypes getGalleyType(int position){
		ExGalleryTypes type = ExGalleryTypes.none;
		Iterator it = galleryIdMap.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<Integer, String> e = (Map.Entry<Integer, String>) it.next();
			if(position == 0){
				if( e.getValue().split("#")[0] != null && !"null".equals(e.getValue().split("#")[0]) ){
					type = ExGalleryTypes.valueOf(e.getValue().split("#")[0]);
					break;
				}
			}
			position--;
		}
		return type;
	}
	
	/**
	 * Same walk, using the part after '#'; "default" maps to none, so "gallery_normal#popup" gives
	 * popup and "x#default" gives none.
	 */
	public ExGalleryDisplayTypes getDisplayType(int position){
		ExGalleryDisplayTypes type = ExGalleryDisplayTypes.none;
		Iterator it = galleryIdMap.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<Integer, String> e = (Map.Entry<Integer, String>) it.next();
			if(position == 0){
				Logger.log("Ex Gallery : Name of the Gallery into enqueueGalleryIds : " + e.getValue().split("#")[1]);
				if(e.getValue().split("#")[1] != null &&  !"null".equals(e.getValue().split("#")[1]) ){
					String t = e.getValue().split("#")[1];
					if(t.equalsIgnoreCase("default")){
						t = "none";
					}
					type = ExGalleryDisplayTypes.valueOf(t);
					break; 
				}
			}
			position--;
		}
		return type;
	}
	
	/**
	 * Same walk over galleryShapeMap; returns "" when the position is out of range or the shape is
	 * the text "null".
	 */
	public String getGalleyIconShape(int position){
		String shape = "";
		Iterator it = galleryShapeMap.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<Integer, String> e = (Map.Entry<Integer, String>) it.next();
			if(position == 0){
				if(e.getValue() != null &&  !"null".equals( e.getValue()) ){
					shape = e.getValue();
					break;
				}
			}
			position--;
		}
		return shape;
	}
	
	/**
	 * Requests the Cell with id cell_id and its related collections through BaseModel, storing the
	 * response as fileName under filePath. The CallbackProxy names loadHotspots as the handler for
	 * the response.
	 */
	private void downloadCatalogueHotspotJSON(int catalogueId, int hotspot_id, int cell_id) {
		try {
			BaseModel hotspot = new BaseModel("eccatalogues.Cell",
					"Cell", filePath,
					fileName);
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("f", "id" + "=" + cell_id);
			params.put("r", related);
			hotspot.getJsonFromRest(params, new CallbackProxy(
					this, "loadHotspots"));
		} catch (Exception e) {
			Logger.error("Error : " + e.getMessage());
		}
	}
	
	/**
	 * Used to load hotspots information
	 */
	public void loadHotspots(Object result) {
		Logger.log("Hotspots : onloadExtended Hotspots " + result);
		try {
			hotspotJsonStr=new StringBuilder();
			hotspotJsonStr.append(result);
			getExtendedContentCollection();
			if (callback!=null) {
				callback.call(result);
			}
		} catch (Exception je) {
			Logger.error("Error while parsing hotspot json" + je.getMessage());
		} catch (OutOfMemoryError e) {
			System.gc();
			Logger.error("OME");
		} finally {
			System.gc();
		}
	}
	
	/**
	 * To get the Ex gallery content collection 
	 */
	public JSONArray getExtendedContentCollection(){
		JSONArray array = null;
		try{
			JSONArray exContCollect = new JSONArray((JsonPath.read(
					hotspotJsonStr.toString(),
					"$.related.['eccatalogues.ExtendedContentCollection']")).toString());
			array = exContCollect;
		}catch (JSONException je) {
			
		}
		return array;
	}
	
	/**
	 * To get the Ex gallery collection attributes
	 */
	public JSONArray getCollectionAttributes(){
		JSONArray array = null;
		try{
			JSONArray exContCollect = new JSONArray((JsonPath.read(
					hotspotJsonStr.toString(),
					"$.related.['eccatalogues.CollectionAttributes']")).toString());
			array = exContCollect;
		
		}catch (JSONException je) {
			
		}
		return array;
	}
	
	/**
	 * Returns related['eccatalogues.ItemAttributes'] as an array, or null when it cannot be parsed
	 * as one.
	 */
	public JSONArray getItemAttributes(){
		JSONArray array = null;
		try{
			JSONArray exContCollect = new JSONArray((JsonPath.read(
					hotspotJsonStr.toString(),
					"$.related.['eccatalogues.ItemAttributes']")).toString());
			array = exContCollect;
		
		}catch (JSONException je) {
			
		}
		return array;
	}
	
	/**
	 * Builds the gallery of a non-package hotspot from the related collections. It finds the
	 * collection linked to the hotspot, reads its attributes and items, then either nests its
	 * children or lists its assets under "parent". The callback fires afterwards whether or not
	 * the build succeeded.
	 */
	public void getGalleryItems(int hotspotId){
		try{
			JSONArray array = new JSONArray();
			JSONArray exItemAttribs = new JSONArray();
			JSONArray itemArray = new JSONArray();
			// Two-stage read: it takes the ExtendedContentCollection object, then its all_data
			// entry whose addonhotspot_id equals the hotspot id compared as text. With no match,
			// the collection id becomes 0.
			JSONArray temp = new JSONArray((JsonPath.read((JsonPath.read(
					hotspotJsonStr.toString(),
					"$.related.['eccatalogues.ExtendedContentCollection']")).toString(),
					"$.all_data.[?(@.addonhotspot_id == '"+hotspotId+"')].id")).toString());
			exGalleryProperties.extendedContentCollectionId = (temp.length() > 0) ? Integer.parseInt(temp.getString(0)) : 0;
			JSONArray exCollectionAttribs = new JSONArray((JsonPath.read((JsonPath.read(
					hotspotJsonStr.toString(),
					"$.related.['eccatalogues.CollectionAttributes']")).toString(),
					"$.all_data[?(@.extendedcontentcollection_id=='"+exGalleryProperties.extendedContentCollectionId+"')]")).toString());
			temp = new JSONArray(
					JsonPath.read(exCollectionAttribs.toString(), ".preset")
							.toString());
			// "360" is rewritten so the preset matches the three_sixty enum name used by
			// getGalleyType.
			exGalleryProperties.preset = (temp.length() > 0) ? temp.getString(0).replace("360", "three_sixty") : "";
			temp = new JSONArray(
					JsonPath.read(exCollectionAttribs.toString(), ".initial_video")
							.toString());
			exGalleryProperties.initialVideo = (temp.length() > 0) ? temp.getString(0) : "";
			temp = new JSONArray(
					JsonPath.read(exCollectionAttribs.toString(), ".caption")
							.toString());
			exGalleryProperties.caption = (temp.length() > 0) ? temp.getString(0) : "";
			temp = new JSONArray(JsonPath.read(
					exCollectionAttribs.toString(), ".background").toString());
			exGalleryProperties.extendedContentBg = (temp.length() > 0) ? temp
					.getString(0) : "";
			temp = new JSONArray(JsonPath.read(
					exCollectionAttribs.toString(), ".foreground").toString());
			exGalleryProperties.extendedContentFg = (temp.length() > 0) ? temp
					.getString(0) : "";
					
			exItemAttribs = new JSONArray((JsonPath.read((JsonPath.read(
					hotspotJsonStr.toString(),
					"$.related.['eccatalogues.ItemAttributes']")).toString(),
					"$.all_data[?(@.extendedcontentcollection_id=='"+exGalleryProperties.extendedContentCollectionId+"')]")).toString());
			
			// The item list always starts with the collection's CollectionAttributes and
			// ItemAttributes; children or an asset list follow.
			itemArray.put(new JSONObject().put("CollectionAttributes",exCollectionAttribs));
			itemArray.put(new JSONObject().put("ItemAttributes", exItemAttribs));
			
			//check for collection or gallery
			JSONArray childrens = new JSONArray((JsonPath.read((JsonPath.read( 
					hotspotJsonStr.toString(),
					"$.related.['eccatalogues.ExtendedContentCollection']")).toString(), 
					"$.all_data.[?(@.addonhotspot_id == '"+hotspotId+"')].children[*]")).toString());
			// Children present means a collection: each child becomes an object keyed by its
			// preset or content type, and they are grouped under "children".
			if(childrens.length() > 0){
				JSONArray childArray = new JSONArray();
				for(int i = 0; i < childrens.length(); i++){
					JSONArray childItems = new JSONArray();
					JSONObject child = childrens.getJSONObject(i);
					String child_extended_content_type = child.getString("contenttype");
					int child_extendedcontentcollection_id = Integer.parseInt(child.getString("id"));
					String childPreset = "";
					JSONArray childItemAttribs = new JSONArray((JsonPath.read((JsonPath.read( 
							hotspotJsonStr.toString(),
							"$.related.['eccatalogues.ItemAttributes']")).toString(), "$.all_data[?(@.extendedcontentcollection_id=='"+child_extendedcontentcollection_id+"')]")).toString());
					// Video and gallery_extend children get their attributes plus nested assets.
					// Gallery children additionally take their own preset. Any other type is
					// expanded into an image path list.
					if(!child_extended_content_type.equalsIgnoreCase("video") && !child_extended_content_type.equalsIgnoreCase("gallery_extend")){
						if(child_extended_content_type.equalsIgnoreCase("gallery")){
							
							JSONArray childCollectionAttribs = new JSONArray((JsonPath.read(
									(JsonPath.read( hotspotJsonStr.toString(), "$.related.['eccatalogues.CollectionAttributes']")).toString(),
									"$.all_data[?(@.extendedcontentcollection_id=='"+child_extendedcontentcollection_id+"')]")).toString());
							
							temp = new JSONArray(JsonPath.read(
									childCollectionAttribs.toString(), ".preset")
									.toString());
							childPreset = (temp.length() > 0) ? temp.getString(0).replace("360", "three_sixty") : "";
							
							childItems.put(new JSONObject().put("CollectionAttributes",childCollectionAttribs));
							childItems.put(new JSONObject().put("ItemAttributes",childItemAttribs));
							JSONObject child2ndItems = getExtendedChildrenItems(child_extendedcontentcollection_id, child);
							if(child2ndItems != null && child2ndItems.length() > 0){
								childItems.put(child2ndItems);
							}
							
						
						}else{
							JSONArray asset_paths = new JSONArray();
							temp = new JSONArray(JsonPath.read(
									childItemAttribs.toString(), ".nbr_images")
									.toString());
							Integer nbr_images = Integer.parseInt((temp.length() > 0) ? temp
									.getString(0) : "0");
							temp = new JSONArray(JsonPath.read(
									childItemAttribs.toString(), ".filename")
									.toString());
							String file_path = (temp.length() > 0) ? temp
									.getString(0) : "";
							childPreset = child_extended_content_type;
							String res = "480";
							// Asset paths use resolution "480" and a two-digit sequence below 10.
							// Filename "img_@res@_@seq@.jpg" with nbr_images 3 gives
							// img_480_01.jpg, img_480_02.jpg, img_480_03.jpg, and k=12 gives "12".
							// With no count, one "01" path is used.
							file_path = file_path.replace("@res@", res);
							if (nbr_images > 0) {
								for(int k = 1; k <= nbr_images; k++){
									if(k < 10){
										asset_paths.put(file_path.replace("@seq@", ("0" + k)));
									}else{
										asset_paths.put(file_path.replace("@seq@", "" + k));
									}
								}
							} else {
								asset_paths.put(file_path.replace("@seq@", "01"));
							}
							
							
							childItems.put(new JSONObject().put("ItemAttributes",childItemAttribs));
							childItems.put(new JSONObject().put("assert",asset_paths));
						}
					}else{
						JSONArray childCollectionAttribs = new JSONArray((JsonPath.read(
								(JsonPath.read( hotspotJsonStr.toString(), "$.related.['eccatalogues.CollectionAttributes']")).toString(),
								"$.all_data[?(@.extendedcontentcollection_id=='"+child_extendedcontentcollection_id+"')]")).toString());

						if(child_extended_content_type.equalsIgnoreCase("video")){

						}
						temp = new JSONArray(JsonPath.read(childCollectionAttribs.toString(), ".preset").toString());
						childPreset = child_extended_content_type;
						
						childItems.put(new JSONObject().put("CollectionAttributes",childCollectionAttribs));
						childItems.put(new JSONObject().put("ItemAttributes",childItemAttribs));
						JSONObject child2ndItems = getExtendedChildrenItems(child_extendedcontentcollection_id, child);
						if(child2ndItems != null && child2ndItems.length() > 0){
							childItems.put(child2ndItems);
						}
					}
					childArray.put(new JSONObject().put(childPreset, childItems));
				}
				itemArray.put(new JSONObject().put("children",childArray));
				// Resulting shape: parent = [{preset: [CollectionAttributes, ItemAttributes,
				// {children: [...]}]}].
				array = new JSONArray().put(new JSONObject().put(exGalleryProperties.preset , itemArray));
			}else{
				JSONArray asset_paths = new JSONArray();
				// Without children, the item's content type decides the assets: image sequences
				// are expanded as above, while video or link content contributes its single url.
				temp = new JSONArray(JsonPath.read(exItemAttribs.toString(), ".contenttype").toString());
				String contenttype = (temp.length() > 0) ? temp.getString(0) : "";
				
				if(contenttype.equalsIgnoreCase("image")){
					
					temp = new JSONArray(JsonPath.read(exItemAttribs.toString(), ".nbr_images").toString());
					Integer nbr_images = Integer.parseInt((temp.length() > 0) ? temp.getString(0) : "0");
					
					temp = new JSONArray(JsonPath.read(exItemAttribs.toString(), ".filename").toString());
					String file_path = (temp.length() > 0) ? temp.getString(0) : "";
					String res = "480";
					file_path = file_path.replace("@res@", res);
					if (nbr_images > 0) {
						for(int k = 1; k <= nbr_images; k++){
							if(k < 10){
								asset_paths.put(file_path.replace("@seq@", ("0" + k)));
							}else{
								asset_paths.put(file_path.replace("@seq@", "" + k));
							}
						}
					} else {
						itemArray.put(file_path.replace("@seq@", "01"));
					}
					
				}else if(contenttype.equalsIgnoreCase("video") || contenttype.equalsIgnoreCase("link")){
					temp = new JSONArray(JsonPath.read(exItemAttribs.toString(), ".url").toString());
					String contentURL = (temp.length() > 0) ? temp.getString(0) : "";
					asset_paths.put(contentURL);
				}
				itemArray.put(new JSONObject().put("assert",asset_paths));
				JSONObject mainObj = new JSONObject().put(exGalleryProperties.preset , itemArray);
				
				array = new JSONArray().put(mainObj);
			}
			// Any exception before this line leaves exGalleryItems as it was, yet the callback
			// below still fires.
			exGalleryItems.put("parent",array);
		}catch (Exception e) {
			Logger.error("Error creating EX Gallery JSON : ", e);
		}
		if(callback != null){
			callback.call(exGalleryItems);
		}
	}
	
	
	/**
	 * Returns an object holding only an "assert" list built from the given child's children. An
	 * empty object comes back when the lookup fails.
	 */
	private JSONObject getExtendedChildrenItems(int parentCollectionId, JSONObject parentChild){
		JSONArray array = new JSONArray();
		JSONArray  itemArray = new JSONArray();
		JSONArray asset_paths = new JSONArray();
		JSONObject assetsObj = new JSONObject();
		
	    try{
			JSONArray childrens = new JSONArray ((JsonPath.read(parentChild.toString(), ".children")).toString());
			ExGalleryProperties parentGalleryProperties = new ExGalleryProperties();
			JSONArray temp = new JSONArray();
			
			JSONArray parentCollectionAttribs = new JSONArray((JsonPath.read((JsonPath.read(
					hotspotJsonStr.toString(),
					"$.related.['eccatalogues.CollectionAttributes']")).toString(),
					"$.all_data[?(@.extendedcontentcollection_id=='"+parentCollectionId+"')]")).toString());
			temp = new JSONArray(JsonPath.read(parentCollectionAttribs.toString(), ".preset").toString());
			parentGalleryProperties.preset = (temp.length() > 0) ? temp.getString(0).replace("360", "three_sixty") : "";
			
			temp = new JSONArray(JsonPath.read(parentCollectionAttribs.toString(), ".initial_video").toString());
			parentGalleryProperties.initialVideo = (temp.length() > 0) ? temp.getString(0) : "";
			
			temp = new JSONArray(JsonPath.read(parentCollectionAttribs.toString(), ".caption").toString());
			parentGalleryProperties.caption = (temp.length() > 0) ? temp.getString(0) : "";
			
			temp = new JSONArray(JsonPath.read(parentCollectionAttribs.toString(), ".background").toString());
			parentGalleryProperties.extendedContentBg = (temp.length() > 0) ? temp.getString(0) : "";
			
			temp = new JSONArray(JsonPath.read(parentCollectionAttribs.toString(), ".foreground").toString());
			parentGalleryProperties.extendedContentFg = (temp.length() > 0) ? temp.getString(0) : "";
			
			
			JSONArray exItemAttribs = new JSONArray((JsonPath.read((JsonPath.read(
					hotspotJsonStr.toString(),
					"$.related.['eccatalogues.ItemAttributes']")).toString(),
					"$.all_data[?(@.extendedcontentcollection_id=='"+parentCollectionId+"')]")).toString());
			
			itemArray.put(new JSONObject().put("CollectionAttributes",parentCollectionAttribs));
			itemArray.put(new JSONObject().put("ItemAttributes", exItemAttribs));
			
			itemArray.put(new JSONObject().put("CollectionAttributes",parentCollectionAttribs));
			itemArray.put(new JSONObject().put("ItemAttributes", exItemAttribs));
			
			// Image sequences of all children other than gallery, video and gallery_extend
			// accumulate in one shared asset_paths list.
			if(childrens.length() > 0){
				for(int i = 0; i < childrens.length(); i++){
					JSONArray childItems = new JSONArray();
					JSONObject child = childrens.getJSONObject(i);
					String child_extended_content_type = child.getString("contenttype");
					int child_extendedcontentcollection_id = Integer.parseInt(child.getString("id"));
					JSONArray childItemAttribs = new JSONArray((JsonPath.read((JsonPath.read( 
							hotspotJsonStr.toString(),
							"$.related.['eccatalogues.ItemAttributes']")).toString(), "$.all_data[?(@.extendedcontentcollection_id=='"+child_extendedcontentcollection_id+"')]")).toString());
					if(!child_extended_content_type.equalsIgnoreCase("video") && !child_extended_content_type.equalsIgnoreCase("gallery_extend")){
						if(child_extended_content_type.equalsIgnoreCase("gallery") ){
							JSONArray childCollectionAttribs = new JSONArray((JsonPath.read(
									(JsonPath.read( hotspotJsonStr.toString(), "$.related.['eccatalogues.CollectionAttributes']")).toString(),
									"$.all_data[?(@.extendedcontentcollection_id=='"+child_extendedcontentcollection_id+"')]")).toString());
														
							childItems.put(new JSONObject().put("CollectionAttributes",childCollectionAttribs));
							childItems.put(new JSONObject().put("ItemAttributes",childItemAttribs));
							
						}else{
					
							temp = new JSONArray(JsonPath.read(
									childItemAttribs.toString(), ".nbr_images")
									.toString());
							Integer nbr_images = Integer.parseInt((temp.length() > 0) ? temp
									.getString(0) : "0");
							temp = new JSONArray(JsonPath.read(
									childItemAttribs.toString(), ".filename")
									.toString());
							String file_path = (temp.length() > 0) ? temp
									.getString(0) : "";
							String res = "480";
							file_path = file_path.replace("@res@", res);
							if (nbr_images > 0) {
								for(int k = 1; k <= nbr_images; k++){
									if(k < 10){
										asset_paths.put(file_path.replace("@seq@", ("0" + k)));
									}else{
										asset_paths.put(file_path.replace("@seq@", "" + k));
									}
								}
							} else {
								asset_paths.put(file_path.replace("@seq@", "01"));
							}
						}
						
					}else{
						JSONArray childCollectionAttribs = new JSONArray((JsonPath.read(
								(JsonPath.read( hotspotJsonStr.toString(), "$.related.['eccatalogues.CollectionAttributes']")).toString(),
								"$.all_data[?(@.extendedcontentcollection_id=='"+child_extendedcontentcollection_id+"')]")).toString());

						if(child_extended_content_type.equalsIgnoreCase("video")){
							
						}
						JSONArray photosArray = new JSONArray();
						photosArray.put(new JSONObject().put("CollectionAttributes",childCollectionAttribs));
						photosArray.put(new JSONObject().put("ItemAttributes",childItemAttribs));

					}
					
				}
				assetsObj = new JSONObject().put("assert",asset_paths);
			}else{
				// Without children, the assets come from the parent collection's own item
				// attributes: an image sequence or a single video or link url.
				temp = new JSONArray(JsonPath.read(exItemAttribs.toString(), ".contenttype").toString());
				String contenttype = (temp.length() > 0) ? temp.getString(0) : "";
				
				if(contenttype.equalsIgnoreCase("image")){

					temp = new JSONArray(JsonPath.read(exItemAttribs.toString(), ".nbr_images").toString());
					Integer nbr_images = Integer.parseInt((temp.length() > 0) ? temp.getString(0) : "0");

					temp = new JSONArray(JsonPath.read(exItemAttribs.toString(), ".filename").toString());
					String file_path = (temp.length() > 0) ? temp.getString(0) : "";
					String res = (SystemUtils.getDeviceType() == 3) ? "low" : "low";
					file_path = file_path.replace("@res@", res);
					if (nbr_images > 0) {
						for(int k = 1; k <= nbr_images; k++){
							if(k < 10){
								asset_paths.put(file_path.replace("@seq@", ("0" + k)));
							}else{
								asset_paths.put(file_path.replace("@seq@", "" + k));
							}
						}
					} else {
						itemArray.put(file_path.replace("@seq@", "01"));
					}

				}else if(contenttype.equalsIgnoreCase("video") || contenttype.equalsIgnoreCase("link")){
					temp = new JSONArray(JsonPath.read(exItemAttribs.toString(), ".url").toString());
					String contentURL = (temp.length() > 0) ? temp.getString(0) : "";
					asset_paths.put(contentURL);
				}
				assetsObj= new JSONObject().put("assert",asset_paths);
				array = new JSONArray().put(new JSONObject().put(parentGalleryProperties.preset , itemArray));
			}
				
	    }catch (Exception e) {
			
		}
	    return  assetsObj;	
	}
	
	/**
	 * Reads "<filePath><cellId>.js", as written by HotspotSaveTask, joining lines with no
	 * separator. Returns "" when the file is missing or cannot be read.
	 */
	public String readHotspotJsonByCellId(int cellId){
	
		StringBuilder jsonBuffer = new StringBuilder("");
		try {			
			File jsonFile = new File(String.format("%s%d.js", filePath, cellId));
			if (jsonFile.exists()) {
				BufferedReader reader = new BufferedReader(new FileReader(
						jsonFile));
				String line = "";
				while ((line = reader.readLine()) != null) {
					jsonBuffer.append(line);
				}
				reader.close();
			}
		} catch (Exception ex) {
			Logger.error("Error while reading hotspot json", ex);
		}
		return jsonBuffer.toString();
	}
	
	/**
	 * Returns the url of the first all_data entry with this id. Returns "" when there is no source
	 * text or no match; missing url or parse failures are logged.
	 */
	public String getHotspotUrl(int hotspotId) {
		
		String hspotUrl = "";
		
		try {
			if (hotspotJsonStr.length() > 0) {
				Filter idFilter = Filter.filter(Criteria.where("id").eq(hotspotId));
				JSONArray dataAaddonHotspot = new JSONArray(
						(JsonPath.read(hotspotJsonStr.toString(),"$.all_data[?]", idFilter)).toString());
				if (dataAaddonHotspot.length() > 0) {
					hspotUrl = dataAaddonHotspot.getJSONObject(0).getString("url");
				}
			}	
		} catch (Exception e) {
			Logger.error("Error while geting the hotspotId from spreadID passed from metaioCloudARView", e);
		}
				
		return hspotUrl;
	}
	
	/**
	 * Returns the first all_data entry with this id, or null when there is no source text or no
	 * match.
	 */
	public JSONObject getHotspotObject(int hotspotId){
		
		JSONObject hspotObj = null;
		try {
			if (hotspotJsonStr.length() > 0) {
				Filter idFilter = Filter.filter(Criteria.where("id").eq(hotspotId));
				JSONArray dataAaddonHotspot = new JSONArray(
						(JsonPath.read(hotspotJsonStr.toString(),"$.all_data[?]", idFilter)).toString());
				if (dataAaddonHotspot.length() > 0) {
					hspotObj = dataAaddonHotspot.getJSONObject(0);
				}
			}	
		} catch (Exception e) {
			Logger.error("Error while geting the hotspotId from spreadID passed from metaioCloudARView", e);
		}
		return hspotObj;
	}
	
	public class ImagePath {
		public String url = "";
		public String local =  "";
		public ImagePath(String imageUrl, String localImagePath) {
			url = imageUrl;
			local = localImagePath;
		}
	}
	/**
	 * Values read from a collection's CollectionAttributes; preset becomes the key under which the
	 * gallery is placed in "parent".
	 */
	public class ExGalleryProperties {
		int extendedContentCollectionId = 0;
		String preset = "";
		String initialVideo = "";
		String caption = "";
		String extendedContentBg = "";
		String extendedContentFg = "";
		String galleryPath  = "";
	}
	
	
	/**
	 * Builds a packaged gallery from the hotspot's downloaded config.js. If the file is absent, a
	 * package download is queued and nothing is built. Otherwise type, base path and merged item
	 * attributes drive control and item JSON according to the gallery type. The callback always
	 * fires at the end with exGalleryItems.
	 */
	public void getEmbeddedGalleryItems(final int hotspotId){
		
		try {
			JSONObject emHotspotObj = new Hotspots().getObjectFromHotspotId(hotspotJsonStr.toString(), hotspotId + "");
			hotspotContent = (emHotspotObj == null)?"":emHotspotObj.get("content").toString();
			String embeddedPath = "";
			
			// In RPC config the resolution comes from the hotspot frame. The host and a path
			// relative to it, with the leading slash dropped, come from the hotspot url. Any
			// failure here, such as a missing hotspot object, keeps the defaults and an empty
			// path.
			if(ClientSettings.isRPCConfig){			
				try {
					
					resolution = new Hotspots().getResolution(hotspotJsonStr.toString(),hotspotId,emHotspotObj.get("frame").toString());
					String url = getHotspotObject(hotspotId).getString("url").toString();
					URL galleryUrl = new URL(url);
					urlHost= galleryUrl.getHost();
					embeddedPath = url.replace(galleryUrl.getProtocol() + "://" + galleryUrl.getHost() , "").substring(1);
					
				} catch (Exception e) {
					Logger.error("Error while getting url from gallery hotspot", e);
				}
			}else{
				// Outside RPC config the device's gallery configuration value serves as
				// resolution, and the package path stays empty.
				resolution = deviceType;
			}
		
			File jsonFile1 = new File(
					FileManager.getExtendedHotspotImagePath(catalogueId, hotspotId,embeddedPath)
					+ "config.js");
			if (!jsonFile1.exists()) {
				// get embedded url
				Logger.log("Gallery Items Not downloaded");
				getEmbeddedURL(hotspotId);
				
			} else {
				// Loading json
				JSONObject emGalleryItems = FileManager.readJsonFile(jsonFile1
						.getAbsolutePath());
				
				// Normalises the type so it matches an enum name. "gallery" becomes
				// "gallery_normal"; "video_gallery" first becomes "video_gallery_normal" and then
				// "gallery_normal"; "mix_and_match_gallery" becomes
				// "mix_and_match_gallery_normal".
				String type = emGalleryItems.getString("type").toString().replace("gallery", "gallery_normal").replace("video_gallery_normal", "gallery_normal");
				exGalleryProperties.preset = type;
				
				/*String base configuration */
				String basePath = "";
				// The base path, with @dim@ set to the resolution, is taken from a top-level
				// basepath or from the first attrs object, and only in RPC config.
				if(ClientSettings.isRPCConfig){
					if(emGalleryItems.has("basepath")){
						basePath =  emGalleryItems.getString("basepath").toString();
						basePath = basePath.replace("@dim@", resolution);
					}else {
						JSONArray temp = new JSONArray((JsonPath.read(emGalleryItems.toString(), ".attrs")).toString());
						JSONObject	attrObj = temp.getJSONObject(0);
						if(attrObj.has("basepath")){
							basePath =  attrObj.getString("basepath").replace("@dim@", resolution);
						}
					}
				}
				JSONArray attribArray =null;
				try{
					// Base items are attrs.items. Platform items from attrs:android:* and then
					// attrs:android:<device type> are merged in that order. Without base items
					// both merges are skipped and attribArray stays null.
					attribArray = new JSONArray((JsonPath.read((JsonPath.read(emGalleryItems.toString(), "$.['attrs']")).toString(), "$.['items']")).toString());
					
					try{

						if(emGalleryItems.has("attrs:android:*")){
							JSONArray newattribObj = new JSONArray((JsonPath.read((JsonPath.read( emGalleryItems.getString("attrs:android:*").toString(), "$.['attrs']")).toString(), "$.['items']")).toString());
							if(newattribObj.length() > 0){
								attribArray = new JSONArray( JsonUtil.merge(newattribObj, attribArray).toString());
							}
						}
						Logger.log("Merged object: " + attribArray);
					}catch (Exception e) {
						Logger.error("Error while getting attrs:android:*" + e.getMessage());
					}
					
					try{
						String deviceType = SettingsInitializer.getGalleryImageConfigByDeviceType();
						if(emGalleryItems.has("attrs:android:" + deviceType)){
							JSONArray newattribObj = new JSONArray((JsonPath.read((JsonPath.read( emGalleryItems.getString("attrs:android:" +deviceType).toString(), "$.['attrs']")).toString(), "$.['items']")).toString());
							if(newattribObj.length() > 0){
								attribArray = new JSONArray( JsonUtil.merge(newattribObj, attribArray).toString());
							}
						}
						Logger.log("Merged object: " + attribArray);
					}catch (Exception e) {
						Logger.error("Error while getting attrs:android:*", e);
					}
				}catch (Exception e) {
					// without base items the platform specific items are not merged
				}
				
				try{
					// Mix and seamless_collection galleries first form controls for the outer
					// config, then treat each item as its own gallery_extend gallery. With three
					// items, isLooping runs true, true, false, so only the last item publishes the
					// collected results.
					if (type.contains("mix") || (type.equalsIgnoreCase("seamless_collection"))) {
						
						moveTOItems = new JSONObject();
						// isLooping is normally false and controlArray empty at this point, so
						// this first sets controls to the outer config's own object. The last item
						// later replaces it with controls.collections.
						formControlJson(basePath,emGalleryItems);
											
						if (attribArray.length() > 0) {
							int itemLength = attribArray.length();
							for(int count = 0 ; count < itemLength ; count++){
								if(count == itemLength - 1){
									isLooping = false;
								}else{
									isLooping = true;
								}
								emGalleryItems = attribArray.getJSONObject(count);
								emGalleryItems.getString("type").toString().replace("gallery", "gallery_extend");
								type = "gallery_extend";
								exGalleryProperties.preset = type;
								JSONArray subAttribArray = new JSONArray((JsonPath.read((JsonPath.read(emGalleryItems.toString(), "$.['attrs']")).toString(), "$.['items']")).toString());
								formingJsonForAllType(type, basePath, emGalleryItems, subAttribArray);
							}
						}
					}else if (type.contains("piyr") || type.contains("link") || type.contains("360")) {
						 
						Logger.log("Type :"+type);
						JSONObject obj = new JSONObject();
						obj.put("parent", new JSONArray().put(new JSONObject().put((type.contains("piyr")) ?  "piyr": (type.contains("360")) ? "three_sixty" : "link",
								new JSONObject((JsonPath.read(emGalleryItems.toString(), "attrs")).toString()))));
						exGalleryItems = obj;
						formControlJson(basePath,emGalleryItems);
					}else{
						// Every other type is built in a single pass and published directly.
						moveTOItems = new JSONObject();
						isLooping = false;
						formingJsonForAllType(type, basePath, emGalleryItems, attribArray);
					}
				}catch (Exception e) {
					Logger.error("Error creating EX Gallery JSON : ", e);
				}	 
			}
		} catch (Exception e) {
			Logger.error("Error creating EX Gallery JSON : ", e);
		}
		if (callback != null) {
			callback.call(exGalleryItems);
		}
	}
	
	
	/**
	 * Controls are always formed first. gallery_normal, gallery_extend and unrecognised types go
	 * through formJsonStructure; video and url types become one flat property object under the
	 * preset.
	 */
	private void formingJsonForAllType(String type, String basePath,JSONObject emGalleryItems, JSONArray attribArray){
		try{
			formControlJson(basePath,emGalleryItems);
			if (type.equalsIgnoreCase("gallery_normal") || type.equalsIgnoreCase("gallery_extend")) {
				formJsonStructure(basePath,emGalleryItems,attribArray);
			}else if (type.contains("video") || type.equalsIgnoreCase("url")) {
				JSONArray array = new JSONArray();
				JSONArray temp = new JSONArray();
				
				JSONObject prob = new JSONObject();
				JSONArray embeddedProp = emGalleryItems.names();
				
				int numObj;
				
				numObj = embeddedProp.length();
				for (int i = 0; i < numObj; i++) {
					String field = embeddedProp.get(i).toString();
					// Every top-level field except attrs is copied as text into the property
					// object.
					if(!field.equalsIgnoreCase("attrs")){
						String name = emGalleryItems.getString(field).toString();
						prob.put(field, name);
					}
				}
				
				ArrayList<String> strArray =  new ArrayList<String>();
				int itemsLegth = attribArray.length();
				for(int count1 = 0 ; count1 < itemsLegth ; count1++){
					JSONArray items = attribArray.getJSONObject(count1).names();
					numObj = items.length();
					for (int i = 0; i < numObj; i++) {
						String field = items.get(i).toString();
						String name = attribArray.getJSONObject(count1).getString(
								field).toString();
						Logger.log("NAMES :" + name);
						// strArray makes each field name processed once, and the deep scan then
						// gathers that field's values from every item. url values become an
						// "assert" list; any other field is kept only when exactly one value
						// exists.
						if (!strArray.contains(field)) {
							strArray.add(field);
							temp = new JSONArray((JsonPath.read(
									attribArray.toString(), "."+field+"[*]")).toString());
							if (temp.length() > 0) {
								if (field.equalsIgnoreCase("url")) {
									array = new JSONArray();
									for (int k = 0; k < temp.length(); k++) {
										// Placeholders replaced: {{domain}} by urlHost, @res@ by
										// resolution, $basepath$ by basePath, and {{device_type}}
										// by deviceType.
										array.put(temp
												.get(k)
												.toString()
												.replace("{{domain}}",
														urlHost)
												.replace("@res@",
														resolution)
												.replace("@res@",
														resolution)
												.replace("$basepath$",
														basePath)
												.replace("{{device_type}}", deviceType));
									}
									prob.put(field.replace("url","assert"),array);
								}else if (temp.length() == 1) {
									prob.put(
											field,
											temp.get(0)
													.toString()
													.replace("{{domain}}",
															urlHost)
													.replace("@res@",
															resolution)
													.replace("@res@",
															resolution)
													.replace("$basepath$",basePath)
													.replace("{{device_type}}", deviceType));
								}
							} 
						} 
					}
					
				}
				array = new JSONArray().put(new JSONObject().put(exGalleryProperties.preset , prob));
				exGalleryItems.put("parent", array);
				
			}else{
				formJsonStructure(basePath,emGalleryItems,attribArray);
			}

		}catch (JSONException e) {
			Logger.error("error while forming json formate");
		}
		
	}
	
	/**
	 * Turns one config and its items into a single property object. Top-level fields, shared
	 * attributes, JSON-array fields and per-field values are merged into it, and the object is
	 * then placed in exGalleryItems or in the collection being accumulated.
	 */
	private void formJsonStructure(String basePath, JSONObject emGalleryItems, JSONArray attribArray){
		try{
			JSONArray temp = new JSONArray();
			JSONArray array = new JSONArray();
			JSONArray itemArray = new JSONArray();
			
			JSONObject prob = new JSONObject();
			JSONArray embeddedProp = emGalleryItems.names();
			
			JSONObject obj ;
			int numObj;
			
			numObj = embeddedProp.length();
			for (int i = 0; i < numObj; i++) {
				String field = embeddedProp.get(i).toString();
				if(!field.equalsIgnoreCase("attrs")){
					String name = emGalleryItems.getString(field).toString();
					prob.put(field, name);
				}
			}
			
			/*This is for Creating different type of json for CustomAttribute*/
			if(moveTOItems != null && moveTOItems.length() > 0){
				Iterator<?> keys = moveTOItems.keys();
				while(keys.hasNext()){
					String key = (String)keys.next();
					if(key.toString().equalsIgnoreCase("background")){
						background.put(key, moveTOItems.get(key));
					}else{
						prob.put(key, moveTOItems.get(key));
					}
				}
			}
			
			ArrayList<String> strArray =  new ArrayList<String>();
			int itemsLegth = attribArray.length();
			for(int count1 = 0 ; count1 < itemsLegth ; count1++){
				
				JSONArray CustomAttributes = attribArray.getJSONObject(count1).names();
				numObj = CustomAttributes.length();
				for (int i = 0; i < numObj; i++) {
					String field = CustomAttributes.get(i).toString();
					String name = attribArray.getJSONObject(count1).getString(
							field).toString();
					
					//hotspot
					try {
						JSONArray hotspsArray = new JSONArray(name);
						strArray.add(field);
						if(field.toString().equalsIgnoreCase("hotspots")){
							hotspotData.append(new JSONObject().put(SystemUtils.splitPath(attribArray.getJSONObject(count1).getString("asset_path")
									.replace("@res@", resolution)
									.replace("{{domain}}", urlHost)
									.replace("$basepath$", basePath)
									.replace("{{device_type}}", deviceType)),
									hotspsArray));
						}else{
							hotspotData.append(hotspsArray);
						}
						hotspotData.append(",");
					} catch (Exception e) {
						
					
					}
					
					Logger.log("NAMES :" + name);
					// On a field's first appearance its values across all items are gathered.
					// asset_path is renamed assert; one value is stored as text, and several as an
					// array.
					if (!strArray.contains(field)) {
						strArray.add(field);
						temp = new JSONArray((JsonPath.read(
								attribArray.toString(), "."+field)).toString());
						if (temp.length() > 0) {
							if (!field.equalsIgnoreCase("imagefilepattern")) {
								array = new JSONArray();
								for (int k = 0; k < temp.length(); k++) {
									array.put(temp
											.get(k)
											.toString()
											.replace("@res@",resolution)
											.replace("{{domain}}",urlHost)
											.replace("@res@",resolution)
											.replace("$basepath$",basePath)
											.replace("{{device_type}}", deviceType));
								}
								if (temp.length() > 1) {
									prob.put(field.replace("asset_path","assert"),array);
								}else if (temp.length() == 1) {
									prob.put(
											field.replace("asset_path","assert"),
											temp.get(0)
													.toString()
													.replace("@res@",resolution)
													.replace("{{domain}}",urlHost)
													.replace("@res@",resolution)
													.replace("$basepath$",basePath)
													.replace("{{device_type}}", deviceType));
								}
							} else if (field.equalsIgnoreCase("imagefilepattern")) {
								// Each item's imagefilepattern is expanded from seq_start (default
								// 1) to nbr_images, unpadded. Pattern "p@seq@.jpg" with nbr_images
								// 3 gives p1.jpg, p2.jpg, p3.jpg. A zero count adds one path at
								// seq_start. A missing nbr_images throws a JSONException that
								// aborts the whole structure.
								array = new JSONArray();
								temp = new JSONArray((JsonPath.read(
										attribArray.toString(), ".imagefilepattern")).toString());
								if (temp.length() > 0) {
									if (field.equalsIgnoreCase("imagefilepattern")) {
										int endCnt = 1;
										for(int itemCnt = 0; itemCnt < attribArray.length(); itemCnt++){
											obj  = attribArray.getJSONObject(itemCnt);
											Integer nbr_images = Integer
													.parseInt((obj.length() > 0) ? obj
															.getString("nbr_images")
															: "0");
											Integer seq_start = 1;
											if(obj.has("seq_start")){
											seq_start = Integer
													.parseInt((obj.length() > 0) ? obj
															.getString("seq_start")
															: "0");
											}
											
											// override sequence 
											if(seq_start > 1 && itemCnt == 1){
												seq_start = 1;
											}
											String filePattern = (obj.length() > 0) ? obj
															.getString("imagefilepattern")
															: "";
											filePattern = filePattern.replace("@res@",resolution)
											.replace("{{domain}}",urlHost)
											.replace("@res@",resolution)
											.replace("$basepath$",basePath)
											.replace("{{device_type}}",deviceType);
											
											if (nbr_images > 0) {
												for (int nmCnt = seq_start; nmCnt <= nbr_images; nmCnt++) {
													if ( endCnt < 10) {
														array.put(filePattern
																.replace("@seq@",""+nmCnt));
													} else {
														array.put(filePattern
																.replace("@seq@",
																		""+nmCnt));
													}
													endCnt++;
												}
											} else {
												array.put(filePattern
														.replace("@seq@",""+seq_start));
											}
											
										}
									}
									prob.put("assert", array);
								} 
							}
						} 
					}
				}
			}
			
			
			
			//hotspot
			if(hotspotData.length() > 0 ){
				// The collected parts are joined into one array text with the trailing comma
				// dropped; for example "[a],{…}," becomes "[[a],{…}]". The text is stored as a
				// string after {{domain}} and @hotspot_id@ are substituted.
				String hotspot = "[" +hotspotData.toString().substring(0,hotspotData.toString().length() -1)+ "]";
				prob.put("hotspots",
						hotspot.replace("{{domain}}", urlHost)
						.replace("@hotspot_id@",String.valueOf(hotspotId)));
			}
			
			prob.put("h_content", hotspotContent);

			// Three outcomes. While looping, the item is only appended. On the last item of a
			// collection it is appended and parent becomes [{preset: [{children: [...]},
			// background]}]. A standalone item becomes parent = [{preset or slide_Show: item}].
			if(isLooping){
				embeddedTempArray.put(new JSONObject().put(exGalleryProperties.preset , 
						new JSONArray().put(prob)));
			}else if(embeddedTempArray.length() > 0){
				
				embeddedTempArray.put(new JSONObject().put((isSlideShow)? "slide_Show" : exGalleryProperties.preset  , 
						new JSONArray().put(prob)));
				
				if(background != null && background.length() > 0){
					array = new JSONArray().put(new JSONObject().put("children", embeddedTempArray)).put(background);
				}else{
					array = new JSONArray().put(new JSONObject().put("children", embeddedTempArray));
				}
				exGalleryItems.put("parent", new JSONArray().put(new JSONObject().put(exGalleryProperties.preset , array)));
			}else{
				
				itemArray.put(new JSONObject().put( ((isSlideShow)? "slide_Show" :exGalleryProperties.preset), prob));
				array = itemArray;
				exGalleryItems.put("parent", array);
			}			
			Logger.log("EX Gallery JSON : " + exGalleryItems.toString());
		}catch (JSONException e) {
			Logger.log("Error Gallery JSON : "+e.toString());
		}
		
	}
	
	/**
	 * Builds the control object from the first attrs entry: every field except items is copied
	 * with placeholders substituted. Fields named in attrMap also go to moveTOItems when that is
	 * non-null, and a slide_show field turns on isSlideShow.
	 */
	private void formControlJson(String basePath, JSONObject emGalleryItems){
		try{
				JSONArray items = new JSONArray();
				JSONObject mainObj = new JSONObject();
				JSONObject prob = new JSONObject();
				
				mainObj = emGalleryItems;
				items = new JSONArray((JsonPath.read(mainObj.toString(), ".attrs")).toString());
				JSONArray array1 = items.getJSONObject(0).names();
				JSONObject obj = items.getJSONObject(0);
				
				
				items = array1;
				int numObj = items.length();
				for (int i = 0; i < numObj; i++) {
					String field = items.get(i).toString();
					if(!field.equalsIgnoreCase("items")){
						obj = new JSONArray((JsonPath.read(mainObj.toString(), ".attrs")).toString()).getJSONObject(0);
						String name = obj.getString(field).toString();
						prob.put(field, name.replace("@res@", resolution).replace("{{domain}}",urlHost)
								.replace("@res@", resolution)
								.replace("$basepath$",basePath)
								.replace("{{device_type}}", deviceType));
						
						if(moveTOItems != null && attrMap != null && attrMap.containsKey(field)){
							moveTOItems.put(field, name.replace("@res@", resolution).replace("{{domain}}",urlHost)
									.replace("@res@", resolution)
									.replace("$basepath$",basePath)
									.replace("{{device_type}}", deviceType));
						}
						
						if(field.equalsIgnoreCase("slide_show")){
							isSlideShow = true;
						}
						
					}	
				}
				
				//new attribute called "user_instruction"
				try{
					// user_instruction is optional; when it is absent or not an object, the
					// controls omit it.
					JSONObject usr_inst_obj = new JSONArray((JsonPath.read(mainObj.toString(), ".user_instruction")).toString()).getJSONObject(0);
					prob.put("user_instruction", usr_inst_obj);
				}catch (Exception e) {
					
				}
				
				
				
				// Mirrors formJsonStructure: while looping the controls only accumulate. The last
				// item publishes controls.collections, and a standalone gallery publishes its
				// controls directly.
				if(isLooping){
					controlArray.put(prob);
				}else{
					if(controlArray.length() > 0){
						// collection
						controlArray.put(prob);
						emControlItems.put("controls",new JSONObject().put("collections",controlArray));
					}else{
						// normal
						emControlItems.put("controls",prob);
					}	
				}
				
			}catch (JSONException e) {
				Logger.log("Error Gallery control JSON : "+e.toString());
			}
		}

	/**
	 * Queues the download of "<hotspot url>packages/<resolution>/" into the hotspot's image
	 * directory and returns "". The download is queued when the catalogue download status is at
	 * least 99 and this package is not yet queued, or when more than 10 minutes have passed since
	 * Hotspots.downloadStartTime.
	 */
	public String getEmbeddedURL(int hotspotId) {
		
		String hspotUrl = "";
		
		try {
				Filter idFilter = Filter.filter(Criteria.where("id").is(hotspotId));
				JSONArray uiTypeAddonHotspot = new JSONArray(
						(JsonPath.read(hotspotJsonStr.toString(),"$.all_data[?]", idFilter)).toString());
				String url = uiTypeAddonHotspot.getJSONObject(0).getString("url");
				String packageUrl = url+ "packages/" + resolution + "/" ;
				String destAssertPath = FileManager.getExtendedHotspotImagePath(
						catalogueId, hotspotId,"");
				
				// Compares minutes of the hour, so the gap wraps at 60. With a start at minute 58
				// and the current minute 5, the gap is 5-58+60=7.
				int diffTime =(int) (new Date().getMinutes()-Hotspots.downloadStartTime);
				if(diffTime < 0){
					diffTime += 60;
				}
				Logger.log("gallery date diff"+(new Date().getMinutes())+"-"+Hotspots.downloadStartTime+"="+diffTime);
				
				if((Home.getDownlodedStatus(catalogueId) >= 99 && !Hotspots.isEmbaddedItemEnqueued(packageUrl)) || diffTime > 10){
					// The package-to-destination entry is recorded once; the job itself is added
					// each time the condition above holds.
					if(!Hotspots.enqueuedEmbeddedItems.containsKey(packageUrl)){
						Hotspots.enqueuedEmbeddedItems.put(packageUrl,destAssertPath);
					}
		        	SettingsInitializer.jobQueue.addActiveJobItem( 
		        			(new Hotspots()).new EmbaddedItems(packageUrl, destAssertPath, true));
				}
		} catch (JSONException e) {
			Logger.error("Error while getting hotspot information in getEmbeddedURL()");
		}
		return hspotUrl;
	}
	
	/**
	 * Returns the first all_data entry with this id, or null on no match or any failure.
	 */
	public JSONObject getHotspotObj(int id){
		Filter filterByID = Filter.filter(Criteria.where("id").eq(id));
		JSONObject hotspotObj= null;
		try{
			JSONArray item = new JSONArray(JsonPath
					.read(hotspotJsonStr.toString(), "$.all_data[?]", filterByID)
					.toString());
			hotspotObj = item.optJSONObject(0);
		}catch (Exception e) {
			
		}
		return hotspotObj;
	}
	
	/**
	 * Resolves the entry's display_type through Hotspots.parseDisplayType; none when the entry or
	 * the field is missing.
	 */
	public Hotspots.HotspotDisplayTypes getHotspotDisplayType(int id){
		try{
			JSONObject item = getHotspotObj(id);
			if(item != null ){
				String displayType =  item.getString("display_type");
				return Hotspots.parseDisplayType(displayType);
			}
		}catch (JSONException e) {
		}
		return Hotspots.HotspotDisplayTypes.none;
	}
	
	/**
	 * Reports embedded when the entry's content_source is "package" (ignoring case); none
	 * otherwise or when the entry or field is missing.
	 */
	public Hotspots.HotspotDisplayTypes getHotspotContentSource(int id){
		try{
			JSONObject item = getHotspotObj(id);
			if(item != null ){
				String displayType =  item.getString("content_source");
				return (displayType.equalsIgnoreCase("package")) ? Hotspots.HotspotDisplayTypes.embedded :  Hotspots.HotspotDisplayTypes.none;
			}
		}catch (JSONException e) {
		}
		return Hotspots.HotspotDisplayTypes.none;
	}
}
