/*
 * Maps each sharing target to its default package name, a pipe-separated list of package names
 * that count as the same app, and a region restriction string that is empty unless given.
 */
package com.ec.rpc.core.configuration;

public enum PackageName {
    /**
     * The second string may list several packages separated by a pipe, as here where two count as
     * this target.
     */
    FACEBOOK("com.facebook.katana", "com.facebook.katana|com.facebook.composer"),
    FACEBOOKMESSENGER("com.facebook.orca", "com.facebook.orca"),
    TWITTER("com.twitter.android", "com.twitter"),
    INSTAGRAM("com.instagram.android", "com.instagram"),
    LINKEDIN("com.linkedin.android", "com.linkedin"),
    PINTEREST("com.pinterest", "com.pinterest"),
    WHATSAPP("com.whatsapp", "com.whatsapp"),
    GOOGLEPLUS("com.google.android.apps.plus", "com.google.android.apps.plus"),
    EMAIL("com.google.android.gm", "com.google.android.gm|com.google.android.gmail"),
    /**
     * Entries with a third argument carry a region restriction; the others use the two-argument
     * constructor.
     */
    VKONTAKTE("com.vkontakte.android", "com.vkontakte.android", "RUSSIA"),
    ODNOKLASSNIKI("ru.ok.android", "ru.ok.android", "RUSSIA"),
    SINAWEIBO("com.sina.weibo", "com.sina.weibo", "CHINA"),
    KAIXINREPASTE("com.kaixin001.activity", "com.kaixin001.activity", "CHINA"),
    WECHAT("com.tencent.mm", "com.tencent.mm"),
    QZONE("com.qzone", "com.qzone"),
    QQ("com.tencent.qqlite", "com.tencent.qqlite"),
    YOUTUBE("com.google.android.youtube", "com.google.android.youtube");

    private String defaultPackageName;
    private String possiblePackages, restrictOption;

    public String getPossiblePackages() {
        return possiblePackages;
    }

    /**
     * Sets the restriction to the empty string rather than null, so getRestrictOption never
     * returns null for these entries.
     */
    PackageName(String defaultPackage, String possiblePackages) {
        this.defaultPackageName = defaultPackage;
        this.possiblePackages = possiblePackages;
        this.restrictOption = "";
    }

    PackageName(String defaultPackage, String possiblePackages, String restrictOption) {
        this.defaultPackageName = defaultPackage;
        this.possiblePackages = possiblePackages;
        this.restrictOption = restrictOption;
    }

    public String getDefaultPackageName() {
        return defaultPackageName;
    }

    public String getRestrictOption() {
        return restrictOption;
    }

    /**
     * String conversion yields the default package name, not the constant name, so EMAIL prints as
     * its first package.
     */
    @Override
    public String toString() {
        return defaultPackageName;
    }
}
