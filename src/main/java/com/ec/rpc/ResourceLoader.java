/*
 * Represents a language and country pair whose strings are interned, and shares instances through
 * a static cache. A process-wide default is taken lazily from the system configuration or set
 * explicitly, and setting it also rewrites the app Resources locale. Static helpers look up
 * Android string and string-array resources by name or id, returning fallbacks instead of failing.
 */
package com.ec.rpc;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.annotation.StringRes;

import com.ec.rpc.app.Application;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.data.Locale;
import com.ec.rpc.ui.provider.ProviderCallBack;

import de.greenrobot.common.StringUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Responsible for loading all kind of resources based on the
 * language and country identifier.
 *
 */
public final class ResourceLoader {

    private static Locale mLocale;
    /**
     * Kind of localization in use.
     */
    public static enum LocalizationType{ BUNDLED, DYNAMIC };
    /**
     * Mutable static flag with no effect on lookups in this class; setDefault only logs it.
     */
    public static LocalizationType mLocalizationType = LocalizationType.BUNDLED;


    /**
     * Cache of created instances keyed by their locale code.
     */
    private final static ConcurrentHashMap<String, ResourceLoader> cache =
                    new ConcurrentHashMap<String, ResourceLoader>(32);

    /**
     * Filled lazily by getDefault or replaced by setDefault; it stays null until one of them
     * succeeds.
     */
    private static ResourceLoader defaultLocale = null;

    private final String language; // internal code, de facto iso 639 alpha-2
    private final String country; // internal code, de facto iso 3166 alpha-2

    /**
     * Construct a new locale using specified data.
     *
     * @param language
     *            the language code for this locale.
     * @param country
     *            the country code for this locale.
     * @throws NullPointerException
     *             if {@code language} or {@code country} is {@code null}.
     */
    public ResourceLoader(String language, String country) {
        // Case is normalized and the strings are interned, which lets equals compare them with ==;
        // a null argument fails in toLowerCase or toUpperCase with NullPointerException.
        this.language = toLowerCase(language).intern();
        this.country = toUpperCase(country).intern();
    }

    /**
     * Construct a new locale using specified data.
     *
     * @param language
     *            the language code for this locale.
     * @throws NullPointerException
     *             if {@code language} is {@code null}.
     */
    public ResourceLoader(String language) {
        // An empty country means a language-only locale; toString then omits the underscore.
        this(language, "");
    }

    static ResourceLoader getInstance(String language, String country) {
        if (language == null || country == null) {
            throw new NullPointerException();
        }
        StringBuilder desiredLocale = new StringBuilder();
        // Keys look like en_US, the same form the one-argument getInstance takes as raw input, so
        // both overloads can share an entry.
        desiredLocale.append(language).append('_').append(country);
        String key = desiredLocale.toString();
        ResourceLoader locale = cache.get(key);
        if (locale == null) {
            locale = new ResourceLoader(language, country);
            // putIfAbsent settles races: if another thread stored an instance first, that one is
            // returned and the new one is dropped.
            ResourceLoader oldValue = cache.putIfAbsent(key, locale);
            if (oldValue != null) {
                locale = oldValue;
            }
        }
        return locale;
    }

    /**
     * Gets an instance of Locale representing the specified locale.
     *
     * @param toLoadLocale
     *            the name of the desired locale.
     */
    public static synchronized ResourceLoader getInstance(String toLoadLocale) {
        Logger.log("ResourceLoader getInstance : " + toLoadLocale);
        final String countrySeparator = "_";
        String language = toLoadLocale, country = null;
        // Example: en_US gives language en and country US, while plain en leaves country null and
        // builds a language-only instance.
        if (toLoadLocale.contains(countrySeparator)) {
            String[] parts = StringUtils.fastSplit(toLoadLocale, '_');
            language = parts[0];
            if (parts.length >= 2) {
                country = parts[1];
            }
        }
        // The cache key is the caller's raw string, so en_us and en_US get separate entries even
        // though the instances they hold are equal.
        ResourceLoader locale = cache.get(toLoadLocale);
        if (locale == null) {
            if (country == null) {
                locale = new ResourceLoader(language);
            } else {
                locale = new ResourceLoader(language, country);
            }
            ResourceLoader oldValue = cache.putIfAbsent(toLoadLocale, locale);
            if (oldValue != null) {
                locale = oldValue;
            }
        }
        return locale;
    }

    public static LocalizationType getLocalizationType() {
        return mLocalizationType;
    }

    public static void setLocalizationType(LocalizationType localizationType) {
        mLocalizationType = localizationType;
    }

