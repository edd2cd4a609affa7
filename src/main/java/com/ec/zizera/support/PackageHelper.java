package com.ec.zizera.support;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import com.ec.zizera.ZizeraApplication;
import com.ec.zizera.internal.ResourceLoader;
import com.ec.zizera.internal.configuration.PackageName;
import com.ec.zizera.internal.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Caches PackageInfo by application name and fills the cache only on a miss. An entry is never
 * replaced once stored; only clearInfo empties the map.
 */
public class PackageHelper {

	private static PackageHelper instance = null;
	/**
	* Package information stored by application name.
	*/
	final HashMap<String, PackageInfo> mPackages = new HashMap<String, PackageInfo>();
	
	/**
	 * Creation is guarded by the class lock, but mPackages is a plain HashMap that is read and
	 * written without locking.
	 */
	private static PackageHelper getInstance() {
		synchronized (PackageHelper.class) {
			if (instance == null)
				instance = new PackageHelper();
		}
		return instance;
	}
	
	/**
	 * Looks the name up on a cache miss, and returns false if the name still has no entry.
	 */
	public static boolean isInstalled(String name) {
		if (!getInstance().hasPackageInfo(name)) {
			getInstance().checkNAddPackageNames(name);
		}
		return getInstance().hasPackageInfo(name) ? getPackageInfo(name).isInstalled() : false;
	}
	
