package com.selravik.catalogue.android;

import static org.robolectric.Shadows.shadowOf;
import java.net.URL;
import java.util.Scanner;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchTry {
    @ClassRule public static final TestRule SERVER = Program.contentServer();
    static void p(String s) { System.out.println("TRY " + s); }
    static String last() { return String.valueOf(shadowOf(Program.webView()).getLastEvaluatedJavascript()); }
    @Test public void tryIt() throws Exception {
        Program.start();
        String set;
        try (Scanner in = new Scanner(new URL("http://127.0.0.1:8765/publications/spring/index.json").openStream(), "UTF-8")) { set = in.useDelimiter("\\A").next(); }
        Program.jsInterface().nativeInvoke("app", "addNativeEventListener", "[\"app.download.status.spring\"]", "status");
        Program.jsInterface().nativeInvoke("resources", "downloadResourceSet", "[" + set + "]", "get");
        p("get: " + Program.callback("get"));
        Program.runUntil(() -> last().contains("'status'") && last().contains("\"status\":100"));
        p("status: " + last());
        Program.run(5000);
        Program.jsInterface().nativeInvoke("search", "query", "[{\"queryString\":[{\"q\":\"shelves\"},{\"model_name\":\"contentsearch\"},{\"scope\":\"spring\"}]}]", "s1");
        p("search: " + Program.callback("s1"));
        Program.jsInterface().nativeInvoke("app", "getDeviceRegion", "[]", "r1");
        Program.run(3000);
        p("region: " + last());
        Program.jsInterface().nativeInvoke("map", "direction", "[\"55.6\",\"13.0\"]", "m1");
        Program.run(1000);
        p("map: " + shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
