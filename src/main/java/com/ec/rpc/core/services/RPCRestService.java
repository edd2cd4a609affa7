/*
 * Sends one REST request on an AsyncTask background thread and reports the result on the UI
 * thread. A public method such as get, post, put or delete stores the callback, parameters, method
 * and resource id in fields and calls execute, so each instance serves one request. doInBackground
 * picks a request helper by method, and each helper builds the URL through buildUri and opens the
 * connection. doInBackground then reads the status and, for 200 or 201, the body, which it can
 * also save to a file. onPostExecute routes the status and body to onSuccess or onError.
 */
package com.ec.rpc.core.services;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.exceptions.RPCError;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.util.FileUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

public class RPCRestService extends AsyncTask<HttpURLConnection, HttpURLConnection, String[]>
{
	private Context mContext;
	private String mUrl;
	private RPCServiceCallBack mRestCallback;	
	private REQUEST mType;
	private HashMap<String, String> mParams;
	private String mResId;
	private String mModel;
	/**
	 * Connect timeout in milliseconds, applied by each request helper; it does not limit reading
	 * the response.
	 */
	public final int TIMEOUT = 3000;
	/**
	 * Set only by the download methods; when true, a successful body is also written through
	 * FileUtils.writeFile with mLocalBasePath and mLocalFilePath.
	 */
	private boolean canSaveAsFile=false;
	private String mLocalBasePath;
	private String mLocalFilePath;
	
	public RPCRestService(Context cxt, String mBaseUrl)
	{
		// The empty model means buildUri appends no model segment.
		this(cxt, mBaseUrl, "");
	}
	
	public RPCRestService(Context cxt, String mBaseUrl, String model)
	{
		mContext = cxt;
		mUrl = mBaseUrl;
		mModel = model;
	}
	
	public enum REQUEST
	{
		GET, POST, DELETE, PUT;
	}
	
	public String getModel()
	{
		return mModel;
	}
	public String getUrl()
	{
		return mUrl;
	}
	
	
	public void getManifest(HashMap<String, String> params, final RPCServiceCallBack callBack)
	{
		mRestCallback = callBack;
		mParams = params;
		mType = REQUEST.GET;
		mResId = null;
		execute();
	}
	public void downloadManifest(String localBasePath, final RPCServiceCallBack callBack)
	{
		// A manifest download is a plain GET on the base URL with no resource id and no extra
		// query parameters, saved as manifest.json.
		canSaveAsFile=true;
		mLocalBasePath = localBasePath;
		mLocalFilePath="manifest.json";
		getManifest(null, callBack);
	}
	public void downloadManifest(String localBasePath,String fileName, final RPCServiceCallBack callBack)
	{
		canSaveAsFile=true;
		mLocalBasePath = localBasePath;
		mLocalFilePath=fileName;
		getManifest(null, callBack);
	}
	public void downloadLivePublication(String localBasePath, String fileName, RPCServiceCallBack callBack)
	{
		canSaveAsFile=true;
		mLocalBasePath = localBasePath;
		mLocalFilePath=fileName;
		getManifest(null, callBack);
	}
	
	public void get(String id, HashMap<String, String> params, final RPCServiceCallBack callBack)
	{
		mRestCallback = callBack;
		mParams = params;
		mType = REQUEST.GET;
		mResId = id;
		// AsyncTask allows one execute per instance, so calling a second request method on the
		// same object throws IllegalStateException.
		execute();
	}
	
	public void post(HashMap<String, String> params, final RPCServiceCallBack callBack)
	{
		mRestCallback = callBack;
		mParams = params;
		mType = REQUEST.POST;
		mResId = null;
		execute();
	}
	
	public void put(String id, HashMap<String, String> params, final RPCServiceCallBack callBack)
	{
		mRestCallback = callBack;
		mParams = params;
		mType = REQUEST.PUT;
		mResId = id;
		execute();
	}
	public void delete(String id, final RPCServiceCallBack callBack)
	{
		mRestCallback = callBack;
		// mParams is left as it was; buildUri ignores parameters for DELETE.
		mType = REQUEST.DELETE;
		mResId = id;
		execute();
	}
	
