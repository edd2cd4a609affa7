/*
 * Gathers device facts from the shared Application context and resources: screen size class,
 * density, pixel dimensions, identifiers, camera and CPU support, locale, versions and soft
 * keyboard control. Several results sit in static fields that are filled only by explicit calls.
 * setDeviceConfiguration must run before getWidth, getHeight, getDensityDpi, getMaxHeight or
 * getMaxWidth return anything but zero. setDeviceType must run before the isTablet field or
 * isLargeTablet() can be true. getDensity and getDeviceId fill their caches lazily on first use.
 * getDeviceSettingsAsJson packs several of these values under the public key constants.
 */
package com.ec.rpc.util;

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

import com.ec.rpc.app.Application;
import com.ec.rpc.core.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemUtils {

	/**
	 * Pixel width; like mHeight it is written only by setDeviceConfiguration and stays zero until
	 * then.
	 */
	private static int mWidth = 0;

	private static int mHeight = 0;

	/**
	 * Filled by setDeviceConfiguration from DisplayMetrics.density, which is the scale factor and
	 * not the dpi value.
	 */
	private static float mDensityDpi = 0;

	/**
	 * Cache for getDeviceId; it stays null while the lookup fails, so later calls try again.
	 */
	private static String _DeviceId = null;

	/**
	 * Set only for xlarge screens by setDeviceType, while the public isTablet field below is set
	 * for both large and xlarge.
	 */
	private static boolean isLargeTablet = false;

	public static boolean isTablet = false;

	public static final String APP_VERSION = "appVersion";

	public static final String SDK_VERSION = "sdkVersion";

	private static String mImageVersion;

	public static final String KEY_IS_TABLET = "isTablet";

	public static final String KEY_DEVICE_HEIGHT = "height";

	public static final String KEY_DEVICE_WIDTH = "width";

	public static final String KEY_DEVICE_DENSITY = "density";

	public static final String KEY_DEVICE_ORIENTATION = "orientation";

	public static final String KEY_TYPE = "type";

	public static final String LANDSCAPE = "landscape";

	public static final String PORTRAIT = "portrait";

	/**
	 * Package-private values returned by getDeviceType and stored under KEY_TYPE.
	 */
	static final String TABLET = "tablet";

	static final String MOBILE = "mobile";

	public enum DEVICE_SIZE {
		SMALL, NORMAL, LARGE
	}

	public enum DEVICE_DENSITY {
		LDPI, MDPI, HDPI, XHDPI
	}

	public static boolean isLargeTablet() {
		return isLargeTablet;
	}

	public static boolean isTablet(Context context) {

		// screenLayout packs several fields, so masking with SCREENLAYOUT_SIZE_MASK isolates the
		// size class before comparing it; normal, small and undefined sizes give false.
		boolean isXLarge = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
		boolean isLarge = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;

		return (isXLarge || isLarge);
	}

	/**
	 * Only ever raises the two flags and never clears them, so values set by an earlier call
	 * persist.
	 */
	static public void setDeviceType() {

		if ((Application.getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			isTablet = true;
			isLargeTablet = true;
		} else if ((Application.getContext().getResources()
				.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			isTablet = true;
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

	/**
	 * Written by isCameraAvailable and false until that method runs.
	 */
	public static Boolean hasCamera = false;

	public static boolean isCameraAvailable() {
		boolean isCamera = false;

		try {

			// True only when the package manager reports FEATURE_CAMERA; any exception is logged
			// and leaves false. The result is also copied into hasCamera.
			if (Application.getContext().getPackageManager()
					.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {

				if (Application.getContext().getPackageManager()
						.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
					isCamera = true;
				} else {
					isCamera = false;
				}
			}
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}

		hasCamera = isCamera;
		return isCamera;
	}

	public static boolean hasARMv7Plus() {
		boolean ret = false;

		StringBuffer buffer = new StringBuffer();
		BufferedReader br = null;

		try {
			buffer.append("abi: ").append(Build.CPU_ABI).append("\n");
			if (new File("/proc/cpuinfo").exists()) {
				br = new BufferedReader(new FileReader(new File(
						"/proc/cpuinfo")));
				String aLine;
				while ((aLine = br.readLine()) != null) {
					// The first line containing "architecture" decides the answer: the single
					// character after its last space is parsed, e.g. "CPU architecture: 7" reads
					// "7" and returns true, while "6" returns false. A non-digit there ends in the
					// NumberFormatException catch, returning false, as does a missing line or
					// file.
					if (aLine.contains("architecture")) {
						aLine = aLine.toLowerCase();
						int idx = aLine.lastIndexOf(" ");
						String strVer = aLine.substring(idx + 1, idx + 2);
						if (Integer.parseInt(strVer) >= 7) {
							return true;
						} else
							return false;
					}
				}
			}
		} catch (IOException e) {

			Logger.error(e.getMessage());

		} catch (NumberFormatException e) {
			Logger.error(e.getMessage());
		} finally {
			// Runs on every path, including the early returns inside the loop.
			FileUtils.closeStream(br);
		}
		return ret;
	}

	/**
	 * -1 marks "not yet read"; getDensity caches the resources' scale factor on its first call.
	 */
	private static float density = -1;

	public static float getDensity() {
		if (density < 0)
			density = Application.getRPCResources()
					.getDisplayMetrics().density;
		return density;
	}

	public static String getPackageName() {
		return Application.getContext().getPackageName();
	}

	public static DEVICE_SIZE getScreenType() {

		DEVICE_SIZE size;

		// XLARGE and undefined size classes both reach the final branch and report LARGE.
		if ((Application.getRPCResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			Logger.log("Large screen");
			size = DEVICE_SIZE.LARGE;
		} else if ((Application.getRPCResources()
				.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			Logger.log("Normal sized screen");
			size = DEVICE_SIZE.NORMAL;
		} else if ((Application.getRPCResources()
				.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			Logger.log("Small sized screen");
			size = DEVICE_SIZE.SMALL;
		} else {
			Logger.log("Screen size is neither large, normal or small");
			size = DEVICE_SIZE.LARGE;
		}

		return size;
	}

	public static DEVICE_DENSITY getDeviceDensityType() {

		DEVICE_DENSITY density;

		DisplayMetrics metrics = Application.getRPCResources()
				.getDisplayMetrics();
		int densityDpi = metrics.densityDpi;

		// Checked from high to low: 240 dpi and above (extra-high included) gives HDPI, 160 to 239
		// gives MDPI, exactly 120 gives LDPI, and anything else, such as 140 or below 120, falls
		// to HDPI, so XHDPI is never returned.
		if (densityDpi >= DisplayMetrics.DENSITY_HIGH) {

			Logger.log("DENSITY_HIGH... Density is "
					+ String.valueOf(densityDpi));
			density = DEVICE_DENSITY.HDPI;

		} else if (densityDpi >= DisplayMetrics.DENSITY_MEDIUM) {

			Logger.log("DENSITY_MEDIUM... Density is "
					+ String.valueOf(densityDpi));
			density = DEVICE_DENSITY.MDPI;

		} else if (densityDpi == DisplayMetrics.DENSITY_LOW) {

			Logger.log("DENSITY_LOW... Density is "
					+ String.valueOf(densityDpi));
			density = DEVICE_DENSITY.LDPI;

		} else {

			Logger.log("Density is neither HIGH, MEDIUM OR LOW.  Density is "
					+ String.valueOf(densityDpi));
			density = DEVICE_DENSITY.HDPI;
		}

		return density;
	}

	public static String getManufacturerName() {
		return Build.MANUFACTURER;
	}

	public static String getDeviceId() {

		// A non-empty telephony id is used first, otherwise the Wi-Fi MAC address, and the result
		// is lowercased and trimmed. Any exception, including a null from both sources, is printed
		// and leaves the cache null.
		if (_DeviceId == null) {
			try {
				String serviceName = Context.TELEPHONY_SERVICE;
				TelephonyManager m_telephonyManager = (TelephonyManager) Application
						.getContext().getSystemService(serviceName);
				String m_deviceId = m_telephonyManager.getDeviceId();
				if (m_deviceId == null || m_deviceId.length() <= 0) {
					// Fall back to the Wi-Fi MAC address
					WifiManager wifiMan = (WifiManager) Application.getContext()
							.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInf = wifiMan.getConnectionInfo();
					m_deviceId = wifiInf.getMacAddress();
				}
				_DeviceId = m_deviceId.toLowerCase().trim();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return _DeviceId;
	}

	private static String[] allowedDeviceIMEI = { "359932060428464",
			"353339064447092", "355828067800172", "357246054067960",
			"359846052494641", "357215061016898" };

	/**
	 * Compares the current device id with each listed entry; a null id matches none and gives
	 * false.
	 */
	public static boolean checkForAllowedDevice() {
		boolean imeiFound = false;
		for (String imeiStr : allowedDeviceIMEI) {
			if (imeiStr.equals(getDeviceId())) {
				imeiFound = true;
				break;
			}
		}
		return imeiFound;
	}

	/**
	 * Reads metrics from the Display returned by Application.getRPCSystemService and overwrites
	 * the stored width, height and density.
	 */
	public static void setDeviceConfiguration() {
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = Application.getRPCSystemService();
		display.getMetrics(metrics);

		mWidth = metrics.widthPixels;
		mHeight = metrics.heightPixels;

		mDensityDpi = metrics.density;

		Logger.log("getDeviceConfiguration_widthPixels:" + mWidth);
		Logger.log("getDeviceConfiguration_heightPixels:" + mHeight);
		Logger.log("getDeviceConfiguration_densityDpi:" + mDensityDpi);
	}
	

	
	/**
	 * toggleSoftInput flips the keyboard rather than setting it, so the result depends on the
	 * current keyboard state; hideKeypad works the same way.
	 */
	public static void showKeypad() {
		InputMethodManager imm = (InputMethodManager) Application.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
	
	public static void hideKeypad() {
		InputMethodManager imm = (InputMethodManager) Application.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);		
	}
	

	public static int getMaxNumberofAvailableCores() {
		return Runtime.getRuntime().availableProcessors();
	}
	
	private static String mPossibleEmail = null;

	
	/**
	 * Values are put in order, so a JSONException skips the remaining keys and returns the partial
	 * object. Width and height are zero unless setDeviceConfiguration ran first.
	 */
	public static JSONObject getDeviceSettingsAsJson() {
		JSONObject deviceJson = new JSONObject();
		try {
		deviceJson.put(SystemUtils.KEY_DEVICE_WIDTH, SystemUtils.getWidth());
		deviceJson.put(SystemUtils.KEY_DEVICE_HEIGHT, SystemUtils.getHeight());
		deviceJson.put(SystemUtils.KEY_DEVICE_DENSITY, SystemUtils.getDensity());
		deviceJson.put(SystemUtils.KEY_IS_TABLET, isTablet(Application.getContext()));
		deviceJson.put(SystemUtils.KEY_TYPE, getDeviceType());
		deviceJson.put(SystemUtils.APP_VERSION, getManifestAppVersion());
		deviceJson.put(SystemUtils.SDK_VERSION, getSdkVersion());	
		String orienation;
		// Any orientation other than portrait, undefined included, is reported as landscape.
		if (Application.getRPCResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
				orienation=SystemUtils.PORTRAIT;
		} else {
				orienation=SystemUtils.LANDSCAPE; // default
		}
		deviceJson.put(SystemUtils.KEY_DEVICE_ORIENTATION, orienation);
		
		} catch (JSONException e) {
		}
		return deviceJson;
	}
	
	public static Locale getDeviceLocale () {
		return Application.getContext().getResources().getConfiguration().locale;
	}
	
	
	/**
	 * Lists both the legacy and current codes for Hebrew (iw, he) and Yiddish (ji, yi), since
	 * java.util.Locale may return either form.
	 */
	private static final Set<String> RTLLang;
    static {
        Set<String> lang = new HashSet<String>();
        lang.add("ar");
        lang.add("dv" );
        lang.add("fa");
        lang.add("ha");
        lang.add("he");
        lang.add("iw");
        lang.add("ji");
        lang.add("ps");
        lang.add("ur");
        lang.add("yi");
        RTLLang = Collections.unmodifiableSet(lang);
    }

    /**
     * Utility to find whether language is RTL or not. 
     * @param lang The two-letter language code, e.g. "ar".
     * @return True if language is rtl otherwise false.
     */
    public static boolean isRTL(final String lang)
    {
        // Exact, case-sensitive match, so "AR" or "ar_EG" gives false.
        return RTLLang.contains(lang);
    }
    
    /**
     * Uses the same large-or-xlarge test as isTablet(Context), returning TABLET or MOBILE.
     */
    public static String getDeviceType() {
		String type;
		if (SystemUtils.isTablet(Application.getContext())) {
			type = SystemUtils.TABLET;
		} else {
			type = SystemUtils.MOBILE;
		}
		return type;   	
    	
    }
    
	/**
    * Gets the max height available for the app
    * 
    * @return the max height in pixels
    */
   public static float getMaxHeight ()
   {
       // Chooses between the stored dimensions by the current orientation. Those values come from
       // the last setDeviceConfiguration call, so both are zero before it.
       return (Application.getRPCResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
           ? getHeight ()
           : getWidth ());
   }

   /**
    * Gets the max width available for the app
    * 
    * @return the max width in pixels
    */

   public static float getMaxWidth ()
   {
       // The mirror of getMaxHeight: in portrait the stored width is returned, otherwise the
       // stored height.
       return (Application.getRPCResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
           ? getWidth ()
           : getHeight ());
   }
   
  
/**
 * Get App version defined in manifest
 * @return app verion in manifest
 */
public static String getManifestAppVersion() {
    // Returns an empty string when the package lookup throws.
    String version ="";
    try {
        PackageInfo pInfo = Application.getContext().getPackageManager().getPackageInfo(SystemUtils.getPackageName(), 0);
            version = pInfo.versionName;
     } catch (Exception e) {
    }	
	return version;	
}

/**
 * Get Android OS SDK version
 * @return Android OS SDK version
 */
public static int getSdkVersion() {
  // Starting value that reading SDK_INT replaces, so 15 comes back only through the catch path.
  int version = 15;
    try {
     version = android.os.Build.VERSION.SDK_INT;
	} catch (Exception e) {
	}
    return version;
}

}
