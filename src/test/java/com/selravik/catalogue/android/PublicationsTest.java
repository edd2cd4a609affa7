package com.selravik.catalogue.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ec.zizera.internal.download.ResourceFactory;
import com.ec.zizera.publications.PublicationDownloader;
import com.ec.zizera.publications.PublicationDownloaderHelper;
import com.ec.zizera.publications.PublicationMap;
import com.ec.zizera.ui.services.IServiceCallBack;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Publications: a publication's resource set read from the content server, its pages and bundle downloaded (as the
 * download jobs run them), the pages indexed, and the page's search over that downloaded content and online.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicationsTest {

    @ClassRule
    public static final TestRule SERVER = Program.contentServer();

    @Test
    public void pagesAndBundleAreDownloadedIndexedAndSearched() throws Exception {
        Program.start();
        Program.jsInterface().nativeInvoke("objects", "find", "[\"publications\",{},{}]", "list");
        assertTrue(Program.callback("list"), Program.callback("list").contains("Spring catalogue"));
        Object[] index = new Object[1];
        ResourceFactory.getResource("http://127.0.0.1:8765/publications/spring/index.json", null).getContent(new IServiceCallBack() {
            @Override public void setData(Object data) { index[0] = data; }
            @Override public void onError(int code, String message) { index[0] = code + " " + message; }
        });
        assertTrue(Program.runUntil(() -> index[0] != null));
        JSONObject set = new JSONObject(index[0].toString());
        PublicationMap.link(set.getString("publicationId"), set.getString("id"));
        JSONArray items = set.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            PublicationDownloader downloader = PublicationDownloaderHelper.getPublicationDownloader(items.getJSONObject(i),
                    set.getString("baseUri"), set.getString("id"));
            downloader.add();
            downloader.download();
            assertEquals(PublicationDownloader.STATUS.DOWNLOADED, downloader.getStatus());
        }
        assertTrue(Program.requests().toString(), Program.requests().contains("GET /publications/spring/bundles/spring-extras.zip"));

        String query = "[{\"queryString\":[{\"q\":\"sofa\"},{\"model_name\":\"contentsearch\"},{\"scope\":\"spring\"}]}]";
        String[] found = new String[1];
        // The pages are indexed in the background; the page searches until the index has them
        assertTrue(Program.runUntil(() -> {
            Program.jsInterface().nativeInvoke("search", "query", query, "cb" + System.nanoTime());
            Program.run(1500);
            found[0] = String.valueOf(shadowOf(Program.webView()).getLastEvaluatedJavascript());
            return found[0].contains("large sofa");
        }));
        assertTrue(found[0], found[0].contains("p1") && !found[0].contains("p2"));

        Program.jsInterface().nativeInvoke("search", "query",
                "[{\"queryString\":[{\"q\":\"oak\"},{\"mode\":\"online\"},{\"scope\":\"spring\"}]}]", "online");
        assertTrue(Program.callback("online"), Program.callback("online").contains("Shelves in oak"));
        assertTrue(Program.requests().contains("GET /search/spring?q=oak"));
    }
}
