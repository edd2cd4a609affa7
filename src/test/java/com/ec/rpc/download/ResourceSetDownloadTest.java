/*
 * Drives a resource-set download the way a page does. The test builds a DefaultRPCWebView, takes
 * its RPCJSInterface from the WebView shadow and calls nativeInvoke with a JSON argument list,
 * while a background event listener records the status events named after each set id. runUntil
 * plays the part of Android: it creates and starts each DownloadService the app asked for and
 * idles the main looper until enough events have arrived. The test then checks the event payloads
 * and compares each stored file with the server's copy.
 */
package com.ec.rpc.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.net.DownloadService;
import com.ec.rpc.event.ApplicationEvent;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.ec.rpc.event.listener.BackgroundEventListener;
import com.ec.rpc.ui.DefaultRPCWebView;
import com.ec.rpc.ui.RPCJSInterface;

import contentserver.ContentServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** A page's resources call for a set of plain files: each file lands in the set's folder, the set reports its progress. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.ec.rpc.app.Application.class)
public class ResourceSetDownloadTest {

    @Test
    public void pageDownloadsAResourceSetOfFiles() throws Exception {
        ContentServer server = ContentServer.start(0);
        try {
            // Copy-on-write lists are used because the background listener may add to them while
            // the test thread reads them.
            final List<String> status = new CopyOnWriteArrayList<>();
            final List<String> missing = new CopyOnWriteArrayList<>();
            // Event names end in the set id, so one listener sorts the two sets' progress into
            // separate lists.
            AppEventDispatcher.listen(new BackgroundEventListener<ApplicationEvent>(ApplicationEvent.class) {
                @Override
                public void process(ApplicationEvent event) {
                    if (event.getEventName().equals("app.download.status.spring-pages")) {
                        status.add(event.getData().toString());
                    } else if (event.getEventName().equals("app.download.status.spring-missing")) {
                        missing.add(event.getData().toString());
                    }
                }
            });
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            RPCJSInterface page = (RPCJSInterface) shadowOf(new DefaultRPCWebView(activity)).getJavascriptInterface("RPCJSInterface");
            // The single set's id names both its events and the folder its files go to; each item
            // is appended to baseUri to form the URL that is fetched.
            page.nativeInvoke("resources", "downloadResourceSet", "[{\"id\":\"spring-pages\",\"publicationId\":\"spring\",\"baseUri\":\"http://127.0.0.1:"
                    + server.port() + "/publications/spring/pages/\",\"items\":[\"p1/content.json\",\"p2/page.html\"]}]", "cb1");

            // Two files give two status events: 50 after the first (1 of 2) and 100 after the
            // second, which also carries remove true.
            runUntil(status, 2);
            assertEquals("[{\"status\":50,\"remove\":false}, {\"status\":100,\"remove\":true}]", status.toString());
            for (String item : new String[] {"p1/content.json", "p2/page.html"}) {
                // The stored path is the asset path for the set id plus the item, and its bytes
                // must equal the stub server's file.
                assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/publications/spring/pages/" + item).toPath()),
                        Files.readAllBytes(new File(Settings.getAssetPath("spring-pages", item)).toPath()));
            }

            // A set whose one file the server lacks ends with an error; asked again, it ends with an error again.
            for (int ask = 1; ask <= 2; ask++) {
                // The callback id changes each round while the set id stays the same, and runUntil
                // waits for the running total of events: 1, then 2.
                page.nativeInvoke("resources", "downloadResourceSet", "[{\"id\":\"spring-missing\",\"publicationId\":\"spring\",\"baseUri\":\"http://127.0.0.1:"
                        + server.port() + "/publications/spring/pages/\",\"items\":[\"p9/page.html\"]}]", "missing" + ask);
                runUntil(missing, ask);
            }
            // Each failure event carries the server's 404, status -1 and remove true.
            assertEquals("[{\"error\":404,\"status\":-1,\"remove\":true}, {\"error\":404,\"status\":-1,\"remove\":true}]", missing.toString());
        } finally {
            server.stop();
        }
    }

    /** Runs the services the app starts, as Android runs them, until the events number count. */
    private static void runUntil(List<String> events, int count) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (long end = System.currentTimeMillis() + 15000; events.size() < count && System.currentTimeMillis() < end; ) {
            // Robolectric only records startService calls, so each recorded intent is taken off
            // the queue and run through create and startCommand to start the download.
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                // startCommand(0, 1) passes no flags and start id 1.
                Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}
