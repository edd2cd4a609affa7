package com.ec.demo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ec.rpc.ui.RPCJSInterface;
import com.selravik.catalogue.android.Program;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The started app's page calls the app and objects providers through its JS interface, as its scripts do. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.ec.rpc.app.Application.class)
public class DemoPageServicesTest {

    @ClassRule
    public static final TestRule SERVER = Program.contentServer();

    @Test
    public void pageCallsToAppAndObjectsAreAnswered() {
        DemoApp.start();
        RPCJSInterface page = (RPCJSInterface) shadowOf(DemoApp.webView()).getJavascriptInterface("RPCJSInterface");

        page.nativeInvoke("app", "getUserPreference", "[\"locale\"]", "cb-app");
        String answer = DemoApp.callback("cb-app");
        assertTrue(answer, answer.contains("en_US"));
        page.nativeInvoke("objects", "find", "[\"locales\",{\"where\":{\"id\":\"sv_SE\"}}]", "cb-objects");
        answer = DemoApp.callback("cb-objects");
        assertTrue(answer, answer.contains("Svenska"));
    }
}
