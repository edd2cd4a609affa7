package com.ec.zizera.util;

import android.net.Uri;
import android.os.PatternMatcher;
import android.support.annotation.NonNull;
import android.webkit.URLUtil;

import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.internal.net.NetworkManager;

import de.greenrobot.common.StringUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class URLUtils {

    private static final String T_URL = "http://tinyurl.com/api-create.php?url=";

    /**
     * Never returns null. A URL without a host, or one that fails to parse, yields "".
     */
    public static String getDomainName(final String url) {

        String result = "";
        try {
            final Uri uri = Uri.parse(url);
            if (uri.getHost() == null) {
                result = "";
            } else {
                result = uri.getHost();
            }
        } catch (Exception e) {
            Logger.error("Error on getDomainName : ", e);
        }
        return result;
    }

    /**
     * Returns null for a relative URL with no scheme, or when parsing fails.
     */
    public static String getScheme(final String url) {

        String result = null;
        try {
            final Uri uri = Uri.parse(url);
            result = uri.getScheme();
        } catch (Exception e) {
            Logger.error("Error on getDomainName : ", e);
        }
        return result;
    }

    /**
     * Returns the text after the last dot of the file name, e.g. "a/photo.jpg?x=1" gives "jpg". A
     * name with no dot, or whose only dot comes first, is returned whole.
     */
    public static String getContentType(final String url) {
        String fileName = getFileNameFromUrl(url);
        int dotIndex = fileName.lastIndexOf('.');
        if (dotIndex > 0) {
            fileName = fileName.substring(dotIndex + 1);
        }
        Logger.log("Content type = " + fileName);
        return fileName;
    }

    public static boolean isHttp(final String url) {
        return url.startsWith("http") || url.startsWith("https");
    }

    /**
     * <pre>
     * Returns the shrinked form of a URL using tinyurl service
     *
     * @param longUrl
     *            The long URL
     * @return The tinyurl
     * </pre>
     */
    public static String getTinyUrl(final String longUrl) {
        String tinyUrl = "";
        final String urlString = T_URL + encode(longUrl);
        BufferedReader in = null;
        try {
            // open url connection and read response
            URL url = new URL(urlString);
            in = new BufferedReader(new InputStreamReader(url.openStream()));
            // Lines are joined without separators, so a multi-line response is concatenated.
            while (true) { // read chunk by chunk, breaking if none
                String str = in.readLine();
                if (str == null) break; // if not available, exit
                tinyUrl += str;
            }
            in.close();
        } catch (Exception e) {
            // On failure whatever was read so far is returned
            Logger.error("Can not create an tinyurl link", e);

        } finally {
            FileUtils.closeStream(in);
        }
        return tinyUrl;
    }

    /**
     * <pre>
     * Returns the file name from the content url.
     *
     * Note:- If the url contains ? and # then those part of the url will be
     * eliminated to get the file name
     *
     * @param url
     * @return The file name
     * </pre>
     */
    public static String getFileNameFromUrl(final String url) {
        // Splitting the URL and taking the last part
        String[] sections = StringUtils.fastSplit(url, '/');
        String fileName = sections[sections.length - 1];

        // If the url contains ? or # then we finding the file name.
        int index = fileName.indexOf('?');
        // A '?' at index 0 is not treated as a query start.
        if (index > 0)
            fileName = fileName.substring(0, index);

        if (fileName.contains("#"))
            fileName = StringUtils.fastSplit(fileName, '#')[0];
        return fileName;
    }

    /**
     * <pre>
     * Escape the url string to the proper format.
     * Actually it is used to handle the space in the url.
     * Here space is formatted to +
     * Ex:-
     *  This+Is+a+File.jpg
     * @param value The string which wanted to be escaped.
     * @return Escaped string
     * </pre>
     */
    public static String encode(final String value) {
        try {
            // Uses the platform default charset. If that charset is unsupported, the input is
            // returned unencoded.
            return URLEncoder.encode(value, Charset.defaultCharset().name());
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public static final String getEncodedFileNameFromUrl(@NonNull final String url) {
        // Produces the same name for the same URL, e.g. "<md5 hex>.jpg". A URL without an
        // extension gets its whole file name after the dot.
        return Utils.md5(url) + "." + getContentType(url);
    }

    /**
     * Only valid http or https URLs can pass. A null or empty list allows every such host, and any
     * error while matching yields false.
     */
    public static boolean isDomainListed(final String url, final JSONArray domainList) {
        if (URLUtil.isValidUrl(url) && (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url))){
            if (domainList == null || domainList.length() <= 0) {
                return true;
            }

            try {
                URL httpUrl =  new URL(url);
                String host = httpUrl.getHost();
                int i;
                for (i = 0; i < domainList.length(); i++) {
                    String whitelisturl = domainList.getString(i);
                    // Turns a wildcard entry into a glob, e.g. "*.example.com" becomes
                    // ".*\.example\.com", so '*' matches any run of host characters and dots match
                    // literally.
                    String replaceStr = whitelisturl.replace(".", "\\.").replace("*", ".*");
                    PatternMatcher patternMatcher = new PatternMatcher(replaceStr, PatternMatcher.PATTERN_SIMPLE_GLOB);
                    boolean isMatch = patternMatcher.match(host);
                    if (isMatch) {
                        return true;
                    }
                }
            }
            catch (Exception e){
                Logger.error("Exception",e);
            }
        }

        return false;
    }

    /**
     * Replaces each "$key$" placeholder with its value. If any '$' remains afterwards, the URL is
     * rejected with "".
     */
    public static String getUrlByPattern(String urlPattern, HashMap<String, String> patternValues){
        for (Map.Entry<String, String> entry : patternValues.entrySet()) {
          urlPattern= urlPattern.replace("$" + entry.getKey() + "$", entry.getValue());
        }

        String url = "";
        // if url is null or not replaced all the placeholder then we no need to consider the url
        if (urlPattern  != null && !urlPattern.contains("$")) {
            url = urlPattern.replaceAll("(?<!(http:|https:))[//]+", "/");
        }

        return url;
    }

    public static String appendAppOnlineParams(String url){

        if(!NetworkManager.isNetworkAvailable()
                && URLUtil.isFileUrl(url) && !url.contains("_app_online")) {
            String urlWithOutFragment = url;
            String fragment = "";
            if (url.contains("#")) {
                String[] urls = StringUtils.fastSplit(url, '#');
                urlWithOutFragment = urls[0];
                fragment = "#"+ urls[1];
            }

            if(urlWithOutFragment.contains("?")){
                urlWithOutFragment += "&_app_online=false";
            }else {
                urlWithOutFragment += "?_app_online=false";
            }

            url = urlWithOutFragment + fragment;
        }

        return  url;
    }

}
