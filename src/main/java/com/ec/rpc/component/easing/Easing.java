package com.ec.rpc.component.easing;

public class Easing {
}
