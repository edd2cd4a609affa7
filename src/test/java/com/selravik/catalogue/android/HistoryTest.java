/*
 * Starts the program, asks through the page's JS bridge for a change to the "offers" sub state,
 * and checks that it loads and adds one entry to AppHistory. Then it asks the history to go back
 * and checks that the home page loads again with no fragment on the top entry.
 */
package com.selravik.catalogue.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ec.zizera.history.AppHistory;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Page history and back: a state change the page asks for (StateHandler) goes on AppHistory; back returns. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @ClassRule
    public static final TestRule SERVER = Program.contentServer();

    @Test
    public void stateChangeIsRecordedAndBackReturns() {
        Program.start();
        // The size is read after start, so the assertion counts only the entry that the state
        // change adds.
        int start = AppHistory.getInstance().size();

        Program.jsInterface().nativeInvoke("app", "changeState", "[\"entryApp\",{\"subState\":\"offers\"}]", "cb1");
        assertTrue(Program.runUntil(() -> String.valueOf(shadowOf(Program.webView()).getLastLoadedUrl()).contains("offers")));
        assertEquals(start + 1, AppHistory.getInstance().size());

        Program.jsInterface().nativeInvoke("history", "back", "[]");
        // The web view and its last URL are checked for null first, so that endsWith is never
        // called on a missing URL while the page reloads.
        assertTrue(Program.runUntil(() -> Program.webView() != null && shadowOf(Program.webView()).getLastLoadedUrl() != null
                && shadowOf(Program.webView()).getLastLoadedUrl().endsWith("home/en_US_index.html")));
        assertNull(AppHistory.mHistoryStack.peek().getFragment());
    }
}
