package com.ec.rpc.util;

public class ParcelableUtils {
}
