package com.ec.rpc.appupgrade;

public class AppUpgrade {
}
