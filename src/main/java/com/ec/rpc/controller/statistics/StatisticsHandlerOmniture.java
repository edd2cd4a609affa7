/*
 * Reports tracking events through the Adobe ADMS_Measurement library. update_settings must run
 * first: it fetches the shared measurement instance and sets the account, charset, currency and
 * server. Each track call clears the library's variables and fills channel, app state and numbered
 * props/eVars from the params. It then sets events and products by view name or from JSON extras,
 * applies extraParams last so they override earlier values, and sends through invoke_stats.
 */
package com.ec.rpc.controller.statistics;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.ec.rpc.common.BaseApp;
import com.ec.rpc.core.log.Logger;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsHandlerOmniture extends StatisticsBaseHandler {

	/**
	 * Null until update_settings runs. Calling use_dev_settings or invoke_stats before then throws
	 * NullPointerException.
	 */
	private ADMS_Measurement measurement;

	@Override
	public void update_settings(JSONObject settings) {
		try
		{
			// Obtain a reference to the shared singleton instance of ADMS_Measurement for the application context
			measurement = ADMS_Measurement.sharedInstance(BaseApp.getContext());
		    // A missing key makes getString throw JSONException; the remaining setters are
		    // skipped, but measurement is already assigned. A null settings object throws
		    // NullPointerException, which this catch does not handle.
		    measurement.setReportSuiteIDs(settings.getString("android_live_account"));														
		    measurement.setCharSet(settings.getString("charset"));																		
		    measurement.setCurrencyCode(settings.getString("currency_code"));																	
		    measurement.setTrackingServer(settings.getString("tracking_server"));
		    measurement.setOfflineTrackingEnabled(true);
		    measurement.setDebugLogging(false);
		}
		catch(JSONException e)
		{
			Logger.log("Error while updating settings for omniture",e);
		}
	}

	@Override
	public void use_dev_settings() {
	    measurement.setDebugLogging(false);
	}
	
	@Override
	public void invoke_stats(Hashtable<String, Object> stats_values) {
		Logger.log("Tracking ominiture %s %s %s",measurement.getCurrencyCode(),measurement.getProp(8),measurement.getAppState());
		measurement.track();
	}

	@Override
	public void track(StatisticsTrackingParams params) {
		try {
					// Clearing first keeps props, eVars and events from the previous event out of
					// this one.
					measurement.clearVars();
				    // The page name is used as channel
				    measurement.setChannel(params.page_name.toLowerCase());
				    // App state is <page name>><view name>
				    measurement.setAppState(params.page_name.toLowerCase()+">"+params.view_name);
				    // Market code in lower case
				    measurement.setProp(8, params.country.toLowerCase());
				    measurement.setEvar(7, params.country.toLowerCase());
				    // Take the language part out of codes separated by '_' or '-'
				    String lang = params.language;
				    String pattern = "\\_|\\-";
				    // Examples: "en_US" splits into two parts containing '_', so it gives "US".
				    // "en-US" gives "en". "zh_Hant_TW" gives "Hant". "en" gives "en".
				    String[] lang_split_arr = lang.split(pattern);
					if(lang_split_arr.length == 3 || 
					   lang_split_arr.length == 2 && lang.split("_").length > 1) {
						lang = lang_split_arr[1];		  
					} else {
						lang  = lang_split_arr[0];
					}
				    
				    measurement.setProp(17, lang.toLowerCase());
					measurement.setEvar(22, lang.toLowerCase());
					
				    measurement.setProp(31, params.application);
				    measurement.setEvar(31, params.application);
				    measurement.setProp(24, String.format("mode>%s",BaseApp.getScreenOrientation()));
				    
					// Only the first matching branch runs, so the extras JSON is read only when
					// none of the three named views match.
					if(params.view_name.contains("view_product")) {
						measurement.setEvents("event3,prodView");
					    measurement.setProducts(";"+params.products);
					    measurement.setEvar(53,"Online Catalogue");
					} 
					else if(params.view_name.equals("catalogue_download>initiated")) {
						measurement.setEvents("event9");
						measurement.setProp(9, params.application);
						measurement.setEvar(9, params.application);
					}
					//Adding the measurement values for search
					else if(params.view_name.equals("search>performs")) {
						measurement.setEvents("event1");
						measurement.setProp(6, params.searchterm);
						measurement.setProp(42, params.searchresults);
						measurement.setEvar(1, params.searchterm);						
					}
					else if(params.extras != null && !params.extras.equals("")) {
						try
						{
							// Expected shape:
							// {"events":"event5","products":";sku","properties":{"8":"x"},"eVar":{"7":"y"}}.
							// The keys of "properties" and "eVar" must be numeric strings. A
							// missing "events" key throws, and the rest of the extras are skipped.
							JSONObject statsObj = new JSONObject(params.extras);
							if(statsObj != null)
							{
								if(statsObj.getString("events") != null)
								{
									measurement.setEvents(statsObj.getString("events"));
								}
								if(!statsObj.isNull("products") && statsObj.getString("products") != null)
								{
									measurement.setProducts(statsObj.getString("products"));
								}
								
								JSONObject pObj = statsObj.optJSONObject("properties");
			            		if(pObj != null)
			            		{
			            			for(int i=0;i<pObj.length();i++)
			            			{
			            				// Each key is read both as the prop number and as the name
			            				// used to look up its value.
			            				measurement.setProp(pObj.names().getInt(i), pObj.getString(pObj.names().getString(i)));
			            			}
			            		}
			            		
			            		JSONObject eObj = statsObj.optJSONObject("eVar");
			            		if(eObj != null)
			            		{
			            			for(int i=0;i<eObj.length();i++)
			            			{
			            				measurement.setEvar(eObj.names().getInt(i), eObj.getString(eObj.names().getString(i)));
			            			}
			            		}
							}
						}
						catch(Exception e)
						{
							Logger.error("Error whil parsing Junaio stats json",e);
						}
					}
					
					
					// Runs after every branch above, so non-empty events or products here replace
					// the ones set earlier.
					if(params.extraParams != null) {
						if(params.extraParams.events != null && params.extraParams.events != "")
							measurement.setEvents(params.extraParams.events.toString());
						
						if(params.extraParams.products != null && params.extraParams.products != "")
							measurement.setProducts(params.extraParams.products.toString());
							
						if(params.extraParams.properties != null) 
						{
							Set eventSet = params.extraParams.properties.entrySet();
							Iterator kIterator = eventSet.iterator();
							
							while(kIterator.hasNext()) 
							{
						      Map.Entry mapEntry = (Map.Entry)kIterator.next();
						      // Keys must be Integer and values String. Otherwise the cast throws,
						      // the outer catch swallows it, and nothing is sent.
						      Integer keyValue = (Integer)mapEntry.getKey();
						      String  value  = (String)mapEntry.getValue();
						      measurement.setProp(keyValue,value);
						    }
						}
						
						if(params.extraParams.eVars != null) 
						{
							Set eventSet = params.extraParams.eVars.entrySet();
							Iterator kIterator = eventSet.iterator();
							while(kIterator.hasNext()) 
							{
						      Map.Entry mapEntry = (Map.Entry)kIterator.next();
						      Integer keyValue = (Integer)mapEntry.getKey();
						      String  value  = (String)mapEntry.getValue();
						      measurement.setEvar(keyValue,value);
						    }
						}
					}
				    
				    // Send the collected values
				    invoke_stats(null);
		}
		catch(Exception e) { }
	}
}
