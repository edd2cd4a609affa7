/*
 * Resolves whether apps are installed and caches the result under the name the caller asked for. A
 * name with no dot makes every PackageName constant resolve its '|'-separated candidate packages.
 * A dotted name is checked as itself. Each candidate is checked against the PackageManager by
 * exact name first, then by substring. isInstalled and getPackageInfo fill the cache on a miss and
 * read from it after that. The other static helpers query the PackageManager directly to check
 * enabled state, read version names and build intents that target specific apps or email clients.
 */
package com.ec.rpc.support;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import com.ec.rpc.ResourceLoader;
import com.ec.rpc.app.Application;
import com.ec.rpc.core.configuration.PackageName;
import com.ec.rpc.core.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

public class PackageHelper {

	private static PackageHelper instance = null;

	/**
	 * Keyed by a PackageName constant's name or by a full package name. Entries are not refreshed,
	 * and clearInfo empties the whole map.
	 */
	final HashMap<String, PackageInfo> mPackages = new HashMap<String, PackageInfo>();

	private static PackageHelper getInstance() {
		synchronized (PackageHelper.class) {
			if (instance == null) {
				instance = new PackageHelper();
			}
		}
		return instance;
	}

	/**
	 * Returns false for any name still missing after lookup, such as a dotless name that matches
	 * no PackageName constant.
	 */
	public static boolean isInstalled(String applicationName) {
        if(!getInstance().hasPackageInfo(applicationName)) {
            getInstance().checkNAddPackageNames(applicationName);
        }
        if(getInstance().hasPackageInfo(applicationName)) {
            return getPackageInfo(applicationName).isInstalled();
        }
        return false;
	}
	
	/**
	 * Returns null for a name that cannot be resolved. Otherwise it returns the cached entry,
	 * which may report the app as not installed.
	 */
	public static PackageInfo getPackageInfo(String applicationName) {

        PackageInfo pack=null;
        if(!getInstance().hasPackageInfo(applicationName)) {
            getInstance().checkNAddPackageNames(applicationName);
        }

        if(getInstance().hasPackageInfo(applicationName)) {
            pack = getInstance().mPackages.get(applicationName);

            Logger.log("Application Package & Id : " + applicationName + " - " + pack.getPackageName() + " - "
                    + pack.getApplicationId());
        }

        return pack;
	}

	/**
	 * Tries an exact package lookup first. If that fails, it falls back to a substring search,
	 * which returns an empty string when nothing matches.
	 */
	private String getInstalledPackageName(String packagePrefix) {
		PackageManager manager = Application.getContext().getPackageManager();
		String packageName;
		try {
			android.content.pm.PackageInfo info = manager.getPackageInfo(
					packagePrefix, PackageManager.GET_META_DATA);

			packageName = info.packageName;

		} catch (PackageManager.NameNotFoundException e) {
			packageName = getInstalledPackageNameByPartial(packagePrefix);
		}
		return packageName;
	}

