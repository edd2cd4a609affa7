package com.ec.rpc.component.easing;

/**
 * The easing animations of the components; the same as
 * {@link com.ec.rpc.animation.easing.EasingHelper}.
 */
public class EasingHelper extends com.ec.rpc.animation.easing.EasingHelper {
}
