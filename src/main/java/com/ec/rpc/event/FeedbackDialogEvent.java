/*
 * Carries optional feedback data for a dialog request; the no-argument constructor leaves that
 * data null.
 */
package com.ec.rpc.event;

import com.ec.rpc.Feedback;

/**
 * The type Feedback dialog event.
 */
public class FeedbackDialogEvent {

    private Feedback.FeedBackData data;

    public Feedback.FeedBackData getData() {
        return data;
    }

    public FeedbackDialogEvent() {
    }

    public FeedbackDialogEvent(Feedback.FeedBackData data) {
        this.data = data;
    }
}
