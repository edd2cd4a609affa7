package com.ec.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import com.belmeria.ikeapot.StartUnityClass;
import com.ec.rpc.controller.App;
import com.ec.rpc.ui.RPCJSInterface;
import com.selravik.catalogue.android.Program;
import com.unity3d.player.UnityPlayer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The started app's page opens the scan page (PIYR) as its script does; the Unity view shows the asked scene
 * and closes on the scene's exit. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.ec.rpc.app.Application.class)
public class DemoScanPageTest {

    @ClassRule
    public static final TestRule SERVER = Program.contentServer();

    @Test
    public void pageOpensTheScanPageOnTheUnityPlayer() {
        DemoApp.start();
        RPCJSInterface page = (RPCJSInterface) shadowOf(DemoApp.webView()).getJavascriptInterface("RPCJSInterface");

        Activity unity = openScanPage(page);
        assertTrue(((ViewGroup) unity.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
        assertEquals("VR", StartUnityClass.GetScene());

        // The scene's exit closes the Unity view.
        StartUnityClass.quitPlugin();
        ShadowLooper.idleMainLooper();
        assertTrue(unity.isFinishing());

        // Opened again, it leaves the demo app's own state alone.
        openScanPage(page);
        Program.run(3000);
        assertEquals(App.State.READY_TO_USE, App.getAppState());
    }

    private static Activity openScanPage(RPCJSInterface page) {
        Activity shown = Program.screen;
        page.nativeInvoke("app", "raiseNativeEvent", "[\"app.page.launch\",{\"page\":\"c17-scan\","
                + "\"params\":{\"scene\":\"VR\",\"source\":\"dashboard\"}}]", "cb-scan");
        assertTrue("The app shows " + Program.screen,
                Program.runUntil(() -> Program.screen != shown && Program.screen instanceof PIYR_UnityViewActivity));
        return Program.screen;
    }
}
