/*
 * Gathers device facts for the app from Android APIs, system files and one network fetch: camera
 * and accelerometer presence, CPU architecture and core count, heap size, screen size and density,
 * orientation, device identity and installed packages. Several results are cached in static
 * fields, either lazily on first read (density, device id) or by calling a setter or check first
 * (setDeviceType, setScreenDPI, checkCameraStatus, checkScanAvailability, checkDevicePermission),
 * and the getters return defaults until then. The screen density and size classes are combined
 * into strings such as "android_hdpi_normal" by the image-config methods at the end.
 */
package com.ec.rpc.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Surface;

import com.ec.rpc.core.configuration.PackageNames;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.core.view.ViewManager;
import com.ec.rpc.net.NetworkChangeReceiver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class used to make system related checks.
 * 
 */
public class SystemUtils
{

	/**
	 * Memory type constants.
	 * 
	 * 
	 */
	public class MemoryType
	{
		/**
		 * Codes returned by getMemoryType, not thresholds: for example MEDIUM (32) is returned for
		 * any heap from 17 to 63 MB.
		 */
		public final static int HIGH = 64;
		public final static int MEDIUM = 32;
		public final static int LOW = 16;

	}

	/**
	 * Device type constants.
	 * 
	 * 
	 */
	public class DeviceType
	{
		/**
		 * Codes returned by getDeviceType and getDeviceType1; a higher value means a larger or
		 * denser screen.
		 */
		public final static int HIGH = 3;
		public final static int MEDIUM = 2;
		public final static int LOW = 1;
	}

	/**
	 * Device screen type constants.
	 * 
	 * 
	 */
	public class DeviceScreenType
	{
		public final static int LDPI_NORMAL = 1;
		public final static int LDPI_LARGE = 2;
		public final static int MDPI_NORMAL = 3;
		public final static int MDPI_LARGE = 4;
		public final static int HDPI_NORMAL = 5;
		public final static int HDPI_LARGE = 6;
	}

	/**
	 * Density value.
	 */
	private static float density = -1.0f;

	/**
	 * Set only by setDeviceType and never reset to false; isLargeTablet implies isTablet.
	 */
	private static boolean isTablet;
	private static boolean isLargeTablet;
	/**
	 * Updated by each call to checkCameraStatus and checkScanAvailability; false until those run.
	 */
	public static Boolean hasCamera = false;
	public static Boolean hasScan = false;
	/**
	 * Defaults to 160 (medium density) until setScreenDPI runs, so the image-config methods report
	 * "mdpi" before then.
	 */
	private static int screenDPI = 160;
	/**
	 * Lazy cache for getDeviceId; stays null if the lookup throws, so the next call tries again.
	 */
	private static String deviceId;
	/**
	 * Result of the last checkDevicePermission call; false until it runs.
	 */
	private static Boolean isPermittedDevice = false;

	/**
	 * Checks whether any camera is available in the device.
	 * 
	 * @return true if it is available else false
	 */
	public static boolean checkCameraStatus()
	{
		boolean isCamera = false;
		try
		{
			// Any exception from the package manager is logged and leaves the result false.
			if (BaseApp.getContext().getPackageManager()
					.hasSystemFeature(PackageManager.FEATURE_CAMERA))
			{
				isCamera = BaseApp
						.getContext()
						.getPackageManager()
						.hasSystemFeature(PackageManager.FEATURE_CAMERA)
						? true
						: false;
			}

		} catch (Exception e)
		{

			Logger.error("Error on checkCameraStatus : ", e);
		}
		// Stores the result for callers that read the public field instead of calling again.
		hasCamera = isCamera;
		return isCamera;
	}

	/**
	 * Checks whether scan is available or not
	 * 
	 * @return true if it is available else false
	 */
	public static boolean checkScanAvailability()

