/*
 * Runs one HTTP request on a background thread and hands its outcome to a callback on the UI
 * thread. doInBackground picks a path from the httpType string: "HTTP_POST" calls httpPostAuth
 * with URL, user name and password taken from its three arguments, "HTTP_GET" calls httpGetAuth,
 * and any other value fetches the URL through retrieveStream and converts the body by the chosen
 * output format. The format gives a JSONObject, a decoded bitmap saved as JPEG, or a zip file
 * written to disk. The outcome is kept in the result field and passed to callback.call in
 * onPostExecute, so a failed step reaches the callback as null or false. The POST path keeps a
 * session cookie in the given SharedPreferences between calls.
 */
package com.ec.rpc.core.data.service;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import com.ec.rpc.core.IO.FileManager;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.log.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class to download stream
 */
public class HTTPHandler extends AsyncTask<String, String, String> {

    /**
     * Chooses how the plain GET body is converted; the HTTP_POST and HTTP_GET paths ignore it.
     */
    public enum OUTPUT_FORMATE {
        JSON, BITMAP_DRAWABLE, ZIP 
    }
    
    private OUTPUT_FORMATE formate;
    
    /**
     * Written on the background thread and read in onPostExecute; it holds a JSONObject,
     * BitmapDrawable, Boolean, HttpResponse or null depending on the path taken.
     */
    private Object result;
    private CallbackProxy callback;
    private String destPath;
    private String destFileName;
    /**
     * Starts empty, so unless the first constructor or setHttpType sets it, doInBackground takes
     * the retrieveStream and format path.
     */
    private String httpType = "";
    HttpResponse responcePostAuth = null;
    /**
     * Only the first constructor sets this, and the cookie helpers read it, so the HTTP_POST path
     * needs an instance built that way.
     */
    SharedPreferences sPreference = null;
    
    
    /**
     * @param shoppingSharedpreferences
     * @param callBackInstance
     * @param Type
     * */
    public HTTPHandler(final SharedPreferences shoppingSharedpreferences, final CallbackProxy callBackInstance, String Type){
    	setHttpType(Type);
        this.callback = callBackInstance;
        this.formate = OUTPUT_FORMATE.JSON;
        this.sPreference = shoppingSharedpreferences;
    }
    
    

    /**
     * @param callBackInstance
     */
    public HTTPHandler(final CallbackProxy callBackInstance) {
        // destPath and destFileName stay null here; they are needed only by the bitmap and zip
        // formats.
        this.callback = callBackInstance;
        this.formate = OUTPUT_FORMATE.JSON;
    }

