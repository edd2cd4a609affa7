package com.ec.rpc.net;

public class NetworkChangeReceiver {
}
