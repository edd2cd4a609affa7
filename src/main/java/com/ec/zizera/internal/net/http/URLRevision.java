/*
 * Records, per URL, the value of its "version" query parameter in an OkHttp DiskLruCache under the
 * external repository's cache/cacheUrl folder, so a later request can tell whether the same
 * resource is still at the same version. Entries are keyed by the MD5 hex of the URL with its
 * version suffix cut off, so every version of one URL shares one entry. put writes the version,
 * isExists compares a URL's version with the stored one, delete removes the entry and flush evicts
 * everything. One shared instance comes from getInstance, and each public method creates the cache
 * first if the field is still null.
 */
package com.ec.zizera.internal.net.http;

import android.net.Uri;

import com.ec.zizera.internal.io.FileManager;
import com.ec.zizera.internal.log.Logger;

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

/**
 * A utility class to maintain revision of a URL  in DiskLRUCache
 */
public class URLRevision {

    private static final String TAG = "URL REVISION";
    private static URLRevision instance;
    private DiskLruCache urlCache;
    /**
     * Passed to DiskLruCache.create as the number of values per entry; put and isExists only use
     * value index 0.
     */
    private int count = 1;

    private URLRevision() {
        createRevisionCache();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance and so only one cache
     * over the directory.
     */
    public static synchronized URLRevision getInstance() {
        if (instance == null) {
            instance = new URLRevision();
        }

        return instance;
    }

    /**
     * @param url URL whose revision is to be stored
     * @return true if stored false otherwise
     */
    public boolean put(String url) {
        boolean isSuccess = false;
        if (urlCache == null) {
            createRevisionCache();
        }

        try {
            // The version is read from the URL-decoded form, while the key below is built from the
            // raw url; a URL with no or an empty version parameter stores nothing and returns
            // false.
            String version = version(URLDecoder.decode(url, "UTF-8"));
            if (version != null && version.length() != 0) {
                String URL = encode(url);
                Logger.log(TAG + "version = " + version + " , URL = " + URL);
                // edit returns null while another edit of the same key is open; then nothing is
                // written and the method returns false.
                DiskLruCache.Editor editor = urlCache.edit(URL);
                if (editor != null) {
                    try {
                        BufferedSink bed = Okio.buffer(editor.newSink(0));
                        ByteString bs = ByteString.encodeUtf8(version);
                        bed.write(bs);
                        bed.close();
                        editor.commit();

                        isSuccess = true;
                    } catch (IOException ex) {
                        // Aborting discards the partial value so a half-written version never
                        // becomes readable; the rethrow lands in the outer catch, which logs it
                        // and returns false.
                        editor.abort();
                        throw ex;
                    }
                }
            }

        } catch (IOException ex) {
            Logger.error(ex);
        }

        return isSuccess;
    }

    /**
     * @param url The url whose existence is to be checked.
     * @return true if url is not modified, false otherwise
     */
    public Boolean isExists(String url) {
        // True when the URL has no version (nothing to compare) or the stored revision equals it;
        // false when there is no entry, the values differ or reading fails. Example: after put of
        // "a?id=7&version=3", "a?id=7&version=4" maps to the same key, reads "3" and returns
        // false.
        Boolean isSuccess = false;
        if (urlCache == null) {
            createRevisionCache();
        }

        String version = version(url);
        if (version != null && version.length() != 0) {
            String URL = encode(url);
            Logger.log(TAG + "Inside is exist:" + version + " , key = " + URL + " url = " + url);
            if (urlCache != null) {
                try {
                    DiskLruCache.Snapshot snapshot = urlCache.get(URL);
                    if (snapshot != null) {
                        try {
                            BufferedSource bed = Okio.buffer(snapshot.getSource(0));
                            ByteString bs = bed.readByteString();
                            String revision = bs.utf8();
                            bed.close();

                            isSuccess = version.equals(revision);
                        } finally {
                            // Closed in finally so the snapshot is released even when reading its
                            // value throws.
                            snapshot.close();
                        }
                    }
                } catch (IOException ex) {
                    Logger.error(ex);
                }
            }
        } else {
            isSuccess = true;
        }

        return isSuccess;
    }

    public boolean delete(String url) {
        boolean isDeleted = false;

        if (urlCache == null) {
            createRevisionCache();
        }

        // Only used for the log line; the entry is removed whether or not the URL carries a
        // version.
        String version = version(url);

        String URL = encode(url);
        Logger.log(TAG + "Inside is exisit:" + version + " , key = " + URL + " url = " + url);

        Logger.log(TAG + " urlCache == " + urlCache);
        if (urlCache != null) {
            try {
                // DiskLruCache.remove returns false for an absent key without throwing, so true
                // here also covers a URL that was never stored.
                urlCache.remove(URL);
                isDeleted = true;
            } catch (IOException ex) {

            }
        }

        return isDeleted;
    }

    public void flush() throws IOException {
        if (urlCache == null) {
            createRevisionCache();
        }
        // Removes every stored revision; an IOException is left to the caller.
        urlCache.evictAll();
    }

    private String version(String url) {
        // getQueryParameter returns the decoded value, or null when the parameter is absent.
        String version = Uri.parse(url).getQueryParameter("version");
        Logger.log(TAG + " version = " + version);
        return version;
    }

    public String encode(String url) {

        Logger.log(TAG + "url= " + url);

        String key = getUrlWithoutVersion(url);
        return Util.md5Hex(key);

    }

    public String getUrlWithoutVersion(String url) {
        // Cuts at the first "&version", else at "?version", dropping everything after it;
        // "a?version=2&x=1" becomes "a".
        if (url.contains("&version") || url.contains("?version")) {
            int index = url.indexOf("&version");
            if (index <= 0) {
                index = url.indexOf("?version");
            }
            url = url.substring(0, index);
        }

        return url;

    }

    public void createRevisionCache() {
        File cacheUrlFile = new File(FileManager.getExternalRepositoryPath() + File.separator + "cache" + File.separator + "cacheUrl");
        if (!cacheUrlFile.exists()) {
            cacheUrlFile.mkdirs();
        }
        // Bytes allowed for the cache: the maximum heap divided by 8192; a 256 MiB heap gives
        // 268435456 / 1024 / 8 = 32768.
        long cacheSize = Runtime.getRuntime().maxMemory() / 1024 / 8;

        // Guarded so a repeated call keeps the cache that is already open.
        if (urlCache == null)
            this.urlCache = DiskLruCache.create(FileSystem.SYSTEM, cacheUrlFile, 1, count, cacheSize);


    }
}
