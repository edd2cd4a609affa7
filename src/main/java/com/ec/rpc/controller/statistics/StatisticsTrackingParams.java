/*
 * Builds the values sent with one statistics tracking call. Each constructor stores any fields of
 * its own and then calls init, which fills page, view, app version, market, language and network
 * status from the current catalogue or from settings. Two inner builder classes collect an event,
 * numbered properties, eVars and a ;-joined product list, and create their maps only on first use.
 * NewExtraParams also holds string-keyed extra values, an extras name and a share selection.
 * Because the builders are inner classes, each one needs an enclosing instance, which
 * getExtraParamInstance supplies.
 */
package com.ec.rpc.controller.statistics;

import com.ec.rpc.common.SystemUtils;
import com.ec.rpc.configuration.SettingsInitializer;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.view.ViewManager;

import java.util.HashMap;

public class StatisticsTrackingParams {

	public String ref;
	public String page_name;
	public String view_name;
	public String application;
	public String country;
	public String language;
	public String extras;
	public String screen_size;
	public String page_number;
	public String orientation;
	public String products;
	public NewExtraParams extraParams;
	/**
	 * Starts as online, but every init call resets it from the current network check.
	 */
	public String connectionStatus = "online";

	/**
	 * Only the search constructor sets these; the other constructors leave them null.
	 */
	public String searchterm,searchresults;

	public StatisticsTrackingParams () {
	}

	public StatisticsTrackingParams (String viewName) {
        init(viewName, "","");
    }
	
	public StatisticsTrackingParams (String viewName, String pageName) {
        init(viewName, pageName,"");
    }

	/**
	 * results is stored as decimal text, so 12 becomes "12".
	 */
	public StatisticsTrackingParams (String viewName,String searchTerm, int results) {
		searchterm = searchTerm;
		searchresults = ""+results;
        init(viewName, "","");
    }
	
    public StatisticsTrackingParams (String viewName, String pageName, NewExtraParams  extraParams1) {
        this.extraParams = extraParams1;
        init(viewName, pageName, this.extras);
    }
    
    /**
     * NewExtraParams is an inner class, so a throwaway StatisticsTrackingParams is created only to
     * act as its enclosing instance. The returned builder is not attached to any tracking object.
     */
    public  static NewExtraParams getExtraParamInstance(){
    	StatisticsTrackingParams tParam = new StatisticsTrackingParams();
    	return tParam.new NewExtraParams();
    }

    public StatisticsTrackingParams (String viewName, String pageName, String extras) {
        init(viewName, pageName, extras);
    }
    
    public StatisticsTrackingParams (String viewName, String pageName,String extras,String products) {
    	this.products =products;
        init(viewName, "", "");
    }
    
    /**
     * Same as the three-argument builder form with an empty page name, so page, country and
     * language come from the current catalogue.
     */
    public StatisticsTrackingParams (String viewName, NewExtraParams  extraParams1) {
    	this(viewName, "", extraParams1);
    }