    /**
     * An unknown package is logged and counts as not enabled.
     */
    public static boolean isAppEnabled(String appName){
        PackageManager pm = Application.getContext().getPackageManager();
        ApplicationInfo ai=null;
        try {
            ai = pm.getApplicationInfo(appName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ai != null && ai.enabled;
    }
	
	/**
	 * Returns the first installed package whose name contains the text. Several packages may
	 * match, so the order of getInstalledApplications decides which one wins.
	 */
	private String getInstalledPackageNameByPartial(String packagePrefix) {

		PackageManager manager = Application.getContext().getPackageManager();

		List<ApplicationInfo> packages = manager.getInstalledApplications(0);
		String packageName = "";

		for (ApplicationInfo packageInfo : packages) {

			if (packageInfo.packageName.contains(packagePrefix)) {
				packageName = packageInfo.packageName;
				break;
			}
		}
		return packageName;
	}

	/**
	 * Reads the cached installed flag, and a name not in the cache counts as not installed.
	 */
	private boolean getPackageStatus(String packName) {
		if (null != mPackages && mPackages.containsKey(packName)) {
			return mPackages.get(packName).isInstalled();
		}
		return false;
	}

	/**
	 * True only for names already cached. It never triggers a lookup.
	 */
	public boolean hasPackageInfo(String packName) {
		if (null != mPackages
				&& !mPackages.isEmpty()
				&& mPackages.containsKey(packName)) {
			return true;
		}
		return false;
	}

	public void clearInfo() {
		if (null != mPackages)
			mPackages.clear();
	}

	/**
	 * Gets the version name of the specified package.
	 * 
	 * @param pkg
	 * @return String
	 */
	public static String getApplicationVersionName(String pkg) {
		// Returns an empty string, after logging, when the package is not installed.
		PackageManager manager = Application.getContext().getPackageManager();
		String version = "";
		try {
			android.content.pm.PackageInfo info = manager.getPackageInfo(pkg,
					PackageManager.GET_META_DATA);
			version = info.versionName;
            
		} catch (PackageManager.NameNotFoundException ne) {
			Logger.error(ne);
		}
		Logger.log("240 getApplicationVersionName:"+version);
		return version;
	}

	/**
	 * A dotless name is treated as a PackageName constant, and every constant is resolved and
	 * cached, not only the requested one. A dotted name is resolved as its own single candidate.
	 * Returns whether the requested name ended up in the cache.
	 */
	private boolean checkNAddPackageNames(String packageName) {
		// Find it from the map
		if (!this.hasPackageInfo(packageName) && !packageName.contains(".")) {
			// If not found try to identify the package
			try {

				for (PackageName packName : PackageName.values()) {

					packName.getPossiblePackages();
					addPackageInfo(packName.name(), packName.getDefaultPackageName(), packName.getPossiblePackages());					
				}
			} catch (Exception e) {
				Logger.error("Error while checking the installed packages : " + e.getMessage());
			}
		} else {
            addPackageInfo(packageName, packageName, packageName);
		}
		return this.hasPackageInfo(packageName);
	}

	/**
	 * Resolves each candidate in turn. Example: possiblePackages "a.b|c.d" with only c.d
	 * installed. a.b is stored first as not installed, with its id set to defaultPackName, and is
	 * then replaced by c.d's installed result. A name cached before the call is never changed.
	 */
	private void addPackageInfo(String name, String defaultPackName, String possiblePackages) {

		StringTokenizer st = new StringTokenizer(possiblePackages, "|");
		boolean cached = mPackages.containsKey(name);

		while (st.hasMoreElements()) {
			
			String installedAppId = getInstalledPackageName(st.nextElement().toString());

			PackageInfo packInfo = new PackageInfo(name, defaultPackName);
			if (installedAppId != "") {
				packInfo.setApplicationId(installedAppId);
				packInfo.setInstalled(true);
			} else {
				packInfo.setApplicationId(defaultPackName);
				packInfo.setInstalled(false);
			}

			// The first installed candidate's result is kept, or the first candidate's if none is
			// installed. Other candidates are resolved and logged only.
			if (!cached && (!mPackages.containsKey(name)
					|| (packInfo.isInstalled() && !mPackages.get(name).isInstalled())))
				mPackages.put(name, packInfo);

			Logger.log("Application Package & Id : "
					+ packInfo.getPackageName() + " - "
					+ packInfo.getApplicationId());
		}

	}

	/**
	 * Points the intent at the first handling activity whose package starts with the constant's
	 * default package name. When none matches, it returns false and the intent is left untouched.
	 */
	public static boolean openAppDefault(Intent sendIntent, PackageName packageName) {

		final List<ResolveInfo> resolvedInfoList = Application.getContext()
				.getPackageManager()
				.queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);

		boolean resolved = false;
		for (final ResolveInfo resolveInfo : resolvedInfoList) {
			if (resolveInfo.activityInfo.packageName
					.startsWith(packageName.getDefaultPackageName())) {
				sendIntent.setClassName(
						resolveInfo.activityInfo.packageName,
						resolveInfo.activityInfo.name);
				resolved = true;
				break;
			}
		}

		return resolved;
	}

    /**
     * Builds a chooser limited to the packages in enabledEmailIntents that handle an intent with
     * the same action and type. Returns null when none match.
     */
    public static Intent customEmailIntentChooser(Intent sendIntent,
												  ArrayList<String> enabledEmailIntents){

		List<Intent> targetedShareIntents = new ArrayList<Intent>();
        List<HashMap<String, String>> intentMetaInfo = new ArrayList<HashMap<String, String>>();
        Intent chooserIntent = null;

		// Only the action and type are copied, so the data and extras of sendIntent do not narrow
		// the query.
		Intent dummyShareIntent = new Intent(sendIntent.getAction());
		dummyShareIntent.setType(sendIntent.getType());

		List<ResolveInfo> resInfo = Application.getContext()
				.getPackageManager()
				.queryIntentActivities(dummyShareIntent, 0);

		if (!resInfo.isEmpty()) {
			for (ResolveInfo resolveInfo : resInfo) {
				if (resolveInfo.activityInfo == null || !enabledEmailIntents.contains(resolveInfo.activityInfo.packageName)) {
					continue;
				}

                HashMap<String, String> info = new HashMap<String, String>();

                info.put("packageName", resolveInfo.activityInfo.packageName);
                info.put("className", resolveInfo.activityInfo.name);
                info.put("simpleName", String.valueOf(resolveInfo.activityInfo.loadLabel(Application.getContext().getPackageManager())));
                intentMetaInfo.add(info);

			}

			Logger.log("SHARE intentMetaInfo :" + intentMetaInfo);

			if (!intentMetaInfo.isEmpty()) {
				// sorting for nice readability
                Collections.sort(intentMetaInfo, new Comparator<HashMap<String, String>>() {
                    @Override
                    public int compare(HashMap<String, String> map, HashMap<String, String> map2) {
                        return map.get("simpleName").compareTo(map2.get("simpleName"));
                    }
                });

				// create the custom intent list
				for (HashMap<String, String> metaInfo : intentMetaInfo) {

					// Each target is a copy of sendIntent, keeping its extras, with the package
					// and class fixed to one activity.
					Intent targetedShareIntent = (Intent) sendIntent.clone();

					targetedShareIntent.setPackage(metaInfo.get("packageName"));
					targetedShareIntent.setClassName(metaInfo.get("packageName"), metaInfo.get("className"));

					targetedShareIntents.add(targetedShareIntent);
				}

				// The last sorted target becomes the chooser's main intent, and the rest go in
				// EXTRA_INITIAL_INTENTS. Removing it from the list first keeps it from being
				// listed twice.
				chooserIntent = Intent.createChooser(targetedShareIntents.remove(targetedShareIntents.size() - 1),
                        ResourceLoader.getString("share.EMAIL_CHOOSER_TITLE"));

                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));

			}
		}

		return chooserIntent;
	}

    /**
     * Lists the packages of activities that handle a mailto: SENDTO intent. A package with several
     * matching activities appears once for each.
     */
    public static ArrayList<String> getEmailIntents() {
        ArrayList<String> packagesList = new ArrayList<String>();
        final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");

        List<ResolveInfo> resInfo = Application.getContext()
                .getPackageManager()
                .queryIntentActivities(emailIntent, 0);

        if (!resInfo.isEmpty()) {
            for (ResolveInfo resolveInfo : resInfo) {
                if (resolveInfo.activityInfo == null) {
                    continue;
                }

                packagesList.add(resolveInfo.activityInfo.packageName);

            }
        }
        return packagesList;
    }
}
