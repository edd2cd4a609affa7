package com.ec.rpc.widget;

public class ProgressWheel {
}
