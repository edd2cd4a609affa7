/*
 * Looks up translated UI strings by key from a per-language JSON file, falling back to a bundled
 * default JSON resource. Constructing an instance resolves the language's file paths and caches
 * the bundled defaults. It then either parses the local file at once, when its stored version
 * matches the app's settings version, or downloads a zipped copy and parses it in the callback.
 * The parsed map and the default JSON are static, so the lookup methods serve whichever language
 * was loaded last.
 */
package com.ec.rpc.controller;

import android.os.Handler;

import com.ec.rpc.common.BaseApp;
import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.data.BaseService;
import com.ec.rpc.core.data.DbUtil;
import com.ec.rpc.core.data.JsonUtil;
import com.ec.rpc.core.data.service.CallbackProxy;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.view.ViewManager;
import com.selravik.catalogue.android.R;
import com.jayway.jsonpath.Filter;
import com.jayway.jsonpath.JsonPath;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class Dictionary {
	/**
	 * Shared by all instances and the static lookups; it is null until a parse starts and is reset
	 * to null at the start of each parse, so lookups meanwhile fall back to the defaults.
	 */
	private static HashMap<String, String> dictionary;
	/**
	 * Optional; it receives message 1 after each parse attempt, whether that attempt succeeded or
	 * not.
	 */
	private Handler onDownloadComplete ;
	private  int languageId;
	private String languageCode;
	private static String defaultDictionaryJson  = "";
	private String dictionaryDirPath = "";
	private String dictionaryFilePath  = "";
	private String dictionaryFileName = "translation.js";
	
	public Dictionary( int languageidLocale,String languageCodeLocal) {
		languageId = languageidLocale;
		languageCode = languageCodeLocal;
		init();
	}
	public Dictionary( int languageidLocale,String languageCodeLocal, Handler handler) {
		languageId = languageidLocale;
		languageCode = languageCodeLocal;
		onDownloadComplete = handler;
		init();
	}
	
	/**
	 * Builds a new list of the six help keys on each call, so a caller may change it freely.
	 */
	public static ArrayList<String> getHelpKeyWords() {
		ArrayList<String> helpKeys = new  ArrayList<String>();
		helpKeys.add("HELP_SHOPPINGLIST_TEXT");
		helpKeys.add("HELP_SHARE_TEXT");
		helpKeys.add("HELP_SEARCH_TEXT");
		helpKeys.add("HELP_OVERVIEW_TEXT");
		helpKeys.add("HELP_FAVOURITES_TEXT");
		helpKeys.add("HELP_LANGUAGE_TEXT");

		return helpKeys;
	}
	/**
	 * Missing and empty entries both fall back to getDefultTranslation, which returns the bundled
	 * text or else the key itself, so a key absent everywhere comes back unchanged.
	 */
	public static String getWord(String key) {
		
		String word = "";
		if(dictionary != null) word = dictionary.get(key);
		
		if(word == null || word.equals("")) {
			word = getDefultTranslation(key);
		}
		return word;
	}
	/*
	 * Replacing param given in Html format ( %param_name%)
	 */
	public static String getWord(String key , HashMap<String, String> params) {
		// Placeholders look like %name%: "Hi %user%" with user=Ann gives "Hi Ann". The default
		// text is fetched before the loop when the key is missing, so its placeholders are
		// replaced too.
		String word = "";
		if(dictionary != null) word = dictionary.get(key);
		// Unlike the one-argument overload, only a missing entry falls back here; an entry holding
		// an empty string is kept.
		if(word == null) word = getDefultTranslation(key);
		Iterator<String> iter = params.keySet().iterator();
		while (iter.hasNext()) {	
			 String paramName = iter.next();
			 String value = params.get(paramName);
			 if(word!= null) { 
				 word =  word.replace("%"+paramName+"%", value);  
			 }else{
				 word = getDefultTranslation(key);
			 }
			 
		} 
		return word;
	}
	
	/**
	 * Same lookup as the overload above, but each parameter name is replaced as bare text without
	 * % marks: with NAME=Ann, "Hi NAME" gives "Hi Ann", and every occurrence is replaced, even
	 * inside longer words.
	 */
	public static String getWordRTL(String key , HashMap<String, String> params) {
		String word = "";
		if(dictionary != null) word = dictionary.get(key);
		if(word == null) word = getDefultTranslation(key);
		Iterator<String> iter = params.keySet().iterator();
		while (iter.hasNext()) {	
			 String paramName = iter.next();
			 String value = params.get(paramName);
			 if(word!= null) { 
				 word =  word.replace(paramName, value);  
			 }else{
				 word = getDefultTranslation(key);
			 }
			 
		} 
		return word;
	}
	
	private  void  downloadDictionary() {
		
		// The stored version is prefixed with "v=" so it can be compared, ignoring case, against
		// Settings.version in that form.
		String existingVersion = "v="+JsonUtil.getTranslationVersion(languageId);
		String newVersion = Settings.version.toLowerCase();
		File jsonFile = new File(dictionaryFilePath);
		// The local file is reused only when it exists and its version matches; onloadDictionary
		// then runs directly on this thread with a null result.
		if (jsonFile.exists() && existingVersion.equalsIgnoreCase(newVersion)) {
			onloadDictionary(null);
		}else{
			try {
				BaseService service = new BaseService("translation/"+languageId, dictionaryDirPath, false);
				// The callback is named by a string, so this string and the onloadDictionary
				// method name must stay in step.
				service.downloadZippedData(new CallbackProxy(this,"onloadDictionary"));
			} catch(Exception e) {
				Logger.error("Error : "+e.getMessage());
			}
		}
	}
	
	/**
	 * True only when the file is on disk and a parse has produced a map; while a parse is running
	 * the map is null, so this returns false.
	 */
	public boolean hasDictionary() {
		File jsonFile = new File(dictionaryFilePath);
		if(jsonFile.exists() && dictionary!=null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * The paths must be set first, because downloadDictionary reads dictionaryFilePath to decide
	 * whether to reuse the local file.
	 */
	public void init() {
		dictionaryDirPath = FileManager.getDictionaryPath(languageCode);
		dictionaryFilePath = FileManager.getDictionaryFilePath(languageCode) ;
		loadDefaultDictionary();
		Logger.log("loading DefaultDictionary... ");
		downloadDictionary();
	}
	
	

	public void onloadDictionary(Object result) {
		Logger.log("Translation : onloadDictionary");
		
		try {
			// Cleared before reading, so a failed read leaves lookups on the bundled defaults; a
			// failure partway through the entries leaves a map holding only the entries read so
			// far.
			dictionary = null;
			// Lines are joined without newline characters.
			BufferedReader bufferedReader = new BufferedReader(new FileReader(new File(dictionaryFilePath)));
			String read = "";
			StringBuilder builder = new StringBuilder("");
			while (true) {
				read = bufferedReader.readLine();
				if (read == null) {
					break;
				}
				builder.append(read);	
			}
			bufferedReader.close();

			String jsontext = new String(builder);
			JSONObject json;

			json = new JSONObject(jsontext);
			JSONArray objs = json.getJSONArray("all_data");
			dictionary = new HashMap<String, String>();
			for (int i = 0; i < objs.length(); i++) {
				String key = objs.getJSONObject(i).getString("textid");
				String value = objs.getJSONObject(i).getString("text");
				// An entry with an empty text takes its defaultText instead.
				if(value == null || value.equals("")) {
					value =   objs.getJSONObject(i).getString("defaultText");
				}
				dictionary.put(key, value);
			}
			
			// Reached only after every entry has parsed.
			DbUtil.setTranslationDataVersion("");
		} catch (Exception je) {
			Logger.error("Error while parsing translation js"+je.getMessage());
		}
		// Runs whether or not the parse succeeded, as does the handler message below.
		ViewManager.resetRTL(languageCode);
		Logger.log("onloadDictionary Parsing translation js");
		if(onDownloadComplete != null) onDownloadComplete.sendEmptyMessage(1);
	}

	/**
	 * Reads the raw resource one byte at a time and decodes it with the platform default charset;
	 * after a read error, the bytes read so far are still stored.
	 */
	private static void loadDefaultDictionary() {
		InputStream defaultDictionary = BaseApp.getContext().getResources().openRawResource(R.raw.dictionary);
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		try {
			int ctr;
			ctr = defaultDictionary.read();
			while (ctr != -1) {
				byteArrayOutputStream.write(ctr);
				ctr = defaultDictionary.read();
			}
			defaultDictionary.close();
		} catch (IOException e) {
			Logger.error("Error", e);
		}
		defaultDictionaryJson = byteArrayOutputStream.toString();
	}

	/**
	 * The key is spliced unquoted into the JsonPath filter on textid, and the loop keeps the text
	 * of the last matching entry. An error, no match or an empty text all yield the key itself, so
	 * an unknown key "HELP_SHARE_TEXT" returns "HELP_SHARE_TEXT".
	 */
	public static String getDefultTranslation(String key) {
		JSONArray dictObj = null; 
		String defaultTranslation = "";
		try {
				// Loads the defaults lazily when a lookup runs before any instance has been
				// constructed.
				if(defaultDictionaryJson ==null || defaultDictionaryJson.equals("")){
					loadDefaultDictionary();
				}
				dictObj = new JSONArray(JsonPath.read(defaultDictionaryJson, "$.all_data[?(@.textid == "+key+")]", new Filter[0]).toString());
				if(dictObj !=null) {
					for(int i=0;i<dictObj.length();i++) {
						defaultTranslation = dictObj.optJSONObject(i).getString("text");
							
					}
				}
			
		} catch(Exception e) {
			Logger.error("Error while reading Default dictionary: ", e);
		}
		if(!defaultTranslation.equals(""))	return defaultTranslation;	
		else return key;
	}

}
