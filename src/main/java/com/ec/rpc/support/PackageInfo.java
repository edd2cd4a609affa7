package com.ec.rpc.support;

/**
 * An app the framework can hand content to: its name, the package found on the device (or the
 * default one) and whether it is installed.
 */
public class PackageInfo {

	private final String name;
	private String packageName;
	private String applicationId;
	private boolean installed;

	public PackageInfo(String name, String packageName) {
		this.name = name;
		this.packageName = packageName;
		this.applicationId = packageName;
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
