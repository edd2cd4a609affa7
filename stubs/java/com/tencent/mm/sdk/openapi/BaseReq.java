// Stand-in for the WeChat SDK (com.tencent.mm.sdk, no served package has this old API): a request sent to WeChat.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public abstract class BaseReq {
    public String transaction;

    /** Writes the request into the bundle handed to WeChat. */
    void toBundle(Bundle bundle) {
        bundle.putString(WXApiStandIn.EXTRA_TRANSACTION, transaction);
    }

    /** Whether the request holds what WeChat needs. */
    abstract boolean checkArgs();
}
