package com.ec.rpc.core.log;

public class TimingLogger {
}
