package com.ec.rpc.controller.addons;

public interface IHotspotContentSetter {
}
