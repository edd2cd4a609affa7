/*
 * An activity whose static methods give a Unity scene its scene name, service domain, CDN host,
 * locale and data version, and send its analytics events. Each constructor stores the scene and
 * context in static fields, so the most recently constructed instance wins. It then calls
 * initTrackEvent, which initializes ZizeraApp, registers a UtagTracker as the analytics service
 * once init succeeds, starts a NetworkManager and fetches the current 3D-model data version. A
 * fetched version is saved through setDataVersion and read back by getDataVersion, which falls
 * back to the in-memory value.
 */
package com.belmeria.ikeapot;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ec.zizera.InitCallback;
import com.ec.zizera.UserPreferences;
import com.ec.zizera.ZizeraApp;
import com.ec.zizera.ZizeraServices;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.NetworkManager;
import com.ec.zizera.internal.net.ZRestCallback;
import com.ec.zizera.internal.net.ZizeraRestManager;
import com.ec.zizera.internal.version.DataVersion;
import com.selravik.catalogue.android.ClientApplication;
import com.selravik.catalogue.android.UnityPlayerActivity;
import com.selravik.catalogue.android.analytics.UtagTracker;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartUnityClass extends UnityPlayerActivity
{
	public static Context _context;
	public static Context _contextParent;
	private static String _scene;

	/**
	 * This value is compared with each "model" field in the version response, and it is also built
	 * into DATA_VERSION_URL once, when the class is initialized.
	 */
	public static String MODEL_BELMERIA="androidapp-3dmodels";
	private static final String KEY_DATA_VERSION = "3dmodels-dataVersion";
	private static final String DATA_VERSION_URL = "http://catalogue.example/shop/v1/api/versions?where=model+is+"+MODEL_BELMERIA;
	
	static String  cdn="assets.example";
	static String serviceDomain = "http://"+cdn;
	/**
	 * Returned by getDataVersion until a non-empty stored preference or a fetched version replaces
	 * it.
	 */
	static String dataVersion="1.0.0";
	static String locale="en_US";
	
	public static String VERSION="version";
	/**
	 * Bound to the main looper so that quitPlugin can run the player's quit on the UI thread.
	 */
	public static Handler UIHandler = new Handler(
	Looper.getMainLooper());
	
	public StartUnityClass(String scene)
	{
		_context = this;
		_scene = scene;

		initTrackEvent();
	}

	public StartUnityClass(String scene, Context cParent)
	{
		_contextParent = cParent;
		_context = this;
		_scene = scene;

		initTrackEvent();

	}

	public static String GetScene()
	{
		return _scene;
	}

	public static boolean LogMessageFromUnity(String msg)
	{
		return true;
	}
	
	public static String getServiceDomain()
	{
		Logger.log("getServiceDomain:"+serviceDomain);
		return serviceDomain;
	}
	
	public static String getCDN()
	{
		Logger.log("getCDN:"+cdn);
		return cdn;
	}
	
	public static void pluginLoadCompleted()
	{
		Logger.log("pluginLoadCompleted:","");
	}
	
	/**
	 * props must be JSON object text. For example, {"e":["piyr_favorite_selected","piyr_chosen"]}
	 * loses its first element, becomes {"e":""} after the array is replaced, and then gains the
	 * combined content_event.
	 */
	public static void logStats(String type, String name, String props)
	{
		Logger.log("logStats:"+type+"-"+name+"-"+props);
		try
		{
			JSONObject jObject=null;
			
			// Combined piyr events are stripped from the props and sent as one content_event value
			if(props.contains("piyr_favorite_selected") && props.contains("piyr_chosen"))
			{
				String temp=props.toString().replace("\"piyr_favorite_selected\",","");
				temp=temp.replace("[\"piyr_chosen\"]","\"\"");
				
				Logger.log("START Tracking:"+temp);
				jObject = new JSONObject(temp);
				jObject.put("content_event", "piyr_favorite_selected,piyr_chosen");
			}
			else
			{
				jObject = new JSONObject(props.toString());
			}
			
			
			ZizeraServices.getAnalyticsService().trackEvent(type, name, "", jObject);
			
			
		}
		catch(Exception e)
		{
			Logger.log("START Tracking:"+e.toString());
		}
	}
	
	public static String getDataVersion()
	{
		// A missing or empty preference keeps the current in-memory value instead of clearing it.
		String temp=UserPreferences.get(KEY_DATA_VERSION);
		if(temp!=null&&!temp.equalsIgnoreCase("")) dataVersion=temp;
		
		Logger.log("START getDataVersion", ":"+dataVersion);
		return dataVersion;
	}
	
	/**
	 * Updates the in-memory copy and persists it, so the value survives for later getDataVersion
	 * calls.
	 */
	public static void setDataVersion(String version)
	{
		Logger.log("START setDataVersion", ":"+version);
		dataVersion=version;
		UserPreferences.set(KEY_DATA_VERSION, dataVersion);		
	}
	
	/**
	 * Refreshes the static locale field on every call and returns the preference value directly.
	 */
	public static String GetLocale()
	{
		setLocale(UserPreferences.getLocaleCode(false));
	    Logger.log("START GetLocale : " + locale);
	    return UserPreferences.getLocaleCode(false);
	}
	
    
   public static void quitPlugin(){
	   
		try
		{
			Logger.log("START GetLocale:"+locale);
			// When no player exists, nothing is posted and the call does nothing.
			if(mUnityPlayer!=null)
			{
				UIHandler.post(new Runnable()
				{
					public void run()
					{
						Logger.log("CloseApp: coming here in closing the app");
						mUnityPlayer.quit();
					}
				});
			}	
		}
		catch(Exception e)
		{
			Logger.error(e);
		}
   }
	
	public static void setLocale(String value)
	{
		locale=value;
	}
	
	/**
	 * Fetches the version list asynchronously, so the stored data version changes only after
	 * onSuccess runs.
	 */
	private static void getUpdatedVersion()
	{
		String url = DATA_VERSION_URL;

		JSONObject query = new JSONObject();
		try {
			JSONObject q = new JSONObject();
			q.put("model", MODEL_BELMERIA);
			query.put("where", q);
		} catch (JSONException e) {
		}
		
		Logger.log("DUM_ url = "+url);
		ZizeraRestManager.getRestManager().get(url, new  ZRestCallback<String>() 
		{		@Override
				public void onSuccess(String response) 
				{
		        	try 
		        	{
					  	String vers="", model="";
						JSONArray jsonArray = new JSONArray(response);
						// Every entry with a matching model and a non-empty version is saved, so
						// the last such entry wins. For example,
						// [{"model":"androidapp-3dmodels","version":"2.1"}] stores "2.1". If an
						// entry lacks either key, getString throws and the remaining entries are
						// skipped.
						for (int i = 0, count = jsonArray.length(); i < count; i++) 
						{
					            JSONObject jsonObject = jsonArray.getJSONObject(i);
				
					            vers = jsonObject.getString(VERSION);
					            model = jsonObject.getString("model");
					            DataVersion dataVersion= new DataVersion(model, vers);
					           
					            if((model != null) && model.equals(MODEL_BELMERIA))
					            {
					        		if((vers!=null) && (!vers.equalsIgnoreCase("")))
					        		{
					        				Logger.log("START GetVersion:"+vers);				        				
					        				setDataVersion(vers);
					        		}
					            }
						}
		        	}
		        	catch (JSONException ex) 
		        	{
		        		Logger.error(ex);		        		
					}		        	
			
				}

				@Override
				public void onError(int code, String error)
				{
					// On a failed request the previously stored version stays in use.
					Logger.log("DUM_ url code= " + code + ";error:"+error );
				}

				@Override
				public Class<?> getReturnType()
				{
					return String.class;
				}
		});
	}
	
	
	
	private static String getHost(String FullURL, boolean getProt)
	{
		String host="";
		
		
		try 
		{
			URL aURL = new URL(FullURL);
			host=aURL.getHost();
			if(getProt)
				host=aURL.getProtocol()+"://"+host;
			
		} 
		catch (Exception ex) 
		{
		}
		
		return host;
	}
	
	
	// PIYR Specific variables..
	public static  JSONObject piyrDataSource= null;
	
	/**
	 * Although this is an instance method, it writes a static field that all instances share.
	 */
	public void setAnalyticsDataSource(JSONObject info) 
	{
		piyrDataSource=info;
	 }
	

	private void initTrackEvent()
	{
		
		try
		{
			
			  ZizeraApp.init(new InitCallback() 
			  {
					@Override
					public void onSuccess() 
					{
						Logger.log("ZizeraApp Initialized...");
						ZizeraServices services = ZizeraApp.Services;
						// logStats goes through the service registered here, so events sent before
						// init succeeds depend on whatever analytics service existed before.
						ZizeraServices.registerServiceType(ZizeraServices.ServiceType.ANALYTICS,new UtagTracker()); 
					}

					@Override
					public void onError(int code, String errorMessage) 
					{
						Logger.error("ZizeraApp Initialize error...");
					}

					@Override
					public void onUpgrade(String oldVersion, String newVersion)
					{
					}
			  });
			  
			  // These run as soon as ZizeraApp.init returns, without waiting for its callback. Any
			  // exception they throw is swallowed.
			  NetworkManager mNManager= new NetworkManager(ClientApplication.getContext());
			  mNManager.init();
			  getUpdatedVersion();
		}
		catch(Exception e)
		{
		}	
	}
}
