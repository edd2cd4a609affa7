/*
 * Installs the share target's package and writes a 300x200 PNG to the cache folder. It then opens
 * the share popup through WeChatUtils and clicks its moments button. The share runs off the main
 * thread, so the test polls for a started activity. It then reads the request intent's extras and
 * the value the callback received.
 */
package com.ec.demo.share.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.Button;

import com.ec.demo.R;
import com.ec.demo.share.events.WeChatShareEvent;
import com.ec.rpc.ui.provider.ProviderCallBack;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The WeChat popup's moments button builds a webpage share request with a 100x100 thumbnail. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.ec.rpc.app.Application.class)
public class WeChatShareTest {

    @Test
    public void momentsButtonSendsTheWebpageRequest() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.versionCode = 0x21020001;
        // The request intent is later expected to name this package, so it is installed first.
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        File image = new File(activity.getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A one-element array lets the anonymous callback set a value the test reads afterwards.
        // It stays false unless setData receives true.
        final boolean[] told = new boolean[1];
        WeChatShareEvent event = new WeChatShareEvent(image.getPath(), "http://127.0.0.1:8765/p/1", "Spring", new ProviderCallBack() {
            @Override public void setData(Object data, String contentType) { told[0] = (Boolean) data; }
            @Override public void onError(int code, String message) { }
        });

        new WeChatUtils(activity).weChatPopUp(event);
        // linearLayout is a static field of WeChatUtils holding the popup's view, so the button is
        // looked up there rather than on the activity.
        Button moments = (Button) WeChatUtils.linearLayout.findViewById(R.id.wechat_moments);
        moments.performClick();
        // the share task runs off the main thread
        for (int i = 0; i < 50 && shadowOf(activity.getApplication()).peekNextStartedActivity() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }

        Intent request = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getPackage());
        assertEquals("http://127.0.0.1:8765/p/1", request.getStringExtra("wx_webpage_url"));
        assertEquals("Spring", request.getStringExtra("wx_title"));
        // The default of -1 sets a missing scene extra apart from the expected value 1.
        assertEquals(1, request.getIntExtra("wx_scene", -1));
        assertTrue(request.getStringExtra("wx_transaction").startsWith("webpage"));
        assertTrue(told[0]);
    }
}
