/*
 * Keeps named integer counters and one shared disable flag in the counter_preferences store. After
 * each counter change it dispatches a FeedbackResponseEvent carrying the id and the new count, so
 * listeners such as Feedback can react.
 */
package com.ec.rpc;

import android.content.Context;

import com.ec.rpc.core.log.Logger;
import com.ec.rpc.event.FeedbackResponseEvent;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;

/**
 * Generic class for counting. Mainly used to increment the count based on the track identifiers.
 */
public class HitsCounter {

    /**
     * Preference key of the single on/off flag that getStatus and setStatus use for every id.
     */
    private static String disableCounter = "disableCounter";
    /**
     * Define all track identifiers which is used to increment the count.
     */
    public enum TYPE{
        APP_RATING,
        APP_OPEN,
        CATALOGUE_OPEN
    }

    /**
     * Increment the count and notify to listener
     * @param id of the track
     */
    public static void increment(final String id){
        try {
            // Each method builds an RPCPreferences for counter_preferences before using the static
            // get and put calls.
            new RPCPreferences("counter_preferences", Context.MODE_PRIVATE);
            int currentCount = RPCPreferences.get(id, 0);
            currentCount = currentCount + 1;
            RPCPreferences.put(id, currentCount);
            //Updating with recent count
            AppEventDispatcher.notify(new FeedbackResponseEvent(id, currentCount));
        } catch (Exception e) {
            // Any failure is logged and swallowed; if it happens before the notify call, no event
            // is sent for that hit.
            Logger.error(e);
        }
    }


    public static void decrement(final String id){
        new RPCPreferences("counter_preferences", Context.MODE_PRIVATE);
        int currentCount = RPCPreferences.get(id, 0);
        // The count never drops below 0; at 0 the value is rewritten and the event still fires
        // with 0.
        if(currentCount > 0){
            currentCount--;
        }
        RPCPreferences.put(id, currentCount);
        //Updating with recent count
        AppEventDispatcher.notify(new FeedbackResponseEvent(id, currentCount));

    }

    public static void reset(final String id){
        new RPCPreferences("counter_preferences", Context.MODE_PRIVATE);
        RPCPreferences.put(id, 0);
        //Updating with recent count
        int count = RPCPreferences.get(id, 0);
        Logger.log("HitsCounter::reset::count" + count);
        AppEventDispatcher.notify(new FeedbackResponseEvent(id, count));
    }

    public static int getCount(final String id){
        new RPCPreferences("counter_preferences",Context.MODE_PRIVATE);
        return RPCPreferences.get(id, 0);
    }

    public static void add(final String id, int value) {

        Logger.log("HitsCounter::add::key" + id + ":value:" + value);
        new RPCPreferences("counter_preferences", Context.MODE_PRIVATE);
        int currentCount = RPCPreferences.get(id, 0);
        // value may be negative and is not clamped, so 3 plus -5 stores -2.
        currentCount = currentCount + value;
        RPCPreferences.put(id, currentCount);
        Logger.log("HitsCounter::add::value:" + RPCPreferences.get(id, 0));
        AppEventDispatcher.notify(new FeedbackResponseEvent(id, currentCount));
    }

    public static boolean getStatus(final String id){
        new RPCPreferences("counter_preferences",Context.MODE_PRIVATE);
        // The id is not used; every caller gets the same flag, which is false when never set.
        return RPCPreferences.get(disableCounter, false);
    }

    public static void setStatus(final String id,final Boolean statusValue){
        new RPCPreferences("counter_preferences",Context.MODE_PRIVATE);
        // The flag is stored under the shared key, so setting it through one id affects the checks
        // for all ids.
        RPCPreferences.put(disableCounter, statusValue);
        Logger.log("Value :::"+statusValue);
    }
}
