/*
 * Drives the page's JS bridge directly. Each nativeInvoke call names a provider, a method, a JSON
 * array of arguments and a callback id. DemoApp.callback then runs the app until the script that
 * answers that id reaches the web view. The answers are checked by substring for the locale, a
 * found locale name, a substituted label and a created store. The share is checked on the chooser
 * intent it starts, after the device is given a mail activity to match.
 */
package com.ec.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.ec.rpc.ui.RPCJSInterface;
import com.selravik.catalogue.android.Await;
import com.selravik.catalogue.android.Program;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The started app's page calls the app and objects providers through its JS interface, as its scripts do; its email
 * share opens the chooser with the translated title and mail text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.ec.rpc.app.Application.class)
public class DemoPageServicesTest {

    @ClassRule
    public static final TestRule SERVER = Program.contentServer();

    @Test
    public void pageCallsToAppAndObjectsAreAnswered() throws Exception {
        DemoApp.start();
        // This is the interface object that the app registered on the web view under this name,
        // the same object the page's scripts call.
        RPCJSInterface page = (RPCJSInterface) shadowOf(DemoApp.webView()).getJavascriptInterface("RPCJSInterface");

        page.nativeInvoke("app", "getUserPreference", "[\"locale\"]", "cb-app");
        String answer = DemoApp.callback("cb-app");
        assertTrue(answer, answer.contains("en_US"));
        page.nativeInvoke("objects", "find", "[\"locales\",{\"where\":{\"id\":\"sv_SE\"}}]", "cb-objects");
        answer = DemoApp.callback("cb-objects");
        assertTrue(answer, answer.contains("Svenska"));
        // A substitute field whose pattern is plain text is added as that text
        page.nativeInvoke("objects", "find", "[\"locales\",{\"where\":{\"id\":\"sv_SE\"}},"
                + "{\"customFields\":[{\"type\":\"substitute\",\"id\":\"label\",\"pattern\":\" Chosen language \"}]}]", "cb-label");
        answer = DemoApp.callback("cb-label");
        assertTrue(answer, answer.contains("Chosen language"));
        // An object created without options is found by the calls without options
        page.nativeInvoke("objects", "create", "[\"stores\",{\"id\":5,\"storename\":\"Store Lund\"}]", "cb-create");
        // Waiting for the create answer ensures the find below cannot run before the store exists.
        DemoApp.callback("cb-create");
        page.nativeInvoke("objects", "find", "[\"stores\",{}]", "cb-created");
        answer = DemoApp.callback("cb-created");
        assertTrue(answer, answer.contains("Store Lund"));

        // Gives the Robolectric device an activity that accepts mailto compose intents and image
        // sends. The device lists no such activity otherwise.
        ShadowPackageManager device = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName mail = new ComponentName("com.google.android.gm", "com.google.android.gm.ComposeActivity");
        device.addActivityIfNotPresent(mail);
        IntentFilter compose = new IntentFilter(Intent.ACTION_SENDTO);
        compose.addDataScheme("mailto");
        device.addIntentFilterForActivity(mail, compose);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("image/*");
        device.addIntentFilterForActivity(mail, send);
        page.nativeInvoke("app", "share", "[\"http://127.0.0.1:8765/p/sofa\",{\"provider\":\"email\",\"shareTitle\":\"Sofa\","
                + "\"shareURL\":\"http://127.0.0.1:8765/p/sofa\"}]", "cb-share");
        // The share's activity start is awaited, not read at once. A false from Await.until means
        // nothing was started in time.
        assertTrue(Await.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The chooser carries the mail intent in EXTRA_INTENT. Both its title and the mail text
        // are the translated strings.
        assertEquals("Share by email", String.valueOf(chooser.getCharSequenceExtra(Intent.EXTRA_TITLE)));
        Intent mailIntent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Have a look at this: http://127.0.0.1:8765/p/sofa",
                String.valueOf(mailIntent.getCharSequenceExtra(Intent.EXTRA_TEXT)));
    }
}
