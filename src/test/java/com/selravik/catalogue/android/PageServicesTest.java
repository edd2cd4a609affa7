/*
 * Calls each page service through the JS bridge, as a page script would, and checks its effect.
 * The effects are files in the asset folder, intents left on the application shadow's queue, calls
 * on an added analytics tracker, and callback scripts read by their ids. Each test starts the
 * program fresh, with the class rule's content server answering downloads.
 */
package com.selravik.catalogue.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.ec.zizera.analytics.AnalyticsBaseTracker;
import com.ec.zizera.analytics.AnalyticsManager;
import com.ec.zizera.analytics.TrackingParams;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.web.ZJSInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The page's calls through zizeraJSInterface into the resource, share, analytics, map, layer and counter services. */
@RunWith(RobolectricTestRunner.class)
public class PageServicesTest {

    @ClassRule
    public static final TestRule SERVER = Program.contentServer();

    @Test
    public void pageFetchesReadsAndRemovesAResource() {
        Program.start();
        ZJSInterface page = Program.jsInterface();

        page.nativeInvoke("resources", "get", "[\"images/logo.svg\",{}]", "cb1");
        String path = Program.callback("cb1");
        assertTrue(Program.requests().toString(), Program.requests().contains("GET /images/logo.svg"));
        // The callback script wraps the path in other text, so the path is cut from where the
        // asset root begins to just past ".svg" (4 characters) before the test checks that the
        // file exists.
        assertTrue(path, new File(path.substring(path.indexOf(Settings.getAssetPath("")), path.indexOf(".svg") + 4)).isFile());

        page.nativeInvoke("resources", "getContent", "[\"images/logo.svg\",{}]", "cb2");
        assertTrue(Program.callback("cb2"), Program.callback("cb2").contains("svg"));
        // The file that getContent reads is kept at its relative asset path; remove must then
        // delete it.
        File kept = new File(Settings.getAssetPath("images/logo.svg"));
        assertTrue(kept.isFile());

        page.nativeInvoke("resources", "remove", "[\"images/logo.svg\"]", "cb3");
        assertTrue(Program.callback("cb3"), Program.callback("cb3").contains("true"));
        assertFalse(kept.exists());
    }

    @Test
    public void pageSharesTracksCountsAndAsksForDirections() {
        Program.start();
        ZJSInterface page = Program.jsInterface();

        page.nativeInvoke("share", "shareTo", "[\"http://127.0.0.1:8765/p/sofa\",{\"title\":\"Sofa\"}]", "cb1");
        // getNextStartedActivity takes the intent off the shadow's queue, so each later call sees
        // only the next activity started.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://127.0.0.1:8765/p/sofa", shared.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(Program.callback("cb1"), Program.callback("cb1").contains("true"));
        // With an imagePath given, the shared intent also carries that image, parsed as a URI, as
        // EXTRA_STREAM.
        page.nativeInvoke("share", "shareTo", "[\"http://127.0.0.1:8765/p/sofa\",{\"title\":\"Sofa\",\"imagePath\":\"file:///sdcard/sofa.jpg\"}]", "cb5");
        shared = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("file:///sdcard/sofa.jpg"), shared.getParcelableExtra(Intent.EXTRA_STREAM));

        List<String> tracked = new ArrayList<>();
        // The tracker records each call as text; its instance initializer sets its name. It is
        // added before the two analytics calls, so it sees both of them.
        AnalyticsManager.addTracker(new AnalyticsBaseTracker() {
            { name = "page-test"; }
            @Override public void initialize() { }
            @Override public void trackPageView(TrackingParams params) { tracked.add("view " + params.getLabel()); }
            @Override public void trackEvent(TrackingParams params) { tracked.add("event " + params.getEventName()); }
        });
        page.nativeInvoke("analytics", "trackPageView", "[\"home\"]");
        page.nativeInvoke("analytics", "trackEvent", "[\"shelf\",\"open\",\"kitchen\",{}]");
        // A page view is recorded by its label ("home"), and an event by its name, the second
        // argument ("open").
        assertEquals("[view home, event open]", tracked.toString());

        page.nativeInvoke("counters", "update", "[\"catalogue_open\",2]", "cb2");
        page.nativeInvoke("counters", "update", "[\"catalogue_open\",3]", "cb3");
        // Updates to the same counter add up: 2 and then 3 gives 5 in the second callback.
        assertTrue(Program.callback("cb3"), Program.callback("cb3").contains("5"));

        page.nativeInvoke("map", "direction", "[\"59.33\",\"18.06\"]");
        Intent directions = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // Only the start and the end of the maps URL are checked; the source address between them
        // is left open.
        assertTrue(directions.getDataString(), directions.getDataString().startsWith("http://maps.google.com/maps?saddr=")
                && directions.getDataString().endsWith("&daddr=59.33,18.06"));

        page.nativeInvoke("layers", "create", "[\"socialmedia\",{\"elements\":[{\"type\":\"zizera.fblike.button\","
                + "\"attributes\":{\"url\":\"http://127.0.0.1:8765/p/sofa\"},\"style\":{\"top\":\"10\",\"left\":\"0\"}}]}]", "cb4");
        assertTrue(Program.callback("cb4"), Program.callback("cb4").contains("true"));
        page.nativeInvoke("layers", "create", "[\"socialmedia\",{\"elements\":[]}]", "cb5");
        // A layer whose elements list is empty is answered with 'false' for its callback id.
        assertTrue(Program.callback("cb5"), Program.callback("cb5").contains("'cb5','false'"));
    }
}
