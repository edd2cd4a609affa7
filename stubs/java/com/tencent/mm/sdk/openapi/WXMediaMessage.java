// Stand-in for the WeChat SDK (com.tencent.mm.sdk, no served package has this old API): a message with a title, a thumbnail and one media object.
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public final class WXMediaMessage {

    public interface IMediaObject {
        void serialize(Bundle bundle);

        boolean checkArgs();
    }

    public String title;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    void toBundle(Bundle bundle) {
        bundle.putString(WXApiStandIn.EXTRA_TITLE, title);
        bundle.putByteArray(WXApiStandIn.EXTRA_THUMB_DATA, thumbData);
        if (mediaObject != null) mediaObject.serialize(bundle);
    }

    boolean checkArgs() {
        return mediaObject != null && mediaObject.checkArgs();
    }
}