	/**
	 * Returns null when the name has no dot and equals no PackageName constant name.
	 */
	public static PackageInfo getPackageInfo(String name) {
		PackageInfo pckInfo = null;
		if (!getInstance().hasPackageInfo(name)) {
			getInstance().checkNAddPackageNames(name);
		}
		if (getInstance().hasPackageInfo(name)) {
			pckInfo = getInstance().mPackages.get(name);
			Logger.log("Application Package & Id : " + name + " - " + pckInfo.getPackageName()+" - "+pckInfo.getApplicationId());
		}
		return pckInfo;
	}
	
	
/**
 * Returns false both for a missing package and for a disabled one.
 */
public static boolean isAppEnabled(String packageName) {
	boolean appStatus = false;
    try {
        ApplicationInfo ai =
        	ZizeraApplication.getContext().getPackageManager().getApplicationInfo(packageName, 0);
        appStatus = ai.enabled;
    } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
    }
    return appStatus;

    }

	/**
	 * Returns an empty string when the package is not found.
	 */
	public static String getApplicationVersionName(String pkg) {

		String versionName = "";
			PackageManager pm = ZizeraApplication.getContext()
					.getPackageManager();
				try {
					android.content.pm.PackageInfo packageInfo = pm.getPackageInfo(pkg,
							android.content.pm.PackageManager.GET_META_DATA);
					versionName = packageInfo.versionName;

				} catch (PackageManager.NameNotFoundException e) {
					Logger.error(e);
				}


		Logger.log("240 getApplicationVersionName:" + versionName);
		return versionName;
	}

	/**
	 * Returns the version code as a decimal string, or an empty string when the package is not
	 * found.
	 */
	public static String getApplicationVersionCode(String pkg) {

		String versionCode = "";
			PackageManager pm = ZizeraApplication.getContext()
					.getPackageManager();

			try {
				android.content.pm.PackageInfo packageInfo = pm.getPackageInfo(pkg,
						android.content.pm.PackageManager.GET_META_DATA);
				versionCode = String.valueOf(packageInfo.versionCode);

			} catch (PackageManager.NameNotFoundException e) {
				Logger.error(e);
			}

		Logger.log("240 getApplicationVersionCode:" + versionCode);
		return versionCode;
	}
	
	/**
	 * Takes the first resolving activity whose package starts with the default package name, so
	 * longer names with that prefix also match. shareIntent gets an explicit component only on a
	 * match.
	 */
	public static boolean openAppDefault(Intent shareIntent, PackageName packName) {
		// Get all Apps that resolve the intent
		PackageManager manager =
				ZizeraApplication.getContext().getPackageManager();
		List<ResolveInfo> info =
				manager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

		boolean canResolveActivity = false;
		for (ResolveInfo resolveInfo : info) {
			if (resolveInfo.activityInfo.packageName.startsWith(packName.getDefaultPackageName())) {
				shareIntent.setClassName(
						resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
				canResolveActivity = true;
				break;
			}
		}
		return canResolveActivity;
	}
	/**
	 * Builds a chooser limited to the listed packages and sorted by label. Returns null when
	 * nothing resolves or no package matches.
	 */
	public static Intent customEmailIntentChooser(Intent prototype, ArrayList<String> packages) {

		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		List<HashMap<String, String>> intentMetaInfo = new ArrayList<HashMap<String, String>>();
		Intent chooserIntent=null;
		// Only the action and type are queried, so the prototype's data and extras don't narrow
		// the match. The type falls back to text/plain.
		Intent dummy = new Intent(prototype.getAction());
		dummy.setType(prototype.getType() != null ? prototype.getType() : "text/plain");
		List<ResolveInfo> resInfo = ZizeraApplication.getContext().getPackageManager().queryIntentActivities(dummy, 0);
		if (!resInfo.isEmpty()) {
			for (ResolveInfo resolveInfo : resInfo) {
				if (resolveInfo.activityInfo == null || !packages.contains(resolveInfo.activityInfo.packageName)) {
					continue;
				}
				HashMap<String, String> info = new HashMap<String, String>();
				info.put("packageName", resolveInfo.activityInfo.packageName);
				info.put("className", resolveInfo.activityInfo.name);
				info.put("simpleName", String.valueOf(resolveInfo.activityInfo.loadLabel(ZizeraApplication.getContext().getPackageManager())));
				intentMetaInfo.add(info);
			}

			Logger.log("SHARE intentMetaInfo :" + intentMetaInfo);
			if (!intentMetaInfo.isEmpty()) {
				// sorting for nice readability
				Collections.sort(intentMetaInfo, new Comparator<HashMap<String, String>>() {
					@Override
					public int compare(HashMap<String, String> map, HashMap<String, String> map2) 
					{
						return map.get("simpleName").compareTo(map2.get("simpleName"));
					}
				});

				// create the custom intent list
				for (HashMap<String, String> metaInfo : intentMetaInfo) {
					// Clones carry the prototype's extras without altering the prototype.
					Intent targetedShareIntent = (Intent) prototype.clone();
					targetedShareIntent.setPackage(metaInfo.get("packageName"));
					targetedShareIntent.setClassName(metaInfo.get("packageName"), metaInfo.get("className"));
					targetedShareIntents.add(targetedShareIntent);
				}

				// The last sorted target becomes the chooser's main intent and is removed so it
				// isn't listed twice. The rest become initial intents.
				chooserIntent = Intent.createChooser(targetedShareIntents.remove(targetedShareIntents.size() - 1), ResourceLoader.getString("share.EMAIL_CHOOSER_TITLE"));
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
	}
}
		return chooserIntent;

	}
	
	/**
	 * Packages of every activity handling an empty mailto: SENDTO. A package with several such
	 * activities appears more than once.
	 */
	public static ArrayList<String> getEmailIntents() {

		ArrayList<String>  packagesList= new ArrayList<>();
		// Create intent to find the email applications
		Intent dummy = new Intent(Intent.ACTION_SENDTO);
		String uriText = "mailto:" + Uri.encode("");
		Uri uri = Uri.parse(uriText);
		dummy.setData(uri);
		dummy.putExtra(Intent.EXTRA_EMAIL, new String[0]);	// recipients
		dummy.putExtra(Intent.EXTRA_SUBJECT, "");
		dummy.putExtra(Intent.EXTRA_TEXT, "");

		// Find out all applications can handle the dummy intent.
		List<ResolveInfo> resInfo = ZizeraApplication.getContext().getPackageManager().queryIntentActivities(dummy, 0);
		if (!resInfo.isEmpty()) {
			for (ResolveInfo resolveInfo : resInfo) {
				if (resolveInfo.activityInfo == null) {
					continue;
				}
				packagesList.add(resolveInfo.activityInfo.packageName);
			}
		}
		return  packagesList;

	}

	
	/**
	 * Tries an exact package lookup first. If that fails, falls back to a substring match, which
	 * yields an empty string when nothing matches.
	 */
	private String getInstalledPackageName(String targetPackage){
		PackageManager pm = ZizeraApplication.getContext().getPackageManager();
		android.content.pm.PackageInfo info;
		try {
			info = pm.getPackageInfo(targetPackage,PackageManager.GET_META_DATA);
			return info.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			return getInstalledPackageNameByPartial(targetPackage);
		}
	}
	
	/**
	* Method that returns the installed package passing
	* in as argument the probable name. It checks all
	* packages and returns the first package that has
	* targetPackage in its name.
	*
	* @param targetPackage String Target package name.
	*
	* @return String Installed package name, or an empty string.
	*
	*/
	private String getInstalledPackageNameByPartial(String targetPackage){
		List<ApplicationInfo> packages =
			ZizeraApplication.getContext().getPackageManager().getInstalledApplications(0);
		for (ApplicationInfo packageInfo : packages) {
			// The first match in getInstalledApplications order wins.
			if (packageInfo.packageName.contains(targetPackage)){
				return packageInfo.packageName;
			}
		}
		return "";
	}
	
	/**
	* Method that returns the package status passing the name of
	* the application.
	*
	* @param packName String application name.
	*
	* @return Boolean indicating if the package exists in
	*                 the device.
	*
	*/
	private boolean getPackageStatus(String packName){
		if ((mPackages == null) || !mPackages.containsKey(packName)){
			return false;
		}
		return mPackages.get(packName).isInstalled();
	}
	
	/**
	* Method that returns if this class has the package info if
	* has the package name will return true, otherwise false.
	*
	* @return boolean.
	*
	*/
	public boolean hasPackageInfo(String packName){
		if ((mPackages == null) || mPackages.isEmpty() || !mPackages.containsKey(packName)){
			return false;
		}
		return true;
	}
	
	public void clearInfo(){
		if (mPackages != null){
			mPackages.clear();
		}
	}
	/**
	* Method that checks that package names have the packages,
	* This is a global method in where the package names are
	* verified and then added.
	*
	*
	*/
	private boolean checkNAddPackageNames(String packageName){
		PackageName packName;
		// A dotted name is treated as a package id and stored under itself, with itself as both
		// the default and the only candidate.
		if(hasPackageInfo(packageName) || packageName.contains(".")) {
			addPackageInfo(packageName,packageName,packageName);
		}else {
			try{
				packName=null;
				// Without a dot, every PackageName constant is registered, not only the requested
				// one. An exception stops the loop partway and is only logged.
				for (PackageName current : PackageName.values()) {
					packName=current;
					current.getPossiblePackages();
					addPackageInfo(packName.name(),packName.getDefaultPackageName(),packName.getPossiblePackages());
				}
			}catch(Exception e){
				Logger.error("Error while checking the installed packages : "+e.getMessage());
			}
		}
		return hasPackageInfo(packageName);
	}
	
	
	/**
	* Method that checks the installed packages and will add this
	* information to a PackageInfo object and store it at the
	* mPackages dictionary by the application name passed
	* as argument by packName parameter.
	*
	* @param packName String Indicator of the application
	*                        name for instance Facebook==Facebook.
	* @param defaultPackName String default package name of the application.
	* @param possiblePackages String "|" separated packages associated
	*           to the probable installed application.
	*
	*/
	
	private void addPackageInfo(String packName, String defaultPackName, String possiblePackages){
		// Each "|" candidate is resolved; the first installed candidate's PackageInfo is stored,
		// or the first candidate's if none is installed.
		PackageInfo packInfo;
		StringTokenizer st = new StringTokenizer(possiblePackages, "|");
		boolean cached = mPackages.containsKey(packName);
		String installedAppId;
		while(st.hasMoreElements()) {
			installedAppId = getInstalledPackageName((String) st.nextElement());
			packInfo = new PackageInfo(packName,defaultPackName);
			if(installedAppId!=""){
				packInfo.setApplicationId(installedAppId);
				packInfo.setInstalled(true);
			} else{
				packInfo.setApplicationId(defaultPackName);
				packInfo.setInstalled(false);
			}
			if(!cached && (!mPackages.containsKey(packName)
					|| (packInfo.isInstalled() && !mPackages.get(packName).isInstalled()))) {
				mPackages.put(packName, packInfo);
			}
			Logger.log("Application Package & Id : "+packInfo.getPackageName()+" - "+packInfo.getApplicationId());
		}
	}
	
	
}
