/*
 * Static helpers that keep a local ShoppingList table of ordering codes per hotspot through
 * JsonToDB. Callers pass a tag of the form "content,hotspotId". shopDBUpdatation checks whether
 * that pair is already stored, inserts it with quantity one if not, and shows a localized toast
 * either way. Update and delete build SQL text directly and quote string values through escapeSql.
 */
package com.ec.rpc.controller;

import android.widget.Toast;

import com.ec.rpc.configuration.ClientSettings;
import com.ec.rpc.core.data.DbUtil;
import com.ec.rpc.core.data.JsonToDB;
import com.ec.rpc.core.log.Logger;
import com.selravik.catalogue.android.FreeScrollView;

import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shopping {

	/**
	 * Stores one row with quantity 1 and Cell_id 0 under the current FreeScrollView.id catalogue.
	 * If building the row throws a JSONException, the error is logged and nothing is saved.
	 */
	public static void addToShoppingList(String OrderingCode, String id) {
		JsonToDB shoppingDB = new JsonToDB("ShoppingList", "catalogue_id");
		try {
			JSONObject shoppingItems = new JSONObject();
			shoppingItems.put("catalogue_id", FreeScrollView.id);
			shoppingItems.put("Cell_id", 0);
			shoppingItems.put("content", OrderingCode);
			shoppingItems.put("quantity", 1);
			shoppingItems.put("hotspot_id", id);
			shoppingDB.save(shoppingItems, true);

		} catch (JSONException e) {
			Logger.error("Error", e);
		}
	}

	/**
	 * Returns how many stored rows match both the hotspot id and the content from the tag, or 0 if
	 * the lookup throws. Example: "A123,45" queries hotspot_id "45" with content "A123". A tag
	 * without a comma gives a one-element split, so the [1] index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int checkShoppingList(String contentToCheck) {
		JSONArray objShoppingItems = null;
		JsonToDB model = new JsonToDB(DbUtil.getModelname("eccatalogues.ShoppingList"),"hotspot_id");
		Hashtable<String, String> shopping_params = new Hashtable<String, String>();
		shopping_params.put("hotspot_id", contentToCheck.split(",")[1].toString());
		shopping_params.put("content", contentToCheck.split(",")[0].toString());
		try {
			objShoppingItems = model.getObjects(shopping_params, "hotspot_id");
		} catch (JSONException e) {
			Logger.error("Error", e);
		}
		return objShoppingItems == null ? 0 : objShoppingItems.length();
	}

	public static void deleteShoppingList(String hotspot_id, String del_content) throws JSONException {
		JsonToDB shoppingModel = new JsonToDB("ShoppingList", "catalogue_id");
		// Removes every row that matches both the hotspot id and the content, so all duplicates of
		// that pair are deleted together.
		String delQuery = "Delete from ShoppingList where hotspot_id='" + escapeSql(hotspot_id) + "' AND content='"+ escapeSql(del_content) + "'";
		Logger.log("Update :" + delQuery);
		shoppingModel.execute(delQuery);
	}

	public static void shopDBUpdatation(String tag) {
        String shoppingAddText;
        HashMap<String,String>param = new HashMap<String, String>();
        // The whole tag, not just the content, fills the %d placeholder of the notification text.
        param.put("%d", tag);      
		// Only a zero count inserts a row and tracks an "added" event; any existing match just
		// shows the already-added message.
		if (checkShoppingList(tag) == 0) {
			ClientSettings.getStatsHandler().trackShopping("added");				
			addToShoppingList(tag.split(",")[0].toString(), tag.split(",")[1]);
			shoppingAddText =  Dictionary.getWordRTL("SHOPPINGLIST_NOTIFICATION",param);
			Toast.makeText(FreeScrollView.mContext,shoppingAddText , Toast.LENGTH_SHORT).show();
		} else {
			shoppingAddText =  Dictionary.getWordRTL("SHOPPINGLIST_ADDED_NOTIFICATION",param);
			Toast.makeText(FreeScrollView.mContext,shoppingAddText , Toast.LENGTH_SHORT).show();
		}
	}

	public static void updateShoppingList(int quantity, int hotspot_id, String orderingCode) throws JSONException {
		JsonToDB shoppingModel = new JsonToDB("ShoppingList", "id");
		String s = "quantity='" + quantity + "'";
		// hotspot_id is an int, so it is not escaped. The quantity is written as a quoted literal,
		// so 3 becomes quantity='3'.
		String queryUpdate = "update ShoppingList set " + s + " where content='"+ escapeSql(orderingCode) + "'AND hotspot_id='" + hotspot_id + "';";
		Logger.log("Update :" + queryUpdate);
		shoppingModel.execute(queryUpdate);
	}

	// doubles single quotes so a value can sit inside an SQL string literal
	private static String escapeSql(String value) {
		// Example: "O'Brien" becomes "O''Brien". A null value stays null and is concatenated into
		// the query as the text null.
		return value == null ? null : value.replace("'", "''");
	}
}
