// Stand-in for the WeChat SDK (com.tencent.mm.sdk, no served package has this old API): receives what WeChat sends back to the app.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
