package com.ec.rpc.animation.easing;

/**
 * In the implementations, end acts as the change: at time == duration they return start + end.
 * duration must be non-zero because every curve divides by it.
 */
public interface Easing {

    /**
     * Method to ease out value changing. Check the easing's parameter at EasingManager #start().
     *
     * @param time     Cursor value. From 0.0 to duration value.
     * @param start    Start value
     * @param end      End value
     * @param duration Animation duration value
     * @return Easing value between start and end
     */
    double easeOut(double time, double start, double end, double duration);

    /**
     * Method to ease in value changing. Check the easing's parameter at EasingManager #start().
     *
     * @param time     Cursor value. From 0.0 to duration value.
     * @param start    Start value
     * @param end      End value
     * @param duration Animation duration value
     * @return Easing value between start and end
     */
    double easeIn(double time, double start, double end, double duration);

    /**
     * Method to ease in-out value changing. Check the easing's parameter at EasingManager #start().
     *
     * @param time     Cursor value. From 0.0 to duration value.
     * @param start    Start value
     * @param end      End value
     * @param duration Animation duration value
     * @return Easing value between start and end
     */
    double easeInOut(double time, double start, double end, double duration);

}
