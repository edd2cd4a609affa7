/*
 * Tracks how many page-index tasks of one publication are still open, and removes that
 * publication's page-index job once all of them have finished or failed. A caller sets the total
 * with setTotalIndexCounter or raises it with incrementIndexCounter. process then counts down each
 * COMPLETED or ERROR event for the matching id, and reaching zero calls
 * RPCJobManager.removeJobManager. The counter is atomic because both callers and delivered events
 * change it.
 */
package com.ec.rpc.publications;

import com.ec.rpc.core.jobs.JobListener;
import com.ec.rpc.core.jobs.RPCJobManager;
import com.ec.rpc.core.log.Logger;
import com.ec.rpc.search.IndexState;

import java.util.concurrent.atomic.AtomicInteger;

public class PublicationPageIndexListener extends JobListener<PublicationIndexEvent> {
    private static final String TAG = "PageIndex:";

    String pubId;
    AtomicInteger indexCounter;


    /**
     * Listening starts as soon as the object is built, with the counter at 0, so the count has to
     * be set before any tracked page reports back.
     */
    public PublicationPageIndexListener(String pubId) {
        super(PublicationIndexEvent.class);
        this.pubId = pubId;
        indexCounter = new AtomicInteger(0);
        Logger.log("PublicationPageIndexListener initialised");
        startListening();
    }

    @Override
    public void process(PublicationIndexEvent event) {
        Logger.log(TAG + "Got event for index " + event.getId() + " , " + event.getState() + "  , " + event.getFileToIndex());
        if (event.getId().equals(pubId) && (event.getState() == IndexState.COMPLETED || event.getState() == IndexState.ERROR)) {
            // Each finished or failed index decrements the counter; the index job ends when it reaches zero.
            int indexCompletedCounter = indexCounter.decrementAndGet();
            Logger.log(TAG + " indexCompletedCounter = " + indexCompletedCounter);
            // Only the exact step to zero removes the job. With a total of 3, the third completion
            // returns 0; any later event gives a negative value and removes nothing.
            if (indexCompletedCounter == 0) {
                Logger.log(TAG + " finishing index counter job");
                //remove the index job
                RPCJobManager.removeJobManager(event.getId(), RPCJobManager.JOBTYPE.PAGE_INDEX);
            }
        }
    }

    public void incrementIndexCounter() {
        int counter = indexCounter.incrementAndGet();
        Logger.log(TAG + " setting index counter as " + counter);
    }

    public void setTotalIndexCounter(int counter) {
        indexCounter.set(counter);
        Logger.log(TAG + " setting total index counter as " + counter);
    }
}
