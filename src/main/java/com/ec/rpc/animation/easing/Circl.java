/*
 * Same circular easing as Circ, except that easeInOut halves with end / 2 instead of end * 0.5.
 */
package com.ec.rpc.animation.easing;

public class Circl implements Easing {
    @Override
    public double easeOut(double time, double start, double end, double duration) {
        // Shifting to time / duration - 1 runs from -1 to 0, so the sqrt rises from 0 to 1.
        return end * Math.sqrt(1 - (time = time / duration - 1) * time) + start;
    }

    @Override
    public double easeIn(double time, double start, double end, double duration) {
        return -end * (Math.sqrt(1 - (time /= duration) * time) - 1) + start;
    }

    @Override
    public double easeInOut(double time, double start, double end, double duration) {
        return ((time /= duration * 0.5) < 1) ? -end / 2 * (Math.sqrt(1 - time * time) - 1) + start : end / 2 * (Math.sqrt(1 - (time -= 2) * time) + 1) + start;
    }

}
