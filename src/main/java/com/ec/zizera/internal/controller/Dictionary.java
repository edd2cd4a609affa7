/*
 * Caches translations for one language as named categories, each a JSONObject mapping keys to
 * strings. The map and the language code are static, so every instance shares them, and
 * constructing any Dictionary empties the cache. getInstance keeps a single instance and rebuilds
 * it only when the language changes. Categories arrive as JSON through loadDictionary and
 * addAllCategory, or are fetched from Locale by addCategory. getString reads them without needing
 * an instance.
 */
package com.ec.zizera.internal.controller;

import com.ec.zizera.internal.Locale;
import com.ec.zizera.internal.log.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class Dictionary {

	private static HashMap<String, JSONObject> dictionary;
	public static Dictionary instance;
	
	private static String mLanguageCode;

	public Dictionary(String languageCode){
		mLanguageCode = languageCode;
		dictionary = new HashMap<String, JSONObject>();
	}
	
	/**
	 * Returns null when nothing is loaded, the category is missing or the key is absent. Read
	 * errors are logged and also yield null.
	 */
	public static String getString(String category, String key) {
		String word = null;
		try {
			if (dictionary != null && dictionary.get(category) != null) {
				if (dictionary.get(category).has(key))
					word = dictionary.get(category).getString(key);
			}
		} catch (Exception e) {
			Logger.error("LOCALE getString Exception:"+e);
		}
		return word;
	}
	
	/**
	 * The comparison ignores case, so getInstance("en") followed by getInstance("EN") returns the
	 * same object, while "fr" creates a new one and drops every cached category. The null check
	 * short-circuits before mLanguageCode is read.
	 */
	public static Dictionary getInstance(String languageCode) {
		if(instance == null || (!mLanguageCode.equalsIgnoreCase(languageCode))){
			instance = new Dictionary(languageCode);
		}
		return instance;
	}
	
	public boolean hasCategory(String category){
		boolean hasCategory = false;
		try{
			if(dictionary != null && !dictionary.isEmpty()){
				if(dictionary.get(category) != null){
					hasCategory = true;
				}
			}
		}catch(Exception e){
			Logger.error("LOCALE hasCategory Exception:"+e);
		}
		return hasCategory;
	}
	
	/**
	 * Never returns null: a missing category yields a new empty object.
	 */
	public JSONObject getCategory(String category) {
		JSONObject categoryValue = new JSONObject();
		try {
			if (hasCategory(category)) {
				categoryValue = dictionary.get(category);
			}
		} catch (Exception e) {
			Logger.error("LOCALE getCategory Exception:"+e);
		}
		return categoryValue;
	}
	
	public void loadDictionary(String category, JSONObject translations) {
		try {
			if(dictionary == null)
				dictionary = new HashMap<String, JSONObject>(); 
			dictionary.put(category, translations);
		}catch(Exception e){
			Logger.error("LOCALE loadDictionary Exception:"+e);
		}
	}
	
	/**
	 * A null result from Locale leaves any existing entry for the category untouched.
	 */
	public void addCategory(String category){
		try{
			if(dictionary == null)
				dictionary = new HashMap<String, JSONObject>(); 
			JSONObject translations = new Locale().getTranslationsFromJS(category);
			if (translations != null) {
				dictionary.put(category, translations);
			}
		}catch(Exception e){
			Logger.error("LOCALE loadDictionary Exception:"+e);
		}
	}
	
	public void deleteCategory(String category){
		try{
			if(dictionary != null && dictionary.containsKey(category)){
				dictionary.remove(category);
			}
		}catch(Exception e){
			Logger.error("LOCALE removeCategory Exception:"+e);
		}
	}
	
	/**
	 * Does nothing unless languageCode matches the loaded language. Replacing the values of
	 * existing keys does not change the key set, so iterating it while addCategory writes is
	 * allowed.
	 */
	public void updateAll(String languageCode){
		try{
			if(dictionary != null && (languageCode.equalsIgnoreCase(mLanguageCode))){
				Set<String> keys = dictionary.keySet();
				for (String key : keys) {
					Logger.log("LOCALE updateAll key:"+key);
					addCategory(key);
	            }
			}
		}catch(Exception e){
			Logger.error("LOCALE updateAll Exception:"+e);
		}
	}
	
	/**
	 * Skips keys that are empty or whose value is not a JSON object. Each failure is logged per
	 * key, and the remaining categories still load.
	 */
	public void addAllCategory(JSONObject allCategoryObject) {
		try {
			if (dictionary == null)
				dictionary = new HashMap<String, JSONObject>();
			Iterator mIterator = allCategoryObject.keys();
			while (mIterator.hasNext()) {
				String category = (String) mIterator.next();
				if (category != null && category.length() > 0) {
					try {
						JSONObject translations = allCategoryObject.getJSONObject(category);
						if (translations != null) {
							dictionary.put(category, translations);
						}
					} catch (Exception e) {
						Logger.error("getTranslationsFromJS Exception:" + e);
					}
				}
			}
		} catch (Exception e) {
			Logger.error("LOCALE updateAll Exception:" + e);
		}
	}
}
