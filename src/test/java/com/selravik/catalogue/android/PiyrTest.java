/*
 * Opens the PIYR main activity with a scene in its parameters and checks that it finishes after
 * starting the Unity view activity. It then checks that the Unity screen shows a UnityPlayer as
 * the content's first child, that the plugin reports the scene and accepts a log message, and that
 * quitting the plugin finishes the screen. Last, a start with parameters but no data still sets
 * the scene.
 */
package com.selravik.catalogue.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import com.belmeria.ikeapot.LogMessageClass;
import com.belmeria.ikeapot.StartUnityClass;
import com.ec.zizera.history.StateHandler;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** PIYR ("app-piyr"): the main activity hands the scene to the Unity player screen, whose plugin calls run. */
@RunWith(RobolectricTestRunner.class)
public class PiyrTest {

    @Test
    public void piyrStateOpensUnityPlayerOnTheRequestedScene() {
        Application app = RuntimeEnvironment.getApplication();
        // Offline, so the plugin's version check and analytics start send nothing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // StateHandler maps the app's scan page state to this main activity.
        assertEquals(PIYRMainActivity.class, StateHandler.getInstance().getActivity(ClientApplication.APP_SCAN_PAGE));

        Intent open = new Intent(app, PIYRMainActivity.class)
                .putExtra("data", "{}")
                .putExtra("parameters", "{\"scene\":\"VR\",\"context\":\"menu\"}");
        // setup runs create, start and resume; by the time it returns, the main activity has
        // started the next screen and is finishing.
        PIYRMainActivity main = Robolectric.buildActivity(PIYRMainActivity.class, open).setup().get();
        assertTrue(main.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(PIYR_UnityViewActivity.class.getName(), next.getComponent().getClassName());

        // The intent taken from the application's queue is used unchanged, so the Unity screen
        // gets the extras that the main activity passed on.
        PIYR_UnityViewActivity unity = Robolectric.buildActivity(PIYR_UnityViewActivity.class, next).setup().get();
        assertFalse(unity.isFinishing());
        assertTrue(((ViewGroup) unity.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);

        // What the player asks of the plugin.
        assertEquals("VR", StartUnityClass.GetScene());
        assertTrue(new LogMessageClass().LogMessageFromUnity("scene loaded"));
        StartUnityClass.quitPlugin();
        // quitPlugin's effect reaches the activity only after the main looper runs its posted
        // work, so the test idles the looper before checking.
        ShadowLooper.idleMainLooper();
        assertTrue(unity.isFinishing());

        // A page that passes parameters alone, with no object, still gets its scene.
        Robolectric.buildActivity(PIYRMainActivity.class, new Intent(app, PIYRMainActivity.class)
                .putExtra("parameters", "{\"scene\":\"VR\"}")).setup();
        assertEquals("VR", StartUnityClass.GetScene());
    }
}
