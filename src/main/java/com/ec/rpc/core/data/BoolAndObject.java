package com.ec.rpc.core.data;

public class BoolAndObject {
}
