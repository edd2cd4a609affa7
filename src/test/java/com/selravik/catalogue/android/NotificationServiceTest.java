/*
 * Drives the notification service through the page's JS bridge: subscribe to "offers", list the
 * topics, unsubscribe, then list them again. The test reads each answer as the callback script
 * that carries its id.
 */
package com.selravik.catalogue.android;

import static org.junit.Assert.assertTrue;

import com.ec.zizera.internal.web.ZJSInterface;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page's calls into the notification service through zizeraJSInterface: subscribe, topics, unsubscribe. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    @ClassRule
    public static final TestRule SERVER = Program.contentServer();

    @Test
    public void pageSubscribesListsAndUnsubscribesTopics() {
        Program.start();
        // Start work in the background gives no sign of its end, so the test runs the looper for
        // two seconds before the first call.
        Program.run(2000);
        ZJSInterface page = Program.jsInterface();

        page.nativeInvoke("notifications", "subscribe", "[\"offers\"]", "cb1");
        // The callback script quotes its values, so a success carries 'true'; the script itself is
        // the assertion message.
        assertTrue(Program.callback("cb1"), Program.callback("cb1").contains("'true'"));
        assertTrue(Program.requests().contains("POST /services/notifications/fcm/subscribe/offers?build_mode=release"));

        page.nativeInvoke("notifications", "getSubscribedTopics", "[]", "cb2");
        assertTrue(Program.callback("cb2"), Program.callback("cb2").contains("offers"));

        page.nativeInvoke("notifications", "unSubscribe", "[\"offers\"]", "cb3");
        assertTrue(Program.callback("cb3"), Program.callback("cb3").contains("'true'"));
        page.nativeInvoke("notifications", "getSubscribedTopics", "[]", "cb4");
        // Once unsubscribed, the topic must be gone from the list that a later call returns.
        assertTrue(Program.callback("cb4"), !Program.callback("cb4").contains("offers"));
    }
}
