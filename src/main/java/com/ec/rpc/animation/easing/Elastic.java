/*
 * Elastic easing with t as time, b as start, c as change and d as duration: a sine wave scaled by
 * a power of 2. The four-argument methods pass amplitude b + c and period d to six-argument
 * variants, which return b at t = 0 and b + c at t = d.
 */
package com.ec.rpc.animation.easing;

public class Elastic implements Easing {

    @Override
    public double easeOut(double t, double b, double c, double d) {
        return easeOut(t, b, c, d, b + c, d);
    }

    public double easeOut(double t, double b, double c, double d, double a, double p) {
        double s;
        if (t == 0) return b;
        if ((t /= d) == 1) return b + c;
        if (p < 0) p = d * .3;
        // Example with b 0, c 100 and d 1: a is 100, which is not below |c|, so s = asin(1) / (2π)
        // = 0.25, the same p / 4 that the other branch gives.
        if (a < 0 || a < Math.abs(c)) {
            a = c;
            s = p / 4;
        } else {
            s = p / (2 * Math.PI) * Math.asin(c / a);
        }
        return (a * Math.pow(2, -10 * t) * Math.sin((t * d - s) * (2 * Math.PI) / p) + c + b);
    }

    @Override
    public double easeIn(double t, double b, double c, double d) {
        return easeIn(t, b, c, d, b + c, d);
    }

    public double easeIn(double t, double b, double c, double d, double a, double p) {
        double s;
        if (t == 0) return b;
        if ((t /= d) == 1) return b + c;
        if (p < 0) p = d * .3;
        if (a < 0 || a < Math.abs(c)) {
            a = c;
            s = p / 4;
        } else {
            s = p / (2 * Math.PI) * Math.asin(c / a);
        }
        return -(a * Math.pow(2, 10 * (t -= 1)) * Math.sin((t * d - s) * (2 * Math.PI) / p)) + b;
    }

    @Override
    public double easeInOut(double t, double b, double c, double d) {
        return easeInOut(t, b, c, d, b + c, d);
    }

    public double easeInOut(double t, double b, double c, double d, double a, double p) {
        double s;
        if (t == 0) return b;
        // Here t is normalized to 0..2. Below 1 it uses the growing easeIn form at half height,
        // and from 1 on the decaying easeOut form.
        if ((t /= d / 2) == 2) return b + c;
        if (p < 0) p = d * (.3 * 1.5);
        if (a < 0 || a < Math.abs(c)){
            a = c;
            s = p / 4;
        } else {
        	s = p / (2 * Math.PI) * Math.asin(c/a);
        }
        if (t < 1) return -.5 * (a * Math.pow(2, 10 * (t -= 1)) * Math.sin((t * d - s) * (2 * Math.PI) / p)) + b;
        return a * Math.pow(2, -10 * (t -= 1)) * Math.sin((t * d - s) * (2 * Math.PI) / p) * .5 + c + b;
    }
}