	{
		boolean ret = false;
		StringBuffer buffer = new StringBuffer();
		try
		{
			String aLine = null;
			// The buffer gathers the ABI text but is never read afterwards.
			buffer.append("abi: ")
					.append(android.os.Build.CPU_ABI)
					.append("\n");
			if (new File("/proc/cpuinfo").exists())
			{
				BufferedReader br = new BufferedReader(new FileReader(new File(
						"/proc/cpuinfo")));
				try
				{
				while ((
						aLine = br.readLine()) != null)
				{
					// Only the first line containing "architecture" counts. For "CPU architecture:
					// 7" the text after the last space starts with "7", which is at least 7, so
					// the result is true. Only that one character is read, and a non-digit such as
					// the "a" of "aarch64" throws NumberFormatException, which is logged and
					// leaves false.
					if (aLine.contains("architecture"))
					{
						aLine = aLine.toLowerCase();
						int idx = aLine.lastIndexOf(" ");
						String strVer = aLine
								.substring(idx + 1, idx + 2);
						if (Integer.parseInt(strVer) < 7)
							ret = false;
						else
							ret = true;
						break;
					}
				}
				} finally
				{
					// Closes the reader even when parsing throws, before the outer catch logs it.
					br.close();
				}
			}
		} catch (IOException e)
		{

			Logger.error("Error on checkScanAvailability : ", e);
		} catch (NumberFormatException e)
		{
			Logger.error("Error on checkScanAvailability : ", e);
		}
		// Without /proc/cpuinfo, or with no matching line, the result stays false.
		hasScan = ret;
		return ret;

	}

	/**
	 * Method to get the SDK version
	 * 
	 * @return SDK version
	 */
	public static float getSDKVersion()
	{
		Float f = null;

		String osVersion = Build.VERSION.RELEASE;

		// Parses the release string such as "9" directly as a float; any exception is not caught
		// here.
		f = Float.parseFloat(osVersion);

		return f;

	}

	/**
	 * Method to get the API version
	 * 
	 * @return API version
	 */
	public static int getAPIVersion()
	{
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Method to get the maximum available memory
	 * 
	 * @return Maximum available memory
	 */
	public static int getMaxMemory()
	{
		Runtime runtime = Runtime.getRuntime();

		// Runtime reports bytes; dividing by 1024 gives kilobytes, which fits an int.
		long memory = runtime.maxMemory() / 1024;

		return (int) memory;
	}

	/**
	 * Method to get the Free memory
	 * 
	 * @return Free memory
	 */
	public static int getFreeMemory()
	{
		Runtime runtime = Runtime.getRuntime();

		// Free bytes in the currently allocated heap, not in all of device memory, returned in
		// kilobytes.
		long memory = runtime.freeMemory() / 1024;

		return (int) memory;
	}

	public static float getDensity()
	{
		// -1 marks "not read yet"; the first call caches the display density, e.g. 1.5 or 2.0.
		if (
				density < 0)
				density = BaseApp.getMyResources().getDisplayMetrics().density;
		return density;
	}

	public static String getDeviceId()
	{
		// Prefers the telephony device id and falls back to the Wi-Fi MAC address when that is
		// null or empty; the result is lowercased and trimmed before caching.
		if (deviceId == null)
		{
			try
			{
				TelephonyManager mTelMgr = (TelephonyManager) BaseApp
						.getContext().getSystemService(
								Context.TELEPHONY_SERVICE);
				String deviceID = mTelMgr.getDeviceId();
				if (deviceID == null || deviceID.length() <= 0)
				{
					WifiManager wifiMan = (WifiManager) BaseApp.getContext()
							.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInf = wifiMan.getConnectionInfo();
					deviceID = wifiInf.getMacAddress();
				}
				deviceId = deviceID.toLowerCase().trim();
			} catch (Exception e)
			{
				Logger.error("Error", e);
			}
		}
		return deviceId;
	}

	/**
	 * Matches by substring, so every installed package whose name contains the argument is a match
	 * and the last one listed wins. Returns "" when none match; the version code is only logged.
	 */
	public static String getInstalledAppVersion(String packageName,
			Context mContex)
	{

		String versionName = "";
		String versionCode = "";

		List<PackageInfo> packages = mContex.getPackageManager()
				.getInstalledPackages(0);

		for (int i = 0; i < packages.size(); i++)
		{
			PackageInfo p = packages.get(i);
			if (p.packageName.contains(packageName))
			{
				versionName = p.versionName;
				versionCode = String.valueOf(p.versionCode);

				Logger.log("Version Name+ " + versionName + ": Version code"
						+ versionCode);
			}
		}

		return versionName;

	}

	/**
	 * to check if particular app is installed or not
	 * 
	 * @param packageName
	 * @return true if the app is installed
	 */
	public static boolean isAppInstalled(String packageName)
	{
		// Status from earlier calls is cleared so each call rebuilds it from the current installs.
		PackageNames.clearStatus();
		PackageNames.clearPackageNames();

		try
		{

			// Lists every activity that can receive an ACTION_SEND of any MIME type, i.e. apps
			// offering a share target.
			final Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, "");
			intent.setType("*/*");
			List<ResolveInfo> activityList = BaseApp.getContext()
					.getPackageManager().queryIntentActivities(intent, 0);

			// Each public field of PackageNames holds a name to look for; all of them are checked
			// against every share activity, not only the requested one.
			Field[] packNames = PackageNames.class.getFields();

			for (ResolveInfo app : activityList)
			{
				String installedAppName = app.activityInfo.name;
				String installedAppPackage = app.activityInfo.packageName;
				for (Field packName : packNames)
				{
					// A value such as "abc&def" is split at "&": it matches if the activity class
					// name contains "abc" or "def", or the package contains the whole "abc&def". A
					// value without "&" is tested as a whole against both names.
					String name = (String) packName
							.get(new PackageNames());
					String s = "";
					if (name
							.contains("&"))
						s = name
								.split("&")[1];
					else
						s = name;
					Logger.log("Before Share Application Name: " +
							installedAppName.toLowerCase()
							+ "   " + name);
					if (installedAppName
							.toLowerCase()
							.contains(name
									.split("&")[0])
							|| installedAppName
									.toLowerCase()
									.contains(
											s)
							|| installedAppPackage
									.toLowerCase()
									.contains(
											name))
					{
						// Status and activity name are stored under the full field value, so
						// packageName must equal such a value for the final lookup to find it.
						PackageNames.setPackageSataus(name, true);
						PackageNames.setPackageName(name, installedAppName);

						Logger.log("After Share Application Name: " +
								installedAppName.toLowerCase()
								+ "   " + name);
					}

				}

			}

		} catch (Exception e)
		{
			// Any exception, such as a field that is not a String, stops the scan; entries marked
			// before it stay set.
			Logger.error("Error while checking the installed packages");
		}

		return PackageNames.getPackageSataus(packageName);

	}

