package com.ec.demo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ec.rpc.app.Database;
import com.ec.rpc.core.configuration.Settings;
import com.ec.rpc.ui.RPCJSInterface;
import com.selravik.catalogue.android.Program;

import java.io.File;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A page downloads a publication's resource set; the app indexes its pages, and the page's offline search finds one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.ec.rpc.app.Application.class)
public class OfflineSearchTest {

    @ClassRule
    public static final TestRule SERVER = Program.contentServer();

    @Test
    public void downloadedPublicationPageIsFoundOffline() throws Exception {
        DemoApp.start();
        RPCJSInterface page = (RPCJSInterface) shadowOf(DemoApp.webView()).getJavascriptInterface("RPCJSInterface");
        String set;
        try (Scanner in = new Scanner(new URL("http://127.0.0.1:8765/publications/spring/index.json").openStream(), "UTF-8")) {
            set = in.useDelimiter("\\A").next();
        }
        page.nativeInvoke("app", "addNativeEventListener", "[\"app.download.status.spring\"]", "status");
        page.nativeInvoke("resources", "downloadResourceSet", "[" + set + "]", "get");
        assertTrue(DemoApp.callback("get"), DemoApp.callback("get").contains("true"));
        assertTrue(Program.runUntil(() -> DemoApp.callback("status").contains("\\\"status\\\":100")));
        // The bundle is linked to its publication by the folder it was saved in
        JSONArray linked = Database.getFileAssociationDbHandler().getLinkedFolder("publications/spring/");
        assertTrue(linked.toString(), linked.length() == 1 && new File(Settings.getAssetPath(linked.getString(0))).isDirectory());

        // The pages are indexed in the background; each query waits for its own answer, so none comes after the steps below
        AtomicInteger query = new AtomicInteger();
        assertTrue(Program.runUntil(() -> {
            String id = "q" + query.incrementAndGet() + "found";
            page.nativeInvoke("search", "query", "[{\"queryString\":[{\"q\":\"sofa\"},{\"model_name\":\"contentsearch\"},{\"scope\":\"spring\"}]}]", id);
            String found = DemoApp.callback(id);
            return found.contains("large sofa") && !found.contains("p2");
        }));

        // A set holding an item that is neither a page nor a bundle ends with an error
        page.nativeInvoke("app", "addNativeEventListener", "[\"app.download.status.odd\"]", "oddStatus");
        page.nativeInvoke("resources", "downloadResourceSet",
                "[{\"id\":\"odd\",\"publicationId\":\"spring\",\"baseUri\":\"http://127.0.0.1:8765/publications/spring/\",\"items\":[{\"id\":\"p9\"}]}]", "oddGet");
        assertTrue(DemoApp.callback("oddGet"), DemoApp.callback("oddGet").contains("true"));
        assertTrue(Program.runUntil(() -> DemoApp.callback("oddStatus").contains("\\\"remove\\\":true")));
    }
}
