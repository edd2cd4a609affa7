/*
 * Catalogue of external sharing and messaging apps. Each entry holds a default Android package
 * name, a list of package names that count as the same app, and an optional region tag. The
 * two-argument constructor sets the tag to an empty string, so only entries built with three
 * arguments carry one. toString returns the default package name, so an entry can be used directly
 * wherever a package string is expected.
 */
package com.ec.zizera.internal.configuration;

public enum PackageName {

	FACEBOOK("com.facebook.katana", "com.facebook.katana|com.facebook.composer"),
	FACEBOOKMESSENGER("com.facebook.orca", "com.facebook.orca"),
	TWITTER("com.twitter.android", "com.twitter"),
	INSTAGRAM("com.instagram.android", "com.instagram"),
	LINKEDIN("com.linkedin.android", "com.linkedin"),
	PINTEREST("com.pinterest", "com.pinterest"),
	WHATSAPP("com.whatsapp", "com.whatsapp"),
	GOOGLEPLUS("com.google.android.apps.plus", "com.google.android.apps.plus"),
	EMAIL("com.google.android.gm", "com.google.android.gm|com.google.android.gmail"),
	VKONTAKTE("com.vkontakte.android", "com.vkontakte.android", "RUSSIA"),
	ODNOKLASSNIKI("ru.ok.android", "ru.ok.android", "RUSSIA"),
	SINAWEIBO("com.sina.weibo", "com.sina.weibo", "CHINA"),
	KAIXINREPASTE("com.kaixin001.activity", "com.kaixin001.activity", "CHINA"),
	WECHAT("com.tencent.mm", "com.tencent.mm"),
	QZONE("com.qzone", "com.qzone"),
	QQ("com.tencent.qqlite", "com.tencent.qqlite"),
	YOUTUBE("com.google.android.youtube", "com.google.android.youtube");
	

	private String defaultPackageName;
	private String possiblePackages; // Multiple packages are separated with "|"
	private String restrictOption;

	PackageName(final String packageName, final String posPackages) {
		defaultPackageName = packageName;
		possiblePackages = posPackages;
		restrictOption = "";
	}

	PackageName(final String packageName, final String posPackages,
			final String opt) {
		defaultPackageName = packageName;
		possiblePackages = posPackages;
		restrictOption = opt;
	}

	public String getPossiblePackages() {
		return possiblePackages;
	}

	public String getDefaultPackageName() {
		return defaultPackageName;
	}

	/**
	 * Empty string, not null, for entries created without a region tag.
	 */
	public String getRestrictOption() {
		return restrictOption;
	}

	@Override
	public String toString() {
		return defaultPackageName;
	}

}
