/*
 * Singleton listener that turns PageLoadEvents into follow-up dispatcher events. init() creates
 * the instance once, and the constructor subscribes it to AppEventDispatcher. On CLOSE it pops
 * AppHistory and notifies a ClosePageEvent. Any other type packs the page ID, fragment, params and
 * payload into a Bundle and notifies a LaunchActivityEvent, using the activity that
 * PageActivityMap gives for the page.
 */
package com.ec.rpc.event;

import android.os.Bundle;

import com.ec.rpc.core.log.Logger;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.ec.rpc.event.listener.UIEventListener;
import com.ec.rpc.history.AppHistory;
import com.ec.rpc.ui.PageActivityMap;

public class PageLoadEventListener extends UIEventListener<PageLoadEvent>{

	private static PageLoadEventListener mInstance = null;
	
	private PageLoadEventListener() {
		super(PageLoadEvent.class);
		// Registration happens in the constructor, so calling init() is what subscribes the
		// listener, and later init() calls add no second registration.
		AppEventDispatcher.listen(PageLoadEventListener.this);
		
	}

	public static void init()
	{
		if(mInstance == null)
			mInstance = new PageLoadEventListener();
	}
	
	@Override
	public void process(PageLoadEvent event) {
		Logger.log("Inside load page event  ===="+event.getType() +" , "+ event.getPageID());
		// Events with a null page ID are ignored.
		if(event.getPageID() != null) {
			if(event.getType() == PageLoadEvent.EventType.CLOSE){
				Logger.log("Close page "+event.getPageID());
				AppHistory.getInstance().pop();				
				AppEventDispatcher.notify(new ClosePageEvent(event.getPageID(),event.getFragment()));
			}else {
				Logger.log("Page id to launch : "+event.getPageID());
				// OPEN and REFRESH both give false here.
				boolean shouldTakeActivityFromFrontPage = (event.getType() == PageLoadEvent.EventType.CHANGE_STATE);
				Bundle data = new Bundle();
				data.putString("pageID", event.getPageID());
				data.putString("fragmentID", event.getFragment());
				// "parameters" and "data" are left out of the Bundle when null, while "fragmentID"
				// is put even if it is null.
				if(event.getParams() != null)
					data.putString("parameters",event.getParams().toString());
				if(event.getObject() !=null)
					data.putString("data", event.getObject().toString());
				LaunchActivityEvent launch = new LaunchActivityEvent(PageActivityMap.getActivity(event.getPageID()),shouldTakeActivityFromFrontPage,data,event.getPageID());
				AppEventDispatcher.notify(launch);
			}
		}
		
		
		
	}
}
