/*
 * Bounce easing: easeOut joins four parabolas into a bouncing curve, and easeIn and easeInOut are
 * built from it.
 */
package com.ec.rpc.animation.easing;

public class Bounce implements Easing {

    @Override
    public double easeOut(double time, final double start, final double end, final double duration) {
        // Time becomes a 0..1 fraction. Because 7.5625 is 2.75 squared, adjacent parabolas meet at
        // value 1 at the 1/2.75, 2/2.75 and 2.5/2.75 boundaries, and time == duration yields start
        // + end.
        if ((time /= duration) < (1 / 2.75)) {
            return end * (7.5625 * time * time) + start;
        } else if (time < (2 / 2.75)) {
            return end * (7.5625 * (time -= (1.5 / 2.75)) * time + 0.75) + start;
        } else if (time < (2.5 / 2.75)) {
            return end * (7.5625 * (time -= (2.25 / 2.75)) * time + 0.9375) + start;
        } else {
            return end * (7.5625 * (time -= (2.625 / 2.75)) * time + 0.984375) + start;
        }
    }

    @Override
    public double easeIn(final double time, final double start, final double end, final double duration) {
        // Mirrors easeOut in both time and value, so time 0 gives start and duration gives start +
        // end.
        return end - easeOut(duration - time, 0.0, end, duration) + start;
    }

    @Override
    public double easeInOut(final double time, final double start, final double end, final double duration) {
        return (time < duration * 0.5) ? easeIn(time * 2, 0.0, end, duration) * 0.5 + start : easeOut(time * 2 - duration, 0.0, end, duration) * 0.5 + end * 0.5 + start;
    }
}
