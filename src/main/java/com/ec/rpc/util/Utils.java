package com.ec.rpc.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.ec.rpc.core.log.Logger;

import java.util.Hashtable;

import okhttp3.internal.Util;

public class Utils {

    public static final String IMAGE_FILE_EXTN = ".jpg";

    /**
     * <pre>
     * Create Key value pair for the give <b>keys</b> and <b>values</b> comma
     * seperated string.
     *
     * @param keys
     *            The keys. Ex:- <b>abc,def,ghi</b>
     * @param values
     *            The values. Ex:- <b>value1,value2,valu3</b>
     * @return The Hashtable object to conatin the given <b>keys</b> and
     *         <b>values</b>
     *
     * </pre>
     */
    public static Hashtable<String, Object> createHashTable(final String keys,
                                                            final String values) {
        // Values are matched to keys by position after splitting on commas. Fewer values than keys
        // throws ArrayIndexOutOfBoundsException, and extra values are ignored.
        return createHashTable(keys.split(","), values.split(","));
    }

    /**
     * <pre>
     * Create Key value pair for the give <b>keys</b> and <b>values</b> arrays.
     * 
     * @param keys
     *            The keys.
     * @param values
     *            The values, matched to the keys by index.
     * @return The Hashtable object to conatin the given <b>keys</b> and
     *         <b>values</b>
     *         
     * </pre>
     */
    public static Hashtable<String, Object> createHashTable(final String[] keys,
                                                            final Object[] values) {
        final Hashtable<String, Object> table = new Hashtable<String, Object>();
        for (int i = 0; i < keys.length; i++) {
            // Hashtable rejects null keys and values, and a repeated key keeps the later value.
            table.put(keys[i], values[i]);
        }
        return table;
    }

    /**
     * <pre>
     * Get the passed array of key value association as a dictionary.Each item of 
     * the input array is passed as key and value seperated by ':' as follows.
     * 
     * key1:value1
     * key2:value2
     * key3:value3
     * 
     * 
     * @param keyvalues The array of key value association
     * @return The key value association as hash table
     * 
     * </pre>
     */
    public static Hashtable<String, Object> getAsDictionary(String keyvalues[]) {
        final Hashtable<String, Object> dict = new Hashtable<String, Object>();

        for (String keyValue : keyvalues) {
            // Each item needs text after a colon, or keys[1] throws. Only the part between the
            // first and second colon is kept, e.g. "a:b:c" maps a to b.
            String keys[] = keyValue.split(":");
            dict.put(keys[0], keys[1]);
        }
        return dict;

    }

    public static String nullToEmpty(final String string) {
        return (string == null) ? "" : string;
    }

    public static String emptyToNull(final String string) {
        // Both null and "" map to null.
        return isNullOrEmpty(string) ? null : string;
    }

    public static final String getStringInJSFormat(final String data) {
        // The data is wrapped in quotes without escaping, so quotes inside the data pass through
        // as they are.
        return "\"" + data + "\"";
    }

    public static final String getStringFromJSFormat(final Object data) {
        // Strips every double quote, including any inside the value, not only the outer pair.
        return data.toString().replace("\"", "");
    }

    public static final String md5(@NonNull String s) {
        // Returns the MD5 digest of the string as a hexadecimal string.
        return Util.md5Hex(s);
    }

    static boolean isNullOrEmpty(final String string) {
        return string == null || string.isEmpty();
    }

    /**
     * Generates the hash value for given input string
     * @param input The string for which hash code needs to be generated
     * @return Integer value of hash code
     */
    public static int stringToInt(final String input) {
        Logger.log("stringToInt::hashCode:"+input.hashCode());
        // String.hashCode is stable across runs but can be negative, and different inputs can
        // collide.
        return input.hashCode();
    }

    /**
     * Calculates the page version width the given with and height. It will make
     * the calculation of page initial width, height and page width,height for
     * android webview.
     * 
     * @param w
     *            The viewport width configuration
     * @param h
     *            The viewport height configuration
     * @return the chosen page version configuration
     */
    public static float calculatePageVersion(final float w, final float h) {
        // Returns the distance between the requested size and the device height. Example: h = 640,
        // height 1920, density 3 gives |640 - 640| = 0.
        final float deviceHeight = SystemUtils.getMaxHeight();
        final float deviceDensity = SystemUtils.getDensity();
        // Height takes priority. Width is compared with the device height only when h is not
        // positive.
        if(h > 0 && deviceDensity > 0.0f) // calculate the diff by dropping the density
            return Math.abs(h - (deviceHeight / deviceDensity));
        else if (h > 0) // if height value is greater than 0
            return Math.abs(h - deviceHeight);
        else
            return Math.abs(w - deviceHeight);
    }
    
    /**
     * Process the meta value and will return null if process fail.
     * 
     * @param context
     * @param metaKey
     * @return meta value
     */
    public static String getMetaValue(final Context context, final String metaKey) {
        // Returns null for null arguments, an unknown package, missing meta-data, or a key whose
        // value is absent or not a string.
        String apiKey = null;
        if (context != null && metaKey != null) {
            try {
                final ApplicationInfo app = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                final Bundle bundle = app != null ? app.metaData : null;
                apiKey = bundle != null ? bundle.getString(metaKey) : null;
            } catch (PackageManager.NameNotFoundException e) {
                Logger.error("error " + e.getMessage());
            }
        }
        return apiKey;
    }

}
