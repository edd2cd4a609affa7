/*
 * Collects device facts from the application context that ZizeraApplication provides: screen size
 * class, pixel size, density, hardware features, device id, locale, orientation, and app and SDK
 * versions. Some values live in static fields filled by explicit calls. setDeviceType sets the
 * tablet flags, and setDeviceConfiguration sets width, height and density scale. Until those run,
 * the matching getters return false or 0. Camera, gyroscope, density and device id are worked out
 * lazily on first use and cached. getDeviceSettingsAsJson bundles several getters into one object,
 * and the class also toggles the soft keyboard and answers right-to-left language lookups.
 */
package com.ec.zizera.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.inputmethod.InputMethodManager;

import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemUtils {
	/**
	 * Set only by setDeviceType, unlike isTablet(Context), which reads the configuration on every
	 * call.
	 */
	public static boolean isTablet = false;

	static final String TABLET = "tablet";
	static final String MOBILE = "mobile";
	/**
	 * True only for XLARGE layouts, and only after setDeviceType has run.
	 */
	private static boolean isLargeTablet;
	
	/**
	 * mWidth, mHeight and mDensityDpi stay 0 until setDeviceConfiguration runs. mDensityDpi holds
	 * the density scale factor (for example 2.0), not a dpi count.
	 */
	private static int mWidth;
	private static int mHeight;
	private static float mDensityDpi;
	/**
	 * Boxed Booleans, so null means the feature has not been checked yet.
	 */
	private static Boolean hasCamera, hasGyro;
	private static String mImageVersion;
	private static int screenInch;
	public static final String KEY_DEVICE_ORIENTATION = "orientation";
	public static final String PORTRAIT = "portrait";
	public static final String LANDSCAPE = "landscape";
	public static final String KEY_DEVICE_DENSITY = "density";
	public static final String KEY_DEVICE_HEIGHT = "height";
	public static final String KEY_DEVICE_WIDTH = "width";
	public static final String APP_VERSION = "appVersion";
	public static final String KEY_TYPE = "type";
	public static final String KEY_IS_TABLET = "isTablet";
	public static final String SDK_VERSION = "sdkVersion";
	public static boolean isLargeTablet() {
		return isLargeTablet;
	}

	/**
	 * Masks screenLayout down to its size bits. Both LARGE and XLARGE count as a tablet.
	 */
	public static boolean isTablet(Context context) {
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		return (xlarge || large);
	}

	/**
	 * Only ever sets the flags to true. A later call on a smaller configuration does not clear
	 * them.
	 */
	public static void setDeviceType() {
		if ((ZizeraApplication.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			SystemUtils.isTablet = true;
			SystemUtils.isLargeTablet = true;
		} else if ((ZizeraApplication.getContext().getResources()
				.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			SystemUtils.isTablet = true;
		}
	}

	public static int getWidth() {
		return mWidth;
	}

	public static int getHeight() {
		return mHeight;
	}

	public static float getDensityDpi() {
		return mDensityDpi;
	}

	public static boolean hasCamera() {
		// The first answer is cached, including false after an exception, so a failed check is not
		// retried.
		if (hasCamera == null) {
			boolean hasCam = false;

			try {
				hasCam = ZizeraApplication.getContext().getPackageManager()
						.hasSystemFeature(
								PackageManager.FEATURE_CAMERA);
			} catch (Exception e) {
				Logger.error(e.getMessage());
			}

			hasCamera = hasCam;
		}

		return hasCamera;
	}

	public static boolean hasGyroscope() {
		if (hasGyro == null) {
			boolean hasGyr = false;

			try {
				if (ZizeraApplication.getContext()
						.getPackageManager()
						.hasSystemFeature(
								PackageManager.FEATURE_SENSOR_GYROSCOPE)) {
					hasGyr = true;
				} else {
					hasGyro = false;
				}
			} catch (Exception e) {
				Logger.error(e.getMessage());
			}

			hasGyro = hasGyr;
		}

		return hasGyro;
	}

	/**
	 * Reads /proc/cpuinfo and stops at the first line containing "architecture" (case-sensitive).
	 * It returns false if the file is missing, no such line exists, or the character read is not a
	 * digit.
	 */
	public static boolean hasARMv7Plus() {
		boolean ret = false;
		StringBuffer buffer = new StringBuffer();
		BufferedReader br = null;
		try {
			String line;

			buffer.append("abi: ").append(Build.CPU_ABI).append("\n");
			if (new File("/proc/cpuinfo").exists()) {
				br = new BufferedReader(new FileReader(new File(
						"/proc/cpuinfo")));
				while ((line = br.readLine()) != null) {
					if (line.contains("architecture")) {
						line = line.toLowerCase();
						// Example: "CPU architecture: 7" puts idx before "7". The one character
						// after it is parsed, so 7 or 8 gives true and 5 gives false.
						int idx = line.lastIndexOf(" ");
						String strVer = line.substring(idx + 1, idx + 2);
						if (Integer.parseInt(strVer) < 7)
							return false;
						else
							ret = true;

						break;
					}
				}
			}
		} catch (IOException e) {
			Logger.error(e.getMessage());
		} catch (NumberFormatException e) {
			Logger.error(e.getMessage());
		} finally {
			FileUtils.closeStream(br);
		}

		return ret;
	}

	public enum DEVICE_DENSITY {
		LDPI, MDPI, HDPI, XHDPI
	}

	public enum DEVICE_SIZE {
		SMALL, NORMAL, LARGE
	}

	/**
	 * Stays null until getDeviceId succeeds. A failed attempt leaves it null, so the next call
	 * tries again.
	 */
	private static String _DeviceId = null;
	/**
	 * -1 marks the value as not yet read. getDensity fills it once from the display metrics.
	 */
	private static float density = -1;
	/**
	 * A fixed list that checkForAllowedDevice compares against getDeviceId.
	 */
	private static String[] allowedDeviceIMEI = {
		"359932060428464", "353339064447092", 
        "355828067800172", "357246054067960", "359846052494641",
        "357215061016898"   };
    

	public static float getDensity() {
		if (density < 0) {
			density = ZizeraApplication.getZizeraResources()
					.getDisplayMetrics().density;
		}

		return density;
	}

	public static String getPackageName() {
		return ZizeraApplication.getContext().getPackageName();
	}

	/**
	 * XLARGE and undefined size classes reach the final else branch, so they also report LARGE.
	 */
	public static SystemUtils.DEVICE_SIZE getScreenType() {
		SystemUtils.DEVICE_SIZE deviceSize;
		if ((ZizeraApplication.getZizeraResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			Logger.log("Large screen");
			deviceSize = DEVICE_SIZE.LARGE;
		} else if ((ZizeraApplication.getZizeraResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			Logger.log("Normal sized screen");
			deviceSize = DEVICE_SIZE.NORMAL;
		} else if ((ZizeraApplication.getZizeraResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			Logger.log("Small sized screen");
			deviceSize = DEVICE_SIZE.SMALL;
		} else {
			Logger.log("Screen size is neither large, normal or small");
			deviceSize = DEVICE_SIZE.LARGE;
		}
		return deviceSize;
	}

	/**
	 * The thresholds are densityDpi values. 240 and up (including 320) is HDPI, 160–239 is MDPI,
	 * exactly 120 is LDPI, and any other lower value falls back to HDPI. XHDPI is never returned.
	 */
	public static SystemUtils.DEVICE_DENSITY getDeviceDensityType() {
		SystemUtils.DEVICE_DENSITY deviceDensity;
		DisplayMetrics metrics = ZizeraApplication.getZizeraResources()
				.getDisplayMetrics();
		int density = metrics.densityDpi;

		if (density >= DisplayMetrics.DENSITY_HIGH) {
			Logger.log("DENSITY_HIGH... Density is " + String.valueOf(density));
			deviceDensity = DEVICE_DENSITY.HDPI;
		} else if (density >= DisplayMetrics.DENSITY_MEDIUM) {
			Logger.log("DENSITY_MEDIUM... Density is "
					+ String.valueOf(density));
			deviceDensity = DEVICE_DENSITY.MDPI;
		} else if (density == DisplayMetrics.DENSITY_LOW) {
			Logger.log("DENSITY_LOW... Density is " + String.valueOf(density));
			deviceDensity = DEVICE_DENSITY.LDPI;
		} else {
			Logger.log("Density is neither HIGH, MEDIUM OR LOW.  Density is "
					+ String.valueOf(density));
			deviceDensity = DEVICE_DENSITY.HDPI;
		}
		return deviceDensity;
	}

	public static String getManufacturerName() {
		return Build.MANUFACTURER;
	}

	/**
	 * Uses the telephony id when it is non-empty, otherwise the Wi-Fi MAC address. Either is
	 * lowercased and trimmed before caching.
	 */
	public static String getDeviceId() {
		if (_DeviceId == null) {
			try {
				String serviceName = Context.TELEPHONY_SERVICE;
				TelephonyManager m_telephonyManager = (TelephonyManager) ZizeraApplication
						.getContext().getSystemService(serviceName);
				String deviceID = m_telephonyManager.getDeviceId();

				// Fall back to the Wi-Fi MAC address when no telephony id is available
				if (deviceID == null || deviceID.length() <= 0) {
					WifiManager wifiMan = (WifiManager) ZizeraApplication
							.getContext().getApplicationContext()
							.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInf = wifiMan.getConnectionInfo();
					deviceID = wifiInf.getMacAddress();
				}

				_DeviceId = deviceID.toLowerCase().trim();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return _DeviceId;
	}
	
	/**
	 * Linear scan that stops at the first match.
	 */
	public static boolean checkForAllowedDevice(){
		boolean imeiFound = false;
	    for(String imeiStr : allowedDeviceIMEI){
	      if(getDeviceId().equals(imeiStr)){
	        imeiFound = true;
	        break;
	      }
	    }
	    return imeiFound;
	}	

	/**
	 * Must run before getWidth, getHeight, getDensityDpi, getMaxHeight and getMaxWidth return real
	 * values. It captures the display size for the orientation at call time.
	 */
	public static void setDeviceConfiguration() {
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = ZizeraApplication.getZizeraSystemService();
		display.getMetrics(metrics);
		mWidth = metrics.widthPixels;
		mHeight = metrics.heightPixels;
		mDensityDpi = metrics.density;
		Logger.log("getDeviceConfiguration_widthPixels:" + mWidth);
		Logger.log("getDeviceConfiguration_heightPixels:" + mHeight);
		Logger.log("getDeviceConfiguration_densityDpi:" + mDensityDpi);
	}

	
    /**
     * toggleSoftInput flips the keyboard's state, so the effect depends on whether the keyboard is
     * already shown. hideKeypad uses HIDE_IMPLICIT_ONLY.
     */
    public static void showKeypad(){
    	((InputMethodManager) ZizeraApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) ).toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
    }
    
    public static void hideKeypad(){
    	((InputMethodManager) ZizeraApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) ).toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY,0);
    }
    
    public static int getMaxNumberofAvailableCores() {
	 	return Runtime.getRuntime().availableProcessors();
    }
    
    /**
     * Width and height come from the cached fields, density from getDensity, and the tablet flag
     * from the live configuration. A JSONException is swallowed, so the object may come back
     * partly filled.
     */
    public static JSONObject getDeviceSettingsAsJson(){
		JSONObject deviceJson = new JSONObject();
		try {
			deviceJson.put(SystemUtils.KEY_DEVICE_WIDTH, SystemUtils.getWidth());
			deviceJson.put(SystemUtils.KEY_DEVICE_HEIGHT, SystemUtils.getHeight());
			deviceJson
					.put(SystemUtils.KEY_DEVICE_DENSITY, SystemUtils.getDensity());
			deviceJson.put(SystemUtils.KEY_IS_TABLET,
					SystemUtils.isTablet(ZizeraApplication.getContext()));
			deviceJson.put(SystemUtils.KEY_TYPE, SystemUtils.getDeviceType());
			deviceJson.put(SystemUtils.APP_VERSION,
					SystemUtils.getManifestAppVersion());
			deviceJson.put(SystemUtils.SDK_VERSION, SystemUtils.getSdkVersion());
			deviceJson
					.put(SystemUtils.KEY_DEVICE_ORIENTATION, ZizeraApplication.getZizeraResources()
							.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? SystemUtils.PORTRAIT
							: SystemUtils.LANDSCAPE);
		} catch (JSONException e) {
		}
		return deviceJson;
	}
    
    /**
     * Any orientation other than portrait, including undefined, reports landscape.
     */
    public static String getDeviceOrientation(){
    	String deviceOrientation = null;
    	if (ZizeraApplication.getZizeraResources().getConfiguration()
		.orientation == Configuration.ORIENTATION_PORTRAIT) {
    		deviceOrientation = PORTRAIT;
    	} else {
    		deviceOrientation = LANDSCAPE;
    	}
    	return deviceOrientation;
    }
	public static Locale getDeviceLocale() {
		Configuration config = ZizeraApplication.getContext().getResources()
				.getConfiguration();
		return config.locale;
	}

	/**
	 * Filled by the static block below. Lookup is exact, so "AR" or "ar-EG" returns false.
	 */
	private static final Set<String> RTLLang = new HashSet<String>();

	public static boolean isRTL(String langCode) {
		return RTLLang.contains(langCode);
	}

	static {
		RTLLang.add("ar");
		RTLLang.add("dv");
		RTLLang.add("fa");
		RTLLang.add("ha");
		RTLLang.add("he");
		RTLLang.add("iw");
		RTLLang.add("ji");
		RTLLang.add("ps");
		RTLLang.add("ur");
		RTLLang.add("yi");
	}
	
	private static String mPossibleEmail = null;

	/**
	 * Decides between "tablet" and "mobile" through isTablet(Context) rather than the cached
	 * isTablet field.
	 */
	public static String getDeviceType() {
		String type = MOBILE;
		if (isTablet(ZizeraApplication.getContext())) {
			type = TABLET;
		} else {
			type = MOBILE;
		}
		return type;
	}
	
	/**
	 * Example: with width 720 and height 1280 stored, portrait returns 1280 and landscape returns
	 * 720. getMaxWidth returns the opposite pair.
	 */
	public static float getMaxHeight() {
		return Configuration.ORIENTATION_PORTRAIT == ZizeraApplication
				.getZizeraResources().getConfiguration().orientation ? getHeight()
				: getWidth();
	}

	public static float getMaxWidth() {
		return Configuration.ORIENTATION_PORTRAIT == ZizeraApplication
				.getZizeraResources().getConfiguration().orientation ? getWidth()
				: getHeight();
	}

	/**
	 * Returns an empty string if the package info cannot be read.
	 */
	public static String getManifestAppVersion() {
		String version = "";
		PackageInfo pInfo;
		try {
			pInfo = ZizeraApplication.getContext().getPackageManager()
					.getPackageInfo(getPackageName(), 0);
			version = pInfo.versionName;
		} catch (Exception e) {
		}

		return version;
	}
	
	/**
	 * 15 is returned only if reading SDK_INT throws.
	 */
	public static int getSdkVersion() {
		int version = 15;
		try {
			version = android.os.Build.VERSION.SDK_INT;
		} catch (Exception e) {
		}

		return version;
	}
}
