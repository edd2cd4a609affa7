package com.ec.rpc.history;

public class RPCUrl {
}
