/*
 * Keeps static, cached locale descriptors with the language lowercased, the country uppercased and
 * both interned, plus one process-wide current default. setDefault records the default and pushes
 * it into the app's Resources configuration; in DYNAMIC mode it also creates the static Locale
 * that getString asks first. When that lookup yields nothing, or the mode is BUNDLED, getString
 * falls back to an Android string resource with the key's name, and then to the key itself. All
 * state is static, and the default is guarded by class-level synchronization.
 */
package com.ec.zizera.internal;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.annotation.StringRes;

import com.ec.zizera.UserPreferences;
import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.log.Logger;
import com.ec.zizera.ui.services.IServiceCallBack;

import de.greenrobot.common.StringUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * This is a mimic of the JavaSE Locale class.
 */

public final class ResourceLoader {

    /**
     * Both getInstance overloads use this cache with different key forms: ("en","") is stored
     * under "en_", while getInstance("en") uses "en", so they hold separate equal loaders.
     */
    private static final ConcurrentHashMap<String, ResourceLoader> cache = new ConcurrentHashMap<>(
            32);
    /**
     * Translation source for getString in DYNAMIC mode. It stays null until
     * setDefault(ResourceLoader) runs in that mode, and every instance shares it through
     * getLocale.
     */
    private static Locale mLocale;
    /**
     * DYNAMIC makes getString try the downloaded translations first; BUNDLED goes straight to
     * Android resources.
     */
    public static LocalizationType mLocalizationType = LocalizationType.DYNAMIC; // Default

    /* Current locale */
    private static ResourceLoader defaultLocale = null;
    private final String language;
    private final String country;

    /**
     * This is the constructor of the Resource Loader.
     *
     * @param language
     * @param country
     */
    public ResourceLoader(String language, String country) {
        // Interning lets equals compare these fields by reference.
        this.language = toLowerCase(language).intern();
        this.country = toUpperCase(country).intern();
    }

    /**
     * This is the constructor of the Resource Loader.
     *
     * @param language
     */
    public ResourceLoader(String language) {
        this(language, "");
    }

    /**
     * The key uses the raw arguments, so "EN" and "en" get separate entries even though both
     * loaders normalize to "en".
     */
    static ResourceLoader getInstance(String language, String country) {
        if (language == null || country == null) {
            throw new NullPointerException();
        }
        String key = new StringBuilder().append(language).append('_')
                .append(country).toString();
        ResourceLoader locale = cache.get(key);
        if (locale == null) {
            locale = new ResourceLoader(language, country);
            // putIfAbsent keeps whichever loader a racing thread stored first, so callers share
            // one instance per key.
            ResourceLoader l = cache.putIfAbsent(key, locale);
            if (l != null) {
                locale = l;
            }
        }

        return locale;
    }

