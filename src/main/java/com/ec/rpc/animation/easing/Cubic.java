/*
 * Cubic easing: the eased fraction is the cube of normalized time, mirrored for easeOut and split
 * into halves for easeInOut.
 */
package com.ec.rpc.animation.easing;

/**
 * Easing equation cubic.
 *
 */
public class Cubic implements Easing {

    @Override
    public double easeOut(double time, final double start, final double end, final double duration) {
        return end * ((time = time / duration - 1) * time * time + 1) + start;
    }

    @Override
    public double easeIn(double time, final double start, final double end, final double duration) {
        return end * (time /= duration) * time * time + start;
    }

    @Override
    public double easeInOut(double time, final double start, final double end, final double duration) {
        // At time == duration / 2 the scaled time is 1, so the second branch gives end * 0.5 * ((1
        // - 2)^3 + 2), which is start + end / 2.
        return ((time /= duration * 0.5) < 1) ? end * 0.5 * time * time * time + start : end * 0.5 * ((time -= 2) * time * time + 2) + start;
    }

}
