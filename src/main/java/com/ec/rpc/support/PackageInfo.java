package com.ec.rpc.support;

public class PackageInfo {
}
