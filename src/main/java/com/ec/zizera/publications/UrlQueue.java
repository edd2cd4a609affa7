package com.ec.zizera.publications;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * <p>
 * URL queue is singleton for from the start of application to till it removed by os.
 * </p>
 */

public class UrlQueue {
    /**
     * The unkeyed instance is separate from every per-id instance.
     */
    private static UrlQueue urlQueueInstance;
    /**
     * The concurrent queue lets add, contains and remove run without the class lock; contains and
     * remove scan the whole queue.
     */
    private ConcurrentLinkedQueue<String> urlQueue;
    /**
     * Entries are created only under the class lock and are never removed, so each id keeps its
     * queue for the life of the process.
     */
    private static HashMap<String, UrlQueue> urlQueueHashMap = new HashMap<>();

    private UrlQueue() {
        urlQueue = new ConcurrentLinkedQueue<String>();
    }


    /**
     * @return a singleton {@link UrlQueue} instance
     */
    public synchronized static UrlQueue getInstance() {
        if (urlQueueInstance == null) {
            urlQueueInstance = new UrlQueue();
        }
        return urlQueueInstance;
    }

    /**
     * @param id publication id for which the urlqueue instance should be created
     * @return individual urlQueue instance for this id
     */
    public synchronized static UrlQueue getInstance(@NonNull String id) {
        // A null id falls back to the shared unkeyed queue.
        if (id == null) return getInstance();
        if (!urlQueueHashMap.containsKey(id)) {
            UrlQueue urlQueue = new UrlQueue();
            urlQueueHashMap.put(id, urlQueue);
        }
        return urlQueueHashMap.get(id);
    }

    /**
     * <p>
     * Add to queue.
     * </p>
     *
     * @param url The url to add
     */
    public void addToQueue(@NonNull String url) {
        // Duplicates are not rejected; callers check isInQueue first.
        urlQueue.add(url);
    }

    /**
     * <p>
     * Find whether url exits in queue
     * </p>
     *
     * @param url The queried url
     * @return <b>true</b> if it exists, <b>false</b> otherwise.
     */
    public boolean isInQueue(@NonNull String url) {
        return urlQueue.contains(url);
    }

    /**
     * <p>
     * Remove the url from queue.
     * </p>
     *
     * @param url The url to remove
     */
    public void removeFromQueue(@NonNull String url) {
        // Only one occurrence of the url is removed.
        urlQueue.remove(url);
    }

    public void removeFromQueue(@NonNull Set<String> urls) {
        urlQueue.removeAll(urls);
    }

    public void clear() {
        urlQueue.clear();
    }
}
