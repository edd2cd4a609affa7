// Stand-in for the WeChat SDK (com.tencent.mm.sdk, no served package has this old API): a web page link to share.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    @Override
    public void serialize(Bundle bundle) {
        bundle.putString(WXApiStandIn.EXTRA_WEBPAGE_URL, webpageUrl);
    }

    @Override
    public boolean checkArgs() {
        return webpageUrl != null && webpageUrl.length() > 0;
    }
}