    /**
     * pageName must not be null, since toString and length are called on it. An empty pageName
     * takes page name, country and language from the current catalogue; a non-empty one takes
     * country and language from SettingsInitializer.
     */
    public void init(String viewName, String pageName, String extras) {

        // The test matches the "" literals the constructors pass. Example: with tracking code
        // "Abc" and pageName "", page_name becomes "Abc" and the next line lowercases it to "abc".
        // If the tracking code is empty, page_name stays "".
        this.page_name = (pageName == "" && !(ViewManager.getCurrentCatalogueTrackingCode()).equals(""))  ? ViewManager.getCurrentCatalogueTrackingCode() : pageName;
        this.page_name = page_name.toString().toLowerCase();
        this.view_name = viewName;
        this.application = Settings.appVersion;
        // Example: pageName "home" takes SettingsInitializer.currentMarketCode, while pageName ""
        // takes the current catalogue's market code; language follows the same rule.
        this.country = pageName.length()==0?ViewManager.getCurrentCatalogueMarketCode():SettingsInitializer.currentMarketCode;
        this.language = pageName.length()==0?ViewManager.getCurrentCatalogueLanguageCode():SettingsInitializer.currentLanguageCode;
        this.extras = extras;
        this.products = this.products!=null ? this.products : null;
        // Page number, orientation, ref and screen size are reset to empty text on every init,
        // which clears any earlier values.
        this.page_number = "";
        this.orientation = "";
        this.ref = "";
        this.screen_size = "";
        Logger.log("stats page name,view name,application,country,language,extras,products"+page_name+","+view_name+","+application+","+country+","+language+","+extras+","+products+"--"+pageName);
        connectionStatus = SystemUtils.isNetworkConected()?"online":"offline";

    }
    
    
    /**
     * Collects an event, properties, eVars and products for one tracking call. The maps stay null
     * until the first add, so readers must handle null.
     */
    public class ExtraParams{
    	String products;
    	String events;
    	HashMap<Integer, String > properties; // key -> Property No, Value -> Property Value 
    	HashMap<Integer, String> eVars; // key -> eVar
    	
    	/**
    	 * Replaces any earlier event, so only the last key added is kept.
    	 */
    	public void addEvent(String key){
    		this.events = key;
    	}
    	
    	/**
    	 * A repeated property number overwrites its earlier value.
    	 */
    	public void addProperty(Integer key, String value){
    		if(properties == null){
    			properties = new HashMap<Integer, String>();
    		}
    		properties.put(key, value);
    	}
    	
    	public void addEVar(Integer eVar, String value){
    		if(eVars == null){
    			eVars = new HashMap<Integer, String>();
    		}
    		eVars.put(eVar, value);
    	}
    	
    	/**
    	 * Joins products with ";": adding "a" then "b" gives "a;b". When products is null or empty
    	 * no separator is written, so "" followed by "b" gives "b".
    	 */
    	public void addProducts(String productStr){
    		if(this.products!=null && this.products.length() > 0){
    			this.products +=";";
    		}
            this.products = this.products != null ? this.products + productStr : productStr;
    	}
    	
    }
    
    /**
     * Follows the same collecting rules as ExtraParams, and adds string-keyed extra values, an
     * extras name and a share selection.
     */
    public class NewExtraParams{
    	String products;
    	String events;
    	HashMap<Integer, String > properties; // key -> Property No, Value -> Property Value 
    	HashMap<String, String > extraValues; // key -> Extra params judgement, Value -> Extra Values 
    	HashMap<Integer, String> eVars; // key -> eVar
    	String extrasName ; 
    	String pageNo ;
    	String shareSelection;
    	
    	public void addEvent(String key){
    		this.events = key;
    	}
    	
    	public void addProperty(Integer key, String value){
    		if(properties == null){
    			properties = new HashMap<Integer, String>();
    		}
    		properties.put(key, value);
    	}
    	
    	/**
    	 * The map is created on first use, and a repeated key overwrites its value.
    	 */
    	public void addExtraValue(String key, String value){
    		if(extraValues == null){
    			extraValues = new HashMap<String, String>();
    		}
    		extraValues.put(key, value);
    	}
    	
    	public void addEVar(Integer eVar, String value){
    		if(eVars == null){
    			eVars = new HashMap<Integer, String>();
    		}
    		eVars.put(eVar, value);
    	}
    	
    	public void addProducts(String productStr){
    		if(this.products!=null && this.products.length() > 0){
    			this.products +=";";
    		}
            this.products = this.products != null ? this.products + productStr : productStr;
    	}
    	
    	/**
    	 * Replaces rather than appends, like addEvent and addExtrasShare.
    	 */
    	public void addExtras(String extras){
    		this.extrasName = extras;
    	}
    	
    	public void addExtrasShare(String value){
    		this.shareSelection = value;
    	}
    	    	
    }
   


}
