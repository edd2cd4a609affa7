package com.selravik.catalogue.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ec.zizera.internal.Database;
import com.ec.zizera.internal.configuration.Settings;
import com.ec.zizera.internal.web.ZJSInterface;

import java.io.File;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONArray;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Publications from a page: the resource set the content server gives for a publication downloaded through the
 * resource service with its status events, the page's search over that downloaded content (offline) and online, a
 * set of plain files, the removal of a publication and of one of its pages, and the alarm of a publication's expiry.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicationsTest {

    @ClassRule
    public static final TestRule SERVER = Program.contentServer();

    @Test
    public void pageDownloadsAPublicationAndSearchesIt() throws Exception {
        Program.start();
        ZJSInterface page = Program.jsInterface();
        download();
        assertTrue(Program.requests().contains("GET /publications/spring/bundles/spring-extras.zip"));
        // The bundle is linked to its publication by the folder it was saved in
        JSONArray linked = Database.getFileAssociationDbHandler().getLinkedFolder("publications/spring/");
        assertTrue(linked.toString(), linked.length() == 1 && new File(Settings.getAssetPath(linked.getString(0))).isDirectory());
        String found = search("sofa");
        assertTrue(found, found.contains("p1") && !found.contains("p2"));

        page.nativeInvoke("search", "query",
                "[{\"queryString\":[{\"q\":\"oak\"},{\"mode\":\"online\"},{\"scope\":\"spring\"}]}]", "online");
        assertTrue(Program.callback("online"), Program.callback("online").contains("Shelves in oak"));
        assertTrue(Program.requests().contains("GET /search/spring?q=oak"));
        // A query without its queryString array gets an error
        page.nativeInvoke("search", "query", "[{\"q\":\"oak\"}]", "noQueryString");
        assertTrue(Program.callback("noQueryString"), Program.callback("noQueryString").contains("errorCode"));

        // A set of plain files is queued; the callback gives their folder
        page.nativeInvoke("app", "addNativeEventListener", "[\"app.download.status.pictures\"]", "files");
        page.nativeInvoke("resources", "downloadResourceSets",
                "[{\"id\":\"pictures\",\"publicationId\":\"spring\",\"baseUri\":\"http://127.0.0.1:8765/\",\"items\":[\"images/logo.svg\"]}]", "folder");
        assertTrue(Program.callback("folder"), Program.callback("folder").contains("assets\\/pictures\\/"));
        assertTrue(Program.runUntil(() -> lastScript().contains("'files'") && lastScript().contains("\"status\":100")));
        assertTrue(new File(Settings.getAssetPath("pictures", "images/logo.svg")).isFile());

        // A set whose one file the server lacks ends with an error; asked again, it ends with an error again
        for (int ask = 1; ask <= 2; ask++) {
            page.nativeInvoke("app", "addNativeEventListener", "[\"app.download.status.lost\"]", "lost");
            page.nativeInvoke("resources", "downloadResourceSets",
                    "[{\"id\":\"lost\",\"publicationId\":\"spring\",\"baseUri\":\"http://127.0.0.1:8765/\",\"items\":[\"images/lost.svg\"]}]", "lostFolder" + ask);
            Program.callback("lostFolder" + ask);
            assertTrue(lastScript(), Program.runUntil(() -> lastScript().contains("'lost'") && lastScript().contains("\"remove\":true")));
        }

        // A set with no items answers with an error
        page.nativeInvoke("resources", "downloadResourceSets",
                "[{\"id\":\"none\",\"publicationId\":\"spring\",\"baseUri\":\"http://127.0.0.1:8765/\",\"items\":[]}]", "empty");
        String empty = Program.callback("empty");
        assertTrue(empty, empty.contains("'empty'") && empty.contains("errorCode"));

        // A set holding an item that is neither a page nor a bundle ends with an error
        page.nativeInvoke("app", "addNativeEventListener", "[\"app.download.status.odd\"]", "odd");
        page.nativeInvoke("resources", "downloadResourceSet",
                "[{\"id\":\"odd\",\"publicationId\":\"spring\",\"baseUri\":\"http://127.0.0.1:8765/publications/spring/\",\"items\":[{\"id\":\"p9\"}]}]", "oddSet");
        assertTrue(Program.callback("oddSet"), Program.callback("oddSet").contains("true"));
        assertTrue(lastScript(), Program.runUntil(() -> lastScript().contains("'odd'") && lastScript().contains("\"remove\":true")));
    }

    @Test
    public void removingAPublicationStopsItsDownloadAndARemovedPageLeavesTheSearch() throws Exception {
        Program.start();
        ZJSInterface page = Program.jsInterface();
        // Without a network the page downloads wait; the publication is removed meanwhile
        network(false);
        int before = Program.requests().size();
        page.nativeInvoke("resources", "downloadResourceSet", "[" + set() + "]", "waiting");
        Program.run(1000);
        page.nativeInvoke("resources", "remove", "[\"/publications/spring\"]", "removed");
        Program.callback("removed");
        network(true);
        Program.run(2000);
        String asked = Program.requests().subList(before, Program.requests().size()).toString();
        assertFalse(asked, asked.contains("/publications/spring/pages"));

        download();
        page.nativeInvoke("resources", "remove", "[\"/publications/spring/pages/p1\"]", "removedPage");
        assertTrue(Program.callback("removedPage").contains("true"));
        assertFalse(search("sofa").contains("large sofa"));
        assertTrue(search("kitchen").contains("kitchen island"));
        page.nativeInvoke("resources", "remove", "[\"/publications/spring\"]", "removedAll");
        assertTrue(Program.callback("removedAll").contains("true"));
        assertFalse(search("kitchen").contains("kitchen island"));

        page.nativeInvoke("resources", "setExpiry", "[\"/publications/spring\",{\"expiry_date\":\"2099-01-01T00:00:00Z\"}]", "expiry");
        Program.alarmGoesOff("/publications/spring", "2099-01-01T00:00:00Z");
    }

    /** The page downloads the spring publication's resource set (without listing the publications) and waits for its last status event. */
    private static void download() throws Exception {
        Program.jsInterface().nativeInvoke("app", "addNativeEventListener", "[\"app.download.status.spring\"]", "status");
        Program.jsInterface().nativeInvoke("resources", "downloadResourceSet", "[" + set() + "]", "get");
        assertTrue(Program.callback("get"), Program.callback("get").contains("true"));
        assertTrue(Program.runUntil(() -> lastScript().contains("'status'") && lastScript().contains("\"status\":100")));
        // The pages are indexed in the background
        assertTrue(Program.runUntil(() -> search("sofa").contains("large sofa")));
    }

    /** The publication's resource set, as the page's script reads it from the content server. */
    private static String set() throws Exception {
        try (Scanner in = new Scanner(new URL("http://127.0.0.1:8765/publications/spring/index.json").openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    /** The page's offline search in the spring publication. */
    private static String search(String words) {
        String id = "search" + System.nanoTime();
        Program.jsInterface().nativeInvoke("search", "query",
                "[{\"queryString\":[{\"q\":\"" + words + "\"},{\"model_name\":\"contentsearch\"},{\"scope\":\"spring\"}]}]", id);
        return Program.callback(id);
    }

    private static String lastScript() {
        return String.valueOf(shadowOf(Program.webView()).getLastEvaluatedJavascript());
    }

    private static NetworkInfo connected;

    private static void network(boolean on) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        connected = on ? connected : connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(on ? connected : null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
