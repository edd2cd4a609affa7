/*
 * Quartic easing curves: each method maps t in 0..d to a value going from b at t=0 to b+c at t=d.
 */
package com.ec.rpc.component.easing;

public class Quart implements Easing {

    @Override
    public double easeOut(double t, double b, double c, double d) {
        return -c * ((t = t / d - 1) * t * t * t - 1) + b;
    }

    @Override
    public double easeIn(double t, double b, double c, double d) {
        return c * (t /= d) * t * t * t + b;
    }

    @Override
    public double easeInOut(double t, double b, double c, double d) {
        // At t = d/2 the scaled t reaches 1, and both halves give b + c/2 there, so the curve is
        // continuous at the switch.
        if ((t /= d / 2) < 1)
            return c / 2 * t * t * t * t + b;
        return -c / 2 * ((t -= 2) * t * t * t - 2) + b;
    }

}