    /**
     * Example: "pt_BR" gives language "pt" and country "BR"; "en" gives language "en" and an empty
     * country.
     */
    public synchronized static ResourceLoader getInstance(String language) {
        Logger.log("ResourceLoader getInstance : " + language);
        String[] separated;
        String languageCode = null, countryCode = null;

        if (language.contains("_")) {
            separated = StringUtils.fastSplit(language, '_');
            languageCode = separated[0];
            if (separated.length >= 2) {
                countryCode = separated[1];
            }

        } else {
            languageCode = language;
        }

        ResourceLoader locale = cache.get(language);
        if (locale == null) {
            if (countryCode == null) {
                locale = new ResourceLoader(languageCode);
            } else {
                locale = new ResourceLoader(languageCode, countryCode);
            }

            ResourceLoader l = cache.putIfAbsent(language, locale);
            if (l != null) {
                locale = l;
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

    public synchronized static ResourceLoader getDefault() {

        // The default is built lazily from the device configuration. On failure it logs, returns
        // null, and the next call tries again.
        if (defaultLocale == null) {
            Logger.log("Loading getDefault");
            try {
                Configuration currentConfiguration = ZizeraApplication
                        .getContext().getResources().getConfiguration();
                java.util.Locale l = currentConfiguration.locale;
                String L = l.getLanguage();
                String C = l.getCountry();
                Logger.log("getDefault language::" + L);
                Logger.log("getDefault country::"+ C);
                defaultLocale = getInstance(L, C);
            }catch(Exception e){
                Logger.error(e);
            }
        }
        return defaultLocale;
    }

    /**
     * mLocale is rebuilt from the stored user locale code, not from newLocale, and only in DYNAMIC
     * mode; in BUNDLED mode any earlier mLocale stays. The Android configuration is then updated
     * so resource lookups follow newLocale.
     */
    public synchronized static void setDefault(ResourceLoader newLocale) {
        if (newLocale == null) {
            throw new NullPointerException("Can't set default locale to NULL");
        }
        Logger.log("Inside setDefault " + getLocalizationType() + "-----"
                + newLocale);
        defaultLocale = newLocale;
        if (getLocalizationType() == LocalizationType.DYNAMIC) {
            mLocale = new Locale(UserPreferences.getLocaleCode(true));
        }
        Resources res = ZizeraApplication.getContext().getResources();
        Configuration config = res.getConfiguration();
        config.locale = new java.util.Locale(newLocale.getLanguage(),
                newLocale.getCountry());

        res.updateConfiguration(config, null);

    }


    /**
     * Sets the default and the Android configuration like the single-argument form, but never
     * rebuilds mLocale.
     */
    public synchronized static void setDefault(ResourceLoader newLocale, IServiceCallBack callBack) {
        if (newLocale == null) {
            throw new NullPointerException("Can't set default locale to NULL");
        }
        Logger.log("Inside setDefault " + getLocalizationType());
        defaultLocale = newLocale;
        Resources res = ZizeraApplication.getContext().getResources();
        Configuration config = res.getConfiguration();
        config.locale = new java.util.Locale(newLocale.getLanguage(),
                newLocale.getCountry());

        res.updateConfiguration(config, null);

    }

    /**
     * Example: in DYNAMIC mode, "app_name" has no dot, so mLocale returns null; the string
     * resource named app_name is used if it exists, otherwise "app_name" itself. A null or empty
     * result is always replaced by the key.
     */
    public static String getString(String key) {

        String val = "";
        if (mLocalizationType == LocalizationType.DYNAMIC) {
            if (mLocale != null) {
                val = mLocale.getText(key);
            }
        }

        Logger.log("Inside getString mLocalizationType:" + mLocalizationType
                + ";key:" + key + ";val:" + val);
        if (mLocalizationType == LocalizationType.BUNDLED || val == null
                || val.length() == 0) {
            int resId = ZizeraApplication
                    .getContext()
                    .getResources()
                    .getIdentifier(key, "string",
                            ZizeraApplication.getContext().getPackageName());

                if (resId != 0) {
                    val = getString(resId);
                }

        }
        if (val == null) {
            val = key;
        } else if (val.equalsIgnoreCase("")) {
            val = key;
        }

        return val;

    }

    /**
     * A missing resource returns the id's decimal digits instead of throwing.
     */
    public static String getString(@StringRes int resourceId){
        String val;
        try {
            val = ZizeraApplication.getContext().getResources().getString(resourceId);
        } catch (Resources.NotFoundException e) {
            val = resourceId+"";
        }

        return val;
    }

    /**
     * Looks up an array resource by name; an unknown name gives the one-element array {"###"}.
     */
    public static String[] getStringArray(@StringRes String key) {
        String val[] = { "" };

        final int resId = ZizeraApplication
                .getContext()
                .getResources()
                .getIdentifier(key, "array",
                        ZizeraApplication.getContext().getPackageName());
        if (resId != 0) {
            val = ZizeraApplication.getContext().getResources().getStringArray(resId);
        }else{
            val = new String[]{"###"};
        }

        return val;

    }

    public static boolean isTranslationFileAvailable(String id) {
        return false;
    }

    /**
     * This method is used to determine the language.
     *
     * @return
     */
    public String getLanguage() {
        return language;
    }

    /**
     * This method is used to get the country.
     *
     * @return
     */
    public String getCountry() {
        return country;
    }

    public Locale getLocale() {
        return mLocale;
    }

    @Override
    public String toString() {
        // Example: ("en","") prints "en", and ("en","us") prints "en_US" because the constructor
        // uppercases the country.
        boolean c = (country.length() != 0);
        StringBuilder result = new StringBuilder(language);
        if (c) {
            result.append('_').append(country);
        }
        return result.toString();
    }

    /**
     * Compares language and country of two resource loaders.
     *
     * @param obj
     * @return
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof ResourceLoader))
            return false;

        ResourceLoader other = (ResourceLoader) obj;
        // Reference comparison works only because the constructor interns both fields.
        return (language == other.language)
                && (country == other.country);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal loaders hash alike.
        return 31 * language.hashCode() + country.hashCode();
    }

    /**
     * Converts letters to lowercase.
     */
    private String toLowerCase(String str) {
        // Character.toLowerCase works per character without the default locale, so the result does
        // not depend on the device language.
        char[] buf = new char[str.length()];
        for (int i = 0; i < buf.length; i++) {
            buf[i] = Character.toLowerCase(str.charAt(i));
        }
        return new String(buf);
    }

    /**
     * Converts letters to uppercase.
     */
    private String toUpperCase(String str) {
        char[] buf = new char[str.length()];
        for (int i = 0; i < buf.length; i++) {
            buf[i] = Character.toUpperCase(str.charAt(i));
        }
        return new String(buf);
    }

    /**
     * This enum is used to determine the type localization.
     */
    public static enum LocalizationType {
        BUNDLED, DYNAMIC
    }

}
