package com.ec.rpc;

public class RPCApp {
}
