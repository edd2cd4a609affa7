/*
 * Extends the 360 video activity so that, while it exists, dialog events become CustomDialogs on
 * the UI side and analytics track events are passed to AnalyticsManager from a background
 * listener. Both listeners are added in onCreate, with isListening checked first so an already
 * registered listener is not added twice, and both are removed in onDestroy.
 */
package com.ec.demo;

import android.os.Bundle;

import com.ec.rpc.analytics.AnalyticsManager;
import com.ec.rpc.event.AnalyticsTrackEvent;
import com.ec.rpc.event.ShowDialogEvent;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.ec.rpc.event.listener.BackgroundEventListener;
import com.ec.rpc.event.listener.UIEventListener;
import com.ec.rpc.widgets.demo.Video360Activity;

public class V360Activity extends Video360Activity {


    UIEventListener<ShowDialogEvent> showDialogEvent = new UIEventListener<ShowDialogEvent>(ShowDialogEvent.class) {

        @Override
        public void process(ShowDialogEvent appEvent) {
            CustomDialog mCustomDilog = new CustomDialog(mContext, appEvent.getModel(), appEvent.getDtype(), appEvent.getTitle(),appEvent.getDescription(),false);
            mCustomDilog.setData();
        }
    };


    /**
     * Passes the event's category, event, label and options unchanged to AnalyticsManager's
     * trackEvent.
     */
    BackgroundEventListener<AnalyticsTrackEvent> setAnalyticsTrack = new BackgroundEventListener<AnalyticsTrackEvent>(
            AnalyticsTrackEvent.class) {
        @Override
        public void process(AnalyticsTrackEvent appEvent) {
            AnalyticsManager.getInstance().trackEvent(appEvent.getCategory(), appEvent.getEvent(), appEvent.getLabel(), appEvent.getOptions());
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!AppEventDispatcher.isListening(showDialogEvent))
            AppEventDispatcher.listen(showDialogEvent);
        if(!AppEventDispatcher.isListening(setAnalyticsTrack))
            AppEventDispatcher.listen(setAnalyticsTrack);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppEventDispatcher.ignore(showDialogEvent);
        AppEventDispatcher.ignore(setAnalyticsTrack);
    }
}