    /**
     * Constructor with callbackInstance
     * 
     * @param callbackInstance
     */
    public HTTPHandler(final CallbackProxy callbackInstance, final String destPath, final String destFileName,
            final OUTPUT_FORMATE formate) {
        this.callback = callbackInstance;
        this.formate = formate;
        this.destPath = destPath;
        this.destFileName = destFileName;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected String doInBackground(final String... urls) {
        try {
            // urls[0] is always the URL; the HTTP_POST path also reads urls[1] as user name and
            // urls[2] as password.
            Logger.log("Calling %s", urls[0]);
            if (getHttpType().toString().equalsIgnoreCase("HTTP_POST")){
                result = httpPostAuth(urls[0], urls[1], urls[2]);
            } else if (getHttpType().toString().equalsIgnoreCase("HTTP_GET")){
                result = httpGetAuth(urls[0]);
            } else {
            	// retrieveStream returns null on a non-200 status or an I/O error; getJsonObject
            	// then gives null and getZipFile gives false.
            	InputStream resultStream = retrieveStream(urls[0]);
            	try {
            	
	            switch (formate) {
	                case JSON:
	                    result = getJsonObject(resultStream);
	                    break;
	                    
	                case BITMAP_DRAWABLE:
	                    result = getBitmap(resultStream);
	                    break;
	                    
	                case ZIP:
	                    result = getZipFile(resultStream);
	                    break;
	                    
	                default:
	                    break;
            	}
	            
            	} finally {
	                // Closing in finally releases the connection even when a conversion throws.
	                if (resultStream != null) {
	                    resultStream.close();
	                }
            	}
            }
        } catch (final Exception e) {
            // Every exception ends here and is only logged, so result keeps whatever was assigned
            // before the failure.
            Logger.error("Error while reading " + e.getLocalizedMessage());
        }
        // The return value is unused; the outcome travels through the result field to
        // onPostExecute.
        return null;
    }

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#onProgressUpdate(Progress[])
     */
    @Override
    protected void onProgressUpdate(final String... progress) {
    }

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(final String unused) {
        // Runs on the UI thread after doInBackground finishes, so the callback may touch views.
        callback.call(result);
    }

    /**
     * destPath is used as the full file path here, unlike getZipFile where it is a directory; the
     * image is re-encoded as JPEG at quality 85, and null is returned if decoding fails or the
     * file cannot be written.
     */
    public BitmapDrawable getBitmap(InputStream resultStream) {
        BitmapDrawable drawable = null;
        try {
            final Bitmap imageData = BitmapFactory.decodeStream(resultStream);
            if (imageData == null) {
                return drawable;
            }
            OutputStream outputStream = new FileOutputStream(destPath);
            imageData.compress(Bitmap.CompressFormat.JPEG, 85, outputStream);
            outputStream.flush();
            outputStream.close();
            drawable = new BitmapDrawable(imageData);
        } catch (FileNotFoundException e) {
            Logger.error(e.getMessage());
        } catch (IOException e) {
            Logger.error(e.getMessage());
        }
        
        return drawable;
    }

    /**
     * convertStreamToString turns a read error into text starting with "Error", which then fails
     * to parse, so both a null stream and a bad body give null.
     */
    public JSONObject getJsonObject(InputStream resultStream) {
        JSONObject json = null;
        
        if (resultStream != null) {
            try {
                json = new JSONObject(convertStreamToString(resultStream));
            } catch (JSONException e) {
                Logger.error("Error", e);
                json = null;
            }
        }
        
        return json;
    }


    /**
     * Creates destPath if needed, then copies the stream to destPath/destFileName in 1024-byte
     * chunks; true is returned only after the whole copy and flush succeed.
     */
    public boolean getZipFile(InputStream resultStream) {
        boolean result = false;
        
        if (resultStream != null) {
            try {
                FileManager.checkAndCreateDirectory(destPath);
                FileOutputStream fos = new FileOutputStream(destPath + "/" + destFileName); //$NON-NLS-1$
                BufferedInputStream bis = new BufferedInputStream(resultStream);
                try {
                    int count;
                    byte data[] = new byte[1024];
                    while ((count = bis.read(data)) != -1) {
                        fos.write(data, 0, count);
                    }
                    fos.flush();
                } finally {
                    fos.close();
                    bis.close();
                }
                
                result = true;
            } catch (FileNotFoundException e) {
                Logger.error("Error when saving zip file : " + e); //$NON-NLS-N$
            } catch (IOException e) {
                Logger.error("Error when saving zip file : " + e); //$NON-NLS-N$
            }
        }
        
        return result;
    }

    /**
     * Get an InputStream from an url
     * 
     * @return InputStream
     */
    private InputStream retrieveStream(final String url) {
    	HttpGet getRequest = null;
        HttpResponse getResponse = null;
        InputStream result = null;
        DefaultHttpClient client = new DefaultHttpClient();
        
        // HttpGet parses the string as a URI, which rejects a raw "|", so pipes are
        // percent-encoded first.
        String s = url.replace("|", "%7C");

        try {
            getRequest = new HttpGet(s);
            // Identifies the client to the server by including the app version from Settings.
            getRequest.getParams().setParameter("http.useragent", "ANDROID EXAMPLE CATALOGUE " + Settings.appVersion);
            getResponse = client.execute(getRequest);
            final int statusCode = getResponse.getStatusLine().getStatusCode();

            // On any status other than 200 the body is not read and null is returned.
            if (statusCode != HttpStatus.SC_OK) {
                Logger.error(getClass().getSimpleName() + " Error " + statusCode + " for URL " + s);
            } else {
                final HttpEntity getResponseEntity = getResponse.getEntity();
                result = getResponseEntity.getContent();
            }

        } catch (final IOException e) {
            getRequest.abort();
            Logger.error(e.toString());
            Logger.error(getClass().getSimpleName() + " Error for URL " + s + e.getMessage());
        }

        return result;
    }
    
    
    
    /**
     * Returns the raw response whatever its status, leaving the status check to the callback; null
     * only after an I/O error.
     */
    private HttpResponse httpGetAuth(final String url) {
    	HttpGet getRequest = null;
        HttpResponse getResponse = null;
        DefaultHttpClient client = new DefaultHttpClient();
        
        String s = url.replace("|", "%7C");

        try {
            getRequest = new HttpGet(s);
            getResponse = client.execute(getRequest);

        } 
        catch (final IOException e) {
            getRequest.abort();
            Logger.error(e.toString());
            Logger.error(getClass().getSimpleName() + " Error for URL " + s + e.getMessage());
        }
        return getResponse;
    }
    
    /**
     * Picks one of three modes from which strings are empty: a non-empty password sends a form
     * login; both empty sends only the stored cookie; a user name with an empty password sends
     * that name as the UTF-8 request body plus the stored cookie. For ("u", "p") the form body is
     * username=u&password=p.
     */
    private HttpResponse httpPostAuth(String url, String userName, String passWord) {
    	HttpPost postRequest = null;
        HttpResponse getResponse = null;
        DefaultHttpClient client = new DefaultHttpClient();

        String s = url.replace("|", "%7C");
        try {
        	// doInBackground already checked this, so falling through to null here happens only
        	// when the method is called with another type.
        	if(getHttpType().toString().equalsIgnoreCase("HTTP_POST")){

        		postRequest = new HttpPost(s);
        		// These three headers go out in every mode.
        		postRequest.setHeader("Consumer", "CONSUMER_ID_PLACEHOLDER");
        		postRequest.setHeader("Contract", "9");
        		postRequest.setHeader("Accept", "application/vnd.example.iows+json; version=1.0");
        		
        		List<NameValuePair> pWord = new ArrayList<NameValuePair>();
        		
        		if(passWord.toString().length() > 0){
                	pWord.add(new BasicNameValuePair("username", userName));
                	pWord.add(new BasicNameValuePair("password", passWord));
                	postRequest.setEntity(new UrlEncodedFormEntity(pWord));
    				getResponse = client.execute(postRequest);
                	
                    if( getResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK ) {
                        // Each call uses a new client, so its cookie store holds only cookies set
                        // by this response; an empty store throws IndexOutOfBoundsException, which
                        // is caught only by doInBackground.
                        String cookieValue = client.getCookieStore().getCookies().get(0).getValue().toString();
                        // Save details in preference.
                        clearCookiePreference();
                        // clearCookiePreference empties the whole preferences file before the new
                        // value is written, so any other keys stored in it are lost.
                        setCookiePreference( cookieValue );
                        Logger.log("Cookies : stored");
                    }
                	return getResponse;
            	}else if(passWord.toString().length() == 0 && userName.toString().length() == 0){

            		// getCookiePreference yields "" when nothing is stored, giving the header
            		// "ecid=".
            		postRequest.addHeader("Cookie", "ecid="+ getCookiePreference());
            		Logger.log("Cookies : sending stored cookie");
            		getResponse = client.execute(postRequest);					
                    return getResponse;
                    
            	} else if(passWord.toString().length() == 0 && userName.toString().length() > 0){
            		// A non-empty user name with an empty password is sent as the raw request body
                	HttpEntity entity = new ByteArrayEntity(userName.getBytes("UTF-8"));  
            		
            		postRequest.setEntity(entity);
            		postRequest.addHeader("Cookie", "ecid="+ getCookiePreference());
            		Logger.log("Cookies : sending stored cookie");
                	getResponse = client.execute(postRequest);
                	return getResponse;
                }
           	}
        } 
        catch (final IOException e) {
            postRequest.abort();
            Logger.error(e.toString());
            Logger.error(getClass().getSimpleName() + " Error for URL " + s + e.getMessage());
        }
        // Reached after an I/O error or when the type is not HTTP_POST.
        return null;
    }
    
    /**
	 * Clear user Account's Cookie Preference
	 */
	private void clearCookiePreference() {
		// commit writes synchronously, so the clear is finished before setCookiePreference writes.
		sPreference.edit().clear().commit();
	}

	/**
	 * Set the cookie value in Shared preferences.
	 * 
	 * @param cookieValue
	 */
	private void setCookiePreference(String cookieValue ) {
		SharedPreferences.Editor shoppingListEditor = sPreference.edit();
		shoppingListEditor.putString("ikea_user_cookie", cookieValue );
		shoppingListEditor.commit();
	}

	/**
	 * Get the cookie value in Shared preferences.
	 * 
	 */
	private String getCookiePreference() {
		// Returns "" when no login has stored a cookie yet.
		return sPreference.getString("ikea_user_cookie", "");
	}
	
    /**
     * Convert an InputStream in String value
     * 
     * @param is
     *            inputStream
     * @return String value
     */
    public static String convertStreamToString(final InputStream is) {
        // Gives the literal "Null" for a null stream, "Error" plus the message on a read failure,
        // and otherwise the body decoded as UTF-8.
        String result = "Null";
        if (is != null) {
            Writer writer = new StringWriter();

            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(new InputStreamReader(is, HTTP.UTF_8));
                int n;
                try {
                    while ((n = reader.read(buffer)) != -1) {
                        writer.write(buffer, 0, n);
                    }
                } finally {
                    // The input stream is closed here even if reading fails, so callers must not
                    // reuse it.
                    is.close();
                }
                result = writer.toString();
            } catch (IOException e) {
                Logger.error("Error", e);
                result = "Error" + e.getMessage();
            }
        }
        return result;
    }

	/**
	 * @return the httpType
	 */
	public String getHttpType() {
		return httpType;
	}

	/**
	 * @param httpType the httpType to set
	 */
	public void setHttpType(String httpType) {
		this.httpType = httpType;
	}
    

}
