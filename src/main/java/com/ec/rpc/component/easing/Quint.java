/*
 * Quintic easing curves: each method maps t in 0..d to a value going from b at t=0 to b+c at t=d.
 */
package com.ec.rpc.component.easing;

public class Quint implements Easing {

    @Override
    public double easeOut(double t, double b, double c, double d) {
        // Shifting t to run from -1 to 0 makes its fifth power run from -1 to 0, so adding 1 gives
        // 0 at the start and 1 at the end.
        return c * ((t = t / d - 1) * t * t * t * t + 1) + b;
    }

    @Override
    public double easeIn(double t, double b, double c, double d) {
        return c * (t /= d) * t * t * t * t + b;
    }

    @Override
    public double easeInOut(double t, double b, double c, double d) {
        if ((t /= d / 2) < 1)
            return c / 2 * t * t * t * t * t + b;
        return c / 2 * ((t -= 2) * t * t * t * t + 2) + b;
    }
}
