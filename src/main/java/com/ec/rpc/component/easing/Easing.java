package com.ec.rpc.component.easing;

/**
 * The easing functions of the components; the same as {@link com.ec.rpc.animation.easing.Easing}.
 */
public interface Easing extends com.ec.rpc.animation.easing.Easing {
}
