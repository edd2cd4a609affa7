/*
 * Starts a local content server, creates the download service under Robolectric and talks to it as
 * a bound client would. The Messenger built from onBind takes a request message, and a reply
 * Messenger carried in the bind intent receives the answer. askForLogo does this exchange and
 * polls until both the answer and the complete file exist. The tests then compare the returned
 * path and, in the first test, the bytes with the server's copy. The server is stopped in finally,
 * so a failing assertion does not leave its port open.
 */
package com.ec.rpc.core.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.ec.rpc.core.configuration.Settings;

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

/** A client bound to the download service asks for a file now (97): the answer names the file, which the server's copy fills. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.ec.rpc.app.Application.class)
public class RPCDownloadServiceTest {

    @Test
    public void boundServiceFetchesTheFile() throws Exception {
        // Port 0 lets the server take any free port, which server.port() reads back when the URL
        // is built.
        ContentServer server = ContentServer.start(0);
        try {
            Intent bind = new Intent(RuntimeEnvironment.getApplication(), RPCDownloadService.class);
            RPCDownloadService service = Robolectric.buildService(RPCDownloadService.class, bind).create().get();
            File file = new File(Settings.getAssetPath("images/logo.svg"));
            assertEquals(file.getAbsolutePath(), askForLogo(service, bind, server, file));
            assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/assets/images/logo.svg").toPath()), Files.readAllBytes(file.toPath()));
        } finally {
            server.stop();
        }
    }

    /** The service is destroyed when its clients unbind; a client binding again gets the new instance's messenger and its file. */
    @Test
    public void serviceBoundAgainAfterDestroyFetchesTheFile() throws Exception {
        ContentServer server = ContentServer.start(0);
        RPCDownloadService service = null;
        try {
            Intent bind = new Intent(RuntimeEnvironment.getApplication(), RPCDownloadService.class);
            // The first instance is created and destroyed at once, so the second create runs a
            // fresh instance after a destroy.
            Robolectric.buildService(RPCDownloadService.class, bind).create().destroy();
            service = Robolectric.buildService(RPCDownloadService.class, bind).create().get();
            File file = new File(Settings.getAssetPath("images/again.svg"));
            assertEquals(file.getAbsolutePath(), askForLogo(service, bind, server, file));
        } finally {
            if (service != null) {
                // The controller is not kept, so onDestroy is called directly on the surviving
                // instance.
                service.onDestroy();
            }
            server.stop();
        }
    }

    /** Binds a client to the service, asks it for the server's logo into file and waits for the whole file; returns the answer's path. */
    private static String askForLogo(RPCDownloadService service, Intent bind, ContentServer server, File file) throws Exception {
        final AtomicReference<String> answer = new AtomicReference<>();
        // The reply handler runs on the main looper, so the answer arrives only while the loop
        // below idles that looper.
        bind.putExtra("MESSENGER", new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answer.set(msg.getData().getString("outputPath"));
            }
        }));
        Message msg = Message.obtain();
        // arg1 carries the request kind, and the bundle carries the source URL and the target path
        // under the keys urlPath and fileName.
        msg.arg1 = RPCDownloadService.DOWNLOAD_IMMEDIATELY;
        Bundle data = new Bundle();
        data.putString("urlPath", "http://127.0.0.1:" + server.port() + "/images/logo.svg");
        data.putString("fileName", file.getPath());
        msg.setData(data);
        // onBind returns the service's binder; wrapping it in a Messenger delivers msg to the
        // service's handler.
        new Messenger(service.onBind(bind)).send(msg);

        long expected = new File("stubs/server/data/assets/images/logo.svg").length();
        // The loop requires both the reply and the full length before it returns. After 15 s it
        // gives up and returns whatever reply has arrived, possibly null, and the caller's
        // assertEquals then fails.
        for (long end = System.currentTimeMillis() + 15000; (answer.get() == null || file.length() < expected)
                && System.currentTimeMillis() < end; ) {
            // Idling delivers pending main-looper messages such as the reply; the sleep gives work
            // off the main thread time to write.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return answer.get();
    }
}
