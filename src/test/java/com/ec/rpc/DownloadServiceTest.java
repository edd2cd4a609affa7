/*
 * Runs one download end to end against a running content server. A request for an image, carrying
 * an AssetDownloadEvent, goes to RPCDownloadManager. The service intent it starts is found and run
 * by hand, and a background listener keeps the completed or failed event. The test checks that
 * event's id and status, and that the saved bytes equal the server's file. The server is stopped
 * in finally, so a failed check does not leave it running.
 */
package com.ec.rpc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.core.net.DownloadService;
import com.ec.rpc.core.net.RPCDownloadManager;
import com.ec.rpc.download.DownloadState;
import com.ec.rpc.event.AssetDownloadEvent;
import com.ec.rpc.event.dispatcher.AppEventDispatcher;
import com.ec.rpc.event.listener.BackgroundEventListener;

import contentserver.ContentServer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The download service takes a download request, fetches the file from the server and reports it done. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.ec.rpc.app.Application.class)
public class DownloadServiceTest {

    @Test
    public void requestIsDownloadedAndReportedCompleted() throws Exception {
        ContentServer server = ContentServer.start(0);
        try {
            final AtomicReference<AssetDownloadEvent> done = new AtomicReference<>();
            AppEventDispatcher.listen(new BackgroundEventListener<AssetDownloadEvent>(AssetDownloadEvent.class) {
                @Override
                public void process(AssetDownloadEvent event) {
                    // Progress events are ignored, so done is set only by an end state, and the
                    // wait below ends on it.
                    if (event.getStatus() == DownloadState.COMPLETED || event.getStatus() == DownloadState.FAILED) {
                        done.set(event);
                    }
                }
            });
            String destination = Settings.getAssetPath("logo.svg");
            RPCDownloadManager.Request request = new RPCDownloadManager.Request(
                    "http://127.0.0.1:" + server.port() + "/images/logo.svg", destination);
            request.setEventToDispatch(new AssetDownloadEvent("logo"));
            RPCDownloadManager.getDownloadManager().addToQueue(request);

            // The manager hands the job to DownloadService, which runs it on the job queue.
            Application app = RuntimeEnvironment.getApplication();
            Intent started;
            // Skips started services that lack a "job" extra until the manager's job intent is
            // found.
            while ((started = shadowOf(app).getNextStartedService()) != null && !started.hasExtra("job")) { }
            // Robolectric does not run started services by itself, so the service is built from
            // the found intent and its command is run here.
            Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);

            // Waits up to 15 seconds, idling the main looper 50 ms at a time so posted work and
            // events run while the download proceeds.
            for (long end = System.currentTimeMillis() + 15000; done.get() == null && System.currentTimeMillis() < end; ) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
            assertEquals("logo", done.get().getDownloadID());
            // The event's message is shown as the failure text when the status is not COMPLETED.
            assertEquals(done.get().getMessage(), DownloadState.COMPLETED, done.get().getStatus());
            assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/assets/images/logo.svg").toPath()),
                    Files.readAllBytes(new File(destination).toPath()));
        } finally {
            server.stop();
        }
    }
}
