/*
 * Reports one of three outcomes: success, an error with code and message, or an upgrade.
 */
package com.ec.zizera;

public interface InitCallback {

    public void onSuccess();

    public void onError(int errorCode, String errorMessage);

    void onUpgrade(String plyStoreVerion, String appUpgradeAlert);
}