    /**
     * Gets the default locale of this user's host environment.
     *
     * @return the default locale.
     */
    public static synchronized ResourceLoader getDefault() {
            // On failure defaultLocale stays null, and the next call tries again.
            if (defaultLocale == null) {
                Logger.log("Loading getDefault");
                try {
                    Resources resources = Application.getContext().getResources();
                    Configuration config = resources.getConfiguration();
                    java.util.Locale systemLocale = config.locale;
                    String language = systemLocale.getLanguage();
                    String country = systemLocale.getCountry();
                    Logger.log("getDefault language::" + language);
                    Logger.log("getDefault country::" + country);
                    // Uses the two-argument overload, so the system locale lands in the cache
                    // under language_country, for example de_DE.
                    defaultLocale = ResourceLoader.getInstance(language, country);
                }catch (Exception e){
                    Logger.error(e);
                }
            }
        return defaultLocale;
    }

    /**
     * Sets the default locale for the current instance of the virtual machine.
     *
     * @param locale
     *            the new default locale.
     * @throws NullPointerException
     *             if {@code locale == null}.
     */
    public static synchronized void setDefault(ResourceLoader locale, ProviderCallBack callback) {
        if (locale == null) {
            throw new NullPointerException("Can't set default locale to NULL");
        }
        Logger.log("Inside setDefault "+getLocalizationType());
        // The cached default and the app Resources configuration are updated together, so later
        // getString calls resolve against this locale.
        defaultLocale = locale;
        Resources res = Application.getContext().getResources();
        // Change locale settings in the app.
        Configuration conf = res.getConfiguration();
        // An empty country yields a language-only java.util.Locale.
        conf.locale = new java.util.Locale(locale.getLanguage(), locale.getCountry());
        res.updateConfiguration(conf, null);
    }

    public static synchronized void setDefault(ResourceLoader locale) {
        if (locale == null) {
            throw new NullPointerException("Can't set default locale to NULL");
        }
        Logger.log("Inside setDefault "+getLocalizationType()+ "-----"+locale);
        defaultLocale = locale;
        Resources res = Application.getContext().getResources();
        // Change locale settings in the app.
        Configuration conf = res.getConfiguration();
        conf.locale = new java.util.Locale(locale.getLanguage(), locale.getCountry());
        res.updateConfiguration(conf, null);
    }

    /**
     * Looks the name up as a string resource of this package. When no such resource exists or its
     * text is empty, the key itself is returned, so a missing title_home comes back as title_home.
     */
    public static String getString(String key){
        String val = "";
        int resId = Application.getContext().getResources().getIdentifier(key, "string", Application.getContext().getPackageName());
        if (resId != 0)
           val = getString(resId);
        if(val == null){
            val = key;
        }
        else if(val.equalsIgnoreCase("")){
            val = key;
        }
        return val;
    }

    public static String getString(@StringRes int stringID){
        String val;
        try {
            val = Application.getContext().getResources().getString(stringID);
        } catch (Resources.NotFoundException ex) {
            // A missing id comes back as its decimal text rather than throwing.
            val = "" + stringID;
        }
        return val;

    }

    public static String[] getStringArray(@StringRes String key) {
        String[] val = new String[]{""};
        int resId = Application.getContext().getResources().getIdentifier(key, "array", Application.getContext().getPackageName());
        // A missing array yields the one-element marker array holding ###; the initial one-element
        // empty array is always overwritten.
        if (resId != 0)
            val = Application.getContext().getResources().getStringArray(resId);
        else
            val = new String[]{"###"};

        return val;
    }

    public String getLanguage() {
        return language;
    }

    public String getCountry() {
        return country;
    }

    public Locale getLocale(){
        return mLocale;
    }

    @Override
    public String toString() {
        // Example: en and US give en_US, and an empty country gives just en.
        boolean l = (language.length() != 0);
        boolean c = (country.length() != 0);
        StringBuilder result = new StringBuilder(language);
        if (c) {
            result.append('_').append(country);
        }
        return result.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ResourceLoader)) {
            return false;
        }
        ResourceLoader loc = (ResourceLoader) obj;
        // Identity comparison is enough because the constructors intern both fields.
        return language == loc.language && country == loc.country;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal instances hash alike.
        return 31 * language.hashCode() + country.hashCode();
    }

    /**
     * Maps each char on its own, so the result always has the input's length.
     */
    private String toLowerCase(String str) {
        char[] buf = new char[str.length()];
        for (int i = 0; i < buf.length; i++) {
            buf[i] = Character.toLowerCase(str.charAt(i));
        }
        return new String(buf);
    }

    private String toUpperCase(String str) {
        char[] buf = new char[str.length()];
        for (int i = 0; i < buf.length; i++) {
            buf[i] = Character.toUpperCase(str.charAt(i));
        }
        return new String(buf);
    }

    public static boolean isTranslationFileAvailable(String filePath) {
        // Returns false for every path.
        return false;
    }

}
