// Stand-in for the WeChat SDK (com.tencent.mm.sdk, no served package has this old API): WeChat's answer to a request.
package com.tencent.mm.sdk.openapi;

public class BaseResp {
    public int errCode;
    public String transaction;
}