	@Override
	protected String[] doInBackground(HttpURLConnection... params)
	{
		// Index 0 holds the status code as text and index 1 holds the body. If an exception is
		// thrown, index 0 holds its error code instead.
		String[] retVal = new String[2];
		HttpURLConnection response = null;
		BufferedReader in = null;
		try 
		{
			switch (mType) 
			{
				case GET:
					response = makeGetRequest();
					break;
	
				case POST:
				case PUT:
					response = makeOtherRequest();
					break;
				case DELETE:
					response = makeDeleteRequest();
					break;
				default:
					break;
			}
			
			StringBuffer res = new StringBuffer();
			// The request helpers catch their own exceptions and may return null, in which case
			// this call throws and the catch below fills retVal[0].
			retVal[0] = String.valueOf(response.getResponseCode());
			
			if(response.getResponseCode() == HttpURLConnection.HTTP_OK || response.getResponseCode() == HttpURLConnection.HTTP_CREATED)
			{
				in = new BufferedReader(new InputStreamReader(response.getInputStream()));
				String json;
				// readLine strips line breaks, so a body of the three lines {, "a":1 and } arrives
				// as {"a":1}.
				while((json = in.readLine())!=null)
					res.append(json);
				in.close();
				retVal[1] = res.toString();		
				if(canSaveAsFile)
				{
					// Only 200 and 201 bodies are saved; other statuses never call writeFile.
					FileUtils.writeFile(res.toString(), mLocalBasePath, mLocalFilePath);
				}
			}
			else
				retVal[1] = "No data Found";
			response.disconnect();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			retVal[0] = String.valueOf(RPCError.getHttpResponseByException(e).getErrorCode());
		}
		finally
		{
			if (in != null)
			{
				try { in.close(); } catch (IOException e) { e.printStackTrace(); }
			}
			if (response != null)
				response.disconnect();
		}
		return retVal;
		
	}

	/**
	 * Runs on the UI thread. A failed request, whose retVal[0] is an error code, gets onError.
	 */
	@Override
	protected void onPostExecute(String[] retVal)
	{
		super.onPostExecute(retVal);
		if (retVal != null)
		{
			try
			{
				Logger.log("onPostExecute - URL:" + mUrl);
				// Exceptions here, such as a retVal[0] that is not a number or one thrown by the
				// callback, are caught and only logged.
				int responseCode = Integer.parseInt(retVal[0]);
				Logger.log("onPostExecute:" + responseCode);
				
				if (responseCode == HttpURLConnection.HTTP_OK  || responseCode == HttpURLConnection.HTTP_CREATED)
				{
					mRestCallback.onSuccess(responseCode, retVal[1]);
				}
				else
				{
					mRestCallback.onError(responseCode, retVal[1]);
				}
			}
			catch (Exception e) 
			{
				Logger.error(e);
			}
		}
		
	}

	public HttpURLConnection makeDeleteRequest() 
	{
		HttpURLConnection httpConn = null;
		try 
		{
			String url = buildUri(mParams, mType); 
			Logger.log("makeDeleteRequest : " + URLDecoder.decode(url,"UTF-8"));
			URL postUrl = new URL(url);
			httpConn = (HttpURLConnection) postUrl.openConnection();
			httpConn.setRequestMethod(getRequestMethod(mType));
			httpConn.setConnectTimeout(TIMEOUT);
			// getResponseCode sends the request and waits for the status, so the request has
			// already been made when this method returns.
			Logger.log("httpConn.getResponseCode():"+ httpConn.getResponseCode());
		} 
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
		}
	 	catch (ConnectTimeoutException e) 
	 	{
			e.printStackTrace();
	 	} 
	 	catch (ProtocolException e) 
	 	{
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return httpConn; 
	} 
	

