package com.ec.rpc.controller.addons;

public class HotspotUtil {
}
