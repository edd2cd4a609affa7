package com.ec.rpc.controller;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.util.SparseIntArray;
import android.widget.TextView;

import com.ec.rpc.common.BaseActivity;
import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.data.BaseModel;
import com.ec.rpc.core.data.DbUtil;
import com.ec.rpc.core.data.JsonToDB;
import com.ec.rpc.core.data.JsonUtil;
import com.ec.rpc.core.data.service.CallbackProxy;
import com.ec.rpc.core.log.Logger;
import com.selravik.catalogue.android.FreeScrollView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <h1>Pager</h1>
 * Overall information about the pages of the Catalogue.
 * <p>
 * This Class Reads the Pager sizes and co-ordinates of all the pages.
 * Delivers it when ever it needed like for Pager and Thumbnail.
 * 
 */

public class Pager implements Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/** The Id. */
	public int catalougeId;

	/** The Grid Id. */
	public int gridId;

	/** The Cell Increment per page. */
	public float cellIncrementer = 0;

	/** The dataversion. */
	public int dataVersion = 1;

	/** The current cell data set. */
	public CellData currentCell;

	/** The currentPostion. */
	public int currentPosition;

	public String isProductAvailable = "";

	/** The cells of the grid. */
	public ArrayList<CellData> cell;

	public boolean isRtl = false;

	public boolean isMainCatalog = false;

	public String catalogSeason = "";

	public SparseIntArray mainChapterCellIds = null;

	public String catalogueName;

	public int languageId;
	
	public int marketId;

	public String omnitureTrackingCode = "ikea_catalogue_2014";
	
	public String surveyURL = "";

	public String marketCode;

	public String languageCode;

	private boolean isTOCEnabled = false;

	private boolean isShareEnabled = false;

	private boolean isBookmarkEnabled = false;

	private boolean isSearchEnabled = false;

	private boolean isCaptchaEnabled = false;

	private boolean isShoppingListEnabled = false;

	private boolean isFacebookEnable = false;

	private HashMap<String, Boolean> socialShareSettings = new HashMap<String, Boolean>();

	public String irwLanguage = "";

	ArrayList<MainChapterDetail> mainChapters;

	ArrayList<SubChapterDetail> subChapters;

	/**
	 * Instantiates a new pager.
	 * 
	 * @param catalogId
	 *            the catalog id
	 * @throws Exception
	 */
	public Pager(int catalogId) throws Exception {
		// call the constructor with null callback proxy
		this(catalogId, null);

	}

	/** callback proxy to notify the caller when the Pager data building is over. */
	CallbackProxy mCallback = null;

	/** The portrait positions of the cell sources. */
	public List<Float> portraitCells;

	/**
	 * Instantiates a new pager.
	 * 
	 * @param catalogId
	 *            the catalog id
	 * @param callback
	 *            the callback
	 * @throws Exception
	 *             the exception
	 */
	public Pager(int catalogId, CallbackProxy callback) throws Exception {
		// Stores the raw Details from the data-source
		mCallback = callback;
		// The cell and portraitCells lists must exist before init() fills them.
		catalougeId = catalogId;
		cell = new ArrayList<CellData>();
		portraitCells = new ArrayList<Float>();
		// inits the Pager properties
		Logger.log("Pager init Started");
		init();
		Logger.log("Pager init finished");
		if (mCallback != null) {
			Logger.log("Pager Object calling");

			// The callback runs only after init() finishes, on the same thread.
			mCallback.call("test");
		}

	}

	/**
	 * Get the Grid Id from the data source for the given catalog.
	 * 
	 * @param pagerId
	 *            the pager id
	 */
	public static int getGridID(int pagerId) {
		Logger.log("Pager init getGrid Started");
		int grid_id = 0;
		try {
			grid_id = BaseModel.objectForId("eccatalogues.CatalogueGrid",
					pagerId, "catalogue_id").getInt("grid_id");
		} catch (Exception e) {
			Logger.error("Error while taking getCatalogueGridId", e);
		}
		Logger.log("Pager init getGrid End" + grid_id);
		return grid_id;
	}

	/** Reads Cells and Sources(Image Properties) from the data-source. */
	private void buildCellSource() {
		Logger.log("Pager init buildCellSOurrce Started");

		int i;
		// Clearing all the previous data set
		cell.clear();
		// Read the cells from DB
		try {
			JSONArray data_cells;
			// Right-to-left catalogues read cells in descending id order. getCellData,
			// getTotalPages and the portrait slots all depend on this order.
			if (isRtl)
				data_cells = BaseModel.objectsForId("eccatalogues.Cell",
						gridId, "grid_id", "id desc");
			else

				data_cells = BaseModel.objectsForId("eccatalogues.Cell",
						gridId, "grid_id", "id");

			if (data_cells.length() != 0) {
				Logger.log("Pager init buildCellSOurrce Started"
						+ data_cells.length() + " " + data_cells);

				// The loop is run for the No of cells to allocate the cell
				// properties(Palce where it is to be placed in the Catalogue)
				for (i = 0; i < data_cells.length(); i++) {
					JSONObject cellDefinition = data_cells.optJSONObject(i);

					int chapterId = 0;
					String mainChapter = "";
					String subChapter = "";
					chapterId = Integer.parseInt(cellDefinition
							.getString("chapter_id"));
					String chapterNames = getChapterNames(chapterId);
					// getChapterNames returns "main#sub". For "#" the split is empty, so both
					// names stay "" and the chapter id is reset to 0 below.
					String[] chapters = chapterNames.split("#");

					if (chapters != null && chapters.length > 0) {
						mainChapter = chapters[0];

						if (chapters.length > 1)
							subChapter = chapters[1];
					}

					// A zero chapter id keeps chapterless cells out of getMainChapterCellIds.
					if (mainChapter == "" && subChapter == "") {
						chapterId = 0;
					}

					cell.add(new CellData(Integer.parseInt(cellDefinition
							.getString("id")), // Cell id
							Integer.parseInt(cellDefinition.getString("x")), // XPosition
							cellDefinition.getString("title"), // Page No
							chapterId, // Chapter Id
							mainChapter, // MainChapterName
							subChapter, // SubChapter Name
							// Sources of cells
							getCellSourceData(Integer.parseInt(cellDefinition
									.getString("id")))));

				}
			}
		} catch (Exception e) {
			Logger.error("Error while getting cellids from model", e);

		}

		Logger.log("Pager init buildCellsource End");
	}

	/**
	 * Gets Catalogue and Season Name Properties and Dataversion
	 * 
	 * @param catalogId
	 * 
	 * */
	private void getCatalogueProperties(int catalogId) {
		Logger.log("Pager init getCatalogueProp Started");
		try {

			JSONObject catObj = BaseModel.objectForId(
					"eccatalogues.Catalogue", catalogId, "id");

			if (catObj != null) {
				// "true" in any case or "1" counts as set; anything else counts as false.
				isRtl = ("true".equals(catObj.getString("is_rtl").toLowerCase()) || "1"
						.equals(catObj.getString("is_rtl")));
				isMainCatalog = ("true".equals(catObj.getString("ismain")
						.toLowerCase()) || "1".equals(catObj
						.getString("ismain")));
				catalogSeason = (catObj.getString("season"));
				catalogueName = (catObj.getString("name"));
				omnitureTrackingCode = catObj
						.getString("omniture_tracking_code");
				dataVersion = catObj.getInt("dataversion");
				marketId = catObj.getInt("market_id");
				languageId = catObj.getInt("language_id");
				irwLanguage = catObj.has("irw_language") ? catObj
						.getString("irw_language") : "";
				
				if(catObj.getString("survey_url") != null)
					surveyURL  = catObj.getString("survey_url");

				marketCode = JsonUtil.getMarketCode(marketId);
				languageCode = JsonUtil.getLanguageCode(languageId);
			}
		} catch (Exception e) {
			// A failure on any key leaves that field and every later field at its previous value.
			Logger.log("Error while getting Catalogue Properties", e);
		}
		Logger.log("Pager init getCatalogueProp End");
	}

	/**
	 * Gets the cell source data.
	 * 
	 * @param cellId
	 *            the cell_id
	 * @return the cell source data
	 * */
	private ArrayList<CellSourceData> getCellSourceData(int cellId)
			throws JSONException {
		JSONArray cellSource = null;
		try {
			String sortOrder = "id";
			cellSource = BaseModel.objectsForId("eccatalogues.CellSource",
					cellId, "cell_id", sortOrder);
		} catch (Exception e) {
			Logger.error("Error while getting cell source from model", e);
		}

		ArrayList<CellSourceData> cellSourceData = null;

		if (cellSource != null) {
			cellSourceData = new ArrayList<CellSourceData>();
			for (int i = 0; i < cellSource.length(); i++) {
				JSONObject cellSourceObj = cellSource.optJSONObject(i);
				if (cellSourceObj != null) {
					String f = cellSourceObj.getString("frame");
					String align = cellSourceObj.getString("h_align");
					// The frame is "x,y,width,height" separated by commas; fewer than three parts
					// throws here, and that ends buildCellSource for all remaining cells.
					String[] frameVal = f.split(",");
					float width = Float.parseFloat(frameVal[2]);

					if (width == 100) {
						// A full-width source (width 100) adds two portrait slots, the cell index
						// and the cell index plus 0.2. For cell 3 these are 3.0 and 3.2, and both
						// round back to cell 3 in Math.round callers.
						portraitCells.add(Float.valueOf(cellIncrementer));
						portraitCells.add(Float
								.valueOf((float) (cellIncrementer + .2)));

					} else if (width == 50) {

						// A half-width source (width 50) gets the cell index as its integer part
						// and the source index as its fraction. For cell 3 and source 1 this is
						// "3.1" parsed to 3.1. Fractions from .0 to .4 round back to the cell; a
						// source index of 5 or more rounds up to the next cell.
						float temppos = Float.parseFloat(String
								.valueOf((int) cellIncrementer) + '.' + i);
						portraitCells.add(Float.valueOf(temppos));
					}

					cellSourceData.add(new CellSourceData(cellSourceObj
							.getInt("id"), Float.parseFloat(frameVal[0]),
							Float.parseFloat(frameVal[1]), Float
									.parseFloat(frameVal[2]), Float
									.parseFloat(frameVal[3]), align,
							cellSourceObj.getString("url")));

				}
			}
			// Advances only when the source query returned an array, so the integer part of every
			// portraitCells entry counts cells whose sources were read, not the cell position.
			cellIncrementer = cellIncrementer + 1;
		}
		return cellSourceData;
	}

	/***
	 * 
	 * Get Main and Sub Chapter Name from Data Source.
	 * 
	 * @param chapterId
	 * 
	 * @return String "MAIN_CHAPTER_NAME#SUBCHAPTER_NAME"
	 * 
	 * */
	private String getChapterNames(int chapterId) {
		String mainChapter = "";
		String subChapter = "";

		try {
			JSONObject chapterObj = BaseModel.objectForId(
					"eccatalogues.Chapter", chapterId, "id");
			if (chapterObj != null) {
				subChapter = chapterObj.getString("title");
				int parentChapterId = chapterObj.getInt("parent_id");
				// A parent of 0, or a chapter that is its own parent, is top level: its title goes
				// in the sub slot and the main slot stays "", giving "#Title".
				if (parentChapterId != 0 && parentChapterId != chapterId) {
					mainChapter = BaseModel.objectForId(
							"eccatalogues.Chapter", parentChapterId, "id")
							.getString("title");
				}
			}

		} catch (Exception e) {
			Logger.log("Error while reading chapter name : ", e);
		}

		// Both parts are "" when the chapter is not found, so the result is "#".
		return String.format("%s#%s", mainChapter, subChapter);
	}

	/**
	 * Gets the Cell data.
	 * 
	 * @param cellPosition
	 *            the cell position
	 * @return the cell data
	 */
	public CellData getCell(int cellPosition) {
		try {
			// A negative position throws inside the try and returns null.
			if (cell.size() > 0 && cellPosition < cell.size()) {
				return cell.get(cellPosition);
			}
		} catch (Exception e) {
			Logger.error("Error while getting CellData" + e);
		}

		return null;
	}

	/**
	 * Gets the Cell data by cellId.
	 * 
	 * @param cellId
	 *            the cell id
	 * @return the cell data
	 */
	public CellData getCellData(int cellId) {
		int startcellId = 0;
		
		if(cell.size()  > 0) {
			startcellId = cell.get(0).id;
		}
		
		// Fast path for ids that rise by one from the first cell: id 105 with first id 100 is
		// index 5. In right-to-left order the ids descend, the index goes negative, and the linear
		// scan below runs instead.
		int index = cellId-startcellId;
		
		if(index >=0 && index < cell.size() && cell.get(index).id == cellId)
			return cell.get(index);
		
		for (int itr = 0; itr < cell.size(); itr++) {
			if (cell.get(itr).id == cellId) {
				return cell.get(itr);

			}
		}
		return null;
	}

	/**
	 * Gets the cell id.
	 * 
	 * @param pos
	 *            the pos
	 * @return the cell id
	 */
	public int getCellId(int pos) {

		// 0 for a position past the end; a negative position throws.
		return (pos < cell.size()) ? cell.get(pos).id : 0;
	}

	/**
	 * Gets the cell position by id.
	 * 
	 * @param cellId
	 *            the id
	 * @return the cell position by id
	 */
	public int getCellPositionById(int cellId) {
		int itr = 0;
		for (itr = 0; itr < cell.size(); itr++) {
			if (cell.get(itr).id == cellId) {
				return itr;
			}
		}
		// Not found gives 0, the same as a match at the first position.
		return (itr == cell.size()) ? 0 : itr;
	}

	/**
	 * Gets the cell position by source id.
	 * 
	 * @param cellSourceId
	 *            the cell source id
	 * @return the cell source pos
	 */
	public int getCellPositionBySourceId(int cellSourceId) {
		// position counts the sources over all cells
		int position = -1;
		int itr = 0;
		int itr2 = 0;
		for (itr = 0; itr < cell.size(); itr++) {
			for (itr2 = 0; itr2 < cell.get(itr).source.size(); itr2++) {
				position++;
				if (cell.get(itr).source.get(itr2).id == cellSourceId) {
					return position;
				}
			}
		}
		return 0;
	}

	/**
	 * Gets the cell size.
	 * 
	 * @return the cell size
	 */
	public int getCellSize() {
		// Single-page mode counts pages, not cells.
		return (ClientSettings.isTreatAsSingle) ? getTotalPages() : cell.size();
	}

	/**
	 * Gets the cell source id.
	 * 
	 * @param sourceCellId
	 *            the position of the source over all cells
	 * @return the cell source id
	 */
	public int getCellSourceId(int sourceCellId) {
		// position counts the sources over all cells
		int position = -1;
		int itr = 0;
		int itr2 = 0;
		for (itr = 0; itr < cell.size(); itr++) {
			for (itr2 = 0; itr2 < cell.get(itr).source.size(); itr2++) {
				position++;
				if (sourceCellId == position) {
					return cell.get(itr).source.get(itr2).id;
				}
			}
		}
		return 0;
	}

	/**
	 * Gets the cell source ids.
	 * 
	 * @param screenPos
	 *            the screen pos
	 * @param delimiter
	 *            the delimiter
	 * @return the cell source ids
	 */
	public String getCellSourceIds(int screenPos, String delimiter) {
		// to get cell id from the position of the cells
		int position = -1;
		int itr = 0;
		int itr2 = 0;
		String cellSourceIds = "";
		for (itr = 0; itr < cell.size(); itr++) {
			if (!ClientSettings.isTreatAsSingle)
				position++;
			for (itr2 = 0; itr2 < cell.get(itr).source.size(); itr2++) {
				cellSourceIds += (cellSourceIds.equals("")) ? cell.get(itr).source
						.get(itr2).id : delimiter
						+ cell.get(itr).source.get(itr2).id;
			}

			if (screenPos == position) {
				return cellSourceIds;
			}
		}
		return cellSourceIds;
	}

	/**
	 * Gets the grid id.
	 * 
	 * @return the grid id
	 */
	public int getGridId() {
		return gridId;
	}

	// Cache result to avoid iterating over ALL cell data every time
	public SparseIntArray getMainChapterCellIds() {
		// Built once and kept; a later rebuild of cell does not refresh it. It stays null when
		// there are no cells.
		if (mainChapterCellIds == null) {
			for (int itr = 0; itr < cell.size(); itr++) {
				if (mainChapterCellIds == null)
					mainChapterCellIds = new SparseIntArray();
				// The first cell of each chapter wins; cells with chapter id 0 are left out.
				if (mainChapterCellIds.get(cell.get(itr).chapterId, -1) == -1) {
					if (cell.get(itr).chapterId != 0)
						mainChapterCellIds.put(cell.get(itr).chapterId,
								cell.get(itr).id);
				}
			}
		}
		return mainChapterCellIds;
	}

	/**
	 * Gets the navigation id by position.
	 * 
	 * @param screenPos
	 *            the screen pos
	 * @return the navigation id
	 */
	public int getNavigationId(int screenPos) {
		return (!ClientSettings.isTreatAsSingle) ? getCellId(screenPos)
				: getCellSourceId(screenPos);
	}

	/**
	 * Gets the navigation id by selection position.
	 * 
	 * @param SelectionPos
	 *            the selection pos
	 * @return the navigation id
	 */
	public int getNavigationIdBySelection(int SelectionPos) {
		// In portrait, a selection index is a portraitCells slot, rounded to its cell before the
		// id lookup.
		return (!ClientSettings.isTreatAsSingle) ? getCellId((BaseActivity.getOrientation() == Configuration.ORIENTATION_PORTRAIT) ? Math
				.round(getPortraitCellPosition(SelectionPos))
				: SelectionPos)
				: getCellSourceId(SelectionPos);
	}

	public String getPageNo(int navigationId) {
		String pageNoStr = "";
	
		
		if (ClientSettings.isTreatAsSingle) {
			int pageNo = 0;
			// In single-page mode the portrait slot decides both the cell (rounded) and the half
			// of the spread. A slot such as 4.2 has a non-zero fraction, so it takes the page
			// number after the dash: "8-9" gives 9.
			int screenPos = Math.round(getPortraitCellPosition(navigationId));
			Boolean isSecondHalfImage ;
	    	isSecondHalfImage =(FreeScrollView.pager.getPortraitCellPosition(navigationId)- (int)FreeScrollView.pager.getPortraitCellPosition(navigationId))!=0? true  :false;
	    	
			String pageNo_str = "";
			
			try {
				pageNo_str = cell.get(screenPos).pageNo;
				if (pageNo_str.contains("-"))
					pageNo_str = pageNo_str.split("-")[(isSecondHalfImage)?1:0];
				pageNo = Integer.parseInt(pageNo_str);
			} catch (Exception e) {
			}
			
			// Zero means the page number was missing, out of range or not numeric.
			if(pageNo == 0){
				pageNoStr =  (navigationId + 1) +"";
			}else
				pageNoStr =  pageNo +"";	
			
		} else {
			pageNoStr =  cell.get(navigationId).pageNo;
		}
		
		return pageNoStr;
	}

	/**
	 * Gets the cell position based on orientation.
	 * 
	 * @param arrayPos
	 *            the position in the portrait cells
	 * @return the cell position
	 */
	public float getPortraitCellPosition(int arrayPos) {
		float portraitCell = 1f;
		try {
			// Out of range or empty gives 1f, which callers round to cell 1.
			portraitCell = portraitCells.get(arrayPos);
		} catch (Exception e) {
			Logger.error("Error while getting portrait cell Position" + e);
		}

		return portraitCell;
	}

	/**
	 * Gets the screen by cell id.
	 * 
	 * @param cellId
	 *            the cell id
	 * @return the screen by cell id
	 */

	public int getScreenByCellId(int cellId) {
		int itr2 = 0;
		int itr = 0;
		int step = 0;
		int priorSize = -1;
		int offset = 0;
		// With more than 200 cells in landscape, the scan starts near the target. This assumes ids
		// rise by one from the first cell: cell id 150 with first id 100 starts at index 48.
		// priorSize starts one below the offset, so the first increment makes it equal the index.
		if (cell.size() > 200 && BaseActivity.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			// start the search near the requested cell
			offset = cellId - cell.get(0).id;
			if (offset < 0) {
				offset = 0;
			} else if (offset >= 10) {
				offset -= 2;
			}
			priorSize = offset - 1;
		}

		for (itr = offset; itr < cell.size(); itr++) {
			if (BaseActivity.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
				priorSize++;
			}

			for (itr2 = 0; itr2 < cell.get(itr).source.size(); itr2++) {
				if (BaseActivity.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
					// Portrait counts screens per source. Each source adds 1, and a single-source
					// cell after the first adds 2. The very first cell gets 1 less, so a
					// single-source first cell adds 0 and the result is clamped to 0.
					step = 1;
					if (
					// 1 means you have only one page to next or to the prior
					(cell.get(itr).source.size() == 1)
					// then minimum " 2 " increment
							&& (itr > 0 && itr < cell.size())) {

						step = 2;
					}
					// for the first position " 1 " decrement
					step -= (itr == 0) ? 1 : 0; // decrement the step for the
												// first position
					priorSize += step;
				}

				if (cell.get(itr).id == cellId) {
					return (priorSize < 0) ? 0 : priorSize;
				}
			}
		}
		return 0;
	}

	/**
	 * Gets the current screen.
	 * 
	 * @param cellSourceId
	 *            the cell source id
	 * @return the current screen
	 */

	public int getScreenBySourceId(int cellSourceId) {
		int itr2 = 0;
		int itr = 0;
		int priorSize = -1;
		// Landscape counts one screen per cell, portrait one per source. 0 means not found.
		for (itr = 0; itr < cell.size(); itr++) {
			if (BaseActivity.getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
				priorSize++;
			}

			for (itr2 = 0; itr2 < cell.get(itr).source.size(); itr2++) {
				if (BaseActivity.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
					priorSize++;
				}

				if (cell.get(itr).source.get(itr2).id == cellSourceId) {
					return priorSize;
				}
			}
		}
		return 0;
	}

	/**
	 * Gets the screen position by navigation Id.
	 * 
	 * @param navigationId
	 *            the navigation id
	 * @return the screen position by navigation id
	 */
	public int getScreenPositionByNavigationId(int navigationId) {
		return (!ClientSettings.isTreatAsSingle) ? getScreenByCellId(navigationId)
				: getScreenBySourceId(navigationId);
	}

	public int getSelectionPositionByNavigationId(int navigationId) {
		// Portrait maps the cell's screen index through portraitCells again before rounding.
		return (!ClientSettings.isTreatAsSingle) ? ((BaseActivity.getOrientation() == Configuration.ORIENTATION_PORTRAIT) ? Math
				.round(getPortraitCellPosition(getScreenByCellId(navigationId)))
				: getScreenByCellId(navigationId))
				: getScreenBySourceId(navigationId);
	}

	/**
	 * Gets the total pages.
	 * 
	 * @return the total pages
	 */
	public int getTotalPages() {
		int total_pages = 0;
		try {
			String pageNo_str = cell.get(
					isRtl ? 0 : cell.size() - 1).pageNo;
			if (pageNo_str.contains("-"))
				pageNo_str = pageNo_str.split("-")[1];
				total_pages = Integer.parseInt(pageNo_str);
		} catch (Exception e) {
		}
		if (total_pages == 0) {
			if (cell.size() <= 1) {
				total_pages = cell.size();
			} else {
				// Fallback when no numeric page number is found: two pages per cell minus two, so
				// 10 cells give 18 pages. 0 or 1 cells give that count.
				total_pages = (cell.size() * 2) - 2;
			}
		}
		return total_pages;
	}

	public String isProductAvailable(int cat_id) {

		try {
			JSONObject hotspots = BaseModel
					.objectForId("eccatalogues.AddonSettingsHotspot", cat_id,
							"catalogue_id");

			if (hotspots != null) {
				if (hotspots.getString("is_product_enabled").equals("1")
						|| hotspots.getString("is_product_enabled").equals(
								"true")) {

					// The field is set only when a hotspot row exists; otherwise it keeps its
					// earlier value.
					isProductAvailable = "true";
				} else {
					isProductAvailable = "false";
				}

			}
			Logger.log("HotspotsTest1" + isProductAvailable);
		} catch (Exception e) {

			Logger.log("Error while getting Catalogue Properties", e);
		}

		return isProductAvailable;
	}

	public boolean isSingle() {
		// Reads the shared FreeScrollView.pager, not this instance; true for an even cell count.
		return (FreeScrollView.pager.cell.size() % 2) == 0;
	}

	/**
	 * Sets the current cell data.
	 * 
	 * @param cellPosition
	 *            the new current cell
	 */
	public void setCurrentCell(int cellPosition) {
		if (BaseActivity.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			// In portrait the position is a portraitCells slot. An out-of-range result keeps the
			// previous currentCell.
			cellPosition = Math.round(getPortraitCellPosition(cellPosition));
		}
		if (cell.size() > 0 && cellPosition < cell.size()) {
			currentCell = cell.get(cellPosition);
		}
	}

	/**
	 * Sets the current page.
	 * 
	 * @param currentPosition1
	 *            the new current page
	 */
	public void setCurrentPage(int currentPosition1) {
		Logger.log("Pager : Current Page-" + currentPosition1);
		currentPosition = currentPosition1;
		setCurrentCell(currentPosition1);
	}

	/**
	 * Gets the current position.
	 * 
	 * @return the current position
	 */
	public int getCurrentPosition() {
		return currentPosition;
	}

	/**
	 * The Class CellData.
	 */
	public class CellData implements Serializable {

		/** The Constant serialVersionUID. */
		private static final long serialVersionUID = 1L;

		/** The id. */
		public int id;

		/** The x pos. */
		public int xPosition;

		/** The page no. */
		public String pageNo;

		/** The source data. */
		public ArrayList<CellSourceData> source;

		public String mainChapter;

		public String subChapter;

		public int chapterId;

		/**
		 * Instantiates a new cell data.
		 */
		public CellData() {
		}

		public CellData(int id, int xPosition, String pageNo, int chapterId,
				String mainChapter, String subChapter) {
			this.id = id;
			this.xPosition = xPosition;
			this.pageNo = pageNo;
			this.chapterId = chapterId;
			this.mainChapter = mainChapter;
			this.subChapter = subChapter;
		}

		/**
		 * Instantiates a new cell data.
		 * 
		 * @param id
		 *            the id
		 * @param xPosition
		 *            the x position
		 * @param pageNo
		 *            the page no
		 * @param sourceData
		 *            the source data
		 */
		public CellData(int id, int xPosition, String pageNo, int chapterId,
				String mainChapter, String subChapter,
				ArrayList<CellSourceData> sourceData) {
			this.id = id;
			this.xPosition = xPosition;
			this.pageNo = pageNo;
			this.chapterId = chapterId;
			this.mainChapter = mainChapter;
			this.subChapter = subChapter;
			this.source = sourceData;
		}
	}

	/**
	 * The Class CellSourceData.
	 */
	public class CellSourceData implements Serializable {

		/** The Constant serialVersionUID. */
		private static final long serialVersionUID = 1L;

		/** The id. */
		public int id;

		/** The x. */
		public float x;

		/** The y. */
		public float y;

		/** The width. */
		public float width;

		/** The height. */
		public float height;

		/** The align. */
		public String align;

		/** The url. */
		public String url;

		/**
		 * Instantiates a new cell source data.
		 */
		public CellSourceData() {
		}

		/**
		 * Instantiates a new cell source data.
		 * 
		 * @param id
		 *            the id
		 * @param x
		 *            the x
		 * @param y
		 *            the y
		 * @param width
		 *            the width
		 * @param height
		 *            the height
		 * @param align
		 *            the align
		 * @param url
		 *            the url
		 */
		public CellSourceData(int id, float x, float y, float width,
				float height, String align, String url) {
			this.id = id;
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			this.align = align;
			this.url = url;
		}
	}

	public class MainChapterDetail implements Serializable {

		/** The Constant serialVersionUID. */
		private static final long serialVersionUID = 1L;

		public MainChapterDetail(int id, int cellId, String chapter,
				String title, int width) {
			// The id field receives the id argument.
			this.id = id;
			this.cellId = cellId;
			this.chapter = chapter;
			this.title = title;
			this.xWidth = width;

		}

		public int id;

		public int cellId;
		
		public String chapter;
		
		public String title;
		
		public int xWidth;
		
	}

	public class SubChapterDetail implements Serializable {

		/** The Constant serialVersionUID. */
		private static final long serialVersionUID = 1L;

		public SubChapterDetail(int id, int cellId, String chapter,
				String title, int width) {
			// The id field receives the id argument.
			this.id = id;
			this.cellId = cellId;
			this.chapter = chapter;
			this.title = title;
			this.xWidth = width;

		}

		public int id;

		public int cellId;
		
		public String chapter;
		
		public String title;
		
		public int xWidth;
		
	}

	public void setGridId(int gridId) {
		this.gridId = gridId;
	}

	void init() {
		Logger.log("Pager init method Started");

		// Order matters: buildCellSource reads cells by gridId, and it reads isRtl, which
		// getCatalogueProperties sets.
		setGridId(getGridID(catalougeId));
		getCatalogueProperties(catalougeId);
		// Building Pager Cell Details
		buildCellSource();

		initAddonSettingsData();

		Logger.log("Pager init method End");

	}

	public void setActivityOrientation() {
		String orientationInfo = getCatalogueOrientation(catalougeId);

		// Only "landscape" or "portrait", in any case, change the request; any other value leaves
		// the orientation as it is. FreeScrollView.mContext must be an Activity.
		if (orientationInfo != null
				&& orientationInfo.equalsIgnoreCase("landscape"))
			((Activity) FreeScrollView.mContext)
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else if (orientationInfo != null
				&& orientationInfo.equalsIgnoreCase("portrait"))
			((Activity) FreeScrollView.mContext)
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public ArrayList<SubChapterDetail> getSubChapters(int catId, int catPos,
			int densityDivider) {

		subChapters = new ArrayList<SubChapterDetail>();
		String orderBy = "id";
		String replaceStr = "";

		// Strips the prefixes "1." through "n." from the chapter column. A densityDivider of 2
		// gives REPLACE(REPLACE(chapter,"1.",""),"2.",""). With 0 or less, the order stays by id.
		for (int i = 1; i <= densityDivider; i++) {
			if (replaceStr == "") {
				replaceStr = String.format("REPLACE(chapter,\"%d.\",\"\")", i);
			} else {
				replaceStr = String.format("REPLACE(%s,\"%d.\",\"\")",
						replaceStr, i);
			}
		}

		// Sorts by the leading chapter number, then by the remaining number. A chapter whose
		// trimmed length is 1 sorts as 0 within its group.
		if (replaceStr != "")
			orderBy = String
					.format("cast(chapter as int) %s, cast(case when (LENGTH(TRIM(\".\",chapter))=1) then \"0\" else %s end as int)",
							(FreeScrollView.pager.isRtl ? "desc" : ""),
							replaceStr);

		TextView tView = new TextView(FreeScrollView.mContext);
		tView.setTextSize((SystemUtils.isTablet()) ? 16 : 10);
		tView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		tView.setPadding(20, 20, 20, 20);

		try {
			JSONArray tocData;
			JsonToDB model = new JsonToDB(DbUtil
					.getModelname("eccatalogues.Chapter"),
					FreeScrollView.pager.isRtl ? orderBy + " desc" : orderBy);
			Hashtable<String, Object> objects = new Hashtable<String, Object>();
			objects.put("catalogue", catId);
			objects.put("parent_id!", 0);
			tocData = model.getObjects(objects,
					FreeScrollView.pager.isRtl ? orderBy + " desc" : orderBy);
			if (tocData != null && tocData.length() != 0) {
				for (int itr = 0; itr < tocData.length(); itr++) {
					JSONObject jo = tocData.getJSONObject(itr);
					JSONObject cellobject = BaseModel.objectForId(
							"eccatalogues.CellSource",
							jo.getInt("cellsource"), "id");
					subChapters.add(new SubChapterDetail(jo.getInt("id"),
							cellobject.getInt("cell_id"), jo
									.getString("chapter"), jo
									.getString("title"), (int) (43 * SystemUtils
									.getDensity())
									+ (int) tView.getPaint().measureText(jo
										.getString("title"))));

				}
			}
		} catch (Exception e) {
			Logger.error("Error while reading sub chapters : ", e);
		}

		return subChapters;

	}

	public ArrayList<MainChapterDetail> getMainChapters(int catId) {

		mainChapters = new ArrayList<MainChapterDetail>();

		TextView tView = new TextView(FreeScrollView.mContext);
		tView.setTextSize((SystemUtils.isTablet()) ? 20 : 14);
		tView.setTypeface(null, Typeface.BOLD);
		tView.setPadding(20, 20, 20, 20);

		try {
			JSONArray tocData;

			JsonToDB model = new JsonToDB(DbUtil
					.getModelname("eccatalogues.Chapter"), "id");
			Hashtable<String, Object> objects = new Hashtable<String, Object>();
			objects.put("catalogue", catId);
			// parent_id 0 selects top-level chapters only. This list is what the grouped chapter
			// methods iterate over.
			objects.put("parent_id", 0);
			tocData = model.getObjects(objects,
					FreeScrollView.pager.isRtl ? "cast(chapter as int) desc"
							: "cast(chapter as int)");
			if (tocData != null && tocData.length() != 0) {
				for (int itr = 0; itr < tocData.length(); itr++) {
					JSONObject jo = tocData.getJSONObject(itr);
					JSONObject cellobject = BaseModel.objectForId(
							"eccatalogues.CellSource",
							jo.getInt("cellsource"), "id");
					mainChapters.add(new MainChapterDetail(jo.getInt("id"),
							cellobject.getInt("cell_id"), jo
									.getString("chapter"), jo
									.getString("title"), (int) (43 * SystemUtils
									.getDensity())
									+ (int) tView.getPaint().measureText(jo
										.getString("title"))));

				}
			}
		} catch (Exception e) {
			Logger.error("Error while reading main chapters : ", e);
		}
		return mainChapters;

	}

	public ArrayList<ArrayList<SubChapterDetail>> getSubChapters() {
		TextView tView = new TextView(FreeScrollView.mContext);
		tView.setTextSize((SystemUtils.isTablet()) ? 16 : 10);
		tView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		tView.setPadding(20, 20, 20, 20);
		ArrayList<ArrayList<SubChapterDetail>> childGroup = new ArrayList<ArrayList<SubChapterDetail>>();
		try {
			JSONArray tocData;
			// Depends on mainChapters from getMainChapters(int). If that has not been called, the
			// null list throws inside the try and an empty list is returned.
			for (int x = 1; x <= mainChapters.size(); x++) {
				ArrayList<SubChapterDetail> child = new ArrayList<SubChapterDetail>();
				JsonToDB model = new JsonToDB(DbUtil
						.getModelname("eccatalogues.Chapter"), "id");
				Hashtable<String, Object> objects = new Hashtable<String, Object>();
				objects.put("catalogue", FreeScrollView.pager.catalougeId);
				objects.put("parent_id!", 0);
				tocData = model.getObjectsContains(objects, "chapter",
						String.valueOf(x));
				if (tocData != null && tocData.length() != 0) {
					for (int itr = 0; itr < tocData.length(); itr++) {
						JSONObject jo = tocData.getJSONObject(itr);
						JSONObject cellobject = BaseModel.objectForId(
								"eccatalogues.CellSource",
								jo.getInt("cellsource"), "id");
						float legth = BaseModel.objectsForId(
								"eccatalogues.Cell", jo.getInt("id"),
								"chapter_id", "id").length();
						// Width slot holds a count derived from the chapter's cell count n:
						// ceil(n/3), plus one when n mod 3 is 1 or the count is 0. So n=4 gives 3,
						// n=3 gives 1, n=0 gives 1.
						int count = (int) Math.ceil(legth / 3);
						int rem = (int) Math.ceil(legth % 3);
						if (rem == 1 || count == 0) {
							count = count + 1;
						}
						child.add(new SubChapterDetail(jo.getInt("id"),
								cellobject.getInt("cell_id"), jo
										.getString("chapter"), jo
										.getString("title"), count));

					}
					childGroup.add(child);
				}

			}
		} catch (Exception e) {
			Logger.log("Error While getting Sub Chapter");
		}
		return childGroup;
	}

	// Returns the cells of the top level chapters, grouped per chapter number

	public ArrayList<ArrayList<SubChapterDetail>> getAllSubChapterImages() {

		ArrayList<ArrayList<SubChapterDetail>> childGroup = new ArrayList<ArrayList<SubChapterDetail>>();

		try {
			JSONArray tocData;
			for (int x = 1; x <= mainChapters.size(); x++) {
				ArrayList<SubChapterDetail> child = new ArrayList<SubChapterDetail>();
				JsonToDB model = new JsonToDB(DbUtil
						.getModelname("eccatalogues.Chapter"), "id");
				Hashtable<String, Object> objects = new Hashtable<String, Object>();
				objects.put("catalogue", FreeScrollView.pager.catalougeId);
				// parent_id 0 here, unlike the sibling methods, which use "parent_id!".
				objects.put("parent_id", 0);
				tocData = model.getObjectsContains(objects, "chapter",
						String.valueOf(x));

				if (tocData != null && tocData.length() != 0) {
					for (int itr = 0; itr < tocData.length(); itr++) {
						JSONObject jo = tocData.getJSONObject(itr);

						JSONArray cellobject = BaseModel.objectsForId(
								"eccatalogues.Cell", jo.getInt("id"),
								"chapter_id", "id");
						if (cellobject != null && cellobject.length() != 0) {

							for (int i = 0; i < cellobject.length(); i++) {
								JSONObject objCell = cellobject.getJSONObject(i);

								child.add(new SubChapterDetail(jo.getInt("id"),
										objCell.getInt("id"), jo
												.getString("chapter"), jo
												.getString("title"), 0));
							}

						}

					}
					childGroup.add(child);
				}
			}

		} catch (Exception e) {
			Logger.error("Error While getting Sub Chapter");
		}

		return childGroup;
	}

	public ArrayList<MainChapterDetail> getSubChaptersList() {

		ArrayList<MainChapterDetail> main = new ArrayList<MainChapterDetail>();

		try {

			for (int x = 1; x <= mainChapters.size(); x++) {

				JSONArray tocData;

				JsonToDB model = new JsonToDB(DbUtil
						.getModelname("eccatalogues.Chapter"), "id");
				Hashtable<String, Object> objects = new Hashtable<String, Object>();
				objects.put("catalogue", FreeScrollView.pager.catalougeId);
				objects.put("parent_id!", 0);
				tocData = model.getObjectsContains(objects, "chapter",
						String.valueOf(x));

				if (tocData != null && tocData.length() != 0) {
					for (int itr = 0; itr < tocData.length(); itr++) {
						JSONObject jo = tocData.getJSONObject(itr);
						JSONObject cellobject = BaseModel.objectForId(
								"eccatalogues.CellSource",
								jo.getInt("cellsource"), "id");
											
						main.add(new MainChapterDetail(jo.getInt("id"),
								cellobject.getInt("cell_id"), jo
										.getString("chapter"), jo
										.getString("title"), 0));

					}

				}
			}

		} catch (Exception e) {
			Logger.log("Error While getting Sub Chapter");
		}

		return main;
	}

	public ArrayList<ArrayList<SubChapterDetail>> getAllMainChapterImages() {

		ArrayList<ArrayList<SubChapterDetail>> childGroup = new ArrayList<ArrayList<SubChapterDetail>>();

		try {
			for (int x = 1; x <= mainChapters.size(); x++) {

				JSONArray tocData;
				JsonToDB model = new JsonToDB(DbUtil
						.getModelname("eccatalogues.Chapter"), "id");
				Hashtable<String, Object> objects = new Hashtable<String, Object>();
				objects.put("catalogue", FreeScrollView.pager.catalougeId);
				objects.put("parent_id!", 0);
				tocData = model.getObjectsContains(objects, "chapter",
						String.valueOf(x));

				if (tocData != null && tocData.length() != 0) {
					for (int itr = 0; itr < tocData.length(); itr++) {
						JSONObject jo = tocData.getJSONObject(itr);

						JSONArray cellobject = BaseModel.objectsForId(
								"eccatalogues.Cell", jo.getInt("id"),
								"chapter_id", "id");
						if (cellobject != null && cellobject.length() != 0) {

							ArrayList<SubChapterDetail> child = new ArrayList<SubChapterDetail>();
							for (int i = 0; i < cellobject.length(); i++) {
								JSONObject objCell = cellobject.getJSONObject(i);

								child.add(new SubChapterDetail(jo.getInt("id"),
										objCell.getInt("id"), jo
												.getString("chapter"), jo
												.getString("title"), 0));
							}

							childGroup.add(child);
						}

					}
				}
			}

		} catch (Exception e) {
			Logger.log("Error While getting Sub Chapter");
		}

		return childGroup;
	}

	public String getCatalogueOrientation(int catalogue_id) {

		String catalogueOrientaion = null;
		try {

			Hashtable<String, Integer> objects = new Hashtable<String, Integer>();

			JsonToDB model = new JsonToDB(DbUtil
					.getModelname("eccatalogues.Grid"), "");

			objects.put("client_id", Settings.clientId);
			// The grid is looked up from FreeScrollView.id; the catalogue_id argument is not read.
			// Returns null when no grid row or no orientation is found.
			objects.put("id", getGridID(FreeScrollView.id));
			JSONArray gridArray = model.getObjects(objects);

			if (gridArray != null && gridArray.optJSONObject(0) != null
					&& gridArray.optJSONObject(0).has("orientation")) {
				catalogueOrientaion = gridArray.optJSONObject(0).getString(
						"orientation");
			}

		} catch (Exception e) {
			Logger.error("getLanguageNameForId error : ", e);
		}

		return catalogueOrientaion;
	}

	/**
	 * Method initAddonSettingsData. Take the Addon setting data and sotre in
	 * internal variable;
	 */
	public void initAddonSettingsData() {

		Logger.log("Pager init AddonSetting Started");
		isTOCEnabled = DbUtil.isTOCEnabledInAddon(catalougeId);
		isShareEnabled = DbUtil.isShareEnabledInAddon(catalougeId);
		isBookmarkEnabled = DbUtil.isBookmarkEnabledInAddon(catalougeId);
		isSearchEnabled = DbUtil.isSearchEnabledInAddon(catalougeId);
		isCaptchaEnabled = DbUtil.isCaptchaEnabledInAddon(catalougeId);
		isShoppingListEnabled = DbUtil.isShoppingListEnabledInAddon(catalougeId);
		isFacebookEnable = DbUtil.isFacebookLikeEnableInAddon(catalougeId);
		// Replaces the map built at field initialisation, so isSocialMediaEnabled reads only these
		// settings.
		socialShareSettings = DbUtil.getSocialMediaVisibleList(catalougeId);
		Logger.log("Pager init AddoSettings End");
	}

	public boolean isFacebookLikeEnabled() {
		return isFacebookEnable;
	}

	public boolean isTOCEnabled() {
		return isTOCEnabled;
	}

	public boolean isShareEnabled() {
		return isShareEnabled;
	}

	public boolean isBookmarkEnabled() {
		return isBookmarkEnabled;
	}

	public boolean isSearchEnabled() {
		return isSearchEnabled;
	}

	public boolean isCaptchaEnabled() {

		return isCaptchaEnabled;
	}

	public boolean isShoppingListEnabled() {
		return isShoppingListEnabled;

	}

	/**
	 * Method isSocialMediaEnabled. Check the whether social shating is enabled
	 * or not.
	 * 
	 * @return boolean True if enabled or else false.
	 */
	public boolean isSocialMediaEnabled(String packageName) {
		boolean result = true;
		// Packages missing from the settings count as enabled.
		if (socialShareSettings.containsKey(packageName)) {
			result = socialShareSettings.get(packageName);
		}

		return result;
	}

	/***
	 * Method getSocialMediaList.
	 * 
	 * Returns the entire list of social media and their share option.
	 * 
	 * @return HashMap
	 */
	public HashMap<String, Boolean> getSocialMediaList() {

		return socialShareSettings;
	}

}
