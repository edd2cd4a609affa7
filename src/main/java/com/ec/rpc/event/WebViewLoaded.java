package com.ec.rpc.event;

public class WebViewLoaded {
}