	public HttpURLConnection makeOtherRequest() 
	{
		 HttpURLConnection httpConn = null;
		try 
		{
			String url = buildUri(mParams, mType); 
			Logger.log("makeOtherRequest:" + url);
			URL postUrl = new URL(url);
			httpConn = (HttpURLConnection) postUrl.openConnection();
			// setDoOutput must be set before getOutputStream is used to send a body.
			httpConn.setDoOutput(true);
			httpConn.setRequestMethod(getRequestMethod(mType));
			httpConn.setConnectTimeout(TIMEOUT);
            httpConn.setRequestProperty("Content-Type", "application/json");
            // The parameter map becomes the JSON body, so {name=x} is sent as {"name":"x"}; for
            // POST the map is not put in the query.
            String input= new JSONObject(mParams).toString();
            OutputStream outputStream = httpConn.getOutputStream();
            outputStream.write(input.getBytes());
            outputStream.flush();
			Logger.log("httpConn.getResponseCode():"+ httpConn.getResponseCode());
		} 
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
		}
		catch (ConnectTimeoutException e) 
	 	{
			e.printStackTrace();
	 	} 
	 	catch (ProtocolException e) 
	 	{
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return httpConn;
	}
	
	public HttpURLConnection makeGetRequest() 
	{
		HttpURLConnection con = null;
		try 
		{
			String url = buildUri(mParams, mType); 
			Logger.log("makeGetRequest : " + URLDecoder.decode(url));
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestMethod(getRequestMethod(mType));
			// Unlike the other helpers, this one does not call getResponseCode, so the request is
			// sent when doInBackground first asks for the status.
			con.setConnectTimeout(TIMEOUT);						
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
		} 
		catch (ConnectTimeoutException e) 
		{
			Logger.log("TimeOut");
			e.printStackTrace();
		}
		catch (ProtocolException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		
		return con;
	}
	
	private String buildUri(HashMap<String, String> params, REQUEST type)
	{
		URL url = null;
		try
		{
			url = new URL(mUrl);
			Logger.log("URL - " + url.toString());
		}
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
		}
		
		// The URL is rebuilt from the parsed base URL so that the model, resource id and query
		// parameters can be appended as encoded segments.
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(url.getProtocol());
		builder.encodedAuthority(url.getAuthority());
		builder.encodedPath(url.getPath());
		if (url.getQuery() != null)
		{
			// Set the request url query parameters.
			builder.encodedQuery(url.getQuery());
		}
		
		if(mModel != null && mModel.length() > 0)
			builder.appendPath(mModel);
		
		if (url.getQuery() != null)
		{
			// Set the request url query parameters.
			builder.encodedQuery(url.getQuery());
		}
		
		switch (type)
		{
			case GET:
				if(mResId != null) builder.appendPath(mResId).appendQueryParameter("api_key", Settings.API_KEY);
				else builder.appendQueryParameter("api_key", Settings.API_KEY);
				if (params != null)
				{
					Set<String> keys = params.keySet();
					// HashMap iteration order is unspecified, so the order of these parameters in
					// the URL can vary.
					for (String key : keys)
					{
						builder.appendQueryParameter(key, params.get(key));
					}
				}
				break;
				
			case POST:
				builder.appendQueryParameter("api_key", Settings.API_KEY);
				break;
				
			case PUT:
			case DELETE:
				// PUT and DELETE address the resource named by mResId, placed after the model
				// segment.
				builder.appendPath(mResId).appendQueryParameter("api_key", Settings.API_KEY);
				break;
	
			default:
				break;
		}
		
		Logger.log("API URL - " + builder.build().toString());
		return builder.build().toString();
	}

	
	private String getRequestMethod(REQUEST requestType)
	{
		String type = null;
		switch (requestType) {
			case GET:
					// The HTTP method is the enum constant's name, so GET maps to "GET".
					type = REQUEST.GET.name();
			break;
					
			case POST:
				type = REQUEST.POST.name();
			break;
			
			case PUT:
				type = REQUEST.PUT.name();
				break;
			case DELETE:
				type = REQUEST.DELETE.name();
			default:
				break;
		}
		Logger.log("getRequestMethod:" + type);
		return type;
		
	}

}
