/*
 * Turns page load requests into navigation: the single instance registers itself with
 * AppEventDispatcher when created, receives each PageLoadEvent on the main thread through the
 * UIEventListener callback, and answers by posting a further event. A CLOSE request pops the
 * history and then posts a ClosePageEvent. Any other type packs the page details into a Bundle,
 * looks up the activity class for the page ID through StateHandler, and posts a
 * LaunchActivityEvent.
 */
package com.ec.zizera.internal.event.listener;

import android.os.Bundle;

import com.ec.zizera.history.AppHistory;
import com.ec.zizera.history.StateHandler;
import com.ec.zizera.internal.event.ClosePageEvent;
import com.ec.zizera.internal.event.LaunchActivityEvent;
import com.ec.zizera.internal.event.PageLoadEvent;
import com.ec.zizera.internal.event.dispatcher.AppEventDispatcher;
import com.ec.zizera.internal.log.Logger;

/**
 * It is a wrapper class to handle Page Request Operation. After notified page request specific event this class responsible
 * to prepare owned resource such as ZActivity and other host application resource to generate specific Page.
 *
 */
public class PageLoadEventListener extends UIEventListener<PageLoadEvent>
{

    private PageLoadEventListener()
    {
        // Sets the class filter that the inherited callback uses to drop events that are not
        // PageLoadEvent instances.
        super(PageLoadEvent.class);
        AppEventDispatcher.listen(this);
    }

    private static PageLoadEventListener mInstance = null;

    /**
     * Creates and registers the listener only on the first call; later calls do nothing, so it is
     * never registered twice.
     */
    public static void init()
    {
        if (mInstance == null)
            mInstance = new PageLoadEventListener();

    }

    @Override
    public void process(PageLoadEvent event)
    {
        Logger.log("Inside load page event  ====" + event.getType() + " , " + event.getPageID());

        // Events without a page ID are logged and otherwise ignored.
        if (event.getPageID() != null)
        {
            if (event.getType() == PageLoadEvent.EventType.CLOSE)
            {
                Logger.log("Close page " + event.getPageID());

                // Close the page.
                // Pop current screen info from history.
                AppHistory.getInstance().pop();
                ClosePageEvent closePageEvent = new ClosePageEvent(event.getPageID(), event.getFragment());
                AppEventDispatcher.notify(closePageEvent);
            }
            else
            {
                Logger.log("Page id to launch : " + event.getPageID());

                // Only CHANGE_STATE launches are marked to go on the back stack.
                boolean addToBackstack = (event.getType() == PageLoadEvent.EventType.CHANGE_STATE);

                Bundle bundle = new Bundle();
                bundle.putString("pageID", event.getPageID());
                bundle.putString("subState", event.getFragment());
                if (event.getParams() != null)
                    bundle.putString("parameters", event.getParams().toString());

                if (event.getObject() != null)
                    bundle.putString("data", event.getObject().toString());

                Class<?> activityToLoad = StateHandler.getInstance().getActivity(event.getPageID());

                LaunchActivityEvent pageLoadEvent = new LaunchActivityEvent(activityToLoad, addToBackstack, bundle, event.getPageID());

                AppEventDispatcher.notify(pageLoadEvent);
            }
        }
    }
}
