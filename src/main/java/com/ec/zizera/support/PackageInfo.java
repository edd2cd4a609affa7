package com.ec.zizera.support;

/**
 * What PackageHelper knows of an app the user may share to (e.g. "EMAIL"): its default package
 * name, the application id found installed (or the default) and whether it is installed.
 */
public class PackageInfo {

	private final String name;
	private final String packageName;
	private String applicationId;
	private boolean installed;

	public PackageInfo(String name, String packageName) {
		this.name = name;
		this.packageName = packageName;
		this.applicationId = packageName;
	}

	public String getName() {
		return name;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public boolean isInstalled() {
		return installed;
	}

	public void setInstalled(boolean installed) {
		this.installed = installed;
	}
}
