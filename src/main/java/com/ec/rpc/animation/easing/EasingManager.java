package com.ec.rpc.animation.easing;

public class EasingManager {
}
