/*
 * Keeps track of pending URL hashes in thread-safe queues: one shared default queue plus one queue
 * per screen name, each created when first asked for. Both getInstance methods are synchronized on
 * the class, so concurrent callers get the same instance for the same name. The add, lookup and
 * remove calls go to a ConcurrentLinkedQueue.
 */
package com.ec.rpc;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

public class UrlQueue {

    private static UrlQueue urlQueueInstance;
    /**
     * Maps screen names to their queues; nothing here removes entries, so a queue stays for the
     * life of the process.
     */
    private static HashMap<String, UrlQueue> urlQueueHashMap = new HashMap<>();
    private ConcurrentLinkedQueue<String> urlQueue;

    private UrlQueue() {
        urlQueue = new ConcurrentLinkedQueue<String>();
    }

    public static synchronized UrlQueue getInstance() {
        if (urlQueueInstance == null) {
            urlQueueInstance = new UrlQueue();
        }
        return urlQueueInstance;
    }

    /**
     * A null screen name returns the default queue; calling getInstance("home") twice returns the
     * same object, created on the first call.
     */
    public static synchronized UrlQueue getInstance(@NonNull String screenName) {
        UrlQueue temp;
        if(screenName == null){
            temp = getInstance();
        }
        else {
            if(urlQueueHashMap.containsKey(screenName) ==false) {
                UrlQueue urlQueue = new UrlQueue();
                urlQueueHashMap.put(screenName, urlQueue);
            }
            temp = urlQueueHashMap.get(screenName);
        }
        return temp;
    }

    public void addToQueue(@NonNull final String hash) {
        // Duplicates are kept: adding "a" twice needs two removeFromQueue("a") calls to clear it,
        // while the Set overload removes every occurrence.
        urlQueue.add(hash);
    }

    public boolean isInQueue(@NonNull final String hash) {
        // contains scans the whole queue, so lookups cost time in proportion to its length.
        return urlQueue.contains(hash);
    }

    public void removeFromQueue(@NonNull final String hash) {
        urlQueue.remove(hash);
    }

    public void removeFromQueue(@NonNull final Set<String> hashes) {
        urlQueue.removeAll(hashes);
    }

    public void clear() {
        urlQueue.clear();
    }

}
