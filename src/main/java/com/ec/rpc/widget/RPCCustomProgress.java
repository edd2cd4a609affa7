package com.ec.rpc.widget;

public class RPCCustomProgress {
}
