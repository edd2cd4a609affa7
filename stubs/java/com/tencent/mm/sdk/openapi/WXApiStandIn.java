// Stand-in for the WeChat SDK (com.tencent.mm.sdk, no served package has this old API): WeChat is the app of package com.tencent.mm. An app id
// registers only while that app is installed; a request goes to that app as an activity intent whose extras
// hold the request; the supported API level is the installed app's version code (0 when it is missing).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

final class WXApiStandIn implements IWXAPI {
    static final String WECHAT_PACKAGE = "com.tencent.mm";
    static final String ACTION_SEND_REQUEST = "com.tencent.mm.sdk.openapi.SEND_REQUEST";
    static final String EXTRA_APP_ID = "wx_app_id";
    static final String EXTRA_TRANSACTION = "wx_transaction";
    static final String EXTRA_SCENE = "wx_scene";
    static final String EXTRA_TITLE = "wx_title";
    static final String EXTRA_THUMB_DATA = "wx_thumb_data";
    static final String EXTRA_WEBPAGE_URL = "wx_webpage_url";
    static final String EXTRA_ERR_CODE = "wx_err_code";

    private final Context context;
    private String appId;
    private boolean registered;

    WXApiStandIn(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    private PackageInfo weChat() {
        try {
            return context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public boolean registerApp(String appId) {
        if (appId != null) this.appId = appId;
        registered = this.appId != null && weChat() != null;
        return registered;
    }

    /** Passes an answer that WeChat sent to this app (an intent from its package) to the handler. */
    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_TRANSACTION) || !intent.hasExtra(EXTRA_ERR_CODE)) {
            return false;
        }
        BaseResp resp = new BaseResp();
        resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
        handler.onResp(resp);
        return true;
    }

    @Override
    public int getWXAppSupportAPI() {
        PackageInfo info = weChat();
        return info == null ? 0 : info.versionCode;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (!registered || req == null || !req.checkArgs()) return false;
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        bundle.putString(EXTRA_APP_ID, appId);
        Intent intent = new Intent(ACTION_SEND_REQUEST);
        intent.setPackage(WECHAT_PACKAGE);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
