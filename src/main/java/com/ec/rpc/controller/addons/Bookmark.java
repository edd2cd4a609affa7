/*
 * Reads, checks, updates and deletes page and product bookmarks, mostly for the catalogue cell the
 * pager currently shows. Page bookmarks are eccatalogues.Bookmark rows keyed by cell_id. Product
 * bookmarks are eccatalogues.Product rows of the current cell whose hotspot_id is either a bare
 * product id or a JSON object with a PRODUCT_ID field. Lookups go through BaseModel, log any
 * exception and fall back to an empty string, false or null. Writes are handed to JsonToDB and
 * DbUtil. Most methods read FreeScrollView.pager.currentCell, so a cell must already be on screen.
 */
package com.ec.rpc.controller.addons;

import android.content.Context;
import android.widget.EditText;

import com.ec.rpc.core.data.BaseModel;
import com.ec.rpc.core.data.DbUtil;
import com.ec.rpc.core.data.JsonToDB;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.view.SetterGetter;
import com.selravik.catalogue.android.FreeScrollView;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Bookmark extends Init {

	public static ArrayList<Integer> cellID = new ArrayList<Integer>();
	public static ArrayList<Integer> bkmID = new ArrayList<Integer>();
	public static ArrayList<Integer> catID = new ArrayList<Integer>();
	public static ArrayList<Integer> position_pointer = new ArrayList<Integer>();
	public static ArrayList<String> bookmarkDetailList = new ArrayList<String>();
	public String namespace, model_name;
	public static int adapterWidth;

	public Bookmark(Context cntx) {
		super(cntx);
	}

	/**
	 * Init's constructor also sets namespace and model_name, but on Init's own fields; Bookmark
	 * declares fields of the same names that hide them, so they are filled here again.
	 */
	public Bookmark(String namespace, int catalogue_id, int addon_id)
			throws IOException {
		super(namespace, catalogue_id, addon_id);
		this.namespace = namespace;
		model_name = DbUtil.getModelname(namespace);
	}

	// Get bookmark details like title of the bookmark and page no
	public static String[] getBookmarkedDetails() {
		// Both start as "", so a failed lookup leaves that slot empty rather than null.
		String bookmarkDescription = "", bookmarkPageNumber = "";
		try {
			// Notes and page number are read in separate try blocks, so a cell with no bookmark
			// row still yields its page number.
			bookmarkDescription = BaseModel.objectForId(
					"eccatalogues.Bookmark", FreeScrollView.pager.currentCell.id,
					"cell_id").getString("notes");
		} catch (Exception e) {
			Logger.error("Error while taking current catalogue", e);
		}
		try {
			bookmarkPageNumber = BaseModel.objectForId("eccatalogues.Cell",
					FreeScrollView.pager.currentCell.id, "id").getString("page_no");
		} catch (Exception e) {
			Logger.error("Error while taking current catalogue ", e);
		}

		// Always two elements: index 0 is the bookmark notes, index 1 the cell's page_no.
		String[] details = { bookmarkDescription, bookmarkPageNumber };

		return details;

	}

	public static boolean isProductBookmarked() {
		JSONArray productBookmark;
		boolean isProductAvailable = false;
		try {
			productBookmark = BaseModel.objectsForId(
					"eccatalogues.Product", FreeScrollView.pager.currentCell.id, "cell_id",
					"cell_id");
			for (int i = 0; i < productBookmark.length(); i++) {

				String id;
				JSONObject productDefinition = productBookmark.optJSONObject(i);
				// hotspot_id is either a plain id or JSON holding PRODUCT_ID; for product 42, both
				// "42" and {"PRODUCT_ID":"42"} match, compared case-insensitively.
				if (productDefinition.getString("hotspot_id").contains(
						"PRODUCT_ID")) {
					id = new JSONObject(productDefinition.getString("hotspot_id"))
							.getString("PRODUCT_ID");
				} else {
					id = productDefinition.getString("hotspot_id");
				}

				if (String.valueOf(SetterGetter.getProductId()).equalsIgnoreCase(id)) {
					// Stops at the first matching row.
					return true; // if Product is already bookmarked
				}

				else {
					isProductAvailable = false;
				}
			}
			return isProductAvailable;

		} catch (Exception e) {
			Logger.error("Error while fetching productBookmark availabiltiy" + e);
		}
		return isProductAvailable;
	}

	// Get Page bookmark details like title of the bookmark and page no

	public static String getBookmarkedNotes(int cell_id) {
		String bookmarkDescription = "";
		try {
			bookmarkDescription = BaseModel.objectForId(
					"eccatalogues.Bookmark", cell_id, "cell_id").getString("notes");

		} catch (Exception e) {
			Logger.error("Error while taking Page Bookmark", e);
		}
		return bookmarkDescription;
	}

	// Get Current product bookmark details like title of the bookmark

	public static String getProductBookmarkNotes(int prdouctId) {
		String bookmarkDescription = "";
		try {
			// Prefers a row of the current cell matched by the same hotspot_id rules; otherwise
			// looks up a row whose hotspot_id equals the id directly.
			JSONObject productRow = findProductBookmark(prdouctId);
			if (productRow == null) {
				productRow = BaseModel.objectForId(
						"eccatalogues.Product", prdouctId, "hotspot_id");
			}
			// If neither lookup finds a row, the exception is caught and "" is returned.
			bookmarkDescription = productRow.getString("notes");

		} catch (Exception e) {
			Logger.error("Error while taking current Prdoduct Bookmark", e);
		}
		return bookmarkDescription;
	}

	// check page bookmark or not

	public static boolean isBookmarked() {

		boolean isBookmarked = false;
		// Without a pager or a current cell the page counts as not bookmarked instead of throwing.
		if (FreeScrollView.pager != null && FreeScrollView.pager.currentCell != null)
			isBookmarked = isBookmarked(FreeScrollView.pager.currentCell.id);
		return isBookmarked;

	}

	public static boolean isBookmarked(int cellId) {

		boolean isBookmarked = false;
		try {
			JSONObject obj;
			// A cell is bookmarked when a Bookmark row with that cell_id comes back; an exception
			// counts as not bookmarked.
			obj = BaseModel.objectForId("eccatalogues.Bookmark", cellId,"cell_id");
			if (obj != null)
				isBookmarked = true;
		} catch (Exception e) {
			Logger.error("Error while read bookmark :", e);

		}

		return isBookmarked;
	}

	// Delete Page Bookmarked Page
	public static void deletePageBookmark(Context context, int cellId) {

		JsonToDB jsonDelete = new JsonToDB("Bookmark", "");
		jsonDelete.deleteBookmark(context, cellId);
	}
	
	// Delete product bookmark
	public static void deleteProductBookmark(Context context) {

		JsonToDB jsonDelete = new JsonToDB("Product", "");
		// Removes the bookmark of the product currently held by SetterGetter; the overload below
		// takes the hotspot id explicitly.
		jsonDelete.deleteProductBookmark(context,
				String.valueOf(SetterGetter.getProductId()));
	}
	

	// Update Page Bookmark Title
	public static void updateBookmark(Context context, String notes, int cell_id) {
		new JsonToDB("Bookmark", "").updateBookmark("Bookmark", notes,
				"cell_id", cell_id);
	}
	
	//Update Product Bookmark
	public static void updateProductBookmark(Context context, String notes, String hotspot_id) {

		new JsonToDB("Product", "").updateProductBookmark("Product", notes, "hotspot_id",
				hotspot_id);
	}

	// Bookmarking Page
	public void addFavouritePages(Context applicationContext, EditText note,
			String title) {
		// Saves a page bookmark for the current catalogue and cell, tagged with the navigation id
		// of the pager's current position.
		DbUtil.fnSave(note, FreeScrollView.pager.catalougeId, FreeScrollView.pager.currentCell.id,
				applicationContext, null, null, title,
				FreeScrollView.pager.getNavigationIdBySelection(FreeScrollView.pager.currentPosition), 0);
	}
	
	public static void deleteProductBookmark( Context context, String hotspotId) {
		JsonToDB jsonDelete = new JsonToDB("Product", "");
		jsonDelete.deleteProductBookmark(context, hotspotId);
		
	}

	/**
	 * Same id matching as isProductBookmarked, but returns the matching row; null when the cell
	 * has no rows or none match.
	 */
	private static JSONObject findProductBookmark(int productId) throws Exception {
		JSONArray rows = getProductBookmarkData();
		// A null result from a failed query skips the loop and yields null.
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			String id = row.optString("hotspot_id");
			if (id.contains("PRODUCT_ID")) {
				id = new JSONObject(id).getString("PRODUCT_ID");
			}
			if (String.valueOf(productId).equalsIgnoreCase(id)) {
				return row;
			}
		}
		return null;
	}

	/**
	 * Returns null when the query fails.
	 */
	public static JSONArray getProductBookmarkData() {
		JSONArray productBookmark = null;
		try {
			productBookmark = BaseModel.objectsForId(
					"eccatalogues.Product", FreeScrollView.pager.currentCell.id, "cell_id",
					"cell_id");

		} catch (Exception e) {
			Logger.error("Error while fetching productBookmark availabiltiy" + e);
		}
		return productBookmark;
	}
	
	
} // END OF CLASS
