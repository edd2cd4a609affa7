/*
 * Builds each demo screen on its own with Robolectric, without starting the app or the content
 * server. Each test checks the views its onCreate set up: the splash crop image, the progress view
 * over the same layout, and the Unity player in portrait.
 */
package com.ec.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Each demo screen opens with its layout through its own onCreate, under the rpc application. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.ec.rpc.app.Application.class)
public class DemoScreensTest {

    @Test
    public void splashShowsItsLayout() {
        Splash splash = Robolectric.buildActivity(Splash.class).create().get();
        assertNotNull(splash.findViewById(R.id.ikea_crop));
    }

    @Test
    public void bootstrapShowsProgressOverTheSplashLayout() {
        // Unlike the splash, this screen goes on to start(). The progress check is made after that
        // lifecycle step.
        BootstrapActivity bootstrap = Robolectric.buildActivity(BootstrapActivity.class).create().start().get();
        assertNotNull(bootstrap.findViewById(R.id.ikea_crop));
        assertTrue(bootstrap.getProgressView().isShowing());
    }

    @Test
    public void unityViewShowsThePlayerInPortrait() {
        // setup() runs the lifecycle through resume, so the player and the requested orientation
        // are checked as the screen is shown.
        PIYR_UnityViewActivity unity = Robolectric.buildActivity(PIYR_UnityViewActivity.class).setup().get();
        ViewGroup content = unity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, unity.getRequestedOrientation());
    }
}
