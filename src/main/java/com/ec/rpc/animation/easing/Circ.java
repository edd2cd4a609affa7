/*
 * Circular easing from quarter-circle arcs via Math.sqrt; each curve runs from start at time 0 to
 * start + end at duration.
 */
package com.ec.rpc.animation.easing;

public class Circ implements Easing {

    @Override
    public double easeOut(double time, final double start, final double end, final double duration) {
        return end * Math.sqrt(1 - (time = time / duration - 1) * time) + start;
    }

    @Override
    public double easeIn(double time, final double start, final double end, final double duration) {
        return -end * (Math.sqrt(1 - (time /= duration) * time) - 1) + start;
    }

    @Override
    public double easeInOut(double time, final double start, final double end, final double duration) {
        // Time becomes 0..2, and each half reuses the easeIn or easeOut arc at half height, so the
        // halves meet at start + end / 2.
        return ((time /= duration * 0.5) < 1) ? -end * 0.5 * (Math.sqrt(1 - time * time) - 1) + start : end * 0.5 * (Math.sqrt(1 - (time -= 2) * time) + 1) + start;
    }
}
