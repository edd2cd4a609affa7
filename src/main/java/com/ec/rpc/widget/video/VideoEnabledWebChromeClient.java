package com.ec.rpc.widget.video;

public class VideoEnabledWebChromeClient {
}
