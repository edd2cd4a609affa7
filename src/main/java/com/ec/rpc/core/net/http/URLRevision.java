/*
 * Remembers, for each resource URL, which version query parameter was last stored, using a disk
 * LRU cache in the external repository's cache/cacheUrl folder. Each entry is keyed by the MD5 hex
 * of the URL with its version part cut off, and its single value is the version text. put records
 * a version, and isExists compares a URL's version with the recorded one. delete and flush drop
 * one record or all of them, and each of these methods first opens the cache if it is still null.
 */
package com.ec.rpc.core.net.http;

import android.net.Uri;

import com.ec.rpc.core.io.FileManager;
import com.ec.rpc.core.log.Logger;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

import okhttp3.internal.DiskLruCache;
import okhttp3.internal.Util;
import okhttp3.internal.io.FileSystem;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;

public class URLRevision {

	private DiskLruCache urlCache = null;
	private static URLRevision instance = null;
	private static final String TAG = "URL REVISION";
	/**
	 * Number of values per cache entry; put and isExists only use index 0.
	 */
	private int count = 1;
	
	private URLRevision(){
		createRevisionCache();
	}
	
	public static synchronized URLRevision getInstance(){
		if(instance == null)
			instance = new URLRevision();
		
		return instance;
	}

	public boolean put(String url) {
		boolean result = false;
		String version;
		if(urlCache == null)
			createRevisionCache();
		
		try {
			
			// The version is read from the percent-decoded URL, while the key below comes from the
			// URL as passed.
			version = version(URLDecoder.decode(url, "UTF-8"));
			if(version != null && version.length() != 0){ // only URLs carrying a version are stored
				String URL = encode(url);
				Logger.log("URL REVISION" + "version = " + version + " , URL = " + URL);
				// edit returns null while another edit of the same key is open; then nothing is
				// written and put returns false.
				DiskLruCache.Editor content = urlCache.edit(URL);
				if(content != null){
					try {
						BufferedSink out = Okio.buffer(content.newSink(0));
						out.write(ByteString.encodeUtf8(version));
						out.close();
						content.commit();
						result = true;
					} catch (IOException e) {
						content.abort();
						throw e;
					}
				}
			}
		} catch (IOException e) {
			Logger.error(e);
		}
		return result;
	}

	public Boolean isExists(String url) {
		Boolean status;
		if(urlCache == null)
			createRevisionCache();
		
		String revision = version(url);
		// A URL with no version parameter reports true without touching the cache.
		if(revision == null || revision.length() == 0){
			status = true;
		}else{
			String key = encode(url);
			status = false;
			Logger.log("URL REVISION" + "Inside is exist:" + revision + " , key = " + key + " url = "+url);
			if(urlCache != null){
				try {
					DiskLruCache.Snapshot snapshot = urlCache.get(key);
					if(snapshot != null){
						try {
							BufferedSource in=Okio.buffer(snapshot.getSource(0));
							String version=in.readByteString().utf8();
							in.close();
							// For example, a stored 3 and a URL with version=4 give false.
							status = revision.equals(version);
						} finally {
							snapshot.close();
						}
					}
				} catch (IOException e) {
					Logger.error(e);
					status = false;
				}
				
			}
		}
		
		return status;
		
	}
	
	public boolean delete(String url) {
		String revision;
		if(urlCache == null)
			createRevisionCache();
		
		revision = version(url);
		String key = encode(url);
		Logger.log("URL REVISION" + "Inside is exisit:" + revision + " , key = " + key + " url = "+url);
		
		Logger.log("URL REVISION" + " urlCache == " + urlCache);
		
		if(urlCache != null){
			try {
				// The result of remove is ignored, so true is returned even when no record existed
				// for the key.
				urlCache.remove(key);
				return true;
			} catch (IOException e) {
				return false;
			}
		}
		return false;
		
	}
	public void flush() throws IOException {
		if(urlCache == null)
			createRevisionCache();
		
		urlCache.evictAll();
	}

	private String version(String url) {
		Uri uri = Uri.parse(url);
		String version = uri.getQueryParameter("version");
		Logger.log("URL REVISION" + " version = " + version);
		return version;
	}

	public String encode(String url) {
		Logger.log("URL REVISION" + "url= " + url);
		// DiskLruCache keys may only hold lowercase letters, digits, '_' and '-', so the URL is
		// reduced to a 32-character hex digest.
		return Util.md5Hex(getUrlWithoutVersion(url));
	}

	public String getUrlWithoutVersion(String url) {
		if (url.contains("&" + "version") || url.contains("?" + "version")) {
			int index = url.indexOf("&" + "version");
			if (index > 0) {
				url = url.substring(0, index);
			} else {
				index = url.indexOf("?" + "version");

				url = url.substring(0, index);
			}

		}
		return url;
	}
	
	public void createRevisionCache(){
		File file = new File(FileManager.getExternalRepositoryPath() + File.separator + "cache" + File.separator + "cacheUrl");
		if (!file.exists()) {
			file.mkdirs();
		}
		// With a 256 MB heap, maxMemory is 262144 and the limit passed below is 32768.
		long maxMemory = Runtime.getRuntime().maxMemory() / 1024;
		// Cache size: one eighth of the maximum heap size in kilobytes.
		long cacheSize = maxMemory / 8;
		if(urlCache == null)
			urlCache = DiskLruCache.create(FileSystem.SYSTEM, file, 1,
					count, cacheSize);
		
	}

}
