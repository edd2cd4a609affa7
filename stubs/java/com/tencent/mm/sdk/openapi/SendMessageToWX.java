// Stand-in for the WeChat SDK (com.tencent.mm.sdk, no served package has this old API): sends a message to a chat (scene 0) or to the timeline (scene 1).
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public final class SendMessageToWX {
    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        public WXMediaMessage message;
        public int scene;

        @Override
        void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putInt(WXApiStandIn.EXTRA_SCENE, scene);
            message.toBundle(bundle);
        }

        @Override
        boolean checkArgs() {
            return message != null && message.checkArgs();
        }
    }
}
