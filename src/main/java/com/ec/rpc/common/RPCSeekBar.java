package com.ec.rpc.common;

public class RPCSeekBar {
}