	public static boolean isLargeTablet()
	{
		return isLargeTablet;
	}

	public static boolean isTablet()
	{
		return isTablet;
	}

	public static int getScreenDPI()
	{
		return screenDPI;
	}

	/**
	 * Only raises the flags: XLARGE sets both, LARGE sets just isTablet, and smaller layouts leave
	 * earlier values untouched.
	 */
	public static void setDeviceType()
	{
		if ((BaseApp.getContext().getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
		{
			isTablet = true;
			isLargeTablet = true;
		} else
			if ((BaseApp
					.getContext()
					.getResources()
					.getConfiguration().screenLayout
					& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
			{
				isTablet = true;

			}
	}

	/**
	 * Method to check Internet Connection
	 * 
	 * 
	 */

	public static boolean isNetworkConected()
	{

		// Returns the static flag held by NetworkChangeReceiver rather than querying connectivity
		// now.
		return NetworkChangeReceiver.isNetConnected;

	}

	/**
	 * Used to identify number of cores of the system.
	 */
	public static int getNumCores()
	{
		// Private Class to display only CPU devices in the directory listing
		int core = 1;
		try
		{

			// Accepts names "cpu" plus exactly one digit, so "cpu0" to "cpu9" count but "cpu10"
			// and "cpufreq" do not.
			class CpuFilter implements FileFilter
			{
				@Override
				public boolean accept(File pathname)
				{
					// Check if filename is "cpu", followed by a single digit
					// number
					if (Pattern.matches("cpu[0-9]", pathname.getName()))
					{
						return true;
					}
					return false;
				}
			}

			// Get directory containing CPU info
			File dir = new File("/sys/devices/system/cpu/");
			// Filter to only list the devices we care about
			File[] files = dir.listFiles(new CpuFilter());
			// Return the number of cores (virtual CPU devices)
			core = files.length;
		} catch (Exception e)
		{
			Logger.error("Error :", e);
		}
		return core;
	}

	public static boolean isPermittedDevice()
	{
		return isPermittedDevice;
	}

	/**
	 * Derives the id the same way as getDeviceId but does not use or fill its cache. A failure
	 * here leaves deviceID null, which matches nothing below.
	 */
	public static boolean checkDevicePermission(Context context)
	{
		String deviceID = null;
		boolean proceed = false;
		StringBuilder builder = new StringBuilder();
		try
		{
			TelephonyManager mTelMgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			deviceID = mTelMgr.getDeviceId();
			if (deviceID == null || deviceID.length() <= 0)
			{
				WifiManager wifiMan = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInf = wifiMan.getConnectionInfo();
				deviceID = wifiInf.getMacAddress();
			}
			deviceID = deviceID.toLowerCase().trim();
		} catch (Exception e)
		{
			Logger
					.error("Error in Check device Permission : "
							+ e);
		}

		try
		{

			// Reads the whole response on the calling thread and blocks until it is read, joining
			// lines without separators.
			URL url = new URL(
					"https://devices.example/androiddeviceID2013.txt");
			BufferedReader in = new BufferedReader(
					new InputStreamReader(url.openStream()));

			String str;
			builder = new StringBuilder();
			while ((
					str = in.readLine()) != null)
				builder.append(str);

			in.close();

		} catch (MalformedURLException e)
		{
			Logger.error("Error :", e);
		} catch (IOException e)
		{
			Logger.error("Error :", e);
		}
		try
		{

			// A failed download leaves the builder empty, so JSON parsing throws and the result
			// stays false. The body must be an object whose "app-imei" array holds ids; each entry
			// is lowercased and trimmed before comparison.
			JSONObject js = new JSONObject(builder.toString());
			JSONArray ids = js.getJSONArray("app-imei");

			for (int i = 0; i < ids.length(); i++)
			{
				if (deviceID != null)
					if (deviceID.equals(ids.getString(i).toString()
							.toLowerCase().trim()))
					{
						proceed = true;
						break;
					}
			}

		} catch (JSONException e)
		{
			Logger.error("Error :", e);
		}
		isPermittedDevice = proceed;
		return proceed;

	}

	/**
	 * Used to find the memory type from the memory information.
	 * 
	 * @return memory information
	 */
	public static int getMemoryType()
	{
		int type = MemoryType.LOW;
		// getMaxMemory is in kilobytes, so dividing by 1024 gives megabytes. A 64 MB heap on
		// Honeycomb or later gives HIGH, 17 to 63 MB gives MEDIUM, and anything below Honeycomb is
		// LOW whatever the heap.
		if (getMaxMemory() / 1024 >= 64 && getAPIVersion() >= Build.VERSION_CODES.HONEYCOMB)
			type = MemoryType.HIGH;
		else
			if (getMaxMemory() / 1024 > 16 && getAPIVersion() >= Build.VERSION_CODES.HONEYCOMB)
				type = MemoryType.MEDIUM;

		return type;
	}

	/**
	 * Used to find the device type from the screen height and density.
	 * 
	 * @return device type
	 */
	public static int getDeviceType()
	{

		int type;
		// Height under 600 is LOW; 600 to 1280 is MEDIUM below density 2 and HIGH from 2 up; above
		// 1280 is HIGH. E.g. height 800 at density 1.5 gives MEDIUM.
		if (
				ViewManager.getScreenHeightMax() < 600) // small resolution
				type = DeviceType.LOW;
			else
				if (
						ViewManager
						.getScreenHeightMax() >= 600
								&& ViewManager.getScreenHeightMax() <= 1280)
				{
					if (getDensity() < 2)
						type = DeviceType.MEDIUM;// normal resolution
					else
						type = DeviceType.HIGH;
				}
					else
						type = DeviceType.HIGH;

		return type;
	}
	
	/**
	 * Used to find the device type from the screen density and height.
	 * 
	 * @return device type
	 */
	public static int getDeviceType1()
	{
		
		int type = DeviceType.LOW;
		// Density decides first here. Below 2, height under 600 is LOW, 600 to 1280 is MEDIUM, and
		// above 1280 keeps the initial LOW (e.g. 1920 at 1.5 gives LOW). At density 2 or more
		// every height gives HIGH.
		if (getDensity() < 2)
		{
			if (
					ViewManager.getScreenHeightMax() < 600) // small resolution
					type = DeviceType.LOW;
				else if (
						ViewManager
						.getScreenHeightMax() >= 600
								&& ViewManager.getScreenHeightMax() <= 1280)
						type = DeviceType.MEDIUM;// normal resolution
		} else
			if (getDensity() >= 2) {
					if (
								ViewManager.getScreenHeightMax() > 600 && ViewManager.getScreenHeightMax() <= 1280)
							type = DeviceType.HIGH;
						else
							type = DeviceType.HIGH;
				}
		return type;
	}
	
	/**
	 * converting pixels to dp so that it can be added to padding/ margins etc.
	 */
	public static float convertPixelsToDp(float px, Context context)
	{
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// 160 dpi is the baseline where one dp equals one pixel; at 240 dpi the factor is 1.5, so
		// 30 px becomes 20 dp.
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

	/**
	 * converting dp to pixel.
	 */

	public static float convertDpToPixel(float dp, Context context)
	{
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Inverse of convertPixelsToDp: 20 dp at 240 dpi gives 30 px.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	private float toPix(int size)
	{

		// Lets the platform scale a whole number of dp to pixels using the app context's display
		// metrics.
		return TypedValue
				.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, size, BaseApp
						.getContext().getResources()
						.getDisplayMetrics());
	}

	/**
	 * Locks the activity to its current orientation, including the reversed variants, so it will
	 * not rotate further. The context must be an Activity or the cast throws; orientations other
	 * than portrait and landscape leave it unchanged.
	 */
	@SuppressWarnings("deprecation")
	public static void fixOrientationchanges(Context mContext)
	{
		int orientation = mContext
				.getResources()
				.getConfiguration()
				.orientation;
		if (
				orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			// Before Froyo only plain portrait is requested; reverse orientations are not used on
			// those versions.
			if (
					android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO)
				((Activity) mContext)
						.setRequestedOrientation(ActivityInfo
								.SCREEN_ORIENTATION_PORTRAIT);

			else
			{
				final int rotation = ((Activity) mContext)
						.getWindowManager()
						.getDefaultDisplay().getRotation();
				// In portrait, a rotation of 90 or 180 is treated as upside down and locked to
				// reverse portrait; 0 and 270 give normal portrait.
				if (
						rotation == Surface.ROTATION_90
								|| rotation == Surface.ROTATION_180)
								((Activity) mContext)
										.setRequestedOrientation(
										ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				else
					((Activity) mContext)
							.setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} else
		{
			if (orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				if (
						android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO)
					((Activity) mContext)
							.setRequestedOrientation(ActivityInfo
									.SCREEN_ORIENTATION_LANDSCAPE);
				else
				{
					final int rotationlandscape = ((Activity) mContext)
							.getWindowManager()
							.getDefaultDisplay()
							.getRotation();
					// In landscape, rotation 0 or 90 locks normal landscape; 180 and 270 lock
					// reverse landscape.
					if (
							rotationlandscape == Surface.ROTATION_0
									|| rotationlandscape == Surface.ROTATION_90)
									((Activity) mContext)
											.setRequestedOrientation(
									ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					else
						((Activity) mContext)
								.setRequestedOrientation(
								ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				}
			}
		}

	}

	public static boolean isLandscape(Context mCtx)
	{
		boolean orientation = false;
		if (mCtx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			orientation = true;
		return orientation;
	}

	public static String splitPath(String path)
	{
		// Turns a dotted name into a path, e.g. "a.b.c" becomes "a/b/c".
		return path.replace(".", "/");
	}

	public static boolean isPortrite(Context mCtx)
	{
		boolean orientation = false;
		if (
				mCtx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			orientation = true;
		return orientation;
	}

	public static boolean isShakeSupported()
	{
		SensorManager sensorManager = (SensorManager) BaseApp.getContext().getSystemService(
				Context.SENSOR_SERVICE);

		// Reports support when the device lists at least one accelerometer.
		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		if (
				sensors.size() > 0)
			return true;
		else
			return false;
	}

	public static boolean isappchecked(String uri, Context context)
	{
		PackageManager pm = context.getPackageManager();

		boolean installed = false;

		try
		{
			// Success means the package is installed; only NameNotFoundException is caught, other
			// exceptions propagate.
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e)
		{
			installed = false;
		}

		return installed;
	}

	public static void setScreenDPI(Context mContext)
	{

		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		// Must run before getScreenDPI and the image-config methods give the real density.
		screenDPI = metrics.densityDpi;
	}

	public static String getDeviceScreenSIze(String imageConfig)
	{
		return getDeviceScreenSIze(imageConfig, false);
	}

	@SuppressLint("InlinedApi")
	public static String getDeviceScreenSIze(String imageConfig,
			boolean useLargeImage)
	{
		// Masks the layout bits down to the size class only, such as SMALL or XLARGE.
		int screenSize = BaseApp.getContext().getResources()
				.getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK;

		// useLargeImage forces "large" whatever the screen; otherwise small and normal give
		// "normal", large and xlarge give "large", and an undefined size appends nothing.
		if (useLargeImage)
		{
			imageConfig += "large";
		} else
		{
			// All the tablet will have the large image.
			switch (screenSize)
			{
				case Configuration.SCREENLAYOUT_SIZE_SMALL:
				case Configuration.SCREENLAYOUT_SIZE_NORMAL:
					imageConfig += "normal";
					break;
				case Configuration.SCREENLAYOUT_SIZE_LARGE:
				case Configuration.SCREENLAYOUT_SIZE_XLARGE:
					imageConfig += "large";
			}
		}

		return imageConfig;
	}



	@SuppressLint("InlinedApi")
	public static String getDeviceScreenSIzeForGallery(String imageConfig)
	{
		int screenSize = BaseApp.getContext().getResources()
				.getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK;

		// Unlike getDeviceScreenSIze, each of the four size classes keeps its own suffix,
		// including "small" and "xlarge".
		switch (screenSize)
		{
			
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
			imageConfig += "small";
				break;
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
				imageConfig += "normal";
				break;
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				imageConfig += "large";
				break;
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				imageConfig += "xlarge";
		}

		return imageConfig;
	}

	

	public static String getHighImageConfig()
	{
		String imageConfig = "android_";

		// Builds "android_" plus a density part and a gallery size part, e.g. an xhdpi large
		// screen gives "android_xhdpi_large". TV density maps to hdpi, and any other value, such
		// as 480 or above, falls back to mdpi.
		switch (getScreenDPI())
		{
			case DisplayMetrics.DENSITY_LOW:
				imageConfig += "ldpi_";
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				imageConfig += "mdpi_";
				break;
			case DisplayMetrics.DENSITY_TV:
			case DisplayMetrics.DENSITY_HIGH:
				imageConfig += "hdpi_";
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				imageConfig += "xhdpi_";
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				imageConfig += "xxhdpi_";
				break;
			default:
				imageConfig += "mdpi_";
		}

		imageConfig = getDeviceScreenSIzeForGallery(imageConfig);

		return imageConfig;
	}

	public static String getHighImageConfig(boolean isGalleryImage)
	{
		// Gallery images always request the large size unless the default branch clears it; xhigh
		// density and above request large as well.
		boolean useXHdpi = isGalleryImage;
		String imageConfig = "android_";

		switch (getScreenDPI())
		{
			case DisplayMetrics.DENSITY_LOW:
				imageConfig += "ldpi_";
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				// A medium-density gallery image steps down to "ldpi_", while a medium-density
				// tablet steps up to "hdpi_".
				if(isGalleryImage)
				{
				imageConfig += "ldpi_";
				}
				else
				{
					imageConfig += isTablet() ? "hdpi_" : "mdpi_";

				}
				break;
			case DisplayMetrics.DENSITY_TV:
			case DisplayMetrics.DENSITY_HIGH:
				if(isGalleryImage)
				{
					imageConfig += "ldpi_";
				}
				else
				{
					// E.g. a high-density phone that is not a gallery image gives
					// "android_hdpi_normal" on a normal screen; a tablet gets "android_xhdpi_"
					// followed by the screen's size part.
					imageConfig += isTablet() ? "xhdpi_"
							: "hdpi_";

				}
				break;
			case DisplayMetrics.DENSITY_XHIGH:
			case DisplayMetrics.DENSITY_XXHIGH:
			case DisplayMetrics.DENSITY_XXXHIGH:
			// Gallery images at these densities use "mdpi_"; other images use "xhdpi_" even at
			// xxhigh and xxxhigh.
			imageConfig += isGalleryImage ? "mdpi_" : "xhdpi_";
				useXHdpi = true;
				break;
			default:
				imageConfig += "mdpi_";
				// Unknown densities clear the forced size, so even a gallery image then gets a
				// size part chosen from the screen.
				useXHdpi = false;
		}

		imageConfig = getDeviceScreenSIze(imageConfig, useXHdpi);

		return imageConfig;
	}

	public static String getDeviceDimension()
	{
		String imageConfig = "";

		// Same density mapping as getHighImageConfig(), with no prefix, underscore or size part,
		// e.g. "hdpi"; the default 160 gives "mdpi".
		switch (getScreenDPI())
		{
			case DisplayMetrics.DENSITY_LOW:
				imageConfig += "ldpi";
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				imageConfig += "mdpi";
				break;
			case DisplayMetrics.DENSITY_TV:

			case DisplayMetrics.DENSITY_HIGH:
				imageConfig += "hdpi";
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				imageConfig += "xhdpi";
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				imageConfig += "xxhdpi";
				break;
			default:
				imageConfig += "mdpi";
		}

		return imageConfig;
	}

}
